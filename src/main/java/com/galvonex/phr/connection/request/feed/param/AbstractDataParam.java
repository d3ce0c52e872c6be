/*
 * Empty abstract base that marks subclasses as RequestParam and adds no members.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class AbstractDataParam implements RequestParam {
}
