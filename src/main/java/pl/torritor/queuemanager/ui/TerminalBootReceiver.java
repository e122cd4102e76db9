package pl.torritor.queuemanager.ui;

import pl.torritor.queuecore.BootReceiver;

/**
 * The app's boot receiver: MainActivity is reopened after a package replace.
 */
public class TerminalBootReceiver extends BootReceiver {
    @Override
    public Class getClassMainActivity() {
        return MainActivity.class;
    }
}
