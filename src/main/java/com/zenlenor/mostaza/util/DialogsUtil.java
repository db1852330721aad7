package com.zenlenor.mostaza.util;

import android.app.Activity;
import android.app.AlertDialog;

public class DialogsUtil {

    /**
     * A question with an illustration: the positive button runs onPositive, the negative one only
     * closes the dialog.
     */
    public static void showTwoButtonsDialog(Activity activity, int drawableRes, String title, String message,
                                            String positive, String negative, Runnable onPositive) {
        new AlertDialog.Builder(activity)
                .setIcon(drawableRes)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, (dialog, which) -> onPositive.run())
                .setNegativeButton(negative, null)
                .show();
    }
}
