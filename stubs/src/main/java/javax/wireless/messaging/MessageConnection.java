package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

/** Stand-in for the phone's SMS service (WMA): a message connection; only what the game calls. */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";

    /**
     * Unlike WMA, there is no receive, listener or address overload.
     */
    Message newMessage(String type);

    void send(Message message) throws IOException;
}
