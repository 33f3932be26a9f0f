/*
 * Tests the settings screen's fragment. It covers validation of a manual host address and port
 * with reconnection on pause, a code that reveals a hidden bitrate item, and the restore action
 * that rebuilds the database. setUp stores and saves a user, starts a host, builds
 * PreferencesActivity and finds its fragment in the content frame. Text items are driven through
 * their change listeners rather than through their edit dialogs.
 */
package com.beltaza.rck.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.services.RCKUserService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import host.HostStandIn;
import io.realm.Realm;

/** J13 settings, J19 restore from the settings. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private RCKApplication app;
    private HostStandIn host;
    private ActivityController<PreferencesActivity> controller;
    private PreferencesActivity.PreferencesFragment fragment;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        TestSupport.storeUser();
        new RCKUserService(app).saveUserDataAfterLogin();
        app.refreshRCKUser();
        host = TestSupport.startHost(0);
        controller = Robolectric.buildActivity(PreferencesActivity.class).setup();
        // The fragment sits in android.R.id.content and is found through the framework fragment
        // manager.
        fragment = (PreferencesActivity.PreferencesFragment) controller.get().getFragmentManager().findFragmentById(android.R.id.content);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.stopServices(app);
        host.stop();
    }

    private Preference preference(int key) {
        return fragment.findPreference(app.getString(key));
    }

    /** What the settings screen does with a value typed into a text item. */
    private boolean enter(int key, String value) {
        EditTextPreference item = (EditTextPreference) preference(key);
        boolean accepted = item.getOnPreferenceChangeListener().onPreferenceChange(item, value);
        if (accepted) item.setText(value);
        return accepted;
    }

    @Test
    public void manualHostIsCheckedAndUsedWhenTheScreenPauses() throws Exception {
        // While automatic host finding is on, the host IP item is absent. Unchecking the box
        // brings it in for the entries below.
        assertNull(preference(R.string.prefs_host_ip));
        ((CheckBoxPreference) preference(R.string.prefs_find_host_automatically)).setChecked(false);

        // 300 is outside 0–255, so the address is refused with an Invalid IP Address alert.
        assertFalse(enter(R.string.prefs_host_ip, "300.1.1.1"));
        assertEquals("Invalid IP Address", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // 70000 is above 65535, the highest TCP port, so the port is refused with its own alert.
        assertFalse(enter(R.string.prefs_host_port, "70000"));
        assertEquals("Invalid Port", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Neither refused value reached shared preferences.
        assertNull(PreferenceManager.getDefaultSharedPreferences(app).getString(app.getString(R.string.prefs_host_ip), null));

        assertTrue(enter(R.string.prefs_host_ip, "127.0.0.1"));
        assertTrue(enter(R.string.prefs_host_port, String.valueOf(host.lanPort())));
        // Pausing the activity applies the manual host. The status then names the address, port
        // and (Manual).
        controller.pause();
        TestSupport.await(() -> app.getConnectionStatus().equals("Connected to 127.0.0.1:" + host.lanPort() + " (Manual)"));
        assertEquals("Connected to 127.0.0.1:" + host.lanPort() + " (Manual)", app.getConnectionStatus());
    }

    @Test
    public void theCodeShowsTheBitrate() {
        // The bitrate item is hidden until the advanced code is entered.
        assertNull(preference(R.string.prefs_key_video_bitrate));
        Preference advanced = preference(R.string.prefs_key_advanced_button);
        advanced.getOnPreferenceClickListener().onPreferenceClick(advanced);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("1306");
        // Confirming 1306 in the advanced dialog adds the bitrate item once the main looper has
        // run the queued work.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(preference(R.string.prefs_key_video_bitrate));
    }

    @Test
    public void restoreRebuildsTheDatabaseFromTheUserFile() {
        // An event is stored first so that its absence afterwards shows the database was rebuilt.
        TestSupport.storeEvent("00000000-0000-4000-8000-000000000001", "Home game", 1_000L);
        Preference restore = preference(R.string.prefs_key_restore_app_button);
        restore.getOnPreferenceClickListener().onPreferenceClick(restore);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the restore work posted by the confirm button and shows the
        // restoring dialog.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(app.getString(R.string.restore_app_restoring_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertNull(realm.where(FootballEvent.class).findFirst());
        }
        // Camera id 3 survives the rebuild, taken from the saved user data, while the event is
        // gone.
        assertEquals(Integer.valueOf(3), new RCKUserService(app).getRCKUser().getCameraId());
    }
}
