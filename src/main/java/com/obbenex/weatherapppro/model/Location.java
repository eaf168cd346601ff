/*
 * A place with a name, an address line, coordinates, its last forecast, a flag for the current
 * location and a widget id. Equality and the hash code depend on the name alone, with case
 * ignored. Lists that search with equals, such as indexOf or remove, therefore treat two places
 * with the same name as one, whatever their coordinates.
 */
package com.obbenex.weatherapppro.model;

import com.johnhiott.darkskyandroidlib.models.WeatherResponse;

import java.util.Locale;

/**
 * A place the app shows the weather for, with its last forecast. Places are equal when their
 * names are, ignoring case.
 */
public class Location {
    private String name;
    private String addressLoc;
    private double latitude;
    private double longitude;
    /**
     * The last forecast received for this place, kept on the object so it is stored along with the
     * place.
     */
    private WeatherResponse weatherResponse;
    private boolean current;
    /**
     * Ties the place to a widget. It stays 0 unless it is set.
     */
    private int widgetId;

    public Location(String name) {
        this.name = name;
    }

    /**
     * Named after its coordinates until reverse geocoding gives it a place name.
     */
    public Location(double latitude, double longitude) {
        // Formats with four decimals and a dot under Locale.US, whatever the device locale: 51.5
        // and −0.12 give "51.5000, −0.1200".
        this(String.format(Locale.US, "%.4f, %.4f", latitude, longitude));
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddressLoc() {
        return addressLoc;
    }

    public void setAddressLoc(String addressLoc) {
        this.addressLoc = addressLoc;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public WeatherResponse getWeatherResponse() {
        return weatherResponse;
    }

    public void setWeatherResponse(WeatherResponse weatherResponse) {
        this.weatherResponse = weatherResponse;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public int getWidgetId() {
        return widgetId;
    }

    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }

    @Override
    public boolean equals(Object o) {
        // Compares the names with case ignored; null or an object of another type gives false.
        return o instanceof Location && name.equalsIgnoreCase(((Location) o).name);
    }

    @Override
    public int hashCode() {
        // Lower-cases under Locale.ROOT so that names equalsIgnoreCase treats as equal, such as
        // "Paris" and "PARIS", hash alike.
        return name.toLowerCase(Locale.ROOT).hashCode();
    }
}
