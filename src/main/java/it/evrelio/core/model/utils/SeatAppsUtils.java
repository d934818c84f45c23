/*
 * Builds the list of related apps from a typed-array resource and launches a chosen app, falling
 * back to its market page when it is not installed. getSeatAppList walks an outer array of
 * resource ids and hands each one to loadAppFromResource, which reads a five-entry inner array
 * into a SeatApp. startIntentForSeatApp records a ShinyStat event for the launch or download
 * before starting the activity.
 */
package it.evrelio.core.model.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;

import it.evrelio.R;
import it.evrelio.core.model.SeatApp;
import it.evrelio.core.shiny.ShinyStat;

import java.util.ArrayList;
import java.util.List;

/**
 * Utilities for the SEAT apps list
 */
public class SeatAppsUtils {

    /**
     * Builds a list of <code>{@link SeatApp}</code> objects from the <code>seat_apps</code> resources
     * @param context A calling context
     * @param excludeCurrentApp Whether current application should be excluded from the list (<code>true</code>), or not (<code>false</code>).
     * @return A list with the application entries
     */
    public static List<SeatApp> getSeatAppList(Context context, boolean excludeCurrentApp) {
        String currentPackage = context.getPackageName();

        Resources resources = context.getResources();

        TypedArray appListTa = resources.obtainTypedArray(R.array.seat_apps);
        final int len = appListTa.length();

        List<SeatApp> appList = new ArrayList<SeatApp>(len);

        int id;
        SeatApp app;

        for (int i = 0; i < len; i++) {
            // An entry that is not a resource reference yields 0 and is skipped, so gaps in the
            // outer array never produce an app.
            id = appListTa.getResourceId(i, 0);
            if (id > 0) {
                app = loadAppFromResource(context, id);
                // When excluding, an entry is dropped only if its package string equals this app's
                // own package name.
                if (!excludeCurrentApp || !currentPackage.equals(app.packageString)) {
                    appList.add(app);
                }
            }
        }

        // TypedArrays are pooled and must be recycled after the last read; each inner array is
        // recycled in loadAppFromResource.
        appListTa.recycle();

        return appList;
    }

    private static SeatApp loadAppFromResource(Context context, int id) {
        Resources resources = context.getResources();

        TypedArray appTa = resources.obtainTypedArray(id);

        // Entry positions are fixed, so every inner resource array must keep this order: 0, 2 and
        // 3 are resource ids (0 if absent), 1 is text and 4 is a string.
        SeatApp app = new SeatApp(
                appTa.getResourceId(0, 0),
                appTa.getText(1).toString(),
                appTa.getResourceId(2, 0),
                appTa.getResourceId(3, 0),
                appTa.getString(4));

        appTa.recycle();

        return app;
    }

    public static void startIntentForSeatApp(Context context, SeatApp app, String source) {
        final PackageManager packageManager = context.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(app.packageString);

        ShinyStat.RequestBuilder shinyBuilder = ShinyStat.RequestBuilder.builder();

        // An installed app yields a launch intent tagged with the source extra and page LANCIA.
        // Otherwise a view intent opens the package's market details URI, with page SCARICA.
        if (intent != null) {
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setAction(Intent.ACTION_MAIN);

            intent.putExtra("source", source);
            shinyBuilder.pag("LANCIA");
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=" + app.packageString));
            shinyBuilder.pag("SCARICA");
        }

        shinyBuilder.action(app.shinyAction);
        ShinyStat.getInstance().trace(shinyBuilder.build());

        context.startActivity(intent);
    }


}
