// Stand-in for the Tapjoy SDK's placement listener interface.
package com.tapjoy;

public interface TJPlacementListener {
    void onContentReady(TJPlacement placement);

    void onContentShow(TJPlacement placement);

    void onContentDismiss(TJPlacement placement);
}
