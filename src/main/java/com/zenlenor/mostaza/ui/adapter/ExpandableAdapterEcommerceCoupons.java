/*
 * Builds the expandable section list for one article in a coupon order detail screen. Each row
 * shows a header and, inside a collapsible area, a nested RecyclerView whose adapter is chosen
 * from the row position and the combo, additions and ingredient flags. Row 0 can list combo
 * options derived from menuItemsOptions, later rows list the prebuilt groups in itemListList, and
 * the row after the groups lists the article's sorted ingredients. Nested adapters call back
 * through OnCheckChangedDelegate, which stores the reported check state and name and rebinds the
 * row expanded last so it shows "Listo". Binding and expanding also write values into
 * SharedPreferences under keys tied to articlePosition.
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
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailsOrderCuponsFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCheckChangedDelegate so each nested adapter built in onBindViewHolder reports
 * selections back to this instance.
 */
public class ExpandableAdapterEcommerceCoupons extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements OnCheckChangedDelegate {

    /**
     * getItemViewType returns these, but onCreateViewHolder inflates the same layout for either
     * type; TYPE_COMBO_VERTICAL is also passed to the combo options adapter.
     */
    private static final int TYPE_COMBO_VERTICAL = 0;
    private static final int TYPE_COMBO_HORIZONTAL = 1;
    /**
     * Item id of the article, used to filter options by totemMenuItemId and ingredient links by
     * totemMenuItemId.
     */
    private String id;
    /**
     * One entry per visible row; its size is the row count and feeds the stored section count.
     */
    private List<ExpandableItemDTO> itemList;
    private List<ExpandableItemDTO> itemArticleList;
    private List<MenuTypeDTO> menuTypes;
    /**
     * Item to ingredient links; createMenuItemsListIngredients keeps those for id and orders them.
     */
    private List<MenuItemIngredientDTO> menuItemIngredien;
    private List<MenuItemsDTO> menuItems;
    private List<MenuItemOptionsDTO> menuItemsOptions;
    private List<MenuItemAdditionsDTO> menuItemAdditions;
    private List<IngredientsDTO> ingredients;
    private ExpandableHorizontalAdapter expandableHorizontalAdapter;
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;
    private DetailsOrderCuponsFragment detailsOrderCuponsFragment;
    /**
     * Prebuilt item groups; in the general case group k backs row k + 1, and its size decides
     * which row holds the ingredients.
     */
    private List<List<MenuItemsDTO>> itemListList;
    private ExpandableHorizontalAdapter horizontalAdapter;
    /**
     * These four flags, together with itemListList.size(), decide which nested adapter each row
     * receives.
     */
    private boolean hasCombo;
    private boolean hasAdditions;
    private boolean canEditIngredients;
    private boolean canConfigureIngredients;


    public boolean changeColorOK = false;
    /**
     * Adapter position of the row expanded most recently; -1 until the first expand, and bind
     * skips all badge styling while it is out of range.
     */
    private int currentPosition = -1;
    /**
     * Last check state reported by a nested adapter; bind receives it for every row but applies it
     * only to the row at currentPosition.
     */
    public boolean passchangeColor = false;
    /**
     * Last name reported through onCheckName, shown as the sub header of the completed row.
     */
    public String names;
    private String currentItemId;
    /**
     * Holder of the outer list row that owns this adapter; it is forwarded only to the combo
     * options adapter.
     */
    EcommerceCouponsAdapter.ViewHolder viewHolderAdapter;
    /**
     * Position of this article in the outer list; it suffixes preference keys and is passed to
     * nested adapters and ingredient items.
     */
    int articlePosition;

