/*
 * Shows one non-cancelable dialog for a scan and turns the user's answer into a result. onCreate
 * reads its flags and strings from the launching Intent. When the alert extra is set, alertCode
 * picks a title and buttons, and their handlers report that code through
 * ScanResultHelper.sendResult and finish; otherwise a two-button prompt either opens
 * ResultLogActivity with the same flags or reports 1100. When ResultLogActivity answers request
 * 777, its result code is passed on the same way, and some handlers also write the static
 * BackgroundScanActivity.dialogChoice and cancel notification 12345.
 */
package com.WellaVik.mVaccine.scan.activity;

import app.nativeloader.DebugLog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import notify.CodedString;
import app.notify.NotificationHelper;
import app.notify.ScanResultHelper;
import strings.StringCipher;

public final class BackgroundScan
  extends Activity
{
  private static final String LOG_TAG;
  private boolean extraSwitch = false;
  private boolean extraOption = false;
  /**
   * Unlike the other flags, this one defaults to true when the launching Intent has no such extra,
   * and it is passed unchanged to ResultLogActivity.
   */
  private boolean extraEnabled;
  private boolean extraFlag = false;
  private String extraText;
  private int alertCode;
  private String alertDetail;
  /**
   * Kept in a field so onDestroy can dismiss it if it is still showing when the activity goes
   * away.
   */
  AlertDialog dialog;
  
  /**
   * Passes the flags read in onCreate on to ResultLogActivity, adds one extra fixed at false, and
   * waits for its answer under request code 777, the only code onActivityResult handles.
   */
  private void openResultLog()
  {
    Intent intent = new Intent(this, ResultLogActivity.class);
    intent.putExtra(StringCipher.decode(""), this.extraText);
    intent.putExtra(CodedString.decode(""), false);
    intent.putExtra(StringCipher.decode(""), this.extraFlag);
    intent.putExtra(CodedString.decode(""), this.extraSwitch);
    intent.putExtra(StringCipher.decode(""), this.extraOption);
    intent.putExtra(CodedString.decode(""), this.extraEnabled);
    startActivityForResult(intent, 777);
  }
  
  /**
   * Result 0 is Activity.RESULT_CANCELED; finishAffinity then finishes this activity together with
   * the activities below it in the task that share its affinity.
   */
  private void closeTask()
  {
    setResult(0);
    finishAffinity();
  }
  
  /**
   * The arguments come as (type, name) but getIdentifier takes (name, type, package); the result
   * is 0 when no resource of that name and type exists in this package.
   */
  public int getResourceId(String type, String name)
  {
    return getResources().getIdentifier(name, type, getPackageName());
  }
  
  /**
   * Whatever code ResultLogActivity set is reported unchanged, then this activity closes; other
   * request codes only reach the superclass.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == 777)
    {
      ScanResultHelper.sendResult(this, resultCode);
      finish();
    }
  }
  
  public void onConfigurationChanged(Configuration configuration)
  {
    super.onConfigurationChanged(configuration);
  }
  
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before any content is added;
    // the zero animations make the activity appear without a transition.
    requestWindowFeature(1);
    overridePendingTransition(0, 0);
    Intent intent = getIntent();
    this.extraText = intent.getStringExtra(StringCipher.decode(""));
    this.extraFlag = intent.getBooleanExtra(CodedString.decode(""), false);
    this.extraOption = intent.getBooleanExtra(StringCipher.decode(""), false);
    this.extraSwitch = intent.getBooleanExtra(CodedString.decode(""), false);
    this.extraEnabled = intent.getBooleanExtra(StringCipher.decode(""), true);
    // Chooses between the coded alerts below and the plain prompt that offers the result log.
    boolean showAlert = intent.getBooleanExtra(CodedString.decode(""), false);
    DebugLog.log(LOG_TAG, StringCipher.decode("") + showAlert);
    // Read on both paths but used only by the coded alerts, which send it as the single element of
    // the extra array; it is null when the extra is absent.
    this.alertDetail = intent.getStringExtra(CodedString.decode(""));
    if (showAlert)
    {
      String message = intent.getStringExtra(StringCipher.decode(""));
      this.alertCode = intent.getIntExtra(CodedString.decode(""), 0);
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setMessage(message);
      builder.setCancelable(false);
      // Each listed code gets its own title and buttons; any other code, including the default 0,
      // leaves the builder with only the message and no buttons.
      switch (this.alertCode)
      {
      default: 
        break;
      case 1240: 
        builder.setTitle(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))));
        builder.setPositiveButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            // Unlike the other codes, this one calls closeTask before sendResult, so the task is
            // already being finished when the result is reported.
            BackgroundScan.this.closeTask();
            dialogInterface.dismiss();
            ScanResultHelper.sendResult(BackgroundScan.this, 1240);
            BackgroundScan.this.finish();
          }
        });
        break;
      case 1220: 
        builder.setTitle(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))));
        builder.setPositiveButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            dialogInterface.dismiss();
            ScanResultHelper.sendResult(BackgroundScan.this, 1220, new String[] { BackgroundScan.this.alertDetail });
            BackgroundScan.this.finish();
            // BackgroundScanActivity reads this shared static field; value 1 is also written by
            // the negative button of code 1210, and value 2 only by its positive button.
            BackgroundScanActivity.dialogChoice = 1;
          }
        });
        break;
      case 1210: 
        builder.setTitle(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))));
        builder.setPositiveButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            dialogInterface.dismiss();
            ScanResultHelper.sendResult(BackgroundScan.this, 1210, new String[] { BackgroundScan.this.alertDetail });
            BackgroundScan.this.finish();
            BackgroundScan.this.closeTask();
            BackgroundScanActivity.dialogChoice = 2;
            // Only the positive button of 1210 and the button of 1200 cancel notification 12345;
            // the other handlers leave it in place.
            NotificationHelper.cancelNotification(BackgroundScan.this.getApplicationContext(), 12345);
          }
        }).setNegativeButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            dialogInterface.dismiss();
            BackgroundScan.this.finish();
            ScanResultHelper.sendResult(BackgroundScan.this, 1210, new String[] { BackgroundScan.this.alertDetail });
            BackgroundScanActivity.dialogChoice = 1;
          }
        });
        break;
      case 1200: 
        builder.setTitle(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))));
        builder.setPositiveButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            // Sends the result before dismissing; finish and closeTask follow, so this activity
            // and the rest of its task both close.
            ScanResultHelper.sendResult(BackgroundScan.this, 1200, new String[] { BackgroundScan.this.alertDetail });
            dialogInterface.dismiss();
            BackgroundScan.this.finish();
            BackgroundScan.this.closeTask();
            NotificationHelper.cancelNotification(BackgroundScan.this.getApplicationContext(), 12345);
          }
        });
        break;
      case 1250: 
        builder.setTitle(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))));
        builder.setPositiveButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            dialogInterface.dismiss();
            ScanResultHelper.sendResult(BackgroundScan.this, 1250, new String[] { BackgroundScan.this.alertDetail });
            BackgroundScan.this.finish();
          }
        });
        break;
      case 1260: 
        builder.setTitle(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))));
        builder.setPositiveButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
        {
          public void onClick(DialogInterface dialogInterface, int which)
          {
            dialogInterface.dismiss();
            ScanResultHelper.sendResult(BackgroundScan.this, 1260);
            BackgroundScan.this.finish();
          }
        });
      }
      // A dialog is built in every branch, including the default one, and is shown just below.
      this.dialog = builder.create();
    }
    else
    {
      // Without an alert, the positive button opens the log and leaves this activity running so
      // onActivityResult can receive the log's answer, while the negative button reports 1100 and
      // closes.
      this.dialog = new AlertDialog.Builder(this).setTitle(getString(getResourceId(StringCipher.decode(""), CodedString.decode("")))).setMessage(getString(getResourceId(StringCipher.decode(""), CodedString.decode("")))).setCancelable(false).setPositiveButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialogInterface, int which)
        {
          BackgroundScan.this.openResultLog();
        }
      }).setNegativeButton(getString(getResourceId(StringCipher.decode(""), CodedString.decode(""))), new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialogInterface, int which)
        {
          ScanResultHelper.sendResult(BackgroundScan.this, 1100);
          BackgroundScan.this.finish();
        }
      }).create();
    }
    if (this.dialog != null) {
      this.dialog.show();
    }
  }
  
  /**
   * A dialog still on screen is dismissed here so its window is not leaked when the activity is
   * destroyed.
   */
  protected void onDestroy()
  {
    super.onDestroy();
    if ((this.dialog != null) && (this.dialog.isShowing())) {
      this.dialog.dismiss();
    }
  }
  
  /**
   * Sets zero transitions again so the activity also leaves without an animation.
   */
  protected void onPause()
  {
    super.onPause();
    overridePendingTransition(0, 0);
  }
  
  static
  {
    LOG_TAG = "";
  }
}
