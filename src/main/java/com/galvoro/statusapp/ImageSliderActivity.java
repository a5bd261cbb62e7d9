/*
 * Full-screen pager over the image list shared through StatusFiles, with buttons to save, share
 * and delete the current page and a side menu that can be dragged or tapped open and shut. The
 * pager adapter reads the shared list on every call, so after StatusFiles.reloadCollections a
 * notifyDataSetChanged is enough to redraw. A page callback keeps the save button in step with the
 * selected item's new flag. Tapping a photo hides or restores the back button and side menu. Views
 * are fetched through findCachedView, which keeps one lookup per id.
 */
package com.galvoro.statusapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.github.chrisbanes.photoview.PhotoView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import org.jetbrains.annotations.Nullable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Shows Images After Opening from a List View
 * Full Screen Images
 */
@SuppressWarnings("ALL")
public final class ImageSliderActivity extends AppCompatActivity {
    /**
     * True while the side menu is shown at translation 0. animateSideMenu sets it as soon as an
     * animation starts, and the touch handler and photo taps read it to pick their targets.
     */
    private boolean sideMenuOpen;
    /**
     * Request code passed with the share chooser and matched in onActivityResult; nothing assigns
     * it, so it holds 0.
     */
    private int shareRequestCode;

    /**
     * Slides the menu to settingsTranslation over 175 ms; callers pass 0 to open and the full
     * offset to close. It turns the toggle button to 180 degrees when opening or 0 when closing,
     * skipping the rotation if already there. sideMenuOpen changes at once, before the slide ends.
     */
    private void animateSideMenu(boolean open, float settingsTranslation) {
        // Animates or Moves Side Menu
        ((FrameLayout) findCachedView(R.id.image_slider_side_menu_layout)).animate().setDuration(175).translationX(settingsTranslation).start();
        ImageButton imageButton = (ImageButton) findCachedView(R.id.image_slider_side_menu_but); //use fresh reference
        //check rotation
        float rot = imageButton.getRotation();
        if (open){
            //expand menu
            if (rot != 180.0f) {
                findCachedView(R.id.image_slider_side_menu_but).animate().setDuration(175).rotation(180).start();
            }
        } else {
            //collapse menu
            if (rot != 0.0f) {
                findCachedView(R.id.image_slider_side_menu_but).animate().setDuration(175).rotation(0).start();
            }
        }
        sideMenuOpen = open;
    }

    /**
     * Map from boxed view ids to views, built lazily by findCachedView and kept for the life of
     * the activity.
     */
    private HashMap viewCache;

    // Looks up a view by id and caches it for later lookups
    @Nullable
    public View findCachedView(int id) {
        // On a miss, findViewById is called and the result stored. A null result is stored too but
        // reads as a miss next time, so the lookup is retried. Hits return the same object, so
        // this only suits views that stay in the content view set in onCreate.
        if(this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View)this.viewCache.get(id);
        if(view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }

        return view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result with the share request code reloads the shared collections, whatever
        // resultCode says; data is not read.
        if (requestCode == shareRequestCode) {
            StatusFiles.reloadCollections();
        }
    }

    @Override
    public void onBackPressed() {
        // super runs first and finishes the activity by default; the interstitial is then shown
        // only if StatusFiles reports one ready.
        super.onBackPressed();
        StatusFiles.showInterstitialIfReady();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_slider);


        final ImagePagerAdapter pagerAdapter = new ImagePagerAdapter();

        ViewPager2 pager = (ViewPager2) findCachedView(R.id.viewpager);
        pager.setAdapter(pagerAdapter);

        // The launching intent must carry extras whose int "position" indexes the shared list.
        // With no extras, getExtras returns null and this throws; a missing key reads as 0.
        int startPosition = getIntent().getExtras().getInt("position");
        // false jumps straight to the page without a scroll animation, before the page callback is
        // registered.
        pager.setCurrentItem(startPosition, false);

