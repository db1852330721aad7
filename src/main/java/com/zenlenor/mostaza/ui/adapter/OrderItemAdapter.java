/*
 * Shows the cart as a RecyclerView of order rows, each with price, quantity, an edit link, add and
 * delete buttons, and a description that expands on tap. The constructor loads the cached menu
 * catalogue lists from the "menuLists" preferences with Gson, and the edit link passes them on to
 * EditOrderFragment. The add and delete buttons do not change the adapter's lists. They re-read
 * the cart from the "combo_item" JSON in the "Combo_item" preferences, change the count of the
 * entry at the tapped item's stored position, write the whole list back with Gson, and ask the
 * owning ShowOrderFragment to refresh.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.IngredientsDTO;
import com.zenlenor.mostaza.dto.MenuItemAdditionsDTO;
import com.zenlenor.mostaza.dto.MenuItemIngredientDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsTemplateAdditionsTypesDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.EditOrderFragment;
import com.zenlenor.mostaza.ui.fragment.ShowOrderFragment;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderItemAdapter extends RecyclerView.Adapter<OrderItemAdapter.OrderItemViewHolder> {

    private Context context;
    private List<OrderItemDTO> orderItemList;
    /**
     * Rows are bound from this list, and getItemCount counts it, so orderItemList is never read
     * while binding.
     */
    private List<OrderItemDTO> filteredOrderItemList;
    /**
     * Set by the edit click before navigateToDetailsFragment runs, because that method takes its
     * activity and context from this view.
     */
    private View itemView;
    /**
     * These catalogue lists are read once in the constructor. A missing key falls back to an empty
     * string, which Gson turns into null, not an empty list.
     */
    List<MenuTypeDTO> menuTypes;
    List<MenuItemsDTO> menuItems;
    List<MenuItemOptionsDTO> menuItemsOptions;
    List<MenuItemIngredientDTO> menuItemIngredient;
    List<IngredientsDTO> menuIgredients;
    List<MenuItemAdditionsDTO> menuItemAdditions;
    List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;
    List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemTemplateAdditionsTypes;
    private ShowOrderFragment fragment;

    int positionItemInShared;
    int currentPosition;
    List<OrderItemDTO.ComboOption> originalData;

    String token;

    /**
     * Both item lists are kept by reference, not copied, so setOrderItems changes the caller's
     * lists as well.
     */
    public OrderItemAdapter(Context context, List<OrderItemDTO> orderItemList, List<OrderItemDTO> filteredOrderItemList, ShowOrderFragment fragment, int positionItemInShared, int currentPosition, List<OrderItemDTO.ComboOption> originalData) {
        this.context = context;
        this.orderItemList = orderItemList;
        this.filteredOrderItemList = filteredOrderItemList;
        this.fragment = fragment;
        this.positionItemInShared = positionItemInShared;
        this.currentPosition = currentPosition;
        this.originalData = originalData;

        // Each key holds a Gson-serialised list. The type tokens rebuild it with the right element
        // type, so a key's JSON must match the DTO named in its token.
        SharedPreferences sharedPreferences = context.getSharedPreferences("menuLists", Context.MODE_PRIVATE);

        Gson gson = new Gson();

        String menuTypesJson = sharedPreferences.getString("menuTypes", "");
        menuTypes = gson.fromJson(menuTypesJson, new TypeToken<List<MenuTypeDTO>>() {}.getType());

        String menuItemsJson = sharedPreferences.getString("menuItems", "");
        menuItems = gson.fromJson(menuItemsJson, new TypeToken<List<MenuItemsDTO>>() {}.getType());

        String menuItemsOptionsJson = sharedPreferences.getString("menuItemsOptions", "");
        menuItemsOptions = gson.fromJson(menuItemsOptionsJson, new TypeToken<List<MenuItemOptionsDTO>>() {}.getType());

        String menuItemIngredientJson = sharedPreferences.getString("menuItemIngredient", "");
        menuItemIngredient = gson.fromJson(menuItemIngredientJson, new TypeToken<List<MenuItemIngredientDTO>>() {}.getType());

        String menuIgredientsJson = sharedPreferences.getString("menuIgredients", "");
        menuIgredients = gson.fromJson(menuIgredientsJson, new TypeToken<List<IngredientsDTO>>() {}.getType());

        String menuItemAdditionsJson = sharedPreferences.getString("menuItemAdditions", "");
        menuItemAdditions = gson.fromJson(menuItemAdditionsJson, new TypeToken<List<MenuItemAdditionsDTO>>() {}.getType());

        String menuItemOptionsTemplateAdditionsTypesDTOListJson = sharedPreferences.getString("menuItemOptionsTemplateAdditionsTypesDTOList", "");
        menuItemOptionsTemplateAdditionsTypesDTOList = gson.fromJson(menuItemOptionsTemplateAdditionsTypesDTOListJson, new TypeToken<List<MenuItemOptionsTemplateAdditionsTypesDTO>>() {}.getType());

        String menuItemTemplateAdditionsTypesJson = sharedPreferences.getString("menuItemTemplateAdditionsTypes", "");
        menuItemTemplateAdditionsTypes = gson.fromJson(menuItemTemplateAdditionsTypesJson, new TypeToken<List<MenuItemOptionsTemplateAdditionsTypesDTO>>() {}.getType());

    }

    /**
     * Both lists are cleared and refilled in place, and no change is signalled here, so rows
     * update only after the caller calls a notify method.
     */
    public void setOrderItems(List<OrderItemDTO> orderItems, List<OrderItemDTO> testList) {
        this.filteredOrderItemList.clear();
        this.filteredOrderItemList.addAll(testList);
        this.orderItemList.clear();
        this.orderItemList.addAll(orderItems);
    }

    @NonNull
    @Override
    public OrderItemAdapter.OrderItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_order, parent, false);
        return new OrderItemAdapter.OrderItemViewHolder(view);
    }

    /**
     * A bind for an index beyond the current filtered list only logs the index, so the row keeps
     * whatever it showed before.
     */
    @Override
    public void onBindViewHolder(@NonNull OrderItemAdapter.OrderItemViewHolder holder, int position) {
        // Verificar si la posición es válida antes de acceder a filteredOrderItemList
        if (position >= 0 && position < filteredOrderItemList.size()) {
            OrderItemDTO orderItem = filteredOrderItemList.get(position);

            holder.textViewRightOfImage.setText(orderItem.getName());
            holder.textViewDescriptionOrder.setText(orderItem.getDetails());
            int count = orderItem.getCount();

            // The total price is nullable. When it is set, the row shows price times count, so a
            // price of 2500.0 with count 3 formats "7500.0". When it is null, String.valueOf gives
            // "null" and that string is what gets formatted.
            Double price = orderItem.getTotalPrice();
            String cleanFormatFinal = "";

            if (price != null){
                double totalPriceAux = price * count;  // Multiplica el precio por el count
                String formattedTotalPrice = String.valueOf(totalPriceAux);
                cleanFormatFinal = FormatPrice.formatPrice(formattedTotalPrice);
            }

            String formattedPrice = String.valueOf(price);
            String cleanFormat = FormatPrice.formatPrice(formattedPrice);

            if (price != null){
                holder.priceOrderPay.setText(BaseServiceGenerator.getCountryCurrency() + cleanFormatFinal);
            }else {
                holder.priceOrderPay.setText(BaseServiceGenerator.getCountryCurrency() + cleanFormat);
            }

            // Promo rows hide the edit link, the count and the add button, narrow the button box
            // to 30dp and set the image to 60dp high. Holders are recycled, so the non-promo
            // branch must restore the sizes the holder captured at creation, or a former promo row
            // would stay shrunk.
            if (orderItem.isPromo()){
                holder.secondTextViewBelow.setVisibility(View.GONE);
                holder.textAddProduct.setVisibility(View.GONE);
                holder.addIconOrder.setVisibility(View.GONE);

                ViewGroup.LayoutParams param1 = holder.addOrDeleteButton.getLayoutParams();
                // dpToPx scales by the screen density, so 30dp at density 2.0 becomes 60px.
                param1.width = dpToPx(30);
                holder.addOrDeleteButton.setLayoutParams(param1);

                ViewGroup.LayoutParams param2 = holder.imageViewLeftMargin.getLayoutParams();
                param2.height = dpToPx(60);
                holder.imageViewLeftMargin.setLayoutParams(param2);

            } else {
                holder.secondTextViewBelow.setVisibility(View.VISIBLE);
                holder.textAddProduct.setVisibility(View.VISIBLE);
                holder.addIconOrder.setVisibility(View.VISIBLE);

                ViewGroup.LayoutParams param1 = holder.addOrDeleteButton.getLayoutParams();
                param1.width = holder.addOrDeleteButtonWidth;
                holder.addOrDeleteButton.setLayoutParams(param1);

                ViewGroup.LayoutParams param2 = holder.imageViewLeftMargin.getLayoutParams();
                param2.height = holder.imageViewLeftMarginHeight;
                holder.imageViewLeftMargin.setLayoutParams(param2);
            }

            String editText = "Editar";

            holder.secondTextViewBelow.setText(editText);
            holder.secondTextViewBelow.setPaintFlags(holder.secondTextViewBelow.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

            holder.textAddProduct.setText(String.valueOf(count));

            // Every bind collapses the description to three ellipsised lines, so a recycled holder
            // does not carry over an expanded state from another item.
            holder.textViewDescriptionOrder.setMaxLines(3);
            holder.textViewDescriptionOrder.setEllipsize(TextUtils.TruncateAt.END);
            holder.isDescriptionExpanded = false;

            Glide.with(context)
                    .load(orderItem.getImageUrl())
                    .into(holder.imageViewLeftMargin);
            // With more than one unit, delete takes away a single unit, so it shows a decrement
            // icon. At one unit, delete removes the entry, so it shows a trash can.
            if (count > 1) {
                holder.deleteOrder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.delete_product, 0, 0, 0);
            } else {
                holder.deleteOrder.setCompoundDrawablesWithIntrinsicBounds(R.drawable.trash, 0, 0, 0);
            }

            // The listener captures the bind-time position and item. It stores the edit flag and
            // position in "nombre_pref", then opens the editor for that item.
            holder.secondTextViewBelow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    itemView = view;

                    Context context = itemView.getContext();
                    SharedPreferences sharedPreferences = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("bool_edit_order", true);
                    editor.putInt("selected_position", position);
                    editor.apply();
                    navigateToDetailsFragment(orderItem, menuTypes, menuItems, menuItemsOptions, menuItemIngredient, menuIgredients, menuItemAdditions, menuItemOptionsTemplateAdditionsTypesDTOList, position);
                }
            });

            // The bind-time position is checked again against the current list size, because the
            // list may have shrunk since this row was bound.
            holder.deleteOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (position >= 0 && position < filteredOrderItemList.size()) {
                        subtractMenuItemFromSharedPreferences(orderItem);
                    } else {
                        // Maneja el caso de posición inválida
                        Log.e("OrderItemAdapter", "Posición inválida para eliminar el elemento de la lista");
                    }
                }
            });

            // The bound item is passed, not the stored entry, so the new count is based on the
            // count captured at bind time.
            holder.addIconOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addMenuItemToSharedPreferences(orderItem);
                }
            });

            // The flag stored in the holder tells which way to toggle. Integer.MAX_VALUE lines
            // with no ellipsis shows the full text.
            holder.textViewDescriptionOrder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (holder.isDescriptionExpanded) {
                        holder.textViewDescriptionOrder.setMaxLines(3);
                        holder.textViewDescriptionOrder.setEllipsize(TextUtils.TruncateAt.END);
                        holder.isDescriptionExpanded = false;
                    } else {
                        holder.textViewDescriptionOrder.setMaxLines(Integer.MAX_VALUE);
                        holder.textViewDescriptionOrder.setEllipsize(null);
                        holder.isDescriptionExpanded = true;
                    }
                }
            });
        } else {
            Log.e("OrderItemAdapter", "Posición inválida: " + position);
        }
    }

    /**
     * Casts the clicked view's context to FragmentActivity, so this works only when the adapter is
     * hosted directly by one. The item's id goes into both id parameters of newInstance, and its
     * own stored position goes along with the list position.
     */
    private void navigateToDetailsFragment(OrderItemDTO orderItem, List<MenuTypeDTO> menuTypes,
                                           List<MenuItemsDTO> menuItems,
                                           List<MenuItemOptionsDTO> menuItemsOptions,
                                           List<MenuItemIngredientDTO> menuItemIngredient,
                                           List<IngredientsDTO> menuIgredients,
                                           List<MenuItemAdditionsDTO> menuItemAdditions,
                                           List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList,
                                           int position) {
        FragmentManager fragmentManager = ((FragmentActivity) itemView.getContext()).getSupportFragmentManager();

        Context context = itemView.getContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear() removes every key in "nombre_pref", not only the ones written by the edit click.
        editor.clear();
        editor.apply();

        EditOrderFragment editOrderFragment = EditOrderFragment.newInstance(orderItem.getId(),
                orderItem.getName(),
                orderItem.getImageUrl(),
                orderItem.getDescription(),
                orderItem.getPrice(),
                String.valueOf(orderItem.getTotalPrice()),
                orderItem.getId(),
                orderItem.getArt_codigo(), menuTypes, menuItems, menuItemsOptions, menuItemIngredient, menuIgredients, menuItemAdditions, menuItemOptionsTemplateAdditionsTypesDTOList, position, orderItem.getPosition(), orderItem.getOriginalData(), orderItem.getCount());

        // The bottom navigation is hidden before the editor replaces the container. The
        // transaction is added to the back stack so that Back returns to the order screen.
        BottomNavigationView bottomNavigationView = ((FragmentActivity) itemView.getContext()).findViewById(R.id.bottom_navigation);
        bottomNavigationView.setVisibility(View.GONE);

        fragmentManager.beginTransaction()
                .replace(R.id.fragment_container, editOrderFragment)
                .addToBackStack(null)
                .commit();
    }

    @Override
    public int getItemCount() {
        return filteredOrderItemList.size();
    }

    /**
     * Adds one unit to the entry at the bound orderItem's getPosition() in a freshly read list.
     * That position must index the stored list, or get throws.
     */
    private void addMenuItemToSharedPreferences(OrderItemDTO orderItem) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Obtener la lista existente de elementos del menú desde SharedPreferences
        List<OrderItemDTO> orderItems = obtainOrderItemsDesdeSharedPreferences();
        // A null result means the stored JSON could not be parsed, and in that case nothing is
        // written or refreshed.
        if (orderItems == null) {
            return;
        }

        // Incrementar el contador del elemento en 1
        orderItems.get(orderItem.getPosition()).setCount(orderItem.getCount() + 1);

        // Serializar la lista actualizada a JSON
        Gson gson = new Gson();
        // The entries parsed back from JSON are serialised with Gson and overwrite the whole
        // "combo_item" value, so entries that were not touched are rewritten as well.
        String jsonOrderItems = gson.toJson(orderItems);

        // Guardar la lista actualizada en SharedPreferences
        editor.putString("combo_item", jsonOrderItems);
        // apply() updates the in-memory preferences at once and writes to disk later, so a read of
        // "Combo_item" made right after this already sees the new list.
        editor.apply();

        // Notificar cambios al fragmento
        fragment.updateRecyclerView();
    }

    /**
     * A missing key falls back to "[]" and gives an empty list. Each entry's array index becomes
     * its position, and add and subtract later use that position to index back into this same
     * list.
     */
    private List<OrderItemDTO> obtainOrderItemsDesdeSharedPreferences() {
        List<OrderItemDTO> orderItems = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        String jsonOrderItems = sharedPreferences.getString("combo_item", "[]");

        // On a JSONException, null is returned instead of a partial list.
        try {
            JSONArray jsonOrderItemsArray = new JSONArray(jsonOrderItems);
            for (int i = 0; i < jsonOrderItemsArray.length(); i++) {
                JSONObject orderItemJson = jsonOrderItemsArray.getJSONObject(i);
                OrderItemDTO orderItem = createOrderItemFromJson(orderItemJson, i);
                orderItems.add(orderItem);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return orderItems;
    }

    /**
     * The keys id, name, description, price, imageUrl, art_codigo, count and originalData are
     * required, and a missing one throws JSONException. A top-level count that is not numeric
     * throws NumberFormatException, which is not a JSONException and so is not caught by the
     * loader's catch block.
     */
    private OrderItemDTO createOrderItemFromJson(JSONObject itemJson, Integer position) throws JSONException {
        String id = itemJson.getString("id");
        String name = itemJson.getString("name");
        String description = itemJson.getString("description");
        String price = itemJson.getString("price");
        String imageUrl = itemJson.getString("imageUrl");
        String artCodigo = itemJson.getString("art_codigo");
        // isSuggestive and isPromo are optional and default to false when absent.
        boolean isSuggestive = false;
        if (itemJson.has("isSuggestive")) {
            isSuggestive =itemJson.getBoolean("isSuggestive");
        }
        Integer count = Integer.parseInt(itemJson.getString("count"));

        List<OrderItemDTO.ComboOption> orderItemComboOptions = getComboOptionsFromJson(itemJson.getJSONArray("originalData"));
        // The position argument is the entry's index in the stored array. That index is what the
        // quantity buttons later use to find this entry.
        OrderItemDTO orderItem = new OrderItemDTO(id, name, description, price, imageUrl, orderItemComboOptions, artCodigo, "", count, position, isSuggestive);

        boolean isPromo = false;
        if (itemJson.has("isPromo")) {
            isPromo = itemJson.getBoolean("isPromo");
        }
        orderItem.setPromo(isPromo);

        if (orderItem.isPromo()) {

            List<OrderItemDTO> OrderItems = new ArrayList<OrderItemDTO>();

            // Any failure in a promo's nested items, including a NumberFormatException from a
            // count, is rethrown as JSONException, so the loader returns null instead of a partial
            // list.
            try {
                JSONArray jsonArray = new JSONArray(itemJson.getString("items"));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject itemObject = jsonArray.getJSONObject(i);
                    String itemId = itemObject.getString("id");
                    String itemName = itemObject.getString("name");
                    String itemDescription = itemObject.getString("description");
                    String itemPrice = itemObject.getString("price");
                    String itemImageUrl = itemObject.getString("imageUrl");
                    String itemArtCodigo = itemObject.getString("art_codigo");
                    Integer itemCount = Integer.parseInt(itemObject.getString("count"));

                    JSONArray originalDataArray = itemObject.getJSONArray("originalData");
                    List<OrderItemDTO.ComboOption> orderComboOptions = new ArrayList<>();
                    for (int j = 0; j < originalDataArray.length(); j++) {
                        JSONObject originalDataObject = originalDataArray.getJSONObject(j);
                        // Nested options read only currentPosition, name, price and type. Their
                        // position is set to the parent entry's index, so every option of stored
                        // entry 2 gets position 2, and their art_codigo and ids stay unset.
                        int currentPosition = originalDataObject.getInt("currentPosition");
                        String optionName = originalDataObject.getString("name");
                        String optionPrice = originalDataObject.getString("price");
                        String optionType = originalDataObject.getString("type");
                        // The name is kept as stored: this list is only written back, and the
                        // screens that show it add the "Sin " prefix to ingredients themselves.
                        OrderItemDTO.ComboOption comboOption = new OrderItemDTO.ComboOption(currentPosition, position, optionName, optionPrice, optionType);
                        orderComboOptions.add(comboOption);
                    }
                    // A sub-item's position is its index within the promo's items, and it is never
                    // marked suggestive.
                    OrderItemDTO itemEntry = new OrderItemDTO(itemId, itemName, itemDescription, itemPrice, itemImageUrl, orderComboOptions, itemArtCodigo, "", itemCount, i, false);
                    OrderItems.add(itemEntry);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new JSONException(String.valueOf(e));
            }
            orderItem.setItems(OrderItems);
        } else {
            // Non-promo entries get an empty list instead of null, so code that reads getItems on
            // them can iterate without a null check.
            orderItem.setItems(new ArrayList<>());
        }
        return orderItem;
    }

    /**
     * currentPosition, position, name, price, type and art_codigo are required. The other fields
     * use optString with a null fallback, so an absent key leaves them null rather than an empty
     * string.
     */
    private List<OrderItemDTO.ComboOption> getComboOptionsFromJson(JSONArray originalDataArray) throws JSONException {
        List<OrderItemDTO.ComboOption> comboOptions = new ArrayList<>();
        for (int i = 0; i < originalDataArray.length(); i++) {
            JSONObject comboOptionJson = originalDataArray.getJSONObject(i);
            int currentPosition = comboOptionJson.getInt("currentPosition");
            int positionlocal = comboOptionJson.getInt("position");
            String name = comboOptionJson.getString("name");
            String price = comboOptionJson.getString("price");
            String type = comboOptionJson.getString("type");
            String art_codigo = comboOptionJson.getString("art_codigo");
            OrderItemDTO.ComboOption comboOption = new OrderItemDTO.ComboOption(currentPosition, positionlocal, name, price, type);
                comboOption.setArt_codigo(art_codigo);
                comboOption.setImageUrl(comboOptionJson.optString("imageUrl", null));
                comboOption.setId(comboOptionJson.optString("id", null));
                comboOption.setTotemMenuTypeId(comboOptionJson.optString("totemMenuTypeId", null));
                comboOption.setTotemTemplateAdditionsId(comboOptionJson.optString("totemTemplateAdditionsId", null));
                comboOption.setName_invoice(comboOptionJson.optString("name_invoice", null));
            comboOptions.add(comboOption);
        }
        return comboOptions;
    }

    /**
     * The new count comes from the bound item's count, not the stored one. A count of 1 drops to 0
     * and removes the entry; a count of 3 stores 2.
     */
    private void subtractMenuItemFromSharedPreferences(OrderItemDTO orderItem) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Obtener la lista existente de elementos del menú desde SharedPreferences
        List<OrderItemDTO> orderItems = obtainOrderItemsDesdeSharedPreferences();
        if (orderItems == null) {
            return;
        }

        // Decrementar el contador del elemento en 1
        int newCount = orderItem.getCount() - 1;

        // getPosition() returns an Integer, so without intValue() the remove(Object) overload
        // would be chosen and would try to match a DTO instead of an index. Once an entry is
        // removed, the ones after it shift down one place and take new positions on the next read.
        if (newCount <= 0) {
            // Eliminar por índice, no por objeto
            orderItems.remove(orderItem.getPosition().intValue());
        } else {
            orderItems.get(orderItem.getPosition()).setCount(newCount);
        }
        Gson gson = new Gson();
        String jsonOrderItems = gson.toJson(orderItems);

        // Guardar la lista actualizada en SharedPreferences
        editor.putString("combo_item", jsonOrderItems);
        editor.apply();

        // Notificar cambios al fragmento
        fragment.updateRecyclerView();
    }

    /**
     * The button box's width and the image's height are read from the inflated layout at creation.
     * onBindViewHolder uses them to undo the promo resizing on recycled holders.
     */
    public static class OrderItemViewHolder extends RecyclerView.ViewHolder{
        ImageView imageViewLeftMargin;
        TextView textViewRightOfImage;
        TextView textViewDescriptionOrder;
        TextView priceOrderPay;
        TextView secondTextViewBelow;
        TextView textAddProduct;
        Button deleteOrder;
        Button addIconOrder;
        LinearLayout addOrDeleteButton;
        int addOrDeleteButtonWidth;
        int imageViewLeftMarginHeight;

        /**
         * The expand state is kept per holder, not per item, which is why each bind resets it.
         */
        boolean isDescriptionExpanded = false;

        public OrderItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewLeftMargin = itemView.findViewById(R.id.imageViewLeftMargin);
            textViewRightOfImage = itemView.findViewById(R.id.textViewRightOfImage);
            textViewDescriptionOrder = itemView.findViewById(R.id.textViewDescriptionOrder);
            priceOrderPay = itemView.findViewById(R.id.priceText);
            secondTextViewBelow = itemView.findViewById(R.id.editOrder);
            textAddProduct = itemView.findViewById(R.id.textAddProduct);
            deleteOrder = itemView.findViewById(R.id.deleteOrder);
            addIconOrder = itemView.findViewById(R.id.addIconOrder);
            addOrDeleteButton = itemView.findViewById(R.id.addOrDeleteButton);
            addOrDeleteButtonWidth = addOrDeleteButton.getLayoutParams().width;
            imageViewLeftMarginHeight = imageViewLeftMargin.getLayoutParams().height;
        }
    }

    /**
     * The cast truncates, so 30dp at density 2.75 gives 82.5, which becomes 82px.
     */
    private int dpToPx(int dp) {
        float density = context.getApplicationContext().getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }
}
