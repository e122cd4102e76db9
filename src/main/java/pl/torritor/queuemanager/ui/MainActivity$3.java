package pl.torritor.queuemanager.ui;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$3 implements View.OnTouchListener {
    final MainActivity activity;

    MainActivity$3(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
    }
}
