package jp.co.ixnonia.endosnipe.data.preference;

import java.io.File;

import jp.co.ixnonia.endosnipe.data.db.ConnectionManager;

/**
 * Prepares the database directory.
 */
public final class DBPreferenceUtil
{
    private DBPreferenceUtil()
    {
    }

    /**
     * Creates the connection manager's database directory if it does not exist.
     */
    public static void initDb()
    {
        new File(ConnectionManager.getInstance().getBaseDir()).mkdirs();
    }
}
