/*
 * A direction update with zero values, flagged as rerouting; zero time makes it WALK.
 */
package com.re.mibandmaps.model

import java.util.Date

class ReworkingRouteUpdate: DirectionUpdate(0, "", 0, 0, Date(), null) {
    init {
        isReworkingRoute = true
    }
}
