// Stand-in for Android's print service, which Robolectric lacks: PrintManager.print keeps each job
// handed to it, its name and attributes, so that a run can show what was printed.
package co.lorlerix.shadows;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.AbstractMap.SimpleEntry;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Implements(PrintManager.class)
public class PrintServiceShadow {
    private final List<Map.Entry<String, PrintAttributes>> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String printJobName, PrintDocumentAdapter documentAdapter, PrintAttributes attributes) {
        // Never runs the adapter's layout and write, unlike Android.
        jobs.add(new SimpleEntry<>(printJobName, attributes));
        return null;
    }

    public List<Map.Entry<String, PrintAttributes>> getJobs() {
        return jobs;
    }
}
