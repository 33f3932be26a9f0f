/*
 * Builds fixed folders for images, videos, logs, updates, preview and a Realm backup under the
 * app's internal files directory when constructed, then maps media objects to file paths inside
 * them and moves, lists or deletes files there. Paths are plain strings joined with "/".
 */
package com.beltaza.rck.services;

import android.content.Context;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayVideo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;

public class FileManager {
    private Context applicationContext;

    private String builtImagesPath;
    private String builtVideosPath;
    private String builtLogPath;
    private String builtUpdatesPath;
    private String builtPreviewPath;
    private String builtRealmBackupPath;

    private static String LOGS_FOLDER = "logs";
    private static String IMAGES_FOLDER = "images";
    private static String VIDEOS_FOLDER = "videos";
    private static String UPDATES_FOLDER = "updates";
    private static String PREVIEW_FOLDER = "preview";
    private static String REALM_BACKUP_FOLDER = "realm_backup";

    /**
     * Only guards against rebuilding within one instance; each new FileManager builds the paths
     * again.
     */
    private boolean foldersCreated = false;

    public FileManager(Context context) {
        this.applicationContext = context;
        generateFolderStructure();
    }

    /**
     * Named after the first rendition's guid, so the video needs at least one rendition.
     */
    public String getFilePathForVideo(final FootballPlayVideo video) {
        return builtVideosPath + "/" + video.getRenditions().get(0).getGuid() + ".mp4";
    }

    /**
     * Example: an image with guid abc maps to the files directory plus /images/abc.jpg, matching
     * the file name FootballPlayImageService gives new images.
     */
    public String getFilePathForImage(final FootballPlayImage image) {
        return builtImagesPath + "/" + image.getGuid() + ".jpg";
    }
    public String getLogPath() { return builtLogPath;}

    public String getUpdatesPath() { return builtUpdatesPath; }

    public String getImagesPath() { return builtImagesPath; }

    public String getPreviewPath() { return builtPreviewPath; }

    public String getBuiltRealmBackupPath() {
        return builtRealmBackupPath;
    }

    public void saveImage(File sourceFile) throws IOException {
        File destFolder = new File(builtImagesPath);
        saveFileToDir(sourceFile, destFolder);
    }

    public void saveFileToVideos(File sourceFile) throws IOException {
        File destFolder = new File(builtVideosPath);
        saveFileToDir(sourceFile, destFolder);
    }

    public boolean deleteImage(final FootballPlayImage image) {
        File file = new File(getFilePathForImage(image));
        // Returns true when the file is gone afterwards, including when it never existed; false
        // only if it still exists after the delete attempt.
        return file.delete() || !file.exists();
    }

    public boolean deleteVideo(final FootballPlayVideo video) {
        File file = new File(getFilePathForVideo(video));
        return file.delete() || !file.exists();
    }

    // deletes all media files from local storage
    public void deleteAllMedia() {
        // Removes only files directly inside the images and videos folders; both folders must
        // exist, since listFiles returns null for a missing directory.
        final File imagesDir = new File(builtImagesPath);
        File[] list = imagesDir.listFiles();
        for (File f : list) {
            f.delete();
        }

        final File videosDir = new File(builtVideosPath);
        list = videosDir.listFiles();
        for (File f : list) {
            f.delete();
        }
    }

    /**
     * Moves the file: the copy keeps the source name, replaces any file of that name in
     * destFolder, and the source is deleted only after the transfer finishes. Errors during the
     * copy are logged rather than thrown; only failures closing the channels reach the caller.
     */
    private void saveFileToDir(File sourceFile, File destFolder) throws IOException{
        File destinationFile = new File(destFolder, sourceFile.getName());
        FileChannel src = null;
        FileChannel dst = null;

        try {
            dst = new FileOutputStream(destinationFile).getChannel();
            src = new FileInputStream(sourceFile).getChannel();
            src.transferTo(0, src.size(), dst);
            src.close();
            sourceFile.delete();
        } catch (Exception ex) {
            XLog.e("FileManager:saveFileToDir");
            XLog.st(5).e(ex.getMessage());
        } finally {
            if(src != null)
                src.close();
            if(dst != null)
                dst.close();
        }
    }

    private ArrayList<File> getAllVideosOnDisk() {
        return getAllFilesAtPath(builtVideosPath);
    }

    public ArrayList<File> getAllImagesOnDisk() {
        return getAllFilesAtPath(builtImagesPath);
    }

    /**
     * Returns null, not an empty list, when the path is null, empty or missing, so callers must
     * check for null.
     */
    private ArrayList<File> getAllFilesAtPath(String path) {
        ArrayList<File> list = null;
        if (path != null && !path.isEmpty()) {
            File p = new File(path);
            if (p.exists()) {
                list = new ArrayList<>(Arrays.asList(p.listFiles()));
            } else {
                XLog.e("Filemanager.getAllFilesAtPath => path does not exist!!!!!!");
            }
        } else {
            XLog.e("Filemanager.getAllFilesAtPath => path is null or empty!!!!!!");
        }
        return list;
    }

    private void generateFolderStructure() {
        if (foldersCreated)
            return;
        builtImagesPath = createFolder(IMAGES_FOLDER);
        builtVideosPath = createFolder(VIDEOS_FOLDER);
        builtLogPath = createFolder(LOGS_FOLDER);
        builtUpdatesPath = createFolder(UPDATES_FOLDER);
        builtPreviewPath = createFolder(PREVIEW_FOLDER);
        builtRealmBackupPath = createFolder(REALM_BACKUP_FOLDER);
        foldersCreated = true;
    }

    /**
     * mkdir creates one level, which suffices because the parent is the app's files directory; the
     * path is returned even if creation fails.
     */
    private String createFolder(String folderName) {
        String folderPath = applicationContext.getFilesDir().getAbsolutePath() + "/" + folderName;
        File folder = new File(folderPath);
        if (!folder.exists())
            folder.mkdir();
        return folderPath;
    }
}
