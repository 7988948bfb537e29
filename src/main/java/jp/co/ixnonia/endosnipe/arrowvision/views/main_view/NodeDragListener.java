/*
 * Drags a node label sideways and reorders the node list once the dragged node passes a neighbour.
 * mouseDown picks the node under the pointer and records where the drag started, the node's slot x
 * and its list index. mouseMove moves the node, swaps it with the next or previous node when it
 * crosses that node's x, and tells the view the order changed. mouseUp ends the drag and refits
 * the bounds. The list passed in at construction is edited in place.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * ノード列のドラッグによる位置変更とノード順変更を処理するリスナ。
 */
public final class NodeDragListener implements MouseListener, MouseMoveListener
{
    private final NodeLabelCanvas          canvas;

    private final NodeView                 view;

    private final MainCanvas               nodeCanvas;

    private final List                     elements;

    /**
     * Null whenever no drag is active, and mouseMove does nothing while it is null.
     */
    private NamedEntity draggedElement;

    /**
     * Pointer x that the drag offset is measured from; each swap shifts it by the distance between
     * the two slots so the offset stays relative to the new slot.
     */
    private int                            dragStartX;

    /**
     * The dragged node's x for its current slot.
     */
    private int                            slotX;

    /**
     * Position of the dragged node in elements, kept in step with every swap.
     */
    private int                            index;

    public NodeDragListener(NodeLabelCanvas canvas, NodeView view,
            MainCanvas nodeCanvas, List elements)
    {
        this.canvas = canvas;
        this.view = view;
        this.nodeCanvas = nodeCanvas;
        this.elements = elements;
    }

    public final void mouseDoubleClick(final MouseEvent e)
    {
    }

    public final void mouseDown(final MouseEvent e)
    {
        // Null when the press hits no label, which leaves the listener idle until the next press.
        draggedElement = this.canvas.findElementAt(e.x, e.y);
        if (draggedElement == null)
        {
            return;
        }
        dragStartX = e.x;
        slotX = this.nodeCanvas.getElementX(draggedElement);
        index = elements.indexOf(draggedElement);
    }

    public final void mouseUp(final MouseEvent e)
    {
        draggedElement = null;
        this.nodeCanvas.fitBoundsToRuler();
    }

    public final void mouseMove(final MouseEvent e)
    {
        if (draggedElement == null)
        {
            return;
        }
        // The sign of this offset decides which neighbour is checked for a swap.
        int deltaX = e.x - dragStartX;
        int newX = slotX + deltaX;

        // Stops the node at 125, the x that layoutNodes gives the first slot.
        if (newX < 125)
        {
            newX = 125;
        }
        this.nodeCanvas.setElementX(draggedElement, newX);

        // Swap to the right. Example: slotX is 125, the next node is at 275, and the pointer has
        // moved 160, so newX is 285. The next node moves to 125, slotX becomes 275 and dragStartX
        // grows by 150, so the following move sees deltaX of about 10.
        if (deltaX > 0 && elements.size() - 1 != index)
        {
            NamedEntity nextElement = (NamedEntity)elements.get(index + 1);
            int nextX = this.nodeCanvas.getElementX(nextElement);
            if (nextX <= newX)
            {
                dragStartX += nextX - slotX;
                this.nodeCanvas.setElementX(nextElement, slotX);
                elements.remove(index);
                elements.add(index + 1, draggedElement);

                slotX = nextX;
                index++;

                view.notifyNodeOrderChanged();
            }
        }

        // Mirror of the right swap, for a drag to the left past the previous node.
        if (deltaX < 0 && index != 0)
        {
            NamedEntity prevElement = (NamedEntity)elements.get(index - 1);
            int prevX = this.nodeCanvas.getElementX(prevElement);
            if (prevX >= newX)
            {
                dragStartX += prevX - slotX;
                this.nodeCanvas.setElementX(prevElement, slotX);
                elements.remove(index);
                elements.add(index - 1, draggedElement);

                slotX = prevX;
                index--;

                view.notifyNodeOrderChanged();
            }
        }

        // Bounds are refitted during the drag only for moves to the right; mouseUp refits after
        // every drag.
        if (deltaX > 0)
        {
            this.nodeCanvas.fitBoundsToRuler();
        }

        canvas.redraw();
        view.redrawCanvas();
    }

}
