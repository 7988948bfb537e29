/*
 * Draws a chart whose vertical axis is time: node entities, interval messages drawn as arrows and
 * span actions drawn as image nodes, each painted by a renderer chosen from configuration. The
 * constructor builds the three renderer registries from the ConfigLoader, each keyed by renderer
 * name. reloadElements then sorts the chart model's visible items into three maps of ItemList
 * keyed by item category. Each paint looks up a renderer by that category and drops, with a logged
 * error, any group that has none. Mouse clicks pick the item under the cursor, or open its Java
 * source in a referenced workspace project, while range mode routes mouse events to a drag
 * listener that draws a selection band.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPlugin;
import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPluginProvider;
import jp.co.ixnonia.endosnipe.arrowvision.ConfigLoader;
import jp.co.ixnonia.endosnipe.arrowvision.ChartModel;
import jp.co.ixnonia.endosnipe.arrowvision.IntervalItem;
import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;
import jp.co.ixnonia.endosnipe.arrowvision.MessageBundle;
import jp.co.ixnonia.endosnipe.arrowvision.SpanItem;
import jp.co.ixnonia.endosnipe.arrowvision.action.CanvasMenuAction;
import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.preference.ArrowVisionPreferencePage;
import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;
import jp.co.ixnonia.endosnipe.arrowvision.util.JavaModelUtil;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.ArrowRenderer;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.ImageNodeRenderer;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.NodeRenderer;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.NullRendererException;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer.RendererRegistry;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;
import jp.co.ixnonia.endosnipe.common.util.NormalDateFormatter;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jdt.core.IJavaProject;
import org.eclipse.jdt.core.JavaCore;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * ArrowVisionViewで使用されるメインキャンバス
 * 
 */
public class MainCanvas extends ZoomableCanvas
{
    /** ロガー. */
    private static final ENdoSnipeLogger logger                 =
                                                                    ENdoSnipeLogger.getLogger(MainCanvas.class,
                                                                                              ArrowVisionPluginProvider.PROVIDER);

    /**
     * Source of the scope start and end times, the config loader, the chart model with its tag
     * colors, spaced mode and selection notification; every time-to-pixel conversion reads the
     * scope from it on each call.
     */
    private final MainCtrl               mainCtrl;

    /**
     * Widget that receives time strings from showTimeAt, is told to enable its scope action on
     * entering range mode, and is passed to the ruler's constructor.
     */
    private final NodeView               statusBar;

    /**
     * Label strip drawn above the canvas; its scroll offset follows the canvas x position and its
     * width hint follows the canvas width on resize and setBounds.
     */
    private final NodeLabelCanvas        ruler;

    /**
     * Painter for the frame and time strings, run first in paintContent so every item is drawn
     * over it.
     */
    private final TimeRulerPainter       gridPainter;

    /**
     * Mouse and mouse-move listener attached while range mode is off; setRangeMode swaps it with
     * dragListener in both directions.
     */
    private CanvasMouseListener          selectListener;

    /**
     * Created in initListeners but attached only while range mode is on.
     */
    private ScopeDragListener            dragListener;

    /** アクション表示用 */
    private final RendererRegistry       actionRenderers        = new RendererRegistry();

    /** ノード間メッセージ表示用 */
    private final RendererRegistry       messageRenderers       = new RendererRegistry();

    /** ノード表示用 */
    private final RendererRegistry       nodeRenderers          = new RendererRegistry();

    /** アクションの配置先・描画情報 */
    private final Map<String, ItemList>  actionElements         =
                                                                    new HashMap<String, ItemList>();

    /** ノード間メッセージの配置先・描画情報 */
    private final Map<String, ItemList>  messageElements        =
                                                                    new HashMap<String, ItemList>();

    /** ノードの配置先・描画情報 */
    private final Map<String, ItemList>  nodeElements           =
                                                                    new HashMap<String, ItemList>();

    /** 要素とインデックスの関係(位置). */
    private final Map<NamedEntity, Integer>          elementXPositions      =
                                                                    new HashMap<NamedEntity, Integer>();

    /**
     * マウスが選択されたオブジェクト
     */
    private Object                       selected               = null;

    /**
     * Records whether a tooltip is currently set so hoverAt does not set the same text again on
     * every mouse move.
     */
    private boolean                      toolTipShown           = false;

    /**
     * When true, paintContent draws the selection band and mouse events go to dragListener instead
     * of selectListener.
     */
    private boolean                      rangeMode              = false;

    /**
     * Both drag points are null until range mode is first turned on, which sets them to the
     * origin; paintSelection reads only their y values and is reached only in range mode, so it
     * never sees them null.
     */
    private org.eclipse.swt.graphics.Point                dragStart              = null;
    private org.eclipse.swt.graphics.Point                dragEnd                = null;

