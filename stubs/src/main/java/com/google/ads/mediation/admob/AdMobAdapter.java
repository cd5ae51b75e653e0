// Stand-in for Google Mobile Ads' AdMobAdapter: only names the adapter that network extras go to.
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
