package app.navigation;

import app.direction.DirectionUpdate;

import android.content.Context;

import com.re.mibandmaps.model.Configuration;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

/**
 * Formats direction updates with metric units. Only the distance methods differ from
 * ImperialFormatter.
 */
public final class MetricFormatter extends DirectionFormatter {

  public MetricFormatter(Context context, Configuration configuration) {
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
    // String.valueOf turns a null address into the text "null" rather than throwing.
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
    // A missing arrive time yields the literal string "null", not an empty string. The same holds
    // for the other nullable fields below.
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
    // A new mapper is built per call, so the current configuration's direction type is read each
    // time.
    return new ArrowMapper(getContext(), getConfiguration()).toArrow(directionUpdate.getDirection());
  }

  /**
   * Maps the remaining distance data to a metric string
   *
   * @param directionUpdate used to get the remaining distance data
   * @return a string representing the remaining distance metric
   */
  @Override
  @SuppressWarnings("ConstantConditions")
  public String getDistanceRemaining(final DirectionUpdate directionUpdate) {
    Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
    Integer distanceRemaining = directionUpdate.getDistanceRemaining();
    // The value is treated as meters: below 1000 it shows "m", otherwise "km" with a comma decimal
    // separator.
    return String.valueOf(distanceRemaining != null ?
        DirectionUtilsKt.formatMeters(distanceRemaining) : null);
  }

  @Override
  @SuppressWarnings("ConstantConditions")
  public String getDistance(final DirectionUpdate directionUpdate) {
    Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
    // Uses the distance to the next direction, formatted in the same way as the remaining
    // distance.
    Integer distanceToDirection = directionUpdate.getDistanceToDirection();
    return String.valueOf(distanceToDirection != null ?
        DirectionUtilsKt.formatMeters(distanceToDirection) : null);
  }

  /**
   * Maps the remaining minutes data to a metric string
   *
   * @param directionUpdate used to get the remaining minutes data
   * @return a string representing the remaining minutes metric
   */
  @Override
  @SuppressWarnings("ConstantConditions")
  public String getTimeRemaining(final DirectionUpdate directionUpdate) {
    Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
    Integer timeRemaining = directionUpdate.getTimeRemaining();
    // The value is in minutes. It shows "min" below 60, otherwise hours and minutes, for example
    // 135 gives "2h15min".
    return String.valueOf(timeRemaining != null ?
        DirectionUtilsKt.formatMinutes(timeRemaining) : null);
  }


}
