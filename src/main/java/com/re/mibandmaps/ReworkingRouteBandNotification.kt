/*
 * Builds a plain notification on the "mi_band_maps" channel with the launcher icon, showing the
 * reworking_route string, which content reads from resources again on each build.
 */
package com.re.mibandmaps

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.re.mibandmaps.model.Configuration

class ReworkingRouteBandNotification(val context: Context, val configuration: Configuration) {


    private val content: String
    get() {
        return context.getString(R.string.reworking_route)
    }

    fun build(): Notification? {
        return NotificationCompat.Builder(context, "mi_band_maps")
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentText(content)
            .build()
    }

}
