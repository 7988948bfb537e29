package jp.co.ixnonia.endosnipe.common.logger;

import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * A plug-in provider that finds its bundle through the plug-in class it names.
 */
public abstract class AbstractPluginProvider implements PluginProvider
{
    /**
     * @return the fully qualified name of the plug-in class
     */
    protected abstract String getClassName();

    /**
     * @return the class loader that loads the plug-in class
     */
    protected abstract ClassLoader getClassLoader();

    /**
     * {@inheritDoc}
     */
    public Bundle getBundle()
    {
        try
        {
            return FrameworkUtil.getBundle(getClassLoader().loadClass(getClassName()));
        }
        catch (final ClassNotFoundException ex)
        {
            return null;
        }
    }
}
