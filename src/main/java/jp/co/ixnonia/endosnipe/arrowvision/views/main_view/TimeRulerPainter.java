/*
 * Draws the tick marks and time labels of the vertical time axis on the MainCanvas. paint picks a
 * tick spacing from the visible height and the time span it covers, rounded to a tidy number of
 * milliseconds. If that spacing changed since the last call, it only stores the new spacing and
 * asks the canvas to redraw. Otherwise it starts at the scope start from MainCtrl, skips to the
 * first tick near the visible top, and draws a short mark and a label for each tick down to one
 * interval past the bottom. Labels are raw numbers in spaced mode and times otherwise, with the
 * date added at the scope start and wherever the day changes.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import jp.co.ixnonia.endosnipe.arrowvision.MainCtrl;

import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.ScrollBar;

/**
 * 時間軸の「目盛り」を描く。
 */
public final class TimeRulerPainter
{
    /**
     * The interval used by the last paint. computeTickInterval never returns less than 1, so this
     * starting 0 makes the first paint only record the interval and request a redraw.
     */
    private long lastTick;

    /**
     * These formats and the Calendar instances use the default time zone, so date labels and day
     * changes follow local days.
     */
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd");
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss.SSS");

    private final MainCtrl mainCtrl;
    private final MainCanvas scopeCanvas;

    /**
     * コンストラクタ。
     * @param mainCtrl メインコントローラ。
     * @param scopeCanvas 時間軸キャンバス。
     */
    public TimeRulerPainter(final MainCtrl mainCtrl, final MainCanvas scopeCanvas)
    {
        this.mainCtrl = mainCtrl;
        this.scopeCanvas = scopeCanvas;
    }

    /**
     * 目盛りを描く。
     * @param pc 描画コンテキスト。
     */
    public final void paint(final PaintContext pc)
    {
        // The visible height is the thumb of the parent's vertical bar. Without that bar nothing
        // is drawn.
        final ScrollBar scrollBar = this.scopeCanvas.getParent().getVerticalBar();
        if (scrollBar == null)
        {
            return;
        }

        final int height = scrollBar.getThumb();

        final GC gc = pc.gc;
        final Point point = this.scopeCanvas.getLocation();
        final int tickDensity = tickDensity(height);
        final long tickInterval = computeTickInterval(tickDensity, height);

        // On a change, the new interval is recorded and a full redraw is requested instead of
        // drawing now. The following paint finds the values equal and draws with the new spacing.
        if (this.lastTick != tickInterval)
        {
            this.lastTick = tickInterval;
            this.scopeCanvas.redraw();
            return;
        }

        final long baseTick = this.mainCtrl.getScopeStartTime();
        // The tick after the scope start is rounded to a multiple suited to the interval, so later
        // ticks land on round times even when the start does not. For example, start 1234 with
        // interval 100 gives 1300.
        final long nextTick = advanceTick(baseTick, tickInterval);
        final long endTime;
        // The bottom bound is measured from the current scroll offset, using whichever is larger:
        // the thumb height or the clip height.
        if (height > pc.clipHeight)
        {
            endTime = this.scopeCanvas.yToTime(-point.y + height);
        }
        else
        {
            endTime = this.scopeCanvas.yToTime(-point.y + pc.clipHeight);
        }
        final Calendar cal = Calendar.getInstance();

        long prevTick = 0;

        long tick = firstTickAfter(baseTick, nextTick, tickInterval);

        // When drawing starts past the scope start, prevTick is primed as if one tick preceded it.
        if (tick != baseTick)
        {
            prevTick = tick - tickInterval;
        }

        // The loop runs to one interval beyond endTime, so the tick just below the visible bottom
        // is drawn too.
        while (tick <= endTime + tickInterval)
        {
            // point.y is the canvas location inside the scrolled composite, so adding it maps a
            // canvas y to the painted position. pc.offset shifts it further.
            final int y = this.scopeCanvas.timeToY(tick) + point.y + pc.offset;

            gc.drawLine(point.x, y, point.x + 5, y);

            cal.setTimeInMillis(tick);

            // The scope-start tick is always labelled with date and time, or with the raw number
            // in spaced mode. The tick after it is the rounded nextTick, not the start plus one
            // interval.
            if (tick == baseTick)
            {
                if (this.mainCtrl.isSpacedMode())
                {
                    final String text = String.valueOf(tick);
                    gc.drawString(text, point.x + 8, y - pc.gc.textExtent(text).y / 2, true);
                }
                else
                {
                    final String text1 = this.dateFormat.format(cal.getTime());

                    // Date and time are drawn as two lines, the date above the tick line and the
                    // time just below it. Single labels are centred on the line instead.
                    gc.drawString(text1, point.x + 8, y - pc.gc.textExtent(text1).y, true);

                    final String text2 = this.timeFormat.format(cal.getTime());

                    gc.drawString(text2, point.x + 8, y, true);
                }

                prevTick = tick;
                tick = nextTick;
            }
            else
            {
                if (this.mainCtrl.isSpacedMode())
                {
                    final String text = String.valueOf(tick);
                    gc.drawString(text, point.x + 8, y - pc.gc.textExtent(text).y / 2, true);
                }
                else if (isDifferentDay(prevTick, tick))
                {
                    // prevTick lies on another local day here, for example at the first tick after
                    // midnight, so the date is shown again.
                    final String text1 = this.dateFormat.format(cal.getTime());

                    gc.drawString(text1, point.x + 8, y - pc.gc.textExtent(text1).y, true);

                    final String text2 = this.timeFormat.format(cal.getTime());

                    gc.drawString(text2, point.x + 8, y, true);
                }
                else
                {
                    final String text = this.timeFormat.format(cal.getTime());

                    gc.drawString(text, point.x + 8, y - pc.gc.textExtent(text).y / 2, true);
                }

                prevTick = tick;
                tick += tickInterval;
            }

            // When the distance to the next tick is over 60 pixels, a shorter 3-pixel mark is
            // drawn half way, measured from the current tick's y.
            if (isWideGap(prevTick, tick))
            {
                final int gap = this.scopeCanvas.timeToY(tick) - this.scopeCanvas.timeToY(prevTick);

                pc.gc.drawLine(point.x, y + gap / 2, point.x + 3, y + gap / 2);
            }
        }
    }

