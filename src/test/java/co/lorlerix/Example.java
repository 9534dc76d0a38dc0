/*
 * Builds MainActivity under Robolectric, sends one plugin call to its bridge, drives the main
 * looper until the call settles, then prints the outcome and any print jobs the print-manager
 * shadow recorded. The plugin tests use the static send and settle in that order: send dispatches
 * and may return a pending call, and settle waits on it.
 */
package co.lorlerix;

import android.content.Context;
import android.print.PrintAttributes;

import co.lorlerix.shadows.PrintServiceShadow;

import com.getcapacitor.BridgeActivity;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;

import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

/**
 * The app's start: does the web layer's part, one call through MainActivity's bridge, and prints what
 * came back. mvn -q test -Dtest=Example -Dplugin=ZinMediaSaver -Dmethod=saveImage -Doptions='{"url":"..."}'
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Options default to an empty object, so -Doptions can be left off; a missing plugin or
        // method property reaches the bridge as null and comes back as a reject.
        PluginCall call = send(activity, System.getProperty("plugin"), System.getProperty("method"), System.getProperty("options", "{}"));
        try {
            System.out.println("resolved: " + settle(call));
        } catch (ExecutionException rejected) {
            // The reject's message sits on the cause, because the future's get wraps the failure
            // in ExecutionException.
            System.out.println("rejected: " + rejected.getCause().getMessage());
        }
        PrintServiceShadow printService = Shadow.extract(activity.getSystemService(Context.PRINT_SERVICE));
        for (Map.Entry<String, PrintAttributes> job : printService.getJobs()) {
            System.out.println("print job: " + job.getKey() + " " + job.getValue());
        }
    }

    static PluginCall send(BridgeActivity activity, String plugin, String method, String options) throws JSONException {
        // Malformed options throw JSONException here, before anything reaches the bridge.
        PluginCall call = new PluginCall(new JSObject(options));
        activity.getBridge().callPluginMethod(plugin, method, call);
        return call;
    }

    /** Idles the main looper until the call settles, 20 seconds at most; a reject throws ExecutionException. */
    static JSObject settle(PluginCall call) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        // Idling runs tasks posted to the main looper, such as the WebView shadow's page-finished
        // report; the sleep leaves time for work on other threads.
        while (!call.getResult().isDone() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        // A zero timeout never blocks: a call still pending at the deadline throws
        // TimeoutException instead of waiting.
        return call.getResult().get(0, TimeUnit.MILLISECONDS);
    }
}
