package com.bugsnag.android.okhttp;

import com.bugsnag.android.BreadcrumbType;
import com.bugsnag.android.Client;
import com.bugsnag.android.Plugin;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Response;

/**
 * Stand-in for Bugsnag's okhttp plugin (bugsnag-plugin-android-okhttp is not served): a Bugsnag
 * Plugin that, as the okhttp EventListener of the app's clients, leaves a request breadcrumb for
 * each finished or failed call.
 */
public class BugsnagOkHttpPlugin extends EventListener implements Plugin {
    private volatile Client client;

    @Override
    public void load(Client client) {
        this.client = client;
    }

    @Override
    public void unload() {
        client = null;
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        breadcrumb(call, "OkHttp call succeeded", "status", response.code());
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        breadcrumb(call, "OkHttp call failed", "error", String.valueOf(ioe.getMessage()));
    }

    private void breadcrumb(Call call, String message, String key, Object value) {
        Client current = client;
        if (current == null) return;
        Map<String, Object> metadata = new HashMap<>();
        metadata.put("method", call.request().method());
        metadata.put("url", call.request().url().toString());
        metadata.put(key, value);
        current.leaveBreadcrumb(message, metadata, BreadcrumbType.REQUEST);
    }
}
