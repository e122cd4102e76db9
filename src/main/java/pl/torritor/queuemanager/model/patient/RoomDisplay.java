/*
 * Serializable pairing of an id with a Display plus playSound and displayNumber flags; each
 * accessor reads or writes one field unchecked.
 */
package pl.torritor.queuemanager.model.patient;

import java.io.Serializable;

public class RoomDisplay implements Serializable {
	private Integer id;
	private Display display;
	private Boolean playSound;
	private Boolean displayNumber;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * Returns the same Display object that was set, so changes made to it show through here.
	 */
	public Display getDisplay() {
		return display;
	}

	public void setDisplay(Display display) {
		this.display = display;
	}

	public Boolean getPlaySound() {
		return playSound;
	}

	public void setPlaySound(Boolean playSound) {
		this.playSound = playSound;
	}

	public Boolean getDisplayNumber() {
		return displayNumber;
	}

	public void setDisplayNumber(Boolean displayNumber) {
		this.displayNumber = displayNumber;
	}
}
