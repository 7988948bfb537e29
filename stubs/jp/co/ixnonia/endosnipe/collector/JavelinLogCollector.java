/*
 * Stand-in for the log collector, a program outside this project that stores trace logs in
 * the databases the program opens with File > Open from database... It stores given .jvn files
 * into one database of a directory, creating the table from the shipped /javelin_log.sql.
 */
package jp.co.ixnonia.endosnipe.collector;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.List;
import java.util.Properties;
import java.util.Scanner;

import jp.co.ixnonia.endosnipe.common.util.NormalDateFormatter;
import jp.co.ixnonia.endosnipe.javelin.parser.JavelinLogElement;
import jp.co.ixnonia.endosnipe.javelin.parser.JavelinParser;

/**
 * Stores trace logs in a database: <code>JavelinLogCollector &lt;directory&gt; &lt;database&gt;
 * &lt;log.jvn&gt;...</code>. The columns come from each log's first call and its return.
 */
public final class JavelinLogCollector
{
    private JavelinLogCollector()
    {
    }

    /**
     * @param args the database directory, the database's name, then the logs
     * @throws Exception when a log cannot be read or stored
     */
    public static void main(final String[] args) throws Exception
    {
        final String url = "jdbc:h2:" + new File(args[0], args[1]).getAbsolutePath();
        try (Connection connection = org.h2.Driver.load().connect(url, new Properties());
                Scanner schema = new Scanner(
                        JavelinLogCollector.class.getResourceAsStream("/javelin_log.sql"), "UTF-8"))
        {
            try (Statement statement = connection.createStatement())
            {
                statement.execute(schema.useDelimiter("\\A").next());
            }
            for (int index = 2; index < args.length; index++)
            {
                store(connection, new File(args[index]));
            }
        }
    }

    private static void store(final Connection connection, final File file) throws Exception
    {
        List<String> call = null;
        List<String> ret = null;
        final JavelinParser parser = new JavelinParser(file.getPath());
        parser.init();
        try
        {
            JavelinLogElement element;
            while (ret == null && (element = parser.nextElement()) != null)
            {
                final List<String> fields = element.getBaseInfo();
                if (call == null && "Call  ".equals(element.getLogIDType()) && fields.size() == 10)
                {
                    call = fields;
                }
                else if (call != null && "Return".equals(element.getLogIDType())
                        && fields.size() == 10 && fields.get(9).equals(call.get(9))
                        && fields.get(2).equals(call.get(2)))
                {
                    ret = fields;
                }
            }
        }
        finally
        {
            parser.close();
        }
        if (call == null || ret == null)
        {
            throw new IllegalArgumentException(file + ": no call with its return");
        }
        final long start = NormalDateFormatter.parse(call.get(1)).getTime();
        final long end = NormalDateFormatter.parse(ret.get(1)).getTime();
        try (PreparedStatement statement = connection.prepareStatement("INSERT INTO JAVELIN_LOG"
                + " (LOG_FILE_NAME, START_TIME, END_TIME, CALLEE_CLASS, CALLEE_NAME, ELAPSED_TIME,"
                + " THREAD_NAME, JAVELIN_LOG) VALUES (?, ?, ?, ?, ?, ?, ?, ?)"))
        {
            statement.setString(1, file.getName());
            statement.setTimestamp(2, new Timestamp(start));
            statement.setTimestamp(3, new Timestamp(end));
            statement.setString(4, call.get(3).trim());
            statement.setString(5, call.get(4).trim());
            statement.setLong(6, end - start);
            statement.setString(7, call.get(2).trim());
            statement.setBytes(8, Files.readAllBytes(file.toPath()));
            statement.executeUpdate();
        }
    }
}
