/*
 * Runs the Bitly OAuth authorization-code flow in a WebView and reports the outcome to the calling
 * activity through setResult. onCreate reads the client id and secret from the launch extras and
 * wipes history, cache, form data and cookies. It loads the authorize URL only after cookie
 * removal calls back. The WebViewClient watches for the app's redirect URI and takes its code
 * query parameter, which it exchanges through BitlyAuthService. A successful response becomes the
 * AUTH_TOKEN, USERNAME and API_KEY extras with RESULT_OK. A missing code, a network failure or an
 * error response goes to showError with RESULT_CANCELED.
 */
package com.talredor.urlshortner.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.talredor.urlshortner.R;
import com.talredor.urlshortner.ViewIds;
import com.talredor.urlshortner.api.BitlyAuthService;
import com.talredor.urlshortner.models.BitlyAuthResponse;

import java.util.HashMap;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BitlyAuthenticationActivity extends AppCompatActivity {
    /**
     * Empty string when the CLIENT_ID extra is absent; stays null if the intent carries no extras
     * at all.
     */
    private String clientId;
    private String clientSecret;
    /**
     * Lazily created map from view id to View, filled only by findCachedView.
     */
    private HashMap viewCache;

    /**
     * Looks a view up with findViewById on first request and caches it. A null result is stored
     * too, but get then returns null again, so a missing view is searched for on every call.
     */
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    /**
     * For a clientId of abc this yields the authorize endpoint with client_id=abc, followed by the
     * redirect_uri parameter. A clientId that was never set is appended as the text null.
     */
    private final String buildAuthorizationUrl() {
        StringBuilder builder = (new StringBuilder()).append("https://bitly.com/oauth/authorize?client_id=");
        String id = this.clientId;
        // Has to match the prefix checked in shouldOverrideUrlLoading and the redirect URI sent
        // with the token request.
        String redirectParam = "&redirect_uri=app://com.talredor.urlshortner";
        return builder.append(id).append(redirectParam).toString();
    }

    /**
     * Sets the result, shows a toast and finishes, so the caller receives the extras only after
     * this activity closes.
     */
    private final void returnResult(BitlyAuthResponse response) {
        // Each extra is null when the body is null, and the result is still RESULT_OK.
        Intent result = (new Intent()).putExtra("AUTH_TOKEN", response != null ? response.getAccessToken() : null).putExtra("USERNAME", response != null ? response.getUsername() : null).putExtra("API_KEY", response != null ? response.getApiKey() : null);
        this.setResult(RESULT_OK, result);
        Toast.makeText(this, "Authentication Successful", Toast.LENGTH_LONG).show();
        this.finish();
    }

    /**
     * Used for every failure path: missing code, network failure and non-successful responses.
     */
    private final void showError(Throwable t) {
        Toast.makeText(this, "Authentication Failed", Toast.LENGTH_LONG).show();
        // A Throwable is Serializable, so it travels under "error" together with RESULT_CANCELED.
        Intent result = (new Intent()).putExtra("error", t);
        this.setResult(RESULT_CANCELED, result);
        this.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_bitly_authentication);
        Intent intent = this.getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String value = extras.getString("CLIENT_ID");
            if (value == null) {
                value = "";
            }

            this.clientId = value;
            value = extras.getString("CLIENT_SECRET");
            if (value == null) {
                value = "";
            }

            this.clientSecret = value;
        }

        // ViewIds supplies the ids looked up through the view cache.
        ImageView closeButton = (ImageView)this.findCachedView(ViewIds.ivClose);
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                // A manual close returns RESULT_CANCELED with no data intent, unlike showError,
                // which attaches the error extra.
                BitlyAuthenticationActivity.this.setResult(RESULT_CANCELED);
                BitlyAuthenticationActivity.this.finish();
            }
        };
        closeButton.setOnClickListener(closeListener);
        WebView webView = (WebView)this.findCachedView(ViewIds.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                if (request != null) {
                    Uri url = request.getUrl();
                    if (url != null) {
                        String urlString = url.toString();
                        // intercept the OAuth redirect back to the app
                        if (urlString != null && urlString.startsWith("app://com.talredor.urlshortner")) {
                            // Bitly returns the authorization code as the code query parameter of
                            // the redirect.
                            String code = request.getUrl().getQueryParameter("code");
                            if (code == null) {
                                // Returning true keeps the WebView from trying to load the
                                // custom-scheme redirect after the error.
                                BitlyAuthenticationActivity.this.showError(new Error("Code is null"));
                                return true;
                            }

                            ProgressBar progressBar = (ProgressBar)BitlyAuthenticationActivity.this.findCachedView(ViewIds.progressBar);
                            // Shown while the token request runs; it is not hidden again because
                            // both outcomes finish the activity.
                            progressBar.setVisibility(View.VISIBLE);
                            BitlyAuthService service = BitlyAuthService.Companion.getService();
                            String id = BitlyAuthenticationActivity.this.clientId;
                            String secret = BitlyAuthenticationActivity.this.clientSecret;
                            String redirectUri = "app://com.talredor.urlshortner";
                            // Sends the same redirect URI used in the authorize request, along
                            // with the code and client credentials.
                            Call<BitlyAuthResponse> tokenCall = service.requestAccessToken(id, secret, code, redirectUri);
                            // enqueue runs the request asynchronously; Retrofit on Android
                            // delivers these callbacks on the main thread, so the toasts and
                            // finish calls happen there.
                            tokenCall.enqueue(new Callback<BitlyAuthResponse>() {
                                @Override
                                public void onFailure(Call<BitlyAuthResponse> call, Throwable t) {
                                    BitlyAuthenticationActivity.this.showError(t);
                                }

                                @Override
                                public void onResponse(Call<BitlyAuthResponse> call, Response<BitlyAuthResponse> response) {
                                    try {
                                        // A non-2xx response has no parsed body, so its raw error
                                        // body text is wrapped in an Error for showError.
                                        if (response.isSuccessful()) {
                                            BitlyAuthenticationActivity.this.returnResult(response.body());
                                        } else {
                                            ResponseBody errorBody = response.errorBody();
                                            // ResponseBody.string can throw IOException, which the
                                            // catch below rethrows without declaring it.
                                            BitlyAuthenticationActivity.this.showError(new Error(errorBody != null ? errorBody.string() : null));
                                        }
                                    } catch (Throwable thrown) {
                                        // sneakyThrow itself throws; the throw keyword only lets
                                        // the compiler treat this statement as ending the block.
                                        throw sneakyThrow(thrown);
                                    }
                                }

                                // rethrows checked exceptions without declaring them
                                private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                                    throw (T) thrown;
                                }
                            });
                            // Returning true tells the WebView the app has handled the redirect.
                            return true;
                        }
                    }
                }

                // Any URL other than the redirect loads normally inside the WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
        ((WebView)this.findCachedView(ViewIds.webView)).clearHistory();
        ((WebView)this.findCachedView(ViewIds.webView)).clearCache(true);
        WebView settingsView = (WebView)this.findCachedView(ViewIds.webView);
        WebSettings settings = settingsView.getSettings();
        // A fixed mobile browser user-agent string is sent with every page request from this
        // WebView.
        settings.setUserAgentString("Mozilla/5.0 (Linux; Android 8.0.0;) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/80.0.3987.132 Mobile Safari/537.36");
        settings.setJavaScriptEnabled(true);
        // Together with the cleared cache and removed cookies, each run starts without an earlier
        // Bitly session.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Together with LOAD_NO_CACHE, this stops the sign-in pages being served from stored
        // copies.
        settings.setAppCacheEnabled(false);
        ((WebView)this.findCachedView(ViewIds.webView)).clearFormData();
        // No passwords or form entries are remembered, so credentials typed on the sign-in page
        // are not saved by the WebView.
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        // The load waits in this callback so the authorize page is requested only after the old
        // cookies are gone.
        CookieManager.getInstance().removeAllCookies(new ValueCallback<Boolean>() {
            @Override
            public final void onReceiveValue(Boolean removed) {
                ((WebView)BitlyAuthenticationActivity.this.findCachedView(ViewIds.webView)).loadUrl(BitlyAuthenticationActivity.this.buildAuthorizationUrl());
            }
        });
        // Flushes the cookie store so its current state is written to persistent storage.
        CookieManager.getInstance().flush();
    }
}
