/*
 * A composite with a zoom slider and a read-only percentage box in its top row, and a scrollable
 * canvas filling the row below. initialize must be called after construction: it creates the
 * controls, lays them out and applies the default zoom of 100. Moving the slider reads the zoom
 * back through ZoomScaleController, which maps the slider on a log scale, and setZoomLevel passes
 * it to the canvas and the text. The scroll bar listeners adapt arrow and page step sizes to the
 * visible extent, then call onScrollChanged. That method and createCanvas are the hooks a subclass
 * can override.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Scale;
import org.eclipse.swt.widgets.ScrollBar;
import org.eclipse.swt.widgets.Text;

/**
 * ズームなどによるスケーリングが可能なキャンバスを載せたパネル。
 */
public class ScalableCanvasPanel extends Composite
{
    /** 最小ズーム率。 */
    private int minZoom = 1;

    /** 最大ズーム率。 */
    private int maxZoom = 10000;
    
    /** デフォルトのズーム率。 */
    private int defaultZoom = 100;
    
    /** ズーム率。 */
    private int zoomLevel;
    
    /** ズームスケールコントローラー。 */
    private final ZoomScaleController zoomController = new ZoomScaleController();
    
    /** スケール（拡大・縮小率を変更するためのスライダー）。 */
    protected Scale zoomScale;
    /** スケーリングが可能なキャンバス。 */
    protected ZoomableCanvas canvas;
    /** スクローラブルな領域。 */
    protected ScrolledComposite scrollArea;
    /** ズーム率を表示するテキスト。 */
    protected Text zoomText;
    
    
    /**
     * コンストラクタ。
     * @param parent 親となる{@link Composite}。
     * @param style スタイル。
     */
    public ScalableCanvasPanel(final Composite parent, final int style)
    {
        // Only the SWT composite is built here. The child controls, which setZoomLevel and
        // redrawCanvas use, exist only after initialize.
        super(parent, style);
    }
    
    /**
     * コントロールを生成、配置して、初期化する。
     */
    public final void initialize()
    {
        // The order is required: layoutControls sets layout data on the controls that
        // createControls made, and setZoomLevel writes to the canvas and the zoom text.
        this.createControls();
        this.layoutControls();
        this.setZoomLevel(this.defaultZoom);
    }

    /**
     * コントロールを生成する。
     */
    protected void createControls()
    {
        // The scale and text are created before the scroll area so they come first in child order.
        // GridLayout places children in that order, which puts these two in the top row.
        this.createScale();
        this.createZoomText();
        this.createScrollArea();
    }


    /**
     * コントロールを配置する。
     */
    protected void layoutControls()
    {
        // 全体レイアウト
        final GridLayout gl = new GridLayout();
        // Two columns: the slider and the text share the first row, and the scroll area below
        // spans both.
        gl.numColumns = 2;
        gl.verticalSpacing = 0;
        this.setLayout(gl);
        
        // 各コントロールのレイアウト
        GridData gd;
        
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.grabExcessHorizontalSpace = true;
        this.zoomScale.setLayoutData(gd);
        
        gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);
        gd.grabExcessHorizontalSpace = false;
        // The text gets a fixed width hint of 50 pixels, and the slider takes the rest of the row.
        gd.widthHint = 50;
        this.zoomText.setLayoutData(gd);
        
