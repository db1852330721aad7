/*
 * Exercises ordering end to end on a tall screen: picking a store by distance or delivery address,
 * the store menu, the product screen's option sections, the cart, editing a cart line, and paying
 * as a guest. Each test logs in with a device position, reaches a screen through helpers that
 * click and then wait for the next fragment, and checks shown text, prices and the
 * SharedPreferences the app writes (Combo_item, LocalPreferences, TypeOfOrder, payment methods).
 * Helpers build on each other: order calls stores then menuLoaded, product opens a menu row,
 * choose and add act on the product screen. DeviceGeocoder stands in for Geocoder, reading
 * coordinates for the addresses Places offers from a stub file.
 */
package com.zenlenor.mostaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.location.Address;
import android.location.Geocoder;
import android.view.View;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlenor.mostaza.dto.LocalPaymentMethodDTO;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.fragment.DetailsFragment;
import com.zenlenor.mostaza.ui.fragment.EditOrderFragment;
import com.zenlenor.mostaza.ui.fragment.HomeFragment;
import com.zenlenor.mostaza.ui.fragment.LocalDetailFragment;
import com.zenlenor.mostaza.ui.fragment.LoginFragment;
import com.zenlenor.mostaza.ui.fragment.PersonalInformationOrder;
import com.zenlenor.mostaza.ui.fragment.PickUpLocalFragment;
import com.zenlenor.mostaza.ui.fragment.SeeLocalDetailFragment;
import com.zenlenor.mostaza.ui.fragment.ShowOrderFragment;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Store and order type, store menu, product, cart, editing a cart line, and the rules beneath them, on a
 * tall screen so that every list row is laid out. Menu prices are those of stubs/backend-data.json: Combo Clásico
 * 5200 (Grande +900, Papas grandes con cheddar +450), Hamburguesa Clásica 3800 (Extra panceta +500).
 */
@Config(qualifiers = "w360dp-h1400dp", shadows = OrderJobsTest.DeviceGeocoder.class)
public class OrderJobsTest extends AppTest {

    @Test
    public void choosesAStoreByDistanceSeesItsInfoAndOpensItsMenu() {
        // From the Caballito spot the list is sorted nearest first, with Palermo shown at 4.2 km.
        MainActivity activity = loggedIn("AR", -34.6180, -58.4360); // beside the Caballito store
        View pick = stores(activity);
        RecyclerView list = pick.findViewById(R.id.localesRecyclerView);
        assertEquals(Arrays.asList("Mostaza Caballito", "Mostaza Palermo", "Mostaza Obelisco",
                "Mostaza Asunción Centro"), names(list));
        assertTrue(shows(row(list, "Mostaza Palermo"), "4.2 km"));

        row(list, "Mostaza Palermo").findViewById(R.id.see_detail).performClick();
        View info = waitForFragment(activity, SeeLocalDetailFragment.class).requireView();
        assertTrue(shows(info, "Av. Santa Fe 3253, CABA") && shows(info, "Lunes a sábado de 08:00 a 23:00"));
        click(info, R.id.back_button);

        View again = waitForFragment(activity, PickUpLocalFragment.class).requireView();
        RecyclerView list2 = again.findViewById(R.id.localesRecyclerView);
        // Picking eat-in reloads the list, so the test waits until the four rows are shown again.
        click(again, R.id.eatInLocalPickUp); // reloads the list
        waitFor("the stores", () -> list2.isShown() && list2.getChildCount() == 4);
        row(list2, "Mostaza Palermo").findViewById(R.id.start_order).performClick();
        View menu = menuLoaded(activity);
        assertTrue(shows(menu, "Mostaza Palermo") && shows(menu, "Av. Santa Fe 3253, CABA"));
        assertTrue(((RadioButton) menu.findViewById(R.id.secondbutton)).isChecked()); // eat in
        // Starting an order saves store id "2" for Palermo and the order type DVY_MESA for eat-in.
        assertEquals("2", prefs("LocalPreferences").getString("local_id", ""));
        assertEquals("DVY_MESA", prefs("TypeOfOrder").getString("TypeOfOrder", ""));
    }

