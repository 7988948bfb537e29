package jp.co.ixnonia.endosnipe.javelin.parser;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;
import jp.co.ixnonia.endosnipe.common.util.CSVTokenizer;

/**
 * Reads a trace log (.jvn, UTF-8). An entry is a base line of comma-separated fields, followed
 * by detail lines that start with a space or tab and hold <code>key=value</code>. Blank lines
 * are skipped.
 */
public class JavelinParser
{
    private final String path;

    private final JavelinLogAccessor accessor;

    private BufferedReader reader;

    /** The line read ahead, or null. */
    private String nextLine;

    private int lineNumber;

    /**
     * @param path the log file
     */
    public JavelinParser(final String path)
    {
        this.path = path;
        this.accessor = null;
    }

    /**
     * @param accessor the log
     */
    public JavelinParser(final JavelinLogAccessor accessor)
    {
        this.path = accessor.getFileName();
        this.accessor = accessor;
    }

    /**
     * Opens the log.
     *
     * @throws ParseException when it cannot be opened
     */
    public void init() throws ParseException
    {
        try
        {
            final InputStream input = (this.accessor == null) ? new FileInputStream(this.path)
                    : this.accessor.getInputStream();
            if (input == null)
            {
                throw new IOException("no log");
            }
            this.reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
            this.nextLine = this.reader.readLine();
            this.lineNumber = 1;
        }
        catch (final IOException ex)
        {
            throw new ParseException(this.path + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * @return the next entry, or null at the end of the log
     * @throws IOException when the log cannot be read
     */
    public JavelinLogElement nextElement() throws IOException
    {
        while (this.nextLine != null && (this.nextLine.trim().length() == 0 || isDetail(this.nextLine)))
        {
            advance();
        }
        if (this.nextLine == null)
        {
            return null;
        }
        final int startLine = this.lineNumber;
        final List<String> baseInfo = CSVTokenizer.split(this.nextLine);
        int endLine = startLine;
        final Map<String, String> detailMap = new LinkedHashMap<String, String>();
        advance();
        while (this.nextLine != null && isDetail(this.nextLine))
        {
            final String detail = this.nextLine.trim();
            final int mark = detail.indexOf('=');
            if (mark > 0)
            {
                detailMap.put(detail.substring(0, mark), detail.substring(mark + 1));
            }
            endLine = this.lineNumber;
            advance();
        }
        return new JavelinLogElement(startLine, endLine, baseInfo, detailMap);
    }

    private static boolean isDetail(final String line)
    {
        return line.startsWith(" ") || line.startsWith("\t");
    }

    private void advance() throws IOException
    {
        this.nextLine = this.reader.readLine();
        this.lineNumber++;
    }

    /**
     * Closes the log.
     *
     * @throws IOException when it cannot be closed
     */
    public void close() throws IOException
    {
        if (this.reader != null)
        {
            this.reader.close();
        }
    }
}
