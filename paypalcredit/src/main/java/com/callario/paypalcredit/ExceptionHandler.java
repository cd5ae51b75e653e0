/*
 * Replaces the process-wide default uncaught-exception handler with one that builds a report from
 * the stack trace plus device and firmware details. It launches ErrorActivity in a fresh task with
 * that report and then exits the process. Registration is a side effect of construction, so
 * creating an instance in onCreate is enough to install it, and the previous handler is kept in
 * rootHandler.
 */
package com.callario.paypalcredit;

import android.app.Activity;
import android.content.Intent;

import java.io.PrintWriter;
import java.io.StringWriter;

public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

    /**
     * The handler that was the default before this one was installed, captured in the constructor.
     */
    private final Thread.UncaughtExceptionHandler rootHandler;
    private final String LINE_SEPARATOR = "\n";
    Activity myContext;
    /**
     * Fixed value written into the report's "Application version" line.
     */
    int app_version = 1;

    public ExceptionHandler(Activity context) {
        myContext = context;
        rootHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Global side effect: each construction re-registers, and a second instance would capture
        // the first as its rootHandler.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // Printing into a StringWriter yields the whole trace, including any chained causes, as
        // one string.
        exception.printStackTrace(new PrintWriter(stackTrace));

        String cause = stackTrace.toString();
        String brand = android.os.Build.BRAND;
        String device = android.os.Build.DEVICE;
        String model = android.os.Build.MODEL;
        String id = android.os.Build.ID;
        String product = android.os.Build.PRODUCT;
        // Build.VERSION.SDK holds the API level as a string.
        String sdk = android.os.Build.VERSION.SDK;
        String release = android.os.Build.VERSION.RELEASE;
        String incremental = android.os.Build.VERSION.INCREMENTAL;

        String text = "************ CAUSE OF ERROR ************\n\n"
                + cause + "\n************ DEVICE INFORMATION ***********\n"
                + "Brand: " + brand + "\n"
                + "Device: " + device + "\n"
                + "Model: " + model + "\n"
                + "Id: " + id + "\n"
                + "Product: " + product + "\n"
                + "\n************ FIRMWARE ************\n"
                + "SDK: " + sdk + "\n"
                + "Release: " + release + "\n"
                + "Incremental: " + incremental +"\n"
                + "Application version: " + app_version +"\n";

        Intent intent = new Intent(myContext, ErrorActivity.class);
        intent.putExtra("error", text);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // CLEAR_TASK takes effect only together with NEW_TASK; together they start ErrorActivity
        // in a new task with the old activity stack cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        myContext.startActivity(intent);

        // Ends the crashed process right after the launch intent is handed to the system, so
        // execution does not continue past the exception.
        System.exit(0);
        myContext.finish();

    }

}
