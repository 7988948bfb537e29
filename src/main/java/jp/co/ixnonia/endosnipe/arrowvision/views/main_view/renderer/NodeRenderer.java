/*
 * Draws one node in two places: a gradient stripe on the main canvas at the node's X position, and
 * a name label box that grows upward from the bottom of the label canvas. Both the label drawing
 * and the hit test cut the name to 80 characters, switch to the bold font built in the
 * constructor, and wrap text wider than 144 pixels into several lines, so drawLabel and
 * containsPoint derive the box from the same inputs. Hit testing measures text on a lazily created
 * off-screen GC, because no paint GC exists at that point.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer;

import java.util.ArrayList;
import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.entity.NamedEntity;
import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.MainCanvas;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.NodeLabelCanvas;
import jp.co.ixnonia.endosnipe.arrowvision.views.main_view.PaintContext;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * ノードのレンダラクラスです。
 */
public final class NodeRenderer extends AbstractNodeRenderer
{
    /** フォント名を定義したキー */
    private static final String NODE_NAME_FONTNAME_KEY =
            "endosnipe.arrowvision.views.main_view.renderer.NodeRenderer.NodeNameFontName";

    /** Longer node names are truncated to this many characters before they are drawn. */
    private static final int MAX_NAME_LENGTH = 80;

    /** ディスプレイ */
    private static Display display = Display.getCurrent();

    /** フォントサイズ */
    private final int        fontSize;

    /** フォント */
    private Font             font;

    /** グラフィックコンテキスト */
    private GC               scratchGc    = null;

    /**
     * コンストラクタ。
     * 
     * @param name ノード名
     * @param description ノード概要
     * @param descriptor 画像
     * @param fontSize フォントサイズ
     */
    public NodeRenderer(String name, String description, ImageDescriptor descriptor, int fontSize)
    {
        super(name, description, descriptor);
        this.fontSize = fontSize;
        // The font is created once per renderer, and drawLabelBox and isHitLabel both depend on it
        // being set.
        initFont();
    }

