/*
 * Builds the list of expandable sections shown while editing an order item, with every row
 * inflated from the same layout and bound by ComboViewHolder. For each position, onBindViewHolder
 * picks what fills that row's inner RecyclerView: combo options built from the menu item options,
 * one of the addition groups in itemListList, or an ingredient list built from the ingredient
 * records of the item id. The nested adapters report back through the OnCheckChangedDelegate
 * callbacks. Those callbacks store a flag and a name, then re-bind the row most recently opened
 * with its icon. Each bind reads the edit flag and the delivery flag from SharedPreferences and
 * writes the row count and header to another preferences file. ComboViewHolder then shows either
 * the "Listo" state with the chosen name or the names saved in originalData for that position.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.EditOrderFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outer adapter with one row per ExpandableItemDTO in itemList. It implements
 * OnCheckChangedDelegate so that every nested adapter it creates can pass this instance back its
 * check state and chosen name.
 */
public class ExpandableAdapterEditOrder extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnCheckChangedDelegate  {
    private ExpandableHorizontalAdapter horizontalAdapter;
    private ExpandableHorizontalAdapter expandableHorizontalAdapter;
    private List<ExpandableItemDTO> itemList;
    /**
     * Last name reported by onCheckName. It is passed to bind as the sub-header text of the row
     * that was opened.
     */
    public String names;
    private List<MenuTypeDTO> menuTypes;
    private List<MenuItemsDTO> menuItems;
    public boolean changeColorOK = false;
    private String id;
    private List<MenuItemIngredientDTO> menuItemIngredien;
    private List<IngredientsDTO> ingredients;
    private List<MenuItemAdditionsDTO> menuItemAdditions;
    private List<MenuItemOptionsDTO> menuItemsOptions;
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;
    /**
     * Addition groups, one inner list per section. Position 0 uses index 0, the delivery branch
     * uses index position, and the general branch maps positions 1..size to index position - 1.
     */
    private List<List<MenuItemsDTO>> itemListList;
    private EditOrderFragment editOrderFragment;
    /**
     * Adapter position of the section last opened with its icon, or -1 until one is opened. bind
     * only treats it as a row when it lies within the list, and the delegate callbacks re-bind
     * this position.
     */
    private int currentPosition = -1;
    private boolean hasAdditions;
    private boolean hasCombo;
    private boolean canConfigureIngredients;
    private boolean canEditIngredients;
    /**
     * This value and currentPositionFromShared are only handed on unchanged to the nested
     * adapters.
     */
    int positionItemInShared;
    int currentPositionFromShared;
    /**
     * Only getItemViewType returns these. onCreateViewHolder ignores the view type and inflates
     * the same layout for both.
     */
    private static final int TYPE_COMBO_VERTICAL = 0;
    private static final int TYPE_COMBO_HORIZONTAL = 1;
    /**
     * Set by onCheckChanged and passed to bind to decide whether the opened row shows the chosen
     * name.
     */
    public boolean passchangeColor = false;
    /**
     * Re-read from the "bool_edit" preferences file on every bind, so a change to that flag takes
     * effect on the next re-bind.
     */
    boolean boolEditCombo = false;
    /**
     * Saved combo choices. bind shows an entry's name on the row whose position equals the entry's
     * getCurrentPosition.
     */
    List<OrderItemDTO.ComboOption> originalData;


