package javax.wireless.messaging;

/** Stand-in for the phone's SMS service (WMA): a text message; only what the game calls. */
public interface TextMessage extends Message {
    void setPayloadText(String text);

    String getPayloadText();
}
