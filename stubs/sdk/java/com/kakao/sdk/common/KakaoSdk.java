/*
 * Stand-in for the Kakao SDK (not served by the registries this build uses). init only keeps
 * the application context and the app key, as the app needs nothing more from it.
 */
package com.kakao.sdk.common;

import android.content.Context;

public class KakaoSdk {

    private static Context applicationContext;
    private static String appKey;

    public static void init(Context context, String key) {
        applicationContext = context.getApplicationContext();
        appKey = key;
    }
}
