/*
 * Takes the selected tags off the input or output interface by clearing the matching flag, rather
 * than deleting the tags from the store.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.gui.components.TagTable;
import com.talnoro.tags.user.UserTag;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.DeleteSelectionStrategy;

import java.awt.event.ActionEvent;
import java.util.Collections;
import java.util.List;

public class RemoveUserTagAction extends AbstractUserTagAction {

    public RemoveUserTagAction(TagTable table, boolean isInput) {
        super(new ActionAppearance.Builder()
            .name(GHMessages.RemoveUserTagAction_delete)
            .icon(ImageRegistry.getImage(SharedImages.DELETE))
            .build(), table,
            DeleteSelectionStrategy.getInstance(), isInput);
    }

    @Override
    protected List<Integer> doAction(ActionEvent e) {
        // Each selected name is looked up in the store and written back through newValue. Its
        // description, default value and action group are kept, and only this side's flag is set
        // to false on the copyOf() properties.
        for (String tagName : getSelectedTagNames() ) {
            // The name list is collected before the loop, so store writes inside it do not change
            // which tags are processed.
            UserTag usetTag = (UserTag)getStore().getTag(tagName);
            
            TagProperties properties = usetTag.getDescriptor().getTagProperties().copyOf();
            if (isInput()) {
                properties.putProperty("interfaceInput", false);
            } else { 
                properties.putProperty("interfaceOutput", false);
            }
            
            getStore().newValue(tagName, usetTag.getDescription(), usetTag.getDefaultValue(), usetTag.getActionGroup(), properties);
        }
        return Collections.emptyList();
    }

}
