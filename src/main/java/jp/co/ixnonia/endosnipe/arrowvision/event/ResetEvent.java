/*
 * Carries only its source object and is delivered to listeners through ResetListener.updateReset.
 */
package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * リセット用Event
 *
 */
public final class ResetEvent extends ArrowEvent
{

    /**
     * コンストラクタ
     * 
     * @param source EventのHolder
     */
    public ResetEvent(final Object source)
    {
        super(source);
    }

}
