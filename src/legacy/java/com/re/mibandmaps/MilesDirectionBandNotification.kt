/*
 * Renders each field of a DirectionUpdate as text for DirectionBandNotification; it matches the
 * kilometer variant except that both distance fields go through the mile conversion.
 */
package com.re.mibandmaps

import android.content.Context

import com.re.mibandmaps.model.Configuration
import com.re.mibandmaps.model.DirectionUpdate

internal class MilesDirectionBandNotification(context: Context, configuration: Configuration) : DirectionBandNotification(context, configuration) {

    override fun getDistanceToDirection(directionUpdate: DirectionUpdate): String {
        // A null distance yields the text "null", since the safe call returns null and toString on
        // null does not throw; arrival and remaining time behave the same way.
        return directionUpdate.distanceToDirection?.convertToDistanceMiles().toString()
    }

    override fun getAddress(directionUpdate: DirectionUpdate): String {
        return directionUpdate.addressInfo.toString()
    }

    override fun getArriveTime(directionUpdate: DirectionUpdate): String {
        return directionUpdate.arriveTime?.formatToSimpleTime().toString()
    }

    override fun getDistanceRemaining(directionUpdate: DirectionUpdate): String {
        return directionUpdate.distanceRemaining?.convertToDistanceMiles().toString()
    }

    override fun getDirection(directionUpdate: DirectionUpdate): String {
        return directionUpdate.directionCharacter.toString()
    }

    override fun getTimeRemaining(directionUpdate: DirectionUpdate): String {
        return directionUpdate.timeRemaining?.toTimeRemaining().toString()
    }
}
