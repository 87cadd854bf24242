/*
 * Builds Maps-style notifications with a chosen title, subtext and optional large icon, and checks
 * what NotificationParser extracts from them or that it returns null. The last test checks
 * equality, hashing and travel-mode rules of the two DirectionUpdate classes, from app.direction
 * and from the model package, built directly.
 */
package app.navigation;

import static org.junit.Assert.*;

import android.app.Application;
import android.app.Notification;
import android.graphics.BitmapFactory;
import android.os.Process;
import android.service.notification.StatusBarNotification;

import app.direction.DirectionUpdate;

import com.re.mibandmaps.R;
import com.re.mibandmaps.model.Configuration;
import com.re.mibandmaps.model.NavigationType;
import com.re.mibandmaps.model.TravelMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class NotificationParserTest {

    /**
     * Notifications from any other package parse to null, as the second test's last assertion
     * shows.
     */
    private static final String MAPS = "com.google.android.apps.maps";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationParser parser = new NotificationParser(Configuration.Companion.createDefault(), app);

    /**
     * With icon set, the large icon is decoded from a model asset that the parser reports as
     * SHARP_RIGHT; without it the direction comes out as UNKNOWN.
     */
    private DirectionUpdate parse(String pkg, String title, String subText, boolean icon) throws Exception {
        Notification.Builder b = new Notification.Builder(app, "maps").setSmallIcon(R.drawable.ic_watch)
                .setContentTitle(title).setSubText(subText);
        if (icon) b.setLargeIcon(BitmapFactory.decodeStream(app.getAssets().open("models/m$SHARP_RIGHT$.png")));
        // StatusBarNotification takes package, op package, id, tag, uid, pid, notification, user,
        // override group key and post time, here 0.
        return parser.parse(new StatusBarNotification(pkg, pkg, 1, null, 0, 0, b.build(), Process.myUserHandle(), null, 0L));
    }

    @Test
    public void titleWithoutDashIsAllAddressAndNoIconIsUnknown() throws Exception {
        // The subtext holds three dot-separated fields; a title with no dash carries no step
        // distance, so the distance is 0 and the whole title is the address.
        DirectionUpdate u = parse(MAPS, "Via Roma 1", "1 h 5 min · 800 m · ETA 10:30", false);
        assertEquals(Integer.valueOf(0), u.getDistanceToDirection());
        assertEquals("Via Roma 1", u.getAddressInfo());
        assertEquals("UNKNOWN", u.getDirection());
        // a dash past the first ten characters belongs to the address
        assertEquals("Corso Vittorio - Nord", parse(MAPS, "Corso Vittorio - Nord", "5 min · 8 m · 1:30", true).getAddressInfo());
        // An en dash splits "80 m" from the address just as a hyphen does.
        assertEquals("SHARP_RIGHT", parse(MAPS, "80 m – Via Po", "5 min · 800 m · 10:30", true).getDirection());
    }

    @Test
    public void tooFewSubTextFieldsGiveReworkingRouteWithIconAndNothingWithout() throws Exception {
        // With only two subtext fields, an update still comes back when the icon is present and is
        // flagged notified; without the icon the parser returns null.
        assertTrue(parse(MAPS, "80 m - Via Po", "5 min · 800 m", true).getNotified());
        assertNull(parse(MAPS, "80 m - Via Po", "5 min · 800 m", false));
        assertNull(parse("com.other.app", "80 m - Via Po", "5 min · 800 m · 10:30", true));
    }

    @Test
    public void updatesOfOneStepHashAlikeAndTheSpeedKeepsItsFraction() {
        // a and b differ in remaining time, remaining distance and date yet must be equal with
        // equal hashes, so those fields take no part in equality.
        DirectionUpdate a = new DirectionUpdate(200, "Via Po", 10, 5000, new Date(0), null, "LEFT");
        DirectionUpdate b = new DirectionUpdate(200, "Via Po", 9, 4900, new Date(60000), null, "LEFT");
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // no time, or no distance, is no speed
        assertEquals(TravelMode.WALK, new DirectionUpdate(200, "Via Po", null, null, null, null, "LEFT").getTravelMode());
        assertEquals(TravelMode.WALK, new DirectionUpdate(200, "Via Po", 10, null, null, null, "LEFT").getTravelMode());
        // the older update: 5400 m in 20 min is 4.5 m/s, 16.2 km/h
        com.re.mibandmaps.model.DirectionUpdate c = new com.re.mibandmaps.model.DirectionUpdate(200, "Via Po", 20, 5400, new Date(0), null);
        com.re.mibandmaps.model.DirectionUpdate d = new com.re.mibandmaps.model.DirectionUpdate(200, "Via Po", 10, 5000, new Date(60000), null);
        // 4.5 m/s is classed as CAR, so the walking-to-car threshold lies at or below that speed.
        assertEquals(NavigationType.CAR, c.getNavigationType());
        // The model class likewise ignores remaining time, distance and date in equality and
        // hashing.
        assertEquals(c, d);
        assertEquals(c.hashCode(), d.hashCode());
        // With every speed input null, the model class also falls back to WALK.
        assertEquals(NavigationType.WALK, new com.re.mibandmaps.model.DirectionUpdate(200, "Via Po", null, null, null, null).getNavigationType());
    }
}
