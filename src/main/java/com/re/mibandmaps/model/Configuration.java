/*
 * Holds the app's user settings as one object that Gson reads and writes: Factory.fromJson
 * rebuilds it from a JSON string, Factory.createDefault fills every setting except the selected
 * band, and serializeToJson writes it back. The fields carry the state directly and the accessors
 * add no copying or checks. The collections handed out by the getters are the ones stored here, so
 * edits through them change the configuration. The nested enums name the allowed values for the
 * unit, the display mode and the optional notification parts.
 */
package com.re.mibandmaps.model;

import com.google.gson.Gson;

import kotlin.TuplesKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Configuration implements Serializable {

    /**
     * Single shared factory instance; the Factory constructor is private, so code outside this
     * class reaches fromJson and createDefault only through this field.
     */
    public static final Factory Companion = new Factory();

    // Builds configurations from JSON or with the default values.
    public static final class Factory {
        private Factory() {
        }

        /**
         * Gson maps JSON keys onto the field names below, so renaming a field changes the stored
         * format. Because the class has a no-argument constructor, keys absent from the JSON keep
         * the field initializers, or null where there is none. Gson returns null for a null or
         * empty string.
         */
        public final Configuration fromJson(String s) {
            return new Gson().fromJson(s, Configuration.class);
        }

        public final Configuration createDefault() {
            // A bare instance leaves unitMeasure, backgroundServiceNotification and isAppActive
            // null and the maps and list empty, so each is set explicitly here; bandSelected is
            // left null.
            Configuration configuration = new Configuration();
            Boolean enabled = Boolean.TRUE;
            configuration.setAppActive(enabled);
            // Every notification part starts switched on; mutableMapOf keeps insertion order, so
            // serialised JSON lists the parts in this order rather than in enum order.
            configuration.setDirectionNotificationElements(
                    MapsKt.mutableMapOf(
                            TuplesKt.to(NotificationElement.ADDRESS, enabled),
                            TuplesKt.to(NotificationElement.ARRIVE_TIME, enabled),
                            TuplesKt.to(NotificationElement.DIRECTION, enabled),
                            TuplesKt.to(NotificationElement.TIME_REMAINING, enabled),
                            TuplesKt.to(NotificationElement.DISTANCE_REMAINING, enabled)
                    )
            );
            // Nine metre values in ascending order from 0 to 5000, held in a mutable list so
            // callers can edit it in place.
            configuration.setDirectionNotificationOptionsMeters(
                    CollectionsKt.mutableListOf(new Integer[]{0, 10, 20, 50, 100, 200, 1000, 2000, 5000})
            );
            configuration.setBackgroundServiceNotification(enabled);
            configuration.setUnitMeasure(UnitMeasure.UNIT_KM);
            configuration.setNavigationTypes(
                    MapsKt.mutableMapOf(
                            TuplesKt.to(TravelMode.WALK, enabled),
                            TuplesKt.to(TravelMode.CAR, enabled)
                    )
            );
            configuration.setNotificationDisplayMode(NotificationDisplayMode.SIMPLE);
            // Same template as the field initializer; this class stores the brace tokens such as
            // {distance} as literal text, and the newlines separate the lines of the advanced
            // layout.
            configuration.setNotificationDisplayAdvanced(
                    "{direction} {distance}\n\n{address}\n\nInfo\n{timeRemaining}\n{distanceRemaining}\n{arriveTime}"
            );
            configuration.setDirectionType(DirectionType.GRAPHIC);
            return configuration;
        }
    }

    public enum UnitMeasure {
        UNIT_KM,
        UNIT_MILE
    }

    public enum NotificationDisplayMode {
        SIMPLE,
        ADVANCED
    }

    public enum NotificationElement {
        DIRECTION,
        ADDRESS,
        DISTANCE_REMAINING,
        TIME_REMAINING,
        ARRIVE_TIME
    }

    private UnitMeasure unitMeasure;
    private Map<NotificationElement, Boolean> directionNotificationElements = new LinkedHashMap<>();
    private NotificationDisplayMode notificationDisplayMode = NotificationDisplayMode.SIMPLE;
    private String notificationDisplayAdvanced =
        "{direction} {distance}\n\n{address}\n\nInfo\n{timeRemaining}\n{distanceRemaining}\n{arriveTime}";

    /**
     * Starts empty so an instance built from JSON without this key still has a non-null list.
     */
    private List<Integer> directionNotificationOptionsMeters =
        new ArrayList<>();
    /**
     * Like unitMeasure and isAppActive, this Boolean has no initializer, so on an object built
     * from JSON that lacks the key the getter returns null, and callers that unbox it must allow
     * for that.
     */
    private Boolean backgroundServiceNotification;
    private Map<TravelMode, Boolean> navigationTypes = new LinkedHashMap<>();
    private DirectionType directionType = DirectionType.GRAPHIC;
    private Boolean isAppActive;
    /**
     * createDefault leaves this null; by default Gson omits null fields from its output, so it
     * appears in the JSON only after setBandSelected has stored a value.
     */
    private Band bandSelected;

    public final String getNotificationDisplayAdvanced() {
        return notificationDisplayAdvanced;
    }

    public final NotificationDisplayMode getNotificationDisplayMode() {
        return notificationDisplayMode;
    }

    /**
     * Returns the stored map itself; switching a part on or off through it changes this
     * configuration without calling a setter.
     */
    public final Map<NotificationElement, Boolean> getDirectionNotificationElements() {
        return directionNotificationElements;
    }

    public final DirectionType getDirectionType() {
        return directionType;
    }

    public final Map<TravelMode, Boolean> getNavigationTypes() {
        return navigationTypes;
    }

    public final List<Integer> getDirectionNotificationOptionsMeters() {
        return directionNotificationOptionsMeters;
    }

    public final UnitMeasure getUnitMeasure() {
        return unitMeasure;
    }

    public final Boolean getBackgroundServiceNotification() {
        return backgroundServiceNotification;
    }

    public final void setUnitMeasure(UnitMeasure unitMeasure) {
        this.unitMeasure = unitMeasure;
    }

    public final Band getBandSelected() {
        return bandSelected;
    }

    public final void setBandSelected(Band bandSelected) {
        this.bandSelected = bandSelected;
    }

    public final void setAppActive(Boolean isAppActive) {
        this.isAppActive = isAppActive;
    }

    public final void setDirectionNotificationElements(Map<NotificationElement, Boolean> directionNotificationElements) {
        this.directionNotificationElements = directionNotificationElements;
    }

    public final void setNotificationDisplayMode(NotificationDisplayMode notificationDisplayMode) {
        this.notificationDisplayMode = notificationDisplayMode;
    }

    public final void setNotificationDisplayAdvanced(String notificationDisplayAdvanced) {
        this.notificationDisplayAdvanced = notificationDisplayAdvanced;
    }

    public final void setDirectionType(DirectionType directionType) {
        this.directionType = directionType;
    }

    public final void setNavigationTypes(Map<TravelMode, Boolean> navigationTypes) {
        this.navigationTypes = navigationTypes;
    }

    public final void setDirectionNotificationOptionsMeters(List<Integer> directionNotificationOptionsMeters) {
        this.directionNotificationOptionsMeters = directionNotificationOptionsMeters;
    }

    public final void setBackgroundServiceNotification(Boolean backgroundServiceNotification) {
        this.backgroundServiceNotification = backgroundServiceNotification;
    }

    /**
     * Builds a new Gson on each call; output keys follow the field names, so the result
     * round-trips through Factory.fromJson.
     */
    public final String serializeToJson() {
        return new Gson().toJson(this);
    }

    /**
     * The field keeps the name isAppActive, so that is its JSON key; this may return null on an
     * instance not made by createDefault.
     */
    public final Boolean isAppActive() {
        return isAppActive;
    }

}
