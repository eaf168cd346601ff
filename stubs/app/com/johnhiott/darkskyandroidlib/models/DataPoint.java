/*
 * Stand-in for the Dark Sky client's DataPoint model (no registry serves that library): the
 * weather at one time (Unix seconds), filled by Gson. Temperatures are degrees Celsius, wind
 * speed km/h.
 */
package com.johnhiott.darkskyandroidlib.models;

public class DataPoint {
    private long time;
    private String summary;
    private String icon;
    private String sunriseTime;
    private String sunsetTime;
    private String precipIntensity;
    private String precipProbability;
    private String precipType;
    private double temperature;
    private double apparentTemperature;
    private double temperatureMin;
    private double temperatureMax;
    private String dewPoint;
    private String humidity;
    private String windSpeed;
    private String pressure;
    private String visibility;

    public long getTime() {
        return time;
    }

    public String getSummary() {
        return summary;
    }

    public String getIcon() {
        return icon;
    }

    public String getSunriseTime() {
        return sunriseTime;
    }

    public String getSunsetTime() {
        return sunsetTime;
    }

    public String getPrecipIntensity() {
        return precipIntensity;
    }

    public String getPrecipProbability() {
        return precipProbability;
    }

    public String getPrecipType() {
        return precipType;
    }

    public double getTemperature() {
        return temperature;
    }

    public double getApparentTemperature() {
        return apparentTemperature;
    }

    public double getTemperatureMin() {
        return temperatureMin;
    }

    public double getTemperatureMax() {
        return temperatureMax;
    }

    public String getDewPoint() {
        return dewPoint;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getWindSpeed() {
        return windSpeed;
    }

    public String getPressure() {
        return pressure;
    }

    public String getVisibility() {
        return visibility;
    }
}
