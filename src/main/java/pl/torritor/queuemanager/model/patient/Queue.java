/*
 * Serializable holder of a queue's id, template, visit date, blocked flag, printed-ticket count
 * and limit, and selected Room. Fields are wrappers that start as null, but three getters return
 * primitives.
 */
package pl.torritor.queuemanager.model.patient;

import java.io.Serializable;
import java.util.Date;

public class Queue implements Serializable {
	private Integer id;
	private QueueTemplate queueTemplate;
	private Date visitDate;
	private Boolean blocked;
	private Integer printedTickets;
	private Integer printedTicketsLimit;
	private Room selectedRoom;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public QueueTemplate getQueueTemplate() {
		return queueTemplate;
	}

	public void setQueueTemplate(QueueTemplate queueTemplate) {
		this.queueTemplate = queueTemplate;
	}

	public Date getVisitDate() {
		return visitDate;
	}

	public void setVisitDate(Date visitDate) {
		this.visitDate = visitDate;
	}

	/**
	 * Unboxes blocked, so calling this before setBlocked, or after setting null, throws
	 * NullPointerException.
	 */
	public boolean isBlocked() {
		return blocked;
	}

	public void setBlocked(Boolean blocked) {
		this.blocked = blocked;
	}

	/**
	 * Unboxes the Integer, so a null count throws NullPointerException; getPrintedTicketsLimit
	 * behaves the same way for a null limit.
	 */
	public int getPrintedTickets() {
		return printedTickets;
	}

	public void setPrintedTickets(Integer printedTickets) {
		this.printedTickets = printedTickets;
	}

	public int getPrintedTicketsLimit() {
		return printedTicketsLimit;
	}

	public void setPrintedTicketsLimit(Integer printedTicketsLimit) {
		this.printedTicketsLimit = printedTicketsLimit;
	}

	public Room getSelectedRoom() {
		return selectedRoom;
	}

	public void setSelectedRoom(Room selectedRoom) {
		this.selectedRoom = selectedRoom;
	}
}
