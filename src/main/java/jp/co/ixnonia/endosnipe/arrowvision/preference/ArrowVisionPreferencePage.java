/*
 * Builds a preference page with one checkbox per workspace project, each stored as a boolean in
 * the plugin's preference store. The constructor binds that store first, and the framework then
 * calls createFieldEditors, where the project list is read and each checkbox is keyed by
 * referenceProjectPrefix plus the project name.
 */
package jp.co.ixnonia.endosnipe.arrowvision.preference;

import jp.co.ixnonia.endosnipe.arrowvision.ArrowVisionPlugin;
import jp.co.ixnonia.endosnipe.arrowvision.util.Messages;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * ArrowVision用Preference Page
 *
 */
public class ArrowVisionPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage
{
    /**
     * 参照フラグのキーの接頭辞。
     */
    public static final String referenceProjectPrefix =
        ArrowVisionPreferencePage.class.getName() + "-REFERENCE_PROJECT-";

    /**
     * コンストラクタ
     */
    public ArrowVisionPreferencePage()
    {
        super(FieldEditorPreferencePage.GRID);
        // The store must be set before the field editors are created, because each editor loads
        // and saves its value through the page's store.
        setPreferenceStore(ArrowVisionPlugin.getDefault().getPreferenceStore());
        setDescription(Messages.getMessage("endosnipe.arrowvision.preference.ArrowVisionPreferencePage.ReferenceProjectSelectMessage"));
    }

    /**
     * フィールドエディタを作成する。
     * @see FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors()
    {
        // The project list is read each time this method runs, so the page shows the projects
        // present when it is built.
        final IProject[] projects =
            ResourcesPlugin.getWorkspace().getRoot().getProjects();
        for (final IProject project : projects)
        {
            // For a project named core the key is the prefix plus core, e.g.
            // jp.co.ixnonia.endosnipe.arrowvision.preference.ArrowVisionPreferencePage-REFERENCE_PROJECT-core;
            // code reading the flag must build the same key.
            this.addField(new BooleanFieldEditor(
                          ArrowVisionPreferencePage.referenceProjectPrefix + project.getName(),
                          project.getName(),
                          this.getFieldEditorParent()));
        }
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(final IWorkbench workbench)
    {
        // 処理なし
    }
}
