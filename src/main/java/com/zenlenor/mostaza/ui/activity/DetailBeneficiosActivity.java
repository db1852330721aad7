/*
 * Shows one promotion, its image and HTML description, from the intent extras "code",
 * "description" and "imageUrl", with a download button that claims a coupon for it. Views and
 * listeners are set up only when the intent carries extras. Pressing the button checks for a
 * stored login token: without one a login dialog appears; with one, getCoupon asks the server for
 * a coupon for the promo code and region. A 200 response opens CuponDetailActivity with the
 * coupon's fields, status 226 shows the server's message, and a missing body or network failure
 * shows an error dialog.
 */
package com.zenlenor.mostaza.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlenor.mostaza.AppPreference;
import com.zenlenor.mostaza.MostazaApplication;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.CuponDTO;
import com.zenlenor.mostaza.dto.RegionDTO;
import com.zenlenor.mostaza.network.ServiceAuthGenerator;
import com.zenlenor.mostaza.network.client.CuponClient;
import com.zenlenor.mostaza.util.ColorUtils;
import com.zenlenor.mostaza.util.Constants;
import com.zenlenor.mostaza.util.DialogUtils;
import com.zenlenor.mostaza.util.TypefaceSpanCustom;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/*
 * A [Activity] that display a promo with his description, that can be downloaded.
 *
 */

public class DetailBeneficiosActivity extends AppCompatActivity {
    /**
     * Log tag for the request logging in getCoupon.
     */
    private static final String TAG = "DetailBeneficiosActivi";
    private Context mContext;
    private LinearLayout containerBeneficios;
    ImageView imageView;
    /**
     * Background color used for the promo container below API 21.
     */
    private int colorPrimary;
    private Toolbar toolbar;
    /**
     * Parsed once from Constants and shared by every instance of this activity.
     */
    private static int mainColor = Color.parseColor(Constants.MAIN_COLOR);
    private static int fontColor = Color.parseColor(Constants.FONT_COLOR);
    private static int iconsColor = Color.parseColor(Constants.ICONS_COLOR);
    //Views
    private TextView tvDescripcion;
    private LinearLayout btnDownload;

