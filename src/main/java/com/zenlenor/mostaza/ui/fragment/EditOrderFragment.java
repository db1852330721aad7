/*
 * Lets the user edit one saved order entry. The entry's catalog data, quantity and saved price
 * arrive as fragment arguments, and its chosen options are copied from the "combo_item" list in
 * the "Combo_item" preferences into a working list under "clave_string" in "nombre_pref". The
 * screen shows the item, a quantity counter and a price, and builds the expandable option sections
 * (combo, additions, ingredients) into itemList and itemListList, which ExpandableAdapterEditOrder
 * receives by reference together with this fragment. Size and combo-id changes arrive through the
 * two LiveData fields and rebuild the sections, while the radio callbacks and the counter buttons
 * keep totalSelectedPrice current. Saving writes the working list and the counter back into the
 * same "combo_item" entry and pops the back stack, so positionItemInShared must index that entry
 * throughout.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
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
import com.zenlenor.mostaza.ui.adapter.ExpandableAdapterEditOrder;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditOrderFragment extends Fragment implements View.OnClickListener {
    private boolean isExpanded = false;
    /**
     * Running total shown on the price label, quantity included. It starts as the saved unit price
     * times the count, grows or shrinks by price × count in the radio callbacks, is scaled by the
     * counter buttons, and is replaced by totalBasePrice in resetToBasePrice.
     */
    private double totalSelectedPrice = 0.0;
    /**
     * Catalog price of the menu item whose id equals the "id" argument, looked up in
     * setupDetailsContent; it stays 0.0 when no item matches.
     */
    private double totalBasePrice = 0.0;
    private RecyclerView recyclerView;
    /**
     * Created in setupDetailsContent, so both LiveData fields are null until that has run.
     * onCreateView observes them and the public setters push values into them.
     */
    private MutableLiveData<Boolean> sizeSelected;
    private MutableLiveData<String> idMutable;
    /**
     * Accumulates the parsed "totalPrice" argument in setupDetailsContent and, multiplied by the
     * count, seeds totalSelectedPrice.
     */
    double priceCombo = 0.0;
    /**
     * Saved options from the "originalData" argument, or null when newInstance received none;
     * handed as is to the adapter.
     */
    List<OrderItemDTO.ComboOption> originalData;
    int currentPosition;
    Boolean enableAddSubtract = false;
    /**
     * Gates the save click installed by changeConfigurationAddbutton. A new combo id sets it false
     * and greys the button, and only changeConfigurationAddbutton sets it back to true.
     */
    Boolean enableConfirmOrder = false;
    /**
     * Sum of price × count over the selected radio options minus the deselected ones, as reported
     * through the two radio callbacks.
     */
    Double comboPrice = 0.0;
    /**
     * Overlay that is shown only when no login token is stored; tapping it opens LoginFragment.
     */
    LinearLayout linearLayout;
    /**
     * Holds the "id" argument, which newInstance fills with idItemInCombos; it is the item id the
     * size observer rebuilds the sections for.
     */
    public String menuItemIdSizeCombo;
    public TextView priceTextView;
    public TextView addTextView;
    /**
     * These four flags are set while the section list is built, and their values at that moment
     * are passed to the adapter when it is constructed.
     */
    private boolean hasCombo = false;
    private boolean hasAdditions = false;
    private boolean canConfigureIngredients = false;
    private boolean canEditIngredients = false;
    /**
     * Login token read from "login_credentials"; an empty string means nobody is logged in.
     */
    String token;
    /**
     * Save button. changeConfigurationAddbutton gives it the red enabled background, and the
     * combo-id observer swaps that for the grey one.
     */
    public LinearLayout addbutton;
    /**
     * One list of addition choices per additions section, appended in the same order as those
     * sections are added to itemList; shared by reference with the adapter.
     */
    List<List<MenuItemsDTO>> itemListList = new ArrayList<>();
    /**
     * Section list shown by the recycler. createExpandableAdapter hands this very object to the
     * adapter, so clearing and refilling it here changes what the adapter shows once it is
     * notified.
     */
    List<ExpandableItemDTO> itemList = new ArrayList<>();
    ExpandableAdapterEditOrder expandableAdapter;
    /**
     * Index of the edited entry inside the "combo_item" JSON array; -1 when the argument is
     * missing.
     */
    int positionItemInShared;
    DetailsFragment detailsFragment;

    public EditOrderFragment() {
    }

    /**
     * Packs everything the edit screen needs into the argument bundle. The catalog lists are
     * copied into ArrayLists so they can be stored as Serializable values, which requires each
     * list argument to be non-null.
     */
    public static EditOrderFragment newInstance(
                                                String id,
                                                String name,
                                                String imageUrl,
                                                String description,
                                                String price,
                                                String totalPrice,
                                                String idItemInCombos,
                                                String artCodigo,
                                                List<MenuTypeDTO> menuTypes,
                                                List<MenuItemsDTO> menuItems,
                                                List<MenuItemOptionsDTO> menuItemOptions,
                                                List<MenuItemIngredientDTO> menuItemIngredients,
                                                List<IngredientsDTO> ingredients,
                                                List<MenuItemAdditionsDTO> menuItemAddition,
                                                List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                                                int positionItemInShared,
                                                int currentPosition,
                                                List<OrderItemDTO.ComboOption> originalData, int quantity
    ) {
        EditOrderFragment fragment = new EditOrderFragment();
        Bundle args = new Bundle();
        final MenuItemsDTO[] selectedItem = {new MenuItemsDTO()};

        for (MenuItemsDTO items : menuItems) {
            if (items.getId().equals(id)) {
                selectedItem[0] = items;
                break;
            }
        }
        List<MenuItemsDTO> list = new ArrayList<>();
        list.add(selectedItem[0]);

        List<MenuItemIngredientDTO> list2 = new ArrayList<>();
        for (MenuItemIngredientDTO options : menuItemIngredients) {
            if (options.getTotemMenuItemId().equals(id)) {
                list2.add(options);
            }
        }

        args.putString("id", id);
        args.putString("name", name);
        args.putString("imageUrl", imageUrl);
        args.putString("description", description);
        args.putString("art_codigo", artCodigo);
        // This second put under "id" replaces the one above, so every later read of "id" (in
        // setupDetailsContent, onCreateView and the save handler) gets idItemInCombos.
        args.putString("id", idItemInCombos);
        // String.valueOf passes the strings through, except that a null becomes the text "null".
        // setupDetailsContent parses "totalPrice" with Double.parseDouble, so it must hold plain
        // numeric text such as "5.5".
        args.putString("price", String.valueOf(price));
        args.putString("totalPrice", String.valueOf(totalPrice));
        args.putSerializable("menuTypes", new ArrayList<>(menuTypes));
        args.putSerializable("menuItems", new ArrayList<>(menuItems));
        args.putSerializable("menuItemOptions", new ArrayList<>(menuItemOptions));
        args.putSerializable("menuItemIngredients", new ArrayList<>(menuItemIngredients));
        args.putSerializable("ingredients", new ArrayList<>(ingredients));
        args.putSerializable("menuItemAddition", new ArrayList<>(menuItemAddition));
        args.putSerializable("menuItemOptionsTemplateAdditionsTypesDTOList", new ArrayList<>(menuItemOptionsTemplateAdditionsTypesDTOList));
        args.putInt("positionItemInShared", positionItemInShared);
        args.putInt("currentPosition", currentPosition);
        // The quantity is stored under "count"; setupDetailsContent shows it on the counter and
        // multiplies the saved price by it.
        args.putInt("count",quantity);
        // Without this key getSerializable returns null, and the originalData field stays null.
        if (originalData != null){
            args.putSerializable("originalData", new ArrayList<>(originalData));
        }

        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_details, container, false);
        Bundle args = getArguments();
        // When there are no arguments, both setup calls are skipped, so the LiveData fields, the
        // buttons and the adapter all stay unset.
        if (args != null) {
            setupAppBar(view, args);
            setupDetailsContent(view, args);

        }
        // Obtener id de cada item segun el pos
        menuItemIdSizeCombo = args.getString("id", "");

        // The same lists are read again so the size observer below can rebuild the sections
        // without going back to the bundle.
        List<MenuItemsDTO> menuItems = (List<MenuItemsDTO>) args.getSerializable("menuItems");
        List<MenuItemOptionsDTO> menuItemOptions = (List<MenuItemOptionsDTO>) args.getSerializable("menuItemOptions");
        List<MenuItemIngredientDTO> menuItemIngredients = (List<MenuItemIngredientDTO>) args.getSerializable("menuItemIngredients");
        List<IngredientsDTO> ingredients = (List<IngredientsDTO>) args.getSerializable("ingredients");
        List<MenuItemAdditionsDTO> menuItemAddition = (List<MenuItemAdditionsDTO>) args.getSerializable("menuItemAddition");
        List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList = (List<MenuItemOptionsTemplateAdditionsTypesDTO>) args.getSerializable("menuItemOptionsTemplateAdditionsTypesDTOList");
        String code = menuItemIdSizeCombo;

        // The LiveData is created in setupDetailsContent, which runs above, so this observer must
        // be registered after it. The lifecycle owner is this fragment's view, so the observer
        // ends with the view.
        getSizeSelected().observe(getViewLifecycleOwner(), isSizeSelected -> {
            // A true value starts a rebuild: itemList is emptied right away, and the combo-id
            // observer below refills it once a non-empty id arrives.
            if (isSizeSelected) {
                itemList.clear();
                // Aquí observamos el valor del ID
                getIdCombo().removeObservers(getViewLifecycleOwner());
                getIdCombo().observe(getViewLifecycleOwner(), soDTO -> {
                    // An empty id is ignored, leaving itemList as it was cleared above.
                    if (!soDTO.isEmpty()) {
                        // Both section lists are emptied because createExpandableItemList1 only
                        // appends to them. The save button is greyed and disabled until a later
                        // changeConfigurationAddbutton call, for example through
                        // checkAndUpdateButtonColor, enables it again.
                        itemListList.clear();
                        itemList.clear();
                        enableConfirmOrder = false;
                        addbutton.setBackgroundResource(R.drawable.custom_background_expand_price);
                        priceTextView.setTextColor(getResources().getColor(R.color.colorGray01));
                        addTextView.setTextColor(getResources().getColor(R.color.colorGray01));
                        // The rebuild fills the same itemList object the adapter already holds, so
                        // a notify is enough and no new adapter is created.
                        createExpandableItemList1(code, menuItems, menuItemOptions, menuItemIngredients, ingredients, menuItemOptionsTemplateAdditionsTypesDTOList, menuItemAddition, soDTO);
                        expandableAdapter.notifyDataSetChanged();
                    }
                });
                // Notifying here shows the emptied list even when no combo id follows.
                expandableAdapter.notifyDataSetChanged();
            }
        });


        // Writes the saved entry's options to "clave_string", replacing what is already stored
        // there. Only the keys below are copied (a size also keeps its additions template).
        SharedPreferences sharedPreferencesCombos = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        // A missing key yields "[]", which skips the copy below.
        String textItemCombo = sharedPreferencesCombos.getString("combo_item", "[]");

        // This copy runs after setupDetailsContent, so the section build and the button check done
        // there read "clave_string" as it stood before this view was created.
        try {
            SharedPreferences sharedPreferences = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

            JSONArray jsonArray = new JSONArray();
            JSONArray listaCombos = new JSONArray(textItemCombo);

            // With an empty "combo_item" nothing is written, and "clave_string" keeps whatever it
            // held before.
            if (listaCombos.length() > 0) {
                // An index outside the array, including the -1 default, throws JSONException; the
                // catch below then leaves "clave_string" untouched.
                JSONObject originalDataPosition = listaCombos.getJSONObject(positionItemInShared);
                JSONArray originalData = originalDataPosition.getJSONArray("originalData");

                // Copiar cada opción con las claves en el orden deseado
                for (int i = 0; i < originalData.length(); i++) {
                    JSONObject itemObject = originalData.getJSONObject(i);

                    // Crear un nuevo JSONObject en el orden deseado
                    JSONObject newItemObject = new JSONObject();
                    // getString throws on a missing key and aborts the whole copy before anything
                    // is written. On Android it also turns numbers into text, so a currentPosition
                    // of 0 is stored as "0", which optInt and getInt read back as 0 later.
                    newItemObject.put("currentPosition", itemObject.getString("currentPosition"));
                    newItemObject.put("position", itemObject.getString("position"));
                    newItemObject.put("name", itemObject.getString("name"));
                    newItemObject.put("price", itemObject.getString("price"));
                    newItemObject.put("type", itemObject.getString("type"));
                    newItemObject.put("imageUrl", itemObject.getString("imageUrl"));
                    newItemObject.put("art_codigo", itemObject.getString("art_codigo"));
                    newItemObject.put("id", itemObject.getString("id"));
                    // opt returns null for an absent key, and put with a null value leaves the key
                    // out, so these two keys may be missing from the copy. Readers that call
                    // getString on "totemTemplateAdditionsId" then throw.
                    newItemObject.put("totemTemplateAdditionsId", itemObject.opt("totemTemplateAdditionsId"));
                    newItemObject.put("name_invoice", itemObject.opt("name_invoice"));

                    // Agregar el JSONObject reordenado al JSONArray final
                    jsonArray.put(newItemObject);
                }

                Log.e("ZQZQ", "array "+ jsonArray);
                Log.e("ZQZQ", "array "+ textItemCombo);

                SharedPreferences prefs = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();

                // apply updates the in-memory preferences at once and writes the file in the
                // background, so later reads in this process see the new list immediately.
                editor.putString("clave_string", jsonArray.toString());
                editor.apply();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }




        return view;
    }

    /**
     * Sets the toolbar title and wires the back arrow.
     */
    private void setupAppBar(View view, Bundle args) {
        String name = args.getString("name", "");

        TextView toolbarTitle = view.findViewById(R.id.appBarTitle);
        // Los nombres largos se truncan
        if (name.trim().length() > 21){
            toolbarTitle.setText(name.substring(0, 18) + "...");

        } else {
            toolbarTitle.setText(name);
        }


        ImageView btnLeft = view.findViewById(R.id.appBarIcon);
        // Back clears the whole "bool_edit" file without saving anything to "combo_item"; the
        // bottom navigation is shown again only when there was a back stack entry to pop.
        btnLeft.setOnClickListener(v -> {
            SharedPreferences prefsEdidt = getContext().getSharedPreferences("bool_edit", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor2 = prefsEdidt.edit();
            editor2.clear();
            editor2.apply();

            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
               fragmentManager.popBackStack();
                BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                bottomNavigationView.setVisibility(View.VISIBLE);
            }
        });
    }


    /**
     * Fills the screen from the arguments, sets the starting price and quantity, creates both
     * LiveData fields and builds the adapter. onCreateView relies on all of this having run.
     */
    private void setupDetailsContent(View view, Bundle args) {
        // Obtener los datos pasados
        String imageUrl = args.getString("imageUrl", "");
        String name = args.getString("name", "");
        String description = args.getString("description", "");
        String price = args.getString("price", "");
        String totalPrice = args.getString("totalPrice", "");
        String idItemInCombos = args.getString("id", "");
        positionItemInShared = args.getInt("positionItemInShared", -1);
        linearLayout = view.findViewById(R.id.popUnLoggedDeteails);
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();
        SharedPreferences prefs = requireContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        token = prefs.getString("token", "");
        originalData = (List<OrderItemDTO.ComboOption>) args.getSerializable("originalData");
        // The overlay starts invisible and becomes visible only for an empty token. Its click puts
        // LoginFragment on the back stack and hides the bottom navigation.
        linearLayout.setVisibility(View.INVISIBLE);
        if (token.isEmpty()) {
            linearLayout.setVisibility(View.VISIBLE);
            linearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LoginFragment loginFragment = new LoginFragment();
                    replaceFragment(loginFragment);
                    BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                    bottomNavigationView.setVisibility(View.GONE);
                }
            });
        }

        List<MenuTypeDTO> menuTypes = (List<MenuTypeDTO>) args.getSerializable("menuTypes");
        List<MenuItemsDTO> menuItems = (List<MenuItemsDTO>) args.getSerializable("menuItems");
        List<MenuItemOptionsDTO> menuItemOptions = (List<MenuItemOptionsDTO>) args.getSerializable("menuItemOptions");
        List<MenuItemIngredientDTO> menuItemIngredients = (List<MenuItemIngredientDTO>) args.getSerializable("menuItemIngredients");
        List<IngredientsDTO> ingredients = (List<IngredientsDTO>) args.getSerializable("ingredients");
        List<MenuItemAdditionsDTO> menuItemAddition = (List<MenuItemAdditionsDTO>) args.getSerializable("menuItemAddition");
        List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList = (List<MenuItemOptionsTemplateAdditionsTypesDTO>) args.getSerializable("menuItemOptionsTemplateAdditionsTypesDTOList");
        // Cargar la imagen en el ImageView
        ImageView detailsImageView = view.findViewById(R.id.detailsImageView);
        Glide.with(this)
                .load(imageUrl)
                .placeholder(R.drawable.mostazam)  // Imagen de placeholder mientras se carga
                .error(R.drawable.mostazam)        // Imagen en caso de error
                .override(Target.SIZE_ORIGINAL)    // Cargar en resolución original
                .into(detailsImageView);

        // The size is worked out from whatever drawable the view holds right after Glide's into
        // call. That is the placeholder, unless the image is already in Glide's memory cache.
        adjustImageViewSize(detailsImageView);

        // Configurar el texto del nombre y descripción
        TextView detailsNameTextView = view.findViewById(R.id.detailsNameTextView);
        TextView textDetails = view.findViewById(R.id.customOrderText);
        textDetails.setText("Edita tu pedido");

        TextView textAddProduct = view.findViewById(R.id.textAddProduct);
        // Defaults to 1 when the argument is missing.
        int count = args.getInt("count", 1);
        textAddProduct.setText(String.valueOf(count));
        TextView detailsDescriptionTextView = view.findViewById(R.id.detailsDescriptionTextView);
        addbutton = view.findViewById(R.id.addButton);
        priceTextView = view.findViewById(R.id.textPrecio);
        addTextView = view.findViewById(R.id.textAdd);

        // precio unitario del pedido guardado
        double price1 = Double.parseDouble(totalPrice);

        // priceCombo starts at 0.0 on a new fragment, so after this line it equals the saved unit
        // price.
        priceCombo += price1;
        addTextView.setText("Guardar");
        enableAddSubtract = true;
        // The save button starts enabled, red with white text; the combo-id observer can grey it
        // out later.
        enableConfirmOrder = true;
        addbutton.setBackgroundResource(R.drawable.custom_background_expand_price_red);
        priceTextView.setTextColor(Color.WHITE);
        addTextView.setTextColor(Color.WHITE);


        // Installs the save listener now. Later calls to changeConfigurationAddbutton only replace
        // it with an equivalent listener and re-enable the button.
        changeConfigurationAddbutton(args);

        detailsNameTextView.setText(name);
        detailsDescriptionTextView.setText(description);

        // Example: a saved unit price of "5.5" with a count of 2 makes totalSelectedPrice 11.0 on
        // a fresh fragment, matching the label set below.
        totalSelectedPrice += priceCombo * args.getInt("count", 1);

        // There is no break, so if several items share the id, the last one's price wins.
        for (MenuItemsDTO opp : menuItems){
            if (opp.getId().equals(idItemInCombos)){
                 totalBasePrice = Double.valueOf(opp.getPrice());
            }
        }

        TextView priceTextView = view.findViewById(R.id.textPrecio);
        // Shows totalPrice times count through FormatPrice after the currency prefix; for example,
        // "5.5" and 2 give formatPrice("11.0").
        priceTextView.setText(BaseServiceGenerator.getCountryCurrency() +FormatPrice.formatPrice(String.valueOf(Double.parseDouble(totalPrice)* args.getInt("count", 1))));

        Button buttonLeft = view.findViewById(R.id.firstIcon);
        Button buttonRight = view.findViewById(R.id.secondIcon);

        // These must exist before onCreateView observes getSizeSelected, which it does right after
        // this method returns.
        sizeSelected = new MutableLiveData<>();
        idMutable  = new MutableLiveData<>();

        buttonLeft.setOnClickListener(this);
        buttonRight.setOnClickListener(this);

        // The adapter is built last, after the counter, the price and the save button are ready.
        createExpandableAdapter(idItemInCombos, menuItems, menuTypes, menuItemOptions, menuItemIngredients, ingredients, menuItemOptionsTemplateAdditionsTypesDTOList, menuItemAddition, view);
        addbutton = view.findViewById(R.id.addButton);
    }

    /**
     * Builds the initial section list and attaches a new ExpandableAdapterEditOrder to the
     * recycler.
     */
    public void createExpandableAdapter(String menuItemId,
                                        List<MenuItemsDTO> menuItems,
                                        List<MenuTypeDTO> menuTypes,
                                        List<MenuItemOptionsDTO> menuItemOptions,
                                        List<MenuItemIngredientDTO> menuItemIngredients,
                                        List<IngredientsDTO> ingredients,
                                        List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                                        List<MenuItemAdditionsDTO> menuItemAddition,
                                        View view
                                        ) {
        // Inicializar la lista de ítems para el RecyclerView expandible
        List<ExpandableItemDTO> itemList = createExpandableItemList(menuItemId, menuItems, menuItemOptions, menuItemIngredients, ingredients, menuItemOptionsTemplateAdditionsTypesDTOList, menuItemAddition);

        // Buscar el RecyclerView en el layout del fragmento
        RecyclerView recyclerView = view.findViewById(R.id.recyclerViewExpandable);

        // Configurar el RecyclerView
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The list returned above is the itemList field itself, so the adapter and this fragment
        // share one list. The four flags are read here, after createExpandableItemList has set
        // them, and itemListList and originalData are passed by reference.
        expandableAdapter =  new ExpandableAdapterEditOrder(itemList, menuItemId, menuItemOptions, menuTypes, menuItems, menuItemIngredients, ingredients, menuItemAddition, menuItemOptionsTemplateAdditionsTypesDTOList, this, itemListList, hasCombo, hasAdditions, canConfigureIngredients, canEditIngredients, positionItemInShared, currentPosition, originalData);
        recyclerView.setAdapter(expandableAdapter);

    }


    /**
     * Rebuilds the sections after a size change and returns the itemList field. It only appends,
     * so the caller clears itemList and itemListList first.
     */
    public List<ExpandableItemDTO> createExpandableItemList1(
            String menuItemId,
            List<MenuItemsDTO> menuItems,
            List<MenuItemOptionsDTO> menuItemOptions,
            List<MenuItemIngredientDTO> menuItemIngredients,
            List<IngredientsDTO> ingredients,
            List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
            List<MenuItemAdditionsDTO> menuItemAdditionsDTOS,
            String totemTemplateAdditionsId
    ) {

        // Encontrar el item por su ID
        MenuItemsDTO item = findMenuItemById(menuItemId, menuItems);
        // An id that is not found leaves the lists unchanged, and they are returned as they are.
        if (item != null) {

            // The starting template id is the item's own, and each "size" option in "clave_string"
            // replaces it, so with several sizes the last one wins. Example: a list whose only
            // size entry carries "T2" makes the template "T2".
            String idTotemd = item.getTotemTemplateAdditionsId();

            SharedPreferences sharedPreferences = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
            String miArrayComoString = sharedPreferences.getString("clave_string", "[]");

            try {
                JSONArray jsonArray = new JSONArray(miArrayComoString);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    String type = jsonObject.getString("type");
                    // A size entry without "totemTemplateAdditionsId" throws here, and the catch
                    // keeps the template found so far.
                    if (type.equals("size")){
                        idTotemd = jsonObject.getString("totemTemplateAdditionsId");
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Verificar si el ítem tiene combos
            for (MenuItemOptionsDTO option : menuItemOptions) {
                if (menuItemId.equals(option.getTotemMenuItemId())) {
                   ExpandableItemDTO expandibleList = new ExpandableItemDTO("Combo", "Obligatorio", 0);
                    itemList.add(expandibleList);
                    break;
                }
            }
            // hasCombo comes from the item's own flag, not from the loop above. When it is true,
            // the ingredient flags keep whatever values they already had.
            hasCombo = item.isHasOptions();
            // Si no hay combos, verificar la configuración de ingredientes
            if (!hasCombo) {
                canConfigureIngredients = item.isCanConfigureIngredients();
                canEditIngredients = item.isCanEditIngredients();
            }

            hasAdditions = item.isHasAdditions();
            // Verificar si el ítem tiene adiciones
            if (hasAdditions) {
                // Every additions type on the chosen template gets a section (kind 1) and a
                // matching choice list appended to itemListList, in the same order.
                for (MenuItemOptionsTemplateAdditionsTypesDTO addition : menuItemOptionsTemplateAdditionsTypesDTOList) {
                    if (addition.getTotemTemplateAdditionsId().equals(idTotemd)){
                        String typeSize = addition.getName();
                        List<MenuItemsDTO> tipo = new ArrayList<>();
                        for (MenuItemAdditionsDTO itemMenuItemAdditionsDTO : menuItemAdditionsDTOS){
                            if (itemMenuItemAdditionsDTO.getTotemAdditionTypeId().equals(addition.getTotemAdditionTypeId())){
                                MenuItemsDTO item1 = new MenuItemsDTO();
                                item1.setId(itemMenuItemAdditionsDTO.getId());
                                item1.setArtCodigo(itemMenuItemAdditionsDTO.getArtCodigo());
                                item1.setName(itemMenuItemAdditionsDTO.getNameEs());
                                item1.setPrice(itemMenuItemAdditionsDTO.getPrice()+"");
                                // Image paths get BaseServiceGenerator's base image URL prefixed
                                // and every backslash turned into a slash, so "img\a.png" becomes
                                // the base URL plus "img/a.png".
                                item1.setImageUrl(BaseServiceGenerator.getBaseEcommerceImageUrl() + itemMenuItemAdditionsDTO.getImageUrl().replace("\\","/"));
                                tipo.add(item1);
                            }
                        }

                        itemListList.add(tipo);

                        for (int i1 = 0; i1 < itemListList.size(); i1++) {
                            List<MenuItemsDTO> lista = itemListList.get(i1);
                            for (int j = 0; j < lista.size(); j++) {
                                MenuItemsDTO items = lista.get(j);
                            }
                        }

                        // Determinar el tipo de tamaño (opcional u obligatorio)
                        String tipoMaximo = typeSize.toLowerCase().contains("extra") && !typeSize.toLowerCase().contains("crema") ? "Opcional" : "Obligatorio";
                        // Only a name containing "extra" but not "crema", in any letter case, is
                        // optional. "Extras" gives Opcional, while "Extra crema" and "Bebida" give
                        // Obligatorio.
                        ExpandableItemDTO expandibleList = new ExpandableItemDTO(typeSize, tipoMaximo, 1);
                        itemList.add(expandibleList);
                    }
                }

            }

            // Si se pueden configurar y editar ingredientes, agregar la sección correspondiente

            if (canConfigureIngredients && canEditIngredients) {
                // The ingredients section (kind 3) is added only when both ingredient flags are
                // true.
                ExpandableItemDTO expandibleList = new ExpandableItemDTO("Ingredientes", "Opcional", 3);
                itemList.add(expandibleList);
            }

            // With no additions and no ingredient settings, the position record is cleared before
            // the check, so checkAndUpdateButtonColor sees an empty position and enables saving.
            if ((!hasAdditions && !canConfigureIngredients && !canEditIngredients)) {
                SharedPreferences prefsPosition = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefsPosition.edit();
                editor2.clear();
                editor2.apply();
                checkAndUpdateButtonColor();
            }

            // The same reset happens when there are no additions but ingredients are editable. The
            // cleared value is visible to the read that follows because preferences update in
            // memory first.
            if (!hasAdditions) {
                if (canConfigureIngredients && canEditIngredients) {
                    SharedPreferences prefsPosition = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor2 = prefsPosition.edit();
                    editor2.clear();
                    editor2.apply();
                    checkAndUpdateButtonColor();
                }

            }
        }

        return itemList;
    }



        // Método para ajustar la imagen del ImageView
    private void adjustImageViewSize(ImageView imageView) {
        // Obtener el ancho de la pantalla
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Example: a 1080-pixel-wide screen gives a width of 810 pixels, and a 400 × 300 drawable
        // (ratio about 1.33) then gives a height of 607.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        // Obtener la imagen del ImageView
        Drawable drawable = imageView.getDrawable();
        // The ratio comes from the drawable's intrinsic size, and the height is derived from it so
        // the image keeps its proportions at the new width.
        float aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

        // Configurar el ancho del ImageView al 75% del ancho de la pantalla
        int newWidth = (int) (screenWidth * 0.75);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.width = newWidth;
        params.height = (int) (newWidth / aspectRatio);
        imageView.setLayoutParams(params);
    }

    /**
     * setValue must run on the main thread and needs the LiveData created by setupDetailsContent.
     * A true value makes onCreateView's observer clear the sections and wait for a combo id.
     */
    public void setSizeSelected(boolean sizeSelected) {
        this.sizeSelected.setValue(sizeSelected);  // Actualiza el valor
    }
    public MutableLiveData<Boolean> getSizeSelected() {
        return sizeSelected;
    }

    /**
     * A non-empty id pushed here after a true size rebuilds the sections and leaves the save
     * button disabled until a check enables it.
     */
    public void setComboId(String id) {
        this.idMutable.setValue(id);  // Actualiza el valor
    }

    public MutableLiveData<String> getIdCombo() {
        return idMutable;
    }

    /**
     * Adds price × the current counter value; with "$" as the currency, "$1.50" and a counter of 2
     * add 3.0. The counter is read from its label, so that label must hold an integer.
     */
    public void onRadioButtonSelected(String priceS) {
        TextView textAddProduct = getView().findViewById(R.id.textAddProduct);
        int count = Integer.parseInt(textAddProduct.getText().toString());
        // Agregar el precio de la selección al total
        double price = parsePrice(priceS);
        totalSelectedPrice += price * count;
        comboPrice += price * count;

        // Actualizar el precio total en la interfaz
        updateTotalPrice();
    }

    /**
     * The base price is not multiplied by the counter, so with a base of 4.0 and a count of 3 the
     * label shows 4.0.
     */
    public void resetToBasePrice() {
        // Restablecer el total al precio base
        totalSelectedPrice = totalBasePrice;
        updateTotalPrice();
    }

    // Método para parsear el precio desde el TextView o RadioButton
    public double parsePrice(String priceText) {
        // Every occurrence of the currency text is removed before parsing; any other non-numeric
        // text, such as "1,500", throws NumberFormatException.
        priceText = priceText.replace(BaseServiceGenerator.getCountryCurrency(), "").trim();
        return Double.parseDouble(priceText);
    }

    // Método para actualizar la UI con el nuevo precio total
    public void updateTotalPrice() {
        // Needs the view to exist; the label always shows totalSelectedPrice with the currency
        // prefix.
        TextView priceTextView = getView().findViewById(R.id.textPrecio);
        priceTextView.setText(BaseServiceGenerator.getCountryCurrency()+ FormatPrice.formatPrice(String.valueOf(totalSelectedPrice)));
    }

    /**
     * Returns the first item with an equal id, or null when none matches; every item's id must be
     * non-null.
     */
    private MenuItemsDTO findMenuItemById(String menuItemId, List<MenuItemsDTO> menuItems) {
        for (MenuItemsDTO item : menuItems) {
            if (item.getId().equals(menuItemId)) {
                return item;
            }
        }
        return null;
    }


    /**
     * Enables saving once the working list covers the positions the current step requires. It
     * never disables the button: when no rule matches, the button stays as it was.
     */
    public void checkAndUpdateButtonColor() {
        Bundle args = getArguments();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
        String miArrayComoString = sharedPreferences.getString("clave_string", "[]");
        try {
            JSONArray jsonArray = new JSONArray(miArrayComoString);
            // The step is read as text and is "" when absent; both list builders clear it before
            // calling here.
            String position = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE).getString("positionDetailCombo", "");

            boolean flagCurrentPosition0 = false;
            boolean flagCurrentPosition1 = false;
            boolean flagCurrentPosition2 = false;

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject current = jsonArray.getJSONObject(i);
                // Positions stored as text, such as "1", still count because optInt converts them;
                // entries without a usable value get -2 and set no flag.
                int currentPosition = current.optInt("currentPosition", -2);

                if (currentPosition == 0) {
                    flagCurrentPosition0 = true;
                } else if (currentPosition == 1) {
                    flagCurrentPosition1 = true;
                } else if (currentPosition == 2) {
                    flagCurrentPosition2 = true;
                }
            }


            // Rules by step: an empty value enables at once; "1" needs position 0; "2" needs
            // position 1 or 2; and "3", "4" and "5" need all three. Example: entries at 0 and 1
            // with step "2" enable saving once, while with "3" nothing changes.
            if (position.isEmpty()) {
                Log.d( "size 0 ", "" + position);
                changeConfigurationAddbutton(args);
            }

            // Segundas condiciones: Revisar "positionDetailCombo" y si coincide con currentPosition
            if (position.equals("1") && flagCurrentPosition0) {
                Log.d( "Entro con 1", "" + flagCurrentPosition0);
                changeConfigurationAddbutton(args);
            }
            if (position.equals("2") && flagCurrentPosition1) {
                Log.d("Entro con 2", ""+flagCurrentPosition1);
                changeConfigurationAddbutton(args);
            }

            // When positions 1 and 2 are both present with step "2", changeConfigurationAddbutton
            // runs twice, which only sets the same state and listener again.
            if (position.equals("2") && flagCurrentPosition2) {
                Log.d( "Entro con 2", ""+ flagCurrentPosition2);
                changeConfigurationAddbutton(args);
            }

            if (position.equals("3") && flagCurrentPosition1 && flagCurrentPosition0 && flagCurrentPosition2) {
                Log.d("Entro con 3", flagCurrentPosition1  + " " +flagCurrentPosition0);
                changeConfigurationAddbutton(args);
            }
            if (position.equals("4") && flagCurrentPosition0 && flagCurrentPosition1 && flagCurrentPosition2) {
                Log.d("Entro con 4", flagCurrentPosition1  + " " +flagCurrentPosition0+ " " + flagCurrentPosition2);
                changeConfigurationAddbutton(args);
            }
            if (position.equals("5") && flagCurrentPosition0 && flagCurrentPosition1 && flagCurrentPosition2) {
                Log.d("Entro con 5", flagCurrentPosition1  + " " +flagCurrentPosition0+ " " + flagCurrentPosition2);
                changeConfigurationAddbutton(args);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The minus icon lowers the quantity and the plus icon raises it; both rescale
     * totalSelectedPrice.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.firstIcon) {
            subtractPrice();
        } else if (id == R.id.secondIcon) {
            addPriceAndOne();
        }
    }
    /**
     * Turns the save button on and installs its click listener again. args must be the fragment's
     * arguments, since the listener copies the entry fields from them.
     */
    public void changeConfigurationAddbutton(Bundle args){
        enableConfirmOrder = true;

        enableAddSubtract = true;
        addbutton.setBackgroundResource(R.drawable.custom_background_expand_price_red);
        priceTextView.setTextColor(Color.WHITE);
        addTextView.setTextColor(Color.WHITE);
        SharedPreferences prefs = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
        // Each call replaces the previous listener; the preferences object is captured here and
        // read only at click time.
        addbutton.setOnClickListener(v -> {
            // While disabled, a click does nothing at all.
            if (enableConfirmOrder){
                String miArrayComoString = prefs.getString("clave_string", "[]");
                TextView textAddProduct = getView().findViewById(R.id.textAddProduct);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                // With an empty back stack nothing is saved and nothing is popped, but "bool_edit"
                // is still cleared below.
                if (fragmentManager.getBackStackEntryCount() > 0) {
                    try {
                        // The working list, as it stands at click time, becomes the entry's
                        // "originalData".
                        JSONArray jsonArray = new JSONArray(miArrayComoString);
                        SharedPreferences sharedPreferencesCombos = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
                        String textItemCombo = sharedPreferencesCombos.getString("combo_item", "[]");
                        JSONArray listaCombos = new JSONArray(textItemCombo);
                        if (listaCombos.length() > 0) {
                            // The entry at positionItemInShared is changed in place. An index out
                            // of range throws and the catch skips the write, yet the back stack is
                            // still popped.
                            JSONObject firstItem = listaCombos.getJSONObject(positionItemInShared);
                            firstItem.put("id", args.getString("id", ""));
                            firstItem.put("imageUrl", args.getString("imageUrl", ""));
                            firstItem.put("name", args.getString("name", ""));
                            firstItem.put("description", args.getString("description", ""));
                            // "price" is the argument price, not the displayed total. "count" is
                            // stored as the counter's text, for example "3", which
                            // createOrderItemFromJson parses back into a number.
                            firstItem.put("price", args.getString("price", ""));
                            firstItem.put("art_codigo", args.getString("art_codigo", ""));
                            firstItem.put("originalData", jsonArray);
                            firstItem.put("count", textAddProduct.getText().toString());
                            listaCombos.put(positionItemInShared, firstItem);

                        }
                        SharedPreferences.Editor editor = sharedPreferencesCombos.edit();
                        // With an empty "combo_item", the unchanged "[]" is written back.
                        editor.putString("combo_item", listaCombos.toString());
                        editor.apply();
                        Log.d("Combo_item Sobreescribe", sharedPreferencesCombos.getString("combo_item", "[]"));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    fragmentManager.popBackStack();
                    BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                    bottomNavigationView.setVisibility(View.VISIBLE);
                }
                // Every enabled save click clears the whole "bool_edit" file, as the back arrow
                // does.
                SharedPreferences prefsEdidt = getContext().getSharedPreferences("bool_edit", Context.MODE_PRIVATE);
                boolean bool_edit = prefsEdidt.getBoolean("bool_edit", false);
                SharedPreferences.Editor editor2 = prefsEdidt.edit();
                editor2.clear();
                editor2.apply();
            }


        });
    }

    /**
     * Removes one unit's share of the total, which keeps the per-unit average: a total of 12.0
     * with a count of 3 becomes 8.0 with a count of 2. At a count of 1 nothing happens.
     */
    private void subtractPrice() {
        TextView textAddProduct = getView().findViewById(R.id.textAddProduct);
        int count = Integer.parseInt(textAddProduct.getText().toString());
        if (count > 1) {
            totalSelectedPrice -= totalSelectedPrice / count;
            textAddProduct.setText(String.valueOf(count - 1));
            updateTotalPrice();
        }

    }
    /**
     * Adds one unit's share of the total: 8.0 with a count of 2 becomes 12.0 with a count of 3.
     * The current count must be at least 1.
     */
    private void addPriceAndOne() {

        TextView textAddProduct = getView().findViewById(R.id.textAddProduct);
        int count = Integer.parseInt(textAddProduct.getText().toString());
        textAddProduct.setText(String.valueOf(count + 1));
        totalSelectedPrice +=totalSelectedPrice / count;
        updateTotalPrice();

    }
    /**
     * Does nothing once the fragment is detached. Otherwise the new fragment replaces the
     * container's content, and back returns here.
     */
    private void replaceFragment(Fragment newFragment) {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, newFragment); // R.id.fragment_container es el ID del contenedor donde se cargan los fragmentos
            transaction.addToBackStack(null); // Permite volver al fragmento anterior con el botón de retroceso
            transaction.commit();
        }
    }

    /**
     * Builds the sections for the first display, sets the four flags the adapter reads, and
     * returns the itemList field.
     */
    private List<ExpandableItemDTO> createExpandableItemList(
            String menuItemId,
            List<MenuItemsDTO> menuItems,
            List<MenuItemOptionsDTO> menuItemOptions,
            List<MenuItemIngredientDTO> menuItemIngredients,
            List<IngredientsDTO> ingredients,
            List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
            List<MenuItemAdditionsDTO> menuItemAdditionsDTOS
    ) {

        // Encontrar el item por su ID
        MenuItemsDTO item = findMenuItemById(menuItemId, menuItems);

        if (item != null) {

            String idTotemd = item.getTotemTemplateAdditionsId();
            // The template override is taken from the stored entry rather than from
            // "clave_string", because this runs before onCreateView copies that list.
            SharedPreferences sharedPreferencesCombos = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
            String textItemCombo = sharedPreferencesCombos.getString("combo_item", "[]");
            try {
                JSONArray listaCombos = new JSONArray(textItemCombo);


                // The template override comes from the options of the edited entry (index
                // positionItemInShared), where the size comes first; the first option without the
                // key stops the scan through the catch.
                for (int i = 0; i < listaCombos.length(); i++) {
                    // Obtener cada JSONObject y su "originalData"
                    JSONObject jsonObject = listaCombos.getJSONObject(i);
                    // An entry without "originalData" throws, so the scan ends before any later
                    // entries, including the edited one if it comes after.
                    JSONArray originalData = jsonObject.getJSONArray("originalData");

                    for (int j = 0; j < originalData.length(); j++) {
                        JSONObject orgData = originalData.getJSONObject(j);
                        if (positionItemInShared == i) {
                            Log.e("ASAS", "original totemTemplateAdditionsId  "+ orgData.getString("totemTemplateAdditionsId"));
                            // Each option of the edited entry overwrites idTotemd in turn, so it
                            // ends as the value of the last option read before the scan stops.
                            idTotemd = orgData.getString("totemTemplateAdditionsId");
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // Verificar si el ítem tiene combos
            canConfigureIngredients = item.isCanConfigureIngredients();
            // Here the ingredient flags always come from the item, whatever hasCombo turns out to
            // be.
            canEditIngredients = item.isCanEditIngredients();
            for (MenuItemOptionsDTO option : menuItemOptions) {
                if (menuItemId.equals(option.getTotemMenuItemId())) {
                    // The section is added as soon as an option belongs to this item, but hasCombo
                    // is then overwritten with the item's own flag.
                    hasCombo = true;
                    ExpandableItemDTO expandibleList = new ExpandableItemDTO("Combo", "Obligatorio", 0);
                    itemList.add(expandibleList);
                    break;
                }
            }

            hasCombo = item.isHasOptions();
            hasAdditions = item.isHasAdditions();
            // Verificar si el ítem tiene adiciones
            if (hasAdditions && hasCombo) {
                // With a combo, the additions sections take their label from the "extra"/"crema"
                // rule; without one (further down), they are always required. In both cases
                // ingredients come after additions.
                for (MenuItemOptionsTemplateAdditionsTypesDTO addition : menuItemOptionsTemplateAdditionsTypesDTOList) {
                    if (addition.getTotemTemplateAdditionsId().equals(idTotemd)){
                        String typeSize = addition.getName();
                        List<MenuItemsDTO> tipo = new ArrayList<>();
                        for (MenuItemAdditionsDTO itemMenuItemAdditionsDTO : menuItemAdditionsDTOS){
                            if (itemMenuItemAdditionsDTO.getTotemAdditionTypeId().equals(addition.getTotemAdditionTypeId())){
                                MenuItemsDTO item1 = new MenuItemsDTO();
                                item1.setId(itemMenuItemAdditionsDTO.getId());
                                item1.setArtCodigo(itemMenuItemAdditionsDTO.getArtCodigo());
                                item1.setName(itemMenuItemAdditionsDTO.getNameEs());
                                item1.setPrice(itemMenuItemAdditionsDTO.getPrice()+"");
                                item1.setImageUrl(BaseServiceGenerator.getBaseEcommerceImageUrl() + itemMenuItemAdditionsDTO.getImageUrl().replace("\\","/"));
                                tipo.add(item1);
                            }
                        }

                        itemListList.add(tipo);

                        for (int i1 = 0; i1 < itemListList.size(); i1++) {
                            List<MenuItemsDTO> lista = itemListList.get(i1);
                            for (int j = 0; j < lista.size(); j++) {
                                MenuItemsDTO items = lista.get(j);
                            }
                        }

                        // Determinar el tipo de tamaño (opcional u obligatorio)
                        String tipoMaximo = typeSize.toLowerCase().contains("extra") && !typeSize.toLowerCase().contains("crema") ? "Opcional" : "Obligatorio";
                        ExpandableItemDTO expandibleList = new ExpandableItemDTO(typeSize, tipoMaximo, 1);
                        itemList.add(expandibleList);
                    }
                }

            }

            // Si se pueden configurar y editar ingredientes, agregar la sección correspondiente
            if (canConfigureIngredients && canEditIngredients && hasCombo) {
                // The ingredients section (kind 3) is added only when both ingredient flags are
                // true.
                ExpandableItemDTO expandibleList = new ExpandableItemDTO("Ingredientes", "Opcional", 3);
                itemList.add(expandibleList);
            }

            if (hasAdditions && !hasCombo) {
                for (MenuItemOptionsTemplateAdditionsTypesDTO addition : menuItemOptionsTemplateAdditionsTypesDTOList) {
                    if (addition.getTotemTemplateAdditionsId().equals(idTotemd)){
                        String typeSize = addition.getName();
                        List<MenuItemsDTO> tipo = new ArrayList<>();
                        for (MenuItemAdditionsDTO itemMenuItemAdditionsDTO : menuItemAdditionsDTOS){
                            if (itemMenuItemAdditionsDTO.getTotemAdditionTypeId().equals(addition.getTotemAdditionTypeId())){
                                MenuItemsDTO item1 = new MenuItemsDTO();
                                item1.setId(itemMenuItemAdditionsDTO.getId());
                                item1.setArtCodigo(itemMenuItemAdditionsDTO.getArtCodigo());
                                item1.setName(itemMenuItemAdditionsDTO.getNameEs());
                                item1.setPrice(itemMenuItemAdditionsDTO.getPrice()+"");
                                item1.setImageUrl(BaseServiceGenerator.getBaseEcommerceImageUrl() + itemMenuItemAdditionsDTO.getImageUrl().replace("\\","/"));
                                tipo.add(item1);
                            }
                        }

                        itemListList.add(tipo);
                        for (int i1 = 0; i1 < itemListList.size(); i1++) {
                            List<MenuItemsDTO> lista = itemListList.get(i1);
                            for (int j = 0; j < lista.size(); j++) {
                                MenuItemsDTO items = lista.get(j);
                            }
                        }

                        // Sin combo, la sección de adiciones es siempre obligatoria
                        ExpandableItemDTO expandibleList = new ExpandableItemDTO(typeSize, "Obligatorio", 1);
                        itemList.add(expandibleList);
                    }
                }

            }

            if (canConfigureIngredients && canEditIngredients && !hasCombo) {
                ExpandableItemDTO expandibleList = new ExpandableItemDTO("Ingredientes", "Opcional", 3);
                itemList.add(expandibleList);
            }

            // Same position reset and check as in createExpandableItemList1. Here the save button
            // was already enabled by setupDetailsContent, so a matching rule only installs the
            // listener again.
            if ((!hasAdditions && !canConfigureIngredients && !canEditIngredients)) {
                SharedPreferences prefsPosition = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefsPosition.edit();
                editor2.clear();
                editor2.apply();
                checkAndUpdateButtonColor();
            }

            // This second reset applies only when there is no combo, unlike its counterpart in
            // createExpandableItemList1.
            if (!hasAdditions && canConfigureIngredients && canEditIngredients && !hasCombo) {
                SharedPreferences prefsPosition = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor2 = prefsPosition.edit();
                editor2.clear();
                editor2.apply();
                checkAndUpdateButtonColor();
            }

        }


        return itemList;
    }

    /**
     * Turns each "combo_item" entry into an OrderItemDTO, using its array index as the position. A
     * malformed entry stops the loop, and the items built so far are returned.
     */
    private List<OrderItemDTO> obtainOrderItemsDesdeSharedPreferences() {
        List<OrderItemDTO> orderItems = new ArrayList<>();

        SharedPreferences sharedPreferencesCombos = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        String textItemCombo = sharedPreferencesCombos.getString("combo_item", "[]");

        try {
            JSONArray jsonArray = new JSONArray(textItemCombo);
            Log.e("ZQZQ", "LISTA " + jsonArray);

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                Integer num = i;
                OrderItemDTO item = createOrderItemFromJson(jsonObject, num);
                orderItems.add(item);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return orderItems;
    }

    /**
     * Reads the required entry keys, and any missing one throws JSONException. "count" must be
     * integer text such as "3"; a non-numeric value throws NumberFormatException, which the
     * caller's catch does not cover.
     */
    private OrderItemDTO createOrderItemFromJson(JSONObject firstItem, Integer position) throws JSONException {
        String id = firstItem.getString("id");
        String name = firstItem.getString("name");
        String description = firstItem.getString("description");
        String price = firstItem.getString("price");
        String imageUrl = firstItem.getString("imageUrl");
        String artCodigo = firstItem.getString("art_codigo");
        String c = firstItem.getString("count");
        Integer cantidad = Integer.parseInt(c);

        JSONArray originalData = firstItem.getJSONArray("originalData");
        List<OrderItemDTO.ComboOption> comboOptions = getComboOptionsFromJson(originalData); // Get combo options from helper function

        return new OrderItemDTO(id, name, description, price, imageUrl, comboOptions, artCodigo, "", cantidad, position);
    }

    /**
     * Keeps five fields per option; other keys such as "id", "imageUrl" and
     * "totemTemplateAdditionsId" are dropped. getInt accepts the text values written by
     * onCreateView's copy, so "0" gives 0.
     */
    private List<OrderItemDTO.ComboOption> getComboOptionsFromJson(JSONArray originalDataArray) throws JSONException {
        List<OrderItemDTO.ComboOption> comboOptions = new ArrayList<>();

        for (int j = 0; j < originalDataArray.length(); j++) {
            JSONObject option = originalDataArray.getJSONObject(j);
            int currentPosition = option.getInt("currentPosition");
            int position = option.getInt("position");
            String optionName = option.getString("name");
            String optionPrice = option.getString("price");
            String type = option.getString("type");

            comboOptions.add(new OrderItemDTO.ComboOption(currentPosition, position, optionName, optionPrice, type));
        }

        return comboOptions;
    }

    /**
     * Mirror of onRadioButtonSelected: it subtracts price × the counter value, so "$1.50" at a
     * count of 2 removes 3.0, and then shows the new total.
     */
    public void onRadioButtonDeselected(String precio) {
        TextView textAddProduct = getView().findViewById(R.id.textAddProduct);
        int count = Integer.parseInt(textAddProduct.getText().toString());
        // Restar el precio de la selección del total
        double price = parsePrice(precio);
        totalSelectedPrice -= price * count;
        comboPrice -= price * count ;

        // Actualizar el precio total en la UI
        updateTotalPrice();
    }



}
