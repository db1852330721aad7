/*
 * Pager adapter that turns a list of image URLs into pages in one of two modes. Secondary mode
 * inflates banner pages whose taps act on the matching SliderHomeDTO content URL: swapping in the
 * pick-up or coupons fragment, or opening the URL in another app. The other mode inflates home
 * pages with a height tied to the screen width. setupSlider attaches the adapter to its ViewPager,
 * builds one dot per image and keeps the selected dot in step with the page. It also starts a
 * repeating main-thread runnable that stopSlider removes.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.SliderHomeDTO;
import com.zenlenor.mostaza.ui.fragment.CuponesFragment;
import com.zenlenor.mostaza.ui.fragment.PickUpLocalFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class ImageSliderAdapter extends PagerAdapter {
    private Context mContext;
    private List<String> mImageUrls;
    private ViewPager mViewPager;
    private LinearLayout mDotsLayout;
    /**
     * Fixed at construction from the image list's size, which also sets the size of mDots; later
     * changes to the list add no dots.
     */
    private int mDotCount;
    private ImageView[] mDots;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Boxed, and unboxed in instantiateItem, so passing null to the second constructor makes
     * instantiateItem throw a NullPointerException.
     */
    private Boolean isSecondary;
    private BottomNavigationView bottomNavigationView;
    private List<SliderHomeDTO> sliders;

    public ImageSliderAdapter(Context context, List<String> imageUrls, ViewPager viewPager, LinearLayout dotsLayout, BottomNavigationView bottomNavigationView, List<SliderHomeDTO> sliders) {
        this.mContext = context;
        this.mImageUrls = imageUrls;
        this.mViewPager = viewPager;
        this.mDotsLayout = dotsLayout;
        this.mDotCount = mImageUrls.size();
        this.mDots = new ImageView[mDotCount];
        this.mHandler = new Handler(Looper.getMainLooper());
        // Each run schedules itself again 3000 ms later, so once posted it keeps repeating until
        // stopSlider removes it.
        this.mRunnable = new Runnable() {
            public void run() {
                mHandler.postDelayed(this, 3000);
            }
        };
        this.isSecondary = false;
        this.bottomNavigationView = bottomNavigationView;
        this.sliders = sliders;
    }

    /**
     * Delegates to the other constructor, then overrides the default isSecondary of false.
     */
    public ImageSliderAdapter(Context context, List<String> imageUrls, ViewPager viewPager, LinearLayout dotsLayout, Boolean isSecondary, BottomNavigationView bottomNavigationView, List<SliderHomeDTO> sliders) {
        this(context, imageUrls, viewPager, dotsLayout, bottomNavigationView, sliders);
        this.isSecondary = isSecondary;
    }

    @Override
    public int getCount() {
        return mImageUrls.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // View does not override equals, so this is an identity check against the view returned by
        // instantiateItem.
        return view.equals(object);
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view;
        ImageView imageView;
        String imageUrl;
        if (isSecondary) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_banner_home, container, false);

            imageView = view.findViewById(R.id.imageViewBanner);
            imageUrl = mImageUrls.get(position);
            Glide.with(mContext).load(imageUrl).into(imageView);
            container.addView(view);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // sliders is indexed by the same position as mImageUrls, so it needs at least
                    // as many entries. "ecommerce" and "promos" are fixed keys, and any other
                    // value is opened as a URI.
                    String url = sliders.get(position).getContentUrl();
                    if ("ecommerce".equals(url)) {
                        PickUpLocalFragment fragmentPickUp = new PickUpLocalFragment();

                        // The cast requires mContext to be a FragmentActivity whose layout has
                        // fragment_container. addToBackStack lets Back return to the previous
                        // fragment.
                        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, fragmentPickUp);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    } else if ("promos".equals(url)) {
                        CuponesFragment cuponesFragment = new CuponesFragment();

                        FragmentManager fragmentManager = ((FragmentActivity) mContext).getSupportFragmentManager();
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.replace(R.id.fragment_container, cuponesFragment);
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();

                        // Only the coupons branch moves the bottom navigation selection to match
                        // the fragment it shows.
                        bottomNavigationView.setSelectedItemId(R.id.fragment_cupones);
                    } else {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        mContext.startActivity(intent);
                    }
                }
            });
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home, container, false);

            imageView = view.findViewById(R.id.homeitem_imageurl);

            int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
            // Height is 0.5958 times the screen width, truncated by the int cast: a
            // 1080-pixel-wide screen gives 643 pixels. The params are changed before the view is
            // attached, so the first layout uses them.
            int desiredHeight = (int) (screenWidth * 0.5958);

            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            layoutParams.height = desiredHeight;
            imageUrl = mImageUrls.get(position);
            // centerCrop fills the resized box and crops whatever overflows.
            Glide.with(mContext).load(imageUrl).centerCrop().into(imageView);

            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    public void setupSlider() {
        mViewPager.setAdapter(this);
        addDotsIndicator();
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                updateDots(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The first run comes 3000 ms after setup.
        mHandler.postDelayed(mRunnable, 3000);
    }

    private void updateDots(int selectedPosition) {
        for (int i = 0; i < mDotCount; i++) {
            // Exactly one dot is selected, provided selectedPosition is below mDotCount.
            mDots[i].setSelected(i == selectedPosition);
        }
    }

    private void addDotsIndicator() {
        // With a null context no dots are created and the mDots entries stay null.
        if (mContext != null) {
            for (int i = 0; i < mDotCount; i++) {
                mDots[i] = new ImageView(mContext);
                mDots[i].setImageResource(R.drawable.dot_selector);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                );
                // These margins are in pixels, not dp.
                params.setMargins(8, 0, 8, 0);
                mDotsLayout.addView(mDots[i], params);
            }
            // Marks the dot for page 0 as the starting selection; the guard avoids indexing an
            // empty array.
            if (mDotCount > 0) {
                mDots[0].setSelected(true);
            }
        }
    }

    public void stopSlider() {
        // Because the runnable schedules itself again, this is the only way to end the loop, and
        // it should be called when the slider goes away.
        mHandler.removeCallbacks(mRunnable);
    }
}