    /**
     * 目盛りの密度を計算する。
     * @param virtualHeight 表示領域の高さ。
     * @return 密度。
     */
    private static int tickDensity(final int virtualHeight)
    {
        final int denseTickDensity = 10;
        final int sparseTickDensity = 1;

        // One tick per 30 pixels of height, capped at 10 and at least 1. Height 200 gives 6,
        // height 450 gives 10, and height 20 gives 1.
        final int density = virtualHeight / 30;

        if (density > denseTickDensity)
        {
            return denseTickDensity;
        }
        else if (density == 0)
        {
            return sparseTickDensity;
        }
        else
        {
            return density;
        }
    }

    /**
     * 目盛りの間隔を（ミリ秒単位で）計算する。
     * @param density 密度。
     * @param totalHeight 表示領域の高さ。
     * @return 間隔。
     */
    private long computeTickInterval(final int density, final int totalHeight)
    {
        final Point point = this.scopeCanvas.getLocation();
        // The time span visible from the scroll position down one height. For example, 6000 ms at
        // density 6 gives a raw interval of 1000.
        final long begin = this.scopeCanvas.yToTime(-point.y);
        final long end = this.scopeCanvas.yToTime(-point.y + totalHeight);
        final long time = end - begin;

        long interval = time / density;

        // The raw spacing is snapped to a tidy value. Under 2 becomes 1, 2 to 6 becomes 5, and 7
        // to 9 becomes 10. Larger values are rounded at their leading digit, so 347 becomes 300
        // and 4600 becomes 5000.
        if (interval < 2)
        {
            return 1;
        }
        else if (interval < 7)
        {
            interval = 5;
            return interval;
        }
        else if (interval < 10)
        {
            interval = 10;
            return interval;
        }
        else if (interval < 100)
        {
            interval = Math.round(interval / 10.0);
            return interval * 10;
        }
        else if (interval < 1000)
        {
            interval = Math.round(interval / 100.0);
            return interval * 100;
        }
        else if (interval < 10000)
        {
            interval = Math.round(interval / 1000.0);
            return interval * 1000;
        }
        else if (interval < 100000)
        {
            interval = Math.round(interval / 10000.0);
            return interval * 10000;
        }
        else if (interval < 1000000)
        {
            interval = Math.round(interval / 100000.0);
            return interval * 100000;
        }
        else
        {
            interval = Math.round(interval / 1000000.0);
            return interval * 1000000;
        }
    }

