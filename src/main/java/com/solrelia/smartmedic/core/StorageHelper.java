/*
 * Handles the file and network work of the update manager: it downloads files and a remote
 * configuration over HTTP(S), reads and writes Java properties files under the app's files
 * directory, decodes a hex and XOR-coded setting for the scanner, and removes leftover files.
 * downloadFile is the main path: it streams a URL into a local file and stores the HTTP status and
 * a date taken from a response header in static fields, which getLastStatusCode and
 * getLastModified return later. fetchRemoteConfig loads properties from the common URL and hands
 * two of them, or Config defaults, to writeProperties. Every method is static, and the only shared
 * state is the XOR key and the two download fields. Most failures are logged and turned into a
 * null, empty or unchanged result; readProperty and readResourceProperty instead rethrow them as
 * RuntimeException.
 */
package com.solrelia.smartmedic.core;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import app.nativeloader.DebugLog;
import app.nativeloader.NativeLibLoader;
import app.nativeloader.ZipUtils;

import com.bitdefender.antimalware.BDOfflineAVSDK;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import app.patch.PatchException;
import strings.StringCipher;
import strings.StringDecoder;

public abstract class StorageHelper {

    /**
     * Key used by readSecretValue for xorBytes; its bytes come from getBytes with the platform
     * default charset.
     */
    private static String xorKey = "";
    /**
     * Set by downloadFile: lastModified before the body is read, and lastStatusCode only after the
     * body was read without a timeout or protocol error. After a failed download the two can
     * therefore describe different requests.
     */
    private static String lastStatusCode, lastModified;

    /**
     * Returns the status as decimal text, so 200 becomes "200"; it is null until some download has
     * reached that point.
     */
    public static String getLastStatusCode() {
        return lastStatusCode;
    }

