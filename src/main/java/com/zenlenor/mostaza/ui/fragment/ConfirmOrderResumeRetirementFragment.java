/*
 * Loads one order by its id from the orders service and fills a summary screen with its status,
 * payment, timing, place and line items. newInstance stores the id in the arguments, and
 * onCreateView inflates the layout. initView then binds the views, clears the saved cart, sets the
 * header and the two links back to Home, and starts the request. Order data reaches the views only
 * through the Retrofit callback. That callback branches on the status text and on two separate
 * pickup fields, so one response can set a view twice, and the later write wins.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.InterfacekdDTO;
import com.zenlenor.mostaza.dto.TransactionDTO;
import com.zenlenor.mostaza.dto.TransactionDetailDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.OrdersClient;
import com.zenlenor.mostaza.ui.adapter.CombosSuccessAdapter;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the summary of one order fetched by id. The content stays hidden behind a loader until an
 * answer arrives, and only a successful one fills it in.
 */
public class ConfirmOrderResumeRetirementFragment extends Fragment {

    /**
     * View references bound in initView. The request callback reads them, and Retrofit on Android
     * delivers that callback on the main thread after initView has returned, so views bound after
     * the fetch call are already set when it runs.
     */
    Button button_delivery;
    Button bar_in_progres;
    Button bar_finish;
    Button bar_recive;
    RecyclerView recyclerDeteailOrder;
    TextView textNumberOrder_confirm;
    TextView textOrderSend;
    TextView phone_number_person_order;
    TextView name_person_order_confirm_order;
    TextView number_of_order_retirment;
    TextView local_addres_succes_retirement;
    TextView minutes_succes;
    ImageView imageView2;
    TextView cardNumber_confirm_method_succes;
    TextView totalPrice_resume_confirmation;
    TextView typeOrderGet_succes, directionDeliveryGet_succes;
    ProgressBar loader_total_orders_resume;
    ScrollView scroll_content;
    TextView phoneSucursalGet,phoneSucursalGetText, sucursalGet, directionDeliveryGetText;



