/*
 * Collects an e-mail and a password, checks that both are filled, and hands them to
 * AuthenticationService. onCreate binds the views and, when the service says to remember the
 * login, fills in the last username. signIn disables the button while the request runs; an error
 * re-enables it and shows a toast on the UI thread.
 */
package com.beltaza.rck.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.User;
import com.beltaza.rck.services.AuthenticationService;

/**
 * Signs in with e-mail and password; the QR button opens the QR setup instead. A successful
 * sign-in restarts the app for the new user.
 */
public class LoginActivity extends AppCompatActivity {
    private AuthenticationService authenticationService;
    private EditText editTxtEmail;
    private EditText editTxtPassword;
    private TextView txtEmailError;
    private TextView txtPasswordError;
    private Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        authenticationService = new AuthenticationService((RCKApplication) getApplication());

        editTxtEmail = findViewById(R.id.editTxtEmail);
        editTxtPassword = findViewById(R.id.editTxtPassword);
        txtEmailError = findViewById(R.id.txtEmailError);
        txtPasswordError = findViewById(R.id.txtPasswordError);
        btnLogin = findViewById(R.id.btnLogin);

        if (authenticationService.shouldRememberLogin()) {
            editTxtEmail.setText(authenticationService.getLastUsername());
        }
        btnLogin.setOnClickListener(v -> signIn());
        findViewById(R.id.btnQRLogin).setOnClickListener(v -> startActivity(new Intent(this, SetupActivity.class)));
    }

    private void signIn() {
        // Only the e-mail is trimmed; the password is sent as typed, spaces included.
        String email = editTxtEmail.getText().toString().trim();
        String password = editTxtPassword.getText().toString();
        // Both error labels are set before the early return, so an empty form shows every missing
        // field at once.
        txtEmailError.setVisibility(email.isEmpty() ? View.VISIBLE : View.GONE);
        txtPasswordError.setVisibility(password.isEmpty() ? View.VISIBLE : View.GONE);
        if (email.isEmpty() || password.isEmpty()) return;

        // Disabled until the result arrives, so a second tap cannot start a second sign-in;
        // success leaves it disabled because the app restarts.
        btnLogin.setEnabled(false);
        authenticationService.performLogin(email, password, new AuthenticationService.AuthenticationCallback() {
            @Override
            public void onSuccess(User user) {
                ((RCKApplication) getApplication()).restartApp();
            }

            @Override
            public void onError(String error) {
                // The callback's thread is not assumed, so the view changes go through
                // runOnUiThread.
                runOnUiThread(() -> {
                    btnLogin.setEnabled(true);
                    Toast.makeText(LoginActivity.this, error, Toast.LENGTH_LONG).show();
                });
            }
        });
    }
}