    /**
     * コンストラクタ
     * 
     * @param parent
     *            the parent composite control
     * @param statusBar
     *            the status bar widget
     * @param style
     *            the style of widget to construct
     * @param mainCtrl
     *            スコープの状態
     */
    public MainCanvas(final Composite parent, final NodeView statusBar, final int style,
            final MainCtrl mainCtrl)
    {
        // The superclass must be built before any listener or child widget can be attached to this
        // canvas.
        super(parent, style);
        this.mainCtrl = mainCtrl;
        this.statusBar = statusBar;

        // Needs mainCtrl, assigned just above, because the renderer configuration comes from its
        // ConfigLoader.
        loadConfig();

        this.initListeners();
        this.addResizeListener();

        // The ruler is still unassigned before this line, which is why setBounds and
        // updateRulerOffset test it for null.
        this.ruler = new NodeLabelCanvas(statusBar, this, SWT.NO_BACKGROUND);

        this.gridPainter = new TimeRulerPainter(mainCtrl, this);

        // Built last; a menu is attached only when the menu action reports itself enabled.
        this.createContextMenu();

    }

    /**
     * 設定ファイルからアクション描画情報を読み込みます。
     */
    private void loadConfig()
    {
        // Nodes, messages and actions are each loaded into their own registry, so the same type
        // name may appear in more than one list without clashing.
        ConfigLoader loader = this.mainCtrl.getConfigLoader();
        // ノード
        this.loadNodeRenderers(loader.getNodeElementList());
        // ノード間メッセージ
        this.loadMessageRenderers(loader.getMessageElementList());
        // アクション
        this.loadActionRenderers(loader.getActionElementList());
    }

    /**
     * Each element must be a ConfigLoader.NodeElement or the cast throws ClassCastException. Each
     * renderer is registered under its own name, and paintNodes later looks it up by item
     * category, so a node group is drawn only when some renderer name equals that category.
     */
    private void loadNodeRenderers(final List<?> nodeElements)
    {
        for (int i = 0; i < nodeElements.size(); i++)
        {
            ConfigLoader.NodeElement element = (ConfigLoader.NodeElement)nodeElements.get(i);
            // The element type is passed as both of the first two arguments, followed by the icon
            // and the font size from the same element.
            NodeRenderer renderer = new NodeRenderer(element.getType(),
                                                     element.getType(),
                                                     element.getIcon(),
                                                     element.getFontSize());
            this.nodeRenderers.register(renderer.getName(), renderer);
        }
    }

    /**
     * Same pattern as loadNodeRenderers for ArrowRenderer. The colors, shape, label and style come
     * from each ConfigLoader.MessageElement, and the renderer is registered under its name for
     * lookup by interval category.
     */
    private void loadMessageRenderers(final List<?> messageElements)
    {
        for (int i = 0; i < messageElements.size(); i++)
        {
            ConfigLoader.MessageElement element = (ConfigLoader.MessageElement)messageElements.get(i);
            ArrowRenderer renderer =
                                     new ArrowRenderer(element.getType(),
                                                       element.getFieldColor(),
                                                       element.getSecondaryColor(),
                                                       element.getShape(),
                                                       element.getLabel(),
                                                       element.getStyle());
            this.messageRenderers.register(renderer.getName(), renderer);
        }
    }

    /**
     * Same pattern for ImageNodeRenderer, built from each ConfigLoader.ActionElement's icon,
     * caption and highlight color. paintActions and selectElementAt look it up by span category.
     */
    private void loadActionRenderers(final List<?> actionElements)
    {
        for (int i = 0; i < actionElements.size(); i++)
        {
            ConfigLoader.ActionElement element = (ConfigLoader.ActionElement)actionElements.get(i);
            ImageNodeRenderer renderer =
                                         new ImageNodeRenderer(element.getType(),
                                                               element.getIcon(),
                                                               element.getCaption(),
                                                               element.getHighlightColor());
            this.actionRenderers.register(renderer.getName(), renderer);
        }
    }

    /**
     * CanvasMouseListener receives both click and move events. VerticalDragListener is a move
     * listener that stays attached in both modes. ScopeDragListener is only created here;
     * setRangeMode attaches it later.
     */
    private void initListeners()
    {
        this.selectListener = new CanvasMouseListener(this);
        this.addMouseListener(this.selectListener);
        this.addMouseMoveListener(this.selectListener);
        this.addMouseMoveListener(new VerticalDragListener(this));

        this.dragListener = new ScopeDragListener(this, this.mainCtrl);
    }

    private void addResizeListener()
    {
        // Keeps the ruler's width hint equal to the canvas width after every resize, matching what
        // setBounds does.
        this.addListener(SWT.Resize, new Listener()
        {
            /**
             * {@inheritDoc}
             */
            @Override
            public final void handleEvent(final Event event)
            {
                org.eclipse.swt.graphics.Point size = MainCanvas.this.getSize();
                MainCanvas.this.ruler.setWidthHint(size.x);
            }
        });
    }

    /**
     * Converts an absolute time to a pixel row using the current scope and canvas height; yToTime
     * is its inverse, used for status text.
     */
    public final int timeToY(final long time)
    {
        long startTime = this.mainCtrl.getScopeStartTime();
        long endTime = this.mainCtrl.getScopeEndTime();
        int newHeight = this.getSize().y - 2 * this.getMargin();

        // This maps a time onto the vertical axis, scaled to the height minus both margins. For
        // example, margin 10, height 220, scope 1000..2000 and time 1500 give 200 * 0.5 = 100,
        // returned as 110. The ratio assumes the scope end differs from its start.
        int y = (int)Math.round(newHeight * ((double)(time - startTime) / (endTime - startTime)));
        return y + this.getMargin();
    }

