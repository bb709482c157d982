/*
 * Runs one background scan for BackgroundScanActivity while holding its static scanLock, and
 * writes results and flags straight into that activity's fields. run loads the native library,
 * creates an UpdateManager as the activity's engine, and gives it a path or a level.
 * ToastNotifier.lastCode then picks one of two sequences, each calling finishScanning, sendStatus,
 * prepareScan and runScan in that order. Every return from run releases scanLock; the returns
 * after the engine is set up also clear the two AppInfoUtils flags raised there.
 */
package com.WellaVik.mVaccine.scan.activity;

import app.nativeloader.DebugLog;
import app.nativeloader.NativeLibLoader;

import com.solrelia.smartmedic.core.SmartMedicJni;

import app.notify.AppInfoUtils;
import notify.CodedString;
import com.solrelia.smartmedic.core.PrefsHelper;
import app.notify.ScanResultHelper;
import app.notify.ToastNotifier;
import app.text.StringDecoder;

final class ScanThread
  extends Thread
{
  final BackgroundScanActivity activity;
  
  ScanThread(BackgroundScanActivity activity)
  {
    this.activity = activity;
  }
  
  /**
   * Does nothing unless a pattern or engine update was asked for. A false checkLicense marks the
   * pattern update as failed and a false verify marks the engine update; either one raises
   * updateFailed and refreshes the shared notifier.
   */
  private void finishScanning()
  {
    if ((this.activity.updatePattern) || (this.activity.updateEngine)) {
      try
      {
        this.activity.engine.stop();
        this.activity.engine.isRunning();
        try
        {
          // A failure to set the name is ignored so the checks below still run.
          this.activity.engine.setName(this.activity.getString(this.activity.getResourceId(CodedString.decode(""), StringDecoder.decode(""))));
        }
        catch (Exception exception) {}
        if ((this.activity.updatePattern) || (this.activity.updateEngine))
        {
          this.activity.engine.isClosed();
          this.activity.engine.hasPermission();
        }
        if ((this.activity.updatePattern) && (!this.activity.engine.checkLicense())) {
          this.activity.patternUpdateFailed = true;
        }
        if ((this.activity.updateEngine) && (!this.activity.engine.verify())) {
          this.activity.engineUpdateFailed = true;
        }
        if ((this.activity.patternUpdateFailed) || (this.activity.engineUpdateFailed))
        {
          this.activity.updateFailed = true;
          BackgroundScanActivity.scanNotifier.refresh();
        }
      }
      catch (Exception exception)
      {
        // An exception skips the remaining checks and leaves any failure flags already set as they
        // are.
        exception.printStackTrace();
      }
    }
    if ((this.activity.updateFailed) && (this.activity.recordFailure)) {
      // Because run clears updateFailed before calling this method, a failure written here comes
      // from this call, and it is saved only when the activity asked for that through
      // recordFailure.
      PrefsHelper.setFirstUpdate(this.activity.getApplicationContext(), this.activity.failureState);
    }
  }
  
  public void run()
  {
    // Held for the whole scan, so another thread calling lock waits until this run unlocks; each
    // return path below unlocks first.
    BackgroundScanActivity.scanLock.lock();
    try
    {
      NativeLibLoader.initialize(this.activity.getApplicationContext());
    }
    catch (Exception exception)
    {
      exception.printStackTrace();
    }
    DebugLog.log(BackgroundScanActivity.TAG, CodedString.decode("") + SmartMedicJni.loaded);
    DebugLog.log(BackgroundScanActivity.TAG, StringDecoder.decode(""));
    // Without the native library no scan can run: code 1000 is reported, the activity closes, and
    // the lock is released before returning.
    if (!SmartMedicJni.loaded)
    {
      this.activity.finishing = true;
      ScanResultHelper.sendResult(this.activity, 1000);
      this.activity.finish();
      BackgroundScanActivity.scanLock.unlock();
      return;
    }
    this.activity.engine = new com.solrelia.smartmedic.core.UpdateManager(this.activity.getApplicationContext());
    if (this.activity.engineTag != null) {
      this.activity.engine.setTag(this.activity.engineTag);
    }
    // Failure flags are cleared before finishScanning can set them, so a previous run leaves
    // nothing behind.
    this.activity.updateFailed = false;
    this.activity.patternUpdateFailed = false;
    this.activity.engineUpdateFailed = false;
    AppInfoUtils.notificationsChecked = true;
    AppInfoUtils.checkingNotifications = true;
    // An explicit path wins; the level is used only when scanPath is null.
    if (this.activity.scanPath != null) {
      this.activity.engine.setPath(this.activity.scanPath);
    } else {
      this.activity.engine.setLevel(this.activity.scanLevel);
    }
    if (this.activity.delayStart)
    {
      // Message 12 goes to the activity's handler, then the thread waits one second; an interrupt
      // only cuts the wait short.
      this.activity.handler.sendEmptyMessage(12);
      try
      {
        Thread.sleep(1000L);
      }
      catch (InterruptedException interruptedException)
      {
        interruptedException.printStackTrace();
      }
    }
    DebugLog.log(BackgroundScanActivity.TAG, CodedString.decode(""));
    // A lastCode of 0 takes the single pass with status 102; any other value first runs
    // runScan(true) and reports 101, then 103 after the second pass succeeds.
    if (ToastNotifier.lastCode == 0)
    {
      finishScanning();
      try
      {
        this.activity.sendStatus(102);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      this.activity.prepareScan();
      boolean scanned = this.activity.runScan(false);
      DebugLog.log(BackgroundScanActivity.TAG, StringDecoder.decode("") + scanned);
      // A failed scan resets the flags and releases the lock and AppInfoUtils flags without
      // calling completeScan.
      if (!scanned)
      {
        this.activity.updateFailed = false;
        this.activity.patternUpdateFailed = false;
        this.activity.engineUpdateFailed = false;
        BackgroundScanActivity.scanLock.unlock();
        AppInfoUtils.checkingNotifications = false;
        AppInfoUtils.notificationsChecked = false;
        return;
      }
      DebugLog.log(BackgroundScanActivity.TAG, CodedString.decode(""));
    }
    else
    {
      // closeOnStart finishes the activity with result 1400 before any scanning, but the scan
      // still continues on this thread.
      if (this.activity.closeOnStart)
      {
        this.activity.finishing = true;
        this.activity.setResult(1400);
        this.activity.finish();
      }
      boolean firstScanned = this.activity.runScan(true);
      DebugLog.log(BackgroundScanActivity.TAG, StringDecoder.decode("") + firstScanned);
      // A successful first pass closes the activity early, yet the update checks and the second
      // pass still run.
      if (firstScanned)
      {
        this.activity.finishing = true;
        this.activity.setResult(1400);
        this.activity.finish();
      }
      finishScanning();
      try
      {
        this.activity.sendStatus(101);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
      this.activity.prepareScan();
      boolean scanned = this.activity.runScan(false);
      DebugLog.log(BackgroundScanActivity.TAG, CodedString.decode("") + scanned);
      if (!scanned)
      {
        this.activity.updateFailed = false;
        this.activity.patternUpdateFailed = false;
        this.activity.engineUpdateFailed = false;
        BackgroundScanActivity.scanLock.unlock();
        AppInfoUtils.checkingNotifications = false;
        AppInfoUtils.notificationsChecked = false;
        return;
      }
      // Result 1400 is set again when both passes succeed, before status 103 is sent.
      this.activity.finishing = true;
      this.activity.setResult(1400);
      this.activity.finish();
      try
      {
        this.activity.sendStatus(103);
      }
      catch (Exception exception)
      {
        exception.printStackTrace();
      }
    }
    DebugLog.log(BackgroundScanActivity.TAG, StringDecoder.decode(""));
    // Both sequences end here: the flags are cleared, completeScan runs, then the lock and the
    // AppInfoUtils flags are released.
    this.activity.updateFailed = false;
    this.activity.patternUpdateFailed = false;
    this.activity.engineUpdateFailed = false;
    this.activity.completeScan();
    DebugLog.log(BackgroundScanActivity.TAG, CodedString.decode(""));
    BackgroundScanActivity.scanLock.unlock();
    AppInfoUtils.checkingNotifications = false;
    AppInfoUtils.notificationsChecked = false;
    DebugLog.log(BackgroundScanActivity.TAG, StringDecoder.decode(""));
  }
}
