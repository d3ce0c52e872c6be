/*
 * Lists four step names as plain enum constants, with no fields or behaviour.
 */
package com.norvato.bluetoothtool.Enum;

public enum ForaGlobalVariable {
    doGetTime,
    doGetResult,
    doGetSerialNumber_1,
    doGetSerialNumber_2
}
