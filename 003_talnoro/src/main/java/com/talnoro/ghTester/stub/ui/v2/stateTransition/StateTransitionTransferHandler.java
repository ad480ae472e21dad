/*
 * Lets state transitions be copied or moved between transition tables through Swing data transfer.
 * createTransferable packages the selected transition with the resource's tag data store and its
 * behaviour, each saved as Config. importData rebuilds them, adds the behaviour when no equivalent
 * exists, inserts a new EventHandler built from the dropped one, and reattaches its action tree to
 * this editor. On a move, exportDone removes the original object, which is distinct from the one
 * the import added.
 */
package com.talnoro.ghTester.stub.ui.v2.stateTransition;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.behaviour.Behaviour;
import com.talnoro.ghTester.behaviour.BehaviourFactory;
import com.talnoro.ghTester.behaviour.BehaviourUtils;
import com.talnoro.ghTester.component.ui.transfer.ActionDefinitionTransferable;
import com.talnoro.ghTester.gui.ActionDefinition;
import com.talnoro.ghTester.gui.EditableResourceListener;
import com.talnoro.ghTester.gui.LinkedAction;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.TestDefinition;
import com.talnoro.ghTester.gui.TestNode;
import com.talnoro.ghTester.gui.TestNodes;
import com.talnoro.ghTester.project.ProjectTagDataStore;
import com.talnoro.ghTester.stub.messageswitch.SwitchActionDefinition;
import com.talnoro.ghTester.stub.messageswitch.SwitchChildActionDefinition;
import com.talnoro.ghTester.stub.ui.v2.EventHandler;
import com.talnoro.ghTester.stub.ui.v2.StubEditorV2;
import com.talnoro.ghTester.stub.ui.v2.StubV2Utils;
import com.talnoro.lang.Function;
import com.talnoro.lang.Functions;
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.GeneralUtils;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class StateTransitionTransferHandler extends TransferHandler {

	/**
	 * Editor whose model and stub resource act as the source on export and the target on import.
	 */
	private final StubEditorV2 editor;

	public StateTransitionTransferHandler(StubEditorV2 editor) {
		this.editor = editor;
	}

	@Override
	public int getSourceActions(JComponent c) {
		return COPY_OR_MOVE;
	}

	@Override
	public boolean canImport(TransferSupport support) {
		return support.isDataFlavorSupported(StateTransitionTransferable.STATE_TRANSITION_FLAVOR);
	}

	@Override
	protected Transferable createTransferable(JComponent c) {
		// Only the transition table component can start a transfer; returning null for anything
		// else exports nothing.
		if (!(c instanceof StateTransitionTable.TransitionTableComponent)) {
			return null;
		}

		StateTransitionTable.TransitionTableComponent table = (StateTransitionTable.TransitionTableComponent) c;

		// The editor is saved before the selection, the tag store and the behaviour are
		// serialized.
		editor.doSave();

		EventHandler selectedTransition = table.getSelectedTransition();
		Config storeConfig = new SimpleXMLConfig();
		TagDataStores.saveState(editor.getResource().getTagDataStore(), storeConfig);

		Behaviour b = BehaviourUtils.getBehaviourForEvent(selectedTransition, editor.getModel());

		Config cfg = null;
		if (b != null) {
			cfg = new SimpleXMLConfig();
			b.saveState(cfg);
			// Only the behaviourInstance child of the saved state is transferred. cfg stays null
			// when the transition has no behaviour, so the behaviour flavor then yields null.
			cfg = cfg.getChild("behaviourInstance"); //$NON-NLS-1$
		}

		return new StateTransitionTransferable(selectedTransition, storeConfig, cfg);

	}

	@Override
	public boolean importData(TransferSupport support) {
		if (!canImport(support)) {
			return false;
		}

		EventHandler t = getTransition(support.getTransferable());
		Behaviour b = getBehaviour(support.getTransferable());
		TagDataStore tds = getTagDataStore(support.getTransferable());

		StubDefinition stub = editor.getResource();
		String originalSwitchId = null;
		if (t != null) {
			originalSwitchId = getSwtichId(t);
			// The switch id is read from the dropped transition before rebuilding, so
			// updateTransferedTransition can compare it with the new one.
			t = new EventHandler(editor.getModel(), t);
		}

		try {
			if (b != null) {
				// An equivalent existing behaviour is reused as it is. Only a new one is renamed
				// and added, and the transition's actor follows the new name.
				if (!matchingBehaviorExists(b)) {
					makeNameUnique(t, b);

					editor.addBehaviour(b);
				}
			}

			if (t != null) {
				// A dropped default-case transition becomes a message case when the stub already
				// has a default-case transition for the same event.
				if (StubV2Utils.isDefaultCaseTransition(t) && StubV2Utils.hasDefaultCaseTransitionForEvent(t.getEvent(), stub)) {
					StubV2Utils.convertDefaultCaseToMessageCase(t, stub);
				}

				editor.getModel().getTransitions().add(t);
				updateTransferedTransition(t, originalSwitchId);
				if (tds != null) {
					importTags(t, tds);
				}
			}
		} finally {
			if (tds != null) {
				tds.dispose();
			}
		}

		return true;
	}

	private void makeNameUnique(EventHandler t, Behaviour b) {
		String bName = getUniqueBehaviourName(b.getName());
		b.setName(bName);
		if (t != null) {
			t.setActor(bName);
		}
	}

	@Override
	protected void exportDone(JComponent source, Transferable data, int action) {
		if (action == MOVE) {
			EventHandler t = getTransferData(StateTransitionTransferable.STATE_TRANSITION_FLAVOR, data);

			if (t != null) {
				editor.getModel().getTransitions().remove(t);
			}
		}
	}

	private void importTags(EventHandler t, TagDataStore tds) {
		TagDataStore testTds = editor.getResource().getTagDataStore();
		TestNode node = t.getInputAction().getRoot();
		// Tags used under the transition's action tree are imported from the transferred store
		// into the stub's own store.
		TestNodes.importUsedTags(tds, node, testTds);
	}

	private boolean matchingBehaviorExists(Behaviour b) {
		for (Behaviour b2 : editor.getModel().getBehaviours()) {
			if (BehaviourUtils.areEquivalent(b, b2)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Passes the given name and the names of all current behaviours to GeneralUtils.uniqueId.
	 */
	private String getUniqueBehaviourName(String name) {
		return GeneralUtils.uniqueId(name, Functions.transform(editor.getModel().getBehaviours(), new Function<Behaviour, String>() {
			@Override
			public String apply(Behaviour from) {
				return from.getName();
			}
		}));
	}

	private EventHandler getTransition(Transferable transferable) {
		return getTransferData(StateTransitionTransferable.STATE_TRANSITION_FLAVOR, transferable);
	}

	private Behaviour getBehaviour(Transferable transferable) {
		Config b = getTransferData(StateTransitionTransferable.BEHAVIOUR_FLAVOR, transferable);
		return BehaviourFactory.create(b);
	}

	private TagDataStore getTagDataStore(Transferable transferable) {
		Config config = getTransferData(ActionDefinitionTransferable.TAG_DATA_STORE_FLAVOR, transferable);
		if (config != null) {
			TagDataStore result = new ProjectTagDataStore(editor.getResource().getProject());
			TagDataStores.restoreState(result, config);
			return result;
		}

		return null;
	}

	/**
	 * Returns null both when the flavor is not offered and when reading it fails, logging the
	 * failure at SEVERE, so callers treat missing and unreadable data alike.
	 */
	private static <T> T getTransferData(DataFlavor flavor, Transferable transfer)  {
		if (transfer.isDataFlavorSupported(flavor)) {
			try {
				@SuppressWarnings("unchecked")
				T data = (T) transfer.getTransferData(flavor);
				return data;
			} catch (UnsupportedFlavorException | IOException e) {
				Logger.getLogger(StateTransitionTransferHandler.class.getName()).log(Level.SEVERE, null, e);
				return null;
			}
		}
		return null;
	}

	private void updateTransferedTransition(EventHandler t, String originalSwitchId) {
		final String newSwtichId = getSwtichId(t);
		// Every ActionDefinition in the copied tree is bound to this editor's test and registered
		// with it as a listener. A LinkedAction pointing at the original switch id is repointed:
		// with original id A and new id B, a link to A becomes B, while a link to C is unchanged.
		TestNodes.doDepthFirstWalk(t.getInputAction().getRoot(), new Visitor<TestNode>() {

			@Override
			public void visit(TestNode visited) {
				if (visited.getResource() instanceof ActionDefinition) {
					ActionDefinition ad = (ActionDefinition) visited.getResource();

					ad.setContainingTest((TestDefinition) editor.getResource());
					ad.addEditableResourceListener((EditableResourceListener) editor.getResource());

					if (originalSwitchId != null && ad instanceof LinkedAction) {
						LinkedAction linkedAd = (LinkedAction) ad;

						if (originalSwitchId.equals(linkedAd.getLinkedActionId())) {
							linkedAd.setLinkedActionId(newSwtichId);
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the ID of the SwitchActionDefinition parent when the input action is a
	 * SwitchChildActionDefinition; otherwise returns null.
	 */
	private String getSwtichId(EventHandler t) {
		ActionDefinition preCopyActionDef = t.getInputAction();
		if (preCopyActionDef instanceof SwitchChildActionDefinition) {
			SwitchActionDefinition parent = ((SwitchChildActionDefinition) preCopyActionDef).getParent();
			if (parent != null) {
				return parent.getID();
			}
		}

		return null;
	}
}
