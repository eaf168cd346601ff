/*
 * Exercises the navigation drawer of MainActivity. Unit radios start from the stored preferences,
 * and a click writes the preference and broadcasts refreshData; a temperature change also sends a
 * widget update. The notification row toggles an ongoing notification for the first place, and the
 * status-bar row swaps its small icon for a temperature drawable, clamped to the list's ends.
 * Further tests cover the rating dialog shown on back, the fallback to the store web page, the
 * mail and share choosers, and the row colours and view reuse of DrawerItemAdapter. The helpers
 * read the recorded broadcasts and the posted notification.
 */
package com.obbenex.weatherapppro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obbenex.weatherapppro.data.LocationUtil;
import com.obbenex.weatherapppro.model.Location;
import com.obbenex.weatherapppro.settings.AppConstants;
import com.obbenex.weatherapppro.settings.PreferenceHelper;
import com.obbenex.weatherapppro.ui.DrawerItemModel;
import com.obbenex.weatherapppro.ui.MainActivity;
import com.obbenex.weatherapppro.ui.adapter.DrawerItemAdapter;
import com.obbenex.weatherapppro.widget.SimpleWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import forecast.ForecastServer;

@RunWith(RobolectricTestRunner.class)
public class DrawerTest {
    /**
     * Builds MainActivity with the default intent and runs it through create, start, resume and
     * visible.
     */
    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Only the actions are copied, in send order, so a test can check both which broadcasts went
     * out and their order with one list comparison.
     */
    private static List<String> broadcastActions() {
        List<Intent> intents = shadowOf(Phone.app()).getBroadcastIntents();
        String[] actions = new String[intents.size()];
        for (int i = 0; i < actions.length; i++) {
            actions[i] = intents.get(i).getAction();
        }
        return Arrays.asList(actions);
    }

    private static Notification notification() {
        // This is the id MainActivity posts under; the lookup returns null when nothing is posted,
        // which the cancel check depends on.
        return shadowOf(Phone.app().getSystemService(NotificationManager.class)).getNotification(4398);
    }

    @Test
    public void unitRadiosStartFromThePreferencesAndChangesRefreshEverything() {
        // commit, not apply, so the values are stored before the activity reads them. isKmPerHour
        // and is12HrFormat stay unset, and the checked radios below show km/h and 12-hour as the
        // defaults.
        PreferenceManager.getDefaultSharedPreferences(Phone.app()).edit().putBoolean("isCelsius", false)
                .putBoolean("isNotificationEnabled", true).commit();
        Phone.save("Berlin", 52.52, 13.40, 0);
        // A widget is registered so that the update broadcast has an id to carry.
        int widget = shadowOf(AppWidgetManager.getInstance(Phone.app())).createWidget(SimpleWidgetProvider.class, R.layout.new_app_widget);
        MainActivity main = start();
        assertTrue(((RadioButton) main.findViewById(R.id.radFerenhit)).isChecked());
        assertTrue(((RadioButton) main.findViewById(R.id.radKmPerHour)).isChecked());
        assertTrue(((RadioButton) main.findViewById(R.id.radHr12)).isChecked());

        // The recorded broadcasts are cleared so that only those caused by the next click are
        // compared.
        shadowOf(Phone.app()).clearBroadcastIntents();
        main.findViewById(R.id.radMiPerHour).performClick();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(Phone.app()).getBoolean("isKmPerHour", true));
        // A speed change sends refreshData alone, with no widget update.
        assertEquals(Arrays.asList("refreshData"), broadcastActions());

