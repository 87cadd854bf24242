/*
 * Keys of the navigationTypes map: the car and walking travel modes.
 */
package com.re.mibandmaps.model;

public enum TravelMode {
    CAR,
    WALK
}
