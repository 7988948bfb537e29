package jp.co.ixnonia.endosnipe.common.util;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;

/**
 * The logs' timestamp format, <code>yyyy/MM/dd HH:mm:ss.SSS</code> in local time.
 */
public final class NormalDateFormatter
{
    private static final DateTimeFormatter FORMAT =
            DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss.SSS");

    private NormalDateFormatter()
    {
    }

    /**
     * @param text a timestamp
     * @return its time
     * @throws java.text.ParseException when the text is no timestamp
     */
    public static Date parse(final String text) throws java.text.ParseException
    {
        try
        {
            return Date.from(LocalDateTime.parse(text.trim(), FORMAT)
                    .atZone(ZoneId.systemDefault()).toInstant());
        }
        catch (final DateTimeParseException ex)
        {
            throw new java.text.ParseException(ex.getMessage(), ex.getErrorIndex());
        }
    }

    /**
     * @param time a time in milliseconds
     * @return its timestamp
     */
    public static String format(final long time)
    {
        return FORMAT.format(Instant.ofEpochMilli(time).atZone(ZoneId.systemDefault()));
    }
}
