/*
 * Installs, refreshes, checks and loads a set of native library files kept in the app's private
 * files directory, and loads them through the JNI wrapper. The entry points are initialize and
 * loadLibrary, which take loadLock. They use needsUpdate, isLibraryValid or loadStatus to decide
 * whether files are stale or missing, then repair them with prepareLibrary or with extractResource
 * followed by installLibrary. extractResource copies a bundled classpath resource into the files
 * directory. installLibrary unzips it and copies the ABI-specific library to a name that embeds
 * the config value. The static flags initialized and verified carry outcomes between calls, and
 * verifyOnLoad switches the FileVerifier checks on or off.
 */
package app.nativeloader;

import crypto.StringDecoder;
import crypto.rsa.StringResolver;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.util.Log;

import com.solrelia.smartmedic.core.Config;
import com.solrelia.smartmedic.core.ScanManager;
import com.solrelia.smartmedic.core.SmartMedicJni;
import com.solrelia.smartmedic.core.StorageHelper;
import com.solrelia.smartmedic.core.UpdateManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.locks.ReentrantLock;

import lombok.SneakyThrows;

/**
 * Holds only static fields and methods; being abstract it cannot be instantiated directly, so all
 * state here is process-wide.
 */
public abstract class NativeLibLoader {
    /**
     * Chooses prepareLibraryFiles (true) or syncLibraryFiles (false) in prepareLibrary, and is
     * also passed to every FileVerifier.verifyNativeLibs call so the check matches the layout
     * used.
     */
    public static boolean useNewLayout = true;
    /**
     * Set true only at the end of a successful loadLibrary or initialize and reset to false when
     * either throws; initialize does nothing while it is true.
     */
    public static boolean initialized = false;
    /**
     * When false, each verification step is skipped and counted as passed (loadLibrary sets
     * libsVerified to true, isLibraryValid sets verified to true).
     */
    public static boolean verifyOnLoad = true;
    public static String installDir = "";
    /**
     * Written by loadStatus in its finally block and by isLibraryValid; initialize skips the
     * isLibraryValid check while this is true.
     */
    public static boolean verified = false;
    public static boolean checked = false;
    /**
     * Reentrant lock serializing loadLibrary, initialize, checkSignature and verifyLibrary; each
     * release first checks isHeldByCurrentThread.
     */
    static ReentrantLock loadLock = new ReentrantLock();
    /**
     * Appended directly to the files-directory path to form extractResource's target directory, so
     * any separator must come from this value or the resource name.
     */
    static String libDirSuffix = "";
    /**
     * Prefix for the classpath resource name read through ScanManager.class in extractResource.
     */
    static String resourceDir = "";

    /**
     * Unpacks an archive from the files directory into a scratch subdirectory, copies two entries
     * from it up into the files directory, then empties and removes the scratch directory and
     * finally deletes the archive.
     */
    public static void migrateLibrary(Context context) {
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        File archive = new File(filesPath + StringDecoder.decode(""));
        DebugLog.log("", StringResolver.resolve("") + filesPath + StringDecoder.decode(""));
        DebugLog.log("", StringResolver.resolve("") + archive.exists());
        String extractPath = context.getFilesDir().getAbsolutePath() + File.separator + StringDecoder.decode("");
        File extractDir = new File(extractPath);
        // mkdir creates a single level, which is enough because getFilesDir returns an existing
        // directory.
        if (!extractDir.exists()) {
            extractDir.mkdir();
        }

        new ZipUtils();
        FileInputStream input = null;

        try {
            // Opening the stream first makes a missing archive fail with FileNotFoundException,
            // skipping the unzip and both copies; the archive delete after the try still runs.
            input = new FileInputStream(archive);
            ZipUtils.unzip(archive.getAbsolutePath(), extractDir.getAbsolutePath());
            // copyFile deletes its target before writing, so each run replaces the previous copy
            // rather than keeping stale content.
            copyFile(extractPath + File.separator + StringResolver.resolve(""), context.getFilesDir().getAbsolutePath() + File.separator + StringDecoder.decode(""));
            copyFile(extractPath + File.separator + StringResolver.resolve(""), context.getFilesDir().getAbsolutePath() + File.separator + StringDecoder.decode(""));
            // Only direct children of the scratch directory are deleted before the directory
            // itself is removed.
            for (File entry : extractDir.listFiles()) {
                entry.delete();
            }

            extractDir.delete();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StorageHelper.closeQuietly(input);
        }

        // Deleted whether or not extraction succeeded, so a retry needs the archive written again
        // first, which verifyLibrary does by calling extractResource before this method.
        archive.delete();
        DebugLog.log("", StringResolver.resolve("") + (new File(filesPath + StringDecoder.decode(""))).exists());
        DebugLog.log("", StringResolver.resolve("") + (new File(filesPath + StringDecoder.decode(""))).exists());
    }

