/*
 * Replaces a field's equality check in one category with a regular expression that the user
 * confirms in an input dialog. The starting pattern comes from an existing regex action when there
 * is one. Otherwise it is generated by splitting the expected and actual values into runs of
 * digits, letters, line breaks and other characters, and merging matching runs into one anchored
 * regex. A tagged equality value makes the repair fail, and a blank or cancelled answer cancels
 * it. Rule lookup is turned off meanwhile and restored in a finally block.
 */
package com.talnoro.ghTester.repair.message;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.RepairResult;
import com.talnoro.a3.a3utils.message.repair.RepairResult.ResultSummary;
import com.talnoro.a3.a3utils.message.repair.WarningHelper;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.ghTester.gui.workspace.ui.actions.RuleCacheStatusManagement;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.jregex.RegexUtils;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;

import java.awt.Component;
import java.awt.Window;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JOptionPane;

import jregex.Pattern;
import jregex.PatternSyntaxException;

import org.apache.commons.lang.StringUtils;

public final class RegexValidationRepairer extends FieldRepairer {

	/* package */ enum Mode
		implements Predicate<Character>
	{
		DIGIT("\\d"),
		HEX("[0-9A-Fa-f]"),
		LETTER("[A-Za-z]"),
		/**
		 * Runs that are equal in both values become \s+ instead of a literal.
		 */
		NEWLINE("\r|\n|\t", "\\s+"),
		/**
		 * OTHER has no regex. Neither ASCII_MODE nor HEX_MODE contains it, so it comes only from
		 * the fallback in mode().
		 */
		OTHER(null);

		private final String regex;
		private final String replacementValue;
		Mode(String regex, String replacementValue) {
			this.regex = regex;
			this.replacementValue = replacementValue;
		}

		Mode(String regex) {
			this(regex, null);
		}

		public boolean apply(Character t) {
			return t.toString().matches(regex);
		}
	}

    private static final String FAILURE_MESSAGE = GHMessages.RegexValidationRepairer_failedToREplace;
	private static final String SUCCESS_MESSAGE = GHMessages.RegexValidationRepairer_successfullyReplaced;

	@Override
	public ResultSummary repair(MessageFieldNode expectedMessageFieldNode,
			MessageFieldNode actualMessageFieldNode,
			FieldActionCategory fieldActionCategory,
			RuleCacheStatusManagement ruleCacheStatusManagement,
			Window parent) {

		// suspend rule lookup while the field is being repaired
		boolean isRuleLookupEnabled = expectedMessageFieldNode.isRuleLookupEnabled();
		// The previous value is kept so that finally re-enables lookup only if it was on at entry.
		if (isRuleLookupEnabled) expectedMessageFieldNode.setRuleLookupEnabled(false);
		try {
			EqualityAction equalityAction = RepairerUtils.getActionOfTypeEquality(expectedMessageFieldNode, fieldActionCategory);

			RegexAction regexAction = RepairerUtils.getActionOfTypeRegex(expectedMessageFieldNode, fieldActionCategory);

			String expectedEquality = "";
			if (equalityAction != null) {
				expectedEquality = equalityAction.getValue();
				// A tagged equality value ends the repair with a failure before any dialog is
				// shown, and finally still restores rule lookup.
				if (TagUtils.containsTags(new String[] { expectedEquality })) {
				    return RepairResult.createFailed(FAILURE_MESSAGE, WarningHelper.addTagPresentWarning(expectedMessageFieldNode, null));
				}
			}

			// An existing regex action's expression wins over the generated one. If the generated
			// pattern is null, the dialog starts with an empty text field.
			String pattern = getUserConfirmedRegexPattern(
					getPattern(regexAction, getGeneratedPattern(expectedEquality, actualMessageFieldNode.getValue())),
					parent);

			// JOptionPane returns null on cancel, so null and blank answers both give the
			// cancelled result.
			if (StringUtils.isNotBlank(pattern)) {
				// The ignore set is copied before the repaired category is added. The category added
				// is fieldActionCategory.
				if (RuleCacheRegistry.getInstance().getEnabledRuleOnPayload(expectedMessageFieldNode) != null) {
					// Done only when an enabled rule exists on the payload. The category is added
					// to a fresh copy of the ignore set, which is then set back on the field.
					Set<FieldActionCategory> ignoreSet = new HashSet<>(expectedMessageFieldNode.getFieldActionCategoryRuleCacheIgnores());
					ignoreSet.add(fieldActionCategory);
					expectedMessageFieldNode.setFieldActionCategoryRuleCacheIgnores(ignoreSet);
				}

		    	final FieldActionGroup categoryActionGroup = RepairerUtils.getActionGroup(expectedMessageFieldNode, fieldActionCategory);

				if (regexAction == null) {
					regexAction = new RegexAction();
					
					//If this is a filter there shouldne only be one action
					if(FieldActionCategory.FILTER == fieldActionCategory){
					    // Emptying a filter group first leaves the new regex action as its only
					    // action.
					    categoryActionGroup.clear();
					}
					categoryActionGroup.add(regexAction);
				}

				regexAction.setExpression(pattern);
				if (equalityAction != null) {
					// When the filter group was cleared above, this remove has nothing left to
					// take out.
					categoryActionGroup.remove(equalityAction);
				}

				return RepairResult.createPassed(SUCCESS_MESSAGE, expectedMessageFieldNode);
			}else {
				return RepairResult.createCancelled();
			}

		} finally {
			if (isRuleLookupEnabled) expectedMessageFieldNode.setRuleLookupEnabled(true);
		}
	}

