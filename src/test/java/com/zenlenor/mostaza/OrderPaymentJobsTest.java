/*
 * Drives the whole checkout under Robolectric, from a cart built through the store list, menu,
 * product and cart screens to the details form, the payment methods, the payment result, tracking
 * and the order history. Each test checks both the screens and the orders the backend returns
 * through its history API, asked with the app's token. The private helpers walk the screens in a
 * fixed order: log in, choose a store or a delivery address, add products, open the cart, tap pay,
 * then wait for the pickup times. After that, a test starts on the details form with a known cart.
 * The default time zone is process-wide state: it is changed before each test and restored after
 * it. Order checks go through onlyOrder, which fails unless the history holds exactly one order at
 * that moment.
 */
package com.zenlenor.mostaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenor.mostaza.classes.WebAppInterface;
import com.zenlenor.mostaza.dto.PaymentMethodItem;
import com.zenlenor.mostaza.ui.activity.DetailOrderActivity;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.activity.OrdersActivity;
import com.zenlenor.mostaza.ui.fragment.CardPaymentFragment;
import com.zenlenor.mostaza.ui.fragment.DetailOrderFragment;
import com.zenlenor.mostaza.ui.fragment.DetailsFragment;
import com.zenlenor.mostaza.ui.fragment.HomeFragment;
import com.zenlenor.mostaza.ui.fragment.HousePaymentsFragment;
import com.zenlenor.mostaza.ui.fragment.LocalDetailFragment;
import com.zenlenor.mostaza.ui.fragment.MyFavoritesFragment;
import com.zenlenor.mostaza.ui.fragment.PaymentFailFragment;
import com.zenlenor.mostaza.ui.fragment.PaymentMethodsFragment;
import com.zenlenor.mostaza.ui.fragment.PaymentSuccecesFragment;
import com.zenlenor.mostaza.ui.fragment.PersonalInformationOrder;
import com.zenlenor.mostaza.ui.fragment.PickUpLocalFragment;
import com.zenlenor.mostaza.ui.fragment.ResumeFragment;
import com.zenlenor.mostaza.ui.fragment.ShowOrderFragment;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.DayOfWeek;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

import backend.Backend;

/**
 * Your details and pickup time, pay, the payment result, the order summaries, tracking and the order
 * history, each on a cart built through the store, menu, product and cart screens.
 */
public class OrderPaymentJobsTest extends AppTest {

    /**
     * Used both to query the order history and to check the email that the delivery details form
     * fills in for itself.
     */
    private static final String EMAIL = "ana@example.com";

    /**
     * Holds the JVM default zone as it was before the test, so restoreTheClock can put it back.
     */
    private TimeZone deviceZone;

