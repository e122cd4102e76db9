package pl.torritor.queuemanager.ui;

import android.widget.Spinner;

class MainActivity$20 implements CustomAppCompatSpinner.OnSpinnerEventsListener {
    final MainActivity activity;

    MainActivity$20(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Opening removes action 12 and closing adds the statuses hide action back, so these two calls
     * go together.
     */
    @Override
    public void onSpinnerOpened(Spinner spinner) {
        activity.removeActionById(12);
    }

    @Override
    public void onSpinnerClosed(Spinner spinner) {
        activity.addActionHidePatientsStatuses(5000);
    }
}
