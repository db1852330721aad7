/*
 * Shows the detail screen for one menu item: its image, name, description, a running price, a
 * quantity stepper and an expandable list of sections (combo, addition categories, ingredients)
 * drawn by an ExpandableAdapter. newInstance packs the item data into the arguments Bundle.
 * onCreateView reads it back and calls setupDetailsContent, which fills the views, seeds the
 * price, creates the two LiveData holders and builds the adapter; only then are the +/- listeners
 * and the size observer attached. The adapter receives this fragment, whose public methods take
 * price and selection updates and rewrite the price label through updateTotalPrice. The add button
 * starts gray; changeConfigurationAddbutton turns it red and lets a tap append the item, with the
 * selections saved in SharedPreferences, to a combo list before popping the back stack.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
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
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.adapter.ExpandableAdapter;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetailsFragment extends Fragment implements View.OnClickListener {
    private boolean isExpanded = false;
    public LinearLayout addbutton;
    public TextView priceTextView;
    public TextView addTextView;
    private RecyclerView recyclerView;
    ExpandableAdapter expandableAdapter;
    LinearLayout linearLayout;
    /**
     * Price shown on the add button; it is changed by the stepper, the radio callbacks and
     * resetToBasePrice, and is always written to the screen through updateTotalPrice.
     */
    private double totalSelectedPrice = 0.0;
    /**
     * Snapshot of totalSelectedPrice taken at the end of setup, before any option is chosen;
     * resetToBasePrice restores it.
     */
    private double totalBasePrice = 0.0;
    /**
     * Accumulates the item's own price parsed from the "price" argument; setupDetailsContent adds
     * it once to totalSelectedPrice.
     */
    double priceCombo = 0;
    /**
     * Section flags filled while the section list is built and passed by value to the
     * ExpandableAdapter constructor, so their values at that moment are what the adapter gets.
     */
    private boolean hasCombo = false;
    private boolean hasAdditions = false;
    private boolean canConfigureIngredients = false;
    private boolean canEditIngredients = false;
    public TextView customOrderTextView;
    String token;
    /**
     * One inner list of addition items per matching addition category, appended in the same order
     * as the type-1 sections in itemList, so the n-th category section pairs with the n-th inner
     * list.
     */
    List<List<MenuItemsDTO>> itemListList = new ArrayList<>();
    /**
     * Section headers for the expandable list; both builder methods append to this field and
     * return it, so the list handed to the adapter is this same object and the observer refills it
     * in place.
     */
    List<ExpandableItemDTO> itemList = new ArrayList<>();
    Button subtractBtn;
    Button addBtn;
    /**
     * Holds the "id" argument read in onCreateView.
     */
    public String menuItemIdSizeCombo;
    /**
     * Both holders are created in setupDetailsContent, so the getters and setters below return
     * null or throw until setup has run with non-null arguments.
     */
    private MutableLiveData<Boolean> sizeSelected;
    private MutableLiveData<String> idMutable;
    /**
     * Running total of option prices times the quantity at selection time, kept apart from
     * totalSelectedPrice by the radio callbacks.
     */
    Double comboPrice = 0.0;

    /**
     * Keeps only the entry of menuItemsDTOS whose id equals menuItemId and only the ingredient
     * links for that id, then stores everything in the arguments Bundle so it survives recreation
     * of the fragment. If no item matches, a new empty MenuItemsDTO is stored instead, so the
     * "menuItems" list always holds exactly one element.
     */
    public static DetailsFragment newInstance(String menuItemId, String name, String imageUrl, String description, String price
            , String comboId, String artCodigo,List<MenuTypeDTO> menuTypeDTOS, List<MenuItemsDTO> menuItemsDTOS,
                                              List<MenuItemOptionsDTO> menuItemOptionsDTOS, List<MenuItemIngredientDTO> menuItemIngredientDTOS,
                                              List<IngredientsDTO> ingredientDTOS, List<MenuItemAdditionsDTO> menuItemAdditionsDTOS,
                                              List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();

        MenuItemsDTO itemSelected = new MenuItemsDTO();
        for (MenuItemsDTO item : menuItemsDTOS){
            if (item.getId().equals(menuItemId)){
                itemSelected=item;
                break;
            }
        }
        List<MenuItemsDTO> menuItemsDTOList = new ArrayList<>();
        menuItemsDTOList.add(itemSelected);

        // Filters by totemMenuItemId; links for other items are dropped here and never reach the
        // fragment.
        List<MenuItemIngredientDTO> menuItemIngredientDTOList = new ArrayList<>();
        for (MenuItemIngredientDTO item : menuItemIngredientDTOS){
            if (item.getTotemMenuItemId().equals(menuItemId)){
                menuItemIngredientDTOList.add(item);
            }
        }
        // Agregar args a tu fragmento aquí
        args.putString("id", menuItemId);
        args.putString("name", name);
        args.putString("imageUrl", imageUrl);
        args.putString("description", description);
        args.putString("art_codigo", artCodigo);
        // Bundle keys are unique, so this value replaces the menuItemId put under "id" just above;
        // every later read of "id" in this class gets comboId.
        args.putString("id", comboId);
        args.putString("price", String.valueOf(price));

        // Usar putSerializable para listas
        args.putSerializable("menuTypes", new ArrayList<>(menuTypeDTOS));
        args.putSerializable("menuItems", new ArrayList<>(menuItemsDTOList));
        args.putSerializable("menuItemOptions", new ArrayList<>(menuItemOptionsDTOS));
        args.putSerializable("menuItemIngredients", new ArrayList<>(menuItemIngredientDTOList));
        args.putSerializable("ingredients", new ArrayList<>(ingredientDTOS));
        args.putSerializable("menuItemAddition", new ArrayList<>(menuItemAdditionsDTOS));
        args.putSerializable("menuItemOptionsTemplateAdditionsTypesDTOList", new ArrayList<>(menuItemOptionsTemplateAdditionsTypesDTOList));
        fragment.setArguments(args);

        return fragment;
    }
    /**
     * Gates the +/- buttons; it becomes true only in changeConfigurationAddbutton.
     */
    Boolean enableAddSubtract = false;
    /**
     * Gates the add button's confirm action; it is set true when the button is enabled and back to
     * false when a new combo id rebuilds the sections, without removing the click listener.
     */
    Boolean enableConfirmOrder = false;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState
    ) {
        // Inflar el diseño XML
        View view = inflater.inflate(R.layout.fragment_details, container, false);

        // Recuperar los argumentos del fragmento
        Bundle args = getArguments();

        // Setup runs first because it creates sizeSelected and the adapter, which the observer
        // below needs.
        if (args != null) {
            setupAppBar(view, args);
            setupDetailsContent(view, args);
        }

        // The scroll is posted so it runs after layout, when getHeight is no longer zero; for a
        // 2000 px screen and a 1500 px tall ScrollView it scrolls down by 500 px.
        ScrollView scrollView = view.findViewById(R.id.scrollView2);

        // Obtén la altura de la pantalla
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenHeight = displayMetrics.heightPixels;

        // Agrega "smooth scrolling" para hacer que el ScrollView se mueva automáticamente
        // hacia la parte inferior de la pantalla.
        scrollView.post(() -> scrollView.smoothScrollBy(0, screenHeight - scrollView.getHeight()));
        // These are the same buttons setupDetailsContent already gave this fragment as listener; a
        // View keeps one click listener, so the ones set below are the ones that stay in effect.
        subtractBtn =  view.findViewById(R.id.firstIcon);
        addBtn = view.findViewById(R.id.secondIcon);

        String imageUrl = args.getString("imageUrl", "");
        String name = args.getString("name", "");
        String description = args.getString("description", "");
        String price = args.getString("price", "");
        String id = args.getString("id", "");
        // Because of the key order in newInstance, this is the comboId value.
        menuItemIdSizeCombo = id;

        List<MenuTypeDTO> menuTypes = (List<MenuTypeDTO>) args.getSerializable("menuTypes");
       final List<MenuItemsDTO> menuItems = (List<MenuItemsDTO>) args.getSerializable("menuItems");
       final List<MenuItemOptionsDTO> menuItemOptions = (List<MenuItemOptionsDTO>) args.getSerializable("menuItemOptions");
        final List<MenuItemIngredientDTO> menuItemIngredients = (List<MenuItemIngredientDTO>) args.getSerializable("menuItemIngredients");
        final List<IngredientsDTO> ingredients = (List<IngredientsDTO>) args.getSerializable("ingredients");
        final List<MenuItemAdditionsDTO> menuAdditions = (List<MenuItemAdditionsDTO>) args.getSerializable("menuItemAddition");
        final List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList = (List<MenuItemOptionsTemplateAdditionsTypesDTO>) args.getSerializable("menuItemOptionsTemplateAdditionsTypesDTOList");

        // Until a required selection enables the add button, a tap only shows a short toast and
        // leaves the count and price alone.
        subtractBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableAddSubtract){
                    // CODIGO CON CONDICION RESTAR
                    subtractPrice();
                } else {
                    Toast.makeText(getContext(), "Completar los campos obligatorios", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Same gating as the minus button; see addPriceAndOne for how the price scales with the
        // count.
        addBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (enableAddSubtract){
                    // CODIGO CON CONDICION SUMAR
                    addPriceAndOne();
                } else {
                    Toast.makeText(getContext(), "Completar los campos obligatorios", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The owner is the fragment's view, so this observer is removed when the view is
        // destroyed. A true value rebuilds the option list once a non-empty
        // combo id arrives.
        getSizeSelected().observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean seleccionado) {
                // A false value does nothing; a true one clears the sections and re-subscribes to
                // the combo id.
                if (seleccionado) {
                    itemList.clear();
                    // Dropping earlier observers keeps repeated size selections from stacking
                    // several rebuild observers on idMutable.
                    getIdCombo().removeObservers(getViewLifecycleOwner());
                    // LiveData hands its latest value to a newly active observer, so a combo id
                    // set before this point triggers the rebuild right away.
                    getIdCombo().observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public void onChanged(String s) {
                            // An empty id leaves the sections as cleared above.
                            if (!s.isEmpty()){
                                // Both lists are cleared first because createExpandableItemList1
                                // only appends to them.
                                itemListList.clear();
                                itemList.clear();
                                createExpandableItemList1(id, menuItems, menuItemOptions, menuItemIngredients, ingredients, menuItemOptionsTemplateAdditionsTypesDTOList, menuAdditions, s);
                                expandableAdapter.notifyDataSetChanged();
                                // After the rebuild the add button goes back to gray and
                                // confirming is blocked until checkAndUpdateButtonColor enables it
                                // again.
                                enableConfirmOrder = false;
                                addbutton.setBackgroundResource(R.drawable.custom_background_expand_price);
                                priceTextView.setTextColor(getResources().getColor(R.color.colorGray01));
                                addTextView.setTextColor(getResources().getColor(R.color.colorGray01));
                            }
                        }
                    });

                    expandableAdapter.notifyDataSetChanged();
                }
            }
        });

        return view;
    }

    /**
     * Titles longer than 21 characters after trimming are cut to their first 18 characters plus
     * "...", so a 30-character name shows as 21 characters.
     */
    private void setupAppBar(View view, Bundle args) {
        String name = args.getString("name", "");
        TextView appBarTitle = view.findViewById(R.id.appBarTitle);
        if (name.trim().length() > 21) {
            appBarTitle.setText(name.substring(0, 18) + "...");
        } else {
            appBarTitle.setText(name);
        }

        ImageView appBarIcon = view.findViewById(R.id.appBarIcon);
        // The back icon only acts when the back stack has an entry; it pops it and shows the
        // bottom navigation bar again.
        appBarIcon.setOnClickListener(v -> {
            // Obtener el FragmentManager
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            // Comprobar si hay fragmentos en la pila
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                bottomNavigationView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Fills the static views, seeds the price from the "price" argument, creates the LiveData
     * holders and builds the adapter, in that order; it runs once per onCreateView and is the only
     * place the price fields are seeded.
     */
    private void setupDetailsContent(View view, Bundle args) {
        String imageUrl = args.getString("imageUrl", "");
        String name = args.getString("name", "");
        String description = args.getString("description", "");
        String price = args.getString("price", "");
        String id = args.getString("id", "");
        String art_codigo = args.getString("art_codigo", "");

        linearLayout = view.findViewById(R.id.popUnLoggedDeteails);
        ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();

        //SHAREDPREFERENCES CON EL TOKEN DE INICIO DE SESION
        SharedPreferences sharedPref = requireContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        // The login token is read into a field here; the popUnLoggedDeteails layout is hidden
        // regardless of its value.
        token = sharedPref.getString("token", "");
        linearLayout.setVisibility(View.INVISIBLE);

        List<MenuTypeDTO> menuTypes = (List<MenuTypeDTO>) args.getSerializable("menuTypes");
        List<MenuItemsDTO> menuItems = (List<MenuItemsDTO>) args.getSerializable("menuItems");
        List<MenuItemOptionsDTO> menuItemOptions = (List<MenuItemOptionsDTO>) args.getSerializable("menuItemOptions");
        List<MenuItemIngredientDTO> menuItemIngredients = (List<MenuItemIngredientDTO>) args.getSerializable("menuItemIngredients");
        List<IngredientsDTO> ingredients = (List<IngredientsDTO>) args.getSerializable("ingredients");
        List<MenuItemAdditionsDTO> menuAdditions = (List<MenuItemAdditionsDTO>) args.getSerializable("menuItemAddition");
        List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList = (List<MenuItemOptionsTemplateAdditionsTypesDTO>) args.getSerializable("menuItemOptionsTemplateAdditionsTypesDTOList");

        // The placeholder and error image are the same drawable, and SIZE_ORIGINAL makes Glide
        // load the image at its own size instead of the view's.
        ImageView imageView = view.findViewById(R.id.detailsImageView);
        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.drawable.mostazam)
                .error(R.drawable.mostazam)
                .override(Target.SIZE_ORIGINAL);

        Glide.with(this)
                .load(imageUrl)
                .apply(requestOptions)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        // Returning false lets Glide show the error drawable as usual.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        // Resizing is posted so it runs after Glide has set the drawable; the
                        // getActivity check skips it if the fragment has left its activity by
                        // then, because adjustImageViewSize needs the activity's window manager.
                        imageView.post(() -> {
                            if (getActivity() != null) {
                                adjustImageViewSize(imageView);
                            }
                        });
                        return false;
                    }
                })
                .into(imageView);

        // Luego ajusta el tamaño del ImageView según tus necesidades
        adjustImageViewSize(imageView);

        TextView nameTextView = view.findViewById(R.id.detailsNameTextView);
        TextView descriptionTextView = view.findViewById(R.id.detailsDescriptionTextView);
        addbutton = view.findViewById(R.id.addButton);
        priceTextView = view.findViewById(R.id.textPrecio);
        addTextView = view.findViewById(R.id.textAdd);
        // The price argument must be a plain decimal number; Double.parseDouble throws
        // NumberFormatException otherwise. For "1500" the label shows the currency prefix followed
        // by FormatPrice's rendering of "1500.0".
        this.priceCombo = this.priceCombo + Double.parseDouble(price);
        customOrderTextView = view.findViewById(R.id.customOrderText);

        nameTextView.setText(name);
        descriptionTextView.setText(description);
        totalSelectedPrice = totalSelectedPrice + priceCombo;
        System.out.println("price ? "+totalSelectedPrice);
        String formattedPrice = FormatPrice.formatPrice(String.valueOf(totalSelectedPrice));
        priceTextView.setText(BaseServiceGenerator.getCountryCurrency() + formattedPrice);

        // Taken before any option is chosen, so resetToBasePrice goes back to the item price
        // alone.
        this.totalBasePrice = this.totalSelectedPrice;

        Button subtractButton = view.findViewById(R.id.firstIcon);
        Button addButton = view.findViewById(R.id.secondIcon);

        // onCreateView sets its own listeners on these two buttons after this method returns, and
        // those replace these.
        subtractButton.setOnClickListener(this);
        addButton.setOnClickListener(this);

        // Encuentra el primer ítem que coincida con el menuItemId
        MenuItemsDTO selectedMenuItem = null;

        for (MenuItemsDTO item : menuItems) {
            if (item.getId().equals(id)) {
                selectedMenuItem = item;
                break;  // Termina el bucle al encontrar el primer ítem
            }
        }

        // Created before the adapter is built so that anything the adapter does with this fragment
        // during construction already sees them.
        this.sizeSelected = new MutableLiveData<>();
        this.idMutable = new MutableLiveData<>();

        // Must run after customOrderTextView and the price views are found, because it sets that
        // view's visibility and may enable the add button.
        createExpandableAdapter(id, menuItems, menuTypes, menuItemOptions, menuItemIngredients, ingredients, menuItemOptionsTemplateAdditionsTypesDTOList, menuAdditions, view);
        addbutton = view.findViewById(R.id.addButton);
    }

    /**
     * setValue must run on the main thread; the observer in onCreateView reacts only to true.
     */
    public void setSizeSelected(boolean isSelected){
        sizeSelected.setValue(isSelected);
    }

    public MutableLiveData<Boolean> getSizeSelected(){
        return this.sizeSelected;
    }

    /**
     * Also main thread only; a non-empty id rebuilds the sections while the size observer is
     * attached.
     */
    public void setComboId(String id){
        this.idMutable.setValue(id);
    }

    public MutableLiveData<String> getIdCombo(){
        return this.idMutable;
    }

    /**
     * The section list is built first, because that call sets hasCombo, hasAdditions and the two
     * ingredient flags, which are then passed to the adapter constructor. With no sections, the
     * "custom order" heading is hidden.
     */
    public void createExpandableAdapter(String menuItemId, List<MenuItemsDTO> menuItems, List<MenuTypeDTO> menuTypes, List<MenuItemOptionsDTO> menuItemOptions,
                                        List<MenuItemIngredientDTO> menuItemIngredients, List<IngredientsDTO> ingredients, List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                                        List<MenuItemAdditionsDTO> menuAdditions, View view) {

        List<ExpandableItemDTO> itemList2 = createExpandableItemList(menuItemId, menuItems, menuItemOptions, menuItemIngredients, ingredients, menuItemOptionsTemplateAdditionsTypesDTOList, menuAdditions);
        recyclerView = view.findViewById(R.id.recyclerViewExpandable);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));

        // Initialize adapter and set it to the RecyclerView
        expandableAdapter = new ExpandableAdapter(itemList2, menuItemId, menuItemOptions, menuTypes, menuItems, menuItemIngredients, ingredients, menuAdditions, menuItemOptionsTemplateAdditionsTypesDTOList, this, itemListList, hasCombo, hasAdditions, canConfigureIngredients, canEditIngredients);

        recyclerView.setAdapter(expandableAdapter);

        if (itemList2.size() == 0){
            customOrderTextView.setVisibility(View.INVISIBLE);
        } else {
            customOrderTextView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the image width to 75% of the screen and the height from the drawable's aspect ratio:
     * for a 1080 px screen and a 400x300 image, width 810 and height (int)(810 / 1.333) = 607.
     */
    private void adjustImageViewSize(ImageView imageView) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int screenWidth = displayMetrics.widthPixels;

        Drawable drawable = imageView.getDrawable();
        // The cast to float keeps the fraction; integer division would turn 400/300 into 1.
        float aspectRatio = (float) drawable.getIntrinsicWidth() / drawable.getIntrinsicHeight();

        // Ancho al 75% de la pantalla, manteniendo la proporción de la imagen
        int scaledWidth = (int) (screenWidth * 0.75);

        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = scaledWidth;
        layoutParams.height = (int) (scaledWidth / aspectRatio);
        imageView.setLayoutParams(layoutParams);
    }

    /**
     * Enables the add button when the saved selections cover what the current positionDetailCombo
     * value asks for; it never disables it. Each saved entry contributes through its
     * "currentPosition": 0, 1, 2 and 3 set cold, hot, singleSize and isDeliverableChecked, and any
     * other or missing value (read as -2) sets nothing.
     */
    public void checkAndUpdateButtonColor() {
        Bundle args = getArguments();

        Context context = getContext();
        SharedPreferences sharedPref = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
        // The saved selections are a JSON array kept as one string; "[]" stands in when nothing is
        // stored, so the loop runs zero times.
        String jsonStringItems = sharedPref.getString("clave_string", "[]");
        final List<MenuItemsDTO> menuItems = (List<MenuItemsDTO>) args.getSerializable("menuItems");
        String id = args.getString("id", "");
        MenuItemsDTO menuItemSelected = findMenuItemById(id, menuItems);

        try {
            JSONArray jsonArrayItems = new JSONArray(jsonStringItems);
            boolean cold = false;
            boolean hot = false;
            boolean singleSize = false;
            boolean isDeliverableChecked = false;
            // Leer datos del primer SharedPreferences
            for (int i = 0; i < jsonArrayItems.length(); i++) {
                JSONObject storedObject = jsonArrayItems.getJSONObject(i);
                int currentPosition = storedObject.optInt("currentPosition", -2);
                if (currentPosition == 0) {
                    cold = true;
                } else if (currentPosition == 1) {
                    hot = true;
                } else if (currentPosition == 2) {
                    singleSize = true;
                } else if (currentPosition == 3){
                    isDeliverableChecked = true;
                }
            }

            // Leer el valor de currentPosition del segundo SharedPreferences
            SharedPreferences sharedPreferencesCurrentPosition = context.getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
            // positionDetailCombo is cleared just before this method is called from both section
            // builders, so an empty value means no required section and the button is enabled at
            // once.
            String currentPositionDetailCombo = sharedPreferencesCurrentPosition.getString("positionDetailCombo", "");

            // Realizar acciones basadas en la posición actual del combo
            if (currentPositionDetailCombo.isEmpty()) {
                changeConfigurationAddbutton(args);
            }

            // Example: with positionDetailCombo "1", a saved entry at position 0 enables the
            // button only if the item has no options.
            if (currentPositionDetailCombo.equals("1")) {
                if (cold && !menuItemSelected.isHasOptions()) {
                    changeConfigurationAddbutton(args);
                }
            }

            // For "2", entries at positions 0 and 1 must both be saved.
            if (currentPositionDetailCombo.equals("2")) {
                // Si currentPositionsDetailCombo es igual a "2"
                if (cold && hot) {
                    // Si cold Y hot tienen valores
                    changeConfigurationAddbutton(args);
                }
            }

            // For "3", positions 0, 1 and 2 must all be saved.
            if (currentPositionDetailCombo.equals("3")) {
                // Si currentPositionsDetailCombo es igual a "3"
                if (hot && cold && singleSize) {
                    // Si hot, cold Y singleSize tienen valores
                    changeConfigurationAddbutton(args);
                }
            }

            // The "deliverySelected" flag decides whether value "4" also needs an entry at
            // position 3.
            SharedPreferences sharedDeliverySelected = context.getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
            boolean isDeliverableSelected = sharedDeliverySelected.getBoolean("deliverySelected", false);

            if (!isDeliverableSelected){
                if (currentPositionDetailCombo.equals("4")) {
                    if (hot && cold && singleSize) {
                        changeConfigurationAddbutton(args);
                    }
                }
            } else if (isDeliverableSelected) {
                if (currentPositionDetailCombo.equals("4")) {
                    if (hot && cold && singleSize && isDeliverableChecked) {
                        changeConfigurationAddbutton(args);
                    }
                }
            }

            // Value "5" needs the same three positions as "3"; any other value enables nothing.
            if (currentPositionDetailCombo.equals("5")) {
                if (hot && cold && singleSize) {
                    changeConfigurationAddbutton(args);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * Turns the add button red with white text, unlocks the +/- buttons and installs the confirm
     * listener. Each call replaces the previous listener on the same view, so calling it again is
     * harmless.
     */
    public void changeConfigurationAddbutton(Bundle args){
        enableConfirmOrder = true;
        enableAddSubtract = true;
        addbutton.setBackgroundResource(R.drawable.custom_background_expand_price_red);
        priceTextView.setTextColor(Color.WHITE);
        addTextView.setTextColor(Color.WHITE);

        // Obtención del SharedPreferences
        SharedPreferences sharedData = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);

        // The listener rereads the preferences and the quantity on each tap, so it stores the
        // selections and count as they are when tapped, not when it was installed.
        addbutton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Checked at tap time, so the size observer can block confirming by setting this
                // false without touching the listener.
                if (enableConfirmOrder){
                    TextView textAddProduct = getView().findViewById(R.id.textAddProduct);
                    // Obtenemos el FragmentManager
                    FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                    // With an empty back stack the tap does nothing, so nothing is stored without
                    // a screen to return to.
                    if (fragmentManager.getBackStackEntryCount() > 0) {

                        try {
                            // The whole saved selection array is embedded under "originalData", so
                            // the combo entry carries every choice made on this screen.
                            String savedData = sharedData.getString("clave_string", "[]");  // Inicializa como un array vacío
                            JSONArray existingPropuestaArray = new JSONArray(savedData);

                            SharedPreferences sharedPreferencesAllCombo = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
                            String savedAllCombo = sharedPreferencesAllCombo.getString("combo_item", "[]");
                            JSONArray comboArray = new JSONArray(savedAllCombo);

                            // The two branches below end with the same array contents; the else
                            // branch writes a one-element array built by string concatenation.
                            boolean isActive = comboArray.length() > 0;

                            JSONObject comboObject = new JSONObject();

                            // Because of newInstance, "id" here holds the comboId passed there.
                            comboObject.put("id", args.getString("id", ""));
                            comboObject.put("imageUrl", args.getString("imageUrl", ""));
                            comboObject.put("name", args.getString("name", ""));
                            comboObject.put("description", args.getString("description", ""));
                            comboObject.put("price", args.getString("price", ""));
                            comboObject.put("art_codigo", args.getString("art_codigo", ""));
                            comboObject.put("originalData", existingPropuestaArray);
                            // The count is stored as the text of the quantity view, for example
                            // "3", not as a number.
                            comboObject.put("count", textAddProduct.getText().toString());
                            comboObject.put("isPromo", false);
                            comboObject.put("items", new JSONArray());

                            SharedPreferences.Editor editor2 = sharedPreferencesAllCombo.edit();
                            if (isActive) {
                                // Agrega el nuevo objeto al array existente y guarda el array actualizado
                                comboArray.put(comboObject);
                                editor2.putString("combo_item", comboArray.toString());
                            } else {
                                // Guarda un array con un solo objeto
                                editor2.putString("combo_item", "[" + comboObject + "]");
                            }

                            Log.d("ASAS", "COMBO I_TEM " + comboObject);

                            // apply updates the in-memory preferences at once and writes to disk
                            // in the background.
                            editor2.apply();

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Después de actualizar el SharedPreferences, ocultar el Fragment actual
                        fragmentManager.popBackStack();
                        // A JSON failure is only printed; the screen still closes and the bottom
                        // bar is shown again.
                        BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                        bottomNavigationView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Removes one unit's share of the total, assuming the total is spread evenly over the count:
     * total 450 at count 3 becomes 450 - 450/3 = 300 at count 2. A count of 1 is left unchanged,
     * so the quantity never drops below one.
     */
    private void subtractPrice(){
        // Obtén el TextView con el id textAddProduct
        TextView textAddProduct = getView().findViewById(R.id.textAddProduct);

        // Convierte el texto del TextView a un entero
        int textAddProductNumber = Integer.parseInt(textAddProduct.getText().toString());

        if (textAddProductNumber > 1){
            totalSelectedPrice = totalSelectedPrice - totalSelectedPrice/textAddProductNumber;
            textAddProduct.setText(String.valueOf(textAddProductNumber - 1));

            updateTotalPrice();
        }
    }

    /**
     * Adds one unit's share, taken as the total divided by the old count: total 300 at count 2
     * becomes count 3 and 300 + 300/2 = 450. The quantity text must parse as an int or
     * Integer.parseInt throws.
     */
    private void addPriceAndOne() {
        // Obtén el TextView con el id textAddProduct
        TextView textAddProduct = getView().findViewById(R.id.textAddProduct);

        // Convierte el texto del TextView a un entero
        int textAddProductNumber = Integer.parseInt(textAddProduct.getText().toString());

        // Suma 1 al valor del TextView
        textAddProductNumber++;

        // Actualiza el texto del TextView con el nuevo valor
        textAddProduct.setText(String.valueOf(textAddProductNumber));

        // Actualiza el precio total
        totalSelectedPrice = totalSelectedPrice  + totalSelectedPrice / (textAddProductNumber - 1);
        updateTotalPrice();
    }

    /**
     * Builds the first section list from the item's flags and appends to the itemList and
     * itemListList fields. Section types used: 0 for "Combo", 1 for each addition category, 3 for
     * "Ingredientes". It returns the itemList field itself, or that field unchanged if the item id
     * is not found.
     */
    private List<ExpandableItemDTO> createExpandableItemList(String menuItemId, List<MenuItemsDTO> menuItems, List<MenuItemOptionsDTO> menuItemOptions,
                                                             List<MenuItemIngredientDTO> menuItemIngredients, List<IngredientsDTO> ingredients,
                                                             List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                                                             List<MenuItemAdditionsDTO> menuItemAdditionsDTOList) {

        // Obtener el totemTemplateAdditionsId relacionado con menuItemId
        MenuItemsDTO selectedMenuItem = findMenuItemById(menuItemId, menuItems);
        if (selectedMenuItem != null) {

            String totemTemplateAdditionsId = selectedMenuItem.getTotemTemplateAdditionsId();

            // Verificar si el menuItemId existe en la lista de MenuItemOptionsDTO
            for (MenuItemOptionsDTO option : menuItemOptions) {
                // A single matching option is enough; break keeps at most one "Combo" section even
                // when several options point at this item.
                if (menuItemId.equals(option.getTotemMenuItemId())) {
                    ExpandableItemDTO item1 = new ExpandableItemDTO("Combo", "Obligatorio", 0);
                    itemList.add(item1);

                    break;  // Salir del bucle si se encuentra el menuItemId
                }
            }

            // Here hasCombo comes from the item's own flag, not from the option match above, so a
            // "Combo" section can be added while hasCombo stays false.
            hasCombo = selectedMenuItem.isHasOptions();
            hasAdditions = selectedMenuItem.isHasAdditions();

            // Addition categories are listed only for items with additions and no options.
            if (hasAdditions && !hasCombo) {
                for (MenuItemOptionsTemplateAdditionsTypesDTO templateType : menuItemOptionsTemplateAdditionsTypesDTOList) {
                    // A template type belongs to this item when its template-additions id matches
                    // the item's; each match produces one category section and one inner list, in
                    // list order.
                    if (templateType.getTotemTemplateAdditionsId().equals(totemTemplateAdditionsId)) {
                        String category = templateType.getName();

                        // Crear una nueva lista para este tipo de adición.
                        List<MenuItemsDTO> innerList = new ArrayList<>();

                        for (MenuItemAdditionsDTO addition : menuItemAdditionsDTOList) {
                            // Additions are converted into MenuItemsDTO so the adapter can treat
                            // them like menu items; the price becomes a string by concatenation,
                            // so 250.0 is stored as "250.0".
                            if (addition.getTotemAdditionTypeId().equals(templateType.getTotemAdditionTypeId())) {
                                MenuItemsDTO menuItemsDTO = new MenuItemsDTO();
                                menuItemsDTO.setId(addition.getId());
                                menuItemsDTO.setArtCodigo(addition.getArtCodigo());
                                menuItemsDTO.setName(addition.getNameEs());
                                menuItemsDTO.setPrice(addition.getPrice() + "");
                                // Backslashes in the stored path become forward slashes before the
                                // base image URL is prefixed: "img\a.png" becomes base +
                                // "img/a.png".
                                menuItemsDTO.setImageUrl(BaseServiceGenerator.getBaseEcommerceImageUrl() + addition.getImageUrl().replace("\\", "/"));

                                innerList.add(menuItemsDTO);  // Agregar el MenuItemsDTO a la lista interna
                            }
                        }

                        itemListList.add(innerList);  // Agregar la lista interna a la lista principal

                        for (int i = 0; i < itemListList.size(); i++) {
                            List<MenuItemsDTO> subList = itemListList.get(i);
                            for (int j = 0; j < subList.size(); j++) {
                                MenuItemsDTO menuDTO = subList.get(j);
                            }
                        }

                        // Verificar si la categoría contiene la palabra extra o extras, pero excluir cremas
                        String typeOption = "Obligatorio";
                        // Lower-cased category names containing "extra" are optional unless they
                        // also contain "crema": "Extras" is Opcional, "Extra crema" and "Salsas"
                        // are Obligatorio.
                        if (category.toLowerCase().contains("extra") || category.toLowerCase().contains("extras")) {
                            if (!category.toLowerCase().contains("crema")) {
                                typeOption = "Opcional";
                            }
                        }

                        ExpandableItemDTO item2 = new ExpandableItemDTO(category, typeOption, 1);
                        itemList.add(item2);

                    }
                }
            }

            // For items with options, the ingredient flags are not read and keep their earlier
            // values, which start as false.
            if (hasCombo != true) {
                canConfigureIngredients = selectedMenuItem.isCanConfigureIngredients();
                canEditIngredients = selectedMenuItem.isCanEditIngredients();
            }

            // The ingredients section appears only when the item both allows configuring and
            // editing ingredients and has no options.
            if (canConfigureIngredients && canEditIngredients && hasCombo != true) {
                ExpandableItemDTO item3 = new ExpandableItemDTO("Ingredientes", "Opcional", 3);
                itemList.add(item3);
            }

            // With no additions and no ingredient editing there is no required category section;
            // the position preferences are cleared so checkAndUpdateButtonColor reads an empty
            // value and enables the add button right away.
            if (!hasAdditions && !canConfigureIngredients && !canEditIngredients) {
                // Limpiar las posiciones en el SharedPreferences
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();

                checkAndUpdateButtonColor();
            }

            // Ingredients are optional, so with no additions the button is enabled the same way.
            if (!hasAdditions && canConfigureIngredients && canEditIngredients && hasCombo != true) {
                // Limpiar las posiciones en el SharedPreferences
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();

                checkAndUpdateButtonColor();
            }

        }
        // The caller gets the itemList field, not a copy.
        return itemList;
    }

    /**
     * Adds the chosen option's price times the current quantity to both totals: with the currency
     * prefix "$", "$ 200" at quantity 2 adds 400.
     */
    public void onRadioButtonSelected(String price) {
        TextView textAddProduct = getView().findViewById(R.id.textAddProduct);
        int count = Integer.parseInt(textAddProduct.getText().toString());
        double priceDouble = parsePrice(price);
        totalSelectedPrice += priceDouble * count;
        comboPrice += priceDouble * count;
        updateTotalPrice();
    }

    /**
     * Returns the total to the item price captured at setup; it changes neither comboPrice nor the
     * quantity shown.
     */
    public void resetToBasePrice() {
        totalSelectedPrice = totalBasePrice;
        updateTotalPrice();
    }

    /**
     * Rebuilds the sections after a size or combo change and appends to the itemList and
     * itemListList fields, so the caller must clear both first. Unlike createExpandableItemList,
     * it can take the template-additions id from the saved size selection, sets hasCombo from the
     * option match, lists additions whatever hasCombo is, and always reads the ingredient flags.
     */
    public List<ExpandableItemDTO> createExpandableItemList1(String menuItemId, List<MenuItemsDTO> menuItems, List<MenuItemOptionsDTO> menuItemOptions,
                                                             List<MenuItemIngredientDTO> menuItemIngredients, List<IngredientsDTO> ingredients,
                                                             List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                                                             List<MenuItemAdditionsDTO> menuItemAdditionsDTOList, String id) {

        // Obtener el totemTemplateAdditionsId relacionado con menuItemId
        MenuItemsDTO selectedMenuItem = findMenuItemById(menuItemId, menuItems);
        if (selectedMenuItem != null) {

            // Default template id; a saved size entry replaces it below.
            String totemTemplateAdditionsId = selectedMenuItem.getTotemTemplateAdditionsId();

            // Si hay un tamaño elegido, usar su totemTemplateAdditionsId
            SharedPreferences sharedPref = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
            String savedData = sharedPref.getString("clave_string", "[]");  // Inicializa como un array vacío

            try {
                JSONArray array = new JSONArray(savedData);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject item = array.getJSONObject(i);
                    String type = item.getString("type");
                    // Each saved entry must have a "type" key; a missing one throws JSONException,
                    // which ends the scan and keeps the id found so far. When several "size"
                    // entries exist, the last one wins.
                    if (type.equals("size")) {
                        totemTemplateAdditionsId = item.getString("totemTemplateAdditionsId");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Always read here, so the ingredients section depends only on the item's own flags.
            canConfigureIngredients = selectedMenuItem.isCanConfigureIngredients();
            canEditIngredients = selectedMenuItem.isCanEditIngredients();

            // Verificar si el menuItemId existe en la lista de MenuItemOptionsDTO
            for (MenuItemOptionsDTO option : menuItemOptions) {
                // A match sets hasCombo true; nothing in this method sets it back to false.
                if (menuItemId.equals(option.getTotemMenuItemId())) {
                    hasCombo = true;
                    ExpandableItemDTO item1 = new ExpandableItemDTO("Combo", "Obligatorio", 0);
                    itemList.add(item1);

                    break;  // Salir del bucle si se encuentra el menuItemId
                }
            }

            // Unlike the first builder, additions are listed even when the item has options.
            hasAdditions = selectedMenuItem.isHasAdditions();

            if (hasAdditions) {
                for (MenuItemOptionsTemplateAdditionsTypesDTO templateType : menuItemOptionsTemplateAdditionsTypesDTOList) {
                    if (templateType.getTotemTemplateAdditionsId().equals(totemTemplateAdditionsId)) {
                        String category = templateType.getName();

                        // Crear una nueva lista para este tipo de adición.
                        List<MenuItemsDTO> innerList = new ArrayList<>();

                        for (MenuItemAdditionsDTO addition : menuItemAdditionsDTOList) {
                            if (addition.getTotemAdditionTypeId().equals(templateType.getTotemAdditionTypeId())) {
                                MenuItemsDTO menuItemsDTO = new MenuItemsDTO();
                                menuItemsDTO.setId(addition.getId());
                                menuItemsDTO.setArtCodigo(addition.getArtCodigo());
                                menuItemsDTO.setName(addition.getNameEs());
                                menuItemsDTO.setPrice(addition.getPrice() + "");
                                menuItemsDTO.setImageUrl(BaseServiceGenerator.getBaseEcommerceImageUrl() + addition.getImageUrl().replace("\\", "/"));

                                innerList.add(menuItemsDTO);  // Agregar el MenuItemsDTO a la lista interna
                            }
                        }

                        itemListList.add(innerList);  // Agregar la lista interna a la lista principal

                        for (int i = 0; i < itemListList.size(); i++) {
                            List<MenuItemsDTO> subList = itemListList.get(i);
                            for (int j = 0; j < subList.size(); j++) {
                                MenuItemsDTO menuDTO = subList.get(j);
                            }
                        }

                        // Verificar si la categoría contiene la palabra extra o extras, pero excluir cremas
                        String typeOption = "Obligatorio";
                        if (category.toLowerCase().contains("extra") || category.toLowerCase().contains("extras")) {
                            if (!category.toLowerCase().contains("crema")) {
                                typeOption = "Opcional";
                            }
                        }

                        ExpandableItemDTO item2 = new ExpandableItemDTO(category, typeOption, 1);
                        itemList.add(item2);

                    }
                }
            }

            // Ingredients are added after all category sections, so the section order is combo,
            // categories, ingredients.
            if (canConfigureIngredients && canEditIngredients) {
                ExpandableItemDTO item3 = new ExpandableItemDTO("Ingredientes", "Opcional", 3);
                itemList.add(item3);
            }

            // Same rule as in the first builder: no required category leaves positionDetailCombo
            // empty, and the button is enabled at once.
            if (!hasAdditions && !canConfigureIngredients && !canEditIngredients) {
                // Limpiar las posiciones en el SharedPreferences
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();

                checkAndUpdateButtonColor();
            }

            // No additions plus editable ingredients also needs no mandatory choice.
            if (!hasAdditions && canConfigureIngredients && canEditIngredients) {
                // Limpiar las posiciones en el SharedPreferences
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();

                checkAndUpdateButtonColor();
            }

        }
        // Returns the itemList field the caller already holds.
        return itemList;
    }

    /**
     * Subtracts the option's price times the current quantity, so it cancels onRadioButtonSelected
     * exactly when the quantity has not changed in between.
     */
    public void onRadioButtonDeselected(String price) {
        // Obtén el TextView con el id textAddProduct
        TextView textAddProduct = getView().findViewById(R.id.textAddProduct);

        // Convierte el texto del TextView a un entero
        int textAddProductNumber = Integer.parseInt(textAddProduct.getText().toString());

        double priceDouble = parsePrice(price);

        double totalPriceAdd = priceDouble * textAddProductNumber;
        // Resta el precio del radio deseleccionado del precio total
        totalSelectedPrice = totalSelectedPrice - totalPriceAdd;
        comboPrice = comboPrice - totalPriceAdd;

        // Actualiza el precio total
        updateTotalPrice();
    }


    /**
     * Strips the currency prefix and spaces before parsing: with prefix "$", "$ 250" gives 250.0.
     * Anything left that is not a plain decimal makes Double.parseDouble throw
     * NumberFormatException.
     */
    public double parsePrice(String price) {
        return Double.parseDouble(price.replace(BaseServiceGenerator.getCountryCurrency(), "").trim());
    }

    /**
     * Writes totalSelectedPrice to the price label; it looks the view up again on each call, so
     * the fragment must still have its view.
     */
    public void updateTotalPrice() {
        View view = getView();
        TextView priceTextViewAux = view.findViewById(R.id.textPrecio);

        // Formatee el precio y establezca el texto del TextView
        String formattedPrice = FormatPrice.formatPrice(String.valueOf(totalSelectedPrice));
        // FormatPrice receives the double's string form, for example "450.0", and the currency
        // prefix is put in front of its result.
        priceTextViewAux.setText(BaseServiceGenerator.getCountryCurrency() + formattedPrice);

        Log.d("SHARED DE ITEM", " " + totalSelectedPrice);
    }

    /**
     * Linear search that returns the first item whose id equals menuItemId, or null when none
     * does; every item must have a non-null id because equals is called on it.
     */
    private MenuItemsDTO findMenuItemById(String menuItemId, List<MenuItemsDTO> menuItems) {
        for (MenuItemsDTO item : menuItems) {
            if (item.getId().equals(menuItemId)) {
                return item;
            }
        }
        return null;  // Retorna null si no se encuentra ningún ítem.
    }
}
