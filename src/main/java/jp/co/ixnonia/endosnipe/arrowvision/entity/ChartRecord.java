package jp.co.ixnonia.endosnipe.arrowvision.entity;

import java.util.List;

/**
 * A record of a loaded log: a node, an action (span) or a message (interval).
 * The category is the record's kind ("call", "return", "read", "node", ...).
 */
public abstract class ChartRecord
{
    private final CodeLocation location;

    private final String name;

    private final String category;

    private final String label;

    /**
     * @param location where the record stands in its log, or null
     * @param name the record's name (the log ID)
     * @param category the record's kind
     * @param label the log file the record comes from
     */
    protected ChartRecord(final CodeLocation location, final String name, final String category,
            final String label)
    {
        this.location = location;
        this.name = name;
        this.category = category;
        this.label = label;
    }

    /** @return where the record stands in its log, or null */
    public CodeLocation getLocation()
    {
        return this.location;
    }

    /** @return the record's name */
    public String getName()
    {
        return this.name;
    }

    /** @return the record's kind */
    public String getCategory()
    {
        return this.category;
    }

    /** @return the log file the record comes from */
    public String getLabel()
    {
        return this.label;
    }

    /** @return the record's log text, lines ending in CRLF */
    public String getDescription()
    {
        if (this.location == null)
        {
            return this.name;
        }
        return this.location.getText();
    }

    /** @return the Java method the record was logged in, or null */
    public String getMethodName()
    {
        if (this.location == null)
        {
            return null;
        }
        return this.location.getMethodName();
    }

    /** @return the fields of the record's log line, or null */
    public List<String> getArguments()
    {
        if (this.location == null)
        {
            return null;
        }
        return this.location.getBaseInfo();
    }
}
