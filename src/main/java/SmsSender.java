/*
 * Sends one SMS through the wireless messaging API on its own thread and reports the result to
 * onSent. A text message is sent unless payload is set before start, in which case a binary
 * message carries payload instead.
 */
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.wireless.messaging.BinaryMessage;
import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Sends on its own thread once the caller starts it, after setting payload for a binary message.
 */
public abstract class SmsSender extends Thread
{
    public abstract void onSent(boolean ok);

	public String address;
	public String text;
	public byte[] payload;

	public SmsSender(String number, String text)
	{
		this.text = text;
		this.payload = null;
		this.address = "sms://" + number;
	}

    public void run()
    {
		MessageConnection conn = null;
		boolean ok = false;
		try
		{
			conn = (MessageConnection)Connector.open(address);
			Message message;
			if (payload != null)
			{
				message = conn.newMessage(MessageConnection.BINARY_MESSAGE);
				BinaryMessage bin = (BinaryMessage)message;
				bin.setPayloadData(payload);
			}
			else
			{
				message = conn.newMessage(MessageConnection.TEXT_MESSAGE);
				TextMessage txt = (TextMessage)message;
				txt.setPayloadText(text);
			}
			conn.send(message);
			// ok turns true only after send returns, so any exception leaves it false.
			ok = true;
		}
		catch (Exception e)
		{
		}
		// The connection is closed before onSent runs, and close errors are ignored.
		if (conn != null)
		{
			try
			{
				conn.close();
			}
			catch (IOException ignore) {}
		}
		// onSent runs on this sender thread, not on the UI thread.
		onSent(ok);
    }
}