    /**
     * Unlike timeToY, this guards a zero drawable height, which would otherwise divide by zero. In
     * that case it returns the scope start, for example when the canvas is exactly twice the
     * margin tall.
     */
    public final long yToTime(final int y)
    {
        int yy = y - this.getMargin();
        long startTime = this.mainCtrl.getScopeStartTime();
        long endTime = this.mainCtrl.getScopeEndTime();
        long time;

        int newHeight = this.getSize().y - 2 * this.getMargin();
        if (newHeight == 0)
        {
            time = startTime;
        }
        else
        {
            // This is the inverse of timeToY. For example, margin 10, height 220, scope 1000..2000
            // and y 110 give yy 100 and 1000 + 1000 * 0.5 = 1500. Positions above the margin yield
            // times before the scope start.
            time = startTime + Math.round((endTime - startTime) * ((double)yy / newHeight));
        }

        return time;
    }

    /**
     * <p>
     * コンテキストの現在の状態に従い描画します。
     * <p>
     * 
     * @param context
     *            描画対象のコンテキスト
     */
    @Override
    public final void paintContent(final PaintContext context)
    {
        // Passing the canvas's own x position lets the ruler shift its labels by the same amount
        // the canvas is offset horizontally, so labels stay above their columns.
        Rectangle bounds = this.getBounds();
        this.updateRulerOffset(new org.eclipse.swt.graphics.Point(bounds.x, bounds.y));

        context.gc.setBackground(this.getBackground());
        // The background fill starts at context.offset. captureImage sets that offset below the
        // ruler labels, so the fill does not erase them.
        Rectangle r = new Rectangle(0, context.offset, context.clipWidth, context.clipHeight);
        context.gc.fillRectangle(r);

        // 枠や時間文字列
        this.gridPainter.paint(context);

        // The selection band is painted after the grid and before the items, so nodes, arrows and
        // actions stay visible on top of it.
        if (this.rangeMode)
        {
            this.paintSelection(context);
        }

        // Nodes do not report a width, so only messages and actions decide how wide the canvas
        // must be.
        int maxWidth = 0;
        // NODE
        this.paintNodes(context);

        // 描画幅が max(top, actionWidth, messageWidth) になるようにする
        int messageWidth = this.paintMessages(context);
        if (messageWidth > maxWidth)
        {
            maxWidth = messageWidth;
        }

        int actionWidth = this.paintActions(context);
        if (actionWidth > maxWidth)
        {
            maxWidth = actionWidth;
        }

        // Adds a 20-pixel allowance and corrects for the canvas offset. For example, maxWidth 500
        // with bounds.x of -100 gives 620, and a canvas 600 wide is widened to 620. The canvas
        // only grows here and never shrinks.
        int width = maxWidth + (20 - bounds.x);
        if (width > bounds.width)
        {
            this.setSize(width, bounds.height);
        }
    }

    /**
     * Capture the image painted on canvas.
     * 
     * @return canvas image
     */
    public final Image captureImage()
    {
        // Moving the canvas to the origin makes getBounds report x 0 inside paintContent, so the
        // ruler offset and width calculation match an unscrolled view; the old location is
        // restored afterwards.
        org.eclipse.swt.graphics.Point point = this.getLocation();
        this.setLocation(0, 0);
        org.eclipse.swt.graphics.Point size = this.getSize();
        int rulerHeight = this.ruler.getSize().y;

        // The image height is the canvas height plus the ruler height, so both fit in one picture.
        // The returned Image holds a native SWT resource that the caller must dispose.
        Image image = new Image(this.getDisplay(), size.x, size.y + rulerHeight);
        GC gc = new GC(image);

        PaintContext context = new PaintContext();
        context.gc = gc;
        context.clipX = 0;
        context.clipY = 0;
        context.clipWidth = size.x;
        context.clipHeight = size.y;

        // The ruler's scroll offset is zeroed only for drawing its labels into the image, then put
        // back so the on-screen ruler is unchanged.
        int offset = this.ruler.getScrollOffset();
        this.ruler.setScrollOffset(0);
        this.ruler.drawLabels(context);
        this.ruler.setScrollOffset(offset);

        // Places the chart content one pixel below the ruler labels drawn above it.
        context.offset = rulerHeight + 1;
        this.paintContent(context);
        this.setLocation(point);
        // Only the GC is released here; the image it drew into is returned live.
        gc.dispose();

        return image;
    }

