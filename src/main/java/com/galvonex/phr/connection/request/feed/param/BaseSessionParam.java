/*
 * Empty abstract class implementing RequestParam, with no fields or methods of its own.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class BaseSessionParam implements RequestParam {
}
