/*
 * Shows a tag picker built from the test definition stored in the context and preselects tags. On
 * next, it stores the selection together with derived null-text hints, then moves to the NULL_TAGS
 * panel. canFinish is always false here, so the user must pass through that panel before
 * finishing.
 */
package com.talnoro.ghTester.design.ui.componentview.actions.testdata;

import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.Tag;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.wizard.WizardContext;
import com.talnoro.wizard.WizardPanel;

import java.awt.BorderLayout;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Allows users to associate/re-associate tags with a component view action.
 */
public class SelectTagsWizardPanel extends WizardPanel {

	private final TagSelectionComponent tagSelectionComponent;

	SelectTagsWizardPanel( WizardContext context ) {
		tagSelectionComponent = new TagSelectionComponent( (TestDefinition)context.getAttribute("test.definition") );
		build();
	}
	
	/**
	 * Get the associated tags from the context. 
	 * Called when the Wizard panel is displayed. 
	 */
	public void loadWizardContext( WizardContext context ){
		// LinkedHashSet drops duplicate names while keeping first-seen order. A selection stored
		// on an earlier visit wins; only without one are tags gathered by a depth-first walk from
		// root.node.
		Collection<String> tagNames = new LinkedHashSet<String>();
		Collection<Tag> selectedTags = (Collection<Tag>) context.getAttribute("selected.tag.attrib");
		if (selectedTags != null) {
			for (Tag tag: selectedTags) {
				tagNames.add(tag.getName());
			}
		}
		else {
	        TestNode root = (TestNode)context.getAttribute( "root.node" );
	        TestNodes.doDepthFirstWalk(root, new GetActionTagsVisitor(tagNames));
		}
		
		tagSelectionComponent.setSelectedTags(tagNames);		
	}
	
    /**
     * Goes to the next WizardPanel which allows the 'null' tags to be resolved.
     */
	public boolean hasNext() {
		return true;
	}

	@Override
    public boolean validateNext( List list ) {
        setAttributes();
        return true;
    }


    @Override
    public WizardPanel next() {
        return getWizardContext().getWizardPanelProvider().createNewPanel( EditTestDataWizard.WizardPanels.NULL_TAGS.name() );
    }

	/**
	 * Called by the Wizard to determine whether the finish button is enabled. The user
	 * should set 'null' tag values.
	 */
	public boolean canFinish() {
		return false;
	}

	private void build(){
        setLayout ( new BorderLayout() );
        add( BannerPanel.create( GHMessages.SelectTagsWizardPanel_bannerTitle, GHMessages.SelectTagsWizardPanel_bannerText ), BorderLayout.NORTH );
        add( tagSelectionComponent.getComponent(), BorderLayout.CENTER );
    }
	
    /**
     * NullTagWizardPanel reads these keys in loadWizardContext, so its null-text option and
     * inferred text are prefilled from the chosen tags.
     */
    private void setAttributes(){
        Collection<Tag> selectedTags = tagSelectionComponent.getSelectedTags();
        getWizardContext().setAttribute( "selected.tag.attrib", selectedTags );
        getWizardContext().setAttribute( "null_text_enabled", isNullTagSelected( selectedTags ) );
        getWizardContext().setAttribute( "ignored_null_text", inferNullTextFromSelection( selectedTags ) );
    }
    
	/**
	 * True as soon as any selected tag has no default value; an empty selection gives false.
	 */
	private boolean isNullTagSelected(Collection<Tag> selectedTags) {
		for ( Tag tag : selectedTags ) {
			if ( tag.getDefaultValue() == null ) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Finds a null marker that clashes with no selected tag's default. For example, with defaults
	 * "null" and "null_": "null" hits the first and becomes "null_", the scan restarts and hits
	 * the second, becoming "null__". That matches none and is returned. A null or empty selection
	 * returns null.
	 */
	private static String inferNullTextFromSelection(Collection<Tag> selected) {
    	String nullText = null;

    	if(selected != null && selected.size() > 0) {
    		nullText =  "null";

    		// append underscores until no selected tag has the text as its default value
    		boolean nullTextUnique = false;
    		while( ! nullTextUnique ){
    			nullTextUnique = true;
    			for (Tag tag : selected) {
    				Object defaultValue = tag.getDefaultValue();
    				if(nullText.equals(defaultValue)) {
    					nullText += "_";
    					nullTextUnique = false;
    					break;
    				}
    			}
    		}
    	}

    	return nullText;
    }
    
	/**
	 * For each visited node, adds the names from its resource's getTags(true) into the caller's
	 * collection, which removes duplicates.
	 */
	private static class GetActionTagsVisitor implements Visitor<TestNode> {
		private final Collection<String> tags;

		public GetActionTagsVisitor(Collection<String> tags) {
			this.tags = tags;
		}

		@Override
		public void visit(TestNode visited) {
			EditableResource resource = visited.getResource();
			tags.addAll(Arrays.asList( resource.getTags(true)));
		}
	}
}
