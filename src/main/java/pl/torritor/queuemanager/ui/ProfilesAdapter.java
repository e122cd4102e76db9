/*
 * Shows each Profile by name in a black label row of item_list, reusing recycled rows. setList
 * replaces all items at once, and the row positions then match the indexes of the list passed in.
 */
package pl.torritor.queuemanager.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import pl.torritor.queuemanager.R;
import pl.torritor.queuemanager.model.patient.Profile;

public class ProfilesAdapter extends ArrayAdapter<Profile> {
    public ProfilesAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View old, @NonNull ViewGroup parent) {
        if (!isEmpty()) {
            Profile item = getItem(position);

            // Inflates a row only when none is passed in for recycling.
            if (old == null) {
                old = LayoutInflater.from(getContext()).inflate(R.layout.item_list, parent, false);
            }

            TextView tvLabel = old.findViewById(R.id.tvLabel);
            tvLabel.setTextColor(Color.BLACK);
            tvLabel.setText(item.getName());
        }
        return old;
    }

    /**
     * ArrayAdapter.addAll copies the entries into the adapter's own store, so later changes to the
     * passed list show only after another setList call.
     */
    public void setList(List<Profile> list) {
        clear();
        addAll(list);
        notifyDataSetChanged();
    }
}
