/*
 * Shows a notice dialog over the lock screen, turning the screen on and keeping it on, using the
 * msg and type extras of its launch intent. Type 1 offers two buttons that both close the
 * activity, and only the left one releases the wake lock. Any other type cancels notification 5221
 * from either button, and its right button also opens LoadingActivity. Separately, a timer
 * releases the wake lock once the system screen-off timeout has passed.
 */
package com.dalleria.util;

import app.crash.DebugLog;
import app.crash.NoticeDialog;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalleria.base.MainActivity;

import java.util.Timer;
import java.util.TimerTask;

public class Show_Msg extends Activity {
	public NoticeDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before any content is set, as window feature requests require.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

		Intent in = getIntent();
		// Without extras no dialog is shown, but the activity stays open and the timer below is
		// still scheduled.
		if (in == null || in.getExtras() == null) {}
		else {
			Bundle b = in.getExtras();
			String title = b.getString("title");
			String msg = b.getString("msg");
			int type = b.getInt("type", 0);
			DebugLog.logCert("Show_Msg type : " + type);

			if (type == 1) {
				dialog = new NoticeDialog(this, 2);
				dialog.setMessage(msg);
				dialog.setLeftListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						WakeLockHelper.releaseWakeLock();
						finish();
					}
				});
				dialog.setRightListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						finish();
					}
				});
				dialog.show();
			}
			else {
				dialog = new NoticeDialog(this, 2);
				// Only type 999 gets a content height of 150; other types besides 1 keep the
				// dialog's default.
				if (type == 999) dialog.setContentHeight(150);
				dialog.setMessage(msg);
				dialog.setLeftListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.cancel(5221);
						WakeLockHelper.releaseWakeLock();
						finish();
					}
				});
				dialog.setRightListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
						nm.cancel(5221);

						new Intent(Show_Msg.this, MainActivity.class);
						// Starts LoadingActivity by class name within this package.
						startActivity(new Intent().setClassName(getPackageName(), "com.dalleria.base.LoadingActivity"));
						WakeLockHelper.releaseWakeLock();
						finish();
					}
				});
				dialog.show();

			}
		}

		// Falls back to 15000 ms only when the setting is absent. For example, a setting of 30000
		// releases the lock after 30 s.
		int screen_off_timeout = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 15000); // 15 seconds

		final Timer timer = new Timer();
		TimerTask task = new TimerTask() {
			@Override
			public void run() {
				WakeLockHelper.releaseWakeLock();
				// Cancelling the timer after this single run ends its background thread.
				timer.cancel();
			}
		};

		timer.schedule(task, screen_off_timeout);

	}

}
