/*
 * Each constant carries a fixed text label; getName returns it, while the inherited name() still
 * returns the code, e.g. WW.
 */
package pl.torritor.queuemanager.model.patient;

public enum PatientStatus {
	W("Wstępny"),
	N("Nowy"),
	P("Przyjety"),
	PO("Poczekalnia"),
	O("Oczekujacy"),
	U("Usuniety"),
	A("Anulowany"),
	WW("Wywolywany")
	;

	private final String name;

	PatientStatus(String name) {
		this.name = name;

	}

	public final String getName() {
		return this.name;
	}
}
