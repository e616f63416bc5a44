package javax.wireless.messaging;

/** Stand-in for the phone's SMS service (WMA): a message; only what the game calls. */
public interface Message {
}
