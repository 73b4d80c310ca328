// Stand-in for the ironSource SDK's impression data: one shown ad's unit, network and revenue.
package com.ironsource.mediationsdk.impressionData;

import org.json.JSONObject;

public class ImpressionData {
    private final String adUnit;
    private final String instanceName;
    private final Double revenue;

    public ImpressionData(String adUnit, String instanceName, Double revenue) {
        this.adUnit = adUnit;
        this.instanceName = instanceName;
        this.revenue = revenue;
    }

    public String getAdUnit() {
        return adUnit;
    }

    /**
     * Instance id, segment, network, auction id, encrypted CPM and precision are fixed values in
     * this stub, while the SDK fills them from each impression.
     */
    public String getInstanceId() {
        return "0";
    }

    public String getInstanceName() {
        return instanceName;
    }

    public String getSegmentName() {
        return "";
    }

    public String getAdNetwork() {
        return "ironsource";
    }

    public String getAuctionId() {
        return "";
    }

    public String getEncryptedCPM() {
        return null;
    }

    public Double getRevenue() {
        return revenue;
    }

    public String getPrecision() {
        return "ESTIMATED";
    }

    public JSONObject getAllData() {
        JSONObject data = new JSONObject();
        try {
            data.put("adUnit", adUnit).put("instanceName", instanceName).put("revenue", revenue);
        } catch (Exception ignored) {
        }
        return data;
    }

    @Override
    public String toString() {
        return getAllData().toString();
    }
}
