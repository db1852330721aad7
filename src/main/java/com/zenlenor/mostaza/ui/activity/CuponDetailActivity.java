/*
 * Shows one claimed coupon: its code, HTML description, expiry text, a promo image and a QR image,
 * all built from the intent extras that DetailBeneficiosActivity puts before starting this screen.
 * The promo image comes from an explicit URL, a bundled drawable or a server endpoint keyed by
 * promo code and region. The QR image is fetched from the server with the stored login token. If
 * that fails, a runnable posted to the handler calls loadQrAlter, which asks an external QR
 * generator instead. The progress bar stays visible until one of those loads ends. The menu's
 * delete item opens a confirmation dialog through DialogUtils, and deleteCoupon is public and
 * performs the removal request.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.zenlenor.mostaza.AppPreference;
import com.zenlenor.mostaza.MostazaApplication;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.RegionDTO;
import com.zenlenor.mostaza.dto.ResponseDTO;
import com.zenlenor.mostaza.network.ServiceAuthGenerator;
import com.zenlenor.mostaza.network.client.CuponClient;
import com.zenlenor.mostaza.util.ColorUtils;
import com.zenlenor.mostaza.util.Constants;
import com.zenlenor.mostaza.util.DialogUtils;
import com.zenlenor.mostaza.util.TypefaceSpanCustom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CuponDetailActivity extends AppCompatActivity {

    /**
     * Intent extra keys; getCoupon in DetailBeneficiosActivity fills all five, each as a String,
     * because onCreate reads them with getStringExtra.
     */
    public static final String COUPON_CODE = "COUPON_CODE";
    public static final String COUPON_URL = "COUPON_URL";
    public static final String COUPON_VENC = "COUPON_VENC";
    public static final String PROMO_CODE = "PROMO_CODE";
    public static final String PROMO_TEXT = "PROMO_TEXT";

    /**
     * Set from the intent in onCreate, then read by both QR loads and by deleteCoupon.
     */
    private String cuponCode;
    private String cuponUrlImage;

    private Toolbar toolbar;
    private ImageView ivScroll;
    private ProgressBar pbCuponImageQR;
    private MaterialDialog dialog;
    /**
     * Parsed once when the class loads and shared by every instance; setColors and
     * onCreateOptionsMenu use them.
     */
    private static int mainColor = Color.parseColor(Constants.MAIN_COLOR);
    private static int fontColor = Color.parseColor(Constants.FONT_COLOR);

    /**
     * Created with the activity, so it posts to the main thread's looper; onCreate uses it to
     * start the QR fallback request from outside Glide's failure callback.
     */
    Handler handler = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; its id is used only when the promo image falls back to the
        // server endpoint.
        RegionDTO regionDTO = new AppPreference(getApplicationContext()).getRegionData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cupon_detail);
        // Must run before setColors, which dereferences toolbar, ivScroll and pbCuponImageQR.
        initViews();
        // setColors relies on Drawable.setTint, which exists from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setColors();
        }

        if (getIntent() != null) {
            cuponCode = getIntent().getStringExtra(COUPON_CODE);
            cuponUrlImage = getIntent().getStringExtra(COUPON_URL);

            ((TextView) findViewById(R.id.tvCode)).setText(cuponCode);

            // The two-argument fromHtml with FROM_HTML_MODE_COMPACT exists from API 24; older
            // devices use the single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                ((TextView) findViewById(R.id.tvDescripcion)).setText
                        (Html.fromHtml(getIntent().getStringExtra(PROMO_TEXT), Html.FROM_HTML_MODE_COMPACT));
            } else {
                ((TextView) findViewById(R.id.tvDescripcion)).setText
                        (Html.fromHtml(getIntent().getStringExtra(PROMO_TEXT)));
            }

            ((TextView) findViewById(R.id.tvVencimiento)).setText("Vence el " +
                    getIntent().getStringExtra(COUPON_VENC));

            ImageView cuponImageView = findViewById(R.id.ivCupon);

            // Image precedence: explicit URL (disk-cached), then a drawable named "pc" plus the
            // promo code (promo code "12" looks up "pc12"), then the server endpoint.
            if (cuponUrlImage != null && !cuponUrlImage.isEmpty()) {
                Glide.with(this)
                        .load(cuponUrlImage)
                        .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                        .into(cuponImageView);
            } else {
                int id = getResources().
                        getIdentifier("pc" + getIntent().getStringExtra(PROMO_CODE), "drawable", getPackageName());

                // getIdentifier returns 0 when no drawable has that name in this package.
                if (id != 0) {
                    cuponImageView.setImageDrawable(ContextCompat.getDrawable(this, id));
                } else {
                    // The server image is kept in neither the disk nor the memory cache, so each
                    // time the screen opens it is fetched again.
                    Glide.with(this)
                            .load("https://admin.burgers.example/api/promosv2/image/" + getIntent().getStringExtra(PROMO_CODE) + "?region=" + regionDTO.id)
                            .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                            .into(cuponImageView);
                }

            }

            // The token saved at login: token "abc" gives "Bearer abc".
            SharedPreferences preferences =
                    MostazaApplication.getInstance().getSharedPreferences("login_credentials", Context.MODE_PRIVATE);
            String tokenType = "Bearer";
            // With no stored token the header becomes "Bearer " followed by nothing.
            String accessToken = preferences.getString("token", "");
            // GlideUrl carries the Authorization header with the request, and Glide's cache key is
            // built from this URL.
            GlideUrl glideUrl = new GlideUrl("https://admin.burgers.example/api/coupons/qrcodes/" + cuponCode,
                    new LazyHeaders.Builder().addHeader("Authorization", tokenType + " " + accessToken).build());

            // Hidden by onResourceReady below, or by either callback in loadQrAlter when the first
            // load fails.
            pbCuponImageQR.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(glideUrl)
                    .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {

                            // Fall back to a generated QR code when the server one can't be loaded
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Runs in a later main-thread message, after Glide has
                                    // finished handling the failed request.
                                    loadQrAlter(cuponCode);
                                }
                            });
                            // Returning false lets Glide go on to notify the target of the failure
                            // as usual.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Only success hides the progress here; on failure it stays visible
                            // until the fallback finishes.
                            pbCuponImageQR.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into((ImageView) findViewById(R.id.ivImagenQR));
        }

        // The arrow icon scrolls the content to its bottom edge.
        findViewById(R.id.ivScroll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ScrollView) findViewById(R.id.scrollView)).fullScroll(ScrollView.FOCUS_DOWN);
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    /**
     * Loads a QR code image for the coupon code from a public generator (150x150, margin 30) into
     * the same ImageView, hiding the progress bar on both success and failure. Any exception
     * thrown while starting the request is swallowed, and the ImageView keeps whatever it showed
     * before.
     */
    private void loadQrAlter(String cuponCode) {
        try {
            String url = "https://api.qrserver.com/v1/create-qr-code/?size=150x150&margin=30&data=" + cuponCode;

            Glide.with(this)
                    .load(url)
                    .apply(new RequestOptions().fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            pbCuponImageQR.setVisibility(View.GONE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            pbCuponImageQR.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .into((ImageView) findViewById(R.id.ivImagenQR));


        } catch (Exception ex) {

        }
    }

    private void setColors() {
        toolbar.setBackgroundColor(mainColor);
        toolbar.setTitleTextColor(fontColor);
        // mutate() gives this toolbar its own copy of the icon, so the tint does not spread to
        // other users of that drawable; initViews sets the icon, so it is not null here.
        toolbar.getNavigationIcon().mutate().setTint(fontColor);
        ivScroll.setColorFilter(mainColor);
        ColorUtils.setTaskDescriptionVisuality(this);
        // SRC_IN replaces the spinner's own color with mainColor while keeping its shape.
        pbCuponImageQR.getIndeterminateDrawable().setColorFilter(mainColor, android.graphics.PorterDuff.Mode.SRC_IN);

    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The span covers the whole title, from 0 to its length, so every character uses the
            // custom bold typeface.
            SpannableString ss = new SpannableString(getResources().getString(R.string.cupones));
            ss.setSpan(new TypefaceSpanCustom(this, getString(R.string.font_poppins_bold_bar)),
                    0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(ss);
        }
        // Set after setSupportActionBar and setDisplayHomeAsUpEnabled, so it replaces the default
        // up arrow with the white back icon.
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        ivScroll = findViewById(R.id.ivScroll);
        pbCuponImageQR = findViewById(R.id.pbCuponImageQR);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_cupon_detail, menu);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Assumes the first item in menu_cupon_detail is the one whose icon gets tinted;
            // mutate keeps the filter off the shared drawable.
            Drawable leftIcon = menu.getItem(0).getIcon();
            if (leftIcon != null) {
                leftIcon.mutate();
                leftIcon.setColorFilter(fontColor, android.graphics.PorterDuff.Mode.SRC_ATOP);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The delete button only opens a confirmation dialog; it does not remove the coupon
            // itself.
            case R.id.btn_delete_cupon:
                DialogUtils.getInstance().showDeleteAskDialog(this);
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows a progress dialog and sends removeCoupon for the current code. The Runnable passed to
     * createAuthService re-runs this whole method, including a new progress dialog, whenever
     * ServiceAuthGenerator invokes it.
     */
    public void deleteCoupon() {
        //Use indeterminate dialog
        DialogUtils.getInstance().showIndeterminateProgressDialog(this, R.string.eliminando_cupon);
        // Copied to a local so the request is built from the code held when the deletion starts.
        String code = cuponCode;
        ServiceAuthGenerator.createAuthService(CuponClient.class, this, new Runnable() {
            @Override
            public void run() {
                deleteCoupon();
            }
        })
                .removeCoupon(code)
                .enqueue(new Callback<ResponseDTO>() {
                    @Override
                    public void onResponse(Call<ResponseDTO> call, Response<ResponseDTO> response) {
                        DialogUtils.getInstance().dismissDialog();
                        // Any response with a body counts as a deletion, whatever its status code;
                        // a missing body shows the generic delete error.
                        if (response != null && response.body() != null) {
                            DialogUtils.getInstance().showCuponDeletedDialog(CuponDetailActivity.this);
                        } else {
                            DialogUtils.getInstance().showBasicDialog(CuponDetailActivity.this, R.string.error, getString(R.string.error_eliminar_cupon));
                        }
                    }

                    @Override
                    public void onFailure(Call<ResponseDTO> call, Throwable t) {
                        // Any exception while dismissing or showing these dialogs is swallowed, so
                        // the failure path fails quietly.
                        try {
                            DialogUtils.getInstance().dismissDialog();
                            DialogUtils.getInstance().showBasicDialog(CuponDetailActivity.this, R.string.error, getString(R.string.error_eliminar_cupon));
                        } catch (Exception e) {

                        }
                    }
                });


    }

}
