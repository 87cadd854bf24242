/*
 * Turns a direction name into the single glyph shown for it, using one when over the Direction
 * constants. Many names do not carry their own glyph but call back into the method with a base
 * name, so they share that glyph. Names with no glyph come back as an empty string.
 */
package com.re.mibandmaps

/** Maps direction names to the arrow characters shown on the band.
 */
internal open class DirectionCharacters {
    /**
     * Although the return type allows null, every path in this body returns a non-null string.
     * Because the method is open and the alias branches call it on this, a subclass override also
     * changes the result for every name that delegates to an overridden base name.
     */
    open fun getCharacterByName(name: String): String? {
        when(name) {
            Direction.ARRIVE_LEFT -> return "←"
            Direction.ARRIVE_RIGHT -> return "→"
            Direction.ARRIVE_STRAIGHT -> return "↑"
            Direction.ARRIVE -> return "●"
            Direction.CONTINUE_LEFT -> return "←"
            Direction.CONTINUE_RIGHT -> return "→"
            Direction.CONTINUE_SLIGHT_LEFT -> return "↖"
            Direction.CONTINUE_SLIGHT_RIGHT -> return "↗"
            Direction.CONTINUE_STRAIGHT -> return "↑"
            Direction.CONTINUE_RETURN -> return "↓"
            // DEPART and CONTINUE take whatever CONTINUE_STRAIGHT returns, so changing that entry
            // changes them too; each alias is one recursive step.
            Direction.DEPART -> return getCharacterByName(Direction.CONTINUE_STRAIGHT)
            Direction.CONTINUE -> return getCharacterByName(Direction.CONTINUE_STRAIGHT)
            Direction.SHARP_LEFT -> return "↙"
            Direction.SHARP_RIGHT -> return "↘"
            Direction.SLIGHT_LEFT -> return "↖"
            Direction.SLIGHT_RIGHT -> return "↗"
            // Rotatory turns reuse the plain turn glyphs, for example ROTATORY_SHARP_LEFT goes to
            // SHARP_LEFT and gives "↙".
            Direction.ROTATORY_LEFT -> return getCharacterByName(Direction.CONTINUE_LEFT)
            Direction.ROTATORY_RIGHT -> return getCharacterByName(Direction.CONTINUE_RIGHT)
            Direction.ROTATORY_SHARP_LEFT -> return getCharacterByName(Direction.SHARP_LEFT)
            Direction.ROTATORY_SHARP_RIGHT -> return getCharacterByName(Direction.SHARP_RIGHT)
            Direction.ROTATORY_SLIGHT_LEFT -> return getCharacterByName(Direction.CONTINUE_SLIGHT_LEFT)
            Direction.ROTATORY_SLIGHT_RIGHT -> return getCharacterByName(Direction.CONTINUE_SLIGHT_RIGHT)
            Direction.ROTATORY_STRAIGHT -> return getCharacterByName(Direction.CONTINUE_STRAIGHT)
            Direction.ROTATORY_EXIT -> return "↗"
            Direction.ROTATORY_TOTAL -> return "↶"
            // Each inverted variant resolves to the same glyph as its non-inverted counterpart.
            Direction.ROTATORY_LEFT_INVERTED -> return getCharacterByName(Direction.CONTINUE_LEFT)
            Direction.ROTATORY_RIGHT_INVERTED -> return getCharacterByName(Direction.CONTINUE_RIGHT)
            Direction.ROTATORY_SHARP_LEFT_INVERTED -> return getCharacterByName(Direction.SHARP_LEFT)
            Direction.ROTATORY_SHARP_RIGHT_INVERTED -> return getCharacterByName(Direction.SHARP_RIGHT)
            Direction.ROTATORY_SLIGHT_LEFT_INVERTED -> return getCharacterByName(Direction.CONTINUE_SLIGHT_LEFT)
            Direction.ROTATORY_SLIGHT_RIGHT_INVERTED -> return getCharacterByName(Direction.CONTINUE_SLIGHT_RIGHT)
            Direction.ROTATORY_STRAIGHT_INVERTED -> return getCharacterByName(Direction.CONTINUE_STRAIGHT)
            Direction.ROTATORY_EXIT_INVERTED -> return "↗"
            Direction.ROTATORY_TOTAL_INVERTED -> return "↶"
            Direction.POINTER -> return "▲"
            Direction.FORK -> return "⇭"
            // UNKNOWN has an empty branch, so it falls out of the when to the final return.
            Direction.UNKNOWN -> {
            }
        }
        // The when is a statement with no else, so UNKNOWN and any unmatched name end here.
        return ""
    }
}
