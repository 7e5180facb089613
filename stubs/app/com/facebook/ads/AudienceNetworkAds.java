// Stand-in for the Facebook Audience Network SDK: start-up call; there is no ad service to connect to, so it does nothing.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private AudienceNetworkAds() {
    }

    public static void initialize(Context context) {
    }
}
