/*
 * Keeps tracked field names, each mapped to a FieldActionGroup, in a TreeMap so that iteration
 * runs in name order. Fields are exchanged as a MessageFieldNode. getMessage builds a
 * schema-applied node with one child per field and returns a clone of it. setMessage rebuilds the
 * map from a node's children, cloning each action group. saveState and restoreState persist the
 * map as Config children, and deepClone round-trips through getMessage and setMessage.
 */
package com.talnoro.ghTester.resources.testdrive;

import com.talnoro.a3.a3core.MapSchemaSource;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.ValidationMessageFieldNode;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.ghTester.resources.gui.messageactioneditor.WorkspaceSettings;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.utils.throwable.GHException;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

public class ScriptTrackedFields {

    private static final String FIELD_NAME_NAME = "name";
    private final Map<String, FieldActionGroup> actionGroups;
		
	public ScriptTrackedFields() {
	    actionGroups = new TreeMap<String, FieldActionGroup>();
	}
	
	/**
	 * Replaces any existing group for that name with an empty one.
	 */
	public void putField(final String name) {
	    actionGroups.put(name, new FieldActionGroup());
	}

	private void clearFields() {
	    actionGroups.clear();
	}
	
    public Config saveState(final Config config) {
		final Config c = config.createNew();
		
		for (final Entry<String, FieldActionGroup> entry : actionGroups.entrySet()) {
		    // Each child holds the field name under FIELD_NAME_NAME, plus whatever the group
		    // writes into the same Config.
		    final Config agConfig = config.createNew();
		    agConfig.set(FIELD_NAME_NAME, entry.getKey());
		    final FieldActionGroup group = entry.getValue();
		    if (group != null) {
		        group.saveState(agConfig);
		    }
			c.addChild(agConfig);
		}

		return c;
	}

	public void restoreState(final Config config) {
		if (config == null) {
			return;
		}

		clearFields();

		final Iterator <Config> iter = config.getChildren().iterator();
		while(iter.hasNext()) {
			final Config fieldElement = iter.next();
			// Only children named fieldActionGroup are read; all other children are skipped.
			if (fieldElement.getName() != null && fieldElement.getName().equals("fieldActionGroup")) {
			    final String name = fieldElement.getString(FIELD_NAME_NAME);
				final FieldActionGroup group = new FieldActionGroup();
				group.restoreState(fieldElement);
				actionGroups.put(name, group);
			}
		}
	}
	
	/**
	 * Only names already present here are updated, and names found only in source are ignored. The
	 * source's group object is shared, not copied.
	 */
	public void syncTrackedFields(final ScriptTrackedFields source) {
		    for (final Entry<String, FieldActionGroup> entry : actionGroups.entrySet()) {
		        final FieldActionGroup group = source.actionGroups.get(entry.getKey());
		        if (group != null) {
		            // Note that we're not preserving old ActionGroup. Instead, we're
		            // setting the actions
		            entry.setValue(group);
		        }
		    }
	}
	
	/**
	 * @return a clone of the {@link MessageFieldNode} used by this component.
	 */
	public MessageFieldNode getMessage() {
	    final MessageFieldNode node = new ValidationMessageFieldNode();
	    try {
            // If applying the schema throws GHException, the trace is printed and the node is
            // still filled and returned.
            MessageSchemaApplicator.apply(node, StaticSchemaProvider.getSchemaProvider(), MapSchemaSource.MAP_SCHEMA_TYPE.text(), "Message", WorkspaceSettings.getInstance(), false);
        } catch (final GHException e) {
            e.printStackTrace();
        }
	    
	    for (Iterator<Entry<String, FieldActionGroup>> iter = actionGroups.entrySet().iterator(); iter.hasNext();){
	        Entry<String, FieldActionGroup> group = iter.next();
	        MessageFieldNode child = node.createNewNode();
	        child.setName(group.getKey());
	        // ensurePrimaryAction may insert an action into the stored group itself, so calling
	        // getMessage can change this object's state.
	        ensurePrimaryAction(child, group.getValue());
	        child.setFieldActionGroup(group.getValue());
	        node.addChild(child);
	    }
	    
	    return node.cloneNode();
	    
	}

	/**
	 * Sets the message content to be the given node. Note that the content is
	 * cloned so the caller can rest assured that the ScriptTrackedFields will
	 * not change if the provided node request changes.
	 * 
	 * @param sourceData
	 *            the data with which to populate the message.
	 */
	public void setMessage(final MessageFieldNode sourceData) {
	    clearFields();
	    for (MessageFieldNode child : sourceData.getChildren()) {
	        // A later child with the same name replaces an earlier one. Each group is cloned, so
	        // later changes to the source node do not reach this object.
	        actionGroups.put(child.getName(), child.getFieldActionGroup().cloneActionGroup());
	    }
	}
	
	public ScriptTrackedFields deepClone() {
	    ScriptTrackedFields fields = new ScriptTrackedFields();
	    
	    // Because getMessage runs ensurePrimaryAction, the source may gain an EqualityAction, and
	    // the copy then carries it too.
	    fields.setMessage(getMessage());
	    
	    return fields;
	}
	
	public boolean hasTrackedFields() {
	    for (FieldActionGroup group : actionGroups.values()) {
	        // A field counts as tracked only when getActionsOfType(2) returns a non-empty group,
	        // and the first such field ends the search.
	        FieldActionGroup storeGroup = group.getActionsOfType(2);
	        if (!storeGroup.isEmpty()) {
	            return true;
	        }
	    }
		return false;
	}
	
	private static void ensurePrimaryAction(MessageFieldNode node, FieldActionGroup group){
		// When the node finds no primary action in the group, an EqualityAction built with false
		// is inserted at index 0.
		if (node.getPrimaryAction(group) == null){
			EqualityAction action = new EqualityAction(false);
			group.add(0, action);
		}
	}
}
