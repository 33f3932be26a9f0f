/*
 * Periodically sends a small JPEG snapshot of the camera preview to the LAN host for the current
 * event, from one lowest-priority background thread. The constructor decodes the signal-lost
 * image, starts the thread and schedules the first poll after two seconds; each poll then
 * reschedules itself until shutDown. A poll either captures a preview frame or, while the camera
 * is disconnected, sends the signal-lost image. The signal-lost flag links polls, so that image is
 * not sent again until a real preview has been sent.
 */
package com.beltaza.rck.services;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.R;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.api.BeltaZaLANService;
import com.beltaza.rck.view.BeltaZaRecorder;

import java.io.File;
import java.io.FileOutputStream;
import java.util.UUID;

import okhttp3.ResponseBody;

import retrofit2.Response;

public class RemotePreviewUploaderService {
    /**
     * Milliseconds from the start of one poll to the next; a slow upload only delays the next
     * poll, since all polls share one thread.
     */
    private static int POLLING_DELAY = 5000;
    private static int INITIAL_DELAY = 2000;

    /**
     * True once the signal-lost image reached the host; it blocks repeat sends while the camera
     * stays disconnected.
     */
    private boolean lastUploadWasVideoSignalLost;

    private RCKApplication application;
    private HandlerThread handlerThread;
    private Handler handler;
    private BeltaZaRecorder recorder;
    private Runnable pollingOperation;
    private boolean operationInProgress;
    private Bitmap videoSignalLostImage;

    public RemotePreviewUploaderService(RCKApplication application, BeltaZaRecorder recorder){
        this.application = application;
        this.recorder = recorder;
        videoSignalLostImage = BitmapFactory.decodeResource(application.getResources(), R.drawable.video_signal_lost);
        handlerThread = new HandlerThread("RemotePreviewUploaderThread", Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        pollingOperation = new Runnable() {
            @Override
            public void run() {
                // Rescheduled first, so polling continues whichever branch runs below; only
                // shutDown's removeCallbacks stops it.
                handler.postDelayed(pollingOperation,POLLING_DELAY);
                if(operationInProgress){
                    XLog.e("PreviewUploaderService: Skipping preview.. Operation already in progress.");
                }else if(!recorder.isCameraConnected()){
                    operationInProgress = true;
                    if(lastUploadWasVideoSignalLost){
                        XLog.e("PreviewUploaderService: Skipping preview.. Video Signal Lost image was just uploaded.");
                    }else{
                        // A fresh file is written on every attempt, because uploadPreview deletes
                        // the file in every case.
                        String videoSignalLostImagePath = saveBitmap(videoSignalLostImage);
                        // counts as sent only when the host took it, so a skipped send is retried
                        lastUploadWasVideoSignalLost = uploadPreview(videoSignalLostImagePath);
                    }
                    operationInProgress = false;
                }else{
                    operationInProgress = true;
                    Bitmap previewBitmap = recorder.takePreviewBitmap(320,180);
                    if(previewBitmap == null){
                        XLog.e("PreviewUploaderService: Preview bitmap is null");
                        operationInProgress = false;
                    }else{
                        String previewPath = saveBitmap(previewBitmap);
                        uploadPreview(previewPath);
                        // Cleared even when the upload failed, so the next camera disconnect sends
                        // the signal-lost image again.
                        lastUploadWasVideoSignalLost = false;
                        operationInProgress = false;
                    }
                }
            }
        };
        handler.postDelayed(pollingOperation, INITIAL_DELAY);
    }

    /**
     * quitSafely still runs messages that are already due and drops future ones, and join waits
     * for a running upload before the references are dropped.
     */
    public void shutDown(){
        handler.removeCallbacks(pollingOperation);
        handlerThread.quitSafely();
        try {
            handlerThread.join();
            handlerThread = null;
            handler = null;
        } catch (Exception e) {
            XLog.e("RemotePreviewUploaderService:shutdown");
            XLog.st(5).e(e.getMessage());
        }
    }

    /**
     * Writes JPEG at quality 60 to the preview directory under a random UUID name, as
     * <dir>/<uuid>.jpg, and returns that path, or null if writing throws.
     */
    private String saveBitmap( Bitmap image){
        String previewPathDir = application.getFileManager().getPreviewPath();

        String filename = UUID.randomUUID().toString() + ".jpg";
        String path = previewPathDir + "/" + filename;
        try {
            try (FileOutputStream out = new FileOutputStream(path)) {
                image.compress(Bitmap.CompressFormat.JPEG, 60, out);
            }
            return path;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Uploads synchronously on the caller's thread and returns true only for a successful HTTP
     * response. With no network, no current event, a null path, a rejected response or an
     * exception it returns false, and any given file is deleted on every path.
     */
    private boolean uploadPreview(String localPath){
        //check network availability
        if(!application.getReachableService().isConnected()){
            if(localPath != null) new File(localPath).delete();
            return false;
        }
        //get current event guid
        String eventGuid = EventTracker.getInstance().getCurrentEvent() != null ? EventTracker.getInstance().getCurrentEvent().getGuid() : null;
        //upload preview to API
        if(eventGuid != null && localPath!=null){
            BeltaZaLANService service = application.getBeltaZaLANService();
            final File file = new File(localPath);
            try {

                //perform synchronous upload
                Response<ResponseBody> resp = service.uploadPreviewImageSync(file, application.getRckUser().getCameraId(), eventGuid);
                if(!resp.isSuccessful()){
                    XLog.e(resp.errorBody());
                }
                //delete local preview
                file.delete();
                return resp.isSuccessful();
            }catch (Exception ex){
                ex.printStackTrace();
                //delete local preview
                file.delete();
            }
        } else if(localPath != null) {
            //no event: delete local preview
            new File(localPath).delete();
        }
        return false;
    }
}
