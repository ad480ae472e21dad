/*
 * Moves or copies event handlers between stub editor tables with Swing drag and drop. Export first
 * saves the editor, then packages the selected handler with the stub's tag data store state and,
 * when the handler has one, its behaviour state. Import rebuilds the handler, behaviour and tag
 * store from the transfer and adds the behaviour only if no equivalent one exists, giving it a
 * unique name in that case. It then adds a copy of the handler to this editor's model, repoints
 * the copied actions at this stub, remaps links to the old switch, imports the used tags and
 * disposes the temporary store. exportDone removes the original handler after a move.
 */
package com.talnoro.ghTester.stub.ui.v2.eventHandler;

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
import com.talnoro.lang.Visitor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStores;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.TransferHandler;

public class EventHandlerTransferHandler extends TransferHandler {

    private final StubEditorV2 editor;

    public EventHandlerTransferHandler(StubEditorV2 editor) {
        this.editor = editor;
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Both gestures are offered; exportDone removes the source only for MOVE.
        return TransferHandler.MOVE | TransferHandler.COPY;
    }

    @Override
    public boolean canImport(TransferSupport support) {
        // Only the handler flavor is required; the behaviour and tag store flavors are optional
        // extras.
        return support.isDataFlavorSupported(EventHandlerTransferable.STATE_TRANSITION_FLAVOR);
    }

    @Override
    protected Transferable createTransferable(JComponent c) {
        if (!(c instanceof EventHandlerTable.EventHandlerTableComponent)) {
            return null;
        }

        EventHandlerTable.EventHandlerTableComponent table = (EventHandlerTable.EventHandlerTableComponent) c;
        // Saves first, so the tag store and behaviour captured below are taken after that save.
        editor.doSave();

        EventHandler selectedTransition = table.getSelectedTransition();

        Config storeConfig = new SimpleXMLConfig();
        // Serializes the stub's entire tag store, not just the tags used by this handler;
        // importTags later picks out the used ones.
        TagDataStores.saveState(editor.getResource().getTagDataStore(), storeConfig);

        Behaviour behaviour = BehaviourUtils.getBehaviourForEvent(selectedTransition, editor.getModel());
        Config behaviourConfig = null;
        if (behaviour != null) {
            behaviourConfig = new SimpleXMLConfig();
            behaviour.saveState(behaviourConfig);
            // Keeps only the behaviourInstance child of the saved state, which is the config that
            // getBehaviour hands to BehaviourFactory.create on import.
            behaviourConfig = behaviourConfig.getChild("behaviourInstance"); //$NON-NLS-1$
        }
        return new EventHandlerTransferable(selectedTransition, storeConfig, behaviourConfig);
    }

    @Override
    public boolean importData(TransferSupport support) {
        if (!canImport(support)) {
            return false;
        }

        // Each of these three reads can be null when the flavor is absent or retrieval fails, and
        // the code below checks each one.
        EventHandler transition = getTransition(support.getTransferable());
        Behaviour behaviour = getBehaviour(support.getTransferable());
        TagDataStore sourceStore = getTagDataStore(support.getTransferable());
        StubDefinition stub = editor.getResource();

        String originalSwitchId = null;

        if (transition != null) {
            // The old switch id is read before copying, so it can later be matched against linked
            // actions in the copy.
            originalSwitchId = getSwtichId(transition);
            // The handler added below is a new instance bound to this editor's model, not the
            // transferred object.
            transition = new EventHandler(editor.getModel(), transition);
        }

        try {
            // A behaviour is added only when no equivalent one already exists. In that case it is
            // renamed to a name unused in this stub, and the handler's actor is changed to match.
            // When an equivalent exists, the handler keeps its actor name.
            if (behaviour != null && !matchingBehaviorExists(behaviour)) {
                makeNameUnique(transition, behaviour);
                editor.addBehaviour(behaviour);
            }

            if (transition != null) {
                // A dropped default-case handler becomes a message case when the stub already has
                // a default case for the same event.
                if (StubV2Utils.isDefaultCaseTransition(transition)) {
                    if (StubV2Utils.hasDefaultCaseTransitionForEvent(transition.getEvent(), stub)) {
                        StubV2Utils.convertDefaultCaseToMessageCase(transition, stub);
                    }
                }

                editor.getModel().getTransitions().add(transition);

                // Runs after the add, so the walk covers the handler's own action tree once it is
                // part of this model.
                updateTransferedTransition(transition, originalSwitchId);

                if (sourceStore != null) {
                    importTags(transition, sourceStore);
                }
            }
        } finally {
            // The temporary store built in getTagDataStore is disposed even if the steps above
            // throw.
            if (sourceStore != null) {
                sourceStore.dispose();
            }
        }

        // Returns true whenever canImport passed, even if no handler could be read from the
        // transfer.
        return true;
    }

