/*
 * Edits a path as a row of toggle buttons, one per segment, separated by "/" labels, with a
 * checkbox that chooses between the off and on segment lists. The values list holds the current
 * path. The checkbox reloads values and refreshes every button, and each button swaps its segment
 * between the on segment and its wildcard.
 */
package com.talnoro.ghTester.recordingstudio.ui.monitorview;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.PathBuilder;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;

class TogglePath {
	
	
	
	JComponent component;
	JCheckBox state;
	
	List<JToggleButton> buttons = new ArrayList<JToggleButton>();
	private final List<IPathSegment> values;
	
	TogglePath(List<IPathSegment> off, final List<IPathSegment> on, boolean state) {
		super();
		
		this.state = new JCheckBox(null, null, state);
		
		this.values = new ArrayList<IPathSegment>(this.state.isSelected() ? on : off);
		this.state.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Reloading the whole list drops any wildcards the user chose, so each button
				// below is reset from the fresh segment.
				values.clear();
				
				values.addAll(TogglePath.this.state.isSelected() ? on : off);
				// only segments that have a button can be updated
				for(int i = 0; i < buttons.size(); ++i) {
					JToggleButton button = buttons.get(i);
					IPathSegment value = values.get(i);
					
					button.setText(value.toString());
					button.setSelected(!value.isUnique() && value.occurrence() == null);
					button.setEnabled(TogglePath.this.state.isSelected() && on.get(i).occurrence() != null);
				}
			}
		});
		
		component = new JPanel(new FlowLayout(FlowLayout.LEADING, 5, 0));
		
		// Only min(off, on) buttons are built; for example, 4 off and 3 on segments give 3
		// buttons, though values may hold 4.
		for(int i = 0, max = Math.min(off.size(), on.size()); i < max; ++i) {
			if(i != 0) {
				component.add(new JLabel("/")); //$NON-NLS-1$
			}

			final int j = i;
			final JToggleButton button = new JToggleButton();
			// size the button to fit the wildcard text
			button.setText(PathBuilder.asWildcard(values.get(j)).toString());
			// Freezing the width measured for the wildcard text keeps the button from resizing
			// when its text later toggles.
			button.setPreferredSize(button.getPreferredSize());   
			
			IPathSegment value = values.get(i);
			button.setText(value.toString());
			button.setSelected(!value.isUnique() && value.occurrence() == null);
			button.setEnabled(TogglePath.this.state.isSelected() && on.get(i).occurrence() != null);
			button.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					if(button.isSelected()) {
						values.set(j, PathBuilder.asWildcard(values.get(j)));                        
					} else {
						// Restoring from on is correct because a button can only be clicked while
						// the checkbox selects the on list.
						values.set(j, on.get(j));
					}
					button.setText(values.get(j).toString());
				}
			});
			
			component.add(button);
			
			buttons.add(button);
		}
	}
	
	JComponent getComponent() {
		return component;
	}
	
	JComponent getStateComponent() {
		return state;
	}
	
	/**
	 * A read-only view of the live list, so later toggles show through to callers who hold it.
	 */
	public List<IPathSegment> getValue() {
		return Collections.unmodifiableList(values);
	}
}
