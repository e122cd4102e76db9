/*
 * An application class that gives CoreApplication LogActivity as its log screen.
 */
package pl.torritor.queuemanager.ui;

import pl.torritor.queuecore.CoreApplication;

public class TerminalApplication extends CoreApplication {
    
    @Override
    public Class getClassLogActivity() {
        return LogActivity.class;
    }
}
