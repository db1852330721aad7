package com.zenlenor.mostaza.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;

public class ColorUtils {
    private static final float STROKE_WIDTH_DP = 1f;

    /**
     * Gives the activity's entry in the recents list the brand colour (MAIN_COLOR).
     */
    public static void setTaskDescriptionVisuality(Activity activity) {
        activity.setTaskDescription(new ActivityManager.TaskDescription(null, null, Color.parseColor(Constants.MAIN_COLOR)));
    }

    /**
     * Fills the shape with solidColor and draws a 1 dp border in strokeColor. The width uses the
     * system density, not context: DetailBeneficiosActivity passes its context before setting it.
     */
    public static void changeSolidAndStrokeColorDrawable(GradientDrawable drawable, int solidColor, int strokeColor, Context context) {
        drawable.setColor(solidColor);
        drawable.setStroke(Math.round(STROKE_WIDTH_DP * Resources.getSystem().getDisplayMetrics().density), strokeColor);
    }
}
