/*
 * The two travel modes that DirectionUpdate picks between from average speed.
 */
package com.re.mibandmaps.model

enum class NavigationType{
      CAR,
      WALK
}
