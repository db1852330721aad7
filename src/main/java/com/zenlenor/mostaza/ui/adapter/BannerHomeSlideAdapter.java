/*
 * Pages a list of home-screen banners in a ViewPager, with one inflated banner view per slide and
 * its image loaded by Glide. Each page's view is also the key the pager tracks, so
 * instantiateItem, isViewFromObject and destroyItem all work on that same View. A tap on a slide
 * routes on its content value. Two keywords swap a fragment into the activity's
 * fragment_container, and any other value is opened as a URI.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.SliderHomeDTO;
import com.zenlenor.mostaza.ui.fragment.CuponesFragment;
import com.zenlenor.mostaza.ui.fragment.PickUpLocalFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.util.List;

public class BannerHomeSlideAdapter extends PagerAdapter {
    private List<SliderHomeDTO> sliders;
    /**
     * Both in-app routes cast this to FragmentActivity to reach the support fragment manager, so
     * the adapter must be built with such an activity.
     */
    private Context context;
    private BottomNavigationView bottomNavigationView;

    public BannerHomeSlideAdapter(Context context, List<SliderHomeDTO> sliders, BottomNavigationView bottomNavigationView) {
        this.context = context;
        this.sliders = sliders;
        this.bottomNavigationView = bottomNavigationView;
    }

    @Override
    public int getCount() {
        return sliders.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page view itself, so an identity check is enough to
        // match a page to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_banner_home, container, false);

        ImageView imageView = view.findViewById(R.id.imageViewBanner);
        SliderHomeDTO slider = sliders.get(position);

        Glide.with(context)
                .load(slider.getImageUrl())
                .into(imageView);

        // The view was inflated without attaching it to the container. It must be added here, or
        // the page would not be shown.
        container.addView(view);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String contentUrl = slider.getContentUrl();
                // "ecommerce" opens PickUpLocalFragment and "promos" opens CuponesFragment. Both
                // replace the container's content and go on the back stack, so Back returns to the
                // previous fragment.
                if ("ecommerce".equals(contentUrl)) {
                    PickUpLocalFragment pickUpLocalFragment = new PickUpLocalFragment();
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, pickUpLocalFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                } else if ("promos".equals(contentUrl)) {
                    CuponesFragment cuponesFragment = new CuponesFragment();
                    FragmentManager fragmentManager = ((FragmentActivity) context).getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragment_container, cuponesFragment);
                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    // Only the promos route also selects the coupons tab, which keeps the bottom
                    // bar in line with the fragment now shown.
                    bottomNavigationView.setSelectedItemId(R.id.fragment_cupones);
                } else {
                    // Any other value, such as a full web address, is parsed as a URI and handed
                    // to whatever app handles ACTION_VIEW for it.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(contentUrl));
                    context.startActivity(browserIntent);
                }
            }
        });

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem, so removing it undoes the earlier
        // addView.
        container.removeView((View) object);
    }
}
