/*
 * Pulls one string, the APPIntro_Data value, out of a reply whose raw JSON text the constructor
 * hands to ApiResponse. getAppIntro returns it unchanged.
 */
package app.phr.response;

import com.galvonex.phr.connection.request.ApiResponse;
import eu.amirs.JSON;

/**
 * 用途：APP 介紹
 */

public class AppIntroResponse extends ApiResponse {
    private String appIntro;

    public AppIntroResponse(String json) {
        super(json);
    }

    @Override
    protected void parseData(JSON json) {
        this.appIntro = json.key("APPIntro_Data").stringValue();
    }

    public String getAppIntro() {
        return appIntro;
    }
}
