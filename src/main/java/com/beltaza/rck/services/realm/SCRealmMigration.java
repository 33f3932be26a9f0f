/*
 * Upgrades an existing Realm file step by step to schema version 5. Each block handles one old
 * version and raises oldVersion by one, so the next block runs in the same call; a file at version
 * 2 runs the blocks for 2, 3 and 4 in order. The steps redefine FootballPlay's date fields and add
 * new fields to FootballPlayVideo, RCKUser and FootballPlay. They also replace the RCKUser class
 * with User, Team and Camera classes built from the first stored RCKUser.
 */
package com.beltaza.rck.services.realm;

import io.realm.DynamicRealm;
import io.realm.DynamicRealmObject;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;

import java.util.Date;

public class SCRealmMigration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        if (oldVersion == 0) {
            RealmSchema schema = realm.getSchema();

            RealmObjectSchema playSchema = schema.get("FootballPlay");

            // Removing and re-adding the four fields changes their type to Date, and every value
            // they held is dropped, leaving all plays with null dates.
            playSchema
                    .removeField("tempCreatedAt")
                    .removeField("clientCreatedAt")
                    .removeField("createdAt")
                    .removeField("updatedAt")
                    .addField("tempCreatedAt", Date.class)
                    .addField("clientCreatedAt", Date.class)
                    .addField("createdAt", Date.class)
                    .addField("updatedAt", Date.class);

            oldVersion++;
        }

        if (oldVersion == 1) {
            RealmSchema schema = realm.getSchema();

            RealmObjectSchema videoSchema = schema.get("FootballPlayVideo");

            // A primitive boolean field is required, so every existing video gets false.
            videoSchema.addField("officialsOnly", boolean.class);

            oldVersion++;
        }

        if (oldVersion == 2) {
            RealmSchema schema = realm.getSchema();

            RealmObjectSchema rckUserSchema = schema.get("RCKUser");
            // The hasField check lets this step run on a file that already has the field without
            // an error.
            if (!rckUserSchema.hasField("ruleSetId")) {
                rckUserSchema.addField("ruleSetId", Integer.class);
            }

            oldVersion++;
        }

        if (oldVersion == 3) {
            RealmSchema schema = realm.getSchema();

            // Create User schema
            if (!schema.contains("User")) {
                // Each class is created only when absent, so this step does not fail on a file
                // that already has it.
                RealmObjectSchema userSchema = schema.create("User");
                userSchema
                    .addField("userId", Integer.class)
                    .addPrimaryKey("userId")
                    .addField("email", String.class)
                    .setRequired("email", true)
                    .addField("firstName", String.class)
                    .addField("lastName", String.class)
                    .addField("authenticationToken", String.class)
                    .setRequired("authenticationToken", true)
                    .addField("synapseAdmin", Boolean.class);
            }

            // Create Team schema
            if (!schema.contains("Team")) {
                RealmObjectSchema teamSchema = schema.create("Team");
                teamSchema
                    .addField("id", Integer.class)
                    .addPrimaryKey("id")
                    .addField("name", String.class)
                    .addField("guid", String.class)
                    .addField("organization", String.class)
                    .addField("expiryDate", String.class)
                    .addField("rulesetId", Integer.class)
                    .addField("sharedModel", Boolean.class)
                    .addField("createdAt", Date.class)
                    .addField("updatedAt", Date.class);
            }

            // Create Camera schema
            if (!schema.contains("Camera")) {
                RealmObjectSchema cameraSchema = schema.create("Camera");
                cameraSchema
                    .addField("id", Integer.class)
                    .addPrimaryKey("id")
                    .addField("name", String.class)
                    .addField("teamId", Integer.class)
                    .addField("createdAt", Date.class)
                    .addField("updatedAt", Date.class);
            }

            // Migrate data from RCKUser if it exists
            if (schema.contains("RCKUser")) {
                // Get the first RCKUser object if it exists
                RealmResults<DynamicRealmObject> rckUsers = realm.where("RCKUser").findAll();
                // Only the first RCKUser is carried over; any further RCKUser objects are lost
                // when the class is removed below.
                if (rckUsers.size() > 0) {
                    DynamicRealmObject rckUser = rckUsers.get(0);
                    Date now = new Date();

                    // Create a placeholder user object with default values
                    DynamicRealmObject user = realm.createObject("User", 1);  // Use placeholder ID 1
                    user.setString("email", "qr.setup@vendor.example");  // Placeholder email
                    user.setString("firstName", "QR");
                    user.setString("lastName", "Setup");
                    user.setString("authenticationToken", "qr-setup-token");
                    user.setBoolean("synapseAdmin", false);

                    // Create the team object with its own ID from RCKUser
                    Integer teamId = rckUser.getInt("teamId");
                    // The team's primary key is the old RCKUser teamId, and the camera below
                    // stores the same id in its teamId, which ties the two together.
                    DynamicRealmObject team = realm.createObject("Team", teamId);
                    team.setString("name", "Migrated Team");
                    team.setString("guid", rckUser.getString("teamGuid"));
                    team.setString("organization", "Legacy Migration");  
                    team.setString("expiryDate", "2099-12-31");
                    // A null ruleSetId, possible because step 2 added it as a nullable Integer,
                    // falls back to 1.
                    team.setInt("rulesetId", rckUser.isNull("ruleSetId") ? 1 : rckUser.getInt("ruleSetId"));
                    team.setBoolean("sharedModel", false);
                    team.setDate("createdAt", now);
                    team.setDate("updatedAt", now);

                    // Create the camera object using cameraId from RCKUser
                    DynamicRealmObject camera = realm.createObject("Camera", rckUser.getInt("cameraId"));
                    camera.setString("name", "Migrated Camera");
                    camera.setInt("teamId", teamId);  // Link to the team
                    camera.setDate("createdAt", now);
                    camera.setDate("updatedAt", now);
                }
            }

            // Remove old RCKUser class
            if (schema.contains("RCKUser")) {
                // Removing RCKUser deletes the class and all its objects, so it must come after
                // the copy above.
                schema.remove("RCKUser");
            }

            oldVersion+=1;
        }

        // Last step, so oldVersion is not raised after it; both fields are nullable Integer and
        // are added only if missing.
        if (oldVersion == 4) {
            // Add kickTeamId and kickTypeId to FootballPlay
            RealmSchema schema = realm.getSchema();
            RealmObjectSchema footballPlaySchema = schema.get("FootballPlay");
            if (footballPlaySchema != null) {
                if (!footballPlaySchema.hasField("kickTeamId")) {
                    footballPlaySchema.addField("kickTeamId", Integer.class);
                }
                if (!footballPlaySchema.hasField("kickTypeId")) {
                    footballPlaySchema.addField("kickTypeId", Integer.class);
                }
            }
        }

    }
}
