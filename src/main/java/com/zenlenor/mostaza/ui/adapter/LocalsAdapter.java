/*
 * Shows the list of locals as RecyclerView rows with name, address and distance, and gives each
 * row a detail action and a start-order action. The detail action swaps SeeLocalDetailFragment
 * into fragment_container and adds a back-stack entry. The start-order action copies the chosen
 * local's payment methods, order type, code, delivery time and location into several
 * SharedPreferences files and wipes four order-related files. It then shows MainActivity's bottom
 * bar on item 2 and hands off to its coupon handler or its plain item-click handler. The list
 * given to the constructor is the adapter's own storage, so refreshes and clears change the
 * caller's list in place.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.LocalDTO;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.fragment.SeeLocalDetailFragment;
import com.google.gson.Gson;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;

public class LocalsAdapter extends RecyclerView.Adapter<LocalsAdapter.LocalItemHolder> {
    
    /**
     * Backing list read by onBindViewHolder and getItemCount; it is kept by reference, so
     * refreshData and clearData change the very list object the caller passed in.
     */
    private List<LocalDTO> localDTOList;
    /**
     * Used for strings, SharedPreferences and fragment transactions; the detail click casts it to
     * AppCompatActivity, so it has to be an activity of that type.
     */
    private Context context;
    private MainActivity mainActivity;

    private List<LocalDTO> locales;

    public void setLocales(List<LocalDTO> locales) {
        this.locales = locales;
    }

    public LocalsAdapter(MainActivity mainActivity, Context context, List<LocalDTO> localDTOList) {
        this.mainActivity = mainActivity;
        this.context = context;
        this.localDTOList = localDTOList;
    }

    /**
     * The backing list is emptied before copying, so the argument must be a different list object
     * from the one given to the constructor, or the result is an empty list.
     */
    public void refreshData(List<LocalDTO> newMenuTypeList) {
        localDTOList.clear();
        localDTOList.addAll(newMenuTypeList);
        notifyDataSetChanged(); // Notifica que los datos han cambiado
    }

    /**
     * Only the list is emptied here; unlike refreshData it sends no change notification, so the
     * caller decides when the rows are redrawn.
     */
    public void clearData() {
        // Limpia todos los datos de la lista
        localDTOList.clear();

    }
    @NonNull
    @Override
    public LocalItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null root the inflater has no parent LayoutParams to apply, so the layout_
        // attributes on item_local's root are ignored and the RecyclerView supplies its default
        // params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_local, null);
        return new LocalItemHolder(view);
    }


    @Override
    public void onBindViewHolder(@NonNull LocalItemHolder holder, int position) {
        // element is final, so the two click lambdas below capture this row's local; both
        // listeners are replaced on every bind, so a recycled holder always acts on the element it
        // now shows.
        final LocalDTO element = localDTOList.get(position);

        // A null or empty name or address clears the text the recycled holder already shows.
        if (element.getName() != null && !element.getName().equals("")) {
            holder.localNameTextView.setText(element.getName());
        } else {
            holder.localNameTextView.setText("");
        }

        if (element.getAddress() != null && !element.getAddress().equals("")) {
            holder.localAddressTextView.setText(element.getAddress());
        } else {
            holder.localAddressTextView.setText("");
        }

        // Distance is rounded to one decimal by df using the default locale's separator, then
        // followed by the km string resource, e.g. 2.36 becomes "2.4" plus that suffix; with no
        // distance the field is blanked.
        if (element.getDistanceInKm() != null) {
            holder.localDistanceTextView.setText(df.format(element.getDistanceInKm()) + context.getString(R.string.km));
        } else {
            holder.localDistanceTextView.setText("");
        }

        holder.see_detail.setOnClickListener(v -> {
            // Only name, address and time are handed to the detail fragment.
            SeeLocalDetailFragment seeLocalDetailFragment = SeeLocalDetailFragment.newInstance(element.getName(), element.getAddress(), element.getTime());

            FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();

            transaction.replace(R.id.fragment_container, seeLocalDetailFragment);
            // The back-stack entry lets Back pop the detail fragment and show the list again.
            transaction.addToBackStack(null);

            transaction.commit();
        });
        // Every preference write below uses apply, which updates the in-memory copy at once, so
        // MainActivity's handlers at the end already see the new values before they reach disk.
        holder.start_order.setOnClickListener(v -> {

            //Inicio LocalPayment Methods
            SharedPreferences preferences = context.getSharedPreferences("local_payment_methodsLocal", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            Gson gson = new Gson();
            // Collects the getPayment_methods strings into JSON array text, e.g. methods "A" and
            // "B" are stored as ["A","B"] under typePaymentMethods.
            JSONArray typesPaymentMethods = new JSONArray();
            // Local-specific methods win; when there are none, the empty list is stored under the
            // same key. Both branches store the same typePaymentMethods value.
            if (!element.getLocalPaymentMethods().isEmpty()) {
                // getLocalPaymentMethods is serialized whole with Gson; the isEmpty check above
                // needs it to be non-null.
                String jsonPaymentMethods = gson.toJson(element.getLocalPaymentMethods());
                editor.putString("local_payment_methods", jsonPaymentMethods);
                editor.apply();
                for (String type : element.getPayment_methods()) {
                    typesPaymentMethods.put(type);
                }
                SharedPreferences typesPaymentMethodsPreferences = context.getSharedPreferences("getPayment_methods", Context.MODE_PRIVATE);
                SharedPreferences.Editor typesPaymentMethodsEditor = typesPaymentMethodsPreferences.edit();
                typesPaymentMethodsEditor.putString("typePaymentMethods", typesPaymentMethods.toString());
                typesPaymentMethodsEditor.apply();
            } else {
                String jsonPaymentMethods = gson.toJson(element.getLocalPaymentMethods());
                editor.putString("local_payment_methods", jsonPaymentMethods);
                editor.apply();
                for (String type : element.getPayment_methods()) {
                    typesPaymentMethods.put(type);
                }
                SharedPreferences typesPaymentMethodsPreferences = context.getSharedPreferences("getPayment_methods", Context.MODE_PRIVATE);
                SharedPreferences.Editor typesPaymentMethodsEditor = typesPaymentMethodsPreferences.edit();
                typesPaymentMethodsEditor.putString("typePaymentMethods", typesPaymentMethods.toString());
                typesPaymentMethodsEditor.apply();
            }

            //Type of order from the selected radio button
            SharedPreferences sharedPreferences = context.getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
            // All three flags read as false when they were never written.
            boolean takeAwaySelected = sharedPreferences.getBoolean("takeAwaySelected", false);
            boolean eatInLocalSelected = sharedPreferences.getBoolean("eatInLocalSelected", false);
            boolean deliverySelected = sharedPreferences.getBoolean("deliverySelected", false);
            // The three checks are independent, so if several flags are true the last write wins
            // (delivery over eat-in over take-away); if none is true, TypeOfOrder keeps whatever
            // value it held before.
            if (takeAwaySelected){
                SharedPreferences preferencesTypeOfOrder = context.getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorTypeOfOrder = preferencesTypeOfOrder.edit();
                editorTypeOfOrder.putString("TypeOfOrder", "PKP_MOSTADOR");
                editorTypeOfOrder.apply();
            }
            if (eatInLocalSelected){
                SharedPreferences preferencesTypeOfOrder = context.getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorTypeOfOrder = preferencesTypeOfOrder.edit();
                editorTypeOfOrder.putString("TypeOfOrder", "DVY_MESA");
                editorTypeOfOrder.apply();
            }
            if (deliverySelected){
                SharedPreferences preferencesTypeOfOrder = context.getSharedPreferences("TypeOfOrder", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorTypeOfOrder = preferencesTypeOfOrder.edit();
                editorTypeOfOrder.putString("TypeOfOrder", "DVY");
                editorTypeOfOrder.apply();
            }

            // The same cuponInformation file is read for cuponSelectedPickUp and also written with
            // this local's code.
            SharedPreferences preferencesCuponLocal = context.getSharedPreferences("cuponInformation", Context.MODE_PRIVATE);
            boolean isCuponSelected = preferencesCuponLocal.getBoolean("cuponSelectedPickUp", false);
            SharedPreferences.Editor editorLocal = preferencesCuponLocal.edit();
            editorLocal.putString("localCode", element.getCode());
            editorLocal.apply();

            //Inicio Delivery
            if (element.getDelivery()) {
                // Only locals with delivery overwrite deliveryTime; for any other local the
                // previously stored value stays.
                SharedPreferences preferencesDelivery = context.getSharedPreferences("deliveryTimeLocal", Context.MODE_PRIVATE);
                SharedPreferences.Editor editorDelivery = preferencesDelivery.edit();
                editorDelivery.putInt("deliveryTime", element.getDeliveryTime());
                editorDelivery.apply();
            }

            if (isCuponSelected) {
                // Missing coupon fields fall back to empty strings and id 0; the id is passed on
                // as text, so a missing id arrives as "0".
                String cuponName = preferencesCuponLocal.getString("name", "");
                String cuponImage = preferencesCuponLocal.getString("image", "");
                long cuponId = preferencesCuponLocal.getLong("id", 0);
                String cuponDescription = preferencesCuponLocal.getString("description", "");
                String cuponExpiration = preferencesCuponLocal.getString("expiration", "");
                String cuponCodePromo = preferencesCuponLocal.getString("codePromo", "");

                // Local data is saved, and the four order files cleared, before MainActivity is
                // told to navigate; lat and lng are stored as their String.valueOf text.
                holder.saveLocalInfoToSharedPreferences(element.getId(), element.getName(), element.getAddress(), String.valueOf(element.getLat()), String.valueOf(element.getLng()), element.getTime(), element.getCode(), element.getDeliveryItemCode());
                // This local variable shadows the mainActivity field; the clicked view's context
                // is cast, so it must be a MainActivity.
                MainActivity mainActivity = (MainActivity) v.getContext();
                mainActivity.showBottomNavigationBar(true);
                // Both branches show the bottom bar and select its item 2 before the handler call;
                // they differ only in which handler receives the local or the coupon.
                mainActivity.setBottomNavigationSelected(2);
                mainActivity.handleItemClickCuponsOrderPick(String.valueOf(cuponId), cuponName, cuponImage, cuponDescription, cuponExpiration, cuponCodePromo);
            } else {
                holder.saveLocalInfoToSharedPreferences(element.getId(), element.getName(), element.getAddress(), String.valueOf(element.getLat()), String.valueOf(element.getLng()), element.getTime(), element.getCode(), element.getDeliveryItemCode());
                MainActivity mainActivity = (MainActivity) v.getContext();
                mainActivity.showBottomNavigationBar(true);
                mainActivity.setBottomNavigationSelected(2);
                mainActivity.handleItemClick(element.getId(), element.getName(), element.getAddress());
            }
        });

    }
    
    @Override
    public int getItemCount() {
        return localDTOList.size();
    }

    /**
     * Non-static inner class, so its save method can reach the adapter's context.
     */
    class LocalItemHolder extends RecyclerView.ViewHolder{
        View view;
        RelativeLayout elementItem;
        TextView localNameTextView;
        TextView localAddressTextView;
        TextView localDistanceTextView;
        ImageView btnArrowRightImageView;
        TextView see_detail;
        TextView start_order;

        LocalItemHolder(View itemView){
            super(itemView);

            view = itemView;
            elementItem = view.findViewById(R.id.elementItem);
            localNameTextView = view.findViewById(R.id.local_name);
            localAddressTextView = view.findViewById(R.id.local_address);
            localDistanceTextView = view.findViewById(R.id.local_distance);
            btnArrowRightImageView = view.findViewById(R.id.btn_arrow_right);
            see_detail = view.findViewById(R.id.see_detail);
            start_order = view.findViewById(R.id.start_order);
        }
        // Método para almacenar los datos de un Local en SharedPreferences
        private void saveLocalInfoToSharedPreferences(String getId, String name, String address, String lat, String lng, String time, String code, String deliveryItemCode) {
            SharedPreferences pref = context.getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("local_id", getId);
            editor.putString("local_name", name);
            editor.putString("local_address", address);
            editor.putString("local_lat", lat);
            editor.putString("local_lng", lng);
            editor.putString("local_time", time);
            editor.putString("local_codigo", code);
            editor.putString("local_delivery_code", deliveryItemCode);
            editor.apply();

            // Borra valores anteriores preferences
            ArrayList<String> sharedPreferencesKeys = new ArrayList<>(Arrays.asList("menuLists", "userDataOrderRequest", "Combo_item", "nombre_pref"));
            for (String key : sharedPreferencesKeys) {
                SharedPreferences preferences = context.getSharedPreferences(key, Context.MODE_PRIVATE);
                SharedPreferences.Editor editorClearHistory = preferences.edit();
                editorClearHistory.clear();
                editorClearHistory.apply();
            }
        }
    }

    /**
     * The pattern "0.0" always gives exactly one decimal and at least one integer digit, e.g. 12
     * gives "12.0" and 0.26 gives "0.3".
     */
    private static final DecimalFormat df = new DecimalFormat("0.0");
}