    @Test
    public void storeMenuHasCategoryTabsSearchAndChangesOfOrderTypeAndStore() {
        MainActivity activity = loggedIn("AR", -34.6040, -58.3820);
        View menu = order(activity, "Mostaza Obelisco");
        TabLayout tabs = menu.findViewById(R.id.tab_layout);
        assertEquals(3, tabs.getTabCount()); // the suggestive type (Postres) gets no tab
        assertEquals("Hamburguesas", tabs.getTabAt(1).getText().toString());

        click(menu, R.id.search_button_item);
        // "doble" must match a single suggestion, and it opens Doble Cheddar.
        type(menu, R.id.search_edit_text, "doble");
        RecyclerView found = menu.findViewById(R.id.suggestionsRecyclerView);
        assertEquals(1, found.getChildCount());
        click(found.getChildAt(0), R.id.suggestionTextView);
        View product = waitForFragment(activity, DetailsFragment.class).requireView();
        assertTrue(shows(product, "Doble carne, doble cheddar y cebolla."));
        click(product, R.id.appBarIcon);

        View back = waitForFragment(activity, LocalDetailFragment.class).requireView();
        click(back, R.id.secondbutton);
        // The eat-in button writes DVY_MESA at once.
        assertEquals("DVY_MESA", prefs("TypeOfOrder").getString("TypeOfOrder", ""));
        click(back, R.id.cambiarLocal);
        View popup = popup();
        click(popup, R.id.changeStoreButton);
        waitForFragment(activity, PickUpLocalFragment.class);
        // The default "-" tells a missing key from one that was emptied: confirming a change of
        // store leaves local_id present but empty.
        assertEquals("", prefs("LocalPreferences").getString("local_id", "-"));
    }

    @Test
    public void customisesAComboAndAddsItToTheCart() throws JSONException {
        MainActivity activity = loggedIn("AR", -34.6040, -58.3820);
        View combo = product(activity, order(activity, "Mostaza Obelisco"), "Combo Clásico");
        assertEquals("$5.200,00", text(combo, R.id.textPrecio));
        // Grande adds 900: 5200 + 900 = 6100.
        choose(combo, "Combo", "Grande");
        assertEquals("$6.100,00", text(combo, R.id.textPrecio));
        choose(combo, "Papas", "Papas grandes con cheddar");
        choose(combo, "Bebida", "Gaseosa cola");
        // Papas grandes con cheddar adds 450 and the cola adds nothing: 6100 + 450 = 6550.
        assertEquals("$6.550,00", text(combo, R.id.textPrecio));

        View menu = add(activity, combo);
        assertEquals("1", text(menu, R.id.numberItems));
        assertEquals("$6.550,00", text(menu, R.id.chart_price));
        // originalData keeps the chosen options in section order: size, fries, drink.
        JSONArray line = cart().getJSONObject(0).getJSONArray("originalData");
        assertEquals("Grande", line.getJSONObject(0).getString("name"));
        assertEquals("Papas grandes con cheddar", line.getJSONObject(1).getString("name"));
        assertEquals("Gaseosa cola", line.getJSONObject(2).getString("name"));

        // The next product goes into a second cart line at index 1.
        View doble = product(activity, menu, "Doble Cheddar"); // its only section: Ingredientes
        choose(doble, "Ingredientes", "Cebolla");
        add(activity, doble);
        assertEquals("Cebolla", cart().getJSONObject(1).getJSONArray("originalData").getJSONObject(0).getString("name"));
    }

    @Test
    public void cartShowsLinesQuantitiesSuggestionsAndTotalThenGoesOn() {
        MainActivity activity = loggedIn("AR", -34.6040, -58.3820);
        View cart = twoBurgersAndCombo(activity);
        RecyclerView lines = cart.findViewById(R.id.recycler_view_order);
        // A line lists its options as text; two burgers at 3800 + 500 panceta each cost 8600, and
        // 6550 + 8600 = 15150.
        assertTrue(shows(row(lines, "Combo Clásico"), "Combo Grande, Gaseosa cola, Papas grandes con cheddar"));
        assertTrue(shows(row(lines, "Combo Clásico"), "$6.550,00"));
        assertTrue(shows(row(lines, "Hamburguesa Clásica"), "Extra panceta, Sin Cebolla"));
        assertTrue(shows(row(lines, "Hamburguesa Clásica"), "$8.600,00"));
        assertEquals("$15.150,00", text(cart, R.id.priceShowOrder));

        // One more combo: 15150 + 6550 = 21700.
        row(lines, "Combo Clásico").findViewById(R.id.addIconOrder).performClick();
        idle();
        assertEquals("$21.700,00", text(cart, R.id.priceShowOrder));

        // The first tap on pay shows suggested items instead of moving on.
        click(cart, R.id.payShowOrder); // first the suggestions
        RecyclerView suggested = cart.findViewById(R.id.isSuggestiveRecycler);
        assertTrue(shows(suggested, "Helado de vainilla"));
        row(suggested, "Helado de vainilla").findViewById(R.id.radioButtonIsSuggestive).performClick();
        idle();
        // The ice cream adds 1100: 21700 + 1100 = 22800; the second tap on pay then opens the
        // personal details screen with that total.
        assertEquals("$22.800,00", text(cart, R.id.priceShowOrder));
        click(cart, R.id.payShowOrder);
        View details = waitForFragment(activity, PersonalInformationOrder.class).requireView();
        assertTrue(shows(details, "$ 22.800,00"));
    }

