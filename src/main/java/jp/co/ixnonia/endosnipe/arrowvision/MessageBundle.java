/*
 * Resolves message keys against one resource bundle loaded once when the class initializes; a
 * missing bundle makes that initialization fail.
 */
package jp.co.ixnonia.endosnipe.arrowvision;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

final public class MessageBundle
{

    final private static ResourceBundle bundle;

    static {
        final String name = "jp.co.ixnonia.endosnipe.arrowvision.messages";
        bundle = ResourceBundle.getBundle(name);
    }

    private MessageBundle() {
        
    }

    public final static String getMessage(String key) {
        String ret;

        try {
            ret = bundle.getString(key);
        } catch (MissingResourceException e) {
            // A missing key yields the key between exclamation marks, e.g. "!foo!", instead of an
            // exception.
            ret = "!" + key + "!";
        }
        return ret;
    }
}
