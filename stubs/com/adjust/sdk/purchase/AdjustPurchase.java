// Stand-in for Adjust's purchase verification. No verification server can be reached here, so
// every purchase is answered as not verified.
package com.adjust.sdk.purchase;

public class AdjustPurchase {
    public static void verifyPurchase(String sku, String purchaseToken, String developerPayload, OnADJPVerificationFinished callback) {
        // Answers at once on the caller's thread; Adjust answers later.
        callback.onVerificationFinished(new ADJPVerificationInfo(ADJPVerificationState.ADJPVerificationStateNotVerified,
                0, "No verification server"));
    }
}
