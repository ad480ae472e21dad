/*
 * Lets the user pick USER tags in a selection dialog and marks each one as part of the input or
 * output interface. doAction opens the dialog with a banner chosen by side. It rewrites each
 * picked tag in the store with the matching interface flag set to true. It then returns the table
 * indices of those tags.
 */
package com.talnoro.ghTester.gui.resourceviewer.testeditor.testinterface;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.TagType;
import com.talnoro.tags.gui.TagDataStoreFrame;
import com.talnoro.tags.gui.components.TagTable;
import com.talnoro.tags.user.UserTag;
import com.talnoro.tags.user.UserTagDescriptor;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.table.ActionAppearance;
import com.talnoro.utils.genericGUI.table.AddSelectionStrategy;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AddUserTagAction extends AbstractUserTagAction {

    public AddUserTagAction(TagTable table, boolean isInput) {
        super(
            new ActionAppearance.Builder()
            .name("Add")
            .icon(ImageRegistry.getImage(SharedImages.NEW))
            .build(), table, AddSelectionStrategy.getInstance(), isInput);
    }

    @Override
    protected List<Integer> doAction(ActionEvent e) {
       // Only TagType.USER tags are offered and none are preselected; the cast to UserTag below
       // depends on the dialog returning only such tags.
       List<Tag> selectTags = TagDataStoreFrame.selectTags(getStore(), getTable(), X_createBannerBuilder(), Collections.emptyList(), new TagType[]{TagType.USER});

       // A null result means nothing is added and no rows are reported.
       if (selectTags == null) {
           return Collections.emptyList();
       }
       
       for (Tag tag : selectTags) {
           UserTag userTag = (UserTag) tag;
           
           UserTagDescriptor descriptor = userTag.getDescriptor();
        
           // The flag is set on the copyOf() result. The tag is then written back through newValue
           // with its name, description, default value and action group unchanged.
           TagProperties props = descriptor.getTagProperties().copyOf();
           if (isInput()) {
               props.putProperty("interfaceInput", true);
           } else {
               props.putProperty("interfaceOutput", true);
           }

           getStore().newValue(userTag.getName(), userTag.getDescription(), userTag.getDefaultValue(), userTag.getActionGroup(), props);
       }
       return X_getNewIndices(selectTags);
    }
    
    /**
     * Gets the indices in the new table of all the selected tags.
     * 
     * @param selectTags  All the selected tags.
     * 
     * @return List of indices.
     */
    private List<Integer> X_getNewIndices(List<Tag> selectTags) {
        List<Integer> ret = new ArrayList<Integer>();
        List<Tag> tags = getTable().getTags();
        for (Tag tag : tags) {
            if (X_containsTag(selectTags, tag)) {
                ret.add(Integer.valueOf(tags.indexOf(tag)));
            }
        }
        return ret;
    }
    
    /**
     * Tests the equality of specified tags by name
     * 
     * @param selectTags  List of all the tags.
     * @param userTag  Specified tag.
     * @return  True if found.
     */
    private boolean X_containsTag(List<Tag> selectTags, Tag userTag) {
        for (Tag t : selectTags) {
            if (t.getName().equals(userTag.getName())) return true;
        }
        return false;
    }
    
    private BannerPanel.BannerBuilder X_createBannerBuilder() {
        BannerPanel.BannerBuilder b = new BannerPanel.BannerBuilder();
        if (!isInput()) {
            b.title(GHMessages.AddUserTagAction_selectOuputTagsTitle);
            b.text(GHMessages.AddUserTagAction_selectOutputTagsText);
        } else {
            b.title(GHMessages.AddUserTagAction_selectInputTagsTitle);
            b.text(GHMessages.AddUserTagAction_selectInputTagsText);
        }
        b.iconPath("com/talnoro/tags/gui/images/tags.gif"); //$NON-NLS-1$ 
        return b;
    }
    
}
