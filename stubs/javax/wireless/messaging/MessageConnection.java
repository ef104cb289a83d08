/*
 * Device stand-in (SMS, JSR-120): MicroEmulator has no messaging. Only the members that the
 * MIDlet calls.
 */
package javax.wireless.messaging;

import java.io.IOException;

import javax.microedition.io.Connection;

public interface MessageConnection extends Connection {
	String TEXT_MESSAGE = "text";
	String BINARY_MESSAGE = "binary";

	Message newMessage(String type);

	void send(Message msg) throws IOException;
}
