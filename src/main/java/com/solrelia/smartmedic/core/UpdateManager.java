/*
 * Checks whether newer signature databases or a newer scan engine are on offer, downloads and
 * unpacks them, validates them, and writes the new version values into the persisted settings.
 * Results reach the user as message codes 7 to 14 sent to a handler bound to the main looper. Two
 * maps are shared by all methods: settings, loaded by the constructor and reloaded by getValue and
 * getName, and info, loaded lazily by stop(). hasPermission and isClosed read info without loading
 * it, so checkLicense, verify or ensureReady must run first. A static running flag keeps isReady,
 * hasPermission and isClosed from overlapping.
 */
package com.solrelia.smartmedic.core;

import app.nativeloader.DebugLog;
import app.nativeloader.DeviceException;
import app.nativeloader.Monitor;
import app.nativeloader.NativeLibLoader;
import app.nativeloader.ZipUtils;
import app.patch.MessageLogger;
import app.patch.PatchDataException;
import app.patch.PatchException;
import app.patch.PatchUpdater;
import app.patch.ProgressListener;
import crypto.rsa.DerReader;
import crypto.rsa.DerValue;
import crypto.rsa.XorStringDecoderB;
import crypto.rsa.XorStringDecoderC;
import validation.FileValidator;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.bitdefender.antimalware.BDOfflineAVSDK;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.Map;

/**
 * Drives the database and scan engine updates of SmartMedic and reports
 * their outcome through a handler on the main thread.
 *
 * @see SmartMedicJni
 * @see ConfigStore
 * @see NativeLibLoader
 */
public final class UpdateManager implements Monitor, ProgressListener {
    /**
     * Holds a scanner instance only while isReady reads values from it; it is set back to null
     * before isReady saves the settings.
     */
    BDOfflineAVSDK avSdk;
    Context context;
    /**
     * Persists single properties through saveProperty, unlike settings, which is saved as a whole
     * map through StorageHelper.saveProperties.
     */
    ConfigStore store;
    NetworkChecker checker;
    /**
     * Static, so it is shared by every instance. isReady, hasPermission and isClosed set it on
     * entry and clear it in their finally blocks. While it is set, a second call returns true at
     * once and does no work.
     */
    static boolean running = false;

    /**
     * Replaced by a new PatchUpdater on each isReady call that gets past the marker check.
     */
    PatchUpdater downloader;

    /**
     * Static and shared by all instances. setName writes it, and the handler shows it for messages
     * 7 and 8.
     */
    private static String statusText = "";
    /**
     * Static base address that isReady combines with an architecture name. setPath or setLevel
     * change it, and the constructor fills it only while it is still null.
     */
    private static String dirPath;
    /**
     * Set to true at the end of the constructor's setup; isReady returns false while it is false.
     */
    boolean initialized;

    /**
     * Update info map filled by stop(). It stays null until a load succeeds, and checkLicense and
     * verify treat an empty map as no usable info.
     */
    Map info = null;
    /**
     * Persisted settings map. getValue and getName replace it with a fresh load, while getLabel
     * reads it as it is.
     */
    Map settings = null;

    int state = 0;

    Map cache = null;
    CacheFileManager loader;
    /**
     * Built by the constructor and bound to the main looper; every sender still checks it for
     * null.
     */
    UiHandler messageHandler = null;
    /**
     * Static target for progress messages from postProgress and report. While it is null, those
     * messages are not delivered.
     */
    static Handler mainHandler;

    /** UI handler for update progress and status messages. */
    final class UiHandler extends Handler {
        /**
         * Runs handleMessage on the given looper; the constructor passes the main looper when it
         * is built off the main thread.
         */
        public UiHandler(Looper looper) {
            super(looper);
        }

