package pl.torritor.queuemanager.ui;

import android.view.View;

class MainActivity$7 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$7(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Only hides the move view. No queue, room or position changes here.
     */
    @Override
    public void onClick(View v) {
                activity.hideViewMovePatient();
        }
        }
