// Stand-in for the AdColony SDK: no network. Every interstitial request is filled at once, and a
// shown interstitial rewards through the reward listener, as if watched to the end.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    private static AdColonyRewardListener rewardListener;

    public static boolean configure(Activity activity, String appId, String... zoneIds) {
        return true;
    }

    public static boolean setRewardListener(AdColonyRewardListener listener) {
        rewardListener = listener;
        return true;
    }

    public static boolean requestInterstitial(String zoneId, AdColonyInterstitialListener listener) {
        listener.onRequestFilled(new AdColonyInterstitial(listener));
        return true;
    }

    static void reward() {
        if (rewardListener != null) {
            rewardListener.onReward(new AdColonyReward());
        }
    }
}
