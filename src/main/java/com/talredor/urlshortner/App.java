/*
 * Application subclass that stores itself and its Resources in static fields, then initializes the
 * Audience Network SDK and Kotpref with this context. Code without a Context can use the static
 * getters or the Companion, which forwards to the same fields.
 */
package com.talredor.urlshortner;

import android.app.Application;
import android.content.res.Resources;

import com.chibatching.kotpref.Kotpref;
import com.facebook.ads.AudienceNetworkAds;

public final class App extends Application{
    /**
     * Stays null until onCreate runs, which Android does once per process before any activity is
     * created.
     */
    private static App instance;
    private static Resources resources;
    public static final Companion Companion = new Companion();

    public static final App getInstance() {
        return instance;
    }

    public static final Resources getAppResources() {
        return resources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before the SDK calls below, so getInstance and getAppResources return non-null
        // from here on.
        instance = this;
        resources = this.getResources();
        AudienceNetworkAds.initialize(this);
        Kotpref.INSTANCE.init(this);
    }


    /**
     * Keeps no state of its own; both methods delegate to the static getters, so they return null
     * under the same conditions.
     */
    public static final class Companion {
        private Companion() {
        }


        public final App getInstance() {
            return App.getInstance();
        }

        public final Resources getResources() {
            return App.getAppResources();
        }
    }
}
