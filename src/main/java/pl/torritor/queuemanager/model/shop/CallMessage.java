/*
 * Plain bean holding a label, three message texts, grid column and position, enabled and default
 * states, status texts with delays, fonts, colors, rooms and references to other instances of
 * itself. It holds no logic; every method reads or writes one field. Unlike the patient model
 * classes it is not Serializable, and its only Gson annotations sit on the two reference id
 * fields.
 */
package pl.torritor.queuemanager.model.shop;

import com.google.gson.annotations.Expose;

public class CallMessage {
	/**
	 * Wrapper types throughout, so every getter returns null for an unset value and callers must
	 * check before unboxing.
	 */
	private Integer id;
	private String label;
	private String description;
	private String message1;
	private String message2;
	private String message3;
	private Integer column;
	private Integer position;
	private Boolean enabled;
	private Boolean defaultButtonStatus;
	private String statusMainWindow;
	private Integer statusDelay;
	private String statusDesk;
	private Integer statusDelayDesk;
	private Boolean animated;
	private String headerFont;
	private Integer headerFontStyle;
	private String messageFont;
	private Integer messageFontSize;
	private String animationColor;
	private String panelColor;
	private Boolean playMessage;
	private String headerStyle;
	private String messageStyle;
	private String messageFontStyle;
	/**
	 * Typed as Object, so Gson filling it from JSON yields generic maps, lists, strings, numbers
	 * or booleans, and readers must cast.
	 */
	private Object rooms;
	/**
	 * Holds another CallMessage, so instances can form chains; Gson serializes nested objects
	 * recursively, so a chain looping back to an earlier instance must not be serialized.
	 */
	private CallMessage refButtonMainDisplay;
	private CallMessage refButtonDesk;
	@Expose(serialize = false)
	private Integer refButtonIdMainDisplay;
	@Expose(serialize = false)
	private Integer refButtonIdDesk;
	private Integer terminalPosition;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMessage1() {
		return message1;
	}

	public void setMessage1(String message1) {
		this.message1 = message1;
	}

	public String getMessage2() {
		return message2;
	}

	public void setMessage2(String message2) {
		this.message2 = message2;
	}

	public String getMessage3() {
		return message3;
	}

	public void setMessage3(String message3) {
		this.message3 = message3;
	}

	public Integer getColumn() {
		return column;
	}

	public void setColumn(Integer column) {
		this.column = column;
	}

	public Integer getPosition() {
		return position;
	}

	public void setPosition(Integer position) {
		this.position = position;
	}

	public Boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public Boolean getDefaultButtonStatus() {
		return defaultButtonStatus;
	}

	public void setDefaultButtonStatus(Boolean defaultButtonStatus) {
		this.defaultButtonStatus = defaultButtonStatus;
	}

	public String getStatusMainWindow() {
		return statusMainWindow;
	}

	public void setStatusMainWindow(String statusMainWindow) {
		this.statusMainWindow = statusMainWindow;
	}

	public Integer getStatusDelay() {
		return statusDelay;
	}

	public void setStatusDelay(Integer statusDelay) {
		this.statusDelay = statusDelay;
	}

	public String getStatusDesk() {
		return statusDesk;
	}

	public void setStatusDesk(String statusDesk) {
		this.statusDesk = statusDesk;
	}

	public Integer getStatusDelayDesk() {
		return statusDelayDesk;
	}

	public void setStatusDelayDesk(Integer statusDelayDesk) {
		this.statusDelayDesk = statusDelayDesk;
	}

	public Boolean getAnimated() {
		return animated;
	}

	public void setAnimated(Boolean animated) {
		this.animated = animated;
	}

	public String getHeaderFont() {
		return headerFont;
	}

	public void setHeaderFont(String headerFont) {
		this.headerFont = headerFont;
	}

	/**
	 * headerStyle is a String separate from the Integer headerFontStyle; setting one leaves the
	 * other unchanged.
	 */
	public String getHeaderStyle(){return headerStyle;}

	public void setHeaderStyle(String headerStyle) {this.headerStyle = headerStyle;}

	public Integer getHeaderFontStyle() {
		return headerFontStyle;
	}

	/**
	 * Stores into headerFontStyle, the value getHeaderFontStyle returns; this setter's name
	 * differs from the getter it pairs with.
	 */
	public void setHeaderFontSize(Integer headerFontStyle) {
		this.headerFontStyle = headerFontStyle;
	}

	public String getMessageFont() {
		return messageFont;
	}

	public void setMessageFont(String messageFont) {
		this.messageFont = messageFont;
	}

	public String getMessageStyle(){return messageStyle;}

	public void setMessageStyle(String messageStyle){
		this.messageStyle = messageStyle;
	}

	/**
	 * messageFontStyle is a String, unlike headerFontStyle, which is an Integer.
	 */
	public void setMessageFontStyle(String messageFontStyle){
		this.messageFontStyle = messageFontStyle;
	}

	public String getMessageFontStyle() {return messageFontStyle; }

	public Integer getMessageFontSize() {
		return messageFontSize;
	}

	public void setMessageFontSize(Integer messageFontSize) {
		this.messageFontSize = messageFontSize;
	}

	public String getAnimationColor() {
		return animationColor;
	}

	public void setAnimationColor(String animationColor) {
		this.animationColor = animationColor;
	}

    public String getPanelColor() { return panelColor; }

	public void setPanelColor(String panelColor) {this.panelColor = panelColor;}

	public Boolean getPlayMessage() {
		return playMessage;
	}

	public void setPlayMessage(Boolean playMessage) {
		this.playMessage = playMessage;
	}

	/**
	 * Returns the stored object itself, not a copy, so mutating a returned map or list changes
	 * this instance.
	 */
	public Object getRooms() {
		return rooms;
	}

	public void setRooms(Object rooms) {
		this.rooms = rooms;
	}

	/**
	 * Returns the nested instance, which may be null; refButtonIdMainDisplay is a separate field
	 * and this class does not keep the two in sync.
	 */
	public CallMessage getRefButtonMainDisplay() {
		return refButtonMainDisplay;
	}

	public void setRefButtonMainDisplay(CallMessage refButtonMainDisplay) {
		this.refButtonMainDisplay = refButtonMainDisplay;
	}

	public CallMessage getRefButtonDesk() {
		return refButtonDesk;
	}

	public void setRefButtonDesk(CallMessage refButtonDesk) {
		this.refButtonDesk = refButtonDesk;
	}

	public Integer getRefButtonIdMainDisplay() {
		return refButtonIdMainDisplay;
	}

	public void setRefButtonIdMainDisplay(Integer refButtonIdMainDisplay) {
		this.refButtonIdMainDisplay = refButtonIdMainDisplay;
	}

	public Integer getRefButtonIdDesk() {
		return refButtonIdDesk;
	}

	public void setRefButtonIdDesk(Integer refButtonIdDesk) {
		this.refButtonIdDesk = refButtonIdDesk;
	}

	/**
	 * terminalPosition is independent of column and position; nothing here relates the three.
	 */
	public Integer getTerminalPosition() {
		return terminalPosition;
	}

	public void setTerminalPosition(Integer terminalPosition) {
		this.terminalPosition = terminalPosition;
	}
}
