package com.zenlenor.mostaza.ui.fragment;

import android.os.Bundle;

/**
 * Shown after a paid order: the placed order's summary, with its status, lines and total, as
 * ConfirmOrderResumeRetirementFragment shows it for every order type.
 */
public class PaymentSuccecesFragment extends ConfirmOrderResumeRetirementFragment {

    public static PaymentSuccecesFragment newInstance(String orderId) {
        PaymentSuccecesFragment fragment = new PaymentSuccecesFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }
}