    @Test
    public void editsACartLineAndSavesItBack() throws JSONException {
        MainActivity activity = loggedIn("AR", -34.6040, -58.3820);
        View cart = twoBurgersAndCombo(activity);
        // Removing one burger leaves one at 4300, with the combo at 6550.
        row(cart.findViewById(R.id.recycler_view_order), "Hamburguesa Clásica").findViewById(R.id.deleteOrder).performClick();
        idle(); // one burger less: the cart is written back whole
        row(cart.findViewById(R.id.recycler_view_order), "Combo Clásico").findViewById(R.id.editOrder).performClick();
        idle();
        View edit = waitForFragment(activity, EditOrderFragment.class).requireView();
        assertEquals("$6.550,00", text(edit, R.id.textPrecio));
        assertEquals("Papas grandes con cheddar", checked(edit, "Papas")); // the Grande size's papas
        // Agua sin gas costs the same as the cola, and the plus icon doubles the line: 6550 × 2 =
        // 13100.
        choose(edit, "Bebida", "Agua sin gas");
        click(edit, R.id.secondIcon);
        assertEquals("$13.100,00", text(edit, R.id.textPrecio));
        click(edit, R.id.addButton);

        View saved = waitForFragment(activity, ShowOrderFragment.class).requireView();
        View line = row(saved.findViewById(R.id.recycler_view_order), "Combo Clásico");
        assertTrue(shows(line, "Combo Grande, Papas grandes con cheddar, Agua sin gas") && shows(line, "$13.100,00"));
        // 13100 + 4300 = 17400; the edited combo is saved in place as cart index 1 with count "2".
        assertEquals("$17.400,00", text(saved, R.id.priceShowOrder));
        assertEquals(2, cart().length());
        assertEquals("2", cart().getJSONObject(1).getString("count"));
        line.findViewById(R.id.editOrder).performClick(); // once more: the saved line is edited as it was
        idle();
        View again = waitForFragment(activity, EditOrderFragment.class).requireView();
        assertEquals("Papas grandes con cheddar", checked(again, "Papas"));

        activity.onBackPressed();
        View cartAgain = waitForFragment(activity, ShowOrderFragment.class).requireView();
        row(cartAgain.findViewById(R.id.recycler_view_order), "Hamburguesa Clásica").findViewById(R.id.editOrder).performClick();
        idle();
        View burger = waitForFragment(activity, EditOrderFragment.class).requireView();
        // Extras take one choice, so cheddar replaces panceta: 3800 + 350 = 4150, and the cart is
        // 13100 + 4150 = 17250.
        choose(burger, "Extras", "Extra cheddar"); // one extra: it takes panceta's place
        assertEquals("$4.150,00", text(burger, R.id.textPrecio));
        click(burger, R.id.addButton);
        View last = waitForFragment(activity, ShowOrderFragment.class).requireView();
        assertTrue(shows(row(last.findViewById(R.id.recycler_view_order), "Hamburguesa Clásica"), "Extra cheddar, Sin Cebolla"));
        assertEquals("$17.250,00", text(last, R.id.priceShowOrder));
        // The burger's saved data must carry the invoice name of the removed ingredient.
        assertTrue("the payment reads it", cart().getJSONObject(0).getJSONArray("originalData").toString().contains("\"name_invoice\":\"CEBOLLA\""));
    }

