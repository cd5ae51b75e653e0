// Stand-in for AdColony's AdColonyReward: the reward a watched interstitial grants.
package com.adcolony.sdk;

public class AdColonyReward {
}
