/*
 * Robolectric tests drive the main activity and the coupon and benefit detail activities through
 * the coupon flows: the home screen, the bottom bar, the promo groups, redeeming by sliding,
 * sharing, ordering a promo for pickup or delivery, favourites and the prompts shown to guests.
 * Most tests first put data into the backend through its HTTP API with redeem and
 * placePickupOrder, then log in and drive the views by clicking and waiting on conditions. They
 * then check views, dialogs, started intents, the cart JSON kept in SharedPreferences, or the
 * coupon list that coupons reads back from the backend. The private helpers below do the
 * navigation: tab presses a bottom bar item, openPromo goes through the Cupones list to one promo,
 * and startOrderAt and choose find and tap rows inside nested recycler lists. Order matters:
 * backend data is created before logIn so the first screens load it, and saved-store preferences
 * are written before a promo is opened.
 */
package com.zenlenor.mostaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ncorti.slidetoact.SlideToActView;
import com.zenlenor.mostaza.ui.activity.CuponDetailActivity;
import com.zenlenor.mostaza.ui.activity.DetailBeneficiosActivity;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.activity.OrdersActivity;
import com.zenlenor.mostaza.ui.fragment.CuponesFragment;
import com.zenlenor.mostaza.ui.fragment.DetailsOrderCuponsFragment;
import com.zenlenor.mostaza.ui.fragment.ExchangeCuponsFragment;
import com.zenlenor.mostaza.ui.fragment.HomeFragment;
import com.zenlenor.mostaza.ui.fragment.LocalDetailFragment;
import com.zenlenor.mostaza.ui.fragment.LoginFragment;
import com.zenlenor.mostaza.ui.fragment.MyFavoritesFragment;
import com.zenlenor.mostaza.ui.fragment.PickUpLocalFragment;
import com.zenlenor.mostaza.ui.fragment.ShowOrderFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Home, bottom bar, coupons, promo redeem / share / order, favourites, coupon and benefit detail.
 * Ana's earlier use of the app (coupons redeemed, an order placed) is put into the backend stand-in through its API.
 */
public class CouponJobsTest extends AppTest {

    // --- the jobs

    @Test
    public void homeShowsSlidersPromosOrdersAndTheCouponCount() throws Exception {
        // The token from backendLogin lets the coupon be redeemed on the backend before the app
        // logs in, so the first home load already counts it.
        String token = backendLogin();
        redeem(token, 1);
        placePickupOrder();
        // The position is set before logIn so that the first home load uses it when it picks which
        // promos to list.
        deviceAt(-34.60, -58.40);
        MainActivity activity = logIn("AR");
        // The home view is read once; every wait below checks this same view, so home must stay
        // the current screen throughout.
        View home = current(activity).requireView();

        // The order shown is the one created by placePickupOrder, still in its first state.
        waitFor("the order in progress", () -> shows(home, "Pedido #1001"));
        assertTrue(shows(home, "Pedido para llevar"));
        assertTrue(shows(home, "Recibido"));
        // pages gives -1 while the carousel has no adapter, so the wait only ends once the adapter
        // reports two slider pages.
        waitFor("the sliders", () -> pages(home.findViewById(R.id.home_carousel)) == 2);
        waitFor("the banners", () -> shows(home, "Nuestras promos") && shows(home, "Pedí por la app"));
        // the home promos near Buenos Aires: 1 and 2, not Mendoza's 5
        waitFor("the home promos", () -> items(home.findViewById(R.id.recyclerViewHome)) == 2);
        // One coupon was redeemed above, so the count on the bottom bar badge reads "1".
        waitFor("the coupon count", () -> "1".equals(badge(activity)));
    }

    /**
     * Walks every bottom bar item and checks that, once a store has been chosen, the buy tab
     * reopens on that store's menu instead of the store list.
     */
    @Test
    public void bottomBarOpensEachScreenAndShowsTheCouponCount() throws Exception {
        String token = backendLogin();
        redeem(token, 1);
        redeem(token, 3);
        MainActivity activity = logIn("AR");
        // Two coupons were redeemed before login, promo 1 and promo 3, so the badge reads "2".
        waitFor("the coupon count", () -> "2".equals(badge(activity)));

        tab(activity, R.id.fragment_cupones);
        waitForFragment(activity, CuponesFragment.class);
        tab(activity, R.id.fragment_mis_elegidos);
        waitForFragment(activity, MyFavoritesFragment.class);
        tab(activity, R.id.fragment_comprar);
        View stores = waitForFragment(activity, PickUpLocalFragment.class).requireView();
        // Starting an order at a store moves the buy tab from the store list to that store's menu.
        startOrderAt(stores, "Mostaza Obelisco");
        waitForFragment(activity, LocalDetailFragment.class);
        tab(activity, R.id.fragment_container);
        waitForFragment(activity, HomeFragment.class);
        // Coming back to the buy tab after Home must land on the store menu again, not on
        // PickUpLocalFragment.
        tab(activity, R.id.fragment_comprar);
        waitForFragment(activity, LocalDetailFragment.class);
        // The badge keeps its count across all the screen changes without another login.
        assertEquals("2", badge(activity));
    }

