/*
 * Passes each mouse-move y to the main canvas's showTimeAt without checking button or drag state.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * マウス移動時の縦位置をキャンバスに通知するリスナ。
 */
public final class VerticalDragListener implements MouseMoveListener
{
    private final MainCanvas canvas;

    public VerticalDragListener(MainCanvas canvas)
    {
        this.canvas = canvas;
    }

    public final void mouseMove(final MouseEvent e)
    {
        canvas.showTimeAt(e.y);
    }

}
