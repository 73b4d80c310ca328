// Stand-in for the multidex support library (served only as an AAR): the JVM loads every class
// from one class path, so there are no secondary dex files to install.
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
