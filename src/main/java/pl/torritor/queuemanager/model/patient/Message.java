/*
 * Mutable serializable record holding a ticket number, call count, status text, permissions,
 * priority, custom text and several dates, linked to a current Queue, a source Queue and a Room.
 * Each accessor reads or writes one field with no validation. No serialVersionUID is declared, so
 * adding, removing or retyping a field changes the computed stream identity and earlier serialized
 * instances stop deserializing.
 */
package pl.torritor.queuemanager.model.patient;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
	/**
	 * Primitive int fields default to 0 when unset, so 0 cannot be told apart from a missing
	 * value.
	 */
	private int id;
	private Queue queue;
	private Queue sourceQueue;
	private int ticketNumber;
	private Date visitStartDate;
	private int callCounter;
	/**
	 * Kept as free text rather than PatientStatus, so any string, including null, is accepted.
	 */
	private String status;
	/**
	 * An int, not the Permissions enum; this class gives its values no meaning.
	 */
	private int permissions;
	private Room selectedRoom;
	/**
	 * Dates are stored and returned by reference, so a caller mutating one changes this record
	 * too.
	 */
	private Date createDate;
	private int changeQueuePriority;
	private String customCallText;
	private Date plannedEnterTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Queue getQueue() {
		return queue;
	}

	public void setQueue(Queue queue) {
		this.queue = queue;
	}

	public Queue getSourceQueue() {
		return sourceQueue;
	}

	public void setSourceQueue(Queue sourceQueue) {
		this.sourceQueue = sourceQueue;
	}

	public int getTicketNumber() {
		return ticketNumber;
	}

	public void setTicketNumber(int ticketNumber) {
		this.ticketNumber = ticketNumber;
	}

	public Date getVisitStartDate() {
		return visitStartDate;
	}

	public void setVisitStartDate(Date visitStartDate) {
		this.visitStartDate = visitStartDate;
	}

	public int getCallCounter() {
		return callCounter;
	}

	public void setCallCounter(int callCounter) {
		this.callCounter = callCounter;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public int getPermissions() {
		return permissions;
	}

	public void setPermissions(int permissions) {
		this.permissions = permissions;
	}

	public Room getSelectedRoom() {
		return selectedRoom;
	}

	public void setSelectedRoom(Room selectedRoom) {
		this.selectedRoom = selectedRoom;
	}

	public Date getCreateDate() {
		return createDate;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public int getChangeQueuePriority() {
		return changeQueuePriority;
	}

	public void setChangeQueuePriority(int changeQueuePriority) {
		this.changeQueuePriority = changeQueuePriority;
	}

	public String getCustomCallText() {
		return customCallText;
	}

	public void setCustomCallText(String customCallText) {
		this.customCallText = customCallText;
	}

	public Date getPlannedEnterTime() {
		return plannedEnterTime;
	}

	public void setPlannedEnterTime(Date plannedEnterTime) {
		this.plannedEnterTime = plannedEnterTime;
	}

}
