/*
 * Signs a user in against the cloud API, stores the user plus related team and camera records in
 * Realm, and keeps the last credentials in preferences for offline sign-in. performLogin sends the
 * login asynchronously; on success it replaces the stored user, saves the credentials, then chains
 * fetchTeams and createCamera for the first team before calling onSuccess. Server errors other
 * than 401/403, and network failures, fall back to matching the stored username and password
 * together with a Realm user of that email. Team or camera failures after authentication are
 * logged but still end in onSuccess.
 */
package com.beltaza.rck.services;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.api.BeltaZaCloudAPI;
import com.beltaza.rck.api.BeltaZaCloudClient;
import com.beltaza.rck.model.Camera;
import com.beltaza.rck.model.CreateCameraRequest;
import com.beltaza.rck.model.CreateCameraResponse;
import com.beltaza.rck.model.LoginRequest;
import com.beltaza.rck.model.LoginResponse;
import com.beltaza.rck.model.RCKDeviceType;
import com.beltaza.rck.model.Team;
import com.beltaza.rck.model.TeamsResponse;
import com.beltaza.rck.model.User;

import io.realm.Realm;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AuthenticationService {
    
    private static final String PREFS_NAME = "auth_prefs";
    private static final String KEY_ENCRYPTED_PASSWORD = "encrypted_password";
    private static final String KEY_LAST_USERNAME = "last_username";
    private static final String KEY_REMEMBER_LOGIN = "remember_login";
    
    private final RCKApplication application;
    /**
     * Null when Retrofit setup failed; performLogin, fetchTeams and createCamera each check it
     * before use.
     */
    private BeltaZaCloudAPI cloudAPI;
    /**
     * Encrypted preferences when key setup succeeds, otherwise plain private preferences under the
     * same name; every credential read and write goes through this field.
     */
    private SharedPreferences encryptedPrefs;
    
    public AuthenticationService(RCKApplication application) {
        this.application = application;
        initializeCloudAPI();
        initializeSecureStorage();
    }
    
    private void initializeCloudAPI() {
        try {
            cloudAPI = BeltaZaCloudClient.getRetrofitInstance(application.getBugsnagOkHttpPlugin())
                    .create(BeltaZaCloudAPI.class);
        } catch (Exception e) {
            XLog.e("AuthenticationService: Failed to initialize cloud API", e);
        }
    }
    
    private void initializeSecureStorage() {
        try {
            // Key names are encrypted deterministically with AES256_SIV so lookups by key still
            // work, while values use AES256_GCM.
            MasterKey masterKey = new MasterKey.Builder(application)
                    .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                    .build();
            
            encryptedPrefs = EncryptedSharedPreferences.create(
                    application,
                    PREFS_NAME,
                    masterKey,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException | IOException e) {
            XLog.e("AuthenticationService: Failed to initialize secure storage", e);
            // Fallback to regular SharedPreferences (not recommended for production)
            encryptedPrefs = application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        }
    }
    
    /**
     * Receives performLogin's outcome; after a successful online login, onSuccess fires only once
     * the team and camera steps have finished or failed.
     */
    public interface AuthenticationCallback {
        void onSuccess(User user);
        void onError(String error);
    }
    
    public void performLogin(String email, String password, AuthenticationCallback callback) {
        if (cloudAPI == null) {
            callback.onError("Authentication service not available");
            return;
        }
        
        // Create final copies of username and password for use in inner classes
        final String finalUsername = email.toLowerCase().trim();
        final String finalPassword = password.trim();
        
        LoginRequest request = new LoginRequest(finalUsername, finalPassword);
        
        Call<LoginResponse> call = cloudAPI.login(request);
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // The stored user and credentials are replaced before the team fetch, so
                // getCurrentUser and offline login reflect this account even if the later steps
                // fail.
                if (response.isSuccessful() && response.body() != null) {
                    LoginResponse loginResponse = response.body();
                    User user = createUserFromResponse(loginResponse);
                    
                    saveUserToDatabase(user);
                    saveCredentialsSecurely(finalUsername, finalPassword);
                    
                    // Fetch teams after successful login
                    fetchUserDataAfterLogin(user, callback);
                } else if (response.code() == 401 || response.code() == 403) {
                    // The server rejected these credentials, so the stored ones do not sign in offline
                    callback.onError(parseLoginError(response));
                } else {
                    // Other non-success codes, such as 503 or 422, produce a message from
                    // parseLoginError that reaches the caller only if offline login also fails.
                    String error = parseLoginError(response);
                    tryOfflineLogin(finalUsername, finalPassword, callback, error);
                }
            }
            
            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                XLog.e("AuthenticationService: Login network error", t);
                // For example, with no connectivity, a user who signed in online earlier with the
                // same email and password still gets onSuccess with the stored User.
                tryOfflineLogin(finalUsername, finalPassword, callback, "Network error: " + t.getMessage());
            }
        });
    }
    
    /**
     * Offline success needs both a Realm user whose email equals the normalized username and a
     * stored username/password pair that matches exactly; only the last successful online login is
     * kept, so after signing in online as B, offline sign-in as A fails.
     */
    private void tryOfflineLogin(String username, String password, AuthenticationCallback callback, String onlineError) {
        User existingUser = getStoredUser(username);
        
        if (existingUser != null && isStoredPasswordValid(username, password)) {
            XLog.i("AuthenticationService: Offline login successful");
            callback.onSuccess(existingUser);
        } else {
            callback.onError(onlineError != null ? onlineError : "Invalid credentials");
        }
    }
    
    /**
     * Logged in means a stored User with a non-null token; the token is not checked with the
     * server here.
     */
    public boolean isLoggedIn() {
        User currentUser = getCurrentUser();
        return currentUser != null && currentUser.getAuthenticationToken() != null;
    }
    
    public User getCurrentUser() {
        try (Realm realm = Realm.getDefaultInstance()) {
            // saveUserToDatabase clears other users first, so findFirst returns the one stored
            // user; copyFromRealm detaches it so it stays usable after the Realm closes.
            User user = realm.where(User.class).findFirst();
            return user != null ? realm.copyFromRealm(user) : null;
        }
    }
    
    public void logout() {
        // Teams, cameras and the stored username and password are kept, yet offline sign-in still
        // fails until the next online login, because it needs the User row deleted here.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                r.where(User.class).findAll().deleteAllFromRealm();
            });
        }
        
        encryptedPrefs.edit()
                .putBoolean(KEY_REMEMBER_LOGIN, false)
                .apply();
        
        XLog.i("AuthenticationService: User logged out");
    }
    
    /**
     * Set true by each successful online login and false by logout; false when never written.
     */
    public boolean shouldRememberLogin() {
        return encryptedPrefs.getBoolean(KEY_REMEMBER_LOGIN, false);
    }
    
    /**
     * Empty string when no login has been saved.
     */
    public String getLastUsername() {
        return encryptedPrefs.getString(KEY_LAST_USERNAME, "");
    }
    
    /**
     * Copies only identity, admin flag and token; teams and cameras are stored separately
     * afterwards.
     */
    private User createUserFromResponse(LoginResponse response) {
        User user = new User();
        user.setUserId(response.getUserId());
        user.setEmail(response.getEmail());
        user.setFirstName(response.getFirstName());
        user.setLastName(response.getLastName());
        user.setAuthenticationToken(response.getAuthenticationToken());
        user.setSynapseAdmin(response.getSynapseAdmin());
        return user;
    }
    
    private void saveUserToDatabase(User user) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // Clear any existing user data
                r.where(User.class).findAll().deleteAllFromRealm();
                // Save new user
                r.insertOrUpdate(user);
            });
        }
    }
    
    /**
     * apply writes to disk asynchronously, but the new values are visible to later reads in this
     * process at once.
     */
    private void saveCredentialsSecurely(String username, String password) {
        encryptedPrefs.edit()
                .putString(KEY_LAST_USERNAME, username)
                .putString(KEY_ENCRYPTED_PASSWORD, password) // Note: In production, store password hash instead
                .putBoolean(KEY_REMEMBER_LOGIN, true)
                .apply();
    }
    
    /**
     * Exact match on the email field against the already normalized username.
     */
    private User getStoredUser(String username) {
        try (Realm realm = Realm.getDefaultInstance()) {
            User user = realm.where(User.class)
                    .equalTo("email", username)
                    .findFirst();
            return user != null ? realm.copyFromRealm(user) : null;
        }
    }
    
    private boolean isStoredPasswordValid(String username, String password) {
        String storedUsername = encryptedPrefs.getString(KEY_LAST_USERNAME, "");
        String storedPassword = encryptedPrefs.getString(KEY_ENCRYPTED_PASSWORD, "");
        // Both values must equal the last saved pair exactly.
        return username.equals(storedUsername) && password.equals(storedPassword);
    }
    
    /**
     * For example, a 422 with {"errors":{"session":["Account locked"]}} returns "Account locked",
     * while a 422 whose body lacks that path or isn't JSON returns the generic invalid-credentials
     * text.
     */
    private String parseLoginError(Response<LoginResponse> response) {
        try {
            if (response.code() == 503) {
                return "Service temporarily unavailable";
            } else if (response.code() == 401 || response.code() == 403) {
                return "Invalid email or password";
            } else if (response.code() == 422) {
                // Parse 422 validation error response
                try {
                    // A null errorBody or unreadable body throws here and is caught below;
                    // string() consumes the body, so it can be read only once.
                    String errorBody = response.errorBody().string();
                    JSONObject errorJson = new JSONObject(errorBody);
                    if (errorJson.has("errors")) {
                        JSONObject errors = errorJson.getJSONObject("errors");
                        if (errors.has("session")) {
                            JSONArray sessionErrors = errors.getJSONArray("session");
                            if (sessionErrors.length() > 0) {
                                return sessionErrors.getString(0);
                            }
                        }
                    }
                    return "Invalid email or password";
                } catch (Exception jsonError) {
                    XLog.e("AuthenticationService: Failed to parse 422 error JSON", jsonError);
                    return "Invalid email or password";
                }
            } else {
                return "Login failed with error code: " + response.code();
            }
        } catch (Exception e) {
            return "Login failed with unexpected error";
        }
    }
    
    /**
     * Every returned team replaces the stored teams, but only the first team in the list gets a
     * camera.
     */
    private void fetchUserDataAfterLogin(User user, AuthenticationCallback callback) {
        fetchTeams(user, new Callback<>() {
            @Override
            public void onResponse(Call<TeamsResponse> call, Response<TeamsResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    List<Team> teams = response.body().getTeams();
                    if (teams != null && !teams.isEmpty()) {
                        // Save teams to database
                        saveTeamsToDatabase(teams);
                        
                        // Get first team and create camera
                        Team firstTeam = teams.get(0);
                        createCamera(firstTeam.getId(), user, callback);
                    } else {
                        XLog.w("AuthenticationService: No teams found for user");
                        // The cached user is refreshed here and in createCamera's completion, but
                        // not when the teams request fails.
                        application.refreshRCKUser();
                        callback.onSuccess(user);
                    }
                } else {
                    XLog.e("AuthenticationService: Failed to fetch teams - Response code: " + response.code());
                    // Still proceed with login success since authentication was successful
                    callback.onSuccess(user);
                }
            }
            
            @Override
            public void onFailure(Call<TeamsResponse> call, Throwable t) {
                XLog.e("AuthenticationService: Teams fetch network error", t);
                // Still proceed with login success since authentication was successful
                callback.onSuccess(user);
            }
        });
    }
    
    /**
     * With no API this reports failure synchronously with a null Call, which the listener in
     * fetchUserDataAfterLogin ignores before calling onSuccess.
     */
    private void fetchTeams(User user, Callback<TeamsResponse> callback) {
        if (cloudAPI == null) {
            callback.onFailure(null, new Exception("Cloud API not available"));
            return;
        }
        
        // Uses the email and token from the freshly built user object rather than reading them
        // back from Realm.
        Call<TeamsResponse> call = cloudAPI.getTeams(
            "respond",
            "application/json",
            user.getEmail(),
            user.getAuthenticationToken()
        );
        
        call.enqueue(callback);
    }
    
    private void createCamera(int teamId, User user, AuthenticationCallback authCallback) {
        if (cloudAPI == null) {
            authCallback.onSuccess(user);
            return;
        }
        
        // The camera name is "RCK: " followed by the device type's enum constant name.
        String deviceType = RCKDeviceType.currentType().name();
        CreateCameraRequest request = new CreateCameraRequest("RCK: " + deviceType);
        
        Call<CreateCameraResponse> call = cloudAPI.createCamera(
            teamId,
            request,
            "respond",
            "application/json",
            user.getEmail(),
            user.getAuthenticationToken()
        );
        
        // On any response, whatever its status, the backup save and refresh run before onSuccess;
        // on a network failure only the refresh runs.
        call.enqueue(new Callback<>() {
            @Override
            public void onResponse(Call<CreateCameraResponse> call, Response<CreateCameraResponse> response) {
                if (response.isSuccessful() && response.body() != null) {
                    Camera camera = response.body().getCamera();
                    if (camera != null) {
                        saveCameraToDatabase(camera);
                        XLog.i("AuthenticationService: Camera created successfully with ID: " + camera.getId());
                    } else {
                        XLog.e("AuthenticationService: Camera object is null in response");
                    }
                } else {
                    XLog.e("AuthenticationService: Failed to create camera - Response code: " + response.code());
                }
                
                // Save user data as a backup before completing login
                try {
                    // Runs after saveCameraToDatabase, so any camera from this response is already
                    // in Realm when the backup is taken.
                    new RCKUserService(application).saveUserDataAfterLogin();
                    // Refresh the cached RCKUser in application after saving new data
                    application.refreshRCKUser();
                } catch (Exception e) {
                    XLog.e("AuthenticationService: Failed to save user data backup", e);
                }
                
                // Still proceed with login success even if camera creation failed
                authCallback.onSuccess(user);
            }
            
            @Override
            public void onFailure(Call<CreateCameraResponse> call, Throwable t) {
                XLog.e("AuthenticationService: Camera creation network error", t);
                
                // Refresh the cached RCKUser in application
                application.refreshRCKUser();
                
                // Still proceed with login success
                authCallback.onSuccess(user);
            }
        });
    }
    
    /**
     * Clearing and inserting happen in one transaction, so a failure leaves the previous teams in
     * place; errors are logged, not rethrown.
     */
    private void saveTeamsToDatabase(List<Team> teams) {
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                // Clear existing teams
                r.where(Team.class).findAll().deleteAllFromRealm();
                // Save new teams
                r.insertOrUpdate(teams);
            });
        } catch (Exception e) {
            XLog.e("AuthenticationService: Failed to save teams", e);
        }
    }
    
    private void saveCameraToDatabase(Camera camera) {
        try (Realm realm = Realm.getDefaultInstance()) {
            XLog.d("AuthenticationService: Saving camera - ID: " + camera.getId() + 
                  ", Name: " + camera.getName() + ", TeamId: " + camera.getTeamId());
            
            realm.executeTransaction(r -> {
                // Save camera (keep existing cameras, just add/update this one)
                r.insertOrUpdate(camera);
            });
            
            XLog.d("AuthenticationService: Camera saved successfully");
        } catch (Exception e) {
            XLog.e("AuthenticationService: Failed to save camera", e);
        }
    }
}
