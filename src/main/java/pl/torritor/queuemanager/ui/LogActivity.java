/*
 * Log screen built on the core log activity. It hides the OK button, gives the exit button white
 * text, and names MainActivity as the main screen class.
 */
package pl.torritor.queuemanager.ui;

import android.os.Bundle;
import android.view.View;

import androidx.core.content.ContextCompat;

import pl.torritor.queuecore.ui.CoreLogActivity;
import pl.torritor.queuemanager.R;

public class LogActivity extends CoreLogActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        btnOK.setVisibility(View.GONE);
        btnExit.setTextColor(ContextCompat.getColor(this, R.color.white));
    }

    @Override
    public boolean onClickButtonOK() {
        return false;
    }

    @Override
    public Class getClassMainActivity() {
        return MainActivity.class;
    }

    @Override
    public boolean onClickButtonExit() {
        return false;
    }
}
