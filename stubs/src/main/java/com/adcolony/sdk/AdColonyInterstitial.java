// Stand-in for AdColony's AdColonyInterstitial: show() opens it and grants its reward.
package com.adcolony.sdk;

public class AdColonyInterstitial {
    private final AdColonyInterstitialListener listener;
    private boolean shown;

    AdColonyInterstitial(AdColonyInterstitialListener listener) {
        this.listener = listener;
    }

    public boolean show() {
        if (shown) {
            return false;
        }
        shown = true;
        listener.onOpened(this);
        AdColony.reward();
        return true;
    }

    /** An interstitial is used once. */
    public boolean isExpired() {
        return shown;
    }
}
