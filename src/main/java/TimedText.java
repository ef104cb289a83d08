/*
 * Holds lines of text with a timestamp and a revision number, and saves or loads them as binary.
 * The string constructor splits data into length-prefixed lines and stamps them with the current
 * time from DateTime.toSeconds, with revision 0. write and the stream constructor use the same
 * field order, timestamp, line count, each line, then revision, so a written record reads back
 * unchanged.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public class TimedText {
    public int timestamp;
    public int revision;
    public String[] lines;

    public TimedText(String data) {
        Vector vec = new Vector(2);
        StringBuffer buf = new StringBuffer();
        try {
            int pos = 0;
            int len = data.length();
            // Each segment is a two-digit hex length followed by text; length 00 means 255 and continues the line
            while (pos < len) {
                boolean done = false;
                while ((!done) && (pos < len)) {
                    // Example: "03abc02de" gives the lines "abc" and "de"; a 00 prefix takes 255
                    // characters and keeps reading into the same line.
                    int segLen = Integer.parseInt(data.substring(pos, pos + 2), 16);
                    if (segLen == 0) {
                        segLen = 0xFF;
                    } else {
                        done = true;
                    }
                    buf.append(data.substring(pos + 2, pos + 2 + segLen));
                    pos += 2 + segLen;
                }
                vec.addElement(buf.toString());
                buf.setLength(0);
            }
        } catch (Exception ex) {
            // Data not in that format is one line, as it is.
            vec.removeAllElements();
            vec.addElement(data);
        }
        this.lines = new String[vec.size()];
        vec.copyInto(this.lines);
        this.timestamp = new DateTime().toSeconds();
        this.revision = 0;
    }

    public TimedText(DataInputStream in) throws Exception {
        this.timestamp = in.readInt();
        int n = in.readInt();
        this.lines = new String[n];
        int i = 0;
        while (i < n) {
            this.lines[i] = in.readUTF();
            i++;
        }
        this.revision = in.readInt();
    }

    public void write(DataOutputStream out) throws Exception {
        out.writeInt(this.timestamp);
        int n = this.lines.length;
        out.writeInt(n);
        int i = 0;
        while (i < n) {
            out.writeUTF(this.lines[i]);
            i++;
        }
        out.writeInt(this.revision);
    }
}
