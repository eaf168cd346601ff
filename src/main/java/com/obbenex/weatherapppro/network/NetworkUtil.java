package com.obbenex.weatherapppro.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;
import com.obbenex.weatherapppro.model.Location;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Network state and the forecast service. The service's address and key are the system
 * properties weather.api.url and weather.api.key.
 */
public class NetworkUtil {
    private static final String DEFAULT_API_URL = "https://api.darksky.net";

    public interface WeatherDataCallback {
        void onData(WeatherResponse response);

        void onError(RetrofitError error);
    }

    interface ForecastService {
        // Units "ca": degrees Celsius and km/h, the units the views convert from.
        @GET("/forecast/{key}/{latitude},{longitude}?units=ca")
        void getForecast(@Path("key") String key, @Path("latitude") double latitude,
                         @Path("longitude") double longitude, Callback<WeatherResponse> callback);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    /**
     * Fetches the forecast for the location's coordinates in the background and answers on the
     * main thread.
     */
    public static void getWeatherData(Location location, final WeatherDataCallback callback) {
        ForecastService service = new RestAdapter.Builder()
                .setEndpoint(System.getProperty("weather.api.url", DEFAULT_API_URL))
                .build()
                .create(ForecastService.class);
        service.getForecast(System.getProperty("weather.api.key", ""), location.getLatitude(), location.getLongitude(),
                new Callback<WeatherResponse>() {
                    @Override
                    public void success(WeatherResponse weatherResponse, Response response) {
                        callback.onData(weatherResponse);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onError(error);
                    }
                });
    }
}
