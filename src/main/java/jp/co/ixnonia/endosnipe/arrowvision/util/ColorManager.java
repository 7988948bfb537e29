/*
 * Caches SWT Color objects keyed by RGB, so each distinct color is allocated once and shared, and
 * converts between RGB and HSL to derive lighter shades. getColorRgb and getColorFromHex reduce
 * their input to an RGB and go through getColor. lighten converts to HSL, raises the lightness,
 * converts back and again fetches through the cache. The cache is a static map shared by all
 * callers, and disposeAll frees all cached colors at once.
 */
package jp.co.ixnonia.endosnipe.arrowvision.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Colorキャッシュ・色表現
 *
 */
public class ColorManager
{
    // Colorキャッシュ
    private static Map cache = new HashMap();

    /**
     * RGBの番号による色を探す。<br>
     * 
     * @param rgb RGB番号
     * 
     * @return 色
     */
    public static Color getColor(final RGB rgb)
    {
        Color color;
        // RGB compares and hashes by its three components, so separate RGB objects with equal
        // values find the same cached Color.
        if (cache.containsKey(rgb) == true)
        {
            color = (Color)cache.get(rgb);
        }
        else
        {
            // Display.getCurrent returns the display of the calling thread, or null when the
            // thread is not a UI thread.
            Display display;
            //アプリケーションのdisplayの取得
            display = Display.getCurrent();

            //RGB番号を基に色を設定する。
            color = new Color(display, rgb);
            // Callers share the cached Color and must not dispose it themselves, or the other
            // holders would be left with a disposed color.
            cache.put(rgb, color);
        }
        return color;
    }

    /**
     * RGB（数字）による色を探す。<br>
     * 
     * @param red R（0～255）
     * @param green G（0～255）
     * @param blue B（0～255）
     * 
     * @return 色
     */
    public static Color getColorRgb(
            final int red, final int green, final int blue)
    {
        return ColorManager.getColor(new RGB(red, green, blue));
    }

    /**
     * 16進数による色を探す。<br>
     * @param hex 16進数（0～FFFFFF）
     * 
     * @return 色
     */
    public static  Color getColorFromHex(final int hex)
    {
        // Each byte is shifted down and masked, e.g. 0x3366CC gives red 51, green 102, blue 204;
        // bits above the lowest 24 are dropped by the masks.
        return ColorManager.getColorRgb((hex >> 16) & 0xff, (hex >> 8) & 0xff, (hex >> 0) & 0xff);
    }

    /**
     * 全色破棄
     */
    public static void disposeAll()
    {
        // Every Color handed out by getColor becomes disposed, and none may be drawn with
        // afterward. Later requests create new colors.
        for (Object obj : cache.values())
        {
            Color color;
            color = (Color)obj;
            color.dispose();
        }
        cache.clear();
    }

    /**
     * 明るさを取得
     *
     * @return 明るさ
     */
    public static float getBrightness(Color c)
    {
        float[] hsl;
        hsl = toHsl(c.getRed(), c.getGreen(), c.getBlue());
        // Index 2 of the HSL array is lightness, from 0 to 1.
        return hsl[2];
    }

    // Colorを明るくする。

    /**
     * 色を明るくする。
     * 
     * @param c
     * @param amount 明るさ度
     * @return 明るくなった色
     */
    public static Color lighten(Color c, float amount)
    {
        float[] hsl;
        int[] rgb;
        hsl = toHsl(c.getRed(), c.getGreen(), c.getBlue());
        // Lightness moves the given fraction of the way toward white: l 0.4 with amount 0.5
        // becomes 0.4 + 0.6 * 0.5 = 0.7; amount 0 keeps the color and amount 1 gives white.
        hsl[2] = hsl[2] + (1.0f - hsl[2]) * amount;
        rgb = toRgb(hsl[0], hsl[1], hsl[2]);
        return getColorRgb(rgb[0], rgb[1], rgb[2]);
    }

