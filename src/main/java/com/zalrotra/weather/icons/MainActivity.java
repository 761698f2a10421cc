/*
 * Shows a single-column list of icon themes, which it builds from numbered string-array resources,
 * and hands the tapped theme to an external receiver activity. onCreate fills the shared themes
 * list through loadThemes before the adapter reads it. A theme click goes through onThemeSelected
 * to sendIconIntent, which either launches a matching activity or falls back to a store download
 * page. The three buttons route through onClick to the download page, a confirm-then-disable of
 * this launcher entry, or this package's own store page. The activity finishes itself whenever it
 * is paused.
 */
package com.zalrotra.weather.icons;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrotra.weather.icons.micona.R;

import themes.GridSpacingItemDecoration;
import themes.ThemeResources;
import weather.icons.themes.WeatherIconTheme;
import weather.icons.themes.WeatherIconsThemeAdapter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.StringsKt;

public final class MainActivity extends Activity implements View.OnClickListener {

    /**
     * Null until loadThemes runs; onCreate depends on it being filled before the adapter is
     * created.
     */
    private List<WeatherIconTheme> themes;

    /**
     * Toggles the theme separator and the bottom layout together; themeLine is looked up
     * null-safely while bottomLayout is not.
     */
    private final void setLayoutVisible(boolean visible) {
        // Hidden views are GONE, so they also give up their layout space.
        int i = visible ? View.VISIBLE : View.GONE;
        setViewVisibility(R.id.themeLine, i);

        ConstraintLayout bottomLayout = (ConstraintLayout) findViewById(R.id.bottomLayout);
        bottomLayout.setVisibility(i);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        LinearLayout infoLayout = (LinearLayout) findViewById(R.id.infoLayout);
        infoLayout.setVisibility(View.VISIBLE);
        // Must follow setContentView, because both helpers look up views in the inflated layout.
        setLayoutVisible(true);
        setupButtons();

        View v = findViewById(R.id.recycler_view);
        Intrinsics.checkNotNullExpressionValue(v, "findViewById(R.id.recycler_view)");
        RecyclerView recyclerView = (RecyclerView) v;
        // Has to run before the adapter is built, because it is what replaces the null themes
        // field with a list.
        loadThemes();

        WeakReference<Activity> context = new WeakReference<Activity>(this);
        List<WeatherIconTheme> loTheme = themes;
        Intrinsics.checkNotNull(loTheme);
        WeatherIconsThemeAdapter adapter = new WeatherIconsThemeAdapter(context, loTheme);
        adapter.setOnThemeClickListener(new WeatherIconsThemeAdapter.OnThemeClickListener() {
            @Override
            public void onThemeClick(WeatherIconTheme theme) {
                if (theme != null) {
                    onThemeSelected(MainActivity.this, theme);
                }
            }
        });
        // One span gives a single-column list; ThemeSpanSizeLookup decides how many of those spans
        // each item takes.
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        layoutManager.setSpanSizeLookup(new ThemeSpanSizeLookup());
        recyclerView.setLayoutManager(layoutManager);
        int spanCount = 1;
        // Spacing is given in dp and converted, so for example 10 dp becomes 20 px on a
        // density-2.0 screen.
        int spacing = dpToPx(10);
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
    }

    private final void setupButtons() {
        Button btnDownloadApp = (Button) findViewById(R.id.btnDownloadApp);
        btnDownloadApp.setOnClickListener(this);
        Button btnDeleteIcon = (Button) findViewById(R.id.btnDeleteIcon);
        btnDeleteIcon.setOnClickListener(this);
        Button btnCheckForUpdates = (Button) findViewById(R.id.btnCheckForUpdates);
        btnCheckForUpdates.setOnClickListener(this);
    }

