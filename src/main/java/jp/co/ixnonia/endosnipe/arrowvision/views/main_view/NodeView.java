/*
 * Shows the main graph canvas inside a zoomable, scrollable panel, with the node label row placed
 * under the zoom text. It registers with MainCtrl for view, selection, filter, reset and
 * spaced-mode events in the constructor and unregisters in dispose. The vertical scroll position
 * is also kept as a time, scrollTime, which is updated whenever the origin changes, so a zoom
 * change can keep the same time or the selected item in view. Selection scrolls to the item and
 * marks it. Filter and reset events reload the elements, refresh, and reset the zoom maximum.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import java.awt.Rectangle;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.IntervalItem;
import jp.co.ixnonia.endosnipe.arrowvision.SpanItem;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.FilterListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ResetListener;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionEvent2;
import jp.co.ixnonia.endosnipe.arrowvision.event.SelectionListener2;
import jp.co.ixnonia.endosnipe.arrowvision.event.ViewEvent;
import jp.co.ixnonia.endosnipe.arrowvision.event.ViewListener;
import jp.co.ixnonia.endosnipe.arrowvision.views.MainView;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * スパングラフ、インターバルグラフをノード配列とともに表示するビュー。
 */
public final class NodeView extends ScalableCanvasPanel implements
        ViewListener, SelectionListener2, FilterListener, ResetListener
{
    /**
     * Singleton controller; this one instance receives every listener registration and removal.
     */
    private final MainCtrl mainCtrl = MainCtrl.getInstance();

    private final MainView   mainView;

    /**
     * Not final, because createCanvas assigns it.
     */
    private MainCanvas       mainCanvas;

    /**
     * Time at the top of the visible area; setZoomLevel maps it back to y when nothing is
     * selected.
     */
    private long             scrollTime;

    public NodeView(MainView mainView, Composite parent, int style)
    {
        super(parent, style);
        this.mainView = mainView;

        // mainCanvas is only assigned in createCanvas and refreshAll dereferences it, so refreshAll
        // must stay after initialization.
        initialize();
        registerListeners();
        registerDragAndDrop();

        refreshAll();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void dispose()
    {
        // Listeners are removed before disposal so MainCtrl stops calling into this view.
        unregisterListeners();
        super.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void createControls()
    {
        createScale();
        createZoomText();
        createScrollArea();

        Display display = Display.getCurrent();
        Color white = display.getSystemColor(SWT.COLOR_WHITE);
        setBackgroundColor(white);
    }

    private void registerListeners()
    {
        mainCtrl.addViewChangeListener(this);
        mainCtrl.addSelectionListener(this);
        mainCtrl.addFilterChangeListener(this);
        mainCtrl.addResetListener(this);
        mainCtrl.addSpacedModeListener(this);
    }

    private void unregisterListeners()
    {
        mainCtrl.removeViewChangeListener(this);
        mainCtrl.removeSelectionListener(this);
        mainCtrl.removeFilterChangeListener(this);
        mainCtrl.removeResetListener(this);
        mainCtrl.removeSpacedModeListener(this);
    }

    /**
     * ノード一覧のためのキャンバスを配置する。
     */
    @Override
    protected final void layoutControls()
    {
        super.layoutControls();

        GridData gridData;
        gridData = new GridData(GridData.GRAB_HORIZONTAL);
        // Starts 60 high; applyHeight on the label canvas later replaces this hint with the
        // tallest label height.
        gridData.heightHint = 60;
        gridData.horizontalSpan = 2;
        gridData.verticalAlignment = SWT.END;

        NodeLabelCanvas nodeLabelCanvas = mainCanvas.getRuler();
        nodeLabelCanvas.setLayoutData(gridData);
        // Placing the label canvas after zoomText in the parent's child order fixes its position
        // in the grid.
        nodeLabelCanvas.moveBelow(zoomText);
    }

    /** ドラッグ&ドロップに関する処理をするリスナーの登録。 */
    private void registerDragAndDrop()
    {
        mainCtrl.initDragAndDropListener(this);
    }

    /** {@inheritDoc} */
    public final void updateView(ViewEvent evt)
    {
        redrawCanvas();
    }

    /** {@inheritDoc} */
    public final void updateSelection(SelectionEvent2 evt)
    {
        Object selected = evt.getValue();
        // Scrolls first, then marks the selection and repaints.
        scrollToObject(selected);
        mainCanvas.setSelectedObject(selected);
        redrawCanvas();
    }

    /** {@inheritDoc} */
    public final void showStatusMessage(String message)
    {
        mainView.setStatusLineMessage(message);
    }

    @Override
    public final void setZoomLevel(final int zoomLevel)
    {
        super.setZoomLevel(zoomLevel);

        int scrollY;
        // With a selection, the zoom centres it vertically; without one, the top of the view stays
        // at scrollTime.
        Object selected = this.mainCanvas.getSelected();
        if (selected != null)
        {
            // Stays 0 in spaced mode when the selection is neither a span nor an interval.
            long timepoint = 0L;
            // 選択したオブジェクトを中央に持ってくる。
            if (mainCanvas.isSpacedMode())
            {
                if (selected instanceof SpanItem)
                {
                    timepoint = ((SpanItem)selected).getPosition();
                }
                else if (selected instanceof IntervalItem)
                {
                    timepoint = ((IntervalItem)selected).getStartPosition();
                }
            }
            else
            {
                timepoint = timeOf(selected);
            }
            // Example: item at 900 in a 400 high client area gives origin 700, centring it.
            float scrollPos =
                    this.mainCanvas.timeToY(timepoint)
                            - this.scrollArea.getClientArea().height / 2f;
            scrollY = Math.round(scrollPos);
            // scrollTime is taken from the rounded origin, so a later zoom without a selection
            // keeps this position.
            this.scrollTime = this.mainCanvas.yToTime(scrollY);
        }
        else
        {
            // 選択したオブジェクトがない場合は、表示されている時刻を固定
            scrollY = this.mainCanvas.timeToY(this.scrollTime);
        }
        this.scrollArea.setOrigin(this.scrollArea.getOrigin().x, scrollY);
    }

    @Override
    protected final void onScrollChanged()
    {
        // Stored as a time rather than a y, so that a later zoom can map it to y at the new scale.
        scrollTime = mainCanvas.yToTime(this.scrollArea.getOrigin().y);
    }

    /**
     * Centres the view on a span or interval item when its point is outside the visible area;
     * other objects are ignored. A span uses its entity's x. An interval uses the x midway between
     * its two entities: 125 and 425 give 275. The y comes from position in spaced mode and from
     * time otherwise.
     */
    private void scrollToObject(final Object selected)
    {
        int x = 0;
        int y = 0;

        if (selected instanceof SpanItem)
        {
            SpanItem spanItem = (SpanItem)selected;
            x = this.mainCanvas.getElementX(spanItem.getEntity());

            // 時刻の位置だけだとズレるため、Y座標も調整する
            if (this.mainCanvas.isSpacedMode())
            {
                // 詰めモードの場合はposition
                y = this.mainCanvas.timeToY(spanItem.getPosition());
            }
            else
            {
                // 接続元の時刻
                y = this.mainCanvas.timeToY(spanItem.getEntityTime());
            }
        }
        else if (selected instanceof IntervalItem)
        {
            IntervalItem intervalItem = (IntervalItem)selected;
            int startX = this.mainCanvas.getElementX(intervalItem.getStartEntity());
            int endX = this.mainCanvas.getElementX(intervalItem.getEndEntity());
            x = (startX + endX) / 2;

            // 時刻の位置だけだと範囲の中央からずれるため、Y座標も調整する
            long time;
            if (this.mainCanvas.isSpacedMode())
            {
                // 詰めモードの場合はpositionからstartPosition＋(endPosition-startPosition)の半分とする
                time =
                        (intervalItem.getStartPosition() + intervalItem.getEndPosition()) / 2;
            }
            else
            {
                // 時間間隔モードの場合はstartTime+(endTime-startTime)の半分とする
                time = (intervalItem.getStartTime() + intervalItem.getEndTime()) / 2;
            }

            y = this.mainCanvas.timeToY(time);
        }
        else
        {
            return;
        }

        // The scroll bar thumbs give the visible size, and the negated canvas location gives the
        // visible top-left in canvas coordinates.
        int width = this.scrollArea.getHorizontalBar().getThumb();
        int height = this.scrollArea.getVerticalBar().getThumb();

        Point scrollPoint = this.canvas.getLocation();
        Rectangle visibleArea = new Rectangle(-scrollPoint.x, -scrollPoint.y, width, height);
        if (!visibleArea.contains(x, y))
        {
            // Puts the point at the centre: point (600, 900) in a 400 by 300 view gives origin
            // (400, 750).
            this.scrollArea.setOrigin(x - width / 2, y - height / 2);
            this.scrollTime = this.mainCanvas.yToTime(y - height / 2);
        }
    }

    /**
     * Time of a selection outside spaced mode: an interval's start time, a span's entity time, or
     * 0 for anything else.
     */
    private static long timeOf(Object selected)
    {
        if (selected instanceof IntervalItem)
        {
            return ((IntervalItem)selected).getStartTime();
        }
        else if (selected instanceof SpanItem)
        {
            return ((SpanItem)selected).getEntityTime();
        }
        else
        {
            return 0;
        }
    }

    /** {@inheritDoc} */
    public final void updateFilter(FilterEvent evt)
    {
        // Elements are reloaded before the refresh, and the zoom maximum is read from the canvas
        // only after that.
        resetCanvas();
        refreshAll();
        applyZoomToCanvas();
    }

    /** {@inheritDoc} */
    public final void updateReset(ResetEvent evt)
    {
        resetCanvas();
        refreshAll();
        applyZoomToCanvas();

        // Recomputes scrollTime from the origin after the reset reloads the canvas.
        int scrollY = this.scrollArea.getOrigin().y;
        this.scrollTime = this.mainCanvas.yToTime(scrollY);
    }

    /**
     * After a mode switch, zoom is applied again and setZoomLevel re-centres at the current zoom
     * value. scrollTime is then read back from the origin, and any selection is scrolled into
     * view.
     */
    public final void reloadAfterModeChange()
    {
        applyZoom();
        applyZoomToCanvas();
        redrawCanvas();
        setZoomLevel(getZoomController().getValue());

        int scrollY = this.scrollArea.getOrigin().y;
        this.scrollTime = this.mainCanvas.yToTime(scrollY);

        // 表示位置の変更
        Object selected = this.mainCanvas.getSelected();
        if (selected != null)
        {
            scrollToObject(selected);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final ZoomableCanvas createCanvas(Composite parent)
    {
        this.mainCanvas = new MainCanvas(parent, this, 262272,
                                      this.mainCtrl);
        // The new canvas is registered with the MainCtrl singleton before it is returned to the
        // panel.
        MainCtrl.getInstance().setMainCanvas(this.mainCanvas);
        return this.mainCanvas;
    }

    private void setBackgroundColor(Color color)
    {
        this.canvas.setBackground(color);
    }

    private void refreshAll()
    {
        // Shared by the constructor and the filter and reset handlers; the canvas contents are
        // refreshed before the zoom is applied.
        this.mainCanvas.refresh();
        applyZoom();
        redrawCanvas();
    }

    /**
     * ノードの表示順序が変更されたことを他のViewに通知する。
     */
    public final void notifyNodeOrderChanged()
    {
        // Called by NodeDragListener after each swap, passing this view as the source of the
        // change.
        mainCtrl.updateNodeListOrder(this);
    }

    private void applyZoomToCanvas()
    {
        // Caps the zoom control at the canvas's getMaxZoom value.
        getZoomController().setMaximum(this.canvas.getMaxZoom());
    }

    private void resetCanvas()
    {
        this.mainCanvas.reloadElements();
    }

    /**
     * MainCanvasを取得する。
     *
     * @return this.mainCanvas MainCanvas
     */
    public final MainCanvas getCanvas()
    {
        return this.mainCanvas;
    }

    public final void setScopeActionEnabled(final boolean isEnabled)
    {
        this.mainView.setScopeReleaseActionEnabled(isEnabled);
    }
}