    /**
     * Keeps the given list references as they are, so changes made to those lists later show up on
     * the next bind. The boolean flags choose which branches of onBindViewHolder fill each row.
     */
    public ExpandableAdapterEditOrder(List<ExpandableItemDTO> itemList,
                                      String id,
                                      List<MenuItemOptionsDTO> menuItemsOptions,
                                      List<MenuTypeDTO> menuTypes,
                                      List<MenuItemsDTO> menuItems,
                                      List<MenuItemIngredientDTO> menuItemIngredien,
                                      List<IngredientsDTO> ingredients ,
                                      List<MenuItemAdditionsDTO> menuItemAdditions,
                                      List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                                      EditOrderFragment editOrderFragment,
                                      List<List<MenuItemsDTO>> itemListList,
                                      boolean hasCombo,
                                      boolean hasAdditions,
                                      boolean canConfigureIngredients,
                                      boolean canEditIngredients,int positionItemInShared, int currentPositionFromShared, List<OrderItemDTO.ComboOption> originalData) {
        this.itemList = itemList;
        this.menuItemsOptions = menuItemsOptions;
        this.menuTypes = menuTypes;
        this.menuItems = menuItems;
        this.id = id;
        this.menuItemIngredien = menuItemIngredien;
        this.ingredients = ingredients;
        this.menuItemAdditions = menuItemAdditions;
        this.menuItemOptionsTemplateAdditionsTypesDTOList = menuItemOptionsTemplateAdditionsTypesDTOList;
        this.editOrderFragment = editOrderFragment;
        this.itemListList = itemListList;
        this.hasCombo = hasCombo;
        this.hasAdditions = hasAdditions;
        this.canConfigureIngredients = canConfigureIngredients;
        this.canEditIngredients = canEditIngredients;
        this.positionItemInShared = positionItemInShared;
        this.currentPositionFromShared = currentPositionFromShared;
        this.originalData = originalData;

    }

