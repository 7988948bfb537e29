package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * ResetのListener
 *
 */
public interface ResetListener {

    /**
     * 画面リセットの更新
     * 
     * @param event イベント
     */
    public void updateReset(ResetEvent event);
}
