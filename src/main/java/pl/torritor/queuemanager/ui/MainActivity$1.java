package pl.torritor.queuemanager.ui;

import android.view.MotionEvent;
import android.view.View;

class MainActivity$1 implements View.OnTouchListener {
    final MainActivity activity;

    MainActivity$1(MainActivity activity) {
        this.activity = activity;
    }

@Override
public boolean onTouch(View v, MotionEvent event) {
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
        }
        }
