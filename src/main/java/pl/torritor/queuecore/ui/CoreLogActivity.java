/*
 * Shows a log screen with an OK button and an Exit button, and leaves what they do to subclasses.
 * Each click first calls the subclass hook, and a false return runs the default action: OK starts
 * the activity class returned by getClassMainActivity, and Exit finishes this activity.
 */
package pl.torritor.queuecore.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import pl.torritor.queuecore.R;

public abstract class CoreLogActivity extends AppCompatActivity {

    protected SharedPreferences pref;
    protected TextView tvLog;
    /**
     * These two views are never looked up in onCreate, so they stay null unless a subclass assigns
     * them.
     */
    protected ScrollView svLogStackTrace;
    protected TextView tvLogStackTrace;
    protected Button btnOK;
    protected Button btnExit;
    private static final String TAG = "CoreLogActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_log);

        // Mode 0 is private mode for the "pref_log" preferences file, which subclasses reach
        // through pref.
        pref = getSharedPreferences("pref_log", 0);

        tvLog = findViewById(R.id.tvLog);
        btnOK = findViewById(R.id.btnOK);
        btnExit = findViewById(R.id.btnExit);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onClickButtonOK())
                    startMainActivity();
            }
        });
        btnExit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!onClickButtonExit())
                    finish();
            }
        });
    }

    private void startMainActivity() {
        Intent intent = new Intent(this, getClassMainActivity());
        startActivity(intent);
    }

    /**
     * Return true to mark the click as handled and skip the default action.
     */
    public abstract boolean onClickButtonOK();
    public abstract boolean onClickButtonExit();
    public abstract Class getClassMainActivity();

}
