// Stand-in for the Cocos2d-x engine's host activity: no renderer and no GL thread, only the frame
// layout that the game's views are added to and a queue for work meant for the script thread.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

public class Cocos2dxActivity extends Activity {
    private FrameLayout mFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        setContentView(mFrameLayout);
    }

    public FrameLayout getmFrameLayout() {
        return mFrameLayout;
    }

    /** The stand-in has no GL thread; script work runs on the UI thread instead. */
    public void runOnGLThread(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
