/*
 * Turns the first User, Team and Camera records in the default Realm into an RCKUser, keeps those
 * records as JSON in a backup file and can later rebuild them from that file. getRCKUser is the
 * common step: saveUserDataAfterLogin builds the RCKUser before writing it, and
 * restoreUserFromFile replaces the Realm records inside a transaction and then calls getRCKUser
 * again. The file accepts two layouts: nested "user", "team" and "camera" objects, or flat
 * "team_id", "camera_id" and "team_guid" keys, which produce a placeholder user.
 */
package com.beltaza.rck.services;

import com.elvishew.xlog.XLog;
import com.google.common.io.Files;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.Camera;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.model.Team;
import com.beltaza.rck.model.User;

import io.realm.Realm;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

public class RCKUserService {
    /**
     * Resolved against the application's files directory; saveUserToDisk rewrites it,
     * restoreUserFromFile reads it and userFileExists only checks that it is there.
     */
    public static final String USER_BAK_FILENAME = "user_bak.txt";

    private RCKApplication application;

    public RCKUserService(RCKApplication application) {
        this.application = application;
    }

    /**
     * Build an RCKUser by querying the Realm Database
     *
     * @return RCKUser object or null if user data is not available
     */
    public RCKUser getRCKUser() {
        // The Realm instance closes when the block ends, so only plain values copied into the
        // RCKUser leave the block.
        try (Realm realm = Realm.getDefaultInstance()) {
            User user = realm.where(User.class).findFirst();
            Team team = realm.where(Team.class).findFirst();
            Camera camera = realm.where(Camera.class).findFirst();
            
            XLog.d("RCKUserService: getRCKUser - User: " + (user != null ? "Found (ID: " + user.getUserId() + ")" : "NULL"));
            XLog.d("RCKUserService: getRCKUser - Team: " + (team != null ? "Found (ID: " + team.getId() + ", GUID: " + team.getGuid() + ")" : "NULL"));
            XLog.d("RCKUserService: getRCKUser - Camera: " + (camera != null ? "Found (ID: " + camera.getId() + ", Name: " + camera.getName() + ")" : "NULL"));
            
            // All three records are required; if any one is missing, a warning is logged and null
            // is returned.
            if (user != null && team != null && camera != null) {
                final RCKUser rckUser = new RCKUser();
                rckUser.setTeamId(team.getId());
                rckUser.setTeamGuid(team.getGuid());
                rckUser.setCameraId(camera.getId());
                // The team's ruleset id can be null, and then it falls back to 1. For example, a
                // team saved without a ruleset yields RuleSetId 1.
                rckUser.setRuleSetId(team.getRulesetId() != null ? team.getRulesetId() : 1);
                
                XLog.d("RCKUserService: Successfully built RCKUser - TeamId: " + rckUser.getTeamId() + 
                       ", TeamGUID: " + rckUser.getTeamGuid() + 
                       ", CameraId: " + rckUser.getCameraId() + 
                       ", RuleSetId: " + rckUser.getRuleSetId());
                return rckUser;
            } else {
                XLog.w("RCKUserService: Cannot build RCKUser - missing required data");
            }
        } catch (Exception e) {
            XLog.e("RCKUserService: Failed to build RCKUser", e);
        }

        return null;
    }

    /**
     * Build the RCKUser from the Realm database and save the user data to disk
     */
    public void saveUserDataAfterLogin() {
        // If no RCKUser can be built, nothing is written and any earlier backup file stays as it
        // was.
        RCKUser rckUser = getRCKUser();
        if (rckUser != null) {
            saveUserToDisk(rckUser);
        }
    }

    /**
     * Check if the backup file exists.
     * @return True if the backup file exists
     */
    public boolean userFileExists() {
        File path = application.getBaseContext().getFilesDir();
        File currentUser = new File(path, USER_BAK_FILENAME);
        return currentUser.exists();
    }

