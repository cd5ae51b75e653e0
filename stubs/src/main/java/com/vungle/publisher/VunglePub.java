// Stand-in for the Vungle SDK's VunglePub: no network. An ad is always playable, and playAd()
// reports it started and ended, as watched to the end, to the EventListeners.
package com.vungle.publisher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VunglePub {
    private static final VunglePub INSTANCE = new VunglePub();

    private final AdConfig globalAdConfig = new AdConfig();
    private final List<EventListener> listeners = new ArrayList<>();

    public static VunglePub getInstance() {
        return INSTANCE;
    }

    public AdConfig getGlobalAdConfig() {
        return globalAdConfig;
    }

    public void setEventListeners(EventListener... eventListeners) {
        listeners.clear();
        listeners.addAll(Arrays.asList(eventListeners));
    }

    public void removeEventListeners(EventListener... eventListeners) {
        listeners.removeAll(Arrays.asList(eventListeners));
    }

    public boolean isAdPlayable() {
        return true;
    }

    public void playAd() {
        for (EventListener listener : new ArrayList<>(listeners)) {
            listener.onAdStart();
            listener.onAdEnd(true, false);
        }
    }

    public void onPause() {
    }

    public void onResume() {
    }
}
