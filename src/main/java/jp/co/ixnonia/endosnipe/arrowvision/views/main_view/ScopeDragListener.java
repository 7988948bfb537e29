/*
 * Turns a vertical mouse drag on the time-axis canvas into a scope time range. A press records the
 * start point and its time, and each move while pressed updates the canvas's selection band. The
 * release converts its y to a time, turns range mode off, and hands the two times to MainCtrl in
 * ascending order. dragStart is what tells moves during a drag from plain moves.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.graphics.Point;

/**
 * スコープ設定のためのドラッグ操作用リスナー
 */
public final class ScopeDragListener implements MouseMoveListener, MouseListener
{
    private final MainCanvas scopeCanvas;
    private final MainCtrl mainCtrl;
    private Point dragStart = null;
    private long pressTime;

    /**
     * @param scopeCanvas キャンバス。
     * @param mainCtrl コントローラ。
     */
    public ScopeDragListener(final MainCanvas scopeCanvas, final MainCtrl mainCtrl)
    {
        this.scopeCanvas = scopeCanvas;
        this.mainCtrl = mainCtrl;
    }

    /**
     * {@inheritDoc}
     */
    public final void mouseMove(final MouseEvent e)
    {
        // Outside a drag, moves are ignored.
        if (this.dragStart == null)
        {
            ;
        }
        else
        {
            // The canvas location y is added so this point is in the same coordinates as
            // dragStart.
            final Point evtPt = new Point(e.x, e.y + this.scopeCanvas.getLocation().y);
            this.scopeCanvas.setSelectionRange(this.dragStart, evtPt);
        }
    }

    /**
     * {@inheritDoc}
     */
    public final void mouseDoubleClick(final MouseEvent e)
    {
        // ignore
    }

    /**
     * {@inheritDoc}
     */
    public final void mouseDown(final MouseEvent e)
    {
        // The time comes straight from the event y, while the band's points are shifted by the
        // canvas location.
        this.pressTime = this.scopeCanvas.yToTime(e.y);
        this.dragStart = new Point(e.x, e.y + this.scopeCanvas.getLocation().y);
    }

    /**
     * {@inheritDoc}
     */
    public final void mouseUp(final MouseEvent e)
    {
        final long releaseTime = this.scopeCanvas.yToTime(e.y);

        this.scopeCanvas.setRangeMode(false);

        // Orders the pair so an upward drag also works: press at 500 and release at 200 sends
        // (200, 500). Equal times go through the else branch as (t, t).
        if (this.pressTime < releaseTime)
        {
            this.mainCtrl.setScopeTime(this.pressTime, releaseTime);
        }
        else
        {
            this.mainCtrl.setScopeTime(releaseTime, this.pressTime);
        }

        // Clearing the start ends the drag, so later moves no longer change the band.
        this.dragStart = null;
    }
}
