/*
 * Shows search suggestions as text rows and, when one is tapped, opens DetailsFragment for that
 * menu item. The items list is untyped, and only MenuItemsDTO entries are bound, while other
 * entries are logged. The seven menu lists from the constructor are passed unchanged into every
 * details screen. Before navigating, the handler clears the "nombre_pref" preferences and hides
 * the bottom navigation.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.IngredientsDTO;
import com.zenlenor.mostaza.dto.MenuItemAdditionsDTO;
import com.zenlenor.mostaza.dto.MenuItemIngredientDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsTemplateAdditionsTypesDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.ViewHolder> {
    /**
     * Replaced by updateSuggestions and emptied in place by clear, and it sets the item count.
     */
    private List<Object> items;
    private List<MenuItemOptionsDTO> menuItemsOptions;
    private List<MenuTypeDTO> menuTypes;
    private List<MenuItemsDTO> menuItems;
    private List<MenuItemIngredientDTO> menuItemIngredient;
    private List<IngredientsDTO> ingredients;
    private List<MenuItemAdditionsDTO> menuItemAdditions;
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;

    public SuggestionsAdapter(List<Object> items, List<MenuItemOptionsDTO> menuItemsOptions, List<MenuTypeDTO> menuTypes, List<MenuItemsDTO> menuItems, List<MenuItemIngredientDTO> menuItemIngredient, List<IngredientsDTO> ingredients, List<MenuItemAdditionsDTO> ingredientsToAdd, List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList) {
        this.items = items;
        this.menuItemsOptions = menuItemsOptions;
        this.menuTypes = menuTypes;
        this.menuItems = menuItems;
        this.menuItemIngredient = menuItemIngredient;
        this.ingredients = ingredients;
        this.menuItemAdditions = ingredientsToAdd;
        this.menuItemOptionsTemplateAdditionsTypesDTOList = menuItemOptionsTemplateAdditionsTypesDTOList;
    }

    @SuppressLint("NotifyDataSetChanged")
    public void updateSuggestions(List<Object> suggestions) {
        // Stores the caller's list itself without copying it, so later changes to that list show
        // up here on the next notify.
        items = suggestions;
        notifyDataSetChanged();
    }

    @SuppressLint("NotifyDataSetChanged")
    public void clear() {
        // Empties the stored list object in place. After updateSuggestions, that object is the
        // caller's own list, so the caller's list is emptied too.
        items.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.suggestion_item_layout, parent, false);
        return new ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Positions at or beyond the list size are skipped without binding.
        if (position < items.size()) {
            Object item = items.get(position);
            if (item instanceof MenuItemsDTO) {
                holder.bindMenuItemsDTO((MenuItemsDTO) item, menuTypes, menuItems, menuItemsOptions, menuItemIngredient, ingredients, menuItemAdditions, menuItemOptionsTemplateAdditionsTypesDTOList);
            } else {
                // Entries that are not MenuItemsDTO are logged, and this method does not set their
                // text or click listener.
                Log.e("SuggestionsAdapter", "Item at position " + position + " is not an instance of MenuItemsDTO");
            }
        }
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Static, so it receives every menu list through bind's arguments instead of reading the
     * adapter's fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView suggestionTextView;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            suggestionTextView = itemView.findViewById(R.id.suggestionTextView);
        }

        public void bindMenuItemsDTO(MenuItemsDTO menuItemsDTO, List<MenuTypeDTO> menuTypes, List<MenuItemsDTO> menuItems, List<MenuItemOptionsDTO> menuItemsOptions, List<MenuItemIngredientDTO> menuItemIngredient, List<IngredientsDTO> ingredients, List<MenuItemAdditionsDTO> ingredientsToAdd, List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList) {
            suggestionTextView.setText(menuItemsDTO.getName());

            // The listener is replaced on every bind, so a tap opens the item this row currently
            // shows.
            suggestionTextView.setOnClickListener(v -> {
                navigateToDetailsFragment(menuItemsDTO, menuTypes, menuItems, menuItemsOptions, menuItemIngredient, ingredients, ingredientsToAdd, menuItemOptionsTemplateAdditionsTypesDTOList);
            });

        }

        private void navigateToDetailsFragment(MenuItemsDTO menuItemsDTO, List<MenuTypeDTO> menuTypes, List<MenuItemsDTO> menuItems, List<MenuItemOptionsDTO> menuItemsOptions, List<MenuItemIngredientDTO> menuItemIngredient, List<IngredientsDTO> ingredients, List<MenuItemAdditionsDTO> menuItemAdditions,List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList) {
            FragmentActivity activity = (FragmentActivity) itemView.getContext();
            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            // Reset any stored selection before opening the details screen
            SharedPreferences.Editor editor = itemView.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE).edit();
            // clear removes every key in "nombre_pref", not just one entry, and apply writes
            // asynchronously.
            editor.clear();
            editor.apply();
            // The image URL is the base e-commerce image URL joined to the item's relative path.
            // The item id is passed twice, as the first argument and the sixth.
            DetailsFragment detailsFragment = DetailsFragment.newInstance(
                    menuItemsDTO.getId(),
                    menuItemsDTO.getName(),
                    BaseServiceGenerator.getBaseEcommerceImageUrl() + menuItemsDTO.getImageUrl(),
                    menuItemsDTO.getDescription(),
                    menuItemsDTO.getPrice(),
                    menuItemsDTO.getId(),
                    menuItemsDTO.getArtCodigo(),
                    menuTypes,
                    menuItems,
                    menuItemsOptions,
                    menuItemIngredient,
                    ingredients,
                    menuItemAdditions,
                    menuItemOptionsTemplateAdditionsTypesDTOList
            );
            BottomNavigationView bottomNavigationView = ((FragmentActivity) itemView.getContext()).findViewById(R.id.bottom_navigation);
            // The bottom navigation is hidden for the details screen, while both promo adapters
            // make it visible.
            bottomNavigationView.setVisibility(View.GONE);
            // replace swaps the content of fragment_container, and the back-stack entry lets Back
            // return to the suggestions.
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, detailsFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }
}
