package app.navigation;

import android.content.Context;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.model.DirectionType;

import kotlin.jvm.internal.Intrinsics;

/**
 * Maps direction names to a display string, either a symbol or a localized resource string,
 * depending on the configured direction type.
 */
public class ArrowMapper {

    private final Context context;
    private final Configuration configuration;

    public ArrowMapper(Context context, Configuration configuration) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        this.context = context;
        this.configuration = configuration;
    }

    /**
     * Transforms a navigation direction string into a human-readable arrow or label.
     * This function maps internal navigation directions (like "CONTINUE_LEFT", "SHARP_RIGHT", etc.)
     * to appropriate arrow symbols (↑, ←, →, ↖, etc.) or fetches a localized string from resources.
     *
     * @param input The navigation direction string to be transformed.
     * @return A string containing the corresponding arrow symbol or label.
     */
    public String toArrow(String input) {
        String result;

        if (input == null) {
            return "";
        }

        // In textual mode the direction name is used directly as a string resource name. A name
        // that has no resource falls back to R.string.UNKNOWN and never to an empty string.
        if (configuration.getDirectionType() == DirectionType.TEXTUAL) {
            int id = context.getResources().getIdentifier(input, "string", context.getPackageName());
            if (id == 0) {
                return context.getString(R.string.UNKNOWN);
            }
            return context.getString(id);
        }

        // Symbol mode. "UNKNOWN", any unlisted name, and the empty string all give "", so a null
        // input and an unknown input look the same to callers.
        result = switch (input) {
            case "UNKNOWN" -> "";
            case "DEPART", "CONTINUE_STRAIGHT", "ARRIVE_STRAIGHT" -> "↑";
            case "ARRIVE" -> "●";
            case "CONTINUE_RIGHT" -> "→";
            case "CONTINUE_LEFT" -> "←";
            case "ARRIVE_RIGHT" -> "→";
            case "ARRIVE_LEFT" -> "←";
            case "SLIGHT_LEFT", "CONTINUE_SLIGHT_LEFT" -> "↖";
            case "SLIGHT_RIGHT", "CONTINUE_SLIGHT_RIGHT" -> "↗";
            case "SHARP_LEFT" -> "↙";
            case "SHARP_RIGHT" -> "↘";
            case "CONTINUE_RETURN" -> "↓";
            case "FORK" -> "FORK";
            case "POINTER" -> "▲";
            // Aliases resolve by one recursive call to a case that returns a literal. Pointing an
            // alias at another alias adds recursion depth, and a cycle would overflow the stack.
            case "CONTINUE" -> toArrow("CONTINUE_STRAIGHT");

            // Compound directions with specific arrow mappings
            case "ROTATORY_SLIGHT_RIGHT", "ROTATORY_SLIGHT_RIGHT_INVERTED" -> toArrow("CONTINUE_SLIGHT_RIGHT");
            case "ROTATORY_RIGHT", "ROTATORY_RIGHT_INVERTED" -> toArrow("CONTINUE_RIGHT");
            case "ROTATORY_LEFT", "ROTATORY_LEFT_INVERTED" -> toArrow("CONTINUE_LEFT");
            case "ROTATORY_STRAIGHT", "ROTATORY_STRAIGHT_INVERTED" -> toArrow("CONTINUE_STRAIGHT");
            case "ROTATORY_SHARP_LEFT", "ROTATORY_SHARP_LEFT_INVERTED" -> toArrow("SHARP_LEFT");
            case "ROTATORY_SHARP_RIGHT", "ROTATORY_SHARP_RIGHT_INVERTED" -> toArrow("SHARP_RIGHT");
            case "ROTATORY_SLIGHT_LEFT", "ROTATORY_SLIGHT_LEFT_INVERTED" -> toArrow("CONTINUE_SLIGHT_LEFT");
            case "ROTATORY_TOTAL", "ROTATORY_TOTAL_INVERTED" -> toArrow("CONTINUE_RETURN");
            // Unlike the other rotatory cases, this returns its symbol directly and does not
            // delegate.
            case "ROTATORY_EXIT", "ROTATORY_EXIT_INVERTED" ->  "↗";

            // Fallback for unknown or unrecognized labels
            default -> "";
        };

        return result;
    }

}
