package com.talnoro.ghTester.gui;

import com.talnoro.find.SearchSourceClient;
import com.talnoro.ghTester.gui.resourceviewer.AbstractResourceViewer;
import com.talnoro.ghTester.gui.resourceviewer.testeditor.ActionEditorAction;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.genericGUI.CommonUserOption;

import java.awt.Toolkit;

/**
 * An abstract implementation of {@link ActionEditor} which stubs some methods out
 * 
 * @param <T> The {@link ActionDefinition} this is an editor for
 * 
 */
public abstract class AbstractActionEditor<T extends ActionDefinition> extends AbstractResourceViewer<T> implements ActionEditor<T> {
    /**
     * The frame which appears when the tag editor button is pressed on the editor
     */
    private TagFrameProvider m_tagFrameProvider;

    /**
     * Constructs an action editor around the specified {@link ActionDefinition}
     * 
     * @param durable
     *            The action to edit
     */
    public AbstractActionEditor(T durable) {
        super(durable);
    }

    /**
     * Returns null rather than an empty array, so callers must check for null before iterating.
     */
    @Override
    public ActionEditorAction[] getActions() {
        // Implementers get no actions
        return null;
    }
    
    @Override
    public void addSearchCapability(SearchSourceClient searchClient) {
        // Clears the client's search source, so by default this editor offers nothing to search.
        searchClient.setSearchSource(null);
    }
    
    @Override
    public void showTagFrame() {
        // Throws NullPointerException if setTagFrameProvider has not been called first.
        getTagFrameProvider().showFrame(false);
    }

    @Override
    public TagFrameProvider getTagFrameProvider() {
        return m_tagFrameProvider;
    }

    @Override
    public void setTagFrameProvider(TagFrameProvider tagFrameProvider) {
        m_tagFrameProvider = tagFrameProvider;
    }

    @Override
    public int getDefaultHeight() {
        // The height is 80% of the screen height, truncated; a 1080 px screen gives 864.
        return (int) (Toolkit.getDefaultToolkit().getScreenSize().height * 0.8);
    }
    

    @Override
    public boolean viewerCanClose() {
        return true;
    }


    @Override
    public void closeOpenResourceViewers() {
        // none necessary
    }


    @Override
    public CommonUserOption preClose() {
        // Closing never prompts the user; pending edits are always applied.
        return CommonUserOption.APPLY;
    }
}