    /**
     * フォントの初期化を行う。
     */
    private void initFont()
    {
        // フォントの初期化
        String value = Messages.getMessage(NODE_NAME_FONTNAME_KEY);
        // Display.getCurrent is non-null only on a UI thread, so the renderer has to be built
        // there.
        font = new Font(Display.getCurrent(), value, this.fontSize, SWT.BOLD);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void render(final NamedEntity entity, final PaintContext paintContext,
            final MainCanvas canvas)
    {
        // Converts the entity's X into stripe coordinates by adding the canvas location; for
        // example, element X 40 with location x 10 centers the stripe at 50.
        int offset = canvas.getElementX(entity);
        int offsetY = 0;

        Point size = canvas.getSize();
        Point p = canvas.getLocation();
        offset += p.x;
        offsetY += p.y;

        drawHighlight(paintContext, offset, offsetY);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final int drawLabel(final NamedEntity entity, final PaintContext paintContext,
            final NodeLabelCanvas labelCanvas, final MainCanvas canvas)
    {
        // Adding the scroll offset makes the label follow horizontal scrolling, and the label
        // canvas height is the bottom edge the box is drawn up from.
        final int offset = canvas.getElementX(entity) + labelCanvas.getScrollOffset();

        int offsetY = labelCanvas.getSize().y;
        return drawLabelBox(paintContext, offset, offsetY, entity);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final boolean containsPoint(final NamedEntity entity,
            final NodeLabelCanvas labelCanvas, final MainCanvas canvas,
            final int posX, final int posY)
    {
        // Uses the same offset and bottom edge as drawLabel, so the hit box sits where the label
        // was drawn.
        int offset = canvas.getElementX(entity) + labelCanvas.getScrollOffset();
        int offsetY = labelCanvas.getSize().y;
        return isHitLabel(offset, offsetY, entity, posX, posY);
    }

    /**
     * オブジェクト領域のハイライト描画を行う。
     * 
     * @param paintContext 描画コンテキスト
     * @param offset オフセット
     * @param offsetY Y方向オフセット
     */
    private void drawHighlight(final PaintContext paintContext, final int offset,
            final int offsetY)
    {
        // Stripes whose center lies outside the clip region, widened by the margin, are skipped.
        if (false == isInHighlightRange(paintContext, offset))
        {
            //描画範囲にオブジェクトが含まれない場合は描画を行わない
            return;
        }

        GC gc = paintContext.gc;

        // グラデーションでハイライトする。
        Display d = Display.getCurrent();
        gc.setForeground(d.getSystemColor(SWT.COLOR_WHITE));
        gc.setBackground(d.getSystemColor(SWT.COLOR_DARK_GRAY));
        // The stripe is 10 pixels wide and centered on offset, starts at clipY plus the context
        // offset, and spans the clip height. Because vertical is false, the gradient runs from
        // white on the left to dark gray on the right.
        gc.fillGradientRectangle(offset - 5, paintContext.clipY + paintContext.offset, 10,
                paintContext.clipHeight, false);
    }

    /**
     * オブジェクト領域が描画対象範囲内に含まれるかどうかを判定する。
     * @param paintContext 描画コンテキスト
     * @param offset 対象エンティティのオフセット値
     * @return 描画対象範囲内に含まれるかの結果 (含まれる:true 含まれない:false)
     */
    private boolean isInHighlightRange(final PaintContext paintContext, final int offset)
    {
        // Example: clipX 100, clipWidth 200 and margin 5 accept offsets from 95 to 305 inclusive.
        // The margin equals half the 10-pixel stripe, so a stripe that only touches the clip edge
        // is still drawn.
        int grace = getHighlightMargin();
        int clipmin = paintContext.clipX;
        int clipmax = paintContext.clipX + paintContext.clipWidth;
        if (offset < (clipmin - grace))
        {
            return false;
        }
        if ((clipmax + grace) < offset)
        {
            return false;
        }

        return true;
    }

    /**
     * ラベル領域の描画を行う。
     * 
     * @param paintContext 描画コンテキスト
     * @param index 対象エンティティのインデックス
     * @param offsetY Y方向オフセット
     * @param obj 対象エンティティ
     * @return 描画したラベルの高さ
     */
    private int drawLabelBox(final PaintContext paintContext, final int index,
            final int offsetY, final NamedEntity obj)
    {
        String nodeName = obj.getName();
        // Caps the name at 80 characters plus an ellipsis; a null name becomes two spaces.
        nodeName = truncate(nodeName, MAX_NAME_LENGTH);

        GC gc = paintContext.gc;
        Display d = Display.getCurrent();

        // The caller's font is saved here and restored at the end, so other drawing on this GC
        // keeps its font.
        Font orgFont = gc.getFont();
        gc.setFont(font);

        Point size = paintContext.gc.stringExtent(nodeName);

        String[] lines = null;
        // Names narrower than 144 pixels stay on one line; wider names are wrapped.
        if (size.x < 144)
        {
            lines = new String[] { nodeName };
        }
        else
        {
            // 144ピクセルに達する毎に改行する。
            lines = wrapText(nodeName, gc);
        }

        // The box width comes from the first line only, which for wrapped text is a prefix no
        // wider than 144 pixels.
        size = gc.stringExtent(lines[0]);

        int step = size.y;
        int lc = lines.length;
        int width = size.x + 3 * 2;
        // Each line is step pixels high, with 1 pixel between lines and 3 pixels of padding on
        // each side; for example, two lines of 15 pixels give 15*2 + 1 + 6 = 37.
        int height = step * lc + 1 * (lc - 1) + 3 * 2;

        // The box is centered horizontally on index, and its bottom sits on offsetY.
        int x = index - width / 2;
        int y = offsetY - height;

        gc.setForeground(d.getSystemColor(SWT.COLOR_WHITE));
        gc.setBackground(d.getSystemColor(SWT.COLOR_GRAY));
        gc.fillGradientRectangle(x, y, width, height, false);

        int tx = x + 3;
        int ty = y + 3;
        for (int i = 0; i < lines.length; i += 1)
        {
            drawShadowedText(gc, d, tx, ty, lines[i]);
            // Advances by one line height plus the 1-pixel gap counted in the height formula.
            ty += step + 1;
        }

        gc.setFont(orgFont);

        return height;
    }

    /**
     * 影付きテキストを表示する。
     * 
     * @param gc GC
     * @param d Display
     * @param x x
     * @param y y
     * @param s s
     */
    private static void drawShadowedText(final GC gc, final Display d, final int x, final int y,
            final String s)
    {
        // The dark gray copy is drawn one pixel down and right, then the black text is drawn over
        // it, which leaves a drop shadow; true makes both draws transparent.
        gc.setForeground(d.getSystemColor(SWT.COLOR_DARK_GRAY));
        gc.drawString(s, x + 1, y + 1, true);

        gc.setForeground(d.getSystemColor(SWT.COLOR_BLACK));
        gc.drawString(s, x, y, true);
    }

    /**
     * 文字列を折り返す。
     * 
     * @param text テキスト
     * @param gc GC
     * @return 文字列
     */
    private static String[] wrapText(final String text, final GC gc)
    {
        List<String> list = new ArrayList<String>();

        int lenLeft = text.length();
        int from = 0;
        // Measures ever longer prefixes of the current line. When adding a character pushes the
        // prefix past 144 pixels, the line ends just before that character and the next line
        // starts with it. This costs one stringExtent call per character.
        for (int to = 1; to <= lenLeft; to++)
        {
            Point size = gc.stringExtent(text.substring(from, to));
            if (144 < size.x)
            {
                list.add(text.substring(from, to - 1));
                from = to - 1;
            }
        }
        // The remainder after the last break is always added, so the result has at least one
        // element, even for an empty string.
        list.add(text.substring(from));

        return list.toArray(new String[0]);
    }

    /**
     * ラベルのヒットを取得する。
     * 
     * @param offset オフセット
     * @param offsetY Y方向オフセット
     * @param obj 対象エンティティ
     * @param posX X座標
     * @param posY Y座標
     * @return ヒットしたかどうか
     */
    private boolean isHitLabel(final int offset, final int offsetY, final NamedEntity obj,
            final int posX, final int posY)
    {
        // Setting the label font on the scratch GC makes these measurements use the same font as
        // drawLabelBox.
        GC gc = getScratchGc();
        gc.setFont(font);
        // Measured as drawn by drawLabelBox, truncated.
        String nodeName = truncate(obj.getName(), MAX_NAME_LENGTH);

        Point size = gc.stringExtent(nodeName);
        // Wraps unconditionally, unlike drawLabelBox; text narrower than 144 pixels still gives
        // one line.
        String[] lines = wrapText(nodeName, gc);
        int step = size.y;
        int lc = lines.length;
        // Width is the full text extent capped at 144 pixels plus 6 of padding; height uses the
        // same formula as drawLabelBox.
        int width = Math.min(144, size.x) + 3 * 2;
        int height = step * lc + 1 * (lc - 1) + 3 * 2;

        int x = offset - width / 2;
        int y = offsetY - height;

        Rectangle rect = new Rectangle(x, y, width, height);
        return rect.contains(posX, posY);
    }

    /**
     * ハイライトマージンを返す。
     * 
     * @return マージン値
     */
    private static int getHighlightMargin()
    {
        return 5;
    }

    /**
     * GCを取得する。
     * 
     * @return GC
     */
    private GC getScratchGc()
    {
        // The GC is created on first use against a 10x10 image and reused for every later hit
        // test; the image only provides something to measure text on.
        if (scratchGc == null)
        {
            scratchGc = new GC(new Image(display, 10, 10));
        }
        return scratchGc;
    }

    /**
     * 表示する文字数を制限する。
     * 
     * @param str 表記する文字列
     * @param len 表示する文字数
     * 
     * @return 短縮後文字列 (lenを越えた表示は末尾に「...」を追加)
     */
    private static String truncate(final String str, final int len)
    {
        String retVal = str;
        // A null name yields two spaces. A len of 0 yields an empty string. A 100-character name
        // with len 80 becomes its first 80 characters plus "...", 83 characters in all, and
        // shorter names pass through unchanged.
        if (str == null)
        {
            return "  ";
        }
        if (len == 0)
        {
            retVal = "";
        }
        else if (str.length() > len)
        {
            String newStr = str.substring(0, len);
            newStr += "...";
            retVal = newStr;
        }

        return retVal;
    }

}
