/* Stand-in for the Google Mobile Ads SDK, which no registry here serves: only what this app calls. */
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

/**
 * Every load succeeds with a new ad, and a shown ad is closed by the user at once, unless a test
 * set failNextShow; all is reported on the main looper, posted, never at once.
 */
public class InterstitialAd {
    /** Set by a test: the next show reports that the ad failed to show. */
    public static boolean failNextShow;
    private FullScreenContentCallback callback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        new Handler(Looper.getMainLooper()).post(() -> loadCallback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity) {
        boolean fails = failNextShow;
        failNextShow = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null && fails) {
                callback.onAdFailedToShowFullScreenContent(new AdError());
            } else if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
