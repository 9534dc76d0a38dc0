/*
 * Drives printHtml through the bridge and reads the jobs that the print-manager shadow records.
 * printJobs is the shadow's own list, so jobs added by later prints appear in it without fetching
 * it again.
 */
package co.lorlerix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.print.PrintAttributes;

import co.lorlerix.shadows.PrintServiceShadow;

import com.getcapacitor.JSObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

@RunWith(RobolectricTestRunner.class)
public class ZinPrintPluginTest {
    private MainActivity activity;
    private List<Map.Entry<String, PrintAttributes>> printJobs;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        printJobs = Shadow.<PrintServiceShadow>extract(activity.getSystemService(Context.PRINT_SERVICE)).getJobs();
    }

    @Test
    public void printsRenderedHtmlInColour() throws Exception {
        // The call resolves with status true, and the job takes its name from the title.
        assertTrue(print("{\"html\":\"<h1>Receipt 42</h1>\",\"title\":\"Receipt 42\"}").getBoolean("status"));
        assertEquals(1, printJobs.size());
        assertEquals("Receipt 42", printJobs.get(0).getKey());
        assertEquals(PrintAttributes.COLOR_MODE_COLOR, printJobs.get(0).getValue().getColorMode());

        print("{\"html\":\"<p>1</p>\"}");
        // Without a title, the job gets a default name.
        assertEquals("Acme Studio Receipt", printJobs.get(1).getKey());
    }

    @Test
    public void rejectsEmptyHtmlAndPrintsNothing() {
        // Both missing html and whitespace-only html are rejected with EMPTY_HTML.
        for (String options : new String[]{"{}", "{\"html\":\" \\n\"}"}) {
            assertEquals("EMPTY_HTML", assertThrows(ExecutionException.class, () -> print(options)).getCause().getMessage());
        }
        assertTrue(printJobs.isEmpty());
    }

    private JSObject print(String options) throws Exception {
        // settle idles the main looper, which lets the page-finished report posted by the WebView
        // shadow run before the call resolves.
        return Example.settle(Example.send(activity, "ZinPrint", "printHtml", options));
    }
}
