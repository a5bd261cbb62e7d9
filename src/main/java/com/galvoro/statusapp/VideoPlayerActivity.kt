/*
 * Plays the videos in StatusFiles.allVideos in a full-screen player, starting at the index passed
 * in the "position" extra. One local position variable in onCreate is captured by all the
 * listeners: prev, next and delete move it, and save, share, completion and the prepared listener
 * act on the entry it points to. Most playback changes go through programmatic taps on the
 * play/pause button, so the icon update, the ad request on pause and hiding the ad panel on play
 * happen in one place. onPause and onResume also go through that button. A handler loop copies the
 * playback position into the seek bar, and user drags on the bar seek the video. Overlay bars and
 * the side menu move by translation animations.
 */
package com.galvoro.statusapp

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.graphics.PorterDuff
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.View.OnClickListener
import android.view.View.OnTouchListener
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast
import android.widget.VideoView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import kotlin.math.abs

class VideoPlayerActivity : AppCompatActivity() {
    private lateinit var videoPlayerAdLoader: AdLoader
    private var adShown = false
    /**
     * True after animateSideMenu has opened the menu (translationX 0) and false after it has
     * closed it. The video tap handler reads it to decide where to bring the menu back, and the
     * touch handler reads it for tap toggling and snapping. Dragging alone never changes it.
     */
    private var sideMenuOpen = false
    /**
     * Set in onPause from the VideoView's playing state and read in onResume to decide whether to
     * restart playback. It is false until the first pause, so the first onResume after onCreate
     * leaves playback as onCreate started it.
     */
    private var wasPlaying = false
    /**
     * Playback offset in milliseconds, captured in onPause after pausing; onResume seeks back to
     * it. It starts at 0, so the first onResume seeks to the start.
     */
    private var savedPosition = 0
    // Runs the progress updates; onDestroy removes them.
    private val handler = Handler()

    /**
     * Builds the label shown in vpnametv. Callers pass saved = !isNew. Entries not marked new show
     * SAV_ plus formatTimestamp of the file's last-modified time, which is SAV_ followed by eight
     * date digits, an underscore and six time digits. New entries show the file name with its last
     * extension dropped, so clip.mp4 becomes clip. A missing file has lastModified 0, so its label
     * is the epoch in the device time zone.
     */
    fun getDisplayName(videoPath: String, saved: Boolean): String {
        val videoFile = File(videoPath)
        return if (saved) {
            "SAV_" + formatTimestamp(videoFile.lastModified())
        } else {
            videoFile.nameWithoutExtension
        }
    }

