package jp.co.ixnonia.endosnipe.data.preference;

/**
 * A database of the database directory.
 */
public class DatabaseItem
{
    private final String databaseName;

    /**
     * @param databaseName the database's name
     */
    public DatabaseItem(final String databaseName)
    {
        this.databaseName = databaseName;
    }

    /** @return the database's name */
    public String getDatabaseName()
    {
        return this.databaseName;
    }
}
