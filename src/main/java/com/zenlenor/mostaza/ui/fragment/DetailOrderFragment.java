/*
 * Shows the detail of one order. It reads the saved login token and the "order_id" argument, then
 * requests the transaction detail, and only after that requests today's pickup hours for the
 * order's store. Both outcomes of the second request call handleTransactionDetailResponse, which
 * fills the items list, payment, price, times, address and state bars. For a non-delivery order in
 * state "Recibido", tvEdit opens a bottom sheet listing times in 5-minute steps up to midnight.
 * The adapter reports a chosen time into selectedTime, and the apply button sends it with
 * postEditTime. The fragment's fields carry the token, order id, hour list and chosen time between
 * these steps.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.HourDTO;
import com.zenlenor.mostaza.dto.InterfacekdDTO;
import com.zenlenor.mostaza.dto.TransactionDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.MenuItemClient;
import com.zenlenor.mostaza.network.client.OrdersClient;
import com.zenlenor.mostaza.ui.adapter.ItemTotalOrdersAdapter;
import com.zenlenor.mostaza.ui.adapter.RetirementTimeAdapter;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the adapter's listener so the time list can hand each tapped slot back to this
 * fragment through onTimeSelected.
 */
public class DetailOrderFragment extends Fragment implements RetirementTimeAdapter.OnTimeSelectedListener {
    Button btnApplyretirementTime;
    private View bottomSheet;
    private BottomSheetBehavior<View> bottomSheetBehavior;
    private ImageView closeButtonretirementTime;
    private TextView tvTime;
    private TextView tvMessageTime;
    private TextView tvState;
    private TextView tvPhoneLocal;
    private TextView tvPhoneLocalLabel;
    private TextView barProgress;
    private TextView barReceive;
    private TextView barFinish;
    private TextView tvWarningState;

    private TextView tvStateProgress;
    private TextView stateTitle;
    private TextView tvNumberOrder;
    private TextView tvDate;
    private TextView tvLocalDirection;
    private TextView tvPlace;
    private TextView tvPlace2;
    private TextView tvLastFourDigits;
    private TextView tv_direction_text;
    private TextView direction_text_view;
    private ImageView imageView2;
    private TextView localAddressState;
    private TextView tvCardType;
    private TextView tvTypeOrder;
    private TextView tvTotalPrice;
    private TextView tvEdit;
    private RecyclerView rvItems;
    private ImageView ivCardImage;
    private Handler mHandler = new Handler();
    /**
     * Read from the "login_credentials" preferences and empty when no token is stored. It is sent
     * with a "Bearer " prefix to getTransactionDetail and without a prefix to postTime.
     */
    private String authToken;
    private String orderId;
    private LinearLayout orderCompleteContainer;
    private LinearLayout stateContainer;
    private LinearLayout warningContainer;
    /**
     * Null until the user taps a slot. It is not cleared after apply, so pressing apply again
     * sends the same time again.
     */
    private LocalTime selectedTime;
    /**
     * Stays null until getRetirementTime receives a successful, non-empty body. After that it
     * holds the 5-minute slots from the rounded current time up to 23:55.
     */
    List<LocalTime> hoursList;
    String localId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passes false for attachToRoot because the fragment manager attaches the returned view to
        // the container itself.
        View view = inflater.inflate(R.layout.fragment_detail_order, container, false);

