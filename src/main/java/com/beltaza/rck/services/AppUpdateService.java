/*
 * Checks whether an update APK exists under a fixed name in the updates directory, checks that its
 * package name and signing certificates match the installed app, compares version info, and
 * launches the system installer. updateFileIsNewerThanCurrentVersion and updateApp both run the
 * signer check first, so an archive from another package or signer is never reported as newer or
 * handed to the installer. Version values come from PackageManager: the installed package gives
 * the current version and a parse of the archive gives the update version.
 */
package com.beltaza.rck.services;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.StrictMode;

import androidx.core.content.FileProvider;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.RCKVersion;

import java.io.File;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;

public class AppUpdateService {
    /**
     * Public and non-final, so apkPath picks up any reassignment on its next call.
     */
    public static String APK_FILENAME="beltaza_rck.apk";
    private RCKApplication application;

    public AppUpdateService(RCKApplication application) {
        this.application=application;

        // Allow handing file:// URIs to other apps
        try {
            // Looked up by reflection; if the method is absent or inaccessible, the exception is
            // logged and construction still completes.
            Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
            m.invoke(null);
        } catch (Exception e) {
            XLog.e("AppUpdateService:constructor");
            XLog.st(5).e(e.getMessage());
        }

    }

    public boolean updateFileExists(){
        File apkFile=new File(apkPath());
        return apkFile.exists();
    }

    /**
     * The signer check also rejects an archive that cannot be parsed, so an empty update version
     * from getUpdateVersion is never compared here.
     */
    public boolean updateFileIsNewerThanCurrentVersion(){
        if(!updateFileSignedByCurrentSigner()){
            return false;
        }
        RCKVersion current=getCurrentVersion();
        RCKVersion update=getUpdateVersion();

        return current.compareTo(update)<0;
    }

    private boolean updateFileSignedByCurrentSigner(){
        try {
            PackageManager pm = application.getPackageManager();
            PackageInfo update = pm.getPackageArchiveInfo(apkPath(), PackageManager.GET_SIGNATURES);
            if(update==null || update.signatures==null || update.signatures.length==0
                    || !application.getPackageName().equals(update.packageName)) {
                return false;
            }
            PackageInfo current = pm.getPackageInfo(application.getPackageName(), PackageManager.GET_SIGNATURES);
            if(current.signatures==null || current.signatures.length==0) {
                return false;
            }
            // Compared as sets, so order and duplicates don't matter, but both sides must hold
            // exactly the same signatures; a subset or superset fails.
            return new HashSet<Signature>(Arrays.asList(current.signatures))
                    .equals(new HashSet<Signature>(Arrays.asList(update.signatures)));
        } catch (Exception e) {
            XLog.e("AppUpdateService:updateFileSignedByCurrentSigner");
            XLog.st(5).e(e.getMessage());
            return false;
        }
    }

    public RCKVersion getCurrentVersion(){
        RCKVersion version=new RCKVersion();
        try {
            // On any failure the version is returned as constructed rather than null, so callers
            // can compare it without a null check.
            PackageInfo pInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
            version.setVersionName(pInfo.versionName);
            version.setBuildNumber(pInfo.versionCode);
        } catch (Exception e) {
            XLog.e("AppUpdateUSBActivity:getCurrentVersionCode");
            XLog.st(5).e(e.getMessage());
        }
        return version;
    }

    public RCKVersion getUpdateVersion(){
        RCKVersion version=new RCKVersion();
        // getPackageArchiveInfo returns null when the file is missing or cannot be parsed; the
        // version is then left empty.
        PackageInfo packageInfo = application.getPackageManager().getPackageArchiveInfo(apkPath(), 0);
        if(packageInfo!=null) {
            version.setVersionName(packageInfo.versionName);
            version.setBuildNumber(packageInfo.versionCode);
        }
        return version;
    }

    public String apkPath(){
        return application.getFileManager().getUpdatesPath()+"/"+APK_FILENAME;
    }

    public void updateApp(){
        if(!updateFileSignedByCurrentSigner()){
            XLog.e("AppUpdateService:updateApp signer mismatch");
            return;
        }
        File apkFile=new File(apkPath());
        // The authority must match a FileProvider declared for the app, and getUriForFile throws
        // if the file lies outside that provider's configured paths.
        Uri apkURI = FileProvider.getUriForFile(application,"com.beltaza.rck.fileprovider", apkFile);

        Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        installIntent.setData(apkURI);
        installIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an Activity.
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(installIntent);
    }





}
