/*
 * Shows a map and a list of stores near a position, and lets the user pick an order mode: take
 * away, eat in, or delivery to a typed address. onCreateView wires every view, starts the async
 * map load, asks for fine-location permission and requests stores. Each non-empty store response
 * replaces the shared locals list. Each store then gets a distance from the current latitude and
 * longitude, and the list is sorted nearest-first and pushed to the adapter; stores also get
 * markers once the map is ready. Delivery addresses come from Places autocomplete; choosing one
 * geocodes it off the UI thread, moves the map, stores the coordinates and re-sorts the stores.
 * The chosen mode and the address fields are kept in several SharedPreferences files, so the mode
 * is restored the next time the screen opens.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.LocalDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.LocalClient;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.adapter.CustomArrayAdapter;
import com.zenlenor.mostaza.ui.adapter.LocalsAdapter;
import com.zenlenor.mostaza.util.Constants;
import com.zenlenor.mostaza.util.DistanceUtil;
import com.zenlenor.mostaza.util.LocationUtils;
import com.zenlenor.mostaza.util.SpacesItemDecoration;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.AutocompleteSessionToken;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest;
import com.google.android.libraries.places.api.net.PlacesClient;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragmento que maneja el mapa y le pide la ubicación al usuario para filtrar los locales que lo
 * rodean.
 */
public class PickUpLocalFragment extends Fragment implements OnMapReadyCallback {

    public static final String RADIO_BUTTON_SELECTED_KEY = "radioButtonSelected";
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * carrying any other code are ignored there.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 1;
    /**
     * Characters needed in the delivery address field before a Places request is sent; for example
     * "Av" (2 characters) sends nothing, while "Ave" (3) sends a query.
     */
    private static final int MIN_SEARCH_LENGTH = 3;
    // Views y bottom sheet
    private View rootView;
    /**
     * editTextDirection is the delivery address field fed by Places predictions;
     * autoCompleteTextViewMapLocals is the store search field fed with the addresses of the loaded
     * stores.
     */
    private AutoCompleteTextView editTextDirection, autoCompleteTextViewMapLocals;
    private EditText editTextFloor, editTextLocalidad;
    /**
     * direction_delivery and tvCity show the two halves of a chosen address, while changeLocal,
     * tvDeliveryFail and no_direction make up the no-delivery notice switched by
     * setViewsVisibility.
     */
    private TextView direction_delivery, changeLocal, tvCity, select_local, tvDeliveryFail;
    private Button btnConfirmAddress, btnDeliveryAddressFail;
    /**
     * Two sheets share the screen: bottomSheetBehavior holds the store list and
     * bottomSheetBehaviorDelivery the address form; the mode listeners show one sheet and hide the
     * other.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior, bottomSheetBehaviorDelivery;
    private View bottomSheetDelivery, bottomSheet;
    /**
     * Mode selector; its checked-change listener only restyles the buttons, while the click
     * listeners persist the mode.
     */
    RadioGroup radioGroup;
    RadioButton takeAway, deliveryButton, eatInLocalPickUp;
    ImageView no_direction;
    // Ubicación:
    double latitude = 0, longitude = 0;
    /**
     * Null until onMapReady runs; marker and camera work in handleResponse and moveToCoordinates
     * is skipped while it is null.
     */
    private GoogleMap googleMap;
    private LatLng latLng = new LatLng(latitude, longitude);
    // Booleans de control:
    boolean deliverySelected;
    /**
     * Read once in initViews; it hides the delivery button and changes the button widths and
     * corner shapes in configureButton.
     */
    private boolean isDeliveryEnabled;
    // Listas:
    private List<LocalDTO> locals = new ArrayList<>();
    // Adaptadores:
    private LocalsAdapter localsAdapter;
    /**
     * Bound to localsAdapter in initViews; setViewsVisibility shows or hides it according to the
     * response outcome.
     */
    RecyclerView localesRecyclerView;
    // Ubicación:
    private Marker lastMarker;
    /**
     * Latest filtered Places suggestions; stays null until the first successful query and is
     * replaced with a new list on every response.
     */
    List<String> suggestions;
    private RecyclerView suggestionsRecycler;
    /**
     * Dropdown adapter for the address field, rebuilt on each Places response; stays null until
     * then.
     */
    CustomArrayAdapter adapter;
    /**
     * Full suggestion texts equal to one of these, ignoring case, are dropped in isExcludedName.
     */
    private List<String> excludedNames = Constants.excludedNames;
    /**
     * Marker icon, decoded again at the start of every getAndShowLocals call and used for every
     * store marker.
     */
    BitmapDescriptor bitmapDescriptorIcon;
    /**
     * Created in initViews after Places.initialize; getSuggestions needs it.
     */
    PlacesClient placesClient;

    /**
     * Casts the host to MainActivity, so this fragment must live inside it; the bottom navigation
     * stays hidden until navigateToLocalDetail shows it again.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((MainActivity) requireActivity()).showBottomNavigationBar(false);
        rootView = inflater.inflate(R.layout.fragment_pick_up_local, container, false);
        initViews(rootView);

        return rootView;
    }

    /**
     * Order matters here: the delivery sheet, address fields and confirm button are bound before
     * getAndShowLocals and setDefaultSelectedRadioButton run, because both read them. The recycler
     * view is bound later, and handleResponse only reaches it from the async request callback.
     */
    private void initViews(View view) {
        // Read once; a later change in BaseServiceGenerator is not seen until the view is created
        // again.
        isDeliveryEnabled = BaseServiceGenerator.isDeliveryEnabled();

        // Places uses the same key resource as the map and must be initialized before
        // createClient.
        String apiKey = getString(R.string.google_maps_key);
        Places.initialize(getContext(), apiKey);
        placesClient = Places.createClient(getContext());

        LinearLayout backButton = view.findViewById(R.id.back_button);
        suggestionsRecycler = view.findViewById(R.id.rvSuggestions);

        //Estos 3 atributos tienen todo lo necesario para que aparezca y desaparezca el sheet con la lista de locales al crearlos.
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet = view.findViewById(R.id.bottomSheetLayout));
        // Peek height is in pixels, so the collapsed sheet shows 400 px whatever the screen
        // density.
        bottomSheetBehavior.setPeekHeight(400);
        // Not hideable, so swiping down stops at the collapsed state instead of dismissing the
        // store list.
        bottomSheetBehavior.setHideable(false);
        bottomSheet.setVisibility(View.VISIBLE);

        autoCompleteTextViewMapLocals = view.findViewById(R.id.editTextMap);

        backButton.setOnClickListener(v -> navigateToLocalDetail());

        // The adapter starts with the current locals object; later replacements of locals reach it
        // only through refreshData and setLocales.
        localsAdapter = new LocalsAdapter((MainActivity) requireActivity(), getContext(), locals);