        // The save button starts hidden for an item not marked new.
        if (!StatusFiles.getAllImages().getItems().get(startPosition).isNew()) {
            ImageButton saveButton = (ImageButton) findCachedView(R.id.savebut); //use fresh variable
            saveButton.setVisibility(ImageButton.GONE);
        }


        ProgressBar progressBar = (ProgressBar) findCachedView(R.id.image_slider_pb);
        progressBar.setVisibility(ProgressBar.GONE);

        // Keeps the save button in step with each newly selected page: shown for new items,
        // hidden otherwise. The position indexes the shared list; once the list is empty, as after
        // deleting the only image, the pager still reports page 0 and nothing is done.
        final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (StatusFiles.getAllImages().getItems().isEmpty()) return;
                if (StatusFiles.getAllImages().getItems().get(position).isNew()) {
                    ImageButton saveButton = (ImageButton) findCachedView(R.id.savebut); //use fresh variable
                    saveButton.setVisibility(ImageButton.VISIBLE);
                } else {
                    ImageButton saveButton = (ImageButton) findCachedView(R.id.savebut); //use fresh variable
                    saveButton.setVisibility(ImageButton.GONE);
                }
            }
        };
        pager.registerOnPageChangeCallback(pageChangeCallback);


        ImageButton backBut = (ImageButton) findCachedView(R.id.backbut);
        backBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through onBackPressed so this button also gets the interstitial check.
                onBackPressed();
            }
        });

        ImageButton saveBut = (ImageButton) findCachedView(R.id.savebut);
        saveBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the current page's file, then reloads so the new flags are fresh before
                // the pager and the images grid redraw.
                ArrayList<ImageItem> imageItems = StatusFiles.getAllImages().getItems();
                StatusFiles.saveImageCopy(imageItems.get(pager.getCurrentItem()).getFile());
                StatusFiles.reloadCollections();
                pagerAdapter.notifyDataSetChanged();
                // The images grid lives in the main pager's images fragment. If that fragment has
                // no view yet, getView returns null, and the exception this causes is only
                // printed.
                try {
                    ((RecyclerView) StatusFiles.getPagerFragmentAdapter().getImagesFragment().getView().findViewById(R.id.imagesgv)).getAdapter().notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ImageButton shareBut = (ImageButton) findCachedView(R.id.sharebut);
        shareBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Share Code

                ArrayList<ImageItem> imageItems = StatusFiles.getAllImages().getItems();
                String path = imageItems.get(pager.getCurrentItem()).getFile();
                // The authority must match a FileProvider declared in the manifest, and the file
                // must lie under a path that provider exposes, or getUriForFile throws
                // IllegalArgumentException.
                Uri uri = FileProvider.getUriForFile(ImageSliderActivity.this,
                        "com.galvoro.statusapp.fileprovider",
                        new File(path));


                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // Started for a result so that coming back from the chooser reaches
                // onActivityResult and reloads the collections.
                startActivityForResult(Intent.createChooser(shareIntent, "Share with"), shareRequestCode);
            }
        });

        ImageButton deleteBut = (ImageButton) findCachedView(R.id.deletebut);
        deleteBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete Code
                AlertDialog.Builder confirmDelete = new AlertDialog.Builder(ImageSliderActivity.this, R.style.DialogTheme);
                confirmDelete.setTitle("Delete Image!!");
                confirmDelete.setMessage(getString(R.string.image_delete_confirm));
                confirmDelete.setIcon(R.drawable.trash);
                confirmDelete.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ArrayList<ImageItem> imageItems = StatusFiles.getAllImages().getItems();
                        int position = pager.getCurrentItem();

                        // Removes the file at the current page's index in the shared list. The
                        // reload below finds it gone, also when it was the last image, and puts a
                        // new list in place before the entry is dropped from this one.
                        new File(imageItems.get(position).getFile()).delete();

                        // Dialog clicks already run on the UI thread, where runOnUiThread runs the
                        // toast at once rather than posting it.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(ImageSliderActivity.this, getString(R.string.successfully_deleted), Toast.LENGTH_SHORT).show();
                            }
                        });

                        pagerAdapter.notifyDataSetChanged();

                        StatusFiles.reloadCollections();
                        imageItems.remove(position);
                        // The pager stays on this index, which now shows another image. Past the
                        // end, the pager picks a page itself and calls back.
                        if (position < StatusFiles.getAllImages().getItems().size())
                            pageChangeCallback.onPageSelected(position);
                        // With no image left the slider closes, as back would.
                        if (StatusFiles.getAllImages().getItems().isEmpty()) onBackPressed();
                    }
                });
                // The negative button cancels through the shared listener, leaving files and lists
                // untouched.
                confirmDelete.setNegativeButton(getString(R.string.cancel), CancelClickListener.INSTANCE);
                confirmDelete.create().show();
            }
        });

        ImageButton sideMenuBut = (ImageButton) findCachedView(R.id.image_slider_side_menu_but);
        // Drags, snaps or toggles the side menu. Returning true consumes every event, so the
        // button gets no click callbacks.
        sideMenuBut.setOnTouchListener(new View.OnTouchListener() {
            // x of the ACTION_DOWN, relative to the button, kept for the rest of that gesture.
            private float downX;

            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Closed offset of the menu: 170 dp in pixels, e.g. 340 px at density 2.
                // Translation 0 is open and this value is closed.
                float settingsTranslation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 170,
                        getResources().getDisplayMetrics());
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = motionEvent.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // getX is relative to the button, which moves with the menu, so each move
                        // adds how far the finger is from where it went down on the button.
                        float newX = motionEvent.getX() - downX;
                        // A button rotated 180 degrees reports x in its own mirrored coordinates,
                        // so the delta is negated to keep it in screen direction.
                        if (v.getRotation() == 180.0f) {
                            newX = -newX; //invert
                        }
                        FrameLayout settingsLayout = (FrameLayout) findCachedView(R.id.image_slider_side_menu_layout); //fresh reference
                        settingsLayout.setTranslationX(settingsLayout.getTranslationX() + newX);
                        // The sum is clamped to 0 (open) through settingsTranslation (closed).
                        // With 340 px, a sum of 360 becomes 340 and -15 becomes 0.
                        if (settingsLayout.getTranslationX() < 0) {
                            settingsLayout.setTranslationX(0);
                        }
                        if (settingsLayout.getTranslationX() > settingsTranslation) {
                            settingsLayout.setTranslationX(settingsTranslation);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // Release x, relative to the button, picks the outcome. Below 10 px or
                        // above 100 px, the menu snaps by its current translation; from 10 to 100
                        // px, it simply toggles.
                        float currentX = motionEvent.getX();
                        if (Math.abs(currentX) < 10 || Math.abs(currentX) > 100) {
                            if (sideMenuOpen) {
                                FrameLayout sLayout = (FrameLayout) findCachedView(R.id.image_slider_side_menu_layout);
                                // Snapping compares against half the offset. With 340 px, a menu
                                // dragged to 200 px closes because 200 > 170, and one at 120 px
                                // opens; this holds whichever state it started in, except at
                                // exactly 170.
                                if (sLayout.getTranslationX() > settingsTranslation / 2) {
                                    animateSideMenu(false, settingsTranslation);
                                    return true;
                                } else {
                                    animateSideMenu(true, 0);
                                    return true;
                                }
                            } else {
                                FrameLayout sLayout = (FrameLayout) findCachedView(R.id.image_slider_side_menu_layout);
                                if (sLayout.getTranslationX() < settingsTranslation / 2) {
                                    animateSideMenu(true, 0);
                                    return true;
                                } else {
                                    animateSideMenu(false, settingsTranslation);
                                    return true;
                                }
                            }
                        } else {
                            // Toggle: an open menu animates to settingsTranslation and closes, and
                            // a closed one animates to 0 and opens.
                            animateSideMenu(!sideMenuOpen, sideMenuOpen ? settingsTranslation : 0);
                            return true;
                        }
                }
                // Down, move and any other action also return true, so the rest of the gesture
                // keeps coming to this listener.
                return true;

            }
        });

        AdRequest bannerRequest = new AdRequest.Builder().build();
        AdView bannerAdView = (AdView) findCachedView(R.id.BannerAdView);
        bannerAdView.loadAd(bannerRequest);
    }


    /**
     * Holds one full-screen page. Its PhotoView is found once at creation, so binding does not
     * search the layout again.
     */
    public static final class ImageViewHolder extends RecyclerView.ViewHolder {
        private View v;
        private PhotoView photoView;

        public final PhotoView getPhotoView() {
            return photoView;
        }

        public ImageViewHolder(View v) {
            //Constructor for Individual Image
            // Container for Views to Load Images
            super(v); //Initialize View
            this.v = v;
            photoView = v.findViewById(R.id.imageview);
        }
    }

    /**
     * Pages come straight from the shared image list: getItemCount and onBindViewHolder read it on
     * each call, so counts and contents follow the list after a notifyDataSetChanged.
     */
    public final class ImagePagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * Last position bound, which follows binding order rather than the pager's current item.
         */
        private int currentPosition;

        public final int getCurrentPosition() {
            return currentPosition;
        }

        @Override
        public int getItemCount() {
            return StatusFiles.getAllImages().getItems().size(); //Return Length of the List of Images
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            //Bind the data; Images and View
            currentPosition = position; // Set Current Position
            //Bind Views in the Bellow Code;

            RequestBuilder<Drawable> requestBuilder = Glide.with(ImageSliderActivity.this).load(StatusFiles.getAllImages().getItems().get(position).getFile());

            ImageViewHolder theHolder = (ImageViewHolder) holder; //Current Individual Holder of Views
            PhotoView photoView = theHolder.getPhotoView();
            // Glide loads the file path into the PhotoView asynchronously, with the request tied
            // to this activity's lifecycle.
            requestBuilder.into(photoView); //Load : Bind Data
            // A tap toggles the overlay controls; translationY 0 on the back button means they are
            // currently shown.
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Image Clicked

                    float backTranslation;
                    float sideMenuTranslation;
                    ImageButton backBut = (ImageButton) findCachedView(R.id.backbut);
                    // Hide: the back button moves up 60 dp and the menu out to 280 dp, past the
                    // 170 dp closed offset, over 75 ms. At density 2 that is -120 px and 560 px.
                    if (backBut.getTranslationY() == 0) {

                        backTranslation = -60;
                        backTranslation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, backTranslation,
                                getResources().getDisplayMetrics());

                        findCachedView(R.id.backbut).animate().setDuration(75).translationY(backTranslation).start();
                        sideMenuTranslation = 280;
                        sideMenuTranslation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMenuTranslation,
                                getResources().getDisplayMetrics());
                        findCachedView(R.id.image_slider_side_menu_layout).animate().setDuration(75).translationX(sideMenuTranslation).start();
                    } else {
                        // Show: the back button returns to 0 and the menu goes back to the place
                        // matching sideMenuOpen, 0 when open or 170 dp when closed.
                        findCachedView(R.id.backbut).animate().setDuration(75).translationY(0).start();
                        if (sideMenuOpen) {
                            sideMenuTranslation = 0;
                            sideMenuTranslation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMenuTranslation,
                                    getResources().getDisplayMetrics());
                            findCachedView(R.id.image_slider_side_menu_layout).animate().setDuration(75).translationX(sideMenuTranslation).start();
                        } else {
                            sideMenuTranslation = 170;
                            sideMenuTranslation = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sideMenuTranslation,
                                    getResources().getDisplayMetrics());
                            findCachedView(R.id.image_slider_side_menu_layout).animate().setDuration(75).translationX(sideMenuTranslation).start();
                        }

                    }
                }
            });
        }


        /**
         * Inflates each page against the parent so the layout's own params apply, without
         * attaching it, since the pager's RecyclerView attaches the view itself.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //Create and initialize the views for each Individual Image
            View v = getLayoutInflater().inflate(R.layout.fullscreen_image_viewer, parent, false); //Inflate View/ParentLayout

            return new ImageViewHolder(v);
        }
    }
}