    /**
     * Save all user data from the Realm database to disk
     * This stores the complete user, team, and camera data
     */
    public void saveUserToDisk(RCKUser rckUser) {
        // Realm is queried again here instead of using rckUser, so the nested objects come from
        // the current first records while the flat keys come from the argument.
        try (Realm realm = Realm.getDefaultInstance()) {
            User user = realm.where(User.class).findFirst();
            Team team = realm.where(Team.class).findFirst();
            Camera camera = realm.where(Camera.class).findFirst();
            
            // Returns without logging and without touching the existing file.
            if (user == null || team == null || camera == null) {
                return;
            }
            
            // copyFromRealm returns detached in-memory copies of the managed objects.
            User userCopy = realm.copyFromRealm(user);
            Team teamCopy = realm.copyFromRealm(team);
            Camera cameraCopy = realm.copyFromRealm(camera);

            JSONObject userBackup = new JSONObject();
            
            JSONObject userData = new JSONObject();
            userData.put("userId", userCopy.getUserId());
            // In org.json, putting a null value removes the key. A user with no first name
            // therefore has no "firstName" key, and restore's optString default puts null back.
            userData.put("email", userCopy.getEmail());
            userData.put("firstName", userCopy.getFirstName());
            userData.put("lastName", userCopy.getLastName());
            userData.put("authenticationToken", userCopy.getAuthenticationToken());
            userData.put("synapseAdmin", userCopy.getSynapseAdmin());
            
            JSONObject teamData = new JSONObject();
            teamData.put("id", teamCopy.getId());
            teamData.put("name", teamCopy.getName());
            teamData.put("guid", teamCopy.getGuid());
            teamData.put("organization", teamCopy.getOrganization());
            teamData.put("expiryDate", teamCopy.getExpiryDate());
            teamData.put("rulesetId", teamCopy.getRulesetId());
            teamData.put("sharedModel", teamCopy.getSharedModel());
            
            JSONObject cameraData = new JSONObject();
            cameraData.put("id", cameraCopy.getId());
            cameraData.put("name", cameraCopy.getName());
            cameraData.put("teamId", cameraCopy.getTeamId());
            
            userBackup.put("user", userData);
            userBackup.put("team", teamData);
            userBackup.put("camera", cameraData);
            
            // These flat keys repeat values from the nested objects; restore only uses them when
            // there is no "user" object.
            userBackup.put("team_id", rckUser.getTeamId());
            userBackup.put("team_guid", rckUser.getTeamGuid());
            userBackup.put("camera_id", rckUser.getCameraId());
            userBackup.put("ruleset_id", rckUser.getRuleSetId());
            
            String jsonBackup = userBackup.toString();

            File path = application.getBaseContext().getFilesDir();
            File currentUser = new File(path, USER_BAK_FILENAME);
            // The old file is deleted before the new one is written. If the write then throws, no
            // backup remains and the error is only logged below.
            currentUser.delete();
            
            try (FileOutputStream fileOut = new FileOutputStream(currentUser)) {
                fileOut.write(jsonBackup.getBytes());
            }
            
            XLog.i("RCKUserService: User data saved to disk");
        } catch (Exception e) {
            XLog.e("RCKUserService: Failed to save user data to disk", e);
        }
    }

