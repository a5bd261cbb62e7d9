/*
 * Covers the videos tab end to end. launchOnVideos seeds two new videos, an image and one saved
 * copy with set times and durations, then selects the videos tab. Tests compare what shown reads
 * from each adapter position with names, the order of StatusFiles.allVideos. Grid positions count
 * the section headers, while the player's position extra indexes allVideos, so cell 2 opens the
 * video at index 1. The player tests start VideoPlayerActivity from the intent a cell click sends
 * and check that deletions made there reach the shared list.
 */
package com.galvoro.statusapp

import android.app.Activity
import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.media.MediaPlayer
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.VideoView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.galvoro.statusapp.images.VideoAdManager
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource
import java.io.File

/** The videos grid, its multi-select and the video player. */
@RunWith(RobolectricTestRunner::class)
class VideosTest {
    private val newDir get() = StatusFiles.whatsAppStatusDir
    private val savedDir get() = StatusFiles.savedVideosDir
    /**
     * The player labels this copy with SAV_ plus its formatted modification time, not with the
     * timestamp in its file name.
     */
    private val saved = "SAV_20200101_000000.000.mp4"

    private fun grid(main: Activity) = main.findViewById<RecyclerView>(R.id.videosgv)

    /** The texts each row of the grid shows: headers, badges and durations. */
    private fun shown(main: Activity): List<String> {
        val grid = grid(main)
        return (0 until grid.adapter!!.itemCount).map {
            val item = grid.findViewHolderForAdapterPosition(it)!!.itemView
            // Header rows have header_tv; every other row falls back to its NEW or SAVED badge
            // plus its duration.
            item.findViewById<TextView>(R.id.header_tv)?.text?.toString()
                ?: (item.findViewById<TextView>(R.id.newsavedtv).text.toString() + " " + item.findViewById<TextView>(R.id.durationtv).text)
        }
    }

