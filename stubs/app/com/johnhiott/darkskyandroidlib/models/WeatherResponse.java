/*
 * Stand-in for the Dark Sky client's WeatherResponse model (no registry serves that library):
 * the forecast service's answer, filled by Gson.
 */
package com.johnhiott.darkskyandroidlib.models;

public class WeatherResponse {
    private String timezone;
    private DataPoint currently;
    private DataBlock hourly;
    private DataBlock daily;

    public String getTimezone() {
        return timezone;
    }

    public DataPoint getCurrently() {
        return currently;
    }

    public DataBlock getHourly() {
        return hourly;
    }

    public DataBlock getDaily() {
        return daily;
    }
}