    /**
     * Every view type gets the same expandable_item layout and a ComboViewHolder.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
           // Cargar el layout de expandable_item.xml
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_item, parent, false);
        return new ComboViewHolder(view); // Utilizar el ViewHolder ComboViewHolder para expandable_item

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // position must be below itemList.size(), which getItemCount guarantees for RecyclerView
        // calls.
        ExpandableItemDTO currentItem = itemList.get(position);

        // Needs the fragment to still have a context. A missing key reads as false, which sends
        // bind down its non-edit branch.
        SharedPreferences preferences = editOrderFragment.getContext().getSharedPreferences("bool_edit", Context.MODE_PRIVATE);
        boolEditCombo = preferences.getBoolean("bool_edit",false);

        Log.d("ZQZQ", "boolEditOrder " + boolEditCombo);
        // Verificar qué tipo de holder es
        if (holder instanceof ComboViewHolder) {
            ((ComboViewHolder) holder).bind(currentItem, passchangeColor, names, currentPosition, itemList,position,originalData,boolEditCombo);
        }

        // clear() wipes the earlier keys, so after each bind the file holds only the row count and
        // the header of the row bound most recently. The order in which RecyclerView binds rows
        // therefore decides which header is stored.
        SharedPreferences positionDetailCombo = holder.itemView.getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = positionDetailCombo.edit();
        editor.clear();
        editor.putString("positionDetailCombo", itemList.size()+"");
        editor.putString("nameHeader",""+currentItem.getHeader());
        editor.apply();


        // The combo section is row 0 only when hasCombo is set. Its inner list scrolls
        // horizontally and shows the options of the item id.
        if (position==0 && hasCombo) {
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.HORIZONTAL, false));
            List<MenuItemsDTO> nestedItems = createMenuItemsListExpandbleCombo(id, menuTypes, menuItems,menuItemsOptions);

            ExpandableVerticalAdapterEditOrder expandableVerticalAdapter = new ExpandableVerticalAdapterEditOrder(nestedItems, editOrderFragment, 0,menuItemsOptions,positionItemInShared,currentPositionFromShared,originalData);
            expandableVerticalAdapter.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableVerticalAdapter);
        }

        // Without a combo, row 0 shows the first addition group as a vertical list. The size check
        // keeps get(0) in range.
        if (position == 0 && itemListList.size() >= 1 && !hasCombo && hasAdditions) {
            List<MenuItemsDTO> nestedItems = itemListList.get(0);
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));

            ExpandableHorizontalAdapterEditOrder expandableHorizontalAdapter = new ExpandableHorizontalAdapterEditOrder
                    (nestedItems, editOrderFragment, position,positionItemInShared,currentPositionFromShared,originalData,position);
            expandableHorizontalAdapter.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableHorizontalAdapter);
        }

        // The delivery flag defaults to false and decides which index mapping the two blocks below
        // use for rows after 0.
        SharedPreferences preferences2 = editOrderFragment.getContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean deliverySelected = preferences2.getBoolean("deliverySelected", false);

        // These blocks are separate ifs, so when several of them match, the last setAdapter call
        // decides what the inner list shows. For example, with three groups a delivery row 2 gets
        // itemListList.get(2), while without delivery it falls to the else branch and gets get(1).
        // Row 0 matches neither branch.
        if (position > 0 && itemListList.size() >= 2 && !hasCombo && hasAdditions &&  deliverySelected && position < itemListList.size()) {
            List<MenuItemsDTO> nestedItems = itemListList.get(position);
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));

            ExpandableHorizontalAdapterEditOrder expandableHorizontalAdapter = new ExpandableHorizontalAdapterEditOrder(nestedItems, editOrderFragment, position,positionItemInShared,currentPositionFromShared,originalData,position);
            expandableHorizontalAdapter.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableHorizontalAdapter);
        } else if (position > 0 && position <= itemListList.size()) {
            List<MenuItemsDTO> nestedItems = itemListList.get(position - 1);
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));

            ExpandableHorizontalAdapterEditOrder expandableHorizontalAdapter = new ExpandableHorizontalAdapterEditOrder(nestedItems, editOrderFragment, position,positionItemInShared,currentPositionFromShared,originalData,position);
            expandableHorizontalAdapter.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableHorizontalAdapter);
        }

        // The row right after the addition groups holds the ingredients. For example, with two
        // groups that is row 3, and with no groups it is row 1.
        if (position == itemListList.size() + 1) {
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));
            List<MenuItemsDTO> nestedItems = createMenuItemsListIngredients();

            ExpandableAdapterExtrasEditOrder expandableAdapterIngredients = new ExpandableAdapterExtrasEditOrder(nestedItems, editOrderFragment, position,originalData);
            setOnClickListenerForImageView(holder, position);
            expandableAdapterIngredients.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableAdapterIngredients);
            innerRecyclerView.setAdapter(expandableAdapterIngredients);
        }

        // With exactly one group and both ingredient flags set, row 1 ends with the ingredient
        // list. It replaces the group 0 adapter the else branch above attached to the same row.
        if (position == 1 && itemListList.size() == 1 && canConfigureIngredients && canEditIngredients) {
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));
            List<MenuItemsDTO> nestedItems = createMenuItemsListIngredients();

            ExpandableAdapterExtrasEditOrder expandableAdapterIngredients = new ExpandableAdapterExtrasEditOrder(nestedItems, editOrderFragment, position,originalData);
            setOnClickListenerForImageView(holder, position);
            expandableAdapterIngredients.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableAdapterIngredients);
            innerRecyclerView.setAdapter(expandableAdapterIngredients);
        }


        // With one group and both ingredient flags off, row 1 gets group 0 again through a fresh
        // adapter. The else branch above had already attached the same list.
        if (position == 1 && itemListList.size() == 1 && !canConfigureIngredients && !canEditIngredients) {
            List<MenuItemsDTO> nestedItems = itemListList.get(0);
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));

            ExpandableHorizontalAdapterEditOrder expandableHorizontalAdapter = new ExpandableHorizontalAdapterEditOrder(nestedItems, editOrderFragment, position,positionItemInShared,currentPositionFromShared,originalData,position);
            expandableHorizontalAdapter.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableHorizontalAdapter);
        } else if (position == 0 && itemListList.size() == 0 && canConfigureIngredients && canEditIngredients) {
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));
            List<MenuItemsDTO> nestedItems = createMenuItemsListIngredients();

            ExpandableAdapterExtrasEditOrder expandableAdapterIngredients = new ExpandableAdapterExtrasEditOrder(nestedItems, editOrderFragment, position,originalData);
            setOnClickListenerForImageView(holder, position);
            expandableAdapterIngredients.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableAdapterIngredients);
        }

        // With two groups, no combo, additions and ingredient editing, row 2 ends with the
        // ingredient list in place of group 1 set by the else branch above. Row 3 (size + 1) is
        // still filled by the earlier ingredient block.
        if (position == 2 && itemListList.size() == 2 && !hasCombo && hasAdditions && canEditIngredients) {
            RecyclerView innerRecyclerView = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            innerRecyclerView.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), RecyclerView.VERTICAL, false));
            List<MenuItemsDTO> nestedItems = createMenuItemsListIngredients();

            ExpandableAdapterExtrasEditOrder expandableAdapterIngredients = new ExpandableAdapterExtrasEditOrder(nestedItems, editOrderFragment, position,originalData);
            setOnClickListenerForImageView(holder, position);
            expandableAdapterIngredients.setOnCheckChangedDelegate(this);
            innerRecyclerView.setAdapter(expandableAdapterIngredients);
        }

    }

    /**
     * setOnClickListener replaces any earlier listener, so re-binding a row does not stack
     * listeners. The position is read at click time through getAdapterPosition, so a row that has
     * moved reports its current index.
     */
    private void setOnClickListenerForImageView(RecyclerView.ViewHolder holder, int position) {
        ImageView iconImageView = holder.itemView.findViewById(R.id.iconImageViewExpanded);
        LinearLayout expandableLayout = holder.itemView.findViewById(R.id.expandableLayout);

        iconImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int currentPosition = holder.getAdapterPosition();
                // Collapsing a row leaves currentPosition unchanged. Only opening a row records
                // its position for the delegate callbacks and bind.
                if (expandableLayout.getVisibility() == View.VISIBLE) {
                    expandableLayout.setVisibility(View.GONE);
                } else {
                    ExpandableAdapterEditOrder.this.currentPosition = currentPosition;
                    SharedPreferences preferences2 = editOrderFragment.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                    preferences2.getString("clave_string", "");
                    expandableLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Stores the flag and re-binds only the row last opened. bind then uses the flag to show
     * "Listo" and the chosen name there.
     */
    @Override
    public void onCheckChanged(boolean changeColor) {
        // passchangeColor is one field for the whole adapter, so a later re-bind of another row
        // also sees the latest value.
        passchangeColor = changeColor;
        notifyItemChanged(currentPosition);
        }


    /**
     * Stores the name and re-binds the opened row so that bind writes it into the sub-header.
     */
    @Override
    public void onCheckName(String name) {
        names = name;
        notifyItemChanged(currentPosition);
    }

    //Se crea la lista de opciones de los combos
    private List<MenuItemsDTO> createMenuItemsListExpandbleCombo(String id, List<MenuTypeDTO> menuTypes, List<MenuItemsDTO> menuItems, List<MenuItemOptionsDTO> menuItemsOptions) {
        // Builds one display item per option whose getTotemMenuItemId equals id, keeping the
        // options in their list order.
        List<MenuItemsDTO> menuItemsList = new ArrayList<>();
        // The parent item's price string is the reference for the zero-price rule below. The
        // comparison is an exact string match, not a numeric one.
        MenuItemsDTO menuItemParent = findMenuItemById(id,menuItems);
        List<MenuItemOptionsDTO> options = new ArrayList<>();

        for (MenuItemOptionsDTO option : menuItemsOptions) {
            if (option.getTotemMenuItemId().equals(id)) {
                options.add(option);
            }
        }

        for (MenuItemOptionsDTO option : options) {
            MenuItemsDTO menuItem = new MenuItemsDTO();
            menuItem.setName(option.getName_es());
            // The image URL is the base URL joined directly to the option's relative image path.
            String baseUrl = BaseServiceGenerator.getBaseEcommerceImageUrl();
            menuItem.setImageUrl(baseUrl + option.getImageUrl());
            // An option whose price string equals the parent item's price is shown as 0 ("$0"). Any
            // other option shows its full price with the country currency in front, not the
            // difference. For example, with a parent price of "100", an option at "100" shows "$0"
            // and one at "120" shows the currency followed by "120".
            if (option.getPrice().equals(menuItemParent.getPrice())) {
                menuItem.setPrice(BaseServiceGenerator.getCountryCurrency() + "0");
            } else {
                String price = BaseServiceGenerator.getCountryCurrency() + option.getPrice();
                menuItem.setPrice(price);
            }
            // The option's own id and article code are carried over so the nested adapter can tell
            // which option was picked.
            menuItem.setArtCodigo(option.getArt_codigo());
            menuItem.setId(option.getId());
            menuItem.setTotemMenuTypeId(option.getTotemMenuItemId());
            menuItem.setTotemTemplateAdditionsId(option.getTotemTemplateAdditionsId());

            menuItemsList.add(menuItem);
        }

        return menuItemsList;
    }//Obtiene el menuItem por su id al que pertenece la opcion
    /**
     * Linear search that returns the first item whose id equals the given id, or null when none
     * matches.
     */
    private MenuItemsDTO findMenuItemById(String id, List<MenuItemsDTO> menuItems) {
        for (MenuItemsDTO menuItem : menuItems) {
            if (menuItem.getId().equals(id)) {
                return menuItem;
            }
        }
        return null;
    }

    //Se crea el listado de ingredientes
    private List<MenuItemsDTO> createMenuItemsListIngredients() {
        // Collects the ingredient links whose menu item id equals this adapter's id, then sorts
        // them and turns them into display items.
        List<MenuItemsDTO> menuItemsList = new ArrayList<>();
        List<MenuItemIngredientDTO> filteredMenuItemIngredients = new ArrayList<>();

        for (MenuItemIngredientDTO menuItemIngredient : menuItemIngredien) {
            if (menuItemIngredient.getTotemMenuItemId().equals(id)) {
                filteredMenuItemIngredients.add(menuItemIngredient);
            }
        }

        // Sorts on-header ingredients first, because the Boolean.compare arguments are swapped,
        // then by ascending orderPosition. For example, A(off header, 1), B(on header, 5) and C(on
        // header, 2) come out as C, B, A. Collections.sort is stable, so equal entries keep their
        // filtered order.
        Collections.sort(filteredMenuItemIngredients, (ingredient1, ingredient2) -> {
            int headerComparison = Boolean.compare(ingredient2.isOnHeader(), ingredient1.isOnHeader());
            if (headerComparison != 0) {
                return headerComparison;
            }
            return Integer.compare(ingredient1.getOrderPosition(), ingredient2.getOrderPosition());
        });

        // This loop only writes each ingredient id and its order position to the log after
        // sorting.
        for (int i = 0; i < filteredMenuItemIngredients.size(); i++) {
            MenuItemIngredientDTO menuItemIngredient = filteredMenuItemIngredients.get(i);
            int orderPosition = menuItemIngredient.getOrderPosition();
            Log.d("ORDER POSITION", "Position for ingredient " + menuItemIngredient.getTotemIngredientId() + ": " + orderPosition);
        }

        // A link whose ingredient id has no record in ingredients is skipped, so the result can be
        // shorter than the filtered list. The sorted order is kept.
        for (int i = 0; i < filteredMenuItemIngredients.size(); i++) {
            MenuItemIngredientDTO ingredient = filteredMenuItemIngredients.get(i);
            IngredientsDTO ingredients = findIngredientById(ingredient.getTotemIngredientId());
            if (ingredients != null) {
                String baseUrl = BaseServiceGenerator.getBaseEcommerceImageUrl();
                // Backslashes in the stored path become forward slashes before it is joined to the
                // base URL. For example, a path img\a.png becomes img/a.png.
                String imageUrl = baseUrl + ingredients.getImageUrl().replace("\\", "/");
                MenuItemsDTO menuItem = new MenuItemsDTO();
                menuItem.setName(ingredients.getNameEs());
                menuItem.setId(ingredients.getId());
                menuItem.setArtCodigo(ingredients.getArtCodigo());
                menuItem.setImageUrl(imageUrl);
                // The immovable flag and the invoice name (stored as the description) are carried
                // over for the nested adapter to use.
                menuItem.setImmovable(ingredients.isImmovable());
                menuItem.setDescription(ingredients.getNameInvoice());
                menuItemsList.add(menuItem);
            }
        }
        return menuItemsList;
    }
    //Obtener el ingrediente por la id para obtener sus propios datos
    private IngredientsDTO findIngredientById(String totemIngredientId) {
        // Linear search that returns the first ingredient whose id matches, or null when none
        // does.
        for (IngredientsDTO ingredient : ingredients) {
            if (ingredient.getId().equals(totemIngredientId)) {
                return ingredient;
            }
        }
        return null;
    }

    /**
     * One row per ExpandableItemDTO. The branches in onBindViewHolder may leave a row's inner list
     * without a new adapter when none of their conditions match.
     */
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Row 0 reports TYPE_COMBO_VERTICAL and every other row TYPE_COMBO_HORIZONTAL. The layout does
     * not depend on it, because onCreateViewHolder ignores the type.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return ExpandableAdapterEditOrder.TYPE_COMBO_VERTICAL;
        } else {
            return ExpandableAdapterEditOrder.TYPE_COMBO_HORIZONTAL;
        }
    }

