/*
 * Shows the status images in a RecyclerView grid whose backing list, items, mixes ImageItem
 * entries, header strings and native ads. Refresh, save, delete and configuration changes all
 * rebuild it in one order. StatusFiles.allImages is replaced, items is cleared, rebuildItems
 * copies the images and inserts the headers, and insertAds spreads the loaded ads and notifies the
 * adapter. GridViewImageAdapter draws the three kinds of entry, and a span lookup gives headers
 * and ads a full row. Its SelectionBar runs selection mode: it flips ImageItem.isSelected, keeps
 * StatusFiles.selectedImages as ImagePosition entries holding adapter positions, and drives save,
 * share and delete on them.
 */
package com.galvoro.statusapp.images

import android.animation.Animator
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.RatingBar
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2

import com.bumptech.glide.Glide

import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdLoader
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.formats.MediaView
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.galvoro.statusapp.ImageSliderActivity
import com.galvoro.statusapp.ImageItem
import com.galvoro.statusapp.ImagePosition
import com.galvoro.statusapp.R
import com.galvoro.statusapp.StatusFiles
import com.galvoro.statusapp.StatusImageList

import java.io.File
import kotlin.math.abs

class ImagesFragment : Fragment() {
    /**
     * Backing list of the adapter, so an index here is an adapter position. It holds ImageItem
     * entries, String header labels and UnifiedNativeAd objects, and getItemViewType tells them
     * apart by runtime class.
     */
    private val items = ArrayList<Any>()
    /**
     * Ads delivered by the loader callback, capped at five. They outlive rebuilds of items, so
     * insertAds places the same objects again after each clear.
     */
    private val ads = ArrayList<UnifiedNativeAd>()

    /**
     * Grid columns: 3 in portrait and 6 in landscape, set in onCreateView and
     * onConfigurationChanged. Both the span lookup and the ad spacing in insertAds read it.
     */
    private var spanCount = 0
    /**
     * Request code given to the share chooser and compared in onActivityResult.
     */
    private var shareRequestCode = 0
    /**
     * Next index in items where an ad goes. After insert returns, it also holds the appended
     * position that notifyGrid reports.
     */
    private var insertPosition = 0
    /**
     * Number of grid items left between two consecutive ads, as computed in insert.
     */
    private var adGap = 0

    // Spreads the loaded native ads through the image grid. Both steps run at once on the main
    // thread, where the adapter reads items, so it never sees items between a change and its
    // notify.
    private fun insertAds() {
        // Also keeps the division by ads.size below from ever seeing zero.
        if (ads.isEmpty()) return
        // insert changes items and returns a code, and notifyGrid turns that code into the
        // matching adapter notification.
        class InsertAds {
            fun insert(): Int {

                // Images per ad before rounding: for example, 60 images and 5 ads give 12.
                adGap = StatusFiles.allImages.items.size / ads.size
                // With fewer than two images per ad, only the first ad is appended after
                // everything else. Its position is returned, and notifyGrid passes it to
                // notifyItemInserted.
                if (adGap <= 1) {
                    insertPosition = items.size
                    items.add(insertPosition, ads[0])
                    return insertPosition
                }
                // Rounds the gap to whole rows and then drops one row. With 3 columns, 12 stays 12
                // and becomes 9. With 6 columns, 12 stays 12 and becomes 6.
                adGap = nearestMultiple(adGap, spanCount) - spanCount
                // The gap is at least four full rows, so 9 becomes 12 with 3 columns and 6 becomes
                // 24 with 6 columns.
                if (adGap < 4 * spanCount) adGap = 4 * spanCount
                // The first ad's index depends on the parity of savedStartIndex. With a gap of 12,
                // an even index puts the first ad at 13 and an odd one puts it at 12. When there
                // is no saved section, savedStartIndex is -1, and -1 % 2 is -1 in Kotlin, so that
                // case takes the adGap branch.
                insertPosition = if (StatusFiles.allImages.savedStartIndex % 2 == 0) adGap + 1 else adGap
                if (ads.size > 0)
                    // Each later ad lands adGap + 1 further on, which skips adGap items plus the
                    // ad just placed. For example, the positions run 13, 26, 39, 52.
                    for (ad in ads) {
                        // The bound is the image count, not items.size. With 60 images and a gap
                        // of 12, the next position after 52 is 65, so the fifth ad is left out.
                        if (insertPosition > StatusFiles.allImages.items.size) break
                        // Skips an ad that is already in items, so repeated calls on a list that
                        // was not cleared do not place it twice.
                        if (!items.contains(ad)) {
                            items.add(insertPosition, ad)
                            insertPosition += adGap + 1
                        }
                    }
                else return -2
                // Returned even when the loop placed nothing, so notifyGrid still refreshes the
                // whole grid.
                return -1


            }

            fun notifyGrid(result: Int?) {
                // -1 means ads were spread through the list and asks for a full refresh. Only the
                // position of a single appended ad reaches notifyItemInserted below.
                if(result!=null&&result==-1){
                    // view!! throws when the fragment has no view, so insertAds can only run while
                    // the view exists.
                    val imagesRV = view!!.findViewById<RecyclerView>(R.id.imagesgv)
                    val imagesAdapter = imagesRV.adapter!!
                    imagesAdapter.notifyDataSetChanged()

                }
                // The -1 case stops here after its full refresh, so it is not also reported as one
                // insertion.
                if (result == null || result < 0) return
                val imagesRV = view!!.findViewById<RecyclerView>(R.id.imagesgv)
                val imagesAdapter = imagesRV.adapter!!
                // Uses the field rather than the parameter; in the append case both hold the same
                // index.
                imagesAdapter.notifyItemInserted(insertPosition)
            }
        }
        // Runs insert and then notifyGrid in a single call, so no other main-thread work can run
        // between the list change and its notification.
        InsertAds().run { notifyGrid(insert()) }

    }

