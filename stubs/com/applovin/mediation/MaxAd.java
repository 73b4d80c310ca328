// Stand-in for AppLovin MAX's loaded ad: its unit, placement, network and revenue.
package com.applovin.mediation;

public class MaxAd {
    private final String adUnitId;
    private final String placement;

    public MaxAd(String adUnitId, String placement) {
        this.adUnitId = adUnitId;
        this.placement = placement;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getPlacement() {
        return placement;
    }

    public String getNetworkName() {
        return "AppLovin";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getCreativeId() {
        return "creative_" + adUnitId;
    }

    /**
     * Fixed here, while MAX reports each impression's own estimated revenue.
     */
    public double getRevenue() {
        return 0.01;
    }

    public String getAdValue(String key, String defaultValue) {
        return defaultValue;
    }
}
