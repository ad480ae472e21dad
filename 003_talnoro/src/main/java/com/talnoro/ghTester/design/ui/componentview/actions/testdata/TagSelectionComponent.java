package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagType;
import com.talnoro.tags.gui.TagDataStorePanel;

import java.util.Collection;

import javax.swing.JComponent;

/**
 * Wrapper around {@link TagDataStorePanel} for selecting test tags.
 */
class TagSelectionComponent {
    
    private final TagDataStorePanel tagPanel;

    /**
     * Create a tag panel configured with the user tags of the supplied test definition.
     * @param testDef the source test definition.
     */
    TagSelectionComponent(TestDefinition testDef){
        tagPanel = buildTagPanel( testDef );
    }

    JComponent getComponent() {
        return tagPanel;
    }

    void setSelectedTags(Collection<String> selectedTags) {
        tagPanel.setSelectedTags(selectedTags);
    }

    Collection<Tag> getSelectedTags() {
        return tagPanel.getSelectedTags();
    }

    /**
     * Builds and returns the panel.
     */
    private TagDataStorePanel buildTagPanel( TestDefinition testDef ){
        // The panel is filtered over the test definition's own tag data store.
        TagDataStorePanel tagPanel = TagDataStorePanel.createFilterSpecificPanel( testDef.getTagDataStore(), null );
        // Only user tags are offered for selection; other tag types are hidden.
        tagPanel.setIncludedFilters( new TagType[] { TagType.USER} );
        return tagPanel;
    }
}
