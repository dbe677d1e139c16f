/*
 * Lazily builds one shared Retrofit service for the content server. Gson turns the picture list
 * JSON into BaseInfo, and RxJava2 hands it back as an Observable. The base address is a string
 * resource, and DownloadThread also uses it to resolve relative file urls.
 */
package com.lormetor.unicorn.paintbynumber.download;

import com.lormetor.unicorn.paintbynumber.PaintByNumberApplication;
import com.lormetor.unicorn.paintbynumber.R;

import io.reactivex.Observable;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/**
 * The game's content server. Its address is the base_url setting.
 */
public class Api {
    private static ApiService apiService;

    public interface ApiService {
        @GET("svg_list.json")
        Observable<BaseInfo> getSvgList();
    }

    /**
     * Synchronized so that two first callers cannot build two services; every later call returns
     * the cached one.
     */
    public static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(getBaseUrl())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    public static String getBaseUrl() {
        return PaintByNumberApplication.getInstance().getString(R.string.base_url);
    }
}
