package pl.torritor.queuemanager.ui;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$21 implements View.OnTouchListener {
    final MainActivity activity;

    MainActivity$21(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch schedules hiding the patient statuses again; returning false keeps normal
        // touch handling.
        activity.addActionHidePatientsStatuses(5000);
        return false;
    }
}
