package jp.co.ixnonia.endosnipe.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

/**
 * Splits a line of comma-separated fields. A field in double quotes may hold commas, line
 * breaks and quotes; a quote inside it is written twice.
 */
public class CSVTokenizer
{
    private final String text;

    /** Where the next field starts; past the end when every field is read. */
    private int position;

    /**
     * @param text the line
     */
    public CSVTokenizer(final String text)
    {
        this.text = text;
        this.position = 0;
    }

    /**
     * @param text a line
     * @return its fields, without their quotes
     */
    public static List<String> split(final String text)
    {
        final List<String> fields = new ArrayList<String>();
        final CSVTokenizer tokenizer = new CSVTokenizer(text);
        while (tokenizer.hasMoreTokens())
        {
            fields.add(tokenizer.nextToken());
        }
        return fields;
    }

    /** @return whether a field is left */
    public boolean hasMoreTokens()
    {
        return this.position <= this.text.length();
    }

    /**
     * @return the next field, without its quotes
     * @throws NoSuchElementException when every field is read
     */
    public String nextToken()
    {
        if (!hasMoreTokens())
        {
            throw new NoSuchElementException();
        }
        final StringBuilder token = new StringBuilder();
        int index = this.position;
        boolean quoted = false;
        while (index < this.text.length())
        {
            final char c = this.text.charAt(index);
            if (quoted)
            {
                if (c == '"' && index + 1 < this.text.length() && this.text.charAt(index + 1) == '"')
                {
                    token.append('"');
                    index++;
                }
                else if (c == '"')
                {
                    quoted = false;
                }
                else
                {
                    token.append(c);
                }
            }
            else if (c == '"')
            {
                quoted = true;
            }
            else if (c == ',')
            {
                break;
            }
            else
            {
                token.append(c);
            }
            index++;
        }
        this.position = index + 1;
        return token.toString();
    }
}