    /**
     * Returns true when the installed files should be replaced. It first refreshes one resource,
     * then compares the value and label stored in installed property files with those reported by
     * the current config. True is returned when either marker file is missing, when parsing fails,
     * or when either stored number is larger. Example: stored value 12 against current 11 gives
     * true; 11 against 11 with labels 3 and 3 gives false.
     */
    static boolean needsUpdate(Context context) {
        extractResource(context, StringDecoder.decode(""));
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        if ((new File(filesPath + StringResolver.resolve(""))).exists()) {
            DebugLog.log("", StringDecoder.decode(""));
            if ((new File(filesPath + StringResolver.resolve(""))).exists()) {
                // getConfig builds a new UpdateManager on each call, so value and label come from
                // separate instances.
                String currentValue = getConfig(context).getValue();
                // Every match of the pattern is removed so that the remainder can go through
                // Integer.parseInt below.
                currentValue = currentValue.replaceAll(StringDecoder.decode(""), "");
                String currentLabel = getConfig(context).getLabel();
                currentLabel = currentLabel.replaceAll(StringResolver.resolve(""), "");

                try {
                    String storedValue = StorageHelper.readProperty(context, filesPath + StringDecoder.decode(""), StringResolver.resolve(""));
                    String storedLabel = StorageHelper.readProperty(context, filesPath + StringDecoder.decode(""), StringResolver.resolve(""));
                    String newValue = storedValue.replaceAll(StringDecoder.decode(""), "");
                    String newLabel = storedLabel.replaceAll(StringResolver.resolve(""), "");
                    DebugLog.log("", StringDecoder.decode("") + newValue + StringResolver.resolve("") + currentValue);
                    DebugLog.log("", StringDecoder.decode("") + newLabel + StringResolver.resolve("") + currentLabel);
                    // The value is compared first; when it is not newer, the label can still force
                    // an update.
                    if (Integer.parseInt(newValue) > Integer.parseInt(currentValue)) {
                        return true;
                    }

                    if (Integer.parseInt(newLabel) > Integer.parseInt(currentLabel)) {
                        return true;
                    }
                } catch (RuntimeException e) {
                    return true;
                }

                return false;
            }
        }

        // Reached when either marker file is absent, so a fresh install always counts as needing
        // an update.
        return true;
    }

    /**
     * Returns 0 when the library is already loaded, or is present and verified (possibly after
     * repair). If anything throws, it returns 1 when the library file was found last time it was
     * probed and 2 when it was not. hasLibraryFile also loads the library as a side effect, so a 0
     * from the first probe means the load already happened.
     */
    public static int loadStatus(Context context) {
        // Starts as TRUE so that, with verifyOnLoad off, the checks below count as passed.
        Boolean libsVerified = Boolean.TRUE;
        Boolean hasLibrary = Boolean.TRUE;
        if (Config.debugLogging) {
            Log.d("", StringDecoder.decode(""));
        }

        try {
            if (SmartMedicJni.loaded) {
                return 0;
            }

            hasLibrary = hasLibraryFile(context);
            if (!hasLibrary) {
                // libsVerified is still TRUE here, so prepareLibrary runs with force set and
                // deletes and recopies every target file.
                prepareLibrary(context, libsVerified);
                if (verifyOnLoad) {
                    libsVerified = FileVerifier.verifyNativeLibs(context, getConfig(context).getValue(), useNewLayout);
                }

                // The library is probed again only if verification passed; otherwise hasLibrary
                // stays false and control falls through to the reinstall below.
                if (libsVerified) {
                    hasLibrary = hasLibraryFile(context);
                }
            }

            // When the first probe already found the library, this returns 0 without running any
            // verification.
            if (libsVerified && hasLibrary) {
                return 0;
            }

            DebugLog.log("", StringResolver.resolve(""));
            DebugLog.log("", StringDecoder.decode(""));
            extractResource(context, StringResolver.resolve(""));
            installLibrary(context);
            if (verifyOnLoad) {
                libsVerified = FileVerifier.verifyNativeLibs(context, getConfig(context).getValue(), useNewLayout);
            }

            // This result matters only to the catch block, which uses it to choose between 1 and 2
            // when verification fails.
            hasLibrary = hasLibraryFile(context);
            if (!libsVerified) {
                throw new Exception(StringDecoder.decode(""));
            }

            return 0;
        } catch (Exception e) {
            // 1: library file present, 2: library file missing
            if (hasLibrary) {
                return 1;
            }

            return 2;
        } finally {
            // Runs on every exit, including the early return 0 where libsVerified is still TRUE;
            // if verifyNativeLibs itself throws, the previous value is recorded.
            verified = libsVerified;
        }
    }

    /**
     * Builds a new UpdateManager on every call; callers call this repeatedly instead of holding
     * one instance.
     */
    public static Monitor getConfig(Context context) {
        return new UpdateManager(context);
    }

