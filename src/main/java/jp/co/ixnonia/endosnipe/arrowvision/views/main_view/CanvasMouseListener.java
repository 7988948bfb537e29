/*
 * Forwards mouse events on the time-axis canvas to MainCanvas. A press selects the element under
 * the pointer, a double click selects it with the flag set to true, and movement reports the hover
 * position. Button releases are ignored.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;

/**
 * 時間軸キャンバス用のマウス処理クラス。
 */
public final class CanvasMouseListener implements MouseListener, MouseMoveListener
{
    private final MainCanvas scopeCanvas;

    /**
     * @param scopeCanvas キャンバス。
     */
    public CanvasMouseListener(final MainCanvas scopeCanvas)
    {
        this.scopeCanvas = scopeCanvas;
    }

    /**
     * 項目ダブルクリック時の処理。
     * @param e マウスイベント。
     */
    public final void mouseDoubleClick(final MouseEvent e)
    {
        final int x = e.x;
        final int y = e.y;
        // The third argument tells a double click (true) from a single press (false). SWT normally
        // delivers mouseDown before mouseDoubleClick, so selectElementAt has already run once with
        // false at the same point.
        this.scopeCanvas.selectElementAt(x, y, true);
    }

    /**
     * 項目クリック時の処理。
     * @param e マウスイベント。
     */
    public final void mouseDown(final MouseEvent e)
    {
        final int x = e.x;
        final int y = e.y;
        this.scopeCanvas.selectElementAt(x, y, false);
    }

    /**
     * ignore
     * 
     * @param e ignore.
     */
    public final void mouseUp(final MouseEvent e)
    {
        ;
    }

    /**
     * {@inheritDoc}
     */
    public final void mouseMove(final MouseEvent e)
    {
        final int x = e.x;
        final int y = e.y;
        this.scopeCanvas.hoverAt(x, y);
    }
}
