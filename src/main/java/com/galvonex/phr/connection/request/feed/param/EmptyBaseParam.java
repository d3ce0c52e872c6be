/*
 * Abstract class with no members and no interface, so subclasses gain only the type from it.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class EmptyBaseParam {
}
