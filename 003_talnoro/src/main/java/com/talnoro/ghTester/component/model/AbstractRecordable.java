/*
 * Base for recordable editable resources that adds a colour string to AbstractEditableResource,
 * while getProject and getID just delegate to the superclass. The colour is drawn lazily from a
 * pool shared by all instances, so the order of first reads decides which colour each resource
 * gets.
 */
package com.talnoro.ghTester.component.model;

import com.talnoro.ghTester.gui.AbstractEditableResource;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.colour.ColorPool;

public abstract class AbstractRecordable extends AbstractEditableResource 
                                              implements EditableRecordable {


    /**
     * The serial version UID.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The colour pool used to assign a default colour.
     */
    private static final ColorPool colourPool = ColorPool.INSTANCE;

    /**
     * The user definable colour string.
     */
    private String colourString;

    /**
     * Constructor.
     */
    public AbstractRecordable(Project project) {
        super(project);
    }

    @Override
    public Project getProject() {
        return super.getProject();
    }

    @Override
    public String getID() {
        return super.getID();
    }

    @Override
    public String getColorString() {
        if (colourString == null) {
            // The colour is drawn once per instance and cached, so later reads return the same
            // colour.
            colourString = GeneralGUIUtils.getStringFromColor(colourPool.next());
        }

        return colourString;
    }

    @Override
    public void setColorString(final String colorString) {
        // A null argument is ignored, which keeps any existing or lazily assigned colour.
        if ( colorString != null ) {
            colourString = colorString;
        }
    }

}
