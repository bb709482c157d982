/*
 * Bridges Java to a native scanning engine. Public wrappers call native methods, and the engine
 * calls back into callbackEvent, rootCallbackEvent and callbackElfCheckList with results. The
 * static jniLock serializes engine calls across all instances: most wrappers block on it, the root
 * checks wait up to 60 seconds, and the cancel methods skip it. Link errors from a missing library
 * are swallowed and replaced by empty or default results. Pause, resume and suppress flags control
 * how callbacks reach the EventListener.
 */
package com.solrelia.smartmedic.core;

import crypto.rsa.StringResolver;

import app.nativeloader.DebugLog;
import app.nativeloader.NativeLibLoader;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

public final class SmartMedicJni {
	Context context;
	ScanListener worker;
	OptionListener optionListener;
	EventListener eventListener;
	/**
	 * Set by loadLibrary on success and cleared when a constructor call fails to link. Being
	 * static, it is shared by every instance.
	 */
	public static boolean loaded = false;
	/**
	 * Makes the two-argument constructor set the engine's paths only once per process.
	 */
	public static boolean dbLoaded = false;

	public static SmartMedicJni smartMedicJni;
	public static ReentrantLock jniLock = new ReentrantLock();

	boolean initialized;

	/**
	 * Read by checkRootAndReturnPackage and passed to nativeOptionSetup, so callers set them
	 * before that call.
	 */
	public static int checkSUFile = 0;
	public static int rooting_DelayExit = 0;

	public static int RT_EXIT_PROC = 1;
	public static int CB_START = 0;
	public static int CB_FILE_START = 1;
	public static int CB_FILE_END = 2;
	public static int CB_END = 3;

	/**
	 * Set by suppressCallbacks and cleared at the start of each checkAll. While it is set,
	 * callbackEvent forwards only signatureId 2 events that have a non-empty path, and
	 * rootCallbackEvent forwards nothing.
	 */
	boolean callbacksSuppressed;
	/**
	 * Guarded by this instance's monitor. callbackEvent waits on that monitor while this flag is
	 * true.
	 */
	boolean checkPaused;
	/**
	 * Static buffer replaced by each call to the two-argument constructor and appended to by
	 * callbackElfCheckList.
	 */
	public static StringBuilder ElfCheckFile;

	public boolean isWhiteApp(String pkg) {
		return nativeIsWhiteApp(pkg);
	}

	native boolean nativeIsWhiteApp(String packageName);

	// engine check of a downloaded signature database file
	public static native boolean e(String dbPath);

	/**
	 * Only this constructor sets the engine's paths; the other two just store listeners. Paths are
	 * built from the files directory, with the layout chosen by NativeLibLoader.useNewLayout. On a
	 * link error it clears both flags, loads the library from NativeLibLoader.installDir when one
	 * is recorded, and calls nativeSetDbPathReload once more.
	 */
	public SmartMedicJni(Context context, EventListener listener) {
		this.context = context;
		this.eventListener = listener;
		ElfCheckFile = new StringBuilder(StringResolver.resolve(""));
		String appSoPath = "";
		String systemSoPath = "";
		if(NativeLibLoader.useNewLayout){
			appSoPath = context.getFilesDir().getAbsolutePath() + StringResolver.resolve("");
			systemSoPath = context.getFilesDir().getAbsolutePath() + StringResolver.resolve("");
		}else {
			appSoPath = context.getFilesDir().getAbsolutePath()+ "";
			systemSoPath = context.getFilesDir().getAbsolutePath() + StringResolver.resolve("");
		}
		String vaccineDataPath = context.getFilesDir().getAbsolutePath()+ "";
		// Held so path setup cannot interleave with another thread's engine call.
		jniLock.lock();
		try {
			Log.d(StringResolver.resolve(""), StringResolver.resolve("")+dbLoaded);
			if (!dbLoaded){
				nativeSetDbPathReload(context, appSoPath, vaccineDataPath, systemSoPath);
				dbLoaded = true;
			}

		} catch (UnsatisfiedLinkError e) {
			DebugLog.log(null, e.getMessage());
			loaded = false;
			dbLoaded = false;
			// retry once after loading the library from the recorded install path
			if (NativeLibLoader.installDir.length() > 0)
				loadLibrary(NativeLibLoader.installDir);
			try {
				nativeSetDbPathReload(context, appSoPath, vaccineDataPath, systemSoPath);
			} catch (UnsatisfiedLinkError ex) {
				DebugLog.log(null, e.getMessage());
				loaded = false;
				dbLoaded = false;
			}
		} finally {
			jniLock.unlock();
		}
	}

