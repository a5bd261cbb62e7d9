/*
 * Shows the status videos in a RecyclerView grid that mixes header strings and native ads into one
 * row list, and runs a multi-select mode with save, share and delete. itemsList is the adapter's
 * only data source: buildItems fills it from the shared allVideos collection, and insertAds then
 * spreads the loaded ads through it. Each rebuild clears, builds and inserts ads in that order.
 * Selection state is shared through selectedVideos and selectionMode from StatusFiles, and each
 * entry points at an itemsList row rather than at a collection index. Much of the work goes
 * through AsyncTask, and the list and view changes that follow are made in onPostExecute or
 * onProgressUpdate.
 */
package com.galvoro.statusapp.images

import android.animation.Animator
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.CheckedTextView
import android.widget.CompoundButton
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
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
import com.google.android.gms.ads.formats.NativeAdOptions
import com.google.android.gms.ads.formats.UnifiedNativeAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.galvoro.statusapp.PositionedVideo
import com.galvoro.statusapp.R
import com.galvoro.statusapp.VideoCollection
import com.galvoro.statusapp.VideoItem
import com.galvoro.statusapp.VideoPlayerActivity
import com.galvoro.statusapp.StatusFiles.allVideos
import com.galvoro.statusapp.StatusFiles.calculateColumnCount
import com.galvoro.statusapp.StatusFiles.deleteFile
import com.galvoro.statusapp.StatusFiles.isNetworkConnected
import com.galvoro.statusapp.StatusFiles.loadVideoCollection
import com.galvoro.statusapp.StatusFiles.notifySelectionChanged
import com.galvoro.statusapp.StatusFiles.selectionMode
import com.galvoro.statusapp.StatusFiles.saveVideoCopy
import com.galvoro.statusapp.StatusFiles.isWhatsAppInstalled
import com.galvoro.statusapp.StatusFiles.selectedVideos
import java.io.File
import java.util.ArrayList
import java.util.Comparator
import kotlin.math.abs

/**
 * Fragment that owns the grid rows and the loaded ads. The video collection, the selection list
 * and selectionMode are module-level values from StatusFiles, which several methods below read and
 * replace.
 */
class VideosFragment : Fragment() {

    /**
     * Native ads handed over by the ad loader callback in onCreateView. The callback stops adding
     * at five, and onDestroyView destroys the ads and empties the list.
     */
    private val adsList = ArrayList<UnifiedNativeAd>()
    /**
     * Rows of the grid in display order. A VideoItem is a video, a String is a header, and any
     * other object, in practice a UnifiedNativeAd, is an ad. getItemViewType tells them apart by
     * these runtime types, so a new kind of row needs its own type check there.
     */
    private val itemsList = ArrayList<Any>()
    /**
     * Grid columns: 3 in portrait and 6 otherwise, set in onCreateView and onConfigurationChanged.
     * insertAds and both span lookups read it, so it must be set before ads are inserted; a value
     * of 0 would make the division in roundToMultiple fail.
     */
    private var spanCount = 0
    /**
     * Spacing between ads as last computed by insertAds; only insertAds reads it.
     */
    private var adInterval = 0
    /**
     * Last position an ad went into. notifyGrid in insertAds reads it after insert has finished.
     */
    private var insertPosition = 0
    // Request code of the share chooser, checked in onActivityResult
    private val shareRequestCode = 0

    /**
     * Rounds value to the nearer of floor and ceil and returns ceil on a tie. Example with value
     * 10 and multiple 3: remainder 3, floor 9, ceil 12; 10 is 1 from 9 and 2 from 12, so 9 is
     * returned. With value 15 and multiple 6 both are 3 away, so 18 is returned.
     */
    private fun roundToMultiple(value: Int, multiple: Int): Int {
        // Integer division truncates toward zero, so for positive input this is the count of whole
        // multiples in value.
        val remainder = value / multiple
        val floor = multiple * remainder
        // The multiple after floor when value and multiple are both non-zero with the same sign,
        // otherwise the one before it. For value 0, floor is 0 and is the one returned.
        val ceil = if (value * multiple > 0) multiple * (remainder + 1) else multiple * (remainder - 1)
        return if (abs(value - floor) < abs(value - ceil)) floor else ceil
    }

    /**
     * Spreads the loaded ads through itemsList. It does nothing until at least one ad is loaded.
     * Both steps run at once on the main thread, where the adapter reads itemsList, so it never
     * sees the list between a change and its notify.
     */
    private fun insertAds() {
        // Without ads, itemsList keeps only videos and headers and the grid is not notified.
        if (adsList.isEmpty()) {
            return
        }
        // The anonymous object groups the list change with its notification; run calls insert
        // first and passes its result to notifyGrid.
        object {
            // Returns -1 when the ads were spread over the list, -2 when there are no ads,
            // otherwise the index of the single ad appended at the end
            fun insert(): Int {
                // Videos per ad. adsList has at least one entry here, so the divisor is never
                // zero. Example: 60 videos and 5 ads give 12.
                adInterval = allVideos.items.size / adsList.size
                // Fewer than two videos per ad, for example 4 videos and 5 ads giving 0: only the
                // first ad is placed, after the last row, and its index is returned so notifyGrid
                // can announce a single insert.
                if (adInterval <= 1) {
                    insertPosition = itemsList.size
                    itemsList.add(insertPosition, adsList[0])
                    return insertPosition
                } else {
                    // Snaps the interval to whole grid rows and then takes one row off. Continuing
                    // with 60 videos, 5 ads and 3 columns: 12 stays 12, and subtracting 3 gives 9.
                    adInterval = roundToMultiple(adInterval, spanCount)
                    adInterval -= spanCount
                    // Keeps at least four full rows of videos between ads, so the 9 from the
                    // example is raised to 12.
                    if (adInterval < spanCount * 4) {
                        adInterval = spanCount * 4
                    }
                    // The first ad goes one past the interval, at index 13 in the example.
                    insertPosition = adInterval + 1
                    // An odd savedIndex moves the first ad one row earlier, to 12 in the example,
                    // and the later ads follow from there.
                    if (allVideos.savedIndex % 2 != 0) {
                        insertPosition--
                    }
                    if (adsList.size > 0) {
                        // Each ad is placed interval + 1 rows after the previous one. In the
                        // example the ads land at 13, 26, 39 and 52. The next position, 65, is
                        // past the 60 videos, so the fifth ad is left out. The limit is the video
                        // count, not the size of itemsList.
                        for (ad in adsList) {
                            if (insertPosition <= allVideos.items.size) {
                                // An ad already in itemsList is skipped and does not advance the
                                // position, so the next ad takes its slot.
                                if (!itemsList.contains(ad)) {
                                    itemsList.add(insertPosition, ad)
                                    insertPosition += (adInterval + 1)
                                }
                            } else {
                                break
                            }
                        }
                        // Many rows have moved, so notifyGrid redraws the whole grid.
                        return -1
                    }
                }
                return -2
            }

            /**
             * Turns the result of insert into the matching RecyclerView notification; -2 produces
             * none. The grid is found through view, so the fragment's view must exist whenever
             * insertAds runs.
             */
            fun notifyGrid(result: Int?) {
                if (result != null && result == -1) {
                    (view!!.findViewById<RecyclerView>(R.id.videosgv).adapter)!!.notifyDataSetChanged()
                }
                // Only a single appended ad is announced by its position.
                if (result != null && result >= 0) {
                    (view!!.findViewById<RecyclerView>(R.id.videosgv).adapter)!!.notifyItemInserted(insertPosition)
                }
            }
        }.run { notifyGrid(insert()) }
    }