    /** The device's clock (the host's part) reads between 08:00 and 20:00 on a day every store opens: pickup times are offered. */
    @Before
    public void daytimeOnAnOpeningDay() {
        // Saved before anything changes, because TimeZone.setDefault below affects every later
        // test in the same JVM.
        deviceZone = TimeZone.getDefault();
        // Tries every whole-hour offset from -18 to +18, the full range ZoneOffset.ofHours
        // accepts, and keeps the first one whose local hour is 8 to 20 inclusive and whose day is
        // not Sunday. For example, at 03:00 UTC on a Monday, -18 to -4 land on Sunday and are
        // skipped, -3 to +4 give hours 0 to 7, and +5 gives 08:00 Monday, which is chosen.
        Instant now = Instant.now();
        for (int hours = -18; hours <= 18; hours++) {
            ZonedDateTime local = now.atZone(ZoneOffset.ofHours(hours));
            if (local.getHour() >= 8 && local.getHour() <= 20 && local.getDayOfWeek() != DayOfWeek.SUNDAY) {
                // From here on, LocalTime.now() in the tests, and any app code that reads the
                // default zone, sees this offset.
                TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofHours(hours)));
                // Returning at the first match means the most westerly matching offset wins. If
                // none matches, the default zone stays as it was.
                return;
            }
        }
    }

    @After
    public void restoreTheClock() {
        // Restores the zone even when the test failed, since JUnit runs @After methods either way.
        TimeZone.setDefault(deviceZone);
    }

    @Test
    public void yourDetailsAndPickupTimeGoOnToPayment() {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        View info = current(activity).requireView();
        assertTrue(shows(info, "Mostaza Obelisco"));
        // 7.600 is the Doble Cheddar at 4600 plus two Gaseosas at 1500 each, as assertLines
        // confirms in the Mercado Pago test.
        assertTrue(shows(info, "$ 7.600,00"));
        // On arrival the form has no time, name or phone yet, so the button starts disabled.
        assertFalse(info.findViewById(R.id.payPersonalOrder).isEnabled());

        String time = pickFirstTime(info);
        // LocalTime.now() reads the zone chosen in the @Before method, the same clock from which
        // the screen offers its times.
        assertTrue("times start after now", LocalTime.parse(time).isAfter(LocalTime.now()));
        // Applying a time copies its label into the retirement field, which is the text the test
        // later expects in preferences.
        assertEquals(time, ((TextView) info.findViewById(R.id.editTextRetirement)).getText().toString());
        type(info, R.id.editTextnameAndLastname, "Ana Pérez");
        type(info, R.id.editTextPhone, "1144445555");
        type(info, R.id.editTextNote, "Sin cebolla");
        assertTrue(info.findViewById(R.id.payPersonalOrder).isEnabled());
        click(info, R.id.payPersonalOrder);

        // The details are checked only after the methods screen is current, because that is when
        // they have been written to the userDataOrderRequest and TimeSelection preferences.
        waitForFragment(activity, PaymentMethodsFragment.class);
        SharedPreferences details = prefs("userDataOrderRequest");
        assertEquals("Ana Pérez", details.getString("name", ""));
        assertEquals("1144445555", details.getString("phone", ""));
        assertEquals("Sin cebolla", details.getString("notes", ""));
        assertEquals(time, prefs("TimeSelection").getString("selectedTime", ""));
    }

    @Test
    public void backFromTheDetailsBeforeThePickupTimesArriveThenOnAgain() {
        // Builds the cart by hand instead of using pickupCartAt, so the test can stop between the
        // tap on "Pagar" and the arrival of the pickup times.
        MainActivity activity = loggedIn("AR");
        startOrderAt(activity, "Mostaza Obelisco");
        addToCart(activity, "Doble Cheddar", 1);
        click(waitForMenu(activity).getRootView(), R.id.see_order_bar);
        View cart = waitForFragment(activity, ShowOrderFragment.class).requireView();
        // "Pagar" (past the suggestions), then back at once: the times are still on their way
        for (int tap = 0; tap < 2 && !(current(activity) instanceof PersonalInformationOrder); tap++) {
            // executePendingTransactions commits the fragment change without running the main
            // looper, so the answer with the times has not been delivered yet.
            cart.findViewById(R.id.payShowOrder).performClick();
            activity.getSupportFragmentManager().executePendingTransactions();
        }
        // Back is pressed while that answer is still pending. The form's late answer must not
        // break the cart that takes its place.
        current(activity).requireView().findViewById(R.id.back_buttonHomePersonalOrder).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();

        // The second trip to the form waits for the times adapter, which shows that a fresh
        // request succeeds after the abandoned one.
        payFromCart(activity);
    }

    @Test
    public void mercadoPagoPostsTheOrderOpensTheCheckoutAndItsSuccessLinkShowsTheOrder() throws Exception {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        String time = fillPickupDetails(current(activity).requireView());
        View methods = waitForFragment(activity, PaymentMethodsFragment.class).requireView();
        // On the methods screen, the postnetPayment button is the one that posts a MERPAGO order
        // and opens the Mercado Pago checkout.
        click(methods, R.id.postnetPayment);

        // The checkout opens as an ACTION_VIEW intent. The helper drains the queued started
        // activities until one has that action.
        Intent checkout = waitForStartedActivity(activity, Intent.ACTION_VIEW);
        JSONObject order = onlyOrder();
        String id = order.getString("itk_numpedidocliente");
        Uri url = checkout.getData();
        // Only the part before the query string is compared. The parameters are checked one by one
        // below.
        assertEquals("https://www.mercadopago.com.ar/checkout/v1/redirect", url.toString().split("\\?")[0]);
        // The preference id starts with the order's own number followed by a dash, which ties the
        // checkout to the posted order.
        assertTrue(url.getQueryParameter("pref_id").startsWith(id + "-"));
        assertEquals("MERPAGO", order.getString("itk_formapago"));
        assertEquals("Ana Pérez", order.getString("itk_nombre_contacto"));
        assertEquals(7600, order.getInt("itk_importe"));
        // The stored pickup time is a date and time that ends in a space, the chosen "HH:mm" and
        // ":00" seconds.
        assertTrue(order.getString("itk_pickuptime").endsWith(" " + time + ":00"));
        assertLines(order, "Doble Cheddar x1 4600", "Gaseosa 500 ml x2 3000");

        // The checkout sends the browser back to the app's success link
        openLink("mercadopago_success?external_reference=MPAR" + id);
        // The success link reaches the already running activity, which must switch to the success
        // screen for that order.
        View success = waitForFragment(activity, PaymentSuccecesFragment.class).requireView();
        // The total appears only after the order's data has been fetched, so the screen is polled
        // instead of asserted at once.
        waitFor("the paid order", () -> shows(success, "$7.600,00"));
        assertTrue(shows(success, "Nro de orden: #" + id));
        assertTrue(shows(success, "Recibido"));
        assertTrue(shows(success, "Mercado Pago"));
        assertFalse("a pickup hides the store's phone", shows(success, "011 4322-1040"));
        click(success, R.id.goToHomeFromResume);
        waitForFragment(activity, HomeFragment.class);
        // Going home after a paid order clears the cart preferences completely, leaving no keys at
        // all.
        assertTrue(prefs("Combo_item").getAll().isEmpty());
    }

    @Test
    public void cardIsTokenizedThenTheOrderPostedAndTheCartEmptied() throws Exception {
        // Only this exact card number, with its spaces removed, is approved. The declined card in
        // the failure test relies on that.
        Backend.cardApproval = card -> "4507990000004905".equals(card.get("card_number").getAsString().replace(" ", ""));
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        fillPickupDetails(current(activity).requireView());
        View resume = payByCard(activity, "4507 9900 0000 4905");
        // The summary masks every digit except the last four.
        assertTrue(shows(resume, "***************4905"));
        assertTrue(shows(resume, "$7.600,00"));
        click(resume, R.id.btnApplyPay);

        View success = waitForFragment(activity, PaymentSuccecesFragment.class).requireView();
        JSONObject order = onlyOrder();
        assertEquals("PAYWAY", order.getString("itk_formapago"));
        // The payment details come from the card type chosen in payByCard (item 1, "Visa Crédito")
        // and the number typed there.
        assertEquals("4905", order.getJSONObject("itk_paymentDetails").getString("last_four_digits"));
        assertEquals("Visa Crédito", order.getJSONObject("itk_paymentDetails").getString("name"));
        assertEquals(7600, order.getInt("itk_importe"));
        waitFor("the paid order", () -> shows(success, "****4905 Visa Crédito"));
        // The default "[]" lets this pass whether the key was removed or set to an empty list.
        assertEquals("[]", prefs("Combo_item").getString("combo_item", "[]"));
    }

    @Test
    public void aFailedPaymentOffersRetryWithTheSameDetailsOrHome() throws Exception {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        fillPickupDetails(current(activity).requireView());
        // "4000 0000 0000 0002" does not match the approved number, so the payment is declined.
        click(payByCard(activity, "4000 0000 0000 0002"), R.id.btnApplyPay);

        // The gateway declines: no order, the failure screen; retrying pays another way, same details
        click(waitForFragment(activity, PaymentFailFragment.class).requireView(), R.id.btnApplyPayFail);
        // A declined card posts no order, so the history is still empty when the retry starts.
        assertEquals("[]", call("GET", ECOMMERCE + "v1/orders/history?email=" + EMAIL, token(), null));
        // The retry goes through Mercado Pago, which does post an order. Its contact name shows
        // that the earlier details were kept.
        click(waitForFragment(activity, PaymentMethodsFragment.class).requireView(), R.id.postnetPayment);
        waitForStartedActivity(activity, Intent.ACTION_VIEW);
        assertEquals("Ana Pérez", onlyOrder().getString("itk_nombre_contacto"));

        // Mercado Pago's failure link: retry or home
        openLink("mercadopago_failure");
        click(waitForFragment(activity, PaymentFailFragment.class).requireView(), R.id.btnApplyPayFail);
        // The methods screen reached from the failure screen gets the contact details as fragment
        // arguments.
        PaymentMethodsFragment methods = waitForFragment(activity, PaymentMethodsFragment.class);
        assertEquals("Ana Pérez", methods.requireArguments().getString("name"));
        openLink("mercadopago_failure");
        click(waitForFragment(activity, PaymentFailFragment.class).requireView(), R.id.goToHomeFailure);
        waitForFragment(activity, HomeFragment.class);
        // Going home from a failure shows the bottom navigation again.
        assertTrue(activity.findViewById(R.id.bottom_navigation).isShown());
    }

    @Test
    public void bancardPaysInItsPageInParaguay() throws Exception {
        MainActivity activity = pickupCartAt("PY", "Mostaza Asunción Centro");
        View info = current(activity).requireView();
        // In Paraguay the same amounts are shown with the guaraní sign.
        assertTrue(shows(info, "₲ 7.600,00"));
        pickFirstTime(info);
        type(info, R.id.editTextnameAndLastname, "Ana Pérez");
        type(info, R.id.editTextPhone, "0981123456");
        // In Paraguay a name, a phone and a time are not enough: the RUC and RS fields also have
        // to be filled.
        assertFalse(info.findViewById(R.id.payPersonalOrder).isEnabled());
        type(info, R.id.editTextRuc, "80012345-6");
        type(info, R.id.editTextRS, "Ana Pérez SRL");
        assertTrue("RS, typed last, completes the form", info.findViewById(R.id.payPersonalOrder).isEnabled());
        // Emptying the RUC after the form was complete disables the button again, so each field is
        // checked on every change and not only once.
        type(info, R.id.editTextRuc, "");
        assertFalse("the RUC is required", info.findViewById(R.id.payPersonalOrder).isEnabled());
        type(info, R.id.editTextRuc, "80012345-6");
        click(info, R.id.payPersonalOrder);

        View methods = waitForFragment(activity, PaymentMethodsFragment.class).requireView();
        // For a pickup in Paraguay the methods screen hides the card, Mercado Pago and pay-at-home
        // buttons, and leaves only Bancard.
        assertFalse(methods.findViewById(R.id.efectivoPayment).isShown());
        assertFalse(methods.findViewById(R.id.postnetPayment).isShown());
        assertFalse(methods.findViewById(R.id.house_payment).isShown());
        click(methods, R.id.bancardPayment);
        WebView page = methods.findViewById(R.id.webviewBancard);
        waitFor("the Bancard page", () -> page.isShown());
        JSONObject order = onlyOrder();
        String id = order.getString("itk_numpedidocliente");
        assertEquals("BANCARD", order.getString("itk_formapago"));
        assertEquals(7600, order.getInt("itk_importe"));
        // The process_id in the URL loaded into the WebView starts with the order number and a
        // dash, as Mercado Pago's pref_id does.
        String processId = Uri.parse(shadowOf(page).getLastLoadedUrl()).getQueryParameter("process_id");
        assertTrue(processId.startsWith(id + "-"));

        // The page reports each outcome through the app's JavaScript interface: a failure first, then a retry is paid
        ((WebAppInterface) shadowOf(page).getJavascriptInterface("Android")).bancardFailure();
        PaymentFailFragment failure = waitForFragment(activity, PaymentFailFragment.class);
        // The failure screen receives the typed phone as an argument, so a retry can reuse the
        // details.
        assertEquals("0981123456", failure.requireArguments().getString("phone"));
        click(failure.requireView(), R.id.btnApplyPayFail);
        View retry = waitForFragment(activity, PaymentMethodsFragment.class).requireView();
        click(retry, R.id.bancardPayment);
        WebView again = retry.findViewById(R.id.webviewBancard);
        waitFor("the Bancard page", () -> again.isShown());
        // The number before the first dash belongs to the attempt actually paid, and that is the
        // number the success screen must show.
        String paid = Uri.parse(shadowOf(again).getLastLoadedUrl()).getQueryParameter("process_id").split("-")[0];
        ((WebAppInterface) shadowOf(again).getJavascriptInterface("Android")).bancardSuccess();
        View success = waitForFragment(activity, PaymentSuccecesFragment.class).requireView();
        waitFor("the paid order", () -> shows(success, "₲7.600,00"));
        assertTrue(shows(success, "Nro de orden: #" + paid));
        click(success, R.id.closeButtonConfirmOrderResume);
        waitForFragment(activity, HomeFragment.class);
        assertTrue(prefs("Combo_item").getAll().isEmpty());
    }

    @Test
    @Config(shadows = OrderJobsTest.DeviceGeocoder.class)
    public void payOnDeliveryPostsTheOrderAndTheSummaryShowsTheDelivery() throws Exception {
        MainActivity activity = loggedIn("PY");
        deliverTo(activity, "Palma 500", "Palma 500, Asunción, Paraguay", "2B");
        addToCart(activity, "Doble Cheddar", 1);
        addToCart(activity, "Gaseosa 500 ml", 2);
        goOnToDetails(activity);
        View info = current(activity).requireView();
        // For a delivery, the form fills in the logged-in user's email by itself.
        assertEquals(EMAIL, ((TextView) info.findViewById(R.id.editTextRetirementEmail)).getText().toString());
        type(info, R.id.editTextnameAndLastname, "Ana Pérez");
        type(info, R.id.editTextPhone, "0981123456");
        type(info, R.id.editTextRS, "Ana Pérez SRL");
        type(info, R.id.editTextRuc, "80012345-6");
        click(info, R.id.payPersonalOrder);
        // Tapping pay on a delivery first opens a popup that repeats the address. Its
        // botonChangeLocal button continues to the methods screen.
        View confirm = shadowOf((Application) context).getLatestPopupWindow().getContentView();
        assertTrue(shows(confirm, "Palma 500, Asunción, Paraguay"));
        click(confirm, R.id.botonChangeLocal);

        View methods = waitForFragment(activity, PaymentMethodsFragment.class).requireView();
        assertTrue(methods.findViewById(R.id.bancardPayment).isShown());
        // house_payment opens a second screen, where efectivoPayment means cash on delivery and
        // not the card button of the methods screen.
        click(methods, R.id.house_payment);
        click(waitForFragment(activity, HousePaymentsFragment.class).requireView(), R.id.efectivoPayment);

        View success = waitForFragment(activity, PaymentSuccecesFragment.class).requireView();
        JSONObject order = onlyOrder();
        assertEquals("DOMICILIO_EFECTIVO", order.getString("itk_formapago"));
        assertEquals("Delivery", order.getString("itk_retiro"));
        // The stored address is the confirmed address and the floor joined by ", ".
        assertEquals("Palma 500, Asunción, Paraguay, 2B", order.getString("itk_direccionentrega"));
        // The Doble Cheddar costs 4900 in Paraguay against 4600 in Argentina, so the total is 4900
        // + 3000 = 7.900.
        assertLines(order, "Doble Cheddar x1 4900", "Gaseosa 500 ml x2 3000");
        waitFor("the order's summary", () -> shows(success, "₲7.900,00"));
        assertTrue(shows(success, "Delivery"));
        assertTrue(shows(success, "Palma 500, Asunción, Paraguay, 2B"));
        assertTrue(shows(success, "021 44 0600"));
        // The success screen shows the store's phone and a delivery estimate, unlike the pickup in
        // Argentina, which hides the phone.
        assertTrue(shows(success, "30 min"));
        assertTrue(shows(success, "x2"));
        assertTrue(shows(success, "₲3.000,00"));
        click(success, R.id.closeButtonConfirmOrderResume);
        waitForFragment(activity, HomeFragment.class);
        assertTrue(prefs("Combo_item").getAll().isEmpty());
    }

    @Test
    @Config(shadows = OrderJobsTest.DeviceGeocoder.class)
    public void aDeliverySummaryClosedBeforeItArrivesLeavesHomeShown() throws Exception {
        MainActivity activity = loggedIn("PY");
        deliverTo(activity, "Palma 500", "Palma 500, Asunción, Paraguay", "2B");
        addToCart(activity, "Doble Cheddar", 1);
        goOnToDetails(activity);
        View info = current(activity).requireView();
        type(info, R.id.editTextnameAndLastname, "Ana Pérez");
        type(info, R.id.editTextPhone, "0981123456");
        type(info, R.id.editTextRS, "Ana Pérez SRL");
        type(info, R.id.editTextRuc, "80012345-6");
        click(info, R.id.payPersonalOrder);
        click(shadowOf((Application) context).getLatestPopupWindow().getContentView(), R.id.botonChangeLocal);
        click(waitForFragment(activity, PaymentMethodsFragment.class).requireView(), R.id.house_payment);

        // The summary closed as soon as it shows: its answer arrives after Home has taken its place
        activity.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            // Registered before the cash tap, so that the close button is pressed as soon as the
            // success screen's view exists, before its answer can arrive. The false argument
            // limits the callback to this manager's own fragments.
            @Override
            public void onFragmentViewCreated(FragmentManager fm, Fragment f, View v, Bundle state) {
                if (f instanceof PaymentSuccecesFragment) {
                    v.findViewById(R.id.closeButtonConfirmOrderResume).performClick();
                }
            }
        }, false);
        click(waitForFragment(activity, HousePaymentsFragment.class).requireView(), R.id.efectivoPayment);
        // Home must stay current when the late summary answer arrives. It shows the order in
        // progress by its number.
        View home = waitForFragment(activity, HomeFragment.class).requireView();
        String id = onlyOrder().getString("itk_numpedidocliente");
        waitFor("the order in progress", () -> shows(home, "Pedido #" + id));
        assertTrue(current(activity) instanceof HomeFragment);
    }

    @Test
    public void trackingShowsTheOrderAndChangesItsPickupTime() throws Exception {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        String id = paidByMercadoPago(activity);
        // The bottom navigation item opens the screen that lists the user's orders.
        activity.findViewById(R.id.fragment_mis_elegidos).performClick();
        RecyclerView orders = waitForFragment(activity, MyFavoritesFragment.class).requireView().findViewById(R.id.rv_orders);
        waitFor("the user's orders", () -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        // The row is found by its amount. An id of 0 makes clickInRow tap the whole row.
        clickInRow(orders, "$7.600,00", 0);

        View tracking = waitForFragment(activity, DetailOrderFragment.class).requireView();
        waitFor("the order's status", () -> shows(tracking, "Recibimos tu pedido"));
        assertTrue(shows(tracking, "Recibido"));
        assertTrue(shows(tracking, "$7.600,00"));
        assertTrue(shows(tracking, "Doble Cheddar"));
        // Row 2 gives a time later than the current one. The backend's stored time is then polled
        // until it matches.
        String later = changePickupTime(tracking, 2);
        waitFor("the new pickup time", () -> later.equals(pickupTime(id)));
        TextView shown = tracking.findViewById(R.id.tv_time);
        assertEquals(later, shown.getText().toString());

        // The server restarts and forgets the session: the next change is refused, and the saved time is shown again
        Backend.reset();
        changePickupTime(tracking, 3);
        // After a refused change the screen goes back to the time last saved, not the one just
        // picked.
        waitFor("the saved time back", () -> later.equals(shown.getText().toString()));
    }

    @Test
    public void backFromTheTrackingBeforeItsAnswersArriveThenOpenAgain() throws Exception {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        paidByMercadoPago(activity);
        activity.findViewById(R.id.fragment_mis_elegidos).performClick();
        RecyclerView orders = waitForFragment(activity, MyFavoritesFragment.class).requireView().findViewById(R.id.rv_orders);
        waitFor("the user's orders", () -> orders.getAdapter() != null && orders.getAdapter().getItemCount() == 1);
        // The list needs a layout pass before getChildAt(0) returns a row.
        layout();
        // The order's tracking, then back at once: its answers are still on their way
        orders.getChildAt(0).performClick();
        // As in the details test, the transaction is committed without running the looper, so the
        // tracking's answers are still pending when back is pressed.
        activity.getSupportFragmentManager().executePendingTransactions();
        current(activity).requireView().findViewById(R.id.back_button).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();

        // Back leaves a new list screen, so the RecyclerView is looked up again and not reused.
        RecyclerView again = waitForFragment(activity, MyFavoritesFragment.class).requireView().findViewById(R.id.rv_orders);
        waitFor("the user's orders", () -> again.getAdapter() != null && again.getAdapter().getItemCount() == 1);
        clickInRow(again, "$7.600,00", 0);
        View tracking = waitForFragment(activity, DetailOrderFragment.class).requireView();
        waitFor("the order's status", () -> shows(tracking, "Recibimos tu pedido"));
    }

    @Test
    public void orderHistoryListsTheOrdersAndEachOpensItsTracking() throws Exception {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        String id = paidByMercadoPago(activity);
        OrdersActivity history = orderHistory(activity);
        clickInRow(history.findViewById(R.id.rv_orders), "$7.600,00", 0);

        // Robolectric only records the started activity, so its intent is read here and the
        // tracking activity is built from it by hand.
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals(id, open.getStringExtra("orderId"));
        DetailOrderActivity tracking = Robolectric.buildActivity(DetailOrderActivity.class, open).setup().get();
        View screen = tracking.getWindow().getDecorView();
        waitFor("the order's status", () -> shows(screen, "Recibimos tu pedido"));
        assertTrue(shows(screen, "Nro de orden: #" + id));
        assertTrue(shows(screen, "$7.600,00"));
        // The tracking opened from the history can also change the pickup time, and the backend
        // stores the new time.
        String later = changePickupTime(screen, 2);
        waitFor("the new pickup time", () -> later.equals(pickupTime(id)));
    }

    @Test
    public void backFromTheHistorysTrackingBeforeItsAnswersArriveThenOpenAgain() throws Exception {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        paidByMercadoPago(activity);
        OrdersActivity history = orderHistory(activity);
        RecyclerView orders = history.findViewById(R.id.rv_orders);
        clickInRow(orders, "$7.600,00", 0);
        Intent open = shadowOf(history).getNextStartedActivity();

        // The tracking, then back at once: the device finishes and destroys it while its answers are on their way
        ActivityController<DetailOrderActivity> first = Robolectric.buildActivity(DetailOrderActivity.class, open).setup();
        first.get().findViewById(R.id.back_button).performClick();
        assertTrue(first.get().isFinishing());
        // The remaining lifecycle steps run by hand while the requests are still pending. Their
        // late answers must not break the next tracking opened from the history.
        first.pause().stop().destroy();

        clickInRow(orders, "$7.600,00", 0);
        DetailOrderActivity tracking = Robolectric.buildActivity(DetailOrderActivity.class, shadowOf(history).getNextStartedActivity()).setup().get();
        waitFor("the order's status", () -> shows(tracking.getWindow().getDecorView(), "Recibimos tu pedido"));
    }

    // --- the rules beneath

    @Test
    public void aStoreWithoutCardTypesOffersOnlyMercadoPago() {
        // This store has no card types, so only the Mercado Pago button stays visible.
        MainActivity activity = pickupCartAt("AR", "Mostaza Palermo");
        fillPickupDetails(current(activity).requireView());
        View methods = waitForFragment(activity, PaymentMethodsFragment.class).requireView();
        assertTrue(methods.findViewById(R.id.postnetPayment).isShown());
        assertFalse(methods.findViewById(R.id.efectivoPayment).isShown());
        assertFalse(methods.findViewById(R.id.bancardPayment).isShown());
        assertFalse(methods.findViewById(R.id.house_payment).isShown());
    }

    @Test
    public void theDetailsFormNeedsANameOfThreeLettersAPhoneAndATime() {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        View info = current(activity).requireView();
        TextView name = info.findViewById(R.id.editTextnameAndLastname);
        View next = info.findViewById(R.id.payPersonalOrder);
        // The RUC field belongs to Paraguay only and is hidden for an Argentine pickup.
        assertFalse(info.findViewById(R.id.editTextRuc).isShown());
        type(info, R.id.editTextPhone, "1144445555");
        // Three letters are the minimum, so a name this long counts as valid.
        type(info, R.id.editTextnameAndLastname, "Ana");
        assertFalse("no pickup time yet", next.isEnabled());
        pickFirstTime(info);
        // The time is chosen after the name and phone, so enabling the button must also happen
        // when the time changes, not only when text is typed.
        assertTrue("the time, chosen last, completes the form", next.isEnabled());
        // Two letters set the field's error and disable the button.
        type(info, R.id.editTextnameAndLastname, "An");
        assertEquals("El nombre y apellido deben tener al menos 3 caracteres", name.getError().toString());
        assertFalse(next.isEnabled());
        type(info, R.id.editTextnameAndLastname, "Ana");
        assertTrue(next.isEnabled());
        type(info, R.id.editTextPhone, "");
        assertFalse(next.isEnabled());
    }

    @Test
    public void theCardFormListsTheStoresCardsAndChecksEachField() {
        MainActivity activity = pickupCartAt("AR", "Mostaza Obelisco");
        fillPickupDetails(current(activity).requireView());
        View methods = waitForFragment(activity, PaymentMethodsFragment.class).requireView();
        assertTrue(methods.findViewById(R.id.postnetPayment).isShown());
        assertFalse(methods.findViewById(R.id.bancardPayment).isShown());
        click(methods, R.id.efectivoPayment);
        View card = waitForFragment(activity, CardPaymentFragment.class).requireView();
        Spinner cards = card.findViewById(R.id.spinnerOptions);
        // The spinner holds three items, and the two card types sit at positions 1 and 2, so
        // position 0 is not a card type.
        assertEquals(3, cards.getAdapter().getCount());
        assertEquals("Visa Crédito", ((PaymentMethodItem) cards.getAdapter().getItem(1)).getName());
        assertEquals("Mastercard Débito", ((PaymentMethodItem) cards.getAdapter().getItem(2)).getName());

        View apply = card.findViewById(R.id.btnAplyCardPayment);
        TextView number = card.findViewById(R.id.editTextCardNumber);
        TextView expiry = card.findViewById(R.id.editTextNumeroVencimiento);
        // Fifteen digits are one short, which sets the length error once the other fields are
        // filled.
        type(card, R.id.editTextCardNumber, "450799000000490");
        type(card, R.id.editTextCardName, "ANA PEREZ");
        type(card, R.id.editTextNumeroVencimiento, "1230");
        type(card, R.id.editTextsafetyCode, "123");
        type(card, R.id.editTextDNI, "30123456");
        assertEquals("Debe contener 16 dígitos", number.getError().toString());
        type(card, R.id.editTextCardNumber, "4507990000004905");
        // The field puts a space after every four digits as they are typed.
        assertEquals("4507 9900 0000 4905", number.getText().toString());
        assertFalse("no card type chosen", apply.isEnabled());
        cards.setSelection(2);
        idle();
        assertTrue(apply.isEnabled());
        // Choosing the Mastercard Débito item saves its id in the idCard preferences.
        assertEquals("12", prefs("idCard").getString("idCard", ""));

        // The value is MMYY: 1224 is refused as expired and 1230 passes, so the check uses the
        // month and the year together.
        type(card, R.id.editTextNumeroVencimiento, "1224");
        assertEquals("La tarjeta ha expirado", expiry.getError().toString());
        assertFalse(apply.isEnabled());
        // Month 13 fails the range check from 01 to 12 before any expiry check.
        type(card, R.id.editTextNumeroVencimiento, "1330");
        assertEquals("El mes debe estar entre 01 y 12", expiry.getError().toString());
        type(card, R.id.editTextNumeroVencimiento, "1230");
        assertTrue(apply.isEnabled());
        type(card, R.id.editTextsafetyCode, "12");
        assertEquals("Debe tener 3 o 4 dígitos", ((TextView) card.findViewById(R.id.editTextsafetyCode)).getError().toString());
        assertFalse(apply.isEnabled());
        type(card, R.id.editTextsafetyCode, "123");
        // A document number with dots in the wrong places disables the button, even though every
        // other field is valid.
        type(card, R.id.editTextDNI, "30.123.45");
        assertFalse(apply.isEnabled());
    }

    // --- the path to the details screen, through the real screens

    /** Logs in as Ana in that country, picks up at that store with a Doble Cheddar and two Gaseosas, goes on to the details. */
    private MainActivity pickupCartAt(String country, String store) {
        // Every test that starts with this helper has the same two cart lines, which the totals in
        // the tests rely on.
        MainActivity activity = loggedIn(country);
        startOrderAt(activity, store);
        addToCart(activity, "Doble Cheddar", 1);
        addToCart(activity, "Gaseosa 500 ml", 2);
        goOnToDetails(activity);
        return activity;
    }

    /** Ana logged in, in that country, once Home has fetched her data. */
    private MainActivity loggedIn(String country) {
        MainActivity activity = logIn(country);
        // customerID keeps the default 0 until Home has fetched the user's data, so a positive
        // value shows the fetch is done.
        waitFor("the user's data", () -> prefs("user_data").getInt("customerID", 0) > 0);
        return activity;
    }

    private void startOrderAt(MainActivity activity, String store) {
        activity.findViewById(R.id.fragment_comprar).performClick();
        RecyclerView locals = waitForFragment(activity, PickUpLocalFragment.class).requireView().findViewById(R.id.localesRecyclerView);
        // Waits until at least one store is listed before looking for the one named.
        waitFor("the stores", () -> locals.getAdapter().getItemCount() > 0);
        // Taps the start_order button inside the row that shows the store name, not the row
        // itself.
        clickInRow(locals, store, R.id.start_order);
        waitForMenu(activity);
    }

    /** Delivery: the address from the Places suggestions, its floor, confirm; then the store that delivers there. */
    private void deliverTo(MainActivity activity, String typed, String address, String floor) {
        activity.findViewById(R.id.fragment_comprar).performClick();
        View pick = waitForFragment(activity, PickUpLocalFragment.class).requireView();
        click(pick, R.id.deliveryPickUp);
        AutoCompleteTextView street = pick.findViewById(R.id.editTextDireccion);
        type(pick, R.id.editTextDireccion, typed);
        // The suggestions arrive after the typing, so the adapter is polled until it holds at
        // least one.
        waitFor("the address suggestions", () -> street.getAdapter() != null && street.getAdapter().getCount() > 0);
        // Each suggestion equal to the expected address is tapped through the latest list popup.
        // The loop does not stop at the first match.
        for (int i = 0; i < street.getAdapter().getCount(); i++) {
            if (address.equals(street.getAdapter().getItem(i))) {
                shadowOf((Application) context).getLatestListPopupWindow().performItemClick(i);
            }
        }
        idle();
        // After the tap the text field must hold exactly the chosen address.
        assertEquals(address, street.getText().toString());
        type(pick, R.id.editTextPiso, floor);
        click(pick, R.id.btnConfirmAddress);
        RecyclerView locals = pick.findViewById(R.id.localesRecyclerView);
        // The confirmed address must be served by exactly one store, whose row is then started by
        // its "Comenzar pedido" label.
        waitFor("the stores that deliver there", () -> locals.getAdapter().getItemCount() == 1);
        clickInRow(locals, "Comenzar pedido", R.id.start_order);
        waitForMenu(activity);
    }

    private RecyclerView waitForMenu(MainActivity activity) {
        View menu = waitForFragment(activity, LocalDetailFragment.class).requireView();
        // The menu list may not be inflated yet, and instanceof also covers the case where
        // findViewById returns null.
        waitFor("the menu", () -> menu.findViewById(R.id.recycler_view_menu_items) instanceof RecyclerView
                && ((RecyclerView) menu.findViewById(R.id.recycler_view_menu_items)).getAdapter() != null);
        return menu.findViewById(R.id.recycler_view_menu_items);
    }

    private void addToCart(MainActivity activity, String product, int count) {
        clickInRow(waitForMenu(activity), product, 0);
        View details = waitForFragment(activity, DetailsFragment.class).requireView();
        // Count - 1 taps on secondIcon, starting from the one unit the product screen opens with.
        // For example, a count of 2 gives one tap.
        for (int i = 1; i < count; i++) {
            click(details, R.id.secondIcon);
        }
        click(details, R.id.addButton);
        // Adding returns to the menu, and the next step waits for it.
        waitForMenu(activity);
    }

    /** The cart, then "Pagar". */
    private void goOnToDetails(MainActivity activity) {
        // The order bar sits outside the menu fragment's view, so it is looked up from the root
        // view.
        click(waitForMenu(activity).getRootView(), R.id.see_order_bar);
        payFromCart(activity);
    }

    /** "Pagar" in the cart: the first tap may offer the suggestions, the next one goes on; then the pickup times. */
    private void payFromCart(MainActivity activity) {
        View cart = waitForFragment(activity, ShowOrderFragment.class).requireView();
        click(cart, R.id.payShowOrder);
        // A second tap happens only when the first one did not reach the details form.
        if (!(current(activity) instanceof PersonalInformationOrder)) {
            click(cart, R.id.payShowOrder);
        }
        RecyclerView times = waitForFragment(activity, PersonalInformationOrder.class).requireView().findViewById(R.id.retirementTimeRecycler);
        // Returns once the times adapter exists, so every caller starts on a form that already has
        // its times.
        waitFor("the pickup times", () -> times.getAdapter() != null);
    }

    /** Opens the pickup times and applies the first one; returns it. */
    private String pickFirstTime(View info) {
        click(info, R.id.editTextRetirement);
        RecyclerView times = info.findViewById(R.id.retirementTimeRecycler);
        // The times list needs a layout pass before its first row can be read.
        layout();
        View first = times.getChildAt(0);
        first.findViewById(R.id.radioButton).performClick();
        click(info, R.id.btnApplyretirementTime);
        // The label is read from the same row view that was tapped, after the apply.
        return ((TextView) first.findViewById(R.id.textView)).getText().toString();
    }

    /** "Pagar con tarjeta": the store's first card type, the card's data, then the summary (ResumeFragment). */
    private View payByCard(MainActivity activity, String number) {
        // On the methods screen, efectivoPayment is the card button that opens
        // CardPaymentFragment.
        click(waitForFragment(activity, PaymentMethodsFragment.class).requireView(), R.id.efectivoPayment);
        View card = waitForFragment(activity, CardPaymentFragment.class).requireView();
        ((Spinner) card.findViewById(R.id.spinnerOptions)).setSelection(1);
        idle();
        type(card, R.id.editTextCardNumber, number);
        type(card, R.id.editTextCardName, "ANA PEREZ");
        type(card, R.id.editTextNumeroVencimiento, "1230");
        type(card, R.id.editTextsafetyCode, "123");
        type(card, R.id.editTextDNI, "30123456");
        // All fields are filled before the apply, so the button is enabled for any number of the
        // right length.
        click(card, R.id.btnAplyCardPayment);
        return waitForFragment(activity, ResumeFragment.class).requireView();
    }

    /** Mercado Pago's checkout and its success link; then the success screen's close button (Home). Returns the order id. */
    private String paidByMercadoPago(MainActivity activity) throws Exception {
        fillPickupDetails(current(activity).requireView());
        click(waitForFragment(activity, PaymentMethodsFragment.class).requireView(), R.id.postnetPayment);
        // Waits for the checkout to open, because the order exists only after that.
        waitForStartedActivity(activity, Intent.ACTION_VIEW);
        String id = onlyOrder().getString("itk_numpedidocliente");
        // Completes the payment through the success link instead of the checkout page.
        openLink("mercadopago_success?external_reference=MPAR" + id);
        click(waitForFragment(activity, PaymentSuccecesFragment.class).requireView(), R.id.closeButtonConfirmOrderResume);
        waitForFragment(activity, HomeFragment.class);
        // Checks at once that the cart was cleared, so each caller starts from a paid order and an
        // empty cart.
        assertTrue(prefs("Combo_item").getAll().isEmpty());
        return id;
    }

    /** Mis Elegidos' "Ver todos": the order history, once it lists the one order. */
    private static OrdersActivity orderHistory(MainActivity activity) {
        activity.findViewById(R.id.fragment_mis_elegidos).performClick();
        click(waitForFragment(activity, MyFavoritesFragment.class).requireView(), R.id.tv_see_all);
        OrdersActivity history = Robolectric.buildActivity(OrdersActivity.class, waitForStartedActivity(activity, null)).setup().get();
        RecyclerView orders = history.findViewById(R.id.rv_orders);
        // The history is returned only once it lists exactly one order, so clickInRow finds the
        // row without waiting.
        waitFor("the user's orders", () -> orders.getAdapter().getItemCount() == 1);
        return history;
    }

    /** The tracking's edit link, the time offered in that row, apply; returns that time as "HH:mm". */
    private static String changePickupTime(View tracking, int row) {
        // The edit link appears only once the order's status has loaded.
        waitFor("the edit link", () -> tracking.findViewById(R.id.tv_edit).isShown());
        click(tracking, R.id.tv_edit);
        RecyclerView times = tracking.findViewById(R.id.retirementTimeRecycler);
        layout();
        View time = times.getChildAt(row);
        time.findViewById(R.id.radioButton).performClick();
        // Lets the radio button's selection settle before the apply.
        idle();
        click(tracking, R.id.btnApplyretirementTime);
        // The label is read from the tapped row and returned for comparison with the backend's
        // stored time.
        return ((TextView) time.findViewById(R.id.textView)).getText().toString();
    }

    /** In screen order: time, name, phone, notes; then "Continuar". */
    private String fillPickupDetails(View info) {
        String time = pickFirstTime(info);
        type(info, R.id.editTextnameAndLastname, "Ana Pérez");
        type(info, R.id.editTextPhone, "1144445555");
        type(info, R.id.editTextNote, "Sin cebolla");
        // Ends on the methods screen, which every caller then waits for.
        click(info, R.id.payPersonalOrder);
        return time;
    }

    // --- host and screen helpers

    private static void layout() {
        // idleFor moves the main looper's clock forward by 50 ms and runs what was posted until
        // then, including layout passes and short delays.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /** Scrolls the list to the row showing text and taps it, or its view with that id. */
    private static void clickInRow(RecyclerView list, String text, int id) {
        // Scrolls position by position, because only the rows on screen exist as children.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            layout();
            for (int c = 0; c < list.getChildCount(); c++) {
                View row = list.getChildAt(c);
                if (shows(row, text)) {
                    (id == 0 ? row : row.findViewById(id)).performClick();
                    idle();
                    return;
                }
            }
        }
        // Reached when no visible row ever showed the text, so a wrong label fails here and not in
        // a later wait.
        throw new AssertionError("no row shows " + text);
    }

    /** A link the browser opens: the host hands it to the running MainActivity (singleTask). */
    private void openLink(String pathAndQuery) {
        host.newIntent(link(pathAndQuery));
    }

    private static Intent waitForStartedActivity(MainActivity activity, String action) {
        // A one-element array lets the lambda store a result, since the lambda can only read
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitFor("an intent " + action, () -> {
            // Every queued intent is taken off, including those that do not match, and the last
            // match is kept.
            for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (action == null || action.equals(next.getAction())) {
                    found[0] = next;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    // --- what the backend stand-in holds, asked through its API with the app's token

    private JSONObject onlyOrder() throws Exception {
        // Asks for the history of the test user's email, with the same token the app uses.
        JSONArray orders = new JSONArray(call("GET", ECOMMERCE + "v1/orders/history?email=" + EMAIL, token(), null));
        // Exactly one order must exist, so a second successful post or a missing order fails here.
        assertEquals(1, orders.length());
        // The order's own fields are read from its interfacek object.
        return orders.getJSONObject(0).getJSONObject("interfacek");
    }

    private String pickupTime(String id) {
        try {
            String order = call("GET", ECOMMERCE + "v1/orders/history/" + id, token(), null);
            String time = new JSONObject(order).getJSONObject("interfacek").getString("itk_pickuptime");
            // The stored time has the form "yyyy-MM-dd HH:mm:ss", so characters 11 to 15 give
            // "HH:mm", which is compared with the screen's label.
            return time.substring(11, 16);
        } catch (Exception e) {
            // Any failure, parsing included, becomes an AssertionError, so the method declares no
            // checked exception.
            throw new AssertionError(e);
        }
    }

    /** Each line as "name xN price". */
    private static void assertLines(JSONObject order, String... lines) throws Exception {
        JSONArray stored = order.getJSONArray("interfacekd");
        // The count must match, so an extra stored line fails even when all the expected ones are
        // present.
        assertEquals(lines.length, stored.length());
        for (int i = 0; i < lines.length; i++) {
            JSONObject line = stored.getJSONObject(i);
            // Each stored line is rebuilt as "name xN price" and compared in order, so the lines
            // must follow the order in which they were added to the cart.
            assertEquals(lines[i], line.getString("itkd_name") + " x" + line.getString("itkd_cantidad") + " " + line.getString("itkd_precio"));
        }
    }
}
