package jp.co.ixnonia.endosnipe.arrowvision;

import jp.co.ixnonia.endosnipe.arrowvision.util.ColorManager;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The plug-in's activator.
 */
public class ArrowVisionPlugin extends AbstractUIPlugin
{
    /** The shared instance. */
    private static ArrowVisionPlugin plugin;

    /**
     * {@inheritDoc}
     */
    @Override
    public void start(final BundleContext context)
        throws Exception
    {
        super.start(context);
        plugin = this;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void stop(final BundleContext context)
        throws Exception
    {
        ColorManager.disposeAll();
        plugin = null;
        super.stop(context);
    }

    /**
     * @return the shared instance, or null when the plug-in is not started
     */
    public static ArrowVisionPlugin getDefault()
    {
        return plugin;
    }
}
