/*
 * Renders a ProcessedDocument into an A4 PDF file on disk and records where it was saved. Building
 * through Builder or the companion build runs the whole pipeline from the private constructor.
 * Each processed page becomes one PDF page, drawn top-down by passing a running Y position through
 * the header, footer, section header, entries and section footer helpers, each returning the Y
 * where the next block starts. Space checks throw NotEnoughSpaceInPdfException, which is caught
 * per page, so the rest of that page is dropped and the next page still renders. After writing,
 * path holds the file's path.
 */
package eu.lanmetix.missionplanner.modules.printing

import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.print.PrintAttributes
import android.print.pdf.PrintedPdfDocument
import android.text.TextPaint
import android.util.Log

import eu.lanmetix.missionplanner.modules.printing.exceptions.NotEnoughSpaceInPdfException
import eu.lanmetix.missionplanner.modules.printing.model.ProcessedDocument
import eu.lanmetix.missionplanner.modules.printing.model.ProcessedEntry
import eu.lanmetix.missionplanner.modules.printing.model.ProcessedPage
import eu.lanmetix.missionplanner.modules.printing.model.ProcessedSection

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Date
import kotlin.math.max

/**
 * The public primary constructor only stores its arguments and generates nothing, so path stays
 * null unless the instance comes from Builder.
 */
