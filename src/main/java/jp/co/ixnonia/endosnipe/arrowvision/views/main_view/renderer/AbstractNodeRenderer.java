package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer;

import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.MainCanvas;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.NodeLabelCanvas;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.PaintContext;

import org.eclipse.jface.resource.ImageDescriptor;

/**
 * Draws one kind of node: its lane on the chart and its label above the chart.
 */
public abstract class AbstractNodeRenderer
{
    private final String name;

    /** The kind's description. */
    protected final String description;

    /** The kind's image. */
    protected final ImageDescriptor descriptor;

    /**
     * @param name the kind the renderer draws
     * @param description the kind's description
     * @param descriptor the kind's image
     */
    protected AbstractNodeRenderer(final String name, final String description,
            final ImageDescriptor descriptor)
    {
        this.name = name;
        this.description = description;
        this.descriptor = descriptor;
    }

    /** @return the kind the renderer draws */
    public String getName()
    {
        return this.name;
    }

    /**
     * Draws a node's lane on the chart.
     *
     * @param entity the node
     * @param paintContext where to draw
     * @param canvas the chart
     */
    public abstract void render(NamedEntity entity, PaintContext paintContext, MainCanvas canvas);

    /**
     * Draws a node's label.
     *
     * @param entity the node
     * @param paintContext where to draw
     * @param labelCanvas the label area
     * @param canvas the chart
     * @return the label's height
     */
    public abstract int drawLabel(NamedEntity entity, PaintContext paintContext,
            NodeLabelCanvas labelCanvas, MainCanvas canvas);

    /**
     * @param entity the node
     * @param labelCanvas the label area
     * @param canvas the chart
     * @param posX x in the label area
     * @param posY y in the label area
     * @return whether the point is on the node's label
     */
    public abstract boolean containsPoint(NamedEntity entity, NodeLabelCanvas labelCanvas,
            MainCanvas canvas, int posX, int posY);
}
