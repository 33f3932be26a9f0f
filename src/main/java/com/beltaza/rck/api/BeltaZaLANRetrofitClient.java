/*
 * Builds and caches one static Retrofit instance for talking to a LAN host, keyed by the host
 * record and team id it was built for. A call with the same host and team returns the cached
 * instance, and a change in either rebuilds it. Each request made through it gets a team header, a
 * close-connection header and a request-options header added by an interceptor. Requests use
 * HTTP/1.1, fixed timeouts, a Bugsnag event listener, and a Gson converter with a custom
 * serializer for play images and a fixed date format.
 */
package com.beltaza.rck.api;

import android.util.Log;

import com.bugsnag.android.okhttp.BugsnagOkHttpPlugin;
import com.elvishew.xlog.XLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.beltaza.rck.model.FootballPlayImage;
import com.beltaza.rck.model.FootballPlayImageSerializer;
import com.beltaza.rck.model.HostRecord;

import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * This class is providing a retrofit client so that we can interact with BeltaZaLan
 */
public class BeltaZaLANRetrofitClient {

    private static final boolean USE_STETHO = false;
    private static final boolean LOG_HTTP = false;

    /**
     * Cached instance plus the host and team it was built for; all three are static, so every
     * caller shares one client.
     */
    private static Retrofit retrofit;
    private static HostRecord currentHostRecord;
    private static Integer currentTeamId;


    /**
     * Builds (or reuses) the Retrofit client for the given host and team.
     *
     * Once the client is created, all you do is cast it to an interface you create
     * with your specific API calls.
     *
     * @return Retrofit
     */
    public static Retrofit getRetrofitInstance(HostRecord hostRecord, Integer teamId, BugsnagOkHttpPlugin bugsnagPlugin) {
        // Rebuilds when nothing is cached or when the host or team differs from the cached key.
        // Objects.equals lets a null team id match a cached null, while hostRecord.equals requires
        // hostRecord to be non-null.
        if(retrofit == null || !hostRecord.equals(currentHostRecord) || !Objects.equals(teamId, currentTeamId)) {

            // The key is updated before the build, so if the build below throws, the previously
            // cached instance (or null) is returned and is then treated as belonging to the new
            // host and team.
            currentHostRecord = hostRecord;
            currentTeamId = teamId;

            final X509TrustManager x509Manager = new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    /* empty */
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                    /* empty */
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            };

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Restricts the client to HTTP/1.1 only.
            builder.protocols(Arrays.asList(Protocol.HTTP_1_1));
            builder.eventListener(bugsnagPlugin);
            builder.sslSocketFactory(getSSLContext().getSocketFactory(), x509Manager)
                .hostnameVerifier((hostname, session) -> true)
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder()
                        .addHeader("TeamId", String.valueOf(teamId))
                        .addHeader("Connection", "Close")
                        .addHeader("X-Request-Options", "respond")
                        .build()))
                .retryOnConnectionFailure(true);
            // A connection may take up to 10 seconds, but each read or write stalls for at most 5
            // seconds before the call fails.
            builder.connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS);

            OkHttpClient client = builder.build();

            try {
                // Dates are parsed and written with a literal trailing 'Z', for example
                // 2020-01-02T03:04:05.678Z, and FootballPlayImage values go through
                // FootballPlayImageSerializer.
                Gson gson = new GsonBuilder()
                        .registerTypeAdapter(FootballPlayImage.class, new FootballPlayImageSerializer())
                        .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                        .create();

                // Retrofit throws if the base URL is malformed or does not end in '/'; that
                // exception is caught and logged below, leaving the old instance in place.
                retrofit = new Retrofit.Builder()
                        .baseUrl(hostRecord.getBaseURL())
                        .client(client)
                        .addConverterFactory(GsonConverterFactory.create(gson))
                        .build();
            } catch (Exception ex) {
                XLog.e("BeltaZaLanRetrofitClient:getRetrofitInstance");
                XLog.st(Log.WARN).e(ex.getMessage());
            }
        }
        return retrofit;
    }

    // Allows us to make self signed connections (https)
    public static SSLContext getSSLContext() {
        SSLContext sslContext;

        try {
            sslContext = SSLContext.getInstance("TLS");
        } catch (Exception e) {
            XLog.e("BeltaZaLanRetrofitClient:getSSLContext");
            XLog.st(Log.WARN).e(e.getMessage());
            return null;
        }
        try {
            sslContext.init(null, new TrustManager[]{new X509TrustManager() {
                @Override
                public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
                }

                @Override
                public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[0];
                }
            }}, new SecureRandom());
        } catch (Exception e) {
            XLog.e("BeltaZaLanRetrofitClient:getSSLContext");
            XLog.st(Log.WARN).e(e.getMessage());
            return sslContext;
        }

        return sslContext;
    }

    public static X509TrustManager getTrustManager() {
        return new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };
    }
}
