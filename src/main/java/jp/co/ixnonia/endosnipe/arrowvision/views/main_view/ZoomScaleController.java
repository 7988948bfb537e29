/*
 * Wraps an SWT Scale so it can represent zoom percentages either directly or on a logarithmic
 * axis. createScale must run first: it builds the scale and stores the mode, and setMaximum and
 * getValue then branch on that mode. In log mode the slider holds 100 times the base-10 log of
 * zoom/100, shifted by logOffset, and getValue converts back. With range 1 to 10000 the slider
 * spans 0 to 400, and position 200 means 100%.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Scale;

/**
 * スケールによるズームの拡大・縮小を行うためのコントローラクラス。
 */
public final class ZoomScaleController
{
    /** 線形でのモード。 */
    public static final int LINEAR = 1;
    /** 対数でのモード。 */
    public static final int LOG    = 2;

    /**
     * The shift added to slider positions in log mode. setLogRange sets it from the minimum, and
     * later conversions keep using it.
     */
    private int logOffset = 0;
    
    private int scaleMode;
    private Scale scale;
    
    
    /**
     * インスタンスを生成する。
     */
    public ZoomScaleController()
    {
    }
    
    /**
     * スケールを生成する。
     * @param parent 親となる{@link Composite}。
     * @param style スケールのスタイル。
     * @param scaleMode スケールのモード。
     * @param min 最小ズーム率。
     * @param max 最大ズーム率。
     * @param sel 初期値。
     * @return 生成されたスケール。
     */
    public final Scale createScale(final Composite parent, final int style, final int scaleMode, 
                                   final int min, final int max, final int sel)
    {
        this.scaleMode = scaleMode;
        this.scale = new Scale(parent, style);
        
        // A mode other than LOG or LINEAR throws, after the Scale has already been created under
        // parent.
        if (scaleMode == LOG)
        {
            this.setLogRange(min, max, sel);
        }
        else if (scaleMode == LINEAR)
        {
            this.setLinearRange(min, max, sel);
        }
        else
        {
            throw new IllegalArgumentException();
        }
        
        return this.scale;
    }

    /**
     * 線形モードでの各種値を設定する。
     * @param min 最小値。
     * @param max 最大値。
     * @param sel 初期値。
     */
    private void setLinearRange(final int min, final int max, final int sel)
    {
        this.scale.setMinimum(min);
        this.scale.setMaximum(max);
        this.scale.setSelection(sel);
        
        this.scale.setIncrement(10);
        this.scale.setPageIncrement(100);
    }
    
    /**
     * 対数モードでの各種値を設定する。
     * @param min 最小値。
     * @param max 最大値。
     * @param sel 初期値。
     */
    private void setLogRange(final int min, final int max, final int sel)
    {
        // For min 1, valueToSlider gives -200 while the offset is still 0, so the offset becomes
        // 200. The calls below then map 1, 100 and 10000 to 0, 200 and 400. A min of 100 or more
        // leaves the offset at 0.
        if (valueToSlider(min) < 0)
        {
            this.logOffset = -valueToSlider(min);
        }

        this.scale.setMinimum(valueToSlider(min));
        this.scale.setMaximum(valueToSlider(max));
        this.scale.setSelection(valueToSlider(sel));
        
        // One slider step multiplies the zoom by 10^(1/100), about 2.3 percent. A page step
        // multiplies it by 10.
        this.scale.setIncrement(1);
        this.scale.setPageIncrement(100);
    }
    
    /**
     * 上限値を設定する。
     * @param max 新しい上限値。
     */
    public final void setMaximum(final int max)
    {
        if (this.scaleMode == LOG)
        {
            final int virtualMax = valueToSlider(max);
            this.scale.setMaximum(virtualMax - 1);
        }
        else if (this.scaleMode == LINEAR)
        {
            this.scale.setMaximum(max);
        }
        else
        {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * スライダーの値に対応する値を取得する。
     * @param currentValue スライダーの値。
     * @return スライダーの値に対応する値。
     */
    private int sliderToValue(final int currentValue)
    {
        // Reverses valueToSlider. Position 300 with offset 200 gives 10^1 times 100, which is zoom
        // 1000, rounded to the nearest int.
        final double tension = 100.0;
        final double db = 10.0;
        
        final double dv = Math.pow(db, (currentValue - this.logOffset) / tension);
        return (int)Math.round(dv * 100) ;
    }
    
    /**
     * 値に対応するスライダーの値を取得する。
     * @param currentValue 値。
     * @return スライダーの値。
     */
    private int valueToSlider(final int currentValue)
    {
        final double tension = 100.0;
        
        // Zoom 1000 gives 100 * log10(10) = 100, and the offset is then added.
        final double dv = tension * Math.log(currentValue / 100.0) / Math.log(10);
        return (int)Math.round(dv) + this.logOffset;
    }
    
    /**
     * 現在の値を取得する。
     * @return 現在の値。
     */
    public final int getValue()
    {
        final int selection = this.scale.getSelection();
        
        int currentValue;
        
        // Any mode other than LINEAR is converted as log here.
        if (this.scaleMode == LINEAR)
        {
            currentValue = selection;
        }
        else
        {
            currentValue = sliderToValue(selection);
        }
        
        return currentValue;
    }
}
