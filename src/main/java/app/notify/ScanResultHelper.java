/*
 * Routes scan intents to an activity, a notification or a result broadcast. handleScanIntent is
 * the entry point. When PathUtil.checkPackage approves and ToastNotifier.running is false, it
 * launches the scan activity. Otherwise it reads an int result code from the intent. With no code,
 * it posts a full-screen scan notification under id 123456. With a code, it broadcasts the code
 * through broadcastResult and, for six listed codes, also posts a result notification under id
 * 481747582. broadcastResult targets this app's matching receivers explicitly and falls back to a
 * package-scoped broadcast.
 */
package app.notify;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import java.util.Iterator;

import app.nativeloader.DebugLog;
import com.WellaVik.mVaccine.scan.activity.BackgroundScan;
import com.WellaVik.mVaccine.scan.activity.ResultLogActivity;
import com.WellaVik.mVaccine.b2b2c.service.DetectionResultSendService;
import keys.IntentKeys;

public abstract class ScanResultHelper
{
  /**
   * Tag shared by every DebugLog call in this class; the static block assigns it once.
   */
  private static final String logTag;

  static
  {
    logTag = "";
  }

  /**
   * Resolves a resource id in this app's package. paramString1 is the type and paramString2 the
   * name; 0 is returned when nothing matches.
   */
  private static int getResourceId(Context paramContext, String paramString1, String paramString2)
  {
    return paramContext.getResources().getIdentifier(paramString2, paramString1, paramContext.getPackageName());
  }

  /**
   * Sets the activity result first, so both a caller waiting in onActivityResult and the broadcast
   * receivers see the same code.
   */
  public static void sendResult(Activity paramActivity, int paramInt, String... paramArrayOfString)
  {
    paramActivity.setResult(paramInt);
    broadcastResult(paramActivity, paramInt, paramArrayOfString);
  }

  /**
   * Only the first element of paramArrayOfString is sent, as a text extra. A null or empty array
   * adds no text extra, and only the int code goes out.
   */
  public static void broadcastResult(Context paramContext, int paramInt, String... paramArrayOfString)
  {
    String str1 = XorStringDecoder.decode("");
    Intent localIntent1 = new Intent();
    localIntent1.setAction(str1);
    String str2 = IntentKeys.get("");
    localIntent1.putExtra(str2, paramInt);
    if ((paramArrayOfString != null) && (paramArrayOfString.length > 0))
    {
      String str3 = XorStringDecoder.decode("");
      localIntent1.putExtra(str3, paramArrayOfString[0]);
    }
    boolean bool1 = false;
    // queryBroadcastReceivers lists manifest-declared receivers for the action across installed
    // packages. Only receivers whose package equals this app's, compared case-insensitively, get a
    // copy.
    Iterator localIterator = paramContext.getPackageManager().queryBroadcastReceivers(localIntent1, 0).iterator();
    while (localIterator.hasNext())
    {
      ResolveInfo localResolveInfo = (ResolveInfo)localIterator.next();
      if (paramContext.getPackageName().equalsIgnoreCase(localResolveInfo.activityInfo.applicationInfo.packageName))
      {
        String str4 = logTag;
        String str5 = IntentKeys.get("");
        String str6 = paramContext.getPackageName();
        String str7 = XorStringDecoder.decode("");
        DebugLog.log(str4, str5 + str6 + str7 + str1);
        String str9 = logTag;
        String str10 = IntentKeys.get("");
        String str11 = localResolveInfo.activityInfo.applicationInfo.packageName;
        String str12 = XorStringDecoder.decode("");
        String str13 = localResolveInfo.activityInfo.name;
        DebugLog.log(str9, str10 + str11 + str12 + str13);
        // Each receiver gets its own copy of the template, so setting one component does not
        // change the intent used for the next receiver. An explicit component lets a manifest
        // receiver get the broadcast despite the limits on implicit broadcasts from API 26.
        Intent localIntent2 = new Intent(localIntent1);
        String str16 = localResolveInfo.activityInfo.applicationInfo.packageName;
        String str17 = localResolveInfo.activityInfo.name;
        localIntent2.setComponent(new ComponentName(str16, str17));
        paramContext.sendBroadcast(localIntent2);
        bool1 = true;
      }
    }
    // No receiver of this package matched: send a package-scoped broadcast instead.
    if (!bool1)
    {
      // The action is the package name followed by a key suffix. setPackage keeps delivery inside
      // this app. Only the code is attached here, not the text.
      Intent localIntent3 = new Intent();
      String str18 = paramContext.getPackageName();
      String str20 = str18 + IntentKeys.get("");
      localIntent3.setAction(str20);
      String str21 = paramContext.getPackageName();
      localIntent3.setPackage(str21);
      localIntent3.putExtra(XorStringDecoder.decode(""), paramInt);
      String str22 = logTag;
      String str23 = IntentKeys.get("");
      DebugLog.log(str22, str23 + str20);
      paramContext.sendBroadcast(localIntent3);
    }
  }

