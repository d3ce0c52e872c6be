/*
 * Empty marker interface implemented by every parameter class in this package.
 */
package com.galvonex.phr.connection.request.feed.param;

public interface RequestParam {
}
