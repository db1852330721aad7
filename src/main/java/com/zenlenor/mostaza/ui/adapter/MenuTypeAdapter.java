/*
 * Pager adapter that gives one page per menu type, each a MenuTypeFragment built from the type's
 * id and titled with its name. Alongside the types it keeps menuItemsList with one slot per type.
 * The slots are reset to empty lists whenever the types are replaced, and setMenuItems fills them
 * one at a time and notifies the pager. Only the visible page's fragment is resumed.
 */
package com.zenlenor.mostaza.ui.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.ui.fragment.MenuTypeFragment;

import java.util.ArrayList;
import java.util.List;

public class MenuTypeAdapter extends FragmentPagerAdapter {
    private List<MenuTypeDTO> menuTypes;
    private List<List<MenuItemsDTO>> menuItemsList;

    public MenuTypeAdapter(FragmentManager fm, List<MenuTypeDTO> menuTypes) {
        super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.menuTypes = menuTypes;
        this.menuItemsList = new ArrayList<>();
        for (int i = 0; i < menuTypes.size(); i++) {
            menuItemsList.add(new ArrayList<>());
        }
    }

    @Override
    public Fragment getItem(int position) {
        return MenuTypeFragment.newInstance(menuTypes.get(position).getId());
    }

    @Override
    public int getCount() {
        return menuTypes.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuTypes.get(position).getName();
    }

    /**
     * Replaces the types and rebuilds one empty slot per new type; it does not notify the pager
     * itself.
     */
    public void setMenuTypes(List<MenuTypeDTO> menuTypes) {
        this.menuTypes = menuTypes;
        menuItemsList.clear();
        for (int i = 0; i < menuTypes.size(); i++) {
            menuItemsList.add(new ArrayList<>());
        }
    }

    /**
     * position must be below the number of types, or List.set throws IndexOutOfBoundsException.
     */
    public void setMenuItems(int position, List<MenuItemsDTO> menuItems) {
        menuItemsList.set(position, menuItems);
        notifyDataSetChanged();
    }

    /**
     * Positions outside the range give null instead of throwing.
     */
    public String getMenuTypeId(int position) {
        if (position >= 0 && position < menuTypes.size()) {
            return menuTypes.get(position).getId();
        }
        return null;
    }
}
