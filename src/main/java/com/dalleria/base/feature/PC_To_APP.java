package com.dalleria.base.feature;

import android.app.Activity;

/**
 * Screen for a PC session (device types 1 and 2), started by InitializeAppletActivity on 106.
 */
public class PC_To_APP extends Activity {
}
