package jp.co.ixnonia.endosnipe.javelin.parser;

/**
 * A trace log that cannot be read as one.
 */
public class ParseException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param message the reason
     * @param cause the cause
     */
    public ParseException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
