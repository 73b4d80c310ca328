// Stand-in for the Tapjoy SDK's placement (the offerwall). No ad network is reached: once Tapjoy
// is connected a request fills at once, and a show plays through the listener (show, dismiss).
package com.tapjoy;

import android.content.Context;

public class TJPlacement {
    private final String name;
    private final TJPlacementListener listener;
    private boolean contentReady = false;

    public TJPlacement(Context context, String name, TJPlacementListener listener) {
        this.name = name;
        this.listener = listener;
    }

    public void requestContent() {
        if (Tapjoy.isConnected()) {
            contentReady = true;
            listener.onContentReady(this);
        }
    }

    public boolean isContentReady() {
        return contentReady;
    }

    public void showContent() {
        if (!contentReady) {
            return;
        }
        contentReady = false;
        // Here the dismiss comes right after the show, while the SDK waits for the user to close
        // the content.
        listener.onContentShow(this);
        listener.onContentDismiss(this);
    }
}
