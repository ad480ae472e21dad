/*
 * Drives drag-and-drop and clipboard transfer for a ComponentTree, handing the decisions to an
 * input strategy that is fetched from the provider on each call. Both export paths record the
 * requested action before Swing builds the transferable, so createTransferable and a later import
 * can tell a move from a copy. Imports are checked twice: canImport runs without collecting
 * messages, then importData checks again with an error list and shows any errors before importing.
 * ImportSupport offers a smaller handler bound to one flavor.
 */
package com.talnoro.ghTester.component.ui.transfer;

import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.ui.ComponentTree;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.IComponentTreeInputStrategy;
import com.talnoro.lang.Provider;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.google.common.base.Function;

import java.awt.Component;
import java.awt.Window;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.event.InputEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

import org.eclipse.core.resources.IFile;

public class ComponentTreeTransferHandler extends TransferHandler {

	/**
	 * Binds an import to one DataFlavor; asTransferHandler wraps it in a standalone handler that
	 * accepts only that flavor and passes its own last export action to doImport.
	 */
	public static abstract class ImportSupport {
		private final DataFlavor flavor;

		protected ImportSupport(DataFlavor flavor) {
			this.flavor = flavor;
		}

		public DataFlavor getFlavor() {
			return flavor;
		}

		public abstract boolean doImport(int lastExportAction, TransferHandler.TransferSupport support);

		public TransferHandler asTransferHandler() {
			return new TransferHandler() {
				// Each call to asTransferHandler returns a new handler that keeps its own value
				// here.
				private int m_lastExportAction;

				@Override
				public boolean canImport(TransferHandler.TransferSupport support) {
					return support.isDataFlavorSupported(flavor);
				}

				@Override
				public boolean importData(TransferSupport support) {
					return ImportSupport.this.doImport(m_lastExportAction, support);
				}

				@Override
				protected Transferable createTransferable(JComponent c) {
					// Exports just the last component of the selection path, whatever the action,
					// and with no file resolver.
					return new ComponentTreeTransferable(GeneralUtils.immutableListOf((IComponentNode) ((ComponentTree) c).getSelectionPath().getLastPathComponent()));
				}

				@Override
				public int getSourceActions(JComponent c) {
					return DnDConstants.ACTION_COPY_OR_MOVE;
				}

				@Override
				public void exportAsDrag(JComponent comp, InputEvent e, int action) {
					m_lastExportAction = action;
					super.exportAsDrag(comp, e, action);
				}

				@Override
				public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
					m_lastExportAction = action;
					super.exportToClipboard(comp, clip, action);
				}

			};
		}
	}

	private final Provider<IComponentTreeInputStrategy> m_strategy;
	/**
	 * Used only when a move consists of message resources, to add the associated file to the
	 * transferable.
	 */
	private final Function<IComponentNode, IFile> m_resolver;
	/**
	 * Starts at 0, which is DnDConstants.ACTION_NONE, so an import before any export here never
	 * sees ACTION_MOVE.
	 */
	private int m_lastExportAction = 0;

	public ComponentTreeTransferHandler(Function<IComponentNode, IFile> resolver, Provider<IComponentTreeInputStrategy> strategy) {
		this.m_resolver = resolver;
		this.m_strategy = strategy;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return DnDConstants.ACTION_COPY_OR_MOVE;
	}

	@Override
	public void exportAsDrag(JComponent comp, InputEvent e, int action) {
		// Recorded before super runs, because createTransferable reads it when Swing builds the
		// transferable.
		m_lastExportAction = action;
		super.exportAsDrag(comp, e, action);
	}

	@Override
	public void exportToClipboard(JComponent comp, Clipboard clip, int action) throws IllegalStateException {
		m_lastExportAction = action;
		super.exportToClipboard(comp, clip, action);
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// Stays null when the strategy refuses the export.
		Transferable ret = null;
		final ComponentTree componentTree = (ComponentTree) c;

		boolean isMove = m_lastExportAction == DnDConstants.ACTION_MOVE;

		final List<IComponentNode> nodes = componentTree.getLeadSelectionNodes();
		if (m_strategy.get().canExport(componentTree, isMove, nodes)) {
			if (isMove && X_isGHMessage(nodes)) {
				// need to include the flavor for the associated file that will allow us to export/import the message
				ret = new ComponentTreeTransferable(nodes, m_resolver);
			} else {
				ret = new ComponentTreeTransferable(nodes);
			}
		}

		return ret;
	}

	/**
	 * True only when every node has type message_resource; an empty selection also yields true.
	 */
	private boolean X_isGHMessage(List<IComponentNode> selectedNodes) {
		for (IComponentNode node : selectedNodes) {
			if (!"message_resource".equals(node.getType())) {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean canImport(TransferHandler.TransferSupport support){
		// Swing calls this repeatedly while dragging, so no error list is passed here; messages
		// are collected only in importData.
		return m_strategy.get().canImport(support, null);
	}

	@Override
	public boolean importData(TransferHandler.TransferSupport support){
		try {
			List<String> error = new ArrayList<>();
			// A rejection that produced no messages is refused silently.
			if (!m_strategy.get().canImport(support, error)) {
				if (!error.isEmpty()) {
					X_showErrorDialog(support.getComponent(), error);
				}
				return false;
			}
			return m_strategy.get().doImport(m_lastExportAction, support);
		} catch (RuntimeException e) {
			Logger.getLogger(ComponentTreeTransferHandler.class.getName()).log(Level.WARNING, null, e);
			return false;
		}
	}

	private void X_showErrorDialog(Component parent, List<String> errors) {
		String msg = GeneralUtils.concatStringCollection(errors, "\n");
		Window parentFrame = GeneralGUIUtils.getWindowForParent(parent);
		GeneralGUIUtils.showError(msg, parentFrame);
	}

	/**
	 * A test to create from a pasted line: its name, the node it goes under and the operation it
	 * tests (null when none).
	 */
	public static class NewTest {
		final String m_test;
		String m_containerID;
		AbstractTestableDefinition m_associatedOperationDef;

		NewTest(String test) {
			m_test = test;
		}
	}
}
