package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer;

import jp.co.ixnonia.endosnipe.arrowvision.IntervalItem;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.MainCanvas;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.PaintContext;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

/**
 * Draws one kind of message: an arrow from its start node's lane to its end node's lane, at its
 * times (or its positions in spaced mode). A message to its own node is a loop beside the lane.
 */
public class ArrowRenderer
{
    /** Width of a loop to the node itself. */
    private static final int LOOP = 20;

    /** How near a click must be to the arrow. */
    private static final int TOLERANCE = 4;

    private final String name;

    private final Color fieldColor;

    private final Color secondaryColor;

    private final String shape;

    private final boolean label;

    private final int style;

    /**
     * @param name the kind the renderer draws
     * @param fieldColor the colour of the label
     * @param secondaryColor the colour that marks a selected arrow
     * @param shape the arrow head: "filled" or "open"
     * @param label whether the record's name is written beside the arrow
     * @param style the SWT line style
     */
    public ArrowRenderer(final String name, final Color fieldColor, final Color secondaryColor,
            final String shape, final boolean label, final int style)
    {
        this.name = name;
        this.fieldColor = fieldColor;
        this.secondaryColor = secondaryColor;
        this.shape = shape;
        this.label = label;
        this.style = style;
    }

    /** @return the kind the renderer draws */
    public String getName()
    {
        return this.name;
    }

    /**
     * The arrow's points on the chart: start, then end.
     */
    private static int[] points(final IntervalItem item, final MainCanvas canvas)
    {
        final boolean spaced = canvas.isSpacedMode();
        final int x1 = canvas.getElementX(item.getStartEntity());
        final int x2 = canvas.getElementX(item.getEndEntity());
        final int y1 = canvas.timeToY(spaced ? item.getStartPosition() : item.getStartTime());
        final int y2 = canvas.timeToY(spaced ? item.getEndPosition() : item.getEndTime());
        return new int[] {x1, y1, x2, y2};
    }

    /**
     * Draws a message.
     *
     * @param item the message
     * @param canvas the chart
     * @param context where to draw
     * @param selected whether the message is selected
     * @param tagColor its thread's colour
     * @return the right edge of what was drawn
     */
    public int drawLink(final IntervalItem item, final MainCanvas canvas,
            final PaintContext context, final boolean selected, final Color tagColor)
    {
        final Point location = canvas.getLocation();
        final int[] p = points(item, canvas);
        final int x1 = p[0] + location.x;
        final int x2 = p[2] + location.x;
        final int y1 = p[1] + location.y + context.offset;
        final int y2 = p[3] + location.y + context.offset;
        final int[] line = (x1 == x2)
                ? new int[] {x1, y1, x1 + LOOP, y1, x1 + LOOP, y2 + LOOP / 2, x2, y2 + LOOP / 2}
                : new int[] {x1, y1, x2, y2};
        final GC gc = context.gc;
        final int lineStyle = gc.getLineStyle();
        final int lineWidth = gc.getLineWidth();
        if (selected)
        {
            gc.setLineWidth(5);
            gc.setForeground(this.secondaryColor);
            gc.drawPolyline(line);
        }
        final Color color = (tagColor == null) ? canvas.getDisplay().getSystemColor(SWT.COLOR_BLACK)
                : tagColor;
        gc.setLineWidth(1);
        gc.setLineStyle(this.style);
        gc.setForeground(color);
        gc.drawPolyline(line);
        gc.setLineStyle(SWT.LINE_SOLID);
        drawHead(gc, line, color);
        int right = Math.max(x1, x2) + ((x1 == x2) ? LOOP : 0);
        if (this.label && item.getName() != null)
        {
            gc.setForeground(this.fieldColor);
            final int textX = Math.min(x1, x2) + 4;
            final int textY = Math.min(y1, y2) - gc.getFontMetrics().getHeight() - 1;
            gc.drawString(item.getName(), textX, textY, true);
            right = Math.max(right, textX + gc.stringExtent(item.getName()).x);
        }
        gc.setLineStyle(lineStyle);
        gc.setLineWidth(lineWidth);
        return right;
    }

    private void drawHead(final GC gc, final int[] line, final Color color)
    {
        final int n = line.length;
        final double angle = Math.atan2(line[n - 1] - line[n - 3], line[n - 2] - line[n - 4]);
        final int tipX = line[n - 2];
        final int tipY = line[n - 1];
        final int[] head = new int[] {
            tipX, tipY,
            (int)Math.round(tipX - 8 * Math.cos(angle - 0.4)), (int)Math.round(tipY - 8 * Math.sin(angle - 0.4)),
            (int)Math.round(tipX - 8 * Math.cos(angle + 0.4)), (int)Math.round(tipY - 8 * Math.sin(angle + 0.4))};
        if ("filled".equals(this.shape))
        {
            gc.setBackground(color);
            gc.fillPolygon(head);
        }
        else
        {
            gc.drawPolyline(new int[] {head[2], head[3], tipX, tipY, head[4], head[5]});
        }
    }

    /**
     * @param item the message
     * @param canvas the chart
     * @param x x on the chart
     * @param y y on the chart
     * @return whether the point is on the message's arrow
     */
    public boolean hitTest(final IntervalItem item, final MainCanvas canvas, final int x,
            final int y)
    {
        final int[] p = points(item, canvas);
        if (p[0] == p[2])
        {
            return p[0] - TOLERANCE <= x && x <= p[0] + LOOP + TOLERANCE
                    && Math.min(p[1], p[3]) - TOLERANCE <= y
                    && y <= Math.max(p[1], p[3]) + LOOP / 2 + TOLERANCE;
        }
        final double dx = p[2] - p[0];
        final double dy = p[3] - p[1];
        final double t = Math.max(0, Math.min(1, ((x - p[0]) * dx + (y - p[1]) * dy) / (dx * dx + dy * dy)));
        final double distX = p[0] + t * dx - x;
        final double distY = p[1] + t * dy - y;
        return distX * distX + distY * distY <= TOLERANCE * TOLERANCE;
    }
}
