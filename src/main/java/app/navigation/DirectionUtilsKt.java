/*
 * Turns raw navigation values into display text and supports the screens around them: metric and
 * imperial distances, minute counts, clock times and times found in free text. Other helpers scale
 * and rasterize images, switch the app locale, check notification-listener access and skip
 * navigation to the screen already shown. All methods are static and keep no state, and many
 * reject a null main argument under the name "<this>".
 */
package app.navigation;

import android.content.ComponentName;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;

import androidx.navigation.NavAction;
import androidx.navigation.NavController;
import androidx.navigation.NavDestination;
import androidx.navigation.NavOptions;
import androidx.navigation.Navigator;

import com.google.common.base.CharMatcher;
import com.re.mibandmaps.services.NotificationListener;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import kotlin.text.StringsKt;

public final class DirectionUtilsKt {

private static final int DEFAULT_IMAGE_SIZE = 120;

/**
 * Checks if the notification listener permission is enabled
 */
public static final boolean isNotificationListenerEnabled(final Context context) {
    Intrinsics.checkNotNullParameter(context, "context");
    final ComponentName cn = new ComponentName(context, NotificationListener.class);
    // The setting lists enabled listeners in one string; a case-sensitive substring search for
    // this app's component decides, and a missing setting means disabled.
    String flat = Settings.Secure.getString(context.getContentResolver(), "enabled_notification_listeners");

    return flat != null && StringsKt.contains(flat, cn.flattenToString(), false);
}

public static final boolean containsDigit(String str) {
    Intrinsics.checkNotNullParameter(str, "<this>");
    // True if any ASCII digit occurs, so "Exit 3" gives true and "" gives false.
    return Pattern.compile("[0-9]").matcher(str).find();
}

public static final String formatFeetOrMiles(final int  vl) {

    // Input is metres: 500 m is 1640.4 ft, truncated to "1640 ft"; from 2000 ft (about 610 m)
    // miles are used, so 1000 m gives 0.62 mi after "#.##" rounding, shown as "0,62 mi".
    float vl_ft = vl / 0.3048f;
    DecimalFormat format = new DecimalFormat("#.##");

    if (vl_ft < 2000) {
        return (int) vl_ft + " ft";
    } else {
        return StringsKt.replace(format.format(vl_ft / 5280) + " mi", ".", ",", false);
    }

}

public static final String digitsOnly(String str) {

    Intrinsics.checkNotNullParameter(str, "<this>");
    // Keeps digits in order and drops everything else: "12a-3" gives "123", and text without
    // digits gives "".
    String result = CharMatcher.digit().retainFrom(str);

    Intrinsics.checkNotNullExpressionValue(result, "digit().retainFrom(this)");
    return result;
}

public static final String formatTime(Date date) {

    Intrinsics.checkNotNullParameter(date, "<this>");
    // 24-hour output in the default time zone, so 2:05 pm prints "14:05" and the date is dropped.
    SimpleDateFormat sf = new SimpleDateFormat("HH:mm", Locale.getDefault());
    String result = sf.format(date);

    Intrinsics.checkNotNullExpressionValue(result, "sf.format(this)");
    return result;
}

public static final boolean isInRange(List<Integer> list, Integer first, Integer last) {
    Intrinsics.checkNotNullParameter(list, "<this>");
    // False if either bound is null; otherwise true once an element lies strictly between them, so
    // [5, 10] with bounds 5 and 10 gives false, but with 5 and 11 gives true.
    if (first != null) {
        if (last != null) {
            for (int it : list) {
                if (it < last.intValue() && it > first.intValue()) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }
    return false;
}

public static void navigateIfNotCurrent(final NavController navController, int resId, Bundle args, NavOptions navOptions, Navigator.Extras navigatorExtras) {
    Intrinsics.checkNotNullParameter(navController, "<this>");
    // The action is looked up on the current destination first, then on the whole graph; if
    // neither has it, the call returns without navigating.
    NavDestination currentDestination = navController.getCurrentDestination();
    NavAction action = null;
    if (currentDestination != null) {
        action = currentDestination.getAction(resId);
    }
    if (action == null) {
        action = navController.getGraph().getAction(resId);
    }
    if (action == null) {
        return;
    }

    boolean isCurrent = false;

    // When the current screen is already the action's target, navigate is skipped, so repeated
    // calls do not push it twice.
    if (currentDestination != null) {
        if (currentDestination.getId() == action.getDestinationId()) {
            isCurrent = true;
        }
    }
    if (!isCurrent) {
        navController.navigate(resId, args, navOptions, navigatorExtras);
    }
}

// Passes null for each argument whose bit is set in defaultsMask
public static void navigateIfNotCurrentWithDefaults(NavController navController, int resId, Bundle args, NavOptions navOptions, Navigator.Extras navigatorExtras, int defaultsMask, Object unused) {
    // Bit 2 nulls args, 4 nulls navOptions and 8 nulls navigatorExtras, so mask 6 keeps only the
    // extras; the last parameter is never read.
    navigateIfNotCurrent(navController, resId, (defaultsMask & 2) != 0 ? null : args,
            (defaultsMask & 4) != 0 ? null : navOptions, (defaultsMask & 8) != 0 ? null : navigatorExtras);
}

public static final Date parseTime(String text) {
    Intrinsics.checkNotNullParameter(text, "<this>");
    String time = null;
    // A colon time like "14:30" is searched first, and a dotted one like "9.45" only if none
    // exists; the first match in the text wins.
    MatchResult match = new Regex("\\p{Digit}{1,2}:\\p{Digit}{2}").find(text, 0);
    String value = match == null ? null : match.getValue();
    if (value == null) {
        MatchResult dottedMatch = new Regex("\\p{Digit}{1,2}\\.\\p{Digit}{2}").find(text, 0);
        time = dottedMatch == null ? null : dottedMatch.getValue();
        if (time == null) {
            // Text with no time yields the current moment, and no path returns null.
            return new Date();
        }
        Date result;
        try {
            SimpleDateFormat colonFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
            // Only hour and minute are set, so the Date is not today's; lenient parsing turns
            // "9:75" into 10:15.
            result = colonFormat.parse(time);

            if (result == null) {
                result = new Date();
            }
        } catch (ParseException e) {
            try {
                // "HH:mm" throws on "9.45", so this retry reads it as 9:45; a second failure falls
                // back to now.
                SimpleDateFormat dotFormat = new SimpleDateFormat("HH.mm", Locale.getDefault());
                result = dotFormat.parse(time);

                if (result == null) {
                    result = new Date();
                }
            } catch (ParseException e2) {
                result = new Date();
            }
        }
        return result;
    }
    time = value;
    Date result;
    try {
        SimpleDateFormat colonFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        result = colonFormat.parse(time);

        if (result == null) {
            result = new Date();
        }
    } catch (ParseException e) {
        try {
            SimpleDateFormat dotFormat = new SimpleDateFormat("HH.mm", Locale.getDefault());
            result = dotFormat.parse(time);

            if (result == null) {
                result = new Date();
            }
        } catch (ParseException e2) {
            result = new Date();
        }
    }
    return result;
}

public static final Bitmap scaleTo120(Bitmap bitmap) {
    Intrinsics.checkNotNullParameter(bitmap, "<this>");
    // Filtering is off and aspect ratio is not kept: a 60x30 bitmap is stretched 2 times across
    // and 4 times down.
    Bitmap result = Bitmap.createScaledBitmap(bitmap, DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE, false);

    Intrinsics.checkNotNullExpressionValue(result, "createScaledBitmap(this,\u2026EFAULT_IMAGE_SIZE, false)");
    return result;
}

public static final void setAppLocale(Locale locale, Context context) {

    Intrinsics.checkNotNullParameter(locale, "<this>");
    Intrinsics.checkNotNullParameter(context, "context");

    // Locale.setDefault changes the locale formatTime and parseTime use; updateConfiguration makes
    // this context's resource lookups use the new locale.
    Configuration configuration = context.getResources().getConfiguration();
    configuration.setLocale(locale);
    Locale.setDefault(locale);
    context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
}

public static final Bitmap toBitmap(Drawable drawable) {

    Intrinsics.checkNotNullParameter(drawable, "<this>");
    Bitmap bitmap = null;

    if (drawable instanceof BitmapDrawable) {
        BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;

        if (bitmapDrawable.getBitmap() != null) {
            Bitmap bitmap2 = bitmapDrawable.getBitmap();
            Intrinsics.checkNotNullExpressionValue(bitmap2, "bitmapDrawable.bitmap");

            return bitmap2;
        }
    }
    // Drawables reporting no intrinsic size get a 1x1 bitmap, since a zero-sized bitmap cannot be
    // created.
    if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
        bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    } else {
        bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
    }
    Canvas canvas = new Canvas(bitmap);
    // The drawable's own bounds are overwritten to fill the canvas before it is drawn.
    drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
    drawable.draw(canvas);
    return bitmap;
}

public static final String formatMeters(int  meters) {

    // Below 1000, negatives included, metres stay whole; otherwise 1500 gives "1,5 km", 2000 gives
    // "2,0 km" and 1234 gives "1,234 km", unrounded.
    if (meters < 1000) {
        return meters + " m";
    } else {
        return StringsKt.replace(meters / 1000.0 + " km", ".", ",", false);
    }

}

public static final String extractKey(String fileName) {

    Intrinsics.checkNotNullParameter(fileName, "<this>");
    // Takes the text between the first and last '$', as IconRecognizer does for its model keys:
    // "arrow$LEFT$.png" gives "LEFT". With one or no '$' the start index passes the end and
    // substring throws StringIndexOutOfBoundsException.
    String substring = fileName.substring(StringsKt.indexOf(fileName, '$', 0, false) + 1, StringsKt.lastIndexOf(fileName, '$', StringsKt.getLastIndex(fileName), false));

    Intrinsics.checkNotNullExpressionValue(substring, "this as java.lang.String\u2026ing(startIndex, endIndex)");
    return substring;
}

public static final String formatMinutes(int minutes) {

    // 45 gives "45min", 135 gives "2h15min" and 61 gives "1h1min", as minutes are not zero-padded.
    if (minutes < 60) {
        return minutes + "min";
    } else {
        return StringsKt.replace(minutes / 60 + "h" + minutes % 60 + "min", ".", ",", false);
    }

}

}
