package com.easemob;

/**
 * Stand-in for the IM SDK's chat event: what happened and the message it is about.
 */
public class EMNotifierEvent {

	public enum Event {
		EventNewMessage, EventOfflineMessage, EventDeliveryAck, EventReadAck, EventNewCMDMessage
	}

	private final Event event;
	private final Object data;

	public EMNotifierEvent(Event event, Object data) {
		this.event = event;
		this.data = data;
	}

	public Event getEvent() {
		return event;
	}

	/** the EMMessage the event is about */
	public Object getData() {
		return data;
	}
}
