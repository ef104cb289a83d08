import javax.microedition.lcdui.Font;

/*
 * A class to wrap text using a given font and width.
 */
public final class TextWrapper
{
    /**
     * Returns an array of {@link String Strings}, each of which displays on a single
     * line when rendered by <tt>font</tt>, subject to the width parameters given.
     * @param text the text to be wrapped.
     * @param font the font through which the text will be rendered.
     * @param firstLineWidth the maximum line width for the first line.
     * @param restWidth the maximum line width for subsequent lines.
     * @return an array of {@link String Strings}, each of which will be rendered in a single line.
     */
    public static String[] wrap(String text, Font font, int firstLineWidth, int restWidth)
    {
        // A non-positive width turns wrapping off, and the text comes back unmeasured as a single
        // line.
        if (firstLineWidth <= 0 || restWidth <= 0)
        {
            return new String[] { text };
        }

        boolean hasNewline = (text.indexOf('\n') != -1);
        int totalWidth = font.stringWidth(text);        
        // Text with no newline that already fits the first line is returned as one line. So is
        // text of at most one character, even if that character is wider than the line.
        if ((totalWidth <= firstLineWidth && !hasNewline) || text.length() <= 1)
        {
            return new String[] { text };
        }

        /*
         * Line breaking is done with a word-wrap algorithm.  It will ensure
         * each line fits completely on the display, and will prefer to
         * compact words to the start of the line, rather than stretching to
         * fill the entire line.
         */
        CommandList l = new CommandList();
        if (!hasNewline)
        {
            /*
             * No newlines, just do standard word wrap.
             */
            wrapInto(text, font, totalWidth, firstLineWidth, restWidth, l);
        }
        else
        {
            /*
             * There are known newlines, split in to individual strings and process
             * seperately. Start searching for the first newline.
             */
            int lineWidth = firstLineWidth;
            char[] c = text.toCharArray();
            String str = null;
            int start = 0;
            for (int i = 0; i < c.length; i++)
            {
                // A line also ends at the last character, so text after the final newline is not
                // lost.
                if (c[i] == '\n' || i == c.length - 1)
                {
                    /*
                     * End of this line - pull out the string between the last newline
                     * and here, and length it. If we're at the end of the string, we
                     * need to compensate for the missing newline character.
                     */
                    str = null;
                    if (i == c.length - 1 && c[i] != '\n')
                    {
                        // At the last character the end index is inclusive, hence i + 1.
                        str = new String(c, start, (i + 1) - start);
                    }
                    else
                    {
                        str = new String(c, start, i - start);
                    }
                    int len = font.stringWidth(str);

                    /*
                     * If the extracted string fits on one line, add it as is. Otherwise
                     * we send it off to be wrapped.
                     */
                    if (len <= lineWidth)
                    {
                        l.add(str);
                    }
                    else
                    {
                        // The measured width is passed along so it is not measured again. Lines
                        // after the first one produced here use restWidth.
                        wrapInto(str, font, len, lineWidth, restWidth, l);
                    }

                    /*
                     * Reset, as we're starting a new line.
                     */
                    start = i + 1;
                    // Only the first segment gets firstLineWidth; every later newline-separated
                    // segment starts at restWidth.
                    lineWidth = restWidth;
                }
            }
        }
        return (String[])l.toArray(new String[l.size()]);
    }


    /*
     * Wrap a string into multiple lines, splitting on whitespace and not exceeding
     * the width specified. If it's impossible to fit the entire word on a line,
     * we start chopping the individual characters until the leftover is less than
     * the line length.
     *
     * @param s the string to wrap
     * @param font the font to use for calculating
     * @param len the pixel width of the string
     * @param firstLineWidth width of the first line
     * @param restWidth width of all subsequent lines
     * @param l the command list to add each wrapped line to
     */
    public static void wrapInto(String s, Font font, int len, int firstLineWidth, int restWidth, CommandList l)
    {
        // Lines are added to l in order. A line closes as soon as its running pixel width reaches
        // the limit (>=), so each kept line stays strictly narrower than lineWidth, unless it is
        // one character wider than that.
        char[] c = s.toCharArray();
        int start = 0;
        int lastSpace = -1;
        int lastSpaceWidth = 0;
        int lineWidth = firstLineWidth;
        int wordPixels = 0;
        for (int i = 0; i < c.length; i++)
        {
            char ch = c[i];
            wordPixels += font.charWidth(ch);
            if (ch == '\n')
            {
                /*
                 * Newline means "this is the end, start again" as far as formatting goes.
                 * So we just grab the string from the last starting point to here, and
                 * do *not* append the newline character to the string.
                 */
                l.add(new String(c, start, i - start));
                start = i + 1;
                lastSpace = -1;
                wordPixels = 0;
                // After a newline every later line uses restWidth.
                lineWidth = restWidth;
                i = start;
            }
            else if (wordPixels >= lineWidth)
            {
                /*
                 * Adding a word would put us over the edge of the 'virtual page', so it's
                 * time to append the string we currently have and start a new line.
                 *
                 * If it's impossible to fit even one word on a line, we start chopping 
                 * individual characters until it fits.
                 */
                if (lastSpace == -1)
                {
                    // With no space on this line, the word breaks before this character, which
                    // starts the next line; a first character wider than the line stays alone.
                    if (i > start)
                    {
                        l.add(new String(c, start, i - start));
                        start = i;
                        wordPixels = font.charWidth(ch);
                    }
                }
                else
                {
                    /*
                     * It's possible to fit part or more of the current word onto the line,
                     * so we grab the current contents, and *not* the current word.
                     */
                    l.add(new String(c, start, lastSpace - start));
                    // Keep only the pixels after the space, since they now begin the new line.
                    // With 5-pixel characters and width 20, "ab cd" reaches 20 at 'c' and emits
                    // "ab"; 20 - 15 leaves 5 for "c".
                    wordPixels -= lastSpaceWidth;
                    // The space itself goes to neither line.
                    start = lastSpace + 1;
                    lastSpace = -1;
                }

                /*
                 * We've split off at least one word, so reset the line width to the
                 * width for all non-first lines.
                 */
                lineWidth = restWidth;
            }
            else if (ch == ' ' || ch == '\t')
            {
                // It's a space, which might constitute a split point.
                lastSpace = i;
                // This is the width up to and including the space, and it is subtracted when the
                // line breaks here.
                lastSpaceWidth = wordPixels;
            }
        }

        // Add whatever is left over.
        l.add(new String(c, start, c.length - start));
    }
}
