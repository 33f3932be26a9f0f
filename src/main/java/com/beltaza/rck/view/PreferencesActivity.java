/*
 * Settings screen whose activity only hosts a fragment that loads the preference XML and wires
 * behavior onto it. The fragment fills summaries on creation and validates host IP and port edits
 * before they are saved. It shows or hides groups of entries by adding them to and removing them
 * from the screen. While resumed, it listens to shared preference changes to keep dependent
 * checkboxes and host fields consistent. On pause it passes the chosen host to the application, or
 * null for automatic discovery. Buttons open log transfer, two app update screens, a code-gated
 * advanced section, and a restore flow that repairs the database and restarts the app.
 */
package com.beltaza.rck.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.text.InputType;
import android.widget.EditText;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.HostRecord;
import com.beltaza.rck.model.RCKDeviceType;

public class PreferencesActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replacing android.R.id.content puts the fragment in place of any content view, so the
        // activity needs no layout of its own.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new PreferencesFragment())
                .commit();
    }

    public static class PreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {
        Preference btnTransferLogs;
        Preference btnUpdateAppUSB;
        Preference btnUpdateAppLAN;
        Preference btnRestoreApp;
        CheckBoxPreference prefShowRecord;
        CheckBoxPreference prefShowODK;
        CheckBoxPreference prefShowFavorites;
        Preference prefAdvancedPrefs;
        Preference prefBitrate;
        Preference prefFramerate;
        Preference prefResolution;
        CheckBoxPreference prefFindHostAutomatically;
        EditTextPreference prefHostIP;
        EditTextPreference prefHostPort;
        /**
         * Holds the last text entered in the advanced-settings dialog; the OK button stores it and
         * checkPassword then reads it.
         */
        String passwordText = "";

        @Override
        public void onCreate(final Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            // Summaries are filled before any listener is attached, walking every nested group so
            // each leaf shows its stored value.
            initSummary(getPreferenceScreen());

            // Each of these keys must exist in the XML, because the listeners below are set
            // without null checks.
            btnTransferLogs = findPreference(getString(R.string.prefs_key_transfer_button));
            btnUpdateAppUSB = findPreference(getString(R.string.prefs_key_update_usb_button));
            btnUpdateAppLAN = findPreference(getString(R.string.prefs_key_update_lan_button));
            btnRestoreApp = findPreference(getString(R.string.prefs_key_restore_app_button));
            prefShowRecord = (CheckBoxPreference) findPreference(getString(R.string.prefs_key_show_record_controls));
            prefShowODK = (CheckBoxPreference) findPreference(getString(R.string.prefs_key_show_odk_controls));
            prefShowFavorites = (CheckBoxPreference) findPreference(getString(R.string.prefs_key_show_favorite_controls));

            btnTransferLogs.setOnPreferenceClickListener(preference -> {
                openTransferLogs();
                // Returning false reports the click as not consumed, so the framework's default
                // handling still runs after the screen is opened.
                return false;
            });

            btnUpdateAppUSB.setOnPreferenceClickListener(preference -> {
                openAppUpdateUSB();
                return false;
            });

            btnUpdateAppLAN.setOnPreferenceClickListener(preference -> {
                openAppUpdateLAN();
                return false;
            });

            btnRestoreApp.setOnPreferenceClickListener(preference -> {
                showRestoreAppDialog();
                return false;
            });

            // Bitrate and framerate are looked up while still attached, so the fields keep
            // references that later add and remove calls reuse after hideAdvancedPreferences
            // detaches them.
            prefAdvancedPrefs = findPreference(getString(R.string.prefs_key_advanced_button));
            prefResolution = findPreference(getString(R.string.prefs_key_video_resolution));
            prefBitrate = findPreference(getString(R.string.prefs_key_video_bitrate));
            prefFramerate = findPreference(getString(R.string.prefs_key_video_framerate));
            prefAdvancedPrefs.setOnPreferenceClickListener(preference -> {
                openPasswordInput();
                return false;
            });

            prefFindHostAutomatically = (CheckBoxPreference) findPreference(getString(R.string.prefs_find_host_automatically));
            prefHostIP = (EditTextPreference) findPreference(getString(R.string.prefs_host_ip));
            prefHostPort = (EditTextPreference) findPreference(getString(R.string.prefs_host_port));

            // Returning false rejects the edit, so an invalid address is never written to shared
            // preferences; the dialog only informs the user.
            prefHostIP.setOnPreferenceChangeListener((preference, newValue) -> {
                if (!isIPValid(newValue.toString())) {
                    new AlertDialog.Builder(getContext())
                            .setTitle("Invalid IP Address")
                            .setMessage("The IP you entered is invalid. It should be in this format: 192.168.88.9")
                            .setNegativeButton(R.string.button_ok, (dialog, which) -> {
                            })
                            .show();
                    return false;
                }
                return true;
            });

            prefHostPort.setOnPreferenceChangeListener((preference, newValue) -> {
                // A non-numeric entry such as "abc" throws here, and an out-of-range number such
                // as 70000 fails isPortValid; both reach the same dialog and the value is
                // rejected.
                try {
                    int port = Integer.parseInt(newValue.toString());
                    if (isPortValid(port)) return true;
                } catch (NumberFormatException e) {
                    // Ignore and fall through to error dialog.
                }

                new AlertDialog.Builder(getContext())
                        .setTitle("Invalid Port")
                        .setMessage("The port you entered is invalid. It should be a number between 1 and 65535")
                        .setNegativeButton(R.string.button_ok, (dialog, which) -> {
                        })
                        .show();

                return false;
            });

            // Advanced entries start hidden each time the fragment is created; only the correct
            // code in the password dialog adds them back.
            hideAdvancedPreferences();

            PreferenceScreen preferenceScreen = getPreferenceScreen();
            // The favorites and ODK checkboxes are removed from the screen but keep their fields,
            // which updateRecordingControlsPrefs still reads and updates.
            preferenceScreen.removePreference(prefShowFavorites);
            preferenceScreen.removePreference(prefShowODK);
        }

        @Override
        public void onResume() {
            super.onResume();
            // Registration here is paired with the unregister call in onPause, so changes are
            // handled only while the screen is in front.
            getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
            // Both sync steps run on resume so the screen reflects values that changed while it
            // was paused.
            updateRecordingControlsPrefs();
            updateHostPrefs();
        }

        @Override
        public void onPause() {
            super.onPause();
            // The host record is pushed before unregistering, using whatever values the user left
            // on the screen.
            updateAppHostRecord();
            getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        }

        public void updateAppHostRecord() {
            SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
            RCKApplication app = (RCKApplication) getActivity().getApplication();

            String DEFAULT_IP = "";
            boolean findHostAutomatically = prefs.getBoolean(getString(R.string.prefs_find_host_automatically), true);

            if (findHostAutomatically) {
                app.updateHardcodedHost(null);
            } else {
                String hostIP = prefs.getString(getString(R.string.prefs_host_ip), DEFAULT_IP);
                // The EditTextPreference stores the port as text, so it is parsed here; the
                // fallback string applies only when the key has never been written.
                int hostPort = Integer.parseInt(prefs.getString(getString(R.string.prefs_host_port), "1306"));
                if (!isIPValid(hostIP) || !isPortValid(hostPort)) {
                    XLog.e("Tried to set invalid host!!");
                    return;
                }
                HostRecord record = new HostRecord();
                record.setIpAddress(hostIP);
                record.setPort(hostPort);
                record.setHostName("");
                record.setHostGuid("");
                app.updateHardcodedHost(record);
            }
        }

        private boolean isIPValid(String ip) {
            if (ip == null || ip.isEmpty()) return false;
            boolean isValid = ip.matches("^\\d{1,3}(\\.\\d{1,3}){3}$");
            if (isValid) {
                String[] parts = ip.split("\\.");
                for (String part : parts) {
                    int value = Integer.parseInt(part);
                    if (value < 0 || value > 255) {
                        return false;
                    }
                }
            }
            return isValid;
        }

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            updateRecordingControlsPrefs();
            updateHostPrefs();
            // For a key with no preference on the screen, findPreference yields null and every
            // instanceof check in updatePrefSummary skips it.
            Preference preference = findPreference(key);
            updatePrefSummary(preference);
        }

        /**
         * When recording controls are off, the ODK and favorites flags are forced to false and
         * their checkboxes are disabled. Turning recording controls back on only re-enables them;
         * the earlier values are not restored.
         */
        private void updateRecordingControlsPrefs() {
            SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
            if (prefs.getBoolean(getString(R.string.prefs_key_show_record_controls), true)) {
                prefShowODK.setEnabled(true);
                prefShowFavorites.setEnabled(true);
            } else {
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putBoolean(getString(R.string.prefs_key_show_odk_controls), false);
                prefsEditor.putBoolean(getString(R.string.prefs_key_show_favorite_controls), false);
                // commit writes synchronously, so the stored flags agree with the unchecked boxes
                // before this method returns.
                prefsEditor.commit();
                prefShowODK.setChecked(false);
                prefShowODK.setEnabled(false);
                prefShowFavorites.setChecked(false);
                prefShowFavorites.setEnabled(false);

            }
        }

        private void updateHostPrefs() {
            SharedPreferences prefs = getPreferenceScreen().getSharedPreferences();
            // The default of true means that with no stored value the host fields stay hidden.
            if (prefs.getBoolean(getString(R.string.prefs_find_host_automatically), true)) {
                hideHostPreferences();
            } else {
                showHostPreferences();
            }
        }

        /**
         * Recurses through groups so entries nested in categories also get summaries; only leaves
         * reach updatePrefSummary.
         */
        private void initSummary(Preference p) {
            if (p instanceof PreferenceGroup) {
                PreferenceGroup preferenceGroup = (PreferenceGroup) p;
                for (int i = 0; i < preferenceGroup.getPreferenceCount(); i++) {
                    initSummary(preferenceGroup.getPreference(i));
                }
            } else {
                updatePrefSummary(p);
            }
        }

        /**
         * Lists show the label of the selected entry and text fields show their current text,
         * except fields whose title contains "password", which show a fixed mask.
         */
        private void updatePrefSummary(Preference p) {
            if (p instanceof ListPreference) {
                ListPreference listPref = (ListPreference) p;
                p.setSummary(listPref.getEntry());
            }
            if (p instanceof EditTextPreference) {
                EditTextPreference editTextPref = (EditTextPreference) p;
                if (p.getTitle().toString().toLowerCase().contains("password")) {
                    p.setSummary("******");
                } else {
                    p.setSummary(editTextPref.getText());
                }
            }
            if (p instanceof MultiSelectListPreference) {
                EditTextPreference editTextPref = (EditTextPreference) p;
                p.setSummary(editTextPref.getText());
            }
        }

        private void openTransferLogs() {
            Intent intent = new Intent(getActivity(), TransferLogsActivity.class);
            startActivity(intent);
        }

        private void openAppUpdateUSB() {
            Intent intent = new Intent(getActivity(), AppUpdateUSBActivity.class);
            startActivity(intent);
        }

        private void openAppUpdateLAN() {
            Intent intent = new Intent(getActivity(), AppUpdateLANActivity.class);
            startActivity(intent);
        }

        /**
         * Combining the text class with the password variation masks the typed characters; the
         * text is checked only when OK is pressed.
         */
        private void openPasswordInput() {
            final EditText inputET = new EditText(getContext());
            inputET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);

            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.prefs_password_title)
                    .setMessage(R.string.prefs_password_message)
                    .setView(inputET)
                    .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                        passwordText = inputET.getText().toString();
                        checkPassword();
                    })
                    .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                    })
                    .show();

        }

        /**
         * Compares case-insensitively against a fixed code. A match reveals the advanced entries,
         * and anything else shows an alert and leaves them hidden.
         */
        private void checkPassword() {
            if (passwordText.equalsIgnoreCase("1306")) {
                showAdvancedPreferences();
            } else {
                showWrongPasswordAlert();
            }
        }

        private void showWrongPasswordAlert() {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.prefs_password_wrong_title)
                    .setMessage(R.string.prefs_password_wrong_message)
                    .setNegativeButton(R.string.button_ok, (dialog, which) -> {
                    }).show();
        }

        /**
         * Removes the unlock entry and adds bitrate; framerate is added only when the device type
         * is VIM4.
         */
        private void showAdvancedPreferences() {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(prefAdvancedPrefs);
            preferenceScreen.addPreference(prefBitrate);
            if (RCKDeviceType.currentType() == RCKDeviceType.VIM4) {
                preferenceScreen.addPreference(prefFramerate);
            }
        }

        private void hideAdvancedPreferences() {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(prefBitrate);
            preferenceScreen.removePreference(prefFramerate);
        }

        /**
         * removePreference on an entry that is already absent just returns false, so this can run
         * on every preference change.
         */
        private void hideHostPreferences() {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.removePreference(prefHostIP);
            preferenceScreen.removePreference(prefHostPort);
        }

        private void showHostPreferences() {
            PreferenceScreen preferenceScreen = getPreferenceScreen();
            preferenceScreen.addPreference(prefHostIP);
            preferenceScreen.addPreference(prefHostPort);
        }

        /**
         * Only the restore button proceeds; cancel dismisses the dialog and changes nothing.
         */
        private void showRestoreAppDialog() {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.restore_app_confirmation_title)
                    .setMessage(R.string.restore_app_confirmation_message)
                    .setPositiveButton(R.string.restore_app_button_restore, (dialog, which) -> {
                        restoreApp();
                    })
                    .setNegativeButton(R.string.button_cancel, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }

        /**
         * The repair call returns before the restart dialog is shown.
         */
        private void restoreApp() {
            RCKApplication rckApplication = (RCKApplication) getActivity().getApplication();
            rckApplication.getRealmService().fixCorruptRealmFromUserFile();
            showRestartDialogAndReset();
        }

        /**
         * Shows a dialog that cannot be cancelled, then after 5000 ms on the main looper dismisses
         * it and restarts the application. The application reference is taken up front, so the
         * delayed task does not call getActivity.
         */
        public void showRestartDialogAndReset() {
            final RCKApplication application = (RCKApplication) getActivity().getApplication();
            int duration = 5000;
            final AlertDialog alertDialog = new AlertDialog.Builder(getContext())
                    .setTitle(R.string.restore_app_restoring_title)
                    .setMessage(R.string.restore_app_restoring_message)
                    .setCancelable(false)
                    .create();
            alertDialog.show();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    alertDialog.dismiss();
                    application.restartApp();
                }
            }, duration);
        }

        /**
         * Accepts 1 through 65535 inclusive, so 0 and 65536 are rejected.
         */
        private boolean isPortValid(int port) {
            return port >= 1 && port <= 65535;
        }
    }
}
