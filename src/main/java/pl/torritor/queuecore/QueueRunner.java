/*
 * Binds BaseActionRunner to QueueAction and its Type; both callbacks have empty bodies.
 */
package pl.torritor.queuecore;

import pl.torritor.queuecore.action.BaseActionRunner;

public class QueueRunner extends BaseActionRunner<QueueAction, QueueAction.Type> {


    @Override
    public void runAction(QueueAction action) {


    }

    @Override
    public void onFinish() {
    }
}
