/*
 * A field editor for a message field node that shows one single-filter action editor panel and
 * limits the offered action types to a fixed list. It passes its arguments to DefaultFieldEditor
 * together with the shared user profile and keeps the list of allowed types. It overrides three
 * hooks. buildPanel lays out the component, createEditorPanel supplies a
 * SingleFilterActionEditorPanel, and getFieldActionTypeMediatorInstance returns a mediator whose
 * supported types are always that list.
 */
package com.talnoro.ghTester.resources.gui.actionEditor;

import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldActionTypeMediator;
import com.talnoro.a3.a3GUI.editor.fieldeditor.DefaultFieldEditor;
import com.talnoro.a3.a3GUI.editor.fieldeditor.TypeMediator;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.fieldactions.ActionTypeMediator;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionTypeMediator;
import com.talnoro.fieldactions.gui.ActionEditorPanelFactory;
import com.talnoro.fieldactions.gui.SingleFilterActionEditorPanel;
import com.talnoro.ghTester.gui.UserProfile;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;

import info.clearthought.layout.TableLayout;

import java.util.List;

import javax.swing.JPanel;

public class SingleFilterFieldEditor extends DefaultFieldEditor<MessageFieldNode>{
    
    /**
     * The list is stored by reference, so later changes to the caller's list are seen by the
     * mediator built below.
     */
    private final List<Class<? extends FieldAction>> m_possibleSupportedTypes;
    
    public SingleFilterFieldEditor(TagDataStore tagDataStore, 
            TypeMediator typeMediator, 
            ActionTypeMediator actionTypeMediator, 
            List<Class<? extends FieldAction>> possibleSupportedTypes,
            TagFrameProvider tagFrameProvider,
            TaggedFilePathUtils.BaseDirectory baseDirectory,
                 FieldActionCategory... supportedFieldActionGroups) {
        super(UserProfile.getInstance(), tagDataStore,
              typeMediator, actionTypeMediator,
              tagFrameProvider, null, baseDirectory, supportedFieldActionGroups);
        m_possibleSupportedTypes = possibleSupportedTypes; 
    }
    
    @Override
    protected void buildPanel() {
        JPanel panel = getComponent();
        // The layout has three columns (preferred, a 5-pixel gap, fill) and five rows (preferred,
        // a 5-pixel gap, preferred, an 8-pixel gap, fill).
        panel.setLayout(new TableLayout(new double[][]{{TableLayout.PREFERRED, 5, TableLayout.FILL}, {TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 8, TableLayout.FILL}}));

        // The constraint "0,4,2,4" spans columns 0 through 2 of row 4. The panel therefore takes
        // the full width and the fill row, and nothing is placed in rows 0 or 2.
        panel.add(getEditorPanel().getComponent(), "0,4,2,4");
    }
    
    @Override
    protected SingleFilterActionEditorPanel createEditorPanel() {
    
        // The profile, tag store, editing context, tag frame provider and base directory all come
        // from the base editor. The factory is also given this editor itself.
        return new SingleFilterActionEditorPanel(UserProfile.getInstance(), 
                getTagDataStore(), 
                getEditingContext(),                                               
                getTagFrameProvider(),
                new ActionEditorPanelFactory(UserProfile.getInstance(), getTagDataStore(), getTagFrameProvider(), this, getEditingContext(), getBaseDirectory()),
                getBaseDirectory());
    }
    
    @Override
    protected FieldActionTypeMediator getFieldActionTypeMediatorInstance(final MessageFieldNode messageFieldNode) {
        // The category argument is ignored, so every category reports the same list of supported
        // types.
        return new DefaultFieldActionTypeMediator(messageFieldNode) {
            @Override
            public List<Class<? extends FieldAction>> getSupportedTypes(FieldActionCategory actionGroup) {
                return m_possibleSupportedTypes;
            }
        };
    }
}
