package jp.co.ixnonia.endosnipe.arrowvision.views.main_view;

import java.util.ArrayList;
import java.util.List;

/**
 * 項目を保持するリスト。
 */
public final class ItemList
{
    /**
     * Raw list that accepts any object. The constructor's name is not stored.
     */
    private final List items;

    /**
     * @param name the name of this item list (not used)
     */
    public ItemList(final String name)
    {
        this.items = new ArrayList();
    }

    /**
     * @param item something to add
     */
    public final void add(final Object item)
    {
        this.items.add(item);
    }

    /**
     * @return items
     */
    public final List getItems()
    {
        // Returns the live list, so changes by the caller show here.
        return this.items;
    }
}
