/*
 * Data record for one queued job, keyed by an enum type, whose fields drive how BaseActionRunner
 * schedules it. multiple allows several actions of one type to be queued; periodic makes the
 * runner keep and re-run it; timeStart and delay set when it is next due. id, data, bytes and flag
 * are payload the runner only matches by id, data or type or passes to runAction. A progress
 * listener can be attached for handlers to report an int value.
 */
package pl.torritor.queuecore.action;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BaseAction<T extends Enum<T>>  {

    protected int id;
    protected T type;
    /**
     * When true, addAction queues it even if an action of the same type is already waiting.
     */
    protected boolean multiple;
    /**
     * Periodic actions are kept unique per type in the queue and re-queued after each run when
     * they have a delay.
     */
    protected boolean periodic;
    /**
     * Epoch milliseconds of the last run or the requested start; 0 means no start yet, which the
     * runner treats as already due.
     */
    protected long timeStart;
    protected long delay;
    protected String data;
    protected byte[] bytes;
    protected boolean flag;

    protected ActionProgressListener listenerProgress;

    public BaseAction(T type) {
        this.type = type;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public T getType() {
        return type;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isPeriodic() {
        return periodic;
    }

    public void setPeriodic(boolean periodic) {
        this.periodic = periodic;
    }

    public long getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(long value) {
        this.timeStart = value;
    }

    /**
     * Only actions with a positive delay go through the runner's timing check; others run as soon
     * as they reach the head of the queue.
     */
    public boolean hasDelay() {
        return delay > 0;
    }

    public long getDelay() {
        return delay;
    }

    public void setDelay(long delay) {
        this.delay = delay;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public byte[] getBytes() {
        return bytes;
    }

    protected void setBytes(byte[] bytes) {
        this.bytes = bytes;
    }

    public boolean isFlag() {
        return flag;
    }

    public void setFlag(boolean flag) {
        this.flag = flag;
    }

    public ActionProgressListener getProgressListener() {
        return listenerProgress;
    }

    public void setProgressListener(ActionProgressListener listenerProgress) {
        this.listenerProgress = listenerProgress;
    }

    @Override
    @SuppressLint("SimpleDateFormat")
    public String toString() {
        // timeStart is formatted as a local date-time with a 12-hour hour field, and bytes are
        // shown only by length.
        return  "id=" + id
                + ",type=" + type.name()
                + ",multiple=" + multiple
                + ",periodic=" + periodic
                + ",delay=" + delay
                + ",timeStart=" + new SimpleDateFormat("yyyy-MM-dd hh:mm:ss").format(new Date(timeStart))
                + ",data=" + data
                + ",bytes=" + (bytes == null ? "null" : bytes.length)
                + ",flag=" + flag;
    }

    /**
     * Callback an action handler can fetch with getProgressListener to report an int progress
     * value.
     */
    public interface ActionProgressListener {
        void onActionProgress(int value);
    }

}
