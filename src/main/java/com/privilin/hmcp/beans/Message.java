package com.privilin.hmcp.beans;

/**
 * A message of the access connection: type 2 carries a SaaS operation in its payload, the
 * other types are messages of the cloud app for the host app.
 */
public class Message {
    public int type;
    public String payload;
    public int ack;

    @Override
    public String toString() {
        return "Message{type=" + type + ", ack=" + ack + ", payload=" + payload + "}";
    }
}