        /**
         * Binds to the looper of the calling thread; the constructor uses this form only when it
         * is already on the main thread.
         */
        public UiHandler() {
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            DebugLog.log("", XorStringDecoderB.decode(""));

            // Codes sent by this class: 12 when info is missing or empty, 13 when it is empty and
            // the last status code matches, 11 when an engine download fails, 10 when no patch
            // file could be fetched, 8 when the version window has passed or validation returned
            // -308, 14 with any other negative validation code, and 9 when nothing was done. Codes
            // 10 to 12 are only logged, and only with debugLogging on.
            switch (message.what) {
                case 7:
                case 8:
                    String info = statusText;

                    // Status text of five characters or fewer, including the initial empty value,
                    // is replaced by a fixed message. For example, "Done" (4 characters) is
                    // replaced, while "Updated" (7) is shown as is.
                    if (statusText.length() <= 5) {
                        info = DerValue.decode("");
                    }

                    Toast.makeText(context, info, Toast.LENGTH_SHORT).show();
                    break;

                case 9:
                    Toast.makeText(context, XorStringDecoderB.decode(""), Toast.LENGTH_SHORT).show();
                    break;

                case 10:
                    if (Config.debugLogging) {
                        Log.e("", DerValue.decode(""));
                    }
                    break;

                case 11:
                case 12:
                    if (Config.debugLogging) {
                        Log.e("", XorStringDecoderB.decode(""));
                    }
                    break;

                case 13:
                    Toast.makeText(context, DerValue.decode(""), Toast.LENGTH_SHORT).show();
                    break;

                case 14:
                    // message.obj must be an Integer. hasPermission and isClosed send it through
                    // Message.obtain with Integer.valueOf of the validation code, and it is
                    // unboxed here.
                    int errorCode = (Integer) message.obj;
                    String errorMsg = XorStringDecoderB.decode("") + errorCode + DerValue.decode("");
                    Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    /**
     * Reloads the stored settings and returns one of their values.
     *
     * @return the stored value
     */
    @Override
    public String getValue() {
        DebugLog.log("", XorStringDecoderB.decode(""));
        // Replaces the settings field with a fresh load, so entries put into the old map but not
        // yet saved are lost. hasPermission and isClosed save their changes before calling this.
        settings = loader.loadSettingsMap(context);
        DebugLog.log("", XorStringDecoderC.a("") + (String) settings.get(XorStringDecoderB.decode("")));
        return (String) settings.get(XorStringDecoderC.a(""));
    }

    /**
     * Loads the update info map through the cache file manager.
     */
    @Override
    public void stop() {
        DebugLog.log("", XorStringDecoderC.a(""));

        // On any exception the stack trace is printed and info keeps its previous value, which is
        // null on the first load; callers re-check info for null afterwards.
        try {
            info = loader.unpackAndLoad(context);
            if (info != null) {
                DebugLog.log("", XorStringDecoderB.decode("") + info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the version from the update info with the stored one.
     *
     * @return {@code false} only if the update info holds a higher number
     * @throws DeviceException if version retrieval fails
     */
    @Override
    public boolean checkLicense() throws DeviceException {
        if (Config.debugLogging) {
            Log.d("", XorStringDecoderC.a(""));
        }

        // Loads info on demand; the second null check below covers a load that failed or returned
        // null.
        if (info == null) {
            stop();
        }

        if (info == null) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(12);
            }
            return true;
        }

        // An empty info map is reported as message 13 when the last stored status code matches a
        // fixed value, otherwise as message 12. Either way the method returns true.
        if (info.isEmpty() && StorageHelper.getLastStatusCode().equals(XorStringDecoderB.decode(""))) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(13);
            }
            return true;
        }

        if (info.isEmpty()) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(12);
            }
            return true;
        }

        String localVersion;
        String remoteVersion;

        try {
            // Here localVersion is taken from the info map through getLocalVersion, and
            // remoteVersion from freshly reloaded settings through getValue.
            localVersion = getLocalVersion();
            remoteVersion = getValue();

            if (Config.debugLogging) {
                Log.d("", XorStringDecoderC.a("") + localVersion);
                Log.d("", XorStringDecoderB.decode("") + remoteVersion);
            }
        } catch (DeviceException e) {
            e.printStackTrace();
            // Rethrown as a new DeviceException; the original is only printed and is not attached
            // as the cause.
            throw new DeviceException("");
        }

        // Equal strings end the check with true before any number parsing.
        if (localVersion.equals(remoteVersion)) {
            if (Config.debugLogging) {
                Log.d("", XorStringDecoderC.a(""));
            }
            return true;
        }

        if (Config.debugLogging) {
            Log.d("", XorStringDecoderB.decode(""));
        }

        // One fixed value of the info version also returns true without any parsing.
        if (localVersion.equals(XorStringDecoderC.a(""))) {
            return true;
        }

        try {
            // replaceAll treats its first argument as a regular expression, so every match is
            // removed, and what remains must be plain decimal digits for parseInt. Text that is
            // not a number throws NumberFormatException, which this method does not catch.
            String cleanLocal = localVersion.replaceAll(XorStringDecoderB.decode(""), "");
            String cleanRemote = remoteVersion.replaceAll(XorStringDecoderC.a(""), "");

            if (Config.debugLogging) {
                Log.d("", XorStringDecoderB.decode("") + cleanLocal);
                Log.d("", XorStringDecoderC.a("") + cleanRemote);
            }

            // Example: cleanLocal "7124" and cleanRemote "7119" give 7124 > 7119, so the method
            // returns false. "7119" against "7124", or two equal numbers, fall through to true.
            if (Integer.parseInt(cleanLocal) > Integer.parseInt(cleanRemote)) {
                DebugLog.log("", XorStringDecoderB.decode(""));
                return false;
            }

            DebugLog.log("", XorStringDecoderC.a(""));
        } catch (NullPointerException e) {
        }

        return true;
    }

    /**
     * Compares the version from the update info with the one in the stored
     * settings.
     *
     * @return {@code false} only if the update info holds a higher number
     * @throws DeviceException if version retrieval fails
     */
    @Override
    public boolean verify() throws DeviceException {
        if (Config.debugLogging) {
            Log.d("", XorStringDecoderB.decode(""));
        }

        // Same flow as checkLicense, with the same message codes 12 and 13 for missing or empty
        // info.
        if (info == null) {
            stop();
        }

        if (info == null) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(12);
            }
            return true;
        }

