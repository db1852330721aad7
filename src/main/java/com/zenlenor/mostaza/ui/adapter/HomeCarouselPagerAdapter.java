/*
 * Builds ViewPager pages from a list of HomeItemDTO. Each page shows a bundled drawable or a
 * remote image, can play a video behind a play button, and, when it has no video, opens its
 * content URL in another app on tap. A page is inflated once per position and kept in
 * viewsListCache, so coming back to it re-attaches the same view tree with its listeners and
 * playback state. The shared mCurrent* fields track the page whose play button was tapped last.
 * stopVideo resets that page, mustPlayVideo starts a cached page's video by simulating a play tap,
 * and a finished video clears the tracking and calls VideoCallback.onFinish.
 */
package com.zenlenor.mostaza.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.zenlenor.mostaza.R;
import com.zenlenor.mostaza.dto.HomeItemDTO;

import java.util.HashMap;
import java.util.List;

public class HomeCarouselPagerAdapter extends PagerAdapter {
    private Context                     context;
    private List<HomeItemDTO>           homeItemList;
    /**
     * Keyed by page position. Entries are only ever added: destroyItem detaches a view from the
     * container but leaves it here to be re-added.
     */
    private HashMap<Integer, ViewGroup> viewsListCache;
    private VideoCallback               videoCallback;
    /**
     * Set to true by a play tap and set back to false only when playback completes.
     */
    private boolean                     isPlayingVideo = false;
    private boolean                     isActiveAgain = false;
    /**
     * These hold the views of the page whose video was started last, so stopVideo can reset that
     * page from outside the pager.
     */
    private VideoView                   mCurrentVideoView;
    private ImageView                   mCurrentPlay, mCurrentImageView;
    private View                        mCurrentProgress;

    public interface VideoCallback {
        void onFinish();
    }

    public HomeCarouselPagerAdapter(Context context, List<HomeItemDTO> homeItemList, VideoCallback videoPlayerManager) {
        this.context = context;
        this.homeItemList = homeItemList;
        this.viewsListCache = new HashMap<>();
        this.videoCallback = videoPlayerManager;
    }

