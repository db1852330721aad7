/*
 * Shows one order's details and keeps them current by polling: a Handler runnable fetches the
 * order as soon as the screen is created and then every 60 seconds until onDestroy. Each poll
 * reads the token and order id, fetches the transaction, and then asks for the store's pickup
 * hours for today's weekday number. Only after that second call answers or fails does it redraw
 * the views from the transaction. The hours are kept in a shared field, and for pickup orders in
 * the "Recibido" state they feed the time picker in the bottom sheet. A picked time goes through
 * onTimeSelected, and the apply button shows it and posts it to the server.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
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
 * Registered as the hours adapter's listener on each render, so a tap on a row in the sheet lands
 * in onTimeSelected.
 */
public class DetailOrderActivity extends AppCompatActivity implements RetirementTimeAdapter.OnTimeSelectedListener {
    private TextView localAddressState;
    private ImageView imageView2;
    private TextView barReceive;
    private TextView barFinish;
    private TextView barProgress;
    private RecyclerView rvItems;
    private TextView tvTotalPrice;
    private TextView tvLastFourDigits;
    private ImageView ivCardImage;
    private TextView tvCardType;
    private TextView tvTypeOrder;
    private TextView tvPlace;
    private TextView tvPlace2;
    private TextView tv_direction_text;
    private TextView tvDate;
    Button btnApplyretirementTime;
    private ImageView closeButtonretirementTime;
    /**
     * Null until a row is picked. Nothing resets it, so it survives polls and closing the sheet.
     */
    private LocalTime selectedTime;

    private BottomSheetBehavior<View> bottomSheetBehavior;
    private View bottomSheet;
    private TextView tvLocalDirection;
    private TextView tvPhoneLocal;
    private TextView tvPhoneLocalLabel;
    private TextView direction_text_view;
    private TextView tvNumberOrder;
    private TextView tvWarningState;
    private TextView tvStateProgress;
    private TextView tvState;
    private TextView tvTime;

    private TextView tvEdit;
    private TextView stateTitle;
    private TextView tvMessageTime;

