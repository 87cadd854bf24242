package app.navigation;

import app.direction.DirectionUpdate;

import android.content.Context;

import com.re.mibandmaps.model.Configuration;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Formats direction updates with imperial units. Distances are converted from meters, and time and
 * arrow output match MetricFormatter.
 */
public final class ImperialFormatter extends DirectionFormatter {

    public ImperialFormatter(Context context, Configuration configuration) {
        super(context, configuration);

        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
    }

    /**
     * Returns the address info as a string
     *
     * @param directionUpdate used to get the address info
     * @return a string representing the address info
     */
    @Override
    public String getAddress(final DirectionUpdate directionUpdate) {
        Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
        // A null address becomes the text "null".
        return String.valueOf(directionUpdate.getAddressInfo());
    }

    /**
     * Maps the end time data to a hours and minutes string
     *
     * @param directionUpdate used to get the end time data
     * @return a string representing the end time
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public String getArriveTime(final DirectionUpdate directionUpdate) {
        Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
        Date arriveTime = directionUpdate.getArriveTime();
        // A missing arrive time yields the string "null".
        return String.valueOf(arriveTime != null ? DirectionUtilsKt.formatTime(arriveTime) : null);
    }

    /**
     * Maps the raw arrow data to a arrow string
     *
     * @param directionUpdate used to get the raw arrow data
     * @return a arrow string
     */
    @Override
    public String getDirection(final DirectionUpdate directionUpdate) {
        Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
        // The mapper is rebuilt per call so the current direction type is honored.
        return new ArrowMapper(getContext(), getConfiguration()).toArrow(directionUpdate.getDirection());
    }

    /**
     * Maps the remaining distance data to a imperial string
     *
     * @param directionUpdate used to get the remaining distance data
     * @return a string representing the remaining distance imperial
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public String getDistanceRemaining(final DirectionUpdate directionUpdate) {
        Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
        Integer distanceRemaining = directionUpdate.getDistanceRemaining();
        // Meters are converted to feet, and miles are used from 2000 ft. For example, 1000 m is
        // about 3280.8 ft, which gives "0,62 mi".
        return String.valueOf(distanceRemaining != null ?
                DirectionUtilsKt.formatFeetOrMiles(distanceRemaining) : null);
    }

    @Override
    @SuppressWarnings("ConstantConditions")
    public String getDistance(final DirectionUpdate directionUpdate) {
        Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
        Integer distanceToDirection = directionUpdate.getDistanceToDirection();
        // The distance to the next direction is formatted with the same feet or miles rule.
        return String.valueOf(distanceToDirection != null ?
                DirectionUtilsKt.formatFeetOrMiles(distanceToDirection) : null);
    }

    /**
     * Maps the remaining minutes data to a imperial string
     *
     * @param directionUpdate used to get the remaining minutes data
     * @return a string representing the remaining minutes imperial
     */
    @Override
    @SuppressWarnings("ConstantConditions")
    public String getTimeRemaining(final DirectionUpdate directionUpdate) {
        Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
        Integer timeRemaining = directionUpdate.getTimeRemaining();
        // Minutes are not unit-specific, so the output is identical to the metric formatter.
        return String.valueOf(timeRemaining != null ?
                DirectionUtilsKt.formatMinutes(timeRemaining) : null);
    }


}
