package jp.co.ixnonia.endosnipe.data.db;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Properties;

/**
 * Connects to the embedded H2 databases of one directory; a database is named by its file name
 * there (without ".mv.db").
 */
public final class ConnectionManager
{
    private static final ConnectionManager INSTANCE = new ConnectionManager();

    private String baseDir = ".";

    private ConnectionManager()
    {
    }

    /** @return the shared instance */
    public static ConnectionManager getInstance()
    {
        return INSTANCE;
    }

    /** @param baseDir the directory of the databases */
    public void setBaseDir(final String baseDir)
    {
        this.baseDir = baseDir;
    }

    /** @return the directory of the databases */
    public String getBaseDir()
    {
        return this.baseDir;
    }

    /**
     * Opens an existing database.
     *
     * @param database the database's name
     * @return the connection
     * @throws SQLException when the database does not exist or cannot be opened
     */
    public Connection getConnection(final String database) throws SQLException
    {
        final String url = "jdbc:h2:" + new File(this.baseDir, database).getAbsolutePath()
                + ";IFEXISTS=TRUE";
        return org.h2.Driver.load().connect(url, new Properties());
    }
}
