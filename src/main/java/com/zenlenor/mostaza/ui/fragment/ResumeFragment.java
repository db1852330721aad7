/*
 * Shows the final order summary and then submits the order in two network steps. When the view is
 * built, it reads the delivery mode, branch, address and card data from SharedPreferences and the
 * fragment arguments. It then rebuilds the cart from a JSON array stored in the "Combo_item"
 * preferences, sums the prices and lists the items in a RecyclerView. The pay button first posts
 * the card data to the PayWay token service. It then turns the same stored cart plus the returned
 * token and bin into an OrderDTO and posts it to the local order service. The result replaces this
 * screen with a success or failure fragment, and success also clears the stored branch id, the
 * cart and the delivery-mode choices.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CardHolderIdentificationDTO;
import com.zenlenor.mostaza.dto.IngredientDTO;
import com.zenlenor.mostaza.dto.OrderDTO;
import com.zenlenor.mostaza.dto.OrderFields;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.dto.OrdersResponseDTO;
import com.zenlenor.mostaza.dto.PaymentFields;
import com.zenlenor.mostaza.dto.ProductDTO;
import com.zenlenor.mostaza.dto.ProductSizeDTO;
import com.zenlenor.mostaza.dto.SelectedRestaurant;
import com.zenlenor.mostaza.dto.TokenRequestDTO;
import com.zenlenor.mostaza.dto.TokenResponseDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.ServiceGeneratorPayWay;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.zenlenor.mostaza.ui.adapter.ResumeDetailAdapter;
import com.zenlenor.mostaza.util.DialogUtils;
import com.zenlenor.mostaza.util.FormatPrice;
import com.zenlenor.mostaza.util.NetworkUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * initView fills totalPrice and orderItemList. confirmOrder's failure screens reuse totalPrice,
 * and buildOrder later assigns a new list to orderItemList while the adapter keeps the list it
 * received in setupRecyclerView.
 */
public class ResumeFragment extends Fragment {

    private static final String ARG_MENU_TYPE_ID = "menuTypeId";
    private RecyclerView recyclerViewResumeDeteail;
    private ResumeDetailAdapter mAdapter;
    private TextView editResume;
    /**
     * Sum of each rebuilt item's getTotalPrice() times its count, computed in initView and passed
     * on to PersonalInformationOrder and PaymentFailFragment.
     */
    private double totalPrice = 0;
    private List<OrderItemDTO> orderItemList;
    Button btnApplyPay;
    ProgressBar loaderResume;
    View backgroundOverlay;
    Button button_delivery;
    /**
     * Set by buildOrder from the "selected_country" preferences and compared with "PY" to decide
     * whether a RUC is attached to delivery orders.
     */
    String codeCountry;
    /**
     * Filled by getLatLangUserDirectionDelivery only for "DVY" orders; they stay 0.0 when no
     * location string has been stored.
     */
    double deliveryLatitude;
    double deliveryLongitude;
    /**
     * Filled by getRuc, which falls back to "No RUC found" when the key is absent.
     */
    String rucParaguay;

