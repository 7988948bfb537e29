package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * SelectionEventクラス
 *
 */
public final class SelectionEvent2 extends ArrowEvent
{
    // 値
    private final Object value_;

    /**
     * コンストラクタ
     * 
     * @param source イベントのobject
     * @param value 値
     */
    public SelectionEvent2(final Object source, final Object value)
    {
        // The value reference is stored as is and is not copied.
        super(source);
        value_ = value;
    }

    /**
     * 値
     * 
     * @return 値
     */
    public final Object getValue()
    {
        return value_;
    }

}