    /**
     * RGBからHSLの色を取得する。<br>
     * 
     * @param r R（0～255）
     * @param g G（0～255）
     * @param b B（0～255）
     * @return 0-2の要素をもつ配列。
     *         0が色相。0～360の数値;
     *         1が彩度。0～1の数値。
     *         2が輝度。0～1の数値。
     */
    public static float[] toHsl(
            final int r, final int g, final int b)
    {
        // Channels are scaled to the range 0 to 1 before the HSL formulas are applied.
        final float rf = r / 255f;
        final float gf = g / 255f;
        final float bf = b / 255f;

        float h = 0.0f;
        float s = 0.0f;
        final float l;

        float max = Math.max(Math.max(rf, gf), bf);
        float min = Math.min(Math.min(rf, gf), bf);

        l = (max + min) / 2;

        float diff;
        diff = max - min;

        // When all channels are equal the color is a gray, and hue and saturation stay 0; black
        // 0,0,0 gives {0,0,0}.
        if (diff != 0)
        {
            // Sを求める。
            if (l <= 0.5)
            {
                s = diff / (max + min);
            }
            else
            {
                s = diff / (2 - (max + min));
            }

            // Hを求める。
            if (rf == max)
            {
                // For 255,128,0: max 1, min 0, l 0.5, s 1, and since red is max, h = 0.502 / 1,
                // which times 60 is about 30 degrees.
                h = (gf - bf) / diff;
            }
            else if (gf == max)
            {
                h = 2 + (bf - rf) / diff;
            }
            else if (bf == max)
            {
                h = 4 + (rf - gf) / diff;
            }

            // The sector value becomes degrees; a negative result, which occurs when red is max
            // and blue exceeds green, is shifted into 0 to 360.
            h *= 60;
            if (h < 0)
            {
                h += 360;
            }
        }

        float[] hsl = new float[3];
        hsl[0] = h;
        hsl[1] = s;
        hsl[2] = l;

        return hsl;
    }

    /**
     * HSLの色からRGBの色を取得する。<br>
     * 
     * @param h 色相。0～360の数値
     * @param s 彩度。0～1の数値。1で最も彩度が高い
     * @param l 輝度。0～1の数値。
     * 
     * @return 0～2の要素をもつ配列。
     *         0がR。1がG。2がB。
     */
    public static int[] toRgb(
            final float h, final float s, final float l)
    {
        float fracH = 0;
        float p = 0;
        float q = 0;
        float s1 = s;
        float l1 = l;
        float h1 = h;

        // Saturation and lightness are clamped to 0 to 1, while a negative hue is only raised by
        // 360 once.
        if (s1 < 0)
        {
            s1 = 0;
        }

        if (s1 > 1)
        {
            s1 = 1;
        }

        if (l1 < 0)
        {
            l1 = 0;
        }

        if (l1 > 1)
        {
            l1 = 1;
        }

        if (h1 < 0)
        {
            h1 += 360;
        }

        // 閾値を算出
        if (l1 <= 0.5)
        {
            p = l1 * (1 - s1);
            q = 2 * l1 - p;
        }
        else
        {
            q = l1 * (1 - s1) + s1;
            p = 2 * l1 - q;
        }

        // RGBを求める。
        int r = hueChannel(h1 + 120, p, q);
        int g = hueChannel(h1, p, q);
        int b = hueChannel(h1 - 120, p, q);

        int[] rgb = new int[3];
        rgb[0] = r;
        rgb[1] = g;
        rgb[2] = b;
        return rgb;

    }

    /**
     * Maps a hue to one channel level: rising from p to q over 0 to 60, q from 60 to 180, falling
     * back to p over 180 to 240, and p from 240 to 360. The level is then scaled to 0 to 255 and
     * rounded, e.g. hue 210 with p 0 and q 1 gives 0.5, which becomes 128.
     */
    private static int hueChannel(final float hue, final float p, final float q)
    {
        float fracH = 0;
        float h1 = hue;

        // 色相を0-360の範囲に絞り込む。
        if (h1 < 0)
        {
            // Wraps by a single turn, which covers inputs from -360 up to but not including 720.
            h1 += 360;
        }
        else if (h1 >= 360)
        {
            h1 -= 360;
        }

        // 閾値をもとに色を算出
        // 0～255の値で指定。
        if (h1 < (360f / 6f))
        {
            fracH = p + (q - p) * h1 / (360f / 6f);
        }
        else if ((h1 >= (360f / 6f)) && (h1 < (360f / 2f)))
        {
            fracH = q;
        }
        else if ((h1 >= (360f / 2f)) && (h1 < (2f * (360f / 3f))))
        {
            fracH = p + (q - p) * (2 * (360f / 3f) - h1) / (360f / 6f);
        }
        else
        {
            fracH = p;
        }

        return Math.round(fracH * 255);
    }

    /**
     * Color変換のテスト用
     */
    public static void main(final String[] args)
    {
        
         // 12色相作る
        
         for (int hue = 0; hue < 12; hue++)
         {
             // Twelve hues 30 degrees apart at full saturation and mid lightness print the color
             // wheel, starting with {255,0,0}.
             float h = 30 * hue;
             float s = 1;
             float l = .5f;
        
             int[] rgb = toRgb(h, s, l);
             System.out.println("  {" + rgb[0] + "," + rgb[1] + "," + rgb[2] + "},");
         }

         // 黒のHSLを表示する
         float[] hsl = toHsl(0, 0, 0);
         // Prints {0.0,0.0,0.0}, because the maximum equals the minimum.
         System.out.println("  {" + hsl[0] + "," + hsl[1] + "," + hsl[2] + "},");
    }

}