	public SmartMedicJni(Context context, EventListener listener,
			OptionListener optionListener) {
		this.context = context;
		this.eventListener = listener;
		this.optionListener = optionListener;
	}

	public SmartMedicJni(Context context, EventListener listener,
			ScanListener scanListener) {
		this.context = context;
		this.eventListener = listener;
		this.worker = scanListener;
	}

	native int nativeCheckAll(Context ctx, boolean secondScan, boolean GUIMode);
	native String nativeCheckFile( Context ctx, String filepath );
	native String nativeLastDbLog();
	native void nativeCheckCancel(Context ctx);
	native void nativeSetDbPathReload(Context ctx, String libPath,  String dbPath, String smartmedic1libPath) ;
	native String nativeCheckFilePath( Context ctx, String vaccine1Path, String zipPath );
	native void nativeReload();
	native void nativeOptionSetup(Context ctx, int checkSUFile, int rooting_DelayExit, int detail_log);
	native int nativeGetPkgHash(Context ctx, String packageName);
	native int nativeGetPkgInfo(Context ctx);
	native String nativeCheckRoot1(Context ctx, boolean isFree);
	native String nativeCheckRootAndReturnPackage(Context ctx, boolean isfree2, String[] enableapp);
	native String nativeCheckRoot();
	native String nativeGetDetectedPkgInfo(Context ctx);
	native String nativeGetInstRtApps(Context ctx);
	public static native byte[] getKeyedHash(byte[] apkhash, byte[] tempbytes);
	public static native byte[] getMasterKey();
	native int nativeIsWhiteEmDevice(Context ctx);
	native void nativeStrOptionSetup( Context ctx, String sec_mode, String scan_mode, String check_mode );
	native String nativeCheckRmInternal(Context ctx);
	native String nativeGetSpecialPkgInfo(Context ctx);
	native String nativeCheckRmAllPkg(Context ctx);


	/**
	 * Waits up to 60 seconds for jniLock. On timeout, interruption or an Exception it returns the
	 * default string instead of blocking. An UnsatisfiedLinkError is an Error, not an Exception,
	 * so it propagates after the lock is released.
	 */
	public String checkRoot() {
		String res = StringResolver.resolve("");
		try {
			if (jniLock.tryLock(60, TimeUnit.SECONDS)) {
				try {
					return nativeCheckRoot();
				} catch (Exception e) {
				} finally {
					jniLock.unlock();
				}
			}
		} catch (InterruptedException e1) {
		}
		return res;
	}

	public String getInstalledRtApps(){
		jniLock.lock();
		try{
			return nativeGetInstRtApps(context);
		}catch(UnsatisfiedLinkError e){
		}finally{
			jniLock.unlock();
		}
		return "";
	}

	/**
	 * Sets the string options and runs the query under one lock hold, so no other call can change
	 * the options in between. A result equal to the resolved string, ignoring case, is logged and
	 * turned into an empty string. A null result is returned as is.
	 */
	public String checkRmAllPkg(String test, String test2 ){
		String str;
		jniLock.lock();
		try{
			nativeStrOptionSetup(context,test, test2, "");
			str = nativeCheckRmAllPkg(context);
		}catch(UnsatisfiedLinkError e){
			str = "";
		}finally{
			jniLock.unlock();
		}
		if(str!=null && str.equalsIgnoreCase(StringResolver.resolve(""))){
			DebugLog.log(StringResolver.resolve(""), StringResolver.resolve(""));
			return "";
		}else{
			return str;
		}
	}

	public void suppressCallbacks() {
		this.callbacksSuppressed = true;
	}

	/**
	 * Clears suppression so callbacks from this run reach the listener. The lock is held for the
	 * whole native scan, which is why the cancel methods do not take it.
	 */
	public void checkAll(boolean secondScan) {
		callbacksSuppressed = false;
		jniLock.lock();
		try {
			nativeCheckAll(context, secondScan, false);
		} catch (Exception e) {
		} finally {
			jniLock.unlock();
		}
	}

