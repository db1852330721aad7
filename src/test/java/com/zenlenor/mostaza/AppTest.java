package com.zenlenor.mostaza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.JsonParser;
import com.zenlenor.mostaza.service.PushNotificationService;
import com.zenlenor.mostaza.ui.activity.MainActivity;
import com.zenlenor.mostaza.ui.fragment.HomeFragment;
import com.zenlenor.mostaza.ui.fragment.LoginFragment;
import com.zenlenor.mostaza.util.StringUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import backend.Backend;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Shared by the tests: brings up the backend stand-in, does the host's part of starting the app, waits for the
 * app's network answers by running the main looper, and takes the steps (country, login) and calls the tests begin with.
 */
@RunWith(AppTest.Runner.class)
public abstract class AppTest {

    /** Keeps the backend stand-in (and Gson, which its API speaks) out of Robolectric's sandboxes: one server. */
    public static class Runner extends RobolectricTestRunner {
        public Runner(Class<?> testClass) throws InitializationError {
            super(testClass);
        }

        @Override
        protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
            return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                    .doNotAcquirePackage("backend").doNotAcquirePackage("com.google.gson").build();
        }
    }

    /** The stand-in's hosts, as every enabled country's data names them. */
    protected static final String ADMIN = "https://api-test.shop.example", ECOMMERCE = "https://wsapp-staging.shop.example/";

    protected Context context;
    /** The host's hold on the MainActivity launched last: it hands the running app later intents (links, notifications). */
    protected ActivityController<MainActivity> host;

    @Before
    public void startHost() throws ClassNotFoundException {
        // A device reports the Dalvik VM, so Retrofit answers on the main thread, as the app's callbacks expect
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, getClass().getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
        Backend.start();
        Backend.reset();
        context = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FirebaseInitProvider.class);
    }

    /** Answers still on their way when a test ends arrive in that test, not in the next one's start. */
    @After
    public void letLateAnswersArrive() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            idle();
            Thread.sleep(30);
        }
    }

    /** The app as the launcher (or a link / notification, given its intent) starts it. */
    protected MainActivity launch(Intent intent) {
        host = intent == null
                ? Robolectric.buildActivity(MainActivity.class) : Robolectric.buildActivity(MainActivity.class, intent);
        MainActivity activity = host.setup().get();
        idle();
        return activity;
    }

    /** A link to the app's share host, as the browser opens it. */
    protected static Intent link(String pathAndQuery) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://share-app.shop.example/" + pathAndQuery))
                .addCategory(Intent.CATEGORY_BROWSABLE);
    }

    /** The country as SelectCountryFragment saves it (AR, PY or UY, with its delivery as the stand-in's data says). */
    protected void chooseCountry(String code) {
        prefs("selected_country").edit().putString("code", code)
                .putString("name", code.equals("PY") ? "Paraguay" : code.equals("UY") ? "Uruguay" : "Argentina")
                .putString("admin_url", ADMIN).putString("ecommerce_url", ECOMMERCE)
                .putString("share_url", "https://share-app.shop.example/").putBoolean("delivery", !code.equals("UY")).commit();
    }

    /** The country chosen, then Ana logs in through LoginFragment and lands on Home. */
    protected MainActivity logIn(String country) {
        chooseCountry(country);
        MainActivity activity = launch(null);
        View login = waitForFragment(activity, LoginFragment.class).requireView();
        type(login, R.id.editTextEmail, "ana@example.com");
        type(login, R.id.editTextPassword, "Clave123!");
        click(login, R.id.startSessionButton);
        waitForFragment(activity, HomeFragment.class);
        return activity;
    }

    /** Argentina chosen and a real login saved as LoginFragment saves it (for the screens the host starts directly). */
    protected String savedLogIn() throws IOException {
        chooseCountry("AR");
        String token = backendLogin();
        prefs("login_credentials").edit().putString("email", "ana@example.com").putString("password", StringUtils.hashPassword("ana@example.com", "Clave123!"))
                .putString("token", token).putBoolean("isFromGoogle", false).commit();
        return token;
    }

    /** Ana's token from /app/auth/login, asked as another client would. */
    protected static String backendLogin() throws IOException {
        String answer = call("POST", ADMIN + "/app/auth/login", null, "{\"email\":\"ana@example.com\",\"password\":\"Clave123!\"}");
        return JsonParser.parseString(answer).getAsJsonObject().get("token").getAsString();
    }

    /** The token the app saved at its login. */
    protected String token() {
        return prefs("login_credentials").getString("token", "");
    }

    /** The app's preferences file of that name. */
    protected SharedPreferences prefs(String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /** Location allowed, with the device at this place. */
    protected void deviceAt(double latitude, double longitude) {
        shadowOf((Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(context.getSystemService(LocationManager.class)).simulateLocation(fix(latitude, longitude));
    }

    /**
     * A data message of the "general" topic as Play services hands it to the app: a high-priority broadcast to the
     * manifest's FCM receiver, then the device runs the messaging service that the receiver starts, until it is done.
     */
    protected void deliverPush(String... keysAndValues) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(context.getPackageName())
                .addFlags(Intent.FLAG_RECEIVER_FOREGROUND).putExtra("from", "/topics/general")
                .putExtra("google.message_id", "0:" + System.nanoTime());
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        context.sendBroadcast(message);
        Intent[] started = new Intent[1];
        waitFor("the messaging service started", () -> (started[0] = shadowOf((Application) context).getNextStartedService()) != null
                && "com.google.firebase.MESSAGING_EVENT".equals(started[0].getAction()));
        assertEquals(PushNotificationService.class.getName(), started[0].getComponent().getClassName());
        ServiceController<PushNotificationService> service = Robolectric.buildService(PushNotificationService.class, started[0]);
        service.create().startCommand(0, 1);
        waitFor("the push handled", () -> shadowOf(service.get()).isStoppedBySelf());
    }

    /** A GPS fix at this place, as the device reports it. */
    protected static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    /** Asks the backend stand-in over HTTPS as another client would (the token as a Bearer, if any): its body, once it succeeded. */
    protected static String call(String method, String url, String token, String json) throws IOException {
        try (Response response = send(method, url, token, json)) {
            assertTrue(method + " " + url + " answered " + response.code(), response.isSuccessful());
            return response.body().string();
        }
    }

    /** The same request's status. */
    protected static int status(String method, String url, String token, String json) throws IOException {
        try (Response response = send(method, url, token, json)) {
            return response.code();
        }
    }

    private static Response send(String method, String url, String token, String json) throws IOException {
        Request.Builder request = new Request.Builder().url(url)
                .method(method, json == null ? null : RequestBody.create(json, MediaType.get("application/json")));
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        return new OkHttpClient().newCall(request.build()).execute();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (network answers arrive on it). */
    protected static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    protected static Fragment current(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    protected static <T extends Fragment> T waitForFragment(FragmentActivity activity, Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(current(activity)));
        return type.cast(current(activity));
    }

    /** Whether a shown view under root displays this text. */
    protected static boolean shows(View root, String text) {
        if (root == null || !root.isShown()) {
            return false;
        }
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) {
            return true;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (shows(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected static void click(View root, int id) {
        View view = root.findViewById(id);
        assertTrue("no view " + id, view != null);
        view.performClick();
        idle();
    }

    /** Taps send, then leave at once, so the answer to send arrives after the screen has gone; waits until that answer hides the loader. */
    protected static void sendThenLeaveAtOnce(FragmentActivity activity, View screen, int send, int leave) {
        screen.findViewById(send).performClick();
        screen.findViewById(leave).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        View loader = screen.findViewById(R.id.loader);
        waitFor("the answer", () -> loader.getVisibility() == View.GONE);
    }

    protected static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
        idle();
    }
}
