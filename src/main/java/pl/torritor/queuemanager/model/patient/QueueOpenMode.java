/*
 * Holds one constant, A, with no fields or methods.
 */
package pl.torritor.queuemanager.model.patient;

public enum QueueOpenMode {
	A
}
