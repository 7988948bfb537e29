package jp.co.ixnonia.endosnipe.arrowvision.classify;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.widgets.TableItem;

/**
 * A copy of a row of the log table, kept while the table's rows are replaced.
 */
public class LogTableItem
{
    private final String[] texts = new String[6];

    private final Map<String, Object> data = new HashMap<String, Object>();

    /**
     * @param item the row
     */
    public LogTableItem(final TableItem item)
    {
        for (int column = 0; column < this.texts.length; column++)
        {
            this.texts[column] = item.getText(column);
        }
    }

    /**
     * @param key the key
     * @param value the value
     */
    public void setData(final String key, final Object value)
    {
        this.data.put(key, value);
    }

    /**
     * @param key the key
     * @return the value
     */
    public Object getData(final String key)
    {
        return this.data.get(key);
    }

    /** @return column 0 */
    public String getStartTime()
    {
        return this.texts[0];
    }

    /** @return column 1 */
    public String getEndTime()
    {
        return this.texts[1];
    }

    /** @return column 2 */
    public String getCalleeClassName()
    {
        return this.texts[2];
    }

    /** @return column 3 */
    public String getCalleeName()
    {
        return this.texts[3];
    }

    /** @return column 4 */
    public String getDuration()
    {
        return this.texts[4];
    }

    /** @return column 5 */
    public String getThreadName()
    {
        return this.texts[5];
    }
}
