package jp.co.ixnonia.endosnipe.common.logger;

import org.osgi.framework.Bundle;

/**
 * Tells a logger which plug-in it writes for.
 */
public interface PluginProvider
{
    /**
     * @return the plug-in's bundle, or null when running outside OSGi
     */
    Bundle getBundle();
}