    /** Sizes replace each other's charge, additions add theirs, quantities multiply; the cart keeps it all. */
    @Test
    public void pricesFollowSizesAdditionsAndQuantities() throws JSONException {
        MainActivity activity = loggedIn("AR", -34.6040, -58.3820);
        View combo = product(activity, order(activity, "Mostaza Obelisco"), "Combo Clásico");
        // With no size chosen the plus icon only shows the toast, and the quantity stays 1.
        click(combo, R.id.secondIcon); // no size yet: the code asks for the required choices
        assertEquals("Completar los campos obligatorios", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(combo, R.id.textAddProduct));

        choose(combo, "Combo", "Grande");
        // Mediano replaces Grande's charge, leaving the base 5200.
        choose(combo, "Combo", "Mediano");
        assertEquals("$5.200,00", text(combo, R.id.textPrecio));
        choose(combo, "Papas", "Papas con cheddar");
        choose(combo, "Bebida", "Agua sin gas");
        // Papas con cheddar and Agua sin gas together add 400: 5200 + 400 = 5600.
        assertEquals("$5.600,00", text(combo, R.id.textPrecio));
        click(combo, R.id.secondIcon);
        click(combo, R.id.secondIcon);
        click(combo, R.id.firstIcon);
        // Two plus taps and one minus leave quantity 2: 5600 × 2 = 11200.
        assertEquals("$11.200,00", text(combo, R.id.textPrecio));
        View menu = add(activity, combo);
        assertEquals("$11.200,00", text(menu, R.id.chart_price));

        click(menu, R.id.see_order_bar);
        View cart = waitForFragment(activity, ShowOrderFragment.class).requireView();
        RecyclerView lines = cart.findViewById(R.id.recycler_view_order);
        row(lines, "Combo Clásico").findViewById(R.id.deleteOrder).performClick();
        idle();
        // One delete lowers the line's count from 2 to 1; a second delete removes the line,
        // leaving an empty cart and a disabled pay button.
        assertEquals("$5.600,00", text(cart, R.id.priceShowOrder));
        assertEquals("1", cart().getJSONObject(0).getString("count"));
        row(lines, "Combo Clásico").findViewById(R.id.deleteOrder).performClick();
        idle();
        assertEquals(0, cart().length());
        assertFalse(cart.findViewById(R.id.payShowOrder).isEnabled());
    }

    /** Paraguay's prices carry ₲; a size with no extra charge is 0 in that currency too. */
    @Test
    public void paraguayPricesAreInGuaraniesThroughProductCartAndEdit() {
        MainActivity activity = loggedIn("PY", -25.2830, -57.6355);
        View combo = product(activity, order(activity, "Mostaza Asunción Centro"), "Combo Clásico");
        View sizes = row(combo.findViewById(R.id.recyclerViewExpandable), "Combo");
        click(sizes, R.id.iconImageViewExpanded);
        View options = sizes.findViewById(R.id.recyclerViewComboPapas);
        // A size without extra charge hides its price label, while Grande shows +₲900,00.
        assertFalse(row(options, "Mediano").findViewById(R.id.comboPrice).isShown()); // no extra charge
        assertEquals("+₲900,00", text(row(options, "Grande"), R.id.comboPrice));
        choose(combo, "Combo", "Mediano");
        choose(combo, "Combo", "Grande");
        choose(combo, "Papas", "Papas grandes");
        choose(combo, "Bebida", "Gaseosa cola");
        // 5200 + 900, with Papas grandes and the cola adding nothing, gives ₲6.100,00.
        assertEquals("₲6.100,00", text(combo, R.id.textPrecio));
        View menu = add(activity, combo);
        assertEquals("₲6.100,00", text(menu, R.id.chart_price));

        click(menu, R.id.see_order_bar);
        View cart = waitForFragment(activity, ShowOrderFragment.class).requireView();
        row(cart.findViewById(R.id.recycler_view_order), "Combo Clásico").findViewById(R.id.editOrder).performClick();
        idle();
        View edit = waitForFragment(activity, EditOrderFragment.class).requireView();
        choose(edit, "Combo", "Mediano");
        choose(edit, "Papas", "Papas medianas");
        choose(edit, "Bebida", "Gaseosa cola");
        // Back to Mediano with medium fries the line returns to the base ₲5.200,00.
        assertEquals("₲5.200,00", text(edit, R.id.textPrecio));
        click(edit, R.id.addButton);
        View saved = waitForFragment(activity, ShowOrderFragment.class).requireView();
        assertEquals("₲5.200,00", text(saved, R.id.priceShowOrder));
    }

