package com.callario.fakecall;

import android.content.Context;
import android.os.PowerManager;

/**
 * Holds the wake lock that keeps the device awake while a scheduled call is brought up.
 */
public abstract class WakeLocker {

    // Long enough to bring the call screen up; the lock then lets go by itself.
    private static final long TIMEOUT_MS = 60 * 1000;

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP
                | PowerManager.ON_AFTER_RELEASE, "fakecall:call");
        wakeLock.acquire(TIMEOUT_MS);
    }
}
