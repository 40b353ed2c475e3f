/*
 * Checks that GetList.main prints one line per file in g:\book, with the size in megabytes to two
 * places and a category taken from the extension. It also checks that a missing folder gives a
 * single notice. Each test sets up or tears down the folder itself.
 */
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Comparator;

import org.junit.Test;

public class GetListTest {

    @Test
    public void listsEveryFileOfTheBookFolderWithSizeAndType() throws Exception {
        File book = new File("g:\\book");
        book.mkdirs();
        try (RandomAccessFile pdf = new RandomAccessFile(new File(book, "report.pdf"), "rw")) {
            // setLength makes a 3 * 1024 * 1024 byte file, which prints as 3.00mb; the empty files
            // print as 0.00mb.
            pdf.setLength(3 * 1024 * 1024);
        }
        for (String name : new String[] {"photo.jpg", "clip.mp4", "song.mp3", "notes.txt"})
            new File(book, name).createNewFile();

        ByteArrayOutputStream out = Harness.captureOut();
        GetList.main(new String[0]);

        String[] lines = out.toString().split("\\R");
        // Listing order is not fixed, so the lines are sorted; they all share the Name: prefix, so
        // this orders them by file name.
        Arrays.sort(lines);
        assertEquals(Arrays.asList(
                "Name:clip.mp4--------Size 0.00mb --------------  VIDEO",
                "Name:notes.txt--------Size 0.00mb --------------  OTHER",
                "Name:photo.jpg--------Size 0.00mb --------------  IMAGE",
                "Name:report.pdf--------Size 3.00mb --------------  DOCUMENT",
                "Name:song.mp3--------Size 0.00mb --------------  AUDIO"), Arrays.asList(lines));
    }

    @Test
    public void saysSoWhenTheBookFolderIsMissing() throws Exception {
        File book = new File("g:\\book");
        if (book.exists())
            Files.walk(book.toPath()).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());

        ByteArrayOutputStream out = Harness.captureOut();
        GetList.main(new String[0]);
        assertEquals("Cannot read the folder g:\\book", out.toString().trim());
    }
}
