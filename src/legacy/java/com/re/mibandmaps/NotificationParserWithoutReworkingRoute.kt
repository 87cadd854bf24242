/*
 * Builds a DirectionUpdate from a navigation notification posted by the Google Maps package. parse
 * drops null notifications and those from other packages, then sends ones with a big content view
 * to the inherited parseBigNotification and the rest to parseNotification. parseNotification reads
 * the title and sub text; any exception there is printed and turns into null.
 */
package com.re.mibandmaps

import android.app.Notification
import android.content.Context
import android.graphics.Bitmap
import android.os.Build
import android.service.notification.StatusBarNotification
import android.util.Log
import com.re.mibandmaps.model.Configuration
import com.re.mibandmaps.model.DirectionUpdate
import java.util.Date

class NotificationParserWithoutReworkingRoute(configuration: Configuration, context: Context) : NotificationParser(configuration, context) {

    override fun parseNotification(context: Context, notif: Notification): DirectionUpdate? {
        try {

            var index = -1
            var content: String = notif.extras.get(Notification.EXTRA_TITLE) as String

            // Picks the earliest dash that starts before position 10, skipping any dash found
            // later than one already chosen. With a title "200 m - Turn left" and a dash at 6,
            // distance becomes "200 m " and content becomes "Turn left".
            for (dash in Constants.DASHES) {
                val temp = content.indexOf(dash, 0, false)
                if (index != -1 && temp >= index) {
                    continue
                }
                if (temp < 10 && temp != -1) index = temp
            }

            val distance = if (index > -1) content.substring(0, index) else ""
            // Only one character past the dash start is skipped. With no dash, the whole title
            // stays as content and distance is empty.
            content = if (index > -1) content.substring(index + 1).trim() else content

            val icon: Bitmap? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notif.getLargeIcon().loadDrawable(context).toBitmap()
            } else
                notif.largeIcon

            // The sub text is split on the middle dot into at least three parts. A missing sub
            // text, fewer than three parts, or a third part with no digit throws and ends in null.
            // From "12 min · 5,3 km · 14:35", this gives "12 min", "5,3km" and "14:35".
            val infos: List<String> = (notif.extras.get(Notification.EXTRA_SUB_TEXT) as String).split("·");
            val timeRemaining: String = infos[0].trim()
            val distanceRemaining: String = infos[1].trim().replace(" ", "")
            val time: String = infos[2].trim().split(" ").first { it.containsNumber() }

            val notification = DirectionUpdate(
                distance = parseDistance(distance),
                content = content,
                timeRemaining = parseTimeRemaining(timeRemaining),
                distanceRemaining = parseDistance(distanceRemaining),
                time = time.parseToTime(),
                largeIcon = icon
            )

            return notification
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return null;
    }


    override fun parse(sbn: StatusBarNotification?): DirectionUpdate? {
        if (sbn == null || sbn.notification == null)
            return null

        if (sbn.packageName != "com.google.android.apps.maps")
            return null

        Log.e(TAG, "${sbn.packageName} - ${Date(sbn.postTime).formatToTime()}")

        var notificationUpdate: DirectionUpdate? = null

        val notification: Notification = sbn.notification

        if (sbn.notification.bigContentView != null) {
            notificationUpdate = parseBigNotification(context, notification)
        } else {
            notificationUpdate = parseNotification(context, notification)
        }

        return notificationUpdate
    }

}