    private LinearLayout orderCompleteContainer;
    private LinearLayout stateContainer;
    private LinearLayout warningContainer;
    private String authToken;
    private String orderId;
    /**
     * The no-argument constructor binds it to the looper of the thread that creates the Activity,
     * which is the main thread, so the polling runs on the UI thread.
     */
    private Handler mHandler = new Handler();
    /**
     * Reposts itself whether or not the fetch succeeds, because the network call is only enqueued
     * here; the chain ends only when onDestroy removes it.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            // Fetch order detail from server
            fetchOrderDetail();

            // Repeat this method every 60 seconds
            mHandler.postDelayed(this, 60000);
        }
    };

    /**
     * Written by getRetirementTime and read by handleTransactionDetailResponse. It stays null
     * until an hours answer with at least one element arrives, and it keeps its last value when a
     * later hours call fails.
     */
    List<LocalTime> hoursList;
    String localId;
    /**
     * Only records the choice. Nothing is shown or sent until the apply button is pressed.
     */
    @Override
    public void onTimeSelected(LocalTime time) {
        // Aquí obtenemos la hora seleccionada del RetirementTimeAdapter
        selectedTime = time;
    }
    /**
     * Binds the views, sets up the hidden time sheet and its two buttons, then starts polling.
     * Every view that depends on the order is filled later by handleTransactionDetailResponse.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_order);

        View backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        //Edit TIME
        tvEdit = findViewById(R.id.tv_edit);
        tvTime = findViewById(R.id.tv_time);
        imageView2 = findViewById(R.id.imageView2);
        tvMessageTime = findViewById(R.id.tv_message_time);
        localAddressState = findViewById(R.id.local_address_state);
        barReceive = findViewById(R.id.bar_receive);
        barProgress = findViewById(R.id.bar_in_progress);
        barFinish = findViewById(R.id.bar_finish);
        barFinish = findViewById(R.id.bar_finish);
        direction_text_view = findViewById(R.id.direction_text_view);
        tvWarningState = findViewById(R.id.tv_warning_state);
        tvStateProgress = findViewById(R.id.tv_state_progress);
        stateTitle = findViewById(R.id.name_person_order_confirm_order);
        orderCompleteContainer =findViewById(R.id.information_order_complete);
        stateContainer =findViewById(R.id.information_order);
        warningContainer =findViewById(R.id.warning_container);
        tvDate = findViewById(R.id.tv_date);
        tvPlace = findViewById(R.id.tv_place);
        tvPlace2 = findViewById(R.id.tv_place2);
        tv_direction_text = findViewById(R.id.tv_direction_text);
        tvLastFourDigits = findViewById(R.id.tv_last_four);
        tvCardType = findViewById(R.id.tv_card_type);
        tvTypeOrder = findViewById(R.id.tv_type_order);
        tvLocalDirection = findViewById(R.id.tv_local_direction);
        tvPhoneLocal = findViewById(R.id.tv_phone_local);
        tvPhoneLocalLabel = findViewById(R.id.tv_phone_local_label);
        tvTotalPrice = findViewById(R.id.tv_total_price);
        rvItems = findViewById(R.id.rv_items);
        ivCardImage = findViewById(R.id.iv_card);
        tvState = findViewById(R.id.tv_state);
        tvNumberOrder = findViewById(R.id.tv_number_order);

        // Inicializar el BottomSheet
        bottomSheet = findViewById(R.id.retirementTimeLinear);
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        bottomSheetBehavior.setPeekHeight(-1);
        bottomSheetBehavior.setHideable(false);
        bottomSheetBehavior.setSkipCollapsed(true);
        // The sheet starts invisible. The edit link and the two buttons below toggle its View
        // visibility rather than changing the behaviour's state.
        bottomSheet.setVisibility(View.INVISIBLE);




        btnApplyretirementTime = findViewById(R.id.btnApplyretirementTime);
        closeButtonretirementTime = findViewById(R.id.closeButtonretirementTime);
        closeButtonretirementTime.setVisibility(View.INVISIBLE);
        // Hides the sheet and the apply button but keeps selectedTime, so opening the sheet again
        // and applying without a new pick resends the earlier choice.
        closeButtonretirementTime.setOnClickListener(v -> {
            btnApplyretirementTime.setVisibility(View.INVISIBLE);
            invisiblecloseButtonretirementTime();
        });
        btnApplyretirementTime.setVisibility(View.INVISIBLE);

        // Configurar el botón de aplicar para obtener la hora seleccionada
        btnApplyretirementTime.setOnClickListener(v -> {
            if (selectedTime != null) {
                tvTime.setText(selectedTime.toString());
            }
            Log.d("ASD", "El n\u00famero del d\u00eda de la semana actual es: " + selectedTime);
            if (selectedTime != null) {
                postEditTime(selectedTime.toString());
            }

            // Cerrar el BottomSheet
            bottomSheet.setVisibility(View.INVISIBLE);
            btnApplyretirementTime.setVisibility(View.INVISIBLE);
        });

        // A zero delay queues the first fetch on the message loop to run after onCreate returns,
        // rather than calling it inline.
        mHandler.postDelayed(mRunnable, 0);
    }

    /**
     * Runs at the start of every poll, so a token saved in the meantime is picked up. A missing
     * token falls back to the empty string, and a missing extra leaves orderId null.
     */
    private void getUserData() {
        SharedPreferences preferences = getSharedPreferences("login_credentials", MODE_PRIVATE);
        authToken = preferences.getString("token", "");
        orderId = getIntent().getStringExtra("orderId");
    }

    private void invisiblecloseButtonretirementTime() {
        bottomSheet.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Remove the callbacks to prevent the handler from running again
        mHandler.removeCallbacks(mRunnable);
    }