    /**
     * Request code for the share chooser; onActivityResult reloads the videos only when a result
     * comes back with this code.
     */
    private var shareRequestCode = 0
    /**
     * Binds one native ad into a freshly inflated ad layout. It first registers every asset view
     * by id, then either hides or fills each asset's view, and only then assigns nativeAd, since
     * the SDK uses the registered views when the ad is attached. Hidden views are never made
     * visible again here; this holds because the ad callback inflates a new layout for every ad.
     * The casts assume the layout uses TextView, Button, ImageView and RatingBar for these ids;
     * any other type throws ClassCastException.
     */
    private fun populateAdView(nativeAd: UnifiedNativeAd, adView: UnifiedNativeAdView) {
        adView.mediaView =
            adView.findViewById(R.id.video_player_ad_unified_ad_media)
        adView.headlineView =
            adView.findViewById(R.id.video_player_ad_unified_ad_headline)
        adView.bodyView =
            adView.findViewById(R.id.video_player_ad_unified_ad_body)
        adView.callToActionView =
            adView.findViewById(R.id.video_player_ad_unified_ad_call_to_action)
        adView.iconView = adView.findViewById(R.id.video_player_ad_unified_ad_icon)
        adView.priceView = adView.findViewById(R.id.video_player_ad_unified_ad_price)
        adView.starRatingView =
            adView.findViewById(R.id.video_player_ad_unified_ad_stars)
        adView.storeView = adView.findViewById(R.id.video_player_ad_unified_ad_store)
        adView.advertiserView =
            adView.findViewById(R.id.video_player_ad_unified_ad_advertiser)

        // These assets aren't guaranteed to be in every UnifiedNativeAd, so it's important to
        // check before trying to display them.
        if (nativeAd.headline == null) {
            adView.headlineView.visibility = View.GONE
        } else {
            (adView.headlineView as TextView).text = nativeAd.headline
        }

        if (nativeAd.body == null) {
            adView.bodyView.visibility = View.GONE
        } else {
            (adView.bodyView as TextView).text = nativeAd.body
        }

        // Media is handed to the MediaView through setMediaContent rather than set as text; with
        // no media content the whole media area is hidden.
        if (nativeAd.mediaContent == null) {
            adView.mediaView.visibility = View.GONE
        } else {
            adView.mediaView.setMediaContent(nativeAd.mediaContent)
        }

        if (nativeAd.callToAction == null) {
            adView.callToActionView.visibility = View.GONE
        } else {
            (adView.callToActionView as Button).text = nativeAd.callToAction
        }

        if (nativeAd.price == null) {
            adView.priceView.visibility = View.GONE
        } else {
            (adView.priceView as TextView).text = nativeAd.price
        }

        if (nativeAd.store == null) {
            adView.storeView.visibility = View.GONE
        } else {
            (adView.storeView as TextView).text = nativeAd.store
        }

        if (nativeAd.advertiser == null) {
            adView.advertiserView.visibility = View.GONE
        } else {
            (adView.advertiserView as TextView).text = nativeAd.advertiser
        }

        // The icon is an image asset, so its drawable is placed in the ImageView.
        if (nativeAd.icon == null) {
            adView.iconView.visibility = View.GONE
        } else {
            (adView.iconView as ImageView).setImageDrawable(nativeAd.icon.drawable)
        }

        // starRating is a Double and RatingBar.rating is a Float, hence the conversion.
        if (nativeAd.starRating == null) {
            adView.starRatingView.visibility = View.GONE
        } else {
            (adView.starRatingView as RatingBar).rating = nativeAd.starRating.toFloat()
        }

        // Assign native ad object to the native view.
        adView.nativeAd = nativeAd
    }

    /**
     * Animates the side menu's horizontal offset to targetX over 175 ms. It turns the menu button
     * to 180 degrees when open or 0 when closed, skipping the button animation if the button
     * already sits there. Callers pair open = true with 0 and open = false with sideMenuWidth, so
     * an offset of 0 means shown. sideMenuOpen is updated at once, before the animation ends, so a
     * tap arriving mid-animation already sees the new state.
     */
    private fun animateSideMenu(open: Boolean, targetX: Float) {
        val sideMenu = findViewById<FrameLayout>(R.id.video_player_side_menu_layout)
        sideMenu
            .animate()
            .setDuration(175)
            .translationX(targetX)
            .start()
        val slideMenuButton = findViewById<ImageButton>(R.id.video_player_side_menu_but)
        val butRot = slideMenuButton.rotation
        // The touch handler reads this rotation to flip the drag direction, so the button's angle
        // has to track the open state.
        if (open) {
            if (butRot != 180f) {
                findViewById<ImageButton>(R.id.video_player_side_menu_but)
                    .animate()
                    .setDuration(175)
                    .rotation(180f)
                    .start()
            }
        } else {
            if (butRot != 0f) {
                findViewById<ImageButton>(R.id.video_player_side_menu_but)
                    .animate()
                    .setDuration(175)
                    .rotation(0f)
                    .start()
            }
        }
        sideMenuOpen = open
    }

