/*
 * Shows suggested add-on menu items in a RecyclerView and keeps each item's chosen quantity in
 * step with a JSON order list stored under the "combo_item" key of the "Combo_item"
 * SharedPreferences file. Each row's badge and add/subtract buttons change the item's click count,
 * write the change to that stored list, rebind every row and then call the owning fragment's
 * updateRecyclerView. updateMenuItemsList goes the other way: it reads the stored list back and
 * copies each suggestive entry's count onto the matching menu item. The read path parses the
 * stored JSON with org.json, and the write path serializes with Gson.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.OrderItemDTO;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.ShowOrderFragment;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each row's click count lives on its MenuItemsDTO, so the adapter's list and the stored JSON are
 * the two copies of the quantity that every handler updates together.
 */
public class IsSuggestiveApadapter  extends RecyclerView.Adapter<IsSuggestiveApadapter.ViewHolder> {

    private Context context;
    /**
     * The caller's list object is kept as is; updateMenuItemsList clears and refills this same
     * object, so any other holder of the list sees the new counts.
     */
    private List<MenuItemsDTO> menuItemsList;

    /**
     * Notified after every count change so the fragment can refresh its own list of order items.
     */
    private ShowOrderFragment fragment;

    public IsSuggestiveApadapter(Context context, List<MenuItemsDTO> menuItemsList, ShowOrderFragment fragment) {
        this.context = context;
        this.menuItemsList = menuItemsList;
        this.fragment=fragment;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView imageViewLeftMargin;
        private TextView textViewRightOfImage;
        private TextView secondTextViewBelow;
        private TextView radioButtonRightComboHorizontalRounded;

        private LinearLayout addSubtractSuggestive;

        private Button subtractBtn;
        private Button addBtn;
        private TextView tvQuantity;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewLeftMargin = itemView.findViewById(R.id.imageViewLeftMargin);
            textViewRightOfImage = itemView.findViewById(R.id.textViewRightOfImage);
            secondTextViewBelow = itemView.findViewById(R.id.secondTextViewBelow);
            radioButtonRightComboHorizontalRounded = itemView.findViewById(R.id.radioButtonIsSuggestive);

            addSubtractSuggestive = itemView.findViewById(R.id.addSubtractSuggestive);
            subtractBtn=itemView.findViewById(R.id.subtractBtn);
            addBtn=itemView.findViewById(R.id.addBtn);
            tvQuantity=itemView.findViewById(R.id.tvQuantity);
        }

