package pl.torritor.queuemanager.ui;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$31 implements View.OnTouchListener {
    final MainActivity activity;

    MainActivity$31(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every touch schedules hiding the queues again; returning false keeps normal touch
        // handling.
        activity.addActionHideQueues(5000);
        return false;
    }
}