        shadowOf(Phone.app()).clearBroadcastIntents();
        // Cancelling first means the notification found below must have been posted again by the
        // Celsius click.
        Phone.app().getSystemService(NotificationManager.class).cancelAll();
        main.findViewById(R.id.radCelcius).performClick();
        assertTrue(PreferenceManager.getDefaultSharedPreferences(Phone.app()).getBoolean("isCelsius", false));
        // A temperature change sends refreshData first and then the widget update.
        assertEquals(Arrays.asList("refreshData", AppWidgetManager.ACTION_APPWIDGET_UPDATE), broadcastActions());
        assertEquals(widget, shadowOf(Phone.app()).getBroadcastIntents().get(1).getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)[0]);
        assertTrue(notification() != null);
    }

    @Test
    public void theNotificationRowPostsAndCancelsTheWeatherOfTheFirstPlace() {
        Location berlin = Phone.save("Berlin", 52.52, 13.40, 0);
        MainActivity main = start();
        // The first click posts the notification; the second click, further down, removes it.
        main.findViewById(R.id.linNotification).performClick();
        Notification notification = notification();
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // On Android O and later a notification is shown only if its channel exists, so the
        // channel must be registered.
        assertTrue(Phone.app().getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()) != null);
        // Without the status-bar option, the small icon is the fixed sun drawable.
        assertEquals(R.drawable.icon_sun, notification.getSmallIcon().getResId());
        // The RemoteViews are inflated into a throwaway FrameLayout so their texts can be read as
        // they would appear.
        View content = notification.contentView.apply(Phone.app(), new FrameLayout(Phone.app()));
        assertEquals(Math.round(berlin.getWeatherResponse().getCurrently().getTemperature()) + "\u00B0",
                ((TextView) content.findViewById(R.id.temp)).getText().toString());
        assertEquals("Berlin", ((TextView) content.findViewById(R.id.tvLocationName)).getText().toString());

        main.findViewById(R.id.linNotification).performClick();
        assertNull(notification());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theStatusBarIconIsTheClampedTemperature() {
        Location berlin = Phone.save("Berlin", 52.52, 13.40, 0);
        MainActivity main = start();
        // The status-bar option is switched on before posting, so the small icon comes from the
        // temperature drawables.
        main.findViewById(R.id.linStatusBar).performClick();
        main.findViewById(R.id.linNotification).performClick();
        long temperature = Math.round(berlin.getWeatherResponse().getCurrently().getTemperature());
        // The index is the rounded temperature plus 41, so index 0 stands for -41 degrees; e.g. 20
        // degrees selects index 61.
        assertEquals(AppConstants.tempDrawableList[(int) temperature + 41], notification().getSmallIcon().getResId());

        // A raw forecast map is taken from the test server and set to -60 degrees, below the
        // list's range, before it is parsed into a response.
        Map<String, Object> frozen = ForecastServer.forecast(52.52, 13.40, System.currentTimeMillis() / 1000);
        ((Map<String, Object>) frozen.get("currently")).put("temperature", -60);
        berlin.setWeatherResponse(Phone.read(frozen));
        // makeNotification is called directly with the altered place; the expected icon is the
        // first entry, so out-of-range values are clamped.
        main.makeNotification(berlin);
        assertEquals(AppConstants.tempDrawableList[0], notification().getSmallIcon().getResId());
    }

    @Test
    public void backAsksForARatingUntilRatedAndTheStoreFallsBackToTheWebPage() {
        MainActivity first = start();
        // The first back press shows the rating dialog, and "No thanks" lets the activity finish.
        first.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNoThanks).performClick();
        assertTrue(first.isFinishing());

        MainActivity second = start();
        // With checkActivities on, startActivity fails unless an activity resolves the intent.
        // Only the web page is given a handler, so the store link must fall back to it.
        shadowOf(Phone.app()).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.obbenex.weatherapppro"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Browser";
        shadowOf(Phone.app().getPackageManager()).addResolveInfoForIntent(web, browser);
        second.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnRateUs).performClick();
        // Rating stores isRated, and that stops the dialog from showing on later back presses.
        assertTrue(PreferenceHelper.getInstance().getBoolean("isRated", false));
        assertEquals(web.getData(), shadowOf(second).getNextStartedActivity().getData());
        assertFalse(second.isFinishing());

        second.findViewById(R.id.linGoToPro).performClick();
        assertEquals(web.getData(), shadowOf(second).getNextStartedActivity().getData());
        // Once the app is rated, back finishes the activity with no dialog.
        second.onBackPressed();
        assertTrue(second.isFinishing());
    }

    @Test
    public void mailAndShareOpenChoosers() {
        MainActivity main = start();
        main.findViewById(R.id.linReportProblem).performClick();
        // The chooser wraps the real mail intent in EXTRA_INTENT, so it is unwrapped before
        // checking recipient, subject and body.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("weatherapppro@obbenex.com", mail.getData().getSchemeSpecificPart());
        assertEquals(main.getString(R.string.report_problem), mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("App version : 1.0\nDevice OS : "));

        main.findViewById(R.id.linShareApp).performClick();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text ends with the store link string resource.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(main.getString(R.string.playstore_link)));
    }

    @Test
    public void drawerItemRowsShowTheSelectedItemInBlackAndAreReused() {
        // Two items are given; only the first is marked selected.
        DrawerItemAdapter adapter = new DrawerItemAdapter(Phone.app(), Arrays.asList(
                new DrawerItemModel("Today", true), new DrawerItemModel("Week", false)));
        ListView list = new ListView(Phone.app());
        View row = adapter.getView(0, null, list);
        TextView text = row.findViewById(R.id.textView);
        // A selected row's text is opaque black, and an unselected row's text is black at half
        // alpha (0x80000000).
        assertEquals(0xFF000000, text.getCurrentTextColor());
        // Passing the first row back as convertView must return that same view, rebound to the
        // second item.
        assertSame(row, adapter.getView(1, row, list));
        assertEquals("Week", text.getText().toString());
        assertEquals(0x80000000, text.getCurrentTextColor());
    }
}
