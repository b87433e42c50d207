// Stand-in for the hybrid web runtime's web page (io.dcloud, a host program that is not served).
package io.dcloud.common.DHInterface;

import android.app.Activity;

public interface IWebview {
    Activity getActivity();

    /** Runs a script in the page. */
    void executeScript(String script);
}
