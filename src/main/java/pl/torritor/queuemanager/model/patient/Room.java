package pl.torritor.queuemanager.model.patient;

import java.io.Serializable;

/**
 * A row of GABINET: a room a queue is served in.
 */
public class Room implements Serializable {
	private Integer id;
	private String name;
	private Integer number;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getNumber() {
		return number;
	}

	public void setNumber(Integer number) {
		this.number = number;
	}
}
