/*
 * Builds a Retrofit service for a base URL and a service interface, using Gson for bodies and an
 * OkHttp client with 30 s connect and 60 s read timeouts. Each call creates a new client and a new
 * Retrofit instance; nothing is cached between calls.
 */
package ir.solreza.rightel.service;

import ir.solreza.rightel.service.interceptors.DeviceInfoInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    /**
     * A Retrofit service for baseUrl whose requests carry the device headers; interceptor, when
     * not null, is added after them.
     */
    public static <S> S createService(Class<S> serviceClass, String baseUrl, Interceptor interceptor) {
        // OkHttp application interceptors run in the order they are added. DeviceInfoInterceptor
        // therefore runs first, and an extra interceptor sees the request after the device headers
        // are set.
        OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new DeviceInfoInterceptor());
        if (interceptor != null) {
            httpClient.addInterceptor(interceptor);
        }
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient.build())
                .build();
        // Returns Retrofit's generated implementation of the service interface.
        return retrofit.create(serviceClass);
    }
}
