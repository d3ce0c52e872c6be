/*
 * Empty abstract class declaring only that it implements RequestParam.
 */
package com.galvonex.phr.connection.request.feed.param;

public abstract class AbstractParamSix implements RequestParam {

}
