/*
 * Canvas helpers for a printed page that draw wrapped text, scaled images and ruled lines, each
 * returning the y-coordinate below what it drew so calls can be chained down the page. Text goes
 * through a StaticLayout that is built once per string key and reused from StaticLayoutCache.
 * drawHeading lays out a ProcessedHeader either top-down as a header (text, image, line) or as a
 * footer (line, image, text) that can be anchored to end at a given height. Image helpers load a
 * bitmap from assets or a file path and scale it to a fixed height.
 */
package eu.lanmetix.missionplanner.modules.printing

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Build
import android.text.Layout
import android.text.StaticLayout
import android.text.TextDirectionHeuristic
import android.text.TextDirectionHeuristics
import android.text.TextPaint
import android.text.TextUtils
import android.util.Log

import eu.lanmetix.missionplanner.modules.printing.model.Line
import eu.lanmetix.missionplanner.modules.printing.model.ProcessedHeader

import java.io.IOException

import kotlin.math.roundToInt

fun Canvas.drawMultilineText(
            text: CharSequence,
            textPaint: TextPaint,
            width: Int,
            x: Float,
            y: Float,
            start: Int = 0,
            end: Int = text.length,
            alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
            textDir: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR,
            spacingMult: Float = 1f,
            spacingAdd: Float = 0f,
            includePad: Boolean = true,
            ellipsizedWidth: Int = width,
            ellipsize: TextUtils.TruncateAt? = null,
            maxLines: Int = Int.MAX_VALUE,
            breakStrategy: Int = 0,
            hyphenationFrequency: Int = 0,
            justificationMode: Int? = null
    ): Float {
    // The key joins the text, range and every layout setting, so two calls share a cached layout
    // only when all of these print identically; the paint enters the key only through its toString
    // result.
    val hash = text.toString() + "-" +
               start + "-" +
               end + "-" +
               textPaint + "-" +
               width + "-" +
               alignment + "-" +
               textDir + "-" +
               spacingMult + "-" +
               spacingAdd + "-" +
               includePad + "-" +
               ellipsizedWidth + "-" +
               ellipsize + "-" +
               maxLines + "-" +
               breakStrategy + "-" +
               hyphenationFrequency + "-" +
               justificationMode

    // On a cache miss the layout is built and stored under the key before drawing; on a hit none
    // of the builder steps run.
    val staticLayout = StaticLayoutCache[hash] ?: run {
        val b = StaticLayout.Builder.obtain(text, start, end, textPaint, width)
        b.setAlignment(alignment)
        b.setTextDirection(textDir)
        // The builder takes the additive spacing first and the multiplier second, the reverse of
        // the parameter order above.
        b.setLineSpacing(spacingAdd, spacingMult)
        b.setIncludePad(includePad)
        b.setEllipsizedWidth(ellipsizedWidth)
        b.setEllipsize(ellipsize)
        b.setMaxLines(maxLines)
        b.setBreakStrategy(breakStrategy)
        b.setHyphenationFrequency(hyphenationFrequency)
        // setJustificationMode exists only from API 26, so on older devices justificationMode is
        // ignored; a null value falls back to no justification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            b.setJustificationMode(justificationMode ?: Layout.JUSTIFICATION_MODE_NONE)
        b.build().also { StaticLayoutCache[hash] = it }
    }

    // Resolves to the StaticLayout.draw extension below, so the result is y plus the layout
    // height.
    return staticLayout.draw(this, x, y)
}

fun Canvas.drawMultilineText(
            text: CharSequence,
            textPaint: TextPaint,
            width: Int,
            x: Float,
            y: Float,
            start: Int = 0,
            end: Int = text.length,
            alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
            textDir: TextDirectionHeuristic = TextDirectionHeuristics.FIRSTSTRONG_LTR,
            spacingMult: Float = 1f,
            spacingAdd: Float = 0f,
            includePad: Boolean = true,
            ellipsizedWidth: Int = width,
            ellipsize: TextUtils.TruncateAt? = null,
            maxLines: Int = Int.MAX_VALUE,
            breakStrategy: Int = 0,
            hyphenationFrequency: Int = 0
    ): Float {
    val hash = text.toString() + "-" +
               start + "-" +
               end + "-" +
               textPaint + "-" +
               width + "-" +
               alignment + "-" +
               textDir + "-" +
               spacingMult + "-" +
               spacingAdd + "-" +
               includePad + "-" +
               ellipsizedWidth + "-" +
               ellipsize + "-" +
               maxLines + "-" +
               breakStrategy + "-" +
               hyphenationFrequency

    val staticLayout = StaticLayoutCache[hash] ?: run {
        val b = StaticLayout.Builder.obtain(text, start, end, textPaint, width)
        b.setAlignment(alignment)
        b.setTextDirection(textDir)
        b.setLineSpacing(spacingAdd, spacingMult)
        b.setIncludePad(includePad)
        b.setEllipsizedWidth(ellipsizedWidth)
        b.setEllipsize(ellipsize)
        b.setMaxLines(maxLines)
        b.setBreakStrategy(breakStrategy)
        b.setHyphenationFrequency(hyphenationFrequency)
        b.build().also { StaticLayoutCache[hash] = it }
    }

    // Same as the overload above but without justification; the drawn height is added to y for the
    // returned value.
    return staticLayout.draw(this, x, y)
}

