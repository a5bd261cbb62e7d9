package com.galvoro.statusapp

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator

/**
 * Empty on purpose, so the mediator sets no tab text or icons of its own.
 */
internal object TabNameConfigurator : TabLayoutMediator.TabConfigurationStrategy {
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // Tab contents are set as custom views in MainActivity
    }

}
