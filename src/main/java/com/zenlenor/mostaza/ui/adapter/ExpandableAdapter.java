/*
 * Renders a list of collapsible sections, each with a header, a secondary title and a nested
 * RecyclerView. onBindViewHolder picks what that nested list shows from the section position, the
 * combo, additions and ingredient flags, the number of groups in itemListList and a delivery flag
 * read from SharedPreferences. Depending on the case, a section lists combo options built from
 * menuItemsOptions, one group of menu items, or the item's ingredients. The adapter registers
 * itself as OnCheckChangedDelegate on every nested adapter it creates, and those callbacks store a
 * checked flag and a name that are passed into ComboViewHolder.bind. Tapping a section icon
 * records currentPosition, so the section last opened is the one redrawn and restyled after a
 * check event.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.OnCheckChangedDelegate;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.ExpandableItemDTO;
import com.zenlenor.mostaza.dto.IngredientsDTO;
import com.zenlenor.mostaza.dto.MenuItemAdditionsDTO;
import com.zenlenor.mostaza.dto.MenuItemIngredientDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsTemplateAdditionsTypesDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Maps positions of itemList to sections; itemList decides how many sections exist, while the
 * other lists supply the rows shown inside them.
 */
public class ExpandableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnCheckChangedDelegate{

    /**
     * Last checked state reported by a nested adapter; passed to bind, which marks as done only
     * the section whose item equals the item at currentPosition.
     */
    public boolean passchangeColor = false;
    private ExpandableHorizontalAdapter expandableHorizontalAdapter;
    /**
     * Groups of menu items; a section shows group position or group position - 1, depending on
     * which branch of onBindViewHolder matches.
     */
    private List<List<MenuItemsDTO>> itemListList;
    private boolean hasAdditions;

    private List<ExpandableItemDTO> itemList;
    private List<MenuItemOptionsDTO> menuItemsOptions;
    private List<MenuTypeDTO> menuTypes;
    private List<MenuItemsDTO> menuItems;
    /**
     * Menu item id used to select the combo options, the base price and the ingredient links that
     * belong to this item.
     */
    private String id;
    private ExpandableHorizontalAdapter horizontalAdapter;
    private DetailsFragment detailsFragment;
    private List<MenuItemIngredientDTO> menuItemIngredien;
    private List<IngredientsDTO> ingredients;
    private List<MenuItemAdditionsDTO> menuItemAdditions;
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;
    private boolean hasCombo;
    private String currentItemId;
    private boolean canConfigureIngredients;
    public boolean changeColorOK = false;
    /**
     * Set only when a section is expanded; while it stays -1, bind skips all check styling.
     */
    private int currentPosition = -1; // Inicializa con un valor no válido

    /**
     * The two view types differ only in value; onCreateViewHolder inflates the same layout for
     * both.
     */
    private static final int TYPE_COMBO_VERTICAL = 0;
    /**
     * Name reported through onCheckName; shown in the sub header of the section marked done.
     */
    public String names;

    private static final int TYPE_COMBO_HORIZONTAL = 1;
    private boolean canEditIngredients;


    /**
     * Keeps references to all lists; nothing is derived here, so each bind recomputes the combo
     * and ingredient rows from the current list contents.
     */
    public ExpandableAdapter(List<ExpandableItemDTO> finalItemList,
                             String id,
                             List<MenuItemOptionsDTO> menuItemOptionsDTOList,
                             List<MenuTypeDTO> menuTypeDTOList,
                             List<MenuItemsDTO> menuItemsDTOList,
                             List<MenuItemIngredientDTO> menuItemIngredients,
                             List<IngredientsDTO> ingredientsDTOList,
                             List<MenuItemAdditionsDTO> menuItemAdditions,
                             List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                             DetailsFragment detailsFragment,
                             List<List<MenuItemsDTO>> itemListList,
                             boolean hasCombo,
                             boolean hasAdditions,
                             boolean canConfigureIngredients,
                             boolean canEditIngredients) {
        this.itemList = finalItemList;
        this.menuItemsOptions = menuItemOptionsDTOList;
        this.menuTypes = menuTypeDTOList;
        this.menuItems = menuItemsDTOList;
        this.id = id;
        this.menuItemIngredien = menuItemIngredients;
        this.ingredients = ingredientsDTOList;
        this.menuItemAdditions = menuItemAdditions;
        this.menuItemOptionsTemplateAdditionsTypesDTOList = menuItemOptionsTemplateAdditionsTypesDTOList;
        this.detailsFragment = detailsFragment;
        this.itemListList = itemListList;
        this.hasCombo = hasCombo;
        this.hasAdditions = hasAdditions;
        this.canConfigureIngredients = canConfigureIngredients;
        this.canEditIngredients = canEditIngredients;
    }