/** Draws a multiline text starting at the given coordinates. Returns the previous y-coordinate plus the
 * number of pixels that the text moved downwards. */
fun Canvas.drawMultilineText(text: CharSequence, textPaint: TextPaint, width: Int,
                             x: Float, y: Float, start: Int = 0, end: Int = text.length,
                             alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
                             spacingMult: Float = 1f, spacingAdd: Float = 0f,
                             includePad: Boolean = true, ellipsizedWidth: Int = width,
                             ellipsize: TextUtils.TruncateAt? = null): Float {

    // Takes fewer layout options than the overloads above: the text direction, line-break and
    // hyphenation settings are left at the layout defaults.
    return getMultilineTextView(text, textPaint, width, start, end, alignment,
                                spacingMult, spacingAdd, includePad, ellipsizedWidth, ellipsize)
               .draw(this, x, y)
}

fun getMultilineTextView(text: CharSequence, textPaint: TextPaint, width: Int,
                         start: Int = 0, end: Int = text.length,
                         alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
                         spacingMult: Float = 1f, spacingAdd: Float = 0f,
                         includePad: Boolean = true, ellipsizedWidth: Int = width,
                         ellipsize: TextUtils.TruncateAt? = null): StaticLayout {

    // The key lists fewer settings than the keys above, so it is built from a different set of
    // fields for the same text.
    val hash = text.toString() + "-" +
               start + "-" +
               end + "-" +
               textPaint + "-" +
               width + "-" +
               alignment + "-" +
               spacingMult + "-" +
               spacingAdd + "-" +
               includePad + "-" +
               ellipsizedWidth + "-" +
               ellipsize

    return StaticLayoutCache[hash] ?: run {
        // StaticLayout.Builder needs API 23; older devices use the constructor, whose spacing
        // arguments come in multiplier-then-add order.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            StaticLayout.Builder.obtain(text, start, end, textPaint, width).setAlignment(alignment)
                .setLineSpacing(spacingAdd, spacingMult).setIncludePad(includePad)
                .setEllipsizedWidth(ellipsizedWidth).setEllipsize(ellipsize).build()
        } else {
            StaticLayout(text, start, end, textPaint, width, alignment, spacingMult, spacingAdd,
                         includePad, ellipsize, ellipsizedWidth).apply { StaticLayoutCache[hash] = this }
        }
    }
}

fun getMultilineTextViewHeight(text: CharSequence, textPaint: TextPaint, width: Int,
                               start: Int = 0, end: Int = text.length,
                               alignment: Layout.Alignment = Layout.Alignment.ALIGN_NORMAL,
                               spacingMult: Float = 1f, spacingAdd: Float = 0f,
                               includePad: Boolean = true, ellipsizedWidth: Int = width,
                               ellipsize: TextUtils.TruncateAt? = null): Int {

    // Measures the text without drawing it; drawFooter uses this to reserve room for the footer
    // text before placing it.
    return getMultilineTextView(text, textPaint, width, start, end, alignment, spacingMult,
                                spacingAdd, includePad, ellipsizedWidth, ellipsize).height
}

/** Draws the given [StaticLayout] at the given (x,y)-coordinate on the canvas and returns
 * the y-offset after the drawing. */
fun StaticLayout.draw(c: Canvas, x: Float, y: Float): Float {
    // Saving and restoring to this count undoes the translation even if drawing throws, so later
    // draws keep the caller's coordinates.
    val saveCount = c.save()
    try {
        c.translate(x, y)
        this.draw(c)
    } finally {
        c.restoreToCount(saveCount)
    }
    // Example: a layout 42 px tall drawn at y = 100 returns 142.
    return y + height
}

fun Canvas.drawImageFromAssets(context: Context, imagePath: String, x:  Float, y: Float,
                               canvasPaint: Paint, imageHeight: Int): Float {
    return drawImageFromBitmap(context.getBitmapFromAsset(imagePath), x, y, canvasPaint, imageHeight)
}

fun Canvas.drawImageFromAbsolutePath(imagePath: String, x:  Float, y: Float,
                               canvasPaint: Paint, imageHeight: Int): Float {
    // decodeFile gives null for a missing or undecodable file, which drawImageFromBitmap treats as
    // nothing to draw.
    return drawImageFromBitmap(BitmapFactory.decodeFile(imagePath), x, y, canvasPaint, imageHeight)
}

