package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer;

import jp.co.ixnonia.endosnipe.arrowvision.SpanItem;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.MainCanvas;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.PaintContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Draws one kind of action: its icon on a box in the thread's colour, with its caption, on its
 * node's lane at its time (or its position in spaced mode).
 */
public class ImageNodeRenderer
{
    /** Half the side of an action's box. */
    private static final int HALF = 8;

    private final String name;

    private final ImageDescriptor descriptor;

    private final String caption;

    private final Color highlightColor;

    private Image image;

    /**
     * @param name the kind the renderer draws
     * @param descriptor the kind's icon
     * @param caption the caption written beside the icon
     * @param highlightColor the colour that highlights a selected action
     */
    public ImageNodeRenderer(final String name, final ImageDescriptor descriptor,
            final String caption, final Color highlightColor)
    {
        this.name = name;
        this.descriptor = descriptor;
        this.caption = caption;
        this.highlightColor = highlightColor;
    }

    /** @return the kind the renderer draws */
    public String getName()
    {
        return this.name;
    }

    /**
     * The action's centre on the chart.
     */
    private static Point center(final SpanItem item, final MainCanvas canvas)
    {
        final long time = canvas.isSpacedMode() ? item.getPosition() : item.getEntityTime();
        return new Point(canvas.getElementX(item.getEntity()), canvas.timeToY(time));
    }

    /**
     * Draws an action.
     *
     * @param item the action
     * @param canvas the chart
     * @param context where to draw
     * @param selected whether the action is selected
     * @param tagColor its thread's colour
     * @return the right edge of what was drawn
     */
    public int drawImageNode(final SpanItem item, final MainCanvas canvas,
            final PaintContext context, final boolean selected, final Color tagColor)
    {
        final Point location = canvas.getLocation();
        final Point c = center(item, canvas);
        final int x = c.x + location.x;
        final int y = c.y + location.y + context.offset;
        final GC gc = context.gc;
        if (selected)
        {
            gc.setBackground(this.highlightColor);
            gc.fillRectangle(x - HALF - 3, y - HALF - 3, 2 * HALF + 6, 2 * HALF + 6);
        }
        gc.setBackground((tagColor == null)
                ? canvas.getDisplay().getSystemColor(SWT.COLOR_GRAY) : tagColor);
        gc.fillRectangle(x - HALF, y - HALF, 2 * HALF, 2 * HALF);
        if (this.image == null)
        {
            this.image = this.descriptor.createImage(canvas.getDisplay());
        }
        gc.drawImage(this.image, x - HALF, y - HALF);
        gc.setForeground(canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        gc.drawRectangle(x - HALF, y - HALF, 2 * HALF, 2 * HALF);
        gc.drawString(this.caption, x + HALF + 3, y - gc.getFontMetrics().getHeight() / 2, true);
        return x + HALF + 3 + gc.stringExtent(this.caption).x;
    }

    /**
     * @param item the action
     * @param canvas the chart
     * @param x x on the chart
     * @param y y on the chart
     * @param selected whether the action is selected; a selected action takes its highlight too
     * @return whether the point is on the action
     */
    public boolean hitTest(final SpanItem item, final MainCanvas canvas, final int x, final int y,
            final boolean selected)
    {
        final Point c = center(item, canvas);
        final int half = selected ? HALF + 3 : HALF;
        return Math.abs(x - c.x) <= half && Math.abs(y - c.y) <= half;
    }
}
