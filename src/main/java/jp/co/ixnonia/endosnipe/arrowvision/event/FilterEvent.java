package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * Filterイベント用Event
 *
 */
public final class FilterEvent extends ArrowEvent
{
    // フィルタインデックス
    private final int    index_;

    // フィルタ値
    private final Object value_;

    // Filterの有効状態
    private final boolean enabled_;

    /**
     * コンストラクタ
     * 
     * @param source EventのHolder
     * @param index フィルタインデックス
     * @param value フィルタ値
     * @param enabled Filterの状態
     */
    public FilterEvent(final Object source, final int index, final Object value,
            final boolean enabled)
    {
        // All three values are fixed at construction. The value is an untyped Object, so listeners
        // cast it themselves according to the index.
        super(source);
        index_ = index;
        value_ = value;
        enabled_ = enabled;
    }

    /**
     * インデックスを返す。
     * 
     * @return フィルタインデックス
     */
    public final int getIndex()
    {
        return index_;
    }

    /**
     * フィルタ値を返す。
     * 
     * @return フィルタ値
     */
    public final Object getValue()
    {
        return value_;
    }

    /**
     * Filterの状態を返す。
     * 
     * @return Filterの状態
     */
    public final boolean isEnabled()
    {
        return enabled_;
    }

}
