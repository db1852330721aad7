/*
 * Bridges callbacks from a payment web page into the app's screen flow. Each annotated method
 * reads stored order or customer data from SharedPreferences and builds a result fragment from it.
 * It then swaps that fragment into R.id.fragment_container on the activity's UI thread. The
 * context supplies the preferences and the activity supplies the fragment manager, so both come
 * from the constructor before the page can call in.
 */
package com.zenlenor.mostaza.classes;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.ui.fragment.PaymentFailFragment;
import com.zenlenor.mostaza.ui.fragment.PaymentSuccecesFragment;

public class WebAppInterface {
    Context mContext;
    AppCompatActivity mActivity;

    /** Instantiate the interface and set the context */
    public WebAppInterface(Context c, AppCompatActivity activity) {
        mContext = c;
        mActivity = activity;
    }

    /**
     * Page script can call only methods that carry this annotation. The order id falls back to an
     * empty string when none was stored under "order_id".
     */
    @JavascriptInterface
    public void bancardSuccess(){
        SharedPreferences prefs = mContext.getSharedPreferences(
                "bancard_callback", Context.MODE_PRIVATE);

        PaymentSuccecesFragment fragment = PaymentSuccecesFragment.newInstance(
                prefs.getString("order_id",""));

        // Page scripts call in on the web view's bridge thread; the fragment manager is the UI thread's.
        mActivity.runOnUiThread(() -> {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
        });

    }

    @JavascriptInterface
    public void bancardFailure(){
        SharedPreferences details = mContext.getSharedPreferences("userDataOrderRequest", Context.MODE_PRIVATE);
        // The leading 0 and the three customer fields go straight into the failure fragment, and
        // each field defaults to an empty string if it was never saved.
        PaymentFailFragment fragment = PaymentFailFragment.newInstance(0, details.getString("name", ""), details.getString("phone", ""), details.getString("notes", ""));

        mActivity.runOnUiThread(() -> {
            FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.fragment_container, fragment);
            ft.commit();
        });
    }

}
