/*
 * Abstract RequestParam base that declares nothing itself; subclasses supply all behaviour.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class BaseDataParam implements RequestParam {
}
