package com.re.mibandmaps.model

import android.graphics.Bitmap
import android.util.Log
import java.util.Date

/**
 * Holds one navigation step. The navigation type is derived once at construction from the
 * remaining distance and time, and is not recomputed if those fields change later.
 */
open class DirectionUpdate(
    var distanceToDirection: Int?,
    var addressInfo: String?,
    var timeRemaining: Int?,
    var distanceRemaining: Int?,
    var arriveTime: Date?,
    var directionImage: Bitmap?
){

    private var meanVelocity: Double? = null
    var navigationType: NavigationType? = null
    var directionCharacter: String? = null

    var isReworkingRoute = false

    init {
        // Average speed in km/h (time remaining is in minutes), used to guess the navigation type
        meanVelocity = if(timeRemaining == null || timeRemaining == 0) 0.0 else ((distanceRemaining ?: 0)/(timeRemaining!!*60.0))*3.6
        // At 15 km/h or more the trip counts as CAR, otherwise WALK. Example: 30000 / (20*60) =
        // 25, times 3.6 = 90 gives CAR. A zero or null time gives 0.0, so WALK; a null distance
        // counts as 0.
        navigationType = if(meanVelocity!! >= 15){
            Log.e("NavigationType", NavigationType.CAR.name)
            NavigationType.CAR
        }else{
            Log.e("NavigationType", NavigationType.WALK.name)
            NavigationType.WALK
        }
    }

    /**
     * Only the step distance, address, character and type are compared. Updates that differ only
     * in remaining time, distance, arrival or image count as equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as DirectionUpdate

        if (distanceToDirection != other.distanceToDirection) return false
        if (addressInfo != other.addressInfo) return false
        if (directionCharacter != other.directionCharacter) return false
        if (navigationType != other.navigationType) return false

        return true
    }

    override fun hashCode(): Int {
        var result = distanceToDirection?.hashCode() ?: 0
        result = 31 * result + (addressInfo?.hashCode() ?: 0)
        result = 31 * result + (directionCharacter?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DirectionUpdate(distanceToDirection=$distanceToDirection, addressInfo=$addressInfo, " +
                "timeRemaining=$timeRemaining, distanceRemaining=$distanceRemaining, arriveTime=$arriveTime, directionImage=$directionImage)"
    }

}
