package com.game.app.event;

/**
 * Asks the main screen to open one of the protocol pages.
 */
public class OpenWebViewEvent {
    public enum EventType { SERVICE, PRIVACY, ABOUT }

    public final EventType eventType;

    public OpenWebViewEvent(EventType eventType) {
        this.eventType = eventType;
    }
}
