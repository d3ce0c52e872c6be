/*
 * Empty abstract base that only marks its subclasses as RequestParam types, adding no members of
 * its own.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class AbstractParamOne2 implements RequestParam {
}
