/*
 * Supplies a Javelin log whose content is stored in a database rather than in a file on disk. The
 * constructor records the database directory and database name, and passes the log file name to
 * the parent accessor. getInputStream then points the shared ConnectionManager at that directory.
 * It finds the log row by its bare file name and opens the stored content through that row's
 * logId.
 */
package jp.co.ixnonia.endosnipe.arrowvision.data;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;

import jp.co.ixnonia.endosnipe.common.parser.JavelinLogAccessor;
import jp.co.ixnonia.endosnipe.data.dao.JavelinLogDao;
import jp.co.ixnonia.endosnipe.data.db.ConnectionManager;
import jp.co.ixnonia.endosnipe.data.entity.JavelinLog;

/**
 * Javelinログをデータベースから直接取得するクラスです。
 * 
 */
public class JavelinLogDatabaseAccessor extends JavelinLogAccessor
{
    private final String databaseDir_;

    private final String databaseName_;

    /**
     * このクラスが持つ情報を設定するコンストラクタです。
     * 
     * @param databaseDir
     *            データベースファイルが格納されているディレクトリ名。
     * @param databaseName
     *            データベースファイルの名前。
     * @param fileName
     *            Javelinログファイルの名前。
     */
    public JavelinLogDatabaseAccessor(final String databaseDir, final String databaseName,
            final String fileName)
    {
        databaseDir_ = databaseDir;
        databaseName_ = databaseName;
        super.setFileName(fileName);
    }

    /**
     * {@inheritDoc}<br>
     * Javelinログの名前に、データベースファイルの名前を付加した文字列を取得します。
     */
    @Override
    public String getFileName()
    {
        // Joins the database name and the file name with a backslash, so "db1" and "a.jvn" give
        // "db1\a.jvn". Queries use super.getFileName() instead, because they need the bare name.
        return this.databaseName_ + "\\" + super.getFileName();
    }

    /**
     * {@inheritDoc}<br>
     * データベースからJavelinログを読み込み、ストリームにして返します。
     */
    @Override
    public InputStream getInputStream()
            throws IOException
    {
        ConnectionManager cm = ConnectionManager.getInstance();
        // Set on every call because ConnectionManager is one shared instance, and OpenDbDialog
        // also changes its base directory.
        cm.setBaseDir(this.databaseDir_);

        InputStream inputStream = null;
        try
        {
            JavelinLog javelinLog =
                    JavelinLogDao.selectByLogFileName(this.databaseName_, super.getFileName());
            // When no row has this file name, the method returns null rather than throwing.
            if (javelinLog != null)
            {
                inputStream =
                        JavelinLogDao.selectJavelinLogByLogId(this.databaseName_, javelinLog.logId);
            }
        }
        catch (SQLException ex)
        {
            throw new IOException(ex.getMessage());
        }
        return inputStream;
    }

}
