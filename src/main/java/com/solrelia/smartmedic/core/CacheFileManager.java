package com.solrelia.smartmedic.core;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

// Local settings and the downloaded update info of the update manager
final class CacheFileManager {
    // the settings and info file names are hidden strings in this code (UpdateManager saves the
    // settings under a blank hidden name)
    static final String settingsName = "";
    static final String infoName = "";

    Map loadSettingsMap(Context context) {
        return StorageHelper.loadProperties(context, settingsName);
    }

    // Downloads the update info from the common URL; empty when the download fails
    // (StorageHelper keeps the HTTP status for getLastStatusCode)
    Map unpackAndLoad(Context context) {
        Map info = new HashMap();
        File file = StorageHelper.downloadFile(context, Config.commonUrl, infoName, infoName);
        if (file == null) {
            return info;
        }
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                Properties properties = new Properties();
                properties.load(in);
                info.putAll(properties);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            file.delete();
        }
        return info;
    }

    // Drops the leftover update files so the next update starts from the installed state
    void restoreBackupFile(Context context) {
        StorageHelper.cleanStaleFiles(context);
    }
}
