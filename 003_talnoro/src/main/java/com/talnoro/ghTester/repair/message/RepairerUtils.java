/*
 * Static helpers that move field actions between message tree nodes during repair.
 * getActionMappingStrategy returns one of two anonymous map strategies. For the FILTER category, a
 * source value action becomes an equality action on the target. For every other category, the
 * target either keeps only its type-5 and type-6 actions behind a new leading equality or null
 * check, or simply takes the source expression. getActionGroup picks the filter group for FILTER
 * and the field action group otherwise, and the two lookups scan that group for the first action
 * of a given class.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.AbstractFieldActionMappingStrategy;
import com.talnoro.a3.a3utils.FieldActionMappingStrategy;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.memento.FieldActionMementoPartFactory;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.rule.RuleCacheRegistry;

import java.util.EnumSet;

public class RepairerUtils {
	
	/**
	 * Only non-message nodes whose payload the rule cache registry reports as enabled are touched;
	 * such a node is given an ignore set that holds just the given category.
	 */
	static public void disableRulesForCategory(MessageFieldNode expectedField, FieldActionCategory category) {
		if (!expectedField.isMessage() && RuleCacheRegistry.getInstance().isEnabledOnPayload(expectedField)) {
			expectedField.setFieldActionCategoryRuleCacheIgnores(EnumSet.of(category));
		}
	}

	/**
	 * FILTER is the only category with its own strategy; null and every other category fall
	 * through to the validate strategy.
	 */
	public static FieldActionMappingStrategy getActionMappingStrategy(
			FieldActionCategory category) {
     if (FieldActionCategory.FILTER==category)
    	 return getFilterActionMappingStrategy();
     return getValidateActionMappingStrategy();
	}
	
	public static EqualityAction getActionOfTypeEquality(MessageFieldNode mfn, FieldActionCategory fieldActionCategory) {
		if (mfn == null) {
			return null;
		}
		
		// A null node gives null. Only the actions returned for action type 1 are scanned, in
		// group order, so the first EqualityAction found wins, and null comes back when there is
		// none.
		FieldActionGroup fag = getActionGroup(mfn, fieldActionCategory).getActionsOfType(1);
		for (int i = 0; i < fag.size(); i++) {
			FieldAction action = fag.get(i);
			if (action instanceof EqualityAction) {
				return (EqualityAction) action;
			}
		}
		return null;
	}
	
	public static RegexAction getActionOfTypeRegex(MessageFieldNode mfn, FieldActionCategory fieldActionCategory) {

		if (mfn == null) {
			return null;
		}
		
		// Same search as the equality lookup, matching RegexAction instead.
		FieldActionGroup fag = getActionGroup(mfn, fieldActionCategory).getActionsOfType(1);
		for (int i = 0; i < fag.size(); i++) {
			FieldAction action = fag.get(i);
			if (action instanceof RegexAction) {
				return (RegexAction) action;
			}
		}
		return null;
	}
	
	static FieldActionGroup getActionGroup(MessageFieldNode expectedField, FieldActionCategory fieldActionCategory) {
		if(fieldActionCategory==FieldActionCategory.FILTER)
			return expectedField.getFilterActionGroup();
		return expectedField.getFieldActionGroup();
	}

	private static FieldActionMappingStrategy getFilterActionMappingStrategy() {
		return new AbstractFieldActionMappingStrategy() {
			public void map(MessageFieldNode source, MessageFieldNode target) {
				// Message nodes only get default actions on their field action group; nothing is
				// copied from the source.
				if (target.isMessage()) {
					target.ensureActionDefaults(target.getFieldActionGroup());
				} else {					
					FieldAction action = source.getPrimaryAction();
					// A source whose primary action is not a ValueAction leaves the target
					// unchanged.
					if (action instanceof ValueAction) {
						EqualityAction eqAction = new EqualityAction();
						eqAction.setExpression(((ValueAction) action).getExpression());
						// For names starting with xmlns, the disabled equality action replaces the
						// primary action in the field action group and the filter group is left as
						// it is. Every other name ends up with a filter group holding just the new
						// equality action.
						if (source.getName().startsWith("xmlns")){
							eqAction.setEnabled(false);
							target.getFieldActionGroup().replace(target.getPrimaryAction(), eqAction);
						}else {
							target.getFilterActionGroup().clear();
							target.getFilterActionGroup().add(eqAction);
						}
					}
				}
			}			
		};
	}

	private static FieldActionMappingStrategy getValidateActionMappingStrategy() {
		return new AbstractFieldActionMappingStrategy() {
			@Override
			public void map(MessageFieldNode source, MessageFieldNode target) {
				if (target.isMessage()) {
					target.ensureActionDefaults(target.getFieldActionGroup());
				} else if (isOverwriteFieldAction(target)) {
					overwriteFieldActions(target, source);
				} else {
					target.setExpression(source.getExpression(), target.getType());
				}
			}

			private void overwriteFieldActions(MessageFieldNode target, MessageFieldNode source) {
				FieldActionGroup fag = target.getFieldActionGroup();
				// Walking from the end lets remove(i) run without shifting the indices still to be
				// visited; only actions of type 5 or 6 survive.
				for (int i = fag.size() - 1; i > -1; --i) {
					int type = fag.get(i).getActionType();
					switch (type) {
					case 5:
					case 6:
						break;
					default:
						fag.remove(i);
						break;
					}
				}

				// add an equality action set to the source's expression OR is null if it is null
				if(source.getExpression() != null) {
				    // Inserting at index 0 places the new check ahead of the actions that were
				    // kept.
				    fag.add(0, new EqualityAction());
				    target.setExpression(source.getExpression(), target.getType());
				} else {
				    fag.add(0, new IsNullEqualityAction());
				}
			}

			private boolean isOverwriteFieldAction(MessageFieldNode target) {
				FieldAction targetAction = target.getPrimaryAction();
				if (targetAction != null) {
					return FieldActionMementoPartFactory.FieldActionMementoPart.isOverwriteFieldActionType(targetAction.getActionType());
				} else {
					return false;
				}
			}
		};
	}
}
