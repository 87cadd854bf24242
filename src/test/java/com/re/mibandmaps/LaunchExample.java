/*
 * Resolves the launcher activity from the manifest's MAIN/LAUNCHER filter instead of naming a
 * class, then starts it with onboarding marked finished. It then forces the decor view to 480x800,
 * prints every visible non-empty text depth-first and draws the view into a bitmap that it saves
 * as PNG.
 */
package com.re.mibandmaps;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app the way its host does: launches the manifest's launcher activity, prints the
 * texts its screen shows and writes a screenshot to target/main-screen.png.
 * Run it with `mvn -B test -Dtest=LaunchExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchExample {

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The onboarding's last step sets this; without it the app opens the onboarding first.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("INTRODUCTION_FINISHED_KEY", true).commit();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // Takes the first matching activity; an empty match list throws here.
        ResolveInfo launcher = context.getPackageManager().queryIntentActivities(main, 0).get(0);
        // Loading the class by name lets the test follow whatever activity the manifest marks as
        // launcher.
        Class<?> activityClass = Class.forName(launcher.activityInfo.name);
        // Setting the explicit component makes the intent passed to buildActivity name the
        // resolved class.
        main.setClassName(context, activityClass.getName());
        android.app.Activity activity = (android.app.Activity) Robolectric
                .buildActivity(activityClass.asSubclass(android.app.Activity.class), main).setup().get();

        View decor = activity.getWindow().getDecorView();
        // EXACTLY specs force the 480x800 size whatever the window reports, and the layout below
        // places it at the origin so it matches the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 800);
        printTexts(decor);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/main-screen.png");
        // Creates the target directory, relative to the working directory, when it is absent.
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("screenshot: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is invisible or gone is skipped along with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // Text views with empty text print nothing but are still descended into if they are
        // groups.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