    /**
     * Restore the user data from the backup file in the app's files directory, if one exists
     */
    public RCKUser restoreUserFromFile() {
        File path = application.getBaseContext().getFilesDir();
        File currentUser = new File(path, USER_BAK_FILENAME);
        
        // When there is no backup file, Realm is left unchanged.
        if (!currentUser.exists()) {
            XLog.e("RCKUserService: Backup file does not exist");
            return null;
        }

        try {
            // Guava reads the whole file into one UTF-8 string. A malformed file makes the
            // JSONObject constructor throw, which the outer catch turns into null.
            String backupContents = Files.toString(currentUser, StandardCharsets.UTF_8);
            JSONObject backupData = new JSONObject(backupContents);
            
            try (Realm realm = Realm.getDefaultInstance()) {
                // executeTransaction cancels the transaction if the lambda throws, so a parse
                // error leaves the existing records in place, deletes included.
                realm.executeTransaction(r -> {
                    // Clear existing data
                    r.where(User.class).findAll().deleteAllFromRealm();
                    // Deleting first keeps createObject from hitting an existing row with the same
                    // primary key.
                    r.where(Team.class).findAll().deleteAllFromRealm();
                    r.where(Camera.class).findAll().deleteAllFromRealm();
                    
                    // The nested layout takes priority. userId, email, authenticationToken, team
                    // id and camera id are read with get* and must be present; the other fields
                    // fall back to defaults. If neither layout's key exists, the tables stay
                    // cleared and the final getRCKUser returns null.
                    if (backupData.has("user")) {
                        try {
                            JSONObject userData = backupData.getJSONObject("user");
                            User user = r.createObject(User.class, userData.getInt("userId"));
                            user.setEmail(userData.getString("email"));
                            user.setFirstName(userData.optString("firstName", null));
                            user.setLastName(userData.optString("lastName", null));
                            user.setAuthenticationToken(userData.getString("authenticationToken"));
                            user.setSynapseAdmin(userData.optBoolean("synapseAdmin", false));
                            
                            JSONObject teamData = backupData.getJSONObject("team");
                            Team team = r.createObject(Team.class, teamData.getInt("id"));
                            team.setName(teamData.optString("name", ""));
                            team.setGuid(teamData.optString("guid", ""));
                            team.setOrganization(teamData.optString("organization", ""));
                            team.setExpiryDate(teamData.optString("expiryDate", ""));
                            team.setRulesetId(teamData.optInt("rulesetId", 1));
                            team.setSharedModel(teamData.optBoolean("sharedModel", false));
                            
                            JSONObject cameraData = backupData.getJSONObject("camera");
                            Camera camera = r.createObject(Camera.class, cameraData.getInt("id"));
                            camera.setName(cameraData.optString("name", ""));
                            // optInt without a default gives 0 when "teamId" is absent.
                            camera.setTeamId(cameraData.optInt("teamId"));
                        } catch (JSONException e) {
                            // Wrapping lets the checked exception leave the lambda, which cancels
                            // the transaction; the outer catch then returns null.
                            throw new RuntimeException(e);
                        }
                    } else if (backupData.has("team_id")) {
                        try {
                            int teamId = backupData.getInt("team_id");
                            int cameraId = backupData.getInt("camera_id");
                            String teamGuid = backupData.getString("team_guid");
                            int rulesetId = backupData.optInt("ruleset_id", 1);
                            
                            User user = r.createObject(User.class, 1); // Use ID 1 for QR setup mode
                            user.setEmail("qr.setup@app.example");
                            user.setFirstName("QR");
                            user.setLastName("Setup");
                            user.setAuthenticationToken("qr-setup-token");
                            user.setSynapseAdmin(false);
                            
                            Team team = r.createObject(Team.class, teamId);
                            team.setGuid(teamGuid);
                            // The team's name, organization and expiry date are not set, and
                            // neither is the camera's name.
                            team.setRulesetId(rulesetId);
                            
                            Camera camera = r.createObject(Camera.class, cameraId);
                            camera.setTeamId(teamId);
                        } catch (Exception e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
            }
            
            XLog.i("RCKUserService: User data restored from backup file");
            // The result is rebuilt from the records just written, so the ruleset defaulting in
            // getRCKUser applies here as well.
            return getRCKUser();
        } catch (Exception e) {
            XLog.e("RCKUserService: Failed to restore user data from file", e);
        }
        
        // Reached after any exception during reading, parsing or the transaction.
        return null;
    }

} // End of RCKUserService class
