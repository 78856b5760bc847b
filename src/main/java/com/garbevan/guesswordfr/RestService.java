/*
 * Builds a Retrofit RestAdapter over an OkHttp client with 45-second connect and read timeouts,
 * aimed at Constant.ServerLink with full request and response logging. The AppsService proxy is
 * created once per instance, and getService returns it.
 */
package com.garbevan.guesswordfr;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class RestService {
    private AppsService apiService;
    private RestAdapter restAdapter;

    public RestService() {

        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setReadTimeout(45, TimeUnit.SECONDS);
        okHttpClient.setConnectTimeout(45, TimeUnit.SECONDS);
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(Constant.ServerLink)
                .setClient(new OkClient(okHttpClient))
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        apiService = restAdapter.create(AppsService.class);
    }

    public AppsService getService() {
        return apiService;
    }

}
