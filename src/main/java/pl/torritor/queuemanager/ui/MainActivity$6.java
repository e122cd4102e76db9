package pl.torritor.queuemanager.ui;

import android.view.View;
import android.widget.AdapterView;

class MainActivity$6 implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    MainActivity$6(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Only stores the index here. Clearing the selection keeps the last stored value.
        activity.positionRoomsMovePatient = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
