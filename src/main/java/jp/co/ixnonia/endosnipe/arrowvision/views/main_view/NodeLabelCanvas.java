/*
 * Draws the row of node labels and sizes itself to the tallest label. Node x positions live in the
 * MainCanvas: layoutNodes assigns them in fixed steps, NodeDragListener moves them, and painting
 * and hit-testing read them back through a renderer looked up per map key in the main canvas's
 * registry. Each paint clears the background, draws every label and then sets the canvas height to
 * the largest label height returned. A key with no renderer is logged and removed through the
 * iterator of the map that getNodeElements returns.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPluginProvider;
import jp.co.ixnonia.endosnipe.arrowvision.FilterCondition;
import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.NodeRenderer;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.NullRendererException;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.RendererRegistry;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Canvas;

/**
 * ノード列を表示するキャンバス。
 */
public class NodeLabelCanvas extends Canvas
{
    /** ロガー。 */
    private static final ENdoSnipeLogger logger = ENdoSnipeLogger.getLogger(
                                                                            NodeLabelCanvas.class,
                                                                            ArrowVisionPluginProvider.PROVIDER);

    private final NodeView     view;

    private final MainCtrl         mainCtrl;

    private final MainCanvas       mainCanvas;

    /**
     * Set by setScrollOffset, which repaints only when the value changes.
     */
    private int              scrollOffset = 0;

    public NodeLabelCanvas(NodeView view, MainCanvas mainCanvas, int style)
    {
        super(view, style);
        this.view = view;
        this.mainCtrl = MainCtrl.getInstance();
        this.mainCanvas = mainCanvas;

        addListeners();
        layoutNodes();
    }

    private void addListeners()
    {
        addPaintListener(new PaintListener()
        {
            public final void paintControl(final PaintEvent e)
            {
                paint(e);
            }

        });
        // The drag listener receives the node list once, here, and reorders that list in place.
        NodeDragListener lsnr = new NodeDragListener(this, view,
                this.mainCanvas, this.mainCtrl.getElementSet().getNodes());
        addMouseListener(lsnr);
        addMouseMoveListener(lsnr);
    }

    public final void layoutNodes()
    {
        List elements = this.mainCtrl.getElementSet().getNodes();
        int elementCount = elements.size();
        for (int i = 0; i < elementCount; i++)
        {
            // Slot i is placed at 150 * i + 125, so three nodes land at 125, 275 and 425.
            int nodeX = i * 150 + 75 + 50;
            this.mainCanvas.setElementX((NamedEntity)elements.get(i),
                    nodeX);
        }
        redraw();
    }

    /**
     * ノード列のラベルを表示する。
     * 
     * @param e 
     *      paintEvent
     */
    public final void paint(final PaintEvent e)
    {
        // The whole client area is cleared first, because renderers paint only their own labels.
        e.gc.setBackground(getBackground());
        e.gc.fillRectangle(getClientArea());
        PaintContext ctx = new PaintContext(e);

        // Tallest label height, never below 1.
        int height = drawLabels(ctx);

        applyHeight(height);
    }

    /**
     * ラベルを描画する。
     * 
     * @param ctx
     *      Paintイベントから生成した、PaintContextクラス
     */
    public final int drawLabels(final PaintContext ctx)
    {
        // 以下の処理は、ノード列用の描画クラスを、テーブル経由で得て描画をする。
        // 描画クラスが見つからない場合は、エラーログを出力して、その項目は表示しない。

        Map map = this.mainCanvas.getNodeElements();
        RendererRegistry entryList = this.mainCanvas.getNodeRenderers();
        // Starts at 1 so that an empty map or zero-height labels still give a positive height.
        int maxTextHeight = 1;

        for (Iterator it = map.entrySet().iterator(); it.hasNext();)
        {
            String activeElement = null;
            try
            {
                Map.Entry entry = (Map.Entry)it.next();
                activeElement = (String)entry.getKey();
    
                ItemList itemList = (ItemList)entry.getValue();
                List items = itemList.getItems();
    
                // When no renderer exists for the key, the NullRendererException is handled in the
                // catch below, which skips the rest of that key's items.
                NodeRenderer renderer = (NodeRenderer)entryList.find(activeElement);
                int itemsNum = items.size();
                for (int index = 0; index < itemsNum; index++)
                {
                    int textHeight = renderer.drawLabel(
                            (NamedEntity)items.get(index), ctx, this, this.mainCanvas);
                    if (maxTextHeight < textHeight)
                    {
                        maxTextHeight = textHeight;
                    }
                }
            } catch (NullRendererException e)
            {
                // ログにエラーメッセージを出力
                String key = "endosnipe.arrowvision.views.main_view.NodeLabelCanvas.DrowConfigNotFoundMessage";
                String logMessage = Messages.getMessage(key, activeElement);
                logger.error(logMessage);
                // Removing through the iterator drops the key and lets the loop go on over the
                // remaining entries.
                it.remove();
            }
        }
        return maxTextHeight;
    }

