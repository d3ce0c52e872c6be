/*
 * Abstract base over RequestParam that declares no members of its own.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class BaseShareParam implements RequestParam {
}
