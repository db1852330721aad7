/*
 * Home-screen widget whose button expands the widget. Each update puts a click PendingIntent on
 * btnExpand that broadcasts ACTION_EXPAND back to this same provider. onReceive passes every
 * broadcast to the base class first, which routes the standard widget updates to onUpdate. Then,
 * on ACTION_EXPAND, it makes layoutExpanded visible on every instance of this widget.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.zenlenor.mostaza.R;

public class MyWidgetProvider extends AppWidgetProvider {

    /**
     * Used both to build the click intent and to match it in onReceive, so the two must stay
     * equal.
     */
    private static final String ACTION_EXPAND = "com.example.android.widget.EXPAND";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);

        Intent intent = new Intent(context, MyWidgetProvider.class);
        intent.setAction(ACTION_EXPAND);
        // Request code 0 and the same intent for every widget id mean all instances share one
        // PendingIntent, and a click on any of them expands all.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(R.id.btnExpand, pendingIntent);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        if (intent.getAction() != null && intent.getAction().equals(ACTION_EXPAND)) {
            handleExpandAction(context, intent);
        }
    }

    private void handleExpandAction(Context context, Intent intent) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, MyWidgetProvider.class));
        for (int appWidgetId : appWidgetIds) {
            // Each instance gets a fresh RemoteViews carrying only this visibility change.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget_layout);
            views.setViewVisibility(R.id.layoutExpanded, View.VISIBLE);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
