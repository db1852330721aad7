/*
 * Shows one coupon promo, lets the user settle which catalog articles it covers, and stores the
 * result as a promo combo in SharedPreferences. onCreateView starts getLocalItems, which loads the
 * store catalog and, only on success, calls getEcommerceCoupon. That call matches the promo's
 * articles to catalog items and then shows a not-available popup, shows a bottom-sheet picker, or
 * passes the items straight to articlesSelected, which prices them and builds
 * EcommerceCouponsAdapter. The running total moves through the public radio-button and reset
 * methods. Completeness is judged from the clave_string and positionDetailCombo preference
 * entries, which getEcommerceCoupon resets first.
 */
package com.zenlenor.mostaza.ui.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.EcommerceCouponsDTO;
import com.zenlenor.mostaza.dto.ExpandableItemDTO;
import com.zenlenor.mostaza.dto.IngredientsDTO;
import com.zenlenor.mostaza.dto.MenuItemAdditionsDTO;
import com.zenlenor.mostaza.dto.MenuItemIngredientDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsDTO;
import com.zenlenor.mostaza.dto.MenuItemOptionsTemplateAdditionsTypesDTO;
import com.zenlenor.mostaza.dto.MenuItemsDTO;
import com.zenlenor.mostaza.dto.MenuTypeDTO;
import com.zenlenor.mostaza.dto.Promo;
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.network.ServiceGeneratorAdmin;
import com.zenlenor.mostaza.network.ServiceGeneratorLocalItems;
import com.zenlenor.mostaza.network.client.GroupsClient;
import com.zenlenor.mostaza.network.client.MenuItemClient;
import com.zenlenor.mostaza.network.response.MenuItemsResponse;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.adapter.CouponsOrderTypeAdapter;
import com.zenlenor.mostaza.ui.adapter.EcommerceCouponsAdapter;
import com.zenlenor.mostaza.util.FormatPrice;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DetailsOrderCuponsFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from the order-type bottom sheet once the coupon arrives, and made non-hideable there.
     */
    private BottomSheetBehavior<View> bottomSheetBehavior;

    private String imageUrl, name, price, type, description,id;
    ImageView imageView;
    TextView nameTextView, customOrderTextCupons;
    public TextView priceTextView, addTextView;
    TextView descriptionTextView;
    private RecyclerView recyclerView;
    String codePromo,codeLocal,token;
    public RecyclerView recyclerViewExpandableCupons;
    List<MenuItemsDTO> menuItems;
    List<MenuTypeDTO> menuTypes;
    List<MenuItemsDTO> couponOrderTypes;
    List<MenuItemOptionsDTO> menuItemsOptions;
    EcommerceCouponsAdapter expandableAdapter;
    public String menuItemIdSizeCombo;
    List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemTemplateAdditionsTypes,menuItemOptionsTemplateAdditionsTypesDTOList;
    /**
     * Shown in priceTextView. It is set to the promo price when the coupon loads, recomputed by
     * articlesSelected, and moved up or down by the radio-button callbacks.
     */
    private double totalSelectedPrice = 0.0; // Variable para almacenar el total acumulado
    double priceCombo = 0;
    private boolean isExpanded = false;
    public LinearLayout addbutton;
    private View bottomSheet;
    List<MenuItemIngredientDTO> menuItemIngredient;
    List<IngredientsDTO> menuIgredients;
    List<MenuItemAdditionsDTO> menuItemAdditions;
    LinearLayout linearLayout;
    /**
     * Handed unchanged to each EcommerceCouponsAdapter built in articlesSelected.
     */
    List<List<MenuItemsDTO>> itemListList = new ArrayList<>();
    /**
     * Both are assigned this in onCreateView, so they refer to this fragment for use inside
     * callbacks and adapters.
     */
    DetailsOrderCuponsFragment detailsOrderCuponsFragment,context;
    private boolean hasCombo=false,hasAdditions=false,canConfigureIngredients=false,canEditIngredients=false;
    Button btnApplyOrderTypeCoupons;
    CouponsOrderTypeAdapter couponsOrderTypeAdapter;
    /**
     * A snapshot that resetToBasePrice restores. It is taken in setupDetailsContent, before any
     * coupon price has arrived.
     */
    private double totalBasePrice = 0.0;
    Promo promo;
    List<ExpandableItemDTO> itemList = new ArrayList<>();
    /**
     * Records the total right after each radio-button selection.
     */
    Double comboPrice = 0.0;
    private boolean deliverySelected;
    /**
     * The add button's click listener does its work only while this is true.
     * changeConfigurationAddbutton sets it, and resetConfigurationAddbutton clears it.
     */
    Boolean enableConfirmOrder=false;


    /**
     * Packs the values as strings under fixed keys. Of these, only name and codePromo are read
     * back in this class, by setupAppBar.
     */
    public static DetailsOrderCuponsFragment newInstance(String id, String name, String imageUrl, String descripcion, String expiration,String codePromo) {
        DetailsOrderCuponsFragment fragment = new DetailsOrderCuponsFragment();

        Bundle args = new Bundle();
        args.putString("id", id);
        args.putString("name", name);
        args.putString("imageUrl", imageUrl);
        args.putString("description", descripcion);
        args.putString("expiration",expiration);
        args.putString("codePromo",codePromo);

        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The bottom navigation stays hidden while this screen is up. The back icon, the close
        // button, the add button and the popup's OK button each make it visible again.
        BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
        bottomNavigationView.setVisibility(View.GONE);
        detailsOrderCuponsFragment=this;
        // Both the store id and the store code default to an empty string when no store has been
        // saved.
        SharedPreferences sharedPreferencesLocal = requireContext().getSharedPreferences("LocalPreferences", Context.MODE_PRIVATE);
        String local_id = sharedPreferencesLocal.getString("local_id", "");
        codeLocal = sharedPreferencesLocal.getString("local_codigo", "");

        View view = inflater.inflate(R.layout.fragment_details_order_cupon, container, false);
        context=this;
        // The catalog request starts before the arguments are parsed. This works because the
        // Retrofit callback runs on the main thread after onCreateView returns, and by then
        // setupAppBar has stored codePromo for getEcommerceCoupon.
        getLocalItems(local_id,codeLocal,view);

        Bundle arguments = getArguments();
        // Without arguments, the views that setupDetailsContent binds (image, name, price, add
        // button, apply button) stay null, and later code that uses them depends on this branch
        // having run.
        if (arguments != null) {
            setupAppBar(view, arguments);
            setupDetailsContent(view, arguments);
        }
        menuItemIdSizeCombo=id;
        return view;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Only the height changes, and it is set to the screen width in pixels times percentage. For
     * example, 1080 px at 1.25 gives 1350 px.
     */
    private void adjustImageViewSize(ImageView imageView, double percentage) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int width = displayMetrics.widthPixels;

        int height = (int) (width * percentage);
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        params.height = height;
        imageView.setLayoutParams(params);
    }

    private void setupAppBar(View view, Bundle arguments) {
        String name = arguments.getString("name", "");
        codePromo = arguments.getString("codePromo", "");

        TextView appBarTitle = view.findViewById(R.id.appBarTitleCupons);
        String nombreSotre=name;
        // The length test uses the trimmed name, but the cut uses the untrimmed one. A
        // 25-character name becomes its first 18 characters plus "...", which is 21 characters.
        if(nombreSotre.trim().length()>21) {
            nombreSotre = nombreSotre.substring(0, 18) + "...";
            appBarTitle.setText(nombreSotre);
        }else{
            nombreSotre=name;
            appBarTitle.setText(nombreSotre);
        }

        ImageView appBarIconLeft = view.findViewById(R.id.appBarIconCupons);

        // Pops only when the back stack has an entry. Otherwise the tap does nothing and the
        // bottom navigation stays hidden.
        appBarIconLeft.setOnClickListener(v -> {
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                // Volver a mostrar el BottomNavigationView cuando hacés clic en el ícono superior izquierdo
                BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                bottomNavigationView.setVisibility(View.VISIBLE);
            }
        });

    }

    private void setupDetailsContent(View view, Bundle arguments) {
        imageView = view.findViewById(R.id.detailsImageViewCupons);
        nameTextView = view.findViewById(R.id.detailsNameTextViewCupons);
        recyclerView = view.findViewById(R.id.recyclerViewExpandableCupons);
        // The list view bound here is stored in recyclerView, and articlesSelected later installs
        // its adapter on it.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        addbutton = view.findViewById(R.id.addButtonCupons);
        priceTextView = view.findViewById(R.id.textPrecioCupons);
        addTextView = view.findViewById(R.id.textAddCupons);

        // On a fresh fragment this is 0.0 + 0, because priceCombo is not changed anywhere in this
        // class.
        totalSelectedPrice = totalSelectedPrice + priceCombo;
        System.out.println("price ? " + totalSelectedPrice);
        Button btnCloseOrderType = view.findViewById(R.id.firstIconCupons);
        // This close button shows the bottom navigation again after popping, as the app bar icon
        // does.
        btnCloseOrderType.setOnClickListener(v -> {
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            if (fragmentManager.getBackStackEntryCount() > 0) {
                fragmentManager.popBackStack();
                BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                bottomNavigationView.setVisibility(View.VISIBLE);
            }
        });
        // Taken now, this base is whatever total existed before the coupon loaded. It does not
        // include the promo price that getEcommerceCoupon sets later.
        this.totalBasePrice = totalSelectedPrice;

        btnApplyOrderTypeCoupons=view.findViewById(R.id.btnApplyOrderTypeCoupons);
        customOrderTextCupons=view.findViewById(R.id.customOrderTextCupons);

    }

    public void validateAllArticlesSelected(){
        // productsQuantity arrives as a string and is parsed here. Only an exact match with the
        // adapter's selected count turns the button red. For example, a quantity of "3" with 2
        // picks gives gray, and with 3 picks gives red.
        if (Integer.parseInt(this.promo.getProductsQuantity()) == couponsOrderTypeAdapter.getTotalSelectedItems()){
            btnApplyOrderTypeCoupons.setBackgroundResource(R.drawable.custom_background_expand_price_red);
            btnApplyOrderTypeCoupons.setOnClickListener(v -> {
                // The count is checked again on click because a listener attached on an earlier
                // match stays on the button after the count drops. Such a button only turns gray,
                // so without this check a stale tap would apply a short selection.
                if (Integer.parseInt(this.promo.getProductsQuantity()) == couponsOrderTypeAdapter.getTotalSelectedItems()){
                    articlesSelected(couponsOrderTypeAdapter.getSelectedItems(),true);
                }
            });
        }else{
            btnApplyOrderTypeCoupons.setBackgroundResource(R.drawable.border_continue_gray);
        }
    }

    /**
     * Prices the final selection, closes the picker, and shows one row per selected article
     * through EcommerceCouponsAdapter. bottomSheet must already have been bound by
     * getEcommerceCoupon, which is the only caller in this class.
     */
    private void articlesSelected(List<MenuItemsDTO> articlesSelected, boolean comingCuponsAdapter){

        // "PXF" promos charge the promo's fixed price. Any other type sums articlesSelected and
        // takes discountRate percent off. Example: 1000 + 500 at a rate of 20 gives 1500 - 300 =
        // 1200.
        if(this.promo.getCinetType().equals("PXF")){
            this.totalSelectedPrice = Double.parseDouble(this.promo.getPrice());
        }else{
            double temporarilyTotalC = 0;
            for (MenuItemsDTO item: articlesSelected){
                temporarilyTotalC = temporarilyTotalC + Double.parseDouble(item.getPrice());
            }
            temporarilyTotalC = temporarilyTotalC - ((Double.parseDouble(this.promo.getDiscountRate()) * temporarilyTotalC) / 100);
            this.totalSelectedPrice = temporarilyTotalC;
        }
        // This string becomes the combo's price when changeConfigurationAddbutton writes it, so it
        // must reflect the promo rule above.
        this.price = String.valueOf(this.totalSelectedPrice);
        this.priceTextView.setText(BaseServiceGenerator.getCountryCurrency()+ FormatPrice.formatPrice(this.price));
        bottomSheet.setVisibility(View.GONE);
        btnApplyOrderTypeCoupons.setVisibility(View.GONE);

        // With a null or empty list, no adapter is installed, yet menuItems is still replaced
        // below.
        if (articlesSelected != null && !articlesSelected.isEmpty()) {
            // The names and article codes are kept in two lists at matching indexes, one entry per
            // selected article, including repeats.
            List<String> nombresFiltrados = new ArrayList<>();
            List<String> artCodigoFiltrados = new ArrayList<>();
            boolean hasExpandables = false;

            for (int i = 0; i < articlesSelected.size(); i++) {
                MenuItemsDTO item = articlesSelected.get(i);
                nombresFiltrados.add(item.getName());
                artCodigoFiltrados.add(item.getArtCodigo());
                if (articlesSelected.get(i).hasExpandables()) {
                    hasExpandables = true;
                }

            }
            EcommerceCouponsAdapter adapter = new EcommerceCouponsAdapter(getContext(),
                    nombresFiltrados,artCodigoFiltrados,
                    menuItemsOptions,menuTypes,articlesSelected,menuItemIngredient,menuIgredients,
                    menuItemAdditions,menuItemOptionsTemplateAdditionsTypesDTOList,detailsOrderCuponsFragment,itemListList,this);

            recyclerView.setAdapter(adapter);

            // If no article has anything to configure, completeness is checked right away. This
            // can turn the add button red without any further input.
            if (!hasExpandables){
                checkAndUpdateButtonColor();
                customOrderTextCupons.setVisibility(View.GONE);
            }
        }

        // From here on, menuItems holds the selection rather than the catalog.
        // changeConfigurationAddbutton builds the combo's nested items from it by index.
        this.menuItems = articlesSelected;
    }

    private void getEcommerceCoupon(String codeMercant,String code,DetailsOrderCuponsFragment context,View view){
        // The token defaults to an empty string, which still produces a "Bearer " header.
        String token = getContext().getSharedPreferences("login_credentials", Context.MODE_PRIVATE).getString("token", "");
        SharedPreferences sharedPreferencesPrices = requireContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE);
        deliverySelected = sharedPreferencesPrices.getBoolean("deliverySelected", false); // Valor predeterminado: false si no está presente
        Activity activity = (Activity) getContext();
        // Repeats the same call with the same arguments. It is given to the service factory and
        // reused by onFailure.
        Runnable retryRequest = new Runnable() {
            @Override
            public void run() {
                getEcommerceCoupon(codeMercant,code,context,view);
            }
        };

        GroupsClient orderClient = ServiceGeneratorAdmin.createService(GroupsClient.class,activity,retryRequest);
        Call<EcommerceCouponsDTO> ordersCall = orderClient.getEcommerceCoupon("Bearer " + token, codeMercant,code);
        ordersCall.enqueue(new Callback<EcommerceCouponsDTO>() {
            @Override
            public void onResponse(Call<EcommerceCouponsDTO> call, Response<EcommerceCouponsDTO> response) {
                // An answer that comes after the user has left this screen is ignored.
                if (!isAdded()) {
                    return;
                }
                // A non-successful status leaves the loading view and sheet as they are. No retry
                // is scheduled here, unlike in getLocalItems.
                if (response.isSuccessful()) {
                    RelativeLayout loadingPromoCoupons = view.findViewById(R.id.progress_bar_promo_coupon);
                    loadingPromoCoupons.setVisibility(View.GONE);
                    EcommerceCouponsDTO orders = response.body();
                    if (orders!=null){
                        bottomSheet = view.findViewById(R.id.design_bottom_sheet_order_type);
                        ImageView closeButton = view.findViewById(R.id.closeButtonOrderType);
                        closeButton.setOnClickListener(v -> {
                            bottomSheet.setVisibility(View.GONE);
                            btnApplyOrderTypeCoupons.setVisibility(View.GONE);
                        });
                        // The sheet is shown non-hideable. Only its close button or a later call
                        // to articlesSelected sets it to GONE.
                        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
                        bottomSheetBehavior.setHideable(false);
                        bottomSheet.setVisibility(View.VISIBLE);
                        name=orders.getPromo().getName();
                        imageUrl=orders.getPromo().getImage();
                        price = orders.getPromo().getPrice();
                        type=orders.getPromo().getCinetType();
                        // The image loads with this fragment's lifecycle and falls back to the
                        // same drawable as a placeholder and on error. Its height is then set to
                        // 1.25 times the screen width.
                        Glide.with(context).load(imageUrl).placeholder(R.drawable.mostazam).error(R.drawable.mostazam).override(Target.SIZE_ORIGINAL).into(imageView);
                        adjustImageViewSize(imageView, 1.25);
                        nameTextView.setText(name);
                        // The raw promo price is shown here, and formatting happens later in
                        // articlesSelected and updateTotalPrice. Parsing it into the total throws
                        // if the server price is not numeric.
                        priceTextView.setText(BaseServiceGenerator.getCountryCurrency()+price);
                        totalSelectedPrice = Double.parseDouble(price);

                        promo=orders.getPromo();



                        // These three preference entries are reset before any selection is made
                        // for this coupon. This keeps checkAndUpdateButtonColor and
                        // changeConfigurationAddbutton from reading choices stored for an earlier
                        // combo.
                        SharedPreferences sharedPreferences = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putString("clave_string", "[]");
                        editor.apply();

                        SharedPreferences sharedPreferencesreset = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorreset = sharedPreferencesreset.edit();
                        editorreset.putString("positionDetailCombo", "");
                        editorreset.putString("nameHeader", "");
                        editorreset.apply();

                        SharedPreferences sharedPreferencesCurrentArticlePosition = getContext().getSharedPreferences("currentArticlePosition", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editorCurrentArticlePosition = sharedPreferencesCurrentArticlePosition.edit();
                        editorCurrentArticlePosition.putString("currentArticlePosition", "[]");
                        editorCurrentArticlePosition.apply();

                        //Validaciones
                        int maxAmount = Integer.parseInt(promo.getProductsQuantity());
                        // With no promo articles, nothing below runs. couponOrderTypes is not
                        // rebuilt and the sheet stays open with no list.
                        if (orders.getPromo().getArticles().size() > 0) {
                            couponOrderTypes = new ArrayList<>();
                            int totalSelected = 0;
                            // Each article with a positive quantity is matched to the first
                            // catalog item with the same article code. That catalog object itself
                            // is updated and added. Codes with no match are skipped, but their
                            // quantity still counts toward totalSelected.
                            for (Promo.Article article:promo.getArticles()) {
                                if (article.getQuantity() > 0) {
                                    totalSelected += article.getQuantity();
                                    for (MenuItemsDTO item : menuItems) {
                                        if (item.getArtCodigo().equals(article.getCode())){
                                            item.setQuantity(article.getQuantity());
                                            // Every matched item gets the same cap, parsed from
                                            // the promo's productsEqualQuantity.
                                            item.setMaxQuantity(Integer.parseInt(promo.getProductsEqualQuantity()));
                                            couponOrderTypes.add(item);
                                            break;
                                        }
                                    }
                                }
                            }
                            //Lista a mostrar en el popup
                            couponsOrderTypeAdapter = new CouponsOrderTypeAdapter(couponOrderTypes,promo.getProductsQuantity(), detailsOrderCuponsFragment);

                            // For example, article A with quantity 2 and B with quantity 1 give
                            // totalSelected 3. With productsQuantity "2", 3 > 2, so the user must
                            // choose in the sheet.
                            boolean popUpToShow = totalSelected > maxAmount;


                            // When no article matched the catalog, the loading view is shown again
                            // behind the not-available popup.
                            if (couponOrderTypes.size() == 0){
                                loadingPromoCoupons.setVisibility(View.VISIBLE);
                                showPopup();
                            }else if (popUpToShow){
                                //Hey! esta promo te permite seleccionar hasta "cantidad" productos.
                                String pluralS = "";
                                // A quantity of "1" gives "producto", and any other value,
                                // including "0", gives "productos".
                                if (Integer.parseInt(promo.getProductsQuantity()) != 1){
                                    pluralS = "s";
                                }
                                TextView quantityOfProductsAllowed = view.findViewById(R.id.TextOrderTypebottomSheep);
                                quantityOfProductsAllowed.setText("Podes elegir hasta "+promo.getProductsQuantity() +" producto"+pluralS+" para esta promo");
                                //setAdapter
                                RecyclerView rvBtSpOrderType = view.findViewById(R.id.itemsCouponsPromo);
                                rvBtSpOrderType.setLayoutManager(new LinearLayoutManager(getContext()));
                                rvBtSpOrderType.setAdapter(couponsOrderTypeAdapter);
                            }else{
                                // list consumption
                                List<MenuItemsDTO> finalList = new ArrayList<>();
                                for (MenuItemsDTO item: couponOrderTypes) {
                                    for (int i = 0; i < item.getQuantity(); i++) {
                                        finalList.add(item);
                                    }
                                }
                                couponOrderTypes.clear();
                                couponOrderTypes.addAll(finalList);
                               articlesSelected(couponOrderTypes,false);
                                bottomSheet.setVisibility(View.GONE);
                                btnApplyOrderTypeCoupons.setVisibility(View.GONE);
                            }}
                     
                    }
                }
            }
            @Override
            public void onFailure(Call<EcommerceCouponsDTO> call, Throwable t) {
                // A failed request is asked again 5 s later, while the screen is still shown.
                new Handler().postDelayed(() -> {
                    if (isAdded()) {
                        retryRequest.run();
                    }
                }, 5000);
            }


        });
    }

    /**
     * The currency prefix is stripped before the amount is added. For example, a price of 150
     * moves a total of 1200 to 1350, and comboPrice then also holds 1350.
     */
    public void onRadioButtonSelected(String price) {
        double priceValue = parsePrice(price);
        totalSelectedPrice += priceValue;
        comboPrice = totalSelectedPrice;
        updateTotalPrice();
    }
    /**
     * Discards every radio-button change and shows the snapshot taken in setupDetailsContent.
     */
    public void resetToBasePrice() {
        totalSelectedPrice = totalBasePrice;
        updateTotalPrice();
    }


    public void getLocalItems(String id,String code,View view){
        MenuItemClient orderClient = ServiceGeneratorLocalItems.getMenuItemClient();
        Call<MenuItemsResponse> ordersCall;
        deliverySelected = requireContext().getSharedPreferences("RadioButtonPreferences", Context.MODE_PRIVATE).getBoolean("deliverySelected", false);

        // The stored delivery choice picks which endpoint prices the catalog: delivery prices or
        // in-store prices.
        if (deliverySelected) {
            // Usar precios de entrega
            ordersCall = orderClient.getMenuItemsDelivery(id);
        } else {
            // Usar precios de local
            ordersCall = orderClient.getMenuItems(id);
        }
        // A non-successful response or a failed request repeats the same request 5 s later, while
        // the screen is still shown.
        Runnable askAgain = () -> {
            if (isAdded()) {
                getLocalItems(id,code,view);
            }
        };
        ordersCall.enqueue(new Callback<MenuItemsResponse>() {
            @Override
            public void onResponse(Call<MenuItemsResponse> call, Response<MenuItemsResponse> response) {
                // An answer that comes after the user has left this screen is ignored.
                if (!isAdded()) {
                    return;
                }
                if (response.isSuccessful()) {
                    MenuItemsResponse orders = response.body();
                    menuTypes=orders.getMenuTypes();
                    menuItems=orders.getMenuItems();
                    menuItemsOptions=orders.getMenuItemOptions();
                    menuItemIngredient=orders.getMenuItemIngredients();
                    menuIgredients=orders.getMenuIngredients();
                    menuItemAdditions=orders.getMenuAdditions();
                    menuItemOptionsTemplateAdditionsTypesDTOList=orders.getMenuItemOptionsTemplateAdditionsTypes();
                    menuItemTemplateAdditionsTypes = orders.getmenuItemTemplateAdditionsTypes();
                    // The template entries are appended to the item-option list from the response.
                    // filterDuplicates then keeps the first entry for each key, so an item-option
                    // entry wins over a template entry with the same key.
                    menuItemOptionsTemplateAdditionsTypesDTOList.addAll(menuItemTemplateAdditionsTypes);
                    menuItemOptionsTemplateAdditionsTypesDTOList = filterDuplicates(menuItemOptionsTemplateAdditionsTypesDTOList);
                    // Suggestive menu types are saved as a JSON array under isSuggestiveList
                    // before being removed from menuTypes. This way the saved copy still holds
                    // them while the adapter never receives them.
                    SharedPreferences sharedPreferencesSuggestiveTypes = requireContext().getSharedPreferences("isSuggestiveList", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferencesSuggestiveTypes.edit();
                    List<MenuTypeDTO> suggestiveMenuTypes = new ArrayList<>();
                    for (MenuTypeDTO menuType : menuTypes) {
                        if (menuType.isSuggestive()) {
                            suggestiveMenuTypes.add(menuType);
                        }
                    }
                    Gson gson = new Gson();
                    String suggestiveMenuTypesJson = gson.toJson(suggestiveMenuTypes);
                    editor.putString("suggestiveMenuTypes", suggestiveMenuTypesJson);
                    editor.apply();
                    // The types are removed through the iterator, because removing them from the
                    // list inside a for-each loop would throw ConcurrentModificationException.
                    Iterator<MenuTypeDTO> iterator = menuTypes.iterator();
                    while (iterator.hasNext()) {
                        MenuTypeDTO menuType = iterator.next();
                        if (menuType.isSuggestive()) {
                            iterator.remove();
                        }
                    }

                    getEcommerceCoupon(code,codePromo,context,view);
                }
                else{
                    // getEcommerceCoupon runs only after a successful catalog load, because it
                    // matches promo articles against menuItems.
                    new Handler().postDelayed(askAgain, 5000);
                }
            }

            @Override
            public void onFailure(Call<MenuItemsResponse> call, Throwable t) {
                new Handler().postDelayed(askAgain, 5000);
            }
        });
    }

    /**
     * Keeps the first entry for each totemTemplateAdditionsId and orderPosition pair, in the
     * original order. For example, keys 7-1, 7-2, 7-1 keep only the first two entries.
     */
    public List<MenuItemOptionsTemplateAdditionsTypesDTO> filterDuplicates(List<MenuItemOptionsTemplateAdditionsTypesDTO> list) {
        Set<String> seen = new HashSet<>();
        List<MenuItemOptionsTemplateAdditionsTypesDTO> uniqueItems = new ArrayList<>();

        for (MenuItemOptionsTemplateAdditionsTypesDTO item : list) {
            // Combina totemTemplateAdditionsId y orderPosition para crear una clave única
            String key = item.getTotemTemplateAdditionsId() + "-" + item.getOrderPosition();

            if (!seen.contains(key)) {
                seen.add(key);
                uniqueItems.add(item);
            }
        }

        return uniqueItems;
    }

    public void onRadioButtonDeselected(String price) {
        double priceValue = parsePrice(price);
        // The subtraction happens only while the total is above zero, so a deselection at 0 leaves
        // it unchanged.
        if (totalSelectedPrice > 0){
            totalSelectedPrice -= priceValue;
            updateTotalPrice();
        }
    }

    public double parsePrice(String price) {
        // The country currency text is removed wherever it appears and the rest is trimmed. Any
        // remaining non-numeric text makes Double.parseDouble throw NumberFormatException.
        String priceString = price.replace(BaseServiceGenerator.getCountryCurrency(), "").trim();
        return Double.parseDouble(priceString);
    }

    public void updateTotalPrice() {
        // The price view is looked up through getView each time, so this requires the fragment's
        // view to exist.
        TextView priceTextView = getView().findViewById(R.id.textPrecioCupons);
        String priceFormated = String.valueOf(totalSelectedPrice);

        priceFormated = FormatPrice.formatPrice(priceFormated);
        priceTextView.setText(BaseServiceGenerator.getCountryCurrency() + priceFormated);
        Log.d("SHARED DE ITEM", " "+totalSelectedPrice);
    }

    /**
     * An article counts as complete when it stores no group selection, or has no expandables, or
     * has saved entries for every group the stored value needs. Value "1" needs group 0 and no
     * options; "2" needs groups 0 and 1; "3" to "5" need groups 0 to 2. This method only enables
     * the add button and never disables it. couponOrderTypes must already be set by
     * getEcommerceCoupon.
     */
    public void checkAndUpdateButtonColor() {
        Bundle arguments = getArguments();
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
        String valoresCombo = sharedPreferences.getString("clave_string", "[]");
        int cont = 0;
        int i = 0;
        for (MenuItemsDTO item : couponOrderTypes) {
            try {
                JSONArray jsonArray = new JSONArray(valoresCombo);
                SharedPreferences sharedPreferencesP = getContext().getSharedPreferences("positionDetailCombo", Context.MODE_PRIVATE);
                // The per-article key is the prefix plus the row index. For example, the third
                // article reads "positionDetailCombo2".
                String selectedRadioButton = sharedPreferencesP.getString("positionDetailCombo" + String.valueOf(i), "");
                //valido si todos los grupos fueron seleccionados
                Boolean pos1 = false, pos2 = false, pos3 = false;
                for (int x = 0; x < jsonArray.length(); x++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(x);
                    // An entry missing either key reads as -2, so it matches no group and no
                    // article.
                    int components = jsonObject.optInt("currentPosition", -2);

                    int positiondCombo = jsonObject.optInt("currentArticlePosition", -2);
                    if (components == 0 && positiondCombo == i) {
                        pos1 = true;
                    } else if (components == 1 && positiondCombo == i) {
                        pos2 = true;
                    } else if (components == 2 && positiondCombo == i) {
                        pos3 = true;
                    }
                }
                if (selectedRadioButton.isEmpty() || !item.hasExpandables()) {
                    cont++;
                }
                if (selectedRadioButton.equals("1") &&  pos1 == true && item.isHasOptions() == false) {
                    cont++;
                }
                if (selectedRadioButton.equals("2") && pos1 == true && pos2 == true ) {
                    cont++;
                }
                if (selectedRadioButton.equals("3") && pos2 == true && pos1 == true && pos3 == true) {
                    cont++;
                }
                if (selectedRadioButton.equals("4") && pos1 == true  && pos2 == true  && pos3 == true) {
                    cont++;
                }if (selectedRadioButton.equals("5") && pos1 == true && pos2 == true && pos3 == true) {
                    cont++;
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            i++;

        }

        // For example, with two articles where article 0 stores "2" and has entries for groups 0
        // and 1, and article 1 has no expandables, cont is 2. That meets the size, so the button
        // is enabled.
        if (cont >= couponOrderTypes.size()) {
            changeConfigurationAddbutton(arguments);
        }




    }


    /**
     * Restores the gray look and clears the flag. The click listener stays attached, but it does
     * nothing while the flag is false.
     */
    public void resetConfigurationAddbutton(){
        enableConfirmOrder=false;
        addbutton.setBackgroundResource(R.drawable.custom_background_expand_price);
        priceTextView.setTextColor(getResources().getColor(R.color.colorGray01));
        addTextView.setTextColor(getResources().getColor(R.color.colorGray01));

    }

    /**
     * Enables the add button. The combo is built only when the button is clicked, so it uses the
     * preferences and menuItems as they are at that moment.
     */
    public void changeConfigurationAddbutton(Bundle arguments) {
        enableConfirmOrder=true;
        addbutton.setBackgroundResource(R.drawable.custom_background_expand_price_red);
        priceTextView.setTextColor(Color.WHITE);
        addTextView.setTextColor(Color.WHITE);
        SharedPreferences sharedPreferences = getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
        addbutton.setOnClickListener(v -> {
        if(enableConfirmOrder){
            String combos = sharedPreferences.getString("clave_string", "[]");


        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            // Everything on click, including saving and navigation, runs only when the back stack
            // has an entry. Otherwise the tap does nothing.
            if (fragmentManager.getBackStackEntryCount() > 0) {

                try {
                // Convertir combos a JSONArray y crear items
                JSONArray jsonArray = new JSONArray(combos);
                SharedPreferences sharedPreferencesCombo = getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
                String comboitem = sharedPreferencesCombo.getString("combo_item", "[]");
                JSONArray jsonArraycombo = new JSONArray(comboitem);
                // An empty stored array counts as no existing combo.
                boolean existingCombo = jsonArraycombo.length() > 0;
                JSONArray itemsArray = new JSONArray();
                int i = 0;
                    // menuItems is the selection stored by articlesSelected, including repeats.
                    // Each element becomes one nested item with count 1.
                    for (MenuItemsDTO item : menuItems) {
                        JSONObject menuItemJson = new JSONObject();
                        menuItemJson.put("id", item.getId());
                        menuItemJson.put("imageUrl", item.getImageUrl());
                        menuItemJson.put("name", item.getName());
                        menuItemJson.put("description", item.getDescription());
                        menuItemJson.put("price", item.getPrice());
                        menuItemJson.put("art_codigo", item.getArtCodigo());
                        menuItemJson.put("count", 1); // Establecer count en 1

                        // Agregar originalData para cada menuItem
                        JSONArray originalDataArray = new JSONArray();
                        for (int x = 0; x < jsonArray.length(); x++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(x);
                            // Entries are grouped by index. For example, with [A, A, B], entries
                            // whose currentArticlePosition is 1 go to the second A. getInt throws
                            // if the key is missing, which skips saving the combo, but navigation
                            // below still runs.
                            int positiondCombo = jsonObject.getInt("currentArticlePosition");
                            if (i == positiondCombo) {
                                originalDataArray.put(jsonObject);
                            }
                        }
                        menuItemJson.put("originalData", originalDataArray);

                        itemsArray.put(menuItemJson);
                        i++;
                    }

                // Crear objeto combo
                JSONObject comboItemJson = new JSONObject();
                comboItemJson.put("id", promo.getId());
                comboItemJson.put("imageUrl", promo.getImage());
                comboItemJson.put("name", promo.getName());
                comboItemJson.put("description", promo.getCinetCode());
                // price is the string set by articlesSelected, and codePromo becomes the combo's
                // article code.
                comboItemJson.put("price", price);
                comboItemJson.put("art_codigo", codePromo);
                // Agregar originalData del combo
                JSONArray originalDataCombo = new JSONArray();
                comboItemJson.put("originalData", originalDataCombo);
                // Agregar campo isPromo
                comboItemJson.put("isPromo", true);

                // Agregar ítems anidados al combo
                comboItemJson.put("items", itemsArray);

                // Establecer count en 1
                comboItemJson.put("count", 1);

                // AÑADIR EL COMBO LOGICA DE STORTED
                SharedPreferences.Editor editorCombo = sharedPreferencesCombo.edit();
                // Both branches store a JSON array that ends with the new combo. Either the new
                // combo is appended to the existing array, or a new one-element array is created.
                if (existingCombo) {
                    // multiple item
                    jsonArraycombo.put(comboItemJson);
                    editorCombo.putString("combo_item", jsonArraycombo.toString());
                } else {
                    // primer item
                    String Finalcombo = "[" + comboItemJson.toString() + "]";
                    editorCombo.putString("combo_item", Finalcombo);
                }
                editorCombo.apply();
            } catch (JSONException e) {
                e.printStackTrace();
            }
                BottomNavigationView bottomNavigationView = requireActivity().findViewById(R.id.bottom_navigation);
                bottomNavigationView.setVisibility(View.VISIBLE);
                // Acción al hacer clic en el botón "addbutton"
                ((MainActivity) v.getContext()).setBottomNavigationSelected(2);

                final LocalDetailFragment detailOrder = new LocalDetailFragment();

                if (getActivity() != null) {
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    // The new screen replaces this fragment and is added to the back stack.
                    transaction.replace(R.id.fragment_container, detailOrder);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }  }
        });
    }
    /**
     * Shown when no promo article matched the store catalog. Touching outside does not close it;
     * only the close icon or the OK button does.
     */
    private void showPopup() {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.pop_up_promo_not_available);
        dialog.setCanceledOnTouchOutside(false);
        ImageView closeButtonOrderType = dialog.findViewById(R.id.closeButton);
        closeButtonOrderType.setOnClickListener(v -> dialog.dismiss());
        Button btnOk = dialog.findViewById(R.id.changeStoreButton);

        btnOk.setOnClickListener(v -> {
            // The OK button replaces the container with the coupon list without adding a
            // back-stack entry, shows the bottom navigation again, and hides the dialog.
            FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

            CuponesFragment cuponesFragment = new CuponesFragment();
            fragmentTransaction.replace(R.id.fragment_container, cuponesFragment);
            fragmentTransaction.commit();

            BottomNavigationView bottomNavigationView = getActivity().findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.VISIBLE);

            dialog.hide();
        });

        dialog.show();
    }

}
