/*
 * Drives the app through its outside entry points: deep links, a tapped push notification, the
 * location job that posts nearby promos, and the home-screen widget. Each test prepares a session
 * or device state, launches or re-targets MainActivity with an Intent, then waits for the fragment
 * and text the entry should reach. Later links reuse the same host activity through newIntent, so
 * fragment checks follow the order the links arrive in. runPendingJob stands in for JobScheduler:
 * it starts CuponLocationServices through its binder with a fake callback that hands out one work
 * item.
 */
package com.zenlenor.mostaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.IJobCallback;
import android.app.job.IJobService;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.view.View;

import androidx.core.app.JobIntentService;

import com.google.gson.JsonParser;
import com.zenlenor.mostaza.service.CuponLocationServices;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.adapter.MyWidgetProvider;
import com.zenlenor.mostaza.ui.fragment.ExchangeCuponsFragment;
import com.zenlenor.mostaza.ui.fragment.HomeFragment;
import com.zenlenor.mostaza.ui.fragment.PaymentFailFragment;
import com.zenlenor.mostaza.ui.fragment.PaymentSuccecesFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** The ways into the app from outside it (links, notifications, the widget). */
public class EntryPointsTest extends AppTest {

    @Test
    public void linksOpenThePromoAndThePaymentResults() throws IOException {
        savedLogIn();
        MainActivity app = launch(link("promos?id=2"));
        View promo = waitForFragment(app, ExchangeCuponsFragment.class).requireView();
        // Promo id 2 from the link must load the promo whose text is the 15% Doble Cheddar offer.
        waitFor("the linked promo", () -> shows(promo, "15% en Doble Cheddar + Gaseosa"));

        host.newIntent(link("mercadopago_failure?preference_id=1001-ab"));
        waitForFragment(app, PaymentFailFragment.class);
        // A pending result has no screen of its own, so after idling the fail screen from the
        // previous link must still be on top.
        host.newIntent(link("mercadopago_pending?preference_id=1001-ab"));
        idle();
        assertTrue(current(app) instanceof PaymentFailFragment);

        // The success link's reference is "MOST" plus the id of an order placed just before, so
        // the success screen can show that order's number.
        String order = placeMercadoPagoOrder();
        host.newIntent(link("mercadopago_success?external_reference=MOST" + order));
        View success = waitForFragment(app, PaymentSuccecesFragment.class).requireView();
        waitFor("the paid order", () -> shows(success, "Nro de orden: #" + order) && shows(success, "Mercado Pago"));
    }

    @Test
    public void theManifestTakesTheAppsLinksOnly() {
        // Every path the app handles must resolve to MainActivity through the manifest's intent
        // filters.
        for (String link : new String[] {"promos?id=2", "mercadopago_success?external_reference=MOST1001",
                "mercadopago_failure?preference_id=1", "mercadopago_pending"}) {
            ResolveInfo app = context.getPackageManager().resolveActivity(link(link), 0);
            assertEquals(link, MainActivity.class.getName(), app.activityInfo.name);
        }
        // A near-miss path ("promo" without the s), and the right path on another host, must match
        // no activity.
        assertNull(context.getPackageManager().resolveActivity(link("promo?id=2"), 0));
        Intent otherHost = new Intent(Intent.ACTION_VIEW, Uri.parse("https://shop.example/promos?id=2"));
        assertNull(context.getPackageManager().resolveActivity(otherHost.addCategory(Intent.CATEGORY_BROWSABLE), 0));
    }

    @Test
    public void theSuccessLinkDropsTheFourCharacterPrefixOfItsReference() throws IOException {
        savedLogIn();
        MainActivity app = launch(link("mercadopago_success?external_reference=MOST1001"));
        assertEquals("1001", requestedOrder(app));
        // "10012" yields "2": the first four characters are dropped whatever they are, while a
        // reference of exactly four characters, as in "1001", is kept whole.
        host.newIntent(link("mercadopago_success?external_reference=10012"));
        assertEquals("2", requestedOrder(app));
        host.newIntent(link("mercadopago_success?external_reference=1001"));
        assertEquals("1001", requestedOrder(app));
    }