        // El fragmento del mapa debe ser inicializado para utilizarlo durante el método onMapReady.
        SupportMapFragment mapFragment1 = (SupportMapFragment) getChildFragmentManager()
                .findFragmentById(R.id.map);

        // Map loading is asynchronous; onMapReady stores the map later, and until then store
        // responses add no markers.
        if (mapFragment1 != null)
            mapFragment1.getMapAsync(this);

        // Verifica permisos de rastreo de ubicación y los solicita si no están otorgados
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the coordinates keep their previous values (0,0 on a first
            // open) until a granted result calls getLocation.
            ActivityCompat.requestPermissions(requireActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        } else {
            // Runs synchronously, so latitude and longitude are filled before the first store
            // request computes distances.
            getLocation();
        }

        /*
         * Parte común y/o general:
         */

        // Instancias y/o vinculaciones
        radioGroup = view.findViewById(R.id.togglePickUpLocal);
        // All these lookups must succeed before the mode listeners and setViewsVisibility run,
        // since they use the views without null checks.
        takeAway = view.findViewById(R.id.takeAwayPickUp);
        direction_delivery = view.findViewById(R.id.direction_delivery);
        tvCity = view.findViewById(R.id.tvCity);
        changeLocal = view.findViewById(R.id.changeLocalDeliveryFail);
        eatInLocalPickUp = view.findViewById(R.id.eatInLocalPickUp);
        deliveryButton = view.findViewById(R.id.deliveryPickUp);
        select_local = view.findViewById(R.id.select_local);
        tvDeliveryFail = view.findViewById(R.id.tvDeliveryFail);
        no_direction = view.findViewById(R.id.no_direction_delivery);

        // Inicialización bottom sheet delivery:
        bottomSheetBehaviorDelivery = BottomSheetBehavior.from(bottomSheetDelivery = view.findViewById(R.id.bottomsheetDelivery));
        // Starts at 400 px; deliveryButtonListener raises it to 1100 px and a restored delivery
        // mode uses 1200 px.
        bottomSheetBehaviorDelivery.setPeekHeight(400);
        bottomSheetBehaviorDelivery.setHideable(false);
        // INVISIBLE keeps the sheet's layout space, unlike GONE; delivery mode makes it VISIBLE.
        bottomSheetDelivery.setVisibility(View.INVISIBLE);
        bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_COLLAPSED);

        // Inicialización de vistas de bottom sheet delivery:
        editTextDirection = view.findViewById(R.id.editTextDireccion);
        btnDeliveryAddressFail = view.findViewById(R.id.btnDeliveryAddressFail);
        editTextFloor = view.findViewById(R.id.editTextPiso);
        editTextLocalidad = view.findViewById(R.id.editTextLocalidad);
        btnConfirmAddress = view.findViewById(R.id.btnConfirmAddress);
        // Stays disabled until verifyCompleteFields sees non-empty text together with a chosen
        // suggestion.
        btnConfirmAddress.setEnabled(false); //Inicia desabilitado porque no hay ningun campo lleno todavia


        // Controla y obtiene el local al cual se puede delivery.
        getAndShowLocals();

        // Botón modo entrega
        setDefaultSelectedRadioButton();

        /////////////// PARTE OBTIENE DIRECCION DELIVERY ///////////////

        // Guardar el piso en Shared Preferences