class PdfFileGenerator(
    private var context: Context,
    private var processedDocument: ProcessedDocument,
    private var destinationFolder: File,
    private var printAttributes: PrintAttributes
) {
    /**
     * Null until generatePDF has written the file, and still null after an IOException or when the
     * primary constructor was used directly.
     */
    var path: String? = null

    @Throws(NotEnoughSpaceInPdfException::class)
    private constructor(builder: Builder) : this(
        builder.context,
        builder.processedDocument,
        builder.destinationFolder,
        builder.printAttributes
    ) {
        // Generation runs eagerly here, so the file has been written, or writing has failed, by
        // the time build() returns.
        generatePDF()
    }

    @Throws(NotEnoughSpaceInPdfException::class)
    private fun generatePDF() {
        val document = createPdfDocument()
        // The name comes from the current time in epoch milliseconds, so reports built in
        // different milliseconds get distinct files.
        val pdfFile = File(destinationFolder, "Report_" + Date().time + ".pdf")
        try {
            // use closes the stream even if writeTo throws, and an IOException from either is
            // handled below.
            FileOutputStream(pdfFile).use { fileOutputStream ->
                document.writeTo(fileOutputStream)
            }
            Log.v(TAG, "Pdf saved to: " + pdfFile.absolutePath)
            // Set only once written, so a failed report is not printed
            path = pdfFile.path
        } catch (e: IOException) {
            // Failures are only logged, so the caller sees path still null rather than an
            // exception.
            Log.w(TAG, "Error generating pdf JSON: " + e.message, e)
        } finally {
            // Closing in finally releases the PdfDocument whether or not the write succeeded.
            document.close()
        }
    }

    @Throws(NotEnoughSpaceInPdfException::class)
    private fun createPdfDocument(): PdfDocument {
        // Page sizes come from the PageInfo built in addPage with the A4 constants, not from the
        // media size in printAttributes.
        val document: PdfDocument = PrintedPdfDocument(context, printAttributes)
        // Pages are numbered from 0 in list order, and a null page list yields a document with no
        // pages.
        processedDocument.pages?.withIndex()?.forEach { (pageNr, page) ->
            Log.w(TAG, "Generating pdf page $pageNr")
            addPage(document, pageNr, page, titleTextPaint, canvasPaint)
        }
        return document
    }


    @Throws(NotEnoughSpaceInPdfException::class)
    private fun addPage(
        pdfDocument: PdfDocument,
        pageNumber: Int,
        page: ProcessedPage,
        titleTextPaint: TextPaint,
        canvasPaint: Paint
    ) {
        // PdfDocument will not start a new page while one is open, so the finally below always
        // finishes this one.
        val pdfPage = pdfDocument.startPage(
            PdfDocument.PageInfo.Builder(PAGE_WIDTH, PAGE_HEIGHT, pageNumber).create()
        )
        try {

            // Drawing starts one vertical margin (42.1 pt) below the top edge.
            var currentYPosition = PAGE_VERTICAL_MARGIN
            currentYPosition = addPageHeader(
                pdfPage,
                page,
                PAGE_HORIZONTAL_MARGIN,
                currentYPosition,
                titleTextPaint,
                canvasPaint
            )
            // The footer is drawn before any section, so its returned value is known in advance
            // and lowers the limit used by every section and entry check on this page.
            val pageFooterYPosition = addPageFooter(
                pdfPage,
                page,
                PAGE_HORIZONTAL_MARGIN,
                currentYPosition,
                titleTextPaint,
                canvasPaint
            )

            // Sections are drawn in order, each starting at the Y where the previous one ended; a
            // null list leaves only header and footer.
            page.sections?.forEach { section ->
                currentYPosition = addSectionHeader(
                    pdfPage, section,
                    PAGE_HORIZONTAL_MARGIN,
                    currentYPosition,
                    pageFooterYPosition,
                    titleTextPaint,
                    canvasPaint
                )
                currentYPosition = addEntries(
                    pdfPage,
                    section,
                    PAGE_HORIZONTAL_MARGIN,
                    currentYPosition,
                    pageFooterYPosition,
                    canvasPaint
                )
                currentYPosition = addSectionFooter(
                    pdfPage, section,
                    PAGE_HORIZONTAL_MARGIN,
                    currentYPosition,
                    pageFooterYPosition,
                    titleTextPaint,
                    canvasPaint
                )
            }

        } catch (ignored: NotEnoughSpaceInPdfException) {
            // A page that runs out of space keeps whatever was drawn before the throw, loses its
            // remaining content, and generation moves on to the next page.
            Log.w(
                TAG,
                "Error generating page $pageNumber. Skipping to the next page. ${ignored.message}",
                ignored
            )
        } finally {
            // The page is finished even after an exception, so the next startPage and the final
            // writeTo find no page still open.
            pdfDocument.finishPage(pdfPage)
        }
    }

    /**
     * Passes PAGE_HEIGHT - PAGE_VERTICAL_MARGIN = 799.9 pt to drawHeading where the other headings
     * pass null, and returns drawHeading's result. Without a footer it returns 0, which leaves the
     * content limit at 715.7 pt.
     */
    @Throws(NotEnoughSpaceInPdfException::class)
    private fun addPageFooter(
        pdfPage: PdfDocument.Page,
        page: ProcessedPage,
        x: Float,
        currentYPosition: Float,
        titleTextPaint: TextPaint,
        defaultTextPaint: Paint
    ): Float {
        // The return inside let exits the function directly, so the elvis default applies only
        // when footer is null.
        return page.footer?.let { footer ->
            if (currentYPosition >= PAGE_CONTENT_HEIGHT - PAGE_VERTICAL_MARGIN) {
                // Fires when the page header already ends at or below 757.8 - 42.1 = 715.7 pt.
                throw NotEnoughSpaceInPdfException("Trying to draw page footer in pdf. There is not enough space.")
            }
            return pdfPage.canvas.drawHeading(
                context, footer,
                titleTextPaint, defaultTextPaint,
                x, currentYPosition, PAGE_CONTENT_WIDTH,
                PAGE_HEIGHT - PAGE_VERTICAL_MARGIN, LINE_STROKE_THIN, LINE_STROKE_BOLD,
                LINE_MARGIN, LOGO_HEIGHT, false
            )
        } ?: 0.0f
    }

    /**
     * Draws the page header at the top margin with no space check, returning the Y below it, or
     * the unchanged Y when the page has no header.
     */
    @Throws(NotEnoughSpaceInPdfException::class)
    private fun addPageHeader(
        pdfPage: PdfDocument.Page,
        page: ProcessedPage,
        x: Float,
        currentYPosition: Float,
        titleTextPaint: TextPaint,
        defaultTextPaint: Paint
    ): Float {
        return page.header?.let { header ->
            return pdfPage.canvas.drawHeading(
                context, header,
                titleTextPaint, defaultTextPaint, x, currentYPosition,
                PAGE_CONTENT_WIDTH, null, LINE_STROKE_THIN, LINE_STROKE_BOLD,
                LINE_MARGIN, LOGO_HEIGHT
            )
        } ?: currentYPosition
    }

    @Throws(NotEnoughSpaceInPdfException::class)
    private fun addSectionHeader(
        pdfPage: PdfDocument.Page,
        section: ProcessedSection,
        x: Float,
        currentYPosition: Float,
        pageFooterYPosition: Float,
        titleTextPaint: TextPaint,
        defaultTextPaint: Paint
    ): Float {
        // Example: with no page footer the header must start above 757.8 - 0 - 42.1 = 715.7 pt,
        // and a larger footer value lowers that limit by the same amount. Only the start Y is
        // tested, so a heading starting just above the limit can still extend past it.
        return section.header?.let { header ->
            if (currentYPosition >= PAGE_CONTENT_HEIGHT - pageFooterYPosition - PAGE_VERTICAL_MARGIN) {
                throw NotEnoughSpaceInPdfException("Trying to draw section header in pdf. There is not enough space.")
            }
            return pdfPage.canvas.drawHeading(
                context, header,
                titleTextPaint, defaultTextPaint, x, currentYPosition,
                PAGE_CONTENT_WIDTH, null, LINE_STROKE_THIN, LINE_STROKE_BOLD,
                LINE_MARGIN, LOGO_HEIGHT
            )
        } ?: currentYPosition
    }

    /**
     * Draws the section's entries in order, passing the Y through addEntry. The check runs before
     * each entry, so a null or empty list returns the input Y unchanged.
     */
    @Throws(NotEnoughSpaceInPdfException::class)
    private fun addEntries(
        pdfPage: PdfDocument.Page,
        section: ProcessedSection,
        x: Float,
        currentYPosition: Float,
        pageFooterYPosition: Float,
        canvasPaint: Paint
    ): Float {
        var lastYPosition = currentYPosition
        section.entries?.forEach { entry ->
            if (lastYPosition >= PAGE_CONTENT_HEIGHT - pageFooterYPosition - PAGE_VERTICAL_MARGIN) {
                // From here the whole rest of the page is abandoned, and entries already drawn
                // stay on it.
                throw NotEnoughSpaceInPdfException("Trying to draw entry ${entry.label}. There is not enough space.")
            }
            lastYPosition =
                addEntry(pdfPage, entry, lastYPosition, x, canvasPaint)
        }
        return lastYPosition
    }


    /**
     * Lays out one entry as two columns that start at the same Y. The bold label sits at x and
     * wraps at 209 pt, which is 214.2 - 5 truncated. The value sits at 29.75 + 214.2 + 5 = 248.95
     * pt and wraps at 316 pt. An image goes under the value in the right column, with
     * SIGNATURE_HEIGHT (75) passed along.
     */
    @Throws(NotEnoughSpaceInPdfException::class)
    private fun addEntry(
        pdfPage: PdfDocument.Page,
        entity: ProcessedEntry,
        currentYPosition: Float,
        x: Float,
        canvasPaint: Paint
    ): Float {
        var lastYPosition = currentYPosition

        // byLabelYPosition keeps the label column's bottom separate, so the value column still
        // starts at the entry's top Y.
        val byLabelYPosition = if (!entity.label.isNullOrBlank()) {
            pdfPage.canvas.drawMultilineText(
                entity.label!!,
                TextPaint().apply {
                    // A fresh bold TextPaint is made per label instead of titleTextPaint, so
                    // labels are not stroked.
                    typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
                },
                (COLUMN_1_WIDTH - PAGE_INTERNAL_MARGIN).toInt(), x, lastYPosition
            )
        } else {
            lastYPosition
        }

        // The value column always starts at a fixed page position, independent of x
        if (!entity.value.isNullOrBlank()) {
            lastYPosition = pdfPage.canvas.drawMultilineText(
                entity.value!!,
                TextPaint(),
                (COLUMN_2_WIDTH - PAGE_INTERNAL_MARGIN).toInt(),
                (PAGE_HORIZONTAL_MARGIN + COLUMN_1_WIDTH + PAGE_INTERNAL_MARGIN).toFloat(),
                lastYPosition
            )
        } else if (entity.image.isNullOrBlank()) {
            // The grey italic dash appears only when both value and image are blank, so an
            // image-only entry gets no placeholder above its image.
            lastYPosition = pdfPage.canvas.drawMultilineText(
                NO_VALUE_PLACEHOLDER,
                placeholderTextPaint,
                (COLUMN_2_WIDTH - PAGE_INTERNAL_MARGIN).toInt(),
                (PAGE_HORIZONTAL_MARGIN + COLUMN_1_WIDTH + PAGE_INTERNAL_MARGIN).toFloat(),
                lastYPosition
            )
        }

        if (!entity.image.isNullOrBlank()) {
            // The image starts below the value text when there is one, otherwise at the entry's
            // top Y.
            lastYPosition = pdfPage.canvas.drawImageFromAbsolutePath(
                entity.image,
                (PAGE_HORIZONTAL_MARGIN + COLUMN_1_WIDTH + PAGE_INTERNAL_MARGIN).toFloat(),
                lastYPosition,
                canvasPaint,
                SIGNATURE_HEIGHT
            )
        }
        // The entry ends at the lower of the two columns; for example, a label ending at 130 pt
        // and a value ending at 115 pt give 130 pt.
        return max(byLabelYPosition, lastYPosition)
    }

    /**
     * Uses the same space check as addSectionHeader, with the page footer value arriving as
     * footerHeight, and passes false to drawHeading as the page footer does.
     */
    @Throws(NotEnoughSpaceInPdfException::class)
    private fun addSectionFooter(
        pdfPage: PdfDocument.Page,
        section: ProcessedSection,
        x: Float,
        currentYPosition: Float,
        footerHeight: Float,
        titleTextPaint: TextPaint,
        defaultTextPaint: Paint
    ): Float {
        return section.footer?.let { footer ->
            if (currentYPosition >= PAGE_CONTENT_HEIGHT - footerHeight - PAGE_VERTICAL_MARGIN) {
                throw NotEnoughSpaceInPdfException("Trying to draw section footer in pdf. There is not enough space.")
            }
            return pdfPage.canvas.drawHeading(
                context, footer, titleTextPaint,
                defaultTextPaint, x, currentYPosition, PAGE_CONTENT_WIDTH,
                null, LINE_STROKE_THIN, LINE_STROKE_BOLD, LINE_MARGIN, LOGO_HEIGHT, false
            )
        } ?: currentYPosition
    }


    /**
     * Holds the three required inputs plus printAttributes, which can be replaced before build();
     * build() runs generation immediately.
     */
    data class Builder(
        var context: Context,
        var processedDocument: ProcessedDocument,
        var destinationFolder: File
    ) {
        /**
         * Defaults to colour A4 with no minimum margins at 300 by 300 dpi, and these attributes
         * reach only PrintedPdfDocument.
         */
        var printAttributes = PrintAttributes.Builder().apply {
            setColorMode(PrintAttributes.COLOR_MODE_COLOR)
            setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            setResolution(PrintAttributes.Resolution("1", "label", 300, 300))
        }.build()

        @Throws(NotEnoughSpaceInPdfException::class)
        fun build(): PdfFileGenerator {
            return PdfFileGenerator(this)
        }

    }

    companion object {

        private const val TAG = "PdfFileGenerator"

        /**
         * Paper width in points (72 pt per inch, 96 px per inch).
         * A4 = 595 points
         */
        private const val PAGE_WIDTH = 595

        /**
         * Paper height in points (72 pt per inch, 96 px per inch).
         * A4 = 842 points
         */
        private const val PAGE_HEIGHT = 842
        /**
         * 5% of 595, which is 29.75 pt.
         */
        private const val PAGE_HORIZONTAL_MARGIN = 0.05f * PAGE_WIDTH
        /**
         * 595 - 2 × 29.75 = 535.5 pt.
         */
        private const val PAGE_CONTENT_WIDTH = PAGE_WIDTH - PAGE_HORIZONTAL_MARGIN * 2
        /**
         * 5% of 842, which is 42.1 pt.
         */
        private const val PAGE_VERTICAL_MARGIN = 0.05f * PAGE_HEIGHT
        /**
         * 842 - 2 × 42.1 = 757.8 pt; the space checks subtract PAGE_VERTICAL_MARGIN from it again.
         */
        private const val PAGE_CONTENT_HEIGHT = PAGE_HEIGHT - PAGE_VERTICAL_MARGIN * 2

        private const val LINE_MARGIN = 10
        private const val LINE_STROKE_THIN = 1f
        private const val LINE_STROKE_BOLD = 3f
        private const val LOGO_HEIGHT = 50
        private const val SIGNATURE_HEIGHT = 75

        /**
         * 214.2 pt, and multiplying by 0.40 makes this a Double, hence the toInt and toFloat
         * conversions in addEntry.
         */
        private const val COLUMN_1_WIDTH = PAGE_CONTENT_WIDTH * 0.40
        /**
         * 321.3 pt, so the value column ends at the right content edge: 29.75 + 214.2 + 321.3 =
         * 565.25 pt.
         */
        private const val COLUMN_2_WIDTH = PAGE_CONTENT_WIDTH * 0.60

        /**
         * The label wraps 5 pt short of column 2, and the value starts 5 pt into it.
         */
        private const val PAGE_INTERNAL_MARGIN = 5

        private const val NO_VALUE_PLACEHOLDER = "-"

        /**
         * The companion paints are shared by every instance; FILL_AND_STROKE thickens the bold
         * title text.
         */
        private val titleTextPaint: TextPaint = TextPaint().apply {
            this.style = Paint.Style.FILL_AND_STROKE
            this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
        }

        private val placeholderTextPaint: TextPaint = TextPaint().apply {
            this.color = Color.LTGRAY
            this.typeface = Typeface.create(Typeface.DEFAULT, Typeface.ITALIC)
        }

        /**
         * Passed both as the default text paint for headings and as the paint for entry images.
         */
        private val canvasPaint: Paint = Paint()

        /**
         * Shortcut that keeps the default print attributes and runs generation immediately.
         */
        @Throws(NotEnoughSpaceInPdfException::class)
        fun build(
            context: Context,
            processedDocument: ProcessedDocument,
            destinationFolder: File
        ) =
            Builder(context, processedDocument, destinationFolder).build()
    }

}
