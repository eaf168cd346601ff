/*
 * Stand-in for the forecast service, which is gone: a small HTTP server on 127.0.0.1 answering
 * GET /forecast/{key}/{latitude},{longitude} with the JSON the app's client reads. Everything in
 * the answer is computed from the coordinates and the current time: the timezone from the
 * longitude, sunrise and sunset from the sun's declination, temperatures from latitude, season
 * and hour, and the weather (humidity, precipitation, wind, icon, summary) from those. Units are
 * degrees Celsius and km/h, the "ca" units the app asks for. Started by the tests and by the start
 * command.
 */
package forecast;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each GET under /forecast/ reaches answer, which checks the method, path, units and coordinates,
 * turns forecast's nested maps into JSON with Gson, and sends a 400 with a code and an error
 * message for any RuntimeException; the key in the path is never checked, unlike Dark Sky, which
 * answers an unknown key with an error.
 */
public class ForecastServer {
    private static final int HOURS = 49, DAYS = 8;
    private final HttpServer server;

    private ForecastServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on a free port of 127.0.0.1. */
    public static ForecastServer start() throws IOException {
        final HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/forecast/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
        return new ForecastServer(server);
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/");
        String query = exchange.getRequestURI().getQuery();
        int status = 200;
        String body;
        try {
            if (!"GET".equals(exchange.getRequestMethod()) || parts.length != 4) {
                throw new IllegalArgumentException("expected GET /forecast/{key}/{latitude},{longitude}");
            }
            // Any units other than ca get a 400 here, while Dark Sky also serves us, si, uk2 and
            // auto.
            if (query != null && query.contains("units=") && !query.contains("units=ca")) {
                throw new IllegalArgumentException("only units=ca is served");
            }
            String[] coordinates = parts[3].split(",");
            if (coordinates.length != 2) {
                throw new IllegalArgumentException("expected {latitude},{longitude}");
            }
            double latitude = Double.parseDouble(coordinates[0]);
            double longitude = Double.parseDouble(coordinates[1]);
            if (Math.abs(latitude) > 90 || Math.abs(longitude) > 180) {
                throw new IllegalArgumentException("coordinates out of range");
            }
            body = new Gson().toJson(forecast(latitude, longitude, System.currentTimeMillis() / 1000));
        } catch (RuntimeException e) {
            status = 400;
            Map<String, Object> error = new LinkedHashMap<>();
            error.put("code", status);
            error.put("error", String.valueOf(e.getMessage()));
            body = new Gson().toJson(error);
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static Map<String, Object> forecast(double latitude, double longitude, long now) {
        Place place = new Place(latitude, longitude);
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("latitude", latitude);
        response.put("longitude", longitude);
        response.put("timezone", place.timezone());
        response.put("offset", place.offsetHours);
        response.put("currently", place.point(now));
        List<Map<String, Object>> hours = new ArrayList<>();
        for (int i = 0; i < HOURS; i++) {
            hours.add(place.point(now - now % 3600 + i * 3600L));
        }
        response.put("hourly", block(hours, "for the next two days."));
        List<Map<String, Object>> days = new ArrayList<>();
        long midnight = place.localMidnight(now);
        for (int i = 0; i < DAYS; i++) {
            days.add(place.day(midnight + i * 86400L));
        }
        response.put("daily", block(days, "this week."));
        return response;
    }

    /** A block is summed up by the icon most of its points share. */
    private static Map<String, Object> block(List<Map<String, Object>> points, String span) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        String icon = null;
        for (Map<String, Object> point : points) {
            String pointIcon = (String) point.get("icon");
            counts.put(pointIcon, counts.containsKey(pointIcon) ? counts.get(pointIcon) + 1 : 1);
            if (icon == null || counts.get(pointIcon) > counts.get(icon)) {
                icon = pointIcon;
            }
        }
        Map<String, Object> block = new LinkedHashMap<>();
        block.put("summary", summary(icon) + " " + span);
        block.put("icon", icon);
        block.put("data", points);
        return block;
    }

    private static String summary(String icon) {
        switch (icon) {
            case "rain":
                return "Rain";
            case "snow":
                return "Snow";
            case "wind":
                return "Windy";
            case "cloudy":
                return "Overcast";
            case "partly-cloudy-day":
            case "partly-cloudy-night":
                return "Partly Cloudy";
            default:
                return "Clear";
        }
    }

    private static double round(double value, int decimals) {
        double scale = Math.pow(10, decimals);
        return Math.round(value * scale) / scale;
    }

    private static class Place {
        final double latitude, longitude;
        final int offsetHours;

        Place(double latitude, double longitude) {
            this.latitude = latitude;
            this.longitude = longitude;
            offsetHours = (int) Math.round(longitude / 15);
        }

        /** Etc/GMT zones count the other way round: Etc/GMT-2 is two hours ahead of UTC. */
        String timezone() {
            // The zone is a fixed offset taken from the longitude, not the place's own zone name
            // as Dark Sky gives, so it never has daylight saving time.
            return offsetHours == 0 ? "Etc/GMT" : "Etc/GMT" + (offsetHours > 0 ? "-" : "+") + Math.abs(offsetHours);
        }

        long localMidnight(long time) {
            long local = time + offsetHours * 3600L;
            return local - Math.floorMod(local, 86400L) - offsetHours * 3600L;
        }

        double dayOfYear(long time) {
            return Math.floorMod(time, 31557600L) / 86400.0;
        }

        /** Sunrise and sunset (Unix seconds) of the day starting at the local midnight given. */
        long[] sun(long midnight) {
            double declination = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear(midnight)) / 365);
            double cosHourAngle = -Math.tan(Math.toRadians(latitude)) * Math.tan(declination);
            double halfDayHours = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1, cosHourAngle)))) / 15;
            // The sun is highest at 12:00 on the zone's meridian, earlier east of it.
            double noonHours = 12 - (longitude / 15 - offsetHours);
            return new long[]{midnight + Math.round((noonHours - halfDayHours) * 3600),
                    midnight + Math.round((noonHours + halfDayHours) * 3600)};
        }

        /** Warmest at 15:00 local time, in summer and near the equator. */
        double temperature(long time) {
            double season = Math.cos(2 * Math.PI * (dayOfYear(time) - 196) / 365) * Math.signum(latitude);
            double localHours = Math.floorMod(time + offsetHours * 3600L, 86400L) / 3600.0;
            double days = time / 86400.0;
            return 27 - 0.45 * Math.abs(latitude) + 0.25 * Math.abs(latitude) * season
                    + 5 * Math.cos(2 * Math.PI * (localHours - 15) / 24) + 3 * Math.sin(days * 1.3 + longitude);
        }

        double humidity(long time) {
            return 0.6 + 0.35 * Math.sin(time / 86400.0 * 2.1 + latitude + longitude);
        }

        double windSpeed(long time) {
            return 9 + 8 * Math.sin(time / 30000.0 + longitude);
        }

        Map<String, Object> point(long time) {
            long[] sun = sun(localMidnight(time));
            boolean day = time >= sun[0] && time < sun[1];
            double temperature = temperature(time), humidity = humidity(time), wind = windSpeed(time);
            double intensity = humidity > 0.85 ? round((humidity - 0.85) * 20, 3) : 0;
            String icon;
            if (intensity > 0) {
                icon = temperature <= 0 ? "snow" : "rain";
            } else if (wind > 16) {
                icon = "wind";
            } else if (humidity > 0.7) {
                icon = "cloudy";
            } else if (humidity > 0.5) {
                icon = day ? "partly-cloudy-day" : "partly-cloudy-night";
            } else {
                icon = day ? "clear-day" : "clear-night";
            }
            double magnus = Math.log(humidity) + 17.62 * temperature / (243.12 + temperature);
            double apparent = temperature;
            if (temperature < 10 && wind > 4.8) {
                double v = Math.pow(wind, 0.16);
                apparent = 13.12 + 0.6215 * temperature - 11.37 * v + 0.3965 * temperature * v;
            }
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("time", time);
            point.put("summary", summary(icon));
            point.put("icon", icon);
            // A dry hour has an intensity of exactly 0 and no precipitation type.
            point.put("precipIntensity", intensity > 0 ? (Object) intensity : (Object) 0);
            point.put("precipProbability", round(Math.max(0, Math.min(1, (humidity - 0.55) * 2.5)), 2));
            if (intensity > 0) {
                point.put("precipType", icon);
            }
            point.put("temperature", round(temperature, 2));
            point.put("apparentTemperature", round(apparent, 2));
            point.put("dewPoint", round(243.12 * magnus / (17.62 - magnus), 2));
            point.put("humidity", round(humidity, 2));
            point.put("pressure", round(1013 + 9 * Math.sin(time / 100000.0 + latitude), 1));
            point.put("windSpeed", round(wind, 2));
            point.put("visibility", humidity > 0.85 ? 4.5 : 16.09);
            return point;
        }

        /** A day is described by its noon, with its own sunrise, sunset and extremes. */
        Map<String, Object> day(long midnight) {
            Map<String, Object> day = point(midnight + 12 * 3600L);
            double min = Double.MAX_VALUE, max = -Double.MAX_VALUE;
            for (int hour = 0; hour < 24; hour++) {
                double temperature = temperature(midnight + hour * 3600L);
                min = Math.min(min, temperature);
                max = Math.max(max, temperature);
            }
            long[] sun = sun(midnight);
            day.put("time", midnight);
            day.put("sunriseTime", sun[0]);
            day.put("sunsetTime", sun[1]);
            day.put("temperatureMin", round(min, 2));
            day.put("temperatureMax", round(max, 2));
            day.remove("temperature");
            day.remove("apparentTemperature");
            return day;
        }
    }
}
