/*
 * A canvas whose height is a base height scaled by a zoom percentage, plus a margin of 30 above
 * and below. Painting is double-buffered: each paint draws into an image the size of the parent's
 * visible area, offset by the canvas location, and then copies that image onto the real GC.
 * Subclasses draw by overriding paintContent. setBaseHeight has to be called before zooming,
 * because applyZoom and getMaxZoom read baseHeight.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import jp.co.ixnonia.endosnipe.arrowvision.util.ColorManager;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * 表示倍率の変更が可能なキャンバス。
 */
public class ZoomableCanvas extends Canvas
{
    private int baseHeight;

    private final Display display;

    public ZoomableCanvas(Composite parent, int style)
    {
        super(parent, style);

        addPaintHandler();
        display = Display.getCurrent();
    }

    public final void addPaintHandler()
    {
        addPaintListener(new PaintListener()
        {
            public final void paintControl(final PaintEvent e)
            {
                paintOffscreen(e);
            }
        });
    }

    /**
     * キャンバスの拡大倍率を設定する。
     * 
     * @param zoomLevel 
     *                  表示を大きくする度合い（パーセント）
     */
    public final void setZoom(final int zoomLevel)
    {
        applyZoom(zoomLevel);
    }

    protected final void applyZoom(final int zoomLevel)
    {
        // Example: base height 1000 at zoom 150 gives content 1500 and a canvas height of 1560.
        int contentHeight = Math.round(this.baseHeight * (zoomLevel / 100f));
        int canvasHeight = contentHeight + getMargin() * 2;
        setSize(getSize().x, canvasHeight);
    }

    public final int getMaxZoom()
    {
        int maxHeight = Short.MAX_VALUE;
        // Largest percentage that keeps the scaled base height within Short.MAX_VALUE: base 1000
        // gives floor(3276.7) = 3276.
        return (int)Math.floor(100.0f * (maxHeight / (float)this.baseHeight));
    }

    private void paintOffscreen(final PaintEvent e)
    {
        // 親の表示領域の大きさのイメージに描画してから、キャンバスに転送する。

        GC oldGC = e.gc;
        int viewWidth = this.getParent().getHorizontalBar().getThumb();
        int viewHeight = this.getParent().getVerticalBar().getThumb();
        Rectangle clip = new Rectangle(0, 0, viewWidth, viewHeight);
        // If the visible area has no width or height, painting is skipped.
        if (clip.height == 0 || clip.width == 0)
        {
            return;
        }

        Image offscreenImage = new Image(this.display, clip);
        GC gc = new GC(offscreenImage);

        e.gc = gc;

        // キャンバスの表示位置
        Point offset = this.getLocation();
        // 本来描画したい領域全体を指定
        e.x += offset.x;
        // The event region is moved by the canvas location before paint, and the image is drawn
        // back at the negated location.
        e.y += offset.y;

        paint(e);

        // 実際に描画するGCにWidth,Heightの分だけを描画する
        oldGC.drawImage(offscreenImage, -offset.x, -offset.y);
        // The event's GC is restored, and the image and GC created for this paint are disposed.
        e.gc = oldGC;
        gc.dispose();
        offscreenImage.dispose();
    }

    public final void paint(final PaintEvent e)
    {
        paintContent(new PaintContext(e));
    }

    public void paintContent(final PaintContext ctx)
    {
        GC gc = ctx.gc;
        // Default content is a filled background and a red oval; subclasses replace it through
        // paintContent.
        gc.setBackground(ColorManager.getColorRgb(100, 255, 255));
        gc.fillRectangle(getClientArea());
        gc.setBackground(ColorManager.getColorRgb(255, 0, 0));
        gc.fillOval(0, 0, getSize().x, getSize().y);
    }

    public final void setBaseHeight(int baseHeight)
    {
        this.baseHeight = baseHeight;
    }

    public static int getMargin()
    {
        return 30;
    }
}
