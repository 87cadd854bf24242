/*
 * Turns Google Maps navigation notifications into DirectionUpdate values. parse picks a source:
 * the inflated big content view when one is set, or else the title and sub text extras. Both paths
 * split a "·"-separated line into time remaining, distance and arrival time, and share the
 * distance and time helpers. Failures become null or a reworking-route update.
 */
package app.navigation

import android.app.Notification
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.service.notification.StatusBarNotification
import android.util.Log
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import app.direction.DirectionUpdate
import com.re.mibandmaps.formatToTime
import com.re.mibandmaps.model.Configuration
import com.re.mibandmaps.toBitmap

import java.util.ArrayList
import java.util.Date

/**
 * Open so a subclass can replace parse or either protected parsing path; configuration picks the
 * distance unit, and context inflates views and loads icons.
 */
open class NotificationParser(val configuration: Configuration, val context: Context) {
    val TAG = javaClass.simpleName
    val iconRecognizer = IconRecognizer(context)

    /**
     * Whitespace is dropped and a decimal comma becomes a dot, so "1, 2 km" arrives as "1.2km"; a
     * unit that is neither mile nor km gives 0.
     */
    fun parseDistance(distance: String): Int? {
        val dist = distance.replace(Regex("\\s+"), "").replace(",", ".")
        if (configuration.unitMeasure == Configuration.UnitMeasure.UNIT_MILE) {
            return parseDistanceMiles(dist)
        }
        return if (configuration.unitMeasure == Configuration.UnitMeasure.UNIT_KM) {
            parseDistanceKilometers(dist)
        } else { 0 }

    }

    /**
     * Returns meters. The first km unit name found in the text splits off the number before it,
     * which is read as kilometers, so 1.5 gives 1500. With no unit name the digits are returned
     * unchanged, and a unit name with no digits gives 0.
     */
    fun parseDistanceKilometers(dist: String): Int? {
        val unit = BandData.instance.kmUnitNames.firstOrNull { dist.contains(it) }
        if (unit != null) {
            if (DirectionUtilsKt.containsDigit(dist)) {
                val value = dist.substring(0, dist.indexOf(unit))
                val distanceKilometers = value.trim().toDouble()
                return (distanceKilometers * 1000).toInt()
            }
        } else if (DirectionUtilsKt.containsDigit(dist)) {
            val value = DirectionUtilsKt.digitsOnly(dist)
            return value.trim().toInt()
        }
        return 0
    }

    /**
     * Returns meters by way of feet: 0.5 before a mile unit gives 2640 feet, and times 0.3048 that
     * is 804.672, truncated to 804. Without a unit name the digits count as feet, so 500 gives
     * 152.
     */
    fun parseDistanceMiles(dist: String): Int? {
        val unit = BandData.instance.mileUnitNames.firstOrNull { dist.contains(it) }
        if (unit != null) {
            if (DirectionUtilsKt.containsDigit(dist)) {
                val value = dist.substring(0, dist.indexOf(unit))
                val distanceMiles = value.trim().toDouble()
                val feet = distanceMiles * 5280
                return (feet * 0.3048f).toInt()
            }
        } else if (DirectionUtilsKt.containsDigit(dist)) {
            val value = DirectionUtilsKt.digitsOnly(dist)
            val feet = value.trim().toInt()
            return (feet * 0.3048f).toInt()
        }
        return 0
    }

    /**
     * Keeps the digits of each space-separated token that has any. Two numbers combine as the
     * first times 60 plus the second, so "1 h 20 min" gives 80. One number is returned as is, and
     * none or more than two give 0.
     */
    fun parseTimeRemaining(timeRemaining: String): Int? {
        val time: MutableList<Int> = ArrayList()
        val timeString = timeRemaining.split(" ")
        for (s in timeString) {
            if (DirectionUtilsKt.containsDigit(s)) {
                val value = DirectionUtilsKt.digitsOnly(s)
                time.add(value.trim().toInt())
            }
        }

        if (time.size == 2) {
            return time[0] * 60 + time[1]
        } else if (time.size == 1) {
            return time[0]
        }

        return 0
    }

    open fun parse(sbn: StatusBarNotification?): DirectionUpdate? {
        if (sbn == null) return null
        if (sbn.notification == null) return null

        // Notifications from any other package return null.
        if (sbn.packageName != "com.google.android.apps.maps") return null
        Log.e(TAG, sbn.packageName + " - " + Date(sbn.postTime).formatToTime())
        val notif = sbn.notification

        // The title and sub text extras are read only when no big content view is set.
        return if (sbn.notification.bigContentView != null) {
            parseFromBigContentView(context, notif)
        } else {
            parseFromExtras(context, notif)
        }
    }

