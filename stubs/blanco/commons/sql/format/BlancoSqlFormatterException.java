/*
 * Stand-in for the blanco SQL formatter library, which no registry serves.
 */
package blanco.commons.sql.format;

/**
 * SQL text that cannot be formatted.
 */
public class BlancoSqlFormatterException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the reason
     */
    public BlancoSqlFormatterException(final String message)
    {
        super(message);
    }
}
