package pl.torritor.queuemanager.ui;

import android.view.View;

class MainActivity$22 implements View.OnClickListener {
    final MainActivity activity;

    MainActivity$22(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // One click handler both shows and hides the patient statuses.
        activity.togglePatientsStatuses();
    }
}
