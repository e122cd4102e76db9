/*
 * Each constant carries a text label, set at construction and returned by getName.
 */
package pl.torritor.queuemanager.model.patient;

public enum ProfileType {
	L("Lekarz"),
	R("Rejestracja"),
	K("Konto");

	private String name;

	ProfileType(String name){
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
