/*
 * Turns a DirectionUpdate into notification text and a Notification. Subclasses supply six pieces
 * of text (direction, distance, address, remaining time and distance, arrival time), and this
 * class arranges them as the held Configuration says. The result is a fixed message, a SIMPLE
 * layout of selected sections, or a user template whose placeholders are filled in.
 * buildNotification calls buildText and sets only the small icon and the content text.
 */
package app.navigation;

import app.direction.DirectionUpdate;

import android.app.Notification;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public abstract class DirectionFormatter {

    private final Context context;
    private final Configuration configuration;


    public DirectionFormatter(Context context, Configuration configuration) {
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(configuration, "configuration");
        
        this.context = context;
        this.configuration = configuration;
    }


    public final Notification buildNotification(DirectionUpdate directionUpdate) {
        Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
        // The second argument is the notification channel id. On Android versions with channels,
        // the notification is shown only if a channel with that id has been created.
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, "mi_band_maps");

        notificationBuilder.setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setContentText(buildText(directionUpdate));

        return notificationBuilder.build();
    }

    public abstract String getDirection(DirectionUpdate directionUpdate);
    public abstract String getDistance(DirectionUpdate directionUpdate);
    public abstract String getTimeRemaining(DirectionUpdate directionUpdate);
    public abstract String getDistanceRemaining(DirectionUpdate directionUpdate);
    public abstract String getArriveTime(DirectionUpdate directionUpdate);
    public abstract String getAddress(DirectionUpdate directionUpdate);


    public final String buildText(DirectionUpdate directionUpdate) {
        Intrinsics.checkNotNullParameter(directionUpdate, "directionUpdate");
        String notificationText;

        // An update flagged as notified gets the fixed reworking_route string, and none of the
        // subclass getters run.
        if( directionUpdate.getNotified() ) {
            notificationText = context.getResources().getString(R.string.reworking_route);
        } else {
            StringBuilder sb = new StringBuilder();
            if( configuration.getNotificationDisplayMode() == Configuration.NotificationDisplayMode.SIMPLE) {
                // The map must hold all five keys read below. get returns a Boolean that is
                // unboxed, so a missing key throws NullPointerException.
                Map<Configuration.NotificationElement, Boolean> elements = configuration.getDirectionNotificationElements();

                if(elements.get(Configuration.NotificationElement.DIRECTION)) {
                    sb.append(getDirection(directionUpdate) + " " + getDistance(directionUpdate) + "\n\n");
                }

                if(elements.get(Configuration.NotificationElement.ADDRESS)) {
                    sb.append(getAddress(directionUpdate) + "\n\n");
                }

                boolean distanceRemaining = elements.get(Configuration.NotificationElement.DISTANCE_REMAINING);
                boolean timeRemaining = elements.get(Configuration.NotificationElement.TIME_REMAINING);
                boolean arriveTime = elements.get(Configuration.NotificationElement.ARRIVE_TIME);

                // The header appears once, and only when at least one of the last three sections
                // is on. Example: with DIRECTION and TIME_REMAINING on and the rest off, the text
                // is direction, a space, distance, a blank line, "Info:", then the time remaining
                // line.
                if( distanceRemaining || timeRemaining || arriveTime) {
                    sb.append("Info:\n");
                }

                if(distanceRemaining) {
                    sb.append(getDistanceRemaining(directionUpdate) + "\n");
                }

                if(timeRemaining) {
                    sb.append(getTimeRemaining(directionUpdate) + "\n");
                }

                if(arriveTime) {
                    sb.append(getArriveTime(directionUpdate) + "\n");
                }
            } else {
                // Every getter is called even when the template lacks its placeholder. A template
                // "{direction} {distance}" with getters returning "Left" and "200 m" becomes "Left
                // 200 m".
                sb.append(configuration.getNotificationDisplayAdvanced());

                replacePlaceholder(sb, "{direction}", getDirection(directionUpdate));
                replacePlaceholder(sb, "{distance}", getDistance(directionUpdate));
                replacePlaceholder(sb, "{address}", getAddress(directionUpdate));
                replacePlaceholder(sb, "{timeRemaining}", getTimeRemaining(directionUpdate));
                replacePlaceholder(sb, "{distanceRemaining}", getDistanceRemaining(directionUpdate));
                replacePlaceholder(sb, "{arriveTime}", getArriveTime(directionUpdate));
            }

            notificationText = sb.toString();
        }
        return notificationText;
    }


    /**
     * Replace every occurrence of a substring within a StringBuilder.
     * 
     * @param builder stringbuilder within which to search placeholder
     * @param from substring of the placeholder to search (e.g. "{direction}")
     * @param to substring or string to substitute the placeholder with
     */
    public final void replacePlaceholder(StringBuilder builder, String from, String to) {
        Intrinsics.checkNotNullParameter(builder, "builder");
        Intrinsics.checkNotNullParameter(from, "from");
        Intrinsics.checkNotNullParameter(to, "to");
        
        int index = builder.indexOf(from);
        while (index != -1) {
            builder.replace(index, index + from.length(), to);
            // Skipping past the inserted text stops a replacement that contains the placeholder
            // from being matched again. Example: "{a}{a}" with from "{a}" and to "x{a}" becomes
            // "x{a}{a}", the search resumes at 4, gives "x{a}x{a}" and stops. from must be
            // non-empty, since an empty string matches at every index and the loop would not end.
            index += to.length();
            index = builder.indexOf(from, index);
        }
    }


    public final Context getContext() {
        return context;
    }


    public final Configuration getConfiguration() {
        return configuration;
    }
}
