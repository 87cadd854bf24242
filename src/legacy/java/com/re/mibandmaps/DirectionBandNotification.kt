package com.re.mibandmaps

import android.app.Notification
import android.content.Context
import androidx.core.app.NotificationCompat
import com.re.mibandmaps.model.Configuration
import com.re.mibandmaps.model.DirectionUpdate

internal abstract class DirectionBandNotification(val context: Context, val configuration: Configuration) {

    fun build(directionUpdate: DirectionUpdate): Notification? {
        // "mi_band_maps" is a notification channel id, so a channel with that id must exist before
        // this notification can show on Android 8 and later.
        val builder = NotificationCompat.Builder(context, "mi_band_maps")
        builder.setSmallIcon(R.mipmap.ic_launcher)
        builder.setContentText(getContent(directionUpdate))
        // A title is set only when not using Mi Fit; with Mi Fit the notification carries just the
        // content text.
        if (configuration.usingMiFit == false)
            builder.setContentTitle(context.getString(R.string.app_name))
        return builder.build()
    }

    fun getContent(directionUpdate: DirectionUpdate): String {
        val result = StringBuilder()
        // Simple mode builds text from the enabled elements in a fixed order; any other mode fills
        // placeholders in the advanced template.
        if (configuration.notificationDisplayMode == Configuration.NotificationDisplayMode.SIMPLE) { //If is in simple mode.
            //Is displaying instructions with elements.
            //Includes information about direction.
            val directionNotificationElements = configuration.directionNotificationElements
            // The element map must hold an entry for every element read here, or the non-null
            // assertion throws.
            if (directionNotificationElements[Configuration.DirectionNotificationElement.DIRECTION]!!)
                result.append("${getDirection(directionUpdate)} ${getDistanceToDirection(directionUpdate)}\n\n")
            //Includes direction address.
            if (directionNotificationElements[Configuration.DirectionNotificationElement.ADDRESS]!!)
                result.append("${getAddress(directionUpdate)}\n\n")
            //Includes an extra information block.
            val showDistance = directionNotificationElements[Configuration.DirectionNotificationElement.DISTANCE_REMAINING]!!
            val showTime = directionNotificationElements[Configuration.DirectionNotificationElement.TIME_REMAINING]!!
            val showArrive = directionNotificationElements[Configuration.DirectionNotificationElement.ARRIVE_TIME]!!
            //If need to show extra information, add a header to this information block.
            if (showDistance || showTime || showArrive)
                result.append("Info:\n")
            //Adds distance remaining for arrive anywhere.
            if (showDistance)
                result.append("${getDistanceRemaining(directionUpdate)}\n")
            //Adds time remaining for arrive anywhere.
            if (showTime)
                result.append("${getTimeRemaining(directionUpdate)}\n")
            //Adds time of arriving at current date and time.
            if (showArrive)
                result.append("${getArriveTime(directionUpdate)}\n")
        } else { //If isn't in simple mode.
            //Building instructions from advanced configuration.
            result.append(configuration.notificationDisplayAdvanced)
            //Replaces in notification template, elements available in automatic notifications.
            replaceAll(result, "{direction}", getDirection(directionUpdate))
            replaceAll(result, "{distance}", getDistanceToDirection(directionUpdate))
            replaceAll(result, "{address}", getAddress(directionUpdate))
            replaceAll(result, "{timeRemaining}", getTimeRemaining(directionUpdate))
            replaceAll(result, "{distanceRemaining}", getDistanceRemaining(directionUpdate))
            replaceAll(result, "{arriveTime}", getArriveTime(directionUpdate))
        }
        //Returning final notification;
        return result.toString()
    }

    /**
     * Replaces every occurrence of from in place, scanning left to right.
     */
    fun replaceAll(builder: StringBuilder, from: String, to: String) {
        var index = builder.indexOf(from)
        while (index != -1) {
            builder.replace(index, index + from.length, to)
            // The search resumes after the inserted text, so a replacement that contains from is
            // not replaced again. For example, replacing "{a}" with "x{a}" in "{a}{a}" gives
            // "x{a}x{a}" and stops.
            index = builder.indexOf(from, index + to.length)
        }
    }

    abstract fun getDirection(data: DirectionUpdate): String

    abstract fun getAddress(data: DirectionUpdate): String

    abstract fun getDistanceToDirection(data: DirectionUpdate): String

    abstract fun getTimeRemaining(data: DirectionUpdate): String

    abstract fun getArriveTime(data: DirectionUpdate): String

    abstract fun getDistanceRemaining(data: DirectionUpdate): String
}
