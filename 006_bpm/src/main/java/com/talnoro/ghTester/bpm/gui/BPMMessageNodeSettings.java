/*
 * Node settings for BPM editors: on first application they walk the whole node tree and disable
 * value actions (change mode) or equality actions (otherwise) on nodes whose meta type starts with
 * "sw"; any order is always reported.
 */
package com.talnoro.ghTester.bpm.gui;

import com.talnoro.a3.a3utils.AbstractMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionUtils;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.value.value.ValueAction;

public class BPMMessageNodeSettings extends AbstractMessageFieldNodeSettings {

	private final boolean m_isChange;

	public BPMMessageNodeSettings(final boolean isChange){
		this.m_isChange=isChange;
	}

	@Override
	public void applySettingsInitially(final MessageFieldNode node){

		// A null meta type skips only this node's actions, not its children.
		if (node.getMetaType() != null && node.getMetaType().startsWith("sw")){ //$NON-NLS-1$
			for (int i = 0; i < node.getFieldActionGroup().size(); i++) {
				final FieldAction action = node.getFieldActionGroup().get(i);
				if (this.m_isChange){
					if(FieldActionUtils.isActionOfType(action, ValueAction.class)) {
						action.setEnabled(false);
					}
				}else{
					if(FieldActionUtils.isActionOfType(action, EqualityAction.class)) {
						action.setEnabled(false);
					}
				}
			}
		}

		// Children are visited whether or not this node matched, so every node in the tree gets
		// one call.
		for (int j = 0; j < node.getChildCount(); j++){
			applySettingsInitially(node.getChild(j));
		}
	}

	@Override
	public boolean isAnyOrder(){
		return true;
	}
}
