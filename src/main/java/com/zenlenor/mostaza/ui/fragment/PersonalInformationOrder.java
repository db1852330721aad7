/*
 * Collects the customer's contact details and order type before payment, for take-away,
 * eat-in-store or delivery orders, and moves the user on to the payment screen once the form is
 * complete. onCreateView reads the stored delivery flag and the chosen store, then initViews wires
 * every view, restores earlier form input and starts loading today's pickup times from the server.
 * Much of the state lives in named SharedPreferences files that other screens also use: the radio
 * flags, the order type code, the chosen store, the delivery address and the saved form data.
 * Watchers on the name, phone, RUC, RS and email fields, and the pickup time apply button, re-run
 * isFormValid through updateButtonBackground, which enables or disables the pay button. Changing
 * the order type or the store goes through confirmation popups that clear parts of that state and
 * open PickUpLocalFragment.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.HourDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.MenuItemClient;
import com.zenlenor.mostaza.ui.adapter.RetirementTimeAdapter;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's time listener itself, so each adapter built in getRetirementTime
 * reports the tapped pickup time straight to onTimeSelected.
 */
public class PersonalInformationOrder extends Fragment implements RetirementTimeAdapter.OnTimeSelectedListener {

    private View rootView;
    /**
     * Read from the arguments in initViews. Only its whole part is shown on screen, but the full
     * value is passed on to PaymentMethodsFragment.
     */
    private double totalOrderPrice;
    private RadioGroup toggleShowOrder;
    private EditText editTextnameAndLastname, editTextPhone, editTextNote;
    private TextView sucursalNameTextView, sucursalAddresTextView, streetLocalTextView, nameLocalTextView;
    private TextView changeLocalTextView, payPersonalOrderTextView, RucTextview, RSTextview, tvEmailTitle, retireToTitle;
    private RecyclerView recyclerView;
    private PickUpLocalFragment pickUpLocalFragment;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View bottomSheet;
    private ImageView closeButtonretirementTime;
    /**
     * Set to this fragment in onCreateView and handed to each adapter built in getRetirementTime.
     */
    RetirementTimeAdapter.OnTimeSelectedListener onTimeSelectedListener;
    /**
     * Null until the user taps a time in the list; while it is null the apply button only hides
     * the sheet.
     */
    private LocalTime selectedTime; // Variable para almacenar la hora seleccionada
    /**
     * Filled by setLocalShared from LocalPreferences before initViews copies them into the labels;
     * empty strings when no store is stored.
     */
    String localAddress, localName;
    SharedPreferences sharedPreferences;
    private Button payShowOrder;
    Button editTextRetirement;
    /**
     * First set to the full 07:00 range, then refilled in place by filterAndAddHours with the
     * remaining times of today; the adapter receives this same list object.
     */
    List<LocalTime> hoursList = new ArrayList<>();
    RecyclerView retirementTimeRecycler;
    ProgressBar progress_bar_retirement_time;
    TextView priceShowOrder;
    EditText editTextRetirementEmail;
    private EditText editTextRuc, editTextRS;
    RadioButton firstButton, secondButton, deliveryButton;
    /**
     * Chooses between the delivery layout and the pickup layout in initViews, and between the
     * email and the pickup time in isFormValid. saveSelectedRadioButton writes the stored flag but
     * never this field.
     */
    boolean deliverySelected;
    /**
     * View id of the order type stored on entry, or -1 when no flag was set. The click handlers
     * and the popups compare against it to decide whether a tap really changes the order type.
     */
    private int lastSelectedButtonId = -1;
    /**
     * Taken from BaseServiceGenerator before the buttons are styled. When false, the delivery
     * button is hidden and configureButton widens and rounds the remaining two.
     */
    boolean isDeliveryEnabled = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.personal_information_to_withdraw_order, container, false);
        // Same file that saveSelectedRadioButton writes. The flag must be read here, before
        // initViews, because initViews branches on it.
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        deliverySelected = sharedPreferences.getBoolean("deliverySelected", false);
        onTimeSelectedListener = this;

        // Must run before initViews, which copies localName and localAddress into the text views.
        setLocalShared();
        initViews(rootView);
        return rootView;
    }

    /**
     * Stores the total in the arguments Bundle; initViews reads it back from there and relies on
     * that Bundle being present.
     */
    public static PersonalInformationOrder newInstance(double totalOrderPrice) {
        PersonalInformationOrder fragment = new PersonalInformationOrder();
        Bundle args = new Bundle();
        args.putDouble("totalOrderPrice", totalOrderPrice);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Called by RetirementTimeAdapter on a tap. It only stores the time, which reaches the form
     * when the apply button is pressed.
     */
    @Override
    public void onTimeSelected(LocalTime selectedTime) {
        this.selectedTime = selectedTime; // Almacenar la hora seleccionada
    }

    /**
     * Looks up and configures every view, so it runs once per view creation. Several steps depend
     * on earlier ones, such as the progress bar lookup before the time request, isDeliveryEnabled
     * before the buttons are styled, and the watchers before the saved values are restored.
     */
    private void initViews (View view) {
        // Found first because getRetirementTime, called next, makes the bar visible straight away.
        progress_bar_retirement_time = view.findViewById(R.id.progress_bar_retirement_time);
        // The request uses the stored store id and today's day number as text, for example "3" on
        // a Wednesday. When no id is stored, the empty string is sent as it is.
        getRetirementTime(requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE).getString("local_id", ""), obtainDayWithNumber() + "");
        SharedPreferences emailPreferences  = requireContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        // The login email is only a default; a saved order email restored further down replaces
        // it.
        String emailResult = emailPreferences .getString("email", "");
        Button btnApplyretirementTime = view.findViewById(R.id.btnApplyretirementTime);
        Toolbar toolbar = view.findViewById(R.id.toolbarPersonalOrder);
        retireToTitle = view.findViewById(R.id.retireTo);
        tvEmailTitle = view.findViewById(R.id.tvEmailTitle);
        editTextRuc = view.findViewById(R.id.editTextRuc);
        RucTextview = view.findViewById(R.id.RucTextview);
        editTextRS = view.findViewById(R.id.editTextRS);
        RSTextview = view.findViewById(R.id.RSTextview);
        // Runs after the RUC and RS views are found, since it changes their visibility.
        rucParaguay();

        bottomSheet = view.findViewById(R.id.retirementTimeLinear);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setPeekHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setSkipCollapsed(true);
        // The sheet holds the pickup time list and stays invisible until editTextRetirement is
        // tapped.
        bottomSheet.setVisibility(View.INVISIBLE);

        editTextRetirement = view.findViewById(R.id.editTextRetirement);
        ImageView backButton = view.findViewById(R.id.back_buttonHomePersonalOrder);
        toggleShowOrder = view.findViewById(R.id.togglePersonalOrder);
        nameLocalTextView = view.findViewById(R.id.storeNamePersonalOrder);
        streetLocalTextView = view.findViewById(R.id.storeStreetPersonalOrder);
        changeLocalTextView = view.findViewById(R.id.cambiarLocalPersonalOrder);
        payPersonalOrderTextView = view.findViewById(R.id.pricePersonalOrder);
        sucursalNameTextView = view.findViewById(R.id.sucursalName);
        sucursalAddresTextView = view.findViewById(R.id.sucursalAddres);
        firstButton = view.findViewById(R.id.firstbuttonPersonalOrder);
        secondButton = view.findViewById(R.id.secondbuttonPersonalOrder);
        deliveryButton = view.findViewById(R.id.eatInLocalPersonal);

        // Initial rounded shapes for the left and right ends of the segmented control;
        // configureButton below replaces both backgrounds.
        setRoundedButtonBackground(firstButton);
        setRoundedRightBorder(deliveryButton);

        backButton.setOnClickListener(v -> navigateToLocalDetail());
        // The same RadioButtonPreferences file that onCreateView reads; together the three flags
        // say which order type was stored on entry.
        SharedPreferences prefs = requireActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean takeAwaySelected = prefs.getBoolean("takeAwaySelected", false);
        boolean eatInLocalSelected = prefs.getBoolean("eatInLocalSelected", false);
        // Must be set before configureButton, which reads it to decide widths and corners.
        isDeliveryEnabled = BaseServiceGenerator.isDeliveryEnabled();
        if (!isDeliveryEnabled) deliveryButton.setVisibility(View.GONE);
        configureButton(firstButton, takeAwaySelected);
        configureButton(secondButton, eatInLocalSelected);
        configureButton(deliveryButton, deliverySelected);
        // The checks run in this order, so if several flags are stored as true the later one wins;
        // with take-away and delivery both true, the delivery id is kept.
        if (takeAwaySelected) {
            lastSelectedButtonId = R.id.firstbuttonPersonalOrder;
        }
        if (eatInLocalSelected) {
            lastSelectedButtonId = R.id.secondbuttonPersonalOrder;
        }
        if (deliverySelected) {
            lastSelectedButtonId = R.id.eatInLocalPersonal;
        }
        // The group listener only restyles the three buttons; the order type logic lives in each
        // button's own click listener.
        toggleShowOrder.setOnCheckedChangeListener((group, checkedId) -> {
            handleRadioGroupCheckedChange(checkedId, firstButton, secondButton, deliveryButton);
        });

        editTextRetirementEmail = view.findViewById(R.id.editTextRetirementEmail);
        // These address views only show the delivery address; the pickup branch below hides them.
        LinearLayout addressOrderLayout = view.findViewById(R.id.addressOrderLayout);
        TextView addressAddress = view.findViewById(R.id.addressAddress);
        TextView addressOrder = view.findViewById(R.id.addressOrder);
        editTextRetirementEmail.setText(emailResult);

        // Delivery shows the email and the delivery address and hides the pickup time; the other
        // branch does the reverse and leaves the two titles at their layout visibility.
        if (deliverySelected) {
            editTextRetirementEmail.setVisibility(View.VISIBLE);
            tvEmailTitle.setVisibility(View.VISIBLE);
            retireToTitle.setVisibility(View.GONE);
            editTextRetirement.setVisibility(View.GONE);
            addressOrderLayout.setVisibility(View.VISIBLE);
            addressAddress.setVisibility(View.VISIBLE);
            addressOrder.setVisibility(View.VISIBLE);
        } else {
            editTextRetirementEmail.setVisibility(View.GONE);
            editTextRetirement.setVisibility(View.VISIBLE);
            addressOrderLayout.setVisibility(View.GONE);
            addressAddress.setVisibility(View.GONE);
            addressOrder.setVisibility(View.GONE);
        }

        editTextnameAndLastname = view.findViewById(R.id.editTextnameAndLastname);
        editTextPhone = view.findViewById(R.id.editTextPhone);
        editTextNote = view.findViewById(R.id.editTextNote);
        // The same button that updateButtonBackground enables, disables and gives its pay
        // listener.
        payShowOrder = view.findViewById(R.id.payPersonalOrder);

        // Defaults to 0.0 when the key is missing from the arguments.
        totalOrderPrice = getArguments().getDouble("totalOrderPrice", 0.0);
        // The cast to long drops the fraction before formatting, so 15990.75 becomes "15990".
        String formattedTotalOrderPrice = FormatPrice.formatPrice(String.valueOf((long)totalOrderPrice));
        payPersonalOrderTextView.setText(BaseServiceGenerator.getCountryCurrency() + " " + formattedTotalOrderPrice);
        sucursalAddresTextView.setText(localAddress);
        sucursalNameTextView.setText(localName);

        // The listeners are attached before the saved values are restored further down, so each
        // restored setText runs the watchers and re-evaluates the pay button.
        editTextnameAndLastname.addTextChangedListener(textWatcher);
        editTextRuc.addTextChangedListener(textWatcherRuc);
        // Phone input is capped at 11 characters; the validity check only requires it to be
        // non-empty.
        editTextPhone.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        editTextPhone.addTextChangedListener(textWatcherPhone);
        // RS and the email are required too; like the phone they only re-evaluate the pay button.
        editTextRS.addTextChangedListener(textWatcherPhone);
        editTextRetirementEmail.addTextChangedListener(textWatcherPhone);
        // Sets the initial enabled or disabled state before the user types anything.
        updateButtonBackground(payShowOrder);
        closeButtonretirementTime = view.findViewById(R.id.closeButtonretirementTime);
        closeButtonretirementTime.setVisibility(View.INVISIBLE);
        // Closing hides the apply button and the sheet; any tapped time stays in selectedTime.
        closeButtonretirementTime.setOnClickListener(v -> {
            btnApplyretirementTime.setVisibility(View.INVISIBLE);
            invisiblecloseButtonretirementTime();
        });
        // In delivery mode these store labels are overwritten next with the two halves of the
        // delivery address.
        nameLocalTextView.setText(localName);
        streetLocalTextView.setText(localAddress);

        // direction and floor come from StoreDirection. When the address has no comma,
        // devideDirection changes nothing, so the store name and address stay in the labels.
        if(deliverySelected){
            SharedPreferences sharedPreferencesDirection = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE);
            String direction = sharedPreferencesDirection.getString("direction", "");
            String floor = sharedPreferencesDirection.getString("floor", "");
            devideDirection(direction, nameLocalTextView, streetLocalTextView, floor, addressAddress);
        }
        // Tapping the change link asks for confirmation before the store or the address is
        // discarded.
        changeLocalTextView.setOnClickListener(v -> showPopup());
        retirementTimeRecycler = view.findViewById(R.id.retirementTimeRecycler);

        // Tapping take-away: coming from eat-in, it writes the take-away order code and flags
        // straight away with no popup. Coming from delivery, or with nothing stored, it stores
        // take-away and asks for confirmation through showPopupChangeOrderType.
        firstButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lastSelectedButtonId == R.id.secondbuttonPersonalOrder){
                    // The take-away code, the same one buttonchangeTypeOrder writes for the
                    // take-away flag.
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorTypeOrder = sharedPreferences.edit();
                    editorTypeOrder.putString("TypeOfOrder", "PKP_MOSTADOR");
                    editorTypeOrder.apply();
                    saveSelectedRadioButton(true, false, false);
                }
                // Switching between the two pickup types only updates lastSelectedButtonId; any
                // other previous state goes through the popup.
                if (lastSelectedButtonId == R.id.firstbuttonPersonalOrder || lastSelectedButtonId == R.id.secondbuttonPersonalOrder) {
                    lastSelectedButtonId = R.id.firstbuttonPersonalOrder;
                }else {
                    saveSelectedRadioButton(true, false, false);
                    showPopupChangeOrderType();
                    // Puts the radio check back on delivery while the popup is open, because the
                    // change is not yet confirmed; with nothing stored it becomes false.
                    deliveryButton.setChecked(lastSelectedButtonId == R.id.eatInLocalPersonal);
                }
            }
        });

        // Mirror of the take-away handler: coming from take-away it writes the eat-in order code
        // and flags at once, otherwise it stores eat-in and asks for confirmation.
        secondButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(lastSelectedButtonId == R.id.firstbuttonPersonalOrder){
                    SharedPreferences sharedPreferences = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editorTypeOrder = sharedPreferences.edit();
                    // The eat-in code, the same one buttonchangeTypeOrder writes for the eat-in
                    // flag.
                    editorTypeOrder.putString("TypeOfOrder", "DVY_MESA");
                    editorTypeOrder.apply();
                    saveSelectedRadioButton(false, true, false);
                }
                if (lastSelectedButtonId == R.id.firstbuttonPersonalOrder || lastSelectedButtonId == R.id.secondbuttonPersonalOrder) {
                    lastSelectedButtonId = R.id.secondbuttonPersonalOrder;
                }else {
                    saveSelectedRadioButton(false, true, false);
                    showPopupChangeOrderType();
                    deliveryButton.setChecked(lastSelectedButtonId == R.id.eatInLocalPersonal);
                }
            }
        });

        // Delivery only reacts when a pickup type was stored; it then stores the delivery flag,
        // shows the confirmation popup and re-checks the previous pickup button. When delivery was
        // already stored, or nothing was, the tap changes nothing stored.
        deliveryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.firstbuttonPersonalOrder || lastSelectedButtonId == R.id.secondbuttonPersonalOrder) {
                    saveSelectedRadioButton(false, false, true);
                    showPopupChangeOrderType();
                    firstButton.setChecked(lastSelectedButtonId == R.id.firstbuttonPersonalOrder);
                    secondButton.setChecked(lastSelectedButtonId == R.id.secondbuttonPersonalOrder);
                }
            }
        });

        btnApplyretirementTime.setVisibility(View.INVISIBLE);
        // Opens the time sheet together with its apply and close controls and the list.
        editTextRetirement.setOnClickListener(v -> {
            bottomSheet.setVisibility(View.VISIBLE);
            btnApplyretirementTime.setVisibility(View.VISIBLE);
            closeButtonretirementTime.setVisibility(View.VISIBLE);
            retirementTimeRecycler.setVisibility(View.VISIBLE);
        });

        // Applying without a tapped time just hides the sheet. With a time, LocalTime.toString
        // gives text like "14:05", which fills the pickup field and may enable the pay button.
        btnApplyretirementTime.setOnClickListener(v -> {
            if (selectedTime != null) {
                editTextRetirement.setText(selectedTime.toString());
                updateButtonBackground(payShowOrder);
            }
            bottomSheet.setVisibility(View.INVISIBLE);
            btnApplyretirementTime.setVisibility(View.INVISIBLE);
        });

        // Restores what saveFormData stored on an earlier visit. Each empty value is skipped, so
        // the field keeps its current text, for example the login email.
        SharedPreferences preferences = getContext().getSharedPreferences("userDataOrderRequest", Context.MODE_PRIVATE);
        String name = preferences.getString("name", "");
        String phone = preferences.getString("phone", "");
        String email = preferences.getString("email", "");
        String notes = preferences.getString("notes", "");

        if (!name.equals("")) {
            editTextnameAndLastname.setText(name);
        }

        if (!phone.equals("")) {
            editTextPhone.setText(phone);
        }

        if (!email.equals("")) {
            editTextRetirementEmail.setText(email);
        }

        if (!notes.equals("")) {
            editTextNote.setText(notes);
        }

        // The name question changes with the order type: who receives the order for delivery, who
        // picks it up otherwise.
        TextView nameAndLastnameTextView = view.findViewById(R.id.nameAndLastnameTextview);
        if (deliverySelected) {
            nameAndLastnameTextView.setText("¿Quién lo recibe?");
        } else {
            nameAndLastnameTextView.setText("¿Quién lo retira?");
        }
    }

    /**
     * Splits an address at its first comma. The first part plus the floor goes into the first
     * label, the rest into the second, and the full recombined line into the third. For "Calle 5
     * 123, Centro" with floor "2B" the labels read "Calle 5 123 2B", "Centro" and "Calle 5 123 2B,
     * Centro". An address without a comma leaves all three labels untouched.
     */
    private void devideDirection(String address, TextView item1, TextView item2, String floor, TextView item3) {
        int commaIndex = address.indexOf(',');
        if (commaIndex != -1) {
            String firstPart = address.substring(0, commaIndex).trim();
            String secondPart = address.substring(commaIndex + 1).trim();
            item1.setText(firstPart + " " + floor);
            item2.setText(secondPart);
            item3.setText(firstPart + " " +floor+ ", " +secondPart );
        }
    }

    /**
     * Copies the chosen store's name and address from LocalPreferences into the fields that
     * initViews reads.
     */
    private void setLocalShared () {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        localName = sharedPreferences.getString("local_name", "");
        localAddress = sharedPreferences.getString("local_address", "");
    }

    /**
     * Hides only the bottom sheet; the close button handler hides the apply button itself.
     */
    private void invisiblecloseButtonretirementTime () {
        bottomSheet.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows the RUC and RS fields only when the stored country code is "PY". For any other code
     * they keep their layout visibility, and isFormValid requires them only for "PY".
     */
    private void rucParaguay () {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("selected_country", Context.MODE_PRIVATE);
        String countryCode = sharedPreferences.getString("code", "");

        if (countryCode.equals("PY")) {
            editTextRuc.setVisibility(View.VISIBLE);
            RucTextview.setVisibility(View.VISIBLE);
            editTextRS.setVisibility(View.VISIBLE);
            RSTextview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Goes back by popping the back stack and hides the bottom navigation; with an empty back
     * stack the back button does nothing.
     */
    private void navigateToLocalDetail() {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
            BottomNavigationView bottomNavigation = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNavigation.setVisibility(View.GONE);
        }
    }

    /**
     * Re-evaluates the form for the stored country and either enables the button with a pay
     * listener or disables it with the grey background. Each valid evaluation sets a new click
     * listener that replaces the previous one, and a disabled button delivers no clicks. On pay
     * the form is saved first; pickup orders go straight to payment, while delivery orders first
     * confirm the address in showPopWarning.
     */
    private void updateButtonBackground(Button button) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("selected_country", Context.MODE_PRIVATE);
        String countryCode = sharedPreferences.getString("code", "");

        if (isFormValid(countryCode)) {
            button.setBackgroundResource(R.drawable.border_confirm_location);
            button.setEnabled(true);
            payShowOrder.setOnClickListener(v -> {
                saveFormData();
                if (!deliverySelected) {
                    navigateToPaymentMethodsFragment();
                } else {
                    showPopWarning();
                }
            });
        } else {
            button.setEnabled(false);
            button.setBackgroundResource(R.drawable.border_continue_gray);
        }
    }

    /**
     * The name needs at least 3 characters and the phone any text. Paraguay also needs RUC and RS.
     * Delivery needs the email; pickup needs a chosen time in editTextRetirement. For example,
     * with country "AR", pickup, name "Ana", phone "1" and time "14:05" the result is true; the
     * name "Al" makes it false.
     */
    private boolean isFormValid(String countryCode) {
        boolean basicFields = !TextUtils.isEmpty(editTextnameAndLastname.getText()) &&
                editTextnameAndLastname.getText().length() >= 3 &&
                !TextUtils.isEmpty(editTextPhone.getText());

        if (countryCode.equals("PY")) {
            if (deliverySelected) {
                return basicFields &&
                        !TextUtils.isEmpty(editTextRetirementEmail.getText()) &&
                        !TextUtils.isEmpty(editTextRuc.getText()) &&
                        !TextUtils.isEmpty(editTextRS.getText());
            } else {
                return basicFields &&
                        !TextUtils.isEmpty(editTextRetirement.getText()) &&
                        !TextUtils.isEmpty(editTextRuc.getText()) &&
                        !TextUtils.isEmpty(editTextRS.getText());
            }
        } else {
            if (deliverySelected) {
                return basicFields && !TextUtils.isEmpty(editTextRetirementEmail.getText());
            } else {
                return basicFields && !TextUtils.isEmpty(editTextRetirement.getText());
            }
        }
    }

    /**
     * Stores every form field, including RUC and RS even when they are hidden, in
     * userDataOrderRequest so initViews can restore them on the next visit.
     */
    private void saveFormData() {
        saveToSharedPreferences(editTextRetirementEmail.getText().toString(),
                editTextnameAndLastname.getText().toString(),
                editTextPhone.getText().toString(),
                editTextNote.getText().toString(),
                editTextRuc.getText().toString(),
                editTextRS.getText().toString());
    }

    /**
     * Passes the full total and the name, phone and notes to the payment screen, and adds the swap
     * to the back stack so that back returns here.
     */
    private void navigateToPaymentMethodsFragment() {
        PaymentMethodsFragment paymentMethodsFragment = PaymentMethodsFragment.newInstance(
                totalOrderPrice,
                editTextnameAndLastname.getText().toString(),
                editTextPhone.getText().toString(),
                editTextNote.getText().toString());

        FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_container, paymentMethodsFragment);
        transaction.addToBackStack(null);
        transaction.commit();

        // The pay button is only enabled while isFormValid holds, so on the pay path both fields
        // already have text when these checks run.
        validateEditText(editTextnameAndLastname, "Este campo no puede estar vacío");
        validateEditText(editTextPhone, "Este campo no puede estar vacío");
    }

    /**
     * Sets the given error only when the field is empty; it never clears an existing error.
     */
    private void validateEditText (EditText editText, String errorMessage) {
        if (editText.getText().toString().isEmpty()) {
            editText.setError(errorMessage);
        }
    }

    /**
     * Asks the delivery customer to confirm the stored address before payment. Confirm goes to the
     * payment screen, the other button opens the change address popup, and the close icon only
     * dismisses.
     */
    private void showPopWarning () {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.pop_up_warning_direction, null);

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE);
        String direction = sharedPreferences.getString("direction", "");

        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setFocusable(true);

        // The keyboard is hidden before the popup is shown, whenever some view holds focus.
        InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = requireActivity().getCurrentFocus();
        if (view != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }

        // A full-screen dim view is added to the window's decor view behind the popup and removed
        // in the dismiss listener, so each way of closing the popup also removes it.
        View backgroundView = new View(requireContext());
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String semitransparentColor = "#80000000";
        backgroundView.setBackgroundColor(Color.parseColor(semitransparentColor));
        // The view alpha halves the colour's own transparency again, making the dim lighter than
        // the colour alone.
        backgroundView.setAlpha(0.5f);
        ViewGroup rootView = (ViewGroup) requireActivity().getWindow().getDecorView();
        rootView.addView(backgroundView);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        TextView textView1 = popupView.findViewById(R.id.texto1);
        TextView textView3 = popupView.findViewById(R.id.texto3);
        TextView textView4 = popupView.findViewById(R.id.texto4);
        textView1.setText("Antes de avanzar...");
        textView3.setText("Necesitamos que nos confirmes que la dirección de envío sea correcta: ");
        textView4.setText(direction);

        ImageView closeButton = popupView.findViewById(R.id.closeButton);
        Button buttonChangeLocal = popupView.findViewById(R.id.botonChangeLocal);
        Button buttonCancel = popupView.findViewById(R.id.botonCancel);
        buttonCancel.setText("Cambiar dirección");
        buttonChangeLocal.setText("Confirmar");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        buttonChangeLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();

                // Same navigation as navigateToPaymentMethodsFragment, but here the errors on both
                // fields are either set or cleared rather than only set.
                PaymentMethodsFragment paymentMethodsFragment = PaymentMethodsFragment.newInstance(
                        totalOrderPrice,
                        editTextnameAndLastname.getText().toString(),
                        editTextPhone.getText().toString(),
                        editTextNote.getText().toString());

                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, paymentMethodsFragment);
                transaction.addToBackStack(null);
                transaction.commit();

                editTextnameAndLastname.setError(editTextnameAndLastname.getText().toString().isEmpty() ? "Este campo no puede estar vacío" : null);
                editTextPhone.setError(editTextPhone.getText().toString().isEmpty() ? "Este campo no puede estar vacío" : null);

            }
        });

        // This button is relabelled to change the address and chains into showPopup.
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showPopup();
            }
        });

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.removeView(backgroundView);
            }
        });
    }

    /**
     * Name watcher; only afterTextChanged does any work.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            // Every change re-evaluates the pay button. Shorter input than 3 also sets the error.
            if (s.length() < 3) {
                editTextnameAndLastname.setError("El nombre y apellido deben tener al menos 3 caracteres");
            }
            updateButtonBackground(payShowOrder);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * RUC watcher: with fewer than 2 characters it sets an error on the field, then re-evaluates
     * the pay button in every case.
     */
    private TextWatcher textWatcherRuc = new TextWatcher() {
        public void afterTextChanged(Editable s) {
            if (s.length() < 2) {
                editTextRuc.setError("Debes ingresar un ruc");
            }
            updateButtonBackground(payShowOrder);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    private TextWatcher textWatcherPhone = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            updateButtonBackground(payShowOrder);
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    /**
     * Writes all three order type flags at once, so each call stores exactly the combination
     * given; every caller here passes one true and two false.
     */
    private void saveSelectedRadioButton(boolean firstSelected, boolean secondSelected, boolean thirdSelected) {
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("takeAwaySelected", firstSelected);
        editor.putBoolean("eatInLocalSelected", secondSelected);
        editor.putBoolean("deliverySelected", thirdSelected);
        editor.apply();
    }

    /**
     * Confirms a change of order type. Close and cancel write the flags back from
     * lastSelectedButtonId, undoing the flags the click handler stored before opening the popup;
     * the main button calls buttonchangeTypeOrder, which keeps the new flags. With
     * lastSelectedButtonId still -1, close and cancel restore nothing.
     */
    private void showPopupChangeOrderType() {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.pop_up_change_local, null);

        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setFocusable(true);

        View backgroundView = new View(requireContext());
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String semitransparentColor = "#80000000";
        backgroundView.setBackgroundColor(Color.parseColor(semitransparentColor));
        backgroundView.setAlpha(0.5f);
        ViewGroup rootView = (ViewGroup) requireActivity().getWindow().getDecorView();
        rootView.addView(backgroundView);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        TextView textView1 = popupView.findViewById(R.id.texto1);
        TextView textView3 = popupView.findViewById(R.id.texto3);
        textView1.setText("Estás cambiando de tipo de pedido");
        textView3.setText("Si cambiás el tipo de pedido tendrás que comenzar el pedido nuevamente");

        ImageView closeButton = popupView.findViewById(R.id.closeButton);
        Button buttonChangeLocal = popupView.findViewById(R.id.changeStoreButton);
        Button buttonCancel = popupView.findViewById(R.id.botonCancelar);
        buttonChangeLocal.setText("Cambiar el tipo de pedido");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.firstbuttonPersonalOrder) {
                    saveSelectedRadioButton(true, false, false);
                }
                if (lastSelectedButtonId == R.id.secondbuttonPersonalOrder){
                    saveSelectedRadioButton(false, true, false);
                }
                // deliveryButton.getId() is the same id as R.id.eatInLocalPersonal used elsewhere.
                if (lastSelectedButtonId == deliveryButton.getId()) {
                    saveSelectedRadioButton(false, false, true);
                }

                popupWindow.dismiss();
            }
        });

        buttonChangeLocal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonchangeTypeOrder(popupWindow);
            }
        });

        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lastSelectedButtonId == R.id.firstbuttonPersonalOrder) {
                    saveSelectedRadioButton(true, false, false);
                }
                if (lastSelectedButtonId == R.id.secondbuttonPersonalOrder){
                    saveSelectedRadioButton(false, true, false);
                }
                if (lastSelectedButtonId == deliveryButton.getId()) {
                    saveSelectedRadioButton(false, false, true);
                }
                popupWindow.dismiss();
            }
        });

        // Removing the dim view in the dismiss listener covers close, cancel and confirm alike.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.removeView(backgroundView);
            }
        });
    }

    /**
     * Commits the new order type. It clears the stored store id so that a store must be chosen
     * again, maps the stored flag to its order code, and opens PickUpLocalFragment. The click
     * handlers store exactly one flag before this popup opens, so one code is written.
     */
    private void buttonchangeTypeOrder (PopupWindow popupWindow) {
        popupWindow.dismiss();
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("local_id", "");
        editor.apply();
        // The PickUpLocalFragment instance is created once and reused on later changes from this
        // fragment.
        if (pickUpLocalFragment == null) {
            pickUpLocalFragment = new PickUpLocalFragment();
        }

        SharedPreferences sharedPreferencesRadio = getContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean firstSelected = sharedPreferencesRadio.getBoolean("takeAwaySelected", false);
        boolean secondSelected = sharedPreferencesRadio.getBoolean("eatInLocalSelected", false);
        boolean thirdSelected = sharedPreferencesRadio.getBoolean("deliverySelected", false);

        if (firstSelected) {
            SharedPreferences sharedPreferencesTypeOfOrder = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorTypeOrder = sharedPreferencesTypeOfOrder.edit();
            editorTypeOrder.putString("TypeOfOrder", "PKP_MOSTADOR");
            editorTypeOrder.apply();
        }

        if (secondSelected) {
            SharedPreferences sharedPreferencesTypeOfOrder = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorTypeOrder = sharedPreferencesTypeOfOrder.edit();
            editorTypeOrder.putString("TypeOfOrder", "DVY_MESA");
            editorTypeOrder.apply();
        }

        if (thirdSelected){
            SharedPreferences sharedPreferencesTypeOfOrder = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
            SharedPreferences.Editor editorTypeOrder = sharedPreferencesTypeOfOrder.edit();
            editorTypeOrder.putString("TypeOfOrder", "DVY");
            editorTypeOrder.apply();
        }
        replaceFragment(pickUpLocalFragment);
    }

    /**
     * Confirms leaving the current store, or the current address in delivery mode with the texts
     * swapped. Confirming calls buttonchangeLocal; cancelling or closing only dismisses.
     */
    private void showPopup() {
        LayoutInflater inflater = getLayoutInflater();
        View popupView = inflater.inflate(R.layout.pop_up_change_local, null);

        int width = LinearLayout.LayoutParams.WRAP_CONTENT;
        int height = LinearLayout.LayoutParams.WRAP_CONTENT;
        PopupWindow popupWindow = new PopupWindow(popupView, width, height);
        popupWindow.setFocusable(true);

        View backgroundView = new View(requireContext());
        backgroundView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String semitransparentColor = "#80000000";
        backgroundView.setBackgroundColor(Color.parseColor(semitransparentColor));
        backgroundView.setAlpha(0.5f);
        ViewGroup rootView = (ViewGroup) requireActivity().getWindow().getDecorView();
        rootView.addView(backgroundView);
        popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);

        ImageView closeButton = popupView.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(v -> {
            popupWindow.dismiss();
            rootView.removeView(backgroundView);
        });

        TextView textView1 = popupView.findViewById(R.id.texto1);
        TextView textView3 = popupView.findViewById(R.id.texto3);
        Button changeStoreButton = popupView.findViewById(R.id.changeStoreButton);

        if (deliverySelected) {
            textView1.setText("Estás cambiando de dirección");
            textView3.setText("Si cambiás la dirección tendrás que comenzar el pedido nuevamente");
            changeStoreButton.setText("Cambiar dirección");
        }


        // The same view as changeStoreButton above, looked up again.
        Button buttonChangeLocal = popupView.findViewById(R.id.changeStoreButton);
        Button buttonCancel = popupView.findViewById(R.id.botonCancelar);
        buttonChangeLocal.setOnClickListener(v -> {
            popupWindow.dismiss();
            buttonchangeLocal(popupWindow);
        });

        buttonCancel.setOnClickListener(v -> popupWindow.dismiss());

        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                rootView.removeView(backgroundView);
            }
        });
    }

    /**
     * Discards the order in progress by clearing the whole Combo_item and TypeOfOrder files, then
     * opens PickUpLocalFragment to pick a store again. Unlike buttonchangeTypeOrder, it leaves the
     * store id and the radio flags alone.
     */
    private void buttonchangeLocal(PopupWindow popupWindow) {
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.apply();

        popupWindow.dismiss();
        if (pickUpLocalFragment == null) {
            pickUpLocalFragment = new PickUpLocalFragment();
        }

        SharedPreferences sharedPreferencesTypeOfOrder = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editorTypeOfOrder = sharedPreferencesTypeOfOrder.edit();
        editorTypeOfOrder.clear();
        editorTypeOfOrder.apply();

        replaceFragment(pickUpLocalFragment);
    }

    /**
     * Adds to the back stack so that back returns here, and does nothing once the fragment is no
     * longer attached to an activity.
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
     * Restyles all three buttons so that only the checked one gets the selected colours. When the
     * group is cleared the id is -1, no view matches, and the styles stay as they were.
     */
    private void handleRadioGroupCheckedChange(int checkedId, RadioButton takeAwayButton, RadioButton eatInLocalButton, RadioButton deliveryButton) {
        RadioButton checkedRadioButton = rootView.findViewById(checkedId);
        if (checkedRadioButton != null) {
            configureButton(takeAwayButton, checkedRadioButton.getId() == takeAwayButton.getId());
            configureButton(eatInLocalButton, checkedRadioButton.getId() == eatInLocalButton.getId());
            configureButton(deliveryButton, checkedRadioButton.getId() == deliveryButton.getId());
        }
    }

    /**
     * Builds a new background for one of the three segment buttons: checked means a white fill
     * with primary text, unchecked the reverse, each with a 2 px white stroke. Corner radii come
     * in pairs for top-left, top-right, bottom-right and bottom-left, so the first button rounds
     * its left side and the delivery button its right side. A button with any other id gets colour
     * 0 for fill and text.
     */
    private void configureButton(RadioButton button, boolean isChecked) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        int backgroundColor = 0;
        int textColor = 0;

        if (button.getId() == R.id.firstbuttonPersonalOrder) {
            // Without delivery only two buttons remain, so the first is widened to 220 dp; see
            // dpToPx for the pixel count.
            if (!isDeliveryEnabled) {
                ViewGroup.LayoutParams params = rootView.findViewById(R.id.firstbuttonPersonalOrder).getLayoutParams();
                params.width = dpToPx(220);
                rootView.findViewById(R.id.firstbuttonPersonalOrder).setLayoutParams(params);
            }
            if (isChecked) {
                backgroundColor = getResources().getColor(android.R.color.white);
                textColor = getResources().getColor(R.color.colorPrimary);
                gradientDrawable.setStroke(2, getResources().getColor(android.R.color.white));
                gradientDrawable.setCornerRadii(new float[]{
                        getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius),
                        0, 0, 0, 0, getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius)
                });
            } else {
                backgroundColor = getResources().getColor(R.color.colorPrimary);
                textColor = getResources().getColor(android.R.color.white);
                gradientDrawable.setStroke(2, getResources().getColor(android.R.color.white));
                gradientDrawable.setCornerRadii(new float[]{
                        getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius),
                        0, 0, 0, 0, getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius)
                });
            }
        } else if (button.getId() == R.id.secondbuttonPersonalOrder) {
            backgroundColor = getResources().getColor(isChecked ? android.R.color.white : R.color.colorPrimary);
            textColor = getResources().getColor(isChecked ? R.color.colorPrimary : android.R.color.white);
            gradientDrawable.setStroke(2, getResources().getColor(android.R.color.white));
            // The eat-in button is the right end only when delivery is hidden; between two buttons
            // it stays square.
            if(!isDeliveryEnabled) {
                gradientDrawable.setCornerRadii(new float[]{
                        0, 0, getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                        getResources().getDimension(R.dimen.button_corner_radius), 0, 0
                });
            } else {
                gradientDrawable.setCornerRadius(0);
            }
        } else if (button.getId() == R.id.eatInLocalPersonal) {
            backgroundColor = getResources().getColor(isChecked ? android.R.color.white : R.color.colorPrimary);
            textColor = getResources().getColor(isChecked ? R.color.colorPrimary : android.R.color.white);
            gradientDrawable.setStroke(2, getResources().getColor(android.R.color.white));
            gradientDrawable.setCornerRadii(new float[]{
                    0, 0, getResources().getDimension(R.dimen.button_corner_radius),
                    getResources().getDimension(R.dimen.button_corner_radius), getResources().getDimension(R.dimen.button_corner_radius),
                    getResources().getDimension(R.dimen.button_corner_radius), 0, 0
            });
        }

        gradientDrawable.setColor(backgroundColor);

        // Both branches set the same drawable; the older call covers releases below API 16.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            button.setBackground(gradientDrawable);
        } else {
            button.setBackgroundDrawable(gradientDrawable);
        }

        button.setTextColor(textColor);
    }

    /**
     * Rounds the left corners in the unselected colours; configureButton overwrites this
     * background shortly after initViews calls it.
     */
    private void setRoundedButtonBackground(View view) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{
                getResources().getDimension(R.dimen.button_corner_radius),
                getResources().getDimension(R.dimen.button_corner_radius),
                0, 0, 0, 0,
                getResources().getDimension(R.dimen.button_corner_radius),
                getResources().getDimension(R.dimen.button_corner_radius)
        });
        gradientDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        gradientDrawable.setStroke(2, getResources().getColor(R.color.colorWhite));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(gradientDrawable);
        }
    }

    /**
     * The keys match those that initViews reads back, plus Ruc and RS, which this file writes but
     * never reads.
     */
    private void saveToSharedPreferences(String email, String name, String phone, String notes, String ruc, String rs) {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("userDataOrderRequest", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("name", name);
        editor.putString("phone", phone);
        editor.putString("email", email);
        editor.putString("notes", notes);
        editor.putString("Ruc", ruc);
        editor.putString("RS", rs);
        editor.apply();
    }

    /**
     * Mirror of setRoundedButtonBackground, with the right corners rounded instead.
     */
    private void setRoundedRightBorder(View view) {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setShape(GradientDrawable.RECTANGLE);
        gradientDrawable.setCornerRadii(new float[]{
                0, 0,
                getResources().getDimension(R.dimen.button_corner_radius),
                getResources().getDimension(R.dimen.button_corner_radius),
                getResources().getDimension(R.dimen.button_corner_radius),
                getResources().getDimension(R.dimen.button_corner_radius),
                0, 0
        });
        gradientDrawable.setColor(getResources().getColor(R.color.colorPrimary));
        gradientDrawable.setStroke(2, getResources().getColor(R.color.colorWhite));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(gradientDrawable);
        }
    }

    /**
     * Multiplies by the screen density and truncates: 220 dp at density 1.5 is 330 px, and at
     * 2.625 it is 577 px.
     */
    private int dpToPx(int dp) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * Loads the pickup times for the store and day and fills the time list. Each retry re-sends
     * the same store id and day and creates a new Handler for its delay.
     */
    private void getRetirementTime(String local_id, String day) {
        // The bar stays visible until a successful response with at least one element. Error
        // responses and failures ask again 5 s later, while the screen is still shown.
        progress_bar_retirement_time.setVisibility(View.VISIBLE);
        MenuItemClient itemService = ServiceGeneratorLocal.createService(MenuItemClient.class, requireActivity(), ()-> {});
        Call<List<HourDTO>> call = itemService.getRetirementTime(local_id, day);
        // The isAdded check ends the 5-second retry chain once the fragment has left its activity.
        Runnable askAgain = () -> {
            if (isAdded()) {
                getRetirementTime(local_id, day);
            }
        };
        call.enqueue(new Callback<List<HourDTO>>() {
            @Override
            public void onResponse(Call<List<HourDTO>> call, Response<List<HourDTO>> response) {
                // A response that arrives after the fragment is removed is dropped, because the
                // handler calls requireContext, which needs an attached fragment.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    List<HourDTO> hourList = response.body();
                    // The elements themselves are not read. Each pass rebuilds the same list from
                    // the fixed 07:00 to 23:59 range, which filterAndAddHours then replaces with
                    // the remaining times of today.
                    for (HourDTO hour : hourList) {
                        String startTime = "07:00";
                        String endTime = "23:59";

                        hoursList = getHoursBetweenTimes(startTime, endTime);
                        filterAndAddHours();
                        retirementTimeRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));

                        // Sorting needs API 24. The list from filterAndAddHours is already
                        // ascending, so skipping the sort on older releases changes nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            hoursList.sort(Comparator.naturalOrder());
                        }

                        for (LocalTime localTime : hoursList) {
                            System.out.println(localTime.toString());
                        }

                        // A new adapter is built around the shared hoursList each time, with this
                        // fragment as its listener.
                        RetirementTimeAdapter adapter = new RetirementTimeAdapter(hoursList);
                        adapter.setOnTimeSelectedListener(onTimeSelectedListener);
                        retirementTimeRecycler.setAdapter(adapter);
                        progress_bar_retirement_time.setVisibility(View.GONE);
                    }
                } else {
                    System.out.println("Error: " + response.message());
                    new Handler().postDelayed(askAgain, 5000);
                }
            }

            @Override
            public void onFailure(Call<List<HourDTO>> call, Throwable t) {
                System.out.println("Error: " + t.getMessage());
                new Handler().postDelayed(askAgain, 5000);
            }
        });
    }

    /**
     * Lists every 5-minute step from start to end inclusive. With 07:00 and 23:59 the last steps
     * are 23:55 and then 00:00, which is still before 23:59 after the wrap, so it is added and the
     * MIDNIGHT check ends the loop. Without that check the times would keep wrapping around
     * forever.
     */
    private List<LocalTime> getHoursBetweenTimes(String startTime, String endTime) {
        List<LocalTime> hours = new ArrayList<>();
        LocalTime start = LocalTime.parse(startTime);
        LocalTime end = LocalTime.parse(endTime);

        while (start.isBefore(end) || start.equals(end)) {
            hours.add(start);
            if (start.equals(LocalTime.MIDNIGHT)) {
                break;
            }
            start = start.plusMinutes(5);
        }

        return hours;
    }

    /**
     * Replaces hoursList with today's remaining pickup times: now plus 5 minutes, rounded up to
     * the next multiple of 5, then every 5 minutes up to 23:55.
     */
    private void filterAndAddHours() {
        LocalTime currentTime = LocalTime.now().plusMinutes(5); // Agregar 5 minutos al tiempo actual
        int minutes = currentTime.getMinute();
        // At 14:57 the time becomes 15:02 and the minutes round up to 5, giving 15:05; a time of
        // exactly 15:05 stays 15:05.
        int roundedMinutes = (int) Math.ceil(minutes / 5.0) * 5; // Redondear los minutos hacia arriba al siguiente múltiplo de 5

        // Only 56 to 59 minutes round up to 60. At 10:52 plus 5 the time is 10:57, the minutes
        // become 60, the hour moves on, and the start becomes 11:00.
        if (roundedMinutes >= 60) {
            int extraHours = roundedMinutes / 60;
            // After this the minutes are 0, since 60 is the only value that can arrive here.
            roundedMinutes %= 60; // Ajustar los minutos para que queden en el rango de 0-59
            currentTime = currentTime.plusHours(extraHours); // Sumar las horas adicionales
        }

        // The minutes are a multiple of 5, so the 5-minute steps land exactly on midnight and the
        // loop ends. When the start itself is 00:00, as when the clock reads 23:53, the list stays
        // empty.
        LocalTime roundedTime = LocalTime.of(currentTime.getHour(), roundedMinutes);
        LocalTime endTime = LocalTime.MIDNIGHT;
        List<LocalTime> filteredHours = new ArrayList<>();

        while (!roundedTime.equals(endTime)) {
            filteredHours.add(roundedTime);
            roundedTime = roundedTime.plusMinutes(5);
        }

        // Cleared in place so the list stays the same object that the adapter receives.
        hoursList.clear();
        hoursList.addAll(filteredHours);
    }


    /**
     * Maps today to a number from Monday 1 to Sunday 7, which initViews sends as text; below API
     * 26 it returns -1.
     */
    public static int obtainDayWithNumber () {
        DayOfWeek dayOfWeek = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate today = LocalDate.now();
            dayOfWeek = today.getDayOfWeek();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            switch (dayOfWeek) {
                case MONDAY:
                    return 1;
                case TUESDAY:
                    return  2;
                case WEDNESDAY:
                    return 3;
                case THURSDAY:
                    return 4;
                case FRIDAY:
                    return 5;
                case SATURDAY:
                    return 6;
                case SUNDAY:
                    return 7;
                default:
                    return -1;
            }
        }
        return -1;
    }
}
