package pl.torritor.queuemanager.model.patient;

/**
 * A row of PROFIL: a named set of queue templates.
 */
public class Profile {
	private int id;
	private String name;
	private String password;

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

	public void setPassword(String password) {
		this.password = password;
	}
}
