/*
 * Exercises the images tab the way a user does. It launches the app over prepared status folders,
 * taps, long-presses and pulls views, then checks grid rows, files on disk, toasts, started
 * intents and the shared StatusFiles state. Grid positions include header rows. With two new
 * images and one saved, position 0 is the New header, 1 and 2 are the new images, 3 is the Saved
 * header and 4 is the saved image. A tapped cell is identified by the slider intent's position
 * extra, looked up in StatusFiles.allImages, which has no header rows.
 */
package com.galvoro.statusapp

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.galvoro.statusapp.images.imagesRvAdLoader
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The images grid, its multi-select and the image slider. */
@RunWith(RobolectricTestRunner::class)
class ImagesTest {
    private val newDir get() = StatusFiles.whatsAppStatusDir
    private val savedDir get() = StatusFiles.savedImagesDir

    private fun grid(main: Activity) = main.findViewById<RecyclerView>(R.id.imagesgv)

    /** The texts the grid shows, row by row: headers and badges. */
    private fun shown(main: Activity): List<String> {
        val grid = grid(main)
        return (0 until grid.adapter!!.itemCount).map {
            val item = grid.findViewHolderForAdapterPosition(it)!!.itemView
            (item.findViewById<TextView>(R.id.header_tv) ?: item.findViewById(R.id.imagenewsavedtv)).text.toString()
        }
    }

    private fun cell(main: Activity, position: Int): View =
        grid(main).findViewHolderForAdapterPosition(position)!!.itemView.findViewById(R.id.imageitemview)

    private fun names() = StatusFiles.allImages.items.map { File(it.file).name }

    /** Taps a cell and returns the image the slider it opens shows. */
    private fun open(main: Activity, position: Int): String {
        cell(main, position).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(ImageSliderActivity::class.java.name, intent.component!!.className)
        // A missing extra gives -1, and the lookup then throws IndexOutOfBoundsException.
        return names()[intent.getIntExtra("position", -1)]
    }

    private fun launchWithTwoNewAndOneSaved(): Activity {
        Host.prepare("com.whatsapp")
        Host.status(newDir, "old.jpg", 1000)
        Host.status(newDir, "recent.jpeg", 3000)
        Host.status(newDir, "clip.mp4", 2000)
        Host.status(savedDir, "SAI_20200101_000000.000.jpg", 500)
        return Host.launch()
    }

    @Test
    fun gridListsNewThenSavedAndOpensTheTappedImage() {
        val main = launchWithTwoNewAndOneSaved()
        // New images sort newest first, so recent.jpeg at 3000 ms precedes old.jpg at 1000 ms, and
        // saved images follow. clip.mp4 is left out of the images list.
        assertEquals(listOf("recent.jpeg", "old.jpg", "SAI_20200101_000000.000.jpg"), names())
        assertEquals(listOf("New Statuses", "NEW", "NEW", "Saved Statuses", "SAVED"), shown(main))
        assertEquals(View.GONE, main.findViewById<FrameLayout>(R.id.there_are_no_images_fl).visibility)
        // Grid position 2 is index 1 in allImages, and position 4 is index 2.
        assertEquals("old.jpg", open(main, 2))
        assertEquals("SAI_20200101_000000.000.jpg", open(main, 4))
    }