    /**
     * Runs under loadLock. It refreshes files when needsUpdate says so, verifies them and loads
     * the installed library whose name embeds the config value. If verification fails or the load
     * did not happen, it reinstalls once and throws when the new files fail verification. It then
     * sets initialized and loads a second library by name, and any exception resets initialized
     * and is rethrown.
     */
    public static void loadLibrary(Context context) throws Exception {
        loadLock.lock();

        try {
            if (Config.debugLogging) {
                Log.d("", StringDecoder.decode("") + useNewLayout);
            }

            // needsUpdate already calls extractResource on its own, so the extraction below can
            // run a second time, and that second run compares versions against the file just
            // written.
            if (needsUpdate(context)) {
                if (Config.debugLogging) {
                    Log.d("", StringResolver.resolve(""));
                }

                extractResource(context, StringDecoder.decode(""));
                installLibrary(context);
            }

            boolean libsVerified;
            if (verifyOnLoad) {
                if (Config.debugLogging) {
                    Log.d("", StringResolver.resolve(""));
                }

                libsVerified = FileVerifier.verifyNativeLibs(context, getConfig(context).getValue(), useNewLayout);
                if (Config.debugLogging) {
                    Log.d("", StringDecoder.decode(""));
                }
            } else {
                libsVerified = true;
            }

            // The path is computed once and reused for the retry load after a reinstall.
            File library = new File(context.getFilesDir().getAbsolutePath() + File.separator + StringResolver.resolve("") + getConfig(context).getValue() + StringDecoder.decode(""));
            // When the file is absent nothing is loaded, the loaded flag stays false, and the
            // reinstall branch below runs.
            if (library.exists()) {
                SmartMedicJni.loadLibrary(library.getAbsolutePath());
            }

            // Either a failed verification or a failed load leads to exactly one
            // reinstall-and-retry; the loaded flag is not checked again after the second load.
            if (!libsVerified || !SmartMedicJni.loaded) {
                if (Config.debugLogging) {
                    Log.d("", StringResolver.resolve(""));
                }

                boolean reinstalledVerified = true;
                extractResource(context, StringDecoder.decode(""));
                installLibrary(context);
                if (verifyOnLoad) {
                    reinstalledVerified = FileVerifier.verifyNativeLibs(context, getConfig(context).getValue(), useNewLayout);
                }

                if (!reinstalledVerified) {
                    throw new Exception(StringResolver.resolve(""));
                }
                SmartMedicJni.loadLibrary(library.getAbsolutePath());
            }

            if (Config.debugLogging) {
                Log.d("", StringDecoder.decode(""));
            }

            // Set before the final load, so an exception from that load reaches the catch block
            // and clears it again.
            initialized = true;
            String abiSuffix = "";
            // Build.CPU_ABI gives the primary ABI; a matching substring selects a suffix for the
            // library name below.
            if (Build.CPU_ABI.contains(StringResolver.resolve(""))) {
                abiSuffix = StringDecoder.decode("");
            }

            // Unlike the earlier loads, this argument is not prefixed with the files-directory
            // path.
            SmartMedicJni.loadLibrary(StringResolver.resolve("") + abiSuffix + StringDecoder.decode(""));
        } catch (Exception e) {
            initialized = false;
            e.printStackTrace();
            // Rethrown unchanged after initialized is cleared, so callers see the original
            // exception.
            throw e;
        } finally {
            if (loadLock.isHeldByCurrentThread()) {
                loadLock.unlock();
            }

        }
    }

    /**
     * force is unboxed when passed on, so a null argument throws NullPointerException.
     */
    public static void prepareLibrary(Context context, Boolean force) {
        if (useNewLayout) {
            prepareLibraryFiles(context, force);
        } else {
            syncLibraryFiles(context, force);
        }
    }

