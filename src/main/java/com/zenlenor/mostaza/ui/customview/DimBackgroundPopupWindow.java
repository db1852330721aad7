/*
 * A popup window that, as soon as it is constructed, lays a half-transparent black view over the
 * root view of parentView. Tapping that overlay dismisses the popup, and dismissing removes the
 * overlay.
 */
package com.zenlenor.mostaza.ui.customview;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public class DimBackgroundPopupWindow extends PopupWindow {

    private final Context context;
    private final View parentView;

    public DimBackgroundPopupWindow(Context context, View parentView) {
        super(context);
        this.context = context;
        this.parentView = parentView;
        init();
    }

    private void init() {
        View dim = new View(context);
        dim.setBackgroundColor(Color.parseColor("#80000000"));
        dim.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The overlay is appended last to the root, so it draws above the existing children, and
        // it is added here in the constructor rather than when the popup is shown.
        ViewGroup rootView = (ViewGroup) parentView.getRootView();
        rootView.addView(dim);

        dim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.removeView(dim);
            }
        });
    }
}
