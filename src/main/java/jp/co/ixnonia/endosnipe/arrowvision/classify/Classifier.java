package jp.co.ixnonia.endosnipe.arrowvision.classify;

import java.util.List;

import org.eclipse.swt.widgets.TableItem;

/**
 * Picks the rows worth looking at from a group of log rows with the same callee.
 */
public interface Classifier
{
    /**
     * @param items the group's rows
     * @return the rows kept
     */
    List<TableItem> classify(List<TableItem> items);
}
