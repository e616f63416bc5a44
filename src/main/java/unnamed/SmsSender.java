/*
 * Sends one text message to a number on a new thread, so the caller returns at once, and reports
 * the outcome through the Lifecycle listener: start() if every step returned, stop() if any step
 * threw. The listener is called from that worker thread, not from the caller's.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends a text as an SMS off the UI thread, then calls back start() when sent, stop() when not.
 */
public final class SmsSender {

    public static final void send(final Lifecycle listener, final String text, final String number) {
        new Thread() {
            public void run() {
                boolean sent = false;
                try {
                    MessageConnection connection = (MessageConnection) Connector.open("sms://" + number);
                    TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
                    message.setPayloadText(text);
                    connection.send(message);
                    connection.close();
                    sent = true;
                } catch (Exception e) {
                    Debug.log("SmsSender: " + e);
                }
                // sent turns true only after close() returns, so an exception from open,
                // newMessage, setPayloadText, send or close leads to stop().
                if (sent)
                    listener.start();
                else
                    listener.stop();
            }
        }.start();
    }
}
