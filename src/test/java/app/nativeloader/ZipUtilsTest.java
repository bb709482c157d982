/*
 * Checks that ZipUtils.unzip extracts an archive in which a folder's own entry comes before the
 * file inside it, so the file's bytes end up under the destination folder.
 */
package app.nativeloader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ZipUtilsTest {
    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the archive and
     * destination never clash between runs.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    // an update archive that lists its folder before the files in it is unpacked whole
    @Test
    public void archiveWithAFolderEntryIsUnpacked() throws Exception {
        File zip = tmp.newFile("update.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // The folder entry has no data; the file entry after it must still land inside that
            // folder.
            out.putNextEntry(new ZipEntry("db/"));
            out.putNextEntry(new ZipEntry("db/pattern.dat"));
            out.write("pattern".getBytes("UTF-8"));
        }
        File dest = tmp.newFolder("files");

        ZipUtils.unzip(zip.getPath(), dest.getPath());

        // Reads the extracted file back as UTF-8 and compares it with the bytes written.
        assertEquals("pattern", new String(Files.readAllBytes(new File(dest, "db/pattern.dat").toPath()), "UTF-8"));
    }
}
