// Stand-in for the PollFish survey SDK: initWith logs that the survey starts; no network.
package com.pollfish.main;

import android.app.Activity;
import android.util.Log;

import com.pollfish.constants.Position;

public class PollFish {

    public static void initWith(Activity activity, ParamsBuilder params) {
        Log.i("PollFish", "survey starts with key " + params.apiKey + " at " + params.position);
    }

    public static class ParamsBuilder {
        final String apiKey;
        Position position;

        public ParamsBuilder(String apiKey) {
            this.apiKey = apiKey;
        }

        public ParamsBuilder indicatorPosition(Position position) {
            this.position = position;
            return this;
        }

        /**
         * The flag is ignored here; in PollFish it switches between release and developer mode.
         */
        public ParamsBuilder releaseMode(boolean releaseMode) {
            return this;
        }

        public ParamsBuilder build() {
            return this;
        }
    }
}
