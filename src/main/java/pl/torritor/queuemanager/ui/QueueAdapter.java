/*
 * Binds Queue items to rows of a list or spinner: getView inflates a row or reuses one and fills
 * its label with the queue's template name, and the drop-down draws the same row.
 */
package pl.torritor.queuemanager.ui;

import android.content.Context;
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
import pl.torritor.queuemanager.model.patient.Queue;

/**
 * Shows each queue's template name in the item_list row layout, in the list and in the drop-down.
 */
public class QueueAdapter extends ArrayAdapter<Queue> {
    public QueueAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View old, @NonNull ViewGroup parent) {
        // A recycled row skips inflation; passing false leaves attaching the new row to parent to
        // the list itself.
        if (old == null) {
            old = LayoutInflater.from(getContext()).inflate(R.layout.item_list, parent, false);
        }
        TextView tvLabel = old.findViewById(R.id.tvLabel);
        // Each queue must have a template, or this line throws.
        tvLabel.setText(getItem(position).getQueueTemplate().getName());
        return old;
    }

    @Override
    public View getDropDownView(int position, @Nullable View old, @NonNull ViewGroup parent) {
        return getView(position, old, parent);
    }

    /**
     * Swaps the whole contents for list, then asks the attached view to redraw.
     */
    public void setList(List<Queue> list) {
        clear();
        addAll(list);
        notifyDataSetChanged();
    }
}
