package app.nativeloader;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.hardware.display.DisplayManager;
import android.util.Log;
import android.view.Display;

import com.solrelia.smartmedic.core.SmartMedicJni;

import crypto.rsa.StringDecoder;
import crypto.rsa.XorStringDecoderA;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class DisplayInfo {
    private static Context context;
    private static int flags;
    private static final String logTag = "";
    private static int mode;
    public static DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
            if (displayId > 0 && !DisplayInfo.getDisplayNames(DisplayInfo.context).isEmpty()) {
                // the handler for this event is null, so a matched display throws
                throw new NullPointerException();
            }
        }

        @Override
        public void onDisplayRemoved(int displayId) {
            if (displayId > 0 && !DisplayInfo.getDisplayNames(DisplayInfo.context).isEmpty()) {
                // the handler for this event is null, so a matched display throws
                throw new NullPointerException();
            }
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };

    public static Set<String> getDisplayNames(Context context) {
        String tag;
        HashSet<String> names = new HashSet<>();
        try {
            Display[] displays = ((DisplayManager) context.getSystemService(XorStringDecoderA.decode(""))).getDisplays();
            for (Display display : displays) {
                tag = logTag;
                DebugLog.log(tag, StringDecoder.decode("") + display.getFlags());
                DebugLog.log(tag, XorStringDecoderA.decode("") + display.toString());
                String displayName = "";
                // displays with flags 2 or 8 are matched by name, the rest against the package entries
                if (display.getFlags() == 2 || display.getFlags() == 8) {
                    String description = display.toString().toLowerCase();
                    try {
                        Method method = display.getClass().getDeclaredMethod(StringDecoder.decode(""), new Class[0]);
                        displayName = (String) method.invoke(display, new Object[0]);
                    } catch (Exception e) {
                        // the name stays empty if the method cannot be called
                    }
                    DebugLog.log(tag, XorStringDecoderA.decode("") + displayName);
                    boolean matched = false;
                    if ((mode & 1) == 1) {
                        matched = true;
                    }
                    if (mode == 0) {
                        String[] blockedList = loadBlockedList(context);
                        if (blockedList != null && blockedList.length > 0) {
                            int length = blockedList.length;
                            int i = 0;
                            while (true) {
                                if (i < length) {
                                    String entry = blockedList[i];
                                    if (entry != null && !entry.equals("")) {
                                        if (description.contains(entry.toLowerCase()) || (displayName != null && displayName.toLowerCase().equals(entry.toLowerCase()))) {
                                            matched = true;
                                            break;
                                        }
                                    }
                                    i++;
                                } else {
                                    matched = false;
                                    break;
                                }
                            }
                        }
                    }
                    if (matched) {
                        names.add(displayName);
                    }
                } else if (flags != 0) {
                    names.addAll(getNamesForDisplay(context, display));
                }
            }
            return names;
        } catch (Exception e) {
            return names;
        }
    }

    public static Set<String> getNamesForDisplay(Context context, Display display) {
        HashSet<String> names = new HashSet<>();
        try {
            if (display.getDisplayId() != 0) {
                String[][] loadPairs = loadPairs(context);
                if (loadPairs != null && loadPairs.length > 0) {
                    for (String[] entry : loadPairs) {
                        // entry: package name, display flags, display name
                        boolean matched = false;
                        if ((flags & 1) == 1) {
                            matched = true;
                            if (display.getFlags() != Integer.parseInt(entry[1]) || !display.getName().toLowerCase().equals(entry[2].toLowerCase())) {
                                matched = false;
                            }
                        }
                        if ((flags & 2) == 2) {
                            matched = display.getFlags() == Integer.parseInt(entry[1]) && display.getName().toLowerCase().equals(entry[2].toLowerCase()) && isPackageInstalled(context, entry[0].toLowerCase());
                        }
                        if (matched) {
                            names.add(entry[0]);
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return names;
    }

    public static String[] loadBlockedList(Context context) {
        DebugLog.log(logTag, XorStringDecoderA.decode("") + SmartMedicJni.loaded);
        SmartMedicJni smartMedicJni = new SmartMedicJni(context.getApplicationContext(), null);
        if (SmartMedicJni.loaded) {
            String detectedPkgInfo = smartMedicJni.getDetectedPkgInfo();
            DebugLog.log(logTag, StringDecoder.decode("") + detectedPkgInfo);
            return detectedPkgInfo.split(XorStringDecoderA.decode(""));
        }
        return new String[0];
    }

    public static String[][] loadPairs(Context context) {
        String tag = logTag;
        DebugLog.log(tag, StringDecoder.decode("") + SmartMedicJni.loaded);
        SmartMedicJni smartMedicJni = new SmartMedicJni(context.getApplicationContext(), null);
        if (!SmartMedicJni.loaded) {
            return new String[0][];
        }
        String specialPkgInfo = smartMedicJni.getSpecialPkgInfo();
        DebugLog.log(tag, XorStringDecoderA.decode("") + specialPkgInfo);
        String[] parts = specialPkgInfo.split(StringDecoder.decode(""));
        String[][] entries = new String[parts.length][];
        int i = 0;
        for (String part : parts) {
            entries[i] = part.split(XorStringDecoderA.decode(""));
            i++;
        }
        return entries;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo packageInfo : installedPackages) {
            Log.d(logTag, StringDecoder.decode("") + packageInfo.packageName);
            if (packageName.equals(packageInfo.packageName)) {
                return true;
            }
        }
        return false;
    }
}
