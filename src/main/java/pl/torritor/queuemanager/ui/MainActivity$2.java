package pl.torritor.queuemanager.ui;

import android.view.View;
import android.widget.AdapterView;

class MainActivity$2 implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    MainActivity$2(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Only stores the index here. Clearing the selection keeps the last stored value.
        activity.positionQueueMovePatient = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