	public void checkAll(boolean secondScan, boolean GUIMode) {
		callbacksSuppressed = false;
		jniLock.lock();
		try {
			nativeCheckAll(context, secondScan, GUIMode);
		} catch (UnsatisfiedLinkError e) {
		} finally {
			jniLock.unlock();
		}
	}

	public void reload() {
		jniLock.lock();
		try {
			nativeReload();
		} catch (UnsatisfiedLinkError e) {
		} finally {
			jniLock.unlock();
		}
	}

	public String checkRmInternal() {
		String res_str = "";
		jniLock.lock();
		try {
			// Config.optionKey and optionValue become the first two string options, set and read
			// under the same lock hold.
			nativeStrOptionSetup( context, Config.optionKey, Config.optionValue, "" );
			res_str = nativeCheckRmInternal(context);
		} catch (Exception e) {
		} finally {
			jniLock.unlock();
		}
		return res_str;
	}

	public String getSpecialPkgInfo() {
		String res_str = "";
		jniLock.lock();
		try {
			nativeStrOptionSetup( context, Config.optionKey, Config.optionValue, "" );
			res_str = nativeGetSpecialPkgInfo(context);
		} catch (UnsatisfiedLinkError e) {
		} finally {
			jniLock.unlock();
		}
		// A result equal to one resolved string, ignoring case, is replaced by another resolved
		// string.
		if(res_str!=null && res_str.equalsIgnoreCase(StringResolver.resolve(""))){
			return StringResolver.resolve("");
		}
		return res_str;
	}
	public void scanAll() {
		checkAll(false);
	}

	public String getDetectedPkgInfo() {
		String res_str = "";
		jniLock.lock();
		try {
			nativeStrOptionSetup( context, Config.optionKey, Config.optionValue, "" );
			res_str = nativeGetDetectedPkgInfo(context);
		} catch (UnsatisfiedLinkError e) {
		} finally {
			jniLock.unlock();
		}
		if(res_str!=null && res_str.equalsIgnoreCase(StringResolver.resolve(""))){
			return StringResolver.resolve("");
		}
		return res_str;
	}

