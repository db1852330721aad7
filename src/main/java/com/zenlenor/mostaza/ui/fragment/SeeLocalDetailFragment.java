/*
 * Shows three strings passed through newInstance. They travel in the arguments Bundle, so a
 * recreated fragment still has them.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlenor.mostaza.R;

/**
 * A store's name, address and opening hours, opened from the store list.
 */
public class SeeLocalDetailFragment extends Fragment {

    /**
     * Create it only through here: onCreateView reads getArguments() with no null check.
     */
    public static SeeLocalDetailFragment newInstance(String name, String address, String time) {
        SeeLocalDetailFragment fragment = new SeeLocalDetailFragment();
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putString("address", address);
        args.putString("time", time);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View view = inflater.inflate(R.layout.fragment_see_local_detail, container, false);
        ((TextView) view.findViewById(R.id.tv_local_name)).setText(getArguments().getString("name"));
        ((TextView) view.findViewById(R.id.tv_local_address)).setText(getArguments().getString("address"));
        ((TextView) view.findViewById(R.id.tv_local_time)).setText(getArguments().getString("time"));
        // Back pops the top entry of the parent manager's stack, which returns to the list only if
        // the transaction that showed this fragment was added to the back stack.
        view.findViewById(R.id.back_button).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }
}