    /**
     * Keeps every passed list by reference, so changes the caller makes to them show up on the
     * next bind; nothing is computed here.
     */
    public ExpandableAdapterEcommerceCoupons(List<ExpandableItemDTO> itemList,String idItem,List<MenuItemOptionsDTO> menuItemsOption,
                                             List<MenuTypeDTO> menuTypesDto, List<MenuItemsDTO> menuItemsDto,
                                            List<MenuItemIngredientDTO> menuItemIngredienDto,List<IngredientsDTO> ingredientsDTOS,
                                             List<MenuItemAdditionsDTO> menuItemAdditionsDTOS,List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                                             DetailsOrderCuponsFragment detailsOrderCuponsFragment,List<List<MenuItemsDTO>> itemListList, boolean hasCombo,
                                             boolean hasAdditions,boolean canConfigureIngredients, boolean canEditIngredients, EcommerceCouponsAdapter.ViewHolder viewHolder1, int articlePosition) {
        this.itemList = itemList;
        this.menuItemsOptions = menuItemsOption;
        this.menuTypes=menuTypesDto;
        this.menuItems = menuItemsDto;
        this.id = idItem;
        this.menuItemIngredien=menuItemIngredienDto;
        this.ingredients=ingredientsDTOS;
        this.menuItemAdditions=menuItemAdditionsDTOS;
        this.menuItemOptionsTemplateAdditionsTypesDTOList=menuItemOptionsTemplateAdditionsTypesDTOList;
        this.detailsOrderCuponsFragment = detailsOrderCuponsFragment;
        this.itemListList = itemListList;
        this.hasCombo = hasCombo;
        this.hasAdditions = hasAdditions;
        this.canConfigureIngredients = canConfigureIngredients;
        this.canEditIngredients = canEditIngredients;
        this.viewHolderAdapter = viewHolder1;
        this.articlePosition = articlePosition;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The same expandable_item layout is used for every view type, so all rows are
        // ComboViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.expandable_item, parent, false);
        return new ComboViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ExpandableItemDTO currentItem = itemList.get(position);
        // Header, badge and sub header are set first; the nested list for the row is attached by
        // the blocks below.
        if (holder instanceof ComboViewHolder) {
            ((ComboViewHolder) holder).bind(currentItem, passchangeColor, names, currentPosition, itemList,position);
        }
        Log.e("current father "," "+articlePosition);
        Context context = holder.itemView.getContext();
        // Written on every bind of every row, so the stored values reflect whichever row was bound
        // last. Example: articlePosition 2 with 3 rows and canEditIngredients true stores "2"
        // under "positionDetailCombo2".
        SharedPreferences sharedPreferences = context.getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        String key = "positionDetailCombo"+articlePosition;
        // Stored as a string. Readers get how many sections need a choice; Ingredientes is optional.
        editor.putString(key, String.valueOf(canEditIngredients ? itemList.size() - 1 : itemList.size()));

        // Each bound row overwrites this key, so it holds the header of the row bound most
        // recently, not necessarily row 0.
        String key1 = "nameHeader"+articlePosition;
        editor.putString(key1, currentItem.getHeader());

        // apply() saves asynchronously; readers in the same process see the new values right away
        // through the in-memory preferences.
        editor.apply();

        // The blocks below are not exclusive: a later matching block replaces the adapter set by an earlier one.
        if (position == 0 && hasCombo) {
            RecyclerView recyclerViewCombosVertical = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            recyclerViewCombosVertical.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
            List<MenuItemsDTO> verticalMenuItems = createMenuItemsListExpandbleCombo(id, menuTypes, menuItems, menuItemsOptions);
            ExpandableVerticalCouponsInAppAdapter repeatedAdapter = new ExpandableVerticalCouponsInAppAdapter(verticalMenuItems,detailsOrderCuponsFragment, TYPE_COMBO_VERTICAL, menuItemsOptions,viewHolderAdapter,articlePosition);
            repeatedAdapter.setOnCheckChangedDelegate(this);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
        }
        // A single group with no combo but with additions: row 0 shows group 0.
        if (position == 0 && itemListList.size() == 1 && !hasCombo && hasAdditions) {
            List<MenuItemsDTO> menuItemsLists = itemListList.get(0);
            RecyclerView recyclerViewCombosVertical = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            recyclerViewCombosVertical.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            ExpandableHorizontalCouponsAdapter repeatedAdapter = new ExpandableHorizontalCouponsAdapter(menuItemsLists, detailsOrderCuponsFragment, position,articlePosition);
            repeatedAdapter.setOnCheckChangedDelegate(this);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
        }
        // General mapping: row p shows itemListList[p - 1]. Example: with two groups, rows 1 and 2
        // show groups 0 and 1, and row 3 is taken by the ingredients block below.
        if (position > 0 && position <= itemListList.size()) {
            int repeatedIndex = position - 1;
            List<MenuItemsDTO> menuItemsLists = itemListList.get(repeatedIndex);

            RecyclerView recyclerViewCombosVertical = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            recyclerViewCombosVertical.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));

