/*
 * Pairs an event type with an untyped payload; both are set only by the constructor, and the type
 * tells the receiver how to read the payload.
 */
package com.evlalix.helpbusiness.http;

public class ApiEventMessage {
    private EventType type;
    private Object message;

    public EventType getType() { return type; }
    public Object getMessage() { return message; }

    public enum EventType {
        MAIN_GETBANNER, MAIN_GETGOODLIST , ERROR, EXCEPTION
    }

    public ApiEventMessage(EventType type, Object message) {
        this.message = message;
        this.type = type;
    }

}