    //Data
    private String mCode;
    private String mDescription;
    private String mImageUrl;
    private String mName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_promos_detail);

        Intent intent = getIntent();
        // Without extras none of the views are wired, and the layout stays as inflated.
        if (intent.getExtras() != null) {
            mCode = intent.getStringExtra("code");
            mDescription = intent.getStringExtra("description");
            mImageUrl = intent.getStringExtra("imageUrl");
            mName = intent.getStringExtra("name");
            // Read before initViews, which uses it as the container background on older devices.
            colorPrimary = getResources().getColor(R.color.colorPrimary);
            initViews();

            // setColors calls setTint, which exists from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                setColors();
            }
            mContext = getApplicationContext();
        }
    }

    private void initViews() {
        // The region id is used only in the server image URL fallback below.
        RegionDTO regionDTO = new AppPreference(getApplicationContext()).getRegionData();
        btnDownload = findViewById(R.id.promo_btn_download);
        tvDescripcion = findViewById(R.id.textview_promo_description);
        containerBeneficios = findViewById(R.id.detail_promo_layout);
        imageView = findViewById(R.id.promo_imageview);

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            SpannableString ss = new SpannableString("Beneficios");
            ss.setSpan(new TypefaceSpanCustom(this, getString(R.string.font_poppins_bold_bar)),
                    0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            actionBar.setTitle(ss);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads mCode when clicked, which is the code taken from the intent in onCreate.
                openDetail(mCode);
            }
        });

        // One options object gets the placeholder, and each branch then adds its own cache
        // settings to it.
        RequestOptions requestOptions = new RequestOptions();
        requestOptions.placeholder(R.drawable.beneficios_vacio);
        // An explicit URL is cached on disk; otherwise the image comes from the server endpoint
        // for this promo code and region, with no caching.
        if (mImageUrl != null && !mImageUrl.isEmpty()) {
            Glide.with(this)
                    .load(mImageUrl)
                    .apply(requestOptions.fitCenter().diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(imageView);
        }else {
            Glide.with(this)
                    .load("https://admin.burgers.example/api/promosv2/image/" + mCode + "?region=" + regionDTO.id)
                    .apply(requestOptions.fitCenter().diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true))
                    .into(imageView);
        }

        // FROM_HTML_MODE_COMPACT needs API 24; older devices use the single-argument fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            tvDescripcion.setText(Html.fromHtml(mDescription, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvDescripcion.setText(Html.fromHtml(mDescription));
        }

        // API 21 and up use the configured main color; older devices use colorPrimary from
        // resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            containerBeneficios.setBackgroundColor(mainColor);
        } else {
            containerBeneficios.setBackgroundColor(colorPrimary);
        }

    }

    /**
     * Only logged-in users (a login token is stored) can claim a coupon; others get the login
     * dialog.
     */
    private void openDetail(String code) {

        // Logged in means the stored "token" string is non-empty; a missing key reads as "" and
        // counts as logged out.
        boolean userLogged = !MostazaApplication.getInstance().getSharedPreferences("login_credentials", Context.MODE_PRIVATE).getString("token", "").isEmpty();

        if (userLogged) {
            getCoupon(code);
        } else {
            DialogUtils.getInstance().showNeedLoginDialog(this);
        }
    }

    private void setColors() {
        // mutate() gives the button its own background copy before it is recolored and tinted, so
        // other views sharing the drawable keep their colors.
        ColorUtils.changeSolidAndStrokeColorDrawable((GradientDrawable) btnDownload.getBackground().mutate(),
                mainColor, fontColor, mContext);
        btnDownload.getBackground().mutate().setTint(fontColor);
        tvDescripcion.setTextColor(fontColor);
        ((TextView) findViewById(R.id.textview_promo_download)).setTextColor(mainColor);
        toolbar.setBackgroundColor(mainColor);
        toolbar.setTitleTextColor(fontColor);
        toolbar.getNavigationIcon().mutate().setTint(fontColor);
    }

    /**
     * Shows a progress dialog and requests a coupon for the promo code and stored region. The
     * Runnable passed to createAuthService re-runs this whole method with the same code whenever
     * ServiceAuthGenerator invokes it.
     */
    private void getCoupon(String code) {
        RegionDTO regionDTO = new AppPreference(getApplicationContext()).getRegionData();

        //Use indeterminate dialog
        DialogUtils.getInstance().showIndeterminateProgressDialog(this, R.string.obteniendo_cupon);

        ServiceAuthGenerator.createAuthService(CuponClient.class, this, new Runnable() {
            @Override
            public void run() {
                getCoupon(code);
            }
        })
                .getCoupon(code, regionDTO.id)
                .enqueue(new Callback<CuponDTO>() {
                    @Override
                    public void onResponse(Call<CuponDTO> call, Response<CuponDTO> response) {
                        DialogUtils.getInstance().dismissDialog();
                        if (response != null && response.body() != null) {
                            // Only 200 opens the coupon screen; other statuses that carry a body
                            // are handled below or just close the progress dialog.
                            if (response.code() == 200) {
                                CuponDTO cuponDTO = response.body();
                                Intent newIntent = new Intent(DetailBeneficiosActivity.this, CuponDetailActivity.class);
                                // String.valueOf turns the promo code into a String extra, because
                                // CuponDetailActivity reads PROMO_CODE with getStringExtra.
                                newIntent.putExtra(CuponDetailActivity.PROMO_CODE, String.valueOf(cuponDTO.getPromoDTO().getCode()));
                                newIntent.putExtra(CuponDetailActivity.COUPON_CODE, cuponDTO.getCode());
                                newIntent.putExtra(CuponDetailActivity.COUPON_URL, cuponDTO.getPromoDTO().getImageUrl());
                                newIntent.putExtra(CuponDetailActivity.COUPON_VENC, cuponDTO.getExpirationDate());
                                newIntent.putExtra(CuponDetailActivity.PROMO_TEXT, cuponDTO.getPromoDTO().getDescription());
                                startActivity(newIntent);
                            } else if (response.code() == 226){
                                DialogUtils.getInstance().showBasicDialog(DetailBeneficiosActivity.this, R.string.ups, response.body().getResponse());
                            }
                        } else {
                            // A missing body is logged and shows the generic coupon error.
                            Log.d(TAG, "onResponse: " + call.toString());
                            Log.d(TAG, "onResponse: " + response.body());
                            DialogUtils.getInstance().showBasicDialog(DetailBeneficiosActivity.this, R.string.error, R.string.error_obtener_cupon);
                        }
                    }

                    @Override
                    public void onFailure(Call<CuponDTO> call, Throwable t) {
                        Log.d(TAG, "onFailure: " + call.toString());
                        Log.d(TAG, "onFailure: " + t.toString());
                        // Any exception while dismissing or showing these dialogs is swallowed, so
                        // the failure path fails quietly.
                        try {
                            DialogUtils.getInstance().dismissDialog();
                            DialogUtils.getInstance().showBasicDialog(DetailBeneficiosActivity.this, R.string.error, getString(R.string.error_obtener_cupon));
                        } catch (Exception e) {

                        }
                    }
                });
    }

}
