package jp.co.ixnonia.endosnipe.data.util;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.ixnonia.endosnipe.data.preference.DatabaseItem;

/**
 * Where the databases are: the system property <code>arrowvision.database.dir</code>, by default
 * <code>~/.arrowvision/database</code>.
 */
public final class DataAccessorConfigUtil
{
    /** The system property that names the database directory. */
    public static final String DATABASE_DIR_PROPERTY = "arrowvision.database.dir";

    /** A database file's suffix. */
    private static final String SUFFIX = ".mv.db";

    private DataAccessorConfigUtil()
    {
    }

    /** @return the database directory */
    public static String getDatabaseDirectory()
    {
        return System.getProperty(DATABASE_DIR_PROPERTY,
                new File(System.getProperty("user.home"), ".arrowvision/database").getPath());
    }

    /** @return the databases of the database directory, by name */
    public static List<DatabaseItem> getDatabaseList()
    {
        final List<DatabaseItem> list = new ArrayList<DatabaseItem>();
        final String[] names = new File(getDatabaseDirectory()).list();
        if (names == null)
        {
            return list;
        }
        Arrays.sort(names);
        for (final String name : names)
        {
            if (name.endsWith(SUFFIX))
            {
                list.add(new DatabaseItem(name.substring(0, name.length() - SUFFIX.length())));
            }
        }
        return list;
    }
}