    private void makeNameUnique(EventHandler transition, Behaviour behaviour) {
        String uniqueName = getUniqueBehaviourName(behaviour.getName());
        behaviour.setName(uniqueName);
        if (transition != null) {
            transition.setActor(uniqueName);
        }
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {
        // After a move, the handler is read back from the transferable and removed from this
        // editor's model.
        if (action == MOVE) {
            EventHandler transition = getTransferData(EventHandlerTransferable.STATE_TRANSITION_FLAVOR, data);
            if (transition != null) {
                editor.getModel().getTransitions().remove(transition);
            }
        }
    }

    private void importTags(EventHandler transition, TagDataStore sourceStore) {
        TagDataStore targetStore = editor.getResource().getTagDataStore();
        // Only tags used under the case's root node are copied from the transferred store into
        // this stub's store.
        TestNode caseNode = transition.getInputAction().getRoot();

        TestNodes.importUsedTags(sourceStore, caseNode, targetStore);
    }

    private boolean matchingBehaviorExists(Behaviour behaviour) {
        // Equivalence is decided by BehaviourUtils.areEquivalent rather than by name.
        for (Behaviour b : editor.getModel().getResource().getBehaviours()) {
            if (BehaviourUtils.areEquivalent(behaviour, b)) {
                return true;
            }
        }
        return false;
    }


    private String getUniqueBehaviourName(String name) {
        // The candidate name is checked against the names of every behaviour currently in the
        // stub.
        return GeneralUtils.uniqueId(name, Collections2.transform(editor.getModel().getResource().getBehaviours(), new Function<Behaviour, String>() {
            @Override
            public String apply(Behaviour from) {
                return from.getName();
            }
        }));
    }

    private EventHandler getTransition(Transferable transferable) {
        return getTransferData(EventHandlerTransferable.STATE_TRANSITION_FLAVOR, transferable);
    }

    private Behaviour getBehaviour(Transferable transferable) {
        Config config = getTransferData(EventHandlerTransferable.BEHAVIOUR_FLAVOR, transferable);
        return BehaviourFactory.create(config);
    }

    private TagDataStore getTagDataStore(Transferable transferable) {
        Config config = getTransferData(ActionDefinitionTransferable.TAG_DATA_STORE_FLAVOR, transferable);
        if (config != null) {
            // A fresh store for this project is filled from the transferred state; importData owns
            // it and disposes it.
            TagDataStore store = new ProjectTagDataStore(editor.getResource().getProject());
            TagDataStores.restoreState(store, config);

            return store;
        }
        return null;
    }

    /**
     * The cast is unchecked, so the caller's expected type must match the flavor. Failures are
     * logged at SEVERE and reported as null, the same as a missing flavor.
     */
    private static <T> T getTransferData(DataFlavor flavor, Transferable transfer) {
        if (transfer.isDataFlavorSupported(flavor)) {
            try {
                return (T) transfer.getTransferData(flavor);
            } catch (UnsupportedFlavorException | IOException ex) {
                Logger.getLogger(EventHandlerTransferHandler.class.getName()).log(Level.SEVERE, null, ex);
            }
        }
        return null;
    }

    /**
     * Every ActionDefinition under the case root is made to belong to this stub and to notify it
     * of edits. A LinkedAction that pointed at the old switch id is relinked to the new one; for
     * example, a link to switch A becomes a link to switch B when the copy sits under B. A null
     * old id skips relinking.
     */
    private void updateTransferedTransition(EventHandler transition, final String originalSwitchId) {
        final String newSwtichId = getSwtichId(transition);
        TestNodes.doDepthFirstWalk(transition.getInputAction().getRoot(), new Visitor<TestNode>() {
            @Override
            public void visit(TestNode visited) {
                if (visited.getResource() instanceof ActionDefinition) {
                    ActionDefinition ad = (ActionDefinition)visited.getResource();
                    ad.setContainingTest((TestDefinition)editor.getResource());
                    ad.addEditableResourceListener((EditableResourceListener)editor.getResource());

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
     * Only a SwitchChildActionDefinition input action with a parent switch yields an id; in every
     * other case the result is null.
     */
    private String getSwtichId(EventHandler transition) {
        ActionDefinition inputAction = transition.getInputAction();
        if (inputAction instanceof SwitchChildActionDefinition) {
            SwitchActionDefinition switchAction = ((SwitchChildActionDefinition) inputAction).getParent();
            if (switchAction != null) {
                return switchAction.getID();
            }
        }
        return null;
    }
}
