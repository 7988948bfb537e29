package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer;

import java.util.HashMap;
import java.util.Map;

/**
 * The renderers of the chart, by the kind of record they draw.
 */
public class RendererRegistry
{
    private final Map<String, Object> renderers = new HashMap<String, Object>();

    /**
     * @param kind the kind
     * @param renderer its renderer
     */
    public void register(final String kind, final Object renderer)
    {
        this.renderers.put(kind, renderer);
    }

    /**
     * @param kind the kind
     * @return its renderer
     * @throws NullRendererException when the kind has none
     */
    public Object find(final String kind) throws NullRendererException
    {
        final Object renderer = this.renderers.get(kind);
        if (renderer == null)
        {
            throw new NullRendererException(kind);
        }
        return renderer;
    }
}