    public static void setLastStatusCode(final String lastStatusCode) {
        StorageHelper.lastStatusCode = lastStatusCode;
    }
    /**
     * Builds a new SimpleDateFormat on each call, so no formatter is shared between threads.
     */
    public static String getCurrentDate() {
        final SimpleDateFormat sdf = new SimpleDateFormat(StringDecoder.decode(""));
        return sdf.format(new Date());
    }
    /**
     * Tries up to four candidate folders in order, and moves on only while the candidate path plus
     * a suffix does not exist: a path built from the package name, the files directory with part
     * of its path removed, the native library directory, then a fixed path. The last candidate is
     * returned without an existence check, and the value returned is the folder path without the
     * suffix.
     */
    public static String findLibraryDir(final Context ctx) {
        String libraryFolderPath = StringDecoder.decode("") + ctx.getPackageName() + StringCipher.decrypt("");
        File libraryDir = new File(libraryFolderPath + StringDecoder.decode(""));
        DebugLog.log(StringCipher.decrypt(""), libraryFolderPath + StringDecoder.decode("") + libraryDir.exists());
        if (!libraryDir.exists()) {
            libraryFolderPath = ctx.getFilesDir().getAbsolutePath().replace(StringCipher.decrypt(""), "") + StringDecoder.decode("");
            libraryDir = new File(libraryFolderPath + StringCipher.decrypt(""));
            DebugLog.log(StringDecoder.decode(""), libraryFolderPath + StringCipher.decrypt("") + libraryDir.exists());
        }
        if (!libraryDir.exists()) {
            libraryFolderPath = getNativeLibraryDir(ctx);
            libraryDir = new File(libraryFolderPath + StringDecoder.decode(""));
            DebugLog.log(StringCipher.decrypt(""), libraryFolderPath + StringDecoder.decode("") + libraryDir.exists());
        }
        if (!libraryDir.exists()) {
            libraryFolderPath = StringCipher.decrypt("");
            libraryDir = new File(libraryFolderPath + StringDecoder.decode(""));
            DebugLog.log(StringCipher.decrypt(""), libraryFolderPath + StringDecoder.decode("") + libraryDir.exists());
        }
        DebugLog.log(StringCipher.decrypt(""), StringDecoder.decode("") + libraryFolderPath);
        return libraryFolderPath;
    }
    /**
     * Deletes only the plain files directly inside the folder, then the folder itself. File.delete
     * fails on a folder that is not empty, so a folder that still holds subfolders stays; a
     * missing path does nothing.
     */
    public static void clearDirectory(String filePath) {
        File targetDir = new File(filePath);
        if (!targetDir.exists()) {
            return;
        }
        try {
            // listFiles returns null for a path that is not a directory; the exception that
            // follows is swallowed by the empty catch, and the folder delete below still runs.
            File[] files = targetDir.listFiles();
            for (final File file : files) {
                if (!file.isDirectory()) {
                    file.delete();
                }
            }
        } catch (Exception e) {
        }
        targetDir.delete();
    }
    /**
     * Passes the context, folder, file name and a secret to the static SDK call, then returns the
     * instance created before that call. readSecretValue derives the secret from onDemandDir plus
     * a suffix and adds a suffix of its own.
     */
    public static BDOfflineAVSDK initScanner(Context appContext, String onDemandDir, String fileName) throws PatchException {
        BDOfflineAVSDK scanner = new BDOfflineAVSDK();
        BDOfflineAVSDK.d(appContext, onDemandDir, fileName, readSecretValue(onDemandDir + StringDecoder.decode("")));
        return scanner;
    }
    /**
     * Downloads settingsUrl + fileVersion into the files directory under fileName and returns that
     * file, or null on any failure. The two URL parts are joined as plain text, so settingsUrl
     * must end exactly where fileVersion should begin.
     */
    public static File downloadFile(Context ctx, String settingsUrl, String fileVersion, String fileName) {
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            String libraryPath = ctx.getFilesDir().getAbsolutePath() + "";
            new File(libraryPath).mkdirs();
            String filePath = libraryPath + fileName;
            URL fileUrl = new URL(settingsUrl + fileVersion);
            HttpURLConnection urlConnection = (HttpURLConnection) fileUrl.openConnection();
            urlConnection.setRequestMethod(StringCipher.decrypt(""));
            urlConnection.setDoInput(true);
            // The connect timeout is fixed at 3000 ms. The read timeout is Config.retryCount
            // seconds, so a count of 5 gives 5 * 1000 = 5000 ms; a count of 0 or less falls back
            // to 60000 ms.
            urlConnection.setConnectTimeout(3000);
            if (Config.retryCount > 0) {
                Integer val = (Long.valueOf(Config.retryCount * 1000L)).intValue();
                urlConnection.setReadTimeout(val);
            } else {
                urlConnection.setReadTimeout(60000);
            }
            // For HTTPS URLs that contain a marker, a fresh SSLContext for a named protocol is
            // installed, with a fallback protocol if the first is not available. init with three
            // nulls uses the platform's default key managers, trust managers and random source.
            if (urlConnection instanceof HttpsURLConnection && settingsUrl.contains(StringDecoder.decode(""))) {
                SSLContext sslcontext;
                try {
                    sslcontext = SSLContext.getInstance(StringCipher.decrypt(""));
                } catch (Exception eee) {
                    sslcontext = SSLContext.getInstance(StringDecoder.decode(""));
                }
                sslcontext.init(null, null, null);
                ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslcontext.getSocketFactory());
            }
            // An error status is only logged here and the download goes on. For codes of 400 and
            // up, HttpURLConnection.getInputStream throws, which lands in the outer catch and
            // gives a null result.
            if (urlConnection.getResponseCode() >= 400) {
                Log.d(StringCipher.decrypt(""), StringDecoder.decode("") + urlConnection.getResponseCode());
                if (urlConnection.getErrorStream() != null) {
                    InputStreamReader errorStream = new InputStreamReader(urlConnection.getErrorStream(), StringCipher.decrypt(""));
                    BufferedReader errorBufReader = new BufferedReader(errorStream);
                    String errorLine;
                    while ((errorLine = errorBufReader.readLine()) != null) {
                        Log.d(StringDecoder.decode(""), StringCipher.decrypt("") + errorLine);
                    }
                } else {
                    Log.d(StringDecoder.decode(""), StringCipher.decrypt(""));
                }
            }
            // When the header is missing this is null and the Date parse below throws; the outer
            // catch turns that into a null result.
            String lastModifiedDate = urlConnection.getHeaderField(StringDecoder.decode(""));
            SimpleDateFormat sdf = new SimpleDateFormat(StringCipher.decrypt(""));
            setLastModified(sdf.format(new Date(lastModifiedDate)));
            File outputFile = new File(filePath);
            outputStream = new FileOutputStream(outputFile);
            inputStream = new BufferedInputStream(urlConnection.getInputStream());
            // Copies in 1024-byte chunks and flushes after each one. bytesRead counts the bytes
            // written so the total can be checked against the declared length.
            byte[] buffer = new byte[1024];
            int n, bytesRead = 0;
            long startTime = System.currentTimeMillis();
            try {
                while ((n = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, n);
                    outputStream.flush();
                    bytesRead += n;
                    // Progress is posted only when scanning is enabled and the URL contains one of
                    // two markers. The total passed is the declared content length, which is -1
                    // when the server sends none.
                    if (Config.scanEnabled) {
                        if (settingsUrl.contains(StringDecoder.decode("")) || settingsUrl.contains(StringCipher.decrypt(""))) {
                            UpdateManager.postProgress("", bytesRead, urlConnection.getContentLength());
                        }
                    }
                }
            } catch (SocketTimeoutException socketTimeout) {
                // A read timeout or protocol error in the middle of the body closes both streams
                // and returns null. The part already written stays in the file, and lastStatusCode
                // is not updated.
                DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt("") + (System.currentTimeMillis() - startTime));
                try {
                    outputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            } catch (ProtocolException proto) {
                DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt(""));
                try {
                    outputStream.close();
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }
            if (Config.debugLogging) {
                Log.d(StringDecoder.decode(""), StringCipher.decrypt("") + urlConnection.getResponseCode());
            }
            setLastStatusCode(Integer.toString(urlConnection.getResponseCode()));
            // The body counts as complete when the declared length is unknown (-1) or equals the
            // bytes read, and the status is not 404. With a declared 2048 bytes, reading 2048
            // succeeds, while reading 1500 returns null.
            boolean success = (urlConnection.getContentLength() == -1 || bytesRead == urlConnection.getContentLength()) && urlConnection.getResponseCode() != 404;
            // The streams are closed here and again in the finally block; the second close has no
            // effect on a closed stream.
            outputStream.close();
            inputStream.close();
            if (success) {
                return outputFile;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (outputStream != null)
                    outputStream.close();
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Returns Config.optionValue, which saveProperties uses to name the file it removes.
     */
    public static String getConfigUrl(){
        return Config.optionValue;
    }

    /**
     * Picks an ABI name. The legacy check from NativeLibLoader wins first, then Build.CPU_ABI is
     * tested against two substrings in order, so the first match decides; anything else gets the
     * fallback name.
     */
    public static String getCpuArchitecture(Context appContext){
        if(NativeLibLoader.isLegacyAbi(appContext)){
            return StringDecoder.decode("");
        }
        String abiValue = Build.CPU_ABI;
        if (abiValue.contains(StringCipher.decrypt(""))) {
            return StringDecoder.decode("");
        } else{
            if (abiValue.contains(StringCipher.decrypt(""))) {
                return StringDecoder.decode("");
            }
        }
        return StringCipher.decrypt("");
    }

    /**
     * Function to get the value from a properties file
     *
     * @param ctx Application context
     * @param filePath Properties file to read
     * @param key Key to read
     * @return The value stored for the key
     */
    public static String readProperty(final Context ctx, String filePath, String key) {
        // Loads the whole file at filePath, used as given and not resolved against the directory
        // created below, and returns the value for key, or null when the key is absent. Every load
        // failure, including a missing file, is rethrown as a RuntimeException without the
        // original cause.
        final Properties config = new Properties();
        FileInputStream fileInput = null;
        try {
            String directoryPath = ctx.getFilesDir().getAbsolutePath() + "";
            new File(directoryPath).mkdirs();
            File file = new File(filePath);
            fileInput = new FileInputStream(filePath);
            config.load(fileInput);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            throw new RuntimeException();
        } catch (IllegalStateException isEx) {
            isEx.printStackTrace();
            throw new RuntimeException();
        } catch (FileNotFoundException fnfEx) {
            fnfEx.printStackTrace();
            throw new RuntimeException();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            throw new RuntimeException();
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (Exception is) {
                }
            }
        }
        return config.getProperty(key);
    }

