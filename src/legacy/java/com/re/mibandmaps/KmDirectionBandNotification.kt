/*
 * Renders each field of a DirectionUpdate as text for DirectionBandNotification, with both
 * distance fields run through the kilometer conversion and the other fields matching the mile
 * variant.
 */
package com.re.mibandmaps

import android.content.Context

import com.re.mibandmaps.model.Configuration
import com.re.mibandmaps.model.DirectionUpdate

internal class KmDirectionBandNotification(context: Context, configuration: Configuration) : DirectionBandNotification(context, configuration) {

    override fun getDistanceToDirection(directionUpdate: DirectionUpdate): String {
        // When the distance is null the safe call gives null and toString turns it into the text
        // "null"; the other nullable fields below behave the same way.
        return directionUpdate.distanceToDirection?.toDistanceKilometers().toString()
    }

    override fun getAddress(directionUpdate: DirectionUpdate): String {
        return directionUpdate.addressInfo.toString()
    }

    override fun getArriveTime(directionUpdate: DirectionUpdate): String {
        return directionUpdate.arriveTime?.formatToSimpleTime().toString()
    }

    override fun getDistanceRemaining(directionUpdate: DirectionUpdate): String {
        return directionUpdate.distanceRemaining?.toDistanceKilometers().toString()
    }

    override fun getDirection(directionUpdate: DirectionUpdate): String {
        return directionUpdate.directionCharacter.toString()
    }

    override fun getTimeRemaining(directionUpdate: DirectionUpdate): String {
        return directionUpdate.timeRemaining?.toTimeRemaining().toString()
    }
}
