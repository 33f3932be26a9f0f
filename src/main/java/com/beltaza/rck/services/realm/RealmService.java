/*
 * Configures the app's default Realm database, repairs it when it cannot be opened, and keeps
 * rolling file backups of it. setupRealm must run first: it stores the application, applies the
 * compacting configuration and probes the database. If the probe fails, it tries the newest
 * backups before falling back to an empty database refilled from the user file. It then starts a
 * low-priority thread that each minute writes a new numbered backup and prunes old ones. Backup
 * names must have the form backup_<number>.realm, since the numbering is read back from them.
 */
package com.beltaza.rck.services.realm;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.services.RCKUserService;

import io.realm.Realm;
import io.realm.RealmConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class RealmService {

    private RCKApplication application;
    private RealmConfiguration realmConfiguration;
    /**
     * Must match the steps SCRealmMigration walks through; a file at version 0 runs all five
     * steps, 0 to 4.
     */
    private final int REALM_SCHEMA_VERSION = 5;
    private final String REALM_FILENAME = "beltaza.realm";

    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable pollingOperation;
    private final int POLLING_DELAY = 60*1000;
    private final int BACKUPS_TO_KEEP = 3;

    public void setupRealm(RCKApplication application) {
        this.application = application;
        setupDangerously();

        try {
            // Opening the default instance is the check that the file is readable; any exception
            // sends control to the restore path.
            Realm r = Realm.getDefaultInstance();
            if (r != null) {
                r.close();
            }
        } catch (Exception e) {
            XLog.e("REALM FILE CORRUPT!!!!!! ATTEMPTING REPAIR!!!!");
            attemptBackupRestore();
        }

        startService();
    }

    /**
     * Same settings as setupSafely with compaction on launch added; this is the configuration the
     * service normally runs with.
     */
    private void setupDangerously() {
        Realm.init(application);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(REALM_FILENAME)
                .schemaVersion(REALM_SCHEMA_VERSION)
                .migration(new SCRealmMigration())
                .allowWritesOnUiThread(true)
                .compactOnLaunch()
                .build();
        Realm.setDefaultConfiguration(config);
        realmConfiguration = config;
    }

    private void setupSafely() {
        Realm.init(application);
        RealmConfiguration config = new RealmConfiguration.Builder()
                .name(REALM_FILENAME)
                .schemaVersion(REALM_SCHEMA_VERSION)
                .migration(new SCRealmMigration())
                .allowWritesOnUiThread(true)
                .build();
        Realm.setDefaultConfiguration(config);
        realmConfiguration = config;
    }

    public void startService() {
        handlerThread = new HandlerThread("RealmServiceThread", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());

        pollingOperation = new Runnable() {
            @Override
            public void run() {

                // On the first run with an empty backup folder the highest number is 0, so
                // backup_1.realm is written.
                takeBackup(getLastBackupNum() + 1);
                cleanBackups();

                // Reschedules itself, so backups repeat every POLLING_DELAY milliseconds until the
                // thread's looper quits.
                handler.postDelayed(this, POLLING_DELAY);
            }
        };

        handler.post(pollingOperation);
    }

    public void shutDown() {
        // Ends the backup thread, and with it the rescheduled backups
        if (handlerThread != null) handlerThread.quitSafely();
        Realm realm = Realm.getDefaultInstance();
            realm.close();
    }



    // Backup and restore functions

    private File getBackupDir() {
        return new File(application.getFileManager().getBuiltRealmBackupPath());
    }

    // Realm backup to new file
    private void takeBackup(int backupNum) {
        try (Realm oRealm = Realm.getDefaultInstance()) {
            File dir = new File(application.getFileManager().getBuiltRealmBackupPath());
            File oFile = new File(dir, "backup_"+backupNum+".realm");

            oRealm.writeCopyTo(oFile);
        } catch (Exception e) {
            XLog.e(e.getMessage());
        }
    }

    private void cleanBackups() {
        int lastBackupNum = getLastBackupNum();
        File dir = new File(application.getFileManager().getBuiltRealmBackupPath());
        File[] directoryListing = dir.listFiles();
        for (File file : directoryListing) {
            int fileNum = Integer.parseInt(file.getName().split("_")[1].replace(".realm", ""));
            // Keeps only the newest BACKUPS_TO_KEEP numbers: with last 10, files 7 and below are
            // deleted and 8, 9 and 10 stay.
            if (fileNum+BACKUPS_TO_KEEP <= lastBackupNum) {
                file.delete();
            }
        }
    }



    private int getLastBackupNum() {
        int lastBackup = 0;
        File dir = new File(application.getFileManager().getBuiltRealmBackupPath());
        File[] directoryListing = dir.listFiles();
        for (File file : directoryListing) {
            // Takes the text between the first underscore and .realm, so backup_12.realm gives 12;
            // the result is 0 when the folder is empty.
            String numStr = file.getName().split("_")[1].replace(".realm", "");

            if (Integer.parseInt(numStr) > lastBackup) {
                lastBackup = Integer.parseInt(numStr);
            }
        }

        return lastBackup;
    }

    private void attemptBackupRestore() {
        XLog.e("Attempting backup restore");
        int numBackupToTry = BACKUPS_TO_KEEP;

        boolean restoreSuccessful = false;
        int lastBackup = getLastBackupNum();
        // Tries up to three numbers counting down from the newest: with last 7 it tries 7, 6, 5.
        // The current realm files are deleted before each copy is put in place.
        for (int i = lastBackup ; i > lastBackup-numBackupToTry ; i--) {
            Realm.deleteRealm(realmConfiguration);
            if (restoreBackup(i)) {

                // A restored copy counts only if it then opens without an exception.
                try (Realm realm = Realm.getDefaultInstance()) {
                    restoreSuccessful = true;
                } catch (Exception e) {
                    XLog.e("Restore failed");
                }

                if (restoreSuccessful) {
                    break;
                }
            }
        }

        if (!restoreSuccessful) {
            fixCorruptRealmFromUserFile();
        }
    }

    private Boolean restoreBackup(int num) {
        File dir = new File(application.getFileManager().getBuiltRealmBackupPath());
        File backupFile = new File(dir, "backup_"+num+".realm");
        File realmFile = new File(application.getFilesDir(), REALM_FILENAME);

        XLog.e("Restoring backup file:"+backupFile.getAbsoluteFile());

        try (FileInputStream fileIS = new FileInputStream(backupFile);
             FileOutputStream fileOS = new FileOutputStream(realmFile)) {
            byte[] data = new byte[1024];
            int read;
            // Copies in 1024-byte chunks until read returns -1 at end of file; a missing backup
            // throws, is logged, and gives false.
            while (0 < (read = fileIS.read(data))) {
                fileOS.write(data, 0, read);
            }
        } catch (Exception e) {
            XLog.e(e.getMessage());
            return false;
        }

        return true;
    }

    public void fixCorruptRealmFromUserFile() {
        XLog.e("fixCorruptRealmFromUserFile");

        try (Realm realm = Realm.getDefaultInstance()) {
            realm.close();
        } catch (Exception e) {
            XLog.e(e.getMessage());
        }
        Realm.deleteRealm(realmConfiguration);


        // The user file is restored under the non-compacting configuration, and the compacting one
        // is put back afterwards.
        setupSafely();

        try (Realm realm = Realm.getDefaultInstance()) {
            RCKUserService userService = new RCKUserService(application);
            userService.restoreUserFromFile();
            XLog.i("RealmService: User data successfully restored from backup file");
        } catch (Exception e) {
            XLog.e("RealmService: Failed to restore user data from backup file", e);
        }

        setupDangerously();


        // Media files are removed too, since the rebuilt database no longer holds the records that
        // referred to them.
        application.getFileManager().deleteAllMedia();
    }

    /**
     * Reset entry point callable from elsewhere: sets the application and a configuration, then
     * rebuilds the database from the user file whether or not it is corrupt.
     */
    public void externalResetDatabase(RCKApplication app) {
        this.application = app;
        setupSafely();
        fixCorruptRealmFromUserFile();
    }
}