    private static String requestedOrder(MainActivity app) {
        // Idling first lets the newIntent just sent replace the success fragment before its
        // orderId argument is read.
        idle();
        return waitForFragment(app, PaymentSuccecesFragment.class).requireArguments().getString("orderId");
    }

    @Test
    public void tappingAPushOpensItsPromo() throws IOException {
        savedLogIn();
        deviceAt(-34.61, -58.40);
        // The push data pairs keys and values; promo id "1" is the 2x1 promo the tap must open.
        deliverPush("title", "¡2x1 cerca tuyo!", "body", "Canjeá tu 2x1", "push_notification_promo_id", "1");
        List<Notification> shown = shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, shown.size());
        // Launching with the notification's saved intent acts as the tap.
        MainActivity activity = launch(shadowOf(shown.get(0).contentIntent).getSavedIntent());
        View promo = waitForFragment(activity, ExchangeCuponsFragment.class).requireView();
        waitFor("the pushed promo", () -> shows(promo, "2x1 en Hamburguesa Clásica"));
    }

    @Test
    public void promosNearTheUserAreNotifiedOnceAndOpenOnTap() throws Exception {
        // A fresh process: JobIntentService keeps its enqueuers, with an earlier test's JobScheduler, in a static map
        Field enqueuers = JobIntentService.class.getDeclaredField("sClassWorkEnqueuer");
        // The field is private in the library, so it is opened by reflection; a renamed field
        // makes this test throw NoSuchFieldException.
        enqueuers.setAccessible(true);
        ((Map<?, ?>) enqueuers.get(null)).clear();
        savedLogIn();
        // Notification permission is granted before launch, so the request checked next lists fine
        // location alone.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MainActivity app = launch(null);
        waitForFragment(app, HomeFragment.class);
        // the first run: the user allows the location that Home asks for
        PermissionsRequest asked = shadowOf(app).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.ACCESS_FINE_LOCATION), List.of(asked.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is fed back as the system would after the dialog; it leaves the single pending
        // job that runPendingJob requires.
        app.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        runPendingJob();
        ShadowLocationManager device = shadowOf(context.getSystemService(LocationManager.class));
        waitFor("location updates", () -> !device.getRequestLocationUpdateListeners().isEmpty());

        // Three promos match Buenos Aires, so three notifications are expected.
        device.simulateLocation(fix(-34.60, -58.40)); // Buenos Aires: promos 1 and 2 everywhere, 3 in region 1
        ShadowNotificationManager shown = shadowOf(context.getSystemService(NotificationManager.class));
        waitFor("three promo notifications", () -> shown.size() == 3);
        // The job unregisters after taking one fix.
        waitFor("a run's one fix", () -> device.getRequestLocationUpdateListeners().isEmpty());
        SharedPreferences stored = prefs("MOSTAZA_PREFERENCES");
        // The latitude is stored as the string "-34.6".
        assertEquals("-34.6", stored.getString("CURRENT_LATITUDE", ""));
        waitFor("the region", () -> Integer.valueOf(1).equals(new AppPreference(context).getRegionData().id));
        // The ice-cream notification is kept so that it can be tapped after the move.
        Notification helado = shown.getAllNotifications().stream()
                .filter(n -> "Un helado de regalo".equals(n.extras.getString(Notification.EXTRA_TITLE))).findFirst().get();

        // Clearing the tray makes the later zero count mean no new notifications were posted.
        context.getSystemService(NotificationManager.class).cancelAll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1)); // the user moves on and opens the app again
        MainActivity again = launch(null);
        waitForFragment(again, HomeFragment.class);
        runPendingJob();
        waitFor("location updates again", () -> !device.getRequestLocationUpdateListeners().isEmpty());
        // Promos 1 and 2 are already in NOTIFIED_PROMOS and are not shown again; promo 4 is
        // recorded there although it has no body, and nothing is posted, so the count stays 0.
        device.simulateLocation(fix(-31.42, -64.19)); // Córdoba: 1 and 2 again, 4 has no body
        waitFor("the Córdoba promos", () -> stored.getStringSet("NOTIFIED_PROMOS", Set.of()).contains("4"));
        waitFor("the new region", () -> Integer.valueOf(2).equals(new AppPreference(context).getRegionData().id));
        assertEquals(0, shown.size());

        // The old notification's intent reaches the running activity, as a tap would with the app
        // open.
        host.newIntent(shadowOf(helado.contentIntent).getSavedIntent());
        View promo = waitForFragment(again, ExchangeCuponsFragment.class).requireView();
        waitFor("the notified promo", () -> shows(promo, "Helado gratis con tu combo"));
    }

    @Test
    public void theWidgetsButtonShowsItsPanel() {
        ShadowAppWidgetManager home = shadowOf(AppWidgetManager.getInstance(context));
        int id = home.createWidget(MyWidgetProvider.class, R.layout.appwidget_layout);
        // The expanded panel starts hidden and the expand button makes it visible.
        assertEquals(View.GONE, home.getViewFor(id).findViewById(R.id.layoutExpanded).getVisibility());
        home.getViewFor(id).findViewById(R.id.btnExpand).performClick();
        idle();
        assertEquals(View.VISIBLE, home.getViewFor(id).findViewById(R.id.layoutExpanded).getVisibility());
    }

    /** A pickup order paid with Mercado Pago, posted as PaymentMethodsFragment posts it; its id. */
    private static String placeMercadoPagoOrder() throws IOException {
        // The order is posted straight to the ecommerce API, and the orderId field of the JSON
        // answer is returned as a string.
        return JsonParser.parseString(call("POST", ECOMMERCE + "v1/orders", null, "{\"orderFields\":{\"customerId\":1,\"name\":\"Ana\","
                + "\"pickupTime\":\"12:30\"},\"paymentFields\":{\"paymentMethodId\":\"MERPAGO\"},\"selectedRestaurant\":{\"id\":\"1\"},"
                + "\"typeOfOrder\":\"TAKE\",\"selectedSizes\":[],\"selectedProducts\":[{\"idProductOrder\":1,\"price\":2500,"
                + "\"count\":1,\"art_codigo\":\"2002\",\"name_es\":\"Doble Cheddar\"}]}")).getAsJsonObject().get("orderId").getAsString();
    }

    /** The device's JobScheduler running the app's pending job: binds its JobIntentService and hands it the work. */
    private void runPendingJob() {
        List<JobInfo> jobs = context.getSystemService(JobScheduler.class).getAllPendingJobs();
        // Exactly one job may be pending, and it must target CuponLocationServices.
        assertEquals(1, jobs.size());
        JobInfo job = jobs.get(0);
        assertEquals(CuponLocationServices.class.getName(), job.getService().getClassName());
        CuponLocationServices service = Robolectric.buildService(CuponLocationServices.class).create().get();
        Deque<JobWorkItem> work = new ArrayDeque<>(List.of(new JobWorkItem(new Intent())));
        Binder callback = new Binder();
        // The proxy callback gives dequeueWork the queued items one by one and then null, answers
        // completeWork with true and returns null for every other call.
        callback.attachInterface((IJobCallback) Proxy.newProxyInstance(IJobCallback.class.getClassLoader(),
                new Class<?>[] {IJobCallback.class}, (proxy, method, args) -> method.getName().equals("dequeueWork")
                        ? work.poll() : method.getName().equals("completeWork") ? Boolean.TRUE : null), IJobCallback.Stub.DESCRIPTOR);
        try {
            // The remaining JobParameters arguments are left null or false; only the callback, job
            // id and extras matter here.
            IJobService.Stub.asInterface(service.onBind(new Intent())).startJob(new JobParameters(callback, null, job.getId(),
                    job.getExtras(), job.getTransientExtras(), null, 0, false, false, false, null, null, null));
        } catch (android.os.RemoteException e) {
            throw new AssertionError(e);
        }
        // An empty queue means the service has dequeued its single work item.
        waitFor("the job's work taken", work::isEmpty);
    }
}
