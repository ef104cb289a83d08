/*
 * Holds the app's version text and a banner string built once when the class loads. It also reads
 * a whole text resource into a string and returns an empty string on any failure.
 */
import java.io.InputStreamReader;

//: Information about the app.
public class AppInfo
{
	private static String version = "0.2";
	private static String build = "";

	/**
	 * The build suffix is appended only when build is non-empty, so with an empty build the first
	 * line ends right after the version.
	 */
	public final static String banner = new StringBuffer().
			append("BarSnap ").
			append(version).
			append(build.length() == 0 ? "" : " build #" + build).
			append('\n').
			append((char)0xa9).
			append(" Example Labs 2006-2007\n\n").
			toString();

	public static String readResourceText(String name)
	{
		InputStreamReader istream = null;
		try
		{
			StringBuffer text = new StringBuffer();
			// The resource is looked up through the class of the String argument, and the reader
			// wraps that stream.
			istream = new InputStreamReader(name.getClass().getResourceAsStream(name));
			char[] buffer = new char[100];
			int count;
			// read returns -1 at end of stream, and each pass appends only count chars because the
			// buffer may be partly filled.
			while ((count = istream.read(buffer, 0, buffer.length)) >= 0)
			{
				text.append(buffer, 0, count);
			}
			return text.toString();
		}
		catch (Exception e)
		{
			// Any failure gives an empty string, including a missing resource, since a null stream
			// makes the reader constructor throw.
			return "";
		}
		finally
		{
			// Close errors are swallowed so they never replace the text already being returned.
			try
			{
				if (istream != null)
				{
					istream.close();
				}
			}
			catch (Exception e)
			{
			}
		}
	}
}
