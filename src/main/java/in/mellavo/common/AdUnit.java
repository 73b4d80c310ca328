/*
 * Holds one mediation ad unit's settings (sequence, name, two ad type codes, unit id and three
 * track strings) together with per-unit timing and retry state. createFromJSONStr builds a unit
 * from a JSON string, and getJSONObject writes it back under the same keys, so units can be stored
 * and reloaded. The timing setters stamp the moment of a request or a load, and the matching
 * getters report the time elapsed since that stamp.
 */
package in.mellavo.common;

import android.util.Log;

import in.mellavo.Util;

import org.json.JSONObject;

public class AdUnit {
    private int    sequence;
    private String name;
    /**
     * Stored and read in JSON under the key "mopubAdType".
     */
    private int mediationAdType;
    private String adUnitId;
    private String trackP;
    private String trackG;
    /**
     * The public constructor does not take this value, so it stays null until setTrackC is called.
     */
    private String trackC;
    private int    psAdType;

    //state management
    private long adRequestTime = 0;
    /**
     * Both timestamps start at 0, so a getter read before its setter returns the whole current
     * timestamp rather than an elapsed time.
     */
    private long adLoadTime = 0;
    private int retryAttempt = 0;

    /**
     * Fallback for failed parsing: all ints are 0 and all strings null.
     */
    private AdUnit(){}

    public AdUnit(int sequence, String name, int mediationAdType, String adUnitId, String track_P, String track_G, int psAdType) {
        this.sequence             = sequence;
        this.name                 = name;
        this.mediationAdType      = mediationAdType;
        this.adUnitId             = adUnitId;
        this.trackP               = track_P;
        this.trackG               = track_G;
        this.psAdType             = psAdType;
    }

    /**
     * Never returns null: null input or any parse failure gives a blank unit. getInt and getString
     * throw when a key is missing or has the wrong type, so all eight keys must be present for any
     * value to be kept.
     */
    public static AdUnit createFromJSONStr(String jsonStr) {
        if(jsonStr == null) {
            return new AdUnit();
        }
        try {
            JSONObject adUnitJson = new JSONObject(jsonStr);
            int                   sequence        = adUnitJson.getInt("sequence");
            String                name            = adUnitJson.getString("name");
            int                   mopubAdType     = adUnitJson.getInt("mopubAdType");
            int                   psAdType        = adUnitJson.getInt("psAdType");
            String                adUnitId        = adUnitJson.getString("adUnitId");
            String                track_P         = adUnitJson.getString("trackP");
            String                track_G         = adUnitJson.getString("trackG");
            String                track_C         = adUnitJson.getString("trackC");
            AdUnit                mopubAdUnit     = new AdUnit(sequence, name, mopubAdType, adUnitId, track_P, track_G, psAdType);
            // Set after construction because the constructor has no trackC parameter.
            mopubAdUnit.setTrackC(track_C);

            return mopubAdUnit;
        } catch (Exception exception) {
            Log.e("WordTrek","mopub log: Exception when parsing json string:" + exception);
            return new AdUnit();
        }

    }

    /**
     * Writes every key that createFromJSONStr reads, so the unit survives a round trip.
     */
    public JSONObject getJSONObject(){
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("sequence", sequence);
            jsonObj.put("name", name);
            jsonObj.put("mopubAdType", mediationAdType);
            jsonObj.put("adUnitId", adUnitId);
            jsonObj.put("trackP", trackP);
            jsonObj.put("trackG", trackG);
            // A null trackC is written as an empty string so the key stays present; org.json drops
            // a key whose value is put as null, and createFromJSONStr would then fail on it.
            jsonObj.put("trackC", trackC == null ? "" : trackC);
            jsonObj.put("psAdType", psAdType);
        }catch(Exception e){

        }
        // If a put throws, the keys already written are still returned.
        return jsonObj;
    }
    //setters
    public void setTrackC(String trackC){
        this.trackC = trackC;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdRequestTime() {
        this.adRequestTime = Util.getCurrentTimestamp();
    }

    public void setAdLoadTime(){
        this.adLoadTime = Util.getCurrentTimestamp();
    }

    public void incRetryAttempt(){
        this.retryAttempt++;
    }

    public void resetRetryAttempt(){
        this.retryAttempt = 0;
    }

    //getters
    public long getAdTimeToLoad(){
        // Time since setAdRequestTime, in Util.getCurrentTimestamp units; for a request stamped at
        // 1000 and a call at 1750, the result is 750.
        return Util.getCurrentTimestamp() - adRequestTime;
    }

    public long getAdTimeToShow(){
        return Util.getCurrentTimestamp() - adLoadTime;
    }

    public int getRetryAttempt(){
        return retryAttempt;
    }

    public int getSequence() {
        return sequence;
    }

    public String getName() {
        return name;
    }

    public int getMediationAdType() {
        return mediationAdType;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getTrackP() {
        return trackP;
    }

    public String getTrackG() {
        return trackG;
    }

    public String getTrackC() {
        return trackC;
    }

    public int getPsAdType(){
        return psAdType;
    }
}