  /**
   * A null intent starts BackgroundScan with fixed extras. An intent whose marker extra equals the
   * expected value starts BackgroundScan with all of the caller's extras. Any other intent is
   * started for a result with request code 777. That last branch casts paramContext to Activity,
   * so any other Context type throws ClassCastException.
   */
  private static void launchScanActivity(Context paramContext, Intent paramIntent)
  {
    if (paramIntent == null)
    {
      Intent localIntent1 = new Intent(paramContext, BackgroundScan.class);
      // 268435456 is FLAG_ACTIVITY_NEW_TASK (0x10000000), which is needed to start an activity
      // from a non-Activity context.
      localIntent1.addFlags(268435456);
      String str1 = IntentKeys.get("");
      localIntent1.putExtra(str1, XorStringDecoder.decode(""));
      String str2 = IntentKeys.get("");
      localIntent1.putExtra(str2, false);
      paramContext.startActivity(localIntent1);
    }
    else
    {
      String str3 = XorStringDecoder.decode("");
      boolean bool = paramIntent.hasExtra(str3);
      if ((bool) && (IntentKeys.get("").equals(paramIntent.getStringExtra(str3))))
      {
        Intent localIntent2 = new Intent(paramContext, BackgroundScan.class);
        Bundle localBundle = paramIntent.getExtras();
        // The caller's extras are copied first, so the false flag put below overrides any value
        // the caller sent under that key.
        localIntent2.putExtras(localBundle);
        localIntent2.addFlags(268435456);
        String str4 = IntentKeys.get("");
        localIntent2.putExtra(str4, false);
        paramContext.startActivity(localIntent2);
      }
      else
      {
        ((Activity)paramContext).startActivityForResult(paramIntent, 777);
      }
    }
  }