    /**
     * Function to read the whole content of a file and return it as a string
     *
     * @param fileObj -> The file to read
     * @return -> The file contents
     * @throws IOException
     */
    public static String readFileText(File fileObj) throws IOException {
        // Lines are appended without separators, so a file holding "a" and "b" on two lines gives
        // "ab"; bytes are decoded with the platform default charset.
        FileInputStream fIn = new FileInputStream(fileObj);
        BufferedReader myReader = new BufferedReader(new InputStreamReader(fIn));
        String aDataRow = "";
        StringBuilder aBuffer = new StringBuilder();
        while ((aDataRow = myReader.readLine()) != null) {
            aBuffer.append(aDataRow);
        }
        myReader.close();
        return aBuffer.toString();
    }

    /**
     * Function to read a hex-encoded value from a properties file, or the default one,
     * and decode it with the XOR key
     *
     * @param onDemandDir The path the properties file name is appended to
     * @return A string with the decoded value
     */
    public static String readSecretValue(String onDemandDir) {
        // The file name is onDemandDir plus a fixed suffix. If the file exists, the hex value
        // comes from one of its properties, or from Config.pkgFilter when that property is absent;
        // if the file does not exist, Config.pkgFilter is used directly. An I/O error while
        // loading returns the empty string.
        final String fileName = onDemandDir + StringCipher.decrypt("");
        File file = new File(fileName);
        DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt("") + file.exists());
        if (file.exists()) {
            try {
                Properties properties = new Properties();
                FileInputStream propsInput = new FileInputStream(fileName);
                try {
                    properties.load(propsInput);
                } finally {
                    closeQuietly(propsInput);
                }
                String primarySetting = properties.getProperty(StringDecoder.decode(""));
                DebugLog.log(StringCipher.decrypt(""), StringDecoder.decode("") + primarySetting);
                if (primarySetting == null) {
                    primarySetting = Config.pkgFilter;
                }
                // BigInteger.toByteArray drops leading zero bytes and adds a 0x00 sign byte when
                // the top bit is set: "0041" gives the single byte 0x41, and "ff" gives 0x00 0xff.
                // Text that is not valid hex throws NumberFormatException, which is not caught
                // here.
                BigInteger valueDecoded = new BigInteger(primarySetting, 16);
                byte[] secondarySetting = valueDecoded.toByteArray();
                byte[] decoded = xorBytes(secondarySetting, xorKey.getBytes());
                // The XOR result is decoded with the default charset, and trim removes leading and
                // trailing characters up to U+0020.
                return new String(decoded).trim();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException i) {
                i.printStackTrace();
            }
        } else {
            BigInteger valueDecoded = new BigInteger(Config.pkgFilter, 16);
            byte[] secondarySetting = valueDecoded.toByteArray();
            byte[] decoded = xorBytes(secondarySetting, xorKey.getBytes());
            return new String(decoded).trim();
        }
        return "";
    }

    /** Function to load a properties file from the library folder
     *
     * @param ctx Application context
     * @param fileName The name of the properties file to read
     * @return The loaded properties, empty if the file does not exist
     */
    public static Map loadProperties(final Context ctx, String fileName){
        // Reads the files directory + fileName + a suffix into a Properties object, returned as a
        // Map. A missing file is logged and gives an empty map; a read error is logged, and any
        // entries parsed before it stay in the map.
        FileInputStream fileInput = null;
        Properties properties = null;
        try {
            final String libraryPath = ctx.getFilesDir().getAbsolutePath() + "";
            new File(libraryPath).mkdirs();
            final String filePath = libraryPath + fileName + StringDecoder.decode("");
            File file = new File(filePath);
            properties = new Properties();
            if(file.exists()) {
                fileInput = new FileInputStream(filePath);
                properties.load(fileInput);
            } else{
                DebugLog.log(StringCipher.decrypt(""), filePath + StringDecoder.decode(""));
            }
        } catch (IllegalStateException isEx) {
            isEx.printStackTrace();
        } catch (FileNotFoundException fnfEx) {
            fnfEx.printStackTrace();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            if (fileInput != null) {
                try {
                    fileInput.close();
                } catch (Exception is) {
                }
            }
        }
        return properties;
    }


    /**
     * Clean up a fixed set of leftover files and any matching files in the files directory
     *
     * @param appContext Application context
     */
    public static void cleanStaleFiles(final Context appContext) {
        final File libFolder = new File(appContext.getFilesDir().getAbsolutePath());
        if (!libFolder.exists()) {
            // Creating the folder here keeps listFiles below from returning null for a missing
            // directory.
            libFolder.mkdirs();
        }
        // First pass: each of these six names is deleted from the files directory if present. The
        // second pass then deletes every plain file whose name contains a marker; folders are
        // never touched.
        final String[] libFiles = {
                StringCipher.decrypt(""),
                StringDecoder.decode(""),
                StringCipher.decrypt(""),
                StringDecoder.decode(""),
                StringCipher.decrypt(""),
                StringDecoder.decode("")};
        for(int index = 0; index < libFiles.length; index++){
            final String prodName = libFiles[index];
            final File file = new File(appContext.getFilesDir().getAbsolutePath() + File.separator + prodName);
            if (file.exists()) {
                DebugLog.log(StringCipher.decrypt(""), StringDecoder.decode("") + prodName);
                file.delete();
            }
        }
        File[] listOfFiles = libFolder.listFiles();
        for (final File file : listOfFiles) {
            if (!file.isDirectory()) {
                if (file.getName().contains(StringCipher.decrypt(""))) {
                    DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt("") + file.getName());
                    file.delete();
                }
            }
        }

    }

    /**
     * Function to merge values into a properties file in the files directory
     *
     * @param ctx Application context
     * @param prefix The name prefix of the properties file
     * @param metadata The values to store
     */
    public static void saveProperties(final Context ctx, String prefix, Map metadata) {
        // Merges metadata into the properties file at the files directory + prefix + a suffix.
        // Existing entries are loaded first, each metadata key then overwrites or adds its entry,
        // and keys not in metadata are kept. Values must be Strings: any other type throws
        // ClassCastException, which is not caught here.
        String libraryPath = ctx.getFilesDir().getAbsolutePath() + "";
        new File(libraryPath).mkdirs();
        String filePath = libraryPath + prefix + StringDecoder.decode("");
        File file = new File(filePath);
        Properties properties = new Properties();
        InputStream is = null;
        FileOutputStream fop = null;
        try {
            if (file.exists()) {
                is = new FileInputStream(filePath);
                properties.load(is);
            }
            // The file is rewritten after each key, so at the end it holds every loaded entry plus
            // all of metadata; with an empty map nothing is written. For example, a file with a=1
            // merged with {a=2, b=3} ends as a=2, b=3.
            Object[] keys = metadata.keySet().toArray();
            for (int i = 0; i < metadata.size(); i++) {
                properties.setProperty(keys[i].toString(), (String) metadata.get(keys[i].toString()));
                fop = new FileOutputStream(filePath);
                try {
                    properties.store(fop, "");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ZipUtils.closeOutput(fop);
                }
            }
            // After the merge, a file named from getConfigUrl plus a suffix is deleted if present;
            // this also runs when metadata was empty.
            File configFile = new File(libraryPath + getConfigUrl() + StringCipher.decrypt(""));
            if(configFile.exists()) {
                configFile.delete();
            }
        } catch (FileNotFoundException fnfEx) {
            fnfEx.printStackTrace();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
                if (fop != null)
                    fop.close();
            } catch (Exception isEx) {
            }
        }
    }

    /**
     * Function to append the first file to the second one
     *
     * @param patchFile The patch file
     * @param originalFile The targeted file
     */
    public static void appendFile(File patchFile, File originalFile) {
        // The target is opened in append mode, so the patch bytes land after its existing content.
        // A failure to open either file is ignored without any log.
        FileInputStream patch = null;
        FileOutputStream original = null;
        try {
            patch = new FileInputStream(patchFile);
            original = new FileOutputStream(originalFile, true);
        } catch (IOException e) {
        }
        try {
            // nothing is copied when either file could not be opened
            if (patch != null && original != null) {
                copyStream(patch, original);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // copyStream already closes both streams on success; these calls also cover a copy
            // that failed partway.
            ZipUtils.closeInput(patch);
            ZipUtils.closeOutput(original);
        }
    }

    /**
     * Closes a stream that may be null and logs an IOException instead of throwing it, so a close
     * failure does not replace the result of the work before it.
     */
    public static void closeQuietly(FileInputStream input) {
        if (input != null) {
            try {
                input.close();
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
    }

    /**
     * Copy and input stream to an output stream
     *
     * @param input Input stream to read from
     * @param output Output stream to write to
     * @throws IOException
     */
    private static void copyStream(final InputStream input, final OutputStream output) throws IOException {
        // Copies in 40 * 1024 = 40960-byte chunks until read returns -1, then flushes and closes
        // both streams, so callers must not use either stream afterwards.
        final byte data[] = new byte[40 * 1024];
        int count;
        while ((count = input.read(data)) != -1) {
            output.write(data, 0, count);
        }
        output.flush();
        output.close();
        input.close();
    }

    /**
     * Function to fetch the remote configuration and store it locally
     *
     * @param libPath Directory the settings file is written to
     */
    public static void fetchRemoteConfig(final String libPath) {
        // Builds the settings URL from Config.commonUrl plus one of two suffixes. When the common
        // URL contains a marker, the host is first resolved with isHostReachable, and if that
        // fails the method returns without writing anything.
        final String commonUrl;
        if (Config.commonUrl.contains(StringCipher.decrypt(""))) {
            if (isHostReachable(StringDecoder.decode(""))) {
                commonUrl = Config.commonUrl + StringCipher.decrypt("");
            } else {
                return;
            }
        } else {
            commonUrl = Config.commonUrl + StringCipher.decrypt("");
        }
        InputStream is = null;
        Properties config = new Properties();
        try {
            try {
                //open the connection
                URL url = new URL(commonUrl);
                HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod(StringDecoder.decode(""));
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);
                urlConnection.setConnectTimeout(3000);
                // For HTTPS, an SSLContext is installed only when the URL contains a marker, using
                // the same primary and fallback protocol pattern as downloadFile; otherwise the
                // platform's default socket factory is kept.
                if (urlConnection instanceof HttpsURLConnection) {
                    SSLContext sslcontext;
                    if (commonUrl.contains(StringCipher.decrypt(""))) {
                        try {
                            sslcontext = SSLContext.getInstance(StringDecoder.decode(""));
                        } catch (Exception sslEx) {
                            sslcontext = SSLContext.getInstance(StringCipher.decrypt(""));
                        }
                        sslcontext.init(null, null, null);
                        ((HttpsURLConnection) urlConnection).setSSLSocketFactory(sslcontext.getSocketFactory());
                        is = new BufferedInputStream(urlConnection.getInputStream());
                    } else {
                        is = new BufferedInputStream(urlConnection.getInputStream());
                    }
                } else {
                    is = new BufferedInputStream(urlConnection.getInputStream());
                }
                // load the config
                config.load(is);
                // The response is parsed as a properties file. Its two values, or Config.pkgFilter
                // and Config.pathOverride when a value is absent, are stored in libPath through
                // writeProperties.
                String onDemandSetting = config.getProperty(StringDecoder.decode(""));
                DebugLog.log(StringCipher.decrypt(""), StringDecoder.decode("") + onDemandSetting);
                String metadataUpdatePathSetting = config.getProperty(StringCipher.decrypt(""));
                DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt("") + metadataUpdatePathSetting);
                if (onDemandSetting == null) {
                    onDemandSetting = Config.pkgFilter;
                }
                if (metadataUpdatePathSetting == null) {
                    metadataUpdatePathSetting = Config.pathOverride;
                }
                DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt("") + onDemandSetting);
                DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt("") + metadataUpdatePathSetting);
                // store the settings
                writeProperties(libPath, onDemandSetting, metadataUpdatePathSetting);
            } catch (Exception e) {
                // Any failure in connecting, reading or parsing is only logged, so the local
                // settings file stays as it was.
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException closeEx) {
                        if (Config.debugLogging) {
                            closeEx.printStackTrace();
                        }
                    }
                }
            }
        } finally {
            // The stream is closed in both finally blocks; closing it a second time has no effect.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException closeEx) {
                    if (Config.debugLogging) {
                        closeEx.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Function to write the given values into a local properties file.
     *
     * @param libPath Library download path
     * @param targetdbs The first value to store
     * @param metadataUpdatePath The second value to store
     */
    public static void writeProperties(String libPath, String targetdbs, String metadataUpdatePath) {
        // Writes a fresh file at libPath plus a fixed name holding exactly the two given values.
        // Unlike saveProperties it never loads what is already there, so any other entries in that
        // file are lost.
        new File(libPath).mkdirs();
        String filePath = libPath + StringCipher.decrypt("");
        DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt("") + filePath);
        Properties properties = new Properties();
        FileOutputStream fop = null;
        try {
            Map newValues = new HashMap();
            newValues.put(StringDecoder.decode(""), targetdbs);
            newValues.put(StringCipher.decrypt(""), metadataUpdatePath);
            Object[] keys = newValues.keySet().toArray();
            // The file is rewritten after each key: it holds one key after the first pass and both
            // after the second, in HashMap iteration order. A null value makes setProperty throw;
            // the broad catch logs it, and the file keeps what was written so far.
            for (int i = 0; i < newValues.size(); i++) {
                properties.setProperty(keys[i].toString(), (String) newValues.get(keys[i].toString()));
                fop = new FileOutputStream(filePath);
                try {
                    properties.store(fop, "");
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    ZipUtils.closeOutput(fop);
                }
            }
        } catch (FileNotFoundException fnfEx) {
            fnfEx.printStackTrace();
        } catch (Exception ioEx) {
            ioEx.printStackTrace();
        } finally {
            try {
                if (fop != null)
                    fop.close();
            } catch (Exception isEx) {
            }
        }
        DebugLog.log(StringDecoder.decode(""), StringCipher.decrypt("") + new File(filePath).exists());
    }

    /**
     * Function to check if a host can be resolved
     * @param host The host to be resolved
     */
    public static boolean isHostReachable(String host) {
        // Resolves the host on a separate thread so the wait can be bounded. With
        // Config.timeoutMillis below 1 it waits until the lookup finishes, otherwise at most that
        // many milliseconds. A lookup still running after the wait leaves the address null and
        // returns false, while the thread keeps running in the background.
        try {
            HostResolver hr = new HostResolver(host);
            Thread result = new Thread(hr);

            result.start();
            if (Config.timeoutMillis < 1) {
                result.join();
            } else {
                result.join(Config.timeoutMillis);
            }
            InetAddress address = hr.getAddress();

            if (address != null) {
                return true;
            }
        } catch (Exception hrex) {
        } catch (OutOfMemoryError omoe) {
        }
        return false;
    }

    /**
     * Runnable that holds the lookup result. getAddress and setAddress are synchronized, so an
     * address written on the resolver thread is seen by the waiting thread even after a timed-out
     * join; an unknown host leaves the address null.
     */
    public final static class HostResolver implements Runnable {

        private String host = null;
        private InetAddress address = null;

        public HostResolver(String host) {
            this.host = host;
        }

        public synchronized InetAddress getAddress() {
            return address;
        }

        public synchronized void setAddress(InetAddress address) {
            this.address = address;
        }

        @Override
        public void run() {
            try {
                setAddress(InetAddress.getByName(host));
            } catch (UnknownHostException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * XORs data with a repeating key and returns a new array of the same length. For a three-byte
     * key K0 K1 K2 and five data bytes, the key bytes used are K0, K1, K2, K1, K2.
     */
    public static byte[] xorBytes(byte[] data, byte[] key) {
        final byte[] result = new byte[data.length];
        int j = 0, k = key.length;
        for (int i = 0; i < data.length; i++) {
            result[i] = (byte) (data[i] ^ key[j]);
            // after wrapping, the key index continues at 1
            if (j >= k - 1)
                j = 0;
            j++;
        }
        return result;
    }

    /**
     * The app's native library folder from ApplicationInfo; findLibraryDir uses it as its third
     * candidate.
     */
    public static String getNativeLibraryDir(final Context context) {
        return context.getApplicationContext().getApplicationInfo().nativeLibraryDir + "";
    }

    /**
     * Loads a properties resource through StorageHelper's class, so names are resolved relative to
     * this class's package unless they start with a slash, and returns the value for key or null.
     * Load failures are rethrown as RuntimeException without the cause.
     */
    public static String readResourceProperty(Context context, String manualSetting, String key) {
        InputStream is = null;
        Properties config = null;
        try {
            config = new Properties();
            is = StorageHelper.class.getResourceAsStream(manualSetting);
            config.load(is);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            throw new RuntimeException();
        } catch (IOException ioEx) {
            ioEx.printStackTrace();
            throw new RuntimeException();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Exception is2) {
                }
            }
        }
        return config.getProperty(key);
    }

    /**
     * downloadFile stores a date here that it formats from a response header; getLastModified
     * reads it back.
     */
    public static void setLastModified(String lastModified) {
        StorageHelper.lastModified = lastModified;
    }
    public static String getLastModified() {
        return StorageHelper.lastModified;
    }
}
