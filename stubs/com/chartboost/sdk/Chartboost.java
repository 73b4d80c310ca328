// Stand-in for the Chartboost ads SDK: it shows no ad here, so it never takes the back press.
package com.chartboost.sdk;

public class Chartboost {
    public static boolean onBackPressed() {
        return false;
    }
}
