package jp.co.ixnonia.endosnipe.arrowvision;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import jp.co.ixnonia.endosnipe.arrowvision.util.ColorManager;
import jp.co.ixnonia.endosnipe.arrowvision.util.TransparentImageDescriptor;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Loads the chart configuration, /arrowvision.xml on the class path: how each kind of node,
 * message and action is drawn. Icon paths are resolved through the class loader too.
 */
public class ConfigLoader
{
    private static final ENdoSnipeLogger LOGGER =
            ENdoSnipeLogger.getLogger(ConfigLoader.class, ArrowVisionPluginProvider.PROVIDER);

    /** The configuration's path on the class path. */
    private static final String CONFIG_PATH = "/arrowvision.xml";

    private final List<NodeElement> nodeElements = new ArrayList<NodeElement>();

    private final List<MessageElement> messageElements = new ArrayList<MessageElement>();

    private final List<ActionElement> actionElements = new ArrayList<ActionElement>();

    /**
     * Reads the configuration. A missing or unreadable configuration is logged and leaves the
     * lists empty.
     */
    public void load()
    {
        this.nodeElements.clear();
        this.messageElements.clear();
        this.actionElements.clear();
        try (InputStream input = ConfigLoader.class.getResourceAsStream(CONFIG_PATH))
        {
            final Element root =
                    DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(input)
                            .getDocumentElement();
            for (final Element e : elements(root, "node"))
            {
                this.nodeElements.add(new NodeElement(e.getAttribute("type"), icon(e, "icon"),
                        Integer.parseInt(e.getAttribute("fontSize"))));
            }
            for (final Element e : elements(root, "message"))
            {
                this.messageElements.add(new MessageElement(e.getAttribute("type"),
                        icon(e, "icon"), color(e, "color"), color(e, "secondaryColor"),
                        e.getAttribute("shape"), Boolean.parseBoolean(e.getAttribute("label")),
                        lineStyle(e.getAttribute("style"))));
            }
            for (final Element e : elements(root, "action"))
            {
                this.actionElements.add(new ActionElement(e.getAttribute("type"), icon(e, "icon"),
                        icon(e, "disabledIcon"), e.getAttribute("caption"),
                        color(e, "highlightColor")));
            }
        }
        catch (final Exception ex)
        {
            LOGGER.error(CONFIG_PATH, ex);
        }
    }

    private static List<Element> elements(final Element root, final String tag)
    {
        final List<Element> list = new ArrayList<Element>();
        final NodeList nodes = root.getElementsByTagName(tag);
        for (int index = 0; index < nodes.getLength(); index++)
        {
            list.add((Element)nodes.item(index));
        }
        return list;
    }

    private static ImageDescriptor icon(final Element e, final String attribute)
    {
        final URL url = ConfigLoader.class.getResource("/" + e.getAttribute(attribute));
        if (url == null)
        {
            return ImageDescriptor.getMissingImageDescriptor();
        }
        return new TransparentImageDescriptor(ImageDescriptor.createFromURL(url));
    }

    private static Color color(final Element e, final String attribute)
    {
        return ColorManager.getColorFromHex(Integer.parseInt(e.getAttribute(attribute).substring(1), 16));
    }

    private static int lineStyle(final String style)
    {
        if ("dash".equals(style))
        {
            return SWT.LINE_DASH;
        }
        if ("dot".equals(style))
        {
            return SWT.LINE_DOT;
        }
        return SWT.LINE_SOLID;
    }

    /**
     * @return the node kinds
     */
    public List<NodeElement> getNodeElementList()
    {
        return this.nodeElements;
    }

    /**
     * @return the message kinds
     */
    public List<MessageElement> getMessageElementList()
    {
        return this.messageElements;
    }

    /**
     * @return the action kinds
     */
    public List<ActionElement> getActionElementList()
    {
        return this.actionElements;
    }

    /**
     * A node kind: its icon and the font size of its label.
     */
    public static final class NodeElement
    {
        private final String type;

        private final ImageDescriptor icon;

        private final int fontSize;

        NodeElement(final String type, final ImageDescriptor icon, final int fontSize)
        {
            this.type = type;
            this.icon = icon;
            this.fontSize = fontSize;
        }

        /** @return the kind, as records name it */
        public String getType()
        {
            return this.type;
        }

        /** @return the icon */
        public ImageDescriptor getIcon()
        {
            return this.icon;
        }

        /** @return the font size of the node's label */
        public int getFontSize()
        {
            return this.fontSize;
        }
    }

    /**
     * A message kind: how its arrow is drawn.
     */
    public static final class MessageElement
    {
        private final String type;

        private final ImageDescriptor icon;

        private final Color fieldColor;

        private final Color secondaryColor;

        private final String shape;

        private final boolean label;

        private final int style;

        MessageElement(final String type, final ImageDescriptor icon, final Color fieldColor,
                final Color secondaryColor, final String shape, final boolean label, final int style)
        {
            this.type = type;
            this.icon = icon;
            this.fieldColor = fieldColor;
            this.secondaryColor = secondaryColor;
            this.shape = shape;
            this.label = label;
            this.style = style;
        }

        /** @return the kind, as records name it */
        public String getType()
        {
            return this.type;
        }

        /** @return the icon */
        public ImageDescriptor getIcon()
        {
            return this.icon;
        }

        /** @return the colour of the arrow's label */
        public Color getFieldColor()
        {
            return this.fieldColor;
        }

        /** @return the colour that marks a selected arrow */
        public Color getSecondaryColor()
        {
            return this.secondaryColor;
        }

        /** @return the arrow head: "filled" or "open" */
        public String getShape()
        {
            return this.shape;
        }

        /** @return whether the record's name is written beside the arrow */
        public boolean getLabel()
        {
            return this.label;
        }

        /** @return the SWT line style of the arrow */
        public int getStyle()
        {
            return this.style;
        }
    }

    /**
     * An action kind: its icons, caption and highlight colour.
     */
    public static final class ActionElement
    {
        private final String type;

        private final ImageDescriptor icon;

        private final ImageDescriptor disabledIcon;

        private final String caption;

        private final Color highlightColor;

        ActionElement(final String type, final ImageDescriptor icon,
                final ImageDescriptor disabledIcon, final String caption, final Color highlightColor)
        {
            this.type = type;
            this.icon = icon;
            this.disabledIcon = disabledIcon;
            this.caption = caption;
            this.highlightColor = highlightColor;
        }

        /** @return the kind, as records name it */
        public String getType()
        {
            return this.type;
        }

        /** @return the icon */
        public ImageDescriptor getIcon()
        {
            return this.icon;
        }

        /** @return the disabled icon */
        public ImageDescriptor getDisabledIcon()
        {
            return this.disabledIcon;
        }

        /** @return the caption written beside the icon */
        public String getCaption()
        {
            return this.caption;
        }

        /** @return the colour that highlights a selected action */
        public Color getHighlightColor()
        {
            return this.highlightColor;
        }
    }
}
