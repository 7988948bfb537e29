/*
 * Looks up a text in the ArrowVisionMessages resource bundle by key and fills its placeholders
 * with the given arguments via MessageFormat; a missing bundle or key is logged and yields null.
 */
package jp.co.ixnonia.endosnipe.arrowvision.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPluginProvider;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;

/**
 * 文言クラス
 *
 *
 */
public final class Messages
{
    private static final ENdoSnipeLogger logger = ENdoSnipeLogger.getLogger(Messages.class,
                                                      ArrowVisionPluginProvider.PROVIDER);

    /**
     * コンストラクタ
     * 
     */
    private Messages()
    {

    }

    /**
     * メッセージを返す。
     * 
     * @param key キー
     * @param args
     * @return 文言
     */
    public static String getMessage(final String key, final Object... args)
    {
        String message = null;
        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle("ArrowVisionMessages");
            message = bundle.getString(key);
            // Arguments fill {0}, {1} and so on in order, e.g. the pattern "Cannot load {0}" with
            // the argument Foo gives "Cannot load Foo".
            message = MessageFormat.format(message, args);
        }
        catch (MissingResourceException mre)
        {
            logger.error(mre.getMessage(), mre);
        }
        return message;
    }
}
