package jp.co.ixnonia.endosnipe.common.parser;

import java.io.IOException;
import java.io.InputStream;

/**
 * A trace log: its name and where its text is read from.
 */
public abstract class JavelinLogAccessor
{
    private String fileName;

    /** @param fileName the log's name */
    public void setFileName(final String fileName)
    {
        this.fileName = fileName;
    }

    /** @return the log's name */
    public String getFileName()
    {
        return this.fileName;
    }

    /**
     * @return the log's text
     * @throws IOException when it cannot be read
     */
    public abstract InputStream getInputStream() throws IOException;
}