    // Rounds input to the nearest multiple of multipleOf.
    private fun nearestMultiple(input: Int, multipleOf: Int): Int {
        // Integer division truncates toward zero, so down is the multiple on the zero side of
        // input, for example 12 for 14 and 3. multipleOf must not be zero.
        val down = input / multipleOf * multipleOf
        // up is the next multiple away from zero: 15 for 14 and 3, or -15 for -14 and 3. When
        // input is 0 the product is 0, and up becomes -multipleOf.
        val up: Int = if (input * multipleOf > 0) (input / multipleOf + 1) * multipleOf else (input / multipleOf - 1) * multipleOf
        // The strict comparison sends ties to up: 15 and 6 gives down 12 and up 18, both 3 away,
        // so the result is 18. A value already on a multiple returns itself, for example 12 for 12
        // and 3.
        return if (abs(input - down) < abs(input - up)) down else up
    }

    /**
     * Appends to items without clearing it first. Refresh, save, delete and configuration changes
     * clear items before calling this.
     */
    private fun rebuildItems() {
        items.addAll(StatusFiles.allImages.items)

        // An index of -1 means the section is absent. The new header goes in first, so
        // savedStartIndex is applied to a list that already counts it. For example, with 10
        // images, newStartIndex 0 and savedStartIndex 5, the saved label lands at index 5 of the
        // 11-entry list.
        if (StatusFiles.allImages.newStartIndex != -1)
            items.add(StatusFiles.allImages.newStartIndex, "New Statuses")
        if (StatusFiles.allImages.savedStartIndex != -1) {
            items.add(StatusFiles.allImages.savedStartIndex, "Saved Statuses")

        }
    }

    /**
     * Shows the placeholder only when there are no images and the install flag in StatusFiles is
     * set; otherwise the placeholder is hidden. It needs the fragment view, and getItemCount calls
     * it on every count query.
     */
    private fun updateEmptyView() {
        if (StatusFiles.allImages.items.isEmpty() && StatusFiles.isWhatsAppInstalled)
            view!!.findViewById<FrameLayout>(R.id.there_are_no_images_fl).visibility = View.VISIBLE
        else view!!.findViewById<FrameLayout>(R.id.there_are_no_images_fl).visibility = View.GONE
    }

    /**
     * Sets the placeholder once the view exists, before the adapter is first asked for its count.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        updateEmptyView()
    }

    fun reloadImages(gridViewImageAdapter: GridViewImageAdapter, mainView: View) {

        // The folders are read in the background; the grid's list changes on the main thread.
        class ReloadImagesTask :
                AsyncTask<String, String, StatusImageList>() {
            /**
             * Reads the status folders off the main thread. Nothing in items changes here.
             */
            override fun doInBackground(vararg p0: String?): StatusImageList {


                return StatusFiles.loadImageCollection()


            }