    /**
     * Factory for this screen: the id is kept in the arguments Bundle under "orderId", which
     * initView reads, and arguments are restored with the fragment when it is recreated. Creating
     * the fragment any other way leaves getArguments() null, and initView would fail on it.
     */
    public static ConfirmOrderResumeRetirementFragment newInstance(String orderId) {
        ConfirmOrderResumeRetirementFragment fragment = new ConfirmOrderResumeRetirementFragment();
        Bundle args = new Bundle();
        args.putString("orderId", orderId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates without attaching (false) so the fragment manager adds the view itself; all
        // further setup happens in initView.
        View view = inflater.inflate(R.layout.fragment_confirm_order_resumen_retirement_in_local, container, false);
        initView(view);
        return view;
    }

    public void initView(View view) {
        // A missing key yields an empty id, which is still sent to the service and shown in the
        // header.
        String orderId = getArguments().getString("orderId", "");
        recyclerDeteailOrder = view.findViewById(R.id.recyclerDeteailOrder);
        textNumberOrder_confirm = view.findViewById(R.id.textNumberOrder_confirm);
        textOrderSend = view.findViewById(R.id.textOrderSend);
        loader_total_orders_resume = view.findViewById(R.id.loader_total_orders_resume);
        // Loader shown and content hidden until an answer arrives. Only a successful one fills the
        // content in; an error or a failed request shows the layout's defaults and its close links.
        loader_total_orders_resume.setVisibility(View.VISIBLE);
        scroll_content = view.findViewById(R.id.scroll_content);
        // INVISIBLE rather than GONE keeps the scroll area's space in the layout while the loader
        // is shown.
        scroll_content.setVisibility(View.INVISIBLE);
        phone_number_person_order = view.findViewById(R.id.phone_number_person_order);
        name_person_order_confirm_order = view.findViewById(R.id.name_person_order_confirm_order);
        number_of_order_retirment = view.findViewById(R.id.number_of_order_retirment);
        local_addres_succes_retirement = view.findViewById(R.id.local_addres_succes_retirement);
        minutes_succes = view.findViewById(R.id.minutes_succes);
        imageView2 = view.findViewById(R.id.imageView2);
        cardNumber_confirm_method_succes = view.findViewById(R.id.cardNumber_confirm_method_succes);
        button_delivery = view.findViewById(R.id.button_delivery);
        bar_in_progres = view.findViewById(R.id.bar_in_progres);
        bar_finish = view.findViewById(R.id.bar_finish);
        bar_recive = view.findViewById(R.id.bar_recive);
        totalPrice_resume_confirmation = view.findViewById(R.id.totalPrice_resume_confirmation);

        // A paid order leaves the cart empty, however this screen is left.
        requireContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE).edit().clear().apply();

        // Obtén las transacciones
        fetchTransactions(orderId);

        // Both exits return to Home; this link also clears the cart preferences again before
        // leaving.
        TextView goToHomeFromResume = view.findViewById(R.id.goToHomeFromResume);

        typeOrderGet_succes = view.findViewById(R.id.typeOrderGet_succes);
        directionDeliveryGet_succes = view.findViewById(R.id.directionDeliveryGet_succes);

        ImageView closeButton = view.findViewById(R.id.closeButtonConfirmOrderResume);

        phoneSucursalGet = view.findViewById(R.id.phoneSucursalGet);
        phoneSucursalGetText = view.findViewById(R.id.phoneSucursalGetText);
        sucursalGet = view.findViewById(R.id.sucursalGet);
        directionDeliveryGetText = view.findViewById(R.id.directionDeliveryGetText);

        // Configurar un OnClickListener para la imagen de cerrar
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Selects the first bottom-navigation item and shows the bar before swapping in a
                // new HomeFragment; the cast requires the host to be a FragmentActivity with a
                // bottom_navigation view. The transaction is added to the back stack, so Back
                // returns to this summary.
                Fragment fragment = new HomeFragment();
                BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(0).getItemId());
                bottomNavigationView.setVisibility(View.VISIBLE);
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });


        // Establecer el texto con el número de orden
        textNumberOrder_confirm.setText("Nro de orden: #" + orderId);

        // Configurar el OnClickListener
        goToHomeFromResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears the cart preferences a second time, so the cart is empty on arrival at
                // Home even if something wrote to it after initView.
                Fragment fragment = new HomeFragment();
                SharedPreferences sharedPreferencesCombo = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferencesCombo.edit();
                editor.clear();
                editor.apply();
                BottomNavigationView bottomNavigationView = ((FragmentActivity) getContext()).findViewById(R.id.bottom_navigation);
                bottomNavigationView.setVisibility(View.VISIBLE);
                bottomNavigationView.setSelectedItemId(bottomNavigationView.getMenu().getItem(0).getItemId());
                FragmentTransaction transaction = requireActivity().getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Agregar el efecto de subrayado
        goToHomeFromResume.setPaintFlags(goToHomeFromResume.getPaintFlags() | android.graphics.Paint.UNDERLINE_TEXT_FLAG);
    }



    /**
     * Reads the session token saved under "token" in "login_credentials" (empty when absent) and
     * asks OrdersClient for this order's detail with a Bearer header. The call is asynchronous.
     * Either outcome hides the loader and reveals the content, but only a successful response
     * writes order data.
     */
    private void fetchTransactions(String orderId) {
        SharedPreferences preferences = requireContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        String token = preferences.getString("token", "");

        OrdersClient client = ServiceGeneratorLocal.createService(OrdersClient.class, getActivity(), null);
        client.getTransactionDetail(orderId, "Bearer " + token).enqueue(new Callback<TransactionDTO>() {
            @Override
            public void onResponse(Call<TransactionDTO> call, Response<TransactionDTO> response) {
                // The answer can arrive after the user has left. Once the fragment is detached,
                // getResources() throws and getContext() returns null, so the response is dropped
                // here.
                if (!isAdded()) {
                    return;
                }
                // isSuccessful is true only for HTTP 2xx codes; any other code takes the else
                // branch.
                if (response.isSuccessful()) {
                    TransactionDTO transactionDTO = response.body();
                    loader_total_orders_resume.setVisibility(View.INVISIBLE);
                    scroll_content.setVisibility(View.VISIBLE);
                    // interfacek carries the order header and interfacekd its line items; the line
                    // items feed the adapter further down.
                    TransactionDetailDTO transactionDetailDTO = transactionDTO.getInterfacek();
                    List<InterfacekdDTO> interfacekd = transactionDetailDTO.getInterfacekd();


                    // Configurar la vista para mostrar el detalle de la transacción
                    button_delivery.setText(transactionDetailDTO.getItk_estado());
                    // Progress bars by status: "Recibido" marks the first bar yellow, "En
                    // preparación" the first green and the second yellow, and "Entregado" and "En
                    // Camino" all three green. Any other status leaves the layout's bar
                    // backgrounds. For a Delivery pickup the name field shows the status
                    // description, except with "Entregado", which shows the thank-you text for
                    // every pickup type.
                    if (transactionDetailDTO.getItk_estado().equals("Recibido")) {
                        bar_recive.setBackgroundResource(R.drawable.border_rounded_4dp_yellow);
                        if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                            name_person_order_confirm_order.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                        }
                    }
                    if (transactionDetailDTO.getItk_estado().equals("En preparación")) {
                        bar_recive.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        bar_in_progres.setBackgroundResource(R.drawable.border_rounded_4dp_yellow);
                        if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                            name_person_order_confirm_order.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                        }
                    }
                    if (transactionDetailDTO.getItk_estado().equals("Entregado")) {
                        bar_recive.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        bar_in_progres.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        bar_finish.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        name_person_order_confirm_order.setText("¡Esperamos que hayas disfrutado tu compra!");
                        if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                            name_person_order_confirm_order.setText("¡Esperamos que hayas disfrutado tu compra!");
                        }
                    }
                    if (transactionDetailDTO.getItk_estado().equals("En Camino")) {
                        bar_recive.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        bar_in_progres.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        bar_finish.setBackgroundResource(R.drawable.border_rounded_4dp_green);
                        if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")) {
                            name_person_order_confirm_order.setText(transactionDTO.getInterfacek().getItk_estadodescripcion());
                        }
                    }
                    // Pickup defaults: the store name is used as the address. Payment form
                    // "MERPAGO" shows the wallet name; any other form shows four asterisks, the
                    // card's last four digits and the card name from the payment details.
                    local_addres_succes_retirement.setText(transactionDetailDTO.getItk_localName());
                    if (transactionDetailDTO.getItk_formapago().equals("MERPAGO")) {
                        cardNumber_confirm_method_succes.setText("Mercado Pago");
                    } else {
                        cardNumber_confirm_method_succes.setText("****" + transactionDTO.getInterfacek().getItk_paymentDetails().getLast_four_digits() + " " + transactionDTO.getInterfacek().getItk_paymentDetails().getName());
                    }
                    number_of_order_retirment.setTextColor(Color.RED);
                    // The pickup time arrives as "yyyy-MM-dd HH:mm:ss" and formatTime cuts it down
                    // to hours and minutes; for Delivery the branch below overwrites it with the
                    // delivery time text.
                    minutes_succes.setText(formatTime(transactionDetailDTO.getItk_pickuptime()));
                    textOrderSend.setText(transactionDTO.getInterfacek().getItk_estadowarning());
                    // Delivery layout: swaps the time label and hides the store address, its icon
                    // and all three progress bars, so the bar colors set above show only for other
                    // pickup types. It also indents the warning text. This branch keys on
                    // itk_pickup, while the block further down keys on itk_retiro.
                    if (transactionDTO.getInterfacek().getItk_pickup().equals("Delivery")){
                        phone_number_person_order.setText("Tu pedido llegará en los próximos");
                        minutes_succes.setText(transactionDTO.getInterfacek().getItk_deliveryTime());
                        local_addres_succes_retirement.setVisibility(View.GONE);
                        imageView2.setVisibility(View.GONE);
                        // Obtener el MarginLayoutParams del TextView
                        ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) textOrderSend.getLayoutParams();
                        // Establecer el margen start en dp
                        int marginStartDp = 24;
                        // Converts 24 dp to pixels for the current screen. At a density of 2.0
                        // that is 48 px; the int cast drops any fraction, so 24 × 1.33 = 31.92
                        // becomes 31.
                        int marginStartPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginStartDp, getResources().getDisplayMetrics());
                        layoutParams.setMarginStart(marginStartPx);
                        // Aplicar el nuevo MarginLayoutParams al TextView
                        textOrderSend.setLayoutParams(layoutParams);
                        // Both branches set this address text, but the itk_DireccionEntrega value
                        // written after the adapter setup replaces it.
                        directionDeliveryGet_succes.setText(transactionDetailDTO.getitk_deliveryaddress());
                        bar_finish.setVisibility(View.GONE);
                        bar_in_progres.setVisibility(View.GONE);
                        bar_recive.setVisibility(View.GONE);
                    }else{
                        // Rewrites the header with the same text initView already set.
                        textNumberOrder_confirm.setText("Nro de orden: #" + orderId);
                        directionDeliveryGet_succes.setText(transactionDetailDTO.getItk_localName());
                    }
                    // The amount is turned into a string, formatted by FormatPrice and prefixed
                    // with the country currency string from BaseServiceGenerator, with no space in
                    // between.
                    String priceD =String.valueOf(transactionDetailDTO.getItk_importe());
                    String price =  FormatPrice.formatPrice(priceD);
                    totalPrice_resume_confirmation.setText(BaseServiceGenerator.getCountryCurrency() + price);

                    // Crea el adaptador y asígnalo al RecyclerView
                    CombosSuccessAdapter adapterDetail =  new CombosSuccessAdapter(getContext(), interfacekd);
                    // A new adapter is built from the line-item list on every successful response.
                    // The vertical LinearLayoutManager is set right after, before the next layout
                    // pass draws the list.
                    recyclerDeteailOrder.setAdapter(adapterDetail);
                    recyclerDeteailOrder.setLayoutManager(new LinearLayoutManager(getContext()));

                    // Branch details: the retrieval type, the store phone and name, and the
                    // delivery address, which replaces any address text set above.
                    typeOrderGet_succes.setText(transactionDetailDTO.getItk_retiro());
                    phoneSucursalGet.setText(transactionDetailDTO.getItk_localTelefono());
                    sucursalGet.setText(transactionDetailDTO.getItk_localName());
                    directionDeliveryGet_succes.setText(transactionDetailDTO.getItk_DireccionEntrega());
                    // The address and store phone rows show only when itk_retiro equals "Delivery"
                    // exactly; any other value, including one in different case, hides both labels
                    // and values.
                    if(transactionDetailDTO.getItk_retiro().equals("Delivery")){
                        directionDeliveryGet_succes.setVisibility(View.VISIBLE);
                        directionDeliveryGetText.setVisibility(View.VISIBLE);
                        phoneSucursalGetText.setVisibility(View.VISIBLE);
                        phoneSucursalGet.setVisibility(View.VISIBLE);
                    } else {
                        directionDeliveryGet_succes.setVisibility(View.GONE);
                        directionDeliveryGetText.setVisibility(View.GONE);
                        phoneSucursalGetText.setVisibility(View.GONE);
                        phoneSucursalGet.setVisibility(View.GONE);
                    }
                } else {
                    // A non-2xx answer still reveals the content, with the layout defaults and the
                    // order number set in initView.
                    loader_total_orders_resume.setVisibility(View.INVISIBLE);
                    scroll_content.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<TransactionDTO> call, Throwable t) {
                // Network or conversion failure: same reveal as the error branch, with no order
                // data filled in.
                loader_total_orders_resume.setVisibility(View.INVISIBLE);
                scroll_content.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Keeps only hours and minutes, so a value whose time part is 13:45:07 becomes "13:45 hs".
     * Text that does not match the input pattern makes parse throw; the exception is logged and an
     * empty string is returned.
     */
    private String formatTime(String time) {
        try {
            SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
            Date date = inputFormat.parse(time);
            SimpleDateFormat outputFormat = new SimpleDateFormat("HH:mm 'hs'", Locale.getDefault());
            return outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
            return "";
        }
    }
}
