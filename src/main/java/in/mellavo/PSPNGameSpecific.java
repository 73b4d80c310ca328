/*
 * A static facade for the shared quest and cross-promotion code: each method passes its arguments
 * unchanged to Util, Quests, XPromoUtil, Track or Analytics. The constants supply the log tag, the
 * two quest data file names and this game's numeric id.
 */
package in.mellavo;

import android.content.Context;

import in.mellavo.common.Analytics;
import in.mellavo.common.Track;
import in.mellavo.pspn.Quests;
import in.mellavo.pspn.XPromoUtil;

public class PSPNGameSpecific {
     public static final String TAG = "WordTrek";
     public static final String QUESTS_DATA = "wotr_quests.json";
     public static final String QUESTS_NOTIF_DATA = "notif_wotr_quests.json";
     public static final int GAME_ID = 4;

     public static void sendJSCallBack(String command, String data) {
          Util.sendJSCallBack(command, data);
     }

     public static void showMessage(String message) {
          Util.showMessage(message);
     }

     public static void saveNotifData(int index, boolean isQuest, boolean show) {
          Quests.saveNotifData(index, isQuest, show);
     }

     public static void saveFileAs(String fileName, byte[] data) {
          Util.saveFileAs(fileName, data);
     }

     // XPromoUtil
     public static void gettingSharedData(String key, String data) {
          // Takes its arguments as key then data and passes them on in that same order.
          XPromoUtil.gettingSharedData(key, data);
     }

     /**
      * Here data comes before key, the reverse of gettingSharedData, and the order is passed
      * through unchanged.
      */
     public static void shareDataBetweenGames(String data, String key) {
          XPromoUtil.shareDataBetweenGames(data, key);
     }

     // End XPromoUtil

     // Track
     public static void setContext(Context context) {
          Track.setContext(context);
     }
     // End Track

     // Analytics
     public static void logException(Exception e) {
          Analytics.logException(e);
     }
     // End Analytics
}