            override fun onPostExecute(result: StatusImageList?) {
                super.onPostExecute(result)
                // refreshIfChanged already notifies through insertAds when ads exist; this full
                // refresh also covers the case with no ads. The !! requires loadImageCollection to
                // have returned a result.
                if (refreshIfChanged(result!!)) {
                    gridViewImageAdapter.notifyDataSetChanged()
                }
                // Re-enables the swipe that the refresh listener disabled and stops its spinner,
                // whether or not anything changed.
                mainView.findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).isEnabled = true
                mainView.findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).isRefreshing = false
            }
        }
        ReloadImagesTask().execute()
    }

    /**
     * The default argument loads the collection on the calling thread. Both lists are sorted by
     * file and then compared element by element, so a new order of the same items does not count
     * as a change.
     */
    fun refreshIfChanged(freshImages: StatusImageList = StatusFiles.loadImageCollection()): Boolean {

        if (freshImages.items.sortedWith(ImageItemIdComparatorA()) != StatusFiles.allImages.items.sortedWith(ImageItemIdComparatorB())) {
            // Replaces the shared collection before the rebuild, because rebuildItems and
            // insertAds read StatusFiles.allImages. Returning true tells the caller to redraw.
            StatusFiles.allImages = freshImages



            items.clear()
            rebuildItems()
            insertAds()

            return true
        }
        return false
    }

    /**
     * Sizes are given in dp and converted to pixels with the display density. Each thumbnail is
     * the image size minus the spacing: 120 dp and 4 dp at density 2 give 240 - 8 = 232 px.
     */
    inner class GridViewImageAdapter(var context: Context, private var imageSizeDp: Int, private var spacingDp: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * These three view types are also matched by the span lookups in onCreateView and
         * onConfigurationChanged.
         */
        val imageType = 0
        val adType = 1
        val headerType=2
        /**
         * Created with the adapter, and its field initializers look up activity views, so the
         * activity must already hold the selection bar views at this point.
         */
        val selection = SelectionBar()
        private var imageSizePx: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSizeDp.toFloat(), resources.displayMetrics).toInt()
        private var spacingPx: Int = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacingDp.toFloat(), resources.displayMetrics).toInt()
        private var thumbWidth: Int = imageSizePx - spacingPx


        /**
         * Every count query also updates the empty placeholder.
         */
        override fun getItemCount(): Int {
            updateEmptyView()
            return items.size
        }

        /**
         * Ids are adapter positions, so the id at a position changes when headers or ads shift.
         */
        override fun getItemId(position: Int) = position.toLong()

        private fun getItemAt(position: Int): Any {
            return items[position]
        }

        /**
         * Spacing is kept and only the image size changes. Already bound holders keep their old
         * size until the caller notifies the adapter.
         */
        fun setImageSize(imageSizeDp: Int) {
            this.imageSizeDp = imageSizeDp
            imageSizePx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, imageSizeDp.toFloat(), resources.displayMetrics).toInt()
            thumbWidth = imageSizePx - spacingPx
        }

        /**
         * Anything that is neither an ImageItem nor a String is treated as an ad, and
         * onBindViewHolder casts it to UnifiedNativeAd.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getItemAt(position)
            if (item is ImageItem)
                return imageType
            if(item is String) return headerType
            return adType

        }


        @SuppressLint("RecyclerView")
        override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
            val viewType = getItemViewType(position)

            if (viewType == imageType) {
                val imageItem = items[position] as ImageItem
                val holder = viewHolder as ImageViewHolder
                // Sizes are set on every bind, so recycled holders pick up a new thumbWidth after
                // setImageSize.
                holder.imageView.layoutParams = FrameLayout.LayoutParams(thumbWidth, thumbWidth)
                holder.selectionFrame.layoutParams = FrameLayout.LayoutParams(thumbWidth, thumbWidth)


                val params = FrameLayout.LayoutParams(thumbWidth, thumbWidth)

                // Spacing goes on the left, top and right only, with no bottom margin.
                params.setMargins(spacingPx, spacingPx, spacingPx, 0)
                holder.itemLayout.layoutParams = params


                // Set from the item on each bind, so a recycled view never keeps another item's
                // overlay.
                holder.selectionFrame.visibility = if (!imageItem.isSelected) View.GONE else View.VISIBLE

                // Uses the same mapping as selectNew and the save button: a new item gets the
                // new badge and is what the save action handles.
                if (imageItem.isNew) {
                    holder.badgeView.text = getString(R.string._new)
                    holder.badgeView.setBackgroundResource(R.drawable.new_background)
                } else {
                    holder.badgeView.text = getString(R.string.saved)
                    holder.badgeView.setBackgroundResource(R.drawable.saved_background)
                }

                // Glide loads the file path with a cross-fade and a placeholder, then center-crops
                // it and rounds the corners with a 20 px radius.
                Glide.with(this@ImagesFragment)
                        .load(imageItem.file).transition(DrawableTransitionOptions.withCrossFade())
                        .centerCrop()
                        .placeholder(R.drawable.image_holder).transform(CenterCrop(), RoundedCorners(20)).into(holder.imageView)

                // Outside selection mode a tap opens the slider; inside it, a tap toggles this
                // item.
                holder.itemLayout.setOnClickListener {
                    if (!selection.isSelectingMode()) {
                        val i = Intent(this@ImagesFragment.activity, ImageSliderActivity::class.java)
                        // Passes the index within StatusFiles.allImages.items rather than the
                        // adapter position, because items also contains headers and ads.
                        i.putExtra("position", StatusFiles.allImages.items.indexOf(imageItem))
                        startActivity(i)
                    } else {

                        if (imageItem.isSelected) {
                            // position is the value captured when this holder was bound, and
                            // selectedImages records that value.
                            selection.deselectItem(position, holder)
                        } else {
                            selection.selectItem(position, holder)
                        }
                    }
                }

                // The selection button forwards to the item's own click handler, so it acts
                // exactly like tapping the thumbnail.
                holder.itemLayout.findViewById<ImageButton>(R.id.selectionbut).setOnClickListener(ItemSelectClickListener(viewHolder))

                // A long press enters selection mode only when nothing is selected yet, then
                // toggles this item. If the toggle leaves nothing selected, it leaves the mode
                // again.
                holder.itemLayout.setOnLongClickListener {
                    if (StatusFiles.selectedImages.size==0) selection.enterSelectionMode()

                    if (!imageItem.isSelected) {
                        selection.selectItem(position, holder)
                    } else {
                        selection.deselectItem(position, holder)
                    }
                    if (StatusFiles.selectedImages.size==0) selection.exitSelectionMode()
                    // Returning true consumes the long press, so no ordinary click follows it.
                    true
                }


            } else if (viewType == headerType) {
                val holder = viewHolder as HeaderViewHolder
                // The header text is the label string that rebuildItems put into items.
                holder.headerView.text=items[position] as String

            } else {
                // The cast requires that this position holds an ad, which getItemViewType
                // guarantees for this branch.
                val item = getItemAt(position) as UnifiedNativeAd
                val holder = viewHolder as AdViewHolder
                val adView = holder.adView
                populateNativeAdView(context, item, adView as UnifiedNativeAdView)

            }


        }


        /**
         * Forwards a tap on the selection button to the holder's item layout. The cast requires an
         * image holder.
         */
        inner class ItemSelectClickListener(private val holder: RecyclerView.ViewHolder) : View.OnClickListener {

            override fun onClick(v: View) {
                (holder as ImageViewHolder).itemLayout.performClick()
            }

        }


        /**
         * The inflater comes from the adapter's context. Any viewType other than image or header
         * gets the ad layout.
         */
        @Suppress("DEPRECATION")
        @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
        override
        fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            var holder: RecyclerView.ViewHolder? = null
            val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
            if (viewType == imageType) {
                val v =
                        inflater.inflate(R.layout.image_item_view, parent, false)
                holder = ImageViewHolder(v)
            } else if (viewType == headerType) {
                val v =
                        inflater.inflate(R.layout.header_item_view, parent, false)
                holder = HeaderViewHolder(v)
            } else {
                val v =
                        inflater.inflate(R.layout.recycler_native_ad_view, parent, false)
                holder = AdViewHolder(v)
            }
            return holder
        }

        /**
         * Wraps the activity's selection toolbar and tab controls. The selecting flag records
         * whether selection mode is active for this grid.
         */
        inner class SelectionBar {
            private val appBar = activity!!.findViewById<AppBarLayout>(R.id.selection_app_bar_layout)
            private val spinner = activity!!.findViewById<Spinner>(R.id.selection_spinner)
            private val selectAllBox = activity!!.findViewById<CheckBox>(R.id.selection_checkbox)
            private val countText = activity!!.findViewById<TextView>(R.id.selection_count_tv)
            private val backButton = activity!!.findViewById<ImageButton>(R.id.selection_backbut)
            private val saveButton = activity!!.findViewById<ImageButton>(R.id.selection_save_but)
            private val shareButton = activity!!.findViewById<ImageButton>(R.id.selection_share_but)
            private val deleteButton = activity!!.findViewById<ImageButton>(R.id.selection_delete_but)
            private val tabLayout = activity!!.findViewById<TabLayout>(R.id.tabs_main)
            private val pager = activity!!.findViewById<ViewPager2>(R.id.container)
            private val selectionToolbar = activity!!.findViewById<Toolbar>(R.id.selection_toolbar)
            private val mainToolbar = activity!!.findViewById<Toolbar>(R.id.main_toolbar)
            /**
             * Read by the item click handlers and polled by the ad loader's waiting task.
             * selectItem and the select tasks set it; deselectItem and deselectAll clear it.
             */
            private var selecting = false


            fun setSelecting(selecting: Boolean) {
                this.selecting = selecting
            }


            // Attaches the spinner adapter and the listeners of the selection bar controls.
            fun setUpSelectionControls() {
                // onPreExecute sets the spinner adapter on the main thread before doInBackground
                // attaches the listeners. Each entry into selection mode runs the task again and
                // replaces the previous adapter and listeners.
                class SelectionControlsTask : AsyncTask<String, String, Boolean>() {
                    private val savedMessage = "Images Saved Successfully"
                    private val deletedMessage = "Images Deleted"

                    override fun doInBackground(vararg p0: String): Boolean {
                        // Checking the box applies the spinner's current choice (0 all, 1 new, 2
                        // saved). Unchecking it clears every selection.
                        selectAllBox.setOnCheckedChangeListener { _, isChecked ->
                            if (isChecked) {
                                when (spinner.selectedItemPosition) {
                                    0 -> selection.selectAll()
                                    1 -> selection.selectNew()
                                    2 -> selection.selectSaved()
                                }
                            } else {
                                selection.deselectAll()
                            }
                        }
                        // The spinner positions match the order of
                        // SelectionSpinnerAdapter.options: select all, select new, select saved,
                        // deselect all.
                        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                            override fun onNothingSelected(parent: AdapterView<*>?) {
                            }

                            override fun onItemSelected(parent: AdapterView<*>?, itemView: View?, position: Int, id: Long) {


                                when (position) {
                                    // Select all takes effect from the spinner only when the box
                                    // is already checked.
                                    0 -> {
                                        if (selectAllBox.isChecked) {
                                            selectAllBox.isChecked = true
                                            selection.selectAll()
                                        }
                                    }
                                    1 -> {
                                        selectAllBox.isChecked = true
                                        selection.selectNew()
                                    }
                                    2 -> {
                                        selectAllBox.isChecked = true
                                        selection.selectSaved()
                                    }
                                    3 -> {
                                        selectAllBox.isChecked = false
                                        selection.deselectAll()
                                        // Returning to 0 calls this listener again with position
                                        // 0, which does nothing because the box is now unchecked.
                                        spinner.setSelection(0)
                                    }
                                }
                            }
                        }
                        // deselectAll also leaves selection mode when its task completes.
                        backButton.setOnClickListener {
                            selection.deselectAll()
                        }

                        saveButton.setOnClickListener {
                            var savedCount = 0
                            for (selectedImage in StatusFiles.selectedImages) {
                                // Only selected new items are saved, and only a
                                // return of 0 from saveImageCopy counts as saved.
                                if (selectedImage.imageItem.isNew && StatusFiles.saveImageCopy(selectedImage.imageItem.file) == 0) {
                                    savedCount++
                                }
                            }
                            // After any copy succeeds, the collection is reloaded and items
                            // rebuilt, so badges and sections show the new saved files.
                            if (savedCount > 0) {
                                StatusFiles.allImages = StatusFiles.loadImageCollection()
                                items.clear()
                                rebuildItems()
                                insertAds()
                                // Every selected entry that was not counted shows up as already
                                // saved. For example, 5 selected with 3 copied reads "3 Images
                                // Saved Successfully, 2 already Saved".
                                if (savedCount == StatusFiles.selectedImages.size) {
                                    // publishProgress sends the message to onProgressUpdate, which
                                    // shows it and clears the selection.
                                    publishProgress(savedMessage)
                                } else {
                                    publishProgress(savedCount.toString() + " " + savedMessage + ", " + (StatusFiles.selectedImages.size - savedCount) + " already Saved")
                                }
                            } else {
                                // When nothing was copied, only the toast appears, and the
                                // selection stays.
                                Toast.makeText(context, "Already Saved", Toast.LENGTH_LONG).show()
                            }
                            // Runs whether or not anything was copied.
                            StatusFiles.reloadSavedImages()
                        }

                        shareButton.setOnClickListener {
                            // Sends every selected file at once as content URIs for its image
                            // type.
                            val intent = Intent()
                            intent.action = Intent.ACTION_SEND_MULTIPLE
                            intent.type = "image/*"
                            val urisToInclude = ArrayList<Uri>()
                            for (selectedImage in StatusFiles.selectedImages) {
                                // FileProvider.getUriForFile throws IllegalArgumentException when
                                // the file lies outside the paths configured for that authority.
                                urisToInclude.add(FileProvider.getUriForFile(context, "com.galvoro.statusapp.fileprovider", File(selectedImage.imageItem.file)))
                            }
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, urisToInclude)
                            // onActivityResult matches shareRequestCode to reload saved images and
                            // clear the selection.
                            startActivityForResult(Intent.createChooser(intent, getString(R.string.share_with)), shareRequestCode)
                        }

                        deleteButton.setOnClickListener {
                            // The title and message are plural when more than one image is
                            // selected and singular otherwise.
                            val builder = AlertDialog.Builder(context, R.style.DialogTheme)
                            val message: String
                            val title: String
                            if (StatusFiles.selectedImages.size > 1) {
                                message = getString(R.string.images_delete_confirm)
                                title = "Delete Images!!"
                            } else {
                                message = getString(R.string.image_delete_confirm)
                                title = "Delete Image!!"
                            }
                            builder.setTitle(title)
                            builder.setIcon(R.drawable.trash)
                            builder.setMessage(message)
                            builder.setPositiveButton("Yes") { _, _ ->
                                // Highest positions first so earlier removals do not shift later ones.
                                for (selectedImage in StatusFiles.selectedImages.sortedBy { it.position }.reversed()) {
                                    StatusFiles.deleteFile(selectedImage.imageItem.file)
                                    items.removeAt(selectedImage.position)
                                }
                                // After the files are deleted, the collection is reloaded from
                                // disk, and items is rebuilt with its ads.
                                StatusFiles.allImages = StatusFiles.loadImageCollection()
                                items.clear()
                                rebuildItems()
                                insertAds()
                                // The count is read before onProgressUpdate calls deselectAll,
                                // which empties the selected images.
                                publishProgress(StatusFiles.selectedImages.size.toString() + " " + deletedMessage)
                            }
                            // Cancelling deletes nothing and keeps the selection.
                            builder.setNegativeButton("Cancel") { dialog, _ ->
                                dialog.cancel()
                            }
                            builder.create().show()
                        }
                        return true
                    }

                    /**
                     * Shows only the first value and then clears the selection, so every published
                     * message also ends selection mode.
                     */
                    override fun onProgressUpdate(vararg values: String) {
                        Toast.makeText(context, values[0], Toast.LENGTH_LONG).show()
                        selection.deselectAll()
                    }

                    /**
                     * Runs on the main thread before doInBackground, so the spinner has its four
                     * options before any listener reads its position.
                     */
                    override fun onPreExecute() {
                        super.onPreExecute()
                        spinner.adapter = SelectionSpinnerAdapter()
                    }
                }
                SelectionControlsTask().execute()
            }

            /**
             * Sets up the controls first, then expands the main app bar and slides the selection
             * bar into view. It also locks the tabs, pager and swipe refresh until
             * exitSelectionMode.
             */
            fun enterSelectionMode() {
                setUpSelectionControls()
                // selectionMode 2 marks the images' selection mode; exitSelectionMode sets it back
                // to 0.
                StatusFiles.selectionMode = 2
                (mainToolbar.parent as AppBarLayout).setExpanded(true, true)
                val p = selectionToolbar.layoutParams as AppBarLayout.LayoutParams
                // The same LayoutParams object goes to both toolbars, so clearing its scroll flags
                // keeps both from scrolling away.
                p.scrollFlags = 0
                selectionToolbar.layoutParams = p
                mainToolbar.layoutParams = p
                // Slides the selection bar to y 0 over 250 ms.
                appBar.animate().translationY(0f).setDuration(250).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // Sets y to the end value once the slide finishes.
                        appBar.y = 0f
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }


                }).start()
                setPagerAndTabsEnabled(context, tabLayout, pager, false)
                // Swipe refresh stays off until exitSelectionMode turns it back on.
                view!!.findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).isEnabled=false

            }

            /**
             * Undoes enterSelectionMode: it restores scrolling, slides the bar up and re-enables
             * the tabs, pager and swipe refresh. It leaves the selecting flag and the selected
             * items for the callers to clear.
             */
            fun exitSelectionMode() {
                val p = selectionToolbar.layoutParams as AppBarLayout.LayoutParams
                // Both toolbars again scroll off and come back on any downward scroll.
                p.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                selectionToolbar.layoutParams = p
                mainToolbar.layoutParams = p
                // Moves the bar 500 px up over 250 ms, and onAnimationEnd sets the same y.
                appBar.animate().translationY(-500f).setDuration(250).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        appBar.y = -500f
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }


                }).start()
                setPagerAndTabsEnabled(context, tabLayout, pager, true)
                view!!.findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).isEnabled=true
                // Resets the mode flag that enterSelectionMode set to 2.
                StatusFiles.selectionMode = 0


            }

            fun isSelectingMode(): Boolean {
                return selecting
            }

            /**
             * Scans the selection off the main thread and sets the visibility in onPostExecute on
             * the main thread.
             */
            fun updateSaveButton() {
                val savingCheck = object : AsyncTask<String, String, Boolean>() {
                    override fun doInBackground(vararg p0: String?): Boolean {
                        for (selectedImage in StatusFiles.selectedImages)
                            if (selectedImage.imageItem.isNew) {

                                return true
                            }


                        return false
                    }

                    override fun onPostExecute(result: Boolean?) {
                        super.onPostExecute(result)
                        // The save button shows only while at least one selected item has isNew
                        // true, the only kind the save action saves.
                        saveButton.visibility = if (result!!) View.VISIBLE
                        else View.GONE
                    }
                }
                savingCheck.execute()


            }

            /**
             * Shows selected out of total images, for example "3/42". The total counts images
             * only, not headers or ads.
             */
            fun updateCountText() {
                countText.text = StatusFiles.selectedImages.size.toString() + "/" + StatusFiles.allImages.items.size
            }

            /**
             * Fades the overlay out in 150 ms. FadeOutListener hides it at the end unless a
             * fade-in has restored its alpha to 1.
             */
            fun deselectItem(position: Int, imageViewHolder: ImageViewHolder) {

                if (imageViewHolder.selectionFrame.visibility == View.VISIBLE)
                    imageViewHolder.selectionFrame.animate().alpha(0.0f).setDuration(150).setListener(FadeOutListener(imageViewHolder)).start()
                val item = items[position] as ImageItem
                if (item.isSelected) {
                    item.isSelected = false
                    // The flag is cleared first, and the matching ImagePosition is then found by
                    // adapter position.
                    removeSelectedItem(position)

                }

                updateCountText()
                updateSaveButton()
                // The last deselection clears the flag and leaves selection mode.
                if (StatusFiles.selectedImages.size==0) {
                    selecting = false
                    exitSelectionMode()
                }

            }

            /**
             * Fades the overlay in and records the item at its current adapter position.
             */
            @RequiresApi(Build.VERSION_CODES.O)
            fun selectItem(position: Int, imageViewHolder: ImageViewHolder) {
                // A hidden overlay is made visible at alpha 0, so the fade below starts from
                // transparent.
                if (imageViewHolder.selectionFrame.visibility != View.VISIBLE) {
                    imageViewHolder.selectionFrame.visibility = View.VISIBLE
                    imageViewHolder.selectionFrame.alpha = 0f
                }
                // Also replaces a fade-out still running, whose hiding listener is dropped first.
                imageViewHolder.selectionFrame.animate().setListener(null).alpha(1.0f).setDuration(150).start()


                val item = items[position] as ImageItem
                if (!item.isSelected) {
                    item.isSelected = true
                    // Adds an entry only when the item was not already selected, so selectedImages
                    // never holds the same item twice from this path.
                    StatusFiles.selectedImages.add(ImagePosition(item, position))
                }


                selecting = true
                updateCountText()
                updateSaveButton()


            }


            /**
             * Removes the first entry recorded at this adapter position.
             */
            fun removeSelectedItem(position: Int) {
                for (item in StatusFiles.selectedImages) {
                    if (item.position == position) {
                        StatusFiles.selectedImages.remove(item)
                        // Stops right after the removal, because continuing to iterate over the
                        // list it just modified would throw ConcurrentModificationException.
                        break
                    }
                }
            }

            /**
             * All the work runs in onPostExecute on the main thread. With execute(), the task also
             * waits behind tasks queued earlier on the serial executor.
             */
            fun deselectAll() {
                class DeselectAllTask :
                        AsyncTask<String, String, String>() {
                    /**
                     * Has no background work; it only defers the reset until onPostExecute.
                     */
                    override fun doInBackground(vararg p0: String): String {
                        return ""
                    }

                    override fun onPostExecute(result: String?) {
                        // The flags change on the main thread, where the grid reads them.
                        setSelecting(false)
                        StatusFiles.selectedImages.clear()
                        // Clears the flag on image entries only; headers and ads are skipped by
                        // view type.
                        for (i in 0 until items.size) {
                            if (getItemViewType(i) == imageType) {
                                (items[i] as ImageItem).isSelected = false
                            }
                        }
                        selectAllBox.isChecked = false
                        // Redraws the grid, leaves selection mode and resets the count to "0/n".
                        notifyDataSetChanged()
                        exitSelectionMode()
                        updateCountText()
                    }


                }
                DeselectAllTask().execute()

            }

            /**
             * onPostExecute redraws the grid and refreshes the count and save button after the
             * flags change.
             */
            fun selectAll() {
                class SelectAllTask :
                        AsyncTask<String, String, String>() {
                    override fun doInBackground(vararg p0: String): String {
                        setSelecting(true)
                        // A fresh list replaces selectedImages instead of clearing the old one.
                        // Headers and ads are skipped by view type, and the recorded positions are
                        // adapter positions.
                        StatusFiles.selectedImages = ArrayList()
                        for (i in 0 until items.size) {
                            if (getItemViewType(i) == imageType) {
                                (items[i] as ImageItem).isSelected = true
                                StatusFiles.selectedImages.add(ImagePosition(items[i] as ImageItem, i))
                            }
                        }
                        return ""
                    }


                    /**
                     * Redraws every cell so each overlay follows its new flag.
                     */
                    override fun onPostExecute(result: String?) {
                        notifyDataSetChanged()
                        updateCountText()
                        updateSaveButton()
                    }
                }
                SelectAllTask().execute()
            }

            /**
             * Selects every new item and unselects the rest, replacing the list of selected
             * positions.
             */
            fun selectNew() {
                class SelectNewTask :
                        AsyncTask<String, String, String>() {
                    override fun doInBackground(vararg p0: String): String {
                        setSelecting(true)
                        StatusFiles.selectedImages = ArrayList()
                        for (i in 0 until items.size) {
                            if (getItemViewType(i) == imageType) {
                                val item = items[i] as ImageItem
                                if (item.isNew) {
                                    item.isSelected = true
                                    StatusFiles.selectedImages.add(ImagePosition(item, i))
                                } else {
                                    item.isSelected = false
                                }
                            }
                        }
                        return ""
                    }




                    override fun onPostExecute(result: String?) {
                        notifyDataSetChanged()
                        updateCountText()
                        updateSaveButton()

                    }
                }
                SelectNewTask().execute()
            }

            /**
             * Same steps as selectNew with the test reversed.
             */
            fun selectSaved() {
                class SelectSavedTask :
                        AsyncTask<String, String, String>() {
                    override fun doInBackground(vararg p0: String): String {
                        setSelecting(true)
                        StatusFiles.selectedImages = ArrayList()
                        for (i in 0 until items.size) {
                            if (getItemViewType(i) == imageType) {
                                val item = items[i] as ImageItem
                                // Selects the items that are not new, the ones shown with the
                                // saved badge.
                                if (!item.isNew) {
                                    item.isSelected = true
                                    StatusFiles.selectedImages.add(ImagePosition(item, i))
                                } else {
                                    item.isSelected = false
                                }
                            }
                        }
                        return ""
                    }






                    override fun onPostExecute(result: String?) {
                        notifyDataSetChanged()
                        updateCountText()
                        updateSaveButton()

                    }



                }
                SelectSavedTask().execute()
            }


            /**
             * The four labels are in the order that the spinner listener and the checkbox listener
             * use as positions 0 to 3.
             */
            inner class SelectionSpinnerAdapter : BaseAdapter() {
                private val options = arrayOf(getString(R.string.select_all),
                        getString(R.string.select_new),
                        getString(R.string.select_saved),
                        getString(R.string.deselect_all))

                override fun getCount(): Int {
                    return options.size
                }

                override fun getItem(position: Int): Any {
                    return options[position]
                }

                override fun getItemId(position: Int): Long {
                    return position.toLong()
                }

                /**
                 * Inflates a new row on every call, without reusing convertView.
                 */
                override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                    val customView = layoutInflater.inflate(R.layout.selection_spinner_item_view, parent, false)
                    val checkedTextView = customView.findViewById<CheckedTextView>(R.id.selection_spinner_item_view_checkedtext)
                    checkedTextView.text = options[position]


                    return customView
                }
            }
        }

    }

    /**
     * The inflated root must be a UnifiedNativeAdView, or the cast throws ClassCastException.
     */
    class AdViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val adView: View? = v

        /**
         * Registers each asset view with the ad view once per holder, before any ad is bound to
         * it.
         */
        init {
            (v as UnifiedNativeAdView).mediaView = v.findViewById<MediaView>(R.id.ad_media)
            (adView as UnifiedNativeAdView).headlineView = adView.findViewById<TextView>(R.id.ad_headline)
            adView.bodyView = adView.findViewById<TextView>(R.id.ad_body)
            adView.callToActionView = adView.findViewById<Button>(R.id.ad_call_to_action)
            adView.iconView = adView.findViewById<ImageView>(R.id.ad_icon)
            adView.priceView = adView.findViewById<TextView>(R.id.ad_price)
            adView.starRatingView = adView.findViewById<RatingBar>(R.id.ad_rating)
            adView.storeView = adView.findViewById<TextView>(R.id.ad_store)
            adView.advertiserView = adView.findViewById<TextView>(R.id.ad_advertiser)
        }
    }

    /**
     * Holds the label view that onBindViewHolder fills with the header string.
     */
    class HeaderViewHolder(v: View):RecyclerView.ViewHolder(v){
        val headerView: TextView = v.findViewById<TextView>(R.id.header_tv)
    }

    /**
     * Looks up the child views once, so binds reuse them.
     */
    class ImageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val itemLayout: View = v.findViewById<FrameLayout>(R.id.imageitemview)
        val imageView: ImageView = v.findViewById<ImageView>(R.id.imageiv)
        val badgeView: TextView = v.findViewById<TextView>(R.id.imagenewsavedtv)
        val selectionFrame: FrameLayout = v.findViewById<FrameLayout>(R.id.selection_framelayout)
    }

    /**
     * Used by deselectItem's fade-out to hide the overlay once the fade ends.
     */
    class FadeOutListener(private val holder: ImageViewHolder) : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator) {

        }

        override fun onAnimationEnd(animation: Animator) {
            // Hides the overlay only if its alpha has not returned to 1, so a fade-in started in
            // the meantime leaves it shown.
            if (holder.selectionFrame.alpha != 1f) holder.selectionFrame.visibility = View.GONE
        }

        override fun onAnimationCancel(animation: Animator) {

        }

        override fun onAnimationRepeat(animation: Animator) {

        }


    }


    /**
     * Builds the first item list, the grid and its adapter, the swipe refresh, and the native ad
     * loader. Ads are inserted later, once five have arrived.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Starts with no selection mode set.
        StatusFiles.selectionMode = 0
        rebuildItems()
        val rootView = inflater.inflate(R.layout.fragment_images, container, false)
        // Decided before the adapter is built, because the image size and the span lookup both
        // depend on it.
        spanCount=if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 6
        // The result is passed to the adapter as its image size in dp.
        val columnWidth = StatusFiles.calculateColumnCount(context!!, spanCount)
        // The spacing is 4 dp.
        val imagesAdapter = GridViewImageAdapter(context!!, columnWidth, 4)

        val layoutManager = GridLayoutManager(context, spanCount)
        // An image takes one cell; an ad or a header takes the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                val viewType=imagesAdapter.getItemViewType(position)
                return when(viewType){
                    imagesAdapter.imageType->1
                    imagesAdapter.adType->spanCount
                    imagesAdapter.headerType->spanCount
                    else->1
                }
            }
        }

        val imagesRV = rootView.findViewById<RecyclerView>(R.id.imagesgv)
        imagesRV.layoutManager = layoutManager
        imagesRV.adapter = imagesAdapter




        // The swipe stays disabled until the reload's onPostExecute turns it back on.
        rootView.findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).setOnRefreshListener {
            rootView.findViewById<SwipeRefreshLayout>(R.id.refreshimages_srl).isEnabled=false
            reloadImages(imagesAdapter, rootView)
            // Runs before the background reload finishes; getItemCount updates the placeholder
            // again once the adapter reads the new list.
            updateEmptyView()
        }


        // Builds a loader for unified native ads with the given ad unit id.
        val builder = AdLoader.Builder(activity, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX")
        builder.forUnifiedNativeAd { unifiedNativeAd ->


            if (ads.size < 5) {

                // At most five ads are kept; any delivered after that are not added.
                ads.add(unifiedNativeAd)

                // The fifth ad triggers insertion. If a selection is in progress, a task waits for
                // it to end first.
                if (ads.size == 5) {
                    if(!imagesAdapter.selection.isSelectingMode()) {
                        insertAds()
                        loaded = true
                    }else{
                        // Ads are inserted only once the user has left selection mode.
                        class WaitForSelectTask :
                                AsyncTask<String, String, Boolean>() {
                            override fun doInBackground(vararg p0: String): Boolean {

                                // Polls every 500 ms on a pool thread until the selecting flag
                                // clears.
                                while (imagesAdapter.selection.isSelectingMode()) {
                                    Thread.sleep(500)
                                }
                                return true
                            }

                            override fun onPostExecute(result: Boolean?) {
                                super.onPostExecute(result)
                                if(result!=null&&result){
                                    insertAds()
                                    loaded = true
                                }
                            }
                        }
                        // The pool, not the serial executor, where the deselect task that ends
                        // the wait must still run.
                        WaitForSelectTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                }

            }
            // Runs for every delivered ad, including one just added to ads, whenever the main
            // activity is flagged as destroyed.
            if(StatusFiles.mainActivityDestroyed)unifiedNativeAd.destroy()
        }


        // Load failures are only printed.
        builder.withAdListener(NativeAdFailListener())

        builder.withNativeAdOptions(NativeAdOptions.Builder().build())

        // The loader is kept in imagesRvAdLoader, where AdPreloadTask reads it.
        val imagesAdLoader = builder.build()
        imagesRvAdLoader = imagesAdLoader
        // Requests ads only while a network connection is reported.
        if(StatusFiles.isNetworkConnected(context!!)) AdPreloadTask().execute()




        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loaded ads go with the view; a new view asks for new ones.
        for (ad in ads) ad.destroy()
        ads.clear()
    }


    /**
     * Orders ImageItem entries by file with compareValues, where a null sorts first. The cast
     * throws for any other element type, and ImageItemIdComparatorB compares in the same way.
     */
    class ImageItemIdComparatorA<T> : Comparator<T> {

        override fun compare(a: T, b: T) = compareValues((a as ImageItem).file, (b as ImageItem).file)

    }

    class ImageItemIdComparatorB<T> : Comparator<T> {

        override fun compare(a: T, b: T) = compareValues((a as ImageItem).file, (b as ImageItem).file)

    }


    /**
     * Rebuilds the grid for the new orientation: it changes the column count, the thumbnail size,
     * the ad spacing and the layout manager.
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val imagesRV = view!!.findViewById<RecyclerView>(R.id.imagesgv)
        val imagesAdapter = imagesRV.adapter!! as GridViewImageAdapter
        if (imagesAdapter.selection.isSelectingMode()) {
            // deselectAll only queues its task, so its reset completes after this method returns.
            imagesAdapter.selection.deselectAll()
        }
        spanCount=if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) 3 else 6
        // Sizes the thumbnails for the new column count before the items are rebuilt and redrawn.
        imagesAdapter.setImageSize(StatusFiles.calculateColumnCount(context!!, spanCount))
        items.clear()
        rebuildItems()
        insertAds()
        view!!.findViewById<RecyclerView>(R.id.imagesgv).adapter!!.notifyDataSetChanged()
        // A new GridLayoutManager is created because the span count changed. Its lookup is set
        // after the manager is attached, but before the next layout pass.
        val layoutManager = GridLayoutManager(context, spanCount)
        view!!.findViewById<RecyclerView>(R.id.imagesgv).layoutManager = layoutManager
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {

            override fun getSpanSize(position: Int): Int {
                val viewType=imagesAdapter.getItemViewType(position)
                        return when(viewType){
                            imagesAdapter.imageType->1
                            imagesAdapter.adType->spanCount
                            imagesAdapter.headerType->spanCount
                            else->1
                        }
            }
        }
    }

    /**
     * Any load failure is printed to standard output, and nothing is retried.
     */
    private class NativeAdFailListener : AdListener() {
        override fun onAdFailedToLoad(loadAdError: Int) {
            System.out.print("Native Ad failed to load!!")
        }

    }

    /**
     * Requests a batch of ads off the main thread through the loader stored in onCreateView.
     */
    private class AdPreloadTask : AsyncTask<String, String, Boolean>() {

        override fun doInBackground(vararg strings: String): Boolean {
            // Asks for five ads, the same number that the delivery callback keeps.
            imagesRvAdLoader.loadAds(AdRequest.Builder().build(), 5)

            return true
        }


    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Matches the share chooser started with shareRequestCode.
        if (requestCode == shareRequestCode) {
            // Reloads the saved images and clears the selection, whatever result code the chooser
            // returned.
            StatusFiles.reloadSavedImages()
            val imagesRV = view!!.findViewById<RecyclerView>(R.id.imagesgv)
            val adapter = imagesRV.adapter as GridViewImageAdapter
            adapter.selection.deselectAll()
        }
    }


}
