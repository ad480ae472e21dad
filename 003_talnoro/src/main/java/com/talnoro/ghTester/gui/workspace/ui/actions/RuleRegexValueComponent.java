/*
 * A Swing panel with one text field for editing a regular expression. Its text is prefilled from a
 * pattern generated from the expected node's tag expression and the received value. getRegexAction
 * turns the edited text into a RegexAction, and focusOn prepares the field for typing.
 */
package com.talnoro.ghTester.gui.workspace.ui.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.regex.RegexAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.repair.message.RegexValidationRepairer;
import com.talnoro.rule.gui.RuleComponent;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

public class RuleRegexValueComponent extends JPanel implements RuleComponent {
	private final JTextField m_regex = new JTextField();
	
	
	/////////////////////////////////////////////////////////////////
	// Constructor
	/////////////////////////////////////////////////////////////////
	
	
	public RuleRegexValueComponent(MessageFieldNode expected, MessageFieldNode received) {
		// Prefilling happens only when the primary action is a TagExpressionAction; otherwise the
		// field starts empty.
		final FieldAction primaryAction = expected.getPrimaryAction(); 

		if (primaryAction instanceof TagExpressionAction) {
			TagExpressionAction tea = (TagExpressionAction)primaryAction;
			m_regex.setText(RegexValidationRepairer.getGeneratedPattern(tea.getExpression(), received.getValue()));
		}
		
		setLayout(new BorderLayout(  ));
		add(m_regex, BorderLayout.CENTER);
	}

	
	/////////////////////////////////////////////////////////////////
	// implements RuleComponent
	/////////////////////////////////////////////////////////////////
	
	
	public FieldAction getRegexAction() {
		// Blank text, for example only spaces, gives null rather than an action; any other text
		// goes unchanged into a new RegexAction.
		final String text = m_regex.getText();
		FieldAction regexAction = null;
		if (StringUtils.isNotBlank(text)) {
			RegexAction ra = new RegexAction();
			ra.setExpression(text);
			regexAction = ra;
		}
		
		return regexAction;
	}
	
	
	@Override
	public String getTitle() {
		return GHMessages.RuleRegexValueComponent_replacewithRegex; 
	}
	
	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public void focusOn() {
		// Selecting everything first means that typing replaces the generated pattern.
		m_regex.selectAll();
		m_regex.requestFocusInWindow();
	}
	
	
}
