package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * SelectionListener
 *
 */
public interface SelectionListener2
{

    /**
     * Selectionを更新する。
     * 
     * @param event SelectionEvent
     */
    public void updateSelection(SelectionEvent2 event);

}