    public final void applyHeight(int height)
    {
        // paint calls this on every repaint, so an unchanged height returns early and no relayout
        // is done.
        if (getSize().y == height)
        {
            return;
        }
        setSize(getSize().x, height);

        Object data = getLayoutData();
        // Only a GridData hint carries the new height into the parent's layout; with other layout
        // data just the size is changed.
        if (!(data instanceof GridData))
        {
            return;
        }
        ((GridData)data).heightHint = height;
        getParent().layout();
    }

    /**
     * Despite its name, returns an x extent: the largest x among nodes the filter accepts, plus
     * 75. Example: nodes at 125, 275 and 425 give 500. Zero nodes give 0.
     */
    public final int calculateRequiredHeight()
    {
        List elements = this.mainCtrl.getElementSet().getNodes();
        int nodeCount = elements.size();

        if (nodeCount == 0)
        {
            return 0;
        }
        int maxX = 0;
        
        FilterCondition filter = MainCtrl.getInstance().getFilterMgr();
        for (int nodeIndex = 0; nodeIndex < nodeCount; nodeIndex++)
        {
            if (filter.acceptsEntity((NamedEntity)elements.get(nodeIndex)))
            {
                int x = this.mainCanvas.getElementX((NamedEntity)elements.get(nodeIndex));
                if (maxX < x)
                {
                    maxX = x;
                }
            }
        }
        // maxX stays 0 when the filter accepts no node. The fallback is nodeCount * 150 + 50,
        // which for 3 nodes also gives 500.
        if (maxX == 0)
        {
            maxX = nodeCount * 150 + 50;
            return maxX;
        }
        else
        {
            return maxX + 75;
        }
    }

    public final void setScrollOffset(final int scrollOffset)
    {
        if (this.scrollOffset == scrollOffset)
        {
            return;
        }
        this.scrollOffset = scrollOffset;
        redraw();
    }

    public final int getScrollOffset()
    {
        return this.scrollOffset;
    }

    protected final void setWidthHint(final int width)
    {
        Object data = getLayoutData();
        // Without layout data there is no hint to set, so the width is left as it is.
        if (data == null)
        {
            return;
        }
        ((GridData)data).widthHint = width;
        getParent().layout();
    }

    public final NamedEntity findElementAt(final int x,
            final int y)
    {
        Map map = this.mainCanvas.getNodeElements();
        RendererRegistry entryList = this.mainCanvas.getNodeRenderers();

        // Checks each key's items in map order and returns the first item whose renderer contains
        // the point, so overlapping labels resolve to the earliest one. Null means nothing was
        // hit.
        for (Iterator it = map.keySet().iterator(); it.hasNext();)
        {
            String activeElement = null;
            try
            {
                activeElement = (String)it.next();
                ItemList itemList = (ItemList)map.get(activeElement);
                List items = itemList.getItems();

                NodeRenderer renderer = (NodeRenderer)entryList.find(activeElement);
                int itemsNum = items.size();
                for (int index = 0; index < itemsNum; index++)
                {
                    NamedEntity item = (NamedEntity)items.get(index);
                    boolean touched =
                            renderer.containsPoint(item, this, this.mainCanvas,
                                                   x, y);
                    if (touched)
                    {
                        return item;
                    }
                }
            } catch (NullRendererException e)
            {
                // Handled the same way as in drawLabels: the key without a renderer is logged and
                // dropped from the map.
                String key = "endosnipe.arrowvision.views.main_view.NodeLabelCanvas.DrowConfigNotFoundMessage";
                String logMessage = Messages.getMessage(key, activeElement);
                logger.error(logMessage);
                it.remove();
            }
        }
        return null;
    }

}
