/*
 * Stand-in for the blanco SQL formatter library, which no registry serves. Only the members the
 * project calls; the formatting is handed to the served com.github.vertical-blank:sql-formatter.
 */
package blanco.commons.sql.format;

import com.github.vertical_blank.sqlformatter.SqlFormatter;

/**
 * Formats SQL text on several lines.
 */
public class BlancoSqlFormatter
{
    /**
     * @param rule the formatting rule
     */
    public BlancoSqlFormatter(final BlancoSqlRule rule)
    {
    }

    /**
     * @param sql SQL text
     * @return the text formatted, a clause per line
     * @throws BlancoSqlFormatterException when the text cannot be formatted
     */
    public String format(final String sql) throws BlancoSqlFormatterException
    {
        try
        {
            return SqlFormatter.format(sql);
        }
        catch (final RuntimeException ex)
        {
            throw new BlancoSqlFormatterException(ex.getMessage());
        }
    }
}
