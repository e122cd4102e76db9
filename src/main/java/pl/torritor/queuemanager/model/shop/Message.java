package pl.torritor.queuemanager.model.shop;

/**
 * A terminal button: the call message it sends to the displays.
 */
public class Message {
	private CallMessage callMessage;

	public CallMessage getCallMessage() {
		return callMessage;
	}

	public void setCallMessage(CallMessage callMessage) {
		this.callMessage = callMessage;
	}
}