    /**
     * First of two chained calls. It renders nothing itself and passes the transaction to
     * getRetirementTime, which renders once the hours request settles. Failures are dropped, and
     * the next scheduled poll acts as the retry.
     */
    private void fetchOrderDetail() {
        getUserData();
        OrdersClient ordersClient = ServiceGeneratorLocal.createService(OrdersClient.class, this, null);
        Call<TransactionDTO> call = ordersClient.getTransactionDetail(orderId, "Bearer " + authToken);
        call.enqueue(new Callback<TransactionDTO>() {
            @Override
            public void onResponse(Call<TransactionDTO> call, Response<TransactionDTO> response) {
                if (response.isSuccessful()) {
                    TransactionDTO data = response.body();
                     // Weekday from 1 (Monday) to 7 (Sunday), sent as a string: "3" on a
                     // Wednesday, or "-1" below API 26.
                     int PrimerDiaSemana = obtenerNumeroDiaSemana();
                        // The store id for the hours lookup comes from the transaction itself.
                        getRetirementTime(data.getInterfacek().getItk_localId(), "" + PrimerDiaSemana, data);
                }
            }

            @Override
            public void onFailure(Call<TransactionDTO> call, Throwable t) {
            }
        });
    }

    /**
     * Rebuilds the whole screen from the DTO on every poll; a null DTO, or an answer that comes
     * after the Activity is destroyed, does nothing. State views are only switched on in the
     * branches below; none of them is hidden again on a later poll.
     */
    private void handleTransactionDetailResponse(TransactionDTO transactionDTO) {
        if (transactionDTO != null && !isDestroyed()) {
            List<InterfacekdDTO> listItems = transactionDTO.getInterfacek().getInterfacekd();
            // A new adapter and layout manager are attached on every poll, so the item list is
            // rebuilt from scratch each minute.
            ItemTotalOrdersAdapter adapter = new ItemTotalOrdersAdapter(this, listItems);
            rvItems.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            rvItems.setLayoutManager(layoutManager);
            boolean isDelivery = "Delivery".equals(transactionDTO.getInterfacek().getItk_pickup());

            tvCardType.setText(transactionDTO.getInterfacek().getItk_paymentDetails().getName());

            tvLastFourDigits.setText("****" + transactionDTO.getInterfacek().getItk_paymentDetails().getLast_four_digits());

            // Hides the card digits and image for the "MERCADO PAGO" name and for the three listed
            // payment forms. The switch relabels only those three forms, so a "MERCADO PAGO"
            // payment under any other form keeps the name set above.
            if(transactionDTO.getInterfacek().getItk_paymentDetails().getName().equals("MERCADO PAGO")|| transactionDTO.getInterfacek().getItk_formapago().equals("DOMICILIO_TARJETA")|| transactionDTO.getInterfacek().getItk_formapago().equals("DOMICILIO_EFECTIVO")|| transactionDTO.getInterfacek().getItk_formapago().equals("BANCARD")){
                tvLastFourDigits.setVisibility(View.GONE);
                ivCardImage.setVisibility(View.GONE);
                switch (transactionDTO.getInterfacek().getItk_formapago()) {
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

            } else{
                tvLastFourDigits.setVisibility(View.VISIBLE);
                ivCardImage.setVisibility(View.VISIBLE);
            }

            tvTypeOrder.setText(transactionDTO.getInterfacek().getItk_pickup());
            tvPhoneLocal.setText(transactionDTO.getInterfacek().getItk_localTelefono());

            // Phone visibility is driven by itk_retiro, not by the itk_pickup field behind
            // isDelivery.
            if (transactionDTO.getInterfacek().getItk_retiro().equals("Delivery")) {
                tvPhoneLocal.setVisibility(View.VISIBLE);
                tvPhoneLocalLabel.setVisibility(View.VISIBLE);
            } else {
                tvPhoneLocal.setVisibility(View.GONE);
                tvPhoneLocalLabel.setVisibility(View.GONE);
            }

            // The amount is formatted as text and then prefixed with the currency string from
            // BaseServiceGenerator, with no space between them.
            String formattedPrice = FormatPrice.formatPrice(String.valueOf(transactionDTO.getInterfacek().getItk_importe()));
            tvTotalPrice.setText(BaseServiceGenerator.getCountryCurrency()+formattedPrice);
            tvNumberOrder.setText("Nro de pedido: #"+transactionDTO.getInterfacek().getItk_customerordernumber());
            String itkEstadoWarning = transactionDTO.getInterfacek().getItk_estadowarning();
            // The container is made visible only for a non-empty warning. Its text is set near the
            // end of the method in every case.
            if (itkEstadoWarning != null && !itkEstadoWarning.isEmpty()) {
                warningContainer.setVisibility(View.VISIBLE);
            }

            String itkDeliveryTime = transactionDTO.getInterfacek().getItk_deliveryTime();
            // Turns a "yyyy-MM-dd HH:mm:ss" value whose time part is 13:45:00 into "13:45 hs". An
            // unparsable value gives an empty string.
            String itkPickupTime = formatTime(transactionDTO.getInterfacek().getItk_pickuptime());
            String messageTime = isDelivery ? getString(R.string.order_detail_delivery_progress3) : getString(R.string.order_detail_pickup_progress);

            // Only the pickup branch after the switch uses this value. The delivery branch reads
            // itk_deliveryTime again directly.
            String displayTime = isDelivery ? itkDeliveryTime : itkPickupTime;

            // A state that matches none of these cases changes none of the views the cases touch,
            // so they keep whatever a previous poll or the layout set.
            switch (transactionDTO.getInterfacek().getItk_estado()) {
                //edit time
                case "Recibido":
                    // The edit link is offered only for pickup orders.
                    if (isDelivery) {
                        tvEdit.setVisibility(View.GONE);
                    } else {
                        tvEdit.setVisibility(View.VISIBLE);
                    }
                    stateContainer.setVisibility(View.VISIBLE);
                    if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")){
                        stateTitle.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                        barReceive.setVisibility(View.GONE);
                        barProgress.setVisibility(View.GONE);
                        barFinish.setVisibility(View.GONE);
                    }
                    // With hoursList still null, the sheet's list is left without an adapter.
                    if (hoursList != null) {
                        RecyclerView recyclerView = findViewById(R.id.retirementTimeRecycler);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getBaseContext()));
                        // Sorting runs only on API 24 and up. Below that the list keeps the
                        // ascending order that filterAndAddHours already produces.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                            hoursList.sort(Comparator.naturalOrder());
                        }
                        RetirementTimeAdapter adapter2 = new RetirementTimeAdapter(hoursList);
                        adapter2.setOnTimeSelectedListener(this);
                        recyclerView.setAdapter(adapter2);
                    }
                    // The click listener is attached only while the link is visible, so a delivery
                    // order's hidden link gets none.
                    if (tvEdit.getVisibility() == View.VISIBLE) {
                        tvEdit.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                btnApplyretirementTime.setVisibility(View.VISIBLE);
                                closeButtonretirementTime.setVisibility(View.VISIBLE);
                                bottomSheet.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                    break;
                // Delivery orders show the completion panel with a closing message. Pickup orders
                // show the store name, the formatted itk_Fecha and three green bars. Both turn the
                // state badge green with white text.
                case "Entregado":
                    if (isDelivery) {
                        orderCompleteContainer.setVisibility(View.VISIBLE);
                        tvDate.setText("\u00a1Esperamos que hayas disfrutado \ntu compra!");
                        tvPlace.setVisibility(View.GONE);
                        tvPlace2.setVisibility(View.GONE);
                    } else {
                        stateContainer.setVisibility(View.VISIBLE);
                        tvPlace2.setText(transactionDTO.getInterfacek().getItk_localName());
                        String itkFecha = transactionDTO.getInterfacek().getItk_Fecha();
                        String formattedDateTime = formatDateTime(itkFecha);
                        stateTitle.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                        barReceive.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        barProgress.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        barFinish.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        tvDate.setText(formattedDateTime);
                        tvStateProgress.setBackgroundResource(R.drawable.background_green_corner_radius);
                        tvStateProgress.setTextColor(getResources().getColor(R.color.white));
                    }
                    tvState.setBackgroundResource(R.drawable.background_green_corner_radius);
                    tvState.setTextColor(getResources().getColor(R.color.white));
                    break;

                // The bar backgrounds are set for delivery orders too, even though the bars were
                // hidden just above.
                case "Finalizado":
                    if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                        barReceive.setVisibility(View.GONE);
                        barProgress.setVisibility(View.GONE);
                        barFinish.setVisibility(View.GONE);
                        stateTitle.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                    }
                    barReceive.setBackgroundResource(R.drawable.background_green_confirm_corner_radius);
                    barProgress.setBackgroundResource(R.drawable.background_green_confirm_corner_radius);
                    barFinish.setBackgroundResource(R.drawable.background_yellow_corner_radius);

