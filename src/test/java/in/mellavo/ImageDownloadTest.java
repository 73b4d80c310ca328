/*
 * Serves files from a temporary folder through StudioHostServer and checks that the level
 * character, puzzle preview and friend picture downloads land in the image folder. The single test
 * runs in order on shared state: the level recorded in Flags decides whether the next call fetches
 * at all. The server is stopped in finally, so a failed assertion does not leave it running.
 */
package in.mellavo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import example.studio.StudioHostServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Level character, puzzle preview and friend picture downloads. */
@RunWith(RobolectricTestRunner.class)
public class ImageDownloadTest {
    /**
     * Reads a downloaded file from the image folder as text.
     */
    private static String read(String name) throws Exception {
        return new String(Files.readAllBytes(new File(Util.getImageDirPath() + name).toPath()));
    }

    /**
     * Writes the content at the given path under the served root, creating parent folders first.
     */
    private static void serve(Path root, String path, String content) throws Exception {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        Files.write(file, content.getBytes());
    }

    @Test
    public void imagesAreFetchedIntoTheImageFolderKeepingTheOldOne() throws Exception {
        Path root = Files.createTempDirectory("studio");
        // Paths under the root are the paths the server answers. Level 7 and puzzle 12 match the
        // wf.json stored below.
        serve(root, "misc_web_server/wordtrek/images/characters/level_7.png", "level7");
        serve(root, "misc_web_server/wordtrek/puzzle_preview_1/variant2/puzzle_12.jpg", "puzzle12");
        serve(root, "misc_web_server/friends/ann.jpg", "ann");
        StudioHostServer server = new StudioHostServer(root).start();
        try {
            Host.store("wf.json", Host.game("level", 7, "puzzleNum", 12));
            GameSpecific.setContext(Host.app());
            Flags.setContext(Host.app());
            // An earlier level_char.png is planted here so the download can be seen moving it to
            // level_char_old.png.
            Files.write(new File(Util.getImageDirPath() + "level_char.png").toPath(), "old".getBytes());

            Game.downloadLevelCharacter();
            assertEquals("level7", read("level_char.png"));
            assertEquals("old", read("level_char_old.png"));
            assertEquals(7, Flags.get().getLastLevelDownload());

            // Level 7 is already recorded in Flags, so this call fetches nothing and the old copy
            // stays "old".
            Game.downloadLevelCharacter();
            assertEquals("an already fetched level is skipped", "old", read("level_char_old.png"));

            Host.store("wf.json", Host.game("level", 9, "puzzleNum", 12));
            // level_9.png is not served yet, so this fetch fails and the record stays at 7. Once
            // the file is served, the next call fetches it and records 9.
            Game.downloadLevelCharacter();
            assertEquals("a level the host lacks is not recorded", 7, Flags.get().getLastLevelDownload());
            serve(root, "misc_web_server/wordtrek/images/characters/level_9.png", "level9");
            Game.downloadLevelCharacter();
            assertEquals("level9", read("level_char.png"));
            assertEquals(9, Flags.get().getLastLevelDownload());

            Game.downloadPuzzlePreview();
            // Entries are separated by semicolons, and each is a URL and a file name split by a
            // comma. bob.jpg is not served, yet Ann.jpg is still fetched.
            GameSpecific.downloadFile("Ann", "https://assets.example/misc_web_server/friends/bob.jpg,Bob.jpg;"
                    + "https://assets.example/misc_web_server/friends/ann.jpg,Ann.jpg;", "", "", "");
            assertEquals("puzzle12", read("puzzle_preview.jpg"));
            assertEquals("a failed entry does not stop the next", "ann", read("Ann.jpg"));

            ConnectivityManager cm = (ConnectivityManager) Host.app().getSystemService(Context.CONNECTIVITY_SERVICE);
            // With no active network, the call for level 8 sends no request and the record stays
            // at 9.
            shadowOf(cm).setActiveNetworkInfo(null);
            Host.store("wf.json", Host.game("level", 8));
            Game.downloadLevelCharacter();
            assertEquals("offline does nothing", 9, Flags.get().getLastLevelDownload());
            assertFalse(server.requestedPaths.contains("/misc_web_server/wordtrek/images/characters/level_8.png"));
        } finally {
            server.stop();
        }
    }
}
