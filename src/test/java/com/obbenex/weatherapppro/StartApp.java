/*
 * Runs the app once in Robolectric and saves a picture of it. It starts the local forecast server
 * and gives the device a location and an address, then launches the app's launch activity and each
 * activity started after it. It waits until the first saved place has a forecast and runs the main
 * looper for three more seconds. Then it draws the last activity's window into a PNG and prints
 * the texts that are shown, depth first.
 */
package com.obbenex.weatherapppro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbenex.weatherapppro.data.LocationUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a phone would (mvn -B test -Dtest=StartApp), with the device at -Dlat, -Dlng
 * and the geocoder naming it -Dlocality, -DadminArea, -Dcountry. Writes target/screen.png and
 * prints the texts on screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone.startForecastService();
        // With no -D properties the device is placed at 48.8566, 2.3522 and named Paris,
        // Ile-de-France, France; a malformed lat or lng makes parseDouble throw
        // NumberFormatException.
        Phone.locate(Double.parseDouble(System.getProperty("lat", "48.8566")), Double.parseDouble(System.getProperty("lng", "2.3522")),
                System.getProperty("locality", "Paris"), System.getProperty("adminArea", "Ile-de-France"), System.getProperty("country", "France"));
        Intent intent = Phone.app().getPackageManager().getLaunchIntentForPackage(Phone.app().getPackageName());
        Activity activity = null;
        // Each activity's setup can start another, for example a splash screen opening the main
        // screen, so the loop builds every recorded start in turn and leaves activity pointing at
        // the last one.
        while (intent != null) {
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            intent = shadowOf(Phone.app()).getNextStartedActivity();
        }
        // get(0) is reached only when the list is not empty; waitUntil polls for up to 10 seconds
        // and fails the test if the first place still has no forecast.
        Phone.waitUntil(() -> !LocationUtil.getSavedLocations(Phone.app()).isEmpty()
                && LocationUtil.getSavedLocations(Phone.app()).get(0).getWeatherResponse() != null);
        // Moves the main looper's clock on by 3 seconds so delayed posts and running animations,
        // such as a chart's animateX, have finished before the screen is drawn.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size under the w400dp-h800dp qualifiers; a
        // zero width or height would make createBitmap throw IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/screen.png. Texts on screen:");
        printTexts(screen);
    }

    /**
     * A TextView is printed only if it is shown and not empty. ViewGroups are always searched, but
     * a TextView inside a hidden group fails isShown and is skipped.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