    protected open fun parseFromExtras(context: Context, notif: Notification): DirectionUpdate? {
        return try {
            var title = notif.extras.get(Notification.EXTRA_TITLE) as String
            // A reroute message as title gives an update with notified set, which shows the
            // reworking-route text.
            if (BandData.instance.rerouteMessages.contains(title)) return reworkingRouteUpdate()
            // Earliest dash within the first 10 characters separates the distance from the direction text
            var distanceTo = -1
            BandData.instance.dashes.forEach {
                val pos = title.indexOf(it)
                if (distanceTo == -1 || pos < distanceTo) {
                    if (pos < 10 && pos != -1) {
                        distanceTo = pos
                    }
                }
            }
            // With a dash at index 5, the first five characters are the distance and the trimmed
            // text after the dash becomes the direction; with no such dash the distance text is
            // empty.
            val directionDistance = if (distanceTo > -1) title.substring(0, distanceTo) else ""
            val subText = notif.extras.get(Notification.EXTRA_SUB_TEXT) as String
            // Fewer than three "·"-separated parts (time remaining, distance to the next step,
            // arrival) throw and end in the catch below.
            val texts = subText.split("·")
            if (distanceTo > -1) {
                title = title.substring(distanceTo + 1).trim()
            }

            val timeRemaining = texts[0].trim()
            val distanceToDirection = texts[1].trim().replace(" ", "")
            val arrivalTimeString = texts[2].trim().split(" ")

            // Skips words without digits to reach the arrival time; if no word has a digit, the
            // index runs past the end and the catch handles it.
            var index = 0
            while (!DirectionUtilsKt.containsDigit(arrivalTimeString[index])) {
                index++
            }
            val arrivalTime = arrivalTimeString[index]

            // From API 23 the icon is an Icon loaded as a drawable; earlier versions read the
            // deprecated bitmap field.
            val bitmap = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notif.getLargeIcon()?.loadDrawable(context)?.toBitmap()
            } else {
                @Suppress("DEPRECATION")
                notif.largeIcon
            }

            DirectionUpdate(
                    parseDistance(directionDistance),
                    title,
                    parseTimeRemaining(timeRemaining),
                    parseDistance(distanceToDirection),
                    DirectionUtilsKt.parseTime(arrivalTime),
                    bitmap,
                    iconRecognizer.recognize(bitmap)
            )
        } catch (ex: Exception) {
            ex.printStackTrace()

            // A failure on a notification with no large icon gives null, and a failure on one with
            // an icon gives a reworking-route update.
            val hasNotIcon = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                notif.getLargeIcon() == null && notif.largeIcon == null
            } else {
                notif.largeIcon == null
            }
            if (hasNotIcon) null /*ignore no direction notification*/ else reworkingRouteUpdate()
        }
    }

    protected open fun parseFromBigContentView(context: Context, notif: Notification): DirectionUpdate? {
        try {
            // A null big content view fails the cast and ends in null through the outer catch. The
            // layout must hold the icon at child 0 and the three text views under child 0 of child
            // 1.
            val rootView = notif.bigContentView?.apply(context, null) as ViewGroup
            val bigContent = rootView.getChildAt(1) as ViewGroup
            val bigContent2 = bigContent.getChildAt(0) as ViewGroup
            // A failure while reading the text fields returns a reworking-route update. A failure
            // while inflating the layout or walking the outer views returns null.
            return try {
                val directionDistance = (bigContent2.getChildAt(0) as TextView).text
                val direction = (bigContent2.getChildAt(1) as TextView).text
                val timeDistance = (bigContent2.getChildAt(2) as TextView).text
                val texts = timeDistance.split("·")
                val timeRemaining = texts[0].trim()
                val distanceToDirection = texts[1].trim().replace(" ", "")
                val arrivalTimeString = texts[2].trim().split(" ")
                var index = 0
                while (!DirectionUtilsKt.containsDigit(arrivalTimeString[index])) {
                    index++
                }
                val arrivalTime = arrivalTimeString[index]
                val iconView = rootView.getChildAt(0) as ImageView
                // Any drawable other than a BitmapDrawable throws and gives a reworking-route
                // update.
                val bitmap = (iconView.drawable as BitmapDrawable).bitmap
                DirectionUpdate(
                        parseDistance(directionDistance.toString()),
                        direction.toString(),
                        parseTimeRemaining(timeRemaining),
                        parseDistance(distanceToDirection),
                        DirectionUtilsKt.parseTime(arrivalTime),
                        bitmap,
                        iconRecognizer.recognize(bitmap)
                )
            } catch (ex: Exception) {
                ex.printStackTrace()
                reworkingRouteUpdate()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * All-zero values make the time 0, so the speed is 0.0 and the mode is WALK.
     */
    private fun reworkingRouteUpdate() = DirectionUpdate(0, "", 0, 0, Date(), null, null).apply { notified = true }
}
