// Stand-in for Google Mobile Ads' AdListener: the callbacks an ad reports to; each does nothing unless overridden.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
