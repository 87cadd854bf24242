/*
 * Extension helpers for bitmap trimming, scaling and conversion, digit checks, line reflow, time
 * parsing and formatting, and distance and duration text. clipTransparent relies on the two
 * private scanners, which report whether a column or a row span holds any pixel with nonzero
 * alpha. The date formatters use the default locale, so setAsDefault changes their output from
 * then on.
 */
@file:JvmName("UtilsKt")

package com.re.mibandmaps

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.util.Base64
import com.google.common.base.CharMatcher
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.text.DecimalFormat
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.regex.Pattern

private fun checkColumn(image: Bitmap, x: Int): Boolean {
    for (y in 0 until image.height) {
        if (Color.alpha(image.getPixel(x, y)) > 0) {
            return true
        }
    }

    return false
}

private fun checkRow(x1: Int, x2: Int, image: Bitmap, y1: Int): Boolean {
    for (x in x1 until x2) {
        if (Color.alpha(image.getPixel(x, y1)) > 0) {
            return true
        }
    }

    return false
}

/**
 * This function crops the transparent borders of the image
 */
fun Bitmap.clipTransparent(): Bitmap {
    var image = this

    val width = image.width
    val height = image.height

    var start = 0
    var end = 0

    // check start position of width axis
    while (start < width - 1 && !checkColumn(image, start)) {
        start++
    }
    // x1 steps back one column from the first visible column, while x2 is an exclusive end just
    // past the last visible one. For width 10 with visible pixels only in columns 3..6, x1 is 2
    // and x2 is 7, keeping columns 2..6.
    val x1 = Math.max(0, start - 1)

    // check end position of width axis
    end = width - 1
    while (end > x1 && !checkColumn(image, end)) {
        end--
    }
    val x2 = Math.min(width, end + 1)

    val y1: Int
    val y2: Int

    start = 0
    // check start position of height axis
    while (start < height - 1 && !checkRow(x1, x2, image, start)) {
        start++
    }
    y1 = Math.max(0, start - 1)

    // check end position of height axis
    end = height - 1
    while (end > 0 && !checkRow(x1, x2, image, end)) {
        end--
    }
    y2 = Math.min(height, end + 1)

    // If createBitmap rejects the bounds, the untrimmed bitmap is returned.
    try {
        image = Bitmap.createBitmap(image, x1, y1, x2 - x1, y2 - y1)
    } catch (e: Throwable) {
        e.printStackTrace()
    }

    return image

}

fun String.containsNumber() = Pattern.compile("[0-9]").matcher(this).find()


/**
 * Treats the receiver as meters. 500 gives "1640 ft". 1000 is 3280.8 ft, which is at or above 2000
 * ft, so it becomes 0.62 miles and then "0,62 mi".
 */
fun Int.convertToDistanceMiles(): String {
    val feet = this / 0.3048f
    val df = DecimalFormat("#.##")
    return if (feet < 2000)
        feet.toInt().toString() + " ft"
    else {
        val miles = df.format(feet / 5280)
        (miles + " mi").replace(".", ",")
    }
}

@Deprecated("Was used to encode a bitmap to a string for storing and sending via http")
fun Bitmap.encodeToString(): String {
    val baos = ByteArrayOutputStream()
    this.compress(Bitmap.CompressFormat.PNG, 100, baos)
    val img = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT)
    return img
}

fun String.extractNumber(): String {
    return CharMatcher.digit().retainFrom(this)
}

fun Date.formatToDate(): String = SimpleDateFormat("dd:MM:yy", Locale.getDefault()).format(this)

fun Date.formatToSimpleTime(): String = SimpleDateFormat("HH:mm", Locale.getDefault()).format(this)
fun Date.formatToTime(): String = SimpleDateFormat("HH:mm:ss.SSS", Locale.getDefault()).format(this)

/**
 * True when some element lies strictly between the two distances (currDist < it < prevDist). A
 * null distance or an empty list gives false.
 */
fun List<Int>.isNear(currDist: Int?, prevDist: Int?): Boolean {
    if (currDist == null || prevDist == null)
        return false

    forEach {
        if (it >= prevDist || it <= currDist) {
            return@forEach
        }
        return true
    }

    return false
}


/**
 * For each line longer than charsPerLine, checks positions 0, charsPerLine, 2*charsPerLine and so
 * on of the shrinking line, deleting any space found there. With charsPerLine 5, "abcde fghij"
 * becomes "abcdefghij". Every line, the last included, gets a trailing newline.
 */
fun String.optimizeForMiBand(charsPerLine: Int): String {
    val lines = this.split("\n").toMutableList()


    for (j in lines.indices) {
        val line = lines[j]
        if (line.length > charsPerLine) {
            // drop a space found at each line-width boundary
            var i = 0
            while (i < lines[j].length) {
                if (lines[j][i] == ' ')
                    lines[j] = lines[j].removeRange(i, i + 1)

                i += charsPerLine
            }
        }
    }

    var text = StringBuilder()
    for (t in lines) {
        text.append("$t\n")
    }

    return text.toString()
}

/**
 * Tries "HH:mm" and then "HH.mm". The parsed Date carries only hour and minute. Text matching
 * neither pattern falls back to the current moment.
 */
fun String.parseToTime(): Date {
    try {
        return SimpleDateFormat("HH:mm", Locale.getDefault()).parse(this)
    } catch (e: ParseException) {
    }
    try {
        return SimpleDateFormat("HH.mm", Locale.getDefault()).parse(this)
    } catch (e: ParseException) {
    }

    return Date()
}


fun Bitmap.resizeToDefaultSize(): Bitmap {
    return Bitmap.createScaledBitmap(this, 120, 120, false)
}

fun Locale.setAsDefault(context: Context) {
    val resources = context.resources
    val configuration = resources.configuration
    configuration.setLocale(this)
    Locale.setDefault(this)
    context.resources.updateConfiguration(configuration, context.resources.displayMetrics)
}

/**
 * A BitmapDrawable hands back its own bitmap. Anything else is drawn into a new ARGB_8888 bitmap
 * of its intrinsic size, or 1x1 when that size is unknown, and its bounds are reset to that
 * canvas.
 */
fun Drawable.toBitmap(): Bitmap {
    if (this is BitmapDrawable) {
        if (this.bitmap != null) {
            return this.bitmap
        }
    }

    val bitmap: Bitmap = if (this.intrinsicWidth <= 0 || this.intrinsicHeight <= 0) {
        Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) // Single color bitmap will be created of 1x1 pixel
    } else {
        Bitmap.createBitmap(this.intrinsicWidth, this.intrinsicHeight, Bitmap.Config.ARGB_8888)
    }

    val canvas = Canvas(bitmap)
    this.setBounds(0, 0, canvas.width, canvas.height)
    this.draw(canvas)

    return bitmap
}

fun InputStream.toBitmap(): Bitmap {
    return BitmapFactory.decodeStream(this)
}

/**
 * Values under 1000 are shown as plain meters. 1500 gives "1.5 km", which becomes "1,5 km".
 */
fun Int.toDistanceKilometers(): String {
    return if (this < 1000)
        "$this m"
    else {
        "${this / 1000.0} km".replace(".", ",")
    }
}

fun String.toModelName(): String {
    return substring(indexOf('$') + 1, lastIndexOf('$'))
}

/**
 * Values below 60 stay as minutes. 125 gives "2h5min".
 */
fun Int.toTimeRemaining(): String {
    if (this < 60)
        return "${this}min"
    else {
        return "${this / 60}h${this % 60}min".replace(".", ",")
    }
}
