// Stand-in for the Cocos2d-x script bridge: there is no JavaScript engine here, so each script the
// Java side sends is kept, in order, and logged, which shows what the game script would receive.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    public static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String value) {
        evaluated.add(value);
        Log.i("Cocos2dxJS", "evalString: " + value);
        return 1;
    }
}
