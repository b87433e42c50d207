// Stand-in for the hybrid web runtime's entry activity (io.dcloud, a host program that is not
// served). The runtime would show the web pages here; the stand-in shows nothing.
package io.dcloud;

import android.app.Activity;

public class PandoraEntryActivity extends Activity {
    public void onCloseSplash() {
    }
}
