/*
 * Connects the Android app to one cached Flutter engine through a method channel and a string
 * message channel. setActivity must be called first: it builds and caches the engine once, then
 * initializeChannels registers the handler that routes each Dart method call by name to a native
 * helper and answers through the result callback. Messages going the other way pass through the
 * sendDataToFlutterModule overloads, which either start FlutterViewActivity with the params or
 * post them on the message channel from the UI thread. Messages sent before the channels exist are
 * dropped unless the caller asks for queuing; queued ones wait in criticalQueue, and a timer sends
 * them one per second after setup, the user config message first. getShouldShowBanner and
 * getFlutterBannerPositionTop expose banner state kept in static fields.
 */
package in.mellavo.common.flutter;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineCache;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StringCodec;

import in.mellavo.GameSpecific;
import in.mellavo.common.Ads;
import in.mellavo.common.Analytics;
import in.mellavo.common.Experiment;
import in.mellavo.common.PSAds;
import in.mellavo.common.PSContacts;
import in.mellavo.common.PSMiniGames;
import in.mellavo.common.PSPrivacy;
import in.mellavo.common.PSUtil;
import in.mellavo.common.PSXpromoAds;
import in.mellavo.common.Track;
import in.mellavo.common.User;
import in.mellavo.common.payments.Payments;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONObject;

public class FlutterBridge {
    /**
     * Key under which setActivity stores the engine in FlutterEngineCache and from which
     * initializeChannels reads it back.
     */
    static final String FLUTTER_ENGINE_ID = "ps_flutter_engine";
    /**
     * Set by every setActivity call and used as the context for starting FlutterViewActivity and
     * for posting channel sends to the UI thread, so it must be set before any message is sent.
     */
    public static Activity activity;
    /**
     * Becomes true once the handler is registered and stays true; while it is false the 2-argument
     * send drops messages, and the 3-argument send queues them instead when asked.
     */
    private static Boolean _channelsInitialized = false;
    private static boolean shouldShowBanner = false;
    /**
     * When false, the send methods leave shouldShowBanner as it is; the 4-argument send turns it
     * off only for the length of its own call.
     */
    private static boolean shouldResetBannerStatus = true;
    private static boolean flutterBannerPositionTop = false;
    /**
     * Created on first add; holds messages waiting for the channels until processCriticalQueue
     * drains it.
     */
    private static ArrayList<FlutterCriticalQueue> criticalQueue = null;
    public static FlutterEngine flutterEngine;
    private static MethodChannel _methodChannel;
    private static BasicMessageChannel<String> _messageChannel;
    private static final String FLUTTER_METHOD_CHANNEL = "in.mellavo.flutter.method";
    private static final String FLUTTER_MESSAGE_CHANNEL = "in.mellavo.flutter.message";
    public static final String TAG = "FlutterBridge";

    /**
     * One pending outgoing message: the JSON params and whether it opens FlutterViewActivity or
     * goes over the message channel.
     */
    public static class FlutterCriticalQueue {
        public String params;
        public boolean isActivity;

        FlutterCriticalQueue(String params, Boolean isActivity) {
            this.params = params;
            this.isActivity = isActivity;
        }

    }

    /**
     * With atStart the entry goes ahead of everything queued so far, which initializeChannels uses
     * to put the config message first.
     */
    private static void addToCriticalQueue(String params, boolean isActivity, boolean atStart) {
        FlutterCriticalQueue temp = new FlutterCriticalQueue(params,isActivity);
        if (criticalQueue == null) criticalQueue = new ArrayList<FlutterCriticalQueue>();
        if(atStart) criticalQueue.add(0, temp);
        else  criticalQueue.add(temp);
    }

    public static boolean getFlutterBannerPositionTop() {
        return flutterBannerPositionTop;
    }

    public static boolean getShouldShowBanner() {
        return shouldShowBanner;
    }

