/*
 * Turns a cart stored in SharedPreferences into a home-order request and posts it when the user
 * taps one of two payment buttons. postOrder reads the name, phone and description arguments, and
 * buildOrder adds user, address, order-type, time, restaurant and cart data read from several
 * preference files. The cart JSON is flattened into three lists (products, sizes, removed
 * ingredients) whose entries are tied together by an order position counter. The request goes out
 * asynchronously through GroupsClient; success replaces this screen with PaymentSuccecesFragment
 * and any error shows a Snackbar. initViews must run before a post, because it fills codeCountry,
 * which buildOrder reads.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.IngredientDTO;
import com.zenlenor.mostaza.dto.OrderDTO;
import com.zenlenor.mostaza.dto.OrderFields;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.dto.OrdersResponseDTO;
import com.zenlenor.mostaza.dto.PaymentFields;
import com.zenlenor.mostaza.dto.ProductDTO;
import com.zenlenor.mostaza.dto.ProductSizeDTO;
import com.zenlenor.mostaza.dto.SelectedRestaurant;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorLocal;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HousePaymentsFragment extends Fragment {

    Button getBackPaymentMethods;
    private ProgressBar loader;
    /**
     * Running sum of line prices, starting at 0.0 and increased after each successful post;
     * nothing in this class resets it between posts.
     */
    private double totalPrice = 0.0;
    /**
     * Recreated by every buildOrder call with one entry per product line, each carrying the price
     * string from the cart JSON; onResponse sums these prices.
     */
    private List<OrderItemDTO> orderItemList;
    /**
     * True from just before enqueue until either callback runs; postOrder returns at once while it
     * is set, so repeated taps don't send a second order.
     */
    private boolean orderInProgress = false;
    /**
     * Filled in initViews from the "selected_country" preference, or an empty string when absent;
     * buildOrder compares it with "PY".
     */
    String codeCountry;
    /**
     * This and rucParaguay are filled by getRuc, which only runs when codeCountry is "PY".
     */
    String rsParaguay;
    String rucParaguay;
    /**
     * This and deliveryLongitude are written by getLatLangUserDirectionDelivery; when no location
     * is stored they keep their earlier values, 0.0 at first.
     */
    double deliveryLatitude;
    double deliveryLongitude;

    @SuppressLint("MissingInflatedId")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds it, and
        // initViews wires its buttons before it is returned.
        View view = inflater.inflate(R.layout.fragment_house_payments, container, false);
        initViews(view);
        return view;
    }

    /**
     * Values go into the argument Bundle so they survive the fragment being recreated; postOrder
     * reads them back with empty-string defaults.
     */
    public static HousePaymentsFragment newInstance(double totalOrderPrice, String name, String phone, String description) {
        HousePaymentsFragment fragment = new HousePaymentsFragment();
        Bundle args = new Bundle();
        args.putDouble("totalOrderPrice", totalOrderPrice);
        args.putString("name", name);
        args.putString("phone", phone);
        args.putString("description", description);
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View view) {
        getBackPaymentMethods = view.findViewById(R.id.getBackPaymentMethods);
        getBackPaymentMethods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLocalDetail();
            }
        });
        loader = view.findViewById(R.id.loader);

        // The country code is read once per view creation, so a later change to this preference is
        // only seen after the view is built again.
        SharedPreferences codeNew = getContext().getSharedPreferences("selected_country", Context.MODE_PRIVATE);
        String code = codeNew.getString("code", "");

        codeCountry = code;

        Button efectivoPayment = view.findViewById(R.id.efectivoPayment);
        Button postnetPayment = view.findViewById(R.id.postnetPayment);

        efectivoPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button passes its own fixed payment method id, which ends up in
                // PaymentFields.setPaymentMethodId.
                postOrder("DOMICILIO_EFECTIVO");
            }
        });

        postnetPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postOrder("DOMICILIO_TARJETA");
            }
        });
    }

    /**
     * Pops one entry off the activity's back stack; with an empty back stack nothing happens, and
     * the bottom navigation is hidden only when a pop took place.
     */
    private void navigateToLocalDetail() {
        // Obtén el FragmentManager desde la actividad que contiene el fragmento actual
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();

        // Verifica si hay fragmentos en el back stack
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(); // Vuelve al fragmento anterior

            // refrescar el bottom de abajo
            BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the full request first, then enqueues it; the loader stays visible until one of the
     * callbacks hides it.
     */
    private void postOrder(String paymentMethodId) {
        if (orderInProgress) {
            return;
        }
        loader.setVisibility(View.VISIBLE);
        Bundle args = getArguments();
        String name = args.getString("name", "");
        String phone = args.getString("phone", "");
        String description = args.getString("description", "");
        OrderDTO orderDTO = buildOrder(name, phone, description, paymentMethodId);

        // The cast requires the hosting context to be an Activity; the Runnable passed in has an
        // empty body.
        GroupsClient service = ServiceGeneratorLocal.createService(GroupsClient.class, (Activity) getContext(), new Runnable() {
            @Override
            public void run() {
            }
        });

        Call<OrdersResponseDTO> call = service.postOrder(orderDTO);
        // Set only after buildOrder has finished, right before the call is enqueued.
        orderInProgress = true;
        call.enqueue(new Callback<OrdersResponseDTO>() {
            @Override
            public void onResponse(Call<OrdersResponseDTO> call, Response<OrdersResponseDTO> response) {
                // Both callbacks clear the flag first, so the user can try again after any
                // outcome.
                orderInProgress = false;
                loader.setVisibility(View.GONE);
                // Success needs a 2xx status and a parsed body; anything else falls to the error
                // Snackbar.
                if (response.isSuccessful() && response.body() != null) {
                    String orderId = response.body().getOrderId();

                    // Sums the lines from the latest buildOrder. Promo sub-products each carry the
                    // promo's own price string, so a promo priced "5000" with two items adds
                    // 10000.
                    for (OrderItemDTO item : orderItemList) {
                        totalPrice += Double.parseDouble(item.getPrice());
                    }

                    // The server's order id is handed to the success screen, which replaces this
                    // one.
                    PaymentSuccecesFragment paymentSuccecesFragment = PaymentSuccecesFragment.newInstance(orderId);
                    replaceFragment(paymentSuccecesFragment);
                } else {
                    // Error en la respuesta
                    showSnackbarError(getView(), "Se produjo un error");
                    loader.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<OrdersResponseDTO> call, Throwable t) {
                orderInProgress = false;
                // Error en la solicitud
                showSnackbarError(getView(), "Se produjo un error");
                loader.setVisibility(View.GONE);
                t.printStackTrace();
            }
        });
    }

    /**
     * A null root view happens when this fragment's view is already gone by the time a callback
     * runs; the message is then dropped.
     */
    private void showSnackbarError(View rootView, String message) {
        if (rootView == null) {
            return;
        }
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Collects every stored value into one OrderDTO. The cart loop keeps going past a bad entry,
     * but the restaurant parses below are not wrapped in a try, so their failures reach the
     * caller.
     */
    private OrderDTO buildOrder(String name, String phone, String description, String paymentMethodId) {

        SharedPreferences sharedPreferences = getContext().getSharedPreferences("user_data", Context.MODE_PRIVATE);
        // Missing user data gives customer id 0 and an empty email.
        int customerId = sharedPreferences.getInt("customerID", 0);
        String email = sharedPreferences.getString("email", "");

        // Recuperar datos de StoreDirection (direcciones del usuario)
        SharedPreferences storeDirectionPrefs = getContext().getSharedPreferences("StoreDirection", Context.MODE_PRIVATE);
        String direction = storeDirectionPrefs.getString("direction", "");
        String floor = storeDirectionPrefs.getString("floor", "");

        // Recuperar datos de TypeOfOrder (tipo de pedido)
        SharedPreferences typeOfOrderPrefs = getContext().getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
        // "PKP_MOSTADOR" is used when no order type has been stored.
        String typeOfOrder = typeOfOrderPrefs.getString("TypeOfOrder", "PKP_MOSTADOR"); // Valor por defecto si no existe

        // Recuperar datos de TimeSelection (hora del pedido)
        SharedPreferences timeSelectionPrefs = getContext().getSharedPreferences("TimeSelection", Context.MODE_PRIVATE);
        // This time is used twice: as the order's pickup time and as the selected restaurant's
        // time.
        String pickupTime = timeSelectionPrefs.getString("selectedTime", "");
        // ---------------------------------------------------------

        // Crear instancia de OrderDTO
        OrderDTO orderDTO = new OrderDTO();

        // Crear OrderFields y asignar valores
        OrderFields orderFields = new OrderFields();
        orderFields.setName(name);
        orderFields.setTelephone(phone);
        orderFields.setEmail(email);
        orderFields.setNote(description);
        orderFields.setPickupTime(pickupTime);
        // The same description text fills both the note and the courier indications.
        orderFields.setIndicacionesRepartidor(description);
        orderFields.setAddress(direction);
        orderFields.setFlat(floor);
        orderFields.setCustomerId(customerId);

        // Establecer OrderFields en OrderDTO
        orderDTO.setOrderFields(orderFields);

        // Recuperar datos del restaurante seleccionado
        SharedPreferences localPreferences = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);

        // The restaurant values are stored as text and parsed below, so local_id must hold an
        // integer and local_lat and local_lng must hold decimal numbers.
        String id = localPreferences.getString("local_id", "");
        // This value is read but discarded; the restaurant time comes from pickupTime instead.
        localPreferences.getString("local_time", "");
        String lat = localPreferences.getString("local_lat", "");
        String lng = localPreferences.getString("local_lng", "");
        String address = localPreferences.getString("local_address", "");
        String restaurantName = localPreferences.getString("local_name", "");

        // Crear instancia de SelectedRestaurant
        SelectedRestaurant selectedRestaurant = new SelectedRestaurant();
        selectedRestaurant.setId(Integer.parseInt(id));
        selectedRestaurant.setTime(pickupTime);
        selectedRestaurant.setLat(Double.parseDouble(lat));
        selectedRestaurant.setLng(Double.parseDouble(lng));
        selectedRestaurant.setName(restaurantName);
        selectedRestaurant.setAddress(address);

        // Establecer SelectedRestaurant en OrderDTO
        orderDTO.setSelectedRestaurant(selectedRestaurant);



        // ---------------------------------------------------------
        // Establecer el tipo de pedido en OrderDTO
        if(typeOfOrder.equals("DVY"))
        {
            // Coordinates are only added for the "DVY" order type; for other types latitude and
            // longitude are not set on orderFields.
            double latitude;
            double longitude;
            // The helper writes the deliveryLatitude and deliveryLongitude fields instead of
            // returning them, so it must run before they are read.
            getLatLangUserDirectionDelivery();
            latitude = deliveryLatitude;
            longitude = deliveryLongitude;

            // Establecer latitude y longitude en orderFields
            orderFields.setLatitude(latitude);
            orderFields.setLongitude(longitude);

        }

        // RUC and company name are filled only for "PY"; for other countries these fields are left
        // unset.
        if(codeCountry.equals("PY")){
            getRuc();
            orderFields.setRuc(rucParaguay);
            orderFields.setCompanyName(rsParaguay);
        }

        orderDTO.setTypeOfOrder(typeOfOrder);
        // ---------------------------------------------------------

        // Inicializar colecciones
        List<ProductDTO> selectedProducts = new ArrayList<>();
        List<ProductSizeDTO> selectedSizes = new ArrayList<>();
        List<IngredientDTO> removedIngredients = new ArrayList<>();

        // Rebuilt on every call, so onResponse sums only the lines of the request that was just
        // sent.
        this.orderItemList = new ArrayList<>();
        // Returns an empty array when no cart is stored, which produces a request with empty
        // product lists.
        JSONArray combos = obteinOrderItemsFromSharedPreferences();
        // Counts product lines. Each line gets idProductOrder orderposition+1, and its sizes,
        // ingredients and additions get the same number as parentIdProductOrder; the first line
        // and all its options use 1.
        int orderposition = 0;
        for (int j = 0; j < combos.length(); j++) {
            // Un error en un elemento no impide procesar los siguientes
            try {
                JSONObject item = combos.getJSONObject(j);
                boolean isPromo = item.optBoolean("isPromo", false);
                if(isPromo){
                    // A promo stores its sub-products as JSON text under "items", so that text is
                    // parsed again here.
                    JSONArray itemsArray = new JSONArray(item.getString("items"));
                    for(int k = 0; k < itemsArray.length(); k++){
                        JSONObject productItem = itemsArray.getJSONObject(k);
                        ProductDTO selectedProduct = getSelectedProductFromJson(productItem, orderposition);
                        // Every sub-product of a promo gets the promo's art_codigo as its coupon.
                        selectedProduct.setCoupon(item.getString("art_codigo"));
                        selectedProducts.add(selectedProduct);
                        OrderItemDTO itemDTO = new OrderItemDTO(selectedProduct.getId(), selectedProduct.getName_es(),
                                "", item.getString("price"), selectedProduct.getImageUrl(),
                                null, selectedProduct.getArt_codigo());
                        orderItemList.add(itemDTO);

                        JSONArray originalData = productItem.getJSONArray("originalData");
                        for(int l = 0; l < originalData.length(); l++){
                            JSONObject originalDataItem = originalData.getJSONObject(l);
                            // Options are split by type: "size" goes to the sizes, "ingredient"
                            // goes to removed ingredients, and any other type becomes an extra
                            // product with the line's count.
                            if(originalDataItem.getString("type").equals("size")) {
                                selectedSizes.add(getSelectedSizeFromJson(originalDataItem, orderposition));
                            }else if (originalDataItem.getString("type").equals("ingredient")) {
                                removedIngredients.add(getSelectedIngredientFromJson(originalDataItem, orderposition));
                            }else{
                                selectedProducts.add(getSelectedProductAdditionFromJson(productItem, originalDataItem, orderposition, selectedProduct.getCount()));
                            }
                        }
                        // Advanced once per promo sub-product, so each sub-product counts as its
                        // own line.
                        orderposition++;
                    }
                }else {
                    ProductDTO selectedProduct = getSelectedProductFromJson(item, orderposition);
                    // A regular entry with a count of zero or less is skipped entirely and does
                    // not use up an order position.
                    if(selectedProduct.getCount() > 0){
                        selectedProducts.add(selectedProduct);
                        OrderItemDTO itemDTO = new OrderItemDTO(selectedProduct.getId(), selectedProduct.getName_es(),
                                "", item.getString("price"), selectedProduct.getImageUrl(),
                                null, selectedProduct.getArt_codigo());
                        orderItemList.add(itemDTO);

                        JSONArray originalData = item.getJSONArray("originalData");
                        for(int l = 0; l < originalData.length(); l++){
                            JSONObject originalDataItem = originalData.getJSONObject(l);
                            if(originalDataItem.getString("type").equals("size")) {
                                selectedSizes.add(getSelectedSizeFromJson(originalDataItem, orderposition));
                            }else if (originalDataItem.getString("type").equals("ingredient")) {
                                removedIngredients.add(getSelectedIngredientFromJson(originalDataItem, orderposition));
                            }else{
                                selectedProducts.add(getSelectedProductAdditionFromJson(item, originalDataItem, orderposition, selectedProduct.getCount()));
                            }
                        }
                        orderposition++;
                    }

                }
            }catch (Exception e){
                // Anything added to the lists before the exception stays in them, and
                // orderposition is not advanced for that entry.
                e.printStackTrace();
            }
        }

        // Establecer las colecciones en OrderDTO
        orderDTO.setSelectedProducts(selectedProducts);
        orderDTO.setSelectedSizes(selectedSizes);
        orderDTO.setRemovedIngredients(removedIngredients);

        // The payment part holds only the method id and an empty back-URL map.
        PaymentFields paymentFields = new PaymentFields();
        paymentFields.setPaymentMethodId(paymentMethodId);
        paymentFields.setBackUrls(new HashMap<>());

        // Establecer PaymentFields en OrderDTO
        orderDTO.setPaymentFields(paymentFields);

        // Retornar el objeto construido
        return orderDTO;
    }

    /**
     * Copies the stored RUC and company name into fields; each defaults to "No RUC found" when its
     * key is absent.
     */
    private void getRuc() {
        SharedPreferences sharedPreferences = requireContext().getSharedPreferences("userDataOrderRequest", Context.MODE_PRIVATE);

        String ruc = sharedPreferences.getString("Ruc", "No RUC found");
        String rs = sharedPreferences.getString("RS", "No RUC found");

        rucParaguay = ruc;
        rsParaguay = rs;
    }
    /**
     * Expects the stored location as "lat,lng" text; for example "-34.60,-58.38" gives latitude
     * -34.60 and longitude -58.38. When nothing is stored the fields are left unchanged.
     */
    private void getLatLangUserDirectionDelivery() {
        // Obtener SharedPreferences
        SharedPreferences profileAndDeliveryPreferences = requireContext().getSharedPreferences("deliveryUserDirection", Context.MODE_PRIVATE);

        // Obtener el valor de "deliveryUserDirectionLocation"
        String deliveryUserDirectionLocation = profileAndDeliveryPreferences.getString("deliveryUserDirectionLocation", null);


        // Validar si el dato existe
        if (deliveryUserDirectionLocation != null) {
            // Dividir el string en latitud y longitud
            String[] coordinates = deliveryUserDirectionLocation.split(",");
            double latitude = Double.parseDouble(coordinates[0]);
            double longitude = Double.parseDouble(coordinates[1]);

            deliveryLatitude = latitude;
            deliveryLongitude = longitude;

        }

    }

    /**
     * Builds an addition as its own product: id and parent come from the owning line, while name,
     * code and price come from the option entry. idProductOrder 0 together with
     * parentIdProductOrder orderposition+1 ties it to its line, and the line's count is copied
     * over.
     */
    private ProductDTO getSelectedProductAdditionFromJson(JSONObject jsonObject, JSONObject originalData, int orderposition, int count) {
        ProductDTO selectedProduct = new ProductDTO();
        try {
            selectedProduct.setId(jsonObject.getString("id"));
            selectedProduct.setName_es(originalData.getString("name"));
            selectedProduct.setArt_codigo(originalData.getString("art_codigo"));
            selectedProduct.setOrderposition(orderposition);
            // The currency text and every comma are removed before parsing; if the currency text
            // were "$", "$1,250" would become 1250.0.
            selectedProduct.setPrice(Double.parseDouble(originalData.getString("price").replace(BaseServiceGenerator.getCountryCurrency(), "").replace(",", "")));
            selectedProduct.setCount(count);
            selectedProduct.setType("string");
            selectedProduct.setIdProductOrder(0);
            selectedProduct.setParentIdProductOrder(orderposition+1);
            selectedProduct.setParent(jsonObject.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedProduct;
    }

    /**
     * Unlike sizes and additions, the parent set here is the ingredient entry's own id. Any
     * missing key stops filling at that point, and the partly filled object is still returned.
     */
    private IngredientDTO getSelectedIngredientFromJson(JSONObject jsonObject, int orderposition) {
        IngredientDTO selectedIngredient = new IngredientDTO();
        try {
            selectedIngredient.setName_es(jsonObject.getString("name"));
            selectedIngredient.setImageUrl(jsonObject.getString("imageUrl"));
            selectedIngredient.setName_invoice(jsonObject.getString("name_invoice"));
            selectedIngredient.setParentIdProductOrder(orderposition+1);
            selectedIngredient.setParent(jsonObject.getString("id"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedIngredient;
    }

    /**
     * The parentIdProductOrder set here links the size to its line; the entry's "totemMenuTypeId"
     * value is stored through setTotemMenuItemId.
     */
    private ProductSizeDTO getSelectedSizeFromJson(JSONObject jsonObject, int orderposition) {
        ProductSizeDTO selectedSize = new ProductSizeDTO();
        try {
            selectedSize.setId(jsonObject.getString("id"));
            selectedSize.setImageUrl(jsonObject.getString("imageUrl"));
            // The currency text and every comma are removed before parsing here; a failed parse
            // leaves price unset and is caught below.
            selectedSize.setPrice(Double.parseDouble(jsonObject.getString("price").replace(BaseServiceGenerator.getCountryCurrency(), "").replace(",", "")));
            selectedSize.setArt_codigo(jsonObject.getString("art_codigo"));
            selectedSize.setTotemMenuItemId(jsonObject.getString("totemMenuTypeId"));
            selectedSize.setTotemTemplateAdditionsId(jsonObject.getString("totemTemplateAdditionsId"));
            selectedSize.setParentIdProductOrder(orderposition+1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedSize;
    }

    /**
     * Builds the main product for one line; its price is parsed as given, with no currency or
     * comma removal. Its details field gets a readable summary of the options in originalData.
     */
    private ProductDTO getSelectedProductFromJson(JSONObject jsonObject, int orderposition) {
        ProductDTO product = new ProductDTO();
        try {
            product.setId(jsonObject.getString("id"));
            product.setName_es(jsonObject.getString("name"));
            product.setImageUrl(jsonObject.getString("imageUrl"));
            product.setArt_codigo(jsonObject.getString("art_codigo"));
            product.setOrderposition(orderposition);
            product.setPrice(Double.parseDouble(jsonObject.getString("price")));
            // The count arrives as text in the JSON and is parsed into an integer here.
            product.setCount(Integer.parseInt(jsonObject.getString("count")));
            product.setType("string");
            product.setIdProductOrder(orderposition+1);

            // Obtener detalles de originalData
            JSONArray originalDataArray = jsonObject.getJSONArray("originalData");
            List<OrderItemDTO.ComboOption> details = new ArrayList<>();

            for (int i = 0; i < originalDataArray.length(); i++) {

                JSONObject itemData = originalDataArray.getJSONObject(i);

                // Each option needs currentPosition, position, name, price and type; a missing key
                // throws, the catch below handles it, and details stays unset.
                int currentPosition = itemData.getInt("currentPosition");
                int position = itemData.getInt("position");
                String name = itemData.getString("name");
                String price = itemData.getString("price");
                String type = itemData.getString("type");

                if (type.equals("ingredient")) {
                    // Removed ingredients are shown with "Sin " in front of their name.
                    name = "Sin " + name;
                }

                details.add(new OrderItemDTO.ComboOption(currentPosition, position, name, price, type));
            }

            // Ordenar por type y position
            Collections.sort(details, new Comparator<OrderItemDTO.ComboOption>() {
                @Override
                public int compare(OrderItemDTO.ComboOption o1, OrderItemDTO.ComboOption o2) {
                    // The weights are all between 0 and Integer.MAX_VALUE, so this subtraction
                    // cannot overflow.
                    int typeComparison = getTypeWeight(o1.getType()) - getTypeWeight(o2.getType());
                    if (typeComparison != 0) {
                        return typeComparison;
                    }
                    return o1.getPosition() - o2.getPosition();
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

            // Obtener solo los nombres ordenados y añadir "Combo" antes del nombre si es type "size"
            List<String> detailNames = new ArrayList<>();
            for (OrderItemDTO.ComboOption detail : details) {
                if (detail.getType().equals("size")) {
                    // Size options get "Combo " in front of their name.
                    detailNames.add("Combo " + detail.getName());
                } else {
                    detailNames.add(detail.getName());
                }
            }

            // Concatenar todos los nombres de los detalles con comas
            String allDetails = String.join(", ", detailNames);

            // Asignar la cadena de detalles al producto
            product.setDetails(allDetails);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return product;
    }


    /**
     * Only the "combo_item" key is used; any other key is logged and skipped. If that value is not
     * valid JSON, the method goes on to the empty-array fallback.
     */
    private JSONArray obteinOrderItemsFromSharedPreferences() {
        // Obtener las SharedPreferences
        SharedPreferences comboPreferences = requireContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        Map<String, ?> preferencesMap = comboPreferences.getAll();

        for (Map.Entry<String, ?> entry : preferencesMap.entrySet()) {
            try {
                // Obtener el valor como String
                String stringValue = entry.getValue().toString();

                // Deserializar el valor a un JSONArray
                if (entry.getKey().equals("combo_item")) {
                    // Returns as soon as the key is found, so the iteration order of the map does
                    // not matter.
                    return new JSONArray(stringValue);
                } else {
                    Log.e("Error", "Clave desconocida en SharedPreferences: " + entry.getKey());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new JSONArray();
    }

    /**
     * The transaction is not added to the back stack, so going back does not return to this
     * screen.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        transaction.replace(R.id.fragment_container, fragment); // `fragment_container` es el ID del contenedor donde se mostrará el nuevo fragmento
        // commit only schedules the transaction; the actual replacement happens later on the main
        // thread.
        transaction.commit();
    }
}
