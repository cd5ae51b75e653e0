// Stand-in for the Vungle SDK's AdConfig: the options ads are played with.
package com.vungle.publisher;

public class AdConfig {
}
