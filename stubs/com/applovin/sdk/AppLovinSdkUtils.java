// Stand-in for AppLovin's SDK utilities: sizes and dp conversion.
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdkUtils {
    public static class Size {
        private final int height;

        /**
         * Drops width, which AppLovin's Size keeps.
         */
        public Size(int width, int height) {
                this.height = height;
        }

        public int getHeight() {
            return height;
        }
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
