/*
 * Wraps an InputStream that the caller has already opened, pairing it with a file name so it can
 * be used wherever a log accessor is expected.
 */
package jp.co.ixnonia.endosnipe.arrowvision.data;

import java.io.IOException;
import java.io.InputStream;

import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;

/**
 * すでに生成された、Javelinログを読み込むInputStreamを読み込むクラスです。
 * 
 */
public class JavelinLogInputStreamAccessor extends JavelinLogAccessor
{
    /** Javelinログを読み込むInputStream */
    private InputStream javelinLog_;

    /**
     * Javelinログファイルの名前と、Javelinログファイルから生成されたInputStreamを指定します。
     * 
     * @param fileName
     *            Javelinログファイルの名前。
     * @param javelinLog
     *            Javelinログファイルから生成されたInputStream。
     */
    public JavelinLogInputStreamAccessor(final String fileName, final InputStream javelinLog)
    {
        super.setFileName(fileName);
        this.javelinLog_ = javelinLog;
    }

    /**
     * {@inheritDoc}<br>
     * Javelinログファイルから作成したInputStreamを返します。
     */
    @Override
    public InputStream getInputStream()
            throws IOException
    {
        // Returns the same stream object on every call, so a second reader continues from wherever
        // the first stopped. This class never closes the stream.
        return this.javelinLog_;
    }

}
