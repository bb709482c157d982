/*
 * Tests BioAuthManager's biometric registration and its result notice under Robolectric, opening
 * activities and reading or confirming dialogs through SettingPagesTest helpers. fingerMatches
 * uses reflection on androidx.biometric's view model to fire the success callback that a matching
 * finger would trigger. The registration test goes from the settings page to BioAuthManager and
 * back, then checks AppConfig.
 */
package com.dalleria.base.feature;

import static com.dalleria.base.settings.SettingPagesTest.confirm;
import static com.dalleria.base.settings.SettingPagesTest.dialog;
import static com.dalleria.base.settings.SettingPagesTest.next;
import static com.dalleria.base.settings.SettingPagesTest.open;
import static com.dalleria.base.settings.SettingPagesTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.biometric.BiometricPrompt;
import androidx.biometric.BiometricViewModel;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.AppConfig;

import com.dalleria.base.R;
import com.dalleria.base.settings.SettingAuth;
import com.dalleria.base.settings.SettingPagesTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;

/** Biometric registration from the authentication settings (BioAuthManager "reg_setting"). */
@RunWith(RobolectricTestRunner.class)
public class BioAuthManagerTest {

    /** Sensor stand-in: the enrolled finger is presented, so the prompt's callback gets a success. */
    static void fingerMatches(FragmentActivity activity) throws Exception {
        // The prompt's callback lives in the activity-scoped BiometricViewModel, so the provider
        // returns the same instance BioAuthManager's prompt uses.
        BiometricViewModel model = new ViewModelProvider(activity).get(BiometricViewModel.class);
        // getClientCallback and the AuthenticationResult constructor are not public, hence
        // setAccessible.
        Method callback = BiometricViewModel.class.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((BiometricPrompt.AuthenticationCallback) callback.invoke(model)).onAuthenticationSucceeded(
                result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
        // Idles so main-looper work posted by the callback, such as the success dialog, runs
        // before the caller's assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void registeredFingerTurnsBiometricLoginOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingPagesTest.startStores();
        // A PIN encrypted through the key store handler is saved first, so the settings page finds
        // an existing PIN.
        AppConfig.authTypeStore.savePin(AppConfig.keyStoreHandler.encryptString(app, "13572468").getBytes());
        SettingAuth settings = open(SettingAuth.class, new Intent());
        settings.findViewById(R.id.linear_auth_type).performClick();
        Intent reg = next(settings, BioAuthManager.class);
        assertEquals("reg_setting", reg.getStringExtra("type"));

        BioAuthManager bio = open(BioAuthManager.class, reg);
        // Advances the main looper by 600 ms so a dialog posted with a delay can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(text(dialog()).contains(app.getString(R.string.confirm_message)));
        confirm(dialog());
        fingerMatches(bio);

        assertTrue(text(dialog()).contains(app.getString(R.string.authsuccess_message)));
        confirm(dialog());
        // A matched finger sets authType to 1 and the key store status to 1, and confirming
        // returns to SettingAuth.
        assertEquals(1, AppConfig.authType);
        assertEquals(1, AppConfig.keyStore.getStatus());
        next(bio, SettingAuth.class);
    }

    // a result that comes back OK shows the success notice
    @Test
    public void okResultShowsTheSuccessNotice() throws Exception {
        BioAuthManager bio = open(BioAuthManager.class, new Intent().putExtra("type", "input_auth"));
        // Calls onActivityResult directly with RESULT_OK, request code 0 and no data.
        bio.onActivityResult(0, Activity.RESULT_OK, null);
        assertTrue(text(dialog()).contains(RuntimeEnvironment.getApplication().getString(R.string.authsuccess_message_k)));
    }
}