        ImageView back_button = view.findViewById(R.id.back_button);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Popping the back stack returns to the fragment that opened this detail.
                requireActivity().getSupportFragmentManager().popBackStack();
            }
        });

        tvEdit = view.findViewById(R.id.tv_edit);
        tvTime = view.findViewById(R.id.tv_time);
        tvMessageTime = view.findViewById(R.id.tv_message_time);
        tv_direction_text = view.findViewById(R.id.tv_direction_text);
        imageView2 = view.findViewById(R.id.imageView2);
        localAddressState = view.findViewById(R.id.local_address_state);
        barReceive = view.findViewById(R.id.bar_receive);
        direction_text_view = view.findViewById(R.id.direction_text_view);
        barProgress = view.findViewById(R.id.bar_in_progress);
        barFinish = view.findViewById(R.id.bar_finish);
        barFinish = view.findViewById(R.id.bar_finish);
        tvWarningState = view.findViewById(R.id.tv_warning_state);
        tvStateProgress = view.findViewById(R.id.tv_state_progress);
        stateTitle = view.findViewById(R.id.name_person_order_confirm_order);
        orderCompleteContainer = view.findViewById(R.id.information_order_complete);
        stateContainer = view.findViewById(R.id.information_order);
        warningContainer = view.findViewById(R.id.warning_container);

        tvDate = view.findViewById(R.id.tv_date);
        tvPlace = view.findViewById(R.id.tv_place);
        tvPlace2 = view.findViewById(R.id.tv_place2);
        tvLastFourDigits = view.findViewById(R.id.tv_last_four);
        tvCardType = view.findViewById(R.id.tv_card_type);
        tvTypeOrder = view.findViewById(R.id.tv_tdirection);
        tvLocalDirection = view.findViewById(R.id.tv_local_direction);
        tvPhoneLocal = view.findViewById(R.id.tv_phone_local);
        tvPhoneLocalLabel = view.findViewById(R.id.tv_phone_local_label);
        tvTotalPrice = view.findViewById(R.id.tv_total_price);
        rvItems = view.findViewById(R.id.rv_items);
        ivCardImage = view.findViewById(R.id.iv_card);
        tvState = view.findViewById(R.id.tv_state);
        tvNumberOrder = view.findViewById(R.id.tv_number_order);


        // Must run before fetchOrderDetail below, since that request reads orderId and authToken.
        getUserData();

        bottomSheet = view.findViewById(R.id.retirementTimeLinear);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);

        // MATCH_PARENT is -1, the same value BottomSheetBehavior reads as its automatic peek
        // height.
        bottomSheetBehavior.setPeekHeight(ViewGroup.LayoutParams.MATCH_PARENT);

        // The sheet can be neither hidden nor collapsed through the behavior. It is shown and
        // hidden only by changing its view visibility, as the handlers below do.
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setSkipCollapsed(true);
        bottomSheet.setVisibility(View.INVISIBLE);
        btnApplyretirementTime = view.findViewById(R.id.btnApplyretirementTime);
        // Obtener referencia al botón de cerrar
        closeButtonretirementTime = view.findViewById(R.id.closeButtonretirementTime);
        // The close button and the apply button stay invisible until tvEdit's listener reveals
        // them together with the sheet.
        closeButtonretirementTime.setVisibility(View.INVISIBLE);