	@Override
	public String getRepairName() {
		return GHMessages.RegexValidationRepairer_replaceWithRegularExpression;
	}

	public static String getGeneratedPattern(String expectedValue, Object actualField) {
		if (actualField instanceof String) {
			// ASCII_MODE is tried first and HEX_MODE is the fallback. Example: expected "a1b2" and
			// actual "ff9c" split into different letter and digit runs in ASCII mode. In HEX mode
			// each is a single HEX run of four, which gives ^[0-9A-Fa-f]{4}$.
			String pattern = getGeneratedPattern(expectedValue, (String) actualField, ASCII_MODE);
			if (pattern == null) {
				pattern = getGeneratedPattern(expectedValue, (String) actualField, HEX_MODE);
			}
			return pattern;
		} else {
			return null;
		}
	}

	/* package */
	static List<PairValue<Mode, String>> getTokensOf(final String value, final EnumSet<Mode> landmarks) {
		// Null input returns null, which isSamePattern treats as no match. An empty string gives
		// an empty list.
		if (value == null) return null;
		List<PairValue<Mode, String>> tokens = new ArrayList<>();
		char[] characters = new char[value.length()];
		value.getChars(0, value.length(), characters, 0);

		StringBuilder sb = new StringBuilder();
		Mode state = null;
		for (char c : characters) {
			Mode newState = mode(c, landmarks);
			// A new token starts when the mode changes. For the first character state is null, and
			// reset adds nothing because the builder is still empty.
			if (newState != state) {
				sb = reset(tokens, state, sb);
				state = newState;
			}
			sb.append(c);
		}
		sb = reset(tokens, state, sb);

		return tokens;
	}

	private static String getGeneratedTokenPattern(PairValue<Mode, String> exp, PairValue<Mode, String> act) {
		if (exp.equals(act)) {
			// A run equal in both values keeps its exact text as a literal, unless its mode has a
			// replacementValue.
			return exp.getFirst().replacementValue != null ? exp.getFirst().replacementValue : RegexUtils.getLiteral(exp.getSecond());
		} else {
			// Differing runs match by mode. They get a lazy one-or-more quantifier by default, an
			// exact count when the lengths agree, and no quantifier for one character. Example:
			// "AB" against "XY" gives [A-Za-z]{2}, and "12" against "345" gives \d+?.
			String segment = "+?";
			if (exp.getSecond().length() == act.getSecond().length()) {
				segment = exp.getSecond().length() == 1 ? "" : "{" + exp.getSecond().length() + "}";
			}

			String regex = exp.getFirst().regex;
			// A differing OTHER run has a null regex, so this returns null and the caller abandons
			// the whole pattern.
			return regex != null ? regex + segment : null;
		}
	}

	private static String getPattern(RegexAction action, String generated) {
		return action != null ? action.getExpression() : generated;

	}

	private static String getUserConfirmedRegexPattern(String defaultRegexToOfferUserForConfirmation, Component parentComponent) {
	    return new RegexGenerationDialog().getUserFinalisedRegex(defaultRegexToOfferUserForConfirmation, parentComponent);
	}
	