    /**
     * Appends to itemsList, so callers clear it first. The header strings are inserted after the
     * videos are copied, which makes newIndex and savedIndex indices into the combined list. The
     * saved header goes in second, so savedIndex counts the new header as already in place. An
     * index of -1 means that section gets no header; an index above the list size makes
     * ArrayList.add throw.
     */
    private fun buildItems() {
        itemsList.addAll(allVideos.items)
        if (allVideos.newIndex != -1) {
            // This string is the header's text, and its String type is what marks the row as a
            // header.
            itemsList.add(allVideos.newIndex, "New Statuses")
        }
        if (allVideos.savedIndex != -1) {
            itemsList.add(allVideos.savedIndex, "Saved Statuses")
        }
    }

    /**
     * Needs the fragment's view. It also runs from getItemCount, so the placeholder follows each
     * count the grid asks for.
     */
    private fun updateEmptyView() {
        // The empty placeholder shows only when there are no videos and WhatsApp is installed.
        view!!.findViewById<FrameLayout>(R.id.there_are_no_videos_fl).visibility = if (allVideos.items.isEmpty() && isWhatsAppInstalled) FrameLayout.VISIBLE else FrameLayout.GONE
    }

    /**
     * Pull-to-refresh is turned off while the folders are read in the background. The comparison
     * and the rows change on the main thread. It is always turned back on, and the spinner
     * stopped, when the task ends, whether or not anything changed.
     */
    fun refreshVideos(adapter: VideosGridViewAdapter, mainView: View) {
        // Reads the folders on the AsyncTask worker and applies the result on the main thread,
        // where the adapter reads itemsList.
        object : AsyncTask<String, String, VideoCollection>() {
            override fun doInBackground(vararg params: String): VideoCollection {
                return loadVideoCollection()
            }

            override fun onPostExecute(result: VideoCollection?) {
                super.onPostExecute(result)
                // The !! relies on doInBackground returning the value of loadVideoCollection. The
                // adapter is only notified when refreshIfChanged has rebuilt itemsList.
                if (refreshIfChanged(result!!)) {
                    adapter.notifyDataSetChanged()
                }
                mainView.findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).isEnabled = true
                mainView.findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).isRefreshing = false
            }
        }.execute()
    }

    /**
     * Returns true after rebuilding itemsList, ads included, when the new items differ from the
     * current ones, and the caller then notifies the adapter. Both lists are sorted by file path
     * before the comparison, so a difference in order alone does not make equal items count as
     * changed. The default argument reads the folders on the calling thread; refreshVideos passes
     * a collection it loaded on the worker instead.
     */
    fun refreshIfChanged(newVideoCollection: VideoCollection = loadVideoCollection()): Boolean {
        if (allVideos.items.sortedWith(VideoOrderComparator()) != newVideoCollection.items.sortedWith(VideoSecondaryComparator())) {
            // The shared collection is replaced first, because buildItems and insertAds read
            // allVideos.
            allVideos = newVideoCollection
            itemsList.clear()
            buildItems()
            insertAds()
            return true
        }
        return false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs after onCreateView has returned the root view, so view is set when updateEmptyView
        // dereferences it.
        updateEmptyView()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Resets selectionMode, which entering selection mode sets to 1.
        selectionMode = 0
        // itemsList belongs to the fragment and is not emptied in onDestroyView, so it is cleared
        // here before the rows are built again.
        itemsList.clear()
        buildItems()
        val rootView = inflater.inflate(R.layout.fragment_videos, container, false)
        // Column count for the current orientation; onConfigurationChanged repeats the same rule.
        spanCount = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                3
            }
            else -> {
                6
            }
        }
        val context = this.context!!
        // The column width comes from calculateColumnCount for this span count, with a 4 dp margin
        // passed for each cell.
        val adapter = VideosGridViewAdapter(context, calculateColumnCount(context, spanCount), 4)
        val gridLayoutManager = GridLayoutManager(context, spanCount)
        // Videos take one column, while ad and header rows span the whole width. The lookup reads
        // the spanCount property on each call, not a copy of it.
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    adapter.typeVideo -> {
                        1
                    }
                    adapter.typeAd -> spanCount
                    adapter.typeHeader -> spanCount
                    else -> 1
                }
            }
        }
        rootView.findViewById<RecyclerView>(R.id.videosgv).layoutManager = gridLayoutManager
        rootView.findViewById<RecyclerView>(R.id.videosgv).adapter = adapter
        // Pull-to-refresh stays disabled until the refreshVideos task finishes and turns it back
        // on. The updateEmptyView call here runs before that task returns, and getItemCount
        // updates the placeholder again after the notify.
        rootView.findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).setOnRefreshListener {
            rootView.findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).isEnabled = false
            refreshVideos(adapter, rootView)
            updateEmptyView()
        }
        // Builds the native ad loader. Ads then arrive one at a time through the callback below.
        val builder = AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
        // Ads past the fifth are ignored. This callback only inserts them when the fifth one
        // arrives; with fewer loaded, they reach the grid only when a later rebuild calls
        // insertAds.
        builder.forUnifiedNativeAd {
            if (adsList.size < 5) {
                adsList.add(it)
                if (adsList.size == 5) {
                    // Inserting ads moves later rows. Selected entries in selectedVideos store
                    // positions in itemsList, so the insert is put off while a selection is
                    // active.
                    if (!adapter.selection.isSelectionActive) {
                        insertAds()
                        // Flag on VideoAdManager, set once the ads have been placed in itemsList.
                        VideoAdManager.adLoaded = true
                    } else {
                        // Wait until the selection mode is left before inserting the ads. The wait
                        // runs on the pool, not on the serial executor, where the clearSelection
                        // task that ends it must still run.
                        object : AsyncTask<String, String, Boolean>() {
                            override fun doInBackground(vararg params: String): Boolean {
                                // Polls the selection flag every 500 ms on a pool thread until it
                                // turns false.
                                while (adapter.selection.isSelectionActive) {
                                    Thread.sleep(500)
                                }
                                return true
                            }

                            override fun onPostExecute(result: Boolean?) {
                                super.onPostExecute(result)
                                if (result != null && result) {
                                    // Back on the main thread, the ads are inserted the same way
                                    // as on the direct path.
                                    insertAds()
                                    VideoAdManager.adLoaded = true
                                }
                            }
                        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
                    }
                }
            }
        }
        // On a failure the listener only prints a message; no retry is made.
        builder.withAdListener(AdLoadListener())
        builder.withNativeAdOptions(NativeAdOptions.Builder().build())
        // LoadAdsTask reads the loader from VideoAdManager, so it is stored there before the task
        // starts.
        VideoAdManager.videosRvAdLoader = builder.build()
        // Ads are only requested when a network is available. Otherwise adsList stays empty, and
        // insertAds returns without changing anything.
        if (isNetworkConnected(context)) {
            LoadAdsTask().execute()
        }
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The loaded ads go with the view; a new view asks for new ones.
        for (ad in adsList) ad.destroy()
        adsList.clear()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Return from the share chooser, which was started with shareRequestCode. The shared
        // selection is cleared whatever resultCode holds.
        if (requestCode == shareRequestCode) {
            val adapter = view!!.findViewById<RecyclerView>(R.id.videosgv).adapter as VideosGridViewAdapter
            adapter.selection.clearSelection()
            notifySelectionChanged()
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        val adapter = view!!.findViewById<RecyclerView>(R.id.videosgv).adapter as VideosGridViewAdapter
        // The rows are rebuilt below and ads are placed again for the new column count. Positions
        // kept in selectedVideos would then point at the wrong rows, so the selection is dropped
        // first.
        if (adapter.selection.isSelectionActive) {
            adapter.selection.clearSelection()
        }
        spanCount = when (newConfig.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> {
                3
            }
            else -> {
                6
            }
        }
        // Recomputes the column and image sizes in pixels for the new span count before the rows
        // are bound again.
        adapter.setColumnWidth(calculateColumnCount(context!!, spanCount))
        // The rows are rebuilt and the ads spread again, because the spacing insertAds computes
        // depends on spanCount.
        itemsList.clear()
        buildItems()
        insertAds()
        view!!.findViewById<RecyclerView>(R.id.videosgv).adapter!!.notifyDataSetChanged()

        // A new GridLayoutManager is made for the new span count, and its lookup follows the same
        // rule as in onCreateView.
        val gridLayoutManager = GridLayoutManager(context, spanCount)
        view!!.findViewById<RecyclerView>(R.id.videosgv).layoutManager = gridLayoutManager
        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            override fun getSpanSize(position: Int): Int {
                return when (adapter.getItemViewType(position)) {
                    adapter.typeVideo -> {
                        1
                    }
                    adapter.typeAd -> spanCount
                    adapter.typeHeader -> spanCount
                    else -> 1
                }
            }
        }
    }

    /**
     * Adapter over itemsList with three view types. It is inner so it can reach itemsList,
     * allVideos and the fragment's view, and can start activities.
     */
    inner class VideosGridViewAdapter(
        private val context: Context,
        private var columnWidthDp: Int,
        private val marginDp: Int
    ) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        /**
         * Cell width in pixels, derived from columnWidthDp; imageSizePx is this width minus
         * marginPx. Example at density 2 with 120 dp columns and a 4 dp margin: 240 - 8 = 232 px
         * square thumbnails. toInt drops any fraction.
         */
        private var columnWidthPx: Int
        private val marginPx: Int
        private var imageSizePx: Int
        /**
         * View type ids returned by getItemViewType. Both span lookups and onCreateViewHolder
         * compare against them, and onCreateViewHolder builds any unknown type as an ad.
         */
        var typeVideo = 0
        val typeAd = 1
        val typeHeader = 2

        private fun getItemAt(position: Int): Any {
            return itemsList[position]
        }

        /**
         * Called after a change in column count. marginPx is kept, so the image grows or shrinks
         * with the column.
         */
        fun setColumnWidth(width: Int) {
            columnWidthDp = width
            columnWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnWidthDp.toFloat(), resources.displayMetrics).toInt()
            imageSizePx = columnWidthPx - marginPx
        }

        /**
         * Runs after the constructor properties are set, so columnWidthDp and marginDp are
         * available here.
         */
        init {
            columnWidthPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, columnWidthDp.toFloat(), resources.displayMetrics).toInt()
            marginPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginDp.toFloat(), resources.displayMetrics).toInt()
            imageSizePx = columnWidthPx - marginPx
        }

        /**
         * Also refreshes the empty placeholder, which dereferences the fragment's view.
         */
        override fun getItemCount(): Int {
            updateEmptyView()
            return itemsList.size
        }

        /**
         * Ids equal positions, so a row's id changes when an ad or header is inserted before it.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        /**
         * Decided by the runtime type of the row object; anything that is neither a VideoItem nor
         * a String counts as an ad.
         */
        override fun getItemViewType(position: Int): Int {
            return when (getItemAt(position)) {
                is VideoItem -> {
                    typeVideo
                }
                is String -> {
                    typeHeader
                }
                else -> {
                    typeAd
                }
            }
        }

        /**
         * Created along with the adapter, and its view fields are looked up in the activity at
         * that moment.
         */
        val selection = SelectionHelper()

        /**
         * Selection state lives in the shared selectedVideos list as PositionedVideo entries. Each
         * entry keeps the row index in itemsList, not the index in allVideos.items.
         */
        inner class SelectionHelper {

            // True while selection mode is on. selectItem and the select tasks set it, and
            // deselectItem and clearSelection reset it.
            private var selectionActive = false

            val isSelectionActive: Boolean
                get() = selectionActive

            // position must be a video row, or the cast below throws. The overlay fades out over
            // 150 ms and HideSelectionListener hides it at the end. When the last selected entry
            // is removed, selection mode is left.
            fun deselectItem(position: Int, videoViewHolder: VideoViewHolder) {
                if (videoViewHolder.selectFrame.visibility == FrameLayout.VISIBLE) {
                    videoViewHolder.selectFrame.animate().alpha(0.0F).setDuration(150)
                        .setListener(HideSelectionListener(videoViewHolder)).start()
                }
                val videoItem = itemsList[position] as VideoItem
                if (videoItem.selected) {
                    videoItem.selected = false
                    removeFromSelection(position)
                }
                updateCountText()
                updateSaveButtonVisibility()
                // Binding an unselected row also comes through here, so exitSelectionMode runs
                // whenever a bind finds selectedVideos empty.
                if (selectedVideos.size == 0) {
                    selectionActive = false
                    exitSelectionMode()
                }
            }

            // The flags are reset in onPostExecute, on the main thread where the grid reads them,
            // followed by the view changes.
            fun clearSelection() {
                // The empty background step places the reset behind tasks already queued on
                // AsyncTask's serial executor, such as SelectionSetupTask or a pending select
                // task.
                object : AsyncTask<String, String, String>() {
                    override fun doInBackground(vararg params: String): String {
                        return ""
                    }

                    override fun onPostExecute(s: String?) {
                        setSelectionActive(false)
                        selectedVideos.clear()
                        // The flags on the VideoItem objects are cleared too, because
                        // onBindViewHolder draws the overlay from them.
                        for (i in 0 until itemsList.size) {
                            if (getItemViewType(i) == typeVideo) {
                                (itemsList[i] as VideoItem).selected = false
                            }
                        }
                        selectAllCheckBox.isChecked = false
                        notifyDataSetChanged()
                        exitSelectionMode()
                        updateCountText()
                    }
                }.execute()
            }

            // Undoes enterSelectionMode. The toolbars get the scroll and enter-always flags back,
            // the selection app bar slides 500 px up over 250 ms, paging, tabs and pull-to-refresh
            // are enabled again, and selectionMode returns to 0.
            fun exitSelectionMode() {
                var layoutParams = selectionToolbar.layoutParams as AppBarLayout.LayoutParams
                layoutParams.scrollFlags = AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL or AppBarLayout.LayoutParams.SCROLL_FLAG_ENTER_ALWAYS
                // The same LayoutParams object goes to both toolbars, so they share these scroll
                // flags.
                selectionToolbar.layoutParams = layoutParams
                mainToolbar.layoutParams = layoutParams
                appBarLayout.animate().translationY(-500.0F).setDuration(250).setListener(object : Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        appBarLayout.y = -500.0F
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                }).start()
                setPagerAndTabsEnabled(context, tabLayout, viewPager, true)
                view!!.findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).isEnabled = true
                selectionMode = 0
            }

            // Each call runs a new SelectionSetupTask, which replaces the selection bar's
            // listeners with new ones.
            fun runSetupTask() {
                SelectionSetupTask().execute()
            }

            // Removes the first entry whose stored row index matches. The break right after remove
            // ends the loop, because going on with the iteration after the list changed would
            // throw ConcurrentModificationException.
            fun removeFromSelection(position: Int) {
                for (selectedItem in selectedVideos) {
                    if (selectedItem.position == position) {
                        selectedVideos.remove(selectedItem)
                        break
                    }
                }
            }

            // position must be a video row. The VideoItem is flagged and added with its itemsList
            // index; a call on an item already selected adds nothing, so this path creates no
            // duplicate entries.
            fun selectItem(position: Int, videoViewHolder: VideoViewHolder) {
                // Fades the overlay in, from fully transparent when it was hidden. This also replaces
                // a fade-out still running, whose hiding listener is dropped first.
                if (videoViewHolder.selectFrame.visibility != FrameLayout.VISIBLE) {
                    videoViewHolder.selectFrame.visibility = FrameLayout.VISIBLE
                    videoViewHolder.selectFrame.alpha = 0.0F
                }
                videoViewHolder.selectFrame.animate().setListener(null).alpha(1.0F).setDuration(150).start()
                val videoItem = itemsList[position] as VideoItem
                if (!videoItem.selected) {
                    videoItem.selected = true
                    selectedVideos.add(PositionedVideo(videoItem, position))
                }
                // Every select turns selection mode on, including calls from onBindViewHolder for
                // a row that is already selected.
                selectionActive = true
                updateCountText()
                updateSaveButtonVisibility()
            }

            fun setSelectionActive(active: Boolean) {
                selectionActive = active
            }

            // Rebuilds the selection from itemsList in doInBackground and redraws in
            // onPostExecute. Example: the rows [header, video, video, ad, video] give entries at
            // positions 1, 2 and 4.
            fun selectAll() {
                object : AsyncTask<String, String, String>() {
                    override fun doInBackground(vararg params: String): String {
                        setSelectionActive(true)
                        // A new list replaces selectedVideos, so no old entries stay. Header and ad
                        // rows are skipped and positions are itemsList indices.
                        selectedVideos = ArrayList()
                        for (i in 0 until itemsList.size) {
                            if (getItemViewType(i) == typeVideo) {
                                val videoItem = itemsList[i] as VideoItem
                                videoItem.selected = true
                                selectedVideos.add(PositionedVideo(videoItem, i))
                            }
                        }
                        return ""
                    }

                    override fun onPostExecute(s: String?) {
                        notifyDataSetChanged()
                        updateCountText()
                        updateSaveButtonVisibility()
                    }
                }.execute()
            }

            // Walks the rows like selectAll, but selects only items with the new flag and clears
            // the others, so switching from all to new drops the rest.
            fun selectNew() {
                object : AsyncTask<String, String, String>() {
                    override fun doInBackground(vararg params: String): String {
                        setSelectionActive(true)
                        selectedVideos = ArrayList()
                        for (i in 0 until itemsList.size) {
                            if (getItemViewType(i) == typeVideo) {
                                val videoItem = itemsList[i] as VideoItem
                                // Items with the new flag set get the "new" label in
                                // onBindViewHolder, so this selects those.
                                if (videoItem.isNew) {
                                    videoItem.selected = true
                                    selectedVideos.add(PositionedVideo(videoItem, i))
                                } else {
                                    videoItem.selected = false
                                }
                            }
                        }
                        return ""
                    }

                    override fun onPostExecute(s: String?) {
                        notifyDataSetChanged()
                        updateCountText()
                        updateSaveButtonVisibility()
                    }
                }.execute()
            }

            // Mirror of selectNew for the items whose new flag is clear.
            fun selectSaved() {
                object : AsyncTask<String, String, String>() {
                    override fun doInBackground(vararg params: String): String {
                        setSelectionActive(true)
                        selectedVideos = ArrayList()
                        for (i in 0 until itemsList.size) {
                            if (getItemViewType(i) == typeVideo) {
                                val videoItem = itemsList[i] as VideoItem
                                // Items with the new flag clear get the "saved" label in
                                // onBindViewHolder, so this selects those.
                                if (!videoItem.isNew) {
                                    videoItem.selected = true
                                    selectedVideos.add(PositionedVideo(videoItem, i))
                                } else {
                                    videoItem.selected = false
                                }
                            }
                        }
                        return ""
                    }

                    override fun onPostExecute(s: String?) {
                        notifyDataSetChanged()
                        updateCountText()
                        updateSaveButtonVisibility()
                    }
                }.execute()
            }

            // Views of the activity's selection bar, tabs and pager, found once when this helper
            // is built. The activity must be attached and contain them by then, or assigning to
            // these non-null types fails.
            private val appBarLayout: AppBarLayout = activity!!.findViewById(R.id.selection_app_bar_layout)
            private val spinner: Spinner = activity!!.findViewById(R.id.selection_spinner)
            private val selectAllCheckBox: CheckBox = activity!!.findViewById(R.id.selection_checkbox)
            private val countText: TextView = activity!!.findViewById(R.id.selection_count_tv)
            private val backButton: ImageButton = activity!!.findViewById(R.id.selection_backbut)
            private val saveButton: ImageButton = activity!!.findViewById(R.id.selection_save_but)
            private val shareButton: ImageButton = activity!!.findViewById(R.id.selection_share_but)
            private val deleteButton: ImageButton = activity!!.findViewById(R.id.selection_delete_but)
            private val tabLayout: TabLayout = activity!!.findViewById(R.id.tabs_main)
            private val viewPager: ViewPager2 = activity!!.findViewById(R.id.container)
            private val selectionToolbar: Toolbar = activity!!.findViewById(R.id.selection_toolbar)
            private val mainToolbar: Toolbar = activity!!.findViewById(R.id.main_toolbar)

            // Shows the selected count over the total number of videos; 3 selected out of 40
            // videos reads 3/40. Headers and ads are not counted.
            fun updateCountText() {
                countText.text = "${selectedVideos.size}/${allVideos.items.size}"
            }

            // Wires the selection bar. onPreExecute gives the spinner its adapter, doInBackground
            // attaches the listeners, and onProgressUpdate shows the result of a save or delete
            // and then clears the selection.
            inner class SelectionSetupTask : AsyncTask<String, String, Boolean>() {
                private val savedMessage = "Videos Saved Successfully"
                private val deletedMessage = "Videos Deleted"
                override fun doInBackground(vararg p0: String?): Boolean {
                    selectAllCheckBox.setOnCheckedChangeListener(SelectAllCheckListener())
                    spinner.onItemSelectedListener = SpinnerItemSelectedListener()
                    backButton.setOnClickListener(DeselectClickListener())
                    saveButton.setOnClickListener(SaveClickListener())
                    shareButton.setOnClickListener(ShareClickListener())
                    deleteButton.setOnClickListener(DeleteClickListener())
                    return true
                }

                /**
                 * Reached through publishProgress from the save and delete listeners, with the
                 * message in values[0].
                 */
                override fun onProgressUpdate(vararg values: String?) {
                    Toast.makeText(
                        context,
                        values[0],
                        Toast.LENGTH_LONG
                    ).show()
                    clearSelection()
                }

                /**
                 * Checking the box applies the spinner's current choice: 0 selects all, 1 new, 2
                 * saved, and 3 does nothing here. Unchecking clears the selection.
                 */
                inner class SelectAllCheckListener : CompoundButton.OnCheckedChangeListener {
                    override fun onCheckedChanged(p0: CompoundButton?, checked: Boolean) {
                        if (checked) {
                            when (spinner.selectedItemPosition) {
                                0 -> {
                                    selectAll()
                                }
                                1 -> {
                                    selectNew()
                                }
                                2 -> {
                                    selectSaved()
                                }
                            }
                        } else {
                            clearSelection()
                        }
                    }
                }

                /**
                 * Positions match the labels of SelectionSpinnerAdapter. Choosing all only
                 * reselects when the box is already checked. Choosing new or saved checks the box
                 * and selects; if the box was unchecked, checking it also fires
                 * SelectAllCheckListener, which reads the same spinner position.
                 */
                inner class SpinnerItemSelectedListener : AdapterView.OnItemSelectedListener {
                    override fun onItemSelected(
                        p0: AdapterView<*>?,
                        view: View?,
                        position: Int,
                        id: Long
                    ) {
                        when (position) {
                            0 -> {
                                if (selectAllCheckBox.isChecked) {
                                    selectAllCheckBox.isChecked = true
                                    selectAll()
                                }
                            }
                            1 -> {
                                selectAllCheckBox.isChecked = true
                                selectNew()
                            }
                            2 -> {
                                selectAllCheckBox.isChecked = true
                                selectSaved()
                            }
                            // Deselect all unchecks the box, clears the selection and moves the
                            // spinner back to 0. That setSelection brings this method back with 0,
                            // and since the box is now unchecked nothing more happens.
                            3 -> {
                                selectAllCheckBox.isChecked = false
                                clearSelection()
                                spinner.setSelection(0)
                            }
                        }
                    }

                    override fun onNothingSelected(p0: AdapterView<*>?) {

                    }
                }

                /**
                 * The selection bar's back button clears the selection, and clearSelection also
                 * leaves selection mode.
                 */
                inner class DeselectClickListener : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        clearSelection()
                    }

                }

                /**
                 * Copies the selected items that have the new flag and reports how many copies
                 * succeeded.
                 */
                inner class SaveClickListener : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        var savedCount = 0
                        // Only items with the new flag are copied. saveVideoCopy returning 0
                        // counts as a success.
                        for (selectedItem in selectedVideos) {
                            if (selectedItem.videoItem.isNew) {
                                if (saveVideoCopy(selectedItem.videoItem.file) == 0) {
                                    savedCount++
                                }
                            }
                        }
                        when {
                            // At least one copy: the collection is reloaded and the rows rebuilt
                            // so the labels change. Example: with 4 selected, 3 new and all 3
                            // copied, the counts differ, so the message reads 3 Videos Saved
                            // Successfully, 1 already Saved.
                            savedCount > 0 -> {
                                allVideos = loadVideoCollection()
                                itemsList.clear()
                                buildItems()
                                insertAds()
                                when {
                                    savedCount == selectedVideos.size -> {
                                        publishProgress(
                                            savedMessage
                                        )
                                    }
                                    else -> {
                                        publishProgress(
                                            "$savedCount $savedMessage, ${selectedVideos.size - savedCount} already Saved"
                                        )
                                    }
                                }
                            }
                            else -> {
                                // No copy: only a toast is shown. publishProgress is not called in
                                // this branch, so the selection stays.
                                Toast.makeText(
                                    context,
                                    "Already Saved",
                                    Toast.LENGTH_LONG
                                ).show()
                            }
                        }
                        notifySelectionChanged()
                    }

                }

                /**
                 * Shares every selected file in one ACTION_SEND_MULTIPLE intent. FileProvider
                 * turns each path into a content URI under the given authority, which must match
                 * the provider declared for the app; getUriForFile throws when a file lies outside
                 * the provider's configured paths.
                 */
                inner class ShareClickListener : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val shareIntent = Intent()
                        shareIntent.action = Intent.ACTION_SEND_MULTIPLE
                        shareIntent.type = "video/*"
                        val uriList = ArrayList<Uri>()
                        for (selectedItem in selectedVideos) {
                            uriList.add(
                                FileProvider.getUriForFile(
                                    context,
                                    "com.galvoro.statusapp.fileprovider",
                                    File(selectedItem.videoItem.file)
                                )
                            )
                        }
                        shareIntent.putParcelableArrayListExtra(
                            Intent.EXTRA_STREAM,
                            uriList
                        )
                        // Started for a result with shareRequestCode, so onActivityResult clears
                        // the selection when the chooser returns.
                        startActivityForResult(
                            Intent.createChooser(
                                shareIntent,
                                getString(R.string.share_with)
                            ),
                            shareRequestCode
                        )
                    }

                }

                /**
                 * Asks before deleting; the title and message depend on whether more than one item
                 * is selected.
                 */
                inner class DeleteClickListener : View.OnClickListener {
                    override fun onClick(p0: View?) {
                        val deleteBuilder = AlertDialog.Builder(
                            context, R.style.DialogTheme
                        )
                        val confirmMessage: String
                        val title: String
                        if (selectedVideos.size > 1) {
                            confirmMessage =
                                getString(R.string.videos_delete_confirm)
                            title = "Delete videos!!"
                        } else {
                            confirmMessage =
                                getString(R.string.video_delete_confirm)
                            title = "Delete Video!!"
                        }
                        deleteBuilder.setTitle(title)
                        deleteBuilder.setMessage(confirmMessage)
                        deleteBuilder.setIcon(R.drawable.trash)
                        deleteBuilder.setPositiveButton(
                            "Yes",
                            DeleteConfirmListener()
                        )
                        // CancelClickListener is a single stateless object shared by every dialog.
                        deleteBuilder.setNegativeButton("Cancel", CancelClickListener)
                        deleteBuilder.create().show()
                    }

                    /**
                     * Deletes in descending row order, then reloads the collection from disk and
                     * rebuilds the rows. Example: entries at positions 2, 7 and 5 are handled as
                     * 7, 5, then 2.
                     */
                    inner class DeleteConfirmListener
                        : DialogInterface.OnClickListener {
                        override fun onClick(p0: DialogInterface?, p1: Int) {
                            val list = selectedVideos
                                .sortedWith(ItemIndexComparator())
                            for (item in list.reversed()) {
                                deleteFile(item.videoItem.file)
                                // Removed from the current collection by object; allVideos is
                                // replaced by a new load right after the loop.
                                allVideos.items
                                    .remove(item.videoItem)
                            }
                            allVideos = loadVideoCollection()
                            itemsList.clear()
                            buildItems()
                            insertAds()
                            // selectedVideos still holds them here, so the count in the message
                            // is right. onProgressUpdate clears it afterwards.
                            publishProgress("${selectedVideos.size} $deletedMessage")
                        }
                    }
                }

                /**
                 * Ascending by the stored itemsList row index.
                 */
                inner class ItemIndexComparator : Comparator<PositionedVideo> {
                    override fun compare(
                        item1: PositionedVideo,
                        item2: PositionedVideo
                    ): Int {
                        return compareValues(item1.position, item2.position)
                    }
                }

                /**
                 * Runs on the main thread before doInBackground, so the spinner has its items
                 * before its listener is attached.
                 */
                override fun onPreExecute() {
                    super.onPreExecute()
                    spinner.adapter = SelectionSpinnerAdapter()
                }

                /**
                 * Four fixed choices. SelectAllCheckListener and SpinnerItemSelectedListener
                 * switch on their positions, so the order matters.
                 */
                inner class SelectionSpinnerAdapter : BaseAdapter() {
                    private val labels = arrayOf(
                        getString(R.string.select_all),
                        getString(R.string.select_new),
                        getString(R.string.select_saved),
                        getString(R.string.deselect_all)
                    )

                    override fun getCount(): Int {
                        return labels.size
                    }

                    override fun getItem(position: Int): Any {
                        return labels[position]
                    }

                    override fun getItemId(position: Int) = position.toLong()

                    /**
                     * Inflates a new row on each call and sets its label. BaseAdapter's drop-down
                     * view calls this method as well, so the closed spinner and its list use the
                     * same layout.
                     */
                    override fun getView(
                        position: Int,
                        p0: View?,
                        parent: ViewGroup
                    ): View {
                        val contentView = layoutInflater.inflate(
                            R.layout.selection_spinner_item_view,
                            parent,
                            false
                        )
                        val checkedTextView =
                            contentView.findViewById<CheckedTextView>(
                                R.id.selection_spinner_item_view_checkedtext
                            )
                        checkedTextView.text = labels[position]
                        return contentView
                    }

                }
            }

            // Hides the overlay at the end of a fade-out, unless its alpha is back at 1 by then.
            // selectItem clears this listener before it fades in.
            inner class HideSelectionListener(private val holder: VideoViewHolder) :
                Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    if (holder.selectFrame.alpha != 1.0F) {
                        holder.selectFrame.visibility = FrameLayout.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationStart(animation: Animator) {

                }

            }

            // The save button shows only when at least one selected item has the new flag, the
            // same items SaveClickListener copies.
            fun updateSaveButtonVisibility() {
                // Scans selectedVideos off the main thread. doInBackground returns true or false
                // on every path, which the !! in onPostExecute relies on.
                object : AsyncTask<String, String, Boolean>() {
                    override fun doInBackground(vararg params: String): Boolean {
                        for (item in selectedVideos) {
                            if (item.videoItem.isNew) {
                                return true
                            }
                        }
                        return false
                    }

                    override fun onPostExecute(result: Boolean?) {
                        super.onPostExecute(result)
                        saveButton.visibility = if (result!!) ImageButton.VISIBLE else ImageButton.GONE
                    }
                }.execute()
            }

            // Starts selection mode. The listeners are rewired, both toolbars lose their scroll
            // flags so the bar stays in place, the app bar is expanded, the selection bar slides
            // to y 0 over 250 ms, and paging, tabs and pull-to-refresh are disabled.
            fun enterSelectionMode() {
                runSetupTask()
                // selectionMode 1 marks selection mode. exitSelectionMode and onCreateView set
                // it back to 0.
                selectionMode = 1
                (mainToolbar.parent as AppBarLayout).setExpanded(true, true)
                var layoutParams = selectionToolbar.layoutParams as AppBarLayout.LayoutParams
                layoutParams.scrollFlags = 0
                selectionToolbar.layoutParams = layoutParams
                mainToolbar.layoutParams = layoutParams
                appBarLayout.animate().translationY(0F).setDuration(250).setListener(object :
                    Animator.AnimatorListener {
                    override fun onAnimationRepeat(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        appBarLayout.y = 0F
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationStart(animation: Animator) {

                    }

                }).start()
                setPagerAndTabsEnabled(context, tabLayout, viewPager, false)
                view!!.findViewById<SwipeRefreshLayout>(R.id.refreshvideos_srl).isEnabled = false
            }

        }

        /**
         * Binds by view type. Ad rows are filled by passing the ad and its view to
         * populateNativeAdView.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            when (getItemViewType(position)) {
                typeAd -> {
                    val nativeAdViewHolder = holder as NativeAdViewHolder
                    val unifiedNativeAd = getItemAt(position) as UnifiedNativeAd
                    val adView = nativeAdViewHolder.adView
                    populateNativeAdView(context, unifiedNativeAd, adView)
                }
                typeVideo -> {
                    val videoItem = itemsList[position] as VideoItem
                    val videoHolder = holder as VideoViewHolder
                    // Square cells of imageSizePx, with marginPx on the left, top and right and no
                    // bottom margin.
                    videoHolder.thumbnail.layoutParams = FrameLayout.LayoutParams(imageSizePx, imageSizePx)
                    videoHolder.selectFrame.layoutParams = FrameLayout.LayoutParams(imageSizePx, imageSizePx)
                    var layoutParams = FrameLayout.LayoutParams(imageSizePx, imageSizePx)
                    layoutParams.setMargins(marginPx, marginPx, marginPx, 0)
                    videoHolder.mainView.layoutParams = layoutParams

                    // The overlay is redrawn from the item's selected flag, because a recycled
                    // holder may still show another row's overlay.
                    if (videoItem.selected) {
                        selection.selectItem(position, videoHolder)
                    } else {
                        selection.deselectItem(position, videoHolder)
                    }

                    when {
                        // A set new flag shows the "new" label and a clear flag shows the
                        // "saved" label.
                        videoItem.isNew -> {
                            videoHolder.newSavedText.text = context.getString(
                                R.string._new
                            )
                            videoHolder.newSavedText.setBackgroundResource(
                                R.drawable.new_background
                            )
                        }
                        else -> {
                            videoHolder.newSavedText.text = context.getString(
                                R.string.saved
                            )
                            videoHolder.newSavedText.setBackgroundResource(
                                R.drawable.saved_background
                            )
                        }
                    }
                    videoHolder.durationText.text = videoItem.duration

                    // Glide loads the thumbnail from the video file path, center-cropped with 20
                    // px rounded corners, showing a placeholder until it loads.
                    Glide.with(context)
                        .load(videoItem.file)
                        .centerCrop()
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(
                            CenterCrop(),
                            RoundedCorners(20)
                        )
                        .placeholder(
                            R.drawable.image_holder
                        )
                        .into(videoHolder.thumbnail)
                    // Outside selection mode a tap opens VideoPlayerActivity with the item's index
                    // in allVideos.items rather than its row, since headers and ads shift the
                    // rows; indexOf gives -1 if the item is no longer in the collection. In
                    // selection mode a tap toggles the item.
                    videoHolder.mainView.setOnClickListener {
                        if (!selection.isSelectionActive) {
                            val videoPlayIntent = Intent(
                                activity,
                                VideoPlayerActivity::class.java
                            )
                            videoPlayIntent.putExtra(
                                "position",
                                allVideos.items.indexOf(videoItem)
                            )
                            startActivity(videoPlayIntent)
                        } else {
                            when {
                                videoItem.selected -> {
                                    selection.deselectItem(position, videoHolder)
                                }
                                else -> {
                                    selection.selectItem(position, videoHolder)
                                }
                            }
                        }
                    }
                    // A long press starts selection mode when nothing is selected, toggles the
                    // item, and leaves selection mode again if the selection ends up empty. It
                    // uses the position captured at bind time.
                    videoHolder.mainView.setOnLongClickListener {
                        if (selectedVideos.size == 0) {
                            selection.enterSelectionMode()
                        }
                        when {
                            videoItem.selected -> {
                                selection.deselectItem(position, videoHolder)
                            }
                            else -> {
                                selection.selectItem(position, videoHolder)
                            }
                        }
                        if (selectedVideos.size == 0) {
                            selection.exitSelectionMode()
                        }
                        true
                    }
                    // The play icon forwards its clicks to mainView, so it behaves like the rest
                    // of the cell.
                    videoHolder.playButton.setOnClickListener(
                        ForwardClickListener(
                            videoHolder
                        )
                    )
                    videoHolder.playButton.setOnLongClickListener(
                        ForwardLongClickListener(
                            videoHolder
                        )
                    )
                }
                // Header rows use ImagesFragment's holder and show the header string as their
                // text.
                typeHeader -> {
                    val headerViewHolder = holder as ImagesFragment.HeaderViewHolder
                    headerViewHolder.headerView.text = itemsList[position] as String
                }
            }
        }

        /**
         * Any view type other than video or header gets the ad layout, whose root must be a
         * UnifiedNativeAdView for the cast in NativeAdViewHolder.
         */
        override fun onCreateViewHolder(
            parent: ViewGroup,
            viewType: Int
        ): RecyclerView.ViewHolder {
            val inflater =
                context.getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE
                ) as LayoutInflater
            return when (viewType) {
                typeVideo -> {
                    VideoViewHolder(
                        inflater.inflate(
                            R.layout.video_item_view,
                            parent,
                            false
                        )
                    )
                }
                typeHeader -> {
                    ImagesFragment.HeaderViewHolder(
                        inflater.inflate(
                            R.layout.header_item_view,
                            parent,
                            false
                        )
                    )
                }
                else -> {

                    NativeAdViewHolder(
                        inflater.inflate(
                            R.layout.recycler_native_ad_view,
                            parent,
                            false
                        )
                    )
                }
            }
        }

    }

    /**
     * Registers the layout's asset views with the UnifiedNativeAdView once per holder, so binding
     * only has to fill them.
     */
    class NativeAdViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val adView: UnifiedNativeAdView = v as UnifiedNativeAdView

        init {
            adView.mediaView = v.findViewById(R.id.ad_media)
            adView.headlineView = v.findViewById(R.id.ad_headline)
            adView.bodyView = v.findViewById(R.id.ad_body)
            adView.callToActionView = v.findViewById(R.id.ad_call_to_action)
            adView.iconView = v.findViewById(R.id.ad_icon)
            adView.priceView = v.findViewById(R.id.ad_price)
            adView.starRatingView = v.findViewById(R.id.ad_rating)
            adView.storeView = v.findViewById(R.id.ad_store)
            adView.advertiserView = v.findViewById(R.id.ad_advertiser)
        }
    }

    /**
     * Looks up the cell's views once per holder, so binding does not search the layout again.
     */
    class VideoViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val mainView = itemView.findViewById<FrameLayout>(R.id.mainView)
        val thumbnail = itemView.findViewById<ImageView>(R.id.videoiv)
        val durationText = itemView.findViewById<TextView>(R.id.durationtv)
        val newSavedText = itemView.findViewById<TextView>(R.id.newsavedtv)
        val playButton = itemView.findViewById<ImageView>(R.id.playButton)
        val selectFrame = itemView.findViewById<FrameLayout>(R.id.selectfl)
    }

    /**
     * Replays a click on the cell's mainView, which runs the listener set in onBindViewHolder.
     */
    private class ForwardClickListener(
        private val holder: RecyclerView.ViewHolder
    ) : View.OnClickListener {
        override fun onClick(p0: View?) {
            (holder as VideoViewHolder).mainView.performClick()
        }
    }

    /**
     * Same for long clicks; it returns the result of mainView's performLongClick.
     */
    private class ForwardLongClickListener(
        private val holder: RecyclerView.ViewHolder
    ) : View.OnLongClickListener {
        override fun onLongClick(p0: View?): Boolean {
            return (holder as VideoViewHolder).mainView.performLongClick()
        }
    }

    private object CancelClickListener :
        DialogInterface.OnClickListener {
        override fun onClick(di: DialogInterface?, p1: Int) {
            di!!.cancel()
        }
    }

    /**
     * On a failure it only prints a message; the error code goes unused.
     */
    private class AdLoadListener : AdListener() {
        override fun onAdFailedToLoad(error: Int) {
            print("Native Ad failed to load!!")
        }
    }

    /**
     * Orders videos by file path. refreshIfChanged sorts both lists with these comparators before
     * comparing them.
     */
    private class VideoOrderComparator : Comparator<VideoItem> {
        override fun compare(item1: VideoItem, item2: VideoItem): Int {
            return compareValues(item1.file, item2.file)
        }
    }

    /**
     * Same ordering as VideoOrderComparator, also by file path.
     */
    private class VideoSecondaryComparator : Comparator<VideoItem> {
        override fun compare(item1: VideoItem, item2: VideoItem): Int {
            return compareValues(
                item1.file,
                item2.file
            )
        }
    }

    /**
     * Requests up to five native ads from the loader stored on VideoAdManager. They come back
     * through the forUnifiedNativeAd callback in onCreateView.
     */
    private class LoadAdsTask : AsyncTask<String, String, Boolean>() {
        override fun doInBackground(vararg params: String): Boolean {
            VideoAdManager.videosRvAdLoader.loadAds(
                AdRequest.Builder().build(),
                5
            )
            return true
        }

    }
}
