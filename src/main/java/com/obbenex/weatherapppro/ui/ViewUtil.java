/*
 * Static helpers that turn raw forecast values into display strings: rounding, percentages,
 * Celsius to Fahrenheit and km/h to mph conversion, and times formatted in a given timezone. Times
 * passed as strings are Unix seconds and are scaled by 1000, while the long parameters are
 * milliseconds. Each formatter builds a new SimpleDateFormat per call and sets its timezone before
 * formatting.
 */
package com.obbenex.weatherapppro.ui;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public class ViewUtil {

    /**
     * Math.round rounds halves toward positive infinity, so 2.5 gives "3" and -2.5 gives "-2".
     */
    public static String getRoundedValue(double value) {
        return String.valueOf(Math.round(value));
    }

    public static String getRoundedValue(float value) {
        return String.valueOf(Math.round(value));
    }

    /**
     * Parses the string as a double first, so non-numeric text throws NumberFormatException.
     */
    public static String getRoundedValue(String value) {
        return getRoundedValue(Double.valueOf(value));
    }

    /**
     * Expects a fraction. For example, "0.734" becomes 73.4, which rounds to "73%".
     */
    public static String getPercentValue(String value) {
        double percentage = Double.parseDouble(value);
        return (int) Math.round(percentage * 100) + "%";
    }

    /**
     * Returns the share of the sunrise-to-sunset span that has passed. It is 0 at sunrise and 1 at
     * sunset, negative before sunrise and above 1 after sunset. For example, sunrise 06:00, sunset
     * 18:00 and now 09:00 give 3/12 = 0.25.
     */
    public static float calculateSunRiseSunSetPercentage(String sunriseTime, String sunsetTime, String timeZone) {
        long sunrise = Long.parseLong(sunriseTime);
        long sunset = Long.parseLong(sunsetTime);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

        Calendar sunriseCal = Calendar.getInstance();
        sunriseCal.setTimeInMillis(sunrise * 1000);

        Calendar sunSetCal = Calendar.getInstance();
        sunSetCal.setTimeInMillis(sunset * 1000);

        Calendar currentCal = Calendar.getInstance();
        long diff = sunSetCal.getTimeInMillis() - sunriseCal.getTimeInMillis();
        long diff2 = currentCal.getTimeInMillis() - sunriseCal.getTimeInMillis();

        double value = (double) diff2 / diff;
        return Float.parseFloat(value + "");
    }

    public static String getFormattedTime(String time, String timeZone,boolean isTwelveHr) {
        long l = Long.parseLong(time);
        // Converts seconds to milliseconds and uses the long overload.
        return getFormattedTime(l * 1000, timeZone,isTwelveHr);
    }

    public static String getFormattedTime(long time, String timeZone,boolean isTwelveHr) {
        // "hh:mm a" gives a zero-padded 12-hour time with a marker, such as 03:05 PM; otherwise
        // the result is a 24-hour time such as 15:05.
        SimpleDateFormat sdf = new SimpleDateFormat(isTwelveHr?"hh:mm a":"HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(calendar.getTime());
    }

    public static String getFormattedTimeForHourlyList(long time, String timeZone,boolean isTwelveHr) {
        // The 12-hour form shows only the hour, such as 3 PM, while the 24-hour form keeps the
        // minutes.
        SimpleDateFormat sdf = new SimpleDateFormat(isTwelveHr?"h a":"HH:mm");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);

        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(calendar.getTime());
    }

    public static String getDayOfWeek(long time, String timeZone) {
        // "EEE" gives the abbreviated day name in the location's timezone, so a date near midnight
        // can fall on a different day than on the device.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE");
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));

        return sdf.format(calendar.getTime());
    }

    public static String getLocalFormattedDate1224(long time, String timeZone,boolean is12Hr) {
        // Day and month names follow the device's default locale.
        SimpleDateFormat sdf = new SimpleDateFormat(is12Hr?"E, dd MMM yyyy hh:mm a":"E, dd MMM yyyy HH:mm", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(calendar.getTime());
    }

    public static String getLocalFormattedDateHourly(long time, String timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(calendar.getTime());
    }

    public static String getLocalFormattedDayDate(long time, String timeZone) {
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy", Locale.getDefault());
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        sdf.setTimeZone(TimeZone.getTimeZone(timeZone));
        return sdf.format(calendar.getTime());
    }

    public static String getKmpMphSpeed(double sp, boolean isKmph) {
        // The input is taken as km/h and is only rounded when km/h is chosen.
        if (isKmph) {
            return getRoundedValue(sp);
        } else {
            return getRoundedValue(convertKmpToMphSpeed(sp));
        }
    }

    public static String getCelciusFerenhitPref(double temp, boolean isCelcius) {
        if (isCelcius) {
            return getRoundedValue(temp);
        } else {
            return getRoundedValue(convertCelciusToFahrenheit(temp));
        }
    }

    public static double convertCelciusToFahrenheit(double temp) {
        // For example, 20 gives 20 * 9 / 5 + 32 = 68.
        return (temp * 9 / 5.0) + 32;
    }

    public static float convertFahrenheitToCelcius(float temp) {
        // For example, 212 gives 180 * 5 / 9 = 100.
        return (temp - 32.0f) * 5.0f / 9.0f;
    }

    private static double convertKmpToMphSpeed(double speed) {
        // Multiplies km/h by the mph factor, so 100 becomes 62.14.
        return 0.6214 * speed;
    }


}
