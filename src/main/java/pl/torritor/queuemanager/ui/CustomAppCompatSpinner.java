/*
 * Spinner that tells a listener when its dropdown opens and closes. An open is taken from
 * performClick. A close is inferred when the view regains window focus while an open is pending.
 * The flag is then cleared, so each open reports at most one close.
 */
package pl.torritor.queuemanager.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

import androidx.appcompat.widget.AppCompatSpinner;

public class CustomAppCompatSpinner extends AppCompatSpinner {
    public CustomAppCompatSpinner(Context context) {
        super(context);
    }

    public CustomAppCompatSpinner(Context context, int mode) {
        super(context, mode);
    }

    public CustomAppCompatSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAppCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomAppCompatSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }

    private OnSpinnerEventsListener mListener;
    /**
     * True from the click that opens the dropdown until the close is reported.
     */
    private boolean mOpenInitiated = false;

    @Override
    public boolean performClick() {
        mOpenInitiated = true;
        if (null != mListener) {
            mListener.onSpinnerOpened(this);
        }
        return super.performClick();
    }

    public void setSpinnerEventsListener(OnSpinnerEventsListener onSpinnerEventsListener) {
        mListener = onSpinnerEventsListener;
    }

    public void performClosedEvent() {
        // The flag is cleared before the listener runs, so a later focus change does not report
        // the same close twice.
        mOpenInitiated = false;
        if (null != mListener) {
            mListener.onSpinnerClosed(this);
        }
    }

    public boolean hasBeenOpened() {
        return mOpenInitiated;
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Focus gained with no open pending fires nothing.
        if (hasBeenOpened() && hasWindowFocus) {
            performClosedEvent();
        }
    }

    public interface OnSpinnerEventsListener {

        void onSpinnerOpened(Spinner spin);
        void onSpinnerClosed(Spinner spin);

    }
}
