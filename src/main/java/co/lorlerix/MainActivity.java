package co.lorlerix;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

/**
 * The activity whose bridge receives the web layer's ZinMediaSaver and ZinPrint calls.
 */
public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Plugins must be registered before the bridge is created in super.onCreate.
        registerPlugin(ZinMediaSaverPlugin.class);
        registerPlugin(ZinPrintPlugin.class);
        super.onCreate(savedInstanceState);
    }
}
