/*
 * Shows the coupon screens' alerts and one tracked progress dialog through a single lazily created
 * instance. Every show method first checks the activity with canShow.
 * showIndeterminateProgressDialog and dismissDialog pair up around a load, and the first closes
 * any earlier dialog, so at most one progress dialog is tracked at a time.
 */
package com.zenlenor.mostaza.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.ui.activity.CuponDetailActivity;

/**
 * The coupon screens' dialogs. One instance holds the progress dialog that dismissDialog closes.
 * As with ServiceGenerator's dialog, nothing is shown for a missing or finishing activity (a
 * fragment's answer can arrive after it left its activity).
 */
public class DialogUtils {
    /**
     * Created on the first getInstance call and kept for the process, so progressDialog is shared
     * by every caller.
     */
    private static DialogUtils instance;
    private ProgressDialog progressDialog;

    public static DialogUtils getInstance() {
        if (instance == null) {
            instance = new DialogUtils();
        }
        return instance;
    }

    public void showBasicDialog(Activity activity, int titleRes, int messageRes) {
        if (canShow(activity)) {
            // Resolves the text and hands over to the String overload, which checks the activity
            // again.
            showBasicDialog(activity, titleRes, activity.getString(messageRes));
        }
    }

    public void showBasicDialog(Activity activity, int titleRes, String message) {
        if (canShow(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(titleRes)
                    .setMessage(message)
                    .setPositiveButton("Aceptar", null)
                    .show();
        }
    }

    /**
     * Replaces any progress dialog still open.
     */
    public void showIndeterminateProgressDialog(Activity activity, int messageRes) {
        // Runs even when the new activity cannot show a dialog, so an old progress dialog is still
        // closed.
        dismissDialog();
        if (canShow(activity)) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setIndeterminate(true);
            // Not cancelable: Back cannot close it, so the caller must end it with dismissDialog.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(activity.getString(messageRes));
            progressDialog.show();
        }
    }

    public void dismissDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared in every case, so calling dismissDialog twice or with nothing open does nothing.
        progressDialog = null;
    }

    /**
     * Confirming deletes the coupon shown by CuponDetailActivity.
     */
    public void showDeleteAskDialog(Activity activity) {
        if (canShow(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle("Eliminar cupón")
                    .setMessage("¿Querés eliminar este cupón?")
                    .setPositiveButton("Eliminar", (dialog, which) -> {
                        // With any other activity the dialog still appears, but confirming only
                        // closes it.
                        if (activity instanceof CuponDetailActivity) {
                            ((CuponDetailActivity) activity).deleteCoupon();
                        }
                    })
                    .setNegativeButton("Cancelar", null)
                    .show();
        }
    }

    /**
     * The coupon is gone, so closing this dialog also closes its screen.
     */
    public void showCuponDeletedDialog(Activity activity) {
        // The dismiss listener fires however the dialog closes, through Aceptar or Back, and each
        // way finishes the activity.
        if (canShow(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle("Cupón eliminado")
                    .setMessage("El cupón fue eliminado.")
                    .setPositiveButton("Aceptar", null)
                    .setOnDismissListener(dialog -> activity.finish())
                    .show();
        }
    }

    public void showNeedLoginDialog(Activity activity) {
        if (canShow(activity)) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.app_name)
                    .setMessage("Tenés que iniciar sesión para obtener este cupón.")
                    .setPositiveButton("Aceptar", null)
                    .show();
        }
    }

    /**
     * Finishing activities are refused because a window shown on an activity that is going away
     * can fail to attach.
     */
    private static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing();
    }
}
