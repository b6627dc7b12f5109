/*
 * Stand-in for the ad service's setup, which is not rebuilt here. It contacts no server.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {

    public static void initialize(Context context, String applicationCode) {
    }
}
