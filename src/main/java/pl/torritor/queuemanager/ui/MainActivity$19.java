package pl.torritor.queuemanager.ui;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$19 implements View.OnTouchListener {
    final MainActivity activity;

    MainActivity$19(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch schedules hiding the patient statuses again; returning false lets the view
        // still react.
        activity.addActionHidePatientsStatuses(5000);
        return false;
    }
}
