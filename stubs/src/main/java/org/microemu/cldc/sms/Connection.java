package org.microemu.cldc.sms;

import java.io.IOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.microedition.io.ConnectionImplementation;

/**
 * Stand-in for the phone's SMS service: MicroEmulator opens this class for "sms://" addresses.
 * Each message sent is printed on standard output with its number; an empty number is refused.
 */
public class Connection implements MessageConnection, ConnectionImplementation {
    private String number;

    public javax.microedition.io.Connection openConnection(String name, int mode, boolean timeouts) throws IOException {
        number = name.substring(name.indexOf("://") + 3);
        return this;
    }

    /**
     * Any type gives a text message; WMA throws IllegalArgumentException for unknown types.
     */
    public Message newMessage(String type) {
        return new TextMessage() {
            private String text;

            public void setPayloadText(String text) {
                this.text = text;
            }

            public String getPayloadText() {
                return text;
            }
        };
    }

    public void send(Message message) throws IOException {
        if (number == null || number.length() == 0) {
            throw new IOException("no number");
        }
        System.out.println("SMS to " + number + ": " + ((TextMessage) message).getPayloadText());
    }

    public void close() {
    }
}