fun Canvas.drawImageFromBitmap(bitmap: Bitmap?, x:  Float, y: Float, canvasPaint: Paint,
                               imageHeight: Int): Float {
    // With a null bitmap nothing is drawn and y comes back unchanged.
    var yy = y
    bitmap?.let {
        yy += imageHeight
        // Width keeps the aspect ratio with integer math: a 300x200 bitmap at imageHeight 50 gets
        // 300*50/200 = 75 px wide, filling x..x+75 and y..y+50, and y+50 is returned.
        this.drawBitmap(it, null,
                        RectF(x, y, x + it.width * imageHeight / it.height, yy), canvasPaint)
    }
    return yy
}

fun Context.getBitmapFromAsset(filePath: String): Bitmap? = try {
    // use closes the asset stream whether or not decoding succeeds.
    assets.open(filePath).use(BitmapFactory::decodeStream)
} catch (e: IOException) {
    // A failed open, such as a missing asset, is logged and turned into null instead of
    // propagating.
    Log.e(PrintModule.TAG, "Error trying to load image $filePath")
    null
}

fun Canvas.drawHeading(context: Context, heading: ProcessedHeader,
                       textPaint: TextPaint, canvasPaint: Paint,
                       cx: Float, cy: Float, width: Float, height: Float? = null,
                       lineStrokeThin: Float, lineStrokeBold: Float,
                       lineMargin: Int, imageHeight: Int, lineAtBottom: Boolean = true): Float {

    // height is passed only to the footer path; a header always flows downward from cy.
    return if (lineAtBottom) drawHeader(context, heading, textPaint, canvasPaint, cx, cy,
                                        lineStrokeThin, lineStrokeBold, lineMargin, width,
                                        imageHeight)
           else drawFooter(context, heading, textPaint, canvasPaint, cx, cy,
                           lineStrokeThin, lineStrokeBold, lineMargin, width, height, imageHeight)
}

private fun Canvas.drawHeader(context: Context, header: ProcessedHeader,
                              textPaint: TextPaint, canvasPaint: Paint,
                              x: Float, y: Float, lineStrokeThin: Float,
                              lineStrokeBold: Float, lineMargin: Int,
                              width: Float, imageHeight: Int): Float {
    var yy = y

    // Draw header text
    header.text?.let { yy = drawMultilineText(it, textPaint, width.roundToInt(), x, yy) }

    // Draw header image
    header.image?.let { yy = drawImageFromAssets(context, it, x, yy, canvasPaint, imageHeight) }
    // The line is drawn last so it sits beneath the text and image, and its margins are included
    // in the returned y.
    header.line?.let { yy = drawHeadingLine(canvasPaint, it, lineStrokeThin, lineStrokeBold,
                                           lineMargin, yy, x, width) }
    return yy
}

private fun Canvas.drawFooter(context: Context, header: ProcessedHeader,
                              textPaint: TextPaint, canvasPaint: Paint,
                              x: Float, y: Float, lineStrokeThin: Float,
                              lineStrokeBold: Float, lineMargin: Int,
                              width: Float, height: Float? = null, imageHeight: Int): Float {
    // With a given height, the footer is placed so that it ends at that height
    var yy = y
    // shift adds up the space the footer needs: two line margins, the image height and the
    // measured text height.
    var shift = 0f
    height?.let {
        // Example: lineMargin 5, imageHeight 40, text 30 px gives shift 80; with height 800
        // drawing starts at 720, the line lands at 725, the image spans 730 to 770 and the text
        // 770 to 800.
        header.line?.let { shift += lineMargin * 2 }
        header.image?.let { shift += imageHeight }
        header.text?.let {
            shift += getMultilineTextViewHeight(it, textPaint, width.roundToInt())
        }
        yy = height - shift
    }
    // Footer order is the reverse of the header's, so the line separates the footer from the
    // content above it.
    header.line?.let { yy = drawHeadingLine(canvasPaint, it, lineStrokeThin, lineStrokeBold,
                                         lineMargin, yy, x, width) }
    header.image?.let { yy = drawImageFromAssets(context, it, x, yy, canvasPaint, imageHeight) }
    header.text?.let { yy = drawMultilineText(it, textPaint, width.roundToInt(), x, yy) }
    // With a height, the caller gets the footer's total height rather than its end y, e.g. 80 in
    // the example above.
    return if (height != null) shift else yy
}

private fun Canvas.drawHeadingLine(canvasPaint: Paint, line: Line, lineStrokeThin: Float,
                                   lineStrokeBold: Float, lineMargin: Int, y: Float,
                                   x: Float, width: Float): Float {
    // This sets the stroke width on the shared paint, and the new width stays in effect for
    // anything drawn later with the same paint.
    canvasPaint.strokeWidth = if (line == Line.THIN) lineStrokeThin else lineStrokeBold
    val yy = y + lineMargin
    this.drawLine(x, yy, x + width, yy, canvasPaint)
    // The line sits one margin below y with another margin after it: y = 100 and lineMargin 5 draw
    // at 105 and return 110.
    return yy + lineMargin
}
