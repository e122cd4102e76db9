package pl.torritor.queuemanager.ui;

import android.view.View;

class MainActivity$8 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$8(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The move runs only on this click; the spinner listeners only store positions.
        activity.movePatientToAnotherQueue();
    }
}