    @Test
    public void couponsScreenListsThePromoGroupsInSyncedTabs() {
        MainActivity activity = logIn("AR");
        tab(activity, R.id.fragment_cupones);
        View coupons = waitForFragment(activity, CuponesFragment.class).requireView();

        TabLayout tabs = coupons.findViewById(R.id.tab_layout_cupons);
        TabLayout pinnedTabs = coupons.findViewById(R.id.tab_layout_cupons2);
        // Tab count comes from the groups loaded from the backend, so it starts below three and
        // the wait covers the load.
        waitFor("the promo groups", () -> tabs.getTabCount() == 3);
        assertEquals("Hamburguesas", tabs.getTabAt(0).getText().toString());
        assertEquals("Pedí por la app", tabs.getTabAt(1).getText().toString());
        assertEquals("Desayunos", tabs.getTabAt(2).getText().toString());
        // Group 0 holds two promo cards and group 1 holds one; openPromo relies on these places.
        assertEquals(2, items(promoRow(coupons, 0)));
        assertEquals(1, items(promoRow(coupons, 1)));
        waitFor("the promo carousel", () -> pages(coupons.findViewById(R.id.cupons_carousel)) == 1);

        // Selecting a tab on the first TabLayout must move the second one to the same position,
        // which the idle lets happen before the check.
        tabs.getTabAt(2).select();
        idle();
        assertEquals(2, pinnedTabs.getSelectedTabPosition());
    }

