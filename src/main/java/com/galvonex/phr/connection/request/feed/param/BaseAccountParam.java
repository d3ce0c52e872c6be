/*
 * Abstract RequestParam type with an empty body, adding no fields or methods.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class BaseAccountParam implements RequestParam {
}