    /**
     * Draws every entity in each node group with the renderer whose name equals the group key. The
     * renderer is looked up once per group before its items are drawn.
     */
    public final void paintNodes(final PaintContext context)
    {
        Set<String> keys = this.nodeElements.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext())
        {
            String id = null;
            try
            {
                id = iter.next();
                ItemList list = this.nodeElements.get(id);
                List<?> entities =
                                             list.getItems();
                // Throws NullRendererException when no renderer matches. The whole group is then
                // skipped, including any entities it holds.
                NodeRenderer renderer = (NodeRenderer)this.nodeRenderers.find(id);
                int n = entities.size();
                for (int i = 0; i < n; i++)
                {
                    renderer.render((NamedEntity)entities.get(i), context, this);
                }
            }
            catch (NullRendererException e)
            {
                // The group id fills both placeholders of the logged message.
                Object[] args =
                                new Object[]
                                        {
                                         id, id
                                        };
                String message =
                                 MessageFormat.format(MessageBundle.getMessage("0035_notFoundConfigForNode"), //$NON-NLS-1$
                                                      args);
                logger.error(message);

                // Removing through the iterator deletes the map entry without a
                // ConcurrentModificationException. The error is therefore logged once, and the
                // group stays out of painting and hit testing until reloadElements rebuilds it.
                iter.remove();
            }
        }
    }

    /**
     * Draws every interval with its category's ArrowRenderer and returns the largest width that
     * drawLink reports, or 0 when nothing is drawn. paintContent uses that width to widen the
     * canvas.
     */
    public final int paintMessages(final PaintContext context)
    {
        Set<String> keys = this.messageElements.keySet();
        int maxWidth = 0;
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext())
        {
            String id = null;
            try
            {
                id = iter.next();

                ItemList list = this.messageElements.get(id);

                List<?> entities = list.getItems();

                ArrowRenderer renderer = (ArrowRenderer)this.messageRenderers.find(id);
                int n = entities.size();
                for (int i = 0; i < n; i++)
                {
                    // Each entity in a message group is cast to IntervalItem, because
                    // groupMessageElement is the only code that fills this map.
                    IntervalItem item = (IntervalItem)entities.get(i);
                    boolean isSelected = this.isSelected(item);
                    // The interval key selects the tag color from the chart model, so intervals
                    // sharing a key share a color.
                    String label = item.getKey();
                    int width =
                            renderer.drawLink(item,
                                              this,
                                              context,
                                              isSelected,
                                              this.mainCtrl.getElementSet().getTagColor(label));
                    if (width > maxWidth)
                    {
                        maxWidth = width;
                    }
                }
            }
            catch (NullRendererException e)
            {
                Object[] args =
                                new Object[]
                                        {
                                         id, id
                                        };
                String message =
                                 MessageFormat.format(MessageBundle.getMessage("0033_notFoundConfigForMessage"), //$NON-NLS-1$
                                                      args);
                logger.error(message);

                iter.remove();
            }
        }
        return maxWidth;
    }

    /**
     * Draws every span with its category's ImageNodeRenderer and returns the largest drawn width,
     * or 0. Missing renderers are handled as in paintNodes.
     */
    public final int paintActions(final PaintContext context)
    {
        Set<String> keys = this.actionElements.keySet();
        int maxWidth = 0;
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext())
        {
            String id = null;
            try
            {
                id = iter.next();
                ItemList list = this.actionElements.get(id);
                List<?> spans = list.getItems();
                ImageNodeRenderer renderer = (ImageNodeRenderer)this.actionRenderers.find(id);
                int n = spans.size();
                for (int i = 0; i < n; i++)
                {
                    SpanItem item = (SpanItem)spans.get(i);
                    boolean isSelected = this.isSelected(item);
                    // Spans take their color from the tag name, whereas intervals use their key.
                    String tagName = item.getTagName();
                    int width =
                            renderer.drawImageNode(item,
                                                   this,
                                                   context,
                                                   isSelected,
                                                   this.mainCtrl.getElementSet().getTagColor(tagName));
                    if (width > maxWidth)
                    {
                        maxWidth = width;
                    }
                }
            }
            catch (NullRendererException e)
            {
                Object[] args =
                                new Object[]
                                        {
                                         id, id
                                        };
                String message =
                                 MessageFormat.format(MessageBundle.getMessage("0034_notFoundConfigForAction"), //$NON-NLS-1$
                                                      args);
                logger.error(message);

                iter.remove();
            }
        }
        return maxWidth;
    }

    /**
     * <p>
     * ステータスバーに指定された位置の時刻を表示します。
     * </p>
     * <p>
     * スペースックモード時の時間表示は経過time(開始時を0とする)、
     * </p>
     * <p>
     * そうでない場合は時刻となります。
     * 
     * @param y
     *            表示する位置(px)
     */
    public final void showTimeAt(final int y)
    {
        // The row is converted with the same scope and margins used for drawing, so the status
        // text matches the item under the cursor.
        long time = this.yToTime(y);
        String message;
        // Spaced mode shows the raw number; otherwise the value is formatted by
        // NormalDateFormatter.
        if (this.isSpacedMode())
        {
            message = String.valueOf(time);
        }
        else
        {
            message = NormalDateFormatter.format(time);
        }

        this.statusBar.showStatusMessage(message);
    }

    /**
     * <p>
     * 指定された位置に対応する要素を選択します。
     * </p>
     * <p>
     * extendがtrueの場合、指定された要素に対して可能であればなんらかの動作を実施します。 (例: クラスが対応づいている場合はソースファイルを開くなど)
     * </p>
     * 
     * @param mouseX
     *            マウスカーソルのX座標
     * @param mouseY
     *            マウスカーソルのY座標
     * @param extend
     *            選択ボタンのキーバインド
     */
    public final void selectElementAt(final int mouseX, final int mouseY, final boolean extend)
    {
        // Actions are tested before messages, so an action wins where the two overlap. Within each
        // kind, the first hit in HashMap iteration order wins. Groups without a renderer are
        // logged and removed here as in painting.
        Set<String> keys = this.actionElements.keySet();
        Iterator<String> iter = keys.iterator();
        while (iter.hasNext())
        {
            String id = null;
            try
            {
                id = iter.next();

                ItemList list = this.actionElements.get(id);

                List<?> spans = list.getItems();

                ImageNodeRenderer renderer = (ImageNodeRenderer)this.actionRenderers.find(id);
                int n = spans.size();
                for (int i = 0; i < n; i++)
                {
                    SpanItem item = (SpanItem)spans.get(i);
                    boolean isSelected = this.isSelected(item);
                    // The hit test receives the same selected flag that paintActions passes when
                    // drawing this span.
                    boolean isInElement =
                                          renderer.hitTest(item,
                                                           this,
                                                           mouseX,
                                                           mouseY,
                                                           isSelected);

                    if (isInElement)
                    {
                        // A plain click changes the selection. With extend set, the item's source
                        // is opened and the selection is left as it was.
                        if (!extend)
                        {
                            this.setSelected(item);
                            return; // 再描画は setSelected にまかせる
                        }

                        // Opens the method of the span's entity class, found through the
                        // referenced workspace projects.
                        this.openActionSource(item);
                        return;
                    }
                }
            }
            catch (NullRendererException e)
            {
                Object[] args =
                                new Object[]
                                        {
                                         id, id
                                        };
                String message =
                                 MessageFormat.format(MessageBundle.getMessage("0034_notFoundConfigForAction"), //$NON-NLS-1$
                                                      args);
                logger.error(message);

                iter.remove();
            }
        }

        keys = this.messageElements.keySet();
        iter = keys.iterator();
        while (iter.hasNext())
        {
            String id = null;
            try
            {
                id = iter.next();

                ItemList list = this.messageElements.get(id);

                List<?> entities = list.getItems();

                ArrowRenderer renderer = (ArrowRenderer)this.messageRenderers.find(id);
                int n = entities.size();
                for (int i = 0; i < n; i++)
                {
                    IntervalItem item = (IntervalItem)entities.get(i);
                    // Unlike the action test, the message hit test takes no selection flag.
                    boolean isSelected =
                                         renderer.hitTest(item,
                                                          this,
                                                          mouseX,
                                                          mouseY);
                    if (isSelected)
                    {
                        if (!extend)
                        {
                            this.setSelected(item);
                            return; // 再描画は setSelected にまかせる
                        }

                        // For a message, the class searched is that of the interval's end entity.
                        this.openMessageSource(item);
                        return;
                    }
                }
            }
            catch (NullRendererException e)
            {
                Object[] args =
                                new Object[]
                                        {
                                         id, id
                                        };
                String message =
                                 MessageFormat.format(MessageBundle.getMessage("0033_notFoundConfigForMessage"), //$NON-NLS-1$
                                                      args);
                logger.error(message);

                iter.remove();
            }
        }

        // 何もヒットしない場合は選択指定をクリアします。
        this.setSelected(null);
    }

    /**
     * ラベルの選択指定を設定します。
     * 
     * @param element
     *            選択指定する対象のオブジェクト
     */
    private void setSelected(final Object element)
    {
        // A "call" interval sets its display label as the tooltip. Any non-interval value, null
        // included, clears the tooltip. An interval of another category leaves the tooltip as it
        // was.
        if (element instanceof IntervalItem)
        {
            IntervalItem item = (IntervalItem)element;
            String kind = item.getCategory();
            if ("call".equals(kind))
            {
                this.setToolTipText(item.getDisplayLabel());
                this.toolTipShown = true;
            }
        }
        else
        {
            this.setToolTipText(null);
            this.toolTipShown = false;
        }

        // Stores the selection, notifies mainCtrl with this canvas as the source, then redraws so
        // the selected flag reaches the renderers.
        this.selected = element;
        this.mainCtrl.setSelected(this, element);
        this.redraw();
    }

    /**
     * Only stores the value: it does not notify mainCtrl, change the tooltip or redraw, so the
     * change appears at the next paint.
     */
    public final void setSelectedObject(final Object element)
    {
        this.selected = element;
    }

    /**
     * <p>
     * 指定したオブジェクトが現在選択されている要素か否か。
     * </p>
     * 
     * @param element
     *            対象の要素
     * @return 選択されている場合はtrue、そうでない場合はfalse
     */
    private boolean isSelected(final Object element)
    {
        // Uses reference identity, not equals, so only the exact stored object counts as selected.
        if (this.selected == element)
        {
            return true;
        }
        return false;
    }

    protected final Object getSelected()
    {
        return this.selected;
    }

    /**
     * Opens the span's method in the class of its entity, with no parameter types, so the method
     * is matched by name alone.
     */
    private void openActionSource(final SpanItem item)
    {
        this.openSource(item.getEntity().getClassName(), item.getMethodName());
    }

    private void openMessageSource(final IntervalItem item)
    {
        this.openSource(item.getEndEntity().getClassName(), item.getMethodName());
    }

    private void openSource(final String className, final String methodName)
    {
        this.openSource(className, methodName, null);
    }

    /**
     * Tries each referenced project in preference order and stops at the first that opens the
     * method. With no referenced projects it shows the checkSetting warning; if none succeeds it
     * shows the notFoundMethod warning. parameterTypeNames is null when called through the
     * two-argument overload.
     */
    private void openSource(final String className, final String methodName,
            final String[] parameterTypeNames)
    {

        String[] refProjects = getOpenProjects();
        boolean opened = false;

        if (refProjects.length == 0)
        {
            this.showWarning("endosnipe.arrowvision.views.main_view.MainCanvas.ArrowVisionViewDialog_message_checkSetting"); //$NON-NLS-1$
            return;
        }

        for (String projectName : refProjects)
        {
            opened =
                     this.openSourceFile(projectName,
                                         className,
                                         methodName,
                                         parameterTypeNames);

            if (opened)
            {
                break;
            }
        }

        if (!opened)
        {
            this.showWarning("endosnipe.arrowvision.views.main_view.MainCanvas.ArrowVisionViewDialog_message_notFoundMethod"); //$NON-NLS-1$
        }
    }

    /**
     * The dialog title is always the same message; only the body text comes from the given key.
     */
    private void showWarning(final String key)
    {
        MessageDialog.openWarning(this.getShell(),
                                  Messages.getMessage("endosnipe.arrowvision.views.main_view.MainCanvas.ArrowVisionViewDialog_title"), //$NON-NLS-1$
                                  Messages.getMessage(key));
    }

    /**
     * A shared zero-length result, so an empty answer allocates nothing.
     */
    private static final String[] EMPTY_STRINGS = new String[0];

    /**
     * Lists the names of workspace projects marked as reference projects in the plugin
     * preferences, in the order the workspace returns them.
     */
    private static String[] getOpenProjects()
    {
        IPreferenceStore store = ArrowVisionPlugin.getDefault().getPreferenceStore();
        if (store == null)
        {
            return EMPTY_STRINGS;
        }

        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
        List<String> projectNameList = new ArrayList<String>();
        for (IProject project : projects)
        {
            String name = project.getName();
            // A project counts only if the preference key referenceProjectPrefix plus its name
            // is true. A missing preference store yields an empty result.
            if (store.getBoolean(ArrowVisionPreferencePage.referenceProjectPrefix + name))
            {
                projectNameList.add(name);
            }
        }

        // The list is copied into an exactly sized array for the caller.
        String[] array = new String[projectNameList.size()];
        return projectNameList.toArray(array);
    }

    private boolean openSourceFile(final String projectName, final String className,
            final String methodName, final String[] parameterTypeNames)
    {

        // getProject returns a handle even for a name with no project, so the Java project, file
        // and method checks below decide success.
        IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(projectName);
        IJavaProject javaProject = JavaCore.create(project);
        if (javaProject == null)
        {
            return false;
        }

        // Fails for this project when the class has no file here. The caller then moves on to the
        // next project.
        IFile file = JavaModelUtil.findFile(javaProject, className);
        if (file == null)
        {
            return false;
        }

        // An offset of -1 means the method was not found. Both the file and the offset are needed
        // before anything is opened.
        int offset =
                     JavaModelUtil.findMethodOffset(javaProject,
                                                    className,
                                                    methodName,
                                                    parameterTypeNames);
        if (offset == -1)
        {
            return false;
        }

        // すでにソースが開かれていたら、ソースを選択する
        activateIfOpen(file);
        // If the active editor already shows this file, it is activated first; the editor is then
        // opened at the method offset.
        openEditorAt(file, offset);
        return true;
    }

    /**
     * Compares only with the active editor, activating it when its input is a workspace file equal
     * to the given one. Other open editors are not searched.
     */
    private static void activateIfOpen(final IFile file)
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();
        IEditorPart activeEditor = page.getActiveEditor();
        if (activeEditor == null)
        {
            return;
        }
        IEditorInput editorInput = activeEditor.getEditorInput();
        if (editorInput instanceof IFileEditorInput == false)
        {
            return;
        }
        IFileEditorInput fileEditorInput = (IFileEditorInput)editorInput;
        if (file.equals(fileEditorInput.getFile()))
        {
            page.activate(activeEditor);
        }
    }

    /**
     * Opens the file with its default editor. A PartInitException is logged and leaves part null,
     * so nothing is selected. In a text editor, a zero-length selection at the offset places the
     * caret on the method and scrolls it into view.
     */
    private static void openEditorAt(final IFile file, final int offset)
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchPage page = workbench.getActiveWorkbenchWindow().getActivePage();

        IEditorPart part = null;
        try
        {
            String id = IDE.getEditorDescriptor(file).getId();
            part = IDE.openEditor(page, file, id);
        }
        catch (PartInitException ex)
        {
            logger.error(ex.getMessage(), ex);
        }
        if (part instanceof ITextEditor)
        {
            ITextEditor editor = (ITextEditor)part;
            editor.selectAndReveal(offset, 0);
        }
    }

    /**
     * Keeps the tooltip only while the pointer is over the selected interval and that interval's
     * category is "call". Any other case clears it, so moving off the arrow hides the label.
     */
    public final void hoverAt(final int mouseX, final int mouseY)
    {
        if (this.selected instanceof IntervalItem)
        {
            IntervalItem item = (IntervalItem)this.selected;
            String id = item.getCategory();
            if ("call".equals(id))
            {
                try
                {
                    // The string "call" serves as the renderer key here, so this works only when a
                    // message renderer of that name is configured. A missing renderer is logged on
                    // every hover and no group is removed.
                    ArrowRenderer renderer = (ArrowRenderer)this.messageRenderers.find(id);

                    boolean isInElement = renderer.hitTest(item, this, mouseX, mouseY);
                    if (isInElement)
                    {
                        if (this.toolTipShown == false)
                        {
                            this.setToolTipText(item.getDisplayLabel());
                            this.toolTipShown = true;
                        }
                        return;
                    }
                }
                catch (NullRendererException e)
                {
                    Object[] args =
                                    new Object[]
                                            {
                                             "call", "call" //$NON-NLS-1$ //$NON-NLS-2$
                                            };
                    String message =
                                     MessageFormat.format(MessageBundle.getMessage("0033_notFoundConfigForMessage"), //$NON-NLS-1$
                                                          args);
                    logger.error(message);
                }
            }
        }

        this.setToolTipText(null);
        this.toolTipShown = false;
    }

    /**
     * Skips the update while the ruler is still unassigned during construction.
     */
    private void updateRulerOffset(final org.eclipse.swt.graphics.Point point)
    {
        if (this.ruler != null)
        {
            this.ruler.setScrollOffset(point.x);
        }
    }

    /**
     * Keeps the ruler's width hint in step with every bounds change, not only with resize events.
     */
    @Override
    public void setBounds(final int x, final int y, final int width, final int height)
    {
        super.setBounds(x, y, width, height);
        if (this.ruler != null)
        {
            this.ruler.setWidthHint(width);
        }
    }

    /**
     * Order matters: the zoom is set from the scope first, the ruler then lays out its nodes, and
     * the canvas width is finally fitted to the ruler's result.
     */
    public final void refresh()
    {
        this.updateZoom();
        this.ruler.layoutNodes();
        this.fitBoundsToRuler();
    }

    public final void fitBoundsToRuler()
    {
        // Takes the ruler's calculateRequiredHeight result as the new canvas width and keeps x, y
        // and height.
        int width = this.ruler.calculateRequiredHeight();
        Rectangle bounds = this.getBounds();
        this.setBounds(bounds.x, bounds.y, width, bounds.height);
    }

    /**
     * Sets the base height to a tenth of the scope duration, clamped between 1 and
     * Short.MAX_VALUE. For example, 5000 gives 500, a duration of 3 rounds to 0 and becomes 1, and
     * 1,000,000 gives 100000, which is capped at 32767.
     */
    public final void updateZoom()
    {
        long startTime = this.mainCtrl.getScopeStartTime();
        long endTime = this.mainCtrl.getScopeEndTime();
        long duration = endTime - startTime;

        int newZoom = Math.round(duration * 0.1F);
        if (newZoom == 0)
        {
            newZoom = 1;
        }
        if (newZoom > Short.MAX_VALUE)
        {
            newZoom = Short.MAX_VALUE;
        }
        this.setBaseHeight(newZoom);
    }

    /**
     * 選択モードを切り替えます。
     * 
     * @param rangeMode
     *            選択する場合はtrue
     */
    public final void setRangeMode(final boolean rangeMode)
    {
        // Returning early when the mode is unchanged keeps a listener from being added twice.
        if (this.rangeMode == rangeMode)
        {
            return;
        }
        this.rangeMode = rangeMode;

        if (rangeMode)
        {
            // Both points start equal, so paintSelection draws nothing until the drag listener
            // supplies a range.
            this.dragStart = new org.eclipse.swt.graphics.Point(0, 0);
            this.dragEnd = new org.eclipse.swt.graphics.Point(0, 0);
            this.removeMouseListener(this.selectListener);
            this.removeMouseMoveListener(this.selectListener);
            this.addMouseListener(this.dragListener);
            this.addMouseMoveListener(this.dragListener);

            // The scope action is enabled on entering range mode; leaving the mode does not
            // disable it here.
            this.statusBar.setScopeActionEnabled(true);
        }
        else
        {
            this.removeMouseListener(this.dragListener);
            this.removeMouseMoveListener(this.dragListener);
            this.addMouseListener(this.selectListener);
            this.addMouseMoveListener(this.selectListener);
        }
    }

    /**
     * 選択範囲を変更し、再描画します。
     * 
     * @param start
     *            選択範囲の開始点
     * @param end
     *            選択範囲の終了点
     */
    public final void setSelectionRange(final org.eclipse.swt.graphics.Point start, final org.eclipse.swt.graphics.Point end)
    {
        // Stores the given points as they are, so later changes to them by the caller also show up
        // at the next paint.
        this.dragStart = start;
        this.dragEnd = end;
        this.redraw();
    }

    private void paintSelection(final PaintContext context)
    {
        // Equal rows mean an empty band, so nothing is drawn and the GC is left untouched.
        if (this.dragEnd.y == this.dragStart.y)
        {
            return;
        }

        // The line style, background and alpha are saved and restored later, so the items painted
        // afterwards are not drawn dotted, tinted or translucent.
        int lineStyle = context.gc.getLineStyle();
        Color background = context.gc.getBackground();
        int alpha = context.gc.getAlpha();
        Color color = this.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);

        context.gc.setLineStyle(SWT.LINE_DOT);
        context.gc.setBackground(color);
        context.gc.setAlpha(50);

        Rectangle bounds = this.getBounds();
        Rectangle r = null;
        // Builds the band from the smaller y downward, whatever the drag direction. For example,
        // start 200 and end 150 give a rectangle at y 150 with height 50.
        if (this.dragEnd.y - this.dragStart.y > 0)
        {
            r =
                new Rectangle(0, this.dragStart.y, bounds.width, this.dragEnd.y - this.dragStart.y);
        }
        else
        {
            r =
                new Rectangle(0, this.dragEnd.y, bounds.width, this.dragStart.y - this.dragEnd.y);
        }
        context.gc.fillRectangle(r);

        // Alpha is restored before the edge lines, so the dotted borders are drawn at the previous
        // opacity rather than at 50.
        context.gc.setAlpha(alpha);
        context.gc.drawLine(0, this.dragStart.y, bounds.width, this.dragStart.y);
        context.gc.drawLine(0, this.dragEnd.y, bounds.width, this.dragEnd.y);
        // 色を元に戻す
        context.gc.setLineStyle(lineStyle);
        context.gc.setBackground(background);
    }

    @Override
    public String toString()
    {
        StringBuffer msgBuf = new StringBuffer();
        msgBuf.append("MainCtrl"); //$NON-NLS-1$
        msgBuf.append(this.getBounds());
        return msgBuf.toString();
    }

    public final boolean isSpacedMode()
    {
        // Delegates to mainCtrl, which also decides how showTimeAt formats times.
        return this.mainCtrl.isSpacedMode();
    }

    /**
     * Must run before painting can show anything beyond the grid, because paint and hit testing
     * read only the three group maps it fills.
     */
    public final void reloadElements()
    {
        // Groups are rebuilt from scratch from the visible items, which also brings back kinds
        // that painting had dropped. elementXPositions is not cleared here.
        this.nodeElements.clear();
        this.messageElements.clear();
        this.actionElements.clear();

        ChartModel eset = this.mainCtrl.getElementSet();

        List<?> entities = eset.getVisibleEntities();

        for (int i = 0; i < entities.size(); i++)
        {
            NamedEntity entity = (NamedEntity)entities.get(i);
            this.groupNodeElement(entity);
        }

        List<?> intervals = eset.getVisibleIntervals();

        for (int i = 0; i < intervals.size(); i++)
        {
            IntervalItem interval = (IntervalItem)intervals.get(i);
            this.groupMessageElement(interval);
        }

        List<?> spans = eset.getVisibleSpans();

        for (int i = 0; i < spans.size(); i++)
        {
            SpanItem span = (SpanItem)spans.get(i);
            this.groupActionElement(span);
        }
    }

    private void groupNodeElement(final NamedEntity entity)
    {
        String name = entity.getCategory();
        ItemList list = getOrCreateGroup(this.nodeElements, name);
        list.add(entity);
    }

    private void groupMessageElement(final IntervalItem element)
    {
        String name = element.getCategory();
        ItemList list = getOrCreateGroup(this.messageElements, name);
        list.add(element);
    }

    private void groupActionElement(final SpanItem element)
    {
        String name = element.getCategory();
        ItemList list = getOrCreateGroup(this.actionElements, name);

        list.add(element);
    }

    /**
     * Creates the group on first use of a category, so each category maps to exactly one ItemList.
     */
    private static ItemList getOrCreateGroup(final Map<String, ItemList> table, final String name)
    {
        ItemList list = table.get(name);
        if (list == null)
        {
            list = new ItemList(name);
            table.put(name, list);
        }
        return list;
    }

    /**
     * Replaces any earlier x for the entity; getElementX reads it back.
     */
    public final void setElementX(final NamedEntity entity, final int x)
    {
        this.elementXPositions.put(entity, Integer.valueOf(x));
    }

    public final int getElementX(final NamedEntity entity)
    {
        Integer x = this.elementXPositions.get(entity);
        if (x == null)
        {
            // An entity with no recorded x reports 0, the same as a real x of 0.
            return 0;
        }
        return x.intValue();
    }

    /**
     * Returns the live map rather than a copy, so changes made by a caller affect the next paint.
     */
    public final Map<?, ?> getNodeElements()
    {
        return this.nodeElements;
    }

    public final RendererRegistry getNodeRenderers()
    {
        return this.nodeRenderers;
    }

    public final NodeLabelCanvas getRuler()
    {
        return this.ruler;
    }

    @Override
    public void setBackground(final Color color)
    {
        // The ruler is given the same color, so the label strip matches the canvas background.
        this.ruler.setBackground(color);
        super.setBackground(color);
    }

    /**
     * When the CanvasMenuAction reports itself disabled, the canvas gets no context menu at all.
     */
    private void createContextMenu()
    {
        CanvasMenuAction action = new CanvasMenuAction(this.getShell());
        if (!action.isEnabled())
        {
            return;
        }

        MenuManager manager = new MenuManager();
        manager.add(action);
        this.setMenu(manager.createContextMenu(this));
    }
}
