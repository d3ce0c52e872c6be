/*
 * Empty abstract class that only marks its subclasses as RequestParam types.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class AbstractParam2 implements RequestParam {

}
