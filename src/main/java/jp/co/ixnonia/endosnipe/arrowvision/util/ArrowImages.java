/*
 * Holds four image registries, filled once in the constructor from the node, message and action
 * element lists that ConfigLoader supplies, each keyed by the element's type string. Actions fill
 * two registries under the same type, one for the normal icon and one for the disabled icon. The
 * lookup methods return the image for a type, falling back to the entry registered under "Default"
 * when the type has none.
 */
package jp.co.ixnonia.endosnipe.arrowvision.util;

import java.util.List;

import jp.co.ixnonia.endosnipe.arrowvision.ConfigLoader;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;

/**
 * ArrowImages
 *
 */
public final class ArrowImages 
{
    // ノードイメージ
    private final ImageRegistry nodeImages_ = new ImageRegistry();

    // アクションイメージ
    private final ImageRegistry actionImages_ = new ImageRegistry();

    // アクションの無効イメージ
    private final ImageRegistry actionDisabledImages_ = new ImageRegistry();

    // メッセージイメージ
    private final ImageRegistry messageImages_ = new ImageRegistry();

    /**
     * コンストラクタ
     * 
     * @param configLoader ConfigLoader
     */
    @SuppressWarnings("unchecked")
    public ArrowImages(final ConfigLoader configLoader)
    {
        // The lists are handed to the loaders as raw lists, and each loader casts every element to
        // its matching ConfigLoader element type.
        List<ConfigLoader.NodeElement> nodeList = configLoader.getNodeElementList();
        List<ConfigLoader.MessageElement> messageList = configLoader.getMessageElementList();
        List<ConfigLoader.ActionElement> actionList = configLoader.getActionElementList();
        loadNodeImages(nodeList);
        loadMessageImages(messageList);
        loadActionImages(actionList);
    }

    /**
     * ノードイメージをロードする。
     * 
     * @param list ConfigLoaderから渡されたノードリスト
     */
    private void loadNodeImages(final List list)
    {
        // Entries are put in list order; ImageRegistry.put rejects a key already in use, so a type
        // listed twice in the configuration raises an exception.
        for (int i = 0, size = list.size(); i < size; i++)
        {
            ConfigLoader.NodeElement element = (ConfigLoader.NodeElement)list.get(i);
            ImageDescriptor icon = element.getIcon();
            String type = element.getType();
            // A descriptor is stored rather than an Image; the registry creates the Image on its
            // first get and owns it, so callers must not dispose the returned image.
            nodeImages_.put(type, icon);
        }
    }

    /**
     * メッセージイメージをロードする。
     * 
     * @param list ConfigLoaderから渡されたメッセージリスト
     */
    private void loadMessageImages(final List list)
    {
        for (int i = 0, size = list.size(); i < size; i++)
        {
            ConfigLoader.MessageElement element = (ConfigLoader.MessageElement)list.get(i);
            ImageDescriptor icon = element.getIcon();
            String type = element.getType();
            messageImages_.put(type, icon);
        }
    }

    /**
     * アクションイメージをロードする。
     * 
     * @param list ConfigLoaderから渡されたアクションリスト
     */
    private void loadActionImages(final List list)
    {
        for (int i = 0, size = list.size(); i < size; i++)
        {
            // The cast fails with ClassCastException if the list holds any other element type.
            ConfigLoader.ActionElement element = (ConfigLoader.ActionElement)list.get(i);
            ImageDescriptor icon = element.getIcon();
            ImageDescriptor disabledIcon = element.getDisabledIcon();
            String type = element.getType();
            actionImages_.put(type, icon);
            // The disabled icon shares the normal icon's type key, kept in a separate registry so
            // both can exist for one type.
            actionDisabledImages_.put(type, disabledIcon);
        }
    }

    /**
     * ノードイメージを返す。
     * 
     * @param type タイプ
     * 
     * @return ノードイメージ
     */
    public final Image getNodeImage(final String type)
    {
        // A type with no registered icon yields the "Default" image; if "Default" is also absent
        // the result is null.
        Image image = nodeImages_.get(type);
        if (image == null)
        {
            image = nodeImages_.get("Default");
        }
        return image;
    }

    /**
     * アクションイメージを返す。
     * 
     * @param type タイプ
     * 
     * @return アクションイメージ
     */
    public final Image getActionImage(final String type)
    {
        // Same fallback as for nodes, applied to the normal action icons.
        Image image = actionImages_.get(type);
        if (image == null)
        {
            image = actionImages_.get("Default");
        }
        return image;
    }

    /**
     * メッセージイメージを返す。
     * 
     * @param type タイプ
     * 
     * @return メッセージイメージ
     */
    public final Image getMessageImage(final String type)
    {
        // Same fallback as for nodes, applied to the message icons.
        Image image = messageImages_.get(type);
        if (image == null)
        {
            image = messageImages_.get("Default");
        }
        return image;
    }
}
