/*
 * Gson type token for ArrayList<StepTimestamp>, keeping the element type for deserialisation
 * despite erasure.
 */
package com.galvonex.phr.manager;

import com.galvonex.phr.connection.request.feed.StepTimestamp;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class StepTimestampTypeToken extends TypeToken<ArrayList<StepTimestamp>> {
}