        /**
         * Called for each visible row on every rebind; the click listeners set here capture this
         * row's menuItem and the count read at bind time.
         */
        public void bind(MenuItemsDTO menuItem) {
            // Carga la imagen usando Glide
            Glide.with(context)
                    .load(BaseServiceGenerator.getBaseEcommerceImageUrl()+menuItem.getImageUrl())
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            e.printStackTrace();
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target view.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            return false;
                        }
                    })
                    .into(imageViewLeftMargin);

            // Configura el texto del nombre del producto
            textViewRightOfImage.setText(menuItem.getName());

            // Configura el texto del precio del producto
            secondTextViewBelow.setText(BaseServiceGenerator.getCountryCurrency()+ FormatPrice.formatPrice(menuItem.getPrice()));

            // This snapshot decides the badge's look now and, through the listener below, whether
            // a badge click adds the first unit.
            int count=menuItem.getClickCount();

            // Cleared first because holders are reused, so a row with count 0 must not keep a
            // number left by an earlier item.
            radioButtonRightComboHorizontalRounded.setText("");

            // A positive count turns the badge into a white number on a red border, e.g. count 2
            // shows "2"; a count of 0 shows the add drawable instead.
            if(count>0){
                tvQuantity.setText(String.valueOf(count));
                radioButtonRightComboHorizontalRounded.setText(""+count);
                radioButtonRightComboHorizontalRounded.setTextColor(Color.WHITE);
                radioButtonRightComboHorizontalRounded.setBackgroundResource(R.drawable.border_red_rectangular);
            }else{
                radioButtonRightComboHorizontalRounded.setBackgroundResource(R.drawable.add_is_suggestive);
            }

            radioButtonRightComboHorizontalRounded.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a row whose count was 0 at bind time gets a unit here (0 becomes 1); a
                    // row that already has units just opens the add/subtract panel.
                    if(count==0){
                        menuItem.setClickCount(menuItem.getClickCount()+1);
                        storeMenuIteminSharedPreferences(menuItem);
                        notifyDataSetChanged();
                        fragment.updateRecyclerView();
                    }
                    // The panel is shown on every badge click; each click posts its own hide, and
                    // an earlier hide still runs on schedule.
                    addSubtractSuggestive.setVisibility(View.VISIBLE);

                    // The Handler is bound to the current thread's looper, which for a click
                    // callback is the main thread, so the view change runs on the UI thread.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            addSubtractSuggestive.setVisibility(View.GONE);
                        }
                    }, 2000); // Se oculta después de 2 segundos en milisegundos
                }
            });

            subtractBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Subtract clears the whole quantity rather than taking one away; with a count
                    // of 0, storeMenuIteminSharedPreferences removes the stored entry.
                    menuItem.setClickCount(0);
                    storeMenuIteminSharedPreferences(menuItem);
                    notifyDataSetChanged();
                    radioButtonRightComboHorizontalRounded.setText("");
                    radioButtonRightComboHorizontalRounded.setBackgroundResource(com.zenlenor.mostaza.R.drawable.add_is_suggestive);
                    addSubtractSuggestive.setVisibility(View.GONE);
                    fragment.updateRecyclerView();
                }
            });

            addBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Adds one unit in memory before saving, e.g. 2 becomes 3, and the saved
                    // entry's count comes out the same because it is the stored count plus one.
                    menuItem.setClickCount(menuItem.getClickCount()+1);
                    storeMenuIteminSharedPreferences(menuItem);
                    notifyDataSetChanged();
                    fragment.updateRecyclerView();
                }
            });
        }
    }

    @NonNull
    @Override
    public  IsSuggestiveApadapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_is_suggestive, parent, false);
        return new  IsSuggestiveApadapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull  IsSuggestiveApadapter.ViewHolder holder, int position) {
        // Position indexes straight into the shared list, so the list must not change size without
        // a notify call.
        MenuItemsDTO menuItem = menuItemsList.get(position);
        holder.bind(menuItem);
    }

    @Override
    public int getItemCount() {
        return menuItemsList.size();
    }

    /**
     * Every menu item in the list gets a count: the count of a stored suggestive entry with the
     * same id, or 0 when there is none.
     */
    public void updateMenuItemsList() {
        // Obtener la lista de OrderItemDTO desde SharedPreferences
        List<OrderItemDTO> selectedOrderItems = obtainOrderItemsDesdeSharedPreferences();

        // Lista para almacenar los MenuItemsDTO actualizados
        List<MenuItemsDTO> updatedMenuItems = new ArrayList<>();

        // Mapa para realizar búsqueda eficiente de OrderItemDTO por id
        Map<String, OrderItemDTO> selectedItemsMap = new HashMap<>();
        // Entries that are not suggestive are left out, so a regular order line with the same id
        // does not set a suggestive row's count.
        for (OrderItemDTO orderItem : selectedOrderItems) {
            if (orderItem.isSuggestive()) { // Filtrar solo los OrderItemDTO sugerente
                // If two suggestive entries share an id, the later one in the stored list replaces
                // the earlier one in the map.
                selectedItemsMap.put(orderItem.getId(), orderItem);
            }
        }

        // Actualizar menuItemsList con los OrderItemDTO existentes y sin modificar los demás
        for (MenuItemsDTO menuItem : menuItemsList) {
            // The item objects and their order stay the same; only their click counts change.
            if (selectedItemsMap.containsKey(menuItem.getId())) {
                // Obtener el OrderItemDTO correspondiente al id
                OrderItemDTO orderItem = selectedItemsMap.get(menuItem.getId());
                // Actualizar la lista de MenuItemsDTO con el count de OrderItemDTO
                menuItem.setClickCount(orderItem.getCount());
                updatedMenuItems.add(menuItem);
            } else {
                // Para los productos sugerentes que no están en la lista de Order List, establecer el count en 0
                menuItem.setClickCount(0);
                updatedMenuItems.add(menuItem);
            }
        }

        // Actualizar la lista de menuItemsList con la lista actualizada
        menuItemsList.clear();
        // The list now holds the same items in the same order, refilled into the original list
        // object, and the notify call redraws every row.
        menuItemsList.addAll(updatedMenuItems);
        notifyDataSetChanged();
    }

    // Obtener los items sugerentes guardados en SharedPreferences
    private List<OrderItemDTO> getSuggestiveItems() {
        // Returns only stored entries whose "isSuggestive" flag is true; a missing flag counts as
        // false, and a JSON error stops the loop but keeps the entries already read.
        List<OrderItemDTO> suggestiveItems = new ArrayList<>();


        SharedPreferences sharedPreferences = context.getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        String jsonList = sharedPreferences.getString("combo_item", null);

        if (jsonList != null) {
            try {
                // Obtener la lista de OrderItemDTO desde SharedPreferences
                JSONArray items = new JSONArray(jsonList);
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    boolean isSuggestive = false;

                    if (item.has("isSuggestive")) {
                        isSuggestive = item.getBoolean("isSuggestive");
                    }

                    if (isSuggestive) {
                        OrderItemDTO orderItemDTO = createOrderItemFromJson(item, i);
                        suggestiveItems.add(orderItemDTO);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return suggestiveItems;
    }

    //loop add or subtract order item list
    private void storeMenuIteminSharedPreferences(MenuItemsDTO menuItemsDTO) {
        // Rewrites the whole stored list after one item's count changes, using the count already
        // set on menuItemsDTO by the click handler.
        SharedPreferences sharedPreferences = context.getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Obtener la lista de OrderItemDTO desde SharedPreferences
        List<OrderItemDTO> orderItems = obtainOrderItemsDesdeSharedPreferences();

        // Crear un nuevo OrderItemDTO con los datos del MenuItemsDTO proporcionado
        OrderItemDTO newOrderItem = new OrderItemDTO(
                menuItemsDTO.getId(),
                menuItemsDTO.getName(),
                menuItemsDTO.getDescription(),
                menuItemsDTO.getPrice(),
                BaseServiceGenerator.getBaseEcommerceImageUrl()+menuItemsDTO.getImageUrl(),
                new ArrayList<>(),
                menuItemsDTO.getArtCodigo(),
                "",
                menuItemsDTO.getClickCount(),
                0,
                true
        );

        // Buscar el menú item en la lista de Order Item List
        int indexToRemove = -1;
        // Looks for the stored suggestive entry with this id; with a positive count the loop runs
        // on, so if several entries match, the last one's index and count are used.
        for (int i = 0; i < orderItems.size(); i++) {
            OrderItemDTO orderItem = orderItems.get(i);
            if (orderItem.isSuggestive() && orderItem.getId().equals(menuItemsDTO.getId())) {
                // Example: stored count 2, click count now 3, so the new entry gets 2 + 1 = 3 and
                // takes the old entry's place.
                if (menuItemsDTO.getClickCount() > 0) {
                    // Si el menú item es sugerente y el count es mayor a 0, sumarle 1 al count del item de Order Item List
                    newOrderItem.setCount(orderItem.getCount() + 1);
                    indexToRemove = i; // Marcar para reemplazar
                } else {
                    // Si el menú item es sugerente y el count es 0, quitar el item del array de Order Item List
                    orderItems.remove(i);
                    // The break is needed because removing inside an index loop would shift later
                    // entries and skip the next one.
                    break; // Ya se removió el item, salir del bucle
                }
            }
        }

        // Si se encontró el menú item en la lista de Order Item List y el clickCount es mayor a 0, agregar o actualizar el nuevo OrderItemDTO
        if (indexToRemove >= 0 && menuItemsDTO.getClickCount() > 0) {
            // Replaced in place, so the entry keeps its position among the other order lines.
            orderItems.set(indexToRemove, newOrderItem);
        } else if (menuItemsDTO.getClickCount() > 0) {
            // No stored entry with this id, so the first unit is appended with the click count (1
            // on a first badge click), empty combo options and the full image URL.
            orderItems.add(newOrderItem);
        }

        // Guardar la lista actualizada en SharedPreferences
        Gson gson = new Gson();
        // Gson writes the whole list again, including entries this adapter did not change, and
        // apply() saves it in the background.
        String orderItemsJson = gson.toJson(orderItems);
        editor.putString("combo_item", orderItemsJson);
        editor.apply();
    }

    /**
     * Reads every key in the "Combo_item" file, but only "combo_item" is parsed. Other keys are
     * logged and skipped. A malformed entry is skipped, and the other entries are kept.
     */
    private List<OrderItemDTO> obtainOrderItemsDesdeSharedPreferences() {
        // Each returned entry's index is its position in the stored JSON array.
        List<OrderItemDTO> orderItems = new ArrayList<>();
        SharedPreferences sharedPreferences = context.getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
        Map<String, ?> keyValueMap = sharedPreferences.getAll();

        // Recorrer todas las entradas en SharedPreferences
        for (Map.Entry<String, ?> entry : keyValueMap.entrySet()) {
            try {
                // Each value is turned into text before its key is checked, so values of any type
                // can be read here.
                String jsonList = entry.getValue().toString();

                // Procesar según la clave
                if (entry.getKey().equals("combo_item")) {
                    // Obtener la lista de OrderItemDTO desde SharedPreferences
                    JSONArray items = new JSONArray(jsonList);
                    // Each element is parsed in its own try, so a bad element such as one missing
                    // "id" or with a non-numeric "count" is skipped alone, not the whole list.
                    for (int i = 0; i < items.length(); i++) {
                        try {
                            JSONObject item = items.getJSONObject(i);
                            OrderItemDTO orderItemDTO = createOrderItemFromJson(item, i);
                            orderItems.add(orderItemDTO);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {

                    // Any key other than "combo_item" only produces this log entry and adds
                    // nothing to the result.
                    Log.e("Error", "Clave desconocida en SharedPreferences: " + entry.getKey());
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
     * Required fields that are missing throw JSONException to the caller; the two flags default to
     * false when absent.
     */
    private OrderItemDTO createOrderItemFromJson(JSONObject item, int index) throws  JSONException {
        String id = item.getString("id");
        String name = item.getString("name");
        String description = item.getString("description");
        String price = item.getString("price");
        String imageUrl = item.getString("imageUrl");
        String artCodigo = item.getString("art_codigo");
        boolean isSuggestive= item.has("isSuggestive") && item.getBoolean("isSuggestive");
        boolean isPromo= item.has("isPromo") && item.getBoolean("isPromo");
        // Read as text and then parsed, so "count" must hold an integer, e.g. "3" gives 3; any
        // other text throws NumberFormatException.
        Integer count=Integer.parseInt(item.getString("count"));

        JSONArray originalDataArray = item.getJSONArray("originalData");
        List<OrderItemDTO.ComboOption> comboOptions = getComboOptionsFromJson(originalDataArray);

        // Crear el objeto OrderItemDTO con los datos obtenidos del JSON
        OrderItemDTO orderItemDTO = new OrderItemDTO(
                id, name, description, price, imageUrl,
                comboOptions, artCodigo, "", count, index, isSuggestive);

        orderItemDTO.setPromo(isPromo);

        // Only promo entries carry a nested "items" array, which is read as a JSON string and
        // parsed again.
        if (orderItemDTO.isPromo()) {
            // Si es una promoción, obtener la lista de items del JSON
            List<OrderItemDTO> items = new ArrayList<>();
            try {
                // A failure inside this array is caught here; the nested items parsed before it
                // are still set on the entry, and the entry itself is kept.
                JSONArray itemsArray = new JSONArray(item.getString("items"));
                for (int i = 0; i < itemsArray.length(); i++) {
                    JSONObject itemObject = itemsArray.getJSONObject(i);
                    // Obtener datos del item (suponiendo que tienen una estructura similar a OrderItemDTO)
                    String itemId = itemObject.getString("id");
                    String itemName = itemObject.getString("name");
                    String itemDescription = itemObject.getString("description");
                    String itemPrice = itemObject.getString("price");
                    String itemImageUrl = itemObject.getString("imageUrl");
                    String itemArtCodigo = itemObject.getString("art_codigo");
                    Integer itemCount = Integer.parseInt(itemObject.getString("count"));

                    // Obtener los datos específicos de ComboOption desde originalData
                    JSONArray itemOriginalDataArray = itemObject.getJSONArray("originalData");
                    List<OrderItemDTO.ComboOption> itemComboOptions = getComboOptionsFromJson(itemOriginalDataArray);

                    // Agregar datos específicos de ComboOption al item
                    OrderItemDTO comboItem = new OrderItemDTO(
                            itemId, itemName, itemDescription, itemPrice, itemImageUrl,
                            itemComboOptions, itemArtCodigo, "", itemCount, i, false);

                    // Nested items get their array position as index and are never marked
                    // suggestive, and their own "items" are not read.
                    items.add(comboItem);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set even when empty, so a promo entry always has a non-null list from this path.
            orderItemDTO.setItems(items);
        }

        return orderItemDTO;
    }

    /**
     * Any element missing one of the six keys throws JSONException, which fails the whole entry
     * that owns this array.
     */
    private List<OrderItemDTO.ComboOption> getComboOptionsFromJson(JSONArray originalDataArray) throws JSONException {
        List<OrderItemDTO.ComboOption> comboOptions = new ArrayList<>();

        for (int j = 0; j < originalDataArray.length(); j++) {
            JSONObject comboOptionItem = originalDataArray.getJSONObject(j);
            int currentPosition = comboOptionItem.getInt("currentPosition");
            // The JSON key "position" is passed to ComboOption as the group id, and
            // "currentPosition" goes in as its own value.
            int groupId = comboOptionItem.getInt("position");
            String optionName = comboOptionItem.getString("name");
            String optionPrice = comboOptionItem.getString("price");
            String optionType = comboOptionItem.getString("type");
            String optionArtCodigo= comboOptionItem.getString("art_codigo");

            OrderItemDTO.ComboOption comboOption = new OrderItemDTO.ComboOption(currentPosition, groupId, optionName, optionPrice, optionType);
            comboOption.setArt_codigo(optionArtCodigo);
            comboOptions.add(comboOption);
        }

        return comboOptions;
    }
}
