/*
 * Shows a list of coupon articles, one row per article name, each holding its own nested list of
 * expandable sections built by ExpandableAdapterEcommerceCoupons. For each row the holder looks up
 * the menu item whose article code matches the row's id. It then builds sections for a combo, for
 * each group of additions, and for ingredients, and pairs each additions group with a list of
 * additions converted to MenuItemsDTO. Every bind creates a fresh boolean LiveData. Once that
 * LiveData is set to true, the sections are rebuilt from a size template stored in
 * SharedPreferences, the nested adapter is notified and the fragment's add button is reset. When
 * an item has no additions, its stored combo position is removed from preferences and the fragment
 * recalculates its button colour.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows are driven by articleNames, while id is read at the same position, so id needs at least as
 * many entries as articleNames.
 */
public class EcommerceCouponsAdapter extends RecyclerView.Adapter<EcommerceCouponsAdapter.ViewHolder>{
    private Context context;
    private List<String> articleNames;
    /**
     * Article codes, matched against MenuItemsDTO.getArtCodigo() when a holder looks up its menu
     * item.
     */
    private List<String> id;
    public boolean changeColorOK = false;
    private List<MenuItemOptionsDTO> menuItemsOptions;
    private List<MenuTypeDTO> menuTypes;
    private List<MenuItemsDTO> menuItems;
    private List<MenuItemIngredientDTO> menuItemIngredien;
    private List<IngredientsDTO> ingredients;
    private List<MenuItemAdditionsDTO> menuItemAdditions;
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;
    /**
     * The two fragment references have different jobs in the holder. detailsOrderCuponsFragment
     * supplies the lifecycle owner and the button colour update, and fragment receives
     * resetConfigurationAddbutton().
     */
    private DetailsOrderCuponsFragment detailsOrderCuponsFragment;
    private List<List<MenuItemsDTO>> itemListList;
    /**
     * This adapter-level list is separate from each holder's own itemList, and onBindViewHolder
     * only clears it.
     */
    List<ExpandableItemDTO> itemList = new ArrayList<>();

    private DetailsOrderCuponsFragment fragment;

    /**
     * These stay false here; each holder works out its own flags from the menu item it shows.
     */
    private boolean hasCombo = false;
    private boolean hasAdditions = false;
    private boolean canConfigureIngredients = false;
    private boolean canEditIngredients = false;


    /**
     * Stores the given lists as they are and builds nothing; all list work happens per row in the
     * ViewHolder.
     */
    public EcommerceCouponsAdapter(Context context, List<String> articleNames,List<String> id, List<MenuItemOptionsDTO> menuItemsOptions,
                                   List<MenuTypeDTO> menuTypes,List<MenuItemsDTO> menuItems,List<MenuItemIngredientDTO> menuItemIngredients,
                                   List<IngredientsDTO> ingredients , List<MenuItemAdditionsDTO> menuItemAdditionsa,
                                   List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTO,
                                   DetailsOrderCuponsFragment detailsOrderCuponsFragment, List<List<MenuItemsDTO>> itemListList,
                                   DetailsOrderCuponsFragment fragment ) {
        this.context = context;
        this.articleNames = articleNames;
        this.menuItemsOptions = menuItemsOptions;
        this.menuTypes = menuTypes;
        this.menuItems = menuItems;
        this.id = id;
        this.menuItemIngredien = menuItemIngredients;
        this.ingredients = ingredients;
        this.menuItemAdditions = menuItemAdditionsa;
        this.menuItemOptionsTemplateAdditionsTypesDTOList = menuItemOptionsTemplateAdditionsTypesDTO;
        this.detailsOrderCuponsFragment = detailsOrderCuponsFragment;
        this.itemListList = itemListList;
        this.hasCombo = false;
        this.hasAdditions = false;
        this.canConfigureIngredients = false;
        this.canEditIngredients = false;
        this.fragment = fragment;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_ecommerce_cupons, parent, false);
        // Every holder gets the same shared source lists, plus this adapter and both fragment
        // references.
        return new ViewHolder(view, context, articleNames,id,menuItemsOptions,menuTypes,menuItems,menuItemIngredien,ingredients,menuItemAdditions,menuItemOptionsTemplateAdditionsTypesDTOList,detailsOrderCuponsFragment,itemListList,this,fragment);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