    /**
     * 上端に表示できる最初の目盛りを計算する。
     * @param tick1 目盛り候補1。
     * @param tick2 目盛り候補2。
     * @param tickInterval 目盛り間隔。
     * @return 目盛り。
     */
    private long firstTickAfter(final long tick1, final long tick2, final long tickInterval)
    {
        final Point point = this.scopeCanvas.getLocation();
        final long scrollTime = this.scopeCanvas.yToTime(-point.y);

        // The scope start is kept when it is at most one interval above the visible top, so the
        // first label may sit just above the edge.
        if (tick1 >= scrollTime - tickInterval)
        {
            return tick1;
        }

        if (tick2 >= scrollTime - tickInterval)
        {
            return tick2;
        }

        // 表示領域の上端に達するまで目盛り間隔ずつ進める
        long candidate = tick2;

        // Otherwise the loop steps whole intervals from the rounded second tick until it passes
        // the point one interval above the top. With tick2 1300, interval 100 and top time 2000,
        // it ends at 2000.
        do
        {
            candidate += tickInterval;
        }
        while (candidate <= scrollTime - tickInterval);

        return candidate;
    }

    /**
     * 指定された時刻に目盛り間隔を加算する。
     * @param tick 時刻。
     * @param tickInterval 目盛り間隔。
     * @return 加算後の時刻。
     */
    private static long advanceTick(final long tick, final long tickInterval)
    {
        final long result = tick + tickInterval;

        // Interval 1 needs no rounding. Otherwise the sum is rounded to a multiple of 5 for
        // interval 5, of 10 below 100, and of the matching power of ten above that. For example,
        // start 12345 with interval 3000 gives 15000.
        if (tickInterval == 1)
        {
            ;
        }
        else if (tickInterval == 5)
        {
            final double factor = (tick + tickInterval) / 5.0;

            return Math.round(factor) * 5;
        }
        else if (tickInterval < 100)
        {
            final double factor = (tick + tickInterval) / 10.0;

            return Math.round(factor) * 10;
        }
        else if (tickInterval < 1000)
        {
            final double factor = (tick + tickInterval) / 100.0;

            return Math.round(factor) * 100;
        }
        else if (tickInterval < 10000)
        {
            final double factor = (tick + tickInterval) / 1000.0;

            return Math.round(factor) * 1000;
        }
        else if (tickInterval < 100000)
        {
            final double factor = (tick + tickInterval) / 10000.0;

            return Math.round(factor) * 10000;
        }
        else if (tickInterval < 1000000)
        {
            final double factor = (tick + tickInterval) / 100000.0;

            return Math.round(factor) * 100000;
        }
        else
        {
            final double factor = (tick + tickInterval) / 1000000.0;

            return Math.round(factor) * 1000000;
        }

        return result;
    }

    private static boolean isDifferentDay(final long time1, final long time2)
    {
        final Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(time1);

        final Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(time2);

        // Comparing the year as well as the day of year catches a change of day across New Year.
        final int day1 = c1.get(Calendar.DAY_OF_YEAR);
        final int day2 = c2.get(Calendar.DAY_OF_YEAR);
        final int year1 = c1.get(Calendar.YEAR);
        final int year2 = c2.get(Calendar.YEAR);

        if (day1 != day2 || year1 != year2)
        {
            return true;
        }

        return false;
    }

    private boolean isWideGap(final long t1, final long t2)
    {
        // The distance in pixels between the two times on the canvas.
        final int width = this.scopeCanvas.timeToY(t2) - this.scopeCanvas.timeToY(t1);
        final int threshold = 60;

        if (width > threshold)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

}
