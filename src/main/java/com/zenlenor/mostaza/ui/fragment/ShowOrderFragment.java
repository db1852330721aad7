/*
 * Shows the current cart, parsed from JSON kept in the "Combo_item" preferences, as a list with a
 * computed total. It lets the user pick one of three order types, change store, or continue to
 * payment. onCreateView reads the saved delivery flag and then initViews runs its steps in a fixed
 * order: suggestive items from the arguments, view binding, saved store text, then listeners. The
 * chosen order type is persisted in the "RadioButtonPreferences" and "TypeOfOrder" files, and a
 * switch to or from the third type goes through a confirmation popup that restores the previous
 * choice if the popup is closed without confirming. Paying may first show a bottom sheet of
 * suggestive items, tracked by the "isSuggestiveLinearShown" preference, before it opens
 * PersonalInformationOrder.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.adapter.IsSuggestiveApadapter;
import com.zenlenor.mostaza.ui.adapter.OrderItemAdapter;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowOrderFragment extends Fragment {
    private RecyclerView recyclerView;
    private OrderItemAdapter adapter;
    private RadioGroup toggleShowOrder;
    private TextView continueBuyingShowOrder;
    private TextView payShowOrder;
    private TextView nameLocalTextView;
    private TextView streetLocalTextView;
    private TextView changeLocalTextView;
    /**
     * Assigned to the "MyPreferences" file in getItemsSuggestive; the shown code never reads from
     * it.
     */
    private SharedPreferences isSuggestive;
    private CoordinatorLayout bottomSheetLayout;
    private ImageView backButton;
    /**
     * Created on first need and reused by both store-changing paths (buttonchangeTypeOrder and
     * buttonchangeLocal), so repeated changes hand the same instance to replaceFragment.
     */
    private PickUpLocalFragment pickUpLocalFragment;
    private View bottomSheet;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View backgroundOverlay;
    TextView priceShowOrder;
    /**
     * Recomputed from the stored cart by setupRecyclerView and updateRecyclerView, and passed to
     * PersonalInformationOrder when paying, so it reflects the last rebuild rather than live
     * adapter state.
     */
    double totalOrderPrice;
    private RadioButton firstButton, secondButton, eatInLocalButton;
    private ImageView closeButtonIsSuggestive;
    LinearLayout linearLayout;
    boolean isSuggestiveLinearShown;
    /**
     * Read from "login_credentials" with an empty default; an empty token makes the pay button
     * open the login prompt instead of continuing the order.
     */
    String token;
    private String localName, localAddress;
    /**
     * Holds the id of the order-type button whose choice is committed; the click listeners compare
     * against it to decide between an immediate switch and a confirmation popup, and only the
     * first two buttons' listeners ever change it.
     */
    private int lastSelectedButtonId = -1; // Por defecto, ningún botón seleccionado
    /**
     * Filled once per instance by getItemsSuggestive before the views exist; if it stays empty the
     * suggestive bottom sheet is never shown and paying navigates directly.
     */
    List<MenuItemsDTO> matchingMenuItems = new ArrayList<>();
    /**
     * Loaded from BaseServiceGenerator in listenersAndOnClikcs before the configureButton calls
     * there, which read it to decide the width and corner shape of the first two buttons.
     */
    boolean isDeliveryEnabled = false;
    /**
     * Root of the inflated layout, kept so later lookups by id (the radio group handler and the
     * suggestive list) can run outside onCreateView.
     */
    View view;
    /**
     * Read from preferences in onCreateView only; it selects the delivery address header and, when
     * paying, the automatic delivery time.
     */
    boolean deliverySelected;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_show_order, container, false);
        Bundle bundle = getArguments();
        // The delivery flag has to be loaded before initViews, because listenersAndOnClikcs uses
        // it both to style the third button and to choose which header text to show.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
         deliverySelected = sharedPreferences.getBoolean("deliverySelected", false);

        // Expects the arguments set by newInstance: getItemsSuggestive reads "menuItems" from this
        // bundle without checking it for null.
        initViews(view, bundle);
        return view;
    }

    /**
     * Copies both lists into ArrayList so they can be stored as Serializable values; of the two,
     * only "menuItems" is read back here, while the suggestive menu types come from preferences
     * instead.
     */
    public static ShowOrderFragment newInstance(List<MenuTypeDTO> menuTypes, List<MenuItemsDTO> menuItems) {
        ShowOrderFragment fragment = new ShowOrderFragment();
        Bundle args = new Bundle();
        args.putSerializable("menuTypes", new ArrayList<>(menuTypes));
        args.putSerializable("menuItems", new ArrayList<>(menuItems));
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The order matters: setLocalShared must fill localName and localAddress before
     * listenersAndOnClikcs writes them into the header, and the views must be bound before any
     * listener is attached.
     */
    private void initViews(View view, Bundle bundle) {
        getItemsSuggestive(bundle);
        initBindsView(view);
        setLocalShared();
        listenersAndOnClikcs(view);
    }
    /**
     * Binds every view field, prepares the bottom sheet in a hidden state, hides the activity's
     * bottom navigation, and resets the flag that lets the suggestive sheet appear once per visit
     * to this screen.
     */
    private void initBindsView(View view) {
        Toolbar toolbar = view.findViewById(R.id.toolbarShowOrder);
        backButton = view.findViewById(R.id.back_buttonHomeShowOrder);
        toggleShowOrder = view.findViewById(R.id.toggleShowOrder);
        nameLocalTextView = view.findViewById(R.id.storeNameShowOrder);
        streetLocalTextView = view.findViewById(R.id.storeStreetShowOrder);
        changeLocalTextView = view.findViewById(R.id.cambiarLocalShowOrder);
        continueBuyingShowOrder = view.findViewById(R.id.continueBuyingShowOrder);

        bottomSheet = view.findViewById(R.id.isSuggestiveLinear);
        bottomSheetLayout = view.findViewById(R.id.isSuggestiveLinearLayout);
        // The sheet cannot be hidden by dragging and skips its collapsed state; its visibility is
        // switched by hand in navigateToPersonalOrder and invisibleIsSuggestive.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setPeekHeight(BottomSheetBehavior.PEEK_HEIGHT_AUTO);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setSkipCollapsed(true);

        // Both the sheet and its container start invisible; navigateToPersonalOrder makes both
        // visible when suggestions exist.
        bottomSheet.setVisibility(View.INVISIBLE);
        bottomSheetLayout.setVisibility(View.INVISIBLE);

        backgroundOverlay = view.findViewById(R.id.background_overlay);
        payShowOrder = view.findViewById(R.id.payShowOrder);
        recyclerView = view.findViewById(R.id.recycler_view_order);
        priceShowOrder = view.findViewById(R.id.priceShowOrder);
        firstButton = view.findViewById(R.id.firstbuttonShowOrder);
        secondButton = view.findViewById(R.id.secondbuttonShowOrder);
        eatInLocalButton = view.findViewById(R.id.eatInLocalShowOrder);
        closeButtonIsSuggestive = view.findViewById(R.id.closeButtonIsSuggestive);
        linearLayout = view.findViewById(R.id.popUnLoggedShowOrder);
        // Assumes the hosting context is a FragmentActivity whose layout contains
        // bottom_navigation; navigateToLocalDetail shows it again when leaving.
        BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
        bottomNavigationView.setVisibility(View.GONE);
        // Resetting to false here means that each new creation of this view offers the suggestions
        // again on the first pay tap.
        SharedPreferences.Editor edit = getContext().getSharedPreferences("isSuggestiveLinearShown", Context.MODE_PRIVATE).edit();
        edit.putBoolean("isSuggestiveLinearShown", false);
        edit.apply();
    }
    private void setLocalShared(){
        // Missing keys yield empty strings, so with no stored store the header shows blank text.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        localName = sharedPreferences.getString("local_name", "");
        localAddress = sharedPreferences.getString("local_address", "");
    }

    private void listenersAndOnClikcs(View view) {
        // Aplica el fondo redondeado al primer botón
        setRoundedButtonBackground(firstButton);
        // configureButton below replaces these backgrounds on all three buttons, since each call
        // builds and sets a new drawable.
        setRoundedRightBorder(eatInLocalButton);

        backButton.setOnClickListener(vist -> navigateToLocalDetail());
        continueBuyingShowOrder.setOnClickListener(v -> navigateToLocalDetail());
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean takeAwaySelected = sharedPreferences.getBoolean("takeAwaySelected", false);
        boolean eatInLocalSelected = sharedPreferences.getBoolean("eatInLocalSelected", false);
         // With delivery off the third button is gone, and configureButton then widens the first
         // button to 220dp and rounds the second button's right corners so two buttons form the
         // whole toggle.
         isDeliveryEnabled = BaseServiceGenerator.isDeliveryEnabled();
         if(!isDeliveryEnabled){
             eatInLocalButton.setVisibility(View.GONE);
         }



         configureButton(firstButton, takeAwaySelected);
         configureButton(secondButton, eatInLocalSelected);
         configureButton(eatInLocalButton, deliverySelected);


        // The checks run in sequence, so if several flags were stored as true the later one wins:
        // delivery over the second button over the first; with none true the id stays -1.
        if (takeAwaySelected) {
            lastSelectedButtonId = R.id.firstbuttonShowOrder;
        }
        if (eatInLocalSelected) {
            lastSelectedButtonId = R.id.secondbuttonShowOrder;
        }
        if (deliverySelected) {
            lastSelectedButtonId = R.id.eatInLocalShowOrder;

            // In delivery mode the header shows the saved delivery address with its floor instead
            // of the store; the local localName here shadows the field of the same name.
            SharedPreferences sharedPreferences1 = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE);
             String localName = sharedPreferences1.getString("direction", "");
            String floorNumber = sharedPreferences1.getString("floor", "");
            devideDirection(localName,nameLocalTextView,streetLocalTextView,floorNumber);
        } else {
            nameLocalTextView.setText(localName);
            streetLocalTextView.setText(localAddress);
        }

        // Restyles all three buttons whenever the group's checked id changes, whether by a tap or
        // by a programmatic check.
        toggleShowOrder.setOnCheckedChangeListener((group, checkedId) -> {
            handleRadioGroupCheckedChange(checkedId, firstButton, secondButton, eatInLocalButton);
        });

        SharedPreferences sharedPreferences2 = requireContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        token = sharedPreferences2.getString("token", "");

        // Loads the cart and computes the total before the pay listener exists, which also enables
        // or disables the pay button.
        setupRecyclerView();



        // Without a login token the register popup is shown; otherwise the current total is passed
        // on, which may first show the suggestive sheet instead of navigating.
        payShowOrder.setOnClickListener(view1 -> {

            if (token.isEmpty()) {
                showPopupRegister();

            } else {
              navigateToPersonalOrder(totalOrderPrice);
            }
        });
        linearLayout.setVisibility(View.GONE);


        changeLocalTextView.setOnClickListener(view1 -> showPopup());

        // Closing the sheet rebuilds the cart list, since items may have been added from the
        // suggestions.
        closeButtonIsSuggestive.setOnClickListener(view1 -> {
            invisibleIsSuggestive();

        });

        // Worked cases: from the second button, the take-away type is saved and the else branch
        // commits the first button with no popup; from the third button or -1, the choice is saved
        // tentatively, the popup asks for confirmation and the third button is re-checked if it
        // was the committed one; when already first, nothing changes.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.secondbuttonShowOrder) {
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE).edit();
                    editor.putString("TypeOfOrder", "PKP_MOSTADOR");
                    editor.apply();
                    saveSelectedRadioButton(true, false, false);
                    Log.d("SharedPreferences", "eatInLocalSelected: firstButton");
                }
                if (lastSelectedButtonId != R.id.firstbuttonShowOrder && lastSelectedButtonId != R.id.secondbuttonShowOrder) {
                    saveSelectedRadioButton(true, false, false);
                    showPopupChangeOrderType();
                    eatInLocalButton.setChecked(lastSelectedButtonId == R.id.eatInLocalShowOrder);
                } else {
                    lastSelectedButtonId = R.id.firstbuttonShowOrder;
                }
            }
        });

        // Mirrors the first button's listener: a move from the first button saves immediately with
        // no popup, while a move from the third button or from -1 goes through the confirmation
        // popup and keeps lastSelectedButtonId unchanged.
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.firstbuttonShowOrder) {
                    SharedPreferences.Editor editor = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE).edit();
                    editor.putString("TypeOfOrder", "DVY_MESA");
                    editor.apply();
                    saveSelectedRadioButton(false, true, false);
                }
                if (lastSelectedButtonId != R.id.firstbuttonShowOrder && lastSelectedButtonId != R.id.secondbuttonShowOrder) {
                    saveSelectedRadioButton(false, true, false);
                    showPopupChangeOrderType();
                    eatInLocalButton.setChecked(lastSelectedButtonId == R.id.eatInLocalShowOrder);
                } else {
                    lastSelectedButtonId = R.id.secondbuttonShowOrder;
                }
            }
        });
        // Acts only when the committed choice is the first or second button: it saves delivery
        // tentatively, shows the popup and re-checks the previous button; with -1 or the third
        // button committed, a tap does nothing here.
        eatInLocalButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.firstbuttonShowOrder || lastSelectedButtonId == R.id.secondbuttonShowOrder) {

                    saveSelectedRadioButton(false, false, true);
                    Log.d("SharedPreferences", "eatInLocalSelected: ");
                    showPopupChangeOrderType();
                    firstButton.setChecked(lastSelectedButtonId == R.id.firstbuttonShowOrder);
                    secondButton.setChecked(lastSelectedButtonId == R.id.secondbuttonShowOrder);
                }
            }
        });
    }
    /**
     * Splits at the first comma only: for "X 1, Y" with floor "3" the name becomes "X 1 3" and the
     * street "Y"; with no comma, including an empty string, neither TextView is changed.
     */
    private void devideDirection(String localName, TextView nameLocalTextView, TextView streetLocalTextView,String floorNumber){
        int commaIndex = localName.indexOf(',');
        if (commaIndex != -1) {
            String part1 = localName.substring(0, commaIndex).trim();
            String part2 = localName.substring(commaIndex + 1).trim();
            String nameLocal = part1+" " +floorNumber;
            String nameStreet = part2;
            nameLocalTextView.setText(nameLocal);
            streetLocalTextView.setText(nameStreet);

        }
    }
    /**
     * Shows the confirmation popup for an order-type change over a dimmed overlay; confirming
     * clears the store and goes to store selection, and any other close restores the committed
     * type.
     */
    private void showPopupChangeOrderType() {
        LayoutInflater inflater2 = getLayoutInflater();
        View popupView = inflater2.inflate(R.layout.pop_up_change_local, null);
        // Focusable so the popup takes input, such as the back key, ahead of the screen behind it.
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View overlayView = new View(requireContext());
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setBackgroundColor(Color.parseColor("#80000000"));
        // The view alpha of 0.5 multiplies the colour's own transparency, so the dim is lighter
        // than the colour alone.
        overlayView.setAlpha(0.5f); // Ajusta el nivel de translucidez según tus preferencias

        ViewGroup decorView = (ViewGroup) requireActivity().getWindow().getDecorView();
        // The dim overlay goes on the activity's decor view. The dismiss listener below removes
        // it however the popup is closed.
        decorView.addView(overlayView);

        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        TextView textView = popupView.findViewById(R.id.texto1);
        TextView textView1 = popupView.findViewById(R.id.texto3);
        textView.setText("Estás cambiando de tipo de pedido");
        textView1.setText("Si cambiás el tipo de pedido tendrás que comenzar el pedido nuevamente");

        ImageView closeImageView = popupView.findViewById(R.id.closeButton);
        Button changeStoreButton = popupView.findViewById(R.id.changeStoreButton);
        Button cancelButton = popupView.findViewById(R.id.botonCancelar);
        changeStoreButton.setText("Cambiar el tipo de pedido");
        // The tentative choice was already written to preferences. Closing the popup any way but
        // the confirm button rewrites the type matching lastSelectedButtonId. If
        // lastSelectedButtonId is -1, no branch matches and the tentative choice stays saved.
        final boolean[] confirmed = {false};
        popupWindow.setOnDismissListener(() -> {
            if (!confirmed[0]) {
                if (lastSelectedButtonId == R.id.firstbuttonShowOrder) {
                    saveSelectedRadioButton(true, false, false);
                }
                if (lastSelectedButtonId == R.id.secondbuttonShowOrder) {
                    saveSelectedRadioButton(false, true, false);
                }
                // eatInLocalButton.getId() is R.id.eatInLocalShowOrder, so this matches the third
                // button as the other two checks match theirs.
                if (lastSelectedButtonId == eatInLocalButton.getId()) {
                    saveSelectedRadioButton(false, false, true);
                }
            }
            decorView.removeView(overlayView);
        });

        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });

        changeStoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before the call below dismisses the popup, because
                // dismissal runs the listener above, which would otherwise restore the old type.
                confirmed[0] = true;
                buttonchangeTypeOrder(popupWindow);
                decorView.removeView(overlayView);
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Callers pass exactly one true value. The three flags are written and then read back, which
     * works because apply updates the in-memory values at once, and the matching "TypeOfOrder"
     * string is written from them.
     */
    private void saveSelectedRadioButton(boolean takeAwaySelected, boolean eatInLocalSelected, boolean deliverySelected) {
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE).edit();
        editor.putBoolean("takeAwaySelected", takeAwaySelected);
        editor.putBoolean("eatInLocalSelected", eatInLocalSelected);
        editor.putBoolean("deliverySelected", deliverySelected);
        editor.apply();

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean takeAwaySelected1 = sharedPreferences.getBoolean("takeAwaySelected", false);
        boolean eatInLocalSelected1 = sharedPreferences.getBoolean("eatInLocalSelected", false);
         // This assigns the parameter, which shadows the field; the field keeps the value read in
         // onCreateView.
         deliverySelected = sharedPreferences.getBoolean("deliverySelected", false);

        Log.d("SharedPreferences", "takeAwaySelected: " + takeAwaySelected1);
        Log.d("SharedPreferences", "eatInLocalSelected: " + eatInLocalSelected1);
        Log.d("SharedPreferences", "deliverySelected: " + deliverySelected);

        // Each branch writes the same key, so if more than one flag were true, the last branch
        // would win.
        if(takeAwaySelected1){
            SharedPreferences.Editor editor1 = getContext().getSharedPreferences("TypeOfOrder",Context.MODE_PRIVATE).edit();
            editor1.putString("TypeOfOrder","PKP_MOSTADOR");
            editor1.apply();
        }
        if(eatInLocalSelected1){
            SharedPreferences.Editor editor1 = getContext().getSharedPreferences("TypeOfOrder",Context.MODE_PRIVATE).edit();
            editor1.putString("TypeOfOrder","DVY_MESA");
            editor1.apply();
        }
        if(deliverySelected){
            SharedPreferences.Editor editor1 = getContext().getSharedPreferences("TypeOfOrder",Context.MODE_PRIVATE).edit();
            editor1.putString("TypeOfOrder","DVY");
            editor1.apply();
        }
    }
    /**
     * The popup's dismiss listener sees the confirmed flag and only removes the overlay; the store
     * id is then blanked and the store picker replaces this screen.
     */
    private void buttonchangeTypeOrder(PopupWindow popupWindow) {
        popupWindow.dismiss();
        SharedPreferences.Editor editor = getActivity().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE).edit();
        editor.putString("local_id", "");
        editor.apply();
        if (pickUpLocalFragment == null) {
            pickUpLocalFragment = new PickUpLocalFragment();
        }
        replaceFragment(pickUpLocalFragment);

    }
    /**
     * Builds the suggestive list inside the bottom sheet from matchingMenuItems, passing this
     * fragment to the adapter as well.
     */
    private void recyclerIsSuggestive(View view){
        RecyclerView recyclerView = view.findViewById(R.id.isSuggestiveRecycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        IsSuggestiveApadapter adapter = new IsSuggestiveApadapter(requireContext(),matchingMenuItems,this);
        adapter.updateMenuItemsList();
        recyclerView.setAdapter(adapter);
    }
    /**
     * Reuses the change-store popup layout as a login prompt; every close path calls dismiss, so
     * the listener below is the single place that removes the dim overlay.
     */
    private void showPopupRegister() {

            LayoutInflater inflater = getLayoutInflater();
            View popupView = inflater.inflate(R.layout.pop_up_change_local, null);
            PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setFocusable(true);
            View overlayView = new View(requireContext());
            overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            overlayView.setBackgroundColor(Color.parseColor("#80000000"));
            overlayView.setAlpha(0.5f); // Ajusta el nivel de translucidez según tus preferencias
            ViewGroup decorView = (ViewGroup) requireActivity().getWindow().getDecorView();
            decorView.addView(overlayView);
            popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

            TextView textView = popupView.findViewById(R.id.texto1);
            TextView textView1 = popupView.findViewById(R.id.texto3);
            textView.setText("No estás registrado");
            textView1.setText("Para poder acceder a tu perfil, necesitás iniciar sesión.");
            ImageView closeImageView = popupView.findViewById(R.id.closeButton);
            closeImageView.setOnClickListener(viewPop -> popupWindow.dismiss());
            Button changeStoreButton = popupView.findViewById(R.id.changeStoreButton);
            changeStoreButton.setText("Iniciar sesión");
            Button cancelButton = popupView.findViewById(R.id.botonCancelar);
            changeStoreButton.setOnClickListener(a -> {
                popupWindow.dismiss();
                // The bottom navigation stays hidden for the login screen, as it is on this
                // screen.
                replaceFragment(new LoginFragment());
                BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                bottomNavigationView.setVisibility(View.GONE);
            });
            cancelButton.setOnClickListener(viewCancel -> popupWindow.dismiss());
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    decorView.removeView(overlayView);
                }
            });
    }

    /**
     * Collects menu items that belong to any suggestive menu type, using types stored as JSON in
     * "isSuggestiveList". With no stored JSON, Gson yields null and nothing is added.
     */
    private void getItemsSuggestive(Bundle bundle){
        List<MenuItemsDTO> menuItems = (List<MenuItemsDTO>) bundle.getSerializable("menuItems");
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("isSuggestiveList", Context.MODE_PRIVATE);
        String menuTypesJson = sharedPreferences.getString("suggestiveMenuTypes", null);

        Type menuTypesType = new TypeToken<List<MenuTypeDTO>>() {}.getType();
        List<MenuTypeDTO> menuTypes = new Gson().fromJson(menuTypesJson, menuTypesType);
        this.isSuggestive = requireContext().getSharedPreferences("MyPreferences",Context.MODE_PRIVATE);

        if (menuTypes != null) {
            List<MenuTypeDTO> suggestiveMenuTypes = new ArrayList<>();
            for (MenuTypeDTO menuType : menuTypes) {
                if (menuType.isSuggestive()) {
                    suggestiveMenuTypes.add(menuType);
                }
            }
            // Items are gathered type by type, keeping the item order within each type, so an item
            // whose type matches more than one suggestive type can appear twice before the name
            // filter below.
            if (!suggestiveMenuTypes.isEmpty()) {
                for (MenuTypeDTO menuType : suggestiveMenuTypes) {
                    for (MenuItemsDTO menuItem : menuItems) {
                        if (menuItem.getTotemMenuTypeId().equals(menuType.getId())) {
                            this.matchingMenuItems.add(menuItem);
                        }
                    }
                }
                // Keeps the first item seen for each name: if suggestive types A and B both hold
                // "Coke" and A also holds "Fries", the result is Coke (from A), Fries. Because the
                // filter runs over the whole field, a repeat call on the same instance does not
                // duplicate names.
                HashSet<String> uniqueNames = new HashSet<>();
                List<MenuItemsDTO> uniqueMatchingMenuItems = new ArrayList<>();

                for (MenuItemsDTO menuItem : matchingMenuItems) {
                    if (uniqueNames.add(menuItem.getName())) {
                        uniqueMatchingMenuItems.add(menuItem);
                    }
                }

                matchingMenuItems.clear();
                matchingMenuItems.addAll(uniqueMatchingMenuItems);
            } else {
                Log.e("Error", "No suggestive menu types found.");
            }
        }
    }
    /**
     * Restores the cart screen after the sheet is closed; the shown-flag stays true, so the next
     * pay tap navigates straight to the personal information step.
     */
    private void invisibleIsSuggestive(){
        setupRecyclerView();
        continueBuyingShowOrder.setVisibility(View.VISIBLE);
         backgroundOverlay.setVisibility(View.GONE);
        bottomSheet.setVisibility(View.INVISIBLE);
        bottomSheetLayout.setVisibility(View.INVISIBLE);
    }
    /**
     * Pops this screen only when a back stack entry exists; the bottom navigation is shown again
     * only in that case, so with an empty stack the tap does nothing.
     */
    private void navigateToLocalDetail() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        int count = fragmentManager.getBackStackEntryCount();
        if (count > 0) {
            fragmentManager.popBackStack();
            BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * The first pay tap with suggestions available shows the sheet and sets the flag; the next tap
     * resets the flag and navigates. Previously stored order request data is cleared on every
     * call.
     */
    private void navigateToPersonalOrder(double totalprice) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("userDataOrderRequest", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        // Reads the preference rather than the field of the same name; the preference is set true
        // below and back to false when navigating on.
        if (!isSuggestiveLinearShown() && !matchingMenuItems.isEmpty() ) {
            recyclerIsSuggestive(view);
            continueBuyingShowOrder.setVisibility(View.GONE);
            bottomSheet.setVisibility(View.VISIBLE);
            bottomSheetLayout.setVisibility(View.VISIBLE);

            SharedPreferences sharedPreferences1 = getContext().getSharedPreferences("isSuggestiveLinearShown",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit =  sharedPreferences1.edit();
            edit.putBoolean("isSuggestiveLinearShown",true);
            edit.apply();
        } else {

            // Set back to false before leaving, so returning to this screen and paying again shows
            // the suggestions once more.
            SharedPreferences sharedPreferences1 = getContext().getSharedPreferences("isSuggestiveLinearShown",Context.MODE_PRIVATE);
            SharedPreferences.Editor edit =  sharedPreferences1.edit();
            edit.putBoolean("isSuggestiveLinearShown",false);
            edit.apply();
            // For delivery, the pickup time is set to now plus the store's delivery minutes; with
            // no stored value the default 0 gives the current time.
            if(deliverySelected){
                SharedPreferences sharedPreferences3= getContext().getSharedPreferences("deliveryTimeLocal", Context.MODE_PRIVATE);
                int deliveryTime = sharedPreferences3.getInt("deliveryTime", 0);
                 String timeSelected = addMinutesToCurrentTime(deliveryTime);

                SharedPreferences sharedPreferences2 = getContext().getSharedPreferences("TimeSelection", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor1 = sharedPreferences2.edit();
                editor1.putString("selectedTime",timeSelected);
                editor1.apply();

            }


            PersonalInformationOrder personalInformationOrder = PersonalInformationOrder.newInstance(totalprice);
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            // Added to the back stack so going back returns to the cart.
            fragmentTransaction.replace(R.id.fragment_container, personalInformationOrder);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }



    /**
     * Adds deliveryTime minutes to the current local time and formats it as 24-hour "HH:mm",
     * wrapping past midnight: 23:50 plus 20 gives "00:10". A negative value moves the time back.
     * Null is returned only if an exception is thrown.
     */
    public static String addMinutesToCurrentTime(int deliveryTime) {
        try {
            // Formatear la fecha y hora en HH:mm
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());

            // Obtener la hora actual sumada a deliveryTime
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.MINUTE, deliveryTime); // Sumar deliveryTime a la hora actual
            Date date = calendar.getTime();
            return sdf.format(date);
        } catch (Exception e) {
            // Manejar excepciones en caso de error
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Defaults to false, so a missing key counts as "not shown yet".
     */
    private boolean isSuggestiveLinearShown() {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("isSuggestiveLinearShown", Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean("isSuggestiveLinearShown", false);
    }

    /**
     * Change-store popup using the layout's own texts; confirming clears the cart and opens store
     * selection, while every close runs the dismiss listener that removes the overlay.
     */
    private void showPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.pop_up_change_local, null);
        PopupWindow popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        View overlayView = new View(requireContext());
        overlayView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlayView.setBackgroundColor(Color.parseColor("#80000000"));
        overlayView.setAlpha(0.5f); // Ajusta el nivel de translucidez según tus preferencias
        ViewGroup decorView = (ViewGroup) requireActivity().getWindow().getDecorView();
        decorView.addView(overlayView);

        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageView closeImageView = popupView.findViewById(R.id.closeButton);
        closeImageView.setOnClickListener(view -> {
            popupWindow.dismiss();
        });
        Button changeStoreButton = popupView.findViewById(R.id.changeStoreButton);
        Button cancelButton = popupView.findViewById(R.id.botonCancelar);
        changeStoreButton.setOnClickListener(view -> {
            buttonchangeLocal(popupWindow);
        });
        cancelButton.setOnClickListener(view -> {
            popupWindow.dismiss();
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                decorView.removeView(overlayView);
            }
        });
    }


    /**
     * Clears the entire "Combo_item" file, which holds the cart, before going to the store picker,
     * so a new store starts with an empty order.
     */
    private void buttonchangeLocal(PopupWindow popupWindow) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();
        popupWindow.dismiss();
        if (pickUpLocalFragment == null) {
            pickUpLocalFragment = new PickUpLocalFragment();
        }
        replaceFragment(pickUpLocalFragment);
    }
    /**
     * When a fragment of the same class already fills the container, it is detached and
     * re-attached so its view is rebuilt, and the argument is not used; otherwise the argument
     * replaces it. Both cases add a back stack entry, and nothing happens while the fragment is
     * detached from its activity.
     */
    private void replaceFragment(Fragment fragment) {
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment currentFragment = fragmentManager.findFragmentById(R.id.fragment_container);

            // Evita reemplazar si el fragmento ya está en el contenedor
            if (currentFragment != null && currentFragment.getClass().equals(fragment.getClass())) {
                // El fragmento ya está en el contenedor; solo actualizamos la vista
                fragmentTransaction.detach(currentFragment).attach(currentFragment);
            } else {
                // Reemplazar el fragmento si es diferente
                fragmentTransaction.replace(R.id.fragment_container, fragment);
            }
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }


    private void handleRadioGroupCheckedChange(int checkedId, RadioButton firstButton, RadioButton secondButton, RadioButton eatInLocalButton) {
        // When the group is cleared the checked id is View.NO_ID, findViewById returns null, and
        // the styling is left as it was.
        RadioButton checkedButton = view.findViewById(checkedId);
        if (checkedButton != null) {
            configureButton(firstButton, checkedButton.getId() == firstButton.getId());
            configureButton(secondButton, checkedButton.getId() == secondButton.getId());
            configureButton(eatInLocalButton, checkedButton.getId() == eatInLocalButton.getId());
        }
    }
    /**
     * Styles one toggle segment by its id: the selected segment is white with primary-coloured
     * text, the others the reverse, each with a 2px white stroke. Corner radii go top-left,
     * top-right, bottom-right, bottom-left as x,y pairs, so the first segment rounds its left side
     * and the last segment its right.
     */
    private void configureButton(RadioButton button, boolean isSelected) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        // Both colours start at 0; a button whose id matches none of the three branches keeps 0
        // for both.
        int textColor = 0;
        int backgroundColor = 0;

        if (button.getId() == R.id.firstbuttonShowOrder) {
            if (!isDeliveryEnabled) {
                ViewGroup.LayoutParams layoutParams = firstButton.getLayoutParams();
                // For example, at a density of 2.0 this sets the width to 440 pixels.
                layoutParams.width = dpToPx(220); // Set to the desired width in dp
                firstButton.setLayoutParams(layoutParams);
            }
            if (isSelected) {
                backgroundColor = getResources().getColor(android.R.color.white);
                textColor = getResources().getColor(R.color.colorPrimary);

                gradientDrawable.setStroke(2, getResources().getColor(android.R.color.white));
                gradientDrawable.setCornerRadii(new float[]{
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        0, 0, 0, 0,
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius)
                });
            } else {
                backgroundColor = getResources().getColor(R.color.colorPrimary);
                textColor = getResources().getColor(android.R.color.white);

                gradientDrawable.setStroke(2, getResources().getColor(android.R.color.white));
                gradientDrawable.setCornerRadii(new float[]{
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        0, 0, 0, 0,
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius)
                });
            }
        } else if (button.getId() == R.id.secondbuttonShowOrder) {
            backgroundColor = getResources().getColor(isSelected ? android.R.color.white : R.color.colorPrimary);
            textColor = getResources().getColor(isSelected ? R.color.colorPrimary : android.R.color.white);
            gradientDrawable.setStroke(2, getResources().getColor(android.R.color.white));
            // With three segments the second one sits in the middle and is square; with two it is
            // the last segment and rounds its right side.
            if(isDeliveryEnabled){
                gradientDrawable.setCornerRadius(0);
            }else {
                gradientDrawable.setCornerRadii(new float[]{
                        0, 0,
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        0, 0
                });
            }

         } else if (button.getId() == R.id.eatInLocalShowOrder) {
            backgroundColor = getResources().getColor(isSelected ? android.R.color.white : R.color.colorPrimary);
            textColor = getResources().getColor(isSelected ? R.color.colorPrimary : android.R.color.white);

            gradientDrawable.setStroke(2, getResources().getColor(android.R.color.white));
            gradientDrawable.setCornerRadii(new float[]{
                    0, 0,
                    getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                    getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                    0, 0
            });
        }

        gradientDrawable.setColor(backgroundColor);

        // setBackground exists from API 16 on; older versions use the earlier method for the same
        // effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(gradientDrawable);
        } else {
            button.setBackgroundDrawable(gradientDrawable);
        }

        button.setTextColor(textColor);
    }

    /**
     * Checks the button, records it as committed, and checks it in the group, which fires the
     * group listener and restyles all three buttons.
     */
    private void selectButton(RadioButton button) {
        button.setChecked(true);
        lastSelectedButtonId = button.getId();
        toggleShowOrder.check(button.getId());
    }


    /**
     * Default left-rounded background for the first segment; on versions below API 16 nothing is
     * applied.
     */
    private void setRoundedButtonBackground(View view) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        // Configurar el fondo redondeado en las esquinas izquierdas
        shape.setCornerRadii(new float[]{
                getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                0, 0, 0, 0,
                getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius)
        });
        shape.setColor(getResources().getColor(R.color.colorPrimary)); // Define tu color de fondo aquí
        shape.setStroke(2, getResources().getColor(R.color.colorWhite)); // Borde blanco

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(shape);
        }
    }

    /**
     * Right-rounded counterpart for the last segment, with the same API 16 limit.
     */
    private void setRoundedRightBorder(View view) {
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);

        shape.setCornerRadii(new float[]{
                0, 0,
                getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                0, 0
        });
        shape.setColor(getResources().getColor(R.color.colorPrimary)); // Define tu color de fondo aquí
        shape.setStroke(2, getResources().getColor(R.color.colorWhite)); // Borde blanco

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(shape);
        }
    }

    /**
     * Builds a new layout manager and adapter each call and recomputes the total from the stored
     * cart, which also updates the price text and the pay button's enabled state.
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        List<OrderItemDTO> orderItems = obtenerOrderItemsDesdeSharedPreferences();
        totalOrderPrice = calcularTotalOrderPrice(orderItems);
        actualizarPrecioEnWidget(totalOrderPrice);
        List<OrderItemDTO> filteredOrderItems = filtrarOrderItems(orderItems);
        // filtrarOrderItems returns its argument, so the adapter receives the same list object
        // twice.
        adapter = new OrderItemAdapter(requireContext(), orderItems, filteredOrderItems, this, -1, -1, null);
        recyclerView.setAdapter(adapter);
    }

    private List<OrderItemDTO> filtrarOrderItems(List<OrderItemDTO> orderItems) {
        return orderItems;
    }

    // Método para actualizar el RecyclerView
    public void updateRecyclerView() {
        List<OrderItemDTO> orderItems = obtenerOrderItemsDesdeSharedPreferences();
        totalOrderPrice = calcularTotalOrderPrice(orderItems);
        actualizarPrecioEnWidget(totalOrderPrice);
        List<OrderItemDTO> filteredOrderItems = filtrarOrderItems(orderItems);

        if (adapter != null) {
            adapter.setOrderItems(orderItems, filteredOrderItems);
            adapter.notifyDataSetChanged();
        } else {
            Log.e("TuClase", "El adaptador es null al intentar actualizar el RecyclerView");
        }

    }

    /**
     * Rebuilds the cart from the "Combo_item" preferences. Only the key "combo_item" is parsed, as
     * a JSON array of items; other keys are logged. A missing required field throws, and the catch
     * below drops the rest of that array, but items already added stay in the list.
     */
    private List<OrderItemDTO> obtenerOrderItemsDesdeSharedPreferences() {
        List<OrderItemDTO> orderItems = new ArrayList<>();
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        Map<String, ?> allEntries = sharedPreferences.getAll();

        for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
            try {
                String jsonResponseString = entry.getValue().toString();

                // Validar la clave antes de parsear
                String clave = entry.getKey();
                if (clave.equals("combo_item")) {
                    JSONArray jsonArray = new JSONArray(jsonResponseString);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);

                        String id = jsonObject.getString("id");
                        String name = jsonObject.getString("name");
                        String description = jsonObject.getString("description");
                        String price = jsonObject.getString("price");
                        String imageUrl = jsonObject.getString("imageUrl");
                        String art_codigo = jsonObject.getString("art_codigo");
                        // The count is stored as a string and parsed here; a non-numeric value
                        // throws and ends parsing of the array.
                        Integer contador = Integer.parseInt(jsonObject.getString("count"));
                        boolean isSuggestive = jsonObject.optBoolean("isSuggestive", false); // Obtener isSuggestive
                        boolean isPromo = jsonObject.optBoolean("isPromo", false); // Obtener isPromo

                        JSONArray originalDataArray = jsonObject.getJSONArray("originalData");
                        List<OrderItemDTO.ComboOption> originalData = new ArrayList<>();

                        for (int j = 0; j < originalDataArray.length(); j++) {
                            JSONObject dataObject = originalDataArray.getJSONObject(j);
                            int currentPosition = dataObject.getInt("currentPosition");
                            int position = dataObject.getInt("position");
                            String dataName = dataObject.getString("name");
                            String dataPrice = dataObject.getString("price");
                            String dataType = dataObject.getString("type");
                            String dataArt_codigo = dataObject.getString("art_codigo");
                            // Ingredient names get the "Sin " prefix before sorting, so the prefix
                            // also appears in the built description.
                            if (dataType.equals("ingredient")) {
                                // Agregar prefijo "Sin" al nombre si es un ingrediente
                                dataName = "Sin " + dataName;
                            }

                            OrderItemDTO.ComboOption comboOption = new OrderItemDTO.ComboOption(currentPosition, position, dataName, dataPrice, dataType);
                            comboOption.setArt_codigo(dataArt_codigo);
                            // These option fields are optional: each is copied only when its key
                            // is present.
                            if (dataObject.has("imageUrl")) {
                                comboOption.setImageUrl(dataObject.getString("imageUrl"));
                            }
                            if (dataObject.has("id")) {
                                comboOption.setId(dataObject.getString("id"));
                            }

                            if (dataObject.has("totemMenuTypeId")) {
                                comboOption.setTotemMenuTypeId(dataObject.getString("totemMenuTypeId"));
                            }
                            if (dataObject.has("totemTemplateAdditionsId")) {
                                comboOption.setTotemTemplateAdditionsId(dataObject.getString("totemTemplateAdditionsId"));
                            }
                            originalData.add(comboOption);
                        }

                        // Orders options by type weight, size then item then ingredient then any
                        // other type, and by position within a type: ingredient pos 1, size pos 0,
                        // item pos 2, item pos 0 sort to size 0, item 0, item 2, ingredient 1.
                        // Weights lie between 0 and Integer.MAX_VALUE, so their difference cannot
                        // overflow.
                        Collections.sort(originalData, new Comparator<OrderItemDTO.ComboOption>() {
                            @Override
                            public int compare(OrderItemDTO.ComboOption i1, OrderItemDTO.ComboOption i2) {
                                int p1 = getTypeWeight(i1.getType());
                                int p2 = getTypeWeight(i2.getType());

                                if (p1 != p2) {
                                    return p1 - p2;
                                } else {
                                    return i1.getPosition() - i2.getPosition();
                                }
                            }

                            private int getTypeWeight(String type) {
                                switch (type) {
                                    case "size":
                                        return 0;
                                    case "item":
                                        return 1;
                                    case "ingredient":
                                        return 2;
                                    default:
                                        return Integer.MAX_VALUE;
                                }
                            }
                        });

                        // Size options get a "Combo " prefix: size "Grande", item "Papas",
                        // ingredient "Sin Cebolla" join to "Combo Grande, Papas, Sin Cebolla".
                        List<String> descriptions = new ArrayList<>();
                        for (OrderItemDTO.ComboOption option : originalData) {
                            if (option.getType().equals("size")) {
                                descriptions.add("Combo " + option.getName());
                            } else {
                                descriptions.add(option.getName());
                            }
                        }

                        // Crear el objeto OrderItemDTO con los campos requeridos
                        OrderItemDTO orderItemDTO = new OrderItemDTO(id, name, description, price, imageUrl, originalData, art_codigo, String.join(", ", descriptions), contador, i);
                        orderItemDTO.setSuggestive(isSuggestive);
                        orderItemDTO.setPromo(isPromo);
                        // A non-promo item gets an empty nested list, so calcularTotalOrderPrice
                        // can loop over it safely; a promo parses its nested items from the
                        // "items" value.
                        if(!orderItemDTO.isPromo()){
                            orderItemDTO.setItems(new ArrayList<>());
                        }else{
                            List<OrderItemDTO> items = new ArrayList<>();
                            try {

                                JSONArray itemsArray = new JSONArray(jsonObject.getString("items"));
                                for (int k = 0; k < itemsArray.length(); k++) {
                                    JSONObject itemObject = itemsArray.getJSONObject(k);
                                    String itemId = itemObject.getString("id");
                                    String itemName = itemObject.getString("name");
                                    String itemDescription = itemObject.getString("description");
                                    String itemPrice = itemObject.getString("price");
                                    String itemImageUrl = itemObject.getString("imageUrl");
                                    String itemArt_codigo = itemObject.getString("art_codigo");
                                    Integer itemContador = Integer.parseInt(itemObject.getString("count"));

                                    JSONArray itemOriginalDataArray = itemObject.getJSONArray("originalData");
                                    List<OrderItemDTO.ComboOption> itemOriginalData = new ArrayList<>();

                                    for (int l = 0; l < itemOriginalDataArray.length(); l++) {
                                        JSONObject itemDataObject = itemOriginalDataArray.getJSONObject(l);
                                        int itemCurrentPosition = itemDataObject.getInt("currentPosition");
                                        int itemPosition = itemDataObject.getInt("position");
                                        String itemDataName = itemDataObject.getString("name");
                                        String itemDataPrice = itemDataObject.getString("price");
                                        String itemDataType = itemDataObject.getString("type");

                                        // Los ingredientes no llevan art_codigo
                                        String itemDataArt_codigo = "";
                                        if (itemDataType.equals("ingredient")) {
                                            // Agregar prefijo "Sin" al nombre si es un ingrediente
                                            itemDataName = "Sin " + itemDataName;
                                        } else {
                                            itemDataArt_codigo = itemDataObject.getString("art_codigo");
                                        }

                                        // Crear el objeto ComboOption con el art_codigo correspondiente
                                        OrderItemDTO.ComboOption itemComboOption = new OrderItemDTO.ComboOption(itemCurrentPosition, itemPosition, itemDataName, itemDataPrice, itemDataType);
                                        itemComboOption.setArt_codigo(itemDataArt_codigo);

                                        itemOriginalData.add(itemComboOption);
                                    }
                                    OrderItemDTO itemDTO = new OrderItemDTO(itemId, itemName, itemDescription, itemPrice, itemImageUrl, itemOriginalData, itemArt_codigo, "", itemContador, k,false);


                                        // Nested item names are appended after the promo's own
                                        // option names, and the joined text replaces the details
                                        // given to the constructor.
                                        descriptions.add(itemDTO.getName());

                                    items.add(itemDTO);
                                }
                            }catch (Exception e){
                                e.printStackTrace();
                            }

                            orderItemDTO.setItems(items);
                            orderItemDTO.setDetails(String.join(", ",descriptions));
                        }

                        orderItems.add(orderItemDTO);
                    }
                    Log.e("Error", "Clave desconocida en SharedPreferences: " + jsonArray);
                } else {
                    Log.e("Error", "Clave desconocida en SharedPreferences: " + clave);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return orderItems;
    }


    /**
     * Sums each item's price times its count, plus each option price times the same count. For
     * promos the options of the nested items are added instead of the promo's own, still
     * multiplied by the outer count: price 100, count 2, options 10 and 0 give 100*2 + 10*2 + 0*2
     * = 220.
     */
    private double calcularTotalOrderPrice(List<OrderItemDTO> orderItems) {
        double totalOrderPrice = 0.0;

        for (OrderItemDTO orderItem : orderItems) {
            double originalPrice = parsePrecio(orderItem.getPrice());
            int cantidad = orderItem.getCount(); // Obtener la cantidad de cada artículo

            totalOrderPrice += originalPrice * cantidad;

            // Si la orden es una promoción, sumar los precios de las opciones de cada ítem de la promoción
            if (orderItem.isPromo()) {
                for (OrderItemDTO item : orderItem.getItems()) {
                    List<OrderItemDTO.ComboOption> originalData = item.getOriginalData();
                    for (OrderItemDTO.ComboOption option : originalData) {
                            double priceIngredient = parsePrecio(option.getPrice());
                        totalOrderPrice += priceIngredient * cantidad;
                    }

                }
            } else {
                List<OrderItemDTO.ComboOption> originalData = orderItem.getOriginalData();
                for (OrderItemDTO.ComboOption option : originalData) {
                    double price = parsePrecio(option.getPrice());
                    totalOrderPrice += price * cantidad;
                }
            }
        }

        return totalOrderPrice;
    }

    private double parsePrecio(String precioStr) {
        // Strips the country currency symbol before parsing; text that still does not parse, an
        // empty string included, counts as 0, so one bad price lowers the total without failing.
        String precioSinSigno = precioStr.replace(BaseServiceGenerator.getCountryCurrency(), "");
        try {
            return Double.parseDouble(precioSinSigno);
        } catch (NumberFormatException e) {
            e.printStackTrace(); // Manejar la excepción de formato inválido
            return 0.0; // o cualquier valor predeterminado que tenga sentido en tu contexto
        }
    }

    private void actualizarPrecioEnWidget(double totalOrderPrice) {
        // The price is shown with the currency prefix; an exact total of 0.0, as with an empty
        // cart, disables the pay button and switches it to the other background.
        String priceWidget = FormatPrice.formatPrice(String.valueOf(totalOrderPrice));
        priceShowOrder.setText(BaseServiceGenerator.getCountryCurrency() + priceWidget);
        if (totalOrderPrice == 0.0) {
            payShowOrder.setEnabled(false);
            payShowOrder.setBackgroundResource(R.drawable.custom_background_expand_price);
        } else {
            payShowOrder.setEnabled(true);
            payShowOrder.setBackgroundResource(R.drawable.custom_background_expand_price_red);
        }
    }
    private int dpToPx(int dp) {
        // Multiplies by the screen density and truncates toward zero: 220dp at a density of 1.5
        // gives 330 pixels.
        return (int) (dp * getContext().getResources().getDisplayMetrics().density);
    }



}