    /**
     * Portrait fills the width and lets the height follow the video; every other orientation fills
     * the height and lets the width follow. Assigning layoutParams back is what requests a new
     * layout; editing the object alone would not.
     */
    private fun adjustLayoutForOrientation(newConfig: Configuration, view: View) {
        val videoParams = view.layoutParams
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            videoParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            videoParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            videoParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
            videoParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        }
        view.layoutParams = videoParams
    }

    /**
     * Formats millis as yyyyMMdd_HHmmss, so labels of equal length sort in time order.
     * SimpleDateFormat uses the device's default locale and time zone, so the same file gets
     * different labels on devices set to different zones. The Calendar only turns millis into a
     * Date, and its locale has no effect on the text.
     */
    fun formatTimestamp(millis: Long): String {
        val dateFormat = SimpleDateFormat("yyyyMMdd_HHmmss")
        val calendar = Calendar.getInstance(Locale("en"))
        calendar.timeInMillis = millis
        return dateFormat.format(calendar.time)
    }

    /**
     * Runs when the share chooser returns. The result code and data are ignored, so the list is
     * reloaded whether the user shared or cancelled.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == shareRequestCode) {
            StatusFiles.reloadVideos()
        }
    }

    /**
     * Re-applies the VideoView sizing when the orientation changes while the activity stays alive;
     * onCreate applies the same rule for the starting orientation.
     */
    public override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val videoView = findViewById<VideoView>(R.id.videoView)
        adjustLayoutForOrientation(newConfig, videoView)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_video_player)

        //REQUEST FULLSCREEN
        this.window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        val extras = intent.extras
        // Index into StatusFiles.allVideos.items, defaulting to 0 when there are no extras. It
        // must be within the list bounds: the next lines index the list without a check, so an
        // empty list or an out-of-range extra throws.
        var position = 0
        if (extras != null) {
            position = extras.getInt("position", 0)
        }

        val videoView: VideoView
        val config = resources.configuration
        videoView = findViewById(R.id.videoView)
        // Sizes the video for the orientation the activity starts in.
        adjustLayoutForOrientation(config, videoView)
        var tv = findViewById<TextView>(R.id.vpnametv)
        tv.text = getDisplayName(StatusFiles.allVideos.items[position].file, !StatusFiles.allVideos.items[position].isNew)

        // Calling start() right after setVideoPath works because VideoView remembers the request
        // and begins playback once the media is prepared.
        findViewById<VideoView>(R.id.videoView).setVideoPath(StatusFiles.allVideos.items[position].file)
        findViewById<VideoView>(R.id.videoView).start()
        // The seek bar max is the duration in milliseconds, so its progress values can be passed
        // straight to seekTo. The save button is shown only when the current entry is marked
        // new.
        findViewById<VideoView>(R.id.videoView).setOnPreparedListener { mediaPlayer ->
            findViewById<SeekBar>(R.id.videosb).max = mediaPlayer.duration
            findViewById<TextView>(R.id.rightdurationtv).text =
                StatusFiles.formatDuration(mediaPlayer.duration.toLong())
            // This listener runs after each setVideoPath, including the ones prev and next make,
            // and reads position when it fires, so it checks the entry that is now loaded.
            if (!StatusFiles.allVideos.items[position].isNew) {
                findViewById<ImageButton>(R.id.video_player_save_but).visibility =
                    View.GONE
            } else {
                findViewById<ImageButton>(R.id.video_player_save_but).visibility =
                    View.VISIBLE
            }
        }
        findViewById<VideoView>(R.id.videoView)
            .setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
                override fun onCompletion(mediaPlayer: MediaPlayer) {
                    // When a video ends, playback moves on by simulating a tap on next; after the
                    // last entry it shows the play icon and leaves the player. With three items,
                    // ending index 1 loads index 2, while ending index 2 closes the activity.
                    if (position != StatusFiles.allVideos.items.size - 1) {
                        findViewById<ImageButton>(R.id.nextbut).performClick()
                    } else {
                        findViewById<ImageButton>(R.id.play_pause_but)
                            .setImageResource(R.drawable.play)
                        onBackPressed()
                    }
                }
            })
        // Steps back one entry, reloads the video, then recolours the arrows. The tint updates
        // also run when position is already 0, so tapping prev at the start only reapplies the
        // same tints.
        findViewById<ImageButton>(R.id.prevbut).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (position > 0) {
                    position--
                    findViewById<ImageButton>(R.id.play_pause_but).performClick()
                    // The play/pause taps around setVideoPath leave the new video playing whatever
                    // the old one was doing. The earlier tap pauses a playing video (and may
                    // request an ad) or starts a paused one. After setVideoPath, isPlaying is
                    // false, so the later tap starts the new video and hides the ad panel.
                    findViewById<VideoView>(R.id.videoView).setVideoPath(StatusFiles.allVideos.items[position].file)
                    findViewById<ImageButton>(R.id.play_pause_but).performClick()
                    var tv = findViewById<TextView>(R.id.vpnametv)
                    // The label is recomputed for the new entry; the prepared listener separately
                    // updates the duration and the save button's visibility.
                    tv.text = getDisplayName(StatusFiles.allVideos.items[position].file, !StatusFiles.allVideos.items[position].isNew)
                    findViewById<ImageButton>(R.id.play_pause_but)
                        .setImageResource(R.drawable.pause)
                }
                // Prev greys out at index 0. A step back never lands on the last entry when there
                // are at least two items, so next turns active whenever the list has more than one
                // item, and grey when it has exactly one.
                if (position == 0) {
                    findViewById<ImageButton>(R.id.prevbut).setColorFilter(
                        ContextCompat.getColor(
                        this@VideoPlayerActivity,
                        R.color.disabled_color
                    ), PorterDuff.Mode.SRC_IN)
                }
                if (StatusFiles.allVideos.items.size > 1) {
                    findViewById<ImageButton>(R.id.nextbut).setColorFilter(
                        ContextCompat.getColor(
                        this@VideoPlayerActivity,
                        R.color.colorAccent
                    ), PorterDuff.Mode.SRC_IN)
                }
                if (StatusFiles.allVideos.items.size == 1) {
                    findViewById<ImageButton>(R.id.nextbut).setColorFilter(
                        ContextCompat.getColor(
                        this@VideoPlayerActivity,
                        R.color.disabled_color
                    ), PorterDuff.Mode.SRC_IN)
                }
            }
        })
        // Mirror of the prev handler: it advances one entry unless already at the end, with the
        // same play/pause taps around setVideoPath. It then greys next at the last index and
        // activates prev when not at index 0. Delete and completion both drive this handler to
        // load the following video.
        findViewById<ImageButton>(R.id.nextbut).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (position < StatusFiles.allVideos.items.size - 1) {
                    position++
                    findViewById<ImageButton>(R.id.play_pause_but).performClick()
                    findViewById<VideoView>(R.id.videoView).setVideoPath(StatusFiles.allVideos.items[position].file)
                    findViewById<ImageButton>(R.id.play_pause_but).performClick()
                    var tv = findViewById<TextView>(R.id.vpnametv)
                    tv.text = getDisplayName(StatusFiles.allVideos.items[position].file, !StatusFiles.allVideos.items[position].isNew)
                    findViewById<ImageButton>(R.id.play_pause_but)
                        .setImageResource(R.drawable.pause)
                }
                if (position == StatusFiles.allVideos.items.size - 1) {
                    findViewById<ImageButton>(R.id.nextbut).setColorFilter(
                        ContextCompat.getColor(
                        this@VideoPlayerActivity,
                        R.color.disabled_color
                    ), PorterDuff.Mode.SRC_IN)
                }
                if (position > 0) {
                    findViewById<ImageButton>(R.id.prevbut).setColorFilter(
                        ContextCompat.getColor(
                        this@VideoPlayerActivity,
                        R.color.colorAccent
                    ), PorterDuff.Mode.SRC_IN)
                }
            }
        })

        // The one place that toggles playback; prev, next, share, delete, onPause and onResume
        // reach it through performClick. Pausing sets the play icon and, when
        // StatusFiles.isNetworkConnected reports a connection, requests a native ad. Starting sets
        // the pause icon and hides any ad panel. videoPlayerAdLoader is assigned at the end of
        // onCreate, so this must not be clicked before onCreate finishes.
        findViewById<ImageButton>(R.id.play_pause_but).setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View?) {
                    if (findViewById<VideoView>(R.id.videoView).isPlaying) {
                        findViewById<VideoView>(R.id.videoView).pause()
                        findViewById<ImageButton>(R.id.play_pause_but)
                            .setImageResource(R.drawable.play)
                        if (StatusFiles.isNetworkConnected(this@VideoPlayerActivity)) {
                            videoPlayerAdLoader.loadAd(AdRequest.Builder().build())
                        }
                    } else {
                        findViewById<VideoView>(R.id.videoView).start()
                        findViewById<ImageButton>(R.id.play_pause_but)
                            .setImageResource(R.drawable.pause)
                        findViewById<ImageButton>(R.id.ad_view_close_but).performClick()
                    }
                }
            })
        // Hides the ad panel, acting only when it is visible, so play taps with no ad on screen
        // change nothing here.
        findViewById<ImageButton>(R.id.ad_view_close_but).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                if (findViewById<LinearLayout>(R.id.ad_view_frame_layout).visibility == View.VISIBLE) {
                    findViewById<LinearLayout>(R.id.ad_view_frame_layout).visibility = View.GONE
                }
            }
        })
        // Tapping the video toggles the overlay. When the top bar sits at rest (translationY 0),
        // the bars hide: the top slides 60 dp up, the bottom 120 dp down, and the side menu 280 dp
        // right, past its 170 dp closed offset. Otherwise both bars return to 0, and the menu goes
        // to 0 if sideMenuOpen, else to 170 dp. applyDimension converts dp to pixels by density,
        // so at density 2, -60 dp is -120 px and 280 dp is 560 px. sideMenuOpen is not changed, so
        // showing the overlay again restores the menu's earlier state.
        findViewById<VideoView>(R.id.videoView).setOnClickListener(object : OnClickListener {
            override fun onClick(v: View?) {
                val slideTop = findViewById<LinearLayout>(R.id.topframe)
                val top: Float
                val bottom: Float
                val left: Float
                if (slideTop.translationY == 0f) {
                    top = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        -60f,
                        resources.displayMetrics
                    )
                    findViewById<LinearLayout>(R.id.topframe)
                        .animate()
                        .setDuration(75)
                        .translationY(top)
                        .start()
                    bottom = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        120f,
                        resources.displayMetrics
                    )
                    findViewById<FrameLayout>(R.id.bottomframe)
                        .animate()
                        .setDuration(75)
                        .translationY(bottom)
                        .start()
                    left = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        280f,
                        resources.displayMetrics
                    )
                } else {
                    findViewById<LinearLayout>(R.id.topframe)
                        .animate()
                        .setDuration(75)
                        .translationY(0f)
                        .start()
                    findViewById<FrameLayout>(R.id.bottomframe)
                        .animate()
                        .setDuration(75)
                        .translationY(0f)
                        .start()
                    left = if (sideMenuOpen) {
                        0f
                    } else {
                        TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            170f,
                            resources.displayMetrics
                        )
                    }
                }
                findViewById<FrameLayout>(R.id.video_player_side_menu_layout)
                    .animate()
                    .setDuration(75)
                    .translationX(left)
                    .start()
            }
        })
        // Taps on the surrounding frame are forwarded to the video's handler, so tapping outside
        // the video also toggles the overlay.
        findViewById<FrameLayout>(R.id.video_player_main_view)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    findViewById<VideoView>(R.id.videoView).performClick()
                }
            })
        findViewById<ImageButton>(R.id.backbut)
            .setOnClickListener(object : OnClickListener {
                override fun onClick(v: View?) {
                    onBackPressed()
                }
            })
        val prev: ImageButton
        val next: ImageButton
        // Initial arrow tint, matching what prev and next set later. With a single video this
        // block is skipped, and both arrows keep their layout tint until one of them is tapped.
        if (StatusFiles.allVideos.items.size > 1) {
            prev = findViewById(R.id.prevbut)
            val prevColor: Int = if (position == 0) {
                ContextCompat.getColor(this, R.color.disabled_color)
            } else {
                ContextCompat.getColor(this, R.color.colorAccent)
            }
            prev.setColorFilter(prevColor, PorterDuff.Mode.SRC_IN)
            next = findViewById(R.id.nextbut)
            val nextColor: Int = if (position == StatusFiles.allVideos.items.size - 1) {
                ContextCompat.getColor(this, R.color.disabled_color)
            } else {
                ContextCompat.getColor(this, R.color.colorAccent)
            }
            next.setColorFilter(nextColor, PorterDuff.Mode.SRC_IN)
        }
        findViewById<ImageButton>(R.id.video_player_save_but).setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View?) {
                    // Saves a copy of the current entry through StatusFiles.saveVideoCopy. It then
                    // replaces StatusFiles.allVideos with a freshly loaded collection before
                    // refreshing the grid. The copy runs on the UI thread between the two toast
                    // updates.
                    val toast =
                        Toast.makeText(this@VideoPlayerActivity, "Saving ...", Toast.LENGTH_LONG)
                    toast.show()
                    StatusFiles.saveVideoCopy(StatusFiles.allVideos.items[position].file)
                    StatusFiles.allVideos = StatusFiles.loadVideoCollection()
                    // requireView throws IllegalStateException when the videos fragment has no
                    // view. That exception and a null adapter are caught and printed, so the
                    // handler still goes on to the success text and the reload.
                    try {
                        val videosRv =
                            StatusFiles.pagerFragmentAdapter
                                .videosFragment
                                .requireView()
                                .findViewById<RecyclerView>(R.id.videosgv)
                        videosRv.adapter!!.notifyDataSetChanged()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    // The same toast object is reused, so its text changes instead of a second
                    // toast being queued.
                    toast.setText("Saved Successfully :)")
                    StatusFiles.reloadVideos()
                }
            })
        // Pauses through the play button if needed, then offers the current file to other apps
        // through a system chooser.
        findViewById<ImageButton>(R.id.video_player_share_but).setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View?) {
                    // If playing, be sure to stop the video.
                    if (findViewById<VideoView>(R.id.videoView).isPlaying) {
                        findViewById<ImageButton>(R.id.play_pause_but).performClick()
                    }
                    // getUriForFile builds a content URI from the FileProvider registered under
                    // this authority. It throws IllegalArgumentException if no declared provider
                    // matches the authority or the file lies outside that provider's configured
                    // paths.
                    val videoUri = FileProvider.getUriForFile(
                        this@VideoPlayerActivity,
                        "com.galvoro.statusapp.fileprovider",
                        File(
                            StatusFiles.allVideos.items[position].file
                        )
                    )
                    val shareIntent =
                        Intent()
                    shareIntent.action = Intent.ACTION_SEND
                    shareIntent.type = "video/*"
                    shareIntent.putExtra(Intent.EXTRA_STREAM, videoUri)
                    // Started for a result with shareRequestCode, so onActivityResult reloads the
                    // video list when the chooser returns.
                    startActivityForResult(
                        Intent.createChooser(shareIntent, getString(R.string.share_with)), shareRequestCode
                    )
                }
            })
        // Playback pauses for the dialog. pausedForDialog keeps whether it was playing so the
        // dismiss listener can resume it.
        findViewById<ImageButton>(R.id.video_player_delete_but).setOnClickListener(
            object : OnClickListener {
                // pausedForDialog is a local of this click, so each dialog remembers only its own
                // pause.
                override fun onClick(v: View?) {
                    // If playing, be sure to stop the video.
                    var pausedForDialog = false
                    if (findViewById<VideoView>(R.id.videoView).isPlaying) {
                        pausedForDialog = true
                        findViewById<ImageButton>(R.id.play_pause_but).performClick()
                    }
                    // A new dialog is built on every tap; the cancel button goes through
                    // DismissClickListener.
                    val deleteDialog = AlertDialog.Builder(this@VideoPlayerActivity, R.style.DialogTheme)
                    deleteDialog.setTitle("Delete Video!!")
                    deleteDialog.setMessage(getString(R.string.video_delete_confirm))
                    deleteDialog.setIcon(R.drawable.trash)
                    deleteDialog.setPositiveButton(
                        getString(R.string.yes),
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialogInterface: DialogInterface, i: Int) {
                                // The file and the list entry are removed first, so the position
                                // step below is computed against the shortened list.
                                File(StatusFiles.allVideos.items[position].file).delete()
                                StatusFiles.allVideos.items.removeAt(position)
                                Toast.makeText(
                                    this@VideoPlayerActivity,
                                    getString(R.string.successfully_deleted),
                                    Toast.LENGTH_SHORT
                                ).show()
                                // One step back, so next plays the video that took the deleted
                                // one's place, or the one before it when the last was deleted.
                                position -= if (position == StatusFiles.allVideos.items.size) 2 else 1
                                // In [A,B,C], deleting B (position 1) leaves size 2; position goes
                                // to 0, and the next tap moves to 1, which is C. Deleting C
                                // (position 2) leaves size 2; position goes to 0, and next gives
                                // 1, which is B. Deleting the only item leaves an empty list, and
                                // position becomes -2. No next tap is made, and the activity
                                // closes below.
                                if (StatusFiles.allVideos.items.isNotEmpty()) findViewById<ImageButton>(R.id.nextbut).performClick()
                                val rv: RecyclerView =
                                    StatusFiles.pagerFragmentAdapter.videosFragment.requireView().findViewById(R.id.videosgv)
                                rv.adapter!!.notifyDataSetChanged()
                                StatusFiles.reloadVideos()
                                // Leaving once the list is empty keeps later handlers from
                                // indexing an empty list.
                                if (StatusFiles.allVideos.items.isEmpty()) onBackPressed()
                            }
                        })
                    deleteDialog.setNegativeButton(
                        getString(R.string.cancel),
                        DismissClickListener
                    )
                    // The dismiss listener fires however the dialog closes (yes, cancel, back or
                    // tapping outside), so playback paused for the dialog resumes in every case.
                    deleteDialog.setOnDismissListener(object : DialogInterface.OnDismissListener {
                        override fun onDismiss(dialogInterface: DialogInterface) {
                            if (pausedForDialog) {
                                findViewById<ImageButton>(R.id.play_pause_but).performClick()
                            }
                        }
                    })
                    deleteDialog.create().show()
                }
            })
        // On the UI thread, runOnUiThread runs this at once; it then reposts itself every 1 ms, until
        // onDestroy. It copies the current position into the seek bar and left label.
        this@VideoPlayerActivity.runOnUiThread(object : Runnable {
            override fun run() {
                if (findViewById<VideoView>(R.id.videoView) != null) {
                    val currentProgress =
                        findViewById<VideoView>(R.id.videoView).currentPosition
                    // Progress set in code reaches the seek bar listener with fromUser = false, so
                    // it does not seek back; only user drags seek.
                    findViewById<SeekBar>(R.id.videosb).progress = currentProgress
                    findViewById<TextView>(R.id.leftdurationtv).text =
                        StatusFiles.formatDuration(currentProgress.toLong())
                }
                // The 1 ms delay reposts the loop almost continuously. While paused it keeps
                // rewriting the same position. Only handler.removeCallbacksAndMessages in
                // onDestroy ends it.
                handler.postDelayed(this, 1)
            }
        })
        findViewById<SeekBar>(R.id.videosb)
            .setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                // Holds the most recent progress value, whether set by the user or by the progress
                // loop.
                private var lastProgress = 0
                override fun onProgressChanged(
                    seekBar: SeekBar,
                    progress: Int,
                    fromUser: Boolean
                ) {
                    lastProgress = progress
                    // Seeks live during a drag; dragging to 30000 on a 60000 ms video jumps to the
                    // middle.
                    if (findViewById<VideoView>(R.id.videoView) != null && fromUser) {
                        findViewById<VideoView>(R.id.videoView).seekTo(lastProgress)
                    }
                }

                override fun onStartTrackingTouch(seekBar: SeekBar) {}
                // Seeks once more to the last value when the finger lifts. The progress loop keeps
                // writing progress during a drag, so that value can come from the loop rather than
                // the finger.
                override fun onStopTrackingTouch(seekBar: SeekBar) {
                    if (findViewById<VideoView>(R.id.videoView) != null) {
                        findViewById<VideoView>(R.id.videoView).seekTo(lastProgress)
                    }
                }
            })
        // Closed offset of the side menu: 170 dp in pixels, which is 340 px at density 2. The menu
        // is open at translationX 0 and closed at this value; the drag handler clamps to that
        // range.
        val sideMenuWidth = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            170f,
            resources.displayMetrics
        )
        // event.x is relative to the button, which moves with the menu. Each move adds how far the
        // finger is from where it went down on the button to the menu offset, negated when the
        // button is rotated 180 (open), and clamps the result to 0..sideMenuWidth. Returning
        // true consumes every event, so the button's own click never fires.
        findViewById<ImageButton>(R.id.video_player_side_menu_but)
            .setOnTouchListener(object : OnTouchListener {
                private var downX = 0f
                override fun onTouch(v: View, event: MotionEvent): Boolean {
                    when (event.action) {
                        // Records where the finger went down, in the button's own coordinates.
                        MotionEvent.ACTION_DOWN -> {
                            downX = event.x
                        }
                        MotionEvent.ACTION_MOVE -> {
                            var diff = event.x - downX
                            if (v.rotation == 180f) { //Do the opposite since the motion direction is opposite when rotation is 180.
                                diff = -diff
                            }
                            findViewById<FrameLayout>(R.id.video_player_side_menu_layout).translationX =
                                findViewById<FrameLayout>(R.id.video_player_side_menu_layout).translationX + diff
                            if (findViewById<FrameLayout>(R.id.video_player_side_menu_layout).translationX < 0f) findViewById<FrameLayout>(
                                R.id.video_player_side_menu_layout
                            ).translationX = 0f
                            if (findViewById<FrameLayout>(R.id.video_player_side_menu_layout).translationX > sideMenuWidth) findViewById<FrameLayout>(
                                R.id.video_player_side_menu_layout
                            ).translationX =
                                sideMenuWidth
                        }
                        MotionEvent.ACTION_UP -> {
                            val endX = event.x
                            // abs(event.x) is where the finger lifts, relative to the button's
                            // left edge, not the distance from downX. A release between 10 and 100
                            // px from that edge counts as a tap and toggles the menu; any other
                            // release snaps the menu to whichever end it is nearer.
                            val swipeDist = abs(endX)

                            //Mark it as a pressed click if the dragging was so little in total.
                            val isClick = swipeDist in 10f..100f
                            if (isClick) {
                                animateSideMenu(!sideMenuOpen, if (sideMenuOpen) sideMenuWidth else 0f)
                                return true
                            }
                            // Snaps by the halfway point. At density 2 the width is 340 px and the
                            // half is 170 px. An open menu dragged to 200 px closes to 340, and
                            // one left at 120 px reopens to 0. A closed menu at 120 px opens, and
                            // at 200 px it stays closed.
                            if (sideMenuOpen) {
                                if (findViewById<FrameLayout>(R.id.video_player_side_menu_layout).translationX
                                    > sideMenuWidth / 2
                                ) {
                                    animateSideMenu(false, sideMenuWidth)
                                } else {
                                    animateSideMenu(true, 0f)
                                }
                            } else {
                                if (findViewById<FrameLayout>(R.id.video_player_side_menu_layout).translationX
                                    < sideMenuWidth / 2
                                ) {
                                    animateSideMenu(true, 0f)
                                } else {
                                    animateSideMenu(false, sideMenuWidth)
                                }
                            }
                            return true
                        }
                    }
                    return true
                }
            })

        //serve ads
        val adLoaderBuilder: AdLoader.Builder = AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000000")
        // Runs for each loaded ad. A new layout is inflated every time, so populateAdView starts
        // with all asset views visible. The ad replaces any earlier one on screen only if playback
        // is still paused when it arrives; otherwise it is bound but not attached.
        adLoaderBuilder.forUnifiedNativeAd { unifiedNativeAd ->
            val inflater = layoutInflater
// The view has no parent until it is added to native_ad_view, so inflation takes a null root and
// the lint warning about that is suppressed.
@SuppressLint("InflateParams") val adView =
                inflater.inflate(R.layout.video_player_ad_unified, null)
            adShown = true
            populateAdView(
                unifiedNativeAd,
                adView.findViewById<View>(R.id.video_player_ad_unified_ad_view) as UnifiedNativeAdView
            )
            if (!findViewById<VideoView>(R.id.videoView).isPlaying) {
                findViewById<FrameLayout>(R.id.native_ad_view).removeAllViews()
                findViewById<FrameLayout>(R.id.native_ad_view).addView(adView)
                findViewById<LinearLayout>(R.id.ad_view_frame_layout).visibility = View.VISIBLE
            }
            // When StatusFiles.mainActivityDestroyed is true, the ad is destroyed right after
            // binding, whether or not it was added to the screen.
            if (StatusFiles.mainActivityDestroyed) {
                unifiedNativeAd.destroy()
            }
        }
        // AdFailedListener only prints failures; there is no retry here, and the next pause
        // requests again.
        val adListener: AdListener = AdFailedListener()
        val adOptions = NativeAdOptions.Builder()
            .build()
        adLoaderBuilder.withAdListener(adListener)
        adLoaderBuilder.withNativeAdOptions(adOptions)
        // The loader is built last in onCreate; loadAd is called only when the play button pauses
        // playback.
        videoPlayerAdLoader = adLoaderBuilder.build()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing every callback and message stops the progress loop, which would otherwise keep
        // reposting itself and touching this activity's views after it is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // wasPlaying must be read before the play-button click, since that click pauses and clears
        // isPlaying. Pausing through the button updates the icon and, with a network, requests an
        // ad. The position is read after pausing.
        wasPlaying = findViewById<VideoView>(R.id.videoView).isPlaying
        if (wasPlaying) {
            findViewById<ImageButton>(R.id.play_pause_but).performClick()
        }
        savedPosition = findViewById<VideoView>(R.id.videoView).currentPosition
    }


    override fun onResume() {
        super.onResume()

        // Seeks on every resume, including the first one after onCreate with savedPosition 0;
        // playback restarts only if it was playing when the activity paused.
        findViewById<VideoView>(R.id.videoView).seekTo(savedPosition)
        if (wasPlaying) {
            findViewById<ImageButton>(R.id.play_pause_but).performClick()
        }
    }
}
