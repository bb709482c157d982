/*
 * Builds Android notifications for the app, and cancels or queries the ones already shown.
 * createNotification is the shared entry point. supportsChannels returns true, so
 * createNotification registers a low-importance channel named after the title and then builds
 * through Notification.Builder. The other path builds a Notification directly and fills its text
 * by a reflective call. buildDefaultNotification looks up title, text and icon resources by name
 * and passes them through createNotification with no content intent. ScanResultHelper calls
 * hasActiveNotification to check for its notification ids.
 */
package app.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import java.lang.reflect.Method;

import app.nativeloader.DebugLog;
import app.text.StringDecoder;

public abstract class NotificationHelper
{
  /**
   * Tag handed to DebugLog.log by supportsChannels.
   */
  private static String logTag = "";

  /**
   * Resolves a resource id by name in this app's package. paramString1 is the resource type and
   * paramString2 the name, so they are passed to getIdentifier in swapped order. No match gives 0,
   * and getString(0) then throws Resources.NotFoundException.
   */
  private static int getResourceId(Context paramContext, String paramString1, String paramString2)
  {
    return paramContext.getResources().getIdentifier(paramString2, paramString1, paramContext.getPackageName());
  }

  public static Notification buildDefaultNotification(Context paramContext)
  {
    // str1 names the icon resource; it is resolved only in the final call below.
    String str1 = TextUnmasker.unmask("");
    int i = getResourceId(paramContext, TextUnmasker.unmask(""), StringDecoder.decode(""));
    paramContext.getString(i);
    int j = getResourceId(paramContext, TextUnmasker.unmask(""), StringDecoder.decode(""));
    // str2 becomes the title, and str3 is used as both the ticker and the body text.
    String str2 = paramContext.getString(j);
    int k = getResourceId(paramContext, TextUnmasker.unmask(""), StringDecoder.decode(""));
    String str3 = paramContext.getString(k);
    PendingIntent localPendingIntent = null;
    // The last two arguments make the notification dismissable (not ongoing) and turn the channel
    // badge off.
    return createNotification(paramContext, localPendingIntent, str2, str3, str3, getResourceId(paramContext, TextUnmasker.unmask(""), str1), true, false);
  }

  /**
   * Builder path. paramBoolean true means the user can dismiss the notification, and false makes
   * it ongoing. The channel id literal here matches the one createChannel registers.
   */
  private static Notification buildNotificationBuilder(Context paramContext, PendingIntent paramPendingIntent, String paramString1, String paramString2, String paramString3, int paramInt, boolean paramBoolean)
  {
    int i = Build.VERSION.SDK_INT;
    String str1 = "";
    Notification.Builder localBuilder1 = new Notification.Builder(paramContext, str1);
    // RingtoneManager type 2 is TYPE_NOTIFICATION, the default notification sound.
    Uri localUri = RingtoneManager.getDefaultUri(2);
    localBuilder1.setSound(localUri, null);
    Notification.Builder localBuilder2 = localBuilder1.setContentTitle(paramString1);
    Notification.Builder localBuilder3 = localBuilder2.setTicker(paramString2);
    Notification.Builder localBuilder4 = localBuilder3.setContentText(paramString3);
    Notification.Builder localBuilder5 = localBuilder4.setContentIntent(paramPendingIntent);
    Notification.Builder localBuilder6 = localBuilder5.setSmallIcon(paramInt);
    Notification.Builder localBuilder7 = localBuilder6.setWhen(System.currentTimeMillis());
    Notification.Builder localBuilder8 = localBuilder7.setOngoing(!paramBoolean);
    // Ongoing notifications on API 34 and later get a delete intent, which fires a broadcast when
    // the user swipes them away.
    if ((!paramBoolean) && (i > 33))
    {
      Intent localIntent = new Intent();
      localIntent.setAction(StringDecoder.decode(""));
      // 67108864 is PendingIntent.FLAG_IMMUTABLE (0x04000000). Apps targeting API 31 and later
      // must give each PendingIntent a mutability flag.
      int k = 67108864;
      PendingIntent localPendingIntent = PendingIntent.getBroadcast(paramContext, 0, localIntent, k);
      localBuilder8.setDeleteIntent(localPendingIntent);
    }
    return localBuilder8.build();
  }