    /**
     * Packs the checkout form into the arguments bundle that initView and confirmOrder read back.
     * The security code is stored under the key "safetyCode", which is the key confirmOrder reads,
     * so the two must change together.
     */
    public static ResumeFragment newInstance(double totalOrderPrice, String name, String phone, String description, String tarjertaUltimos4, String cardNumber, String expirationDate, String cardHolderName, String securityCode, String dni) {
        ResumeFragment fragment = new ResumeFragment();
        Bundle args = new Bundle();
        args.putDouble("totalOrderPrice", totalOrderPrice);
        args.putString("name", name);
        args.putString("phone", phone);
        args.putString("description", description);
        args.putString("tarjertaUltimos4", tarjertaUltimos4);
        args.putString("cardNumber", cardNumber);
        args.putString("safetyCode", securityCode);
        args.putString("dni", dni);
        args.putString("cardHolderName", cardHolderName);
        args.putString("expirationDate", expirationDate);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_resume, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        // The three delivery-mode flags are read once here. If more than one is true, the if chain
        // below gives delivery precedence over eating in, and eating in precedence over take-away;
        // with none set, the button keeps its layout text.
        SharedPreferences sharedPreferences = requireActivity().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        boolean takeAwaySelected = sharedPreferences.getBoolean("takeAwaySelected", false);
        boolean eatInLocalSelected = sharedPreferences.getBoolean("eatInLocalSelected", false);
        boolean deliverySelected = sharedPreferences.getBoolean("deliverySelected", false);

        // getArguments() is non-null only when the fragment was created through newInstance; any
        // other creation path makes these calls throw.
        String name = getArguments().getString("name", "");
        String phone = getArguments().getString("phone", "");
        String description = getArguments().getString("description", "");
        String cardNumber = getArguments().getString("cardNumber", "");

        // Masks all but the last four characters, e.g. "4111222233334444" (16 characters) yields
        // 12 asterisks followed by "4444". The number must have at least four characters, since
        // substring with a negative start index throws StringIndexOutOfBoundsException.
        int numberOfDigits = cardNumber.length();
        StringBuilder maskedNumber = new StringBuilder();

        for (int i = 0; i < numberOfDigits - 4; i++) {
            maskedNumber.append("*");
        }

        maskedNumber.append(cardNumber.substring(numberOfDigits - 4));
        String maskedCardNumber = maskedNumber.toString();

        button_delivery = view.findViewById(R.id.button_delivery);
        if (deliverySelected) {
            button_delivery.setText("Delivery");
        } else if (eatInLocalSelected) {
            button_delivery.setText("Comer en el local");
        } else if (takeAwaySelected) {
            button_delivery.setText("Para llevar");
        }

        ImageView backButtonResume = view.findViewById(R.id.back_button_resume);
        backButtonResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLocalDetail();
            }
        });

        editResume = view.findViewById(R.id.edit_resume);
        // This file holds the branch chosen earlier (name, address, id, coordinates, time) and is
        // read again in buildOrder and cleared of local_id after a successful order.
        SharedPreferences localPreferences = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        String local_address = localPreferences.getString("local_address", "");
        String local_name = localPreferences.getString("local_name", "");

        TextView detail_delivery = view.findViewById(R.id.detail_delivery);
        // The block at 167 sets the same view again, so its text is the one that stays on screen.
        if (deliverySelected) {
            detail_delivery.setText("Detalles de entrega");
        }

        TextView sucursalAddressResume = view.findViewById(R.id.sucursalAddres_resume);
        TextView sucursalNameResume = view.findViewById(R.id.sucursalName_resume);

        // Validacion de las opciones de entrega
        TextView detailDelivery = view.findViewById(R.id.detail_delivery);
        // Runs after the earlier setText on this TextView, so it decides the final label for every
        // mode.
        if (deliverySelected) {
            detailDelivery.setText("Datos para la entrega");
        } else {
            detailDelivery.setText("Datos para el retiro");
        }

        // In delivery mode, the name and address views show the customer's own stored address,
        // split by devideDirection. Otherwise they show the branch's name and address.
        if (deliverySelected) {
            SharedPreferences sharedPreferencesStore = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE);
            String fullAddress = sharedPreferencesStore.getString("direction", "");
            String floorUserDirection = sharedPreferencesStore.getString("floor", "");
            devideDirection(fullAddress, sucursalNameResume, sucursalAddressResume, floorUserDirection);
        } else {
            sucursalNameResume.setText(local_name);
            sucursalAddressResume.setText(local_address);
        }

        editResume.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored set of hours; a missing key yields an empty set, so the loop
                // simply does nothing.
                Set<String> stringSet = getContext().getSharedPreferences("isSuggestiveLinearShown", Context.MODE_PRIVATE).getStringSet("hoursList", new HashSet<>());
                List<LocalTime> listSet = new ArrayList<>();

                for (String string : stringSet) {
                    // java.time.LocalTime is only available from Android O (API 26), so on older
                    // devices the list stays empty. LocalTime.parse expects ISO text such as
                    // "13:30" and throws DateTimeParseException otherwise.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        LocalTime localTime = LocalTime.parse(string);
                        listSet.add(localTime);
                    }
                }
                // Opens the personal information form with the current total. addToBackStack lets
                // Back return to this summary.
                PersonalInformationOrder personalInfoFragment = PersonalInformationOrder.newInstance(totalPrice);
                FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                fragmentTransaction.replace(R.id.fragment_container, personalInfoFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });

        TextView namePersonOrder = view.findViewById(R.id.name_person_order_);
        namePersonOrder.setText(name);

        TextView phoneNumberPersonOrder = view.findViewById(R.id.phone_number_person_order);
        phoneNumberPersonOrder.setText(phone);

        TextView notesDelivery = view.findViewById(R.id.notes_delivery);
        // Notes are shown only when the description has non-whitespace text; an empty or blank one
        // leaves the layout's default text.
        if (description.trim().length() > 0) {
            notesDelivery.setText(description);
        }

        TextView cardResumeApply = view.findViewById(R.id.cardResume_apply);
        cardResumeApply.setText(maskedCardNumber);

        SharedPreferences sharedPreferencesCard = requireContext().getSharedPreferences("idCard", Context.MODE_PRIVATE);
        String urlImgPath = sharedPreferencesCard.getString("imgCard", "");
        ImageView cardResumeApplyImg = view.findViewById(R.id.cardResume_applyImg);
        // Joins the image base URL with the stored path after turning backslashes into slashes,
        // e.g. "img\cards\visa.png" becomes "img/cards/visa.png". Glide.with(this) ties the load
        // to this fragment's lifecycle.
        String cardResumeUrl = BaseServiceGenerator.getBaseEcommerceImageUrl() + urlImgPath.replace("\\", "/");
        Glide.with(this)
                .load(cardResumeUrl)
                .into(cardResumeApplyImg);

        // Recuperar los datos de OrderItemsDTO desde SharedPreferences
        JSONArray arrayTemp = obtenerOrderItemsDesdeSharedPreferences();

        // Convertir cada ítem de vuelta a OrderItemDTO
        orderItemList = new ArrayList<>();
        // Each stored cart entry becomes one OrderItemDTO for display. Any exception inside an
        // entry is caught at 385, so that entry is dropped and the remaining entries still load.
        for (int i = 0; i < arrayTemp.length(); i++) {
            try {
                JSONObject orderItemJson = arrayTemp.getJSONObject(i);

                // Reconstruir el objeto ProductDTO desde el JSON
                ProductDTO selectedProduct = new ProductDTO();
                // getString throws JSONException when a key is missing. Price and count are stored
                // as strings and parsed here, so non-numeric text throws NumberFormatException and
                // drops the entry.
                selectedProduct.setId(orderItemJson.getString("id"));
                selectedProduct.setName_es(orderItemJson.getString("name"));
                selectedProduct.setImageUrl(orderItemJson.getString("imageUrl"));
                selectedProduct.setArt_codigo(orderItemJson.getString("art_codigo"));
                // The order position is zero-based while idProductOrder is one-based; buildOrder
                // uses the same numbering for its parent links.
                selectedProduct.setOrderposition(i);
                selectedProduct.setPrice(Double.parseDouble(orderItemJson.getString("price")));
                selectedProduct.setCount(Integer.parseInt(orderItemJson.getString("count")));
                selectedProduct.setType("string");
                selectedProduct.setIdProductOrder(i + 1);
                // Kept apart so it can be set again on the OrderItemDTO after construction at 327.
                int quantity = Integer.parseInt(orderItemJson.getString("count"));

                // originalData holds the options chosen for this product: sizes, added items and
                // removed ingredients.
                JSONArray originalDataArray = orderItemJson.getJSONArray("originalData");

                List<OrderItemDTO.ComboOption> comboOptions = new ArrayList<>();
                // Adds the price of every non-ingredient option to the base price. With currency
                // "$", a base of 3500 plus a size "$1,000" and an item "$250" gives 3500 + 1000 +
                // 250 = 4750.
                for (int j = 0; j < originalDataArray.length(); j++) {
                    JSONObject originalDataJson = originalDataArray.getJSONObject(j);
                    // Los ingredientes quitados no modifican el precio
                    if(!originalDataJson.getString("type").equals("ingredient")) {
                        double price = selectedProduct.getPrice();
                        // Strips the currency text and thousands commas before parsing, e.g.
                        // "$1,000" becomes "1000"; any other leftover text makes parseDouble throw
                        // and drops the entry.
                        selectedProduct.setPrice(price + Double.parseDouble(originalDataJson.getString("price").replace(BaseServiceGenerator.getCountryCurrency(), "").replace(",", "")));
                    }
                    int currentPosition = originalDataJson.getInt("currentPosition");
                    int position = originalDataJson.getInt("position");
                    String nameAttribute = originalDataJson.getString("name");
                    String price = originalDataJson.getString("price");
                    String type = originalDataJson.getString("type");

                    // Si es un ingrediente, se antepone "Sin "
                    if (type.equals("ingredient")) {
                        // Removed ingredients are labelled with "Sin " so the detail line reads,
                        // e.g., "Sin Cebolla".
                        nameAttribute = "Sin " + nameAttribute;
                    }

                    // Crear el objeto ComboOption
                    OrderItemDTO.ComboOption comboOption = new OrderItemDTO.ComboOption(currentPosition, position, nameAttribute, price, type);
                    comboOptions.add(comboOption);
                }

                // Ordenar primero por tipo ("size", "item", "ingredient"), y luego por posición
                Collections.sort(comboOptions, new Comparator<OrderItemDTO.ComboOption>() {
                    @Override
                    public int compare(OrderItemDTO.ComboOption o1, OrderItemDTO.ComboOption o2) {
                        // Define el orden de los tipos: "size" primero, "item" después, "ingredient" último
                        int typeComparison = getTypeWeight(o1.getType()) - getTypeWeight(o2.getType());
                        // Si los tipos son iguales, comparar por posición
                        if (typeComparison != 0) {
                            return typeComparison;
                        } else {
                            return o1.getPosition() - o2.getPosition();
                        }
                    }

                    // Método para asignar un peso a cada tipo
                    private int getTypeWeight(String type) {
                        switch (type) {
                            case "size":
                                return 0;
                            case "item":
                                return 1;
                            case "ingredient":
                                return 2;
                            default:
                                return Integer.MAX_VALUE; // Para tipos desconocidos, los moveremos al final
                        }
                    }
                });

                // Crear la lista de detalles basada en el orden calculado

                List<String> details = new ArrayList<>();

                // Builds the text shown under the product; sizes get the "Combo " prefix. Size
                // "Grande", item "Papas" and "Sin Cebolla" join to "Combo Grande, Papas, Sin
                // Cebolla".
                for (OrderItemDTO.ComboOption option : comboOptions) {
                    if (option.getType().equals("size")) {
                        details.add("Combo " + option.getName());
                    } else {
                        details.add(option.getName());
                    }
                }

                // Crear el OrderItemDTO usando el ProductDTO reconstruido y los detalles
                OrderItemDTO orderItem = new OrderItemDTO(
                        selectedProduct.getId(),
                        selectedProduct.getName_es(),
                        "",  // Aquí puedes agregar la descripción si está disponible
                        String.valueOf(selectedProduct.getPrice()),
                        selectedProduct.getImageUrl(),
                        null,
                        selectedProduct.getArt_codigo(),
                        String.join(", ", details), // Unir los detalles en un solo string
                        Integer.valueOf(selectedProduct.getCount())
                );
                // Sets the parsed count again on the item, after the constructor.
                orderItem.setCount(quantity);
                // The has() check treats entries without an "isPromo" key as ordinary products
                // instead of throwing.
                if(orderItemJson.has("isPromo") && orderItemJson.getBoolean("isPromo")) {
                    orderItem.setPromo(true);
                    List<OrderItemDTO> items = new ArrayList<>();
                    List<String> detailsPromo = new ArrayList<>();
                    // This inner try lets a broken promo item stop only the item loop. The promo
                    // itself is still added with the items parsed before the failure.
                    try {
                        // "items" is stored as a string holding a JSON array, so it is read as
                        // text and parsed a second time.
                        JSONArray itemsJson = new JSONArray(orderItemJson.getString("items").toString());
                        for (int j = 0; j < itemsJson.length(); j++) {
                            JSONObject itemJson = itemsJson.getJSONObject(j);

                            // Realiza el mapeo de los campos para cada ítem
                            String id = itemJson.getString("id");
                            String itemName = itemJson.getString("name");
                            String description1 = itemJson.getString("description");
                            String price = itemJson.getString("price");
                            String imageUrl = itemJson.getString("imageUrl");
                            String artCodigo = itemJson.getString("art_codigo");
                            Integer countPromo = Integer.parseInt(itemJson.getString("count"));
                            JSONArray originalDataArrayPromo = itemJson.getJSONArray("originalData");
                            List<OrderItemDTO.ComboOption> comboOptions2 = new ArrayList<>();
                            for (int i2 = 0; i2 < originalDataArrayPromo.length(); i2++) {
                                JSONObject originalDataJsonPromo = originalDataArrayPromo.getJSONObject(i2);
                                int currentPositionPromo = originalDataJsonPromo.getInt("currentPosition");
                                int positionPromo = originalDataJsonPromo.getInt("position");
                                String namePromo = originalDataJsonPromo.getString("name");
                                String pricePromo = originalDataJsonPromo.getString("price");
                                String typePromo = originalDataJsonPromo.getString("type");
                                String artCodigoPromo = originalDataJsonPromo.getString("art_codigo");

                                // Si es un ingrediente, se antepone "Sin "
                                if (typePromo.equals("ingredient")) {
                                    namePromo = "Sin " + namePromo;
                                }

                                // Crear el objeto ComboOption
                                OrderItemDTO.ComboOption comboOptionPromo = new OrderItemDTO.ComboOption(currentPositionPromo, positionPromo, namePromo, pricePromo, typePromo);
                                // Promo options also carry their own art_codigo, which the
                                // non-promo options above do not set.
                                comboOptionPromo.setArt_codigo(artCodigoPromo);
                                comboOptions2.add(comboOptionPromo);
                            }

                            // Crear un objeto OrderItemDTO y añadirlo a la lista
                            OrderItemDTO freeGiftItem = new OrderItemDTO(id, itemName, description1, price, imageUrl, comboOptions2, artCodigo, "", countPromo, j, false);
                            // For promos, the detail line lists the contained item names, e.g.
                            // "Hamburguesa, Papas", and replaces the option-based text built
                            // above.
                            detailsPromo.add(freeGiftItem.getName());
                            items.add(freeGiftItem);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    orderItem.setItems(items);
                    orderItem.setDetails(String.join(", ", detailsPromo));
                } else {
                    // Non-promo items get an empty list rather than null for their sub-items.
                    orderItem.setPromo(false);
                    orderItem.setItems(new ArrayList<>());
                }

                // Agregar el item reconstruido a la lista
                orderItemList.add(orderItem);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Sumar los precios totales multiplicados por la cantidad de cada orden
        totalPrice = 0;
        for (OrderItemDTO orderItem : orderItemList) {
            // With getTotalPrice() returning 4750 and a count of 2, this item adds 9500 to the
            // total.
            totalPrice += orderItem.getTotalPrice() * orderItem.getCount();
        }

        // Called only after orderItemList is fully built, because the adapter is created from that
        // list.
        setupRecyclerView(view);

        TextView pricePersonalOrder = view.findViewById(R.id.pricePersonalOrder);
        String totalPriceFormated = FormatPrice.formatPrice(String.valueOf(totalPrice));
        // The currency text is prefixed to the formatted amount, e.g. "$" + the formatted total.
        pricePersonalOrder.setText(BaseServiceGenerator.getCountryCurrency() +  totalPriceFormated);

        btnApplyPay = view.findViewById(R.id.btnApplyPay);
        backgroundOverlay = view.findViewById(R.id.background_overlay_resume);
        loaderResume = view.findViewById(R.id.loaderResume);

        btnApplyPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button and showing the overlay keep the order from being sent
                // twice while the requests run; the network callbacks in confirmOrder restore
                // them.
                btnApplyPay.setEnabled(false);

                backgroundOverlay.setVisibility(View.VISIBLE);
                loaderResume.setVisibility(View.VISIBLE);

                confirmOrder();
            }
        });
    }

    /**
     * getActivity() is checked because this is called from network callbacks that can arrive after
     * the fragment has been detached, when there is no activity to hold a fragment manager.
     */
    private void replaceFragment(Fragment fragment) {
        // Reemplazar el contenido del contenedor con el nuevo fragmento
        if (getActivity() != null) {
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.fragment_container, fragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    /**
     * Runs the pay sequence. It reads the card data from the arguments and splits the expiry date.
     * It then requests a PayWay card token and, only when the token response has a body, builds
     * and posts the order. The expiry may be "08/27" or "08/2027" with a slash, or "0827" without
     * one; each gives month "08" and year "27" or "2027".
     */
    private void confirmOrder() {
        getArguments().getDouble("totalOrderPrice", 0);
        String name = getArguments().getString("name", "");
        String phone = getArguments().getString("phone", "");
        String description = getArguments().getString("description", "");
        String expirationDate = getArguments().getString("expirationDate", ""); // MM/AA or MM/AAAA (string)
        String safetyCode = getArguments().getString("safetyCode", ""); // Security code (CCV) (string)
        String cardHolderName = getArguments().getString("cardHolderName", "");
        String cardNumber = getArguments().getString("cardNumber", "");
        getArguments().getString("tarjertaUltimos4", "");
        String dni = getArguments().getString("dni", "");
        String month, year;

        if (expirationDate.contains("/")) {
            // Si contiene una barra '/', podemos dividir por ella
            String[] parts = expirationDate.split("/");
            // A slash split must give exactly two parts, so "08/27/1" stops here without any
            // request.
            if (parts.length != 2) {
                // Retorna si no tiene el formato esperado (debe ser MM/AA o MM/AAAA)
                return;
            }
            month = parts[0];
            year = parts[1]; // Puede ser AA o AAAA
        } else {
            // Si no contiene la barra, debe ser MM/AA o MM/AAAA sin barra
            if (expirationDate.length() >= 2) {
                month = expirationDate.substring(0, 2);
                year = expirationDate.substring(2); // Puede ser AA o AAAA
            } else {
                // Retorna si la longitud no es correcta
                return;
            }
        }
        // The card holder is identified with type "dni" and the number passed in from the form.
        TokenRequestDTO tokenRequest = new TokenRequestDTO(cardNumber, month, year, safetyCode, cardHolderName, new CardHolderIdentificationDTO("dni", dni));
        SharedPreferences credentialPreferences = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
        // The session token saved at login is sent as the Authorization header of the token
        // request; it is empty when none is stored.
        String token = credentialPreferences.getString("token", "");
        // Local copies captured by the anonymous callbacks below.
        String finalName = name;
        String finalPhone = phone;
        String finalDescription = description;
        String finalCardNumber1 = cardNumber;
        String finalDescription1 = description;
        String finalName1 = name;
        String finalPhone1 = phone;
        // The Runnable handed to the service generator reruns confirmOrder from the start, so
        // whatever triggers it repeats the whole token-then-order sequence.
        ServiceGeneratorPayWay.createService(
                GroupsClient.class,
                (Activity) getContext(),
                new Runnable() {
                    @Override
                    public void run() {
                        confirmOrder();
                    }
                }
        ).postPayway("YOUR_PAYWAY_API_KEY", // API key
                token, // Authorization
                "application/json", // accept content type
                "application/json", // content type
                tokenRequest).enqueue(new Callback<TokenResponseDTO>() {
            @Override
            public void onResponse(Call<TokenResponseDTO> call, Response<TokenResponseDTO> response) {
                // Only a response with a body continues to the order post; a response without a
                // body goes to the failure screen at 558.
                if (response != null && response.body() != null) {
                    // Token creado exitosamente, se postea la orden con el token
                    TokenResponseDTO tokenResponse = response.body();

                    // Usar el token para postear la orden
                    String tokenValue = tokenResponse.getToken();
                    String bin = tokenResponse.getBin();
                    // The bin and token from PayWay go into the order's payment fields in
                    // buildOrder, together with the last four card digits.
                    OrderDTO orderDTO = buildOrder(finalName1, finalPhone1, finalDescription1, bin, tokenValue, finalCardNumber1);
                    // The order goes to a different service generator than the token request,
                    // again with a Runnable that restarts the whole sequence.
                    ServiceGeneratorLocal.createService(
                            GroupsClient.class,
                            (Activity) getContext(),
                            new Runnable() {
                                @Override
                                public void run() {
                                    confirmOrder();
                                }
                            }
                    ).postOrder(orderDTO).enqueue(new Callback<OrdersResponseDTO>() {
                        @Override
                        public void onResponse(Call<OrdersResponseDTO> call, Response<OrdersResponseDTO> response) {
                            // Retrofit on Android delivers callbacks on the main thread, so the
                            // views can be updated directly here.
                            btnApplyPay.setEnabled(true);

                            backgroundOverlay.setVisibility(View.GONE);
                            loaderResume.setVisibility(View.GONE);

                            // Any unsuccessful status or empty body ends on the failure screen.
                            if (!response.isSuccessful() || response.body() == null) {
                                try {
                                    // Aquí se obtiene el cuerpo del error como una cadena
                                    String errorBody = response.errorBody().string();

                                    // El cuerpo del error debe ser JSON
                                    new JSONObject(errorBody);
                                    PaymentFailFragment paymentFailureFragment = PaymentFailFragment.newInstance(
                                        totalPrice,
                                        finalName,
                                        finalPhone,
                                        finalDescription
                                    );
                                    replaceFragment(paymentFailureFragment);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    replaceFragment(PaymentFailFragment.newInstance(totalPrice, finalName, finalPhone, finalDescription));
                                }
                            } else {
                                OrdersResponseDTO ordersResponse = response.body();
                                // The order id from the response is handed to the success screen.
                                String orderId = ordersResponse.getOrderId();

                                PaymentSuccecesFragment paymentSuccecesFragment = PaymentSuccecesFragment.newInstance(orderId);
                                replaceFragment(paymentSuccecesFragment);
                                // The replace above is committed asynchronously, so the fragment
                                // is still attached and requireContext() does not throw here.
                                SharedPreferences localPreferencesIdLocal = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = localPreferencesIdLocal.edit();
                                editor.putString("local_id", "");
                                // Resetting the cart to "[]" makes
                                // obtenerOrderItemsDesdeSharedPreferences return an empty array
                                // the next time it runs.
                                requireContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE).edit().putString("combo_item", "[]").apply();
                                editor.apply();
                                clearRadioButtonsPreferences();
                            }
                        }

                        @Override
                        public void onFailure(Call<OrdersResponseDTO> call, Throwable t) {
                            t.printStackTrace();
                            btnApplyPay.setEnabled(true);
                            backgroundOverlay.setVisibility(View.GONE);
                            loaderResume.setVisibility(View.GONE);
                            if (getActivity() != null) {
                                DialogUtils.getInstance().showBasicDialog(getActivity(), R.string.error, R.string.error_promos);
                            }
                        }
                    });
                } else {
                    PaymentFailFragment failFragment = PaymentFailFragment.newInstance(totalPrice, finalName, finalPhone, finalDescription);
                    replaceFragment(failFragment);
                }
            }

            @Override
            public void onFailure(Call<TokenResponseDTO> call, Throwable t) {
                // Restores the button and hides the loader so the user can retry after a failed
                // token request.
                btnApplyPay.setEnabled(true);
                backgroundOverlay.setVisibility(View.GONE);
                loaderResume.setVisibility(View.GONE);
                try {
                    // The error dialog only appears when the connectivity check reports a
                    // connection. Any exception raised while showing it is printed.
                    boolean result = NetworkUtils.checkInternetConnection();
                    if (result) {
                        DialogUtils.getInstance().showBasicDialog(getActivity(), R.string.error, R.string.error_promos);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Formats the current device time as 24-hour "HH:mm" in the default locale, e.g. "14:05".
     */
    public static String obtenerHoraActual() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return dateFormat.format(calendar.getTime());
    }

    /**
     * Parses an "HH:mm" string, adds 31 minutes and formats it back, e.g. "23:45" becomes "00:16"
     * because only the time part is printed. Input that does not parse returns null.
     */
    public static String sumarUnMinutoAHora(String horaActual) {
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            Date fechaHora = dateFormat.parse(horaActual);

            Calendar calendar = Calendar.getInstance();
            calendar.setTime(fechaHora);
            calendar.add(Calendar.MINUTE, 31);

            return dateFormat.format(calendar.getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Assembles the OrderDTO from the stored cart and several preference files, plus the card
     * token and bin from PayWay. local_id, local_lat, local_lng and the "idCard" entry must hold
     * parseable numbers; an empty or non-numeric value makes parseInt or parseDouble throw out of
     * this method, into the Retrofit callback that called it.
     */
    private OrderDTO buildOrder(String name, String phone, String description, String bin, String token, String cardNumber) {
        SharedPreferences selectedCountryPreferences = getContext().getSharedPreferences("selected_country", Context.MODE_PRIVATE);
        codeCountry = selectedCountryPreferences.getString("code", "");

        String horaActual = obtenerHoraActual();
        System.out.println("Hora actual: " + horaActual);
        SharedPreferences userDataPreferences = getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        int customerID = userDataPreferences.getInt("customerID", 0);
        String email = userDataPreferences.getString("email", "");

        sumarUnMinutoAHora(horaActual);

        SharedPreferences timeSelectionPreferences = getContext().getSharedPreferences("TimeSelection", Context.MODE_PRIVATE);
        String timeOrder = timeSelectionPreferences.getString("selectedTime", "");
        SharedPreferences storePreferences = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE);
        String fullAddress = storePreferences.getString("direction", "");
        String floorUserDirection = storePreferences.getString("floor", "");
        SharedPreferences typeOfOrderPreferences = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        // Orders default to "PKP_MOSTADOR" when no type has been stored.
        String typeOfOrder = typeOfOrderPreferences.getString("TypeOfOrder", "PKP_MOSTADOR");

        SharedPreferences idCardPreferences = getContext().getSharedPreferences("idCard", Context.MODE_PRIVATE);
        String localPaymentMethodId = idCardPreferences.getString("idCard", "");

        OrderDTO setOrderDTO = new OrderDTO();
        OrderFields orderFields = new OrderFields();
        orderFields.setName(name);
        orderFields.setTelephone(phone);
        orderFields.setEmail(email);
        orderFields.setNote(description);
        // The same selected time is used both as the pickup time and, below, as the restaurant's
        // time.
        orderFields.setPickupTime(timeOrder);
        // The description text fills both the general note and the courier instructions.
        orderFields.setIndicacionesRepartidor(description);
        orderFields.setAddress(fullAddress);
        orderFields.setFlat(floorUserDirection);
        orderFields.setCustomerId(customerID);
        setOrderDTO.setOrderFields(orderFields);

        SharedPreferences localPreferencesIdLocal = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        String localId = localPreferencesIdLocal.getString("local_id", "");
        String local_time = localPreferencesIdLocal.getString("local_time", "");
        String local_lat = localPreferencesIdLocal.getString("local_lat", "");
        String local_lng = localPreferencesIdLocal.getString("local_lng", "");
        String local_address = localPreferencesIdLocal.getString("local_address", "");
        String local_name = localPreferencesIdLocal.getString("local_name", "");

        SelectedRestaurant selectedRestaurant = new SelectedRestaurant();
        selectedRestaurant.setId(Integer.parseInt(localId));
        selectedRestaurant.setTime(timeOrder);
        selectedRestaurant.setLat(Double.parseDouble(local_lat));
        selectedRestaurant.setLng(Double.parseDouble(local_lng));
        selectedRestaurant.setName(local_name);
        selectedRestaurant.setAddress(local_address);

        setOrderDTO.setSelectedRestaurant(selectedRestaurant);

        // For "DVY" orders, the coordinates are loaded into the fields first and then copied. If
        // no location is stored, the fields keep 0.0 or whatever a previous call left in them.
        if(typeOfOrder.equals("DVY")){
            getLatLangUserDirectionDelivery();
            orderFields.setLatitude(deliveryLatitude);
            orderFields.setLongitude(deliveryLongitude);
        }

        // A RUC is attached only to Paraguay delivery orders.
        if(codeCountry.equals("PY") && typeOfOrder.equals("DVY")){
            getRuc();
            orderFields.setRuc(rucParaguay);
        }

        // Asignar typeOrder
        setOrderDTO.setTypeOfOrder(typeOfOrder);

        // Crear listas para los productos, tamaños y exclusiones
        List<ProductDTO> productList = new ArrayList<>();
        // The three lists are linked by number. Each main product has idProductOrder =
        // indexToProduct + 1, and its sizes, removed ingredients and added items carry the same
        // value as parentIdProductOrder.
        List<ProductSizeDTO> sizeList = new ArrayList<>();
        List<IngredientDTO> excludedList = new ArrayList<>();

        // Recuperar los datos de OrderItemsDTO desde SharedPreferences
        JSONArray arrayTemp = obtenerOrderItemsDesdeSharedPreferences();

        // Assigns a new list of plain items to orderItemList.
        orderItemList = new ArrayList<>();
        // Counts main products only. It advances once per promo item and once per non-promo
        // product with a count above zero, so the second main product is numbered 2 even if a
        // zero-count entry sits between them.
        int indexToProduct = 0;
        ProductDTO selectedProduct = null;
        for (int i = 0; i < arrayTemp.length(); i++) {
            try {
                JSONObject orderItemJson = arrayTemp.getJSONObject(i);

                // optBoolean treats a missing or non-boolean "isPromo" as false instead of
                // throwing.
                if(orderItemJson.optBoolean("isPromo", false)) {
                    // Every item inside a promo is sent as its own main product, and each one
                    // carries the promo's art_codigo as its coupon.
                    JSONArray promoArray = new JSONArray(orderItemJson.getString("items"));
                    for (int j = 0; j < promoArray.length(); j++) {
                        JSONObject promoJson = promoArray.getJSONObject(j);

                        // Reconstruir el objeto ProductDTO desde el JSON
                        selectedProduct = getSelectedProductFromJson(promoJson, indexToProduct);
                        // Obtener coupon real y asignarle a Product
                        selectedProduct.setCoupon(orderItemJson.getString("art_codigo"));

                        // Agregar el producto seleccionado a la lista de productos
                        productList.add(selectedProduct);

                        OrderItemDTO orderItem = new OrderItemDTO(
                                selectedProduct.getId(),
                                selectedProduct.getName_es(),
                                "",  // Aquí puedes agregar la descripción si está disponible
                                orderItemJson.getString("price"),
                                selectedProduct.getImageUrl(),
                                null,
                                selectedProduct.getArt_codigo()
                        );
                        orderItemList.add(orderItem);

                        // Agregar el producto seleccionado y cada combo opcional como un nuevo producto en la lista de productos
                        JSONArray originalDataArray = promoJson.getJSONArray("originalData");
                        // Sorts each option into the order's lists: sizes go to sizeList, removed
                        // ingredients to excludedList, and anything else becomes an extra
                        // ProductDTO that takes the main product's count.
                        for (int k = 0; k < originalDataArray.length(); k++) {
                            JSONObject originalDataJson = originalDataArray.getJSONObject(k);

                            // Verificar el tipo de dato en originalData
                            if (originalDataJson.getString("type").equals("size")) {
                                sizeList.add(getSelectedSizeFromJson(originalDataJson, indexToProduct));
                            } else if (originalDataJson.getString("type").equals("ingredient")){
                                excludedList.add(getSelectedIngredientFromJson(originalDataJson, indexToProduct));
                            } else {
                                productList.add(getSelectedProductAdditionFromJson(promoJson,originalDataJson, indexToProduct, selectedProduct.getCount()));
                            }
                        }
                        // Advanced only after the product and all its options are added, so the
                        // options share the main product's number.
                        indexToProduct++;
                    }
                } else {
                    // Reconstruir el objeto ProductDTO desde el JSON
                    selectedProduct = getSelectedProductFromJson(orderItemJson, indexToProduct);

                    // Products whose count is zero are left out entirely and do not consume an
                    // index.
                    if(selectedProduct.getCount() > 0) {
                        // Agregar el producto seleccionado a la lista de productos
                        productList.add(selectedProduct);

                        OrderItemDTO orderItem = new OrderItemDTO(
                                selectedProduct.getId(),
                                selectedProduct.getName_es(),
                                "",  // Aquí puedes agregar la descripción si está disponible
                                orderItemJson.getString("price"),
                                selectedProduct.getImageUrl(),
                                null,
                                selectedProduct.getArt_codigo()
                        );
                        orderItemList.add(orderItem);

                        // Agregar el producto seleccionado y cada combo opcional como un nuevo producto en la lista de productos
                        JSONArray originalDataArray = orderItemJson.getJSONArray("originalData");
                        for (int j = 0; j < originalDataArray.length(); j++) {
                            JSONObject originalDataJson = originalDataArray.getJSONObject(j);

                            // Verificar el tipo de dato en originalData
                            if (originalDataJson.getString("type").equals("size")) {
                                sizeList.add(getSelectedSizeFromJson(originalDataJson, indexToProduct));
                            } else if (originalDataJson.getString("type").equals("ingredient")){
                                excludedList.add(getSelectedIngredientFromJson(originalDataJson, indexToProduct));
                            } else {
                                // An added item is sent as a separate product linked to its parent
                                // product by parentIdProductOrder.
                                productList.add(getSelectedProductAdditionFromJson(orderItemJson, originalDataJson, indexToProduct, selectedProduct.getCount()));
                            }
                        }
                        indexToProduct++;        // Incrementar el índice de producto
                    }
                }
            } catch (Exception e) {
                // An exception skips the rest of that cart entry; products and options already
                // added for it stay in the lists.
                e.printStackTrace();
            }
        }

        // Asignar las listas al objeto OrderDTO
        setOrderDTO.setSelectedProducts(productList);
        setOrderDTO.setSelectedSizes(sizeList);
        setOrderDTO.setRemovedIngredients(excludedList);

        // The card number must have at least four characters for this substring.
        String last4Digits = cardNumber.substring(cardNumber.length() - 4);
        PaymentFields paymentFieldsDtoNew = new PaymentFields();
        paymentFieldsDtoNew.setBin(bin);
        paymentFieldsDtoNew.setToken(token);
        paymentFieldsDtoNew.setLast_four_digits(last4Digits);
        // The payment method is always sent as "PAYWAY", while the local method id comes from the
        // card selected earlier.
        paymentFieldsDtoNew.setPaymentMethodId("PAYWAY");
        paymentFieldsDtoNew.setLocalPaymentMethodId(Integer.parseInt(localPaymentMethodId));
        setOrderDTO.setPaymentFields(paymentFieldsDtoNew);
        return setOrderDTO;
    }

    private void getRuc(){
        SharedPreferences deliveryUserDirectionPreferences = requireContext().getSharedPreferences("userDataOrderRequest", Context.MODE_PRIVATE);
        // Reads the RUC stored with the order request data, using "No RUC found" when it is
        // absent.
        rucParaguay = deliveryUserDirectionPreferences.getString("Ruc", "No RUC found");
    }

    /**
     * The location is stored as "lat,lng", so "-34.6037,-58.3816" gives latitude -34.6037 and
     * longitude -58.3816. A null value leaves both fields unchanged; a string without a comma
     * throws ArrayIndexOutOfBoundsException.
     */
    private void getLatLangUserDirectionDelivery(){
        SharedPreferences deliveryPreferences = requireContext().getSharedPreferences("deliveryUserDirection", Context.MODE_PRIVATE);
        String location = deliveryPreferences.getString("deliveryUserDirectionLocation", null);
        if (location != null) {
            String[] parts = location.split(",");
            deliveryLatitude = Double.parseDouble(parts[0]);
            deliveryLongitude = Double.parseDouble(parts[1]);
        }
    }

    /**
     * Builds an extra product from one option. Its id and parent both come from the owning
     * product, while the name, art_codigo and price come from the option. idProductOrder 0 marks
     * it as a child row, linked to its parent by parentIdProductOrder. Exceptions are caught, so a
     * partly filled DTO can be returned.
     */
    private ProductDTO getSelectedProductAdditionFromJson(JSONObject orderItemJson, JSONObject originalDataJson, int indexToProduct, int count) {
        ProductDTO productDTO = new ProductDTO();
        try {
            productDTO.setId(orderItemJson.getString("id"));
            productDTO.setName_es(originalDataJson.getString("name"));
            productDTO.setArt_codigo(originalDataJson.getString("art_codigo"));
            productDTO.setOrderposition(indexToProduct);
            // Price text such as "$1,000" is reduced to "1000" before parsing, as in initView.
            productDTO.setPrice(Double.parseDouble(originalDataJson.getString("price").replace(BaseServiceGenerator.getCountryCurrency(), "").replace(",", "")));
            productDTO.setCount(count);
            productDTO.setType("string");
            productDTO.setIdProductOrder(0);
            productDTO.setParentIdProductOrder(indexToProduct + 1);
            productDTO.setParent(orderItemJson.getString("id"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return productDTO;
    }

    /**
     * Builds a removed-ingredient entry. Unlike the extras, its parent is the option's own "id"
     * rather than the product's id. Missing keys are caught and leave the fields set so far.
     */
    private IngredientDTO getSelectedIngredientFromJson(JSONObject originalDataJson, int indexToProduct) {
        IngredientDTO excludedDTO = new IngredientDTO();
        try {
            excludedDTO.setName_es(originalDataJson.getString("name"));
            excludedDTO.setImageUrl(originalDataJson.getString("imageUrl"));
            excludedDTO.setName_invoice(originalDataJson.getString("name_invoice"));
            excludedDTO.setParentIdProductOrder(indexToProduct + 1);
            excludedDTO.setParent(originalDataJson.getString("id"));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return excludedDTO;
    }

    /**
     * Converts the chosen size. As with extras, the currency text and commas are stripped from the
     * price before parsing.
     */
    private ProductSizeDTO getSelectedSizeFromJson(JSONObject originalDataJson, int indexToProduct) {
        // A failure partway through returns the DTO with only the fields set before the missing
        // key.
        ProductSizeDTO sizeDTO = new ProductSizeDTO();
        try {
            sizeDTO.setId(originalDataJson.getString("id"));
            sizeDTO.setImageUrl(originalDataJson.getString("imageUrl"));
            sizeDTO.setPrice(Double.parseDouble(originalDataJson.getString("price").replace(BaseServiceGenerator.getCountryCurrency(), "").replace(",", "")));
            sizeDTO.setArt_codigo(originalDataJson.getString("art_codigo"));
            // The totemMenuItemId field is filled from the JSON key "totemMenuTypeId".
            sizeDTO.setTotemMenuItemId(originalDataJson.getString("totemMenuTypeId"));
            sizeDTO.setTotemTemplateAdditionsId(originalDataJson.getString("totemTemplateAdditionsId"));
            sizeDTO.setParentIdProductOrder(indexToProduct + 1);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return sizeDTO;
    }

    /**
     * Builds a main product for the order. Its price is the stored base price only, without adding
     * option prices as initView does, because buildOrder sends sizes and extras as separate
     * entries. Its details text uses the same sort and "Combo "/"Sin " labels as the display list.
     */
    private ProductDTO getSelectedProductFromJson(JSONObject orderItemJson, int indexToProduct) {
        ProductDTO productDTO = new ProductDTO();

        try {
            productDTO.setId(orderItemJson.getString("id"));
            productDTO.setName_es(orderItemJson.getString("name"));
            productDTO.setImageUrl(orderItemJson.getString("imageUrl"));
            productDTO.setArt_codigo(orderItemJson.getString("art_codigo"));
            productDTO.setOrderposition(indexToProduct);
            productDTO.setPrice(Double.parseDouble(orderItemJson.getString("price")));
            productDTO.setCount(Integer.parseInt(orderItemJson.getString("count")));
            productDTO.setType("string");
            // The one-based number that this product's sizes, ingredients and extras point to
            // through parentIdProductOrder.
            productDTO.setIdProductOrder(indexToProduct + 1);

            // Procesar la lista de ComboOption para agregar los detalles
            List<OrderItemDTO.ComboOption> comboOptions = new ArrayList<>();
            JSONArray originalDataArray = orderItemJson.getJSONArray("originalData");
            for (int j = 0; j < originalDataArray.length(); j++) {
                JSONObject originalDataJson = originalDataArray.getJSONObject(j);

                int currentPosition = originalDataJson.getInt("currentPosition");
                int position = originalDataJson.getInt("position");
                String nameAttribute = originalDataJson.getString("name");
                String price = originalDataJson.getString("price");
                String type = originalDataJson.getString("type");

                // Si es un ingrediente, se antepone "Sin "
                if (type.equals("ingredient")) {
                    nameAttribute = "Sin " + nameAttribute;
                }

                // Crear el objeto ComboOption
                OrderItemDTO.ComboOption comboOption = new OrderItemDTO.ComboOption(currentPosition, position, nameAttribute, price, type);
                comboOptions.add(comboOption);
            }

            // Ordenar primero por tipo ("size", "item", "ingredient"), y luego por posición
            Collections.sort(comboOptions, new Comparator<OrderItemDTO.ComboOption>() {
                @Override
                public int compare(OrderItemDTO.ComboOption o1, OrderItemDTO.ComboOption o2) {
                    // Define el orden de los tipos: "size" primero, "item" después, "ingredient" último
                    int typeComparison = getTypeWeight(o1.getType()) - getTypeWeight(o2.getType());
                    // Si los tipos son iguales, comparar por posición
                    if (typeComparison != 0) {
                        return typeComparison;
                    } else {
                        return o1.getPosition() - o2.getPosition();
                    }
                }

                // Método para asignar un peso a cada tipo
                private int getTypeWeight(String type) {
                    switch (type) {
                        case "size":
                            return 0;
                        case "item":
                            return 1;
                        case "ingredient":
                            return 2;
                        default:
                            return Integer.MAX_VALUE; // Para tipos desconocidos, los moveremos al final
                    }
                }
            });

            // Crear la lista de detalles basada en el orden calculado
            List<String> details = new ArrayList<>();
            for (OrderItemDTO.ComboOption option : comboOptions) {
                if (option.getType().equals("size")) {
                    details.add("Combo " + option.getName());
                } else {
                    details.add(option.getName());
                }
            }

            // An exception before this line leaves the details unset, but the product is still
            // returned and added to the order.
            productDTO.setDetails(String.join(", ", details)); // Unir los detalles en un solo string

        } catch (Exception e) {
            e.printStackTrace();
        }

        return productDTO;
    }

    private static final String SHARED_PREF_NAME = "Combo_item";
    private static final String KEY_OBJECT = "combo_item";
    /**
     * Returns the cart stored under "combo_item" in the "Combo_item" preferences. Other keys in
     * that file are logged and skipped. A value that is not a valid JSON array is caught and the
     * loop goes on, and with no usable entry the result is an empty array, so callers can always
     * loop over the result.
     */
    private JSONArray obtenerOrderItemsDesdeSharedPreferences() {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        // Obtener todas las entradas de SharedPreferences
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            try {
                // The value is turned into text with toString(), so a non-string value is parsed
                // from its string form.
                String returnString = entry.getValue().toString();

                // Verificar si la clave es KEY_OBJECT y convertir a JSONArray
                if (entry.getKey().equals(KEY_OBJECT)) {
                    return new JSONArray(returnString);
                } else {
                    Log.e("Error", "Clave desconocida en SharedPreferences: " + entry.getKey());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Si no se encuentra nada, devolvemos un JSONArray vacío
        return new JSONArray();
    }


    //Devide direction

    private void devideDirection(String fullAddress, TextView sucursalNameResume, TextView sucursalAddressResume, String floorUserDirection) {
        // Buscar la posición de la primera coma
        int commaIndex = fullAddress.indexOf(',');

        // Splits at the first comma only. "Av. Corrientes 1234, Buenos Aires" with floor "3B"
        // shows "Av. Corrientes 1234 3B" as the name and "Buenos Aires" as the address. Without a
        // comma, neither TextView is changed.
        if (commaIndex != -1) {
            // Dividir la dirección en dos partes por la primera coma
            String sucursalNameStore = fullAddress.substring(0, commaIndex).trim(); // Parte antes de la coma
            String sucursalAddressStore = fullAddress.substring(commaIndex + 1).trim(); // Parte después de la coma

            // Mostrar los resultados
            sucursalNameResume.setText(sucursalNameStore + " " + floorUserDirection);
            sucursalAddressResume.setText(sucursalAddressStore);
        }
    }

    /**
     * Clears the entire "TypeOfOrder" file but removes only the three mode flags from
     * "RadioButtonPreferences", leaving any other keys there.
     */
    private void clearRadioButtonsPreferences() {
        SharedPreferences typeOfOrderPreferences = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = typeOfOrderPreferences.edit();
        editor.clear();
        editor.apply();

        SharedPreferences radioButtonPreferences = requireContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor2 = radioButtonPreferences.edit();
        editor2.remove("takeAwaySelected");
        editor2.remove("eatInLocalSelected");
        editor2.remove("deliverySelected");
        editor2.apply();
    }

    /**
     * Returns the minutes from now until the stored "selectedTime", read from the preferences
     * passed in. With now at 13:10 and a selected time of 13:45 the result is 35, and a time
     * earlier in the day gives a negative value. toMinutes truncates toward zero, so 34 minutes 30
     * seconds gives 34. A missing key returns -1, and LocalTime needs API 26.
     */
    public int calculateTimeDifference(SharedPreferences localPreferences) {
        // Obtener la hora actual
        LocalTime currentTime = LocalTime.now();
        // Obtener la hora seleccionada desde SharedPreferences
        String selectedTimeStr = localPreferences.getString("selectedTime", null);
        if (selectedTimeStr != null) {
            // Convertir la hora seleccionada a LocalTime
            LocalTime selectedTime = LocalTime.parse(selectedTimeStr);
            // Calcular la diferencia en minutos usando Duration.between
            Duration duration = Duration.between(currentTime, selectedTime);
            return (int) duration.toMinutes();  // Convertir a minutos y devolver como int
        }
        return -1; // Devolver un valor inválido si no se encuentra la clave
    }

    //Navigate to details menu local
    private void navigateToLocalDetail() {
        // Pops one back-stack entry and then hides the bottom navigation. With an empty back
        // stack, the back button does nothing.
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        // Verificar si hay fragmentos en la pila antes de hacer un pop
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();  // Regresar al estado anterior
            BottomNavigationView bottomNav = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNav.setVisibility(View.GONE);
        }
    }

    /**
     * The adapter receives the list built in initView; assigning a new list to the field later
     * does not change what the adapter holds.
     */
    private void setupRecyclerView(View view) {
        recyclerViewResumeDeteail = view.findViewById(R.id.recyclerViewResumeDeteail);
        // A vertical LinearLayoutManager lists the items one per row.
        recyclerViewResumeDeteail.setLayoutManager(new LinearLayoutManager(getContext()));

        // Crear el adaptador con la lista de ítems del pedido
        mAdapter = new ResumeDetailAdapter(getContext(), orderItemList);
        recyclerViewResumeDeteail.setAdapter(mAdapter);
    }
}