                    stateContainer.setVisibility(View.VISIBLE);
                    break;

                // Only the first bar changes, to gray. No title is set in this case; for pickup
                // orders it is set after the switch.
                case "Pendiente de pago":
                    barReceive.setBackgroundResource(R.drawable.background_gray_corner_radius);
                    stateContainer.setVisibility(View.VISIBLE);
                    break;

                // Both branches set the title. Only delivery orders also hide the three bars.
                case "En camino":
                    stateContainer.setVisibility(View.VISIBLE);
                    if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                        stateTitle.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                        barReceive.setVisibility(View.GONE);
                        barProgress.setVisibility(View.GONE);
                        barFinish.setVisibility(View.GONE);
                    }else {
                        stateTitle.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                    }
                    break;

                case "En preparaci\u00f3n":
                    if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                        stateTitle.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                        barReceive.setVisibility(View.GONE);
                        barProgress.setVisibility(View.GONE);
                        barFinish.setVisibility(View.GONE);
                    }else {
                        stateContainer.setVisibility(View.VISIBLE);
                        barReceive.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        barProgress.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        stateTitle.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                    }
                    // These two lines run for both order kinds and replace the backgrounds set in
                    // the pickup branch above.
                    barReceive.setBackgroundResource(R.drawable.background_green_confirm_corner_radius);
                    barProgress.setBackgroundResource(R.drawable.background_yellow_corner_radius);

                    stateContainer.setVisibility(View.VISIBLE);
                    break;
            }
            // After the switch, the layout is split by order kind: delivery shows the arrival
            // message and address, while pickup shows the store name and the pickup or delivery
            // time chosen earlier.
            if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                tvMessageTime.setText("Tu pedido llegar\u00e1 en los pr\u00f3ximos");
                tvTime.setText(transactionDTO.getInterfacek().getItk_deliveryTime());
                localAddressState.setVisibility(View.GONE);
                imageView2.setVisibility(View.GONE);
                // Ajustar el margen de inicio del aviso de estado a 16dp
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) tvWarningState.getLayoutParams();
                // Converts 16 dp to pixels for the screen density, e.g. 48 px at density 3.0. The
                // cast drops any fraction.
                int dpTo4 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
                layoutParams.setMarginStart(dpTo4);
                tvWarningState.setLayoutParams(layoutParams);
                // Dirección de entrega para Delivery
                tv_direction_text.setText(transactionDTO.getInterfacek().getitk_deliveryaddress());
            } else {
                // Replaces the customer order number set earlier with the order id from the
                // Intent, so pickup orders show that id instead.
                tvNumberOrder.setText("Nro de orden: #"+orderId);
                tvMessageTime.setText(messageTime);
                tvTime.setText(displayTime);
                tv_direction_text.setVisibility(View.GONE);
                direction_text_view.setVisibility(View.GONE);
                // Nombre del local para otros tipos de pedido
                localAddressState.setText(transactionDTO.getInterfacek().getItk_localName());
            }

            tvWarningState.setText(transactionDTO.getInterfacek().getItk_estadowarning());
            tvStateProgress.setText(transactionDTO.getInterfacek().getItk_estado());

            // Runs after the switch, so for pickup orders this title overrides any title a state
            // case set.
            if (!transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                stateTitle.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
            }
            // Backslashes in the stored image path become forward slashes, e.g. a\b.png becomes
            // a/b.png, before it is appended to the base image URL. Glide loads it even when
            // ivCardImage was hidden above.
            String imageUrl = BaseServiceGenerator.getBaseEcommerceImageUrl()+transactionDTO.getInterfacek().getItk_paymentDetails().getImageUrl().replace("\\", "/");
            Glide.with(this)
                    .load(imageUrl)
                    .into(ivCardImage);

            // Notificar al adaptador que los datos han cambiado
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Uses the same numbering as DayOfWeek.getValue. The default branch cannot be reached because
     * the switch lists all seven days, so -1 comes only from devices below API 26, which lack
     * java.time.
     */
    public static int obtenerNumeroDiaSemana() {
        int numeroDiaSemana = -1;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LocalDate hoy = LocalDate.now();
            DayOfWeek dayOfWeek = hoy.getDayOfWeek();

            switch (dayOfWeek) {
                case MONDAY:
                    numeroDiaSemana = 1;
                    break;
                case TUESDAY:
                    numeroDiaSemana = 2;
                    break;
                case WEDNESDAY:
                    numeroDiaSemana = 3;
                    break;
                case THURSDAY:
                    numeroDiaSemana = 4;
                    break;
                case FRIDAY:
                    numeroDiaSemana = 5;
                    break;
                case SATURDAY:
                    numeroDiaSemana = 6;
                    break;
                case SUNDAY:
                    numeroDiaSemana = 7;
                    break;
                default:
                    numeroDiaSemana = -1; // No debería ocurrir
                    break;
            }
        }

        return numeroDiaSemana;
    }

    /**
     * Each pass of the loop rebuilds hoursList from the fixed range and the clock. The HourDTO
     * fields are not read, and an empty body leaves hoursList as it was. The order is rendered
     * once, whatever this call answers.
     */
    private void getRetirementTime(String localId, String day, TransactionDTO transactionDetail) {
        // Creating the service
        MenuItemClient client = ServiceGeneratorLocal.createService(MenuItemClient.class, this, new Runnable() {
            @Override
            public void run() {
            }
        });

        Call<List<HourDTO>> call = client.getRetirementTime(localId, day);

        call.enqueue(new Callback<List<HourDTO>>() {
            @Override
            public void onResponse(Call<List<HourDTO>> call, Response<List<HourDTO>> response) {
                if (response.isSuccessful()) {
                    List<HourDTO> fetchedPrices = response.body();

                    // Each element triggers the same rebuild, so the final list depends on the
                    // clock, not on how many elements came back. An empty list skips the loop
                    // entirely.
                    for (HourDTO price2 : fetchedPrices) {
                        // Se obtiene el listado de horas desde una hora específica hasta una hora específica
                        hoursList = getHoursBetweenTimes("07:00", "23:59");

                        // Clears the range built just above and refills the same list object with
                        // times from now until midnight.
                        filterAndAddHours();

                        // Se imprime las horas
                        for (LocalTime time : hoursList) {
                            System.out.println(time.toString());
                        }
                    }

                } else {
                    System.out.println("Error: " + response.message());

                }
                // Renders here on success or an HTTP error, and in onFailure on a network failure,
                // so the screen refreshes whatever the hours call does.
                handleTransactionDetailResponse(transactionDetail);
            }

            @Override
            public void onFailure(Call<List<HourDTO>> call, Throwable t) {
                System.out.println("Error: " + t.getMessage());
                handleTransactionDetailResponse(transactionDetail);
            }
        });
    }

    /**
     * Sends a body such as {"time": "15:05"} with the orderId and authToken read by getUserData on
     * the latest poll. The answer is only logged, and the screen learns the saved time on the next
     * poll.
     */
    private void postEditTime(String retirementTime) {
        // Creating the service
        OrdersClient client = ServiceGeneratorLocal.createService(OrdersClient.class, this, new Runnable() {
            @Override
            public void run() {
            }
        });
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("time", retirementTime);

        Call<String> call = client.postTime(jsonObject, orderId, authToken);
        call.enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {

                    System.out.println("response: " + response.body());
                    System.out.println("response: " + response.message());

                } else {
                    System.out.println("response: " + response.body());
                    System.out.println("response: " + response.message());
                    System.out.println("Error: " + response.message());

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                System.out.println("Error: " + t.getMessage());
            }
        });
    }


    /**
     * Steps in 5-minute increments and includes both ends. For "07:00" to "23:59" it yields 07:00,
     * 07:05 … 23:55.
     */
    private List<LocalTime> getHoursBetweenTimes(String startTimeStr, String endTimeStr) {
        List<LocalTime> hoursList = new ArrayList<>();
        LocalTime startTime = LocalTime.parse(startTimeStr); // Formato de hora esperado: "HH:mm"
        LocalTime endTime = LocalTime.parse(endTimeStr);

        // Bucle para agregar cada cinco minutos al listado
        while (startTime.isBefore(endTime) || startTime.equals(endTime)) {

            hoursList.add(startTime);

            // Evitar bucle infinito al llegar a las 00:00
            if (startTime.equals(LocalTime.MIDNIGHT)) {
                break;
            }

            // Incrementar en cinco minutos para la siguiente iteración
            startTime = startTime.plusMinutes(5);
        }

        return hoursList;
    }

    /**
     * Example: at 14:52 the clock plus 5 is 14:57. 57/5 = 11.4 rounds up to 12, giving 60 minutes,
     * which carries to 15:00, so the list runs 15:00, 15:05 … 23:55.
     */
    private void filterAndAddHours() {
        LocalTime currentTime = LocalTime.now().plusMinutes(5);

        // Redondear al siguiente intervalo de 5 minutos
        int minutes = currentTime.getMinute();
        int roundedMinutes = (int) Math.ceil(minutes / 5.0) * 5;

        // Rounding reaches 60 only when the minute is above 55, and the carry is always one hour.
        // plusHours wraps past midnight as LocalTime does.
        if (roundedMinutes >= 60) {
            int hoursToAdd = roundedMinutes / 60;
            roundedMinutes = roundedMinutes % 60;
            currentTime = currentTime.plusHours(hoursToAdd);
        }

        LocalTime limitedTime = LocalTime.of(currentTime.getHour(), roundedMinutes);
        LocalTime endTime = LocalTime.MIDNIGHT;

        List<LocalTime> filteredHours = new ArrayList<>();

        // The loop stops when the times reach midnight, so the last entry is 23:55. If the rounded
        // start is exactly 00:00 (clock at 23:52 gives 23:57, rounded to 00:00), the list is
        // empty.
        while (!limitedTime.equals(endTime)) {
            filteredHours.add(limitedTime);
            limitedTime = limitedTime.plusMinutes(5);
        }

        // Actualizar la lista hoursList con las horas filtradas
        hoursList.clear();
        hoursList.addAll(filteredHours);
    }


    private String formatTime(String itkPickupTime) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = inputFormat.parse(itkPickupTime);

            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm 'hs'", Locale.getDefault());
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Catches every exception, including a null input, and returns an empty string for any of
     * them.
     */
    private String formatDateTime(String dateTimeString) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
            // The Z marks UTC; the day and time are shown in the device's time zone.
            inputFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date date = inputFormat.parse(dateTimeString);

            SimpleDateFormat dateFormat = new SimpleDateFormat("d 'de' MMMM", Locale.getDefault());
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm 'hs.'", Locale.getDefault());

            String formattedDate = dateFormat.format(date);
            String formattedTime = timeFormat.format(date);

            // Joins the day number with "de" and the full month name in the device locale, then a
            // bullet between double spaces, then the time with "hs.", e.g. "… • 13:45 hs.".
            return formattedDate + "  \u2022  " + formattedTime;
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }
}
