package jp.co.ixnonia.endosnipe.arrowvision.entity;

import java.io.File;

/**
 * A file to load and the name it is loaded under.
 */
public class LogFileEntry
{
    private final File file;

    private final String path;

    /**
     * @param file the file
     * @param path the name it is loaded under
     */
    public LogFileEntry(final File file, final String path)
    {
        this.file = file;
        this.path = path;
    }

    /** @return the file */
    public File getFile()
    {
        return this.file;
    }

    /** @return the name it is loaded under */
    public String getPath()
    {
        return this.path;
    }
}