	// the engine's cancel runs beside the scan, which holds jniLock until it ends
	public void cancelScan() {
		try {
			nativeCheckCancel(context);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/**
	 * Synchronized on this instance, the same monitor that callbackEvent waits on.
	 */
	public synchronized void pauseCheck() {
		this.checkPaused = true;
	}

	public synchronized void resumeCheck() {
		this.checkPaused = false;
		// Wakes engine callbacks blocked in callbackEvent's wait loop.
		notifyAll();
	}

	public void cancelCheck() {
		resumeCheck(); // a paused scan must reach the engine's cancel check
		try {
			nativeCheckCancel(context);
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/**
	 * Passes the context argument rather than the stored one, with the same 60-second lock wait as
	 * checkRoot.
	 */
	public String checkRootWith(Context context, boolean listBoolean) {
		String strResult = StringResolver.resolve("");
		try {
			if (jniLock.tryLock(60, TimeUnit.SECONDS)) {
				try {
					return nativeCheckRoot1(context, listBoolean);
				} catch (Exception e) {
				} finally {
					jniLock.unlock();
				}
			}
		} catch (InterruptedException e1) {
		}
		return strResult;
	}

	public String checkRootAndReturnPackage(Context context,
			boolean listBoolean, String[] enable_root_app) {
		String strResult = StringResolver.resolve("");
		try {
			if (jniLock.tryLock(60, TimeUnit.SECONDS)) {
				try {
					// Applies the static checkSUFile and rooting_DelayExit values, with detail
					// logging 0, before running the check.
					nativeOptionSetup(context, checkSUFile, rooting_DelayExit,0);
					strResult = nativeCheckRootAndReturnPackage(context,
							listBoolean, enable_root_app);
				} catch (UnsatisfiedLinkError ex) {
					// If the newer native method cannot link, it falls back to nativeCheckRoot1
					// while still holding the lock. If that fails too, the default string is
					// returned.
					try{
						strResult = nativeCheckRoot1(context, listBoolean);
					}catch (UnsatisfiedLinkError e){

					}
				} finally {
					jniLock.unlock();

				}
			}
		} catch (InterruptedException e1) {
		}
		return strResult;
	}

	public String checkFile(String path) {
		jniLock.lock();
		try {
			return nativeCheckFile( context, path );
		} catch (UnsatisfiedLinkError e) {
		} finally {jniLock.unlock();}

		return "";
	}

	public String checkFilePath(String path, String zipPath) {
		jniLock.lock();
		try {
			return nativeCheckFilePath(context, path, zipPath);
		} catch (Exception e) {
		} finally {
			jniLock.unlock();
		}

		return "";
	}

	/**
	 * Called by the engine during a scan; eventType is not used. It returns 1 when the event was
	 * forwarded normally and 0 while suppressed. Example: when suppressed, signatureId 2 with path
	 * "/a.apk" is still forwarded to the listener, but the method returns 0.
	 */
	public int callbackEvent(int eventType, int signatureId, String filepath) {
		// a paused check holds the engine's callback here until resumed
		synchronized (this) {
			while (this.checkPaused) {
				try {
					wait();
				} catch (InterruptedException e) {
					// Interruption ends the wait early, so the event is delivered even though the
					// check is still paused.
					break;
				}
			}
		}
		if( this.callbacksSuppressed )
		{
			if( signatureId == 2 && filepath.length() > 0)
			{
				eventListener.onEvent( signatureId, filepath );
			}
			return 0;
		}
		this.eventListener.onEvent( signatureId, filepath);

		return 1;
	}

	public int pkgHashCallbackEvent(int isFromRuntime, String pkgName){
		if( !this.callbacksSuppressed )
			throw null;
		return 0;
	}

	/**
	 * Appends a resolved prefix and the argument to the static buffer. It throws a
	 * NullPointerException if no two-argument constructor has run yet to create the buffer.
	 */
	public int callbackElfCheckList(String eventType) {
		ElfCheckFile.append(StringResolver.resolve("") + eventType);
		return 1;
	}

	public int rootCallbackEvent(int level, int type, String reason) {
		if (this.callbacksSuppressed)
			return 0;

		eventListener.onRootEvent(type, reason);
		return 1;
	}

	public int parseList(String cmdline) {
		List<String> args = new ArrayList<String>();
		String[] curargs = cmdline.split(StringResolver.resolve(""));
		for (int i = 0; i < curargs.length; i++) {
			args.add(curargs[i]);
		}
		throw null;
	}

	public void callNativeGetPkgHash(String pkgName) {
		jniLock.lock();
		try {
			nativeGetPkgHash(context, pkgName);
		} catch (Exception e) {
		} finally {
			jniLock.unlock();
		}
	}

	public void callNatvieGetPkgInfo() {
		jniLock.lock();
		try {
			nativeGetPkgInfo(context);
		} catch (Exception e) {
		} finally {
			jniLock.unlock();
		}

	}

	/**
	 * Loads a library by absolute path and records that path in NativeLibLoader.installDir, which
	 * the constructor's retry reads. Failures are logged and return false without changing loaded.
	 */
	public static boolean loadLibrary(String libPath) {
		try {
			System.load(libPath);
			loaded = true;
			NativeLibLoader.installDir = libPath;
			DebugLog.log(StringResolver.resolve(""), StringResolver.resolve(""));
			return true;
		} catch (UnsatisfiedLinkError e) {
			DebugLog.log(StringResolver.resolve(""), e.getMessage());
			return false;
		} catch (Exception e) {
			DebugLog.log(StringResolver.resolve(""), e.getMessage());
			return false;
		}
	}

	public interface ScanListener {

	}

	public interface OptionListener {

	}

	/* callback interface */
	public interface EventListener {
		void onEvent(int processId, String packageName);

		void onRootEvent(int processId, String packageName);
	}

	/**
	 * Maps a native result of 1 to true. Any other value, or a link error, gives false.
	 */
	public boolean isWhiteEmDevice() {
		jniLock.lock();
		try {
			int ret = nativeIsWhiteEmDevice(context);
			return ret == 1 ? true : false;
		} catch (UnsatisfiedLinkError e) {
		} finally {
			jniLock.unlock();
		}

		return false;
	}

	public String lastDbLog() {
		jniLock.lock();
		try {
			return nativeLastDbLog();
		} catch (UnsatisfiedLinkError e) {
		} finally {
			jniLock.unlock();
		}
		return "";
	}

}