	private static String getGeneratedPattern(String expected, String actual, EnumSet<Mode> modes) {
		String condensedExpected = condenseWhitespace(expected);
		String condensedActual = condenseWhitespace(actual);

		List<PairValue<Mode, String>> expValues = RegexValidationRepairer.getTokensOf(condensedExpected, modes);
		List<PairValue<Mode, String>> actValues = RegexValidationRepairer.getTokensOf(condensedActual, modes);
		// The loop indexes actValues by the positions of expValues, so it relies on this check
		// having matched the two lists.
		if (RegexValidationRepairer.isSamePattern(expValues, actValues)) {
			// Anchored at both ends. Example: expected "AB12" and actual "XY345" give
			// ^[A-Za-z]{2}\d+?$.
			StringBuilder pb = new StringBuilder("^");
			String segment;
			for (int i = 0; i < expValues.size(); i++) {
				segment = getGeneratedTokenPattern(expValues.get(i), actValues.get(i));
				if (segment == null) {
					return null;
				}
				pb.append(segment);
			}
			pb.append("$");

			try {
				// Compiled with jregex only so that invalid syntax yields null; otherwise the
				// pattern's string form is returned.
				return new Pattern(pb.toString()).toString();
			} catch (PatternSyntaxException pse) {
				return null;
			}
		}

		return null;
	}

	private static boolean isSamePattern(List<PairValue<Mode, String>> exp, List<PairValue<Mode, String>> act){
		if (exp == null || act == null) return false;

		return PairValue.getFirst(exp).equals(PairValue.getFirst(act));
	}

	private static Mode mode(char c, EnumSet<Mode> landmarks) {
		// EnumSet iterates in declaration order, so in HEX_MODE a-f and A-F match HEX before
		// LETTER. A character matching no landmark is OTHER.
		for (Mode l : landmarks) if (l.apply(Character.valueOf(c))) return l;
		return Mode.OTHER;
	}

	private static StringBuilder reset(List<PairValue<Mode, String>> tokens, Mode mode, StringBuilder sb) {
		if (sb.length() > 0) {
			tokens.add(PairValue.of(mode, sb.toString()));
			sb = new StringBuilder();
		}
		return sb;
	}

	/* package */ static EnumSet<Mode> HEX_MODE = EnumSet.of(Mode.HEX, Mode.LETTER);
	/* package */ static EnumSet<Mode> ASCII_MODE = EnumSet.complementOf(EnumSet.of(Mode.HEX, Mode.OTHER));

	private static class RegexGenerationDialog {

	    /**
	     * Prompts user for a regular expression with a starting point
	     * @param alreadyExistingValue starting point to display to the user, note that this could return a null value if the user cancels the dialog
	     * @param component window to create new message boxes off
	     * @return the regular expression the user entered into the dialog
	     */
	    public String getUserFinalisedRegex(String alreadyExistingValue, Component component){
	        // With no selection values the input dialog returns the typed String, or null on
	        // cancel.
	        return (String) JOptionPane.showInputDialog(
	                component,
	                new JLabel( GHMessages.RegexValidationRepairer_supplyRegex),
	                GHMessages.RegexValidationRepairer_userInputRequired,
	                JOptionPane.QUESTION_MESSAGE,
	                null,
	                null,
	                alreadyExistingValue);
	    }

	}

	/**
	 * Normalises "\r\n" to '\n' and condenses each run of '\r', '\n' and '\t'
	 * characters into a single '\n'; a run at the end of the content is dropped.
	 */
	private static String condenseWhitespace(String content){
		// Example: "\t\tab\r\n" becomes "\nab". The leading run is kept as one '\n' and the
		// trailing one is dropped.
		content = content.replace("\r\n", "\n");
		StringBuffer result = new StringBuffer();
		boolean inWhitespaceSequence = false;
		for(char c: content.toCharArray()){
			if ( c == '\r' || c == '\n' || c == '\t' ){ 
				inWhitespaceSequence = true;
			} else {
				if ( inWhitespaceSequence ){
					// Found end of whitespace sequence
					inWhitespaceSequence = false;
					result.append('\n');
				}
				result.append(c);
			}
		}
		return result.toString();
	}

}
