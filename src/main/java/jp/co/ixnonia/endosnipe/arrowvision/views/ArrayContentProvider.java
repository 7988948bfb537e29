/*
 * Adapts a viewer input to the element array JFace tables need, so one provider serves inputs held
 * either as arrays or as collections.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views;

import java.util.Collection;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * arrayの場合と、collectionの場合のContentProviderを吸収する。
 * 
 */
final class ArrayContentProvider implements IStructuredContentProvider
{

    /**
     * コンストラクタ。
     */
    public ArrayContentProvider()
    {
    }

    /**
     * {@inheritDoc}
     */
    public final Object[] getElements(final Object inputElement)
    {
        if (inputElement instanceof Object[])
        {
            // The array itself is handed back, not a copy.
            return (Object[])inputElement;
        }

        else if (inputElement instanceof Collection)
        {
            return ((Collection)inputElement).toArray();
        }
        // Any other input, null included, yields an empty array, so the table shows no rows
        // instead of failing.
        return new Object[0];
    }

    /**
     * {@inheritDoc}
     */
    public final void dispose()
    {
    }

    /**
     * {@inheritDoc}
     */
    public final void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput)
    {
    }

}