        gd = new GridData(GridData.FILL_BOTH);
        gd.horizontalSpan = 2;
        gd.grabExcessHorizontalSpace = true;
        gd.grabExcessVerticalSpace = true;
        this.scrollArea.setLayoutData(gd);
    }
    
    /**
     * スケーリングが可能なキャンバスを生成する。
     * @param parent 親となる{@link ScrolledComposite}。
     * @return キャンバスのインスタンス。
     */
    public ZoomableCanvas createCanvas(final Composite parent)
    {
        // The parent argument is not used here; this version parents the canvas to scrollArea,
        // which is also what createScrollArea passes in. An override can return a subclass of
        // ZoomableCanvas.
        return new ZoomableCanvas(this.scrollArea, SWT.NO_BACKGROUND);
    }
    
    /**
     * キャンバスを再描画する。
     */
    public final void redrawCanvas()
    {
        this.canvas.redraw();
    }
    
    /**
     * スライダーを生成して、各種設定を行う。
     */
    protected final void createScale()
    {
        // Log mode with range 1 to 10000 and start 100 makes each slider step multiply the zoom by
        // the same factor. The controller keeps this scale and converts its position back in
        // getValue.
        this.zoomScale = this.zoomController.createScale(
                this, SWT.HORIZONTAL, ZoomScaleController.LOG, 
                this.minZoom, this.maxZoom, this.defaultZoom);
        
        // リスナの登録
        this.zoomScale.addSelectionListener(new ScaleListener());
    }
    
    /**
     * ズーム率を表示するエディットボックスを生成する。
     */
    protected final void createZoomText()
    {
        this.zoomText = new Text(this, SWT.BORDER | SWT.SINGLE | SWT.RIGHT | SWT.READ_ONLY);
    }
    
    /**
     * スクローラブルな領域を生成して、各種設定を行う。
     */
    protected final void createScrollArea()
    {
        this.scrollArea = new ScrolledComposite(this, SWT.V_SCROLL | SWT.H_SCROLL);
        // The canvas comes from the overridable createCanvas and is then set as the scrolled
        // content, so a subclass's canvas scrolls in place of the default.
        this.canvas = createCanvas(this.scrollArea);
        this.scrollArea.setContent(this.canvas);

        // Each bar gets its own listener. The two apply the same step rules and both end by
        // calling onScrollChanged.
        final ScrollBar hbar = this.scrollArea.getHorizontalBar();
        final ScrollBar vbar = this.scrollArea.getVerticalBar();

        // 変更時の、再描画などの処理。
        hbar.addSelectionListener(new ScalableCanvasHorizontalScrollListener(this.scrollArea));
        vbar.addSelectionListener(new ScalableCanvasScrollListener(this.scrollArea));
        
        // マウスでのスクロールができるようにする
        this.canvas.addMouseTrackListener(new MouseTrackAdapter() {
            /**
             * {@inheritDoc}
             */
            public final void mouseEnter(final MouseEvent e)
            {
                // Taking focus when the pointer enters lets mouse-wheel scrolling reach the canvas
                // without a click first.
                ScalableCanvasPanel.this.canvas.forceFocus();
            }
        });
    }
    
    /**
     * スクロールに変更があったことを通知する。
     */
    protected void onScrollChanged()
    {
        // 変更するなら、サブクラスで実装する
    }
    
    /**
     * ズーム率を取得する。
     * @return ズーム率。
     */
    public final int getZoomLevel()
    {
        return this.zoomLevel;
    }
    
    /**
     * ズーム率を設定する。
     * @param level ズーム率。
     */
    public void setZoomLevel(final int level)
    {
        // Stores the level, applies it to the canvas and shows it as a percentage, so 250 becomes
        // "250%". The slider position is not moved here.
        this.zoomLevel = level;
        this.canvas.setZoom(level);
        this.zoomText.setText(level + "%");
    }
    
    /**
     * ズームを適用する。
     */
    public final void applyZoom()
    {
        // Reapplies the stored level to the canvas without changing zoomLevel or the text.
        this.canvas.setZoom(this.getZoomLevel());
    }
    
    /**
     * ズームスケールコントロールを取得する。
     * @return ズームスケールコントロール。
     */
    public final ZoomScaleController getZoomController()
    {
        return this.zoomController;
    }
    
    /**
     * スケールのリスナ。
     */
    final class ScaleListener extends SelectionAdapter
    {
        /**
         * {@inheritDoc}
         */
        public final void widgetSelected(final SelectionEvent e)
        {
            // Uses the converted value, not the raw slider position. With the log range set up
            // here, slider position 300 gives zoom 1000.
            ScalableCanvasPanel.this.setZoomLevel(ScalableCanvasPanel.this.zoomController.getValue());
        }
    }
    
    /**
     * スクロールバーのリスナ。
     */
    private final class ScalableCanvasHorizontalScrollListener extends SelectionAdapter
    {
        private final ScrolledComposite scrolledComposite;
        
        /**
         * コンストラクタ。
         * @param scrolledComposite スクローラブルな領域。
         */
        public ScalableCanvasHorizontalScrollListener(final ScrolledComposite scrolledComposite)
        {
            this.scrolledComposite = scrolledComposite;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void widgetSelected(final SelectionEvent e)
        {
            final ScrollBar hbar = scrolledComposite.getHorizontalBar();
            final int thumb = hbar.getThumb();

            // Steps follow the visible thumb: arrow steps are a twentieth of it and page steps
            // three fifths, in either direction. For example, thumb 400 gives 20 and 240. The new
            // step takes effect from the next arrow or page action.
            if (e.detail == SWT.ARROW_UP)
            {
                hbar.setIncrement(thumb / 20);
            }
            else if (e.detail == SWT.ARROW_DOWN)
            {
                hbar.setIncrement(thumb / 20);
            }
            else if (e.detail == SWT.PAGE_UP)
            {
                hbar.setPageIncrement(thumb * 3 / 5);
            }
            else if (e.detail == SWT.PAGE_DOWN)
            {
                hbar.setPageIncrement(thumb * 3 / 5);
            }
            
            ScalableCanvasPanel.this.onScrollChanged();
        }
    }
    
    /**
     * スクロールバーのリスナ。
     */
    private final class ScalableCanvasScrollListener extends SelectionAdapter
    {
        private final ScrolledComposite scrolledComposite;
        
        /**
         * コンストラクタ。
         * @param scrolledComposite スクローラブルな領域。
         */
        public ScalableCanvasScrollListener(final ScrolledComposite scrolledComposite)
        {
            this.scrolledComposite = scrolledComposite;
        }
        
        /**
         * {@inheritDoc}
         */
        @Override
        public final void widgetSelected(final SelectionEvent e)
        {
            final ScrollBar vbar = scrolledComposite.getVerticalBar();
            final int thumb = vbar.getThumb();

            // Same rules as the horizontal listener. A thumb of 100 gives an arrow step of 5 and a
            // page step of 60. A thumb under 20 gives 0, which ScrollBar ignores, leaving the
            // previous arrow step in place.
            if (e.detail == SWT.ARROW_UP)
            {
                vbar.setIncrement(thumb / 20);
            }
            else if (e.detail == SWT.ARROW_DOWN)
            {
                vbar.setIncrement(thumb / 20);
            }
            else if (e.detail == SWT.PAGE_UP)
            {
                vbar.setPageIncrement(thumb * 3 / 5);
            }
            else if (e.detail == SWT.PAGE_DOWN)
            {
                vbar.setPageIncrement(thumb * 3 / 5);
            }
            
            // Subclasses are told after every vertical scroll event, whatever its detail,
            // including thumb drags.
            ScalableCanvasPanel.this.onScrollChanged();
        }
    }
}
