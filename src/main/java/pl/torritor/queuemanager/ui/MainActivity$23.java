package pl.torritor.queuemanager.ui;

import android.view.View;
import android.widget.AdapterView;

class MainActivity$23 implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    MainActivity$23(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        String category = (String) parent.getItemAtPosition(position);

        // A Spinner can call this for its initial selection too, so the status may be set and the
        // list hidden without a user pick.
        activity.setCurrentPatientStatus(position, false);
        activity.hidePatientsStatuses();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
