package jp.co.ixnonia.endosnipe.arrowvision.event;

/**
 * FilterのListener
 *
 */
public interface FilterListener {

    /**
     * Filterの更新
     * 
     * @param event イベント
     */
    public void updateFilter(FilterEvent event);
}