    /**
     * Older layout. It copies seven named files from StorageHelper.findLibraryDir into the files
     * directory, then copies the ABI-specific library to a target name that embeds the config
     * value. forceCopy is turned on when the bundled version is newer or unreadable. If a file is
     * missing in both places, a full extract and install runs, and the method ends by loading the
     * library if it is not yet loaded.
     */
    public static void syncLibraryFiles(Context context, boolean forceCopy) {
        String abiSuffix;
        if (Build.CPU_ABI.contains(StringResolver.resolve(""))) {
            abiSuffix = StringDecoder.decode("");
        } else {
            abiSuffix = "";
        }

        // sourceNames and targetNames are parallel arrays: entry i is copied from the first name
        // to the second. Both have seven entries to match the loop bound, and only entry 5
        // includes the ABI suffix.
        String[] sourceNames = new String[]{StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode("") + abiSuffix + StringResolver.resolve(""), StringDecoder.decode("")};
        String[] targetNames = new String[]{StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode("") + abiSuffix + StringResolver.resolve(""), StringDecoder.decode("")};
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        // Versions are compared only when the first target already exists, that is, after an
        // earlier install.
        if (new File(filesPath + targetNames[0]).exists()) {
            DebugLog.log("", StringResolver.resolve(""));
            String currentValue = getConfig(context).getValue().replaceAll(StringDecoder.decode(""), "");
            if (new File(StorageHelper.findLibraryDir(context) + StringResolver.resolve("")).exists()) {
                try {
                    String bundledValue = StorageHelper.readProperty(context, StorageHelper.findLibraryDir(context) + StringDecoder.decode(""), StringResolver.resolve("")).replaceAll(StringDecoder.decode(""), "");
                    DebugLog.log("", StringResolver.resolve("") + bundledValue + StringDecoder.decode("") + currentValue);
                    // Example: a bundled value of 5 against a current value of 4 sets forceCopy,
                    // so every target is deleted and recopied.
                    if (Integer.parseInt(bundledValue) > Integer.parseInt(currentValue)) {
                        forceCopy = true;
                    }
                } catch (RuntimeException e) {
                    // An unparsable or unreadable version also forces a full recopy.
                    forceCopy = true;
                }
            }
        }

        File filesDir = new File(context.getFilesDir().getAbsolutePath());
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        boolean missing = false;

        for (int index = 0; index < 7; ++index) {
            File source = new File(StorageHelper.findLibraryDir(context) + sourceNames[index]);
            File target = new File(filesPath + targetNames[index]);
            if (forceCopy) {
                // Deleting here makes the exists check below false, so the copy runs for this
                // entry.
                target.delete();
            }

            if (!target.exists() && source.exists()) {
                FileInputStream input = null;
                FileOutputStream output;
                try {
                    input = new FileInputStream(source);
                    // Append mode changes nothing here, because this branch runs only when the
                    // target does not exist.
                    output = new FileOutputStream(target, true);
                } catch (IOException e) {
                    // If opening either stream fails, output is null and the copy is skipped; any
                    // input that did open is closed in the finally block.
                    output = null;
                }

                try {
                    if (output != null) {
                        // copyStream closes both streams itself, so the closes in the finally
                        // block act on already closed streams.
                        copyStream(input, output);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ZipUtils.closeInput(input);
                    ZipUtils.closeOutput(output);
                }
            } else if (!target.exists() && !source.exists()) {
                // Set only when a file is missing in both places; a copy that failed does not set
                // it.
                missing = true;
            }
        }

        // The source name carries the ABI suffix while the target name carries the config value,
        // so the copy also renames the library.
        File sourceLibrary = new File(StorageHelper.findLibraryDir(context) + StringResolver.resolve("") + abiSuffix + StringDecoder.decode(""));
        File targetLibrary = new File(filesPath + StringResolver.resolve("") + getConfig(context).getValue() + StringDecoder.decode(""));
        if (forceCopy) {
            targetLibrary.delete();
        }

        // The labeled block lets the break below skip the missing-files reinstall once a reinstall
        // has already run for the library.
        copyLibrary:
        {
            if (!targetLibrary.exists() && sourceLibrary.exists()) {
                FileInputStream input = null;
                FileOutputStream output;
                try {
                    input = new FileInputStream(sourceLibrary);
                    output = new FileOutputStream(targetLibrary, false);
                } catch (IOException e) {
                    output = null;
                }

                try {
                    if (output != null) {
                        copyStream(input, output);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ZipUtils.closeInput(input);
                    ZipUtils.closeOutput(output);
                }
            } else if (!targetLibrary.exists() && !sourceLibrary.exists()) {
                // nothing to copy from: reinstall from the packaged resource
                extractResource(context, StringResolver.resolve(""));
                installLibrary(context);
                break copyLibrary;
            }

            // Files missing from both locations trigger a full extract and install even when the
            // library copy succeeded.
            if (missing) {
                extractResource(context, StringResolver.resolve(""));
                installLibrary(context);
            }
        }

        // Loads only when nothing is loaded yet; the load call's return value is ignored here.
        if (!SmartMedicJni.loaded && targetLibrary.exists()) {
            SmartMedicJni.loadLibrary(targetLibrary.getAbsolutePath());
        }
    }

    /**
     * Copies the classpath resource resourceDir+name to filesDir+libDirSuffix+name when the target
     * is missing or outdated. It is outdated when the bundled value or label is larger than the
     * stored one, or when they cannot be read or parsed. Example: stored 3 against bundled 4 means
     * the file is overwritten.
     */
    public static void extractResource(Context context, String name) {
        DebugLog.log("", StringResolver.resolve("") + name);
        String targetDirPath = context.getFilesDir().getAbsolutePath() + libDirSuffix;
        File targetDir = new File(targetDirPath);
        // mkdirs creates any missing parent directories that libDirSuffix implies.
        if (!targetDir.exists()) {
            targetDir.mkdirs();
        }

        if (Config.debugLogging) {
            Log.d("", StringDecoder.decode("") + context.getFilesDir().getAbsolutePath() + libDirSuffix + StringResolver.resolve("") + targetDir.exists());
        }

        boolean outdated = false;
        String targetPath = targetDirPath + name;
        File target = new File(targetPath);
        Log.d("", name + StringDecoder.decode("") + target.exists());
        Log.d("", StringResolver.resolve("") + resourceDir + name);
        // Reads value and label from both the installed file and the bundled resource and compares
        // each pair as integers.
        if (target.exists()) {
            try {
                String storedValue = StorageHelper.readProperty(context, targetPath, StringDecoder.decode("")).replaceAll(StringResolver.resolve(""), "");
                String storedLabel = StorageHelper.readProperty(context, targetPath, StringDecoder.decode("")).replaceAll(StringResolver.resolve(""), "");
                String bundledValue = StorageHelper.readResourceProperty(context, resourceDir + name, StringDecoder.decode("")).replaceAll(StringResolver.resolve(""), "");
                String bundledLabel = StorageHelper.readResourceProperty(context, resourceDir + name, StringDecoder.decode("")).replaceAll(StringResolver.resolve(""), "");
                if (Integer.parseInt(bundledValue) > Integer.parseInt(storedValue)) {
                    outdated = true;
                }

                if (Integer.parseInt(bundledLabel) > Integer.parseInt(storedLabel)) {
                    outdated = true;
                }
            } catch (RuntimeException e) {
                // Any runtime failure while reading or parsing counts as outdated, so the file is
                // overwritten.
                outdated = true;
            }
        }

        if (!target.exists() || outdated) {
            // Class.getResourceAsStream resolves a name relative to ScanManager's package unless
            // it starts with a slash, and returns null when nothing is found.
            InputStream resource = ScanManager.class.getResourceAsStream(resourceDir + name);
            // With no resource, any existing target is left as it is and nothing is written.
            if (resource == null) {
                Log.d("", StringDecoder.decode(""));
                DebugLog.log("", StringResolver.resolve("") + name);
            } else {
                FileOutputStream output = null;

                try {
                    // Opening without append truncates an outdated target before the new content
                    // is written.
                    output = new FileOutputStream(target);
                    byte[] buffer = new byte[4096];

                    // Copies in 4096-byte chunks until read returns -1 at end of stream.
                    for (int read = resource.read(buffer, 0, 4096); read > 0; read = resource.read(buffer, 0, 4096)) {
                        output.write(buffer, 0, read);
                    }

                    output.flush();
                } catch (Exception e) {
                    // A write that fails part-way can leave a partial file; the next call sees
                    // that it exists and decides from its properties.
                    Log.d("", StringDecoder.decode(""));
                    e.printStackTrace();
                } finally {
                    try {
                        resource.close();
                        if (output != null) {
                            output.close();
                        }

                        Log.d("", name + StringResolver.resolve("") + target.exists());
                        Log.d("", name + StringDecoder.decode("") + target.length());
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("", StringResolver.resolve(""));
                    }

                    // Logged whether or not the write succeeded.
                    DebugLog.log("", StringDecoder.decode("") + name);
                }

            }
        }
    }

    /**
     * Newer layout. When the platform extracts native libraries to disk, updateLibraryFiles copies
     * them from the library directory. Otherwise the package manager leaves them inside the APK,
     * and resetLibrary rebuilds the files from the bundled archive. The installed library is
     * loaded afterwards if it exists.
     */
    public static void prepareLibraryFiles(Context context, boolean force) {
        if (extractsNativeLibs(context)) {
            updateLibraryFiles(context, force);
        } else {
            resetLibrary(context);
        }

        File library = new File(context.getFilesDir().getAbsolutePath() + File.separator + StringDecoder.decode("") + getConfig(context).getValue() + StringResolver.resolve(""));
        if (library.exists()) {
            SmartMedicJni.loadLibrary(library.getAbsolutePath());
        }

    }

    /**
     * Copies with a 40960-byte buffer and closes both streams on success, so callers must not use
     * them afterwards. If read or write throws, neither stream is closed here and the caller's
     * finally block must close them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[40960];

        for (int read = input.read(buffer); read != -1; read = input.read(buffer)) {
            output.write(buffer, 0, read);
        }

        output.flush();
        output.close();
        input.close();
    }

    /**
     * Replaces targetPath with a copy of sourcePath. The target is deleted first, so a missing
     * source leaves no target. Errors are printed and swallowed, and the caller cannot tell that
     * the copy failed.
     */
    public static void copyFile(String sourcePath, String targetPath) {
        File source = new File(sourcePath);
        File target = new File(targetPath);
        FileOutputStream output = null;
        FileInputStream input = null;

        try {
            target.delete();
            input = new FileInputStream(source);
            output = new FileOutputStream(target, false);
            copyStream(input, output);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            ZipUtils.closeInput(input);
            ZipUtils.closeOutput(output);
        }
    }

    /**
     * Returns false when the file is absent; when it exists, it returns the result of loading it,
     * so calling this also loads the library.
     */
    public static boolean hasLibraryFile(Context context) {
        Boolean result = Boolean.FALSE;
        File library = new File(context.getFilesDir().getAbsolutePath() + StringDecoder.decode("") + getConfig(context).getValue() + StringResolver.resolve(""));
        return library.exists() ? SmartMedicJni.loadLibrary(library.getAbsolutePath()) : result;
    }

    /**
     * Delegates to FileVerifier.verifyWithKey while holding loadLock and returns false on any
     * exception; the finally block still releases the lock on that early return.
     */
    public static boolean checkSignature(Context context, String first, String second, boolean flag) {
        loadLock.lock();

        boolean result;
        try {
            result = FileVerifier.verifyWithKey(context, first, second, flag);
        } catch (Exception e) {
            return false;
        } finally {
            if (loadLock.isHeldByCurrentThread()) {
                loadLock.unlock();
            }

        }

        return result;
    }

    /**
     * Returns TRUE only when the files directory exists, all seven files and the installed library
     * exist, and the bundled version is not newer. It then sets verified from verifyNativeLibs, or
     * to true when verifyOnLoad is off. The return value reflects only the file checks, so a
     * failed verification shows up only in verified.
     */
    public static Boolean isLibraryValid(Context context) {
        Boolean valid = Boolean.TRUE;
        String abiSuffix = Build.CPU_ABI.contains(StringResolver.resolve("")) ? StringDecoder.decode("") : "";
        String[] fileNames = new String[]{StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode("") + abiSuffix + StringResolver.resolve(""), StringDecoder.decode("")};
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        File filesDir = new File(context.getFilesDir().getAbsolutePath());
        if (!filesDir.exists()) {
            valid = Boolean.FALSE;
        }

        if (valid) {
            for (int index = 0; index < 7; ++index) {
                // Stops at the first missing file, since one is enough to make the result invalid.
                if (!new File(filesPath + fileNames[index]).exists()) {
                    valid = Boolean.FALSE;
                    break;
                }
            }

            if (valid && !new File(filesDir + StringResolver.resolve("") + getConfig(context).getValue() + StringDecoder.decode("")).exists()) {
                valid = Boolean.FALSE;
            }

            // There is no catch around this comparison, so a non-numeric value throws
            // NumberFormatException out of this method, and initialize rethrows it.
            if (valid && new File(StorageHelper.findLibraryDir(context) + StringResolver.resolve("")).exists()) {
                String currentValue = getConfig(context).getValue();
                String bundledValue = StorageHelper.readProperty(context, StorageHelper.findLibraryDir(context) + StringDecoder.decode(""), StringResolver.resolve(""));
                String trimmedValue = currentValue.replaceAll(StringDecoder.decode(""), "");
                // Example: a bundled 9 against a current 8 marks the install invalid so that
                // initialize prepares the files again.
                if (Integer.parseInt(bundledValue.replaceAll(StringResolver.resolve(""), "")) > Integer.parseInt(trimmedValue)) {
                    valid = Boolean.FALSE;
                }
            }
        }

        if (valid) {
            if (verifyOnLoad) {
                verified = FileVerifier.verifyNativeLibs(context, getConfig(context).getValue(), useNewLayout);
                return valid;
            }

            verified = true;
            return valid;
        }

        verified = false;
        return valid;
    }

    /**
     * Reinstalls from the bundled archive when needsUpdate says so or when any of eight files is
     * missing. The eighth file is the installed library named with the config value. Every missing
     * file is logged, because the loop does not stop at the first one.
     */
    private static void resetLibrary(Context context) {
        DebugLog.log("", StringDecoder.decode(""));
        boolean reinstall = false;
        if (needsUpdate(context)) {
            DebugLog.log("", StringResolver.resolve(""));
            reinstall = true;
        }

        String abiSuffix = Build.CPU_ABI.contains(StringDecoder.decode("")) ? StringResolver.resolve("") : "";
        String libraryName = StringDecoder.decode("") + getConfig(context).getValue() + StringResolver.resolve("");
        String[] fileNames = new String[]{StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve("") + abiSuffix + StringDecoder.decode(""), StringResolver.resolve(""), libraryName};

        for (String fileName : fileNames) {
            File file = new File(context.getFilesDir().getAbsolutePath() + File.separator + fileName);
            if (!file.exists()) {
                DebugLog.log("", fileName + StringDecoder.decode(""));
                reinstall = true;
            }
        }

        DebugLog.log("", StringResolver.resolve("") + reinstall);
        if (reinstall) {
            // Stale files are cleaned before extraction so the install starts from a cleared
            // state.
            StorageHelper.cleanStaleFiles(context);
            extractResource(context, StringDecoder.decode(""));
            installLibrary(context);
        }

    }

    /**
     * Like syncLibraryFiles, but it uses StorageHelper.appendFile and runs the version check only
     * when both the first installed file and a bundled marker exist. A null config value forces a
     * recopy. A bundled value that is not larger keeps the files, and a larger one forces a
     * recopy. On a parse failure resetLibrary runs and the copy loop still follows with forceCopy
     * unchanged.
     */
    private static void updateLibraryFiles(Context context, boolean forceCopy) {
        DebugLog.log("", StringResolver.resolve(""));
        String abiSuffix = "";
        if (Build.CPU_ABI.contains(StringDecoder.decode(""))) {
            abiSuffix = StringResolver.resolve("");
        }

        String[] sourceNames = new String[]{StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve("") + abiSuffix + StringDecoder.decode(""), StringResolver.resolve("")};
        String[] targetNames = new String[]{StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve(""), StringDecoder.decode(""), StringResolver.resolve("") + abiSuffix + StringDecoder.decode(""), StringResolver.resolve("")};
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        File target = new File(filesPath + targetNames[0]);
        File source = new File(StorageHelper.findLibraryDir(context) + StringDecoder.decode(""));
        if (target.exists() && source.exists()) {
            DebugLog.log("", StringResolver.resolve(""));
            String currentValue = getConfig(context).getValue();
            if (currentValue != null) {
                currentValue = currentValue.replaceAll(StringDecoder.decode(""), "");

                try {
                    String bundledValue = StorageHelper.readProperty(context, StorageHelper.findLibraryDir(context) + StringResolver.resolve(""), StringDecoder.decode("")).replaceAll(StringResolver.resolve(""), "");
                    DebugLog.log("", StringDecoder.decode("") + bundledValue + StringResolver.resolve("") + currentValue);
                    // Example: a bundled 7 against a current 7 keeps the files; 8 against 7 sets
                    // forceCopy.
                    if (Integer.parseInt(bundledValue) <= Integer.parseInt(currentValue)) {
                        DebugLog.log("", StringResolver.resolve(""));
                    } else {
                        DebugLog.log("", StringDecoder.decode(""));
                        forceCopy = true;
                    }
                } catch (RuntimeException e) {
                    // After this full reset the method continues into the copy loop below with
                    // forceCopy unchanged.
                    resetLibrary(context);
                }
            } else {
                forceCopy = true;
            }
        }

        File filesDir = new File(context.getFilesDir().getAbsolutePath());
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }

        boolean missing = false;

        for (int index = 0; index < 7; ++index) {
            source = new File(StorageHelper.findLibraryDir(context) + sourceNames[index]);
            target = new File(filesPath + targetNames[index]);
            if (forceCopy) {
                target.delete();
            }

            if (!target.exists() && source.exists()) {
                // index + 1 gives a 1-based position for the log.
                DebugLog.log("", StringDecoder.decode("") + (index + 1));
                StorageHelper.appendFile(source, target);
            } else if (!target.exists() && !source.exists()) {
                DebugLog.log("", StringResolver.resolve("") + (index + 1) + StringDecoder.decode(""));
                missing = true;
            }
        }

        source = new File(StorageHelper.findLibraryDir(context) + StringResolver.resolve("") + abiSuffix + StringDecoder.decode(""));
        target = new File(filesPath + StringResolver.resolve("") + getConfig(context).getValue() + StringDecoder.decode(""));
        DebugLog.log("", filesPath + StringResolver.resolve("") + getConfig(context).getValue() + StringDecoder.decode("") + target.exists());
        if (forceCopy) {
            target.delete();
        }

        if (!target.exists() && source.exists()) {
            StorageHelper.appendFile(source, target);
        } else if (!target.exists() && !source.exists()) {
            DebugLog.log("", StringResolver.resolve(""));
            extractResource(context, StringDecoder.decode(""));
            installLibrary(context);
            DebugLog.log("", StringResolver.resolve(""));
            return;
        }

        if (missing) {
            extractResource(context, StringDecoder.decode(""));
            installLibrary(context);
        }

        DebugLog.log("", StringResolver.resolve(""));
    }

    /**
     * Reads ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS for this package. Any exception defaults to
     * true, which sends prepareLibraryFiles down the copy path.
     */
    public static boolean extractsNativeLibs(Context context) {
        DebugLog.log("", StringDecoder.decode(""));

        try {
            ApplicationInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo;
            if ((info.flags & ApplicationInfo.FLAG_EXTRACT_NATIVE_LIBS) != 0) {
                DebugLog.log("", StringDecoder.decode(""));
                return true;
            }

            DebugLog.log("", StringResolver.resolve(""));
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

        return false;
    }

    /**
     * Without native-library extraction, or when the marker file is absent, the answer comes from
     * a substring test on the lower-cased CPU_ABI. When the marker exists, the result is the
     * marker's existence checked again.
     */
    public static boolean isLegacyAbi(Context context) {
        String abi;
        if (!extractsNativeLibs(context)) {
            abi = Build.CPU_ABI.toLowerCase();
            return abi.contains(StringResolver.resolve(""));
        } else {
            File marker = new File(StorageHelper.findLibraryDir(context) + StringDecoder.decode(""));
            if (!marker.exists()) {
                abi = Build.CPU_ABI.toLowerCase();
                return abi.contains(StringResolver.resolve(""));
            } else {
                return marker.exists();
            }
        }
    }

    /**
     * Returns true without locking when disabled. Otherwise it runs verifyInstalledFiles under
     * loadLock. On failure it makes the archive writable, writes it again, migrates it and returns
     * the second check's result. Any exception yields false.
     */
    public static boolean verifyLibrary(Context context, boolean enabled) {
        if (!enabled) {
            return true;
        } else {
            loadLock.lock();

            boolean result;
            try {
                result = FileVerifier.verifyInstalledFiles(context, enabled);
                DebugLog.log(StringDecoder.decode(""), StringResolver.resolve("") + result);
                if (!result) {
                    DebugLog.log(StringDecoder.decode(""), StringResolver.resolve(""));
                    String filesPath = context.getFilesDir().getAbsolutePath() + "";
                    File archive = new File(filesPath + StringDecoder.decode(""));
                    // setWritable(true, true) gives write permission back to the owner only,
                    // before the following steps write or delete files in this directory.
                    if (archive.exists() && !archive.canWrite()) {
                        archive.setWritable(true, true);
                    }

                    extractResource(context, StringResolver.resolve(""));
                    migrateLibrary(context);
                    result = FileVerifier.verifyInstalledFiles(context, enabled);
                    DebugLog.log(StringDecoder.decode(""), StringResolver.resolve("") + result);
                    return result;
                }
            } catch (Exception e) {
                return false;
            } finally {
                if (loadLock.isHeldByCurrentThread()) {
                    loadLock.unlock();
                }

            }

            return result;
        }
    }

    /**
     * Unzips the archive into the files directory and deletes it. It then replaces the installed
     * library with a copy of the bundled ABI library, named with the config value. On legacy-ABI
     * devices whose CPU_ABI lacks a given substring, it also replaces one more file with a copy of
     * an ABI-named source.
     */
    public static void installLibrary(Context context) {
        DebugLog.log("", StringDecoder.decode(""));
        String filesPath = context.getFilesDir().getAbsolutePath() + "";
        String abiSuffix = "";
        if (Build.CPU_ABI.contains(StringResolver.resolve(""))) {
            abiSuffix = StringDecoder.decode("");
        }

        // isLegacyAbi overrides the suffix chosen from CPU_ABI just above.
        if (isLegacyAbi(context)) {
            abiSuffix = StringResolver.resolve("");
        }

        File archive = new File(filesPath + StringDecoder.decode(""));
        if (Config.debugLogging) {
            Log.d("", StringResolver.resolve("") + filesPath + StringDecoder.decode(""));
        }

        if (Config.debugLogging) {
            Log.d("", StringResolver.resolve("") + archive.exists());
        }

        DebugLog.log("", StringDecoder.decode("") + archive.exists());
        File filesDir = new File(context.getFilesDir().getAbsolutePath());
        new ZipUtils();
        FileInputStream archiveInput = null;

        try {
            // Opening the stream works as an existence check: FileNotFoundException skips the
            // unzip, and the archive delete below still runs.
            archiveInput = new FileInputStream(archive);
            ZipUtils.unzip(archive.getAbsolutePath(), filesDir.getAbsolutePath());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            StorageHelper.closeQuietly(archiveInput);
        }

        // Deleted whether or not the unzip ran, so the next install needs extractResource to write
        // the archive again.
        archive.delete();
        getConfig(context).getValue();
        File bundledLibrary = new File(filesPath + StringResolver.resolve("") + abiSuffix + StringDecoder.decode(""));
        File installedLibrary = new File(filesPath + StringResolver.resolve("") + getConfig(context).getValue() + StringDecoder.decode(""));
        // The installed library is deleted first so that the copy below runs on every install; if
        // the delete fails, the copy is skipped.
        if (installedLibrary.exists()) {
            installedLibrary.delete();
        }

        if (!installedLibrary.exists() && bundledLibrary.exists()) {
            FileInputStream input = null;
            FileOutputStream output;
            try {
                input = new FileInputStream(bundledLibrary);
                output = new FileOutputStream(installedLibrary, false);
            } catch (IOException e) {
                output = null;
            }

            try {
                if (output != null) {
                    copyStream(input, output);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                ZipUtils.closeInput(input);
                ZipUtils.closeOutput(output);
            }

            if (Config.debugLogging) {
                Log.d("", StringResolver.resolve("") + filesPath + StringDecoder.decode("") + abiSuffix + StringResolver.resolve("") + bundledLibrary.exists());
            }
        }

        File legacySource = new File(filesPath + StringDecoder.decode("") + abiSuffix + StringResolver.resolve(""));
        // The remaining steps run only on legacy-ABI devices whose CPU_ABI lacks the substring
        // tested here.
        if (Build.CPU_ABI.contains(StringDecoder.decode("")) || !isLegacyAbi(context)) {
            return;
        }

        File legacyTarget = new File(filesPath + StringResolver.resolve(""));
        if (Config.debugLogging) {
            Log.d("", StringDecoder.decode("") + filesPath + StringResolver.resolve("") + legacyTarget.exists());
        }

        // Deleting first makes the copy below always replace the existing file.
        if (legacyTarget.exists()) {
            legacyTarget.delete();
        }

        if (Config.debugLogging) {
            Log.d("", StringDecoder.decode("") + filesPath + StringResolver.resolve("") + legacyTarget.exists());
        }

        if (Config.debugLogging) {
            Log.d("", StringDecoder.decode("") + filesPath + StringResolver.resolve("") + legacySource.exists());
        }

        if (!legacyTarget.exists() && legacySource.exists()) {
            FileInputStream input = null;
            FileOutputStream output = null;
            try {
                input = new FileInputStream(legacySource);
                output = new FileOutputStream(legacyTarget, false);
            } catch (IOException e) {
                // a stream that failed to open stays null
            }

            try {
                if (output != null) {
                    copyStream(input, output);
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                ZipUtils.closeInput(input);
                ZipUtils.closeOutput(output);
            }

            if (Config.debugLogging) {
                Log.d("", StringDecoder.decode("") + filesPath + StringResolver.resolve("") + getConfig(context).getValue() + StringDecoder.decode("") + legacyTarget.exists());
            }
        }

        DebugLog.log("", StringResolver.resolve(""));
    }

    @SneakyThrows
    public static void initialize(Context context) {
        if (!initialized) {
            if (Config.forceFlag) {
                loadLibrary(context);
                return;
            }

            try {
                // The lock is taken inside the try, so the finally block checks
                // isHeldByCurrentThread; this avoids an IllegalMonitorStateException if lock()
                // itself fails.
                loadLock.lock();
                if (Config.debugLogging) {
                    Log.d("", StringResolver.resolve("") + useNewLayout + StringDecoder.decode(""));
                }

                // Thanks to short-circuit evaluation, isLibraryValid runs only while verified is
                // false, and it also updates verified.
                if (!verified && !isLibraryValid(context)) {
                    // Uses force false here, unlike loadStatus, so existing targets are kept
                    // unless a version check forces a recopy.
                    prepareLibrary(context, Boolean.FALSE);
                }

                // loadStatus is called only when nothing is loaded yet; any nonzero status (1 or
                // 2) becomes an exception that clears initialized.
                if (!SmartMedicJni.loaded && loadStatus(context) != 0) {
                    throw new Exception(StringResolver.resolve(""));
                }

                if (Config.debugLogging) {
                    Log.d("", StringDecoder.decode(""));
                }

                initialized = true;
            } catch (Exception e) {
                initialized = false;
                e.printStackTrace();
                throw e;
            } finally {
                if (loadLock.isHeldByCurrentThread()) {
                    loadLock.unlock();
                }

            }

            // Logged only on the locked path; the forced path returns before reaching it.
            Log.d("", StringResolver.resolve(""));
        }
    }
}
