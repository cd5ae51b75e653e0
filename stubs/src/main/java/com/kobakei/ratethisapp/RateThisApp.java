// Small working replacement for the RateThisApp library, written from the apps' calls: it keeps
// the install date and counts launches in preferences, and offers a rate dialog once both of the
// Config's thresholds are met, unless the dialog was stopped for good.
package com.kobakei.ratethisapp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class RateThisApp {
    static final String PREFS = "RateThisApp";
    static final String KEY_INSTALL_DATE = "install_date";
    static final String KEY_LAUNCH_TIMES = "launch_times";
    static final String KEY_OPT_OUT = "opt_out";
    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    // The thresholds the apps set; in force until init() is first called in this process.
    private static Config config = new Config(1, 3);
    private static Callback callback;

    public static class Config {
        final int criteriaInstallDays;
        final int criteriaLaunchTimes;
        int titleId, messageId, yesButtonId, noButtonId, cancelButtonId;

        public Config(int criteriaInstallDays, int criteriaLaunchTimes) {
            this.criteriaInstallDays = criteriaInstallDays;
            this.criteriaLaunchTimes = criteriaLaunchTimes;
        }

        public void setTitle(int stringId) {
            titleId = stringId;
        }

        public void setMessage(int stringId) {
            messageId = stringId;
        }

        public void setYesButtonText(int stringId) {
            yesButtonId = stringId;
        }

        public void setNoButtonText(int stringId) {
            noButtonId = stringId;
        }

        public void setCancelButtonText(int stringId) {
            cancelButtonId = stringId;
        }
    }

    public interface Callback {
        void onYesClicked();

        void onNoClicked();

        void onCancelClicked();
    }

    public static void init(Config config) {
        RateThisApp.config = config;
    }

    public static void setCallback(Callback callback) {
        RateThisApp.callback = callback;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Call once per launch: keeps the first launch's date and counts the launches. */
    public static void onCreate(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (!prefs.contains(KEY_INSTALL_DATE)) {
            editor.putLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_TIMES, prefs.getInt(KEY_LAUNCH_TIMES, 0) + 1);
        editor.apply();
    }

    public static boolean shouldShowRateDialog(Context context) {
        SharedPreferences prefs = prefs(context);
        if (prefs.getBoolean(KEY_OPT_OUT, false)) {
            return false;
        }
        long installed = prefs.getLong(KEY_INSTALL_DATE, System.currentTimeMillis());
        return prefs.getInt(KEY_LAUNCH_TIMES, 0) >= config.criteriaLaunchTimes
                && System.currentTimeMillis() - installed >= config.criteriaInstallDays * DAY_MILLIS;
    }

    public static boolean showRateDialogIfNeeded(Context context) {
        if (!shouldShowRateDialog(context)) {
            return false;
        }
        showRateDialog(context);
        return true;
    }

    public static void showRateDialog(Context context) {
        show(new AlertDialog.Builder(context), context);
    }

    public static void showRateDialog(Context context, int themeId) {
        show(new AlertDialog.Builder(context, themeId), context);
    }

    /** No more rate dialogs from showRateDialogIfNeeded. */
    public static void stopRateDialog(Context context) {
        prefs(context).edit().putBoolean(KEY_OPT_OUT, true).apply();
    }

    private static String text(Context context, int id, String fallback) {
        return id != 0 ? context.getString(id) : fallback;
    }

    private static void show(AlertDialog.Builder builder, final Context context) {
        builder.setTitle(text(context, config.titleId, "Rate this app"))
                .setMessage(text(context, config.messageId, "Would you rate this app?"))
                .setPositiveButton(text(context, config.yesButtonId, "Rate now"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Rate now only stops further dialogs and calls the callback in this stub;
                        // the real RateThisApp also opens the app's store listing.
                        stopRateDialog(context);
                        if (callback != null) {
                            callback.onYesClicked();
                        }
                    }
                })
                .setNegativeButton(text(context, config.noButtonId, "No, thanks"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onNoClicked();
                        }
                    }
                })
                .setNeutralButton(text(context, config.cancelButtonId, "Later"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.onCancelClicked();
                        }
                    }
                })
                .show();
    }
}
