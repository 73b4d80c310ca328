// Stand-in for the ironSource SDK's impression-level revenue listener interface.
package com.ironsource.mediationsdk.impressionData;

public interface ImpressionDataListener {
    void onImpressionSuccess(ImpressionData impressionData);
}
