package jp.co.ixnonia.endosnipe.data.dao;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.data.db.ConnectionManager;
import jp.co.ixnonia.endosnipe.data.entity.JavelinLog;

/**
 * Reads the stored logs' table (JAVELIN_LOG, see /javelin_log.sql).
 */
public final class JavelinLogDao
{
    private static final String COLUMNS = "SELECT LOG_ID, LOG_FILE_NAME, START_TIME, END_TIME,"
            + " CALLEE_CLASS, CALLEE_NAME, ELAPSED_TIME, THREAD_NAME FROM JAVELIN_LOG";

    private JavelinLogDao()
    {
    }

    /**
     * @param database the database
     * @param logFileName a log's file name
     * @return the log, or null
     * @throws SQLException when the database cannot be read
     */
    public static JavelinLog selectByLogFileName(final String database, final String logFileName)
        throws SQLException
    {
        final List<JavelinLog> list =
                select(database, COLUMNS + " WHERE LOG_FILE_NAME = ?", logFileName);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * @param database the database
     * @param logId a log's id
     * @return the log's text, or null
     * @throws SQLException when the database cannot be read
     */
    public static InputStream selectJavelinLogByLogId(final String database, final long logId)
        throws SQLException
    {
        try (Connection connection = ConnectionManager.getInstance().getConnection(database);
                PreparedStatement statement =
                        connection.prepareStatement("SELECT JAVELIN_LOG FROM JAVELIN_LOG WHERE LOG_ID = ?"))
        {
            statement.setLong(1, logId);
            try (ResultSet result = statement.executeQuery())
            {
                if (!result.next())
                {
                    return null;
                }
                return new ByteArrayInputStream(result.getBytes(1));
            }
        }
    }

    /**
     * @param database the database
     * @param start the earliest start time, or null
     * @param end the latest end time, or null
     * @return the logs within the term, by start time
     * @throws SQLException when the database cannot be read
     */
    public static List<JavelinLog> selectByTerm(final String database, final Timestamp start,
            final Timestamp end)
        throws SQLException
    {
        final List<Object> params = new ArrayList<Object>();
        final StringBuilder sql = new StringBuilder(COLUMNS).append(" WHERE 1 = 1");
        if (start != null)
        {
            sql.append(" AND START_TIME >= ?");
            params.add(start);
        }
        if (end != null)
        {
            sql.append(" AND END_TIME <= ?");
            params.add(end);
        }
        return select(database, sql.append(" ORDER BY START_TIME").toString(), params.toArray());
    }

    /**
     * @param database the database
     * @return every log, by start time
     * @throws SQLException when the database cannot be read
     */
    public static List<JavelinLog> selectAll(final String database) throws SQLException
    {
        return select(database, COLUMNS + " ORDER BY START_TIME");
    }

    /**
     * @param database the database
     * @return the earliest start time and the latest end time; both null when no log is stored
     * @throws SQLException when the database cannot be read
     */
    public static Timestamp[] getLogTerm(final String database) throws SQLException
    {
        try (Connection connection = ConnectionManager.getInstance().getConnection(database);
                PreparedStatement statement = connection.prepareStatement(
                        "SELECT MIN(START_TIME), MAX(END_TIME) FROM JAVELIN_LOG");
                ResultSet result = statement.executeQuery())
        {
            result.next();
            return new Timestamp[] {result.getTimestamp(1), result.getTimestamp(2)};
        }
    }

    private static List<JavelinLog> select(final String database, final String sql,
            final Object... params)
        throws SQLException
    {
        final List<JavelinLog> list = new ArrayList<JavelinLog>();
        try (Connection connection = ConnectionManager.getInstance().getConnection(database);
                PreparedStatement statement = connection.prepareStatement(sql))
        {
            for (int index = 0; index < params.length; index++)
            {
                statement.setObject(index + 1, params[index]);
            }
            try (ResultSet result = statement.executeQuery())
            {
                while (result.next())
                {
                    final JavelinLog log = new JavelinLog();
                    log.logId = result.getLong(1);
                    log.logFileName = result.getString(2);
                    log.startTime = result.getTimestamp(3);
                    log.endTime = result.getTimestamp(4);
                    log.calleeClass = result.getString(5);
                    log.calleeName = result.getString(6);
                    log.elapsedTime = result.getLong(7);
                    log.threadName = result.getString(8);
                    list.add(log);
                }
            }
        }
        return list;
    }
}
