package jp.co.ixnonia.endosnipe.arrowvision.converter.oracle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.ixnonia.endosnipe.arrowvision.converter.ConvertException;
import jp.co.ixnonia.endosnipe.common.util.NormalDateFormatter;

/**
 * Converts an Oracle SQL trace file (.trc, the raw trace that tkprof reads) into a trace log
 * (.jvn). It reads <code>*** yyyy-MM-dd HH:mm:ss.SSS</code> timestamp lines,
 * <code>PARSING IN CURSOR #n ...</code> followed by the SQL text up to <code>END OF STMT</code>,
 * and <code>EXEC #n:...,e=..,...,tim=..</code> and <code>FETCH #n:...</code> lines; other lines
 * are skipped. The first <code>tim=</code> after a timestamp line is taken to be that time.
 * Each EXEC of a cursor becomes a call from the client to the database with the cursor's SQL as
 * its method, starting <code>e</code> microseconds before its <code>tim</code>, and a return at
 * the <code>tim</code> of the last EXEC or FETCH of that execution.
 */
public class TkProfConverter
{
    /** The database's node. */
    private static final String DATABASE = "jdbc:oracle";

    /** The traced session's thread. */
    private static final String THREAD = "oracle";

    private static final Pattern TIMESTAMP = Pattern.compile("^\\*\\*\\* \\d{4}-\\d\\d-\\d\\d ");

    private static final Pattern CURSOR = Pattern.compile("^PARSING IN CURSOR #(\\d+) ");

    private static final Pattern CALL = Pattern.compile("^(EXEC|FETCH) #(\\d+):.*\\be=(\\d+),");

    private static final Pattern TIM = Pattern.compile("\\btim=(\\d+)");

    /**
     * @param fileName a file name
     * @return whether the file is an Oracle trace (.trc)
     */
    public boolean canConvert(final String fileName)
    {
        return fileName.endsWith(".trc");
    }

    /**
     * Converts a trace.
     *
     * @param input the trace
     * @param output where the trace log is written
     * @throws IOException when the trace cannot be read or the log written
     * @throws ConvertException when the trace holds a call before any timestamp line, or an
     *             unreadable timestamp
     */
    public void convert(final InputStream input, final OutputStream output)
        throws IOException, ConvertException
    {
        final BufferedReader reader =
                new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
        final PrintWriter writer =
                new PrintWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
        final Map<String, String> sqlByCursor = new HashMap<String, String>();
        final Map<String, long[]> openCalls = new HashMap<String, long[]>();
        Long wallTime = null;
        Long baseTim = null;
        int executions = 0;
        int lineNumber = 0;
        String line;
        while ((line = reader.readLine()) != null)
        {
            lineNumber++;
            final Matcher cursor = CURSOR.matcher(line);
            final Matcher call = CALL.matcher(line);
            final Matcher tim = TIM.matcher(line);
            if (wallTime != null && baseTim == null && tim.find())
            {
                baseTim = Long.valueOf(tim.group(1));
                tim.reset();
            }
            if (TIMESTAMP.matcher(line).find())
            {
                wallTime = Long.valueOf(parseTimestamp(line, lineNumber));
                baseTim = null;
            }
            else if (cursor.find())
            {
                final StringBuilder sql = new StringBuilder();
                while ((line = reader.readLine()) != null && !line.startsWith("END OF STMT"))
                {
                    lineNumber++;
                    sql.append(sql.length() == 0 ? "" : " ").append(line.trim());
                }
                lineNumber++;
                finish(writer, cursor.group(1), sqlByCursor, openCalls);
                sqlByCursor.put(cursor.group(1), sql.toString());
            }
            else if (call.find() && tim.find() && sqlByCursor.containsKey(call.group(2)))
            {
                if (wallTime == null)
                {
                    throw new ConvertException("line " + lineNumber + ": no *** timestamp before "
                            + line, null);
                }
                final long end = wallTime.longValue()
                        + (Long.parseLong(tim.group(1)) - baseTim.longValue()) / 1000;
                final String number = call.group(2);
                if ("EXEC".equals(call.group(1)))
                {
                    finish(writer, number, sqlByCursor, openCalls);
                    executions++;
                    final long start = end - Long.parseLong(call.group(3)) / 1000;
                    openCalls.put(number, new long[] {start, end, executions});
                }
                else if (openCalls.containsKey(number))
                {
                    openCalls.get(number)[1] = end;
                }
            }
        }
        for (final String number : sqlByCursor.keySet())
        {
            finish(writer, number, sqlByCursor, openCalls);
        }
        writer.flush();
    }

    private static long parseTimestamp(final String line, final int lineNumber)
        throws ConvertException
    {
        try
        {
            final String text = line.substring(4).trim();
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
                    .parse(text.substring(0, Math.min(23, text.length()))).getTime();
        }
        catch (final ParseException ex)
        {
            throw new ConvertException("line " + lineNumber + ": " + ex.getMessage(), ex);
        }
    }

    /**
     * Writes the call and return of a cursor's open execution, if it has one.
     */
    private static void finish(final PrintWriter writer, final String number,
            final Map<String, String> sqlByCursor, final Map<String, long[]> openCalls)
    {
        final long[] call = openCalls.remove(number);
        if (call == null)
        {
            return;
        }
        final String sql = '"' + sqlByCursor.get(number).replace("\"", "\"\"") + '"';
        final String logId = String.valueOf(call[2]);
        writer.println("Call  ," + NormalDateFormatter.format(call[0]) + "," + THREAD + ","
                + DATABASE + "," + sql + ",,Client,execute,," + logId);
        writer.println("Return," + NormalDateFormatter.format(call[1]) + "," + THREAD + ","
                + DATABASE + "," + sql + ",,Client,execute,," + logId);
    }
}