    /**
     * Holds the views of one expandable_item row and applies the header, the "Listo" state and the
     * sub-header name.
     */
    public static class ComboViewHolder extends RecyclerView.ViewHolder {
        TextView headerTextView, secondaryTitleTextView, subHeaderTextView;
        LinearLayout expandableLayout;
        ImageView iconImageViewExpanded;

        public ComboViewHolder(View itemView) {
            super(itemView);
            headerTextView = itemView.findViewById(R.id.headerTextView);
            secondaryTitleTextView = itemView.findViewById(R.id.secondaryTitleTextView);
            expandableLayout = itemView.findViewById(R.id.expandableLayout);
            iconImageViewExpanded = itemView.findViewById(R.id.iconImageViewExpanded);
            subHeaderTextView = itemView.findViewById(R.id.subHeaderTextView);
        }
        /**
         * currentPosition is the adapter's opened row and position is this row's index. The checks
         * below run in order, and each one can overwrite the text and colours set by the previous
         * one.
         */
        public void bind(ExpandableItemDTO expandableItemDTO, boolean passchangeColor, String names, int currentPosition, List<ExpandableItemDTO> list, int position, List<OrderItemDTO.ComboOption> originalData, boolean boolEditCombo) {
            headerTextView.setText(expandableItemDTO.getHeader());
            secondaryTitleTextView.setText(expandableItemDTO.getSecondaryTitle());

            // These log calls only trace every header and the current position on each bind.
            for (ExpandableItemDTO dto : list){
                Log.d("ZQSZ","expandable item dto "+dto.getHeader());
            }
            Log.d("ZQSZ","expandable item dto "+currentPosition+" as");

            // In edit mode with an opened row inside the list, every row is first reset to the
            // grey style. Only the row equal to the opened row's item, by
            // ExpandableItemDTO.equals, switches to "Listo" and collapses, and only while
            // passchangeColor is true.
            if (boolEditCombo && (currentPosition > -1) && (currentPosition >= 0 && currentPosition < list.size())) {
                // La posición es válida para acceder a la lista
                secondaryTitleTextView.setBackgroundResource(R.drawable.circular_border_background_grey);
                secondaryTitleTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack01));
                subHeaderTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite));
                ExpandableItemDTO dtoList = list.get(currentPosition);
                if (passchangeColor && expandableItemDTO.equals(dtoList)) {
                    secondaryTitleTextView.setBackgroundResource(R.drawable.custom_backgraound_item_added);
                    secondaryTitleTextView.setText("Listo");
                    secondaryTitleTextView.setTextSize(10);
                    subHeaderTextView.setVisibility(View.VISIBLE);
                    subHeaderTextView.setText(names);
                    secondaryTitleTextView.setTextColor(Color.WHITE);
                    subHeaderTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack01));
                    expandableLayout.setVisibility(View.GONE);
                }
            }

            // Outside edit mode, every row shows "Listo" with the white text style and is
            // collapsed, whatever its position.
            if (!boolEditCombo){
                secondaryTitleTextView.setBackgroundResource(R.drawable.custom_backgraound_item_added);
                secondaryTitleTextView.setText("Listo");
                secondaryTitleTextView.setTextSize(10);
                subHeaderTextView.setVisibility(View.VISIBLE);
                subHeaderTextView.setText(names);
                secondaryTitleTextView.setTextColor(Color.WHITE);
                subHeaderTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack01));
                expandableLayout.setVisibility(View.GONE);
            }

            // The opened row shows the name from onCheckName while passchangeColor is true. Every
            // other row is cleared and then gets the name of each originalData entry whose
            // getCurrentPosition equals position, so when several entries match, the last
            // non-empty name is the one shown.
            if (passchangeColor && currentPosition == getAdapterPosition()) {
                subHeaderTextView.setText(names);
            } else {
                subHeaderTextView.setText("");
                for (int i = 0; i < originalData.size(); i++) {
                    OrderItemDTO.ComboOption item = originalData.get(i);
                    if (item.getCurrentPosition() == position) {
                        // An entry with an empty name leaves the text empty and only switches
                        // its colour to white.
                        if (item.getName().isEmpty()) {
                            subHeaderTextView.setTextColor(Color.WHITE);
                        } else {
                            subHeaderTextView.setText(item.getName());
                        }
                    }
                }

            }
        }
    }


}
