/*
 * Creates empty Health Connect change-log token request builders, a new one per call.
 */
package privorix;

import android.health.connect.changelog.ChangeLogTokenRequest;

public abstract class ChangeLogTokenFactory {

    public static ChangeLogTokenRequest.Builder newChangeLogTokenRequestBuilder() {
        return new ChangeLogTokenRequest.Builder();
    }
}
