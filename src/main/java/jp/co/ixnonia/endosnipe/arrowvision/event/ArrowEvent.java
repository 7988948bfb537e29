package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * Arrow用Eventの基底クラス
 *
 */
public class ArrowEvent
{
    // EventのHolder
    private final Object source_;

    /**
     * コンストラクタ
     * 
     * @param source EventのHolder
     */
    public ArrowEvent(final Object source)
    {
        // The source is stored as given, null included, and never changes afterward.
        source_ = source;
    }

    /**
     * EventのHolderを返す。
     * 
     * @return EventのHolder
     */
    public final Object getSource()
    {
        return source_;
    }

}