    /**
     * Reads the theme count from the integer resource numThemes, then for each 1-based index n
     * reads the string array skin_n. Positions 0 to 7 hold the name, numeric id, active flag, wind
     * flag, pro flag and three colors. An array shorter than eight entries, or a non-numeric flag,
     * throws out of onCreate.
     */
    private final void loadThemes() {
        Resources resources = getResources();
        themes = new ArrayList<WeatherIconTheme>();
        Intrinsics.checkNotNullExpressionValue(resources, "res");
        int themesCount = ThemeResources.INSTANCE.getInteger(resources, "numThemes", getPackageName());
        for (int i = 0; i < themesCount; i++) {
            // Resource names start at skin_1, so a count of 3 reads skin_1, skin_2 and skin_3.
            int index = i + 1;
            String[] arrayOfString =
                    ThemeResources.INSTANCE.getStringArray(resources, "skin_" + index, getPackageName());
            String string = getPackageName();
            Intrinsics.checkNotNullExpressionValue(string, "packageName");
            String themeName = arrayOfString[0];
            // Parsing and then concatenating normalises the id, so "*07" becomes "7".
            String themeNumericId = "" + parseThemeValue(arrayOfString[1]);
            // Flag fields count as true only when they parse to exactly 1; any other number is
            // false.
            boolean isActive = parseThemeValue(arrayOfString[2]) == 1;
            int tempColor = ThemeResources.INSTANCE.parseColor(arrayOfString[5]);
            int conditionsColor = ThemeResources.INSTANCE.parseColor(arrayOfString[6]);
            int detailsColor = ThemeResources.INSTANCE.parseColor(arrayOfString[7]);
            boolean hasWindinmPhL = parseThemeValue(arrayOfString[3]) == 1;
            boolean isProTheme = parseThemeValue(arrayOfString[4]) == 1;
            WeatherIconTheme theme = new WeatherIconTheme(string, "", themeName,
                    themeNumericId, index, isActive, true, "", tempColor,
                    conditionsColor, detailsColor, hasWindinmPhL, isProTheme);
            List<WeatherIconTheme> list = themes;
            if (list != null) {
                list.add(theme);
            }
        }
    }

