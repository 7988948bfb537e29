/*
 * Carries only its source object; no other data travels with a screen refresh.
 */
package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * 画面更新用Event
 *
 */
public final class RefreshEvent extends ArrowEvent
{

    /**
     * コンストラクタ
     * 
     * @param source EventのHolder
     */
    public RefreshEvent(final Object source)
    {
        super(source);
    }

}
