/*
 * Lays out one menu as a single RecyclerView list in which category titles and menu items appear
 * in the order given, followed by one extra row that is always last. The view type of a row comes
 * from the class of its object in items, and onBindViewHolder sends the object to the matching
 * holder. Item rows load a picture with Glide, show a price with dot thousands and a comma
 * decimal, and show a badge with a count summed from the Combo_item preferences. Tapping an item
 * clears nombre_pref, hides the bottom bar and opens DetailsFragment, handing it the seven lookup
 * lists unchanged.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.zenlenor.mostaza.network.BaseServiceGenerator;
import com.zenlenor.mostaza.ui.fragment.DetailsFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_TITLE = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_FINAL_IMAGE = 2;

    /**
     * Holds MenuTypeDTO titles and MenuItemsDTO entries; any other object gets view type -1, lands
     * on the final-image layout and has nothing bound.
     */
    private List<Object> items;
    /**
     * These lookup lists are not read by the adapter itself; they are only forwarded through
     * bindMenuItem to DetailsFragment.
     */
    private List<MenuItemOptionsDTO> menuItemsOptions;
    private List<MenuTypeDTO> menuTypes;
    private List<MenuItemsDTO> menuItems;
    private List<MenuItemIngredientDTO> menuItemIngredient;
    private List<IngredientsDTO> ingredients;
    private List<MenuItemAdditionsDTO> menuItemAdditions;
    private List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList;

    public MenuItemAdapter(List<Object> items, List<MenuItemOptionsDTO> menuItemsOptions, List<MenuTypeDTO> menuTypes,
    List<MenuItemsDTO> menuItems, List<MenuItemIngredientDTO> menuItemIngredient,
    List<IngredientsDTO> ingredients, List<MenuItemAdditionsDTO> menuItemAdditions,
    List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList) {
        this.items = items;
        this.menuItemsOptions = menuItemsOptions;
        this.menuTypes = menuTypes;
        this.menuItems = menuItems;
        this.menuItemIngredient = menuItemIngredient;
        this.ingredients = ingredients;
        this.menuItemAdditions = menuItemAdditions;
        this.menuItemOptionsTemplateAdditionsTypesDTOList = menuItemOptionsTemplateAdditionsTypesDTOList;
    }


    // Método para limpiar los elementos de la lista y notificar
    public void clear() {
        // Clears the caller's own list; one row remains afterwards because getItemCount adds the
        // trailing row.
        items.clear();
        notifyDataSetChanged(); // Actualiza el RecyclerView
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == VIEW_TYPE_TITLE) {
            View view = inflater.inflate(R.layout.item_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == VIEW_TYPE_ITEM) {
            View view = inflater.inflate(R.layout.item_menu_item, parent, false);
            return new MenuItemViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_final_image, parent, false);
            return new FinalImageViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The trailing row sits at position items.size(), so it is skipped here and never bound;
        // the FinalImageViewHolder branch below runs only for a listed object of another class.
        if (position < items.size()) {
            Object item = items.get(position);
            // The casts hold because getItemViewType chose the holder from the class of this same
            // object.
            if (holder instanceof TitleViewHolder) {
                ((TitleViewHolder) holder).bindTitle((MenuTypeDTO) item);
            } else if (holder instanceof MenuItemViewHolder) {
                ((MenuItemViewHolder) holder).bindMenuItem(
                        (MenuItemsDTO) item,
                        menuTypes, menuItems, menuItemsOptions, menuItemIngredient, ingredients, menuItemAdditions, menuItemOptionsTemplateAdditionsTypesDTOList
                );
            } else if (holder instanceof FinalImageViewHolder) {
                ((FinalImageViewHolder) holder).bindFinalImage();
            }
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list for the trailing row, e.g. 5 objects give 6 rows with the last at
        // index 5.
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == items.size()) {
            return VIEW_TYPE_FINAL_IMAGE;
        }
        Object item = items.get(position);
        if (item instanceof MenuTypeDTO) {
            return VIEW_TYPE_TITLE;
        } else if (item instanceof MenuItemsDTO) {
            return VIEW_TYPE_ITEM;
        }
        return -1; // Tipo no válido
    }
    /**
     * Yields title case with the words kept apart: text is split on single whitespace characters,
     * the empty pieces that repeated spaces leave are skipped, each first letter is upper-cased
     * and the rest lower-cased, e.g. "BIG  MENU" becomes "Big Menu". Null text throws, so every
     * title name must be non-null.
     */
    private static String toCamelCase(String text) {
        String[] words = text.split("\\s");
        StringBuilder camelCaseText = new StringBuilder();
        for (String word : words) {
            if (word.isEmpty()) {
                continue;
            }
            camelCaseText.append(Character.toUpperCase(word.charAt(0)));
            camelCaseText.append(word.substring(1).toLowerCase());
            camelCaseText.append(" ");
        }
        return camelCaseText.toString().trim();
    }

    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView titleTextView;

        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.titleTextView);
        }

        public void bindTitle(MenuTypeDTO menuTypeTitle) {
            titleTextView.setText(toCamelCase(menuTypeTitle.getName()));
        }
    }

    public static class MenuItemViewHolder extends RecyclerView.ViewHolder {
        ImageView imageViewLeftMargin;
        TextView textViewRightOfImage, secondTextViewBelow, textViewAddedToChart;

        public MenuItemViewHolder(@NonNull View itemView) {
            super(itemView);
            imageViewLeftMargin = itemView.findViewById(R.id.imageViewLeftMargin);
            textViewRightOfImage = itemView.findViewById(R.id.textViewRightOfImage);
            secondTextViewBelow = itemView.findViewById(R.id.secondTextViewBelow);
            textViewAddedToChart = itemView.findViewById(R.id.textViewAddedToChart);
        }

        public void bindMenuItem(MenuItemsDTO menuItemsDTO,
                                 List<MenuTypeDTO> menuTypes, List<MenuItemsDTO> menuItems,
                                 List<MenuItemOptionsDTO> menuItemsOptions,
                                 List<MenuItemIngredientDTO> menuItemIngredient,
                                 List<IngredientsDTO> ingredients,
                                 List<MenuItemAdditionsDTO> menuItemAdditions,
                                 List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList) {

            // The image path is appended to the base e-commerce URL; the same drawable is shown
            // while loading and on failure.
            Glide.with(itemView.getContext())
                    .load(BaseServiceGenerator.getBaseEcommerceImageUrl() + menuItemsDTO.getImageUrl())
                    .placeholder(R.drawable.mostazam)
                    .error(R.drawable.mostazam)
                    .into(imageViewLeftMargin);

            textViewRightOfImage.setText(menuItemsDTO.getName());

            // The price arrives as text and is shown after the currency prefix from
            // BaseServiceGenerator.
            String formattedPrice = formatPrice(menuItemsDTO.getPrice());
            secondTextViewBelow.setText(BaseServiceGenerator.getCountryCurrency() + formattedPrice);

            SharedPreferences sharedPreferences = itemView.getContext().getSharedPreferences("Combo_item", Context.MODE_PRIVATE);
            // A missing key reads as "[]", which gives zero entries and hides the badge.
            String jsonList = sharedPreferences.getString("combo_item", "[]");

            try {
                JSONArray jsonArray = new JSONArray(jsonList);
                int totalCount = 0;

                // Sums count over every entry whose name equals this item's name exactly, so
                // several combo entries for one item add up; an empty count counts as 0, while a
                // non-numeric one throws NumberFormatException, which the JSONException handler
                // does not catch.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    String name = jsonObject.optString("name", "");
                    String combo = jsonObject.optString("count", "");

                    if(name.equals(menuItemsDTO.getName())){
                        int count = combo.isEmpty() ? 0 : Integer.parseInt(combo);
                        totalCount += count;

                    }

                }

                if (totalCount > 0) {
                    textViewAddedToChart.setVisibility(View.VISIBLE); // Mostrar la cantidad total
                    textViewAddedToChart.setText(String.valueOf(totalCount)); // Establecer la cantidad total
                } else {
                    // INVISIBLE rather than GONE keeps the badge's space in the layout.
                    textViewAddedToChart.setVisibility(View.INVISIBLE); // Ocultar si es 0
                }
            } catch (JSONException e) {
                // On malformed JSON the badge keeps whatever visibility and text the recycled
                // holder already had.
                e.printStackTrace();
            }

            // The listener is replaced on each bind, so a recycled row always opens the item now
            // bound to it.
            itemView.setOnClickListener(v -> {
                // Navegar a DetailsFragment al hacer clic en el item
                navigateToDetailsFragment(menuItemsDTO, menuTypes, menuItems, menuItemsOptions, menuItemIngredient, ingredients, menuItemAdditions, menuItemOptionsTemplateAdditionsTypesDTOList);
            });
        }

        /**
         * Digits before the dot are grouped in threes from the right with "." and the part after
         * the dot is kept as is, e.g. "1234.5" gives "1.234,5" and "999.99" gives "999,99".
         */
        public String formatPrice(String price) {
            if (price.contains(".")) {
                String[] parts = price.split("\\.");
                String wholePart = parts[0];
                String decimalPart = parts[1];

                StringBuilder formattedWholePart = new StringBuilder();
                for (int i = wholePart.length() - 1, count = 0; i >= 0; i--) {
                    formattedWholePart.insert(0, wholePart.charAt(i));
                    count++;
                    // The i > 0 test keeps a separator from landing in front of the first digit
                    // when the length is a multiple of three.
                    if (count % 3 == 0 && i > 0) {
                        formattedWholePart.insert(0, ".");
                    }
                }

                return formattedWholePart.toString() + "," + decimalPart;
            } else {
                // Without a dot ",00" is appended, the loop starts at length - 4 (the last
                // original digit) to group the whole part, and the last three characters ",00" are
                // added back, e.g. "25000" gives "25.000,00".
                StringBuilder priceWithComma = new StringBuilder(price);
                priceWithComma.append(",00");

                StringBuilder formattedPrice = new StringBuilder();
                for (int i = priceWithComma.length() - 4, count = 0; i >= 0; i--) {
                    formattedPrice.insert(0, priceWithComma.charAt(i));
                    count++;
                    if (count % 3 == 0 && i > 0) {
                        formattedPrice.insert(0, ".");
                    }
                }

                return formattedPrice.toString() + priceWithComma.substring(priceWithComma.length() - 3);
            }
        }

        /**
         * Steps run in this order: clear nombre_pref, build the fragment, hide the bottom bar,
         * then replace fragment_container with a back-stack entry so Back returns to the menu. The
         * item id is passed as both the first and the sixth argument.
         */
        private void navigateToDetailsFragment(MenuItemsDTO menuItemsDTO, List<MenuTypeDTO> menuTypes,
                                               List<MenuItemsDTO> menuItems,
                                               List<MenuItemOptionsDTO> menuItemsOptions,
                                               List<MenuItemIngredientDTO> menuItemIngredient,
                                               List<IngredientsDTO> ingredients,
                                               List<MenuItemAdditionsDTO> menuItemAdditions,
                                               List<MenuItemOptionsTemplateAdditionsTypesDTO> menuItemOptionsTemplateAdditionsTypesDTOList) {
            // The row's context must be a FragmentActivity for this cast and for the findViewById
            // below.
            FragmentManager fragmentManager = ((FragmentActivity) itemView.getContext()).getSupportFragmentManager();

            //Limpiar sharedPreferences nombre_pref
            SharedPreferences sharedPreferences = itemView.getContext().getSharedPreferences("nombre_pref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.clear();
            editor.apply();

            // Crear una nueva instancia de DetailsFragment con los datos necesarios
            DetailsFragment detailsFragment = DetailsFragment.newInstance(
                    menuItemsDTO.getId(),
                    menuItemsDTO.getName(),
                    BaseServiceGenerator.getBaseEcommerceImageUrl() + menuItemsDTO.getImageUrl(),
                    menuItemsDTO.getDescription(),
                    menuItemsDTO.getPrice(),
                    menuItemsDTO.getId(),
                    menuItemsDTO.getArtCodigo(),
                    menuTypes,
                    menuItems,
                    menuItemsOptions,
                    menuItemIngredient,
                    ingredients,
                    menuItemAdditions,
                    menuItemOptionsTemplateAdditionsTypesDTOList
            );

            // Ocultar la barra de navegación
            BottomNavigationView bottomNavigationView = ((FragmentActivity) itemView.getContext()).findViewById(R.id.bottom_navigation);
            bottomNavigationView.setVisibility(View.GONE);

            // Reemplazar el fragment actual con DetailsFragment
            fragmentManager.beginTransaction()
                    .replace(R.id.fragment_container, detailsFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Its bind method sets nothing, so the row shows only what item_final_image defines.
     */
    public static class FinalImageViewHolder extends RecyclerView.ViewHolder {
        ImageView finalImageView;

        public FinalImageViewHolder(@NonNull View itemView) {
            super(itemView);
            finalImageView = itemView.findViewById(R.id.finalImageView);
        }

        public void bindFinalImage() {
        }
    }
}
