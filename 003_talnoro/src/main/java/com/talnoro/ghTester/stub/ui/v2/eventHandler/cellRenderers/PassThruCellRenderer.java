/*
 * Draws the pass-through column as a centred icon whose tooltip names the behaviour. The
 * model-based constructor enables a row only when its handler is complete and its input action
 * sits under a SwitchActionDefinition with valid pass-through properties. The no-argument
 * constructor enables every row and is what PassThruCellEditor uses to draw its editor component.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler.cellRenderers;

import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodeResource;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2Model;
import com.talnoro.ghTester.stub.ui.v2.eventHandler.EventHandlerErrorChecker;
import com.talnoro.passthrough.PassThroughProperties;
import com.talnoro.swing.DisablableTableCellRenderer;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;

/**
 * Renders {@link PassThroughProperties} in the event table.
 *
 */
class PassThruCellRenderer extends DisablableTableCellRenderer {

	/**
	 *
	 * Constructor
	 *
	 * @param model
	 *            - {@link StubEditorV2Model}
	 */
	public PassThruCellRenderer(final StubEditorV2Model model) {
		super(new Predicate<Integer>(){

			@Override
			public boolean apply(Integer t) {
				// The Integer is a row index into the model's transition list.
				EventHandler st = model.getTransitions().get(t);

				if (EventHandlerErrorChecker.isComplete(st, model.getResource().getProject()) && supportsPassThru(st)) {
					return true;
				}

				return false;
			}

			// Follows the same chain as PassThruCellEditor.isCellEditable: the input action, its
			// root's parent node, then that node's resource.
			private boolean supportsPassThru(EventHandler st) {
				ActionDefinition inputAction = st.getInputAction();
				// not filled
				if (inputAction == null) {
					return false;
				}

				TestNode parent = inputAction.getRoot().getParent();
				if (parent == null) {
					return false;
				}

				TestNodeResource resource = parent.getResource();
				if (resource instanceof SwitchActionDefinition) {
					return ((SwitchActionDefinition) resource).getPassThroughProperties().isValid();
				}
				return false;
			}

		});
	}

	/**
	 * Constructor
	 */
	public PassThruCellRenderer() {
		super(Predicates.alwaysTrue());
	}

	/**
	 *
	 * {@inheritDoc}
	 *
	 * @see DisablableTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable,
	 *      Object, boolean, boolean, int, int)
	 */
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
			int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setHorizontalAlignment(SwingConstants.CENTER);
		// Text, tooltip and icon are cleared on every call because one renderer instance draws
		// many cells. Without this, a cell without valid properties would show the previous cell's
		// icon.
		setText(null);
		setToolTipText(null);
		setIcon(null);
		if (value instanceof PassThroughProperties) {
			PassThroughProperties properties = (PassThroughProperties) value;
			// Invalid properties leave the cell blank.
			if (properties.isValid()) {
				setToolTipText(((PassThroughProperties) value).getBehaviour().toString());
				setIcon(getPassThruIcon(properties));
			}
		}

		return this;
	}

	/**
	 *
	 * @param properties
	 *            - {@link PassThroughProperties}
	 * @return {@link Icon}
	 */
	private Icon getPassThruIcon(PassThroughProperties properties) {
		// The icon comes from the behaviour's icon path, looked up through GeneralGUIUtils.
		return GeneralGUIUtils.getIcon(properties.getBehaviour().iconPath());
	}
}
