package eu.lanmetix.missionplanner.host;

import android.os.Bundle;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;
import android.print.PrintJob;
import android.print.PrintManager;
import android.util.Log;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for Android's print spooler and a printer: a print job's adapter is laid out and
 * written, as the spooler asks, to <cache>/spooler/<job name>.pdf.
 */
@Implements(PrintManager.class)
public class ShadowPrintManager {
    private static final String TAG = "PrintSpooler";

    /**
     * Runs the adapter's whole lifecycle inside this call, where Android's spooler drives it
     * asynchronously after print returns.
     */
    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "spooler");
        folder.mkdirs();
        File output = new File(folder, name + ".pdf");
        PrintAttributes layout = attributes != null ? attributes : new PrintAttributes.Builder()
                .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
                .setResolution(new PrintAttributes.Resolution("printer", "printer", 300, 300))
                .setMinMargins(PrintAttributes.Margins.NO_MARGINS).build();
        CancellationSignal signal = new CancellationSignal();
        adapter.onStart();
        // A failed or cancelled layout is ignored here, with no write and no error logged.
        adapter.onLayout(null, layout, signal, new PrintDocumentAdapter.LayoutResultCallback() {
            @Override
            public void onLayoutFinished(PrintDocumentInfo info, boolean changed) {
                try {
                    ParcelFileDescriptor file = ParcelFileDescriptor.open(output,
                            ParcelFileDescriptor.MODE_CREATE | ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_TRUNCATE);
                    adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, file, signal, new PrintDocumentAdapter.WriteResultCallback() {
                        @Override
                        public void onWriteFinished(PageRange[] pages) {
                            Log.i(TAG, "Printed " + info.getName() + " to " + output);
                        }

                        @Override
                        public void onWriteFailed(CharSequence error) {
                            Log.e(TAG, "Printing " + name + " failed: " + error);
                        }
                    });
                    file.close();
                } catch (IOException e) {
                    Log.e(TAG, "Printing " + name + " failed", e);
                }
            }
        }, new Bundle());
        adapter.onFinish();
        // Always null here, where Android returns the started PrintJob.
        return null;
    }
}
