package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * View上のアクション用Event
 *
 */
public final class ViewEvent extends ArrowEvent
{
    // インデックス番号
    private final int index_;

    /**
     * コンストラクタ
     * 
     * @param source EventのHolder
     * @param index インデックス番号
     */
    public ViewEvent(final Object source, final int index)
    {
        // The index is fixed at construction and is only read back through getIndex.
        super(source);
        index_ = index;

    }

    /**
     * インデックス番号を返す。
     * 
     * @return インデックス番号
     */
    public final int getIndex()
    {
        return index_;
    }

}
