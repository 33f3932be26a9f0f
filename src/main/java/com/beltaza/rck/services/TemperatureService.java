/*
 * Samples the CPU temperature once a minute on a lowest-priority background thread and keeps the
 * latest reading for other threads. The first sample is taken as soon as the thread runs. Each
 * sample then schedules the next, until shutDown removes it.
 */
package com.beltaza.rck.services;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.elvishew.xlog.XLog;
import com.beltaza.rck.RCKApplication;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class TemperatureService {
    private static int POLLING_DELAY = 1000*60;
    private HandlerThread handlerThread;
    private Handler handler;
    private Runnable pollingOperation;

    /**
     * Volatile so that readers on other threads see the poller's latest write; it reads 0 before
     * the first sample.
     */
    private volatile float lastTemp;

    public TemperatureService(RCKApplication application){
        handlerThread = new HandlerThread("TemperatureThread",Process.THREAD_PRIORITY_LOWEST);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        pollingOperation = new Runnable() {
            @Override
            public void run() {

                lastTemp = TemperatureService.cpuTemperature();
                XLog.v("Temp:"+ TemperatureService.cpuTemperature());
                handler.postDelayed(pollingOperation,POLLING_DELAY);
            }
        };
        handler.post(pollingOperation);

    }
    public  float getLastTemp() {
        return lastTemp;
    }

    /**
     * After this the last reading can still be read, but it is no longer refreshed.
     */
    public void shutDown(){
        handler.removeCallbacks(pollingOperation);
        handlerThread.quitSafely();
        try {
            handlerThread.join();
            handlerThread = null;
            handler = null;

        } catch (Exception e) {
            XLog.e("TemperatureService:shutDown");
            XLog.st(5).e(e.getMessage());
        }
    }

    /**
     * Reads thermal zone 0 through a shell cat and divides by 1000, so an output of 45000 becomes
     * 45.0. Empty output or any exception gives 0.
     */
    private static float cpuTemperature() {
        float temp = 0;
        try {
            java.lang.Process process = Runtime.getRuntime().exec("cat sys/class/thermal/thermal_zone0/temp");
            process.waitFor();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = reader.readLine();
            if (line!=null) {
                temp = Float.parseFloat(line);
                temp = temp/1000;
            }
            reader.close();
            process.destroy();

        } catch(Exception e){
            XLog.e("TemperatureService:cpuTemperature");
            XLog.st(5).e(e.getMessage());
            return 0.0f;
        }
        return temp;
    }
}
