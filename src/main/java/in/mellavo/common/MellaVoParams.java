package in.mellavo.common;

import com.adjust.sdk.AdjustAttribution;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The common parameters sent with every tracking row, and the install's Adjust attribution.
 */
public class MellaVoParams {
    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final MellaVoParams instance = new MellaVoParams();

    public static class PsCommonParameters {
        private final Map<String, String> parameters = Collections.synchronizedMap(new HashMap<>());

        /**
         * The live map: a value put here goes with every later tracking upload. It takes null
         * values, as Adjust leaves attribution fields it has no value for; copy it while holding
         * its lock.
         */
        public Map<String, String> getParameters() {
            return parameters;
        }
    }

    private final PsCommonParameters psCommonParameters = new PsCommonParameters();
    public AdjustAttribution adAttributionObject;
    /**
     * Empty until setAdAttributionObject runs.
     */
    public String adjustAttributionJsonObject = "";
    /**
     * Identifies this install's session in tracking.
     */
    public String singularDeviceId = UUID.randomUUID().toString();

    public static MellaVoParams getInstance() {
        return instance;
    }

    public PsCommonParameters getPsCommonParameters() {
        return psCommonParameters;
    }

    public void setAdAttributionObject(AdjustAttribution attribution) {
        // Each call replaces both the object and its JSON text.
        adAttributionObject = attribution;
        adjustAttributionJsonObject = PSUtil.getAdjustUserAttributionInJsonString(attribution);
        PSUtil.setAdjustUserAttribution(attribution);
    }
}
