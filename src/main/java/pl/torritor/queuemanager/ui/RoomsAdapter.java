/*
 * Renders Room items as one name label, in the same way for the normal view and for drop-down
 * rows, since both go through createView. createView keeps the row's TextView in a ViewHolder
 * stored as the view tag, so a recycled row skips findViewById. setList replaces all contents at
 * once.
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
import pl.torritor.queuemanager.model.patient.Room;

public class RoomsAdapter extends ArrayAdapter<Room> {

    public RoomsAdapter(@NonNull Context context, @LayoutRes int resource) {
        super(context, resource);
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View old, @NonNull ViewGroup parent) {
        return createView(old, position, parent);
    }

    @Nullable
    private View createView(@Nullable View old, int position, @NonNull ViewGroup parent) {
        Room room = getItem(position);

        ViewHolder holder;
        if (old == null) {
            old = LayoutInflater.from(getContext()).inflate(R.layout.item_queue_room, parent, false);
            holder = new ViewHolder();
            holder.tvName = old.findViewById(R.id.tvName);
            old.setTag(holder);
        } else {
            // A recycled row is expected to come from this adapter, because its tag must be a
            // ViewHolder.
            holder = (ViewHolder) old.getTag();
        }

        // The label is the name, followed by the number when it is positive. For example, name
        // Room with number 3 gives Room 3, and a null or 0 number gives Room.
        StringBuilder nameBuilder = new StringBuilder();
        nameBuilder.append(room.getName());
        Integer number = room.getNumber();
        if (number != null && number > 0) {
            nameBuilder.append(" ").append(room.getNumber());
        }

        holder.tvName.setText(nameBuilder.toString());

        return old;
    }

    @NonNull
    @Override
    public View getDropDownView(int position, @Nullable View old, @NonNull ViewGroup parent) {
        return createView(old, position, parent);
    }

    public void setList(List<Room> list) {
        clear();
        addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Holds the label view of one inflated row so it is looked up only once.
     */
    private class ViewHolder {
        TextView tvName;
    }
}
