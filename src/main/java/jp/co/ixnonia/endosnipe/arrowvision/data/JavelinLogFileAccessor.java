/*
 * Reads a Javelin log straight from the file system, treating the name given to the constructor as
 * a file path.
 */
package jp.co.ixnonia.endosnipe.arrowvision.data;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;

/**
 * Javelinログファイルから直接読み込むためのクラスです。
 * 
 */
public class JavelinLogFileAccessor extends JavelinLogAccessor
{
    /**
     * コンストラクタです。
     * 
     * @param fileName
     *            Javelinログファイル名
     */
    public JavelinLogFileAccessor(final String fileName)
    {
        super.setFileName(fileName);
    }

    /**
     * Javelinログファイルからストリームを取得します。
     * @return Javelinログファイルから作成したInputStream。
     * @throws IOException ファイルオープンに失敗した場合
     */
    @Override
    public InputStream getInputStream()
            throws IOException
    {
        // Opens a new stream on each call. The name must be a readable path, or FileInputStream
        // throws FileNotFoundException, which is an IOException.
        return new FileInputStream(getFileName());
    }
}
