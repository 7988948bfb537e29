/*
 * Checked exception whose message is looked up in the Messages bundle, with the given class name
 * filled in as the argument.
 */
package jp.co.ixnonia.endosnipe.arrowvision.views.main_view.renderer;

import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;

/**
 * レンダラが見つからない時に発生する例外です。
 */
public final class NullRendererException extends Exception
{
    /**
     * コンストラクタ。
     * 
     * @param classname クラス名
     */
    public NullRendererException(final String classname)
    {
        super(Messages.getMessage("endosnipe.arrowvision.views.main_view.renderer.NullRendererException.NullRendererExceptionMessage",
                                  classname));
    }

}
