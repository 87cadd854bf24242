package app.direction

import android.graphics.Bitmap
import com.re.mibandmaps.model.TravelMode
import java.util.Date

class DirectionUpdate(val distanceToDirection: Int?,
                      val addressInfo: String?,
                      val timeRemaining: Int?,
                      val distanceRemaining: Int?,
                      val arriveTime: Date?,
                      private val directionImage: Bitmap?,
                      val direction: String? ) {

    // remaining distance over remaining minutes, scaled by 3.6 (m/s to km/h); a missing time or
    // distance gives 0.0
    private val speed = if (timeRemaining == null || timeRemaining == 0) 0.0 else (((distanceRemaining ?: 0) / (timeRemaining * 60.0)) * 3.6)
    /**
     * At 15 km/h or more the update counts as driving, anything slower as walking. Example: 5000 m
     * in 10 min gives 8.33 m/s, 30 km/h, so CAR.
     */
    val travelMode = if (speed >= 15) TravelMode.CAR else TravelMode.WALK
    var notified:Boolean = false

    /**
     * Equality ignores remaining time, remaining distance, arrival time and the image, so two
     * updates for the same step and mode compare equal as the countdown changes.
     */
    override fun equals(other: Any?): Boolean {
        if (javaClass != other?.javaClass) return false
        other as DirectionUpdate

        if (distanceToDirection != other.distanceToDirection) return false
        if (addressInfo != other.addressInfo) return false
        if (direction != other.direction) return false
        if (travelMode != other.travelMode) return false

        return true
    }

    /**
     * Hashes only fields that equals compares, so equal updates hash alike.
     */
    override fun hashCode(): Int {
        var result = distanceToDirection?.hashCode() ?: 0
        result = 31 * result + (addressInfo?.hashCode() ?: 0)
        result = 31 * result + (direction?.hashCode() ?: 0)

        return result
    }

    override fun toString(): String {
        return "DirectionUpdate(distanceToDirection=$distanceToDirection,\n" +
                "addressInfo=$addressInfo,\n" +
                "timeRemaining=$timeRemaining,\n" +
                "distanceRemaining=$distanceRemaining,\n" +
                "arriveTime=$arriveTime,\n" +
                "directionImage=$directionImage,\n" +
                "direction=$direction)"
    }

}
