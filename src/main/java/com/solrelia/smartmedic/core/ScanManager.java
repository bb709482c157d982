/*
 * Drives the app scan in two ways: a native check through SmartMedicJni, and a Java pass that
 * scores each app by its requested permissions. The native engine reports back through the
 * EventListener callbacks. CB_START carries the progress value, CB_FILE_START names the current
 * package, and CB_FILE_END carries its verdict. When that verdict is empty, the package's APK path
 * from packageResults is scanned with the offline AV SDK instead. Results go to the SettingsWriter
 * listener. Other methods share the enabled, paused and state fields, and a scan paused in
 * scanPackages waits on lock until setPaused(false) calls notifyAll. initEngine must run before
 * the SDK fallback in CB_FILE_END is used, because it sets initialized.
 */
package com.solrelia.smartmedic.core;

import crypto.rsa.DerValue;
import crypto.rsa.StringResolver;
import crypto.rsa.XorStringDecoderA;
import crypto.rsa.XorStringDecoderB;
import crypto.rsa.XorStringDecoderC;

import app.nativeloader.DebugLog;
import app.nativeloader.Filter;
import app.nativeloader.SettingsWriter;
import app.patch.PatchException;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Process;
import android.util.Log;

import com.bitdefender.antimalware.BDOfflineAVSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ScanManager implements Filter
{
  /**
   * Holds the last CB_START payload parsed as an integer; it is forwarded to the listener.
   */
  int progress;
  Context context;
  SmartMedicJni jni;
  /**
   * Set only by initEngine and cleared by reset; while false, an empty CB_FILE_END verdict is
   * reported as "" with no SDK scan.
   */
  boolean initialized;
  /**
   * Busy flag written through setBusy; pauseScan, resumeScan and stopScan return at once while it
   * is false.
   */
  boolean enabled;
  boolean paused;
  /**
   * When 1, the CB_FILE_END fallback skips system apps and gives them a null result.
   */
  int mode;
  /**
   * The scanPackages loop stops before the next package once this is true.
   */
  boolean cancelled;
  DbRecordReader metadataCache;
  /**
   * Written by setEnabled from the Filter interface; when false, loadSdk and initEngine do not
   * load the SDK and resolveName returns the native result unchanged.
   */
  boolean active;
  final int maxThreads = 2;
  WorkerThread[] slots;
  String[] scanResults;
  int status;
  int flag;
  int threshold;
  /**
   * Set to "" by initEngine, reset and restartScan while a scan runs, and to null when it ends;
   * the pause, resume and stop methods act only while it is "".
   */
  String state;
  /**
   * "" makes startEngine call scanAll and makes collectPackages list every installed package; any
   * other value makes startEngine call checkAll(false, true).
   */
  String filter;
  SettingsWriter listener; 
  PackageManager packageManager;
  String currentPackage;
  /**
   * Monitor that scanPackages waits on while paused and that setPaused signals.
   */
  Object lock;
  BDOfflineAVSDK avSdk;
  /**
   * Maps package name to APK source path for every installed application; the SDK fallback looks
   * up the path here.
   */
  Map packageResults;
  
  public void setMode(int mode) {
    this.mode = mode;
  }
  
  public ScanManager(final Context context) {
	this.initialized = false;
    this.mode = 0;
    this.slots = new WorkerThread[100];
    this.status = 0;
    this.flag = 0;
    this.threshold = 1;
    this.filter = "";
    this.lock = new Object();
    this.avSdk = null;
    this.packageResults = null;
    this.scanResults = new String[2];
    if (Config.debugLogging) Log.d("SmartMedic", XorStringDecoderA.decode(""));
    this.context = context;
    this.enabled = false;
    this.paused = false;
    this.cancelled = false;
    this.metadataCache = new DbRecordReader();
    this.active = true;

    // The map is filled eagerly here, so initPackageMap later finds it non-null. If
    // getInstalledApplications throws, the map is left empty or partly filled.
    this.packageResults = new HashMap();
    PackageManager pkgManager = this.context.getApplicationContext().getPackageManager();
    this.packageManager = this.context.getApplicationContext().getPackageManager();
    try
    {
      List pkgInfos = pkgManager.getInstalledApplications(0);
      for (int i = 0; i < pkgInfos.size(); i++)
      {
        ApplicationInfo appInfo = (ApplicationInfo)pkgInfos.get(i);
        this.packageResults.put(appInfo.packageName, appInfo.sourceDir);
      }
    }
    catch (Exception localException) {}
    this.jni = new SmartMedicJni(this.context.getApplicationContext(), new SmartMedicJni.EventListener()
    {
      @Override
      public void onEvent(int paramAnonymousInt, String paramAnonymousString) {
    	  
        if (paramAnonymousString != null) {
          // parseInt throws NumberFormatException on a non-numeric progress payload.
          if (paramAnonymousInt == SmartMedicJni.CB_START)
          {
            ScanManager.this.progress = Integer.parseInt(paramAnonymousString);
            if (ScanManager.this.listener != null) {
              ScanManager.this.listener.putInt("", ScanManager.this.progress);
            }
          } else if (paramAnonymousInt == SmartMedicJni.CB_FILE_START)
          {
            // Recorded so that the CB_FILE_END which follows can attach its verdict to this
            // package.
            ScanManager.this.currentPackage = paramAnonymousString;
          } else if (paramAnonymousInt == SmartMedicJni.CB_FILE_END)
          {
            // A non-empty native verdict is forwarded as it is; an empty one triggers the SDK scan
            // only after initEngine has run.
            if (paramAnonymousString.length() > 0) {
              if (ScanManager.this.listener != null) {
                ScanManager.this.listener.putString(ScanManager.this.currentPackage, paramAnonymousString);
              }
            } else if (ScanManager.this.initialized)
            {
              String str = (String)ScanManager.this.packageResults.get(ScanManager.this.currentPackage);
              if (str != null)
              {              
                if (ScanManager.this.avSdk == null) {
                  // Loads the SDK lazily on the first empty verdict; if loading fails, avSdk stays
                  // null and the result becomes "error".
                  ScanManager.this.loadSdk();
                }
                
                if (Config.debugLogging) Log.d("SmartMedic", XorStringDecoderC.decode("").concat(String.valueOf(ScanManager.this.avSdk)));
                String result;
                if (ScanManager.this.avSdk != null) {
                  // In mode 1, system apps are given a null result without being scanned; only
                  // non-system apps reach avSdk.e.
                  if (ScanManager.this.mode == 1) {
                    PackageManager packageManager = ScanManager.this.context.getApplicationContext().getPackageManager();  
                    PackageInfo packageInfo = null;
                    try {
						packageInfo = packageManager.getPackageInfo(ScanManager.this.currentPackage, 0);
					} catch (PackageManager.NameNotFoundException e1) {
						e1.printStackTrace();
					} 
                		
                	if (packageInfo == null) {
                		result = "error";
                	} else {
                		// FLAG_SYSTEM marks apps on the system image.
                		if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) !=0 ) {
                           result = null;
                	    } else {
                           // Preset so that a PatchException thrown from e() still leaves a
                           // defined result.
                           result = "error";
                           try {
							if (Config.debugLogging) Log.d("SmartMedic", XorStringDecoderC.decode("") + str);
							result = ScanManager.this.avSdk.e(str);
							if (Config.debugLogging) Log.d("SmartMedic", XorStringDecoderC.decode("") + result);
						} catch (PatchException e) {
							if (Config.debugLogging) e.printStackTrace();
						}
                	    }
                	}
                  } else {
                    result = "error";
                    try {
                      if (Config.debugLogging) Log.d("SmartMedic", XorStringDecoderC.decode("") + str);
                      result = ScanManager.this.avSdk.e(str);
                      if (Config.debugLogging) Log.d("SmartMedic", XorStringDecoderC.decode("") + result);
                    } catch (PatchException e) {
                    	if (Config.debugLogging) e.printStackTrace();
                    }
                  }
                }
                else
                {
                  result = "error";
                }
                // A real verdict is sent with a decoded prefix; a null or "error" result is
                // reported to the listener as an empty string for the package.
                if ((ScanManager.this.listener != null) && (result != null) && (result != "error")) {
                	ScanManager.this.listener.putString(ScanManager.this.currentPackage, XorStringDecoderC.decode("").concat(result));
                } else if (ScanManager.this.listener != null) {
                  ScanManager.this.listener.putString(ScanManager.this.currentPackage, "");
                }
              }
            }
            else if (ScanManager.this.listener != null)
            {
              ScanManager.this.listener.putString(ScanManager.this.currentPackage, "");
            }
          }
        }
        // Checked outside the null test, so the end of a scan is handled even when its payload is
        // null.
        if (paramAnonymousInt == SmartMedicJni.CB_END)
        {
            // slotsReady returns true at once, so this loop does not sleep in practice.
            while (!ScanManager.this.slotsReady())
            {
              try {
			        Thread.sleep(100L);
			        if (Config.debugLogging) Log.d("SmartMedic", XorStringDecoderC.decode(""));
		        } catch (InterruptedException e1) {
		            e1.printStackTrace();
	            }
            }
            String date = StorageHelper.getCurrentDate();
            // While a native scan is marked by state "", the end date comes from jni.lastDbLog
            // instead of the current date, and the busy flag is cleared.
            if ("".equals(ScanManager.this.state)) {
            	date = ScanManager.this.jni.lastDbLog();
                ScanManager.this.setBusy(false);
            }
            // The state is cleared before listener.remove(date) is called, which signals the end
            // of the scan to the listener.
            ScanManager.this.setState(null);
            if (ScanManager.this.listener != null) {
              ScanManager.this.listener.remove(date);
        	}
        }
      }			
			
      @Override
      public void onRootEvent(int eventType, String data)
      {
          if (data != null) {
        	  if (eventType == SmartMedicJni.RT_EXIT_PROC) {
        		  Log.d("SmartMedic", XorStringDecoderC.decode("").concat(data));
        		  // The payload is a delay in seconds; a non-numeric payload throws
        		  // NumberFormatException.
        		  final int exitDelay = Integer.parseInt(data);
        		  Thread exitThread = new Thread(new Runnable()
        		  {
        			@Override
        			public void run() {
        				// Counts down at least once before leaving the app
        				int i = exitDelay;
        				// Each pass sleeps one second: a delay of 3 logs 3, 2, 1 and waits three
        				// seconds, while 0 or a negative value still waits once.
        				do {
        					Log.d("SmartMedic", StringResolver.resolve("").concat(String.valueOf(i)));
        					try {
								Thread.sleep(1000L);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
        				} while (--i > 0);
        				// An Activity context is sent to the back and finished; any other context
        				// starts an activity through an intent instead.
        				if ((ScanManager.this.context instanceof Activity)) {
        					((Activity)ScanManager.this.context).moveTaskToBack(true);
        					((Activity)ScanManager.this.context).finish();
        				} else {
        					Intent btnIntent = new Intent();
        					btnIntent.setAction(DerValue.decode(""));
        					btnIntent.addCategory(StringResolver.resolve(""));
        					// 268435456 is FLAG_ACTIVITY_NEW_TASK, which Android requires when
        					// startActivity is called from a non-Activity context.
        					btnIntent.setFlags(268435456);
        					ScanManager.this.context.startActivity(btnIntent);
        				}
        				// The process is killed in both branches, so the app exits after the
        				// countdown whatever the context type.
        				Process.killProcess(Process.myPid());							
        			}
        		});
        		exitThread.start();
        	}
          }
      }
     });
  }
  
  /**
   * Filter callback; it changes the active flag that gates SDK use, not the enabled busy flag.
   */
  @Override
  public void setEnabled(boolean paramBoolean) {	  
    this.active = paramBoolean;
  }
  
  public boolean isPaused() {
    return this.paused;
  }
  
  public void setListener(SettingsWriter listener) {
    this.listener = listener;
  }
  
  /**
   * Runs the permission scan synchronously on the caller's thread. Busy and state are set around
   * it, so other threads can call pauseScan or stopScan until it returns.
   */
  public void restartScan() {
    setBusy(true);
    setState("");
    scanPackages();
    setState(null);
    setBusy(false);
  }
  
  void setBusy(boolean status) {
    this.enabled = status;
  }
  
  public void setFilter(String filter) {
    this.filter = filter;
  }
  
  public boolean isEnabled() {
    return this.enabled;
  }
  
  boolean slotsReady() {
    // Only visits the slots; always reports ready
    for (WorkerThread slot : slots)
    {
    }
    
    return true;
  }
  
  /**
   * Returns true without loading anything when inactive. A missing native library
   * (UnsatisfiedLinkError) or a PatchException returns false, and avSdk keeps its previous value.
   */
  public boolean loadSdk()
  {
    if (!this.active) {
      return true;
    }
    String workingDir = this.context.getApplicationContext().getFilesDir().getPath().concat(XorStringDecoderA.decode(""));
    File workingDirFile = new File(workingDir);
    String luaScriptFilename = this.context.getApplicationContext().getCacheDir().getAbsolutePath();
    try {
      this.avSdk = StorageHelper.initScanner(this.context, workingDir, luaScriptFilename);
      return true;
    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
      return false;
    } catch (PatchException e) {
      e.printStackTrace();
    }
    return false;
  }
  
  /**
   * Rebuilds the path map only when it is null; because the constructor already creates it, this
   * normally does nothing.
   */
  void initPackageMap()
  {
    if (this.packageResults == null) {
      this.packageResults = new HashMap();
      DebugLog.log(XorStringDecoderB.decode(""), XorStringDecoderA.decode("") + this.packageResults);
      DebugLog.log(XorStringDecoderB.decode(""), XorStringDecoderA.decode("") + this.context);
      PackageManager pkgManager = this.context.getApplicationContext().getPackageManager();
      DebugLog.log(XorStringDecoderB.decode(""), XorStringDecoderA.decode("") + pkgManager);
      try {
        List pkgInfos = pkgManager.getInstalledApplications(0);
        for (int i = 0; i < pkgInfos.size(); i++)
        {
          ApplicationInfo appInfo = (ApplicationInfo)pkgInfos.get(i);
          this.packageResults.put(appInfo.packageName, appInfo.sourceDir);
        }
      }
      catch (Exception localException) {}
    }
  }
  
  @Override
  public String apply(String packageName) {
    return resolveName(packageName);
  }
  
  String resolveName(String packageName) {
    // The native check runs first; the SDK is consulted only when it returns an empty string.
    String packageResult = this.jni.checkFile(packageName);
    DebugLog.log(XorStringDecoderB.decode(""), XorStringDecoderA.decode("") + packageResult);
    // A result equal to this decoded marker is reported to the caller as an empty string.
    if (packageResult.equals(XorStringDecoderB.decode("")))
		return "";
    
	// While inactive, the native result is returned without the SDK fallback.
	if (!this.active) {
      return packageResult;
	}
	
	if (packageResult.equals("")) {		
	  initPackageMap();
	  String appPath = (String)this.packageResults.get(packageName);
	  if (Config.debugLogging) Log.d("SmartMedic", XorStringDecoderA.decode("").concat(String.valueOf(appPath)));
	  if (appPath != null) {
		if (loadSdk())
		{
		  if (this.avSdk != null) {
		    try {
			  // A PatchException leaves packageResult as "", and the method then returns "".
			  packageResult = this.avSdk.e(appPath);
			} catch (PatchException e) {
		    }
		    
		    if ((packageResult != null) && (packageResult != "error")) {
		      DebugLog.log("SmartMedic", packageResult);
		    }
		  }
		}
	  }
	}
    
	// A null SDK result is turned into "", so callers never receive null from this path.
	if (packageResult != null) {
      return packageResult;
	}
	return "";
  }
  
  /**
   * Clears initialized, so empty native verdicts in CB_FILE_END are no longer rescanned by the
   * SDK. The engine is then restarted without reloading it.
   */
  public void reset()
  {
	this.initialized = false;
    setBusy(true);
    setState("");
    startEngine();
  }
  
  /**
   * The batch result is parsed as an integer. A value above 0 gets up to three more attempts, 500
   * ms apart, stopping at the first 0. For example, results 2, 1, 0 return "0" after two retries.
   * A non-numeric result throws NumberFormatException.
   */
  public String scanWithRetry(boolean packageMode, String[] names) {
	String result = scanBatch(packageMode, names);
	if (Integer.parseInt(result) > 0) {
	  for (int testTimes = 0; testTimes < 3; testTimes++) {
	    try {
	      Thread.sleep(500L);
		} catch (InterruptedException e) {
	      e.printStackTrace();
		}
		result = scanBatch(packageMode, names);
		if (Integer.parseInt(result) == 0) {
	      return result;
		}
	  }
	}
	
	return result;
  }
  
  void setState(String state) {
	this.state = state;
  }
  
  /**
   * The flag is written under lock, so a thread waiting in scanPackages sees it; waiters are woken
   * only when resuming.
   */
  void setPaused(boolean paused)
  {
	synchronized (this.lock) {
      this.paused = paused;
      if (!paused)
        try {
          this.lock.notifyAll();
    	  
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
	}
  }
  
  /**
   * Acts only when the scan is busy and paused; for a native scan it also tells the engine to
   * continue.
   */
  public void resumeScan() {
	if (!isEnabled()) {
      return;
	}
	if (!isPaused()) {
      return;		
	}    
	if ("".equals(this.state)) {
      setPaused(false);
      this.jni.resumeCheck();		
	} else if ("".equals(this.state)) {
	  setPaused(false);
	}
  }
  
  /**
   * Acts only when the scan is busy; a native scan is also paused in the engine, while the Java
   * loop blocks at its next package.
   */
  public void pauseScan() {
	if (!isEnabled()) {
      return;
	}
	if ("".equals(this.state)) {
      setPaused(true);
      this.jni.pauseCheck();
	} else if ("".equals(this.state)) {
	  setPaused(true);
	}
  }
  
  /**
   * Reads one column from the decoded query into a list. On any exception it returns the names
   * read so far, and the finally block still closes the cursor and the database.
   */
  List loadIgnoredPackages() {
    List packages = new ArrayList();
    SQLiteDatabase database = null;
    Cursor cursor = null;
        
	try {
	  String query;
	  try {
		query = XorStringDecoderB.decode("");
		database = DbHelper.openDatabase(this.context);
		cursor = database.rawQuery(query, null);
		while (cursor.moveToNext()) {
		  String packageName = cursor.getString(cursor.getColumnIndex(XorStringDecoderA.decode("")));
		  packages.add(packageName);
		}
	  }
	  catch (Exception localException) {
		localException.printStackTrace();
		return packages;
	  }
	}
    finally
	{
      DbHelper.closeCursor(cursor);
      DbHelper.closeDatabaseQuietly(database);
	}
    
	return packages;
  }
  
  /**
   * After cancelling the native check, it clears busy and pause; setPaused(false) wakes any thread
   * blocked in scanPackages.
   */
  public void stopScan() {
	if (!isEnabled()) {
      return;
	}
	if ("".equals(this.state)) {
      this.jni.cancelCheck();
      setBusy(false);
      setPaused(false);
	} else if ("".equals(this.state))
	{
	  setBusy(false);
	  setPaused(false);		
	}
  }
  
  void startEngine() {
	if ("".equals(this.filter)) {
      this.jni.scanAll();
	}
	else {
      this.jni.checkAll(false, true);
	}
  }
  
  /**
   * Reports 1 to the listener before the native root check. Afterwards it reports whether the
   * result differs from a decoded marker, then closes the step with remove("").
   */
  String scanBatch(boolean packageMode, String[] packageNames) {
	if (this.listener != null) {
      this.listener.putInt("", 1);
	}
	String res = this.jni.checkRootAndReturnPackage(this.context, packageMode, packageNames);
	boolean valid = !XorStringDecoderA.decode("").equals(res);
	if (this.listener != null) {
	  this.listener.putBoolean(valid);
      this.listener.remove("");
	}
	return res;
  }
  
  /**
   * Lists the package names to score, leaving out apps whose source path starts with a decoded
   * prefix and any name returned by loadIgnoredPackages.
   */
  List collectPackages() {
	List validApps = new ArrayList();
	List runningPackages = new ArrayList();
    List blacklist = loadIgnoredPackages();
    PackageManager pkgManager = this.context.getPackageManager();
    List pkgList = pkgManager.getInstalledPackages(0);
    if ("".equals(this.filter)) {
	  for (int i = 0; i < pkgList.size(); i++) {
		PackageInfo pkgInfo = (PackageInfo)pkgList.get(i);
	    if (!pkgInfo.applicationInfo.sourceDir
	    	 .startsWith(XorStringDecoderB.decode("")))
	    {
	      boolean isBlacklisted = false;
	      for (int j = 0; j < blacklist.size(); j++) {
	        if (pkgInfo.packageName.equals(blacklist.get(j))) {
	          isBlacklisted = true;
	          break;
	        }
	      }
	      
	      if (!isBlacklisted)
	      {
	        validApps.add(pkgInfo.packageName);
	      }
	    }
	  }
	} else if ("".equals(this.filter))
	{
	  ActivityManager activityManager = (ActivityManager)this.context.getSystemService(XorStringDecoderA.decode(""));
	  List runningList = activityManager.getRunningAppProcesses();
	  // Used as a set, so a package shared by several processes is added once.
	  Map runningMap = new HashMap();
	  for (int i = 0; i < runningList.size(); i++)
      {
	        ActivityManager.RunningAppProcessInfo processInfo = (ActivityManager.RunningAppProcessInfo)runningList.get(i);
	        if (processInfo.pkgList != null)
	        {
	          String[] packages = processInfo.pkgList;
	          int length = packages.length;
	            for (int j = 0; j < length; j++) {
	              String packageName = packages[j];
	              runningMap.put(packageName, packageName);
	            }
	        }
      }
	    
	  Set keys = runningMap.keySet();
	  Iterator iterator = keys.iterator();
	  while (iterator.hasNext()) {
		String name = (String)iterator.next();
	      try {	    
		    // A package that vanished since the process list was read throws NameNotFoundException
		    // and is skipped by the catch.
		    PackageInfo pkgInfo = pkgManager.getPackageInfo(name, 0);
		    if (pkgInfo.applicationInfo.sourceDir.startsWith(XorStringDecoderB.decode("")))
		    {
		      continue;
		    }	    	
			    boolean blacklisted = false;
			    for (int j = 0; j < blacklist.size(); j++) {
				  if (pkgInfo.packageName.equals(blacklist.get(j))) {
		            blacklisted = true;
		            break;
				  }
				}
		    if (!blacklisted) {
				  runningPackages.add(name);
			}
		  } catch (Exception localException) {
					  
		  }
	    }
	    
	  validApps = runningPackages;
	}
	return validApps;
  }
  
  void scanPackages() {
	List pkgList = collectPackages();
	if (this.listener != null) {
      // The listener receives the total count before any per-package score.
      this.listener.putInt("", pkgList.size());
	}
	for (int i = 0; (i < pkgList.size()) && (!this.cancelled); i++) {
	  synchronized (this.lock) {
	    // The paused check is made once per package under lock, so a pause takes effect before the
	    // next package and not during the current one.
	    if (this.paused) {
	      try {
	        this.lock.wait();
	      } catch (InterruptedException localInterruptedException) {
	        localInterruptedException.printStackTrace();
	      }
	    }
	  }
	  
	  String pkgName = (String)pkgList.get(i);
	    
	  try {
		// A failure while scoring one package is logged, and the loop moves on to the next.
		float score = computeRiskScore(pkgName);
		if (this.listener != null) {
	      this.listener.putFloat(pkgName, score);
		}
	  } catch (Exception e) {
		e.printStackTrace();
	  }
    }
	if (this.listener != null) {
      this.listener.remove("");
	}
  }
  
  /**
   * Flag 4096 is GET_PERMISSIONS, which fills requestedPermissions. Each permission with a decoded
   * prefix is looked up by the part after the last separator. Its score is added, and it is
   * counted in one of three groups. Having all three groups adds 30: three matches scoring 5, 10
   * and 2, one in each group, give 17 + 30 = 47.
   */
  private float computeRiskScore(String paramString) throws PackageManager.NameNotFoundException
  {
    int i = 0;
    int j = 0;
    int k = 0;
    float scoreSum = 0.0F;
    PackageInfo pkgInfo = context.getPackageManager().getPackageInfo(paramString, 4096);
    String[] permissions = pkgInfo.requestedPermissions;
    if (permissions != null) {
      for (int m = 0; m < permissions.length; m++) {
        if (permissions[m].startsWith(XorStringDecoderB.decode("")))
        {
          String permName = permissions[m].substring(permissions[m].lastIndexOf(XorStringDecoderA.decode("")) + 1);
          Map record = metadataCache.queryRecord(context, permName);
          if (record != null) {
            String group = (String)record.get(XorStringDecoderB.decode(""));
            // A missing or non-numeric score throws here, and scanPackages then skips the whole
            // package.
            float score = Float.parseFloat((String)record.get(XorStringDecoderA.decode("")));
            scoreSum += score;
            if ("".equals(group)) {
              k++;
            } else if (XorStringDecoderB.decode("").equals(group)) {
              i++;
            } else if (XorStringDecoderA.decode("").equals(group)) {
              j++;
            }
          }
        }
      }
    }
    if ((k > 0) && (i > 0) && (j > 0)) {
      scoreSum += 30.0F;
    }
    return scoreSum;
  }
  
  /**
   * SDK load errors are only logged, so initialized becomes true even when avSdk is still null. In
   * that case CB_FILE_END retries loadSdk on demand.
   */
  public void initEngine() {
    if (this.active)
    {
      String workingDir = this.context.getApplicationContext().getFilesDir().getPath().concat(XorStringDecoderB.decode(""));
      File workingDirFile = new File(workingDir);
      String luaScriptFilename = this.context.getApplicationContext().getCacheDir().getAbsolutePath();
      try {
        this.avSdk = StorageHelper.initScanner(this.context, workingDir, luaScriptFilename);
      } catch (UnsatisfiedLinkError e) {
        if (Config.debugLogging) e.printStackTrace();
      } catch (PatchException e) {
    		if (Config.debugLogging) e.printStackTrace();
      }
           
      this.initialized = true;
      setBusy(true);
      setState("");
      startEngine();
    }
  }
}
