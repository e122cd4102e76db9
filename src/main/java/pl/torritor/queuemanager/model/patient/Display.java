/*
 * Serializable bean holding a display's bottom, ads and relay flags, a relay timeout, a uuid and a
 * cpu name, each read and written through its own plain accessor with no checks. Every field uses
 * a wrapper type, so an unset value reads back as null rather than false or zero.
 */
package pl.torritor.queuemanager.model.patient;

import java.io.Serializable;

public class Display implements Serializable {
	private Boolean bottomVisible;
	private Boolean displayAds;
	private Boolean relayEnabled;
	/**
	 * Null until set; no range or lower bound is enforced here.
	 */
	private Integer relayTimeout;
	private String uuid;
	private String cpuName;

	public Boolean getBottomVisible() {
		return bottomVisible;
	}

	public void setBottomVisible(Boolean bottomVisible) {
		this.bottomVisible = bottomVisible;
	}

	public Boolean getDisplayAds() {
		return displayAds;
	}

	public void setDisplayAds(Boolean displayAds) {
		this.displayAds = displayAds;
	}

	public Boolean getRelayEnabled() {
		return relayEnabled;
	}

	public void setRelayEnabled(Boolean relayEnabled) {
		this.relayEnabled = relayEnabled;
	}

	public Integer getRelayTimeout() {
		return relayTimeout;
	}

	public void setRelayTimeout(Integer relayTimeout) {
		this.relayTimeout = relayTimeout;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public String getCpuName() {
		return cpuName;
	}

	public void setCpuName(String cpuName) {
		this.cpuName = cpuName;
	}
}
