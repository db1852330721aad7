/*
 * Shows the menu of the store saved in preferences and drives ordering from it. initViews wires
 * the search mode and calls setupUI, which restores the three-way order-type toggle, and then
 * getLocalItems, which loads the menu lists from the "menuLists" cache or from the server and
 * hands them to setupTabs. setupTabs builds one flat list of type headers, each followed by its
 * items, and keeps the tabs in step with the scroll position. It also shows a cart bar computed
 * from the "Combo_item" preferences. A confirmation popup guards any change of order type or store
 * and leads to PickUpLocalFragment.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.IngredientsDTO;
import com.zenlenor.mostaza.dto.MenuItemAdditionsDTO;
import com.zenlenor.mostaza.dto.MenuItemIngredientDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsTemplateAdditionsTypesDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuPriceDto;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocalItems;
import com.zenlenor.mostaza.network.client.MenuItemClient;
import com.zenlenor.mostaza.network.response.MenuItemsResponse;
import com.zenlenor.mostaza.ui.adapter.MenuItemAdapter;
import com.zenlenor.mostaza.ui.adapter.SuggestionsAdapter;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Most state lives in fields filled in a fixed order: views in initViews and setupUI, menu lists
 * in getLocalItems, and the list, adapters and tabs in setupTabs. recyclerView and both adapters
 * stay null until setupTabs runs, which happens only after a menu loads with at least one
 * non-suggestive type.
 */
public class LocalDetailFragment extends Fragment {
    /**
     * The inflated layout. setupUI, configureButton and setupTabs look up their views through it,
     * so it must be set before initViews runs.
     */
    private View rootView;


    View skeletonView;
    /**
     * Mirrors the "deliverySelected" flag. setupUI refreshes it before getLocalItems reads it to
     * pick the delivery endpoint, and showPopup uses it to choose the address-change wording.
     */
    private boolean deliverySelected;


    /**
     * Id of the order-type button that counts as committed, or -1 until selectButton runs. The
     * click handlers compare against it to decide whether a change needs confirmation, and the
     * popup's close and cancel buttons restore the saved flags from it.
     */
    private int lastSelectedButtonId = -1;
    /**
     * Cart total written by actualizarPrecioTotal and read right afterwards in setupTabs, which
     * hides the cart bar when the total is 0.
     */
    double totalOrderPrice;
    RecyclerView suggestionsRecyclerView;

    TextView localNameTextView;

    /**
     * After getLocalItems this holds only the types not flagged isSuggestive. Tabs and headers
     * follow its order, so a tab index is also an index into this list.
     */
    List<MenuTypeDTO> menuTypes;
    List<MenuItemsDTO> menuItems;
    List<MenuItemOptionsDTO> menuItemsOptions;
    RadioButton firstButton, secondButton, eatInLocalButton;
    List<IngredientsDTO> menuIgredients;
    List<MenuItemIngredientDTO> menuItemIngredient;
    List<MenuItemAdditionsDTO> menuItemAdditions;
    /**
     * Options template addition types merged with menuItemTemplateAdditionsTypes and deduplicated
     * by filterDuplicates. The cache stores this list already merged.
     */
    List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;
    List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemTemplateAdditionsTypes;


    LinearLayout linearLayout;

    /**
     * Read from BaseServiceGenerator in setupUI. configureButton sizes and rounds the first two
     * buttons from it, so it must be set before they are styled.
     */
    boolean isDeliveryEnabled = false;

    /**
     * Assigned only in setupTabs, so it stays null until a menu has loaded; onPause checks for
     * that.
     */
    RecyclerView recyclerView;

    MenuItemAdapter adapter;
    SuggestionsAdapter suggestionsAdapter;

    EditText searchEditText;
    ImageView search_button_item;


    View failMenuItems;
    Toolbar toolbar;
    private TabLayout tabLayout;
    private RadioGroup toggleRadioGroup;
    TextView localAddressTextView;
    TextView localChangeTextView;
    View backgroundSquare;
    String token;
    /**
     * Created on the first store change and reused for every later one.
     */
    private PickUpLocalFragment pickUpLocalFragment;


