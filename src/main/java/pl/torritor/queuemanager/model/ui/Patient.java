/*
 * Mutable UI-side record of one patient in a queue: an Integer id that may be null, a status, the
 * queue, three timestamps, a call counter, a ticket number and a free-text comment. Each field is
 * read and written only through its getter and setter, with no checks or defaults beyond Java's
 * own, so counterCall and number start at 0 and every other field starts at null.
 */
package pl.torritor.queuemanager.model.ui;

import java.util.Date;

import pl.torritor.queuemanager.model.patient.PatientStatus;
import pl.torritor.queuemanager.model.patient.Queue;

public class Patient {
    private Integer id;
    private PatientStatus status;
    private Queue queue;
    private Date dateStart;
    private Date dateEnter;
    private Date dateFirstCall;
    private int counterCall;
    private int number;
    private String comment;

    public Integer getId() {
        return id;
    }

    public void setStatus(PatientStatus status) {
        this.status = status;
    }

    public PatientStatus getStatus() {
        return status;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Queue getQueue() {
        return queue;
    }

    public void setQueue(Queue queue) {
        this.queue = queue;
    }

    public Date getDateStart() {
        return dateStart;
    }

    public void setDateStart(Date dateStart) {
        this.dateStart = dateStart;
    }

    public Date getDateEnter() {
        return dateEnter;
    }

    public void setDateEnter(Date dateEnter) {
        this.dateEnter = dateEnter;
    }

    public Date getDateFirstCall() {
        return dateFirstCall;
    }

    public void setDateFirstCall(Date dateFirstCall) {
        this.dateFirstCall = dateFirstCall;
    }

    public int getCounterCall() {
        return counterCall;
    }

    public void setCounterCall(int counterCall) {
        this.counterCall = counterCall;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    @Override
    public String toString() {
        return "Patient{" +
            "id=" + id +
            ", queue=" + queue +
            ", dateStart=" + dateStart +
            ", dateEnter=" + dateEnter +
            ", dateFirstCall=" + dateFirstCall +
            ", counterCall=" + counterCall +
            ", number=" + number +
            '}';
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }
}
