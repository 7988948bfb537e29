package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * ViewのListener
 *
 */
public interface ViewListener {

    /**
     * Viewの更新
     * 
     * @param event イベント
     */
    public void updateView(ViewEvent event);
}
