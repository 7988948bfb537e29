/*
 * Supplies one shared PluginProvider instance whose two overrides give the base class the plugin's
 * fully qualified class name as a string and the class loader that loaded this provider class.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import jp.co.ixnonia.endosnipe.common.logger.AbstractPluginProvider;
import jp.co.ixnonia.endosnipe.common.logger.PluginProvider;

/**
 * ArrowVisionPluginProviderのクラスです。
 */
public class ArrowVisionPluginProvider extends AbstractPluginProvider
{
    /** Provider */
    public static final PluginProvider PROVIDER = new ArrowVisionPluginProvider();

    /**
     * {@inheritDoc}
     */
    protected String getClassName()
    {
        return "jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPlugin";
    }

    /**
     * {@inheritDoc}
     */
    protected ClassLoader getClassLoader()
    {
        return ArrowVisionPluginProvider.class.getClassLoader();
    }
}
