package fr.welmevio.solemwf.com.events;

/**
 * Posted on the EventBus by the WiFi scanner: 1 the nearby WiFi products changed.
 */
public class WiFiEvent {
    public final int type;

    public WiFiEvent(int type) {
        this.type = type;
    }
}