    /** Paying needs a session: a guest's cart asks for the login first. */
    @Test
    public void guestIsAskedToLogInBeforePaying() {
        chooseCountry("AR");
        MainActivity activity = launch(null);
        // Skipping login leaves a guest session.
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.textViewOmitir);
        waitForFragment(activity, HomeFragment.class);
        View menu = add(activity, product(activity, order(activity, "Mostaza Obelisco"), "Papas medianas"));
        click(menu, R.id.see_order_bar);
        View cart = waitForFragment(activity, ShowOrderFragment.class).requireView();
        click(cart, R.id.payShowOrder);
        View popup = popup();
        assertTrue(shows(popup, "No estás registrado"));
        // The popup reuses the change-store button's id for its login action.
        click(popup, R.id.changeStoreButton); // "Iniciar sesión"
        waitForFragment(activity, LoginFragment.class);
    }

    /**
     * The cart is kept in Combo_item whatever screen the user leaves for, until the store changes; the store picked
     * hands on its payment methods, which the card screen reads as objects whether or not the store has its own.
     */
    @Test
    public void cartIsKeptUntilTheStoreChangesAndTheStoreHandsOnItsPaymentMethods() {
        MainActivity activity = loggedIn("AR", -34.6040, -58.3820);
        View menu = add(activity, product(activity, order(activity, "Mostaza Obelisco"), "Papas medianas"));
        // The first store's own methods are stored as objects (Visa first), with their type codes
        // stored apart.
        assertEquals("Visa", paymentMethods().get(0).getTotemPaymentTypes().get(0).getNameEs());
        assertEquals("[\"PAYWAY\",\"MERPAGO\"]", prefs("getPayment_methods").getString("typePaymentMethods", ""));
        assertEquals("$1.700,00", text(menu, R.id.chart_price));
        // Clicking the container id inside the bottom navigation selects the Inicio tab.
        click(activity.findViewById(R.id.bottom_navigation), R.id.fragment_container); // the Inicio tab
        waitForFragment(activity, HomeFragment.class);
        activity.findViewById(R.id.fragment_comprar).performClick(); // the saved store's menu again
        View again = menuLoaded(activity);
        assertEquals("1", text(again, R.id.numberItems));
        assertEquals("$1.700,00", text(again, R.id.chart_price));
        click(again, R.id.cambiarLocal);
        // Cancelling the change keeps Combo_item untouched.
        click(popup(), R.id.botonCancelar); // the user keeps the store, and the cart
        assertFalse(prefs("Combo_item").getAll().isEmpty());

        click(again, R.id.cambiarLocal);
        click(popup(), R.id.changeStoreButton);
        View pick = waitForFragment(activity, PickUpLocalFragment.class).requireView();
        RecyclerView list = pick.findViewById(R.id.localesRecyclerView);
        waitFor("the stores", () -> list.isShown() && list.getChildCount() == 4);
        row(list, "Mostaza Palermo").findViewById(R.id.start_order).performClick();
        View palermo = menuLoaded(activity);
        // Confirming a new store empties Combo_item, so Palermo's menu hides the cart bar.
        assertFalse(palermo.findViewById(R.id.see_order_bar).isShown());
        assertTrue(prefs("Combo_item").getAll().isEmpty());
        assertEquals(0, paymentMethods().size()); // Palermo has none of its own
        // Palermo stores an empty method list, and only MERPAGO as its type.
        assertEquals("[\"MERPAGO\"]", prefs("getPayment_methods").getString("typePaymentMethods", ""));
    }

    /** For delivery: the stores that reach the address picked from Places, and their delivery menu. */
    @Test
    public void deliveryListsTheStoresThatReachTheAddress() {
        MainActivity activity = loggedIn("AR", -34.6180, -58.4360);
        View pick = stores(activity);
        RecyclerView list = pick.findViewById(R.id.localesRecyclerView);
        click(pick, R.id.deliveryPickUp);
        type(pick, R.id.editTextDireccion, "Corrientes 1500");
        // The suggestions arrive in a ListPopupWindow under the address field.
        waitFor("the address suggestions", () -> dropDown() != null && dropDown().isShowing());
        ListView addresses = dropDown().getListView();
        assertEquals("Av. Corrientes 1500, C1042 CABA, Argentina", addresses.getAdapter().getItem(0));
        addresses.performItemClick(addresses.getChildAt(0), 0, 0);
        idle();
        type(pick, R.id.editTextPiso, "4B");
        // Confirm stays disabled until an address is picked and the floor is filled in.
        waitFor("the picked address", () -> pick.findViewById(R.id.btnConfirmAddress).isEnabled());
        click(pick, R.id.btnConfirmAddress);
        // the pickup list shows until the delivery answer replaces it
        waitFor("the stores that deliver there", () -> shows(pick, "C1042 CABA") && names(list).equals(Arrays.asList("Mostaza Obelisco")));
        // The picked address's coordinates, from DeviceGeocoder, are stored as "lat,lng".
        assertEquals("-34.604,-58.388", prefs("deliveryUserDirection").getString("deliveryUserDirectionLocation", ""));

        row(list, "Mostaza Obelisco").findViewById(R.id.start_order).performClick();
        View menu = menuLoaded(activity);
        assertTrue(shows(menu, "Av. Corrientes 1500 4B"));
        // The delivery catalog prices Combo Clásico at 5600, not 5200.
        assertTrue(shows(menu, "$5.600,00")); // Combo Clásico in the delivery catalog
        // Delivery orders are typed DVY.
        assertEquals("DVY", prefs("TypeOfOrder").getString("TypeOfOrder", ""));
    }

    /** The device's geocoder, which knows the addresses that Places offers. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Replaces Geocoder's lookup by name and returns at most max addresses that match exactly.
         */
        @Implementation
        protected List<Address> getFromLocationName(String name, int max) throws IOException {
            List<Address> found = new ArrayList<>();
            // Each line has four fields split on "|": the second is the address text to match, the
            // third and fourth its latitude and longitude; lines with another number of fields are
            // skipped, and a missing file throws IOException to the caller.
            for (String line : Files.readAllLines(Paths.get("stubs/places-addresses.txt"), StandardCharsets.UTF_8)) {
                String[] f = line.split("\\|");
                // Once max addresses are found, further matches are skipped but the file is still
                // read to its end.
                if (f.length == 4 && f[1].equals(name) && found.size() < max) {
                    Address address = new Address(Locale.ROOT);
                    address.setLatitude(Double.parseDouble(f[2]));
                    address.setLongitude(Double.parseDouble(f[3]));
                    found.add(address);
                }
            }
            return found;
        }
    }

    /** Ana logged in, in that country, with the device at this place. */
    private MainActivity loggedIn(String country, double lat, double lng) {
        // The device position is set before login, so distances are measured from it.
        deviceAt(lat, lng);
        return logIn(country);
    }

    /** The Comprar tab with no store saved: the store list. */
    private static View stores(MainActivity activity) {
        activity.findViewById(R.id.fragment_comprar).performClick();
        View pick = waitForFragment(activity, PickUpLocalFragment.class).requireView();
        RecyclerView list = pick.findViewById(R.id.localesRecyclerView);
        // Rows exist only once the list is shown and laid out, so the helper waits for at least
        // one child.
        waitFor("the stores", () -> list.isShown() && list.getChildCount() > 0);
        return pick;
    }

    /** Pickup at this store: its menu. */
    private static View order(MainActivity activity, String store) {
        View pick = stores(activity);
        // The store row's start button opens that store's menu as a pickup order.
        row(pick.findViewById(R.id.localesRecyclerView), store).findViewById(R.id.start_order).performClick();
        return menuLoaded(activity);
    }

    private static View menuLoaded(MainActivity activity) {
        View menu = waitForFragment(activity, LocalDetailFragment.class).requireView();
        // The menu counts as loaded once its skeleton placeholder is hidden.
        waitFor("the menu", () -> !menu.findViewById(R.id.skeleton_view).isShown());
        return menu;
    }

    private static View product(MainActivity activity, View menu, String name) {
        // Clicking the row opens the product screen; idling lets the fragment transaction run.
        row(menu.findViewById(R.id.recycler_view_menu_items), name).performClick();
        idle();
        return waitForFragment(activity, DetailsFragment.class).requireView();
    }

    /** Opens a section of the product screen and picks an option in it. */
    private static void choose(View product, String section, String option) {
        View header = row(product.findViewById(R.id.recyclerViewExpandable), section);
        // The header's arrow toggles, so it is clicked only when the section is closed, or it
        // would close again.
        if (!header.findViewById(R.id.expandableLayout).isShown()) {
            click(header, R.id.iconImageViewExpanded);
        }
        View choice = row(header.findViewById(R.id.recyclerViewComboPapas), option);
        View radio = choice.findViewById(R.id.radioButtonRightComboHorizontal);
        // Option rows use one of two radio layouts; when a row has neither, the row itself is
        // clicked.
        radio = radio != null ? radio : choice.findViewById(R.id.radioButtonRightComboHorizontalRounded);
        (radio != null ? radio : choice).performClick();
        idle();
    }

    /** The option checked in a section of the product screen. */
    private static String checked(View product, String section) {
        View header = row(product.findViewById(R.id.recyclerViewExpandable), section);
        click(header, R.id.iconImageViewExpanded);
        RecyclerView options = header.findViewById(R.id.recyclerViewComboPapas);
        // Only laid-out rows are checked; null is returned when none is checked.
        for (int i = 0; i < options.getChildCount(); i++) {
            if (((RadioButton) options.getChildAt(i).findViewById(R.id.radioButtonRightComboHorizontal)).isChecked()) {
                return text(options.getChildAt(i), R.id.textViewComboHorizontal);
            }
        }
        return null;
    }

    private static View add(MainActivity activity, View product) {
        // Adding returns to the store menu, which is waited for before the next step.
        click(product, R.id.addButton);
        return menuLoaded(activity);
    }

    /** Two Hamburguesas Clásicas without Cebolla and with Extra panceta, then a Combo Clásico Grande with Papas
     * grandes con cheddar and Gaseosa cola; the cart screen. */
    private static View twoBurgersAndCombo(MainActivity activity) {
        View burger = product(activity, order(activity, "Mostaza Obelisco"), "Hamburguesa Clásica");
        choose(burger, "Extras", "Extra panceta");
        choose(burger, "Ingredientes", "Cebolla");
        // The plus icon makes two burgers: (3800 + 500) × 2 = 8600.
        click(burger, R.id.secondIcon);
        assertEquals("$8.600,00", text(burger, R.id.textPrecio));
        View combo = product(activity, add(activity, burger), "Combo Clásico");
        choose(combo, "Combo", "Grande");
        choose(combo, "Papas", "Papas grandes con cheddar");
        choose(combo, "Bebida", "Gaseosa cola");
        View menu = add(activity, combo);
        assertEquals("3", text(menu, R.id.numberItems));
        // Two burgers and one combo make 3 items; 8600 + 6550 = 15150.
        assertEquals("$15.150,00", text(menu, R.id.chart_price));
        click(menu, R.id.see_order_bar);
        return waitForFragment(activity, ShowOrderFragment.class).requireView();
    }

    /**
     * Only rows already laid out are searched, which the tall screen in the class's configuration
     * ensures; the first row showing the text wins, and a missing row fails the test.
     */
    private static View row(View list, String text) {
        RecyclerView rows = (RecyclerView) list;
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (shows(rows.getChildAt(i), text)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    private static List<String> names(RecyclerView stores) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < stores.getChildCount(); i++) {
            names.add(text(stores.getChildAt(i), R.id.local_name));
        }
        return names;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private JSONArray cart() throws JSONException {
        // An absent cart reads as an empty array.
        return new JSONArray(prefs("Combo_item").getString("combo_item", "[]"));
    }

    private ListPopupWindow dropDown() {
        // The dropdown is the application's latest ListPopupWindow.
        return shadowOf((Application) context).getLatestListPopupWindow();
    }

    private View popup() {
        // The popup checked is the latest PopupWindow the application opened.
        return shadowOf((Application) context).getLatestPopupWindow().getContentView();
    }

    /** As CardPaymentFragment reads them. */
    private List<LocalPaymentMethodDTO> paymentMethods() {
        // The stored JSON is read back into payment method objects.
        return new Gson().fromJson(prefs("local_payment_methodsLocal").getString("local_payment_methods", null),
                new TypeToken<List<LocalPaymentMethodDTO>>() {}.getType());
    }
}
