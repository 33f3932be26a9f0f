/*
 * First-run setup that turns a scanned or typed code of the form teamId:teamGuid:cameraId into a
 * local user, team and camera, then restarts the app. On creation it asks for coarse location and
 * then camera permission, with each result leading to the next step, and ends by opening the
 * barcode scanner. A scan result is written into the text field and submitted at once. Submission
 * disables the buttons and shows progress, and each failing check restores them before showing a
 * toast or alert. New records replace all existing ones in one Realm transaction; after that the
 * user backup is saved and the current user is refreshed.
 */
package com.beltaza.rck.view;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.elvishew.xlog.XLog;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.databinding.ActivitySetupBinding;
import com.beltaza.rck.model.Camera;
import com.beltaza.rck.model.RCKDeviceType;
import com.beltaza.rck.model.Team;
import com.beltaza.rck.model.User;
import com.beltaza.rck.services.RCKUserService;

import io.realm.Realm;

import java.util.Date;

public class SetupActivity extends Activity {

    ActivitySetupBinding binding;
    Spinner spinnerRuleSet;
    EditText editTxtQRCode;
    Button btnScanQR;
    Button btnSubmit;
    ProgressBar progressBarLoading;
    /**
     * The spinner shows rulesetTitles, and the chosen position indexes rulesetValues, so both
     * resources must have matching length and order.
     */
    String[] rulesetTitles;
    int[] rulesetValues;

    /**
     * These request codes tell the two permission callbacks apart in onRequestPermissionsResult.
     */
    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION = 1001;
    private static final int PERMISSIONS_REQUEST_CODE_ACCESS_CAMERA = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Load ruleset arrays from resources
        rulesetTitles = getResources().getStringArray(R.array.rulesetTitles);
        rulesetValues = getResources().getIntArray(R.array.rulesetValues);

        binding = ActivitySetupBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Views are bound before the permission request, because the scan it may start ends with
        // onActivityResult writing to editTxtQRCode.
        setupBindings();

