/*
 * Runnable that hides the progress bar and writes the address and port texts into their views. It
 * touches views, so it has to run on the UI thread. The views and texts are fixed at construction,
 * so running it again gives the same result.
 */
package base;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Hides the hotspot screen's progress bar and shows the address and port lines.
 */
public final class HotspotInfoTask implements Runnable {
    private final ProgressBar progressBar;
    private final TextView ipView;
    private final CharSequence ipText;
    private final TextView portView;
    private final CharSequence portText;

    public HotspotInfoTask(ProgressBar progressBar, TextView ipView, CharSequence ipText, TextView portView,
                           CharSequence portText) {
        this.progressBar = progressBar;
        this.ipView = ipView;
        this.ipText = ipText;
        this.portView = portView;
        this.portText = portText;
    }

    @Override
    public void run() {
        // GONE, unlike INVISIBLE, also frees the bar's layout space for the info lines.
        progressBar.setVisibility(View.GONE);
        ipView.setText(ipText);
        portView.setText(portText);
    }
}
