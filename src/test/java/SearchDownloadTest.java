/*
 * Seeds c:\Shared Folder with three files, starts the server, signs in alice and bob, and then
 * drives bob's search and download. Search results land in bob.tm2 as file name, size, unit,
 * category, owner and address. The download is compared byte for byte with the seeded random data,
 * and the progress bar must end at 100.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JProgressBar;
import javax.swing.JTextField;

import org.junit.BeforeClass;
import org.junit.Test;

/** Bob finds and fetches the files that alice's MiniServer shares from c:\Shared Folder. */
public class SearchDownloadTest {

    static final File SHARED = new File("c:\\Shared Folder");
    /**
     * Downloads go to a Receive File folder inside the shared folder.
     */
    static final File RECEIVED = new File(new File(SHARED, "Receive File"), "report.pdf");
    /**
     * 3 MiB of random bytes, kept so the downloaded copy can be compared with them.
     */
    static byte[] report = new byte[3 * 1024 * 1024];
    static Frame02 bob;

    @BeforeClass
    public static void signIn() throws Exception {
        RECEIVED.getParentFile().mkdirs();
        // Deleted first, so a file left from an earlier run cannot pass the byte check.
        RECEIVED.delete();
        // The fixed seed 7 makes the content the same on every run.
        new Random(7).nextBytes(report);
        Files.write(new File(SHARED, "report.pdf").toPath(), report);
        Files.write(new File(SHARED, "song.mp3").toPath(), new byte[1024]);
        Files.write(new File(SHARED, "notes.txt").toPath(), new byte[0]);

        Harness.startCentralServer();
        Harness.signIn("alice");
        bob = Harness.signIn("bob");
        AtomicReference<List<String>> online = Harness.shown(bob.tm);
        Harness.click(bob, "Get List");
        // bob's list must have one row, alice, before any search.
        Harness.until("alice online", () -> online.get() != null && online.get().size() == 1);
    }

    /**
     * Waits for at least results rows, then 300 ms more so rows still arriving from the client's
     * threads land; with 0 the wait passes at once.
     */
    static List<String> search(String text, int results) throws Exception {
        Harness.onEdt(() -> Harness.find(bob, JTextField.class, f -> true).setText(text));
        Harness.click(bob, "Search");
        Harness.until(results + " results", () -> Harness.rows(bob.tm2).size() >= results);
        Thread.sleep(300);
        return Harness.rows(bob.tm2);
    }

    @Test
    public void searchListsTheSharedFilesStartingWithTheText() throws Exception {
        // 1024 bytes / 1048576 = 0.0009765625, shown to six places as 0.000977.
        assertEquals(Arrays.asList("song.mp3 0.000977 MB AUDIO alice 127.0.0.1"), search("so", 1));

        // The empty text matches every name; four rows are awaited, but only the three seeded
        // files are checked, in any order.
        List<String> all = search("", 4);
        assertTrue(all.toString(), all.containsAll(Arrays.asList(
                "report.pdf 3.000000 MB DOCUMENT alice 127.0.0.1",
                "song.mp3 0.000977 MB AUDIO alice 127.0.0.1",
                "notes.txt 0.000000 MB OTHER alice 127.0.0.1")));

        // shown holds the rows at the table's latest change, so an empty list means the no-match
        // search cleared the earlier results.
        AtomicReference<List<String>> shown = Harness.shown(bob.tm2);
        search("zzz", 0);
        assertEquals(Arrays.asList(), shown.get());
    }

    @Test
    public void downloadFetchesTheSelectedFileIntoReceiveFile() throws Exception {
        // Without a selection, Download only warns.
        Harness.onEdt(Harness.table(bob, bob.tm2)::clearSelection);
        Harness.click(bob, "Download");
        Harness.close("Select any file first !!");

        search("report", 1);
        Harness.select(Harness.table(bob, bob.tm2), "report.pdf");
        Harness.click(bob, "Download");
        Harness.close("Downloaded complete");
        assertArrayEquals(report, Files.readAllBytes(RECEIVED.toPath()));
        assertEquals(100, Harness.find(bob, JProgressBar.class, p -> true).getValue());
    }
}
