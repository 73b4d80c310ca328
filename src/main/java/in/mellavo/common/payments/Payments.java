/*
 * Runs in-app product and subscription purchases for the game on the play billing client, with all
 * state held in static fields behind one lazily built instance. Once setActivity has supplied an
 * Activity, get() builds that instance. The constructor turns GameSpecific package strings into
 * the PACKAGES and PACKAGES_LOCALE caches and connects the billing client. After a successful
 * setup it queries product details, which overwrite the localized prices. startPurchase launches a
 * billing flow whose results reach purchasesUpdatedListener and then handlePurchase, which grants
 * through GameSpecific callbacks and starts consumeItem, queryPurchases, consume requests answered
 * in consumeListener, and finally consumeFinish. Granted tokens and pending purchase data persist
 * in one local JSON file through load and save.
 */
package in.mellavo.common.payments;

import android.app.Activity;
import android.util.Log;

import com.adjust.sdk.purchase.ADJPVerificationInfo;
import com.adjust.sdk.purchase.ADJPVerificationState;
import com.adjust.sdk.purchase.AdjustPurchase;
import com.adjust.sdk.purchase.OnADJPVerificationFinished;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.a;
import com.android.billingclient.api.b;
import com.android.billingclient.api.c_2;
import com.android.billingclient.api.e_2;
import com.android.billingclient.api.f_2;
import com.android.billingclient.api.g_2;
import com.android.billingclient.api.h;
import com.android.billingclient.api.i;
import com.android.billingclient.api.k;
import com.android.billingclient.api.l;
import com.android.billingclient.api.m;

import in.mellavo.Game;
import in.mellavo.GameSpecific;
import in.mellavo.Util;
import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.flutter.FlutterBridge;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * In-app purchases and subscriptions through the play billing library.
 *  - Analytics for errors and purchases
 *  - Game specific product ids and prices
 */

public class Payments implements OnADJPVerificationFinished{
	// necessary services
	private static Activity activity;
	/**
	 * The single instance built by get(); static paths such as consumeListener and
	 * savePurchaseInfo call payments.save(), so get() must have run before any purchase callback
	 * arrives.
	 */
	private static Payments payments;
	/**
	 * Set from Game.get() in the constructor; its isNewPurchaseFlowEnabled value decides whether
	 * the grant is sent in handlePurchase (value 1) or left to consumeFinish (value 0).
	 */
	private static Game game;

	/**
	 * JSON keys shared by the PACKAGES entries, getLocaleInfo and the purchase callbacks. PRICE
	 * holds display text, PRICE_NUMERIC the configured number, and REGIONAL_PRICE_NUMERIC starts
	 * as that number but is replaced by the store value.
	 */
	private static final String PRICE = "price";
	private static final String PRICE_NUMERIC = "priceNumeric";
	private static final String REGIONAL_PRICE_NUMERIC = "regionalPriceNumeric";
	private static final String NAME = "name";
	private static final String QTY = "qty";
	private static final String VARIANT = "variant";
	private static final String TYPE = "type";
	private static final String TOKEN = "token";

	/*
	 * This is the price currency
	 * Default is all USD.
	 */
	public static String currency = "USD";
	/**
	 * Overwritten by every product-details entry, so it ends up as the currency of the last entry
	 * processed. covertToRegionalCurrency formats with it, while analytics calls pass currency
	 * instead.
	 */
	public static String localCurrency = "USD";

	/*
	 * A flag to see if we've done initial inventory checks
	 */
	public static boolean didQueryInventoryFinish = false;
	
	/*
	 * A flag used to manage the status of the cash grant.
	 */
	private static boolean purchaseGranted = true;

	/*
	 * Set to true when the purchase api returns successful.
	 * Reset to false when consumption is complete.
	 */
	private static boolean purchaseComplete = false;

	/*
	 * A flag used to manage subscription purchase flow
	 */
	private static boolean subscriptionPurchaseFlowStarted = false;

    /*
     * A flag used to manage piggy purchase flow
     */
    private static boolean piggyPurchaseFlowStarted = false;
    /*
     * Tokens of purchases that have already been granted.
     * Saved locally to avoid granting the same purchase twice.
     */
    private static JSONObject userPurchases = new JSONObject(); // purchase token -> true
    /**
     * Lets consumeListener, which receives only a token, find the Purchase it belongs to. Every
     * consume request registers its token here first; a response for an unregistered token is
     * ignored.
     */
    private static final Map<String, Purchase> tokenToPurchaseMap = new HashMap<String, Purchase>();
    /**
     * Parallel arrays in which index i of purchaseList (the purchase JSON text) and index i of
     * signatureList describe the same purchase. Every loop over them stops at the shorter length,
     * and updatePurchaseList rebuilds both together to keep them aligned.
     */
    private static JSONArray purchaseList = new JSONArray();
    private static JSONArray signatureList = new JSONArray();

    /*
     * Api related
     */
    private static c_2 billingClient;
    private static boolean billingSetupOk; // set to true once we are connected to playstore.
    /**
     * Type value written into subscription entries in PACKAGES, so getPkgType reports 10 for them.
     */
    private final static int PKG_TYPE_SUB = 10;

    /**
     * Filled by initializeSKUDetails and keyed by skuDetails.e(). startPurchase looks up the
     * package id here, and an id without an entry fails before any billing flow opens.
     */
    private static final Map<String, SkuDetails> mSkuDetailsMap = new HashMap<String, SkuDetails>();

    /**
     * The pkg type is only being used for giving consistent analytics data.
     */
    private static String pkgTypeStr = "";

    /**
     * Sku of the package currently being purchased.
     */
    private static String curPkgSku = "";
    /**
     * curPuzzle is only passed through to tracking calls. purchaseOrderId is written just before
     * Adjust verification and read back in onVerificationFinished, so it always holds the latest
     * order sent for verification.
     */
    private static String curPuzzle = "";
    private static String purchaseOrderId = "";
    
    /*
     * Stores all coin package information
     * so the store screen can be shown before the play store responds.
     * key is the pkg name
     */
    private final static HashMap<String, JSONObject> PACKAGES = new HashMap<String, JSONObject>();
    
