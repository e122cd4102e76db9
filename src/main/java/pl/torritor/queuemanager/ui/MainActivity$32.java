package pl.torritor.queuemanager.ui;

import android.view.View;
import android.widget.AdapterView;

import pl.torritor.queuemanager.model.patient.Queue;

class MainActivity$32 implements AdapterView.OnItemSelectedListener {
    final MainActivity activity;

    MainActivity$32(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // Items in this spinner's adapter must be Queue objects, or the cast throws.
        activity.currentQueue = (Queue) parent.getItemAtPosition(position);

        activity.queueId = activity.currentQueue.getId();
        // commit() writes the preference synchronously, before the reload starts.
        activity.pref.edit().putInt("pqi2", activity.queueId).commit();

        activity.setStatusPleaseWait();

        // Old buttons are cleared before the reload. adapterButtons can still be null here.
        if (activity.adapterButtons != null) {
            activity.adapterButtons.clear();
        }
        activity.movePatientsToAnotherRoom(activity.queueId, activity.roomId);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