// Configurar el onClickListener para el botón de cerrar
        closeButtonretirementTime.setOnClickListener(v -> {
// Esconder el botón de aplicar
            btnApplyretirementTime.setVisibility(View.INVISIBLE);
// Ocultar el BottomSheet
            invisiblecloseButtonretirementTime();
        });

        btnApplyretirementTime.setVisibility(View.INVISIBLE);
        // With no time picked, nothing is sent and the sheet just closes. When a time is picked,
        // tvTime shows it at once, before postEditTime gets a response; a refused or failed
        // request puts the time shown before back.
        btnApplyretirementTime.setOnClickListener(v -> {
            // Captured before the display is overwritten below, so postEditTime's callbacks can
            // put this text back.
            CharSequence shownTime = tvTime.getText();

            if (selectedTime != null) {
                // The times come from whole-minute LocalTime values, so toString gives "HH:mm",
                // for example "14:40". The same string is shown here and sent to the server.
                tvTime.setText(selectedTime.toString());
            }

            if (selectedTime != null) {
                String time = selectedTime.toString();
                postEditTime(time, shownTime);
            }
            bottomSheet.setVisibility(View.INVISIBLE);

            btnApplyretirementTime.setVisibility(View.INVISIBLE);
        });

        // Called last so that every view field is bound before the chain of network callbacks
        // writes to them.
        fetchOrderDetail(view);


        return view;
    }
    /**
     * Hides only the sheet. The close button's own listener hides the apply button, and the close
     * button itself stays visible.
     */
    private void invisiblecloseButtonretirementTime() {
        bottomSheet.setVisibility(View.INVISIBLE);
    }

    private void getUserData() {
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        authToken = sharedPreferences.getString("token", "");
        // Requires the fragment to be created with arguments, because getArguments() returning
        // null would throw here. A missing "order_id" key leaves orderId null.
        orderId = getArguments().getString("order_id");
    }

    /**
     * The screen is filled only after two calls in order: first the transaction detail, then the
     * retirement hours for its store and today's weekday. A failure or an unsuccessful response
     * of the first call leaves the layout's default contents; the second fills it whatever it
     * answers.
     */
    private void fetchOrderDetail(View view) {
        // The cast relies on the host context being an Activity.
        OrdersClient ordersClient = ServiceGeneratorLocal.createService(OrdersClient.class, (Activity) requireContext(), null);
        // With no stored token the header becomes just "Bearer ".
        Call<TransactionDTO> call = ordersClient.getTransactionDetail(orderId, "Bearer " + authToken);

        call.enqueue(new Callback<TransactionDTO>() {
            @Override
            public void onResponse(Call<TransactionDTO> call, Response<TransactionDTO> response) {
                if (response.isSuccessful()) {
                    TransactionDTO orderDetail = response.body();
                    // This local value shadows the localId field, which keeps its old value.
                    // getInterfacek() must be non-null or this line throws.
                    String localId = orderDetail.getInterfacek().getItk_localId();
                    // Gives 1 for Monday through 7 for Sunday, or -1 below API 26. It is sent as
                    // text, for example "3" on a Wednesday.
                    int dayOfWeek = obtenerNumeroDiaSemana();
                    getRetirementTime(localId,dayOfWeek + "",orderDetail,view);
                }
            }

            @Override
            public void onFailure(Call<TransactionDTO> call, Throwable t) {
            }
        });
    }
    /**
     * The isAdded check matters because the responses can arrive after the user has left the
     * screen, and requireContext or getString would then throw. VIEW is the root view inflated in
     * onCreateView, used to find the pickup-time list.
     */
    private void handleTransactionDetailResponse(TransactionDTO transactionDetail,View VIEW) {
        if (transactionDetail != null && isAdded()) {

                List<InterfacekdDTO> interfacekds = transactionDetail.getInterfacek().getInterfacekd();
                ItemTotalOrdersAdapter adapter = new ItemTotalOrdersAdapter(requireContext(), interfacekds);
                // One row per interfacekd entry of the order.
                rvItems.setAdapter(adapter);

                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(requireContext());
                rvItems.setLayoutManager(linearLayoutManager);

// Establecer los datos de la orden en los campos correspondientes, si no están vacíos
                tvCardType.setText(transactionDetail.getInterfacek().getItk_paymentDetails().getName());
        // Masks the card number, so last digits "1234" show as "****1234".
        tvLastFourDigits.setText("****"+transactionDetail.getInterfacek().getItk_paymentDetails().getLast_four_digits());
       // True for payments without a card picture: the name "MERCADO PAGO", or itk_formapago of
       // "DOMICILIO_TARJETA", "DOMICILIO_EFECTIVO" or "BANCARD". Each equals is called on the DTO
       // value, so a null name or null itk_formapago throws here.
       boolean lastFourDigitsPresent = transactionDetail.getInterfacek().getItk_paymentDetails().getName().equals("MERCADO PAGO")||
               transactionDetail.getInterfacek().getItk_formapago().equals("DOMICILIO_TARJETA")||transactionDetail.getInterfacek().getItk_formapago().equals("DOMICILIO_EFECTIVO")||
               transactionDetail.getInterfacek().getItk_formapago().equals("BANCARD");
        // GONE when the flag is true, which hides the masked digits for those payment kinds.
        int visibility = lastFourDigitsPresent ? View.GONE : View.VISIBLE;
        tvLastFourDigits.setVisibility(visibility);
// Si el pago es "MERCADO PAGO" o una de las formas de pago sin tarjeta, ocultar la imagen
        if (lastFourDigitsPresent)  {
            ivCardImage.setVisibility(View.GONE);
            String itk_formapago = transactionDetail.getInterfacek().getItk_formapago();
            // For "MERCADO PAGO" with any other itk_formapago, no case matches and tvCardType
            // keeps the payment name set above.
            switch(itk_formapago) {
                case "DOMICILIO_TARJETA":
                    tvCardType.setText("Pago en casa (Posnet)");
                    break;
                case "DOMICILIO_EFECTIVO":
                    tvCardType.setText("Pago en casa (Efectivo)");
                    break;
                case "BANCARD":
                    tvCardType.setText("Pago online");
                    break;
            }
        } else {
            tvLastFourDigits.setVisibility(View.VISIBLE);
            ivCardImage.setVisibility(View.VISIBLE);
        }
        tvTypeOrder.setText(transactionDetail.getInterfacek().getItk_pickup());
        tvPhoneLocal.setText(transactionDetail.getInterfacek().getItk_localTelefono());
                // Reads itk_retiro, while the rest of this method reads itk_pickup. The store
                // phone and its label show only when itk_retiro is exactly "Delivery".
                if (transactionDetail.getInterfacek().getItk_retiro().equals("Delivery")) {
                    tvPhoneLocal.setVisibility(View.VISIBLE);
                    tvPhoneLocalLabel.setVisibility(View.VISIBLE);
                } else {
                    tvPhoneLocal.setVisibility(View.GONE);
                    tvPhoneLocalLabel.setVisibility(View.GONE);
                }
        // Prefixes the country currency from BaseServiceGenerator to the amount formatted by
        // FormatPrice.
        tvTotalPrice.setText(BaseServiceGenerator.getCountryCurrency()+ FormatPrice.formatPrice(String.valueOf(transactionDetail.getInterfacek().getItk_importe())));




        // The warning container is only ever made visible here, never hidden. With an empty or
        // null warning it keeps its layout default.
        String warningState = transactionDetail.getInterfacek().getItk_estadowarning();

        // Mostrar el warningContainer si el estado no está vacío
        if (warningState != null && !warningState.isEmpty()) {
            warningContainer.setVisibility(View.VISIBLE);
        }
        String time = transactionDetail.getInterfacek().getItk_deliveryTime();
        String timeretiro = transactionDetail.getInterfacek().getItk_pickuptime();
        // formatTime turns "yyyy-MM-dd HH:mm:ss" into "HH:mm hs". A time part of 13:45:00 gives
        // "13:45 hs", and an unparsable value gives "".
        timeretiro = formatTime(timeretiro);

        // Written as "Delivery".equals(...) so a null itk_pickup counts as not delivery. The later
        // getItk_pickup().equals checks throw on null instead.
        boolean isDeliveryTime = "Delivery".equals(transactionDetail.getInterfacek().getItk_pickup());
        // Determinar qué hora usar
        String finalTime = isDeliveryTime ? time : timeretiro;

        // Determinar qué progreso de pedido usar
        String activeProgress = isDeliveryTime ? getString(R.string.order_detail_delivery_progress3) : getString(R.string.order_detail_pickup_progress);
        // A null itk_estado throws at the switch. Any state without a case leaves the bars and
        // containers as the layout set them.
        String estado = transactionDetail.getInterfacek().getItk_estado();

        switch(estado) {
            case "Recibido":  // Cuando el estado es "Recibido"
                // The edit link shows only for orders that are not delivery.
                tvEdit.setVisibility(isDeliveryTime ? View.GONE : View.VISIBLE); // Mostrar tvEdit si no es una orden de entrega.
                stateContainer.setVisibility(View.VISIBLE);
                if (transactionDetail.getInterfacek().getItk_pickup().equals("Delivery")) {
                    stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());
                    barReceive.setVisibility(View.GONE);
                    barProgress.setVisibility(View.GONE);
                    barFinish.setVisibility(View.GONE);
                }


                // getRetirementTime sets hoursList before this runs when the store has hours
                // today, so the picker is then filled on every "Recibido" order. It can be opened
                // only through tvEdit, which is hidden for delivery.
                if (hoursList != null) {
                    // Looked up in the root view passed down from onCreateView, because the time
                    // list lives inside the bottom sheet of that layout.
                    RecyclerView recyclerView = VIEW.findViewById(R.id.retirementTimeRecycler);
                    recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                    // filterAndAddHours already builds the list in ascending order, so sorting on
                    // API 24 and later keeps that order.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        hoursList.sort(Comparator.naturalOrder());
                    }
                    // Aquí cambiamos el comportamiento para el estado 'Recibido' en base al tipo de orden
                    if (transactionDetail.getInterfacek().getItk_pickup().equals("Delivery")) {
                        // Comportamiento para orden de tipo 'Delivery'

                        stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());

                    } else {
                        // Comportamiento para otro tipo de orden
                        stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());
                    }
                    RetirementTimeAdapter timeAdapter = new RetirementTimeAdapter(hoursList);
                    // Makes each tap in the list reach onTimeSelected on this fragment.
                    timeAdapter.setOnTimeSelectedListener(this);

                    recyclerView.setAdapter(timeAdapter);
                }

                // This if has no braces, so it controls the next statement. The listener is
                // attached only when tvEdit is visible, that is, only for orders that are not
                // delivery.
                if (tvEdit.getVisibility() == View.VISIBLE)

                tvEdit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Opening shows the apply button, the close button and the sheet together.
                        // The apply and close handlers in onCreateView hide them again.
                        btnApplyretirementTime.setVisibility(View.VISIBLE);
