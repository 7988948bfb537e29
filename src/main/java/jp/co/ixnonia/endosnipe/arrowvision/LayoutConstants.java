package jp.co.ixnonia.endosnipe.arrowvision;

/**
 * Layout constants of the plug-in's perspective.
 */
public interface LayoutConstants
{
}
