/*
 * Builds a tabbed pane with one tab per editor from the cloud registry and moves a CloudsModel in
 * and out of those editors. setValue routes each cloud to its editor by type id. Clouds whose type
 * has no editor are kept in m_unknownClouds, so getValue writes them back unchanged. Editor types
 * the model lacks are filled from the project's default cloud settings. saveDefaults stores the
 * current values as those defaults.
 */
package com.talnoro.ghTester.cloud.ui;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.cloud.CloudRegistry;
import com.talnoro.ghTester.cloud.CloudsModel;
import com.talnoro.ghTester.cloud.api.CloudModel;
import com.talnoro.ghTester.cloud.api.ui.CloudEditor;
import com.talnoro.ghTester.project.core.Projects;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JTabbedPane;

public class ProjectCloudEditorFactory {

    public static ProjectCloudEditorFactory create() {
        return new ProjectCloudEditorFactory();
    }

    /**
     * Editors keyed by cloud type id; iteration over this map sets both the tab order and the
     * order of clouds in getValue.
     */
    private final Map<String, CloudEditor<?>> m_editors = CloudRegistry.getInstance().createEditors();
    private final List<CloudModel> m_unknownClouds = new ArrayList<>();

    private ProjectCloudEditorFactory () {
    }

    public JComponent createComponent() {
        JTabbedPane pane = new JTabbedPane();

        for (CloudEditor<?> editor : m_editors.values()) {
            JComponent component = editor.createComponent();
            component.setBorder(GeneralGUIUtils.emptyBorder());
            pane.addTab(editor.getName(), component);
        }

        return pane;
    }

    @SuppressWarnings("unchecked")
    private CloudEditor<CloudModel> getEditor(String typeId) {
        // The cast lets any CloudModel be passed, so callers hand an editor only a model whose
        // type id is its key, as setValue does.
        return (CloudEditor<CloudModel>)m_editors.get(typeId);
    }

    public CloudsModel getValue() {
        // Every editor contributes one model, even if setValue never reached it, and unknown
        // clouds follow the editors' models.
        List<CloudModel> clouds = new ArrayList<>(m_editors.size() + m_unknownClouds.size());

        for (CloudEditor<?> editor : m_editors.values()) {
            clouds.add(editor.getValue());
        }

        clouds.addAll(m_unknownClouds);

        return new CloudsModel(clouds);
    }

    /** @return the default cloud settings or an empty cloud model if no defaults were set. */
    private CloudsModel loadDefaults () {
        // Null means no defaults were stored, which yields an empty model.
        SimpleXMLConfig config = Projects.getDefaultCloudSettings();
        if (config != null) {
            return CloudsModel.load(config);
        } else {
            return new CloudsModel(Collections.<CloudModel>emptySet());
        }
    }


    public void saveDefaults () {
        SimpleXMLConfig config = new SimpleXMLConfig();
        // getValue includes the unknown clouds, so the stored defaults carry them too.
        CloudsModel.save(getValue(), config);
        Projects.setDefaultCloudSettings(config);
    }

    /** Any cloud type that is not present in the model will be given default settings. */
    public void setValue(CloudsModel clouds) {

        // Cleared first so repeated setValue calls do not pile up stale unknown clouds.
        this.m_unknownClouds.clear();
        // This starts with every editor's id and drops each id found in the model. For example,
        // with editors A and B and a model holding A plus a type C that has no editor, A is set
        // from the model, C is kept as unknown and B is reset from defaults.
        Set<String> resetToDefault = new HashSet<>(m_editors.keySet());

        if (clouds != null) {
            for (CloudModel cloud : clouds.getClouds()) {
                String typeId = cloud.getTypeDescriptor().getId();
                resetToDefault.remove(typeId);

                CloudEditor<CloudModel> editor = getEditor(typeId);
                if (editor != null) {
                    editor.setValue(cloud);
                } else {
                    m_unknownClouds.add(cloud);
                }
            }
        }

        if (!resetToDefault.isEmpty()) {
            // Defaults are loaded once, and only when at least one editor type was missing from
            // the model.
            CloudsModel defaults = loadDefaults();
            for (String typeId : resetToDefault) {
                getEditor(typeId).setValue(defaults.getCloud(typeId));
            }
        }

    }
}
