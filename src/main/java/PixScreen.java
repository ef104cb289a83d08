/**
 * Shows one TimedText as a menu screen with a date label, its first line in bold, one action entry
 * for each following line, and a Delete entry at the end. Each following line holds a type letter,
 * text up to the first '|', and info after it. E shows a text notice, H opens a URL, S sends an
 * SMS and V starts a call, while any other letter adds no entry. E and S split their info again at
 * '|' into title and body, or number and message. Picking an entry runs it as an Action and
 * ignores any exception, while Delete goes to onDeleted instead.
 */
public abstract class PixScreen extends SelectableScreen
{
	static class PhoneItem extends ImageBanner implements Action
	{
		public String phone;

		public PhoneItem(String title, String phone)
		{
			super(title, null);
			this.phone = phone;
		}

		public void run()
		{
			try
			{
				AppContext.openUrl("tel:" + phone);
			}
			catch (Exception e)
			{
				new InfoScreen().showInfo("Sorry!", "Call has failed.");
			}
		}
	}
	class SmsItem extends ImageBanner implements Action
	{
		public String number;
		public String message;

		public SmsItem(String title, String text)
		{
			super(title, null);
			int i = text.indexOf('|');
			number = text.substring(0, i);
			message = text.substring(i+1);
		}

		public void run()
		{
			// SmsSender runs on its own thread, so onSent runs off the UI thread.
			new SmsSender(number, message)
			{
				public void onSent(boolean ok)
				{
					if (ok)
					{
						// A sent SMS sets revision to 1, then tells the subclass through
						// onUpdated, which leaves this screen; the notice is shown over where it
						// returns.
						PixScreen.this.pix.revision = 1;
						PixScreen.this.onUpdated(PixScreen.this.pix);
						new InfoScreen().showInfo("Info:", "SMS sent");
					}
					else
					{
						new InfoScreen().showInfo("Sorry!", "SMS not sent");
					}
				}
			}.start();
		}
	}
	static class Hyperlink extends ImageBanner implements Action
	{
		public String url;

		public Hyperlink(String title, String text)
		{
			super(title, null);
			this.url = text;
		}

		public void run()
		{
			try
			{
				AppContext.openUrl(url);
			}
			catch (Exception e)
			{
				new InfoScreen().showInfo("Sorry!", e + " " + "Hyperlink failed.");
			}
		}
	}

	static class TextItem extends ImageBanner implements Action
	{
		public String title;
		public String body;

		public TextItem(String label, String text)
		{
			super(label, null);
			int i = text.indexOf('|');
			title = text.substring(0, i);
			body = text.substring(i+1);
		}

		public void run()
		{
			new InfoScreen().showInfo(title, body);
		}
	}

	public abstract void onDeleted(TimedText pix);

	public abstract void onUpdated(TimedText pix);

	public TimedText pix;
	public ImageBanner deleteItem;

	public PixScreen(TimedText pix, int no)
	{
		super("Pix n" + (char)176 + (no + 1), StyleSheet.headerStyle);
		this.pix = pix;
		String[] params = pix.lines;
		String date = new DateTime(pix.timestamp).toDisplayString();
		append(new WrappedLabel(null, date, StyleSheet.smallStyle));
		int nLines = params.length;
		append(new WrappedLabel(null, params[0], StyleSheet.boldStyle));
		for (int i = 1; i < nLines; i++)
		{
			String item = params[i];
			int j = item.indexOf('|');
			String text = item.substring(1, j);
			String info = item.substring(j+1);
			ImageBanner button = null;
			switch (item.charAt(0))
			{
				case 'E':
					button = new TextItem(text, info);
					addItem(button);
					break;
				case 'H':
					button = new Hyperlink(text, info);
					addItem(button);
					break;
				case 'S':
					button = new SmsItem(text, info);
					addItem(button);
					break;
				case 'V':
					button = new PhoneItem(text, info);
					addItem(button);
					break;
			}
		}
		deleteItem = new ImageBanner("Delete", null);
		addItem(deleteItem);
	}

	public boolean handleItem(ImageBanner item)
	{
		if (item == deleteItem)
		{
			onDeleted(pix);
		}
		else
		{
			try
			{
				((Action)item).run();
			}
			catch (Exception e)
			{
			}
		}
		return true;
	}
}