    private fun cell(main: Activity, position: Int): View =
        grid(main).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.mainView)

    private fun names() = StatusFiles.allVideos.items.map { File(it.file).name }

    /** Taps a cell and returns the intent of the player it opens. */
    private fun open(main: Activity, position: Int): Intent {
        cell(main, position).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(VideoPlayerActivity::class.java.name, intent.component!!.className)
        return intent
    }

    /**
     * Maps a grid position to the file name the player would open, through the position extra.
     */
    private fun openedName(main: Activity, position: Int) = names()[open(main, position).getIntExtra("position", -1)]

    private fun launchOnVideos(): Activity {
        Host.prepare("com.whatsapp")
        // The times 3000 and 2000 put first.mp4 before second.mp4, and 75000 and 3725000 ms show
        // as 01:15 and 01:02:05. photo.jpg checks that images stay out of the video list.
        Host.status(newDir, "first.mp4", 3000, 75000)
        Host.status(newDir, "second.mp4", 2000, 3725000)
        Host.status(newDir, "photo.jpg", 1000)
        Host.status(savedDir, saved, 500, 5000)
        val main = Host.launch()
        main.findViewById<TabLayout>(R.id.tabs_main).getTabAt(1)!!.select()
        Host.settle()
        return main
    }

    @Test
    fun gridListsVideosWithDurationsAndKeepsTheDurations() {
        val main = launchOnVideos()
        assertEquals(listOf("first.mp4", "second.mp4", saved), names())
        assertEquals(listOf("New Statuses", "NEW 01:15", "NEW 01:02:05", "Saved Statuses", "SAVED 00:05"), shown(main))
        // Position 2 is second.mp4 because the header takes position 0.
        assertEquals("second.mp4", openedName(main, 2))

        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl)
        // third.mp4, at 4000, is the newest, so after the pull it takes row 1 and shows 00:01.
        Host.status(newDir, "third.mp4", 4000, 1000)
        Host.pull(refresh)
        assertEquals("NEW 00:01", shown(main)[1])
        val durations = AppGlobals.videosDurationPreferences.getString("durations", "")!!
        // Durations persist in videosDurationPreferences as path|duration lines.
        assertTrue(durations.contains(File(newDir, "first.mp4").path + "|01:15\n"))

        // With the retriever reset, loadVideoCollection can only take durations from the stored
        // lines.
        ShadowMediaMetadataRetriever.reset()
        StatusFiles.allVideos = StatusFiles.loadVideoCollection()
        assertEquals("stored durations are read back", listOf("00:01", "01:15", "01:02:05", "00:05"), StatusFiles.allVideos.items.map { it.duration })
    }

    @Test
    fun multiSelectSavesSharesAndDeletesVideos() {
        val main = launchOnVideos()
        val count = main.findViewById<TextView>(R.id.selection_count_tv)
        // A long press starts selection with that video, and the counter shows selected over total
        // videos.
        cell(main, 1).performLongClick()
        Host.settle()
        assertEquals(1, StatusFiles.selectionMode)
        assertEquals("1/3", count.text)
        // In selection mode a plain click adds a cell to the selection, here the saved copy.
        cell(main, 4).performClick()
        assertEquals("2/3", count.text)

        main.findViewById<ImageButton>(R.id.selection_save_but).performClick()
        Host.settle()
        // first.mp4 is copied and the saved copy counts as already saved. Saving also ends the
        // selection.
        assertEquals("1 Videos Saved Successfully, 1 already Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(2, File(savedDir).list { _, name -> name.startsWith("SAV_") && name.endsWith(".mp4") }!!.size)
        assertEquals(0, StatusFiles.selectionMode)
        // New statuses keep their places after saving, because the copy goes only to the saved
        // folder.
        assertEquals("first.mp4", openedName(main, 1))

        cell(main, 2).performLongClick()
        main.findViewById<ImageButton>(R.id.selection_share_but).performClick()
        // Sharing from the selection uses SEND_MULTIPLE through the app's FileProvider authority,
        // even when only one video is picked.
        val share = shadowOf(main).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        assertEquals("video/*", share.type)
        assertEquals("com.galvoro.statusapp.fileprovider", share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single().authority)

        main.findViewById<ImageButton>(R.id.selection_delete_but).performClick()
        // Deleting removes the new file, and the list keeps first.mp4 followed by the saved copies
        // in descending name order.
        Host.confirm()
        assertFalse(File(newDir, "second.mp4").exists())
        assertEquals(listOf("first.mp4") + File(savedDir).list()!!.sortedDescending(), names())
        assertEquals("first.mp4", openedName(main, 1))

        cell(main, 1).performLongClick()
        // Back clears the selection and resets the counter.
        main.onBackPressed()
        Host.settle()
        assertEquals(0, StatusFiles.selectionMode)
        assertEquals("0/3", count.text)
    }

    @Test
    fun selectAllFromASavedVideoShowsSaveAndSavesTheNewOnes() {
        val main = launchOnVideos()
        val save = main.findViewById<ImageButton>(R.id.selection_save_but)
        // Starting the selection on a saved video hides Save. Select-all then adds the new videos,
        // and Save appears.
        cell(main, 4).performLongClick()
        Host.settle()
        assertEquals(View.GONE, save.visibility)
        main.findViewById<CheckBox>(R.id.selection_checkbox).performClick()
        Host.settle()
        assertEquals(View.VISIBLE, save.visibility)
        save.performClick()
        Host.settle()
        // Both new videos are copied and the saved one is skipped, which leaves three files.
        assertEquals("2 Videos Saved Successfully, 1 already Saved", ShadowToast.getTextOfLatestToast())
        assertEquals(3, File(savedDir).list()!!.size)
    }

    @Test
    fun adsThatArriveWhileSelectingGoInOnceBackEndsTheSelection() {
        val main = launchOnVideos()
        cell(main, 1).performLongClick()
        Host.settle()
        // The ads and the back press run on real threads. The check waits for the selection to end
        // and for the five grid rows to grow by exactly one.
        assertTrue(Host.onRealThreads({
            Host.deliverAds(VideoAdManager.videosRvAdLoader, 5)
            main.onBackPressed()
        }) { StatusFiles.selectionMode == 0 && grid(main).adapter!!.itemCount == 6 })
    }

    @Test
    fun aFolderSwitchBeforeTheVideosTabListsEachVideoOnceAndDeletingTheLastClosesThePlayer() {
        Host.prepare("com.whatsapp", "com.whatsapp.w4b")
        // 65000 ms shows as 01:05.
        Host.status(StatusFiles.businessStatusDir, "clip65.mp4", 1000, 65000)
        val main = Host.launch()
        // The folder switch happens before the videos tab is ever shown, so the grid lists one
        // header and the one video, without duplicates.
        main.findViewById<LinearLayout>(R.id.drawer_business_layout).performClick()
        Host.settle()
        main.findViewById<TabLayout>(R.id.tabs_main).getTabAt(1)!!.select()
        Host.settle()
        assertEquals(listOf("New Statuses", "NEW 01:05"), shown(main))

        val player = Host.start(open(main, 1)).get()
        // Deleting the only video empties the list and finishes the player.
        player.findViewById<ImageButton>(R.id.video_player_delete_but).performClick()
        Host.confirm()
        assertEquals(emptyList<String>(), names())
        assertTrue("with no video left the player closes", player.isFinishing)
    }

    @Test
    fun playerPlaysStepsSeeksSavesSharesAndDeletes() {
        val main = launchOnVideos()
        val controller = Host.start(open(main, 2))
        val player = controller.get()
        val video = player.findViewById<VideoView>(R.id.videoView)
        val name = player.findViewById<TextView>(R.id.vpnametv)
        val playPause = player.findViewById<ImageButton>(R.id.play_pause_but)
        // Checks a player icon's tint, which uses SRC_IN like the tab icons.
        fun tint(id: Int, color: Int) = assertEquals(PorterDuffColorFilter(ContextCompat.getColor(player, color), PorterDuff.Mode.SRC_IN), player.findViewById<ImageButton>(id).colorFilter)
        assertEquals("second", name.text)
        assertEquals(File(newDir, "second.mp4").path, shadowOf(video).videoPath)
        assertTrue(video.isPlaying)

        // Gives the shadow player the 3725000 ms length, so onPrepared sets the right-hand label
        // to 01:02:05.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(File(newDir, "second.mp4").path), ShadowMediaPlayer.MediaInfo(3725000, 0))
        val media = MediaPlayer().apply { setDataSource(File(newDir, "second.mp4").path); prepare() }
        shadowOf(video).onPreparedListener.onPrepared(media)
        assertEquals("01:02:05", player.findViewById<TextView>(R.id.rightdurationtv).text)
        assertEquals(View.VISIBLE, player.findViewById<ImageButton>(R.id.video_player_save_but).visibility)
        // A user seek to 65000 ms updates the left-hand label to 01:05.
        shadowOf(player.findViewById<SeekBar>(R.id.videosb)).onSeekBarChangeListener.onProgressChanged(player.findViewById(R.id.videosb), 65000, true)
        Host.settle()
        assertEquals("01:05", player.findViewById<TextView>(R.id.leftdurationtv).text)

        playPause.performClick()
        assertFalse(video.isPlaying)
        // Pausing swaps the button's icon to the play drawable.
        assertEquals(R.drawable.play, shadowOf(playPause.drawable).createdFromResId)
        playPause.performClick()
        assertTrue(video.isPlaying)

        // Next from second.mp4 reaches the last video, the saved copy, and greys out the next
        // button. Its label is SAV_ plus the formatted modification time 500.
        player.findViewById<ImageButton>(R.id.nextbut).performClick()
        assertEquals("SAV_" + VideoPlayerActivity().formatTimestamp(500), name.text)
        tint(R.id.nextbut, R.color.disabled_color)
        // Two steps back reach the first video. Prev turns grey and next gets colorAccent back.
        player.findViewById<ImageButton>(R.id.prevbut).performClick()
        player.findViewById<ImageButton>(R.id.prevbut).performClick()
        assertEquals("first", name.text)
        tint(R.id.prevbut, R.color.disabled_color)
        tint(R.id.nextbut, R.color.colorAccent)
        // Reaching the end of a video advances just as next does.
        shadowOf(video).onCompletionListener.onCompletion(media)
        assertEquals("the end of a video moves to the next", "second", name.text)
        player.findViewById<ImageButton>(R.id.prevbut).performClick()
        val menu = player.findViewById<View>(R.id.video_player_side_menu_layout)
        // A single ACTION_UP touch opens the side menu by moving it to translationX 0.
        player.findViewById<View>(R.id.video_player_side_menu_but).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50f, 10f, 0))
        Host.settle()
        assertEquals("a tap on its button slides the side menu open", 0f, menu.translationX)

        // Saving from the player adds a second copy and leaves the new list unchanged.
        player.findViewById<ImageButton>(R.id.video_player_save_but).performClick()
        Host.settle()
        assertEquals(2, File(savedDir).list()!!.size)
        assertEquals("first.mp4", openedName(main, 1))

        player.findViewById<ImageButton>(R.id.video_player_share_but).performClick()
        val share = shadowOf(player).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.galvoro.statusapp.fileprovider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        // Deletes the current video and confirms the dialog.
        fun delete() = player.findViewById<ImageButton>(R.id.video_player_delete_but).performClick().also { Host.confirm() }
        fun playing() = File(shadowOf(video).videoPath).name
        // After first.mp4 at index 0 is deleted, second.mp4 takes its place and plays, and sharing
        // now sends that file.
        delete()
        assertFalse(File(newDir, "first.mp4").exists())
        assertEquals(listOf("second.mp4") + File(savedDir).list()!!.sortedDescending(), names())
        assertEquals("the video that took the deleted one's place plays", "second.mp4", playing())
        assertEquals("second.mp4", openedName(main, 1))
        player.findViewById<ImageButton>(R.id.video_player_share_but).performClick()
        assertEquals("second.mp4", shadowOf(player).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.lastPathSegment)

        // Moves to index 1 and deletes it, so the video that was at index 2 moves up and plays.
        player.findViewById<ImageButton>(R.id.nextbut).performClick()
        val last = names()[2]
        delete()
        assertEquals("a middle one", last, playing())
        // Deleting the last item plays the one before it, which leaves only second.mp4.
        delete()
        assertEquals("the last one: the one before it plays", listOf("second.mp4"), names())
        assertEquals("second.mp4", playing())

        // Reaching the end with nothing after it finishes the player.
        shadowOf(video).onCompletionListener.onCompletion(media)
        assertTrue("the end of the last video closes the player", player.isFinishing)
        controller.pause().stop().destroy()
        // A progress set by hand after destroy survives settling, so nothing is still writing
        // updates to the seek bar.
        val bar = player.findViewById<SeekBar>(R.id.videosb).apply { progress = 1234 }
        Host.settle()
        assertEquals("the progress updates end with the player", 1234, bar.progress)
    }
}
