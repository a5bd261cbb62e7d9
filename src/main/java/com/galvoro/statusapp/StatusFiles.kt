/*
 * Finds WhatsApp and WhatsApp Business status images and videos, copies chosen ones into the app's
 * own folders, and keeps the image and video collections that the pager's grids show. Each loader
 * lists one folder, keeps files by extension and sorts the newest first. The two video loaders
 * also attach a display duration, taken from a path-to-duration map stored in shared preferences
 * or extracted from the file. loadVideoCollection first saves the durations found by the previous
 * load, then loads again. The reload methods either replace a collection outright or let a
 * fragment that has a view refresh and redraw its grid.
 */
package com.galvoro.statusapp

import android.content.Context
import android.content.SharedPreferences
import android.media.MediaMetadataRetriever
import android.net.ConnectivityManager
import android.os.AsyncTask
import android.os.Environment
import android.util.Log
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.InterstitialAd
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

object StatusFiles {

    @JvmStatic
    lateinit var allImages: StatusImageList
    var selectedImages: ArrayList<ImagePosition> = ArrayList()
    @JvmStatic
    lateinit var allVideos: VideoCollection
    var selectedVideos: ArrayList<PositionedVideo> = ArrayList()

    @JvmStatic
    val whatsAppStatusDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp/Media/.Statuses"
    @JvmStatic
    val statusAppDir = Environment.getExternalStorageDirectory().toString() + "/Status App"
    @JvmStatic
    val savedImagesDir = "$statusAppDir/Status App Images"
    @JvmStatic
    val savedVideosDir = "$statusAppDir/Status App Videos"
    @JvmStatic
    val businessStatusDir = Environment.getExternalStorageDirectory().toString() + "/WhatsApp Business/Media/.Statuses"
    @JvmStatic
    var currentDir = whatsAppStatusDir

    @JvmStatic
    lateinit var interstitialAd: InterstitialAd

    var selectionMode: Int = 0

    var mainActivityDestroyed = false
    @JvmStatic
    var isWhatsAppInstalled = true
    @JvmStatic
    var isBusinessInstalled = true

    /**
     * Counts the calls to showInterstitialIfReady made while an ad was loaded; the ad is shown
     * only on even counts.
     */
    private var adCounter = 0

    @JvmStatic
    lateinit var pagerFragmentAdapter: MainPagerAdapter

    // Concurrent, as the saving task reads it while the loads write to it.
    private val durationCache: ConcurrentHashMap<String, String> = ConcurrentHashMap()
    /**
     * loadNewVideos refills this map from preferences, and loadSavedVideos reuses it, so
     * loadNewVideos must run first in the same load.
     */
    private var savedDurations: HashMap<String, String> = hashMapOf()
    /**
     * Set when any video's duration had to be extracted, so the next loadVideoCollection writes
     * the cache back.
     */
    private var durationsChanged: Boolean = false

    /**
     * The stamp runs from year down to milliseconds, so names built from it sort by time as plain
     * strings. Two sources modified in the same millisecond get the same name, and copyFile then
     * returns 2.
     */
    fun formatFileTime(fileDate: Long): String {
        val df = SimpleDateFormat("yyyyMMdd_HHmmss.SSS")
        val calendar = Calendar.getInstance(Locale("en"))
        calendar.timeInMillis = fileDate
        return df.format(calendar.time)
    }

