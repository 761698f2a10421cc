/*
 * Robolectric tests for MainActivity: they click its theme rows and buttons, then check the
 * intents it starts, the confirmation dialog, the toast and the launcher component's enabled
 * state. Each test gets its own activity from the controller field. The row helper idles the main
 * looper before it reads a view holder, so that the rows are bound first. The tests that send a
 * theme first register a fake activity with a matching intent filter in the shadow package
 * manager. Without it the click takes the store-page path instead.
 */
package com.zalrotra.weather.icons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.weather.icons.micona.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String PACKAGE = "com.zalrotra.weather.icons.micona";
    private static final String RECEIVER = "com.zalrotra.weathericon.receiver";

    /**
     * JUnit creates a new instance for each test method, so every test starts from a fresh
     * activity that setup() has taken to the resumed state.
     */
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity activity = controller.get();

    /**
     * findViewHolderForAdapterPosition returns null for a row that has not been laid out, so
     * without this idle the helper would throw on itemView.
     */
    private View row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * getNextStartedActivity removes the oldest recorded launch, so each call checks the next
     * launch in order. If nothing was started, the call fails with a NullPointerException rather
     * than an assertion message.
     */
    private void assertStorePage(String id) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + id, intent.getDataString());
    }

    @Test
    public void launchShowsOneRowPerThemeWithTitleIconsAndColour() {
        String[] titles = {"Classic", "Night Pro"};
        // Row 0 expects the drawables ending in _1 and row 1 those ending in _2, in imgIcon1 to
        // imgIcon4 order.
        int[][] icons = {{R.drawable.wi_32_1, R.drawable.wi_30_1, R.drawable.wi_12_1, R.drawable.wi_14_1},
                {R.drawable.wi_32_2, R.drawable.wi_30_2, R.drawable.wi_12_2, R.drawable.wi_14_2}};
        int[] colours = {0xFF1E88E5, 0xFF263238};
        RecyclerView recycler = activity.findViewById(R.id.recycler_view);
        assertEquals(2, recycler.getAdapter().getItemCount());
        for (int i = 0; i < 2; i++) {
            View row = row(i);
            assertEquals(titles[i], ((TextView) row.findViewById(R.id.txtIconTitle)).getText().toString());
            int[] ids = {R.id.imgIcon1, R.id.imgIcon2, R.id.imgIcon3, R.id.imgIcon4};
            for (int k = 0; k < 4; k++) {
                ImageView icon = row.findViewById(ids[k]);
                // getCreatedFromResId compares the resource the drawable was loaded from, not its
                // pixels.
                assertEquals(icons[i][k], shadowOf(icon.getDrawable()).getCreatedFromResId());
            }
            // The cast expects a plain colour background, and any other drawable type fails with
            // ClassCastException.
            assertEquals(colours[i], ((ColorDrawable) row.findViewById(R.id.iconsLayout).getBackground()).getColor());
        }
    }

    @Test
    public void choosingAThemeHandsItToTheWeatherApp() {
        ComponentName weatherApp = new ComponentName("com.example.weather", "com.example.weather.IconReceiver");
        IntentFilter filter = new IntentFilter(RECEIVER);
        filter.addDataScheme("machapp-tcw");
        // The filter needs both the action and the data scheme so that the URI-bearing intent
        // resolves to this activity.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(weatherApp);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(weatherApp, filter);

        // skin_1 is "1" and not pro; skin_2 is "*2", read as 2, and pro.
        String[][] expected = {{"1", "false"}, {"2", "true"}};
        for (int i = 0; i < 2; i++) {
            row(i).performClick();
            // The theme is sent with startActivityForResult, so it is taken from the for-result
            // queue. getNextStartedActivity would not return it.
            IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
            Intent intent = sent.intent;
            assertEquals(RECEIVER, intent.getAction());
            assertEquals("machapp-tcw://set-wx-icon/icn/" + expected[i][0] + "/" + expected[i][1], intent.getDataString());
            assertEquals(expected[i][0], intent.getStringExtra("themeId"));
            // The default is the opposite of the expected value, so a missing extra fails instead
            // of passing by default.
            assertEquals(Boolean.parseBoolean(expected[i][1]), intent.getBooleanExtra("pro", !Boolean.parseBoolean(expected[i][1])));
            assertEquals(PACKAGE, intent.getStringExtra("packageName"));
            assertTrue(intent.getParcelableExtra("pendingIntent") instanceof PendingIntent);
        }
    }

    @Test
    public void choosingAThemeWithoutTheWeatherAppOpensItsStorePage() {
        // No activity matches the receiver intent here, so the click opens the store page and
        // finishes the activity.
        row(0).performClick();
        assertStorePage("com.zalrotra.transparentclockweather");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadButtonOpensTheWeatherAppStorePage() {
        activity.findViewById(R.id.btnDownloadApp).performClick();
        assertStorePage("com.zalrotra.transparentclockweather");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void checkForUpdatesOpensThisAppStorePage() {
        activity.findViewById(R.id.btnCheckForUpdates).performClick();
        assertStorePage(PACKAGE);
    }

    @Test
    public void deleteIconAsksThenHidesTheLauncherIconOnlyOnYes() {
        ComponentName launcher = new ComponentName(PACKAGE, "com.zalrotra.weather.icons.MainActivity");
        PackageManager pm = activity.getPackageManager();
        View deleteIconLayout = activity.findViewById(R.id.deleteIconLayout);
        // Stores the starting state so the No branch can be shown to leave it unchanged.
        int enabled = pm.getComponentEnabledSetting(launcher);

        activity.findViewById(R.id.btnDeleteIcon).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_confirm_delete_icon), shadowOf(dialog).getMessage().toString());
        assertEquals(activity.getString(R.string.msg_no), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Idling runs the click handling and dismissal that were posted to the main looper before
        // the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(enabled, pm.getComponentEnabledSetting(launcher));
        assertEquals(View.VISIBLE, deleteIconLayout.getVisibility());

        activity.findViewById(R.id.btnDeleteIcon).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.msg_yes), dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After Yes the launcher component is disabled, a toast confirms it and the delete option
        // is removed from the layout.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(launcher));
        assertEquals(activity.getString(R.string.msg_icon_deleted), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, deleteIconLayout.getVisibility());
    }

    @Test
    public void leavingTheScreenClosesIt() {
        assertFalse(activity.isFinishing());
        // Only pause is driven here, with no finish() call from the test, so isFinishing turning
        // true shows that the activity finishes itself when paused.
        controller.pause();
        assertTrue(activity.isFinishing());
    }
}