        editTextFloor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Logging only; the value is saved after the edit in afterTextChanged.
                Log.d("EditTextFloor", "Texto cambiado a: " + s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every keystroke rewrites the floor key of StoreDirection; apply writes to disk
                // in the background, so typing is not blocked.
                SharedPreferences.Editor editorStore = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE).edit();
                editorStore.putString("floor", editTextFloor.getText().toString());
                Log.d("Floor ", " " + editTextFloor.getText().toString());
                editorStore.apply();
            }
        });

        // Runs when the user picks a delivery address from the Places dropdown.
        editTextDirection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks the address as chosen; verifyCompleteFields requires this flag,
                // showSuggestions stops reopening the dropdown while it is set, and any later edit
                // clears it through textWatcher.
                directionSelected = true;
                // Dropdown items are address strings, so the cast relies on the adapter holding
                // only String items.
                String selectedAddress = (String) parent.getItemAtPosition(position);
                // Obtiene las coordenadas de la dirección seleccionada
                Geocoder geocoder = new Geocoder(getContext());
                // Geocoder lookups block on network I/O, so the lookup runs on a new thread and
                // only the map and list updates are posted back to the UI thread.
                new Thread(() -> {
                try {
                    // Asks for at most one match; that first result decides the coordinates.
                    List<Address> addresses = geocoder.getFromLocationName(selectedAddress, 1);
                    Activity activity = getActivity();
                    // Nothing is updated when the fragment has lost its activity or the geocoder
                    // found no match.
                    if (activity != null && addresses != null && !addresses.isEmpty()) activity.runOnUiThread(() -> {
                        // The fragment can detach between the lookup and this post, so it is
                        // checked again on the UI thread.
                        if (!isAdded()) {
                            return;
                        }
                        Address location = addresses.get(0);
                        // Overwrites the shared coordinates, so the next getAndShowLocals call,
                        // the location button and empty-query filtering all use this address
                        // instead of the device position.
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        LatLng newLocation = new LatLng(latitude, longitude);

                        // Saved as a single "lat,lng" string in deliveryUserDirection.
                        saveLatLngToSharedPreferences(latitude, longitude);

                        // Only one address marker is kept; store markers are separate and stay on
                        // the map.
                        if (lastMarker != null) {
                            lastMarker.remove();
                        }

                        // Agrega el marcador y mueve la cámara a la nueva ubicación
                        BitmapDescriptor bitmapDescriptorIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mostaza_marker));
                        lastMarker = googleMap.addMarker(new MarkerOptions()

                                .position(newLocation)
                                .title(selectedAddress)
                                .icon(bitmapDescriptorIcon));

                        // Zoom 15 matches every other camera move in this class.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(newLocation, 15f));

                        // Empties both the dropdown and the suggestion list so the old predictions
                        // do not show up again.
                        adapter.clear();

                        suggestions.clear();
                        // With directionSelected now true and text present, this enables the
                        // confirm button and fills the address summary views.
                        verifyCompleteFields();
                        editTextFloor.requestFocus();
                        // Calcula la distancia de la nueva direccion a los locales.
                        for (LocalDTO local : locals) {
                            // Arguments are interleaved: both latitudes first, then both
                            // longitudes, then two 0.0 values.
                            local.setDistanceInKm(DistanceUtil.distance(local.getLat(), latitude, local.getLng(), longitude, 0.0, 0.0));
                        }

                        sortByDistance();
                        // The list is sorted before it is handed over, so the nearest store to the
                        // chosen address comes first.
                        localsAdapter.refreshData(locals);  // Refresca la lista ordenada
                        localsAdapter.setLocales(locals);
                        localsAdapter.notifyDataSetChanged();
                    });
                } catch (IOException e) {
                    // A geocoder I/O error is only logged; the marker, coordinates and distances
                    // keep their previous values.
                    e.printStackTrace();
                }
                }).start();
            }
        });

        /////////////// FIN PARTE OBTIENE DELIVERY /////////////////////////////+

        autoCompleteTextViewMapLocals.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus on the store search opens the store sheet fully so results stay
                // visible while typing.
                if (hasFocus) {
                    expandBottomSheet();
                }
            }
        });

        autoCompleteTextViewMapLocals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also expands on a tap, covering a field that already had focus and so gets no
                // focus change.
                expandBottomSheet();
            }
        });

        // Drives Places queries and the confirm-button state from the delivery address text.
        editTextDirection.addTextChangedListener(textWatcher);
        // Looks up the same view bound above, so the listener below goes on that button.
        btnConfirmAddress = view.findViewById(R.id.btnConfirmAddress);


        btnConfirmAddress.setOnClickListener(v -> {
            // Only acts once a dropdown address was chosen; otherwise the tap does nothing.
            if (completeFields) {
                bottomSheetBehavior.setPeekHeight(400);
                bottomSheetBehavior.setHideable(false);
                // Skipping the collapsed state makes the sheet go from expanded straight to hidden
                // or back when dragged.
                bottomSheetBehavior.setSkipCollapsed(true);
                bottomSheetDelivery.setVisibility(View.INVISIBLE);
                bottomSheet.setVisibility(View.VISIBLE);
                // A fresh empty list makes the adapter show nothing until the reply arrives. The
                // address field is non-empty, so getAndShowLocals sends the request with the
                // chosen coordinates.
                locals = new ArrayList<>();
                localsAdapter.refreshData(locals);
                localsAdapter.setLocales(locals);
                getAndShowLocals();
                expandBottomSheet();
                // Hides the keyboard using the root view's window token, since the lambda
                // parameter is v and view is the method argument.
                InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        });

        SharedPreferences preferences = requireActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean takeAwaySelected = preferences.getBoolean("takeAwaySelected", false);
        boolean eatInLocalSelected = preferences.getBoolean("eatInLocalSelected", false);
        // These flags only style the buttons here; setDefaultSelectedRadioButton already applied
        // the mode itself.
        boolean deliverySeleccted = preferences.getBoolean("deliverySelected", false);

        if (!isDeliveryEnabled) {

            // GONE removes the button from the layout, and configureButton widens take-away to
            // fill the gap.
            deliveryButton.setVisibility(View.GONE);
        }
        configureButton(takeAway, takeAwaySelected);
        configureButton(eatInLocalPickUp, eatInLocalSelected);
        configureButton(deliveryButton, deliverySeleccted);


        // Clearing the address runs textWatcher, which clears directionSelected and disables
        // confirm. The store sheet ends hidden: takeAwayListener shows it, the next line hides it,
        // and deliveryAddresFailGone hides it again after starting a fresh unfiltered store
        // request.
        takeAway.setOnClickListener(v -> {
            takeAwayListener();
            bottomSheet.setVisibility(View.GONE);
            editTextDirection.setText("");
            editTextFloor.setText("");
            deliveryAddresFailGone();
        });
        // Same sequence as take-away, but the order type saved is "DVY_MESA" and the sheet is
        // hidden before the listener shows it.
        eatInLocalPickUp.setOnClickListener(v -> {
            editTextDirection.setText("");
            editTextFloor.setText("");
            bottomSheet.setVisibility(View.GONE);
            eatInLocalPickUpListener();
            deliveryAddresFailGone();
        });
        // Only switches to the address form; the stores are requested again when an address is
        // confirmed.
        deliveryButton.setOnClickListener(v -> {
            deliveryButtonListener();

        });

        // The no-delivery notice offers take-away instead. setChecked also fires the group
        // listener, which restyles all three buttons.
        btnDeliveryAddressFail.setOnClickListener(v -> {
            takeAway.setChecked(true);
            takeAwayListener();
            editTextDirection.setText("");
            editTextFloor.setText("");
            saveSelectedRadioButton(true, false, false);
            deliveryAddresFailGone();
        });

        // Goes back to the delivery form with an empty address so a different address can be
        // chosen.
        changeLocal.setOnClickListener(v -> {
            deliveryButton.setChecked(true);
            editTextDirection.setText("");
            editTextFloor.setText("");
            deliveryButtonListener();
            deliveryAddresFailGone();
        });

        // Only the styling follows the checked button here; the saved mode changes only in the
        // click listeners above.
        radioGroup.setOnCheckedChangeListener((group, checkedId) ->
                handleRadioGroupCheckedChange(checkedId, takeAway, eatInLocalPickUp, deliveryButton));
        localesRecyclerView = view.findViewById(R.id.localesRecyclerView);
        localesRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        localesRecyclerView.setAdapter(localsAdapter);
        // Spacing comes from a dimension resource, already converted to pixels for the current
        // density.
        int spaceInPixels = getResources().getDimensionPixelSize(R.dimen.item_spacing);
        localesRecyclerView.addItemDecoration(new SpacesItemDecoration(spaceInPixels));
        localesRecyclerView.setAdapter(localsAdapter);

        ImageView locationButton = view.findViewById(R.id.location);
        // Animates back to the stored coordinates, which can be the device position or a geocoded
        // address.
        locationButton.setOnClickListener(v -> onClickLocationButton());

        /////////////// PARTE LISTENER QUE AJUSTA LA BOTTOM SHEET SEGUN EL TECLADO ///////////////

        FrameLayout keyboardPlaceholder = view.findViewById(R.id.keyboardPlaceholder);

        // Runs on every layout pass and estimates the keyboard height as the root view height
        // minus the bottom of the visible window frame.
        keyboardPlaceholder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                keyboardPlaceholder.getWindowVisibleDisplayFrame(r);
                int screenHeight = keyboardPlaceholder.getRootView().getHeight();
                // Example: a root height of 2400 px and a visible bottom of 1500 px give a 900 px
                // keyboard.
                int keypadHeight = screenHeight - r.bottom;

                // Below 100 dp (300 px at density 3.0) the keyboard counts as hidden and the store
                // sheet is expanded; otherwise it is collapsed. Because this runs on every layout
                // pass, it settles the sheet state after other changes.
                boolean isKeyboardHidden = keypadHeight < convertDpToPx(100);
                if (isKeyboardHidden) {
                    expandBottomSheet();
                } else {
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
            }
        });
        /////////////// FIN PARTE LISTENER QUE AJUSTA LA BOTTOM SHEET SEGUN EL TECLADO ///////////////
        //////////////Listener y garantiza que se abra la BottomSheet con los locales ///////////////////////////////////
        autoCompleteTextViewMapLocals.setOnItemClickListener((parent, view1, position, id) -> {
            // onSuggestionSelected ends by collapsing the sheet, so the expand below runs after it
            // and leaves the store list open.
            onSuggestionSelected(parent, position);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            bottomSheetBehavior.setHideable(false);
        });

        ///////////////FIN ////// Listener y garantiza que se abra la BottomSheet con los locales ///////////////////////////////////
        SharedPreferences preferencesType = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        String typeOfOrder = preferencesType.getString("TypeOfOrder", "PKP_MOSTADOR");
    }

    /**
     * Example: latitude -34.6 and longitude -58.4 are stored as "-34.6,-58.4", using the default
     * double-to-string form.
     */
    private void saveLatLngToSharedPreferences(double latitude, double longitude) {

        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("deliveryUserDirection", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("deliveryUserDirectionLocation", latitude + "," + longitude);
        editor.apply();
    }


    ///////////////Listener de texto que verifica si los campos estan completos

    private boolean completeFields = false;
    /**
     * True from choosing a dropdown address until the next edit of the address text.
     */
    boolean directionSelected = false;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable editable) {

            String direction = editable.toString();
            // Queries Places only once the text reaches MIN_SEARCH_LENGTH and while no dropdown
            // address is flagged as chosen.
            if (direction.length() >= MIN_SEARCH_LENGTH && !directionSelected) {
                getSuggestions(direction);
            }
            // Any edit clears the flag, so typing after a choice requires choosing from the
            // dropdown again before confirming.
            directionSelected = false;
            verifyCompleteFields();
        }

    };

    /**
     * completeFields needs both non-empty address text and directionSelected, so typed text alone
     * never enables confirm. When it holds, the direction and floor are saved to StoreDirection
     * and the address is split into the summary views.
     */
    private void verifyCompleteFields() {
        // Verifica que el campo EditText no esté vacío
        completeFields = !TextUtils.isEmpty(editTextDirection.getText().toString()) && directionSelected;

        if (completeFields) {// Habilita el botón si la dirección fue seleccionada

            btnConfirmAddress.setEnabled(true);
            btnConfirmAddress.setTextColor(Color.WHITE);
            btnConfirmAddress.setBackgroundResource(R.drawable.border_confirm_location);

            SharedPreferences.Editor editorStore = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE).edit();
            editorStore.putString("direction", editTextDirection.getText().toString());
            editorStore.putString("floor", editTextFloor.getText().toString());
            Log.d("Floor ", " " + editTextFloor.getText().toString());
            //Divide la direccion buscada
            String direction = editTextDirection.getText().toString();
            TextView tvDirection = direction_delivery;

            // Example: "Main St 100, Springfield" with floor "4B" sets the address view to "Main
            // St 100 4B" and the city view to "Springfield".
            devideDirection(direction, tvDirection, tvCity, editTextFloor.getText().toString());//Divide la direccion y la agrega a los TextView dependiendo la parte

            editorStore.apply();
        } else {
            // Deshabilita el botón si el campo está vacío o la dirección no fue seleccionada
            btnConfirmAddress.setEnabled(false);
            // The gray background marks the button as disabled.
            btnConfirmAddress.setBackgroundResource(R.drawable.border_continue_gray);

        }


    }

    /**
     * Splits only at the first comma: "Main St 100, Springfield, State" gives "Main St 100" plus
     * the floor, and "Springfield, State". With no comma both views keep their previous text, and
     * an empty floor leaves a trailing space.
     */
    private void devideDirection(String fullAddress, TextView tvDirection, TextView tvCity, String pisoNro) {
        // Dividir la dirección completa por la coma
        int commaIndex = fullAddress.indexOf(',');

        if (commaIndex != -1) {
            String directionPart = fullAddress.substring(0, commaIndex).trim();
            String cityPart = fullAddress.substring(commaIndex + 1).trim();

            tvDirection.setText(directionPart + " " + pisoNro);

            tvCity.setText(cityPart);
        }

    }


    /**
     * Restores the store search layout and starts a new store request. The sheet is left GONE
     * here, but a response with stores makes it visible again through updateSuggestions.
     */
    private void deliveryAddresFailGone() {
        autoCompleteTextViewMapLocals.setVisibility(View.VISIBLE);
        select_local.setVisibility(View.VISIBLE);
        direction_delivery.setVisibility(View.GONE);
        tvCity.setVisibility(View.GONE);
        changeLocal.setVisibility(View.GONE);
        no_direction.setVisibility(View.GONE);
        tvDeliveryFail.setVisibility(View.GONE);
        btnDeliveryAddressFail.setVisibility(View.GONE);
        localesRecyclerView.setVisibility(View.VISIBLE);
        getAndShowLocals();
        bottomSheet.setVisibility(View.GONE);
    }

    /**
     * Summary layout after a confirmed delivery address: the search field is hidden and the
     * address, city and change-store link are shown with the store list.
     */
    private void deliveryAddresRight() {
        autoCompleteTextViewMapLocals.setVisibility(View.GONE);
        select_local.setVisibility(View.VISIBLE);
        direction_delivery.setVisibility(View.VISIBLE);
        tvCity.setVisibility(View.VISIBLE);
        changeLocal.setVisibility(View.VISIBLE);
        no_direction.setVisibility(View.GONE);
        tvDeliveryFail.setVisibility(View.GONE);
        btnDeliveryAddressFail.setVisibility(View.GONE);
        localesRecyclerView.setVisibility(View.VISIBLE);
        bottomSheet.setVisibility(View.VISIBLE);
    }

    // Función para obtener sugerencias en Delivery:
    private void getSuggestions(String query) {

        // Each query gets its own new session token, so successive keystroke queries are not
        // grouped into one session.
        AutocompleteSessionToken token = AutocompleteSessionToken.newInstance();

        // Crear una solicitud de sugerencias de lugares
        FindAutocompletePredictionsRequest request = FindAutocompletePredictionsRequest.builder()
                .setQuery(query)
                .setSessionToken(token)
                .setCountries(BaseServiceGenerator.getCountryCode())
                .setTypeFilter(TypeFilter.ADDRESS)
                .build();

        // Results arrive asynchronously; a slower reply for older text can still replace the
        // suggestions of a newer one.
        placesClient.findAutocompletePredictions(request)
                .addOnSuccessListener((response) -> {
                    // A new list replaces the suggestions field on each success, so the adapter
                    // built from the previous list is left untouched.
                    suggestions = new ArrayList<>();
                    for (AutocompletePrediction prediction : response.getAutocompletePredictions()) {
                        // getFullText(null) returns the plain text with no highlight spans.
                        String fullPlace = prediction.getFullText(null).toString();
                        if (isStreetAddress(prediction) && !isExcludedName(fullPlace)) {
                            suggestions.add(fullPlace);
                        }
                    }
                    showSuggestions(suggestions);
                })
                .addOnFailureListener((exception) -> {
                    // A failed query is only logged; the dropdown keeps whatever it showed before.
                    exception.printStackTrace();
                });
    }

    /**
     * Accepts a prediction whose place types include any one of ROUTE, STREET_ADDRESS or GEOCODE.
     */
    private boolean isStreetAddress(AutocompletePrediction prediction) {
        return prediction.getPlaceTypes().contains(Place.Type.ROUTE) ||
                prediction.getPlaceTypes().contains(Place.Type.STREET_ADDRESS) ||
                prediction.getPlaceTypes().contains(Place.Type.GEOCODE);
    }

    private boolean isExcludedName(String fullPlace) {
        for (String excludedName : excludedNames) {
            // Whole-string match ignoring case, not a substring test: "Foo, Bar" is kept even if
            // "foo" is excluded.
            if (fullPlace.equalsIgnoreCase(excludedName)) {
                return true;
            }
        }

        return false;
    }

    private void showSuggestions(List<String> suggestions) {
        // Skipped while an address is chosen, so a reply arriving after the choice does not reopen
        // the dropdown.
        if (!directionSelected) {
            adapter = new CustomArrayAdapter(getContext(), suggestions);
            editTextDirection.setAdapter(adapter);
            editTextDirection.showDropDown();
        }
    }

    //Selecciona el boton y lo guarda.
    private void selectButton(RadioButton selectedRadioButton) {
        // Checking through the group also fires the checked-change listener, which restyles the
        // three buttons.
        selectedRadioButton.setChecked(true);
        lastSelectedButtonId = selectedRadioButton.getId();
        radioGroup.check(selectedRadioButton.getId());
    }

    //Accion rutina do listener "TomarAca"
    private void takeAwayListener() {
        // The delivery sheet ends collapsed after being hidden; the store sheet is shown.
        bottomSheet.setVisibility(View.VISIBLE);
        bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDelivery.setVisibility(View.GONE);
        bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // Order type saved as "PKP_MOSTADOR"; the other two modes save "DVY_MESA" and "DVY".
        SharedPreferences preferences = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("TypeOfOrder", "PKP_MOSTADOR");
        editor.apply();
        saveSelectedRadioButton(true, false, false);
    }

    /**
     * When detached, getResources would throw, so the raw dp value is returned instead. Example:
     * 100 dp at density 2.75 gives 275 px, truncated by the int cast.
     */
    private int convertDpToPx(int dp) {
        if (isAdded() && getContext() != null) {
            float density = getResources().getDisplayMetrics().density;
            return (int) (dp * density);
        } else {
            return dp;
        }
    }

    /**
     * Mirrors takeAwayListener with order type "DVY_MESA" and the eat-in flag saved.
     */
    private void eatInLocalPickUpListener() {
        bottomSheet.setVisibility(View.VISIBLE);
        bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_EXPANDED);
        bottomSheetDelivery.setVisibility(View.GONE);
        bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_COLLAPSED);

        SharedPreferences preferencesTypeEatIn = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTypeEatIn = preferencesTypeEatIn.edit();
        editorTypeEatIn.putString("TypeOfOrder", "DVY_MESA");
        editorTypeEatIn.apply();
        saveSelectedRadioButton(false, true, false);
    }

    private void deliveryButtonListener() {
        // 1100 px leaves room for the address form; setDefaultSelectedRadioButton uses 1200 px
        // when restoring delivery.
        bottomSheetBehaviorDelivery.setPeekHeight(1100);
        bottomSheetDelivery.setVisibility(View.VISIBLE);
        bottomSheet.setVisibility(View.INVISIBLE);


        SharedPreferences preferencesType = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorType = preferencesType.edit();
        editorType.putString("TypeOfOrder", "DVY");
        editorType.apply();

        // setOnFocusChangeListener replaces any earlier listener, including the one set by
        // setDefaultSelectedRadioButton. This one expands the sheet on any focus change, losing
        // focus included.
        editTextDirection.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        editTextFloor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Moving to the floor field ends address entry: suggestions are cleared, the
                // dropdown closed, the keyboard shown and the current floor saved.
                if (hasFocus) {
                    if (suggestions != null) {
                        suggestions.clear();
                    }
                    editTextDirection.dismissDropDown();
                    // View.cancelDragAndDrop exists only from API 24 (N), hence the version check.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        editTextDirection.cancelDragAndDrop();
                    }
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(editTextFloor, InputMethodManager.SHOW_IMPLICIT);

                    // Expande el BottomSheet
                    bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_EXPANDED);
                    SharedPreferences.Editor editorStore = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE).edit();
                    editorStore.putString("floor", editTextFloor.getText().toString());
                    Log.d("Floor ", " " + editTextFloor.getText().toString());
                    editorStore.apply();
                }
            }
        });
        editTextLocalidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });

        // Saving the flags here makes the next visit restore delivery mode.
        saveSelectedRadioButton(false, false, true);
    }

    //Guarda el valor de si ha sido seleccionado el RadioButton
    private void saveSelectedRadioButton(boolean takeAwaySelected, boolean eatInLocalSelected, boolean deliveryButtonSelected) {
        // All three flags are written in one edit so they change together;
        // setDefaultSelectedRadioButton and initViews read them back.
        SharedPreferences preferences = getActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("takeAwaySelected", takeAwaySelected);
        editor.putBoolean("eatInLocalSelected", eatInLocalSelected);
        editor.putBoolean("deliverySelected", deliveryButtonSelected);
        editor.apply();
    }

    //Ejecuta la acción para volver atrás en el sistema.
    private void navigateToLocalDetail() {

        // Both branches end the same way; the only difference is that a stored local_id is reset
        // to an empty string first.
        SharedPreferences localPreferences = getActivity().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);

        String restoredText = localPreferences.getString("local_id", "");

        if (!TextUtils.isEmpty(restoredText)) {
            SharedPreferences.Editor localEditor = localPreferences.edit();
            localEditor.putString("local_id", "");
            localEditor.apply();

            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.showBottomNavigationBar(true);
            mainActivity.setSelectedItem(0);
            // Added to the back stack, so Back from home returns to this screen.
            replaceFragment(new HomeFragment());
        } else {
            MainActivity mainActivity = (MainActivity) requireActivity();
            mainActivity.showBottomNavigationBar(true);
            mainActivity.setSelectedItem(0);
            replaceFragment(new HomeFragment());
        }
    }

    /**
     * Ejecuta la rutina cuando se selecciona una sugerencia de usuario
     * para la búsqueda de locales.
     *
     * @param parent   Contenedor de ubicaciones.
     * @param position Posición de la ubicación recomendada.
     */
    private void onSuggestionSelected(AdapterView<?> parent, int position) {
        // Items come from the ArrayAdapter built in updateSuggestions, which holds store address
        // strings.
        String selectedSuggestion = (String) parent.getItemAtPosition(position);
        Log.d("SUGGESTION_SELECTED", "Selected Suggestion: " + selectedSuggestion);
        // Fills localFiltered, updates the adapter with it and moves the camera; with no match the
        // adapter is left showing an empty list.
        filterLocals(selectedSuggestion);
        if (localFiltered.isEmpty()) {
            return;
        }
        // The first matching store, in locals order, decides where the camera goes.
        moveToCoordinates(new LatLng(localFiltered.get(0).getLat(), localFiltered.get(0).getLng()));


        for (LocalDTO local : locals) {
            // Distances are measured from the matched store rather than from the user, so the list
            // reads as stores nearest to that store.
            local.setDistanceInKm(DistanceUtil.distance(local.getLat(), localFiltered.get(0).getLat(), local.getLng(), localFiltered.get(0).getLng(), 0.0, 0.0));
        }

        sortByDistance();
        // The full sorted list replaces the filtered one shown by filterLocals.
        localsAdapter.refreshData(locals);  // Refresca la lista ordenada
        localsAdapter.setLocales(locals);
        localsAdapter.notifyDataSetChanged();
        collapseBottomSheet();
        hideKeyboard();
    }

    /**
     * Se ejecuta cuando el mapa está listo para usarse.
     */
    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        // Stored first so later store responses can add markers; stores that arrived before this
        // call get markers only on a later response.
        this.googleMap = googleMap;

        // Comprueba si los permisos de ubicación están concedidos.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            // Obtiene la ubicción actual del usuario.
            Location location = LocationUtils.getCurrentLocation(requireContext());
            // With no known location the camera stays where it is and the my-location layer stays
            // off.
            if (location != null) {
                // Overwrites the shared coordinates with the device position.
                latitude = location.getLatitude();
                longitude = location.getLongitude();

                // Crea un objeto LatLng para la ubicación y las coordenadas
                LatLng currentLocation = new LatLng(latitude, longitude);
                // Mueve Maps hacia la ubicación del usuario.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, 15));

                // Desactiva el botón predeterminado myLocation
                this.googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                // Allowed here because the permission check above passed; the default my-location
                // button was turned off in favor of the custom one.
                googleMap.setMyLocationEnabled(true);
            }
        } else {
            // Los permisos de geolocalizazcion no estan autorizados, los solicita.
            ActivityCompat.requestPermissions(requireActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    REQUEST_LOCATION_PERMISSION);
        }
    }

    /**
     * Localiza al usuario en el mapa.
     */
    private void onClickLocationButton() {
        // A coordinate of exactly 0 counts as no fix yet, so a position on the equator or the
        // prime meridian also does nothing.
        if (googleMap != null && latitude != 0 && longitude != 0) {
            LatLng latLng = new LatLng(latitude, longitude);
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION_PERMISSION) {
            // Only one permission is requested, so only the first result is checked.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Los permisos están otorgados, reintenta obtener la ubicación.
                getLocation();
            }
        }
    }

    /**
     * Toma la última ubicación conocida del usuario.
     */
    private void getLocation() {
        // On a null location the previous coordinates are kept.
        Location location = LocationUtils.getCurrentLocation(requireContext());
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    /**
     * Obtiene y/o trae las ubicaciones de los locales disponibles.
     */

    private void getAndShowLocals() {
        // Retries are posted with a delay, so this guard stops them once the fragment is detached.
        if (getActivity() == null || !isAdded()) {
            return;
        }

        bitmapDescriptorIcon = BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mostaza_marker));

        // With address text, stores are asked for around the current coordinates; with an empty
        // field the unfiltered list is asked for.
        if (!TextUtils.isEmpty(editTextDirection.getText().toString())) {

            // The lambda given to createService runs getAndShowLocals again.
            ServiceGeneratorLocal.createService(LocalClient.class, (Activity) getContext(), () -> {
                getAndShowLocals();
            }).listLocations(latitude, longitude).enqueue(new Callback<List<LocalDTO>>() {
                @Override
                public void onResponse(Call<List<LocalDTO>> call, Response<List<LocalDTO>> response) {
                    // The fragment can detach while the call is in flight, so the reply is dropped
                    // then.
                    if (!isAdded()) {
                        return;
                    }
                    if (response.isSuccessful()) {
                        // A missing body is handled like an empty list, which shows the
                        // no-delivery notice.
                        if (response == null || response.body() == null) {
                            handleResponse(false, response);
                        } else {
                            handleResponse(!response.body().isEmpty(), response);
                        }
                    } else {
                        // A non-2xx reply is retried after 5000 ms, and this repeats for as long
                        // as the server keeps failing while the fragment stays added.
                        new Handler().postDelayed(() -> getAndShowLocals(), 5000);
                    }

                }

                @Override
                public void onFailure(Call<List<LocalDTO>> call, Throwable t) {
                    // Network failures follow the same 5-second retry as error replies.
                    new Handler().postDelayed(() -> getAndShowLocals(), 5000);
                }
            });

        } else {

            // Same handling as the branch above, but without coordinates.
            ServiceGeneratorLocal.createService(LocalClient.class, (Activity) getContext(), () -> {
                getAndShowLocals();
            }).listLocations().enqueue(new Callback<List<LocalDTO>>() {
                @Override
                public void onResponse(Call<List<LocalDTO>> call, Response<List<LocalDTO>> response) {
                    if (!isAdded()) {
                        return;
                    }

                    if (response.isSuccessful()) {
                        if (response == null || response.body() == null) {
                            handleResponse(false, response);
                        } else {
                            handleResponse(!response.body().isEmpty(), response);
                        }
                    } else {
                        new Handler().postDelayed(() -> getAndShowLocals(), 5000);
                    }

                }

                @Override
                public void onFailure(Call<List<LocalDTO>> call, Throwable t) {
                    new Handler().postDelayed(() -> getAndShowLocals(), 5000);
                }
            });
        }
    }

    /**
     * An empty or missing body shows the no-delivery layout and keeps the previous list. Otherwise
     * the response list replaces locals, and every local gets a distance from the current
     * coordinates and, once the map is ready, a marker.
     */
    private void handleResponse(boolean hasLocals, Response<List<LocalDTO>> response) {
        if (hasLocals) {
            // The old list object is emptied before locals points to the response body, so
            // anything still holding the old list sees it empty.
            locals.clear();
            locals = response.body();
            // Puts the new store addresses into the search dropdown and makes the store sheet
            // visible.
            updateSuggestions();
            for (LocalDTO local : locals) {
                // Markers are added only once googleMap is set.
                if (googleMap != null)
                    googleMap.addMarker(new MarkerOptions()
                        .position(new LatLng(local.getLat(), local.getLng()))
                        .title(local.getName())
                        .snippet(local.getAddress())
                        .icon(bitmapDescriptorIcon));

                // Distances run from the current coordinates, which can be the device position or
                // the geocoded delivery address.
                local.setDistanceInKm(DistanceUtil.distance(local.getLat(), latitude, local.getLng(), longitude, 0.0, 0.0));
            }

            sortByDistance();
            localsAdapter.refreshData(locals);  // Refresca la lista ordenada
            localsAdapter.setLocales(locals);
            localsAdapter.notifyDataSetChanged();
            // The address summary is shown only in delivery mode after a confirmed address;
            // otherwise the store search layout is used.
            if (deliveryButton.isChecked() && completeFields) {
                deliveryAddresRight();
            } else
                setViewsVisibility(View.VISIBLE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.VISIBLE);
        } else {
            // A successful but empty reply to the coordinate request lands here and shows the
            // notice with its take-away button.
            setViewsVisibility(View.GONE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.VISIBLE, View.GONE);
        }
    }

    // El primer valor aplica al buscador y a "select_local"; el sexto al aviso y al botón de delivery fallido.
    private void setViewsVisibility(int autoCompleteVisible, int directionDeliveryVisible,
                                    int tvCityVisible, int changeLocalVisible, int noDirectionVisible,
                                    int deliveryFailVisible, int localsAdapterVisible) {
        autoCompleteTextViewMapLocals.setVisibility(autoCompleteVisible);
        select_local.setVisibility(autoCompleteVisible);
        direction_delivery.setVisibility(directionDeliveryVisible);
        tvCity.setVisibility(tvCityVisible);
        changeLocal.setVisibility(changeLocalVisible);
        no_direction.setVisibility(noDirectionVisible);
        tvDeliveryFail.setVisibility(deliveryFailVisible);
        btnDeliveryAddressFail.setVisibility(deliveryFailVisible);
        // The last argument controls whether the store list is shown.
        localesRecyclerView.setVisibility(localsAdapterVisible);
    }

    /**
     * Obtiene las sugerencias de usuario sobre los locales que le rodean.
     *
     * @return Listas de las sugerencias de usuario.
     */
    private List<String> getSuggestions() {
        // One entry per store, in locals order, with duplicate addresses kept; this overload has
        // nothing to do with the Places query version.
        List<String> suggestions = new ArrayList<>();
        for (LocalDTO local : locals) {
            suggestions.add(local.getAddress());
        }
        // AutoCompleteTextView filters these with ArrayAdapter's default filter, which matches the
        // typed text against the start of each address or of any word in it.
        return suggestions;
    }

    /**
     * Reused between filterLocals and onSuggestionSelected; each filter call clears and refills
     * this same list.
     */
    List<LocalDTO> localFiltered = new ArrayList<>();

    private void filterLocals(String query) {
        localFiltered.clear();

        // An empty query keeps every store and moves the camera to the stored coordinates, which
        // needs the map to be ready.
        if (query.isEmpty()) {
            localFiltered.addAll(locals);

            LatLng latLngFilter = new LatLng(latitude, longitude);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngFilter, 15));
        } else {
            for (LocalDTO local : locals) {
                // Case-insensitive substring match on name or address; for example "north" matches
                // a store at "North Mall 12".
                if (local.getName().toLowerCase().contains(query.toLowerCase()) ||
                        local.getAddress().toLowerCase().contains(query.toLowerCase())) {
                    localFiltered.add(local);
                }
            }
        }

        // With matches, the store sheet opens fully and the camera then animates to the first
        // match, after the instant move for an empty query.
        if (!localFiltered.isEmpty()) {
            if (query.isEmpty()) {
                LatLng latLngFilter = new LatLng(latitude, longitude);
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLngFilter, 15));
                expandBottomSheet();
                bottomSheetBehavior.setSkipCollapsed(true);
            } else {
                expandBottomSheet();
                bottomSheetBehavior.setSkipCollapsed(true);
            }
            moveToCoordinates(new LatLng(localFiltered.get(0).getLat(), localFiltered.get(0).getLng()));
        }
        // The adapter shows the filtered list even when it is empty.
        localsAdapter.refreshData(localFiltered);
    }


    /**
     * Actualiza las sugerncias recibidas.
     */
    private void updateSuggestions() {
        // Expanded both before and after the adapter swap; the sheet is also made visible and
        // non-hideable even when the fragment is detached.
        expandBottomSheet();
        if (isAdded()) {
            ArrayAdapter<String> suggestionsAdapter = new ArrayAdapter<>(requireContext(),
                    android.R.layout.simple_dropdown_item_1line, getSuggestions());
            // Store addresses feed the store search field, separate from the Places dropdown of
            // the address field.
            autoCompleteTextViewMapLocals.setAdapter(suggestionsAdapter);
            expandBottomSheet();
            bottomSheet.setVisibility(View.VISIBLE);
            bottomSheetBehavior.setSkipCollapsed(true);
            bottomSheetBehavior.setHideable(false);
        }
    }

    /**
     * -1 until selectButton records a choice.
     */
    private int lastSelectedButtonId = -1;

    private void setDefaultSelectedRadioButton() {
        // Retrieve saved preferences
        SharedPreferences preferences = getActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean takeAwaySelected = preferences.getBoolean("takeAwaySelected", false);
        boolean eatInLocalSelected = preferences.getBoolean("eatInLocalSelected", false);
        deliverySelected = preferences.getBoolean("deliverySelected", false);

        // On a first run with no saved mode, take-away is saved and styled. The local
        // takeAwaySelected stays false, so the TypeOfOrder write and selectButton below are
        // skipped this time.
        if (!takeAwaySelected && !eatInLocalSelected && !deliverySelected) {

            saveSelectedRadioButton(true, false, false);

            configureButton(takeAway, true);
            configureButton(eatInLocalPickUp, false);
            configureButton(deliveryButton, false);
        }
        if (deliverySelected) {

            // Rebinds the delivery sheet to the same view with a 1200 px peek and half-expanded
            // state, over the setup done in initViews.
            bottomSheetBehaviorDelivery = BottomSheetBehavior.from(bottomSheetDelivery = rootView.findViewById(R.id.bottomsheetDelivery));
            bottomSheetBehaviorDelivery.setPeekHeight(1200);
            bottomSheetBehaviorDelivery.setHideable(false);
            bottomSheetDelivery.setVisibility(View.VISIBLE);
            bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_HALF_EXPANDED);
            bottomSheet.setVisibility(View.INVISIBLE);

            editTextDirection = rootView.findViewById(R.id.editTextDireccion);

            // Closes the dropdown and drops the peek height to 0 on any focus change;
            // deliveryButtonListener replaces this listener when delivery is tapped.
            editTextDirection.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    editTextDirection.dismissDropDown();
                    bottomSheetBehaviorDelivery.setPeekHeight(0);
                    bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            });
            editTextFloor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        editTextDirection.dismissDropDown();
                        if (suggestions != null) {
                            suggestions.clear();
                        }
                        bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });
            editTextLocalidad.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        bottomSheetBehaviorDelivery.setState(BottomSheetBehavior.STATE_EXPANDED);
                    }
                }
            });
            // Saves the delivery flags again so the restored mode persists.
            saveSelectedRadioButton(false, false, true);
        }

        if (takeAwaySelected) {
            SharedPreferences preferencesType = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorType = preferencesType.edit();
            // Clearing removes every key in the TypeOfOrder file before the single value is
            // written back by the next editor.
            editorType.clear();
            editorType.apply();

            SharedPreferences preferencesTypeAway = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorTypeAway = preferencesTypeAway.edit();
            editorTypeAway.putString("TypeOfOrder", "PKP_MOSTADOR");
            editorTypeAway.apply();

            // Checks the button through the group, which also runs the restyling listener.
            selectButton(takeAway);

        }
        if (eatInLocalSelected) {
            SharedPreferences preferencesType = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorType = preferencesType.edit();
            editorType.clear();
            editorType.apply();

            SharedPreferences preferencesTypeEatIn = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorTypeEatIn = preferencesTypeEatIn.edit();
            editorTypeEatIn.putString("TypeOfOrder", "DVY_MESA");
            editorTypeEatIn.apply();

            selectButton(eatInLocalPickUp);

        }
        // Saved order type "DVY" matches deliveryButtonListener.
        if (deliverySelected) {
            SharedPreferences preferencesType = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorType = preferencesType.edit();
            editorType.clear();
            editorType.apply();

            SharedPreferences preferencesTypeDelivery = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorTypeDelivery = preferencesTypeDelivery.edit();
            editorTypeDelivery.putString("TypeOfOrder", "DVY");
            editorTypeDelivery.apply();

            selectButton(deliveryButton);
        }
    }


    private void moveToCoordinates(LatLng latLng) {
        // Before the map is ready the call does nothing.
        if (googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
        }
    }


    private void sortByDistance() {
        // Ascending distance; Collections.sort is stable, so equal distances keep their order.
        // Example: 2.4, 0.8, 1.5 km become 0.8, 1.5, 2.4. Below API 24 the list keeps its order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Collections.sort(locals, Comparator.comparing(LocalDTO::getDistanceInKm));
        }
    }

    /**
     * Replaces the main container and adds to the back stack, so Back returns to the replaced
     * screen.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Restyles all three buttons so only the checked one gets the selected colors. When the group
     * is cleared, checkedId is -1, findViewById returns null and the styles stay as they are.
     */
    private void handleRadioGroupCheckedChange(int checkedId, RadioButton takeAway, RadioButton eatInLocalPickUp, RadioButton deliveryButton) {
        RadioButton selectedRadioButton = rootView.findViewById(checkedId);
        if (selectedRadioButton != null) {
            configureButton(takeAway, selectedRadioButton.getId() == takeAway.getId());
            configureButton(eatInLocalPickUp, selectedRadioButton.getId() == eatInLocalPickUp.getId());
            configureButton(deliveryButton, selectedRadioButton.getId() == deliveryButton.getId());
        }
    }

    /**
     * Builds a new drawable on every call. The corner array runs top-left, top-right,
     * bottom-right, bottom-left as x,y pairs: take-away rounds its left side and delivery its
     * right side. Eat-in is square in the middle, or rounds its right side when it is the last
     * visible button.
     */
    private void configureButton(RadioButton button, boolean selected) {
        // Crear un nuevo drawable para definir el fondo y borde del botón
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setShape(GradientDrawable.RECTANGLE);

        int selectedColor, textColor;

        // Configurar los colores y estilos específicos según el RadioButton
        if (button.getId() == R.id.takeAwayPickUp) {
            if (!isDeliveryEnabled) {

                View takeAwayPickUp = rootView.findViewById(R.id.takeAwayPickUp);
                ViewGroup.LayoutParams params = takeAwayPickUp.getLayoutParams();
                // Widens take-away when delivery is hidden; example: 220 dp at density 2.0 gives
                // 440 px.
                params.width = dpToPx(220); // 220dp convertidos a píxeles
                takeAwayPickUp.setLayoutParams(params);
            }
            if (selected) {

                // Selected buttons invert to a white fill with primary-colored text; unselected
                // ones use a primary fill with white text.
                selectedColor = getResources().getColor(android.R.color.white);
                textColor = getResources().getColor(R.color.colorPrimary);
                backgroundDrawable.setStroke(2, getResources().getColor(android.R.color.white));
                backgroundDrawable.setCornerRadii(new float[]{
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        0, 0,
                        0, 0,
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius)
                });
            } else {
                selectedColor = getResources().getColor(R.color.colorPrimary);
                textColor = getResources().getColor(android.R.color.white);
                backgroundDrawable.setStroke(2, getResources().getColor(android.R.color.white));
                backgroundDrawable.setCornerRadii(new float[]{
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        0, 0,
                        0, 0,
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius)
                });
            }

        } else if (button.getId() == R.id.eatInLocalPickUp) {

            selectedColor = getResources().getColor(selected ? android.R.color.white : R.color.colorPrimary);
            textColor = getResources().getColor(selected ? R.color.colorPrimary : android.R.color.white);
            backgroundDrawable.setStroke(2, getResources().getColor(android.R.color.white));
            if (isDeliveryEnabled) {
                backgroundDrawable.setCornerRadius(0);
            } else {
                backgroundDrawable.setCornerRadii(new float[]{
                        0, 0,
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        0, 0
                });
            }

        } else if (button.getId() == R.id.deliveryPickUp) {

            selectedColor = getResources().getColor(selected ? android.R.color.white : R.color.colorPrimary);
            textColor = getResources().getColor(selected ? R.color.colorPrimary : android.R.color.white);
            backgroundDrawable.setStroke(2, getResources().getColor(android.R.color.white));
            backgroundDrawable.setCornerRadii(new float[]{
                    0, 0,
                    getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                    getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                    0, 0
            });

        } else {
            // Any other id gets color 0, which is fully transparent for both fill and text.
            selectedColor = 0;
            textColor = 0;
        }

        // Configurar el color del fondo según si el botón está seleccionado o no
        backgroundDrawable.setColor((selectedColor));

        // Aplicar el drawable como fondo del botón
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(backgroundDrawable);
        } else {
            button.setBackgroundDrawable(backgroundDrawable);
        }

        // Configurar el color del texto
        button.setTextColor(textColor);
    }

    private void expandBottomSheet() {
        // Only the store sheet; the delivery sheet is driven through bottomSheetBehaviorDelivery.
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private void collapseBottomSheet() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the focused view's window token; with no focused view the keyboard is left as it
        // is.
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    private int dpToPx(int dp) {
        // Unlike convertDpToPx there is no detached fallback here. Example: 220 dp at density 3.0
        // gives 660 px.
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