        // Clears the adapter's list, not the holder's; the holder rebuilds its own sections in
        // bind.
        itemList.clear();
        // Obtener el nombre del artículo para la posición actual
        String articleName = articleNames.get(position);

        // Establecer el nombre del artículo en el TextView del ViewHolder
        holder.articleNameTextView.setText(articleName);

        // Binding rebuilds the whole nested section list and replaces the nested adapter, so a
        // recycled holder shows nothing from its earlier position.
        holder.bind(position);
    }


    @Override
    public int getItemCount() {
        // The row count comes from articleNames alone; a shorter id list makes id.get(position) in
        // bind throw IndexOutOfBoundsException.
        return articleNames.size();
    }

    /**
     * A row holder that owns its nested RecyclerView, its section list, its additions lists and
     * the flags that describe the current item.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView articleNameTextView;
        public boolean changeColorOK = false;
        /**
         * Section list for the nested adapter. Both builders clear and refill this same object and
         * return it, so the nested adapter is given this instance.
         */
        List<ExpandableItemDTO> itemList = new ArrayList<>();

        RecyclerView recyclerView;
        /**
         * Replaced on every bind; setSizeSelected and getSizeSelected work on whichever instance
         * the last bind created.
         */
        private MutableLiveData<Boolean> sizeSelected;

        /**
         * Set from the matched item's id by createExpandableItemList before the nested adapter is
         * built; if no item matches, it keeps its previous value.
         */
        String itemId;

        private Context context;
        private List<String> articleNames;
        private List<MenuItemOptionsDTO> menuItemsOptions;
        private List<MenuTypeDTO> menuTypes;
        private List<MenuItemsDTO> menuItems;
        private List<MenuItemIngredientDTO> menuItemIngredien;
        private List<IngredientsDTO> ingredients;
        private List<MenuItemAdditionsDTO> menuItemAdditions;
        private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;
        private DetailsOrderCuponsFragment detailsOrderCuponsFragment;
        private List<List<MenuItemsDTO>> itemListList;
        private List<String> id;
        private boolean hasCombo = false;
        private boolean hasAdditions = false;
        private boolean canConfigureIngredients = false;
        private boolean canEditIngredients = false;
        private int adapterPosition;

        /**
         * Recreated on each bind, so the observer always notifies the adapter built for the
         * current position.
         */
        private ExpandableAdapterEcommerceCoupons expandableAdapter = null;

        private EcommerceCouponsAdapter adapter = null;

        private DetailsOrderCuponsFragment fragment;


        public ViewHolder(View itemView, Context context, List<String> articleNames, List<String> id,
                List<MenuItemOptionsDTO> menuItemsOptions, List<MenuTypeDTO> menuTypes, List<MenuItemsDTO> menuItems,
                List<MenuItemIngredientDTO> menuItemIngredien, List<IngredientsDTO> ingredients,
                List<MenuItemAdditionsDTO> menuItemAdditions, List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                DetailsOrderCuponsFragment detailsOrderCuponsFragment, List<List<MenuItemsDTO>> itemListList, EcommerceCouponsAdapter adapter,
                DetailsOrderCuponsFragment fragment) {
            super(itemView);
            // Title view for the row; the adapter fills it in before calling bind.
            articleNameTextView = itemView.findViewById(R.id.titleEcommerceCoupons);
            this.context = context;
            this.articleNames = articleNames;
            this.menuItemsOptions = menuItemsOptions;
            this.menuTypes = menuTypes;
            this.menuItems = menuItems;
            this.id = id;
            this.menuItemIngredien = menuItemIngredien;
            this.ingredients = ingredients;
            this.menuItemAdditions = menuItemAdditions;
            this.menuItemOptionsTemplateAdditionsTypesDTOList = menuItemOptionsTemplateAdditionsTypesDTOList;
            this.detailsOrderCuponsFragment = detailsOrderCuponsFragment;
            // The itemListList argument is not stored, so each holder has its own additions lists.
            this.itemListList = new ArrayList<>();
            this.hasCombo = hasCombo;
            this.hasAdditions = hasAdditions;
            this.canConfigureIngredients = canConfigureIngredients;
            this.canEditIngredients = canEditIngredients;
            this.adapter = adapter;
            this.adapterPosition = adapterPosition;
            this.fragment = fragment;

        }

        /**
         * Order matters: the new LiveData must exist before the nested adapter is built, because
         * the holder passes itself to that adapter, and it must exist before observe is called on
         * it.
         */
        public void bind(int position) {

            // Detaches the previous LiveData's observers from the activity lifecycle before the
            // field is replaced, so a recycled holder keeps no registration for an earlier row.
            if (sizeSelected != null) {
                sizeSelected.removeObservers(detailsOrderCuponsFragment.requireActivity());
            }
            sizeSelected = new MutableLiveData<>();
            // The initial false is delivered to the observer once it becomes active, and it is
            // ignored because only true triggers a rebuild.
            sizeSelected.setValue(false);
            createExpandableAdapter(id.get(position), menuItems, menuTypes,menuItemsOptions,menuItemIngredien, ingredients, menuItemOptionsTemplateAdditionsTypesDTOList,menuItemAdditions,this.itemView,position);


            // The activity is the lifecycle owner, so the observer lives as long as the activity,
            // not the fragment.
            getSizeSelected().observe(detailsOrderCuponsFragment.requireActivity(), new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    // NO_POSITION means the holder is no longer tied to a row, and the rebuild is
                    // skipped.
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        if(aBoolean){

                            // itemListList holds this row's additions only. The lists are cleared and
                            // refilled before the nested adapter is notified, and only after that
                            // is the fragment's add button reset.
                            itemListList.clear();
                            itemList.clear();
                            // Uses the current adapter position rather than the bound position, so
                            // the id is read for the row the holder shows now.
                            createExpandableItemList1(id.get(getAdapterPosition()), menuItems, menuItemsOptions,menuItemIngredien,ingredients,menuItemOptionsTemplateAdditionsTypesDTOList,menuItemAdditions, aBoolean);
                            expandableAdapter.notifyDataSetChanged();
                            fragment.resetConfigurationAddbutton();

                        }
                    }
                }
            });
        }

        /**
         * Builds the sections first, because that step sets itemId and the four flags that the
         * nested adapter's constructor reads. It also installs a new LinearLayoutManager and
         * adapter on every bind; i is the row position given to the nested adapter.
         */
        public void createExpandableAdapter(String id, List<MenuItemsDTO> menuItems, List<MenuTypeDTO> menuTypes, List<MenuItemOptionsDTO> menuItemsOptions, List<MenuItemIngredientDTO> menuItemIngredientDTOS, List<IngredientsDTO> ingredientsDTOS, List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTO,List<MenuItemAdditionsDTO> menuItemAdditionsDTOS, View view, int i) {
            // Crear una lista de dónde obtendrás tus datos
            List<ExpandableItemDTO> myDataList = createExpandableItemList(id, menuItems,menuItemsOptions,menuItemIngredientDTOS,ingredientsDTOS,menuItemOptionsTemplateAdditionsTypesDTO, menuItemAdditionsDTOS);

            // Configurar el RecyclerView y el ExpandableAdapter

            recyclerView = view.findViewById(R.id.cuoponsAdapter);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));

            // When hasCombo is true, the canConfigureIngredients and canEditIngredients values
            // passed here are the ones this holder last stored, because the initial builder does
            // not reassign them for combos.
            expandableAdapter = new ExpandableAdapterEcommerceCoupons(myDataList, itemId, menuItemsOptions,menuTypes,menuItems,menuItemIngredientDTOS,ingredientsDTOS,menuItemAdditionsDTOS,menuItemOptionsTemplateAdditionsTypesDTO ,detailsOrderCuponsFragment,itemListList,hasCombo, hasAdditions,canConfigureIngredients,canEditIngredients,this,i);
            recyclerView.setAdapter(expandableAdapter);
        }

        /**
         * Size-change rebuild. It differs from the initial builder in two ways: the template id
         * can be overridden by a stored size selection, and combo items also get additions and
         * ingredient sections. If no item matches the id, both lists are left empty and the flags
         * are unchanged.
         */
        public List<ExpandableItemDTO> createExpandableItemList1(String id, List<MenuItemsDTO> menuItems, List<MenuItemOptionsDTO> menuItemsOptions, List<MenuItemIngredientDTO> menuItemIngredientDTOS, List<IngredientsDTO> ingredientsDTOS, List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTO,List<MenuItemAdditionsDTO> menuItemAdditionsDTOS, boolean aBoolean) {
            itemList.clear();
            itemListList.clear();

            String totemTemplateAdditionsId ;

            MenuItemsDTO selectedItem = findMenuItemById(id, menuItems);



            if (selectedItem != null) {
                hasCombo = selectedItem.isHasOptions();
                // Starts from the item's own template id; a stored size entry may replace it.
                totemTemplateAdditionsId = selectedItem.getTotemTemplateAdditionsId();

                SharedPreferences sharedPref = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                // With the default "[]", a missing key gives an empty array and the item's own
                // template id is kept.
                String jsonString = sharedPref.getString("clave_string","[]");

                try {
                    JSONArray jsonArray = new JSONArray(jsonString);
                    // Later matches win. With two entries of type "size" and template ids A and
                    // then B, the result is B. An entry without a "type" key throws JSONException
                    // and ends the loop, keeping whatever id was found so far.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String desiredType = "size";
                        if (jsonObject.getString("type").equals(desiredType)) {
                            totemTemplateAdditionsId = jsonObject.getString("totemTemplateAdditionsId");
                        }
                    }
                } catch (JSONException e) {
                    // On a parse error the rebuild goes on with the id chosen so far.
                    e.printStackTrace();
                }

                canConfigureIngredients = selectedItem.isCanConfigureIngredients();
                canEditIngredients = selectedItem.isCanEditIngredients();

                if (hasCombo) {
                    // The combo section, kind 0, is always first when present. With it at itemList
                    // index 0, the additions section at itemList index 1 pairs with itemListList
                    // index 0.
                    ExpandableItemDTO comboItem = new ExpandableItemDTO("Combo",  "Obligatorio", 0);
                    itemList.add(comboItem);
                }

                hasAdditions = selectedItem.isHasAdditions();
                if (hasAdditions) {

                    String style;

                    // Adds one section per template-additions type whose template id matches, in
                    // list order, and one matching additions list to itemListList.
                    for (MenuItemOptionsTemplateAdditionsTypesDTO option : menuItemOptionsTemplateAdditionsTypesDTO) {
                        if(option.getTotemTemplateAdditionsId().equals(totemTemplateAdditionsId)){
                            String title = option.getName();

                            List<MenuItemsDTO> additionsList = new ArrayList<>();

                            for(MenuItemAdditionsDTO menuAdditions : menuItemAdditionsDTOS){
                                if(menuAdditions.getTotemAdditionTypeId().equals(option.getTotemAdditionTypeId())){

                                    MenuItemsDTO menuItemsDTO = new MenuItemsDTO();
                                    menuItemsDTO.setId(menuAdditions.getId());
                                    menuItemsDTO.setArtCodigo(menuAdditions.getArtCodigo());
                                    menuItemsDTO.setName(menuAdditions.getNameEs());
                                    menuItemsDTO.setPrice(""+menuAdditions.getPrice());
                                    // Joins the image base URL with the addition's path, turning
                                    // backslashes into slashes, so img\a.png becomes img/a.png.
                                    String url = BaseServiceGenerator.getBaseEcommerceImageUrl() + menuAdditions.getImageUrl().replace("\\", "/");
                                    menuItemsDTO.setImageUrl(url);
                                    additionsList.add(menuItemsDTO);
                                }
                            }
                            // The list is added even when no addition matched, so sections and
                            // additions lists stay paired one to one.
                            itemListList.add(additionsList);

                            // "Extras" gives Opcional, "Extra crema" gives Obligatorio because it
                            // contains crema, and "Salsas" gives Obligatorio.
                            if (title.toLowerCase().contains("extra") && !(title.toLowerCase().contains("crema"))){
                                style = "Opcional";
                            }else {
                                style = "Obligatorio";
                            }

                            ExpandableItemDTO additionsItem = new ExpandableItemDTO(title, style, 1);
                            itemList.add(additionsItem);
                        }
                    }
                }

                // The ingredients section, kind 3, appears only when both ingredient flags are
                // true.
                if (canConfigureIngredients) {
                    if (canEditIngredients) {
                        ExpandableItemDTO ingredientsItem = new ExpandableItemDTO("Ingredientes", "Opcional", 3);
                        itemList.add(ingredientsItem);
                    }
                }
                // With no additions, the stored combo position for this item's index is removed in
                // two cases: both ingredient flags are false, or both are true. With exactly one
                // flag true, neither branch runs.
                if (!hasAdditions && !canConfigureIngredients && !canEditIngredients) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("positionDetailCombo" + selectedItem.getIndex());
                    editor.apply();

                    // Runs after apply(), which has already updated the in-memory preferences, so
                    // the colour check sees the entry as removed.
                    detailsOrderCuponsFragment.checkAndUpdateButtonColor();
                }
                if(!hasAdditions && canConfigureIngredients && canEditIngredients){
                    SharedPreferences sharedPreferences = context.getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.remove("positionDetailCombo" + selectedItem.getIndex());
                    editor.apply();

                    detailsOrderCuponsFragment.checkAndUpdateButtonColor();
                }
            }
            return itemList;
        }



        /**
         * Initial build, used on bind. A combo item gets only the combo section: additions and
         * ingredients are skipped, and the ingredient flags are not read. It uses the item's own
         * template id and ignores any stored size selection.
         */
        private List<ExpandableItemDTO> createExpandableItemList(String id, List<MenuItemsDTO> menuItems,List<MenuItemOptionsDTO> menuItemsOptions, List<MenuItemIngredientDTO> menuItemIngredientDTOS, List<IngredientsDTO> ingredientsDTOS, List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTO, List<MenuItemAdditionsDTO> menuItemAdditionsDTOS) {
            itemList.clear();
            itemListList.clear();
            String totemTemplateAdditionsId ;
            MenuItemsDTO selectedItem = findMenuItemById(id, menuItems);

            if (selectedItem != null) {
                hasCombo = selectedItem.isHasOptions();
                itemId = selectedItem.getId();
                totemTemplateAdditionsId = selectedItem.getTotemTemplateAdditionsId();

                if (hasCombo) {
                    ExpandableItemDTO comboItem = new ExpandableItemDTO("Combo", "Obligatorio", 0);
                    itemList.add(comboItem);
                }

                // For combos these flags keep the values this holder last stored; they start
                // false.
                if (!hasCombo) {
                    canConfigureIngredients = selectedItem.isCanConfigureIngredients();
                    canEditIngredients = selectedItem.isCanEditIngredients();
                }

                hasAdditions = selectedItem.isHasAdditions();
                // Additions are built the same way as in the size-change rebuild, but only for
                // items without a combo.
                if (hasAdditions && !hasCombo) {

                    String style;

                    for (MenuItemOptionsTemplateAdditionsTypesDTO option : menuItemOptionsTemplateAdditionsTypesDTO) {
                        if (option.getTotemTemplateAdditionsId().equals(totemTemplateAdditionsId)) {
                            String title = option.getName();

                            List<MenuItemsDTO> additionsList = new ArrayList<>();

                            for (MenuItemAdditionsDTO menuAdditions : menuItemAdditionsDTOS) {
                                if (menuAdditions.getTotemAdditionTypeId().equals(option.getTotemAdditionTypeId())) {

                                    MenuItemsDTO menuItemsDTO = new MenuItemsDTO();
                                    menuItemsDTO.setId(menuAdditions.getId());
                                    menuItemsDTO.setArtCodigo(menuAdditions.getArtCodigo());
                                    menuItemsDTO.setName(menuAdditions.getNameEs());
                                    menuItemsDTO.setPrice("" + menuAdditions.getPrice());
                                    String url = BaseServiceGenerator.getBaseEcommerceImageUrl() + menuAdditions.getImageUrl().replace("\\", "/");
                                    menuItemsDTO.setImageUrl(url);
                                    additionsList.add(menuItemsDTO);
                                }
                            }
                            itemListList.add(additionsList);

                            for (int i = 0; i < itemListList.size(); i++) {

                                List<MenuItemsDTO> items = itemListList.get(i);

                                for (int j = 0; j < items.size(); j++) {

                                    MenuItemsDTO item = items.get(j);
                                }
                            }

                            if (title.toLowerCase().contains("extra") && !(title.toLowerCase().contains("crema"))) {
                                style = "Opcional";
                            } else {
                                style = "Obligatorio";
                            }

                            ExpandableItemDTO additionsItem = new ExpandableItemDTO(title, style, 1);
                            itemList.add(additionsItem);
                        }
                    }
                }
                    // Requires both ingredient flags and no combo; the combo check is needed
                    // because the flags may be left over from an earlier build.
                    if (canConfigureIngredients && canEditIngredients && !hasCombo) {
                        ExpandableItemDTO ingredientsItem = new ExpandableItemDTO("Ingredientes", "Opcional", 3);
                        itemList.add(ingredientsItem);
                    }
                    // As in the size-change rebuild, only this item's stored combo position is
                    // removed.
                    if (!hasAdditions && !canConfigureIngredients && !canEditIngredients) {
                        // Reads the preferences through the fragment's context, while the
                        // size-change rebuild uses the holder's context; both open the same named
                        // file.
                        SharedPreferences sharedPreferences = detailsOrderCuponsFragment.getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("positionDetailCombo" + selectedItem.getIndex());
                        editor.apply();

                        detailsOrderCuponsFragment.checkAndUpdateButtonColor();
                    }
                    // Unlike the branch above, this one also requires that the item is not a
                    // combo.
                    if (!hasAdditions && canConfigureIngredients && canEditIngredients && !hasCombo) {
                        SharedPreferences sharedPreferences = detailsOrderCuponsFragment.getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.remove("positionDetailCombo" + selectedItem.getIndex());
                        editor.apply();

                        detailsOrderCuponsFragment.checkAndUpdateButtonColor();
                    }


            }

            // Returns the holder's own itemList, the same object the nested adapter is built with.
            return itemList;
        }



        /**
         * Linear search that returns the first item whose article code equals articleId, or null
         * if none does.
         */
        private MenuItemsDTO findMenuItemById(String articleId, List<MenuItemsDTO> menuItems) {
            for (MenuItemsDTO item : menuItems) {
                if (item.getArtCodigo().equals(articleId)) {
                    return item;
                }
            }
            return null;
        }

        /**
         * Only valid after bind has created the LiveData. Setting true triggers the observer's
         * rebuild each time, even if the value was already true.
         */
        public void setSizeSelected(boolean status) {
            sizeSelected.setValue(status);
        }

        public MutableLiveData<Boolean> getSizeSelected() {
            return sizeSelected;
        }

    }
}
