package eu.lanmetix.missionplanner.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Android's PDF renderer (Skia's PDF back end, native code Robolectric lacks): each
 * page is drawn on a bitmap canvas, and writeTo writes a plain PDF with one JPEG image a page and,
 * over it, the text drawn on the page as invisible PDF text (so it can be read back).
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
    private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    private final List<Bitmap> pages = new ArrayList<>();
    private final List<List<String>> texts = new ArrayList<>();
    private Bitmap current;
    private TextCanvas canvas;

    /** A page's canvas: draws on the page's bitmap and keeps each text run with where it went. */
    private static class TextCanvas extends Canvas {
        final List<String> runs = new ArrayList<>();

        TextCanvas(Bitmap bitmap) {
            super(bitmap);
        }

        private void keep(CharSequence text, float x, float y) {
            float[] point = {x, y};
            getMatrix().mapPoints(point);
            runs.add(point[0] + " " + (getHeight() - point[1]) + " " + text);
        }

        @Override
        public void drawText(String text, float x, float y, Paint paint) {
            keep(text, x, y);
            super.drawText(text, x, y, paint);
        }

        @Override
        public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
            keep(text.subSequence(start, end), x, y);
            super.drawText(text, start, end, x, y, paint);
        }

        @Override
        public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd, float x, float y, boolean isRtl, Paint paint) {
            keep(text.subSequence(start, end), x, y);
            super.drawTextRun(text, start, end, contextStart, contextEnd, x, y, isRtl, paint);
        }

        @Override
        public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount, float x, float y, boolean isRtl, Paint paint) {
            keep(new String(text, index, count), x, y);
            super.drawTextRun(text, index, count, contextIndex, contextCount, x, y, isRtl, paint);
        }
    }

    /**
     * There is no check for an open page or a closed document, unlike Android, which throws
     * IllegalStateException in either case.
     */
    @Implementation
    public PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        canvas = new TextCanvas(current);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    /**
     * Accepts any page without Android's check that it is the current one, and stores the bitmap
     * and text runs of the last started page.
     */
    @Implementation
    public void finishPage(PdfDocument.Page page) {
        infos.add(page.getInfo());
        pages.add(current);
        texts.add(canvas.runs);
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    /**
     * Returns the live list, where Android returns an unmodifiable one.
     */
    @Implementation
    public List<PdfDocument.PageInfo> getPages() {
        return infos;
    }

    /**
     * Does nothing here, whereas Android's close releases the native document and its other
     * methods then throw IllegalStateException.
     */
    @Implementation
    public void close() {
    }

    /**
     * Writes even while a page is still open, where Android throws IllegalStateException.
     */
    @Implementation
    public void writeTo(OutputStream out) throws IOException {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        List<Integer> offsets = new ArrayList<>();
        ascii(pdf, "%PDF-1.4\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        object(pdf, offsets, "<< /Type /Catalog /Pages 2 0 R >>", null);
        object(pdf, offsets, "<< /Type /Pages /Count " + pages.size() + " /Kids [" + kids + "] >>", null);
        for (int i = 0; i < pages.size(); i++) {
            Bitmap page = pages.get(i);
            int width = page.getWidth();
            int height = page.getHeight();
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            page.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
            StringBuilder text = new StringBuilder("q " + width + " 0 0 " + height + " 0 0 cm /Im0 Do Q\nBT /F1 10 Tf 3 Tr\n");
            for (String run : texts.get(i)) {
                String[] parts = run.split(" ", 3);
                String escaped = parts[2].replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                text.append("1 0 0 1 ").append(parts[0]).append(' ').append(parts[1]).append(" Tm (").append(escaped).append(") Tj\n");
            }
            byte[] content = text.append("ET").toString().getBytes(StandardCharsets.ISO_8859_1);
            object(pdf, offsets, "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + width + " " + height + "] /Resources << /XObject << /Im0 "
                    + (5 + 3 * i) + " 0 R >> /Font << /F1 << /Type /Font /Subtype /Type1 /BaseFont /Helvetica >> >> >> /Contents "
                    + (4 + 3 * i) + " 0 R >>", null);
            object(pdf, offsets, "<< /Length " + content.length + " >>", content);
            object(pdf, offsets, "<< /Type /XObject /Subtype /Image /Width " + width + " /Height " + height
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /DCTDecode /Length " + jpeg.size() + " >>", jpeg.toByteArray());
        }
        int xref = pdf.size();
        ascii(pdf, "xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
        for (int offset : offsets) {
            ascii(pdf, String.format("%010d 00000 n \n", offset));
        }
        ascii(pdf, "trailer\n<< /Size " + (offsets.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + xref + "\n%%EOF\n");
        pdf.writeTo(out);
    }

    private static void object(ByteArrayOutputStream pdf, List<Integer> offsets, String dictionary, byte[] stream) throws IOException {
        offsets.add(pdf.size());
        ascii(pdf, offsets.size() + " 0 obj\n" + dictionary + "\n");
        if (stream != null) {
            ascii(pdf, "stream\n");
            pdf.write(stream);
            ascii(pdf, "\nendstream\n");
        }
        ascii(pdf, "endobj\n");
    }

    private static void ascii(ByteArrayOutputStream pdf, String text) throws IOException {
        pdf.write(text.getBytes(StandardCharsets.US_ASCII));
    }
}