    /*
     * Coin packages loaded with app store localization and prices so that the store screen can
     * use it next time it is opened.
     */
    private final static HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<String, JSONObject>();

    /*
     * Listener for consuming product purchases
     */
    private static i consumeListener= new i() {

        @Override
        public void onConsumeResponse(g_2 result, String purchaseToken) {
            // A value of zero from result.b() is treated as success; any other value takes the
            // retry branch below.
            int success = result.b();
            Log.i("WordTrek", "Purchase consume res:"+success);

            // Responses for tokens never placed in tokenToPurchaseMap end here with no tracking or
            // retry.
            final Purchase purchase = tokenToPurchaseMap.get(purchaseToken);
            if(purchase == null){
                return;
            }
            if (success == 0) {
                // Adjust verification runs only when the game enables it. purchaseOrderId is
                // stored first because onVerificationFinished, on the singleton from
                // Payments.get(), reads it when the result comes back.
                if (GameSpecific.isAdjustPurchaseVerificationEnabled()){
                    try{
                        purchaseOrderId = purchase.b();
                        AdjustPurchase.verifyPurchase(purchase.g(), purchase.e(), purchase.a(), Payments.get());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                // Drops saved pending entries whose productId equals purchase.g() and persists the
                // change, so the already-owned recovery path no longer finds this consumed
                // purchase.
                updatePurchaseList(purchase.g());
                payments.save();
                Track.trackCounter("debug", "store_check", "con_finish", purchase.g(), "success", "", curPuzzle, "1", "");
                // verifyFromServer forwards directly to consumeFinish, which grants if needed and
                // starts the next consume pass.
                verifyFromServer(purchase);
            }else{
                Track.trackCounter("debug", "store_check", "con_finish", purchase.g(), "fail", "", curPuzzle, "1", "");
                // attemptConsumeItem schedules a retry only while purchaseComplete is true and
                // purchaseGranted is false; otherwise it just logs.
                attemptConsumeItem();
                Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
                Log.i("WordTrek", "Failure in consuming product:"+success+"; "+result.a());
            }
        }        
    };
    
    /*
     * Listener that's called when purchases are updated
     */
    private k purchasesUpdatedListener = new k(){

        @Override
        public void onPurchasesUpdated(g_2 result, List<Purchase> purchases) {
            Log.i("WordTrek","Payment flow purchase code "+result.b());
            // A value of 1 from result.b() reports failure to the game without consuming anything.
            // A value of 7 recovers a stored purchase for the current sku. Any other value with a
            // non-null list goes to handlePurchase for purchases whose g() equals curPkgSku.
            if(result.b()==1){
                handlePaymentFailCallback();
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", result.b()+"", result.b()+"", curPuzzle, "1", "");
            }else if(result.b()==7){
                // item already owned: consume the stored purchase for this sku
                purchaseComplete = true;
                // Puts the flags in the state attemptConsumeItem requires (complete, not granted),
                // so a failed consume of the recovered purchase schedules a retry.
                purchaseGranted = false;
                Log.i("WordTrek", "Payment flow purchase code for already owned " + purchaseList + " " + signatureList);
                try{
                    // Searches the saved pending purchases for the current sku. Each entry is
                    // rebuilt into a Purchase from its JSON text and the signature at the same
                    // index, and only the first match is used.
                    for(int i = 0; i<purchaseList.length() && i<signatureList.length(); i++){
                        JSONObject purchaseItem = new JSONObject("" + purchaseList.get(i));
                        if(purchaseItem.getString("productId").equals(curPkgSku)){
                            Purchase connectedDevice = new Purchase("" + purchaseList.get(i), ""+signatureList.get(i));
                            // Registered before the request goes out so that consumeListener can
                            // resolve the token when it answers.
                            tokenToPurchaseMap.put(connectedDevice.e(), connectedDevice);
                            h.a consumeRequestBuilder = h.b();
                            consumeRequestBuilder.b(connectedDevice.e());
                            h consumeRequest = consumeRequestBuilder.a();
                            billingClient.b(consumeRequest, consumeListener);
                            // The user is shown a retry message while the matched stored purchase
                            // goes through consumeListener in the background.
                            Util.showMessage("Something went wrong. Please try again.");
                            break;
                        }
                    }
                }catch (Exception e){
                    Log.i("WordTrek", "Payment flow already owned exception: "+e.toString());
                    // If the saved entries cannot be parsed, it falls back to a full consumeItem
                    // pass over purchases reported by the billing client.
                    consumeItem();
                    Analytics.logException(e);
                }
                Log.i("WordTrek","Purchase failed"+purchases+" Response Code:"+result.b());
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", result.b()+"", result.b()+"", curPuzzle, "1", "");
                // In every case the game receives the fail callback for this attempt, even when a
                // stored purchase is being processed through consumeListener.
                handlePaymentFailCallback();
            }else if(purchases!=null){
                // Purchases for any other sku in the update are not handled by this listener.
                for(Purchase connectedDevice : purchases){
                    if(curPkgSku.equals(connectedDevice.g())){
                        handlePurchase(connectedDevice, result);
                    }
                }
            }
        }        
    };

    /**
     * Builds the package caches and starts the billing connection. It reads the static activity,
     * so setActivity must come first, and get() calls load() right after construction.
     */
    private Payments(){
        /*
         * Load available packages into our cache.
         * Will help display purchase options to user before network call to play store.
         */
        try {
           String[] pkgInfo = GameSpecific.pkgInfo;
            for(String p:pkgInfo){
                String[] packageStr = p.split(":");
                JSONObject pkgJson = new JSONObject();
                // Each pkgInfo entry is read as name:variant:type:qty:priceNumeric:label. For
                // example, "coins1:0:1:100:0.99:USD" becomes id in.mellavo.word_up.coins1 with
                // variant 0, type 1, qty 100 and price text "USD 0.99".
                String variant = packageStr[1];
                String type = packageStr[2];
                String qty = packageStr[3];
                String priceNumeric = packageStr[4];
                String priceString = packageStr[5] + " " + priceNumeric;
                String productId = "in.mellavo.word_up." + packageStr[0];
                
                pkgJson.put(Payments.NAME, productId);
                pkgJson.put(Payments.TYPE, Integer.parseInt(type));
                pkgJson.put(Payments.QTY, Integer.parseInt(qty));
                pkgJson.put(Payments.PRICE_NUMERIC, Float.parseFloat(priceNumeric));                
                pkgJson.put(Payments.PRICE, priceString);
                pkgJson.put(Payments.REGIONAL_PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                pkgJson.put(Payments.VARIANT, Integer.parseInt(variant));
                PACKAGES.put(productId, pkgJson);
                // PACKAGES_LOCALE receives a copy made through JSON text, so later store price
                // updates leave the configured PACKAGES values untouched.
                PACKAGES_LOCALE.put(productId, new JSONObject(pkgJson.toString()));
            }
            // Subscription entries are read as productId:priceNumeric:label. No prefix is added,
            // and they always get qty 1, variant 0 and type PKG_TYPE_SUB.
            String[] subsInfo = GameSpecific.subscriptionsInfo;
            for(String p:subsInfo){
                String[] packageStr = p.split(":");
                JSONObject pkgJson = new JSONObject();
                String productId = packageStr[0];
                String priceNumeric = packageStr[1];
                String priceString = packageStr[2] + " " + priceNumeric;

                pkgJson.put(Payments.NAME, productId);
                pkgJson.put(Payments.TYPE, Integer.parseInt(PKG_TYPE_SUB+""));
                pkgJson.put(Payments.QTY, Integer.parseInt("1"));
                pkgJson.put(Payments.PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                pkgJson.put(Payments.PRICE, priceString);
                pkgJson.put(Payments.REGIONAL_PRICE_NUMERIC, Float.parseFloat(priceNumeric));
                pkgJson.put(Payments.VARIANT, Integer.parseInt("0"));
                PACKAGES.put(productId, pkgJson);
                PACKAGES_LOCALE.put(productId, new JSONObject(pkgJson.toString()));
            }
            if(!Game.isContextSet()){
                Game.setContext(activity);
            }
            game = Game.get();
        } catch (Exception e) {
            Log.i("WordTrek","Exception with pkg declaration");
            Analytics.logException(e);
        }
        try {
            // Establish connection to billing client
            c_2.a billingClientBuilder = c_2.d(activity);
            // purchasesUpdatedListener is an instance field, so it can only be attached here, once
            // the singleton exists.
            billingClientBuilder.c(purchasesUpdatedListener);
            billingClientBuilder.b();
            billingClient = billingClientBuilder.a();
            billingClient.g(new e_2() {

                @Override
                public void onBillingSetupFinished(g_2 result) {
                    // On a setup result of zero, every cached id is queried under both "inapp" and
                    // "subs". billingSetupOk turns true as soon as the queries are issued, not
                    // when they answer.
                    if (result.b() ==  0) {
                        List<String> skuList = new ArrayList<String>(PACKAGES.keySet());
                        Log.i("WordTrek", "Payment Sku list:"+ skuList);

                        // in-app products
                        initializeSKUDetails(skuList, "inapp");

                        //subscriptions
                        initializeSKUDetails(skuList, "subs");

                        billingSetupOk = true;
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {

                }
            });
        } catch (Exception e) {
            Log.i("WordTrek", "Payment connection exception: " + e.toString());
            Analytics.logException(e);
        }
    }

    /* 
     * Queries the package details from the play store and caches them for later lookup.
     */
    private static void initializeSKUDetails(List<String> skuList, String type){
        // Queries details for the ids under one product type. The callback fills mSkuDetailsMap
        // and rewrites the matching PACKAGES_LOCALE entries with store prices.
        l.a params = l.c();
        params.b(skuList);
        params.c(type);
        billingClient.f(params.a(), new m(){
            @Override
            public void onSkuDetailsResponse(g_2 result, List<SkuDetails> skuDetailsList) {
                if (result.b() == 0 && skuDetailsList != null) {
                    for(SkuDetails skuDetails:skuDetailsList){
                        mSkuDetailsMap.put(skuDetails.e(), skuDetails);
                        try {
                            String productId = skuDetails.e();
                            // An id returned by the store with no PACKAGES_LOCALE entry gives a
                            // null pkgJson; the put throws, and the catch logs it and moves on to
                            // the next entry.
                            JSONObject pkgJson = PACKAGES_LOCALE.get(productId);
                            // Divides skuDetails.c() by 1,000,000 to get a unit amount; for
                            // example, 990000 becomes 0.99. That amount is stored as
                            // REGIONAL_PRICE_NUMERIC.
                            BigDecimal usdPrice = new BigDecimal((skuDetails.c()/1000000f));
                            String price = skuDetails.b();
                            // Rewrites "Rs." as the rupee sign and no-break spaces as plain spaces
                            // before the label is stored as PRICE.
                            price = price.replace("Rs.", "\u20b9");
                            price = price.replace('\u00A0', ' ');
                            pkgJson.put(Payments.PRICE, price);
                            pkgJson.put(Payments.REGIONAL_PRICE_NUMERIC, usdPrice.floatValue());
                            localCurrency = skuDetails.d();

                            PACKAGES_LOCALE.put(productId, pkgJson);
                            Log.i("WordTrek", "Inventory: " + productId + ";" + price);
                        } catch (Exception e) {
                            Analytics.logException(e);
                        }
                    }
                    // Set by the first successful response of either query, so getLocaleInfo can
                    // run while only one product type has store prices.
                    didQueryInventoryFinish = true;
                }else{
                    // A failed query is tracked but not repeated here.
                    Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                }
            }
        });
    }

    /*
     * Builds the package info string from the localized package details
     * gathered by the inventory query.
     */
    public static String getLocaleInfo(){
    	Log.i("WordTrek", "Getting pricing locale info");
    	// Until a details query succeeds, it returns an empty string rather than the configured
    	// prices.
    	if(!didQueryInventoryFinish){
    		return "";
    	}
    	String localePkgInfo = "";
    	// Format: productId:type:qty:price:priceNumeric:variant:regionalPriceNumeric;
    	
    	try{
    		for (String key : PACKAGES_LOCALE.keySet()) {
    			
    			JSONObject pkgJson = PACKAGES_LOCALE.get(key);
    			
    			String packagePrefix = "in.mellavo.word_up.";
    			int prefixLen = packagePrefix.length();
    			// Cuts the prefix by length without checking that the key starts with it; a key
    			// shorter than the prefix throws, and the catch returns whatever was built so far.
    			String productId = key.substring(prefixLen);
    			
    			int coinsType = pkgJson.getInt(Payments.TYPE);
    			int coinsQty = pkgJson.getInt(Payments.QTY);
    			float priceNumber = (float)pkgJson.getDouble(Payments.PRICE_NUMERIC);
                float regionalPriceNumeric = (float)pkgJson.getDouble(Payments.REGIONAL_PRICE_NUMERIC);
    			String priceStr = pkgJson.getString(Payments.PRICE);
    			
                int variant = pkgJson.getInt(Payments.VARIANT);
    			
    			// For example, key in.mellavo.word_up.coins1 with type 1, qty 100, price "$0.99",
    			// priceNumeric 0.99, variant 0 and regional 0.99 appends
    			// "coins1:1:100:$0.99:0.99:0:0.99;". Entries follow HashMap iteration order.
    			localePkgInfo += productId + ":" + coinsType + ":" + coinsQty+ ":" + priceStr+ ":" + priceNumber + ":" + variant + ":" + regionalPriceNumeric+";";
			}
    	}catch(Exception e){
    		Analytics.logException(e);
    		Log.i("WordTrek", "Exception while getting locale info");
    	}

    	return localePkgInfo;
    }

    /**
     * Uses the default locale's currency pattern with the currency of localCurrency;
     * Currency.getInstance throws for a code that is not ISO 4217.
     */
    public static String covertToRegionalCurrency(float priceNumeric){
        Currency regionCurrency = Currency.getInstance(localCurrency);
        NumberFormat regionFormat = NumberFormat.getCurrencyInstance();
        regionFormat.setCurrency(regionCurrency);
        return regionFormat.format(priceNumeric);
    }

    public static String covertToUSCurrency(float priceNumeric){
        // Always uses the US locale; for example, 4.99f gives "$4.99".
        NumberFormat df = NumberFormat.getCurrencyInstance(Locale.US);
        String usPrice = df.format(priceNumeric);
        return usPrice;
    }

    /*
     * Game side needs to get a readable cash packages string for display in the store screen
     */
    public static String getCashPackages(){
    	// Returns the sanitized result of getLocaleInfo, which is sanitized from an empty string
    	// until inventory has loaded.
    	String tmp = getLocaleInfo();
    	return GameSpecific.sanitizeForCashPackages(tmp).toString();
    }
    
    /** 
     * Loads the saved purchase tokens and pending purchases from local storage.
     * @return Returns false if data not loaded. True if everything is ok.
     */
    private boolean load() {
        // The fields are replaced one after another, so a missing key keeps defaults for that
        // field and the ones after it. A missing file loads nothing, and get() ignores the return
        // value.
        try {
            String jsonData = GameSpecific.loadFromLocalStorage("wf_native_payments.json");
            JSONObject paymentsJson = new JSONObject(jsonData);
            userPurchases = paymentsJson.getJSONObject("userPurchases");
            purchaseList = paymentsJson.getJSONArray("purchaseList");
            signatureList = paymentsJson.getJSONArray("signatureList");
            return true;
        } catch (Exception e) {
            Log.i("WordTrek", "No data for payments yet.");
        }
        return false;
    }

    /**
     * Tries to save the purchase tokens and pending purchases in a file
     * @return false if something went wrong
     */
    public boolean save() {
        // Writes all three structures in one file, so purchaseList and signatureList are always
        // persisted together.
        try {
        	JSONObject paymentsJson = new JSONObject();
            paymentsJson.put("userPurchases", userPurchases);
            paymentsJson.put("purchaseList",purchaseList);
            paymentsJson.put("signatureList",signatureList);
            GameSpecific.saveToLocalStorage("wf_native_payments.json", paymentsJson.toString());
        } catch (Exception e) {
        	Analytics.logException(e);
            return false;
        }
        return true;
    }
    
    /*
     * The activity must be set before calling this function or you'll get an exception.
     * It creates and loads the object if one doesn't already exist.
     */
    public static Payments get() throws Exception {
        // Fails fast when setActivity was never called, because the constructor and the UI-thread
        // posts need the activity.
        if (activity == null) {
            throw new Exception("Payments activity must be initialized before asking for Payments object.");
        }
        // Only the first successful call constructs and loads the instance; every later call
        // returns that same instance.
        if (payments == null) {
            payments = new Payments();
            payments.load();
        }
        return payments;
    }

    /**
     * Sets the activity used for billing and ui calls.
     */
    public static void setActivity(Activity activityObj) {
        // Must run before the first get(). Later calls change the activity used for runOnUiThread
        // and for launching the billing flow.
        activity = activityObj;
    }
    
    /**
     * Currently does nothing.
     */
    public static void selectItemToPurchase(String packageName){
    }  

    /**
     * Starts the purchase flow for the given package.
     */
    public static void startPurchase(final String id, final String pkgType, final String curPuzzle) {
        Log.i("WordTrek", "Payment Attempting to purchase:" + id);
        try {

            // These globals are set before the package check, so even an unknown id replaces the
            // sku and labels that the listeners and tracking read later.
            pkgTypeStr = pkgType;
            // set globals
            Payments.curPuzzle = curPuzzle;
            curPkgSku = id;

            JSONObject pkg = PACKAGES.get(id);
            // An id missing from PACKAGES fails immediately, without logging purchaseBegin.
            if(pkg==null){
                handlePaymentFailCallback();
                return;
            }
            int qty = pkg.getInt(Payments.QTY);
            int type = pkg.getInt(Payments.TYPE);

            Log.i("WordTrek", "Payment Attempting to purchase:" + qty + "; " + id);

            // the billing flow is launched on the ui thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // A pkgType of "subscription" selects the subscription path in
                        // handlePurchase. Otherwise, an id containing "piggy" changes the
                        // fail-callback argument; all other ids clear both flags.
                        if(pkgType.equals("subscription")){
                            subscriptionPurchaseFlowStarted = true;
                            piggyPurchaseFlowStarted = false;
                        }else if(curPkgSku.contains("piggy")){
                            subscriptionPurchaseFlowStarted = false;
                            piggyPurchaseFlowStarted = true;
                        }else{
                            subscriptionPurchaseFlowStarted = false;
                            piggyPurchaseFlowStarted = false;
                        }
                        SkuDetails skuDetails = mSkuDetailsMap.get(id);

                        // Without cached details (query failed or not finished), it reports
                        // failure instead of launching the flow.
                        if(skuDetails == null){
                            handlePaymentFailCallback();
                            return;
                        }
                        f_2.a purchaseParams = f_2.e();
                        purchaseParams.b(skuDetails);

                        f_2 billingFlowParams = purchaseParams.a();
                        billingClient.c(activity, billingFlowParams);

                    } catch (Exception e) {
                        Log.d("WordTrek", "Payment Failure in purchase attempt" + e.toString());
                        Analytics.logException(e);
                    }
                }
            });

            // Logged right after posting the runnable, so it is sent even when the runnable later
            // fails for missing details. The price comes from the configured PACKAGES values.
            Analytics.purchaseBegin(getNumericPrice(id), currency, id, Integer.toString(type), id);
        } catch (Exception e) {
            Analytics.logException(e);
            Log.d("WordTrek", "Payment Failure in purchase attempt" + e.toString());
        }
    }

    /*
     * This function calls the game side to handle the purchase fail callback
     */
    private static void handlePaymentFailCallback() {
        // Passes "piggy" while the piggy flow flag is set, and an empty string otherwise.
        GameSpecific.handlePurchaseFailCallback(piggyPurchaseFlowStarted ?"piggy":"");
    }

    /*
     * This function processes the purchase result
     */
    private static void handlePurchase(Purchase purchase, g_2 result){
        // Any nonzero result.b() counts as an error, though the listener only calls this method
        // when that value is neither 1 nor 7.
        boolean hasError = (result.b()!=0);
        Log.i("WordTrek","Purchase result:"+result+";"+hasError);
        if(purchase==null){
            handlePaymentFailCallback();
            return;
        }
        int purchaseType;
        
        String pkgInfo = purchase.g();
        Log.i("WordTrek","Purchase result pkg info: "+pkgInfo);
        // Checks purchase.c() against purchase.f() first; a failed check reports failure and skips
        // granting and consuming.
        boolean hasValidSignature = verifyValidSignature(purchase.c(), purchase.f());
        if(!hasValidSignature){
            handlePaymentFailCallback();
            return;
        }
        // Subscription purchases are only tracked here and acknowledged when the id contains
        // "subscription", d() is 1 and h() is false. They are never granted or consumed.
        if(subscriptionPurchaseFlowStarted){
            if(!hasError){
                Track.trackCounter("store", pkgTypeStr, "purchase", "success", result.b()+"", result.b()+"", curPuzzle, "1", "");
                if(purchase.g().contains("subscription") && purchase.d() == 1 && !purchase.h()){
                    acknowledgeSubsPurchase(purchase);
                }
            }else{
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", result.b()+"", result.b()+"", curPuzzle, "1", "");
            }
            return;
        }
        
        Log.i("WordTrek","Payment handle purchase "+hasError+" "+result.b());
        if(!hasError){
            purchaseComplete = true;
            purchaseGranted = false;
            // getQty returns 0 for ids missing from PACKAGES, and that case falls into the failure
            // branch below.
            purchaseType = getQty(pkgInfo);
            
            if(purchaseType != 0){
                Track.trackCounter("store", pkgTypeStr, "purchase", "success", result.b()+"", result.b()+"", curPuzzle, "1", "");
                Log.i("WordTrek", "Purchase success callback received.");
                Analytics.syncFirebaseEvent("WordTrek_purchase","success");
                /*
                 * The grant is only sent if this token hasn't been granted before.
                 */
                String purchaseToken = "";
                try {
                    purchaseToken = purchase.e();
                } catch (Exception e1) {
                	Analytics.logException(e1);
                }
                    try {
                        // With the new flow on (1), the grant goes to the game here, before
                        // consumption, and the token is recorded. With it off, the grant waits for
                        // consumeFinish after the consume response.
                        if(game.isNewPurchaseFlowEnabled() == 1){
                            purchaseGranted = true;
                            purchaseComplete = false;
                            
                            // A token already in userPurchases is not sent again, so repeated
                            // updates for the same purchase grant only once.
                            if (!userPurchases.has(purchaseToken)){
                                try{
                                    JSONObject pkgInfoJs = new JSONObject();
                                    pkgInfoJs.put("name", pkgInfo);
                                    pkgInfoJs.put("token", purchaseToken);
                                    GameSpecific.sendPurchaseCallback(pkgInfoJs.toString());
                                    Log.i("WordTrek", "Store-screen package info " + " Request Send" + pkgInfo);
                                }catch (Exception e) {
                                	Analytics.logException(e);
                                }
                            }
                            // savePurchaseInfo records the token only while purchaseGranted is
                            // true, which the line above has just ensured.
                            savePurchaseInfo(purchaseToken);
                        }
                        
                        // consumeItem runs on both the normal path and the exception path, so
                        // owned items are still queried and consumed.
                        consumeItem();
                    } catch (Exception e) {
                        consumeItem();
                        Analytics.logException(e);
                    }
                    try {
                        // Removes saved entries whose productId equals purchase.g(), then appends
                        // this purchase's JSON and signature at matching indexes for the
                        // already-owned recovery path.
                        updatePurchaseList(purchase.g());
                        signatureList.put(purchase.f());
                        purchaseList.put(purchase.c());
                        payments.save();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
            }else{
            	Log.i("WordTrek","Purchase failed");
                Track.trackCounter("store", pkgTypeStr, "purchase", "fail", result.b()+"", result.b()+"", curPuzzle, "1", "");
            }            
        }
    }

    /**
     * Acknowledges using the token from purchase.e(). It is called from handlePurchase and
     * queryPurchases only when purchase.h() is false.
     */
    private static void acknowledgeSubsPurchase(Purchase purchase){
        a.a_2 billingParams = a.b();
        billingParams.b(purchase.e());
        a acknowledgePurchaseParams = billingParams.a();
        billingClient.a(acknowledgePurchaseParams, new b(){
            @Override
            public void onAcknowledgePurchaseResponse(g_2 result) {
                result.b();
            }
        });
    }

    /**
     * Verifies the purchase data against its signature.
     * @param signedData
     * @param signature
     * @return true if the signature is valid
     */
    private static boolean verifyValidSignature(String signedData, String signature) {
        // Delegates to Security.verifyPurchase with the key string embedded here; any exception
        // counts as an invalid signature.
        try {
            String base64DEviceKey = "BASE64_PUBLIC_KEY_PLACEHOLDER";
            return Security.verifyPurchase(base64DEviceKey, signedData, signature);
        } catch (Exception e) {
            Analytics.logException(e);
        }
        return false;
    }

    public static void tryToConsume(){
        // Acts only when the singleton exists, billing setup succeeded and Util.initJSComplete is
        // true; otherwise nothing is queued or retried.
        if(payments != null){
            if(billingSetupOk && Util.initJSComplete){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        consumeItem();
                    }
                });
            }
        }
    }

