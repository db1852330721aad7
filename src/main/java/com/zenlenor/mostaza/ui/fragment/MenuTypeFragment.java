/*
 * Shows one menu item's name, and its price with the country currency in front, in the
 * item_menu_item layout. The item is read from the arguments bundle under ARG_MENU_TYPE_ID; when
 * no item is found, the view keeps its layout's default text.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;

public class MenuTypeFragment extends Fragment {

    private static final String ARG_MENU_TYPE_ID = "menuTypeId";

    /**
     * Puts the value in the arguments bundle so it survives when the system re-creates the
     * fragment.
     */
    public static MenuTypeFragment newInstance(String menuTypeId) {
        MenuTypeFragment fragment = new MenuTypeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_MENU_TYPE_ID, menuTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.item_menu_item, container, false);

        TextView textViewRightOfImage = view.findViewById(R.id.textViewRightOfImage);
        TextView secondTextViewBelow = view.findViewById(R.id.secondTextViewBelow);
        // Needs arguments to have been set, as newInstance does; without them getArguments()
        // returns null.
        MenuItemsDTO menuItemsDTO = getArguments().getParcelable(ARG_MENU_TYPE_ID);

        if (menuItemsDTO != null) {
            textViewRightOfImage.setText(menuItemsDTO.getName());
            // The currency string is followed directly by the price's string form, with no
            // separator between them.
            secondTextViewBelow.setText(BaseServiceGenerator.getCountryCurrency() + menuItemsDTO.getPrice());
        }

        return view;
    }

}
