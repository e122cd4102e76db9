/*
 * Adapter that shows Message items as tiles. Each tile shows the label of the item's call message
 * and is tinted with that message's panel color. setList replaces the whole contents at once.
 */
package pl.torritor.queuemanager.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;

import pl.torritor.queuemanager.R;
import pl.torritor.queuemanager.model.shop.Message;

public class ButtonsAdapter extends ArrayAdapter<Message> {
    public ButtonsAdapter(@NonNull Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        // With no items, convertView is returned as given, which may be null.
        if (!isEmpty()) {
            Message message = getItem(position);
            // A recycled view is reused as is; a new one is inflated from item_list only when none
            // is given.
            View rootView = convertView;
            if (rootView == null) {
                rootView = LayoutInflater.from(getContext()).inflate(R.layout.item_list, parent, false);
            }
            TextView textView = rootView.findViewById(R.id.tvLabel);
            // getCallMessage must not return null for any item, since its label and color are read
            // without a check.
            textView.setText(message.getCallMessage().getLabel());
            String color = message.getCallMessage().getPanelColor();
            // An empty color leaves the background untinted, also on a recycled tile. Otherwise the
            // value must be a format Color.parseColor accepts, such as "#RRGGBB", or it throws
            // IllegalArgumentException.
            if(!TextUtils.isEmpty(color)){
                rootView.getBackground().setColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP);
            } else {
                rootView.getBackground().clearColorFilter();
            }
            return rootView;
        }
        return convertView;
    }

    public void setList(List<Message> list) {
        // The old items are dropped before the new ones are added, so the adapter ends up holding
        // exactly the given list.
        clear();
        addAll(list);
        notifyDataSetChanged();
    }
}