  private static void showScanNotification(Context paramContext, Intent paramIntent, String paramString)
  {
    int i = Build.VERSION.SDK_INT;
    // Posts nothing on API 28 and lower.
    if (i <= 28)
      return;
    XorStringDecoder.decode("");
    IntentKeys.get("");
    // Both flags are false when the intent is null. bool1 true makes the notification dismissable,
    // and bool2 sets the channel badge.
    boolean bool1 = (paramIntent != null) && paramIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
    boolean bool2 = (paramIntent != null) && paramIntent.getBooleanExtra(IntentKeys.get(""), false);
    NotificationManager localNotificationManager = (NotificationManager)paramContext.getSystemService(XorStringDecoder.decode(""));
    // Cancels any earlier scan notification before posting a new one. The hasActiveNotification
    // check below runs after this cancel.
    localNotificationManager.cancel(123456);
    String str2 = IntentKeys.get("");
    String str3 = XorStringDecoder.decode("");
    // Importance 4 is IMPORTANCE_HIGH (heads-up). -65536 is 0xFFFF0000, opaque red. Lockscreen
    // visibility 0 is VISIBILITY_PRIVATE.
    NotificationChannel localNotificationChannel = new NotificationChannel(str2, str3, 4);
    String str4 = IntentKeys.get("");
    String str5 = XorStringDecoder.decode("");
    int j = getResourceId(paramContext, str4, str5);
    String str1 = paramContext.getString(j);
    localNotificationChannel.setDescription(str1);
    localNotificationChannel.enableLights(true);
    localNotificationChannel.setLightColor(-65536);
    localNotificationChannel.enableVibration(false);
    localNotificationChannel.setSound(null, null);
    localNotificationChannel.setLockscreenVisibility(0);
    localNotificationChannel.setShowBadge(bool2);
    localNotificationManager.createNotificationChannel(localNotificationChannel);
    boolean bool3 = NotificationHelper.hasActiveNotification(paramContext);
    String str6 = IntentKeys.get("");
    // bool4 is true when there is no intent or the intent lacks the extra.
    boolean bool4 = (paramIntent == null) || paramIntent.getBooleanExtra(str6, true);
    Class localClass = ResultLogActivity.class;
    Intent localIntent1 = new Intent(paramContext, localClass);
    String str7 = XorStringDecoder.decode("");
    localIntent1.putExtra(str7, paramString);
    String str8 = IntentKeys.get("");
    localIntent1.putExtra(str8, false);
    String str9 = XorStringDecoder.decode("");
    localIntent1.putExtra(str9, false);
    String str10 = IntentKeys.get("");
    localIntent1.putExtra(str10, false);
    String str11 = XorStringDecoder.decode("");
    localIntent1.putExtra(str11, bool3);
    String str12 = IntentKeys.get("");
    localIntent1.putExtra(str12, bool4);
    String str13 = XorStringDecoder.decode("");
    String str14 = IntentKeys.get("");
    localIntent1.putExtra(str13, str14);
    int n = 67108864;
    // ResultLogActivity is the full-screen target. With request code 0 and no FLAG_UPDATE_CURRENT,
    // a later call finds the existing PendingIntent for the same component and keeps the extras it
    // was first created with, such as the first paramString.
    PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, 0, localIntent1, n);
    Class localClass1 = DetectionResultSendService.class;
    Intent localIntent3 = new Intent(paramContext, localClass1);
    int i1 = 67108864;
    // This service PendingIntent serves as the delete intent, unless the block below replaces it.
    PendingIntent localPendingIntent1 = PendingIntent.getService(paramContext, 0, localIntent3, i1);
    String str15 = XorStringDecoder.decode("");
    String str17 = XorStringDecoder.decode("");
    String str18 = IntentKeys.get("");
    int i3 = getResourceId(paramContext, str17, str18);
    String str20 = paramContext.getString(i3);
    String str19 = XorStringDecoder.decode("");
    String str16 = IntentKeys.get("");
    int i4 = getResourceId(paramContext, str19, str16);
    String str21 = paramContext.getString(i4);
    String str23 = XorStringDecoder.decode("");
    Notification.Builder localBuilder1 = new Notification.Builder(paramContext, str23);
    String str24 = IntentKeys.get("");
    int i5 = getResourceId(paramContext, str24, str15);
    Notification.Builder localBuilder2 = localBuilder1.setSmallIcon(i5);
    Notification.Builder localBuilder3 = localBuilder2.setContentTitle(str20);
    Notification.Builder localBuilder4 = localBuilder3.setContentText(str21);
    // Priority 2 is PRIORITY_MAX; the channel importance decides behaviour from API 26.
    Notification.Builder localBuilder5 = localBuilder4.setPriority(2);
    String str26 = XorStringDecoder.decode("");
    Notification.Builder localBuilder6 = localBuilder5.setCategory(str26);
    Notification.Builder localBuilder7 = localBuilder6.setAutoCancel(true);
    Notification.Builder localBuilder8 = localBuilder7.setDeleteIntent(localPendingIntent1);
    long[] arrayOfLong7 = new long[1];
    long l1 = 0L;
    arrayOfLong7[0] = l1;
    Notification.Builder localBuilder9 = localBuilder8.setVibrate(arrayOfLong7);
    Notification.Builder localBuilder10 = localBuilder9.setFullScreenIntent(localPendingIntent, true);
    Notification.Builder localBuilder11 = localBuilder10.setOngoing(!bool1);
    // Here an ongoing notification on API 34 and later has its delete intent replaced by a
    // broadcast, so dismissing it no longer starts DetectionResultSendService.
    if ((!bool1) && (i > 33))
    {
      Intent localIntent4 = new Intent();
      localIntent4.setAction(IntentKeys.get(""));
      int i6 = 67108864;
      PendingIntent localPendingIntent2 = PendingIntent.getBroadcast(paramContext, 0, localIntent4, i6);
      localBuilder11.setDeleteIntent(localPendingIntent2);
    }
    Notification localNotification = localBuilder11.build();
    // Reusing id 123456 replaces an existing scan notification instead of adding a second one.
    localNotificationManager.notify(123456, localNotification);
  }

  /**
   * Unlike showScanNotification, there is no SDK check, and paramIntent must not be null because
   * it is read straight away. The caller's intent becomes both the content intent and the
   * full-screen intent.
   */
  private static void showResultNotification(Context paramContext, String paramString1, String paramString2, Intent paramIntent, int paramInt)
  {
    XorStringDecoder.decode("");
    IntentKeys.get("");
    boolean bool1 = paramIntent.getBooleanExtra(XorStringDecoder.decode(""), false);
    boolean bool2 = paramIntent.getBooleanExtra(IntentKeys.get(""), false);
    NotificationManager localNotificationManager = (NotificationManager)paramContext.getSystemService(XorStringDecoder.decode(""));
    // One fixed id means only the latest result notification stays shown.
    localNotificationManager.cancel(481747582);
    String str2 = IntentKeys.get("");
    String str3 = XorStringDecoder.decode("");
    int i = getResourceId(paramContext, str2, str3);
    String str4 = paramContext.getString(i);
    String str5 = IntentKeys.get("");
    String str1 = XorStringDecoder.decode("");
    NotificationChannel localNotificationChannel = new NotificationChannel(str5, str1, 4);
    localNotificationChannel.setDescription(str4);
    localNotificationChannel.enableLights(true);
    localNotificationChannel.setLightColor(-65536);
    localNotificationChannel.enableVibration(false);
    localNotificationChannel.setSound(null, null);
    localNotificationChannel.setLockscreenVisibility(0);
    localNotificationChannel.setShowBadge(bool2);
    localNotificationManager.createNotificationChannel(localNotificationChannel);
    // The result code is the request code, so codes such as 1200 and 1250 get separate
    // PendingIntents instead of sharing one.
    PendingIntent localPendingIntent = PendingIntent.getActivity(paramContext, paramInt, paramIntent, 67108864);
    String str6 = IntentKeys.get("");
    String str8 = IntentKeys.get("");
    Notification.Builder localBuilder1 = new Notification.Builder(paramContext, str8);
    int k = getResourceId(paramContext, XorStringDecoder.decode(""), str6);
    Notification.Builder localBuilder2 = localBuilder1.setSmallIcon(k);
    Notification.Builder localBuilder3 = localBuilder2.setContentTitle(paramString1);
    Notification.Builder localBuilder4 = localBuilder3.setContentText(paramString2);
    Notification.Builder localBuilder5 = localBuilder4.setPriority(2);
    String str9 = IntentKeys.get("");
    Notification.Builder localBuilder6 = localBuilder5.setCategory(str9);
    Notification.Builder localBuilder7 = localBuilder6.setAutoCancel(true);
    long[] arrayOfLong1 = new long[1];
    long l1 = 0L;
    arrayOfLong1[0] = l1;
    Notification.Builder localBuilder8 = localBuilder7.setVibrate(arrayOfLong1);
    Notification.Builder localBuilder9 = localBuilder8.setContentIntent(localPendingIntent);
    Notification.Builder localBuilder10 = localBuilder9.setFullScreenIntent(localPendingIntent, true);
    Notification.Builder localBuilder11 = localBuilder10.setOngoing(!bool1);
    Notification localNotification = localBuilder11.build();
    int m = 481747582;
    localNotificationManager.notify(m, localNotification);
  }

  public static void handleScanIntent(Context paramContext, Intent paramIntent)
  {
    String str1 = paramContext.getPackageName();
    boolean bool1 = PathUtil.checkPackage(paramContext, str1);
    String str2 = logTag;
    String str3 = XorStringDecoder.decode("");
    DebugLog.log(str2, str3 + bool1);
    // The activity opens only when the package check passes and ToastNotifier.running is false.
    // Every other case goes to the notification or broadcast branches.
    if ((bool1) && (!ToastNotifier.running))
    {
      String str5 = XorStringDecoder.decode("");
      DebugLog.log(str2, str5);
      launchScanActivity(paramContext, paramIntent);
    }
    else if (paramIntent == null)
    {
      String str6 = IntentKeys.get("");
      DebugLog.log(str2, str6);
      String str7 = XorStringDecoder.decode("");
      // With no intent, the scan notification is ongoing, its badge is off and bool4 defaults to
      // true.
      showScanNotification(paramContext, null, str7);
    }
    else
    {
      String str8 = IntentKeys.get("");
      // -1 marks a missing code, so an intent that explicitly carries -1 takes the same no-code
      // branch.
      int i = -1;
      int j = paramIntent.getIntExtra(str8, i);
      if (j == i)
      {
        String str10 = XorStringDecoder.decode("");
        boolean bool2 = paramIntent.hasExtra(str10);
        if (bool2)
        {
          String str11 = IntentKeys.get("");
          DebugLog.log(str2, str11);
          String str12 = XorStringDecoder.decode("");
          String str13 = paramIntent.getStringExtra(str12);
          showScanNotification(paramContext, paramIntent, str13);
        }
        else
        {
          String str14 = IntentKeys.get("");
          DebugLog.log(str2, str14);
          showScanNotification(paramContext, paramIntent, "");
        }
      }
      else
      {
        String str15 = XorStringDecoder.decode("");
        DebugLog.log(str2, str15);
        String str16 = IntentKeys.get("");
        int k = paramIntent.getIntExtra(str16, i);
        String str17 = XorStringDecoder.decode("");
        String str18 = paramIntent.getStringExtra(str17);
        // A one-element array makes broadcastResult attach this text, even when it is null.
        String[] arrayOfString = { str18 };
        String str19 = IntentKeys.get("");
        String str20 = paramIntent.getStringExtra(str19);
        broadcastResult(paramContext, k, arrayOfString);
        // Codes 1200, 1210, 1220 and 1240 share one title resource, and 1250 and 1260 each have
        // their own. For example, code 1250 is broadcast and then shown with request code 1250.
        // Any other code is only broadcast.
        switch (k)
        {
        default:
          break;
        case 1200:
        case 1210:
        case 1220:
        case 1240:
          String str21 = paramContext.getString(getResourceId(paramContext, XorStringDecoder.decode(""), IntentKeys.get("")));
          showResultNotification(paramContext, str21, str20, paramIntent, k);
          break;
        case 1250:
          String str22 = paramContext.getString(getResourceId(paramContext, XorStringDecoder.decode(""), IntentKeys.get("")));
          showResultNotification(paramContext, str22, str20, paramIntent, k);
          break;
        case 1260:
          String str23 = paramContext.getString(getResourceId(paramContext, XorStringDecoder.decode(""), IntentKeys.get("")));
          showResultNotification(paramContext, str23, str20, paramIntent, k);
          break;
        }
      }
    }
  }
}
