package pl.torritor.queuemanager.ui;

import android.widget.Spinner;

class MainActivity$30 implements CustomAppCompatSpinner.OnSpinnerEventsListener {
    final MainActivity activity;

    MainActivity$30(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opening removes action 11 and closing adds the queues hide action back. These two calls go
     * together.
     */
    @Override
    public void onSpinnerOpened(Spinner spinner) {
        activity.removeActionById(11);
    }

    @Override
    public void onSpinnerClosed(Spinner spinner) {
        activity.addActionHideQueues(5000);
    }
}
