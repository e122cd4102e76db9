/*
 * Plain constants with no data; serialization stores each by name, so renaming a constant breaks
 * reading stored values.
 */
package pl.torritor.queuemanager.model;

import java.io.Serializable;

public enum Operation implements Serializable {
	TERMINAL_CALL,
	CALL_PATIENT,
	CALL_PATIENT_AGAIN,
	PATIENT_ENTERED,
	TO_WAITING_ROOM,
	PATIENT_DELETED,
	REVOKE_DELETE_PATIENT,
	MOVE_PATIENT,
	TERMINAL_BUTTON_UPDATE,
	ADD_PATIENT,
	NEW_QUEUE
}
