/*
 * Keeps a destination directory in step with a remote file list. runUpdate downloads index.txt
 * into the work directory. For each listed file whose MD5 differs, it first tries a patch against
 * the current copy, falls back to a full download, checks the digest and renames the result over
 * the old file. The setters must come first, because runUpdate needs the base URL and both
 * directories. Failures surface as PatchDataException, with a small number code or, for a bad
 * response, the HTTP status.
 */
package app.patch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings the files of a destination directory up to date from a base URL.
 * The base serves "index.txt" (one "<file name> <md5 hex of the new file>" a line), each file in
 * full under its name, and optionally "<name>.diff", a BDDIFF10 patch from the current file
 * (applied with PatchApplier in the work directory).
 */
public final class PatchUpdater {
    /**
     * Zero or less keeps log() silent.
     */
    private int logLevel;
    private MessageLogger logger;
    private String destDir;
    private String workDir;
    private ProgressListener progressListener;
    private String baseUrl;
    /**
     * Sent as the Authorization header of every request when non-null.
     */
    private String auth;

    public void setLogLevel(int level) {
        this.logLevel = level;
    }

    public void setLogger(MessageLogger logger) {
        this.logger = logger;
    }

    public void setDestDir(String dir) {
        this.destDir = dir;
    }

    public void setWorkDir(String dir) {
        this.workDir = dir;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }

    public void setBaseUrlAndAuth(String url, String auth) throws PatchDataException {
        try {
            // Only checks that the URL parses. The trailing slash added below lets names be joined
            // directly, e.g. a base ending in "up" becomes "up/", so the index is fetched as
            // "up/index.txt".
            new URL(url);
        } catch (Exception e) {
            throw new PatchDataException(1, e.getMessage());
        }
        this.baseUrl = url.endsWith("/") ? url : url + "/";
        this.auth = auth;
    }

    public void runUpdate() throws PatchDataException {
        if (baseUrl == null || destDir == null || workDir == null) {
            throw new PatchDataException(2, "not set up");
        }
        // The index stays in the work directory only while it is parsed; the finally below deletes
        // it even when parsing fails.
        File index = new File(workDir, "index.txt");
        download("index.txt", index);
        List<String[]> entries = new ArrayList<String[]>();
        try {
            for (String line : new String(readAll(index), "UTF-8").split("\n")) {
                // Lines with fewer than two whitespace-separated fields, such as blank lines, are
                // skipped, and fields past the second are ignored.
                String[] parts = line.trim().split("\\s+");
                if (parts.length >= 2) {
                    entries.add(parts);
                }
            }
        } catch (Exception e) {
            throw new PatchDataException(3, e.getMessage());
        } finally {
            index.delete();
        }
        new File(destDir).mkdirs();
        for (int i = 0; i < entries.size(); i++) {
            String name = entries.get(i)[0];
            String md5 = entries.get(i)[1];
            File dest = new File(destDir, name);
            // Files whose digest already matches are left alone, with case ignored in the hex; a
            // missing file counts as out of date.
            if (!md5.equalsIgnoreCase(md5Hex(dest))) {
                File updated = new File(workDir, name + ".new");
                // The patched file is kept only when the patch applies and its digest matches.
                // Otherwise, or when there is no current file to patch, the whole file is
                // downloaded over it.
                if (!(dest.exists() && patch(name, dest, updated) && md5.equalsIgnoreCase(md5Hex(updated)))) {
                    download(name, updated);
                    if (!md5.equalsIgnoreCase(md5Hex(updated))) {
                        updated.delete();
                        throw new PatchDataException(4, "digest mismatch: " + name);
                    }
                }
                // The old file is removed first, because renameTo may fail while the target name
                // exists.
                dest.delete();
                if (!updated.renameTo(dest)) {
                    throw new PatchDataException(5, "cannot install " + name);
                }
                log("updated " + name);
            }
            // Progress is reported for every entry, whether it was updated or not, as name,
            // 1-based position and total.
            if (progressListener != null) {
                progressListener.report(name, i + 1, entries.size());
            }
        }
    }

    // Fetches <name>.diff and applies it to the current file; false when there is no usable patch
    private boolean patch(String name, File current, File out) {
        // The diff is deleted in the finally whether applying succeeds or not. Any failure,
        // including a missing diff, deletes the partial output and returns false, so runUpdate
        // falls back to a full download.
        File diff = new File(workDir, name + ".diff");
        try {
            download(name + ".diff", diff);
            RandomAccessFile oldRaf = new RandomAccessFile(current, "r");
            RandomAccessFile patchRaf = new RandomAccessFile(diff, "r");
            OutputStream os = new FileOutputStream(out);
            try {
                new PatchApplier().applyPatch(oldRaf, patchRaf, os);
                return true;
            } finally {
                os.close();
                patchRaf.close();
                oldRaf.close();
            }
        } catch (Exception e) {
            log("no patch for " + name + ": " + e.getMessage());
            out.delete();
            return false;
        } finally {
            diff.delete();
        }
    }

    private void download(String name, File target) throws PatchDataException {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + name).openConnection();
            if (auth != null) {
                conn.setRequestProperty("Authorization", auth);
            }
            // Any status other than 200 throws with the status itself as the code; the catch below
            // rethrows it unchanged rather than wrapping it as code 6.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new PatchDataException(conn.getResponseCode(), baseUrl + name);
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[8192];
                int n;
                // Copies in 8 KiB chunks until read reports no more bytes.
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            log("fetched " + name);
        } catch (PatchDataException e) {
            throw e;
        } catch (Exception e) {
            throw new PatchDataException(6, e.getMessage());
        }
    }

    private static byte[] readAll(File file) throws Exception {
        // The buffer is sized from the file length, so files are read whole into memory; the loop
        // stops early if the stream ends first.
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    private static String md5Hex(File file) {
        if (!file.exists()) {
            return "";
        }
        try {
            // MD5 of the whole file as lower-case hex, two digits a byte, e.g. byte 0x0A gives
            // "0a". A read error gives the same no-digest result as a missing file.
            byte[] digest = MessageDigest.getInstance("MD5").digest(readAll(file));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private void log(String line) {
        // Lines go out only when a logger is set and the level is positive.
        if (logger != null && logLevel > 0) {
            logger.log(line);
        }
    }
}