    /**
     * initViews already starts the menu load through getLocalItems before the view is returned.
     * The flag is then read again from the same preference that setupUI just used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_local_detail, container, false);

        initViews(rootView);
        SharedPreferences preferences = requireContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
         deliverySelected = preferences.getBoolean("deliverySelected", false);



        return rootView;
    }
    /**
     * Sums the "count" field of every entry in the cart JSON array, reading each as a string and
     * parsing it; for example, counts "2" and "1" give 3. Malformed JSON or a missing key returns
     * 0, and the cart bar then shows 0 as the item count.
     */
    private int getQuantityOfItemsFromComboItem(String comboItemJson) {
        try {
            JSONArray jsonArray = new JSONArray(comboItemJson);
            int totalQuantity = 0;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String quantityStr = jsonObject.getString("count");
                int quantity = Integer.parseInt(quantityStr);
                totalQuantity += quantity;
            }

            return totalQuantity;
        } catch (JSONException e) {
            e.printStackTrace();
            return 0; // En caso de error, devolvemos 0
        }
    }

    private static final int SCROLL_DURATION = 100;


    /**
     * Order matters here. The search listeners refer to views looked up further down, which works
     * because they only run after setup. setupUI must run before getLocalItems because it sets
     * deliverySelected, which picks the server endpoint.
     */
    private void initViews(View view) {

        skeletonView = view.findViewById(R.id.skeleton_view);
        failMenuItems = view.findViewById(R.id.failmenuitems);

       search_button_item = view.findViewById(R.id.search_button_item);

        // The skeleton stays visible until setupTabs finishes building the list or showLoadFailure
        // replaces it.
        skeletonView.setVisibility(View.VISIBLE);
        failMenuItems.setVisibility(View.GONE);

        SharedPreferences preferess = requireContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        token = preferess.getString("token", "");


        // popUnLogged starts out invisible; INVISIBLE keeps its space in the layout.
        linearLayout = view.findViewById(R.id.popUnLogged);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) linearLayout.getLayoutParams();

        linearLayout.setVisibility(View.INVISIBLE);


        // The header shows the store name and address unless delivery is selected, in which case
        // setupUI shows the saved delivery address instead.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        String localName = sharedPreferences.getString("local_name", "");
        String localAddress = sharedPreferences.getString("local_address", "");



        localNameTextView = view.findViewById(R.id.storeName);
        localAddressTextView = view.findViewById(R.id.storeStreet);
        localChangeTextView = view.findViewById(R.id.cambiarLocal);
        backgroundSquare = view.findViewById(R.id.backgroundSquare);


        // Enters search mode. The edit text appears, the header views, tabs and toolbar are
        // hidden, and the list's top margin switches to the 30dp dimension so the list sits below
        // the search field. The touch listener on searchEditText and onPause both undo each of
        // these steps.
        search_button_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setVisibility(View.VISIBLE);
                tabLayout.setVisibility(View.GONE);

                int newTopMarginInPixels = getResources().getDimensionPixelSize(R.dimen.margin_top_30dp);

                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                params.topMargin = newTopMarginInPixels; // Set the new top margin
                recyclerView.setLayoutParams(params);

                backgroundSquare.setVisibility(View.GONE);
                localNameTextView.setVisibility(View.INVISIBLE);
                tabLayout.setVisibility(View.GONE);
                localAddressTextView.setVisibility(View.INVISIBLE);
                localChangeTextView.setVisibility(View.INVISIBLE);
                toolbar.setVisibility(View.GONE);
            }
        });



        searchEditText = view.findViewById(R.id.search_edit_text);
        // Each edit shows the suggestions list and filters again. filterMenuItems hides the list
        // again when nothing matches.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Aquí puedes realizar acciones antes de que el texto cambie, si es necesario.
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Aquí puedes realizar acciones cuando el texto está cambiando, si es necesario.
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = s.toString().toLowerCase(); // Convierte la cadena de búsqueda a minúsculas para hacer una búsqueda insensible a mayúsculas y minúsculas.

                suggestionsRecyclerView.setVisibility(View.VISIBLE);

                // Realiza la búsqueda en los ítems del menú.
                filterMenuItems(query);
            }
        });
        // A tap on or near the left drawable leaves search mode. The test compares the raw screen
        // X of the touch with the field's left edge plus the drawable width plus 60 px of slack.
        // With a left edge of 16 and a drawable 48 wide, any release at X up to 124 counts. Only
        // ACTION_UP is checked, so press and move events pass through.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    final int DRAWABLE_LEFT = 0; // Índice del dibujable izquierdo
                    int clickableWidth = searchEditText.getCompoundDrawables()[DRAWABLE_LEFT].getBounds().width();

                    // Calcular el rango clickable ajustado con un poco más de holgura
                    float editTextStart = searchEditText.getLeft();
                    float clickableEnd = editTextStart + clickableWidth + 60; // Ajuste de 60 píxeles

                    if (event.getRawX() <= clickableEnd) {
                        // Manejar evento clic en el dibujable izquierdo
                        searchEditText.setText("");
                        searchEditText.setVisibility(View.GONE);
                        suggestionsRecyclerView.setVisibility(View.GONE);
                        backgroundSquare.setVisibility(View.VISIBLE);
                        toolbar.setVisibility(View.VISIBLE);
                        tabLayout.setVisibility(View.VISIBLE);
                        localNameTextView.setVisibility(View.VISIBLE);
                        localAddressTextView.setVisibility(View.VISIBLE);
                        localChangeTextView.setVisibility(View.VISIBLE);
                        searchEditText.clearFocus(); // Quita el foco del EditText

                        int newTopMarginInPixels = getResources().getDimensionPixelSize(R.dimen.margin_top_0dp);

                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
                        params.topMargin = newTopMarginInPixels; // Set the new top margin
                        recyclerView.setLayoutParams(params);


                        // Returning true keeps the edit text from handling this release. Any other
                        // release returns false and behaves as normal.
                        return  true;
                    }
                }
                return false;
            }
        });

        suggestionsRecyclerView = view.findViewById(R.id.suggestionsRecyclerView);

        toolbar = view.findViewById(R.id.toolbar);

       toggleRadioGroup = view.findViewById(R.id.toggle);

       tabLayout = view.findViewById(R.id.tab_layout);




        ((AppCompatActivity) requireActivity()).setSupportActionBar(toolbar);


        // Runs before getLocalItems below so that deliverySelected is current when the request
        // endpoint is chosen.
        setupUI(localName, localAddress, localNameTextView, localAddressTextView, localChangeTextView);



        SharedPreferences localPreferences = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        // An empty id is passed through unchanged. The id is only used when the cache is empty and
        // a request has to be made.
        String localId = localPreferences.getString("local_id", "");
        getLocalItems(localId);



    }




    /**
     * Builds suggestions by walking menuTypes and, for each type, every item of that type. Results
     * therefore come grouped in tab order. Items of suggestive types, which were removed from
     * menuTypes, are not offered. Returns early before a menu has loaded.
     */
    private void filterMenuItems(String query) {
        if (menuTypes == null) {
            return;
        }
        List<Object>filteredItems = new ArrayList<>();
        for (MenuTypeDTO menuType:menuTypes) {


            for (MenuItemsDTO menuItem : menuItems) {
                String itemName = menuItem.getName().toLowerCase();

                if (menuItem.getTotemMenuTypeId().equals(menuType.getId())) {
                    // Both sides are lowercased and put into NFD form, which splits an accented
                    // letter into its base letter plus a combining mark. So the query "cafe"
                    // matches an item named "Café", because its NFD form starts with "cafe". The
                    // query "café" does not match "Cafe", though.
                    String itemNameWithoutAccentsLowerCase = Normalizer.normalize(itemName.toLowerCase(), Normalizer.Form.NFD);
                    String queryWithoutAccentsLowerCase = Normalizer.normalize(query.toLowerCase(), Normalizer.Form.NFD);

                    if (itemNameWithoutAccentsLowerCase.contains(queryWithoutAccentsLowerCase)) {
                        filteredItems.add(menuItem);
                    }
                }


            }
        }
        // An empty query matches every item, so clearing the field lists the whole menu.
        if (filteredItems.isEmpty()) {
            suggestionsRecyclerView.setVisibility(View.GONE);
        }else {
            suggestionsRecyclerView.setVisibility(View.VISIBLE);
            suggestionsAdapter.updateSuggestions(filteredItems);
        }
    }


    /**
     * Splits the saved delivery address at its first comma. The text before it, plus a space and
     * the floor, goes to the first view, and the trimmed rest goes to the second. So "A, B" with
     * floor "3" shows "A 3" and "B". Without a comma, neither view is changed.
     */
    private void devideDirection(String input , TextView localNameTextView, TextView localAddressTextView , String floor) {
        // Encuentra la posición de la coma en la cadena
        int commaIndex = input.indexOf(',');

        if (commaIndex != -1) {
            // Divide la cadena en dos partes
            String street = input.substring(0, commaIndex).trim();
            String houseNumber = input.substring(commaIndex + 1).trim();

            // Establece el texto en los TextView correspondientes
            localNameTextView.setText(street + " "+ floor);
            localAddressTextView.setText(houseNumber);
        }
    }
    /**
     * Leaves search mode on every pause, resetting the same views as the search field's close tap,
     * so the fragment comes back with the normal header.
     */
    @Override
    public void onPause() {
        super.onPause();
        searchEditText.setText("");
        searchEditText.setVisibility(View.GONE);
        suggestionsRecyclerView.setVisibility(View.GONE);
        backgroundSquare.setVisibility(View.VISIBLE);
        toolbar.setVisibility(View.VISIBLE);
        tabLayout.setVisibility(View.VISIBLE);
        backgroundSquare.setVisibility(View.VISIBLE);
        localNameTextView.setVisibility(View.VISIBLE);

        localAddressTextView.setVisibility(View.VISIBLE);
        localChangeTextView.setVisibility(View.VISIBLE);
        searchEditText.clearFocus(); // Quita el foco del EditText
        // recyclerView is null until setupTabs has run.
        if (recyclerView != null) {
            int newTopMarginInPixels = getResources().getDimensionPixelSize(R.dimen.margin_top_0dp);
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) recyclerView.getLayoutParams();
            params.topMargin = newTopMarginInPixels; // Set the new top margin
            recyclerView.setLayoutParams(params);
        }
    }



    /**
     * Restores the order-type toggle from "RadioButtonPreferences", fills in the header text and
     * installs the click handlers. The keys "takeAwaySelected", "eatInLocalSelected" and
     * "deliverySelected" map to firstButton, secondButton and eatInLocalButton. Styling and the
     * radio group listener are set up before the saved button is selected, so that selection
     * restyles the buttons at once.
     */
    private void setupUI(String localName, String localAddress , TextView localNameTextView, TextView localAddressTextView ,  TextView localChangeTextView


                         ) {
        skeletonView.setVisibility(View.VISIBLE);

        SharedPreferences sharedPreferencesbtn = getActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean isFirstButtonChecked = sharedPreferencesbtn.getBoolean("takeAwaySelected", false);
        boolean isSecondButtonChecked = sharedPreferencesbtn.getBoolean("eatInLocalSelected", false);
         deliverySelected = sharedPreferencesbtn.getBoolean("deliverySelected", false);

        // In delivery mode the header shows the saved delivery address, split by devideDirection,
        // instead of the store name and address.
        if (deliverySelected) {
            SharedPreferences sharedPreferences =  getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE);
            String direction = sharedPreferences.getString("direction", "");
            String floor = sharedPreferences.getString("floor", "");
            devideDirection(direction ,  localNameTextView, localAddressTextView , floor); }
         else {
            localNameTextView.setText(localName);
            localAddressTextView.setText(localAddress); }


        firstButton = rootView.findViewById(R.id.firstbutton);
        secondButton = rootView.findViewById(R.id.secondbutton);
        eatInLocalButton = rootView.findViewById(R.id.comerEnLocal);


        // Coming from secondButton, the switch happens at once: the "TypeOfOrder" value and the
        // flags are written, and the else branch below moves lastSelectedButtonId to firstButton.
        // Coming from delivery or from no selection, the flags are saved ahead of time and the
        // confirmation popup opens. eatInLocalButton is checked again only when delivery was the
        // committed type. Clicking firstButton while it is already committed changes nothing.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.secondbutton) {
                    SharedPreferences sharedPreferencesOrder = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorOrder = sharedPreferencesOrder.edit();
                    editorOrder.putString("TypeOfOrder", "PKP_MOSTADOR");
                    editorOrder.apply();
                    saveSelectedRadioButton(true, false, false);
                    Log.d("SharedPreferences", "eatInLocalSelected: firstButton" );

                }
                if (lastSelectedButtonId != R.id.firstbutton && lastSelectedButtonId != R.id.secondbutton) {
                    saveSelectedRadioButton(true, false, false);
                    showPopupChangeOrderType();
                    eatInLocalButton.setChecked(lastSelectedButtonId == R.id.comerEnLocal);
                } else {
                    lastSelectedButtonId = R.id.firstbutton;
                }
            }
        });

        // Mirror of the firstButton handler with the roles swapped. Coming from firstButton, it
        // writes its own "TypeOfOrder" value and switches at once. From anything else, it saves
        // the flags ahead of time and asks for confirmation.
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.firstbutton) {
                    SharedPreferences sharedPreferencesOrder = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorOrder = sharedPreferencesOrder.edit();
                    editorOrder.putString("TypeOfOrder", "DVY_MESA");
                    editorOrder.apply();

                    Log.d("SharedPreferences", "eatInLocalSelected: " );
                    saveSelectedRadioButton(false, true, false);

                }

                if (lastSelectedButtonId != R.id.firstbutton && lastSelectedButtonId != R.id.secondbutton) {
                    saveSelectedRadioButton(false, true, false);
                    showPopupChangeOrderType();

                    eatInLocalButton.setChecked(lastSelectedButtonId == R.id.comerEnLocal);
                } else {
                    lastSelectedButtonId = R.id.secondbutton;
                }
            }
        });

        // The delivery button only reacts when a pickup type is committed. It then saves the
        // delivery flags, opens the confirmation popup and checks the committed button again. With
        // no committed type, or with delivery already committed, this handler does nothing.
        eatInLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (lastSelectedButtonId == R.id.firstbutton || lastSelectedButtonId == R.id.secondbutton) {

                    saveSelectedRadioButton(false, false, true);
                    Log.d("SharedPreferences", "Entro: " );
                    showPopupChangeOrderType();
                    firstButton.setChecked(lastSelectedButtonId == R.id.firstbutton);
                    secondButton.setChecked(lastSelectedButtonId == R.id.secondbutton);


                }
            }
        });

        // Base shapes for the two outer buttons. configureButton below sets every button's
        // background again according to its state.
        setRoundedButtonBackground(firstButton);
        setRoundedRightBorder(eatInLocalButton);




        // Must be read before configureButton runs, because that method sizes and rounds buttons
        // from it. Without delivery, the third button is hidden.
        isDeliveryEnabled = BaseServiceGenerator.isDeliveryEnabled();
        if (!isDeliveryEnabled)
        {

            eatInLocalButton.setVisibility(View.GONE);

        }


        configureButton(firstButton, isFirstButtonChecked);
        configureButton(secondButton, isSecondButtonChecked);
        configureButton(eatInLocalButton, deliverySelected);

        // Each check change restyles all three buttons, so only the checked one has the white
        // fill.
        toggleRadioGroup.setOnCheckedChangeListener((group, checkedId) -> handleRadioGroupCheckedChange(checkedId, firstButton, secondButton, eatInLocalButton));


        // The Combo_item cart is cleared only when the change is confirmed in the popup, so it is
        // kept when the popup is cancelled or closed.
        localChangeTextView.setOnClickListener(v -> {
            showPopup();
        });



    // If several flags were saved as true, the last call here wins for both lastSelectedButtonId
    // and the group's check. Every call to saveSelectedRadioButton in this class passes exactly
    // one true flag. If no flag is true, no button is selected and lastSelectedButtonId stays -1.
    if (isFirstButtonChecked){ selectButton(firstButton);}
    if (isSecondButtonChecked){ selectButton(secondButton);}
    if (deliverySelected){ selectButton(eatInLocalButton);}
}

    /**
     * Writes all three flags in a single edit so they change together. apply() updates memory at
     * once and writes to disk in the background.
     */
    private void saveSelectedRadioButton(boolean takeAwaySelected, boolean eatInLocalSelected, boolean deliverySelected) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("takeAwaySelected", takeAwaySelected);
        editor.putBoolean("eatInLocalSelected", eatInLocalSelected);
        editor.putBoolean("deliverySelected", deliverySelected);
        editor.apply();
    }

    /**
     * Restyles by id rather than by reference. If no view has checkedId, as when the group is
     * cleared, the styles are left as they are.
     */
    private void handleRadioGroupCheckedChange(int checkedId, RadioButton firstButton, RadioButton secondButton, RadioButton eatInLocalButton) {

        RadioButton selectedButton = rootView.findViewById(checkedId);
        if (selectedButton != null) {
            configureButton(firstButton, selectedButton.getId() == firstButton.getId());
            configureButton(secondButton, selectedButton.getId() == secondButton.getId());
            configureButton(eatInLocalButton, selectedButton.getId() == eatInLocalButton.getId());
        }
    }

    /**
     * Asks the user to confirm an order-type change whose new flags the click handler has already
     * saved. Close and cancel write the flags back from lastSelectedButtonId, and leave them
     * untouched when it is -1. Confirming keeps the new flags and continues through
     * buttonchangeLocal.
     */
    private void showPopupChangeOrderType() {

        View popupView = getLayoutInflater().inflate(R.layout.pop_up_change_local, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        // A full-size dimming view is added to the activity's decor view behind the popup and
        // removed in the dismiss listener. It therefore goes away however the popup closes,
        // including the back key that setFocusable allows.
        View blackBackgroundView = new View(requireContext());
        blackBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blackBackgroundView.setBackgroundColor(Color.parseColor("#80000000"));
        blackBackgroundView.setAlpha(0.5f);
        // This local rootView is the window's decor view, not the fragment's layout field of the
        // same name.
        ViewGroup rootView = (ViewGroup) requireActivity().getWindow().getDecorView();
        rootView.addView(blackBackgroundView);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        TextView titleText = popupView.findViewById(R.id.texto1);
        titleText.setText("Estás cambiando de tipo de pedido");

        TextView messageText = popupView.findViewById(R.id.texto3);
        messageText.setText("Si cambiás el tipo de pedido tendrás que comenzar el pedido nuevamente");

        ImageView closeButton = popupView.findViewById(R.id.closeButton);


        Button changeStoreButton = popupView.findViewById(R.id.changeStoreButton);
        changeStoreButton.setText("Cambiar el tipo de pedido");

        Button cancelar = popupView.findViewById(R.id.botonCancelar);



        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.firstbutton) {
                    saveSelectedRadioButton(true, false, false);
                }
                if (lastSelectedButtonId == R.id.secondbutton) {
                    saveSelectedRadioButton(false, true, false);
                }
                // eatInLocalButton.getId() is the delivery button's id, so this branch restores
                // delivery.
                if (lastSelectedButtonId == eatInLocalButton.getId()) {
                    saveSelectedRadioButton(false, false, true);
                }
                popupWindow.dismiss();
            }
        });


        changeStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonchangeLocal(popupWindow);
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.firstbutton) {



                    saveSelectedRadioButton(true, false, false);
                }
                if (lastSelectedButtonId == R.id.secondbutton) {
                    saveSelectedRadioButton(false, true, false);
                }
                if (lastSelectedButtonId == eatInLocalButton.getId()) {
                    saveSelectedRadioButton(false, false, true);
                }

                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.removeView(blackBackgroundView);
            }
        });
    }

    /**
     * Asks the user to confirm leaving the current store, or the current delivery address when
     * delivery is selected; for the store case the layout's own texts are used. Only the confirm
     * button does more than dismiss: it empties the whole "Combo_item" file, which holds the saved
     * cart, before handing over to buttonchangeLocal.
     */
    private void showPopup() {
        View popupView = getLayoutInflater().inflate(R.layout.pop_up_change_local, null);
        PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View blackBackgroundView = new View(requireContext());
        blackBackgroundView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        blackBackgroundView.setBackgroundColor(Color.parseColor("#80000000"));
        blackBackgroundView.setAlpha(0.5f);
        ViewGroup rootView = (ViewGroup) requireActivity().getWindow().getDecorView();
        rootView.addView(blackBackgroundView);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        // Inicializar los TextView y Button del diseño del popup
        TextView titleText = popupView.findViewById(R.id.texto1);

        TextView messageText = popupView.findViewById(R.id.texto3);
        ImageView closeButton = popupView.findViewById(R.id.closeButton);
        Button changeStoreButton = popupView.findViewById(R.id.changeStoreButton);
        if (deliverySelected){
            titleText.setText("Estás cambiando de dirección");
        messageText.setText("Si cambiás la dirección tendrás que comenzar el pedido nuevamente");
           changeStoreButton.setText("Cambiar dirección");
        }
        Button cancelar = popupView.findViewById(R.id.botonCancelar);

        // Agregar lógica de acción para cada botón del popup
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });


        changeStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferences sharedPreferences = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.clear();
                editor.apply();
                buttonchangeLocal(popupWindow);
            }
        });

        cancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                popupWindow.dismiss();
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.removeView(blackBackgroundView);
            }
        });
    }

    /**
     * Does nothing when the fragment is no longer attached. The back stack entry lets the back key
     * return here.
     */
    private void replaceFragment(Fragment fragment) {
        if (getActivity() != null) {
            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }
    /**
     * Dismissing first also removes the dimming view through the popup's dismiss listener. The
     * store id is blanked rather than removed, so a later read gets the empty string. Then the
     * store picker replaces this fragment.
     */
    private void buttonchangeLocal(PopupWindow popupWindow) {
        popupWindow.dismiss();

        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("local_id" ,  "");
        editor.apply();


        if (pickUpLocalFragment == null) {
            pickUpLocalFragment= new PickUpLocalFragment();
        }
        replaceFragment(pickUpLocalFragment);

    }

    /**
     * Builds a fresh drawable on each call. The selected button gets a white fill with
     * primary-colored text and the others get the reverse, all with a 2 px white stroke. Corner
     * radii come in (x, y) pairs for top-left, top-right, bottom-right and bottom-left. The first
     * button rounds its left side and the delivery button its right side; the second button rounds
     * its right side only when it is the last visible segment. An id matching none of the three
     * leaves both colors at 0.
     */
    private void configureButton(RadioButton button, boolean isSelected) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        int textColor = 0;
        int buttonColor = 0;

        if (button.getId() == R.id.firstbutton) {

            // With delivery disabled, the first button gets a fixed width of 220 dp, which is 440
            // px at density 2.
            if (!isDeliveryEnabled) {
                ViewGroup.LayoutParams layoutParams = rootView.findViewById(R.id.firstbutton).getLayoutParams();
                layoutParams.width = dpToPx(220);
                rootView.findViewById(R.id.firstbutton).setLayoutParams(layoutParams);
            }

            if (isSelected) {
                buttonColor = getResources().getColor(android.R.color.white);
                textColor = getResources().getColor(R.color.colorPrimary);
                shape.setStroke(2, getResources().getColor(android.R.color.white));
                float[] radii ={
                        getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina superior izquierda
                        getResources().getDimension(R.dimen.button_corner_radius),

                        0, // Radio de esquina superior derecha
                        0,

                        0,
                        0, // Radio de esquina inferior derecha
                        getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius)// Radio de esquina inferior izquierda
                };
                shape.setCornerRadii(radii);
            } else {
                buttonColor = getResources().getColor(R.color.colorPrimary);
                textColor = getResources().getColor(android.R.color.white);
                shape.setStroke(2, getResources().getColor(android.R.color.white));
                // Definir los radios de las esquinas redondeadas (superior izquierda e inferior izquierda)
                float[] radii ={
                        getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina superior izquierda
                        getResources().getDimension(R.dimen.button_corner_radius),

                        0, // Radio de esquina superior derecha
                        0,

                        0,
                        0, // Radio de esquina inferior derecha
                        getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius)// Radio de esquina inferior izquierda
                };
                shape.setCornerRadii(radii);
            }
        } else if (button.getId() == R.id.secondbutton) {
            buttonColor = isSelected ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.colorPrimary);
            textColor = isSelected ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(android.R.color.white);
            shape.setStroke(2, getResources().getColor(android.R.color.white));
            // As the middle of three segments, the second button has square corners.
            if (isDeliveryEnabled) {
                shape.setCornerRadius(0);

            }

            else {
                float[] radii = {
                        0,
                        0,

                        getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina superior derecha
                        getResources().getDimension(R.dimen.button_corner_radius),

                        getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina inferior derecha
                        0,
                        0// Radio de esquina inferior izquierda
                };
                shape.setCornerRadii(radii);

            }

        } else if (button.getId() == R.id.comerEnLocal) {
            buttonColor = isSelected ? getResources().getColor(android.R.color.white) : getResources().getColor(R.color.colorPrimary);
            textColor = isSelected ? getResources().getColor(R.color.colorPrimary) : getResources().getColor(android.R.color.white);
            shape.setStroke(2, getResources().getColor(android.R.color.white));
            float[] radii = {
                    0,
                    0,

                    getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina superior derecha
                    getResources().getDimension(R.dimen.button_corner_radius),

                    getResources().getDimension(R.dimen.button_corner_radius),
                    getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina inferior derecha
                    0,
                    0// Radio de esquina inferior izquierda
            };
            shape.setCornerRadii(radii);
        }

        shape.setColor(buttonColor);

        // Cambiar el método setBackground según la versión de Android
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // setBackground needs API 16; older versions fall back to setBackgroundDrawable.
            button.setBackground(shape);
        } else {
            button.setBackgroundDrawable(shape);
        }

        button.setTextColor(textColor);
    }

    /**
     * Records the button as the committed order type. The group check also fires the radio group
     * listener, which restyles all three buttons.
     */
    private void selectButton(RadioButton button) {
        button.setChecked(true);
        lastSelectedButtonId = button.getId();
        toggleRadioGroup.check(button.getId()); // Asegúrate de coincidir el ID del RadioGroup
    }

    /**
     * Removes the three order-type flags, so a later setupUI reads false for all of them, selects
     * no button and leaves lastSelectedButtonId at -1.
     */
    private void clearRadioButtonsPreferences() {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove("takeAwaySelected");
        editor.remove("eatInLocalSelected");
        editor.remove("deliverySelected");
        editor.apply();
    }

    /**
     * Left-rounded primary shape with a white stroke. Below API 16 the view keeps its previous
     * background.
     */
    private void setRoundedButtonBackground(View buttonView) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);

        // Definir los radios de las esquinas redondeadas (superior izquierda e inferior izquierda)
        float[] radii ={
                getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina superior izquierda
                getResources().getDimension(R.dimen.button_corner_radius),

                0, // Radio de esquina superior derecha
                0,

                0,
                0, // Radio de esquina inferior derecha
                getResources().getDimension(R.dimen.button_corner_radius),
                getResources().getDimension(R.dimen.button_corner_radius)// Radio de esquina inferior izquierda
        };


        background.setCornerRadii(radii);
        background.setColor(getResources().getColor(R.color.colorPrimary));
        background.setStroke(2, getResources().getColor(R.color.colorWhite));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(background);

        }

    }
    /**
     * Right-rounded counterpart of setRoundedButtonBackground, with the same colors and API check.
     */
    private void setRoundedRightBorder(View buttonView) {
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);

        // Definir los radios de las esquinas redondeadas (superior derecha e inferior derecha)
        float[] radii ={

                0,
                0,

               getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina superior derecha
                getResources().getDimension(R.dimen.button_corner_radius),

                getResources().getDimension(R.dimen.button_corner_radius),
               getResources().getDimension(R.dimen.button_corner_radius), // Radio de esquina inferior derecha
        0,
                0// Radio de esquina inferior izquierda
        };


        background.setCornerRadii(radii);
        background.setColor(getResources().getColor(R.color.colorPrimary));
        background.setStroke(2, getResources().getColor(R.color.colorWhite));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            buttonView.setBackground(background);

        }

    }

    /**
     * Swaps the skeleton for the failure view. Each call replaces the click listener, so one tap
     * leads to one retry with the same store id.
     */
    private void showLoadFailure(String localId) {
        skeletonView.setVisibility(View.INVISIBLE);
        failMenuItems.setVisibility(View.VISIBLE);
        failMenuItems.setOnClickListener(v -> {
            failMenuItems.setVisibility(View.GONE);
            skeletonView.setVisibility(View.VISIBLE);
            getLocalItems(localId);
        });
    }

    /**
     * A non-empty "menuTypes" string in "menuLists" counts as a cache, and all lists are read from
     * it whatever localId is; localId is used only for the request when there is no cache. Both
     * paths split off suggestive types the same way. Each then builds the UI through setupTabs
     * when at least one type remains.
     */
    public void getLocalItems(String localId) {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("menuLists", Context.MODE_PRIVATE);
        String menuTypesJson = sharedPreferences.getString("menuTypes", "");


        if (!menuTypesJson.isEmpty()) {
            Gson gson = new Gson();
            menuTypes = gson.fromJson(menuTypesJson, new TypeToken<List<MenuTypeDTO>>() {}.getType());
            // The merged options list is stored already deduplicated, so the cache path reads it
            // without merging again.
            menuItems = gson.fromJson(sharedPreferences.getString("menuItems", ""), new TypeToken<List<MenuItemsDTO>>() {}.getType());
            menuItemsOptions = gson.fromJson(sharedPreferences.getString("menuItemsOptions", ""), new TypeToken<List<MenuItemOptionsDTO>>() {}.getType());
            menuItemIngredient = gson.fromJson(sharedPreferences.getString("menuItemIngredient", ""), new TypeToken<List<MenuItemIngredientDTO>>() {}.getType());
            menuIgredients = gson.fromJson(sharedPreferences.getString("menuIgredients", ""), new TypeToken<List<IngredientsDTO>>() {}.getType());
            menuItemAdditions = gson.fromJson(sharedPreferences.getString("menuItemAdditions", ""), new TypeToken<List<MenuItemAdditionsDTO>>() {}.getType());
            menuItemOptionsTemplateAdditionsTypesDTOList = gson.fromJson(sharedPreferences.getString("menuItemOptionsTemplateAdditionsTypesDTOList", ""), new TypeToken<List<MenuItemOptionsTemplateAdditionsTypesDTO>>() {}.getType());
            menuItemTemplateAdditionsTypes = gson.fromJson(sharedPreferences.getString("menuItemTemplateAdditionsTypes", ""), new TypeToken<List<MenuItemOptionsTemplateAdditionsTypesDTO>>() {}.getType());


            // The cache holds menuTypes as received, with suggestive types included, so the split
            // is repeated on every load.
            SharedPreferences menuSuggestivePreferences = requireContext().getSharedPreferences("isSuggestiveList", Context.MODE_PRIVATE);
            SharedPreferences.Editor menuSuggestiveEditor = menuSuggestivePreferences.edit();

            List<MenuTypeDTO> menuSuggestiveList = new ArrayList<>();
            for (MenuTypeDTO menuType : menuTypes) {
                // Verificar si el MenuTypeDTO actual tiene isSuggestive true
                if (menuType.isSuggestive()) {
                    // Agregar el MenuTypeDTO al menuSuggestiveList
                    menuSuggestiveList.add(menuType);
                }
            }

            // Guardar la lista filtrada en las preferencias compartidas
            Gson gsonSuggestive = new Gson();
            // Suggestive types are stored as JSON under "suggestiveMenuTypes" in
            // "isSuggestiveList" and then removed from menuTypes, so they get no tab or header.
            String menuSuggestiveJson = gsonSuggestive.toJson(menuSuggestiveList);
            menuSuggestiveEditor.putString("suggestiveMenuTypes", menuSuggestiveJson);
            menuSuggestiveEditor.apply();

            // Eliminar todos los elementos en menuTypes que tengan isSuggestive = true
            Iterator<MenuTypeDTO> iterator = menuTypes.iterator();
            while (iterator.hasNext()) {
                MenuTypeDTO menuType = iterator.next();
                if (menuType.isSuggestive()) {
                    iterator.remove();
                }
            }


            if (menuTypes != null && !menuTypes.isEmpty() ) {
                setupTabs(menuTypes, menuItems, menuItemsOptions, menuItemIngredient, menuIgredients, menuItemAdditions, menuItemOptionsTemplateAdditionsTypesDTOList);

            }


        } else {
            MenuItemClient menuItemClient = ServiceGeneratorLocalItems.getMenuItemClient();
            Call<MenuItemsResponse> call;
            // The delivery flag chooses between the delivery endpoint and the plain menu endpoint
            // for the same store id.
            if(deliverySelected){call = menuItemClient.getMenuItemsDelivery(localId);
            }else {
            call = menuItemClient.getMenuItems(localId);}
                call.enqueue(new Callback<MenuItemsResponse>() {
                    @Override
                    public void onResponse(Call<MenuItemsResponse> call, Response<MenuItemsResponse> response) {
                        // The callback can arrive after the fragment is detached, when
                        // requireContext would throw, so the response is dropped in that case.
                        if (!isAdded()) return;

                        if (response.isSuccessful()) {
                            MenuItemsResponse menuItemsResponse = response.body();
                            menuTypes = menuItemsResponse.getMenuTypes();
                            menuItems = menuItemsResponse.getMenuItems();
                            menuItemsOptions = menuItemsResponse.getMenuItemOptions();
                            menuItemIngredient = menuItemsResponse.getMenuItemIngredients();
                            menuIgredients = menuItemsResponse.getMenuIngredients();
                            menuItemAdditions = menuItemsResponse.getMenuAdditions();
                            menuItemOptionsTemplateAdditionsTypesDTOList = menuItemsResponse.getMenuItemOptionsTemplateAdditionsTypes();
                            menuItemTemplateAdditionsTypes = menuItemsResponse.getmenuItemTemplateAdditionsTypes();
                            // Template addition types are appended to the options template list
                            // and then deduplicated, so entries already in the first list win over
                            // equal ones from the second.
                            menuItemOptionsTemplateAdditionsTypesDTOList.addAll(menuItemTemplateAdditionsTypes);
                            menuItemOptionsTemplateAdditionsTypesDTOList = filterDuplicates(menuItemOptionsTemplateAdditionsTypesDTOList);

                            SharedPreferences sharedPreferences = requireContext().getSharedPreferences("menuLists", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            Gson gson = new Gson();
                            // Once these lists are written, later loads in this class take the
                            // cache path and skip the request.
                            editor.putString("menuTypes", gson.toJson(menuTypes));
                            editor.putString("menuItems", gson.toJson(menuItems));
                            editor.putString("menuItemsOptions", gson.toJson(menuItemsOptions));
                            editor.putString("menuItemIngredient", gson.toJson(menuItemIngredient));
                            editor.putString("menuIgredients", gson.toJson(menuIgredients));
                            editor.putString("menuItemAdditions", gson.toJson(menuItemAdditions));
                            editor.putString("menuItemOptionsTemplateAdditionsTypesDTOList", gson.toJson(menuItemOptionsTemplateAdditionsTypesDTOList));
                            editor.putString("menuItemTemplateAdditionsTypes", gson.toJson(menuItemTemplateAdditionsTypes));
                            editor.apply();

                            SharedPreferences sharedPreferencesLocal = requireContext().getSharedPreferences("LocalPreferences",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = sharedPreferencesLocal.edit();
                            // Looks up the delivery price for the stored code. When several prices
                            // share that code the last one wins, and with no match the saved price
                            // is "0".
                            String storedLocalCode = sharedPreferencesLocal.getString("local_delivery_code", "");

                            List<MenuPriceDto> localesDelivery1 = menuItemsResponse.getMenuPrices();
                            String newDeliveryPrice = "0"; // Valor por defecto

                            for (MenuPriceDto menu : localesDelivery1) {
                                if (menu.getCodigo().equals(storedLocalCode)) {
                                    newDeliveryPrice = menu.getPrecio();
                                }
                            }

                            editor1.putString("local_delivery_price", newDeliveryPrice);
                            editor1.apply();

                            SharedPreferences menuSuggestivePreferences = requireContext().getSharedPreferences("isSuggestiveList", Context.MODE_PRIVATE);
                            SharedPreferences.Editor menuSuggestiveEditor = menuSuggestivePreferences.edit();

                            List<MenuTypeDTO> menuSuggestiveList = new ArrayList<>();
                            for (MenuTypeDTO menuType : menuTypes) {
                                // Verificar si el MenuTypeDTO actual tiene isSuggestive true
                                if (menuType.isSuggestive()) {
                                    // Agregar el MenuTypeDTO al menuSuggestiveList
                                    menuSuggestiveList.add(menuType);
                                }
                            }

                            // Guardar la lista filtrada en las preferencias compartidas
                            Gson gsonSuggestive = new Gson();
                            String menuSuggestiveJson = gsonSuggestive.toJson(menuSuggestiveList);
                            menuSuggestiveEditor.putString("suggestiveMenuTypes", menuSuggestiveJson);
                            menuSuggestiveEditor.apply();

                            // Eliminar todos los elementos en menuTypes que tengan isSuggestive = true
                            Iterator<MenuTypeDTO> iterator = menuTypes.iterator();
                            while (iterator.hasNext()) {
                                MenuTypeDTO menuType = iterator.next();
                                if (menuType.isSuggestive()) {
                                    iterator.remove();
                                }
                            }


                            // Checks again that the fragment still has a view, because setupTabs
                            // looks up views through rootView and calls requireContext.
                            if (menuTypes != null && !menuTypes.isEmpty() && isAdded() && getView() != null) {
                                setupTabs(menuTypes, menuItems, menuItemsOptions, menuItemIngredient, menuIgredients, menuItemAdditions, menuItemOptionsTemplateAdditionsTypesDTOList);

                            }



                        } else {
                            // A response that is not successful shows the failure view. Tapping
                            // it calls getLocalItems again with the same id.
                            showLoadFailure(localId);

                        }
                    }

                    // A transport failure shows the failure view, which can be tapped to retry.
                    @Override
                    public void onFailure(Call<MenuItemsResponse> call, Throwable t) {
                        if (!isAdded()) return;
                        showLoadFailure(localId);
                    }
                });
            }
        }

    /**
     * Keeps the first item for each pair of template additions id and order position, in the
     * original order. For example, keys 7-1, 7-1, 7-2 keep the first and third items. The input
     * list is not changed.
     */
    public List<MenuItemOptionsTemplateAdditionsTypesDTO> filterDuplicates(List<MenuItemOptionsTemplateAdditionsTypesDTO> originalList) {
        Set<String> seenIds = new HashSet<>();
        List<MenuItemOptionsTemplateAdditionsTypesDTO> filteredList = new ArrayList<>();

        for (MenuItemOptionsTemplateAdditionsTypesDTO item : originalList) {
            String identifier = item.getTotemTemplateAdditionsId() + "-" + item.getOrderPosition();
            if (!seenIds.contains(identifier)) {
                filteredList.add(item);
                seenIds.add(identifier);
            }
        }

        return filteredList;
    }

    /**
     * Everything here relies on the menuTypes order: tab i, menuTypes[i] and the i-th header in
     * allItems all describe the same type.
     */
    private void setupTabs(  List<MenuTypeDTO> menuTypes,
                             List<MenuItemsDTO> menuItems, List<MenuItemOptionsDTO> menuItemsOptionsList,
                             List<MenuItemIngredientDTO> menuItemIngredient,
                             List<IngredientsDTO> menuIngredients,
                             List<MenuItemAdditionsDTO> menuItemAdditions,
                             List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypes) {

        // Groups each type with its items under the type id.
        Map<String, List<Object>> menuItemMap = new HashMap<>();
        for (MenuTypeDTO menuType : menuTypes) {
            String menuTypeId = menuType.getId();
            if (!menuItemMap.containsKey(menuTypeId)) {
                menuItemMap.put(menuTypeId, new ArrayList<>());
            }

            menuItemMap.get(menuTypeId).add(menuType); // Agregar el MenuTypeDTO al grupo

            List<MenuItemsDTO> menuItemsForTypes = new ArrayList<>();
            for (MenuItemsDTO menuItem : menuItems) {
                if (menuItem.getTotemMenuTypeId().equals(menuTypeId)) {
                    menuItemsForTypes.add(menuItem);
                }
            }

            menuItemMap.get(menuTypeId).addAll(menuItemsForTypes); // Agregar los MenuItemsDTO correspondientes al grupo
        }


        recyclerView = rootView.findViewById(R.id.recycler_view_menu_items);
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext());
        recyclerView.setLayoutManager(layoutManager);

        // Flat adapter list in which each type's header is followed by its items. For example,
        // types A (a1, a2) and B (b1) give [A, a1, a2, B, b1], so B's header is at position 3.
        // Items whose type id matches no remaining type are left out.
        List<Object> allItems = new ArrayList<>();
                for (MenuTypeDTO menuType : menuTypes) {
                    String menuTypeId = menuType.getId();
                    allItems.add(menuType);

                    List<MenuItemsDTO> menuItemsForTypes = new ArrayList<>();
                    for (MenuItemsDTO menuItem : menuItems) {
                        if (menuItem.getTotemMenuTypeId().equals(menuTypeId)) {
                            menuItemsForTypes.add(menuItem);
                        }
                    }

                    allItems.addAll(menuItemsForTypes);
                }
                adapter = new MenuItemAdapter(allItems, menuItemsOptionsList, menuTypes, menuItems, menuItemIngredient, menuIngredients,  menuItemAdditions, menuItemOptionsTemplateAdditionsTypes);
                recyclerView.setAdapter(adapter);


        // The suggestions adapter starts with the full list, and filterMenuItems narrows it
        // through updateSuggestions.
        suggestionsAdapter = new SuggestionsAdapter(allItems, menuItemsOptionsList, menuTypes, menuItems, menuItemIngredient, menuIngredients,  menuItemAdditions, menuItemOptionsTemplateAdditionsTypes);
        suggestionsRecyclerView.setAdapter(suggestionsAdapter);
        suggestionsRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));



        tabLayout = rootView.findViewById(R.id.tab_layout);


        int inactiveTextColor = getResources().getColor(R.color.colorBlack01); // Ajusta según tus necesidades
        int activeTextColor = getResources().getColor(R.color.colorPrimary); // Ajusta según tus necesidades
        tabLayout.setTabTextColors(inactiveTextColor, activeTextColor);



        // Tabs are added in menuTypes order, so a tab's position equals its type's index.
        for (MenuTypeDTO menuType : menuTypes) {
            String tabTitle = menuType.getName();
            tabTitle = toCamelCase(tabTitle); // Convertir a camelCase
            tabLayout.addTab(tabLayout.newTab().setText(tabTitle));
        }


        // Selecting a tab scrolls its type's header to the top of the list with no offset. The
        // title goes through toCamelCase again on select and unselect, which leaves an already
        // converted title unchanged.
        TabLayout.OnTabSelectedListener onTabSelected = new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                String tabTitle = tab.getText().toString();
                tabTitle = toCamelCase(tabTitle); // Convertir a camelCase
                tab.setText(tabTitle);

                if (position >= 0 && position < allItems.size()) {
                    int menuTypeIndex = findFirstMenuTypePosition(allItems, menuTypes.get(position));
                    if (menuTypeIndex >= 0 && menuTypeIndex < allItems.size()) {
                        layoutManager.scrollToPositionWithOffset(menuTypeIndex, 0);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                String tabTitle = tab.getText().toString();
                tabTitle = toCamelCase(tabTitle); // Convertir a camelCase
                tab.setText(tabTitle);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        };

        tabLayout.addOnTabSelectedListener(onTabSelected);



        // En el listener de desplazamiento del RecyclerView (RecyclerView.OnScrollListener)
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // This returns -1 when no row is fully visible, and the range check below skips
                // that case.
                int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();

                if (firstVisiblePosition >= 0 && firstVisiblePosition < allItems.size()) {
                    Object item = allItems.get(firstVisiblePosition);
                    if (item instanceof MenuTypeDTO) {
                        tabLayout.removeOnTabSelectedListener(onTabSelected);
                        int tabIndex = menuTypes.indexOf(item);
                        TabLayout.Tab tab = tabLayout.getTabAt(tabIndex);
                        tab.select();
                        tabLayout.addOnTabSelectedListener(onTabSelected);
                    }
                }
            }
        });



        // The cart bar appears only when the "combo_item" JSON is non-empty and its computed total
        // is not 0. INVISIBLE keeps the bar's space in the layout.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        String comboItemJson = sharedPreferences.getString("combo_item",  "");
        View seeOrderBar = rootView.findViewById(R.id.see_order_bar);

        if (!comboItemJson.isEmpty()) {
            seeOrderBar.setVisibility(View.VISIBLE);
            TextView numberItemsTextView = rootView.findViewById(R.id.numberItems);

            // Must run before the check below, because it sets totalOrderPrice.
            actualizarPrecioTotal(comboItemJson);
            int totalItems = getQuantityOfItemsFromComboItem(comboItemJson);
            if (totalOrderPrice == 0){
                seeOrderBar.setVisibility(View.INVISIBLE);
            }

            // Opens the order summary with the current menu lists, hides the bottom navigation,
            // and adds a back stack entry so the back key returns here.
            seeOrderBar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = ((FragmentActivity)getContext()).getSupportFragmentManager();
                    ShowOrderFragment showOrderFragment = ShowOrderFragment.newInstance(menuTypes, menuItems);
                    BottomNavigationView bottomNavigationView =  ((FragmentActivity)getContext()).findViewById(R.id.bottom_navigation);
                    bottomNavigationView.setVisibility(View.GONE);

                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_container, showOrderFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            });
            // The number shown is the sum of all entry counts, not the number of entries.
            numberItemsTextView.setText(String.valueOf(totalItems));
        }
        // Ocultar el skeleton una vez que hayas cargado los datos
        skeletonView.setVisibility(View.GONE);

    }

    /**
     * Parses the cart JSON first, so malformed JSON or a non-numeric price jumps to the catch and
     * leaves totalOrderPrice and the price label as they were. The total itself comes from the
     * structured items built by obtenerOrderItemsDesdeSharedPreferences; it is then formatted and
     * prefixed with the country currency.
     */
    private void actualizarPrecioTotal(String comboItemJson) {
        try {
            JSONArray jsonArray = new JSONArray(comboItemJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                double price = jsonObject.getDouble("price");
            }

            List<OrderItemDTO> orderItems = obtenerOrderItemsDesdeSharedPreferences();
            totalOrderPrice = calcularTotalOrderPrice(orderItems);


             String totalPrice = String.valueOf(totalOrderPrice);
            totalPrice = FormatPrice.formatPrice(totalPrice);


            // Actualizar el texto de chartPriceTextView
            TextView chartPriceTextView = rootView.findViewById(R.id.chart_price);
            chartPriceTextView.setText(BaseServiceGenerator.getCountryCurrency() + totalPrice);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the cart as OrderItemDTO objects from the "combo_item" key of "Combo_item"; any
     * other key is logged and skipped. A parse failure stops reading that key, but items already
     * added are still returned. An empty cart gives an empty list.
     */
    private  List<OrderItemDTO> obtenerOrderItemsDesdeSharedPreferences() {
        List<OrderItemDTO> orderItems = new ArrayList<>();

        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        Map<String, ?> preferencesMap = sharedPreferences.getAll();

        for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {

            try {
                String comboItemJson = entry.getValue().toString();
                String keyClave = entry.getKey();
                if (keyClave.equals("combo_item")) {
                    JSONArray jsonArray = new JSONArray(comboItemJson);
                    for (int i = 0; i < jsonArray.length(); i++) {

                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String description = jsonObject.getString("description");
                        String price = jsonObject.getString("price");
                        String imageUrl = jsonObject.getString("imageUrl");
                        String art_codigo = jsonObject.getString("art_codigo");
                        String count = jsonObject.getString("count");


                        JSONArray originalDataArray = jsonObject.getJSONArray("originalData");
                        List<OrderItemDTO.ComboOption> originalDataList = new ArrayList<>();
                        for (int j = 0; j < originalDataArray.length(); j++) {
                            JSONObject originalDataObject = originalDataArray.getJSONObject(j);
                            int currentPosition = originalDataObject.getInt("currentPosition");
                            int position = originalDataObject.getInt("position");
                            String originalName = originalDataObject.getString("name");
                            String originalPrice = originalDataObject.getString("price");
                            String originalType = originalDataObject.getString("type");
                            String name1 = originalName;
                            // Ingredient options record a removal, so their display name gets the
                            // "Sin " prefix.
                            if (originalType.equals("ingredient")) {
                                name1 = "Sin " + name1;
                            }

                            originalDataList.add(new OrderItemDTO.ComboOption(currentPosition, position, name1, originalPrice, originalType));
                        }
                        // Options sort by type first, in the order size, item, ingredient, then
                        // any other type, and by position within a type. The weights lie between 0
                        // and Integer.MAX_VALUE, so their difference cannot overflow.
                        Collections.sort(originalDataList, new Comparator<OrderItemDTO.ComboOption>() {
                            @Override
                            public int compare(OrderItemDTO.ComboOption option1, OrderItemDTO.ComboOption option2) {
                                // Primero compara por type
                                int typeComparison = getTypeWeight(option1.getType()) - getTypeWeight(option2.getType());
                                if (typeComparison != 0) {
                                    return typeComparison;
                                }

                                // Si type es igual, compara por position
                                return option1.getPosition() - option2.getPosition();
                            }

                            // Método auxiliar para asignar un peso a cada tipo para ordenamiento
                            private int getTypeWeight(String type) {
                                switch (type) {
                                    case "size":
                                        return 0; // Menor peso, se ordenará primero
                                    case "item":
                                        return 1; // Se ordenará después de "size"
                                    case "ingredient":
                                        return 2; // Se ordenará después de "item"
                                    default:
                                        return Integer.MAX_VALUE; // Para cualquier otro tipo desconocido
                                }
                            }


                        });

                        // Builds the summary line. For example, a size "X", an item "Y" and an
                        // ingredient "Z" give "Combo X, Y, Sin Z".
                        List<String> names = new ArrayList<>();
                        for (OrderItemDTO.ComboOption comboOption : originalDataList) {
                            if (comboOption.getType().equals("size")) {
                                names.add("Combo " + comboOption.getName());
                            } else {
                                names.add(comboOption.getName());
                            }
                        }

// Concatenar los nombres ordenados por tipo
                        String concatenatedNames = String.join(", ", names);

                        OrderItemDTO orderItem = new OrderItemDTO(id, name, description, price, imageUrl, originalDataList, art_codigo, concatenatedNames, Integer.parseInt(count));

                        // Verificar si es una promoción
                        boolean isPromo = jsonObject.has("isPromo") && jsonObject.getBoolean("isPromo");
                        orderItem.setPromo(isPromo);

                        // Si es una promoción, obtener la lista de subitems
                        if (orderItem.isPromo()) {
                            List<OrderItemDTO> subItems = new ArrayList<>();
                            JSONArray itemsArray = null;
                            // A failure while reading promo sub-items keeps the sub-items read so
                            // far and does not drop the promo itself. Sub-item options keep their
                            // stored order.
                            try {
                                itemsArray = new JSONArray(jsonObject.getString("items"));
                                for (int j = 0; j < itemsArray.length(); j++) {
                                    JSONObject itemObject = itemsArray.getJSONObject(j);
                                    String subId = itemObject.getString("id");
                                    String subName = itemObject.getString("name");
                                    String subDescription = itemObject.getString("description");
                                    String subPrice = itemObject.getString("price");
                                    String subImageUrl = itemObject.getString("imageUrl");
                                    String subart_codigo = itemObject.getString("art_codigo");
                                    String subCount = itemObject.getString("count");


                                    // Obtener los datos originales de la lista de opciones
                                    JSONArray originalDataArraysubItem = itemObject.getJSONArray("originalData");
                                    List<OrderItemDTO.ComboOption> originalDataListSubItem = new ArrayList<>();
                                    for (int b = 0; b < originalDataArraysubItem.length(); b++) {
                                        JSONObject originalDataObjectSubitem = originalDataArraysubItem.getJSONObject(b);
                                        int currentPosition = originalDataObjectSubitem.getInt("currentPosition");
                                        int position = originalDataObjectSubitem.getInt("position");
                                        String nameOption = originalDataObjectSubitem.getString("name");
                                        String price1 = originalDataObjectSubitem.getString("price");
                                        String type = originalDataObjectSubitem.getString("type");

                                        String nameOption1 = nameOption;
                                        if (type.equals("ingredient")) {
                                            nameOption1 = "Sin " + nameOption1;
                                        }

                                        originalDataListSubItem.add(new OrderItemDTO.ComboOption(currentPosition, position, nameOption1, price1, type));
                                    }
                                    subItems.add(new OrderItemDTO(subId, subName, subDescription, subPrice, subImageUrl, originalDataListSubItem, subart_codigo, "", Integer.parseInt(subCount),j,false));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            orderItem.setItems(subItems);
                        }else {orderItem.setItems(new ArrayList<>());}
                        orderItems.add(orderItem);
                    }
                } else {
                    // Si la clave es desconocida o no coincide con los patrones esperados, manejarla según corresponda
                    Log.e("Error", "Clave desconocida en SharedPreferences: " + keyClave);
                }


            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } }
        return orderItems;
    }
    /**
     * Adds each entry's price and every option price, all multiplied by the entry's count. For a
     * promo, the option prices come from its sub-items, whose own prices are not added. For
     * example, price 100 with count 2 and options 10 and 0 gives 220; a promo at 500 with count 1
     * and sub-item options 20 and 30 gives 550.
     */
    private double calcularTotalOrderPrice(List<OrderItemDTO> orderItems) {
        double total = 0.0;
        for (OrderItemDTO orderItem : orderItems) {
            int count = orderItem.getCount();
            total +=parsePrecio(orderItem.getPrice()) * count;


            if (orderItem.isPromo()) {
                List<OrderItemDTO> items = orderItem.getItems();
                for (OrderItemDTO item : items) {
                    List<OrderItemDTO.ComboOption> options = item.getOriginalData();
                    for (OrderItemDTO.ComboOption option : options) {
                        total +=parsePrecio( option.getPrice())*count ;
                    }
                }
            }

            else if (!orderItem.isPromo()){

                List<OrderItemDTO.ComboOption> options = orderItem.getOriginalData();
                for (OrderItemDTO.ComboOption option : options) {
                    total += parsePrecio( option.getPrice())*count;

                }

            }
        }


        return total;
    }
    /**
     * Removes the currency text wherever it appears and parses what is left. Text that still does
     * not parse, such as "1,500", counts as 0.
     */
    private double parsePrecio(String precio) {

        String cleanedPrecio = precio.replace(BaseServiceGenerator.getCountryCurrency(), "");





        double numericValue;
        try {

            numericValue = Double.parseDouble(cleanedPrecio);
        } catch (NumberFormatException e) {
            numericValue = 0;
            e.printStackTrace();
        }
        return numericValue;
    }



    /**
     * Matches by id rather than by reference, so an equal type taken from another list is found
     * too. When the type is missing it returns 0, which scrolls to the top.
     */
    private int findFirstMenuTypePosition(List<Object> allItems, MenuTypeDTO menuType) {
        for (int i = 0; i < allItems.size(); i++) {
            Object item = allItems.get(i);
            if (item instanceof MenuTypeDTO && ((MenuTypeDTO) item).getId().equals(menuType.getId())) {
                return i;
            }
        }
        return 0; // Si no se encuentra, se devuelve la primera posición
    }


    /**
     * Splits on single whitespace characters and skips the empty pieces that repeated spaces
     * produce, so "HOT  DRINKS" becomes "Hot Drinks". Only the first letter of each word ends up
     * upper case.
     */
    private String toCamelCase(String input) {
        String[] words = input.split("\\s"); // Dividir la cadena en palabras
        StringBuilder sb = new StringBuilder();
        for (String word : words) {
            if (!word.isEmpty()) {
                sb.append(Character.toUpperCase(word.charAt(0)))
                        .append(word.substring(1).toLowerCase())
                        .append(" ");
            }
        }
        return sb.toString().trim(); // Eliminar espacios al principio y al final
    }

    /**
     * Hiding the field and the suggestions here keeps the fragment out of search mode each time it
     * comes to the front.
     */
    @Override
    public void onResume() {
        super.onResume();
        searchEditText.setVisibility(View.GONE);
        suggestionsRecyclerView.setVisibility(View.GONE);

    }
    /**
     * Sums the counts of cart entries whose name equals itemName exactly; for example, two such
     * entries with counts 1 and 2 give 3. A missing cart reads as "[]" and gives 0, and a missing
     * or non-numeric count adds 0.
     */
    public int getQuantity(String itemName) {
        Context context = requireContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        String comboItemJson = sharedPreferences.getString("combo_item", "[]");

        int totalCount = 0;

        try {
            JSONArray jsonArray = new JSONArray(comboItemJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String name = jsonObject.optString("name", "");
                int count = jsonObject.optInt("count", 0);

                if (name.equals(itemName)) {
                    totalCount += count;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return totalCount;
    }
    /**
     * Multiplies by the display density and truncates, so 220 dp at density 2.625 gives 577 px.
     */
    private int dpToPx(int dp) {
        Resources resources = getContext().getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        return (int) (dp * metrics.density);
    }

}
