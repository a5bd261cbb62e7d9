/*
 * Turns a folder of real media into a printed walk through the main screen. Files are copied in
 * with their timestamps and video durations. Each tab is then selected in turn, and its visible
 * grid rows and the list behind it are printed.
 */
package com.galvoro.statusapp

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.mp4parser.IsoFile
import org.robolectric.RobolectricTestRunner
import java.io.File

/**
 * Starts the app in its host: `mvn -q test -Dtest=StartApp -Dstatuses=DIR` copies the .jpg and
 * .mp4 files of DIR into the WhatsApp status folder, launches SplashActivity and prints what the
 * main screen shows. Not a test; its name keeps it out of the default test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        Host.prepare("com.whatsapp")
        // Without the statuses property it reads the working directory. A folder that cannot be
        // listed yields null, and then nothing is copied.
        File(System.getProperty("statuses") ?: ".").listFiles()?.filter { it.extension in listOf("jpg", "mp4") }?.forEach {
            val copy = it.copyTo(File(StatusFiles.whatsAppStatusDir, it.name), true)
            // The copy keeps the source's modification time, which is what orders the statuses
            // newest first.
            copy.setLastModified(it.lastModified())
            if (it.extension == "mp4") IsoFile(it.path).use { iso ->
                val header = iso.movieBox.movieHeaderBox
                // The movie header gives the duration in timescale units, and multiplying by 1000
                // before dividing keeps milliseconds. For example, 90000 at a timescale of 600 is
                // 150000 ms.
                Host.addDuration(copy, header.duration * 1000 / header.timescale)
            }
        }
        val main = Host.launch()
        println("Screen: " + main.javaClass.simpleName)
        val tabs = main.findViewById<TabLayout>(R.id.tabs_main)
        for (i in 0 until tabs.tabCount) println("Tab $i: " + tabs.getTabAt(i)!!.tag + if (tabs.getTabAt(i)!!.isSelected) " (selected)" else "")
        for (page in 0..1) {
            tabs.getTabAt(page)!!.select()
            Host.settle()
            val grid = main.findViewById<RecyclerView>(if (page == 0) R.id.imagesgv else R.id.videosgv)
            println((if (page == 0) "Images" else "Videos") + " grid:")
            // childCount covers only the rows currently laid out, not every adapter item.
            for (row in 0 until grid.childCount) println("  " + texts(grid.getChildAt(row)).joinToString(" "))
            val files = if (page == 0) StatusFiles.allImages.items.map { it.file } else StatusFiles.allVideos.items.map { it.file }
            println("  files: " + files.joinToString { File(it).name })
        }
    }

    /**
     * Collects the texts of visible, non-empty TextViews depth-first, so each row prints its
     * header or its badge and duration.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> if (view.visibility == View.VISIBLE && view.text.isNotEmpty()) listOf(view.text.toString()) else listOf()
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> listOf()
    }
}
