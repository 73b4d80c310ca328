/*
 * Reads the current day's themed quest puzzles for one level from JSON kept in Cocos2d-x local
 * storage, and picks the puzzle a user should play. The four puzzle strings are static, so every
 * caller shares them, and the setters overwrite whatever load put there. setContext must be called
 * before get, which otherwise throws. get lazily creates the single instance and reloads on each
 * call, and getPuzzleForUser then chooses between the regular and extra puzzles and between payer
 * and non-payer variants.
 */
package in.mellavo.word_up;

import android.content.Context;
import android.util.Log;

import in.mellavo.Util;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

public class ThemedQuestInfo
{

    private static ThemedQuestInfo themedQuestInfo;
    private static String payerPuzzle = "";
    private static String nonPayerPuzzle = "";
    private static String payerExtraPuzzle = "";
    private static String nonPayerExtraPuzzle = "";

    private static Context context;

    private JSONObject themedQuestObj;

    private ThemedQuestInfo()
    {

    }

    private Boolean checkIfTodayPuzzleAvailable(String curDayRepres)
    {
        if (themedQuestObj != null)
        {
            if (themedQuestObj.has(Util.getCurDayRepres()))
            {
                return true;
            }
            else
                return false;
        }
        else
            return false;
    }

    public static ThemedQuestInfo get(int levelNum) throws Exception
    {
        if (context != null)
        {
            if (themedQuestInfo == null)
                themedQuestInfo = new ThemedQuestInfo();

            // The boolean from load is ignored, so a failed read leaves the previously stored
            // puzzles in place.
            themedQuestInfo.load(levelNum);
        }
        else
        {
            throw new Exception("ThemedQuest context must be initialized before asking for it.");
        }

        return themedQuestInfo;
    }

    public static String getNonPayerPuzzle()
    {
        return nonPayerPuzzle;
    }

    public static String getPayerExtraPuzzle()
    {
        return payerExtraPuzzle;
    }

    public static String getPayerPuzzle()
    {
        return payerPuzzle;
    }

    public static String getnonPayerExtraPuzzle()
    {
        return nonPayerExtraPuzzle;
    }


    private boolean load(int levelNum)
    {
        boolean fileFound = false;

        try
        {

            // Reading json from local storage
            String temp = Cocos2dxLocalStorage.getItem("themed_quest" + ".json");
            // Text that is not valid JSON makes this throw, and the catch below then leaves all
            // four puzzles unchanged.
            JSONObject questJson = new JSONObject(temp);

            String curDayRepres = Util.getCurDayRepres();

            // Expects today's key to map to an object whose "p" array holds one entry per level,
            // with "lp" for payers and "lnp" for non-payers. For example, levelNum 2 reads p[2].
            // An index past the array's end throws, which skips the remaining assignments.
            if (questJson.has(curDayRepres))
            {
                payerPuzzle = questJson.getJSONObject(curDayRepres).getJSONArray("p").getJSONObject(levelNum).getString("lp");
                nonPayerPuzzle = questJson.getJSONObject(curDayRepres).getJSONArray("p").getJSONObject(levelNum).getString("lnp");
            }
            // The extra puzzle sits under a fixed key, not under today's key, but it is indexed by
            // level in the same way.
            if (questJson.has("extra_puzzle"))
            {
                payerExtraPuzzle = questJson.getJSONObject("extra_puzzle").getJSONArray("p").getJSONObject(levelNum).getString("lp");
                nonPayerExtraPuzzle = questJson.getJSONObject("extra_puzzle").getJSONArray("p").getJSONObject(levelNum).getString("lnp");
            }
            // This is reached whenever parsing succeeds, even if neither key is present.
            fileFound = true;

        }
        catch (Exception e)
        {
            Log.i("WordTrek", "No data for game yet.");
        }

        return fileFound;
    }

    public static void setContext(Context context)
    {
        ThemedQuestInfo.context = context;
    }

    /**
     * Sets only the payer variant of the extra puzzle.
     */
    public static void setExtraPuzzle(String extraPuzzle)
    {
        payerExtraPuzzle = extraPuzzle;
    }

    public static void setNonPayerExtraPuzzle(String nonPayerExtraPuzzle)
    {
        ThemedQuestInfo.nonPayerExtraPuzzle = nonPayerExtraPuzzle;
    }

    public static void setNonPayerPuzzle(String nonPayerPuzzle)
    {
        ThemedQuestInfo.nonPayerPuzzle = nonPayerPuzzle;
    }

    public static void setPayerPuzzle(String payerPuzzle)
    {
        ThemedQuestInfo.payerPuzzle = payerPuzzle;
    }

    public String getPuzzleForUser(Boolean isPayer, String extraPuzzleLastCleared, Boolean extraPuzzleSelected)
    {
        String curDayRepres = Util.getCurDayRepres();
        String puzzle = "";
        // The extra puzzle is used only when it is selected and was last cleared today. For
        // example, a last-cleared value equal to today's string with extraPuzzleSelected true
        // returns an extra puzzle, and any other day returns the regular one.
        if (extraPuzzleLastCleared != "" && extraPuzzleSelected && extraPuzzleLastCleared.equals(curDayRepres))
        {
            if (isPayer)
                puzzle = payerExtraPuzzle;
            else
                puzzle = nonPayerExtraPuzzle;
        }
        else
        {
            if (isPayer)
                puzzle = payerPuzzle;
            else
                puzzle = nonPayerPuzzle;
        }

        return puzzle;
    }
}
