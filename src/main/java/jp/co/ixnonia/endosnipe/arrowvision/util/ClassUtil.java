/*
 * Loads a class by name, first through Class.forName and, if that fails, through the current
 * thread's context class loader, logging a warning before the retry.
 */
package jp.co.ixnonia.endosnipe.arrowvision.util;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPluginProvider;
import jp.co.ixnonia.endosnipe.common.logger.ENdoSnipeLogger;

public class ClassUtil
{
    private static final ENdoSnipeLogger logger = ENdoSnipeLogger.getLogger(ClassUtil.class,
                                                      ArrowVisionPluginProvider.PROVIDER);

    public static Class<?> loadClass(String name) throws ClassNotFoundException
    {
        Class<?> clazz = null;

        try
        {
            clazz = Class.forName(name);
        }
        catch (ClassNotFoundException e)
        {
            String message =
                    Messages.getMessage("endosnipe.arrowvision.util.ClassUtil.FailLoadClassMessage",
                                        name);
            logger.warn(message);

            // 見つからない場合はコンテキストクラスローダからロードする。
            ClassLoader loader = Thread.currentThread().getContextClassLoader();
            // A ClassNotFoundException from this second attempt propagates to the caller.
            clazz = loader.loadClass(name);
        }
        return clazz;
    }
}
