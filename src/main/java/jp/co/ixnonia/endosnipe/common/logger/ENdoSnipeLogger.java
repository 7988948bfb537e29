package jp.co.ixnonia.endosnipe.common.logger;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.Bundle;

/**
 * Writes errors and warnings to the log of a plug-in (shown on the console with -consoleLog).
 * Outside OSGi the messages go to the standard error stream.
 */
public final class ENdoSnipeLogger
{
    private final Class<?> owner;

    private final PluginProvider provider;

    private ENdoSnipeLogger(final Class<?> owner, final PluginProvider provider)
    {
        this.owner = owner;
        this.provider = provider;
    }

    /**
     * Returns a logger for a class of a plug-in.
     *
     * @param owner the class that logs
     * @param provider the plug-in the class belongs to
     * @return the logger
     */
    public static ENdoSnipeLogger getLogger(final Class<?> owner, final PluginProvider provider)
    {
        return new ENdoSnipeLogger(owner, provider);
    }

    /**
     * @param message the error message
     */
    public void error(final String message)
    {
        log(IStatus.ERROR, message, null);
    }

    /**
     * @param message the error message
     * @param cause the cause
     */
    public void error(final String message, final Throwable cause)
    {
        log(IStatus.ERROR, message, cause);
    }

    /**
     * @param cause the error
     */
    public void error(final Throwable cause)
    {
        log(IStatus.ERROR, cause.getMessage(), cause);
    }

    /**
     * @param message the warning
     */
    public void warn(final String message)
    {
        log(IStatus.WARNING, message, null);
    }

    private void log(final int severity, final String message, final Throwable cause)
    {
        final String text = this.owner.getName() + ": " + message;
        final Bundle bundle = this.provider.getBundle();
        if (bundle == null)
        {
            System.err.println(text);
            if (cause != null)
            {
                cause.printStackTrace();
            }
            return;
        }
        Platform.getLog(bundle).log(new Status(severity, bundle.getSymbolicName(), text, cause));
    }
}