    /**
     * Returns false only when no engine exists yet; a repeat call after setup returns true without
     * registering anything, so only the first successful call queues the config and starts the
     * queue timer.
     */
    private static Boolean initializeChannels() {
        if (flutterEngine == null) {
            Log.e(TAG, "Channels being initialized before FlutterEngine, ensure FlutterBridge.setActivity is called first");
            return false;
        }
        Log.i(TAG, "Attempting to initialize flutter channels");
        if (_channelsInitialized)
            return true;
        // Reads the engine back from the cache, which holds the same instance setActivity stored
        // in flutterEngine.
        DartExecutor messenger = FlutterEngineCache.getInstance().get(FLUTTER_ENGINE_ID).getDartExecutor();
        _methodChannel = new MethodChannel(messenger, FLUTTER_METHOD_CHANNEL);
        _messageChannel = new BasicMessageChannel<>(messenger, FLUTTER_MESSAGE_CHANNEL, StringCodec.INSTANCE);
        // Each case below replies once through result, with success, error or notImplemented, so
        // the Dart future awaiting the call completes.
        _methodChannel.setMethodCallHandler((call, result) -> {
            String method = call.method;
            Log.i(TAG, "On method call triggered:" + method);
            switch (method) {
                case "updateAgeRange": {
                    // Both bounds arrive as strings; an exception from User becomes a Dart error
                    // carrying its message.
                    String cmin = call.argument("cmin");
                    String cmax = call.argument("cmax");
                    try {
                        User.get().updateAgeRange(cmin, cmax);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                }
                // These reply success as soon as GameSpecific has been called, without a value
                // from it.
                case "storeInitDone":
                    GameSpecific.storeInitDone();
                    result.success(1);
                    break;
                case "showVideo":
                    GameSpecific.showVideo();
                    result.success(1);
                    break;
                case "updateNameEmail": {
                    String name = call.argument("name");
                    String email = call.argument("email");
                    try {
                        User.get().updateNameEmail(name, email);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                }
                // All these mini-game names share one handler, and whatever it returns is passed
                // back to Dart unchanged.
                case "Trivia":
                case "PSContent":
                case "LetterHunt":
                case "LetterRush":
                case "WordSearch":
                case "WordHunt":
                case "SpellBinder":
                case "Boggle":
                    result.success(PSMiniGames.handleDartCall(call));
                    break;
                // Clears the banner flag and opens FlutterViewActivity with empty params.
                case "initializeCustomView":
                    shouldShowBanner = false;
                    FlutterViewActivity.startActivity(activity, "");
                    result.success(null);
                    break;
                case "data_privacy":
                    try {
                        PSPrivacy.sendDataPrivacyStatesToGame(call.arguments.toString());
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                case "psutil": {
                    String response = PSUtil.handleDartCall(call);
                    Log.i(TAG, "Handling dart call for psutil:" + response);
                    result.success(response);
                    break;
                }
                case "contacts":
                    Log.i(TAG, "Handling dart call for contacts variant:");
                    result.success(PSContacts.handleDartCall(call));
                    break;
                case "showNativeToast":
                    PSUtil.showMessage(call.argument("msg"));
                    result.success(null);
                    break;
                case "experiment": {
                    String chosenVariant = Experiment.getChosenVariant(call.argument("name"));
                    Log.i(TAG, "Handling dart call for experiment variant:" + chosenVariant);
                    result.success(chosenVariant);
                    break;
                }
                // PSUtil reports -1 when no level is known, which becomes an UNAVAILABLE error
                // instead of a number.
                case "getBatteryLevel": {
                    int batteryLevel = PSUtil.getBatteryLevel();
                    if (batteryLevel != -1) {
                        result.success(batteryLevel);
                    } else {
                        result.error("UNAVAILABLE", "Battery level not available.", null);
                    }
                    break;
                }
                case "mopub": {
                    boolean handled = PSAds.handleDartCall(call);
                    Log.i(TAG, "Handling dart call for mopub:" + handled);
                    result.success(handled);
                    break;
                }
                case "MinigamesArcade":
                    Log.i(TAG, "Handling dart call for MinigamesArcade");
                    result.success(GameSpecific.handleDartCall(call));
                    break;
                case "logFlutterException": {
                    String error = call.argument("e");
                    String stack = call.argument("s");
                    Analytics.sendReport(stack);
                    // The Dart error text becomes the exception message, and its stack is replaced
                    // below with the first Dart frame when that frame parses.
                    Exception exception = new Exception(error);
                    try {
                        if (stack.length() > 0) {
                            // first dart frame looks like "#0 Class.method (file:line:column)"
                            String[] frame = stack.split("\n")[0].replace("#0", "").replace(" ", "").split("[\\(\\)\\:]+");
                            // For "#0 Foo.bar (package:app/foo.dart:12:5)" the cleanup gives
                            // "Foo.bar(package:app/foo.dart:12:5)", which splits into Foo.bar,
                            // package, app/foo.dart, 12 and 5; the colon after package is why the
                            // file sits at index 2 and the line at index 3.
                            if (frame.length >= 4) {
                                // Splits Foo.bar into class and method; a name with no dot gives
                                // one part and keeps the default stack.
                                String[] classAndMethod = frame[0].split("\\.");
                                if (classAndMethod.length >= 2) {
                                    // A parse failure here, such as a non-numeric line, falls
                                    // through to the empty catch and leaves the stack trace Java
                                    // created with the exception above.
                                    exception.setStackTrace(new StackTraceElement[]{new StackTraceElement(classAndMethod[0], classAndMethod[1], frame[2],
                                            Integer.parseInt(frame[3]))});
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                    // The exception is logged whether or not a frame was parsed, and the reply is
                    // success either way.
                    Analytics.logException(exception);
                    result.success(1);
                    break;
                }
                case "sendTrackingFlutter": {
                    String kingdom = call.argument("k");
                    String phylum = call.argument("p");
                    String className = call.argument("c");
                    String order = call.argument("o");
                    String family = call.argument("f");
                    String genus = call.argument("g");
                    String species = call.argument("s");
                    String count = call.argument("co");
                    String app = call.argument("app");
                    // A missing species or app becomes an empty string and a missing or empty
                    // count becomes "1", so Track.trackCounter gets no null for those three.
                    String speciesValue = species == null ? "" : species;
                    try {
                        Track.trackCounter(kingdom, phylum, className, order, family, genus, speciesValue,
                                count != null && !count.equals("") ? count : "1",
                                app == null ? "" : app);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                }
                case "showOfferwall": {
                    String src = call.argument("src");
                    String trackSpecies = call.argument("trackSpecies");
                    // The reply is success whether or not the offerwall was ready; the two paths
                    // differ only in the tracked event, view or not_ready, and the toast.
                    if (Ads.hasTapjoyOfferWall()) {
                        Ads.showTapjoyOfferWall();
                        Track.trackCounterNative("ad_tracking", "offerwall", "view", src, "", "", trackSpecies, "1", "");
                    } else {
                        PSUtil.showMessage("Offerwall not ready");
                        Track.trackCounterNative("ad_tracking", "offerwall", "not_ready", src, "", "", trackSpecies, "1", "");
                    }
                    result.success(1);
                    break;
                }
                case "acceptPrivacyPolicy":
                    try {
                        User.get().acceptPrivacyPolicy();
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                case "updateChosenCountry": {
                    String countryCode = call.argument("cc");
                    try {
                        User.get().updateChosenCountry(countryCode);
                        result.success(1);
                    } catch (Exception e) {
                        result.error("Exception", e.getMessage(), null);
                    }
                    break;
                }
                // startPurchase and PSXpromoAds answer once the call is handed on, like
                // storeInitDone, showVideo and showOfferwall, so a Dart caller awaiting them
                // completes.
                case "startPurchase":
                    Payments.startPurchase((String) call.argument("name"), (String) call.argument("type"), (String) call.argument("puzzle"));
                    result.success(1);
                    break;
                case "PSXpromoAds":
                    PSXpromoAds.handleDartCall(call);
                    result.success(1);
                    break;
                default:
                    // Names not matched above go to PSPNFlutterBridge, and a false return from it
                    // means the call was not handled there.
                    if (!PSPNFlutterBridge.handleDartCall(call, result)) {
                        result.notImplemented();
                    }
                    break;
            }
        });
        // Set before the queue is processed, because queued entries go through the 2-argument
        // send, which drops them while this is false.
        _channelsInitialized = true;

        JSONObject params = new JSONObject();
        try {
            User user =User.get();
            params.put("route", "config");
            params.put("g", "4");
            params.put("c", "0");
            // Each value is concatenated with an empty string, so a null becomes the text null; if
            // User.get or a put throws, the fields added so far are still sent.
            params.put("pi", user.getPsId() + "");
            params.put("email", user.getEmail() + "");
            params.put("createdAt", user.getCreated() + "");
            params.put("tr", user.getTrackingRefId() + "");
            params.put("gi", user.getGameUserInfoHash() + "");
        } catch (Exception ignored) {
        }

        // Placed at the head so Dart receives the config before any message queued earlier.
        addToCriticalQueue(params.toString(), false, true);

        processCriticalQueue();

        return true;
    }

    // Sends queued messages one per second, skipping the timer's first tick
    private static void processCriticalQueue() {
        if (criticalQueue != null && criticalQueue.size() > 0) {
            // Runs for the queue size plus five seconds with one-second ticks: with 3 entries that
            // is 8000 ms, the immediate first tick is skipped, and the entries go out at about 1,
            // 2 and 3 seconds, after which ticks and onFinish find the iterator empty and do
            // nothing.
            long totalTimeTask = (criticalQueue.size() + 5) * 1000;
            final Iterator<FlutterCriticalQueue> iter = criticalQueue.iterator();
            new CountDownTimer(totalTimeTask, 1000) {
                private boolean firstTick = false;
                public void onTick(long l) {
                    if(firstTick)  {
                        action();
                    }
                    firstTick = true;
                }
                public void onFinish() {
                    action();
                }
                private void action() {
                    if(iter.hasNext()) {
                        FlutterCriticalQueue temp = iter.next();
                        Log.i(TAG, "Processing Critical Queue params=" + temp.params);
                        sendDataToFlutterModule(temp.params, temp.isActivity);
                        // Removing through the iterator shrinks criticalQueue itself, so a sent
                        // entry is not sent again.
                        iter.remove();
                    }
                }
            }.start();
        }
    }

    /**
     * The banner flag is cleared for activity messages before the ready check, so even an activity
     * message that is then dropped resets it.
     */
    public static void sendDataToFlutterModule(String params, boolean isActivity) {
        if(shouldResetBannerStatus) {
            if (isActivity) shouldShowBanner = false;
        }

        if (!_channelsInitialized) {
            Log.i(TAG, "Channels not yet initialized. Message not sent. Message=" +params);
            return;
        }

        // Activity messages pass params as FlutterViewActivity's start argument; others are sent
        // on the message channel from the UI thread.
        if (isActivity)
            FlutterViewActivity.startActivity(activity, params);
        else activity.runOnUiThread(() -> _messageChannel.send(params));
    }

    /**
     * Builds the same route, action and appActive message as sendStateToFlutterModule and sends it
     * without queuing, so it is lost if the channels are not ready.
     */
    public static void sendFlutterStateToFlutterModule(String route, String action) {
        JSONObject params = new JSONObject();
        try {
            params.put("route", route);
            params.put("action", action);
            params.put("appActive", PSUtil.isOnAnyAppActivity());
        } catch (Exception ignored) {
        }
        sendDataToFlutterModule(params.toString(), false);
    }

    /**
     * appActive comes from PSUtil.isOnAnyAppActivity; a failing put leaves only the fields added
     * before it.
     */
    public static void sendStateToFlutterModule(String route, String action) {
        JSONObject params = new JSONObject();
        try {
            params.put("route", route);
            params.put("action", action);
            params.put("appActive", PSUtil.isOnAnyAppActivity());
        } catch (Exception ignored) {
        }
        sendDataToFlutterModule(params.toString(), false);
    }

    /**
     * This must run before any message can be delivered. The first call builds and caches the
     * engine; a later call, as from a recreated activity, keeps that engine, which the channels
     * stay bound to because initializeChannels runs its setup only once.
     */
    public static void setActivity(Activity act) {
        Log.i(TAG, "flutter - engine is initialized from Java");
        activity = act;
        if (flutterEngine == null) {
            flutterEngine = new FlutterEngine(act);
            // The default Dart entrypoint starts running here, before initializeChannels below
            // registers the channels.
            flutterEngine.getDartExecutor().executeDartEntrypoint(DartExecutor.DartEntrypoint.createDefault());
            FlutterEngineCache.getInstance().put(FLUTTER_ENGINE_ID, flutterEngine);
        }
        initializeChannels();
    }

    public static void setFlutterBannerPositionTop(boolean positionTop){
        flutterBannerPositionTop = positionTop;
    }

    /**
     * Queues only when asked and the channels are not set up; otherwise it acts as the 2-argument
     * send, whose banner reset then repeats with the same result.
     */
    public static void sendDataToFlutterModule(String params, boolean isActivity, boolean queueIfNotReady) {
        if(shouldResetBannerStatus) {
            if (isActivity) shouldShowBanner = false;
        }
        if(queueIfNotReady && !_channelsInitialized){
            addToCriticalQueue(params, isActivity, false);
        } else {
            sendDataToFlutterModule(params, isActivity);
        }
    }

    /**
     * shouldResetBannerStatus is off only while the nested sends run, so the showBanner value set
     * here is not cleared by them; it is turned back on afterwards.
     */
    public static void sendDataToFlutterModule(String params, boolean isActivity, boolean queueIfNotReady, boolean showBanner) {
        shouldShowBanner = showBanner;
        shouldResetBannerStatus = false;
        sendDataToFlutterModule(params, isActivity, queueIfNotReady);
        shouldResetBannerStatus = true;
    }
}