    /**
     * viewType is not consulted: every section uses the expandable_item layout and a
     * ComboViewHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.expandable_item, parent, false);
        return   new ComboViewHolder(view);
    }

    /**
     * Binding runs in this order: header text and done styling, a SharedPreferences snapshot, then
     * branches that each replace the nested RecyclerView adapter; several branches can match the
     * same position, so the last matching one decides what the section lists.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ExpandableItemDTO item = itemList.get(position);

        // The shared check state, name and opened position are passed on each bind so the holder
        // can decide its own styling.
        if (holder instanceof ComboViewHolder) {
            ((ComboViewHolder) holder).bind(item,passchangeColor,names,currentPosition,itemList,position);
        }

        Context context = holder.itemView.getContext();

        // Rewritten on every bind: clear drops earlier keys, so after a scroll the file holds only
        // values from the most recently bound section.
        SharedPreferences preferences = context.getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();

        editor.clear();


        if (canEditIngredients) {
            // Example: with 4 sections, "3" is stored when ingredients can be edited and "4"
            // otherwise.
            editor.putString("positionDetailCombo", itemList.size() - 1 + "");
        }else{
            editor.putString("positionDetailCombo", itemList.size() + "");
        }

        // Header of the section bound last, not necessarily of the one the user opened.
        editor.putString("nameHeader", item.getHeader() + "");

        // apply writes to disk asynchronously; readers in the same process see the new values at
        // once.
        editor.apply();


        // Combo case: section 0 lists the options of menu item id, laid out horizontally, through
        // ExpandableVerticalAdapter.
        if (position == 0 && hasCombo) {
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);


            setOnClickListenerForImageView(holder,position);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);


            // Rebuilt from menuItemsOptions on every bind of section 0.
            List<MenuItemsDTO> menuItemsDTOS = createMenuItemsListExpandbleCombo(id, menuTypes, menuItems, menuItemsOptions);


            ExpandableVerticalAdapter expandableVerticalAdapter = new ExpandableVerticalAdapter(menuItemsDTOS, detailsFragment, 0, menuItemsOptions);
            // Check events from the options come back to onCheckChanged and onCheckName.
            expandableVerticalAdapter.setOnCheckChangedDelegate(this);

            recyclerView.setAdapter(expandableVerticalAdapter);

        }

        // Without a combo, section 0 shows the first group when additions are enabled.
        if (position == 0 && itemListList.size() >= 1 && !hasCombo && hasAdditions ) {

            List<MenuItemsDTO> menuItemsDTOS = itemListList.get(0);

            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder,position);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            ExpandableHorizontalAdapter horizontalAdapter = new ExpandableHorizontalAdapter(menuItemsDTOS, detailsFragment, position);
            horizontalAdapter.setOnCheckChangedDelegate(this);

            recyclerView.setAdapter(horizontalAdapter);
        }
        // Defaults to false when the key was never written, which lets the final branch run for
        // items with two groups.
        boolean isDeliverySelected = detailsFragment.getContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE)
                .getBoolean("deliverySelected", false);
        // Delivery case: groups map to sections without an offset, so position 1 shows group 1;
        // the position must stay below the group count.
        if (position > 0 && itemListList.size() >= 2 && !hasCombo && hasAdditions && isDeliverySelected && position < itemListList.size()) {

            List<MenuItemsDTO> menuItemsDTOS = itemListList.get(position);

            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder,position);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            ExpandableHorizontalAdapter horizontalAdapter = new ExpandableHorizontalAdapter(menuItemsDTOS, detailsFragment, position);
            horizontalAdapter.setOnCheckChangedDelegate(this);

            recyclerView.setAdapter(horizontalAdapter);
        }
        else if (position > 0 && position <= itemListList.size()) {

            List<MenuItemsDTO> menuItemsDTOS = itemListList.get(position - 1);

            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder,position);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            ExpandableHorizontalAdapter horizontalAdapter = new ExpandableHorizontalAdapter(menuItemsDTOS, detailsFragment, position);
            horizontalAdapter.setOnCheckChangedDelegate(this);

            recyclerView.setAdapter(horizontalAdapter);
        }


        // The section right after the last group lists ingredients; with 2 groups that is position
        // 3.
        if (position == itemListList.size() + 1) {
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            // Rebuilt from the ingredient links on each bind.
            List<MenuItemsDTO> menuItems = createMenuItemsListIngredients();

            ExpandableAdapterExtras expandableHorizontalAdapter = new ExpandableAdapterExtras(menuItems,detailsFragment,position);
            setOnClickListenerForImageView(holder,position);
            expandableHorizontalAdapter.setOnCheckChangedDelegate(this);
            recyclerView.setAdapter(expandableHorizontalAdapter);
            recyclerView.setAdapter(expandableHorizontalAdapter);
        }

        // With a single group and both ingredient flags, section 1 switches from group 0, set by
        // the shifted branch above, to the ingredient list.
        if (position == 1 && itemListList.size() == 1 && canConfigureIngredients && canEditIngredients) {
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            List<MenuItemsDTO> menuItems = createMenuItemsListIngredients();

            ExpandableAdapterExtras expandableHorizontalAdapter = new ExpandableAdapterExtras(menuItems,detailsFragment,position);
            setOnClickListenerForImageView(holder,position);
            expandableHorizontalAdapter.setOnCheckChangedDelegate(this);
            recyclerView.setAdapter(expandableHorizontalAdapter);
            recyclerView.setAdapter(expandableHorizontalAdapter);
        }

        // With a single group and neither flag, section 1 shows group 0, the same list the shifted
        // branch already set.
        if (position == 1 && itemListList.size() == 1 && !canConfigureIngredients && !canEditIngredients) {


            List<MenuItemsDTO> menuItemsDTOS = itemListList.get(0);

            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder,position);


            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            ExpandableHorizontalAdapter horizontalAdapter = new ExpandableHorizontalAdapter(menuItemsDTOS, detailsFragment, position);
            horizontalAdapter.setOnCheckChangedDelegate(this);

            recyclerView.setAdapter(horizontalAdapter);
        }

        else if (position == 0 && itemListList.size() == 0 && canConfigureIngredients && canEditIngredients) {
            // Reached only when the single-group case above did not match: with no groups at all,
            // section 0 is the ingredient list.
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            List<MenuItemsDTO> menuItems = createMenuItemsListIngredients();

            ExpandableAdapterExtras expandableHorizontalAdapter = new ExpandableAdapterExtras(menuItems,detailsFragment,position);
            setOnClickListenerForImageView(holder,position);
            expandableHorizontalAdapter.setOnCheckChangedDelegate(this);
            recyclerView.setAdapter(expandableHorizontalAdapter);
        }

        // Two groups without a combo: section 2 would otherwise keep group 1 from the shifted
        // branch; here it is replaced by the ingredient list when ingredients can be edited.
        if(position == 2 && itemListList.size() == 2 && !hasCombo && hasAdditions && canEditIngredients) {
            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            List<MenuItemsDTO> menuItems = createMenuItemsListIngredients();

            ExpandableAdapterExtras expandableHorizontalAdapter = new ExpandableAdapterExtras(menuItems,detailsFragment,position);
            setOnClickListenerForImageView(holder,position);
            expandableHorizontalAdapter.setOnCheckChangedDelegate(this);
            recyclerView.setAdapter(expandableHorizontalAdapter);
            recyclerView.setAdapter(expandableHorizontalAdapter);
        }

        // When the delivery flag is false and there are two groups, sections 0 and 1 show groups 0
        // and 1 directly, overriding the shifted group set at section 1.
        if (position >= 0 && itemListList.size() == 2 && !hasCombo && hasAdditions && !isDeliverySelected && position < itemListList.size()) {

            List<MenuItemsDTO> menuItemsDTOS = itemListList.get(position);

            RecyclerView recyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder,position);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false);
            recyclerView.setLayoutManager(linearLayoutManager);

            ExpandableHorizontalAdapter horizontalAdapter = new ExpandableHorizontalAdapter(menuItemsDTOS, detailsFragment, position);
            horizontalAdapter.setOnCheckChangedDelegate(this);

            recyclerView.setAdapter(horizontalAdapter);
        }


    }


    /**
     * Each call replaces the icon's listener, so repeated binds leave one listener per view. The
     * position is read from the holder at click time rather than from the position argument, so it
     * matches the row even after items move.
     */
    private void setOnClickListenerForImageView(RecyclerView.ViewHolder holder,int position) {
        ImageView iconImageViewExpanded = holder.itemView.findViewById(R.id.iconImageViewExpanded);
        LinearLayout expandableLayout = holder.itemView.findViewById(R.id.expandableLayout);


        iconImageViewExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int clickedPosition = holder.getAdapterPosition();

                // Verifica si el LinearLayout está visible antes de cambiar su visibilidad
                if (expandableLayout.getVisibility() == View.VISIBLE) {
                    // Collapsing leaves currentPosition unchanged, so a later check event still
                    // redraws the last opened section.
                    expandableLayout.setVisibility(View.GONE);
                } else {

                    // Opening a section makes it the target of later onCheckChanged and
                    // onCheckName redraws.
                    currentPosition = clickedPosition;
                    SharedPreferences prefs = detailsFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                    String valorRecuperado = prefs.getString("clave_string", "");

                    // Si está oculto, hazlo visible
                    expandableLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Only the section at currentPosition is rebound, and its bind applies the done styling when
     * isChecked is true; before any section is opened, bind skips styling because currentPosition
     * is -1.
     */
    @Override
    public void onCheckChanged(boolean isChecked) {
        passchangeColor = isChecked;
        notifyItemChanged(currentPosition);
        // Actualiza la interfaz de usuario según el nuevo estado
    }

    /**
     * The stored name appears in the sub header the next time the opened section is bound with
     * passchangeColor true.
     */
    @Override
    public void onCheckName(String name) {
        names = name;
        notifyItemChanged(currentPosition);
    }

    /**
     * Turns each option whose menu item id equals ExpandbleItemID into a row, keeping the order
     * the options arrive in; the base item found by id supplies the price to compare against.
     */
    private List<MenuItemsDTO> createMenuItemsListExpandbleCombo(String ExpandbleItemID, List<MenuTypeDTO> menuTypeDTOS, List<MenuItemsDTO> menuItemsDTOS, List<MenuItemOptionsDTO> menuItemOptionsDTOS) {

        List<MenuItemsDTO> menuItemsList = new ArrayList<>();

        // Primero, encontramos el idMenuItems en menuItems que coincida con el ExpandbleItemID
        MenuItemsDTO matchingMenuItem = findMenuItemById(ExpandbleItemID, menuItemsDTOS);

        // Verificar si existe algún registro en menuItemOptions con totemMenuItemId que coincida con ExpandbleItemID
        List<MenuItemOptionsDTO> matchingMenuItemOptions = new ArrayList<>();
        for (MenuItemOptionsDTO menuItemOption : menuItemOptionsDTOS) {
            if (menuItemOption.getTotemMenuItemId().equals(ExpandbleItemID)) {
                matchingMenuItemOptions.add(menuItemOption);
            }
        }

        // Crear un MenuItemsDTO desde cada MenuItemOptionsDTO que tenga el totemMenuItemId que coincida con ExpandbleItemID
        for (MenuItemOptionsDTO menuItemOption : matchingMenuItemOptions) {
            MenuItemsDTO menuItem = new MenuItemsDTO();
            menuItem.setName(menuItemOption.getName_es());
            // The option's image path is appended to the base image URL as is.
            menuItem.setImageUrl(BaseServiceGenerator.getBaseEcommerceImageUrl() + menuItemOption.getImageUrl());

            // Compare prices and set it to 0 (in the country currency) if they match
            if (menuItemOption.getPrice().equals(matchingMenuItem.getPrice())) {
                menuItem.setPrice(BaseServiceGenerator.getCountryCurrency() + "0");
            } else {
                menuItem.setPrice(BaseServiceGenerator.getCountryCurrency() + menuItemOption.getPrice());
            }


            menuItem.setArtCodigo(menuItemOption.getArt_codigo());
            menuItem.setId(menuItemOption.getId());
            // The option's menu item id is stored in the type id field of the row.
            menuItem.setTotemMenuTypeId(menuItemOption.getTotemMenuItemId());
            menuItem.setTotemTemplateAdditionsId(menuItemOption.getTotemTemplateAdditionsId());

            menuItemsList.add(menuItem);

        }

        return menuItemsList;
    }

    /**
     * Linear scan returning the first item with this id, or null when none matches.
     */
    private MenuItemsDTO findMenuItemById(String id, List<MenuItemsDTO> menuItemsDTOS) {
        for (MenuItemsDTO menuItem : menuItemsDTOS) {
            if (menuItem.getId().equals(id)) {
                return menuItem;
            }
        }
        return null;
    }

    /**
     * Builds the ingredient rows for menu item id: filter the links, sort them, then resolve each
     * link to its ingredient.
     */
    private List<MenuItemsDTO> createMenuItemsListIngredients() {
        List<MenuItemsDTO> menuItemsList = new ArrayList<>();

        // Primero, filtramos los elementos de menuItemIngredients que pertenecen al ID del elemento en menuItems seleccionado
        List<MenuItemIngredientDTO> filteredMenuItemIngredients = new ArrayList<>();
        for (MenuItemIngredientDTO menuItemIngredient : menuItemIngredien) {
            if (menuItemIngredient.getTotemMenuItemId().equals(id)) {
                filteredMenuItemIngredients.add(menuItemIngredient);
            }
        }

        // Sort the filtered list by onHeader first (true first), then by orderPosition
        Collections.sort(filteredMenuItemIngredients, new Comparator<MenuItemIngredientDTO>() {
            // Example: links (onHeader false, order 1), (true, 5), (true, 2) sort to (true, 2),
            // (true, 5), (false, 1); the arguments are swapped in the first comparison so true
            // sorts first.
            @Override
            public int compare(MenuItemIngredientDTO o1, MenuItemIngredientDTO o2) {
                // Compare by onHeader first
                int onHeaderComparison = Boolean.compare(o2.isOnHeader(), o1.isOnHeader());
                if (onHeaderComparison != 0) {
                    return onHeaderComparison;
                }
                // If onHeader is the same, compare by orderPosition
                return Integer.compare(o1.getOrderPosition(), o2.getOrderPosition());
            }
        });

        // Optional logging
        for (int i = 0; i < filteredMenuItemIngredients.size(); i++) {
            MenuItemIngredientDTO item = filteredMenuItemIngredients.get(i);
            // Logs each sorted link at debug level; it has no effect on the result.
            Log.d("ORDER POSITION", "Position for ingredient " + item.getTotemIngredientId() + ": " + item.getOrderPosition());
        }

        // Luego, encontramos los IngredientsDTO correspondientes en ingredients basados en TotemIngredientId
        for (int i = 0; i < filteredMenuItemIngredients.size(); i++) {
            MenuItemIngredientDTO menuItemIngredient = filteredMenuItemIngredients.get(i);
            String totemIngredientId = menuItemIngredient.getTotemIngredientId();
            // Links whose ingredient id is not found are dropped, so the list can be shorter than
            // the filtered links.
            IngredientsDTO ingredient = findIngredientById(totemIngredientId);

            if (ingredient != null) {
                // Backslashes in the stored path become forward slashes, so img\a.png joins the
                // base URL as img/a.png.
                String imageUrlIngredients = BaseServiceGenerator.getBaseEcommerceImageUrl() + ingredient.getImageUrl().replace("\\", "/");
                MenuItemsDTO menuItem = new MenuItemsDTO();
                menuItem.setName(ingredient.getNameEs());
                menuItem.setId(ingredient.getId());
                menuItem.setArtCodigo(ingredient.getArtCodigo());
                menuItem.setImageUrl(imageUrlIngredients);
                // The immovable flag and invoice name are carried into the row.
                menuItem.setImmovable(ingredient.isImmovable());
                menuItem.setDescription(ingredient.getNameInvoice());
                menuItemsList.add(menuItem);
            }
        }

        return menuItemsList;
    }

    /**
     * Linear scan returning the first ingredient with this id, or null when none matches.
     */
    private IngredientsDTO findIngredientById(String totemIngredientId) {
        for (IngredientsDTO ingredient : ingredients) {
            if (ingredient.getId().equals(totemIngredientId)) {
                return ingredient;
            }
        }
        return null;
    }


    /**
     * Section count comes only from itemList; group and ingredient sections appear only at
     * positions below this count.
     */
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Holds the views of one section and remembers their default text size and sub header
     * visibility so recycled rows can be reset.
     */
    public static class ComboViewHolder extends RecyclerView.ViewHolder {
        TextView headerTextView;
        TextView secondaryTitleTextView;
        LinearLayout expandableLayout;
        ImageView iconImageViewExpanded;
        TextView subHeaderTextView;
        private final float defaultSecondaryTextSize;
        private final int defaultSubHeaderVisibility;


        public ComboViewHolder(View itemView) {
            super(itemView);
            headerTextView = itemView.findViewById(R.id.headerTextView);
            secondaryTitleTextView = itemView.findViewById(R.id.secondaryTitleTextView);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            iconImageViewExpanded = itemView.findViewById(R.id.iconImageViewExpanded);
            subHeaderTextView =  itemView.findViewById(R.id.subHeaderTextView);
            // getTextSize returns pixels, which is why bind restores it with COMPLEX_UNIT_PX.
            defaultSecondaryTextSize = secondaryTitleTextView.getTextSize();
            defaultSubHeaderVisibility = subHeaderTextView.getVisibility();

        }

        @SuppressLint("SetTextI18n")
        public void bind(ExpandableItemDTO item,boolean passchangeColor, String names,int currentPosition,List<ExpandableItemDTO> itemList,int position) {
            headerTextView.setText(item.getHeader());


            secondaryTitleTextView.setText(item.getSecondaryTitle());
            secondaryTitleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultSecondaryTextSize);
            subHeaderTextView.setVisibility(defaultSubHeaderVisibility);

            // Background and colors are reset only inside this check, so before any section has
            // been opened rows keep the styling from the layout or a previous bind.
            if (currentPosition >= 0 && currentPosition < itemList.size()) {

                // Every section gets the grey style; then the one whose item equals the item at
                // currentPosition is restyled as done when passchangeColor is true.
                secondaryTitleTextView.setBackgroundResource(R.drawable.circular_border_background_grey);

                secondaryTitleTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack01));
                subHeaderTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite));

                ExpandableItemDTO expandableItemDTO = itemList.get(currentPosition);
                if (passchangeColor && item.equals(expandableItemDTO)){
                    secondaryTitleTextView.setBackgroundResource(R.drawable.custom_backgraound_item_added);
                    secondaryTitleTextView.setText("Listo");
                    // setTextSize without a unit uses sp, so this 10 is scaled, unlike the pixel
                    // default restored above.
                    secondaryTitleTextView.setTextSize(10);
                    subHeaderTextView.setVisibility(View.VISIBLE);
                    subHeaderTextView.setText(names);
                    secondaryTitleTextView.setTextColor(Color.WHITE);
                    subHeaderTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorGray));
                    // Marking a section done also collapses it.
                    expandableLayout.setVisibility(View.GONE);
                }
            }

        }
    }
    /**
     * Section 0 gets TYPE_COMBO_VERTICAL and all others TYPE_COMBO_HORIZONTAL; RecyclerView reuses
     * holders only within one type, even though both hold the same layout.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return TYPE_COMBO_VERTICAL;
        } else {
            return TYPE_COMBO_HORIZONTAL;
        }
    }

}
