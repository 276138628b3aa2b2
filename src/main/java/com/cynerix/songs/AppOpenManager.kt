package com.cynerix.songs

import android.content.Context
import android.preference.PreferenceManager

object AppOpenManager {
    /** Keeps whether the app is leaving for a picker (gallery or camera) in the default preferences. */
    @JvmStatic
    fun setIsFromPickIntent(context: Context, isFromPickIntent: Boolean) {
        // apply() writes in the background. The new value can be read from the same preferences at
        // once.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
            .putBoolean("isFromPickIntent", isFromPickIntent).apply()
    }
}