// Mostrar el botón de cerrar
                        closeButtonretirementTime.setVisibility(View.VISIBLE);
// Mostrar el BottomSheet
                        bottomSheet.setVisibility(View.VISIBLE);
                    }
                });

                // Permitir la edición de la hora de retiro en las órdenes de tipo 'Pickup'
                break;

            // This case has no break, so it falls through into "En preparación" and also gets that
            // block's bar backgrounds.
            case "En camino": // Cuando el estado es "En camino"
                stateContainer.setVisibility(View.VISIBLE);

                if (transactionDetail.getInterfacek().getItk_pickup().equals("Delivery")) {
                    stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());
                    barReceive.setVisibility(View.GONE);
                    barProgress.setVisibility(View.GONE);
                    barFinish.setVisibility(View.GONE);
                }else{
                    stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());
                }
                // Continúa con el mismo tratamiento que "En preparación"

            case "En preparación":  // Cuando el estado es "En preparación"
                // For delivery the three bars are hidden, so the background changes below have no
                // visible effect for those orders.
                if (transactionDetail.getInterfacek().getItk_pickup().equals("Delivery")) {
                    stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());
                    barReceive.setVisibility(View.GONE);
                    barProgress.setVisibility(View.GONE);
                    barFinish.setVisibility(View.GONE);
                } else {
                    stateContainer.setVisibility(View.VISIBLE);
                    barReceive.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                    barProgress.setBackgroundResource(R.drawable.border_rounded_4dp_green);

                    stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());
                }
                // These run for both order types after the branch above. The receive bar ends with
                // the green confirm background and the progress bar ends yellow.
                barReceive.setBackgroundResource(R.drawable.background_green_confirm_corner_radius);
                barProgress.setBackgroundResource(R.drawable.background_yellow_corner_radius);

                stateContainer.setVisibility(View.VISIBLE);

                break;

            // Marks receive and progress as done in green and the finish bar yellow as the current
            // step. The title is changed only for delivery.
            case "Finalizado":  // Cuando el estado es "Finalizado"

                barReceive.setBackgroundResource(R.drawable.background_green_confirm_corner_radius);
                barProgress.setBackgroundResource(R.drawable.background_green_confirm_corner_radius);
                if (transactionDetail.getInterfacek().getItk_pickup().equals("Delivery")) {
                    stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());
                }
                barFinish.setBackgroundResource(R.drawable.background_yellow_corner_radius);
                stateContainer.setVisibility(View.VISIBLE);

                break;
            // Delivery shows the completed container with a fixed message and hides both place
            // lines. Pickup shows the store name, the formatted order date and all three bars
            // green.
            case "Entregado":  // Cuando el estado es "Entregado"

                if (transactionDetail.getInterfacek().getItk_pickup().equals("Delivery")) {
                    orderCompleteContainer.setVisibility(View.VISIBLE);
                    tvDate.setText("¡Esperamos que hayas disfrutado \ntu compra!");
                    tvPlace.setVisibility(View.GONE);
                    tvPlace2.setVisibility(View.GONE);
                } else {
                    stateContainer.setVisibility(View.VISIBLE);
                    tvPlace2.setText(transactionDetail.getInterfacek().getItk_localName());
                    String date = transactionDetail.getInterfacek().getItk_Fecha();
                    // formatDateTime gives "d 'de' MMMM  •  HH:mm hs." in the device time zone and
                    // language, or "" if parsing fails.
                    date = formatDateTime(date);
                    stateTitle.setText(transactionDetail.getInterfacek().getItk_estadodescripcion());

                    barReceive.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                    barProgress.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                    barFinish.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                    tvDate.setText(date);
                    tvStateProgress.setBackgroundResource(R.drawable.background_green_corner_radius);
                    tvStateProgress.setTextColor(getResources().getColor(R.color.white));
                }
                tvState.setBackgroundResource(R.drawable.background_green_corner_radius);
                tvState.setTextColor(getResources().getColor(R.color.white));

                break;
            // Only the receive bar is greyed. The other bars keep their layout backgrounds.
            case "Pendiente de pago":  // Cuando el estado es "Pendiente de pago"
                barReceive.setBackgroundResource(R.drawable.background_gray_corner_radius);
                stateContainer.setVisibility(View.VISIBLE);

                break;
        }

        tvLocalDirection.setText(transactionDetail.getInterfacek().getItk_localName());
        // finalTime is the raw delivery time for delivery orders and the formatted pickup time
        // otherwise. The delivery branch below writes the raw delivery time again.
        tvTime.setText(finalTime);
        // The progress text comes from string resources here. For delivery it is replaced by a
        // fixed sentence just below.
        tvMessageTime.setText(activeProgress);



        if (transactionDetail.getInterfacek().getItk_pickup().equals("Delivery")) {
            tvMessageTime.setText("Tu pedido llegará en los próximos");
            tv_direction_text.setText(transactionDetail.getInterfacek().getitk_deliveryaddress());
            tvTime.setText(transactionDetail.getInterfacek().getItk_deliveryTime());
            localAddressState.setVisibility(View.GONE);
            imageView2.setVisibility(View.GONE);

            // Actualizar las propiedades de layout para tvWarningState
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) tvWarningState.getLayoutParams();
            float density = getResources().getDisplayMetrics().density;
            // With density 2.0 this gives 32 px. With density 2.625 it gives 42 px, because the
            // cast drops any fraction.
            int paddingInPixels = (int) (16 * density); // 16 dp convertidos a píxeles con 'density'

            params.setMarginStart(paddingInPixels);
            tvWarningState.setLayoutParams(params);

            // Both branches show the same order-number label, for example "Nro de pedido: #125"
            // when the order number is 125.
            tvNumberOrder.setText("Nro de pedido: #" + transactionDetail.getInterfacek().getItk_customerordernumber());


        } else {
            tvNumberOrder.setText("Nro de pedido: #" + transactionDetail.getInterfacek().getItk_customerordernumber());
            // Pickup orders have no delivery address, so the address text and its view are hidden.
            tv_direction_text.setVisibility(View.GONE);
            direction_text_view.setVisibility(View.GONE);
        }

        localAddressState.setText(transactionDetail.getInterfacek().getItk_localName());

        tvWarningState.setText(transactionDetail.getInterfacek().getItk_estadowarning());
        // Shows the raw state text, such as "Recibido", on the progress badge.
        tvStateProgress.setText(transactionDetail.getInterfacek().getItk_estado());
        // Backslashes in the stored path are turned into URL slashes, so "img\\a.png" becomes
        // "img/a.png" before being joined to the base image URL.
        String imageUrl = BaseServiceGenerator.getBaseEcommerceImageUrl() + transactionDetail.getInterfacek().getItk_paymentDetails().getImageUrl().replace("\\", "/");

        // Glide.with(this) ties the image load to the fragment's lifecycle.
        Glide.with(this)
                .load(imageUrl)
                .into(ivCardImage);
         // Notify the adapter about changes in the data
        adapter.notifyDataSetChanged();
    }
}

    /**
     * Returns the ISO day number, Monday 1 to Sunday 7, matching DayOfWeek.getValue(). Below API
     * 26, where java.time is not available, it returns -1. Both blocks check the same version, so
     * the switch never sees a null currentDay.
     */
    public static  int obtenerNumeroDiaSemana() {
        DayOfWeek currentDay = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            currentDay = LocalDate.now().getDayOfWeek();
        }
        // Keeps -1 when the version check fails. The switch covers every DayOfWeek, so it always
        // replaces this value on API 26 and later.
        int diaSemana = -1;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            switch (currentDay) {
                case MONDAY:
                    diaSemana = 1;
                    break;
                case TUESDAY:
                    diaSemana = 2;
                    break;
                case WEDNESDAY:
                    diaSemana = 3;
                    break;
                case THURSDAY:
                    diaSemana = 4;
                    break;
                case FRIDAY:
                    diaSemana = 5;
                    break;
                case SATURDAY:
                    diaSemana = 6;
                    break;
                case SUNDAY:
                    diaSemana = 7;
                    break;
            }
        }
        return diaSemana;
    }



    /**
     * The second request of the loading chain. Success, error response and failure all end in
     * handleTransactionDetailResponse, so the screen is filled whatever this request answers. The
     * Runnable given to createService does nothing.
     */
    private void getRetirementTime(String id,String day, TransactionDTO transactionDetail,View VIEW) {
        MenuItemClient menuItemClient = ServiceGeneratorLocal.createService(MenuItemClient.class, getActivity(), new Runnable() {
            @Override
            public void run() {
            }
        });
        // Asks for the store's hours for the given day number sent as text, for example "5" on a
        // Friday.
        Call<List<HourDTO>> call = menuItemClient.getRetirementTime(id,day);
        call.enqueue(new Callback<List<HourDTO>>() {
            @Override
            public void onResponse(Call<List<HourDTO>> call, Response<List<HourDTO>> response) {
                if (response.isSuccessful()) {
                    // A successful response with a null body makes the for loop below throw.
                    List<HourDTO> hours = response.body();
                    // The HourDTO entries are never read. Each one only triggers another rebuild
                    // of hoursList, so an empty body (a closed day) leaves hoursList as it was.
                    for (HourDTO farewellHour : hours) {
                      // getHoursBetweenTimes creates the list object, and filterAndAddHours right
                      // after clears and refills it. That is why a non-null list must exist before
                      // filterAndAddHours runs.
                      hoursList = getHoursBetweenTimes("07:00", "23:59");
                        filterAndAddHours();
                        for (LocalTime hour : hoursList) {
                            System.out.println(hour.toString());
                        }
                    }
                } else {
                    System.out.println("Error: " + response.message());
                }
                // Called after the hours are processed, so hoursList is already set when the
                // "Recibido" case checks it.
                handleTransactionDetailResponse(transactionDetail,VIEW);
            }

            @Override
            public void onFailure(Call<List<HourDTO>> call, Throwable t) {
                System.out.println("Error: " + t.getMessage());
                handleTransactionDetailResponse(transactionDetail,VIEW);
            }
        });
    }

    /**
     * Builds times from `from` to `to` in 5-minute steps, including `to` when a step lands on it.
     * Both strings must parse as LocalTime, or parse throws.
     */
    private List<LocalTime> getHoursBetweenTimes(String from, String to) {
        List<LocalTime> timeList = new ArrayList<>();

        // Parsea las horas desde y hasta como LocalTime
        LocalTime startTime = LocalTime.parse(from);
        LocalTime endTime = LocalTime.parse(to);

        // Añade todas las horas entre las dos al timeList
        while (startTime.isBefore(endTime) || startTime.equals(endTime)) {
            timeList.add(startTime);

            // Caso especial: al llegar a 00:00 se detiene para no dar la vuelta al día
            if (startTime.equals(LocalTime.MIDNIGHT)) {
                break;
            }
            startTime = startTime.plusMinutes(5);
        }

        return timeList;
    }

    /**
     * Sets hoursList to the slots from the current time plus 5 minutes, rounded up to a multiple
     * of 5, through 23:55. For example, at 14:32 the sum is 14:37, which rounds up to 14:40, so
     * the list runs 14:40, 14:45, ... 23:55.
     */
    private void filterAndAddHours() {
        // Obtén la hora actual y suma 5 minutos
        LocalTime now = LocalTime.now().plusMinutes(5);

        // Ajusta los minutos al próximo intervalo de 5 minutos
        int minutes = (int) Math.ceil(now.getMinute() / 5.0) * 5;

        // Ajusta la hora si es necesario (caso en que minutes >= 60)
        if (minutes >= 60) {
            now = now.plusHours(minutes / 60);
            minutes = minutes % 60;
        }

        // Crea una nueva instancia de LocalTime con los minutos ajustados
        now = LocalTime.of(now.getHour(), minutes);

        // Crea una nueva instancia de LocalTime para medianoche
        LocalTime midnight = LocalTime.MIDNIGHT; // 00:00

        List<LocalTime> filteredHours = new ArrayList<>();

        // Each value sits on a 5-minute mark, so repeated steps reach 00:00 exactly and the loop
        // ends after 23:55.
        while (!now.equals(midnight)) {
            filteredHours.add(now);
            now = now.plusMinutes(5);
        }

        hoursList.clear(); // Clear the original list to prevent stale data
        hoursList.addAll(filteredHours); // Add the new filtered data
    }
    /**
     * Sends the chosen pickup time for orderId. An error response or a failure restores the time
     * shown before, while a success only logs the body.
     */
    private void postEditTime(String time, CharSequence shownTime) {
        OrdersClient ordersClient = ServiceGeneratorLocal.createService(OrdersClient.class, getActivity(), new Runnable() {
            @Override
            public void run() {
            }
        });

        JsonObject jsonBody = new JsonObject();
        // Builds a body such as {"time":"14:40"}.
        jsonBody.addProperty("time", time);
        Call<String> call = ordersClient.postTime(jsonBody, orderId,authToken);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    String responses = response.body();
                    System.out.println("response: " + responses);

                } else {
                    System.out.println("Error: " + response.message());
                    tvTime.setText(shownTime);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                System.out.println("Error: " + t.getMessage());
                tvTime.setText(shownTime);
            }
        });
    }


    /**
     * Only ParseException is caught. A null input makes parse throw NullPointerException, which
     * escapes to the caller.
     */
    private String formatTime(String originalTime) {
        try {
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date originalDate = originalFormat.parse(originalTime);
            // The quotes make "hs" literal text, so 13:45:00 prints as "13:45 hs".
            SimpleDateFormat newFormat = new SimpleDateFormat("HH:mm 'hs'", Locale.getDefault());
            return newFormat.format(originalDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Reached only after a parse failure, which leaves the pickup time blank on screen.
        return "";
    }


    /**
     * Expects ISO text with milliseconds and a trailing Z. A stamp at 17:05 UTC shows as "14:05
     * hs." on a device three hours behind UTC, with the month name in the device language.
     */
    private String formatDateTime(String dateTime) {
        try {
            // Parse the date and time string
            SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // The Z marks UTC; the day and time are shown in the device's time zone.
            originalFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date originalDate = originalFormat.parse(dateTime);

            // Format the day and month as "d 'de' MMMM"
            SimpleDateFormat dayMonthFormat = new SimpleDateFormat("d 'de' MMMM", Locale.getDefault());
            String dayMonth = dayMonthFormat.format(originalDate);

            // Format the time as "HH:mm 'hs.'"
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm 'hs.'", Locale.getDefault());
            String timePart = timeFormat.format(originalDate);

            // Combine the day/month and time parts
            return dayMonth + "  •  " + timePart;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    @Override
    public void onTimeSelected(LocalTime selectedTime) {
        this.selectedTime = selectedTime;
    }
}