        if (info.isEmpty() && StorageHelper.getLastStatusCode().equals(XorStringDecoderC.a(""))) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(13);
            }
            return true;
        }

        if (info.isEmpty()) {
            if (messageHandler != null) {
                messageHandler.sendEmptyMessage(12);
            }
            return true;
        }

        if (Config.debugLogging) {
            Log.d("", XorStringDecoderB.decode("") + settings);
            Log.d("", XorStringDecoderC.a("") + info);
        }

        String localVersion;
        String remoteVersion;

        try {
            // Unlike checkLicense, the stored value comes from getLabel, which does not reload
            // settings, so it is compared with the map as last loaded or last changed in memory.
            localVersion = getRemoteVersion();
            remoteVersion = getLabel();

            if (Config.debugLogging) {
                Log.d("", XorStringDecoderB.decode("") + localVersion);
                Log.d("", XorStringDecoderC.a("") + remoteVersion);
            }
        } catch (DeviceException e) {
            e.printStackTrace();
            throw new DeviceException("");
        }

        if (localVersion.equals(remoteVersion)) {
            if (Config.debugLogging) {
                Log.d("", XorStringDecoderB.decode(""));
            }
            return true;
        }

        if (Config.debugLogging) {
            Log.d("", XorStringDecoderC.a(""));
        }

        if (localVersion.equals(XorStringDecoderB.decode(""))) {
            return true;
        }

        try {
            String cleanLocal = localVersion.replaceAll(XorStringDecoderC.a(""), "");
            String cleanRemote = remoteVersion.replaceAll(XorStringDecoderB.decode(""), "");

            if (Config.debugLogging) {
                Log.d("", XorStringDecoderC.a("") + cleanLocal);
                Log.d("", XorStringDecoderB.decode("") + cleanRemote);
            }

            // The larger number on the info side is the only way this method returns false.
            // Parsing and null handling match checkLicense.
            if (Integer.parseInt(cleanLocal) > Integer.parseInt(cleanRemote)) {
                return false;
            }
        } catch (NullPointerException e) {
        }

        return true;
    }

    /**
     * Resets the database by restoring from backup.
     */
    @Override
    public void reset() {
        DebugLog.log("", XorStringDecoderC.a(""));
        // Delegates to the cache file manager and reports nothing back.
        loader.restoreBackupFile(context);
    }

    /**
     * Asks the network checker whether the network can be reached.
     *
     * @return the checker's answer
     */
    @Override
    public boolean isRunning() {
        if (Config.debugLogging) {
            Log.d("", XorStringDecoderC.a(""));
        }
        return checker.isNetworkReachable();
    }

    /**
     * Downloads the scan engine, loads it once to read its version and
     * expiry date and stores both in the settings. Running out of memory
     * while updating writes a marker file that makes later calls give up.
     *
     * @return {@code true} if the engine was prepared or another update is
     *         already running
     */
    @Override
    public boolean isReady() {
        // Returns true while another update holds the flag, so callers cannot tell a skipped run
        // from a finished one.
        if (running) {
            return true;
        }
        running = true;
        try {
            // This return and every other one pass through the outer finally, which clears running
            // again.
            if (!initialized) {
                return false;
            }

            FileInputStream fis = null;
            BufferedInputStream bis = null;
            ObjectInputStream ois = null;
            try {
                String dirName = context.getFilesDir().getAbsolutePath() + "";
                File dir = new File(dirName);
                dir.mkdirs();
                String dbPath = dirName + XorStringDecoderC.a("");
                File file = new File(dbPath);

                // The file only exists after an earlier run ran out of memory inside runUpdate. If
                // its first stored object reads as the marker text, the method gives up with false
                // before downloading anything.
                if (file.exists()) {
                    fis = new FileInputStream(dbPath);
                    bis = new BufferedInputStream(fis);
                    ois = new ObjectInputStream(bis);

                    Object readObj = ois.readObject();
                    String status = readObj.toString();

                    if (XorStringDecoderB.decode("").equals(status)) {
                        try {
                            fis.close();
                            bis.close();
                            ois.close();
                        } catch (Exception e) {
                            e.getMessage();
                        }
                        return false;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) fis.close();
                    if (bis != null) bis.close();
                    if (ois != null) ois.close();
                } catch (Exception e) {
                    e.getMessage();
                }
            }

            // targetName is the engine destination below the files directory. workDirName, in the
            // cache directory, serves as the downloader's scratch space and as the scanner's work
            // directory.
            String targetName = context.getApplicationContext().getFilesDir().getPath() + XorStringDecoderC.a("");
            String workDirName = context.getApplicationContext().getCacheDir()
                    .getAbsolutePath();

            StorageHelper.fetchRemoteConfig(targetName + XorStringDecoderB.decode(""));

            String archName;
            // Build.CPU_ABI decides between two architecture names. The chosen name is appended to
            // dirPath to form the download base address below.
            if (Build.CPU_ABI.contains(XorStringDecoderC.a(""))) {
                archName = XorStringDecoderB.decode("");
            } else {
                archName = XorStringDecoderC.a("");
            }

            DebugLog.log(null, XorStringDecoderB.decode("") + dirPath + archName);
            downloader = new PatchUpdater();
            // A logger and log level 3 are attached only when Config.cacheEnabled is set;
            // otherwise the downloader logs nothing here.
            if (Config.cacheEnabled) {
                downloader.setLogLevel(3);
                downloader.setLogger(new MessageLogger() {
                    @Override
                    public void log(String line) {
                        DebugLog.log(DerReader.decode(""), line);
                    }
                });
            }
            downloader.setDestDir(targetName);
            // Passing this as listener routes the downloader's progress callbacks to report().
            downloader.setProgressListener(this);
            try {
                // A base address rejected with PatchDataException ends the run with false.
                downloader.setBaseUrlAndAuth(dirPath + archName, null);
            } catch (PatchDataException e) {
                e.printStackTrace();
                return false;
            }

            downloader.setWorkDir(workDirName);

            // OutOfMemoryError is caught here on purpose so the marker file can be written. Each
            // later isReady call then stops at the marker check, and nothing in this class deletes
            // the file.
            try {
                downloader.runUpdate();
            } catch (PatchDataException e) {
                e.printStackTrace();
                return false;
            } catch (OutOfMemoryError e) {
                FileOutputStream fos = null;
                BufferedOutputStream bos = null;
                ObjectOutputStream oos = null;
                try {
                    String dirName = context.getFilesDir().getAbsolutePath() + "";
                    File dir = new File(dirName);
                    dir.mkdirs();
                    String dbPath = dirName + XorStringDecoderC.a("");
                    File file = new File(dbPath);

                    if (!file.exists()) {
                        file.createNewFile();
                    }

                    fos = new FileOutputStream(dbPath);
                    bos = new BufferedOutputStream(fos);
                    oos = new ObjectOutputStream(bos);

                    // The marker is a serialized string, matching the readObject and toString
                    // comparison at the top of the method.
                    oos.writeObject(XorStringDecoderB.decode(""));
                    oos.flush();
                } catch (IOException ioe) {
                    // writing the marker is best effort
                } finally {
                    try {
                        if (oos != null) oos.close();
                        if (bos != null) bos.close();
                        if (fos != null) fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                return false;
            }

            try {
                // Loads the freshly downloaded engine from targetName. Two values are read from
                // the SDK's static methods and put into settings, the second formatted as text
                // with SimpleDateFormat.
                avSdk = StorageHelper.initScanner(context, targetName,
                        workDirName);

                settings.put(XorStringDecoderC.a(""), BDOfflineAVSDK.c());
                String expiryText = new SimpleDateFormat(
                        XorStringDecoderB.decode("")).format(BDOfflineAVSDK.b());
                settings.put(XorStringDecoderC.a(""), expiryText);
                if (Config.debugLogging) {
                    Log.d("", XorStringDecoderB.decode("")
                            + settings.get(XorStringDecoderC.a("")));
                    Log.d("", XorStringDecoderB.decode("")
                            + expiryText);
                }

                // After this static call avSdk is cleared, so no scanner instance outlives the
                // method. The settings are saved only after that.
                BDOfflineAVSDK.a();
                avSdk = null;

                StorageHelper.saveProperties(context,
                        XorStringDecoderC.a(""), settings);
            } catch (PatchException e) {
                e.printStackTrace();
                return false;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
                return false;
            }
        } finally {
            running = false;
        }

        return true;
    }

    /**
     * Reloads the stored settings and returns one of their values.
     *
     * @return the stored value
     */
    @Override
    public String getName() {
        DebugLog.log("", XorStringDecoderB.decode(""));
        settings = loader.loadSettingsMap(context);
        DebugLog.log("", XorStringDecoderC.a("") + settings.get(XorStringDecoderB.decode("")));
        return (String) settings.get(XorStringDecoderC.a(""));
    }

    /**
     * Returns a value of the already loaded settings.
     *
     * @return the stored value
     */
    @Override
    public String getLabel() {
        DebugLog.log("", XorStringDecoderB.decode(""));
        DebugLog.log("", XorStringDecoderC.a("") + (String) settings.get(XorStringDecoderB.decode("")));
        return (String) settings.get(XorStringDecoderC.a(""));
    }

    /**
     * Constructs a new UpdateManager with the given Android context.
     *
     * Loads persisted settings, network checker, and marks as initialized.
     *
     * @param context the Android context
     */
    public UpdateManager(Context context) {
        // Order matters here. store is loaded first, with any failure only printed. Then the
        // static dirPath gets a default if still null, then loader and checker are built,
        // initialized is set, settings are loaded, and the handler is created last.
        this.context = context;

        store = new ConfigStore();
        try {
            store.loadProperties(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (dirPath == null) {
            dirPath = "";
        }

        DebugLog.log("", XorStringDecoderC.a("") + Config.optionKey);
        DebugLog.log("", XorStringDecoderB.decode("") + Config.optionValue);

        loader = new CacheFileManager();

        checker = new NetworkChecker(context);
        initialized = true;

        DebugLog.log("", XorStringDecoderC.a(""));
        loadSettings();

        // Both branches bind the handler to the main looper, so Toasts are always shown on the
        // main thread, whichever thread creates the manager.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            messageHandler = new UiHandler();
        } else {
            messageHandler = new UiHandler(Looper.getMainLooper());
        }
    }

    /**
     * Loads the settings map through the cache file manager.
     */
    private void loadSettings() {
        DebugLog.log("", XorStringDecoderC.a(""));
        try {
            // If loading fails, the exception is printed and settings stays null for a new
            // instance; later map accesses on settings then fail.
            settings = loader.loadSettingsMap(context);
            DebugLog.log("", XorStringDecoderB.decode("") + settings);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a progress update to the UI handler.
     *
     * @param name    update name
     * @param current current progress
     * @param total   total progress
     */
    public static void postProgress(String name, int current, int total) {
        // The long cast keeps current * 100 from overflowing int for large files. For example,
        // 30,000,000 bytes times 100 is 3,000,000,000, above Integer.MAX_VALUE. Example: current
        // 512 and total 2048 give 51200 / 2048 = 25 percent. A total of zero throws
        // ArithmeticException.
        int percent = (int) ((long) current * 100L / (long) total);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        // The bundle carries percent, current and total under three keys. The message's what stays
        // 0, so it matches none of UiHandler's cases.
        bundle.putInt(XorStringDecoderB.decode(""), percent);
        bundle.putInt(XorStringDecoderC.a(""), current);
        bundle.putInt(XorStringDecoderB.decode(""), total);
        msg.obj = bundle;
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        } else {
            DebugLog.log("", XorStringDecoderC.a(""));
        }
    }

    /**
     * Sets the status text for update progress messages.
     *
     * @param label the status text
     */
    @Override
    public void setName(String label) {
        // Static, so the text is shared by all instances until the next call.
        statusText = label;
    }

    /**
     * Sets the base address the scan engine is downloaded from.
     *
     * @param path the base address
     */
    @Override
    public void setPath(String path) {
        // Static, so the address applies to the next isReady of any instance until setPath or
        // setLevel changes it again.
        dirPath = path;
        DebugLog.log(null, XorStringDecoderC.a("") + dirPath);
    }

    /**
     * Checks if the network is available for database operations.
     *
     * @return {@code true} if the network is available
     */
    @Override
    public boolean isEnabled() {
        if (Config.debugLogging) {
            Log.d("", XorStringDecoderB.decode(""));
        }
        return checker.isOnline();
    }

    /**
     * Checks the versions, downloads and unpacks the signature archives,
     * verifies them and installs the new database file.
     *
     * @return {@code false} if the new database was installed, {@code true}
     *         otherwise
     * @throws DeviceException if a network or security error occurs
     */
    @Override
    public boolean hasPermission() throws DeviceException {
        // Same reentry guard as isReady: a call during another update returns true at once.
        if (running) {
            return true;
        }
        running = true;
        try {
            DebugLog.log("", XorStringDecoderB.decode(""));

            String tempDir = context.getFilesDir().getAbsolutePath() + "";
            String localArch;

            // localArch, chosen by whether Build.CPU_ABI contains a fixed text, becomes part of
            // the extracted signature and database file names below.
            if (Build.CPU_ABI.contains(XorStringDecoderC.a(""))) {
                localArch = XorStringDecoderB.decode("");
            } else {
                localArch = "";
            }

            // deviceInfo is inserted into the names of both engine downloads.
            String deviceInfo = StorageHelper.getCpuArchitecture(context);

            boolean verified = false;
            // -999 marks that no validation ran. Later checks act on a negative code only when it
            // differs from -999.
            int callbackResult = -999;

            // Validation runs only when NativeLibLoader.checked is set and the local config file
            // exists. A code of zero or more defers the verdict to isValid, a negative code leaves
            // verified false, and any exception also leaves it false.
            if (NativeLibLoader.checked) {
                String configDb = context.getFilesDir().getAbsolutePath() + "" + StorageHelper.getConfigUrl() + XorStringDecoderC.a("");
                File localableDb = new File(configDb);
                FileValidator dbContext = FileValidator.getInstance(context);
                DebugLog.log("", XorStringDecoderB.decode("") + localableDb.exists());
                if (localableDb.exists()) {
                    try {
                        String rawString = StorageHelper.readFileText(localableDb);
                        callbackResult = dbContext
                                .validate(rawString);
                        DebugLog.log("", XorStringDecoderC.a("") + callbackResult);
                        if (callbackResult >= 0) {
                            verified = dbContext.isValid();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // a failure during the check leaves the database unverified
                        verified = false;
                    }
                }
                DebugLog.log("", XorStringDecoderB.decode("") + verified);
            }

            // remoteVersion comes from settings, the other four values from info. info must
            // already be loaded, otherwise info.get throws NullPointerException.
            String remoteVersion = (String) settings.get(XorStringDecoderC.a(""));
            String remoteLabel = (String) info.get(XorStringDecoderB.decode(""));
            String localVersion = (String) info.get(XorStringDecoderC.a(""));
            String appLabel = (String) info.get(XorStringDecoderB.decode(""));
            String targetVersion = (String) info.get(XorStringDecoderC.a(""));
            if (Config.debugLogging) {
                Log.d("", XorStringDecoderB.decode("") + remoteVersion);
                Log.d("", XorStringDecoderC.a("") + remoteLabel);
                Log.d("", XorStringDecoderB.decode("") + localVersion);
                Log.d("", XorStringDecoderC.a("") + appLabel);
                Log.d("", XorStringDecoderB.decode("") + targetVersion);
                Log.d("", XorStringDecoderC.a("") + StorageHelper.getLastModified());
            }

            // option_check opens a second way to update: the info value equals Config.optionKey,
            // even without a validated config file.
            boolean option_check = localVersion.equals(Config.optionKey);
            DebugLog.log("", XorStringDecoderB.decode("") + option_check);

            boolean outdated = false;
            if (option_check == true) {
                // With the last-modified value L, the option path stays open only if appLabel <= L
                // <= targetVersion. Example: appLabel 100, targetVersion 200 and L 150 keep it
                // open, while L 250 sets outdated and closes it. Any non-numeric value throws
                // NumberFormatException out of the method.
                if ((Integer.parseInt(appLabel) > Integer.parseInt(StorageHelper.getLastModified())) || (Integer.parseInt(targetVersion) < Integer.parseInt(StorageHelper.getLastModified()))) {
                    DebugLog.log("", XorStringDecoderC.a(""));
                    outdated = true;
                    option_check = false;
                }
            }
            DebugLog.log("", XorStringDecoderB.decode("") + option_check);

            if (verified || option_check == true) {
                // Both downloads use Config.engineUrl. The remote name is built from remoteLabel
                // and deviceInfo, and the second argument is the local name.
                File archiveFile = StorageHelper
                        .downloadFile(context, Config.engineUrl,
                                remoteLabel + XorStringDecoderC.a("") + deviceInfo + XorStringDecoderB.decode(""),
                                remoteLabel + XorStringDecoderC.a(""));

                File manifestFile = StorageHelper
                        .downloadFile(context, Config.engineUrl,
                                remoteLabel + XorStringDecoderB.decode("") + deviceInfo + XorStringDecoderC.a(""),
                                remoteLabel + XorStringDecoderB.decode(""));

                // A missing archive or manifest sends message 11 and returns true; each missing
                // file is logged by name.
                if (archiveFile == null || manifestFile == null) {
                    if (archiveFile == null) {
                        DebugLog.log("", XorStringDecoderC.a("") + remoteLabel
                                + XorStringDecoderB.decode("") + deviceInfo + XorStringDecoderC.a(""));
                    }
                    if (manifestFile == null) {
                        DebugLog.log("", XorStringDecoderB.decode("") + remoteLabel + XorStringDecoderC.a("")
                                + deviceInfo + XorStringDecoderB.decode(""));
                    }
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(11);
                    }
                    return true;
                }

                DebugLog.log("", XorStringDecoderC.a("") + archiveFile.getAbsolutePath());
                DebugLog.log("", XorStringDecoderB.decode("") + manifestFile.getAbsolutePath());

                String dirName = tempDir + XorStringDecoderC.a("");
                File dir = new File(dirName);
                if (!dir.exists()) {
                    dir.mkdir();
                }

                // Both files are moved into the dirName subdirectory and unpacked there, so every
                // later path is built from dirName.
                File archiveDestin = new File(dirName + File.separator + remoteLabel + XorStringDecoderB.decode(""));
                File manifestDestin = new File(dirName + File.separator + remoteLabel + XorStringDecoderC.a(""));
                archiveFile.renameTo(archiveDestin);
                manifestFile.renameTo(manifestDestin);

                // An unpack failure deletes the downloaded files and returns true with no message.
                try {
                    ZipUtils.unzip(archiveDestin.getAbsolutePath(), archiveDestin.getParentFile().getAbsolutePath());
                    ZipUtils.unzip(manifestDestin.getAbsolutePath(), manifestDestin.getParentFile().getAbsolutePath());
                    archiveFile.delete();
                    manifestFile.delete();
                } catch (Exception e) {
                    e.printStackTrace();
                    archiveFile.delete();
                    manifestFile.delete();
                    return true;
                }

                File destSignatureName = new File(dirName + File.separator + XorStringDecoderB.decode("") + localArch + XorStringDecoderC.a(""));
                File destDatabaseName = new File(dirName + File.separator + XorStringDecoderB.decode("") + localArch + XorStringDecoderC.a(""));

                // Checks the extracted signature and database files against each other using the
                // current layout flag. On failure the whole extraction directory is cleared and
                // true is returned.
                boolean isSignatureValid = NativeLibLoader.checkSignature(context,
                        destSignatureName.getAbsolutePath(),
                        destDatabaseName.getAbsolutePath(),
                        NativeLibLoader.useNewLayout);
                DebugLog.log("", XorStringDecoderB.decode("") + isSignatureValid);
                if (!isSignatureValid) {
                    StorageHelper.clearDirectory(dirName);
                    return true;
                }

                // When this call on the signature file returns false, the same call is made on a
                // path built from tempDir and the stored version, the directory is cleared and
                // true is returned.
                boolean isValid = SmartMedicJni.e(destSignatureName.getAbsolutePath());
                DebugLog.log("", XorStringDecoderC.a("") + isValid);
                if (!isValid) {
                    SmartMedicJni.e(tempDir + XorStringDecoderB.decode("") + remoteVersion + XorStringDecoderC.a(""));
                    StorageHelper.clearDirectory(dirName);
                    return true;
                }

                // Records the date, moves the signature file to a name built from remoteLabel, and
                // puts three info values into settings. settings is saved before getValue is
                // called, because getValue reloads settings from storage and would otherwise drop
                // the new entries.
                try {
                    store.saveProperty(context, XorStringDecoderB.decode(""),
                            StorageHelper.getCurrentDate());

                    DebugLog.log("", XorStringDecoderC.a("") + getValue());
                    File targetDb = new File(tempDir + XorStringDecoderB.decode("") + remoteLabel + XorStringDecoderC.a(""));
                    DebugLog.log("", XorStringDecoderB.decode(""));
                    DebugLog.log("", XorStringDecoderC.a("") + destSignatureName.getAbsolutePath());
                    DebugLog.log("", XorStringDecoderB.decode("") + targetDb.getAbsolutePath());
                    destSignatureName.renameTo(targetDb);
                    settings.put(XorStringDecoderC.a(""), remoteLabel);
                    settings.put(XorStringDecoderB.decode(""), appLabel);
                    settings.put(XorStringDecoderC.a(""), targetVersion);

                    StorageHelper.saveProperties(context, XorStringDecoderB.decode(""),
                            settings);
                    store.saveProperty(context, XorStringDecoderC.a(""),
                            getValue());
                    DebugLog.log("", XorStringDecoderB.decode("") + targetDb.getAbsolutePath());
                    DebugLog.log("", XorStringDecoderC.a("") + remoteVersion);
                    DebugLog.log("", XorStringDecoderB.decode("") + remoteLabel);

                    // Removes the file named after the version stored before this update, if it
                    // exists.
                    File timestampFile = new File(tempDir + XorStringDecoderC.a("") + remoteVersion + XorStringDecoderB.decode(""));
                    if (timestampFile.exists()) {
                        timestampFile.delete();
                    }

                    StorageHelper.clearDirectory(dirName);
                } catch (DeviceException e) {
                    e.printStackTrace();
                    throw new DeviceException("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return false;
            }

            // A validation that ran and returned a negative code is reported: -308 as message 8,
            // any other code as message 14 with the code attached. The method then returns true.
            if (callbackResult != -999 && callbackResult < 0) {
                if (callbackResult == -308) {
                    if (messageHandler != null) {
                        messageHandler.sendEmptyMessage(8);
                    }
                } else if (messageHandler != null) {
                    messageHandler.sendMessage(Message.obtain(messageHandler, 14, Integer.valueOf(callbackResult)));
                }
                return true;
            }

            // Reached when neither path allowed an update: a closed version window gives message
            // 8, otherwise message 9.
            if (outdated) {
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(8);
                }
            } else if (messageHandler != null) {
                messageHandler.sendEmptyMessage(9);
            }
            return true;
        } finally {
            running = false;
        }
    }

    /**
     * Sets the update addresses below the given base address.
     *
     * @param url the base address
     */
    @Override
    public void setTag(String url) {
        // url gets a fixed suffix appended if it does not already end with it, then three global
        // Config addresses are derived from it. engineUrl is used by hasPermission and patchUrl by
        // isClosed.
        if (!url.endsWith("")) {
            url = url + "";
        }
        Config.commonUrl = url + XorStringDecoderB.decode("");
        Config.patchUrl = url + XorStringDecoderC.a("");
        Config.engineUrl = url + XorStringDecoderB.decode("");
    }

    /**
     * Selects the engine download base address for the given mode.
     *
     * @param mode 1, 2 or 3; other values keep the current address
     */
    @Override
    public void setLevel(int mode) {
        // Modes 1 to 3 each assign a fixed base address. Any other value leaves dirPath unchanged
        // but still logs it.
        if (mode == 1) {
            dirPath = "";
        } else if (mode == 2) {
            dirPath = "";
        } else if (mode == 3) {
            dirPath = "";
        }
        DebugLog.log(null, XorStringDecoderB.decode("") + dirPath);
    }

    /**
     * Posts the download progress in percent to the UI handler.
     *
     * @param name    update name
     * @param current current progress
     * @param total   total progress
     */
    @Override
    public void report(String name, int current, int total) {
        // Same percent formula as postProgress, but the bundle carries only the percent. The
        // downloader calls this because isReady registers this object as its progress listener.
        int percent = (int) ((long) current * 100L / (long) total);
        Message msg = new Message();
        Bundle bundle = new Bundle();
        bundle.putInt(XorStringDecoderC.a(""), percent);
        msg.obj = bundle;
        if (mainHandler != null) {
            mainHandler.sendMessage(msg);
        }
    }

    /**
     * Downloads and unpacks the database patches (base and update, or the
     * update only) and stores the new versions in the settings.
     *
     * @return {@code false} if a patch was installed, {@code true} otherwise
     */
    @Override
    public boolean isClosed() {
        // Same reentry guard as isReady and hasPermission.
        if (running) {
            return true;
        }
        running = true;
        try {
            DebugLog.log("", XorStringDecoderB.decode(""));
            DebugLog.log("", XorStringDecoderC.a("") + StorageHelper.getLastModified());

            boolean hasPermission = false;
            int callbackResult = -999;

            if (NativeLibLoader.checked) {
                String configDb = context.getFilesDir().getAbsolutePath() + "" + StorageHelper.getConfigUrl() + XorStringDecoderB.decode("");
                File localableDb = new File(configDb);
                FileValidator dbContext = FileValidator.getInstance(context);
                DebugLog.log("", XorStringDecoderC.a("") + localableDb.exists());
                if (localableDb.exists()) {
                    try {
                        String rawString = StorageHelper.readFileText(localableDb);
                        callbackResult = dbContext
                                .validate(rawString);
                        // The flag first reflects whether the code is non-negative, then isValid
                        // decides. An exception resets it to false.
                        hasPermission = callbackResult >= 0;
                        DebugLog.log("", XorStringDecoderB.decode("") + callbackResult);
                        if (callbackResult >= 0) {
                            hasPermission = dbContext.isValid();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        hasPermission = false;
                    }
                }
                DebugLog.log("", XorStringDecoderC.a("") + hasPermission);
            }

            // Reads info directly, so it must have been loaded by an earlier version check,
            // otherwise NullPointerException follows.
            String remoteLabel = (String) info.get(XorStringDecoderB.decode(""));
            String localVersion = (String) info.get(XorStringDecoderC.a(""));
            String appLabel = (String) info.get(XorStringDecoderB.decode(""));
            String targetVersion = (String) info.get(XorStringDecoderC.a(""));
            if (Config.debugLogging) {
                Log.d("", XorStringDecoderB.decode("") + remoteLabel);
                Log.d("", XorStringDecoderC.a("") + localVersion);
                Log.d("", XorStringDecoderB.decode("") + appLabel);
                Log.d("", XorStringDecoderC.a("") + targetVersion);
            }

            boolean option_check = localVersion.equals(Config.optionKey);
            DebugLog.log("", XorStringDecoderB.decode("") + option_check);

            boolean outdated = false;
            if (option_check == true) {
                // Same version window as in hasPermission: with appLabel 100 and targetVersion
                // 200, a last-modified value of 250 sets outdated and turns the option path off.
                if ((Integer.parseInt(appLabel) > Integer.parseInt(StorageHelper.getLastModified())) || (Integer.parseInt(targetVersion) < Integer.parseInt(StorageHelper.getLastModified()))) {
                    DebugLog.log("", XorStringDecoderC.a(""));
                    outdated = true;
                    option_check = false;
                }
            }
            DebugLog.log("", XorStringDecoderB.decode("") + option_check);

            if (hasPermission || option_check == true) {
                // When the first-update flag is set, the patch name is plain remoteLabel;
                // otherwise a fixed suffix is added to it.
                boolean freshInstall = PrefsHelper.isFirstUpdate(context);
                DebugLog.log("", XorStringDecoderB.decode("") + freshInstall);
                String baseUrl = remoteLabel + (freshInstall ? "" : XorStringDecoderC.a(""));

                File baseFile;
                File engineFile;
                boolean baseInstalled;

                // With the new layout, a full base archive is tried first. If it is missing, the
                // first-update flag is set and a second try uses plain remoteLabel, which forces
                // freshInstall for the rest of the run.
                if (NativeLibLoader.useNewLayout) {
                    DebugLog.log("", XorStringDecoderB.decode("") + baseUrl + XorStringDecoderC.a(""));
                    baseFile = StorageHelper
                            .downloadFile(context, Config.patchUrl, baseUrl + XorStringDecoderB.decode(""),
                                    baseUrl + XorStringDecoderC.a(""));
                    if (baseFile == null) {
                        PrefsHelper.setFirstUpdate(context, true);
                        DebugLog.log("", XorStringDecoderB.decode("") + remoteLabel + XorStringDecoderC.a(""));
                        baseFile = StorageHelper
                                .downloadFile(context, Config.patchUrl, remoteLabel + XorStringDecoderB.decode(""),
                                        remoteLabel + XorStringDecoderC.a(""));
                        baseUrl = remoteLabel;
                        freshInstall = true;
                    }

                    // If no base archive could be fetched, a stale local file is deleted and the
                    // patch archive is downloaded instead; baseInstalled false later triggers the
                    // database copy.
                    if (baseFile == null) {
                        File staleFile = new File(context.getFilesDir().getAbsolutePath() + ""
                                + baseUrl + XorStringDecoderB.decode(""));
                        if (staleFile.exists()) {
                            staleFile.delete();
                        }
                        DebugLog.log("", XorStringDecoderC.a("") + baseUrl + XorStringDecoderB.decode(""));
                        engineFile = StorageHelper
                                .downloadFile(context, Config.patchUrl, baseUrl
                                        + XorStringDecoderC.a(""), baseUrl + XorStringDecoderB.decode(""));
                        baseInstalled = false;
                    } else {
                        engineFile = baseFile;
                        baseInstalled = true;
                    }
                } else {
                    // The old layout fetches a single archive and always treats it as a base
                    // install.
                    engineFile = StorageHelper
                            .downloadFile(context, Config.patchUrl, baseUrl
                                            + XorStringDecoderC.a(""),
                                    baseUrl + XorStringDecoderB.decode(""));
                    baseInstalled = true;
                }

                if (engineFile != null) {
                    DebugLog.log("", XorStringDecoderC.a("")
                            + engineFile.getAbsolutePath());

                    // The unpack runs while holding SmartMedicJni.jniLock, so code taking the same
                    // lock cannot run during it. dbLoaded is cleared in finally after every write,
                    // whether the unpack succeeded or not.
                    SmartMedicJni.jniLock.lock();
                    try {
                        // A fresh install unpacks the whole archive; otherwise only one named
                        // entry is extracted.
                        if (freshInstall) {
                            ZipUtils.unzip(engineFile.getAbsolutePath(),
                                    engineFile.getParentFile().getAbsolutePath());
                        } else {
                            ZipUtils.unzipEntry(engineFile.getAbsolutePath(),
                                    engineFile.getParentFile().getAbsolutePath(), XorStringDecoderB.decode(""));
                        }
                    } catch (Exception e) {
                        // Unpack failures are only printed; the method carries on and can still
                        // report success.
                        e.printStackTrace();
                    } finally {
                        SmartMedicJni.jniLock.unlock();
                        SmartMedicJni.dbLoaded = false;
                    }

                    engineFile.delete();

                    if (!baseInstalled) {
                        // Without a base archive, the current database file is copied to one of
                        // two target names, chosen by freshInstall, under the same lock.
                        String currentDbFilePath = context.getFilesDir().getAbsolutePath() + XorStringDecoderC.a("");
                        String absolutePath = context.getFilesDir().getAbsolutePath();
                        String newDbFilePath = freshInstall
                                ? absolutePath + XorStringDecoderB.decode("")
                                : absolutePath + XorStringDecoderC.a("");

                        SmartMedicJni.jniLock.lock();
                        try {
                            NativeLibLoader.copyFile(currentDbFilePath, newDbFilePath);
                        } finally {
                            SmartMedicJni.jniLock.unlock();
                            SmartMedicJni.dbLoaded = false;
                        }
                    }

                    try {
                        // The three new values are saved before getValue reloads settings, so the
                        // reload sees them. The update date is written to store afterwards.
                        settings.put(XorStringDecoderB.decode(""), remoteLabel);
                        settings.put(XorStringDecoderC.a(""), appLabel);
                        settings.put(XorStringDecoderB.decode(""), targetVersion);

                        StorageHelper.saveProperties(context, XorStringDecoderC.a(""), settings);
                        getValue();
                        store.saveProperty(context, XorStringDecoderB.decode(""),
                                StorageHelper.getCurrentDate());

                        File updateFile;
                        // With the new layout and a base archive installed, one patch name is
                        // tried first and a second is the fallback. Without a base archive, the
                        // fallback name is used directly.
                        if (NativeLibLoader.useNewLayout) {
                            File patchFile;
                            if (baseInstalled) {
                                patchFile = StorageHelper
                                        .downloadFile(context, Config.patchUrl, baseUrl
                                                        + XorStringDecoderC.a(""),
                                                baseUrl + XorStringDecoderB.decode(""));
                            } else {
                                patchFile = null;
                            }
                            if (patchFile == null) {
                                updateFile = StorageHelper
                                        .downloadFile(context, Config.patchUrl,
                                                baseUrl + XorStringDecoderC.a(""),
                                                baseUrl + XorStringDecoderB.decode(""));
                            } else {
                                updateFile = patchFile;
                            }
                        } else {
                            updateFile = StorageHelper
                                    .downloadFile(context, Config.patchUrl, baseUrl
                                            + XorStringDecoderC.a(""), baseUrl + XorStringDecoderB.decode(""));
                        }

                        // A missing update file is not an error: the base result already installed
                        // stands. Otherwise it is unpacked and copied with the same lock and flag
                        // handling as the first archive.
                        if (updateFile != null) {
                            SmartMedicJni.jniLock.lock();
                            try {
                                if (freshInstall) {
                                    ZipUtils
                                            .unzip(updateFile.getAbsolutePath(),
                                                    updateFile.getParentFile()
                                                            .getAbsolutePath());
                                } else {
                                    ZipUtils
                                            .unzipEntry(updateFile.getAbsolutePath(),
                                                    updateFile.getParentFile()
                                                            .getAbsolutePath(),
                                                    XorStringDecoderC.a(""));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                SmartMedicJni.jniLock.unlock();
                                SmartMedicJni.dbLoaded = false;
                            }

                            updateFile.delete();

                            if (!baseInstalled) {
                                String currentDbFilePath = context.getFilesDir().getAbsolutePath() + XorStringDecoderB.decode("");
                                String absolutePath = context.getFilesDir().getAbsolutePath();
                                String newDbFilePath = freshInstall
                                        ? absolutePath + XorStringDecoderC.a("")
                                        : absolutePath + XorStringDecoderB.decode("");

                                SmartMedicJni.jniLock.lock();
                                try {
                                    NativeLibLoader.copyFile(currentDbFilePath,
                                            newDbFilePath);
                                } finally {
                                    SmartMedicJni.jniLock.unlock();
                                    SmartMedicJni.dbLoaded = false;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The first-update flag is cleared only after an install attempt; false tells
                    // the caller a patch was installed.
                    PrefsHelper.setFirstUpdate(context, false);
                    DebugLog.log("", XorStringDecoderC.a(""));
                    return false;
                }

                // No archive could be fetched at all: message 10 is sent, the first-update flag is
                // cleared, and the method falls through to the final return true.
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(10);
                }

                PrefsHelper.setFirstUpdate(context,
                        false);
            } else {
                // Same reporting as in hasPermission: -308 gives message 8, other negative codes
                // give message 14, then the version window decides between messages 8 and 9.
                if (callbackResult != -999 && callbackResult < 0) {
                    if (callbackResult == -308) {
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(8);
                        }
                    } else if (messageHandler != null) {
                        messageHandler.sendMessage(Message.obtain(messageHandler, 14, Integer.valueOf(callbackResult)));
                    }
                } else {
                    if (outdated) {
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(8);
                        }
                    } else {
                        if (messageHandler != null) {
                            messageHandler.sendEmptyMessage(9);
                        }
                    }
                }

                DebugLog.log("", XorStringDecoderC.a(""));
                return true;
            }
        } catch (Throwable e) {
            DebugLog.log("", XorStringDecoderC.a(""));
            throw e;
        } finally {
            running = false;
        }

        // Reached only when no engine file was downloaded on the update path.
        DebugLog.log("", XorStringDecoderB.decode(""));
        return true;
    }

    /**
     * Returns a version value of the update info.
     *
     * @return the version string
     * @throws DeviceException if the network is not available
     */
    public String getLocalVersion() throws DeviceException {
        DebugLog.log("", XorStringDecoderB.decode(""));
        // Throws DeviceException while offline, and loads info when it is still null.
        ensureReady();
        DebugLog.log("", XorStringDecoderC.a("")
                + (String) info.get(XorStringDecoderB.decode("")));
        return (String) info.get(XorStringDecoderC.a(""));
    }

    /**
     * Returns a version value of the update info.
     *
     * @return the version string
     * @throws DeviceException if the network is not available
     */
    public String getRemoteVersion() throws DeviceException {
        DebugLog.log("", XorStringDecoderB.decode(""));
        ensureReady();
        DebugLog.log("", XorStringDecoderC.a("") + (String) info.get(XorStringDecoderB.decode("")));
        return (String) info.get(XorStringDecoderC.a(""));
    }

    /**
     * Ensures the network is online and the update info is loaded.
     *
     * @throws DeviceException if offline
     */
    void ensureReady() throws DeviceException {
        DebugLog.log("", XorStringDecoderB.decode(""));
        // info is loaded only when it is null; an already loaded map is not refreshed. Offline,
        // the method throws before touching info.
        if (checker.isOnline()) {
            if (info == null) {
                stop();
            }
        } else {
            throw new DeviceException(XorStringDecoderC.a(""));
        }
    }
}