        // Check location permission when activity is first opened
        requestLocationPermission();
    }

    private void setupBindings() {
        spinnerRuleSet = binding.spinnerRuleSet;
        editTxtQRCode = binding.editTxtQRCode;
        btnScanQR = binding.btnScanQR;
        btnSubmit = binding.btnSubmit;
        progressBarLoading = binding.progressBarLoading;

        setupRuleSetSpinner();

        btnScanQR.setOnClickListener(v -> scanQR());
        btnSubmit.setOnClickListener(v -> createUser());
    }

    private void setupRuleSetSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                this,
                R.layout.spinner_item,
                rulesetTitles);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinnerRuleSet.setAdapter(adapter);
    }

    /**
     * Runs from the submit button and after each successful scan. Example: "12:ab-cd:3" yields
     * team 12 with GUID "ab-cd" and camera 3. "12:3" fails the part count, and "0:ab:3" fails the
     * positive check.
     */
    void createUser() {
        // Controls are locked first, and every early return below calls
        // hideSpinnerAndEnableButtons to undo this.
        progressBarLoading.setVisibility(View.VISIBLE);
        btnSubmit.setEnabled(false);
        btnScanQR.setEnabled(false);

        // The spinner position indexes rulesetValues directly, so position 2 selects the third
        // configured value.
        Integer teamRulesetId = rulesetValues[spinnerRuleSet.getSelectedItemPosition()];

        // Parse QR Code data in format: "teamId:teamGuid:cameraId"
        String qrCodeData = editTxtQRCode.getText().toString().trim();

        if(qrCodeData.isEmpty()) {
            hideSpinnerAndEnableButtons();
            Toast.makeText(this, "Please enter or scan a QR code", Toast.LENGTH_SHORT).show();
            return;
        }

        // split drops trailing empty parts, so "12:ab:" gives two parts and is rejected; a GUID
        // that contains a colon gives more than three parts and is rejected too.
        String[] parts = qrCodeData.split(":");
        if(parts.length != 3) {
            hideSpinnerAndEnableButtons();
            Toast.makeText(this, "Invalid QR code format. Expected format: teamId:teamGuid:cameraId", Toast.LENGTH_SHORT).show();
            return;
        }

        String teamIdData = parts[0];
        String teamGuidData = parts[1];
        String cameraIdData = parts[2];

        Integer teamId;
        int cameraId;
        try {
            // Both calls reject empty strings and values outside the int range, such as
            // "99999999999", through the catch below.
            teamId = Integer.valueOf(teamIdData);
            cameraId = Integer.parseInt(cameraIdData);
        } catch (NumberFormatException e) {
            hideSpinnerAndEnableButtons();
            showErrorAlert("User creation failed", "Please try scanning the QR code again.");
            return;
        }

        if(teamId <= 0 ) {
            hideSpinnerAndEnableButtons();
            showErrorAlert("User creation failed", "Please try scanning the QR code again.");
            return;
        }
        // Zero and negative IDs are caught separately from parse errors but show the same alert.
        if(cameraId <= 0) {
            hideSpinnerAndEnableButtons();
            showErrorAlert("User creation failed", "Please try scanning the QR code again.");
            return;
        }

        // Create user object
        User user = new User();
        // The user fields are fixed values; only the team and camera carry data from the code.
        user.setUserId(1);
        user.setEmail("qr.setup@mail.example");
        user.setFirstName("QR");
        user.setLastName("Setup");
        user.setAuthenticationToken("qr-setup-token");
        user.setSynapseAdmin(false);

        // Create team object with provided ID and ruleset
        Team team = new Team();
        team.setId(teamId);
        team.setGuid(teamGuidData);
        team.setRulesetId(teamRulesetId);
        team.setName("QR Setup Team");
        team.setCreatedAt(new Date());
        team.setUpdatedAt(new Date());

        // Create camera object with provided team and camera IDs
        Camera camera = new Camera();
        camera.setId(cameraId);
        camera.setTeamId(teamId);
        // The camera name embeds the enum name of the device type, for example "RCK: VIM4".
        camera.setName("RCK: " + RCKDeviceType.currentType().name());
        camera.setCreatedAt(new Date());
        camera.setUpdatedAt(new Date());

        // Nothing after this point runs unless the transaction committed.
        if (!saveUserTeamAndCameraToDatabase(user, team, camera)) {
            hideSpinnerAndEnableButtons();
            showErrorAlert("User creation failed", "Please try scanning the QR code again.");
            return;
        }

        // Save a backup of the user data and refresh the current user
        try {
            // The backup and user refresh run only after the database commit. Any exception here
            // restores the controls, but the new records stay stored.
            new RCKUserService((RCKApplication) getApplication()).saveUserDataAfterLogin();
            ((RCKApplication) getApplication()).refreshRCKUser();
            XLog.i("SetupActivity: Team and Camera created successfully");
        } catch(Exception e) {
            XLog.e("SetupActivity: Failed to save user data backup", e);
            hideSpinnerAndEnableButtons();
            showErrorAlert("User creation failed", "Please try scanning the QR code again.");
            return;
        }

        // Restart the app
        ((RCKApplication) getApplication()).restartApp();
    }

    /**
     * Reverses the locking done at the start of createUser.
     */
    private void hideSpinnerAndEnableButtons() {
        progressBarLoading.setVisibility(View.GONE);
        btnSubmit.setEnabled(true);
        btnScanQR.setEnabled(true);
    }

    private void showErrorAlert(String title, String message) {
        new AlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("OK", null)
            .show();
    }

    /**
     * Deletes every User, Team and Camera and inserts the new three in one transaction, so a
     * failure inside it keeps the previous data. Exceptions are logged, and the result tells the
     * caller whether the records were stored.
     */
    private boolean saveUserTeamAndCameraToDatabase(User user, Team team, Camera camera) {
        // try-with-resources closes the Realm instance on both the success path and the exception
        // path.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(realmTransaction -> {
                // Delete existing data
                realmTransaction.where(User.class).findAll().deleteAllFromRealm();
                realmTransaction.where(Team.class).findAll().deleteAllFromRealm();
                realmTransaction.where(Camera.class).findAll().deleteAllFromRealm();

                // Insert new objects
                realmTransaction.insertOrUpdate(user);
                realmTransaction.insertOrUpdate(team);
                realmTransaction.insertOrUpdate(camera);
            });

            XLog.i("SetupActivity: User, Team and Camera saved to database");
            return true;
        } catch (Exception e) {
            XLog.e("SetupActivity: Failed to save user, team and camera to database", e);
            return false;
        }
    }

    /**
     * First step of the permission chain. If location is already granted, it jumps straight to the
     * scanner and skips the camera permission request.
     */
    private void requestLocationPermission() {
        if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION);
        } else {
            scanQR();
        }
    }

    /**
     * Second step: if camera permission is already granted the scanner opens at once; otherwise
     * the result arrives in onRequestPermissionsResult.
     */
    private void requestCameraPermission() {
        if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, PERMISSIONS_REQUEST_CODE_ACCESS_CAMERA);
        } else {
            scanQR();
        }
    }

    /**
     * IntentIntegrator launches the ZXing scan activity, and its result comes back through
     * onActivityResult.
     */
    private void scanQR() {
        IntentIntegrator intentIntegrator = new IntentIntegrator(this);
        intentIntegrator.initiateScan();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_COARSE_LOCATION) {
            requestCameraPermission();
        }
        if (requestCode == PERMISSIONS_REQUEST_CODE_ACCESS_CAMERA) {
            scanQR();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult returns null for request codes that are not the scanner's; those
        // results go to the superclass.
        IntentResult intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (intentResult != null) {
            // Null contents means the scan was cancelled, so the field and the database stay
            // unchanged.
            if (intentResult.getContents() == null) {
                Toast.makeText(this, "Cancelled", Toast.LENGTH_LONG).show();
            } else {
                String scannedData = intentResult.getContents();
                editTxtQRCode.setText(scannedData);

                // A successful scan is submitted immediately, with no separate tap on the submit
                // button.
                createUser();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
