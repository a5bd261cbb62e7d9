/*
 * Supplies the main screen's two pages to a ViewPager2: position 0 gets the images fragment and
 * any other position the videos fragment. Both fragments are made once in the constructor, and the
 * same instances are returned on each createFragment call. Other screens reach them through the
 * getters, as the image slider does to refresh the images grid.
 */
package com.galvoro.statusapp;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.galvoro.statusapp.images.ImagesFragment;
import com.galvoro.statusapp.images.VideosFragment;

import org.jetbrains.annotations.NotNull;

public final class MainPagerAdapter extends FragmentStateAdapter {
    @NotNull
    private final ImagesFragment imagesFragment;
    @NotNull
    private final VideosFragment videosFragment;

    public int getItemCount() {
        return 2;
    }

    @NotNull
    public Fragment createFragment(int position) {
        Fragment fragment = position != 0 ? this.videosFragment : imagesFragment; //Fragment To Load
        return fragment;
    }

    @NotNull
    public final ImagesFragment getImagesFragment() {
        return this.imagesFragment;
    }

    @NotNull
    public final VideosFragment getVideosFragment() {
        return this.videosFragment;
    }
    public MainPagerAdapter(@NotNull Context context) {
        // The context must be a FragmentActivity; any other Context fails this cast with
        // ClassCastException.
        super((FragmentActivity)context);
            this.imagesFragment = new ImagesFragment();
            this.videosFragment = new VideosFragment();
    }
}
