/*
 * Exercises RealmService's minute-by-minute backups, its recovery when the database file will not
 * open, and the upgrade of an old-schema file. setUp saves a user and one event. Backups are then
 * driven by advancing the Looper of the service's own HandlerThread in one-minute steps. Recovery
 * is triggered by overwriting files with plain text and calling setupRealm on a fresh
 * RealmService. The test then inspects the default Realm and the user record.
 */
package com.beltaza.rck.services.realm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.HandlerThread;
import android.os.Looper;

import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.TestSupport;
import com.beltaza.rck.model.FootballEvent;
import com.beltaza.rck.model.FootballPlay;
import com.beltaza.rck.model.RCKUser;
import com.beltaza.rck.services.RCKUserService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import io.realm.Realm;

/** J19: backups every minute, repair of a database file that will not open, migration of old files. */
@RunWith(RobolectricTestRunner.class)
public class RealmServiceTest {
    private RCKApplication app;
    /**
     * Directory holding the backup_N.realm files, resolved once from the file manager.
     */
    private File backups;

    @Before
    public void setUp() throws Exception {
        app = (RCKApplication) RuntimeEnvironment.getApplication();
        // the app repairs its database at start, before the disk watch opens it on its own thread
        app.getDiskUsageService().shutDown();
        backups = new File(app.getFileManager().getBuiltRealmBackupPath());
        TestSupport.storeUser();
        // Saving the user data gives a later rebuild user values to restore, such as team 12 and
        // camera 3 in the rebuild test.
        new RCKUserService(app).saveUserDataAfterLogin();
        // Event e1 is the record that the repair test expects to find again after restoring from a
        // backup.
        TestSupport.storeEvent("e1", "Game", 1_000L);
    }

    /**
     * Reads the private handlerThread field reflectively and runs whatever is already queued on
     * its Looper. It then advances that Looper's clock one minute per loop, so each scheduled
     * backup fires once per minute.
     */
    private void runBackups(RealmService service, int minutes) throws Exception {
        Looper looper = ((HandlerThread) TestSupport.field(service, "handlerThread")).getLooper();
        shadowOf(looper).idle();
        for (int i = 0; i < minutes; i++) shadowOf(looper).idleFor(Duration.ofMinutes(1));
    }

    /**
     * File.list gives names in no fixed order, so they are sorted before being compared with the
     * expected array.
     */
    private String[] backupNames() {
        String[] names = backups.list();
        Arrays.sort(names);
        return names;
    }

    /**
     * The main database file that the corruption and migration tests overwrite, in the app's files
     * directory.
     */
    private File databaseFile() {
        return new File(app.getFilesDir(), "beltaza.realm");
    }

    @Test
    public void keepsTheNewestThreeMinutelyBackups() throws Exception {
        // After four one-minute ticks the survivors are backup_3 to backup_5. Numbering keeps
        // counting up and only the three highest numbers are kept.
        runBackups(app.getRealmService(), 4);
        assertArrayEquals(new String[]{"backup_3.realm", "backup_4.realm", "backup_5.realm"}, backupNames());
    }

    @Test
    public void repairsFromTheNewestBackupThatOpens() throws Exception {
        runBackups(app.getRealmService(), 2);
        // After two ticks backup_3 is the newest backup. Corrupting it and the main file forces
        // setupRealm to fall back to an older backup that still holds e1.
        Files.writeString(new File(backups, "backup_3.realm").toPath(), "not a database");
        Files.writeString(databaseFile().toPath(), "not a database");

        // A fresh RealmService runs the start-up path, so the repair happens inside setupRealm.
        new RealmService().setupRealm(app);

        try (Realm realm = Realm.getDefaultInstance()) {
            assertNotNull(realm.where(FootballEvent.class).equalTo("guid", "e1").findFirst());
        }
    }

    @Test
    public void rebuildsFromTheUserFileWhenNoBackupOpens() throws Exception {
        runBackups(app.getRealmService(), 1);
        // Every backup and the main file are made unreadable, leaving only the saved user data as
        // a source.
        for (File backup : backups.listFiles()) Files.writeString(backup.toPath(), "not a database");
        Files.writeString(databaseFile().toPath(), "not a database");

        new RealmService().setupRealm(app);

        try (Realm realm = Realm.getDefaultInstance()) {
            // The rebuilt database has no events, yet the user's team and camera come back from
            // the saved user data.
            assertNull(realm.where(FootballEvent.class).findFirst());
        }
        RCKUser user = new RCKUserService(app).getRCKUser();
        assertEquals(Integer.valueOf(12), user.getTeamId());
        assertEquals(Integer.valueOf(3), user.getCameraId());
    }

    @Test
    public void migratesAVersionZeroFileToTheCurrentSchema() throws Exception {
        // The JSON describes schema version 0 with FootballPlay, FootballPlayVideo and RCKUser
        // tables. Nothing opens it until the user is read below.
        Files.writeString(databaseFile().toPath(), "{\"schemaVersion\":0,\"classes\":["
                + "{\"name\":\"FootballPlay\",\"javaClass\":\"com.beltaza.rck.model.FootballPlay\",\"primaryKey\":\"guid\","
                + "\"fields\":{\"guid\":\"string\",\"playNumber\":\"int\",\"tempCreatedAt\":\"string\",\"clientCreatedAt\":\"string\",\"createdAt\":\"string\",\"updatedAt\":\"string\"},"
                + "\"rows\":[{\"guid\":\"p1\",\"playNumber\":7,\"tempCreatedAt\":\"x\",\"clientCreatedAt\":\"x\",\"createdAt\":\"x\",\"updatedAt\":\"x\"}]},"
                + "{\"name\":\"FootballPlayVideo\",\"javaClass\":\"com.beltaza.rck.model.FootballPlayVideo\",\"primaryKey\":\"guid\","
                + "\"fields\":{\"guid\":\"string\"},\"rows\":[{\"guid\":\"v1\"}]},"
                + "{\"name\":\"RCKUser\",\"fields\":{\"teamId\":\"int\",\"teamGuid\":\"string\",\"cameraId\":\"int\"},"
                + "\"rows\":[{\"teamId\":40,\"teamGuid\":\"old-team\",\"cameraId\":8}]}]}");

        // Reading the user opens and upgrades the old file. Team, team guid and camera carry over,
        // and a rule set id of 1 is filled in.
        RCKUser user = new RCKUserService(app).getRCKUser();

        assertEquals(Integer.valueOf(40), user.getTeamId());
        assertEquals("old-team", user.getTeamGuid());
        assertEquals(Integer.valueOf(8), user.getCameraId());
        assertEquals(Integer.valueOf(1), user.getRuleSetId());
        try (Realm realm = Realm.getDefaultInstance()) {
            FootballPlay play = realm.where(FootballPlay.class).equalTo("guid", "p1").findFirst();
            assertEquals(Integer.valueOf(7), play.getPlayNumber());
            // createdAt held "x" in the old file but reads back null, so the migration does not
            // carry that value over.
            assertNull(play.getCreatedAt());
        }
        String file = new String(Files.readAllBytes(databaseFile().toPath()), StandardCharsets.UTF_8);
        // Afterwards the file is written at schema version 5, it no longer contains RCKUser, and
        // it gains a kickTeamId field.
        assertEquals(true, file.startsWith("{\"schemaVersion\":5") && !file.contains("RCKUser") && file.contains("kickTeamId"));
    }
}