    /*
     * Tries to determine which of the previous purchases haven't been consumed.
     * And attempts to consume them.
     */
    private static void queryPurchases(){
        List<Purchase> connectedDevices;
        // Appends subscription purchases only when the in-app list is non-null. A null in-app list
        // skips the subscription query and reports failure to the game.
        List<Purchase> purchasesList = billingClient.e("inapp").a();
        if (purchasesList != null) {
            List<Purchase> user_sub = billingClient.e("subs").a();
            if(user_sub!=null){
                purchasesList.addAll(user_sub);
            }
        }
        connectedDevices = purchasesList;

        if (connectedDevices == null) {
            handlePaymentFailCallback();
            return;
        }else{
            Log.i("WordTrek", "Inventory purchase is not null " + connectedDevices);
        }

        // On a failed setup, it tracks the failure and schedules a retry instead of consuming.
        if(!billingSetupOk){
            Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
            Log.i("WordTrek","Failure in querying inventory");
            attemptConsumeItem();
            return;
        }
        boolean hasRecurringSubActive = false;
        boolean hasOwnedInventory = false; // set once a consume request has been sent
        // Walks PACKAGES in hash order and stops at the first consumable purchase, whether its
        // signature is valid or not. For example, with two unconsumed coin packs, one pass
        // consumes one, and consumeFinish starts another pass for the second.
        for(String sku : PACKAGES.keySet()){
            int qty = getQty(sku);
            Purchase purchase = getPurchaseFromPurchaseList(sku, connectedDevices);
            // Skips skus with no purchase, and purchases whose d() is not 1, without ending the
            // loop.
            if(purchase == null){
                continue;
            }else if(purchase.d() != 1){
                // purchase is not in the purchased state
                Track.trackCounter("debug", "store_check", "rec_inv", sku, "fail", "", curPuzzle, "1", "");
                continue;
            }
            // Any sku containing "subscription" counts as a recurring subscription: it is
            // acknowledged if h() is false, sent to the game with productId, orderId and
            // purchaseToken, and skipped for consumption.
            if(sku.contains("subscription") ){
                if(!purchase.h()){
                    acknowledgeSubsPurchase(purchase);
                }
                JSONObject paymentObj = new JSONObject();
                try{
                    paymentObj.put("productId", sku);
                    paymentObj.put("orderId", purchase.b());
                    paymentObj.put("purchaseToken", purchase.e());
                    Track.trackCounter("debug", "subscription_active", sku, purchase.b(), "", "", curPuzzle, "1", "");
                    GameSpecific.sendPurchaseSubscriptionCallback(paymentObj.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
                hasRecurringSubActive = true;
                continue;
            }
            if(verifyValidSignature(purchase.c(), purchase.f())){
                Track.trackCounter("debug", "store_check", "rec_inv", sku, "success", "", curPuzzle, "1", "");
                Track.trackCounter("debug", "inventory", "consume", qty+"", "","", curPuzzle, "1", "");
                Log.i("WordTrek","Attempting to consume asynchronously:"+purchase.g());
                // Registered before the request so that consumeListener can find the purchase from
                // the token it receives.
                tokenToPurchaseMap.put(purchase.e(),purchase);
                h.a consumeRequestBuilder = h.b();
                consumeRequestBuilder.b(purchase.e());
                h consumeRequest = consumeRequestBuilder.a();
                billingClient.b(consumeRequest, consumeListener);                
                hasOwnedInventory = true;
            }else{
                // invalid signature
                Track.trackCounter("debug", "store_check", "server_verify", sku, "fail", "", curPuzzle, "1", "");
            }
            break;
        }
        // If no active subscription was seen in this pass, the game gets the missing-subscription
        // callback with an empty argument.
        if(!hasRecurringSubActive){
            GameSpecific.sendSubscriptionMissingCallback("");
        }
    }

    /**
     * Rebuilds both arrays without entries whose stored productId equals pkgInfo, keeping pairs
     * aligned; for example, ids [A, B, A] with pkgInfo A become [B]. A parse failure leaves both
     * arrays unchanged because they are reassigned only at the end.
     */
    private static void updatePurchaseList(String pkgInfo){
        try {
            JSONArray tempPurchaseList = new JSONArray();
            JSONArray tempsignaturList = new JSONArray();
            for (int i = 0; i < purchaseList.length() && i < signatureList.length(); i++) {
                JSONObject purchaseObj = new JSONObject("" + purchaseList.get(i));
                String purchaseId = purchaseObj.getString("productId");
                if(!pkgInfo.equals(purchaseId)){
                    tempPurchaseList.put(purchaseList.get(i));
                    tempsignaturList.put(signatureList.get(i));
                }
            }
            purchaseList = tempPurchaseList;
            signatureList = tempsignaturList;
        }catch (Exception e){
            Analytics.logException(e);
        }
    }

    /**
     * To get price we use the sku to pkg index
     * The pkg is the common name for packages
     * @param purchaseItemName
     * @return the numeric price, 0 if unknown
     */
    private static float getNumericPrice(String purchaseItemName){
    	// Reads the configured price from PACKAGES, not the store price, and returns 0 for unknown
    	// ids or a failed read.
    	JSONObject pkg = PACKAGES.get(purchaseItemName);
    	if(pkg!=null){
    		try {
				return (float) pkg.getDouble(Payments.PRICE_NUMERIC);
			} catch (Exception e) {
				Analytics.logException(e);
			}
    	}
    	return 0f;
    }
    
    /**
     * To get qty we use the sku to pkg index
     * The pkg is the common name for packages
     * @param purchaseItemName
     * @return the quantity, 0 if unknown
     */
    private static int getQty(String purchaseItemName){
    	// Returns 0 for ids not in PACKAGES, which handlePurchase treats as a failed purchase.
    	JSONObject pkg = PACKAGES.get(purchaseItemName);
    	if(pkg!=null){
    		try {
				return pkg.getInt(Payments.QTY);
			} catch (Exception e) {
				Analytics.logException(e);
			}
    	}
    	return 0;
    }
    
    /**
     * To get type we use the sku to pkg index
     * The pkg is the common name for packages
     * @param purchaseItemName
     * @return the package type, 0 if unknown
     */
    private static int getPkgType(String purchaseItemName){
    	// Returns the stored type, which is PKG_TYPE_SUB for subscriptions and 0 for unknown ids.
    	JSONObject pkg = PACKAGES.get(purchaseItemName);
    	if(pkg!=null){
    		try {
				return pkg.getInt(Payments.TYPE);
			} catch (Exception e) {
				Analytics.logException(e);
			}
    	}
    	return 0;
    }
    
    /**
     * Give a list of purchases and anticipated purchase item, it returns
     * the purchase item if it exists. Otherwise returns null.
     * @param sku
     * @param purchaseList
     * @return Purchase
     */
    private static Purchase getPurchaseFromPurchaseList(String sku, List<Purchase> purchaseList){
    	// Returns the first purchase whose g() equals the sku, or null if none does.
    	Purchase item = null;
    	for(Purchase purchase : purchaseList){
    		if(sku.equals(purchase.g())){
    			item = purchase;
    			break;
    		}
    	}
    	return item;    	
    }
    
    /**
     * Queries the owned purchases and attempts to consume them.
     */
    private static synchronized void consumeItem() {
        // Being static synchronized, passes started from different threads run one at a time.
        // Nothing happens until billing setup has succeeded.
        if(!billingSetupOk){
            Log.i("WordTrek","Billing setup not ok when attempting to consume item.");
            return;
        }
    	Log.i("WordTrek","Attempting to consume item:"+Util.getCurrentTimestampMs());
        try {
        	Track.trackCounter("debug", "store_check", "no_pending_txn", "", "", "", curPuzzle, "1", "");
        	queryPurchases();
        } catch (Exception e) {
        	Analytics.logException(e);
        	Log.d("WordTrek", "Failed to consume item:" + e.getMessage());
        }
        Log.i("WordTrek","Consume item method done:"+Util.getCurrentTimestampMs());
        return;
    }
          
    /**
     * Schedules a single consumeItem on the UI thread after 2000 ms, using a new Timer each call,
     * and only while a purchase is complete but not yet granted.
     */
    private static void attemptConsumeItem(){
        if(purchaseComplete && !purchaseGranted){
            Timer timer = new Timer();
            TimerTask backgroundTask = new TimerTask () {
                @Override
                public void run () {
                    try{
                        Log.i("WordTrek", "attempt consume item");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                consumeItem();
                            }
                        });
                    }catch (Exception e){
                        Analytics.logException(e);
                    }
                }
            };
            timer.schedule(backgroundTask, 2000);
        }else{
            Log.d("WordTrek", "Unable to schedule " + purchaseComplete + "," + purchaseGranted);
        }
    }
    
    /*
     * This function does the part of the tasks after consuming is complete
     * @param pkgInfo
     * @param purchase
     */
    private static synchronized void consumeFinish(String pkgInfo, Purchase purchase){
    	Log.i("WordTrek","Purchased and consumed sku:"+pkgInfo);
        try {
            // The flags are reset first, so a retry is not scheduled for this purchase; the catch
            // below sets purchaseGranted back to false if the callback throws.
            purchaseGranted = true;
        	purchaseComplete = false;
	        // ok now from purchase get the purchase token
	        String purchaseToken = purchase.e();
	        
	        Log.i("WordTrek","Token for purchase:"+purchaseToken);
	        
            boolean tokenAvailable = userPurchases.has(purchaseToken);
            // The grant is skipped only when the token is already recorded and the new flow is off
            // (0). With the new flow on, a recorded token skips the callback but still runs grant
            // tracking.
            if (tokenAvailable && game.isNewPurchaseFlowEnabled() == 0){
            	/*
            	 * Grant was already made for this token.
            	 */
            	Log.i("WordTrek","Grant already made for purchase token");
            	Track.trackCounter("store", pkgTypeStr, "grant", purchase.b()+"", "error", "granted", curPuzzle, "1", "");
                Track.trackCounter("debug", "store_check", "grant_error", pkgInfo, "already_granted", "", curPuzzle, "1", "");
            }else{
                try {
                    if (!tokenAvailable) { 
                        JSONObject pkgInfoJs = new JSONObject();
                        pkgInfoJs.put("name", pkgInfo);
                        pkgInfoJs.put(TOKEN, purchaseToken);                    
                        GameSpecific.sendPurchaseCallback(pkgInfoJs.toString());
                    }
                    Track.trackCounter("debug", "store_check", "coin_grant", pkgInfo, "native_side", "", curPuzzle, "1", "");
                    Analytics.syncFirebaseEvent("WordTrek_purchase","granted");
                    Log.d("WordTrek","native callback for cash grant:"+pkgInfo+";"+purchaseToken);

                } catch (Exception e) {
                    Analytics.logException(e);
                    // A failed callback marks the grant as not done, so savePurchaseInfo does not
                    // record the token and a later pass can grant it again.
                    purchaseGranted = false;
                    Track.trackCounter("store", pkgTypeStr, "grant", purchase.b()+"", "error", "", curPuzzle, "1", "");
					Log.i("WordTrek", "Something went wrong with the purchase index");
                }
                consumeFinishTracking(pkgInfo, purchase, true);
            }
            if(!tokenAvailable){
                savePurchaseInfo(purchaseToken);
            }
            // Starts the next pass so that remaining owned items are consumed one at a time.
            consumeItem();
        }catch (Exception e){
            // Any exception here is only tracked, and no further consume pass starts from this
            // call.
            Track.trackCounter("store", pkgTypeStr, "grant", purchase.b() + "", "error_save", e.toString(), curPuzzle, "1", "");
            Log.i("WordTrek","Failure in purchase grant:"+e.toString());
        }        
    }

    private static void consumeFinishTracking(String pkgInfo, Purchase purchase, boolean flag) {
       if (flag) {
           // Sends revenue analytics with the configured PACKAGES price and type along with the
           // purchase's b(), c() and f() values.
           Analytics.purchase(flag, getNumericPrice(pkgInfo), currency, pkgInfo, getPkgType(pkgInfo)+"", pkgInfo, purchase.b(), purchase.c(), purchase.f());
           Track.trackCounter("store", pkgTypeStr, "grant", purchase.b()+"", pkgInfo, "", curPuzzle, "1", "");
       }else {
           Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
       }
    }

    /**
     * Send flutter stores assets
     */
    public static void storeScreen(String storeOpenSource, String Coin, String fromFTUE, String trackKingdom, String trackSpecies) {
        Log.i("WordTrek", "Store-screen package info " + getCashPackages());
        // Results are discarded and any exception is swallowed, so the store message is sent
        // regardless.
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) {
        }
        // Builds the payload that opens the store screen. getCashPackages runs once for the log
        // and once for the data, and this message passes true to sendDataToFlutterModule, unlike
        // the other two store messages.
        JSONObject storeDetails = new JSONObject();
        try {
            storeDetails.put("ftue", fromFTUE);
            storeDetails.put("trackKingdom", trackKingdom);
            storeDetails.put("trackSpecies", trackSpecies);
            storeDetails.put("route", "store");
            storeDetails.put("action", "showStoreScreen");
            storeDetails.put("r", storeOpenSource);
            storeDetails.put("g", "4");
            storeDetails.put("data", getCashPackages());
            storeDetails.put("coin", Coin);
        } catch (Exception e) { }
        FlutterBridge.sendDataToFlutterModule(storeDetails.toString(),true);
    }

    /**
     * Update Coin Balance
     *
     */
    public static void storeCoinUpdate(String Coin, String existingCoin) {
        Log.i("WordTrek", "Store-screen package info " + " Coin Update");
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) { }
        JSONObject storeDetails = new JSONObject();
        try {
            // Coin is sent under updateCoin and existingCoin under coinEarned, on the same store
            // route as the screen payload.
            storeDetails.put("route", "store");
            storeDetails.put("action", "coinUpdate");
            storeDetails.put("updateCoin", Coin);
            storeDetails.put("coinEarned", existingCoin);
        } catch (Exception e) {
            Log.i("WordTrek", "Store-screen package info " + " Request Send" + e.toString());
        }
        Log.i("WordTrek", "Store-screen package info " + " Request Send" + storeDetails.toString());
        FlutterBridge.sendDataToFlutterModule(storeDetails.toString(),false);
    }

    /**
     * initialize store config
     *
     */
    public static void storeViewInit(String storeViewConfig) {
        Log.i("WordTrek", "Store-screen package info " + " Coin Update");
        Log.i("WordTrek", "store view: config " +storeViewConfig);
        try {
            Game.get();
            User.get().getTrackingRefId();
        } catch (Exception e) { }
        JSONObject storeDetails = new JSONObject();
        try {
            // The config string is passed through unparsed under storeConfig.
            storeDetails.put("route", "store");
            storeDetails.put("action", "initStore");
            storeDetails.put("storeConfig", storeViewConfig);
        } catch (Exception e) {
            Log.i("WordTrek", "Store-screen package info " + " Request Send" + e.toString());
        }
        FlutterBridge.sendDataToFlutterModule(storeDetails.toString(),false);
    }

    private static void verifyFromServer(Purchase purchase){
        // Forwards straight to consumeFinish, using purchase.g() as the package id.
        consumeFinish(purchase.g(), purchase);
    }

    private static void savePurchaseInfo(String purchaseToken){
        try {
            // Records the token only while purchaseGranted is true, then persists the whole
            // payments file.
            if (purchaseGranted) {
                userPurchases.put(purchaseToken, true);
                payments.save();
            }
        } catch (Exception e) {
            Analytics.logException(e);
        }
    }

    public void onVerificationFinished(ADJPVerificationInfo verificationInfo) {
        String result = "";
        // Reads curPkgSku and purchaseOrderId when the callback arrives, so they reflect the
        // latest purchase. A float 0.99 widened to double prints as 0.9900000095367432.
        double numericPrice = getNumericPrice(curPkgSku);
        Log.i("WordTrek", "Purchase status : onVerificationFinished"+verificationInfo.getVerificationState() +" "+
                verificationInfo.getStatusCode()+" "+ verificationInfo.getMessage()+" "+ purchaseOrderId+" "+getNumericPrice(curPkgSku));
        boolean success = false;
        if (verificationInfo.getVerificationState()== ADJPVerificationState.ADJPVerificationStatePassed){
            result = "Passed";
            success = true;
        }else if (verificationInfo.getVerificationState()== ADJPVerificationState.ADJPVerificationStateFailed){
            result = "Failed";
        }else if (verificationInfo.getVerificationState()== ADJPVerificationState.ADJPVerificationStateUnknown){
            result = "Unknown";
        }else{
            result = "Not verified";
        }
        // For example, a passed check for order "X1" at 0.99 sends "Passed:X1:0.9900000095367432"
        // and reports success to analytics.
        GameSpecific.sendPurchaseVerificationTracking(result+":"+purchaseOrderId+":" + numericPrice);
        Analytics.sendPurchaseVerificationEvents("", success, numericPrice, currency);
    }
}
