package app.startup;

import android.app.Application;

/**
 * Application base of the app. USIMApplication extends it and overrides attachBaseContext and
 * onCreate; everything else comes from android.app.Application.
 */
public class BaseApplication extends Application {
}
