package in.mellavo;

/**
 * Game-wide constants for the notification channel and the puzzle preview folder on the web host.
 */
public class Constants {
    /**
     * Android keys channels by this id; a new id creates a separate channel.
     */
    public static final String NOTIFICATION_CHANNEL = "word_game_notifications";
    /**
     * Version of the puzzle_preview_N folder that the preview images are fetched from.
     */
    public static final int PREVIEW_DIR_VERSION = 1;
}
