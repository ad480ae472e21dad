/*
 * Validates a task name as it is typed. The name last given through setText is always accepted;
 * any other text must be a legal file name that no name in the set passed to setExisting already
 * uses. The strategy's error message becomes the field's tooltip.
 */
package com.talnoro.ghTester.environment.tasks.ui.view;

import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.utils.FileUtilities;
import com.talnoro.utils.genericGUI.textfieldvalidation.FileNameOKStrategy;
import com.talnoro.utils.gui.ErrorTextField;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

public class TaskNameTextField extends ErrorTextField {

	private Set<String> existing = new HashSet<>();
	private NameOKStrategy strategy;
	private String taskName;
	
	public TaskNameTextField(int columns) {
		super(columns);
	}

	@Override
	public void setText(String t) {
		taskName = t;
		super.setText(t);
	}

	public synchronized void setExisting(Set<String> existing) {
		this.existing = existing;
	}

	@Override
	protected boolean isValid(String text) {
		// isValid rejects every text while the strategy is null, which is why initialise builds
		// the strategy before calling the superclass.
		if(strategy == null || text == null) {
			return false;
		}
		
		// Text equal to the name last set through setText passes without checks, so keeping a
		// task's own name is not reported as a duplicate.
		if(text.equals(taskName)) {
			return true;
		}
		
		Optional<String> error = strategy.isValid(text);
		setToolTipText(error.orElse(null));
		
		return !error.isPresent();
	}

	@Override
	protected String getErrorToolTipText() {
		return ""; //$NON-NLS-1$
	}
	
	@Override
	protected void initialise() {
		strategy = new NameOKStrategy();
		super.initialise();
	}

	private final class NameOKStrategy extends FileNameOKStrategy {
		
		@Override
		public Optional<String> isValid(String text) {
			// The text is trimmed first, so " Deploy " is checked as "Deploy".
			text = text.trim();
			
			Optional<String> error = super.isValid(text);
			if(error.isPresent()) {
				return error;
			}
			
			if (exists(text)) {
				return Optional.of(GHMessages.TaskNameTextField_nameExists);
			}
			
			return Optional.empty();
		}
		

		private synchronized boolean exists(String text) {
			for (String item : TaskNameTextField.this.existing) {
				// Each existing entry is passed through FileUtilities.trimExtension, then compared
				// with the trimmed text ignoring case.
				if (FileUtilities.trimExtension(item).equalsIgnoreCase(text)) {
					return true;
				}
			}
			
			return false;
		}
	}
}
