package com.callario.paypalcredit;

import android.app.Application;

/**
 * The application. It says which rewarded video ThirdActivity shows: 1 is the x5 boost's video,
 * the one ThirdActivity preloads.
 */
public class MyApp extends Application {

    private int video_to_show = 1;

    public int getVideo_to_show() {
        return video_to_show;
    }
}