    @Test
    public void slidingAPromoRedeemsItsCouponWithItsQrAndShareLink() throws Exception {
        MainActivity activity = logIn("AR");
        View promo = openPromo(activity, 0, 0);
        assertTrue(shows(promo, "2x1 en Hamburguesa Clásica"));

        // A share target is registered for ACTION_SEND with text/plain so that the share button's
        // chooser has an activity to resolve to.
        ResolveInfo chat = new ResolveInfo();
        chat.activityInfo = new ActivityInfo();
        chat.activityInfo.packageName = "com.example.chat";
        chat.activityInfo.name = "com.example.chat.Share";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), chat);
        click(promo, R.id.shareButtonCupons);
        // The started intent is the chooser; the actual ACTION_SEND is nested in its EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the promo's link built from its id, 1 here.
        assertEquals("https://share-app.shop.example/promos?id=1", share.getStringExtra(Intent.EXTRA_TEXT));

        // slide completes the slider and runs one second of main looper work, which starts the
        // redeem call.
        slide(promo);
        TextView code = promo.findViewById(R.id.qrCodePromo);
        waitFor("the redeemed coupon", () -> code.getText().length() > 0);
        // Three more seconds of posted work run so the check sees the code as it stands after any
        // delayed view change.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(code.isShown());
        // The first coupon the backend now holds for this user must be the code on screen.
        JSONObject held = coupons(token()).getJSONObject(0);
        assertEquals(held.getString("code"), code.getText().toString());
        assertTrue(shows(promo, "Vence el " + held.getString("expirationDate")));
        // The QR image loads after the code, so its own wait is needed.
        waitFor("its QR", () -> ((ImageView) promo.findViewById(R.id.cuponMostaza)).getDrawable() != null);
    }

    @Test
    public void promoOrderedForPickupPutsItsLineInTheCart() throws Exception {
        MainActivity activity = logIn("AR");
        // Group 1, card 0 is the percentage promo whose articles are checked below.
        View promo = openPromo(activity, 1, 0);
        waitFor("the order button", () -> promo.findViewById(R.id.orderAndPickUp).isShown());
        click(promo, R.id.orderAndPickUp);
        View stores = waitForFragment(activity, PickUpLocalFragment.class).requireView();
        startOrderAt(stores, "Mostaza Obelisco");

        View details = waitForFragment(activity, DetailsOrderCuponsFragment.class).requireView();
        // 15% off Doble Cheddar (4600) + Gaseosa (1500) at the store's prices
        waitFor("the promo's articles", () -> shows(details, "Gaseosa 500 ml") && shows(details, "$5.185,00"));
        // The price traces as (4600 + 1500) × 0.85 = 5185, shown as $5.185,00 with a dot for
        // thousands and a comma for decimals.
        assertTrue(shows(details, "Doble Cheddar"));
        click(details, R.id.addButtonCupons);
        View menu = waitForFragment(activity, LocalDetailFragment.class).requireView();
        waitFor("the cart bar", () -> shows(menu, "Ver pedido") && shows(menu, "$5.185,00"));

        // The cart is a JSON array under key combo_item in the Combo_item preferences; "[]" stands
        // for an empty cart when nothing was saved.
        JSONArray cart = new JSONArray(prefs("Combo_item").getString("combo_item", "[]"));
        assertEquals(1, cart.length());
        JSONObject line = cart.getJSONObject(0);
        assertTrue(line.getBoolean("isPromo"));
        // A promo line keeps the promo's code as its description and the coupon code redeemed on
        // the way as its art_codigo.
        assertEquals("CINDOB15", line.getString("description"));
        assertEquals(coupons(token()).getJSONObject(0).getString("code"), line.getString("art_codigo"));
        assertEquals(5185.0, Double.parseDouble(line.getString("price")), 0.001);
        JSONArray articles = line.getJSONArray("items");
        assertEquals(2, articles.length());
        // The line's articles stay in the promo's order: Doble Cheddar first, then the drink.
        assertEquals("2002", articles.getJSONObject(0).getString("art_codigo"));
        assertEquals("3001", articles.getJSONObject(1).getString("art_codigo"));

        // then the 2x1 at the store now saved: each burger keeps its own extra and its removed ingredient
        View twoForOne = openPromo(activity, 0, 0);
        // The store saved by the first order is reused, so this time the order button goes
        // straight to the promo details.
        waitFor("the order button", () -> twoForOne.findViewById(R.id.orderAndPickUp).isShown());
        click(twoForOne, R.id.orderAndPickUp);
        View burgers = waitForFragment(activity, DetailsOrderCuponsFragment.class).requireView();
        waitFor("the two burgers", () -> items(burgers.findViewById(R.id.recyclerViewExpandableCupons)) == 2);
        // Each call is article index, section index, option; burger 0's section 1 holds the
        // removable ingredients and section 0 the extras.
        choose(burgers, 0, 1, "Cebolla");
        choose(burgers, 0, 0, "Extra panceta");
        choose(burgers, 1, 0, "Extra cheddar"); // Agregar turns on: Ingredientes is optional
        choose(burgers, 1, 1, "Tomate");
        click(burgers, R.id.addButtonCupons);
        View menuAgain = waitForFragment(activity, LocalDetailFragment.class).requireView();
        JSONObject twoBurgers = new JSONArray(prefs("Combo_item").getString("combo_item", "[]")).getJSONObject(1);
        assertEquals("CIN2X1", twoBurgers.getString("description"));
        // The 2x1 line costs 3800 in all, the price of one burger, as the fixed-price test below
        // also shows.
        assertEquals(3800.0, Double.parseDouble(twoBurgers.getString("price")), 0.001);
        assertEquals("[Cebolla, Extra panceta]", choices(twoBurgers, 0));
        assertEquals("[Extra cheddar, Tomate]", choices(twoBurgers, 1));

        // taking the first promo off the cart writes the other back as it was stored
        click(menuAgain, R.id.see_order_bar);
        RecyclerView lines = waitForFragment(activity, ShowOrderFragment.class).requireView().findViewById(R.id.recycler_view_order);
        // Row 0 of the order list is the percentage promo line.
        row(lines, 0).findViewById(R.id.deleteOrder).performClick();
        idle();
        JSONArray left = new JSONArray(prefs("Combo_item").getString("combo_item", "[]"));
        // After the delete the 2x1 moves to index 0 and keeps each burger's choices.
        assertEquals("CIN2X1", left.getJSONObject(0).getString("description"));
        assertEquals("[Cebolla, Extra panceta]", choices(left.getJSONObject(0), 0));
    }

    @Test
    public void favouritesListTheCouponsAndOrdersAndDeleteACoupon() throws Exception {
        String token = backendLogin();
        // The code of the coupon for promo 1 is kept to prove later that the other coupon was the
        // one deleted.
        String kept = redeem(token, 1).getString("code");
        redeem(token, 3);
        placePickupOrder();
        MainActivity activity = logIn("AR");
        tab(activity, R.id.fragment_mis_elegidos);
        View favourites = waitForFragment(activity, MyFavoritesFragment.class).requireView();
        RecyclerView list = favourites.findViewById(R.id.rv_coupons);
        // The coupon list counts the two coupons; the order appears as its own entry, so the wait
        // checks its number separately.
        waitFor("the coupons and orders", () -> items(list) == 2 && shows(favourites, "Pedido #1001"));

        // Row 1 is the coupon for promo 3, the second one redeemed.
        row(list, 1).findViewById(R.id.delete_icon).performClick();
        waitFor("the list without it", () -> items(list) == 1);
        JSONArray held = coupons(token());
        assertEquals(1, held.length());
        assertEquals(kept, held.getJSONObject(0).getString("code"));
        // Deleting from favourites updates the bottom bar badge without another login.
        assertEquals("1", badge(activity));

        click(favourites, R.id.tv_see_all);
        // The see-all link starts OrdersActivity.
        assertEquals(OrdersActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void couponDetailShowsTheCouponWithItsQrAndDeletesIt() throws Exception {
        // This token is the one later used to check the backend after the delete.
        String token = savedLogIn();
        JSONObject coupon = redeem(token, 1);
        JSONObject promo = coupon.getJSONObject("promoDTO");
        // The detail activity gets its data only through these extras, taken from the redeem
        // answer and its nested promoDTO.
        CuponDetailActivity detail = Robolectric.buildActivity(CuponDetailActivity.class, new Intent(context, CuponDetailActivity.class)
                .putExtra(CuponDetailActivity.COUPON_CODE, coupon.getString("code"))
                .putExtra(CuponDetailActivity.COUPON_URL, promo.getString("imageUrl"))
                .putExtra(CuponDetailActivity.COUPON_VENC, coupon.getString("expirationDate"))
                .putExtra(CuponDetailActivity.PROMO_CODE, promo.getString("code"))
                .putExtra(CuponDetailActivity.PROMO_TEXT, promo.getString("description"))).setup().get();
        View root = detail.getWindow().getDecorView();
        assertTrue(shows(root, coupon.getString("code")));
        assertTrue(shows(root, "Vence el " + coupon.getString("expirationDate")));
        // The QR is fetched from the backend after the screen shows, hence the wait.
        waitFor("the QR from the backend", () -> ((ImageView) detail.findViewById(R.id.ivImagenQR)).getDrawable() != null);

        // The delete menu item first asks for confirmation; the coupon is only removed once the
        // positive button is pressed.
        shadowOf(detail).clickMenuItem(R.id.btn_delete_cupon);
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("¿Querés eliminar este cupón?", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor("the deleted message", () -> "El cupón fue eliminado.".equals(latestMessage()));
        // After the confirmed delete the backend holds no coupons for this user.
        assertEquals(0, coupons(token).length());
    }

    @Test
    public void benefitDetailGetsItsCouponAndOpensIt() throws Exception {
        String token = savedLogIn();
        // startBenefit passes the benefit's code, name, HTML description and image as extras; the
        // description text is checked as rendered.
        DetailBeneficiosActivity benefit = startBenefit();
        assertTrue(shows(benefit.getWindow().getDecorView(), "llevate un helado con tu combo"));

        click(benefit.getWindow().getDecorView(), R.id.promo_btn_download);
        // peekNextStartedActivity does not consume the intent, so getNextStartedActivity below
        // still returns it.
        waitFor("the coupon screen", () -> shadowOf(benefit).peekNextStartedActivity() != null);
        Intent coupon = shadowOf(benefit).getNextStartedActivity();
        JSONObject held = coupons(token).getJSONObject(0);
        assertEquals(CuponDetailActivity.class.getName(), coupon.getComponent().getClassName());
        assertEquals(held.getString("code"), coupon.getStringExtra(CuponDetailActivity.COUPON_CODE));
        assertEquals(held.getString("expirationDate"), coupon.getStringExtra(CuponDetailActivity.COUPON_VENC));
        // The promo code is the one passed to the benefit screen by startBenefit.
        assertEquals("PHELADO", coupon.getStringExtra(CuponDetailActivity.PROMO_CODE));
    }

    // --- the rules beneath

    @Test
    public void badgeShowsNinePlusAboveNineAndNothingAtZero() throws Exception {
        // Ten coupons of promo 5 are redeemed so the count passes nine.
        String token = backendLogin();
        for (int i = 0; i < 10; i++) {
            redeem(token, 5);
        }
        MainActivity activity = logIn("AR");
        // Any count above nine shows as "9+", not "10".
        waitFor("ten coupons", () -> "9+".equals(badge(activity)));

        tab(activity, R.id.fragment_mis_elegidos);
        View favourites = waitForFragment(activity, MyFavoritesFragment.class).requireView();
        RecyclerView list = favourites.findViewById(R.id.rv_coupons);
        waitFor("the coupons", () -> items(list) == 10);
        // Deleting one coupon through the app brings the count to nine, which shows as the plain
        // number.
        row(list, 0).findViewById(R.id.delete_icon).performClick();
        waitFor("nine coupons", () -> "9".equals(badge(activity)));

        // The remaining coupons are deleted straight on the backend, so the app only learns of it
        // on its next load.
        JSONArray held = coupons(token);
        for (int i = 0; i < held.length(); i++) {
            call("POST", ADMIN + "/app/coupons/delete", token, "{\"couponCode\":\"" + held.getJSONObject(i).getString("code") + "\"}");
        }
        // Opening Cupones reloads the count from the backend.
        tab(activity, R.id.fragment_cupones);
        waitForFragment(activity, CuponesFragment.class);
        // At zero the badge view is gone from the activity, so badge returns null.
        waitFor("no badge", () -> badge(activity) == null);
    }

    @Test
    public void aHeldCouponOpensFromFavouritesWithItsQrInsteadOfTheSlider() throws Exception {
        JSONObject coupon = redeem(backendLogin(), 1);
        MainActivity activity = logIn("AR");
        tab(activity, R.id.fragment_mis_elegidos);
        RecyclerView list = waitForFragment(activity, MyFavoritesFragment.class).requireView().findViewById(R.id.rv_coupons);
        waitFor("the coupon", () -> items(list) == 1);
        // Clicking a held coupon opens the promo screen in its held state, with the code already
        // set.
        row(list, 0).performClick();

        View favourite = waitForFragment(activity, ExchangeCuponsFragment.class).requireView();
        assertEquals(coupon.getString("code"), ((TextView) favourite.findViewById(R.id.qrCodePromo)).getText().toString());
        assertTrue(shows(favourite, "Vence el " + coupon.getString("expirationDate")));
        // A held coupon hides the slider, since it has nothing left to redeem, and hides the
        // bottom bar.
        assertEquals(View.GONE, favourite.findViewById(R.id.containerSlider).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_navigation).getVisibility());
        waitFor("its QR", () -> ((ImageView) favourite.findViewById(R.id.cuponMostaza)).getDrawable() != null);

        // The close button returns to the favourites list.
        click(favourite, R.id.closeButtonCupons);
        waitForFragment(activity, MyFavoritesFragment.class);
    }

    @Test
    public void fixedPricePromoCostsItsOfferPriceAtTheSavedStore() {
        MainActivity activity = logIn("AR");
        // Mostaza Obelisco chosen before, as LocalsAdapter saves it
        prefs("LocalPreferences").edit().putString("local_id", "1").putString("local_name", "Mostaza Obelisco")
                .putString("local_address", "Av. Corrientes 1040, CABA").putString("local_lat", "-34.6037")
                .putString("local_lng", "-58.3816").putString("local_time", "Lunes a domingo de 07:00 a 23:59")
                .putString("local_codigo", "BA01").putString("local_delivery_code", "4999").commit();
        // With the store already saved, the order button skips the store list and opens the promo
        // details directly.
        View promo = openPromo(activity, 0, 0);
        waitFor("the order button", () -> promo.findViewById(R.id.orderAndPickUp).isShown());
        click(promo, R.id.orderAndPickUp);

        View details = waitForFragment(activity, DetailsOrderCuponsFragment.class).requireView();
        RecyclerView articles = details.findViewById(R.id.recyclerViewExpandableCupons);
        waitFor("the two burgers", () -> items(articles) == 2);
        assertTrue(shows(details, "Hamburguesa Clásica"));
        // $3.800,00 is the promo's fixed price for both burgers together.
        assertTrue(shows(details, "$3.800,00"));
    }

    @Test
    public void promoOrderClosedBeforeItsArticlesArriveShowsThePromoWithItsBarThenOrdersAgain() {
        MainActivity activity = logIn("AR");
        obeliscoSaved();
        View promo = openPromo(activity, 0, 0);
        waitFor("the order button", () -> promo.findViewById(R.id.orderAndPickUp).isShown());
        // The promo order closed with its X as soon as it shows: its answers arrive after the promo is back
        boolean[] closed = {false};
        // The callback fires for every fragment view created; only DetailsOrderCuponsFragment gets
        // its X pressed, and performClick returns true only when a click listener handled it.
        FragmentManager.FragmentLifecycleCallbacks closeAtOnce = new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof DetailsOrderCuponsFragment) {
                    closed[0] = v.findViewById(R.id.firstIconCupons).performClick();
                }
            }
        };
        // false keeps the callback to fragments of this manager, not their child managers.
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(closeAtOnce, false);
        click(promo, R.id.orderAndPickUp);
        // Both must hold: the X was handled and the promo screen is back on top.
        waitFor("the promo again", () -> closed[0] && current(activity) instanceof ExchangeCuponsFragment);
        // Unregistered before ordering again, otherwise the second order screen would close at
        // once too.
        activity.getSupportFragmentManager().unregisterFragmentLifecycleCallbacks(closeAtOnce);
        // The bottom bar comes back once the promo screen shows again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bottom_navigation).getVisibility());

        // The promo view is taken afresh because the fragment shown now is a new view.
        View again = current(activity).requireView();
        waitFor("the order button", () -> again.findViewById(R.id.orderAndPickUp).isShown());
        click(again, R.id.orderAndPickUp);
        View details = waitForFragment(activity, DetailsOrderCuponsFragment.class).requireView();
        // The second order reaches its articles, so the answers that came late left the screen
        // usable.
        waitFor("the two burgers", () -> items(details.findViewById(R.id.recyclerViewExpandableCupons)) == 2);
    }

    @Test
    public void percentagePromoForDeliveryCostsItsArticlesAtTheDeliveryPrices() {
        MainActivity activity = logIn("AR");
        // Mostaza Obelisco chosen for delivery before, as LocalsAdapter and PickUpLocalFragment save it
        obeliscoSaved();
        // deliverySelected makes the promo use each article's delivery price.
        prefs("RadioButtonPreferences").edit().putBoolean("deliverySelected", true).commit();
        View promo = openPromo(activity, 1, 0);
        waitFor("the order button", () -> promo.findViewById(R.id.orderAndPickUp).isShown());
        click(promo, R.id.orderAndPickUp);

        // The price traces as (4900 + 1500) × 0.85 = 5440, using the delivered price of the
        // burger.
        View details = waitForFragment(activity, DetailsOrderCuponsFragment.class).requireView();
        // 15% off Doble Cheddar (4900 delivered) + Gaseosa (1500)
        waitFor("the promo's articles", () -> shows(details, "Gaseosa 500 ml") && shows(details, "$5.440,00"));
    }

    @Test
    public void promoWithAChoiceCostsTheArticlesChosen() throws Exception {
        savedLogIn();
        obeliscoSaved();
        // The deep link opens promo 6 directly on the promo screen, without the Cupones list.
        MainActivity activity = launch(link("promos?id=6"));
        View promo = waitForFragment(activity, ExchangeCuponsFragment.class).requireView();
        waitFor("the order button", () -> promo.findViewById(R.id.orderAndPickUp).isShown());
        click(promo, R.id.orderAndPickUp);

        View details = waitForFragment(activity, DetailsOrderCuponsFragment.class).requireView();
        RecyclerView offered = details.findViewById(R.id.itemsCouponsPromo);
        // The promo offers three articles and asks for a choice among them.
        waitFor("the three articles offered", () -> items(offered) == 3);
        row(offered, 0).findViewById(R.id.radioButtonEcommerceCoupons).performClick(); // Doble Cheddar
        row(offered, 1).findViewById(R.id.radioButtonEcommerceCoupons).performClick(); // Gaseosa 500 ml
        // The price is only worked out once the choice is applied.
        click(details, R.id.btnApplyOrderTypeCoupons);
        // 10% off the two chosen (4600 + 1500), not the Papas left out
        waitFor("the price of the two", () -> shows(details, "$5.490,00"));
        // The line traces as (4600 + 1500) × 0.90 = 5490, and it keeps just the two chosen
        // articles.
        click(details, R.id.addButtonCupons);
        waitForFragment(activity, LocalDetailFragment.class);
        JSONObject line = new JSONArray(prefs("Combo_item").getString("combo_item", "[]")).getJSONObject(0);
        assertEquals(5490.0, Double.parseDouble(line.getString("price")), 0.001);
        assertEquals(2, line.getJSONArray("items").length());
    }

    @Test
    public void redeemingAPromoPastItsCapPointsToMisElegidos() throws Exception {
        // One coupon of promo 3 is redeemed first, which reaches that promo's cap per user.
        redeem(backendLogin(), 3);
        MainActivity activity = logIn("AR");
        // Group 0, card 1 is that same promo.
        View promo = openPromo(activity, 0, 1);
        assertTrue(shows(promo, "Helado gratis con tu combo"));

        // Sliding past the cap shows a popup instead of redeeming.
        slide(promo);
        Dialog popup = ShadowDialog.getLatestDialog();
        assertEquals("Ya alcanzaste el tope de descargas por usuario de este cupón, buscalo en Mis Elegidos",
                ((TextView) popup.findViewById(R.id.texto3)).getText().toString());
        // The popup's button leads to Mis Elegidos.
        popup.findViewById(R.id.changeStoreButton).performClick();
        idle();
        waitForFragment(activity, MyFavoritesFragment.class);
        // No new coupon was created by the second slide.
        assertEquals(1, coupons(token()).length());
    }

    @Test
    public void guestsAreAskedToLogIn() {
        // Only the country is chosen, with no login, and the launch gets no link.
        chooseCountry("AR");
        MainActivity activity = launch(null);
        // Skipping the login screen lets the guest reach Home.
        click(waitForFragment(activity, LoginFragment.class).requireView(), R.id.textViewOmitir);
        View home = waitForFragment(activity, HomeFragment.class).requireView();

        click(home, R.id.profile);
        assertEquals("Para poder acceder a tu perfil, necesitás iniciar sesión.", dialogText(R.id.texto3));
        // Each popup is dismissed so the next getLatestDialog reads the new one.
        ShadowDialog.getLatestDialog().dismiss();

        View promo = openPromo(activity, 0, 0);
        slide(promo);
        assertEquals("Necesitás iniciar sesión para poder canjear el cupón.", dialogText(R.id.texto3));
        ShadowDialog.getLatestDialog().dismiss();

        tab(activity, R.id.fragment_mis_elegidos);
        // The favourites tab asks for login with an AlertDialog; its positive button opens the
        // login screen.
        assertEquals("Para ver tus elegidos tenés que iniciar sesión.", latestMessage());
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForFragment(activity, LoginFragment.class);

        // The benefit screen is a separate activity, so it also checks for a login itself.
        DetailBeneficiosActivity benefit = startBenefit();
        click(benefit.getWindow().getDecorView(), R.id.promo_btn_download);
        assertEquals("Tenés que iniciar sesión para obtener este cupón.", latestMessage());
    }

    // --- helpers

    private void obeliscoSaved() {
        // Writes the saved-store keys that the promo order reads; commit writes synchronously, so
        // the next screen sees them.
        prefs("LocalPreferences").edit().putString("local_id", "1").putString("local_name", "Mostaza Obelisco")
                .putString("local_address", "Av. Corrientes 1040, CABA").putString("local_lat", "-34.6037")
                .putString("local_lng", "-58.3816").putString("local_time", "Lunes a domingo de 07:00 a 23:59")
                .putString("local_codigo", "BA01").putString("local_delivery_code", "4999").commit();
    }

    private DetailBeneficiosActivity startBenefit() {
        // setup drives the activity through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(DetailBeneficiosActivity.class, new Intent(context, DetailBeneficiosActivity.class)
                .putExtra("code", "PHELADO").putExtra("name", "Helado gratis con tu combo")
                .putExtra("description", "<p>Mostrá este cupón en caja y llevate un helado con tu combo.</p>")
                .putExtra("imageUrl", "https://admin.shop.example/api/promos/image/PHELADO")).setup().get();
    }

    /** A bottom bar item (Home's item shares its id with the fragment container). */
    private static void tab(MainActivity activity, int item) {
        // The item is looked up inside the bottom bar, so the Home item is found there and not as
        // the fragment container that shares its id; idle runs the resulting transaction.
        activity.findViewById(R.id.bottom_navigation).findViewById(item).performClick();
        idle();
    }

    private static String badge(MainActivity activity) {
        // The badge view can be absent, which is how the zero-coupon state shows.
        TextView badge = activity.findViewById(R.id.tv_badge);
        return badge == null ? null : badge.getText().toString();
    }

    private static int items(RecyclerView list) {
        // Returns -1 while the list or its adapter is missing, so no count wait can match before
        // the data arrives.
        return list == null || list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static int pages(ViewPager pager) {
        // Same -1 rule as items, for a ViewPager.
        return pager.getAdapter() == null ? -1 : pager.getAdapter().getCount();
    }

    private static View row(RecyclerView list, int position) {
        // Only rows laid out on screen have a view holder, so the wait covers binding after a data
        // change.
        waitFor("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView promoRow(View coupons, int group) {
        // Each group row holds its own horizontal list of promo cards.
        return row(coupons.findViewById(R.id.recyclerViewCupons), group).findViewById(R.id.photosRecyclerView);
    }

    /** Cupones tab, then the promo card at that place in its group; the promo screen once its detail has arrived. */
    private static View openPromo(MainActivity activity, int group, int index) {
        tab(activity, R.id.fragment_cupones);
        View coupons = waitForFragment(activity, CuponesFragment.class).requireView();
        // Waits for all three groups, so every caller gets a fully loaded list.
        waitFor("the promo groups", () -> items(coupons.findViewById(R.id.recyclerViewCupons)) == 3);
        row(promoRow(coupons, group), index).performClick();
        View promo = waitForFragment(activity, ExchangeCuponsFragment.class).requireView();
        // The promo name fills in only once the detail has come from the backend.
        waitFor("the promo detail", () -> ((TextView) promo.findViewById(R.id.couponName)).getText().length() > 0);
        return promo;
    }

    private static void slide(View promo) {
        ((SlideToActView) promo.findViewById(R.id.swipe_btn_1)).completeSlider();
        // One second of main looper work lets the slide's action and its network answer run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Taps "Comenzar pedido" on that store's row of PickUpLocalFragment's list. */
    private static void startOrderAt(View stores, String name) {
        RecyclerView list = stores.findViewById(R.id.localesRecyclerView);
        // The wait ensures some shown row holds the name before the loop looks for it among the
        // attached children.
        waitFor("the stores", () -> shows(list, name));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (shows(list.getChildAt(i), name)) {
                // Only the first matching row is pressed; if no attached child matches, nothing is
                // clicked.
                list.getChildAt(i).findViewById(R.id.start_order).performClick();
                idle();
                return;
            }
        }
    }

    /** On the promo order screen, opens a section of one article and taps an option in it. */
    private static void choose(View details, int article, int section, String option) {
        // Each article row holds its own list of sections.
        RecyclerView sections = row(details.findViewById(R.id.recyclerViewExpandableCupons), article).findViewById(R.id.cuoponsAdapter);
        View header = row(sections, section);
        // The expand icon toggles, so it is only tapped when the section is still closed; tapping
        // an open one would close it.
        if (!header.findViewById(R.id.expandableLayout).isShown()) {
            click(header, R.id.iconImageViewExpanded);
        }
        RecyclerView options = header.findViewById(R.id.recyclerViewComboPapas);
        waitFor(option, () -> shows(options, option));
        for (int i = 0; i < options.getChildCount(); i++) {
            View choice = options.getChildAt(i);
            if (shows(choice, option)) {
                // Options use one of two radio button ids depending on their layout, so the
                // rounded one is the fallback.
                View radio = choice.findViewById(R.id.radioButtonRightComboHorizontal);
                (radio != null ? radio : choice.findViewById(R.id.radioButtonRightComboHorizontalRounded)).performClick();
                idle();
                return;
            }
        }
    }

    /** The names of the choices a promo cart line keeps for one of its articles. */
    private static String choices(JSONObject line, int article) throws Exception {
        // The chosen options are kept under originalData of each article in the line.
        JSONArray chosen = line.getJSONArray("items").getJSONObject(article).getJSONArray("originalData");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < chosen.length(); i++) {
            names.add(chosen.getJSONObject(i).getString("name"));
        }
        // The list form, like "[Cebolla, Extra panceta]", is what the tests compare against.
        return names.toString();
    }

    private static String dialogText(int id) {
        // Reads a text view of the latest custom dialog, not of an AlertDialog.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    private static String latestMessage() {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // null when no AlertDialog was shown; String.valueOf turns the message into plain text.
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    // --- the backend stand-in's API, as the app calls it

    private static JSONObject redeem(String token, int promoId) throws Exception {
        // Redeems one coupon of the promo for the token's user; the answer holds the coupon's
        // code, expirationDate and promoDTO.
        return new JSONObject(call("POST", ADMIN + "/app/coupons?ecommerce=0", token, "{\"promo_id\":" + promoId + "}"));
    }

    private static JSONArray coupons(String token) throws Exception {
        // Lists the user's held coupons in the order the tests index them.
        return new JSONArray(call("GET", ADMIN + "/app/coupons", token, null));
    }

    /** A Hamburguesa Clásica to take away from Mostaza Obelisco at 20:30, still "Recibido". */
    private static void placePickupOrder() throws IOException {
        // Posted with no token; the order names customer 1, restaurant 1 and one product at 3800,
        // which home and favourites show as order #1001.
        call("POST", ECOMMERCE + "v1/orders", null, "{\"typeOfOrder\":\"PKP_MOSTADOR\","
                + "\"selectedRestaurant\":{\"id\":1},\"orderFields\":{\"customerId\":1,\"email\":\"ana@example.com\","
                + "\"name\":\"Ana Pérez\",\"pickupTime\":\"20:30\"},\"paymentFields\":{\"paymentMethodId\":\"EFECTIVO\"},"
                + "\"selectedSizes\":[],\"selectedProducts\":[{\"idProductOrder\":1,\"parentIdProductOrder\":0,"
                + "\"price\":3800,\"count\":1,\"name_es\":\"Hamburguesa Clásica\",\"art_codigo\":\"2001\"}]}");
    }
}
