/*
 * Bundles what a painter needs for one paint pass: the GC, the clip rectangle copied from a
 * PaintEvent, and a vertical offset.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.graphics.GC;

/**
 * 描画のための情報をまとめたクラス。
 */
public final class PaintContext
{
    /** グラフィックコンテキスト。 */
    public GC gc;
    /** クリッピング領域のX座標。 */
    public int clipX;
    /** クリッピング領域のY座標。 */
    public int clipY;
    /** クリッピング領域の幅。 */
    public int clipWidth;
    /** クリッピング領域の高さ。 */
    public int clipHeight;
    /** 描画位置のオフセット。 */
    public int offset;
    
    /**
     * インスタンスを生成する。
     */
    public PaintContext()
    {
    }
    
    /**
     * インスタンスを生成する。
     * @param paintEvent 対象となるペイントイベント。
     */
    public PaintContext(final PaintEvent paintEvent)
    {
        this.gc = paintEvent.gc;
        
        this.clipX = paintEvent.x;
        this.clipY = paintEvent.y;
        this.clipWidth  = paintEvent.width;
        this.clipHeight = paintEvent.height;
        // Painters add offset to every y they compute, so 0 draws at the event's own coordinates.
        // The no-argument constructor leaves every field at its default.
        this.offset = 0;
    }
}
