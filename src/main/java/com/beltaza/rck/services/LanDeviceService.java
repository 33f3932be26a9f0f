/*
 * Polls the LAN service for devices on a lowest-priority background thread, but only while the
 * reachable service reports a connection. The constructor registers for reachability changes, and
 * each change runs findHost, which starts polling when connected and stops the thread otherwise.
 * The polling runnable calls getLanDevices, then reposts itself on the same handler every
 * POLLING_DELAY milliseconds.
 */
package com.beltaza.rck.services;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;
import com.beltaza.rck.model.LanDevice;
import com.beltaza.rck.model.LanDevicesResponse;
import com.beltaza.rck.model.ReachableResponse;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LanDeviceService implements ReachableChangeListener {

    private Runnable pollingOperation;
    private HandlerThread handlerThread;
    private Handler handler;
    private RCKApplication application;
    private ArrayList<LanDevice> landevices;
    /**
     * Delay in milliseconds, so 5000 gives one poll every five seconds.
     */
    private static int POLLING_DELAY = 5000;

    public LanDeviceService(RCKApplication application){
        this.application = application;
        // After this registration, every reachability change calls reachableResponseChanged.
        application.getReachableService().addReachableListener(this);
    }

    public void shutDown(){
        if(handlerThread!=null) {
            // quitSafely stops the looper without running delayed posts; the join then waits for
            // the thread to end before the fields are cleared, so the next start builds a new
            // thread.
            handlerThread.quitSafely();
            try {
                handlerThread.join();
            } catch (InterruptedException e) {
                XLog.e("LanDeviceService:shutdown",e);
            }
            handlerThread = null;
            handler = null;
        }
    }

    public void findHost(){
        //try to find the host for the LAN Connection
        if(application.getReachableService().isConnected()){

            startPolling();
        } else {
            shutDown();
        }
    }

    private void startService(){
        if(handlerThread==null || !handlerThread.isAlive()){
            XLog.d("Starting LanDeviceServiceThread");
            handlerThread = new HandlerThread("LanDeviceServiceThread",Process.THREAD_PRIORITY_LOWEST);
            handlerThread.start();

            handler = new Handler(handlerThread.getLooper());
        }

        //create a new polling operation
        pollingOperation = new Runnable() {
            @Override
            public void run(){
                getLanDevices();

                //requeue the work
                handler.postDelayed(this,POLLING_DELAY);
            }
        };
    }

    private void startPolling(){
        // A new thread and runnable are built only when none is alive; otherwise the existing
        // pollingOperation is posted.
        if(handlerThread==null || !handlerThread.isAlive()){
            startService();
        }

        handler.post(pollingOperation);
    }

    private void getLanDevices(){

        application.getBeltaZaLANService().getLanDevices(new Callback<LanDevicesResponse>() {
            @Override
            public void onResponse(Call<LanDevicesResponse> call, Response<LanDevicesResponse> response) {

            }

            @Override
            public void onFailure(Call<LanDevicesResponse> call, Throwable t) {

            }
        });

    }


    @Override
    public void reachableResponseChanged(ReachableResponse response) {
        findHost();
    }
}
