package jp.co.ixnonia.endosnipe.arrowvision.entity;

import java.util.List;
import java.util.Map;

/**
 * Where a record stands in its log: the file, the lines, and what the lines hold.
 */
public class CodeLocation
{
    private final String path;

    private final int startLine;

    private final int endLine;

    private final List<String> baseInfo;

    private final Map<String, String> detailMap;

    /**
     * @param path the log file
     * @param startLine the record's first line
     * @param endLine the record's last line
     * @param baseInfo the fields of the record's base line
     * @param detailMap the record's detail lines
     */
    public CodeLocation(final String path, final int startLine, final int endLine,
            final List<String> baseInfo, final Map<String, String> detailMap)
    {
        this.path = path;
        this.startLine = startLine;
        this.endLine = endLine;
        this.baseInfo = baseInfo;
        this.detailMap = detailMap;
    }

    /** @return the log file */
    public String getFile()
    {
        return this.path;
    }

    /** @return the record's first line */
    public int getLine()
    {
        return this.startLine;
    }

    /** @return the fields of the record's base line */
    public List<String> getBaseInfo()
    {
        return this.baseInfo;
    }

    /**
     * @return the Java method of a trace log record: field 4 of Call, Return, Read and Write,
     *         field 6 of Throw and Catch; null for other records
     */
    public String getMethodName()
    {
        final String type = this.baseInfo.get(0).trim();
        if ("Call".equals(type) || "Return".equals(type) || "Read".equals(type)
                || "Write".equals(type))
        {
            return this.baseInfo.get(4).trim();
        }
        if ("Throw".equals(type) || "Catch".equals(type))
        {
            return this.baseInfo.get(6).trim();
        }
        return null;
    }

    /**
     * @return the record's text: the base line, then its detail lines, each ending in CRLF
     */
    public String getText()
    {
        final StringBuilder builder = new StringBuilder();
        for (int index = 0; index < this.baseInfo.size(); index++)
        {
            if (index > 0)
            {
                builder.append(',');
            }
            builder.append(quote(this.baseInfo.get(index)));
        }
        builder.append("\r\n");
        for (final Map.Entry<String, String> entry : this.detailMap.entrySet())
        {
            builder.append("    ").append(entry.getKey()).append('=').append(entry.getValue())
                    .append("\r\n");
        }
        return builder.toString();
    }

    private static String quote(final String field)
    {
        if (field.indexOf(',') < 0 && field.indexOf('"') < 0 && field.indexOf('\n') < 0
                && field.indexOf('\r') < 0)
        {
            return field;
        }
        return '"' + field.replace("\"", "\"\"") + '"';
    }
}
