package pl.torritor.queuemanager.model.patient;

import java.io.Serializable;

/**
 * A row of SZABLON_KOLEJEK: the template a day's queue is made from.
 */
public class QueueTemplate implements Serializable {
	private int id;
	private String name;
	private boolean active;
	private int maxTickets;
	private String symbol;
	private String title;
	private String description;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setMaxTickets(int maxTickets) {
		this.maxTickets = maxTickets;
	}

	public String getSymbol() {
		return symbol;
	}

	public void setSymbol(String symbol) {
		this.symbol = symbol;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
