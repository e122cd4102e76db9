/*
 * Displays patients as list rows whose label is the queue template symbol, patient number and
 * counter call in parentheses, with any comment on a second line. setList replaces the whole
 * contents, and getView reuses a recycled row or inflates item_list.
 */
package pl.torritor.queuemanager.ui;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import pl.torritor.queuemanager.R;
import pl.torritor.queuemanager.model.patient.QueueTemplate;
import pl.torritor.queuemanager.model.ui.Patient;

/**
 * Prosty adapter, to od razu ArrayAdapter - dodaje tylko trzymanie listy obiektow i prosty styl
 */
public class PatientsAdapter extends ArrayAdapter<Patient> {
    public PatientsAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // When the adapter is empty, convertView is returned unchanged, even if it is null.
        if (!isEmpty()) {
            Patient item = getItem(position);

            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list, parent, false);
            }

            StringBuilder sb = new StringBuilder();
            if (item.getQueue() != null) {
                QueueTemplate queueTemplate = item.getQueue().getQueueTemplate();
                if (queueTemplate != null) {
                    sb.append(queueTemplate.getSymbol());
                }
            }
            // A missing queue or template drops only the symbol, so the label still starts with a
            // space, for example " 12 (3)".
            sb.append(" ");
            sb.append(item.getNumber());
            sb.append(" (");
            sb.append(item.getCounterCall());
            sb.append(")");
            if (!TextUtils.isEmpty(item.getComment())) {
                sb.append("\n");
                sb.append(item.getComment());
            }

            TextView tvLabel = convertView.findViewById(R.id.tvLabel);
            tvLabel.setTextColor(Color.BLACK);
            tvLabel.setText(sb.toString());
        }
        return convertView;
    }

    public void setList(List<Patient> list) {
        // Clearing first means only the new list's patients remain.
        clear();
        addAll(list);
        notifyDataSetChanged();
    }
}
