/*
 * Writes string settings into the plugin's preference store; setDatabaseDir stores the data folder
 * path under the key arrowvision.databaseDir.
 */
package jp.co.ixnonia.endosnipe.arrowvision.util;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPlugin;

import org.eclipse.jface.preference.IPreferenceStore;

public final class PreferenceUtil
{
    /**
     * コンストラクタ
     */
    private PreferenceUtil()
    {
        // Do nothing.
    }

    /**
     * データフォルダパスをPreference設定に保存する。
     * @param databaseDir データフォルダパス
     */
    public static void setDatabaseDir(final String databaseDir)
    {
        setPreference("arrowvision.databaseDir", databaseDir);
    }

    private static void setPreference(final String key, final String value)
    {
        IPreferenceStore pref = ArrowVisionPlugin.getDefault().getPreferenceStore();

        // Only the store is updated here; nothing in this class saves it.
        pref.setValue(key, value);

    }

}
