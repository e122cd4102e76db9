/*
 * Holds a single constant, NONE, with no data or behavior attached.
 */
package pl.torritor.queuemanager.model.patient;

public enum Permissions {
	NONE
}