    /**
     * Looks for activities that accept the receiver action with the theme URI. If at least one
     * matches, it attaches the theme id, pro flag and package name and starts it for a result. If
     * none matches, it opens the download page instead, which also finishes this activity.
     */
    private final void sendIconIntent(WeatherIconTheme theme) {
        PackageManager pm = getPackageManager();
        Intent actionIntent = new Intent("com.zalrotra.weathericon.receiver");
        actionIntent.setData(buildIconUri(theme.getIconSuffix(), theme.isProTheme()));

        List<ResolveInfo> receivers = pm.queryIntentActivities(actionIntent, 0);
        Intrinsics.checkNotNullExpressionValue(receivers, "packageManager.queryIntentActivities(intent, 0)");
        if (receivers.size() > 0) {
            // send the intent
            try {
                actionIntent.setFlags(0);
                actionIntent.putExtra("themeId", theme.getIconSuffix());
                actionIntent.putExtra("pro", theme.isProTheme());
                actionIntent.putExtra("packageName", theme.getPackageName());
                actionIntent.setData(buildIconUri(theme.getIconSuffix(), theme.isProTheme()));
                // Wraps the same intent in an activity PendingIntent with request code 0, so
                // FLAG_UPDATE_CURRENT makes each call reuse the earlier one with fresh extras.
                // FLAG_IMMUTABLE is added only from API 23 on.
                actionIntent.putExtra("pendingIntent", PendingIntent.getActivity(
                        this, 0, actionIntent, (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                                : PendingIntent.FLAG_UPDATE_CURRENT));
                startActivityForResult(actionIntent, 0);
            } catch (Exception e) {
                Toast.makeText(this, getString(R.string.app_intent_not_found), Toast.LENGTH_LONG).show();
            }
        } else {
            // no receiver installed, open the download page
            openDownloadPage();
        }
    }

    private final int dpToPx(int dp) {
        Resources r = this.getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                r.getDisplayMetrics()));
    }

    /**
     * Drops every '*' before parsing, so "*1" and "1*" both give 1. A value that is still not a
     * plain integer throws NumberFormatException.
     */
    private final int parseThemeValue(String s) {
        if (StringsKt.contains(s, "*", false)) {
            return Integer.parseInt(StringsKt.replace(s, "*", "", false));
        } else {
            return Integer.parseInt(s);
        }
    }

    /**
     * Picks between two store URLs by whether this app's package name contains "huawei"; the first
     * uses a string-resource id, the second this package name.
     */
    private final void openStore() {
        String pkg = this.getPackageName();
        Intrinsics.checkNotNullExpressionValue(pkg, "packageName");
        Intent intent;
        if (StringsKt.contains(pkg, "huawei", false)) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/" + getString(R.string.huawei_package_id)));
        } else {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName()));
        }
        startActivity(intent);
    }

    private final void showDeleteConfirmation() {
        // Both dialog buttons share one listener, which tells them apart by the button constant it
        // receives.
        DialogInterface.OnClickListener dialogClickListener = (di, i) -> onDeleteConfirmed(this, di, i);

        new AlertDialog.Builder(this)
                .setMessage(getResources().getString(R.string.msg_confirm_delete_icon))
                .setPositiveButton(getResources().getString(R.string.msg_yes), dialogClickListener)
                .setNegativeButton(getResources().getString(R.string.msg_no), dialogClickListener).show();
    }

    /**
     * Only the positive button does anything; negative and any other value, such as a dismissal,
     * leave the launcher entry as it is.
     */
    private static final void onDeleteConfirmed(MainActivity activity, DialogInterface dialog, int which) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                activity.hideLauncherIcon();
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                break;
        }
    }

    /**
     * Same package-name test as openStore, but it targets a fixed app listing rather than this
     * package. The activity finishes right after starting the viewer.
     */
    private final void openDownloadPage() {
        String pkg = getPackageName();
        Intrinsics.checkNotNullExpressionValue(pkg, "packageName");
        Intent intent;
        if (StringsKt.contains(pkg, "huawei", false)) {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://appgallery.cloud.huawei.com/marketshare/app/C102266015"));
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.zalrotra.transparentclockweather"));
        }
        startActivity(intent);

        finish();
    }

    private final Uri buildIconUri(String themeId, boolean pro) {
        StringBuilder sb = new StringBuilder();
        sb.append("machapp-tcw://set-wx-icon/icn/");
        sb.append(themeId);
        sb.append("/");
        sb.append(pro);
        Uri uri = Uri.parse(sb.toString());
        return uri;
    }

    private final void setViewVisibility(int id, int visibility) {
        View view = findViewById(id);
        if (view != null) {
            view.setVisibility(visibility);
        }
    }

    /**
     * Disables this activity's component by its fully qualified class name, which takes its entry
     * off the launcher. DONT_KILL_APP keeps the running process alive, so the success toast can
     * still show and the delete section is then hidden.
     */
    private final void hideLauncherIcon() {
        try {
            getPackageManager().setComponentEnabledSetting(
                    new ComponentName(getPackageName(), "com.zalrotra.weather.icons.MainActivity"),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.msg_icon_deleted), Toast.LENGTH_LONG).show();
            findViewById(R.id.deleteIconLayout).setVisibility(View.GONE);
        } catch (Resources.NotFoundException e) {
            Toast.makeText(MainActivity.this,
                    getResources().getString(R.string.msg_error_deleting_icon), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onClick(View view) {
        // Only the three buttons wired in setupButtons are handled; clicks from any other view are
        // ignored.
        Intrinsics.checkNotNullParameter(view, "v");
        if (view.getId() == R.id.btnDownloadApp) {
            openDownloadPage();
        } else if (view.getId() == R.id.btnDeleteIcon) {
            showDeleteConfirmation();
        } else if (view.getId() == R.id.btnCheckForUpdates) {
            openStore();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on every pause means that leaving the screen, including to the receiver or a
        // store page, always closes it, and returning creates it again with a fresh theme list.
        finish();
    }

    /**
     * Static bridge used by the adapter's click callback; it assumes a non-null theme, which that
     * callback checks first.
     */
    public static final void onThemeSelected(MainActivity activity, WeatherIconTheme theme) {
        activity.sendIconIntent(theme);
    }
}
