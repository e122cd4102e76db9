/*
 * Runs queued actions one at a time on a single worker thread. addAction and the lookup and
 * removal methods share one lock with the worker loop. Each loop pass takes the head of the queue,
 * checks whether a delayed action is due, calls the subclass's runAction and re-queues periodic or
 * not-yet-due actions at the tail. It then waits until the nearest due time, between 100 ms and 10
 * s, or until notified. After 100 consecutive minimum-length waits it sets forceSystemReboot,
 * stops, and onFinish is called.
 */
package pl.torritor.queuecore.action;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class BaseActionRunner<A extends BaseAction<T>, T extends Enum<T>> implements Runnable {

    /**
     * Upper bound on one wait when no action is due sooner.
     */
    private final static long DEFAULT_SLEEP = 10000; // ms
    /**
     * Lower bound on one wait; hitting it means some queued action is due now or overdue.
     */
    private final static long MIN_SLEEP     = 100; // ms

    /**
     * Guards listActions and is the monitor the worker waits on and notifyThread signals.
     */
    private final Object sync = new Object();
    private Thread thread;
    private ArrayList<A> listActions = new ArrayList<>();
    private boolean isRunning;
    /**
     * Counts consecutive loop passes whose wait was clamped to MIN_SLEEP; any longer wait resets
     * it.
     */
    private long counterMinSleep;

    /**
     * Set when the busy-loop guard trips; run then stops waiting and ends the loop.
     */
    protected boolean forceSystemReboot;

    public BaseActionRunner() {
    }

    /**
     * Starts the worker only once; stopThread does not clear the thread field, so a later call
     * does not start a new one.
     */
    public void startThread(String name) {
        if (thread == null) {
            thread = new Thread(this);
            thread.setName(name);
            isRunning = true;
            thread.start();
        }
    }

    @Override
    public void run() {
        Log.d(getClass().getSimpleName(), "starting thread..");
        while (isRunning) {
            // The lock is held for the whole pass, including runAction, so other threads calling
            // addAction or the lookups block until the action finishes.
            synchronized (sync) {
                A action = null;
                try {
                    if (!listActions.isEmpty()) {
                        boolean runAction = true;
                        action = listActions.get(0);
                        listActions.remove(0);
                        if (action.hasDelay()) {
                            // force=true treats timeStart 0 as due, since the current time is
                            // always at least the delay, so a first run happens at once.
                            runAction = isTimeElapsed(action.getTimeStart(), action.getDelay(), true);
                            if (runAction) {
                                // Resetting timeStart to now makes the next run of a periodic
                                // action due one delay later.
                                action.setTimeStart(System.currentTimeMillis());
                            }
                            // periodic and not yet due actions go back to the end of the queue
                            if (action.isPeriodic() || !runAction) {
                                listActions.add(action);
                            }
                        }
                        // Actions without a delay, periodic or not, run once and are not
                        // re-queued.
                        if (runAction) {
                            runAction(action);
                        }
                    }
                    // Example: one action with timeStart 3000 ms ago and delay 5000 ms gives a
                    // 2000 ms wait; a queued action with timeStart 0 forces the 100 ms minimum.
                    long millisSleep = calculateSleepFromActions(DEFAULT_SLEEP);
                    if (millisSleep == MIN_SLEEP) {
                        // 100 passes at 100 ms means roughly ten seconds of queued work that never
                        // leaves the due state, which stops the runner.
                        if (++counterMinSleep >= 100) {
                            Log.d(getClass().getSimpleName(), "counterMinSleep (100) overflow!");
                            Log.d(getClass().getSimpleName(), "current action=" + (action == null ? "null" : action.toString()));
                            logActions();
                            forceSystemReboot = true;
                            isRunning = false;
                        }
                    } else {
                        counterMinSleep = 0;
                    }
                    if (isRunning && !forceSystemReboot) {
                        sync.wait(millisSleep);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        // Called on the worker thread after the loop exits, whether from stopThread or the
        // busy-loop guard.
        onFinish();
    }

    public abstract void onFinish();

    public abstract void runAction(A action);

    /**
     * Queues an action and wakes the worker; null is logged and ignored.
     */
    public void addAction(A action) {
        synchronized (sync) {
            if (action == null) {
                Log.w(getClass().getSimpleName(), "addAction: NULL");
                return;
            }
            if (action.isPeriodic()) {
                // A second periodic action of a known type is not queued; it only copies its
                // timeStart onto the queued one, rescheduling it.
                A currentAction = getActionByType(action.getType());
                if (currentAction == null) {
                    listActions.add(action);
                } else {
                    currentAction.setTimeStart(action.getTimeStart());
                }
            } else if (action.isMultiple() || !isExistsAction(action)) {
                listActions.add(action);
            } else {
                // A dropped duplicate returns without waking the worker.
                return;
            }
            notifyThread();
        }
    }

    public void removeActionsById(int id) {
        synchronized (sync) {
            Iterator<A> it = listActions.iterator();
            while (it.hasNext()) {
                A action = it.next();
                if (action.getId() == id) {
                    it.remove();
                }
            }
        }
    }

    public List<A> getActionsById(int id) {
        return getActionsById(id, null);
    }

    /**
     * A null data matches any data; otherwise data must equal the action's data.
     */
    public List<A> getActionsById(int id, String data) {
        synchronized (sync) {
            List<A> actions = new ArrayList<>();
            for (A action : listActions) {
                if (action.getId() == id && (data == null || data.equals(action.getData()))) {
                    actions.add(action);
                }
            }
            return actions;
        }
    }

    public void removeActionsByType(T type) {
        synchronized (sync) {
            Iterator<A> it = listActions.iterator();
            while (it.hasNext()) {
                A action = it.next();
                if (action.getType() == type) {
                    it.remove();
                }
            }
        }
    }

    protected void removeAllActions() {
        synchronized (sync) {
            listActions.clear();
        }
    }

    public boolean isExistsAction(A action) {
        return getActionByType(action.getType()) != null;
    }

    public boolean isExistsAction(T type) {
        return getActionByType(type) != null;
    }

    public A getActionByType(T type) {
        synchronized (sync) {
            for (A action : listActions) {
                if (action.getType() == type) {
                    return action;
                }
            }
            return null;
        }
    }

    public int getCountActions() {
        return getActions().size();
    }

    /**
     * Returns the queue's own list rather than a copy, so changes through it change the queue.
     */
    public ArrayList<A> getActions() {
        synchronized (sync) {
            return listActions;
        }
    }

    /**
     * Clears the run flag and wakes the worker so it exits after finishing its current pass.
     */
    public void stopThread() {
        if (thread != null) {
            isRunning = false;
            notifyThread();
        }
    }

    protected void notifyThread() {
        synchronized (sync) {
            sync.notify();
        }
    }

    private void logActions() {
        Log.d(getClass().getSimpleName(), "logActions:");
        for (A action : listActions) {
            Log.d(getClass().getSimpleName(), " action:" + action.toString());
        }
    }

    /**
     * Takes the smallest remaining time over all queued actions, capped at sleep and raised to
     * MIN_SLEEP, so overdue values (negative) also yield 100 ms.
     */
    private long calculateSleepFromActions(long sleep) {
        for (A action : listActions) {
            long delay = getTimeMillisRemaining(action.getTimeStart(), action.getDelay());
            if (delay < sleep) {
                sleep = delay;
            }
        }
        return Math.max(sleep, MIN_SLEEP);
    }

    public static boolean isTimeElapsed(long timeStart, long delay) {
        return isTimeElapsed(timeStart, delay, false);
    }

    /**
     * Without force, a timeStart of 0 never counts as elapsed.
     */
    public static boolean isTimeElapsed(long timeStart, long delay, boolean force) {
        if (timeStart > 0 || force) {
            if (System.currentTimeMillis() - timeStart >= delay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Negative when overdue; 0 when timeStart is 0, which makes the waiting loop treat the action
     * as due now.
     */
    public static long getTimeMillisRemaining(long timeStart, long delay) {
        if (timeStart > 0) {
            return delay - (System.currentTimeMillis() - timeStart);
        }
        return 0;
    }

}