    @Override
    public int getCount() {
        return homeItemList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(@NonNull final ViewGroup container, int position) {
        ViewGroup view;
        // A cache hit skips all setup and reuses the view with the listeners it already has.
        if (!viewsListCache.containsKey(position)) {
            final HomeItemDTO homeItemDTO = homeItemList.get(position);

            view = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.item_home, container, false);

            // The tap listener is registered only when there is a content URL, and the handler
            // acts only when the item has no video, so taps on video pages do nothing here.
            if(homeItemDTO.getContentUrl() != null) {

                final HomeCarouselPagerAdapter weakSelf = this;

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (homeItemDTO.getVideoUrl() == null || homeItemDTO.getVideoUrl().isEmpty()) {
                            // Any failure to start the activity, such as no app that can handle
                            // the URI, is caught and ignored, so the tap has no effect.
                            try {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse( homeItemDTO.getContentUrl()));
                                weakSelf.context.startActivity(intent);
                            } catch (Exception e) {}
                        }
                    }
                });
            }

            final ImageView imageView = view.findViewById(R.id.homeitem_imageurl);
            // Looks for a bundled drawable named "h" followed by the item id; for id 7 that is h7.
            // getIdentifier returns 0 when there is none, and then image1Url is loaded instead. A
            // bundled drawable always wins over the remote image.
            int id = context.getResources().getIdentifier("h" + homeItemDTO.getId(), "drawable", context.getPackageName());

            if (id != 0) {
                imageView.setImageDrawable(ContextCompat.getDrawable(context, id));
            } else if (homeItemDTO.getImage1Url() != null) {

                RequestOptions options = new RequestOptions();
                options.placeholder(R.drawable.beneficios_vacio);

                // fitCenter keeps the whole image visible, and the memory cache is skipped; the
                // result is kept in the page cache, so each position loads once.
                Glide.with(context).load(homeItemDTO.getImage1Url()).apply(options.fitCenter().diskCacheStrategy(DiskCacheStrategy.AUTOMATIC).skipMemoryCache(true)).into(imageView);
            }
            imageView.setVisibility(View.VISIBLE);

            final VideoView mVideoView = view.findViewById(R.id.mVideoView);
            // The video, play button and progress indicator start hidden; only a non-empty video
            // URL brings the play button back.
            mVideoView.setVisibility(View.GONE);

            final ImageView mPlay = view.findViewById(R.id.mPlay);
            mPlay.setVisibility(View.GONE);

            final View mProgress = view.findViewById(R.id.mProgress);
            mProgress.setVisibility(View.GONE);

            if(homeItemDTO.getVideoUrl() != null && !homeItemDTO.getVideoUrl().isEmpty()) {

                mPlay.setVisibility(View.VISIBLE);
                // This sets the source without starting playback; playback begins only from the
                // play listener.
                mVideoView.setVideoPath(homeItemDTO.getVideoUrl());

            }

            mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    // Restores the poster image and play button and clears the tracked views, so a
                    // later stopVideo call does nothing. Then it notifies videoCallback, which
                    // must be non-null once any video can complete.
                    isActiveAgain = false;
                    mCurrentVideoView = null;
                    mCurrentPlay = null;
                    mCurrentImageView = null;
                    imageView.setVisibility(View.VISIBLE);
                    mPlay.setVisibility(View.VISIBLE);
                    isPlayingVideo = false;
                    videoCallback.onFinish();
                }
            });

            mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(MediaPlayer mediaPlayer, int i, int i1) {
                    // Hide the progress once rendering starts or buffering ends
                    if (i == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        mProgress.setVisibility(View.GONE);
                        return true;
                    }
                    if (i == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        mProgress.setVisibility(View.GONE);
                        return true;
                    }
                    // Other info codes return false, so the player's default handling applies.
                    return false;
                }
            });

            mPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Records this page as the current one before playback starts, so stopVideo
                    // and completion act on it.
                    mCurrentVideoView = mVideoView;
                    mCurrentPlay = mPlay;
                    mCurrentImageView = imageView;
                    mCurrentProgress = mProgress;
                    isPlayingVideo = true;
                    isActiveAgain = true;

                    mPlay.setVisibility(View.GONE);
                    imageView.setVisibility(View.GONE);
                    mVideoView.setVisibility(View.VISIBLE);
                    // The progress indicator stays visible until onInfo reports the first rendered
                    // frame or the end of buffering.
                    mProgress.setVisibility(View.VISIBLE);
                    mVideoView.start();
                }
            });

            viewsListCache.put(position, view);
        } else {
            view = viewsListCache.get(position);
        }

        // The returned view is also the page key that isViewFromObject compares by identity.
        container.addView(view);

        return view;
    }

    public boolean isPlayingVideo() {
        return isPlayingVideo;
    }

    /**
     * Puts the tracked page back into its poster state. The tracked fields are not cleared, so a
     * repeat call does the same work again.
     */
    public void stopVideo() {
        if(mCurrentVideoView != null) {

            mCurrentVideoView.stopPlayback();
            mCurrentVideoView.setVisibility(View.GONE);
            mCurrentPlay.setVisibility(View.VISIBLE);
            mCurrentImageView.setVisibility(View.VISIBLE);
            if (mCurrentProgress != null) {
                mCurrentProgress.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Does nothing when the list is empty, the position is past the end, the item has no video, or
     * the page has not been instantiated yet. Otherwise performClick runs the same play listener
     * as a real tap.
     */
    public void mustPlayVideo(int position) {
        if(homeItemList != null && !homeItemList.isEmpty()) {
            if(position < homeItemList.size()) {
                HomeItemDTO homeItemDTO = homeItemList.get(position);
                if(homeItemDTO.getVideoUrl() != null && !homeItemDTO.getVideoUrl().isEmpty()) {
                    ViewGroup page = viewsListCache.get(position);
                    if (page != null) {
                        page.findViewById(R.id.mPlay).performClick();
                    }
                }
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The view is detached but stays in viewsListCache for reuse.
        container.removeView((View) object);
    }
}
