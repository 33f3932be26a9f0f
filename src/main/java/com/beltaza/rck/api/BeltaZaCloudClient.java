package com.beltaza.rck.api;

import android.os.Handler;
import android.os.Looper;

import com.blankj.utilcode.util.Utils;
import com.bugsnag.android.okhttp.BugsnagOkHttpPlugin;
import com.beltaza.rck.R;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Retrofit client for the cloud sign-in API; its base URL is the cloud_base_url setting. Answers
 * arrive on the main thread, where the sign-in flow refreshes the app's services.
 */
public class BeltaZaCloudClient {

    public static Retrofit getRetrofitInstance(BugsnagOkHttpPlugin bugsnagPlugin) {
        OkHttpClient client = new OkHttpClient.Builder()
                .eventListener(bugsnagPlugin)
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        return new Retrofit.Builder()
                .baseUrl(Utils.getApp().getString(R.string.cloud_base_url))
                .client(client)
                .callbackExecutor(new Handler(Looper.getMainLooper())::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }
}
