/*
 * Device stand-in (SMS, JSR-120): MicroEmulator opens "sms://number" through this class. Each
 * message sent is delivered to the outbox: one line "address<TAB>text" appended to the file named
 * by the system property sms.outbox, or printed on standard output when it is not set.
 */
package org.microemu.cldc.sms;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.microemu.cldc.ClosedConnection;

public class Connection implements ClosedConnection, MessageConnection {
	private String address;

	public javax.microedition.io.Connection open(String name) throws IOException {
		if (!name.startsWith("sms://") || name.length() == "sms://".length()) {
			throw new IOException("No SMS address: " + name);
		}
		address = name;
		return this;
	}

	public Message newMessage(String type) {
		return new OutboxMessage();
	}

	public void send(Message msg) throws IOException {
		if (address == null) {
			throw new IOException("Connection closed");
		}
		OutboxMessage message = (OutboxMessage) msg;
		String line = address + "\t" + message.text + "\n";
		String outbox = System.getProperty("sms.outbox");
		if (outbox == null) {
			System.out.print(line);
			return;
		}
		OutputStream out = new FileOutputStream(outbox, true);
		try {
			out.write(line.getBytes("UTF-8"));
		} finally {
			out.close();
		}
	}

	public void close() {
		address = null;
	}

	static class OutboxMessage implements TextMessage, BinaryMessage {
		String text = "";

		public void setPayloadText(String data) {
			text = data;
		}

		public void setPayloadData(byte[] data) {
			text = new String(data);
		}
	}
}