  /**
   * paramString1 is both the title and the channel name, paramString2 the ticker, paramString3 the
   * body and paramInt the icon id. paramBoolean1 means dismissable and paramBoolean2 turns on the
   * channel badge.
   */
  public static Notification createNotification(Context paramContext, PendingIntent paramPendingIntent, String paramString1, String paramString2, String paramString3, int paramInt, boolean paramBoolean1, boolean paramBoolean2)
  {
    if (supportsChannels())
    {
      createChannel(paramContext, paramString1, paramBoolean2);
      return buildNotificationBuilder(paramContext, paramPendingIntent, paramString1, paramString2, paramString3, paramInt, paramBoolean1);
    }
    return createLegacyNotification(paramContext, paramPendingIntent, paramString1, paramString2, paramString3, paramInt, paramBoolean1);
  }

  private static NotificationManager getNotificationManager(Context paramContext)
  {
    String str = StringDecoder.decode("");
    return (NotificationManager)paramContext.getSystemService(str);
  }

  /**
   * Cancelling an id that is not currently shown does nothing.
   */
  public static void cancelNotification(Context paramContext, int paramInt)
  {
    String str = TextUnmasker.unmask("");
    ((NotificationManager)paramContext.getSystemService(str)).cancel(paramInt);
  }

  private static void createChannel(Context paramContext, String paramString, boolean paramBoolean)
  {
    // Importance 2 is IMPORTANCE_LOW, which plays no sound. Creating a channel whose id already
    // exists only updates its name and description, so the badge, vibration and sound settings
    // take effect only the first time.
    NotificationChannel localNotificationChannel = new NotificationChannel("", paramString, 2);
    localNotificationChannel.setShowBadge(paramBoolean);
    localNotificationChannel.enableVibration(false);
    localNotificationChannel.setSound(null, null);
    NotificationManager localNotificationManager = getNotificationManager(paramContext);
    localNotificationManager.createNotificationChannel(localNotificationChannel);
  }

  /**
   * Logs the SDK level and the value true, then returns true on every device.
   */
  private static boolean supportsChannels()
  {
    int i = Build.VERSION.SDK_INT;
    String str1 = logTag;
    String str2 = TextUnmasker.unmask("");
    DebugLog.log(str1, str2 + i);
    String str4 = logTag;
    String str5 = StringDecoder.decode("");
    DebugLog.log(str4, str5 + true);
    return true;
  }

  // True while a notification with id 12345 or 123456 is shown.
  public static boolean hasActiveNotification(Context paramContext)
  {
    NotificationManager localNotificationManager = (NotificationManager)paramContext.getSystemService(StringDecoder.decode(""));
    // getActiveNotifications lists only this app's own posted notifications.
    for (StatusBarNotification localStatusBarNotification : localNotificationManager.getActiveNotifications())
    {
      if ((localStatusBarNotification.getId() == 12345) || (localStatusBarNotification.getId() == 123456))
        return true;
    }
    return false;
  }

  /**
   * The three-argument constructor sets the icon, the ticker (paramString2) and the post time. A
   * four-parameter method (Context, CharSequence, CharSequence, PendingIntent) is then looked up
   * by name and called with the title and the body. If the lookup or the call throws, the
   * notification is returned without that content.
   */
  private static Notification createLegacyNotification(Context paramContext, PendingIntent paramPendingIntent, String paramString1, String paramString2, String paramString3, int paramInt, boolean paramBoolean)
  {
    Class localClass = Context.class;
    Notification localNotification = new Notification(paramInt, paramString2, System.currentTimeMillis());
    try
    {
      String str1 = TextUnmasker.unmask("");
      Class[] arrayOfClass = new Class[4];
      arrayOfClass[0] = localClass;
      Class localClass2 = CharSequence.class;
      arrayOfClass[1] = localClass2;
      Class localClass3 = CharSequence.class;
      arrayOfClass[2] = localClass3;
      Class localClass4 = PendingIntent.class;
      arrayOfClass[3] = localClass4;
      Class localClass1 = localNotification.getClass();
      Method localMethod = localClass1.getMethod(str1, arrayOfClass);
      Object[] arrayOfObject = new Object[4];
      arrayOfObject[0] = paramContext;
      arrayOfObject[1] = paramString1;
      arrayOfObject[2] = paramString3;
      arrayOfObject[3] = paramPendingIntent;
      localMethod.invoke(localNotification, arrayOfObject);
    }
    catch (Throwable localThrowable)
    {
      // A failed reflective call is ignored.
    }
    // 0x20 is Notification.FLAG_NO_CLEAR, so a notification that is not dismissable survives
    // "clear all".
    if (!paramBoolean)
      localNotification.flags = (0x20 | localNotification.flags);
    return localNotification;
  }
}
