/*
 * Stand-in for the LINE login SDK's LineApiResponseCode (com.linecorp.linesdk), written for this
 * project: how a sign-in ended.
 */
package com.linecorp.linesdk;

public enum LineApiResponseCode {
    SUCCESS,
    CANCEL,
    INTERNAL_ERROR
}
