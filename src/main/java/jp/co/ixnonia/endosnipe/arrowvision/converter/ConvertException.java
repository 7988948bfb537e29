package jp.co.ixnonia.endosnipe.arrowvision.converter;

/**
 * An input that cannot be converted or loaded; the message says why.
 */
public class ConvertException extends Exception
{
    private static final long serialVersionUID = 1L;

    /**
     * @param cause the cause
     */
    public ConvertException(final Throwable cause)
    {
        super(cause);
    }

    /**
     * @param message the reason
     * @param cause the cause, or null
     */
    public ConvertException(final String message, final Throwable cause)
    {
        super(message, cause);
    }
}
