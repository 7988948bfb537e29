package jp.co.ixnonia.endosnipe.javelin.parser;

import java.util.List;
import java.util.Map;

/**
 * One entry of a trace log: its base line's fields and its detail lines.
 */
public class JavelinLogElement
{
    private final int startLogLine;

    private final int endLogLine;

    private final List<String> baseInfo;

    private final Map<String, String> detailMap;

    /**
     * @param startLogLine the base line's number
     * @param endLogLine the number of the entry's last line
     * @param baseInfo the base line's fields
     * @param detailMap the detail lines, key to value
     */
    public JavelinLogElement(final int startLogLine, final int endLogLine,
            final List<String> baseInfo, final Map<String, String> detailMap)
    {
        this.startLogLine = startLogLine;
        this.endLogLine = endLogLine;
        this.baseInfo = baseInfo;
        this.detailMap = detailMap;
    }

    /** @return the entry's type, the six-character first field ("Call  ", "Return", ...) */
    public String getLogIDType()
    {
        return this.baseInfo.get(0);
    }

    /** @return the base line's number */
    public int getStartLogLine()
    {
        return this.startLogLine;
    }

    /** @return the number of the entry's last line */
    public int getEndLogLine()
    {
        return this.endLogLine;
    }

    /** @return the base line's fields */
    public List<String> getBaseInfo()
    {
        return this.baseInfo;
    }

    /**
     * @param key a detail key
     * @return its value, or null
     */
    public String getDetailInfo(final String key)
    {
        return this.detailMap.get(key);
    }

    /** @return the detail lines, key to value */
    public Map<String, String> getDetailMap()
    {
        return this.detailMap;
    }
}
