/*
 * Static helpers for the docked action editor. Both the banner and the persistence keys come from
 * the type descriptor that EditableResourceManager returns for the editor's ActionDefinition type,
 * looked up with "default.descriptor". Saved state goes through the ComponentSerialiser singleton
 * under a two-part key.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.actioneditorview;

import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceTypeDescriptor;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.ActionEditor;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.TestEditor;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.statepersistence.ComponentProperties;
import com.talnoro.utils.genericGUI.statepersistence.ComponentSerialiser;

import java.awt.Component;

import javax.swing.JComponent;

public final class ActionEditorViewUtils {
	public static final String EDITOR_NAME = "action";

	private ActionEditorViewUtils() { }

    /**
     * The title and icon come from the type descriptor, and the text is the editor's own display
     * description. The editor's resource must be an ActionDefinition, or the cast throws
     * ClassCastException.
     */
    public static BannerPanel getBannerPanel(ActionEditor<?> editor) {
        EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().
                        getDescriptor(((ActionDefinition) editor.getResource()).getType(), "default.descriptor");
        return new BannerPanel.BannerBuilder()
            .title(descriptor.getDisplayTypeForTitle())
            .text(editor.getDisplayDescription())
            .icon(GeneralGUIUtils.getIcon(descriptor.getIconURL()))
            .build();
    }

    /**
     * Does nothing when no action editor is docked. Otherwise it saves the viewer component that
     * the editor returns for the docked split pane.
     */
    public static void serialiseDockedEditorState(TestEditor<?> testEditor) {
        ActionEditor<?> currentEditor = testEditor.getDockedActionEditor();
        if (currentEditor != null) {
        	JComponent component = currentEditor.getViewerComponent(testEditor.getDockedActionEditorSplitPane());
            X_serialiseComponentProperties(component, X_getSerialisationKeys( currentEditor ));
        }
    }

	public static void deserialiseDockedEditorState(TestEditor<?> testEditor) {
		// The keys come from the docked editor, as when saving, so both directions use the same
		// key for a given resource type.
		X_derialiseComponentProperties(testEditor.getDockedActionEditorSplitPane(), X_getSerialisationKeys( testEditor.getDockedActionEditor() ) ) ;
	}

    private static void X_serialiseComponentProperties(Component component, String[] keyParts) {
        ComponentSerialiser.getInstance().serialiseContent(X_getProperties(component, keyParts));
    }

    private static void X_derialiseComponentProperties(Component component, String[] keyParts) {
        ComponentSerialiser.getInstance().restoreContent(X_getProperties(component, keyParts));
    }

    private static ComponentProperties X_getProperties(Component component, String[] keyParts) {
        return new ComponentProperties(component, false, keyParts);
    }

    private static String[] X_getSerialisationKeys(ActionEditor<?> actionEditor) {
    	EditableResourceTypeDescriptor descriptor = EditableResourceManager.getInstance().
                getDescriptor(((ActionDefinition) actionEditor.getResource()).getType(), "default.descriptor");

		// For a descriptor whose display type is D, the key parts are {D, "action"}. So all action
		// editors of one resource type share one saved state.
		return new String[] {descriptor.getDisplayType(), EDITOR_NAME};
	}
}