            ExpandableHorizontalCouponsAdapter repeatedAdapter = new ExpandableHorizontalCouponsAdapter(menuItemsLists, detailsOrderCuponsFragment, position,articlePosition);
            repeatedAdapter.setOnCheckChangedDelegate(this);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
        }
        // The row right after the groups lists ingredients. Example: one group puts ingredients at
        // row 2, and no groups puts them at row 1.
        if (position == itemListList.size() + 1) {
            RecyclerView recyclerViewCombosVertical = holder.itemView.findViewById(R.id.recyclerViewComboPapas);

            recyclerViewCombosVertical.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            List<MenuItemsDTO> verticalMenuItems = createMenuItemsListIngredients();
            ExpandableAdapterExtrasCoupons repeatedAdapter = new ExpandableAdapterExtrasCoupons(verticalMenuItems,detailsOrderCuponsFragment);
            setOnClickListenerForImageView(holder, position);
            repeatedAdapter.setOnCheckChangedDelegate(this);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
        }
        // One group with both ingredient flags set: row 1 switches from group 0, set by the
        // general block, to the ingredient list.
        if (position == 1 && itemListList.size()==1 && canConfigureIngredients && canEditIngredients) {
            RecyclerView recyclerViewCombosVertical = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            recyclerViewCombosVertical.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            List<MenuItemsDTO> verticalMenuItems = createMenuItemsListIngredients();
            ExpandableAdapterExtrasCoupons repeatedAdapter = new ExpandableAdapterExtrasCoupons(verticalMenuItems,detailsOrderCuponsFragment);
            setOnClickListenerForImageView(holder, position);
            repeatedAdapter.setOnCheckChangedDelegate(this);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
        }
        // One group with both ingredient flags cleared: row 1 shows group 0, the same list the
        // general block already attached.
        if (position == 1 && itemListList.size() == 1 && !canConfigureIngredients && !canEditIngredients) {
            List<MenuItemsDTO> menuItemsLists = itemListList.get(0);
            RecyclerView recyclerViewCombosVertical = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);

            recyclerViewCombosVertical.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            ExpandableHorizontalCouponsAdapter repeatedAdapter = new ExpandableHorizontalCouponsAdapter(menuItemsLists, detailsOrderCuponsFragment, position,articlePosition);
            repeatedAdapter.setOnCheckChangedDelegate(this);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
        }
        else if(position==0 && itemListList.size()==0 && canConfigureIngredients && canEditIngredients ){
            RecyclerView recyclerViewCombosVertical = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            recyclerViewCombosVertical.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            List<MenuItemsDTO> verticalMenuItems = createMenuItemsListIngredients();
            ExpandableAdapterExtrasCoupons repeatedAdapter = new ExpandableAdapterExtrasCoupons(verticalMenuItems,detailsOrderCuponsFragment);
            setOnClickListenerForImageView(holder, position);
            repeatedAdapter.setOnCheckChangedDelegate(this);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
        }
        // Exactly two groups, no combo, with additions: row p shows itemListList[p] instead.
        // Example: row 1 ends up with group 1, replacing the group 0 list set by the general
        // block, and row 0 shows group 0.
        if (position >= 0 && position < itemListList.size() && itemListList.size() == 2 && !hasCombo && hasAdditions) {
            List<MenuItemsDTO> menuItemsLists = itemListList.get(position);
            RecyclerView recyclerViewCombosVertical = holder.itemView.findViewById(R.id.recyclerViewComboPapas);
            setOnClickListenerForImageView(holder, position);
            recyclerViewCombosVertical.setLayoutManager(new LinearLayoutManager(holder.itemView.getContext(), LinearLayoutManager.VERTICAL, false));
            ExpandableHorizontalCouponsAdapter repeatedAdapter = new ExpandableHorizontalCouponsAdapter(menuItemsLists, detailsOrderCuponsFragment, position,articlePosition);
            repeatedAdapter.setOnCheckChangedDelegate(this);
            recyclerViewCombosVertical.setAdapter(repeatedAdapter);
        }
    }

    /**
     * Replaces the icon's click listener on each bind. The position is read from the holder when
     * the click happens, so a recycled holder reports the row it currently shows, not the one it
     * was first bound to.
     */
    private void setOnClickListenerForImageView(RecyclerView.ViewHolder holder, int position) {
        ImageView iconImageViewExpanded = holder.itemView.findViewById(R.id.iconImageViewExpanded);
        LinearLayout expandableLayout = holder.itemView.findViewById(R.id.expandableLayout);
        iconImageViewExpanded.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires the fragment to be attached when the icon is clicked, since its context
                // opens the preferences.
                Context context = detailsOrderCuponsFragment.getContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences("currentArticlePosition", Context.MODE_PRIVATE);
                String jsonData = sharedPreferences.getString("currentArticlePosition", "[]");

                // After the loop this holds the value from the last array element: 0 for an empty
                // array, and -1 if that element lacks the key. It is only logged.
                int storedArticlePosition = 0;
                try {
                    JSONArray jsonArray = new JSONArray(jsonData);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        storedArticlePosition = jsonObject.optInt("currentArticlePosition", -1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Log.d("WEWE", "storedArticlePositiontoredArticlePosition " + storedArticlePosition);

                int currentPosition = holder.getAdapterPosition();
                // Collapsing leaves currentPosition unchanged, so later check callbacks still
                // rebind the row expanded last.
                if (expandableLayout.getVisibility() == View.VISIBLE) {
                    expandableLayout.setVisibility(View.GONE);
                } else {
                    ExpandableAdapterEcommerceCoupons.this.currentPosition = currentPosition;
                    // The file always ends up with a one-element array holding this article's
                    // position; earlier entries are replaced, not appended to.
                    JSONArray jsonArray = new JSONArray();
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("currentArticlePosition", articlePosition);
                        Log.d("WEWE", "storedArticlePosition " + articlePosition);
                    } catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                    jsonArray.put(jsonObject);

                    SharedPreferences.Editor editor = context.getSharedPreferences("currentArticlePosition", Context.MODE_PRIVATE).edit();
                    editor.putString("currentArticlePosition", jsonArray.toString());
                    editor.apply();

                    expandableLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Stores the state and rebinds only the row at currentPosition; bind then switches that row to
     * the "Listo" style when the state is true.
     */
    @Override
    public void onCheckChanged(boolean checkColorChange) {
            passchangeColor=checkColorChange;
            notifyItemChanged(currentPosition);
    }

    /**
     * Same rebind as onCheckChanged, so the new name appears as the sub header of the expanded
     * row.
     */
    @Override
    public void onCheckName(String nameIngredient) {
        names = nameIngredient;
        notifyItemChanged(currentPosition);
    }

    /**
     * Keeps the options whose totemMenuItemId equals artCodigo, in list order, and turns each into
     * a MenuItemsDTO with a full image URL and a price shown relative to the base item.
     */
    private List<MenuItemsDTO> createMenuItemsListExpandbleCombo(String artCodigo, List<MenuTypeDTO> menuTypeList, List<MenuItemsDTO> menuItems, List<MenuItemOptionsDTO> menuItemOptionsList) {
        List<MenuItemsDTO> menuItemsList = new ArrayList<>();

        // Looked up once, because every matched option compares its price with this item's price.
        MenuItemsDTO itemMenuItem = findMenuItemById(artCodigo, menuItems);
        List<MenuItemOptionsDTO> filteredItems = new ArrayList<>();
        for (MenuItemOptionsDTO menuItemOption : menuItemOptionsList) {
            if (menuItemOption.getTotemMenuItemId().equals(artCodigo)) {
                filteredItems.add(menuItemOption);
            }
        }

        for (MenuItemOptionsDTO menuItemOptions : filteredItems) {
            MenuItemsDTO menuItem = new MenuItemsDTO();
            menuItem.setName(menuItemOptions.getName_es());
            menuItem.setImageUrl(BaseServiceGenerator.getBaseEcommerceImageUrl() + menuItemOptions.getImageUrl());
            // Matching the base item's price means no surcharge, so 0 in the country currency is
            // shown. For example, base "100" and option "100" give "$0", while option "120" gives the currency prefix
            // plus "120". This compares strings, so "100" and "100.0" count as different. It
            // requires menuItems to contain an item whose id equals artCodigo whenever an option
            // matched.
            if(menuItemOptions.getPrice().equals(itemMenuItem.getPrice())){
                menuItem.setPrice(BaseServiceGenerator.getCountryCurrency() + "0");
            }else{
                menuItem.setPrice(BaseServiceGenerator.getCountryCurrency() + menuItemOptions.getPrice());
            }
            menuItem.setArtCodigo(menuItemOptions.getArt_codigo());
            menuItem.setId(menuItemOptions.getId());
            // The option's parent item id is copied here, so consumers get the article id through
            // totemMenuTypeId.
            menuItem.setTotemMenuTypeId(menuItemOptions.getTotemMenuItemId());
            menuItem.setTotemTemplateAdditionsId(menuItemOptions.getTotemTemplateAdditionsId());
            menuItemsList.add(menuItem);
        }

        return menuItemsList;
    }
    /**
     * Linear scan by id; returns the first match, or null when no item has that id.
     */
    private MenuItemsDTO findMenuItemById(String artCodigo, List<MenuItemsDTO> menuItemsList) {
        for (MenuItemsDTO menuItem : menuItemsList) {
            if (menuItem.getId().equals(artCodigo)) {
                return menuItem;
            }
        }
        return null;
    }
    /**
     * Keeps the ingredient links for id, orders them, resolves each to its IngredientsDTO, and
     * wraps the result for ExpandableAdapterExtrasCoupons; links whose ingredient is not found are
     * skipped.
     */
    private List<MenuItemsDTO> createMenuItemsListIngredients() {
        List<MenuItemsDTO> menuItemsList = new ArrayList<>();
        List<MenuItemIngredientDTO> menuItemIngredientDTOList = new ArrayList<>();

        for(MenuItemIngredientDTO menuItemIngredientDTO: menuItemIngredien){
            if(menuItemIngredientDTO.getTotemMenuItemId().equals(id)){
                menuItemIngredientDTOList.add(menuItemIngredientDTO);
            }
        }
        Collections.sort(menuItemIngredientDTOList, new Comparator<MenuItemIngredientDTO>() {
            @Override
            public int compare(MenuItemIngredientDTO o1, MenuItemIngredientDTO o2) {
                // Arguments are swapped, so header ingredients sort first. Example: (onHeader
                // true, position 5) comes before (false, 1), and within the same group position 2
                // comes before 3. Collections.sort is stable, so equal keys keep their filtered
                // order.
                int headerCompare = Boolean.compare(o2.isOnHeader(), o1.isOnHeader());
                if (headerCompare != 0) {
                    return headerCompare;
                }
                return Integer.compare(o1.getOrderPosition(), o2.getOrderPosition());
            }
        });
        // Logging only; it prints the final order.
        for (int i = 0; i < menuItemIngredientDTOList.size(); i++) {
            MenuItemIngredientDTO item = menuItemIngredientDTOList.get(i);
            Log.d("ORDER POSITION", "Position for ingredient " + item.getTotemIngredientId() + ": " + item.getOrderPosition());
        }
        for (int b = 0; b < menuItemIngredientDTOList.size(); b++) {
            MenuItemIngredientDTO menuItemIngredientDTO = menuItemIngredientDTOList.get(b);
            String ingredientId = menuItemIngredientDTO.getTotemIngredientId();
            IngredientsDTO itemIngredientsDTO = findIngredientById(ingredientId);

            if(itemIngredientsDTO!=null){
                // Backslashes become forward slashes so the path can be appended to the base URL.
                // For example, "img\\a.png" becomes "img/a.png".
                String modifiedImagePath = itemIngredientsDTO.getImageUrl().replace("\\", "/");
                String baseUrl = BaseServiceGenerator.getBaseEcommerceImageUrl();
                String url = baseUrl + modifiedImagePath;
                MenuItemsDTO menuItem = new MenuItemsDTO();
                menuItem.setName(itemIngredientsDTO.getNameEs());
                menuItem.setId(itemIngredientsDTO.getId());
                menuItem.setArtCodigo(itemIngredientsDTO.getArtCodigo());
                menuItem.setImageUrl(url);
                menuItem.setImmovable(itemIngredientsDTO.isImmovable());
                menuItem.setDescription(itemIngredientsDTO.getNameInvoice());
                menuItem.setCurrentPositionFatherAdapter(itemList.size() - 1); // the ingredients row is the last
                // Lets the nested ingredient row address this article within the outer list.
                menuItem.setCurrentPositionFatherArticleAdapter(articlePosition);
                menuItemsList.add(menuItem);
            }
        }
        return menuItemsList;
    }
    /**
     * Linear scan of ingredients by id; returns the first match, or null, which makes the caller
     * skip that link.
     */
    private IngredientsDTO findIngredientById(String artCodigo) {
        for (IngredientsDTO ingredientsDTO : ingredients) {
            if (ingredientsDTO.getId().equals(artCodigo)) {
                return ingredientsDTO;
            }
        }
        return null;
    }

    /**
     * Rows past itemListList.size() + 1 that match no branch get the header but no nested list.
     */
    @Override
    public int getItemCount() {
        return itemList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return (position == 0) ? TYPE_COMBO_VERTICAL : TYPE_COMBO_HORIZONTAL;
    }

    /**
     * Caches the row's views once per holder so bind does not search the tree again.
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
         * Header and title are reset on every bind. Badge styling runs only when currentPosition
         * is a valid index: every row is reset to the grey badge, and then each row whose item
         * equals the item at currentPosition switches to the completed style.
         */
        public void bind(ExpandableItemDTO currentItem, boolean passchangeColor, String nameExtra, int currentPosition,
                         List<ExpandableItemDTO> itemList,int position) {
            headerTextView.setText(currentItem.getHeader());
            secondaryTitleTextView.setText(currentItem.getSecondaryTitle());

            if (currentPosition >= 0 && currentPosition < itemList.size()) {
                secondaryTitleTextView.setBackgroundResource(R.drawable.circular_border_background_grey);
                secondaryTitleTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack01));

                ExpandableItemDTO clickedItem = itemList.get(currentPosition);
                subHeaderTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorWhite));

                // Completed state: shows "Listo", reveals the reported name below the header, and
                // collapses the row.
                if (passchangeColor && currentItem.equals(clickedItem)) {
                    secondaryTitleTextView.setBackgroundResource(R.drawable.custom_backgraound_item_added);
                    secondaryTitleTextView.setText("Listo");
                    // setTextSize with one argument uses scaled pixels.
                    secondaryTitleTextView.setTextSize(10);
                    subHeaderTextView.setVisibility(View.VISIBLE);
                    subHeaderTextView.setText(nameExtra);
                    secondaryTitleTextView.setTextColor(Color.WHITE);
                    subHeaderTextView.setTextColor(itemView.getContext().getResources().getColor(R.color.colorBlack01));
                    expandableLayout.setVisibility(View.GONE);
                }
            }
        }
    }
}
