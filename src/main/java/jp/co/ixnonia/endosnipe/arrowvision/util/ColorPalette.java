/*
 * Holds a fixed table of eleven RGB triples, turned into shared Color objects through ColorManager
 * when the class is first loaded, and hands them out by number with wrap-around.
 */
package jp.co.ixnonia.endosnipe.arrowvision.util;

import org.eclipse.swt.graphics.Color;

public final class ColorPalette
{
    // 色パレット用データ
    private static final int[][] palette;

    // 色パレットデータ(static初期化)
    private static Color[]       colors;

    static
    {
        palette = new int[][] {
                {0, 0, 0}, //黒
                {255, 0, 0}, //赤
                {0, 102, 0}, //緑
                {0, 0, 255}, //青
                {51, 0, 102}, //色１
                {255, 0, 102}, //色２
                {255, 80, 0},
                {0, 128, 255}, //色３
                {128, 0, 255}, //色４
                {220, 0, 204}, //色５
                {204, 80, 0},
        };

        colors = new Color[palette.length];
        // The colors come from ColorManager's cache, so ColorManager.disposeAll disposes these
        // entries too, and this array is not refilled afterward.
        initColors();
    }

    /**
     * 色パレットデータを初期化する。
     * 
     * 
     */
    private static void initColors()
    {
        for (int i = 0; i < palette.length; i++)
        {
            Color col;

            col = ColorManager.getColorRgb(palette[i][0], palette[i][1], palette[i][2]);
            colors[i] = col;
        }

    }

    /**
     * 色パレットから用意されている色を指定する。
     * 
     * @param num 色番号
     * @return 色
     */
    public static Color getColor(final int num)
    {
        int idx;

        // The index wraps modulo 11, e.g. 13 returns entry 2; a negative num gives a negative
        // index and an ArrayIndexOutOfBoundsException.
        idx = num % colors.length;

        return colors[idx];
    }

}