    @Test
    fun pullToRefreshPicksUpANewFileAndAnEmptyFolderShowsTheEmptyView() {
        Host.prepare("com.whatsapp")
        val main = Host.launch()
        // An empty folder shows the empty view. The file written afterwards is picked up only by
        // the pull.
        assertEquals(View.VISIBLE, main.findViewById<FrameLayout>(R.id.there_are_no_images_fl).visibility)
        Host.status(newDir, "late.jpg", 1000)
        val refresh = main.findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl)
        Host.pull(refresh)
        assertEquals(listOf("New Statuses", "NEW"), shown(main))
        assertEquals(View.GONE, main.findViewById<FrameLayout>(R.id.there_are_no_images_fl).visibility)
        // After the refresh the layout can be pulled again and its spinner has stopped.
        assertTrue(refresh.isEnabled && !refresh.isRefreshing)
    }

    @Test
    fun multiSelectSavesSharesAndDeletes() {
        val main = launchWithTwoNewAndOneSaved()
        val count = main.findViewById<TextView>(R.id.selection_count_tv)
        // The long press starts selection with recent.jpeg selected. While selecting, the tabs are
        // hidden and the pager cannot be swiped.
        cell(main, 1).performLongClick()
        Host.settle()
        assertEquals(2, StatusFiles.selectionMode)
        assertEquals(View.GONE, main.findViewById<TabLayout>(R.id.tabs_main).visibility)
        assertFalse(main.findViewById<ViewPager2>(R.id.container).isUserInputEnabled)
        cell(main, 4).performClick()
        // The count reads selected over all images: tapping the saved image gives 2/3, and tapping
        // it again gives 1/3.
        assertEquals("2/3", count.text)
        cell(main, 4).performClick()
        assertEquals("1/3", count.text)

        main.findViewById<ImageButton>(R.id.selection_save_but).performClick()
        Host.settle()
        assertEquals("Images Saved Successfully", ShadowToast.getTextOfLatestToast())
        // Saving recent.jpeg adds a second file beside the existing one, named SAI_ and ending in
        // .jpg even though the source was .jpeg.
        assertEquals(2, File(savedDir).list()!!.size)
        assertTrue(File(savedDir).list()!!.all { it.startsWith("SAI_") && it.endsWith(".jpg") })
        assertEquals(0, StatusFiles.selectionMode)
        assertEquals("recent.jpeg", open(main, 1))

        cell(main, 1).performLongClick()
        main.findViewById<ImageButton>(R.id.selection_save_but).performClick()
        Host.settle()
        // Selecting the same image and saving again shows Already Saved.
        assertEquals("Already Saved", ShadowToast.getTextOfLatestToast())

        main.findViewById<ImageButton>(R.id.selection_share_but).performClick()
        // Sharing starts a chooser for a result. It wraps a SEND_MULTIPLE intent carrying one
        // file-provider URI for the single selected image.
        val chooser = shadowOf(main).nextStartedActivityForResult.intent
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.action)
        val uri = share.getParcelableArrayListExtra<Uri>(Intent.EXTRA_STREAM)!!.single()
        assertEquals("com.galvoro.statusapp.fileprovider", uri.authority)
        // A saved file added while the chooser is open is found when the result returns, so the
        // saved count goes from 2 to 3.
        Host.status(savedDir, "SAI_20190101_000000.000.jpg", 100)
        shadowOf(main).receiveResult(chooser, Activity.RESULT_OK, null)
        Host.settle()
        assertEquals("the return from sharing reloads the changed saved folder", 3, StatusFiles.allImages.items.count { !it.isNew })
        assertEquals(0, StatusFiles.selectionMode)

        cell(main, 1).performLongClick()
        main.findViewById<ImageButton>(R.id.selection_delete_but).performClick()
        Host.confirm()
        assertFalse(File(newDir, "recent.jpeg").exists())
        // After the confirmed delete, one new row and three saved rows remain, and old.jpg moves
        // up to position 1.
        assertEquals(listOf("New Statuses", "NEW", "Saved Statuses", "SAVED", "SAVED", "SAVED"), shown(main))
        assertEquals("old.jpg", open(main, 1))
    }

    @Test
    fun spinnerCheckBoxAndBackChooseWhatIsSelected() {
        val main = launchWithTwoNewAndOneSaved()
        val count = main.findViewById<TextView>(R.id.selection_count_tv)
        val spinner = main.findViewById<Spinner>(R.id.selection_spinner)
        val save = main.findViewById<ImageButton>(R.id.selection_save_but)
        cell(main, 4).performLongClick()
        Host.settle()
        // Long-pressing the saved image hides Save, since no new image is selected.
        assertEquals(View.GONE, save.visibility)
        main.findViewById<CheckBox>(R.id.selection_checkbox).performClick()
        Host.settle()
        // The checkbox selects all three images.
        assertEquals("3/3", count.text)
        assertEquals("Save follows a selected new image", View.VISIBLE, save.visibility)
        // Entry 2 keeps only the saved image and entry 1 only the new ones, as the isSelected
        // lists show. Save is visible exactly when a new image is selected.
        spinner.setSelection(2)
        Host.settle()
        assertEquals("1/3", count.text)
        assertEquals(listOf(false, false, true), StatusFiles.allImages.items.map { it.isSelected })
        assertEquals(View.GONE, save.visibility)
        spinner.setSelection(1)
        Host.settle()
        assertEquals(listOf(true, true, false), StatusFiles.allImages.items.map { it.isSelected })
        assertEquals(View.VISIBLE, save.visibility)

        // Back leaves selection, resets the count to 0/3 and shows the tabs again.
        main.onBackPressed()
        Host.settle()
        assertEquals(0, StatusFiles.selectionMode)
        assertEquals("0/3", count.text)
        assertEquals(View.VISIBLE, main.findViewById<TabLayout>(R.id.tabs_main).visibility)
    }

    @Test
    fun adsThatArriveWhileSelectingGoInOnceBackEndsTheSelection() {
        val main = launchWithTwoNewAndOneSaved()
        cell(main, 1).performLongClick()
        Host.settle()
        // Uses real AsyncTask threads so the rebuild after back runs as on a device, with the wait
        // capped at ten seconds. The grid must reach 6 rows, one more than its five header and
        // image rows.
        assertTrue(Host.onRealThreads({
            Host.deliverAds(imagesRvAdLoader, 5)
            main.onBackPressed()
        }) { StatusFiles.selectionMode == 0 && grid(main).adapter!!.itemCount == 6 })
    }

    @Test
    fun sliderSavesSharesDeletesAndHidesItsControls() {
        val main = launchWithTwoNewAndOneSaved()
        cell(main, 2).performClick()
        val controller = Host.start(shadowOf(main).nextStartedActivity)
        val slider = controller.get()
        val pager = slider.findViewById<ViewPager2>(R.id.viewpager)
        // Grid position 2 is old.jpg, index 1 in the list, so the pager opens on item 1.
        assertEquals(1, pager.currentItem)
        assertEquals(View.VISIBLE, slider.findViewById<ImageButton>(R.id.savebut).visibility)

        slider.findViewById<ImageButton>(R.id.savebut).performClick()
        Host.settle()
        // The filter skips the saved image written at launch, so only the copy made by the slider
        // is counted.
        assertEquals(1, File(savedDir).list { _, name -> name != "SAI_20200101_000000.000.jpg" }!!.size)
        assertEquals("recent.jpeg", open(main, 1))

        slider.findViewById<ImageButton>(R.id.sharebut).performClick()
        // The slider shares a single-item SEND intent, where the grid sends SEND_MULTIPLE.
        val share = shadowOf(slider).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals("com.galvoro.statusapp.fileprovider", share.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.authority)

        slider.findViewById<ImageButton>(R.id.deletebut).performClick()
        Host.confirm()
        assertFalse(File(newDir, "old.jpg").exists())
        // The pager went from four items (three images plus the new saved copy) to three, and the
        // page now shown is a saved image.
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals("the saved image now shown has no Save", View.GONE, slider.findViewById<ImageButton>(R.id.savebut).visibility)
        assertEquals(listOf("New Statuses", "NEW", "Saved Statuses", "SAVED", "SAVED"), shown(main))
        assertEquals("recent.jpeg", open(main, 1))

        pager.setCurrentItem(2, false)
        Host.settle()
        assertEquals(View.GONE, slider.findViewById<ImageButton>(R.id.savebut).visibility)
        val back = slider.findViewById<ImageButton>(R.id.backbut)
        // ViewPager2 keeps its pages in an inner RecyclerView as its first child, which is how the
        // view of page 2 is reached.
        val photo = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(2)!!.itemView.findViewById<View>(R.id.imageview)
        photo.performClick()
        Host.settle()
        // The first tap hides the controls by moving the back button up, to a negative
        // translationY. The second tap returns it to 0.
        assertTrue(back.translationY < 0)
        photo.performClick()
        Host.settle()
        assertEquals(0f, back.translationY)

        val menu = slider.findViewById<View>(R.id.image_slider_side_menu_layout)
        // A lone ACTION_UP at x 50, y 10 counts as a tap on the menu button. The menu is open when
        // its translationX reaches 0.
        slider.findViewById<View>(R.id.image_slider_side_menu_but).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50f, 10f, 0))
        Host.settle()
        assertEquals("a tap on its button slides the side menu open", 0f, menu.translationX)

        back.performClick()
        assertTrue(slider.isFinishing)
    }

    @Test
    fun sliderClosesWhenItsOnlyImageIsDeleted() {
        Host.prepare("com.whatsapp")
        Host.status(newDir, "beach.jpg", 1000)
        val main = Host.launch()
        cell(main, 1).performClick()
        val slider = Host.start(shadowOf(main).nextStartedActivity).get()
        slider.findViewById<ImageButton>(R.id.deletebut).performClick()
        Host.confirm()
        assertFalse(File(newDir, "beach.jpg").exists())
        // Deleting the only image finishes the slider. The grid then shows no rows, not even a
        // header, and the empty view appears.
        assertTrue(slider.isFinishing)
        assertEquals(emptyList<String>(), shown(main))
        assertEquals(View.VISIBLE, main.findViewById<FrameLayout>(R.id.there_are_no_images_fl).visibility)
    }
}
