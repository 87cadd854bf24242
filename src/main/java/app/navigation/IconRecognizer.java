package app.navigation;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

/**
 * Class responsible for loading and managing icon models from assets.
 * It also performs pixel-based comparison to recognize navigation icons.
 */
public final class IconRecognizer {

    /**
     * Both the comparison buffers and the scaling in DirectionUtilsKt.scaleTo120 assume 120x120.
     * The two constants must stay equal.
     */
    private static final int DEFAULT_IMAGE_SIZE = 120;

    private final Map<String, Bitmap> models; // Stores loaded icon models (old)
    private final Map<String, Bitmap> newModels; // Stores loaded icon models (new)
    private boolean loaded; // Flag indicating whether models have been loaded successfully
    private final Context context;

    /**
     * Initializes the IconRecognizer and loads all models.
     *
     * @param context  The application context.
     */
    public IconRecognizer(final Context context) throws IOException {

        Intrinsics.checkNotNullParameter(context, "context");

        // LinkedHashMap keeps asset listing order. On equal scores the first model seen stays the
        // winner.
        models = new LinkedHashMap<>();
        newModels = new LinkedHashMap<>();
        this.context = context;

        // Any IOException from listing assets propagates out of the constructor, so no instance
        // exists half-loaded.
        loadModelLists();
        loadNavigationIcon();
    }

    /**
     * Returns the share of exactly-equal ARGB pixels that differ, from 0 to 100. Both bitmaps must
     * be at least 120x120 or getPixels throws. Example: 1440 of 14400 pixels differ gives 10.0.
     */
    private float pixelDifferencePercent(final Bitmap bitmap1, final Bitmap bitmap2) {
        final int[] pixels1 = new int[DEFAULT_IMAGE_SIZE * DEFAULT_IMAGE_SIZE];
        final int[] pixels2 = new int[DEFAULT_IMAGE_SIZE * DEFAULT_IMAGE_SIZE];

        bitmap1.getPixels(pixels1, 0, DEFAULT_IMAGE_SIZE, 0, 0, DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);
        bitmap2.getPixels(pixels2, 0, DEFAULT_IMAGE_SIZE, 0, 0, DEFAULT_IMAGE_SIZE, DEFAULT_IMAGE_SIZE);

        int diffPixels = 0;
        for (int i = 0; i < DEFAULT_IMAGE_SIZE * DEFAULT_IMAGE_SIZE; i++) {
            if (pixels1[i] != pixels2[i]) {
                diffPixels++;
            }
        }

        return (float) diffPixels / (DEFAULT_IMAGE_SIZE * DEFAULT_IMAGE_SIZE) * 100;
    }

    /**
     * Loads all available navigation icons from the "models" and "new_models" asset directories.
     */
    @SuppressWarnings("ConstantConditions")
    private void loadModelLists() throws IOException {

        final String[] iconsOld = context.getAssets().list("models");
        final String[] iconsNew = context.getAssets().list("new_models");

        // Models count as loaded if either directory has files. A null listing from either
        // directory leaves loaded false, and recognize then always answers "UNKNOWN".
        if (iconsOld == null || iconsNew == null || (iconsOld.length == 0 && iconsNew.length == 0)) {
            loaded = false;
            return;
        }

        for (String fileName : iconsOld) {
            // The key is the text between the first and last '$' of the file name. The same key in
            // both directories is kept separately in each map.
            models.put(DirectionUtilsKt.extractKey(fileName), loadAsset("models" + File.separator + fileName));
        }

        for (String fileName : iconsNew) {
            newModels.put(DirectionUtilsKt.extractKey(fileName), loadAsset("new_models" + File.separator + fileName));
        }

        loaded = true;
    }

    /**
     * Loads the default navigation icon from assets.
     */
    private void loadNavigationIcon() {

        // The decoded bitmap is discarded. This only fails construction early if the asset is
        // missing or undecodable.
        final String fileName = "navigationIcon.png";
        loadAsset(fileName);
    }

    /**
     * Loads a bitmap from the given asset file path.
     *
     * @param filePath Path to the asset.
     * @return The loaded bitmap.
     */
    @SuppressWarnings("ConstantConditions")
    public Bitmap loadAsset(final String filePath) {

        Intrinsics.checkNotNullParameter(filePath, "filePath");

        final AssetManager assetManager = context.getAssets();
        InputStream is = null;
        Bitmap bitmap = null;
        try {
            is = assetManager.open(filePath);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intrinsics.checkNotNull(bitmap);
        return bitmap;
    }

    /**
     * Recognizes the given icon by comparing it against loaded models.
     *
     * @param icon The icon to be recognized.
     * @return The name of the best-matching icon model, or "UNKNOWN" if none matches closely enough.
     */
    public String recognize(final Bitmap icon) {

        if (!loaded || icon == null) {
            return "UNKNOWN";
        }

        // Candidates are scaled with the same call so that pixels line up index for index.
        final Bitmap icon120 = DirectionUtilsKt.scaleTo120(icon);

        Integer bestMatchPercent = null;
        String bestMatchName = null;

        for (final Map.Entry<String, Bitmap> entry : models.entrySet()) {

            final Bitmap model = DirectionUtilsKt.scaleTo120(entry.getValue());
            final float percentDiff = pixelDifferencePercent(icon120, model);

            if (bestMatchPercent == null  || percentDiff < bestMatchPercent) {

                // The difference is truncated to int before storing. A later model beats this one
                // only if its raw float is below the truncated value. For example, 12.7 is stored
                // as 12, so 12.3 does not replace it.
                bestMatchPercent = (int) percentDiff;
                bestMatchName = entry.getKey();
            }

        }

        // Models from new_models must be strictly better than every model from models to win, so
        // ties favor models.
        for (final Map.Entry<String, Bitmap> entry : newModels.entrySet()) {

            final Bitmap model = DirectionUtilsKt.scaleTo120(entry.getValue());
            final float percentDiff = pixelDifferencePercent(icon120, model);

            if (bestMatchPercent == null  || percentDiff < bestMatchPercent) {

                bestMatchPercent = (int) percentDiff;
                bestMatchName = entry.getKey();
            }

        }

        // A best difference above 35 percent is treated as no match. Because of truncation, a
        // difference up to just under 36 percent still passes.
        if (bestMatchName == null || bestMatchPercent > 35) {
            return "UNKNOWN";
        }

        return bestMatchName;
    }

}
