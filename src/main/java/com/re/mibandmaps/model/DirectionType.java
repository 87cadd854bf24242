/*
 * Chooses between graphic and textual display of directions.
 */
package com.re.mibandmaps.model;

public enum DirectionType {
    GRAPHIC,
    TEXTUAL
}
