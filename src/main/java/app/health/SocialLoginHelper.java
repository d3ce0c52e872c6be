/*
 * Runs sign-in with Facebook, Google and LINE from a host activity and reports each success
 * through LoginCallback as a provider name plus an access token. The constructor sets up the
 * Google client and registers the Facebook callback, and it may report a cached Facebook token at
 * once. The login methods start each provider's flow. The host must forward its onActivityResult
 * here; that method feeds Facebook's manager and decodes Google and LINE results by request code.
 * Google yields only a server auth code, which is exchanged over HTTP for an access token before
 * the callback fires. After a fresh login, Facebook and Google are signed out once the token is
 * reported.
 */
package app.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.linecorp.linesdk.Scope;

import com.facebook.AccessToken;
import com.galvonex.app.phr.R;
import com.galvonex.phr.connection.request.ServerConfig;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialLoginHelper {

    private final String tag = SocialLoginHelper.class.getSimpleName();
    private Activity activity;
    private LoginCallback callback;
    /**
     * The login callback is registered against this manager, and onActivityResult must feed it, or
     * the Facebook result never arrives.
     */
    private CallbackManager facebookCallbackManager;
    private GoogleSignInClient googleSignInClient;

    public SocialLoginHelper(Activity activity, LoginCallback callback) {
        this.activity = activity;
        this.callback = callback;

        // Created before initFacebookLogin runs, so the callback is registered on this manager
        // rather than on null.
        facebookCallbackManager = CallbackManager.Factory.create();

        initGoogleSignIn();
        initFacebookLogin();
    }

    /**
     * Receives the provider name ("Facebook", "Google" or "Line") and that provider's access
     * token; the Google call arrives on an OkHttp worker thread.
     */
    public interface LoginCallback {
        void onLogin(String type, String accessToken);
    }

    // --------------- Facebook Login ---------------

    private void logoutFacebook() {
        // Clears the SDK's stored token, so a later construction does not find it through
        // getCurrentAccessToken and report it again.
        LoginManager.getInstance().logOut();
    }

    // --------------- Google Login ---------------

    private void fetchGoogleAccessToken(String serverAuthCode) {
        OkHttpClient client = new OkHttpClient();

        // An OAuth 2.0 authorization-code exchange: the one-time server auth code from the
        // signed-in account is traded for tokens, together with the app's client id and secret
        // taken from resources.
        FormBody body = new FormBody.Builder()
                .add("grant_type", "authorization_code")
                .add("client_id", activity.getString(R.string.google_client_id))
                .add("client_secret", activity.getString(R.string.google_client_secret))
                .add("redirect_uri", "")
                .add("code", serverAuthCode)
                .build();

        Request request = new Request.Builder()
                .url(ServerConfig.url("https://accounts.google.com/o/oauth2/token"))
                .post(body)
                .build();

        // enqueue returns at once; both callbacks run on an OkHttp background thread, so onLogin
        // for Google is not called on the main thread.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e(tag, "(Google) getGoogleAccessToken error: " + e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    // The body is parsed whatever the HTTP status. A reply without access_token
                    // makes getString throw, and that exception is only printed, so callback never
                    // fires and Google stays signed in.
                    JSONObject jsonObject = new JSONObject(response.body().string());

                    String googleAccessToken = jsonObject.getString("access_token");

                    Log.e(tag, "(Google) getGoogleAccessToken: received");

                    callback.onLogin("Google", googleAccessToken);

                    // Signing out after reporting clears the cached Google account, so the next
                    // loginGoogle starts a fresh sign-in.
                    signOutGoogle();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void signOutGoogle() {
        // The listener is tied to activity, so it is dropped if that activity stops first; its
        // results are only logged.
        googleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Log.e(tag, "(Google) googleSignOut isComplete: " + task.isComplete());
                Log.e(tag, "(Google) googleSignOut isSuccessful: " + task.isSuccessful());
                Log.e(tag, "(Google) googleSignOut isCanceled: " + task.isCanceled());
            }
        });
    }

    // --------------- Auth and Facebook Login ---------------

    private void initFacebookLogin() {
        // Runs during construction: a token left from an earlier session reaches callback before
        // the constructor returns, with no login dialog, and is not logged out afterwards.
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token != null) {
            String accessToken = token.getToken();
            Log.d(tag, "(Facebook) CurrentAccessToken: found");
            callback.onLogin("Facebook", accessToken);
        }

        LoginManager.getInstance().registerCallback(
                facebookCallbackManager,
                new FacebookCallback<LoginResult>() {

                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (loginResult != null) {
                            AccessToken accessToken = loginResult.getAccessToken();
                            String facebookAccessToken = accessToken.getToken();
                            Log.d(tag, "(Facebook) login onSuccess");
                            callback.onLogin("Facebook", facebookAccessToken);

                            // Logged out after reporting, so this token is not picked up as cached
                            // the next time the helper is constructed.
                            logoutFacebook();
                        }
                    }

                    @Override
                    public void onCancel() {
                        Log.d(tag, "(Facebook) login onCancel.");
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e(tag, "(Facebook) login onError: " + e.toString());
                    }
                });
    }

    private void initGoogleSignIn() {
        // requestServerAuthCode with the same client id used in the exchange makes the returned
        // account carry the code that fetchGoogleAccessToken trades; email, id and profile are
        // requested so they can be logged on success.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(activity.getString(R.string.google_client_id))
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();
        googleSignInClient = GoogleSignIn.getClient(activity.getApplicationContext(), gso);
    }

    public void loginFacebook() {
        // Asks only for the email read permission; the result comes back through onActivityResult
        // into facebookCallbackManager.
        LoginManager.getInstance().logInWithReadPermissions(activity, Collections.singletonList("email"));
    }

    public void loginGoogle() {
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // This request code must match the 4097 branch in onActivityResult, which is how the
        // Google result is told apart.
        activity.startActivityForResult(signInIntent, 4097);
    }

    public void loginLine() {
        try {
            Context context = activity;
            String channelId = context.getString(R.string.line_channel_id);
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    context,
                    channelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Collections.singletonList(Scope.PROFILE))
                            .build());
            // Must match the 6666 branch in onActivityResult; any failure while building the
            // intent, such as a missing channel id resource, is only logged.
            activity.startActivityForResult(loginIntent, 6666);
        } catch (Exception e) {
            Log.e(tag, "(LINE) sign in error: " + e.toString());
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to the Facebook manager first; it ignores codes that are not its own,
        // so Google and LINE results still reach the branches below.
        facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 4097) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // A failed or cancelled sign-in stops here with only a log line, and no callback is
            // made.
            if (result == null || !result.isSuccess()) {
                Log.e(tag, "(Google) sign in fail");
                return;
            }

            GoogleSignInAccount account = result.getSignInAccount();
            if (account != null) {
                String msg = "(Google) [getSignInAccount]\n";
                msg += "getDisplayName: " + account.getDisplayName() + "\n";
                msg += "getId: " + account.getId() + "\n";
                msg += "getEmail: " + account.getEmail();
                Log.e(tag, msg);
                // The token is not reported yet; it arrives later from the asynchronous exchange.
                fetchGoogleAccessToken(account.getServerAuthCode());
            }
        } else if (requestCode == 6666) {
            LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
            // Only SUCCESS reaches callback; cancel and every other response code are logged and
            // dropped.
            switch (result.getResponseCode()) {
                case SUCCESS:
                    String lineAccessToken = result.getLineCredential().getAccessToken().getTokenString();
                    Log.d(tag, "(LINE) Login SUCCESS!");

                    this.callback.onLogin("Line", lineAccessToken);

                    break;
                case CANCEL:
                    Log.d(tag, "(LINE) Login Canceled by user.");
                    break;
                default:
                    Log.e(tag, "(LINE) Login canceled due to other error.");
                    Log.e(tag, "(LINE) getErrorData: " + result.getErrorData().toString());
                    break;
            }
        }
    }
}