    /**
     * The caret marks the start, so only a leading zero hour is cut. For example, 65000 ms formats
     * as ^00:01:05 and becomes 01:05, while 3723000 ms gives ^01:02:03 and only the caret is
     * dropped, leaving 01:02:03.
     */
    fun formatDuration(durationInMillis: Long): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationInMillis)
        val seconds = TimeUnit.MILLISECONDS.toSeconds(durationInMillis)
        return String.format(
            "^%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(durationInMillis),
            minutes % 60,
            seconds % 60
        ).replace("^00:", "").replace("^", "")
    }

    @JvmStatic
    fun saveImageCopy(imagePath: String): Int {
        val src = File(imagePath)
        // The name comes from the source's last-modified time, so saving the same status twice
        // finds the existing copy and returns 2.
        val dst = File(savedImagesDir + "/SAI_" + formatFileTime(src.lastModified()) + ".jpg")
        return copyFile(src, dst)
    }

    fun saveVideoCopy(videoPath: String): Int {
        val src = File(videoPath)
        val dst = File(savedVideosDir + "/SAV_" + formatFileTime(src.lastModified()) + ".mp4")
        return copyFile(src, dst)
    }

    /**
     * Writes one path|duration line per entry, the layout parseDurations reads back, and does it
     * inside an AsyncTask so that building the string and editing the preferences stay off the
     * calling thread.
     */
    fun saveDurations(sharedPreferences: SharedPreferences, durations: Map<String, String>) {
        object : AsyncTask<String, String, Boolean>() {
            override fun doInBackground(vararg params: String?): Boolean {
                var durationsString = ""
                for (key in durations.keys) {
                    durationsString += "$key|${durations[key]}\n"
                }
                with(sharedPreferences.edit()) {
                    // Drops the duration key so that only durations holds the map.
                    remove("duration")
                    putString("durations", durationsString)
                    apply()
                }
                return true
            }
        }
            .execute()
    }

    @JvmStatic
    fun showInterstitialIfReady() {
        // Only calls made while an ad is loaded count. The first call shows the ad, resets the
        // counter to 0 and steps it to 1. The next call finds 1 and only steps it to 2. The third
        // call shows the ad again, so an ad appears on every other such call.
        if (interstitialAd.isLoaded) {
            if (adCounter % 2 == 0) {
                interstitialAd.show()
                adCounter = 0
            }
            adCounter++
        }
    }

    /**
     * Reloads both collections through their grids, so every grid item is again an item of
     * allImages or allVideos.
     */
    @JvmStatic
    fun reloadCollections() {
        reloadImages()
        reloadVideos()
    }

    /**
     * Reloads the images only when the saved images folder no longer matches allImages.
     */
    fun reloadSavedImages() {
        // The lists are compared in order, so the same files in a different order also cause a
        // reload.
        if (loadSavedImages().map { it.file } != allImages.items.filter { !it.isNew }.map { it.file }) reloadImages()
    }

    private fun reloadImages() {
        val imagesFragment = pagerFragmentAdapter.imagesFragment
        // With no view yet there is no grid adapter to notify, so the collection is simply
        // replaced. Otherwise the fragment refreshes itself, and the grid is redrawn only when
        // refreshIfChanged returns true.
        if (imagesFragment.view == null) allImages = loadImageCollection()
        else if (imagesFragment.refreshIfChanged())
            imagesFragment.requireView().findViewById<RecyclerView>(R.id.imagesgv).adapter!!.notifyDataSetChanged()
    }

    fun reloadVideos() {
        val videosFragment = pagerFragmentAdapter.videosFragment
        // Follows the same two cases as reloadImages, but for the videos grid.
        if (videosFragment.view == null) allVideos = loadVideoCollection()
        else if (videosFragment.refreshIfChanged())
            videosFragment.requireView().findViewById<RecyclerView>(R.id.videosgv).adapter!!.notifyDataSetChanged()
    }

    /**
     * Redraws the videos grid, whose items show their selected state.
     */
    fun notifySelectionChanged() {
        pagerFragmentAdapter.videosFragment.view?.findViewById<RecyclerView>(R.id.videosgv)?.adapter?.notifyDataSetChanged()
    }

    @JvmStatic
    fun loadImageCollection(): StatusImageList {

        // New status images and saved copies are loaded separately and then joined by
        // StatusImageList.
        val newImages = loadNewImages()
        val savedImages = loadSavedImages()

        return StatusImageList(newImages, savedImages)
    }

    @JvmStatic
    fun loadVideoCollection(): VideoCollection {
        // Saves durations found by the previous load. The task reads the live cache, so durations
        // that the loads below find first are written too; the rest on the next call.
        if (durationsChanged) {
            saveDurations(AppGlobals.videosDurationPreferences, durationCache)
            durationsChanged = false
        }

        // loadNewVideos must come first: it refills savedDurations, which loadSavedVideos then
        // reads.
        val newVideos = loadNewVideos()
        val savedVideos = loadSavedVideos()

        return VideoCollection(newVideos, savedVideos)
    }

    fun loadNewImages(): ArrayList<ImageItem> {
        var statusImages = ArrayList<ImageItem>()
        // listFiles gives null for a folder that is missing or unreadable, which leaves the list
        // empty.
        val statusMedia = File(currentDir).listFiles()
        // Loop through all files in the directory.
        if (statusMedia != null && statusMedia.isNotEmpty()) {
            // The extension match is case-sensitive, so a file ending in .JPG is skipped.
            for (statusMediaFile in statusMedia) {
                // If a file is an image.
                if (statusMediaFile.extension == "jpg" || statusMediaFile.extension == "jpeg") {
                    // store the item to the list.
                    statusImages.add(ImageItem(statusMediaFile.path, true, false))
                }
            }

        }
        // Now order images descending based on lastmodified date.
        if (statusImages.isNotEmpty()) if (statusImages.size > 1) {
            // Each file's time is read again during the sort, and reversing the ascending order
            // puts the latest status first.
            statusImages = statusImages.sortedBy {
                File(it.file).lastModified()
            }.reversed() as ArrayList<ImageItem>
        }

        return statusImages
    }

    fun loadNewVideos(): ArrayList<VideoItem> {
        // The map is reread on every load, so durations written by saveDurations since the last
        // load are used.
        savedDurations = parseDurations(AppGlobals.videosDurationPreferences)
        println(durationCache)

        var statusVideos = ArrayList<VideoItem>()
        // Read status files from the current status folder.
        val statusMedia = File(currentDir).listFiles()

        // Loop through all files in the directory.
        if (statusMedia != null && statusMedia.isNotEmpty()) {
            // One retriever serves every file and is released after the loop.
            val retriever = MediaMetadataRetriever()
            for (statusMediaFile in statusMedia) {
                if (statusMediaFile.extension == "mp4") {
                    try {
                        var duration: String
                        // A stored duration avoids opening the file; only paths without one are
                        // read, and each such read sets durationsChanged.
                        if (savedDurations[statusMediaFile.path] == null) {
                            retriever.setDataSource(statusMediaFile.path)

                            val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            duration = formatDuration(time.toLong())

                            durationsChanged = true
                        } else {
                            duration = savedDurations[statusMediaFile.path]!!
                        }
                        // Every listed video enters the cache, whether its duration was stored or
                        // extracted, so the next save covers all current paths.
                        durationCache[statusMediaFile.path] = duration
                        statusVideos.add(VideoItem(statusMediaFile.path, true, false, duration))

                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }
            }
            retriever.release()
        }

        // Now order videos descending based on lastmodified date.
        if (statusVideos.isNotEmpty()) if (statusVideos.size > 1) {
            statusVideos = statusVideos.sortedBy {
                File(it.file).lastModified()
            }.reversed() as ArrayList<VideoItem>
        }

        return statusVideos
    }

    fun loadSavedImages(): ArrayList<ImageItem> {
        var statusImages = ArrayList<ImageItem>()
        val statusMedia = File(savedImagesDir).listFiles()
        // Loop through all files in the directory.
        if (statusMedia != null && statusMedia.isNotEmpty()) {
            for (statusMediaFile in statusMedia) {
                // If a file is an image.
                if (statusMediaFile.extension == "jpg" || statusMediaFile.extension == "jpeg") {
                    // store the item to the list.
                    statusImages.add(ImageItem(statusMediaFile.path, false, false))
                }
            }

        }
        // Now order images descending based on their path.
        if (statusImages.isNotEmpty()) if (statusImages.size > 1) {
            // Saved names are SAI_ plus the stamp from formatFileTime, so descending path order
            // puts the source with the latest time first.
            statusImages = statusImages.sortedBy {
                it.file
            }.reversed() as ArrayList<ImageItem>
        }

        return statusImages
    }

    fun loadSavedVideos(): ArrayList<VideoItem> {
        var statusVideos = ArrayList<VideoItem>()
        val statusMedia = File(savedVideosDir).listFiles()
        // Loop through all files in the directory.
        if (statusMedia != null && statusMedia.isNotEmpty()) {
            val retriever = MediaMetadataRetriever()
            for (statusMediaFile in statusMedia) {
                if (statusMediaFile.extension == "mp4") {
                    try {
                        var duration: String
                        // Uses the savedDurations left by the latest loadNewVideos; the map is not
                        // reread here.
                        if (savedDurations[statusMediaFile.path] == null) {
                            retriever.setDataSource(statusMediaFile.path)

                            val time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                            duration = formatDuration(time.toLong())

                            durationsChanged = true
                        } else {
                            duration = savedDurations[statusMediaFile.path]!!
                        }
                        durationCache[statusMediaFile.path] = duration
                        statusVideos.add(VideoItem(statusMediaFile.path, false, false, duration))

                    } catch (ignored: Exception) {
                        ignored.printStackTrace()
                    }
                }
            }
            retriever.release()
        }

        // Now order videos descending based on their path.
        if (statusVideos.isNotEmpty()) if (statusVideos.size > 1) {
            // Saved videos use the same naming scheme with SAV_, so path order follows the
            // source's time.
            statusVideos = statusVideos.sortedBy {
                it.file
            }.reversed() as ArrayList<VideoItem>
        }

        return statusVideos
    }

    /**
     * Divides the width in dp by the item width and truncates. For example, 1080 px at density
     * 2.75 is about 392.7 dp, and 120 dp items give 3 columns; an item wider than the screen gives
     * 0.
     */
    fun calculateColumnCount(context: Context, itemWidthDp: Int) : Int {
        val displayMetrics = context.resources.displayMetrics
        val screenWidthDP = displayMetrics.widthPixels / displayMetrics.density
        return (screenWidthDP / itemWidthDp).toInt()
    }

    // Returns 0 when copied, 1 on failure, 2 when the destination already exists.
    fun copyFile(src: File, dst: File): Int {
        // An existing destination is never overwritten.
        if (!dst.exists()) {
            Log.d("File", "Not Exists")
            // A source that is gone or can't be opened is a failure too.
            val inStream = try { FileInputStream(src) } catch (e: Exception) { e.printStackTrace(); return 1 }
            try {
                // If the output can't be created, for example because the target folder is absent,
                // control lands in the outer catch and returns 1, with the input still closed by
                // the finally.
                val outStream = FileOutputStream(dst)
                try {
                    val buffer = ByteArray(1024)
                    var length: Int
                    // read returns -1 at the end of the stream and 0 only for an empty buffer, so
                    // the > 0 test ends the loop at end of stream.
                    while (inStream.read(buffer).also { length = it } > 0) {
                        outStream.write(buffer, 0, length)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // A copy cut short is not kept, as it would pass for a saved status.
                    dst.delete()
                    return 1
                } finally {
                    outStream.close()
                }
                Log.d("File", "Saved Successfully as: " + dst.name)

            } catch (e: Exception) {
                e.printStackTrace()
                return 1
            } finally {
                inStream.close()
            }
            return 0
        }
        Log.d("File", "Already Exist")
        return 2
    }

    fun deleteFile(filePath: String) {
        val file = File(filePath)
        file.delete()
    }

    /**
     * Reverses saveDurations: each line splits at its first '|' into path and duration, and a
     * later line for the same path overwrites an earlier one.
     */
    fun parseDurations(sharedPreferences: SharedPreferences): HashMap<String, String> {
        val durations = hashMapOf<String, String>()
        val durationsString = sharedPreferences.getString("durations", "")
        val lines: MutableList<String> = durationsString.split("\n").map { it.trim() }.toMutableList()
        // The trailing newline leaves an empty last entry. An empty or absent string yields only
        // that entry, so once it is removed the loop runs zero times.
        if (lines[lines.lastIndex] == "") {
            lines.removeAt(lines.lastIndex)
        }
        for (line in lines) {
            val duration = line.substring(line.indexOf('|') + 1)
            val path = line.substring(0, line.indexOf('|'))
            durations[path] = duration
        }

        return durations
    }

    @JvmStatic
    fun isNetworkConnected(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // activeNetworkInfo is null when there is no active network, which counts as not
        // connected.
        val activeNetwork = cm.activeNetworkInfo
        return (activeNetwork != null && activeNetwork.isConnected)
    }
}
