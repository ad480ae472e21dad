/*
 * Builds the confirmation text for deleting logical-view items and then deletes them, extending
 * the generic tree delete so that dependencies selected in a separate dependency selection are
 * deleted in the same step. getSelection captures a snapshot of those dependencies. getMessage,
 * computeEnableState, isValidSelectionForDeletion and doDelete all read that snapshot. Deleting a
 * dependency edits the operation it starts from: endpoints using the target transport are cleared,
 * the target is removed from the operation's dependencies, and the operation is saved back to the
 * application model.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.EditableMEPProperties;
import com.talnoro.ghTester.component.model.MEPProperties;
import com.talnoro.ghTester.component.model.MEPPropertiesUtils;
import com.talnoro.ghTester.gui.workspace.actions.DeleteAction;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ISelectionProvider;

/**
 * Removes selected tree branch(es) from logical views, and also removes the
 * selected dependencies, clearing the matching transports from the endpoints
 * of the operations they start from.
 *
 */
public class LogicalDeleteAction extends DeleteAction<IApplicationItem> {
    /**
     * Source of the selected dependencies; when null, no snapshot is ever taken and only tree
     * items take part in deletion.
     */
    private final DependencySelection dependencySelection;
    /**
     * Snapshot taken by the latest getSelection call and read by the other overrides and by
     * X_removeDependencies; it stays null until the first capture, and volatile makes a write on
     * one thread visible to reads on another.
     */
    private volatile List<Dependency> selectedDependencies;

    public LogicalDeleteAction(Project project, Component m_callbackComponent, ISelectionProvider treeSelectionProvider,
            DependencySelection dependencySelection) {
        super(project, m_callbackComponent, treeSelectionProvider);
        this.dependencySelection = dependencySelection;
    }

    @Override
    protected Map<IApplicationItem, Collection<IApplicationItem>> getSelection() {
        // The snapshot is refreshed before delegating, so the dependency list lines up with the
        // tree selection the base class gets back.
        if (dependencySelection != null) {
            selectedDependencies = dependencySelection.getSelectedDependencies();
        }

        return super.getSelection();
    }

    /**
     * Picks one template from the number of selection heads, the number of captured dependencies
     * and childCount, and fills in the display type, node name, endpoint names or count as each
     * template needs.
     */
    @Override
    protected String getMessage(Map<IApplicationItem, Collection<IApplicationItem>> roots,
            IApplicationItem selectedNode, String displayType, boolean isRoot, int childCount) {
        IApplicationModel applicationModel = getProject().getApplicationModel();
        StringBuilder sb = new StringBuilder();

        int selectionHeadCount = roots.size();
        // A missing snapshot counts as zero dependencies, so every later test can compare counts
        // without a null check.
        int dependencyCount = selectedDependencies == null ? 0 : selectedDependencies.size();
        // Identification of possible combined selection contexts to identify
        // the
        // appropriate prompting message
        if (selectionHeadCount > 0) {
            // The node name is read only when there is at least one selection head; when only
            // dependencies are selected, selectedNode is never touched.
            String name = selectedNode.getName();

            // One head and no dependencies: childCount 0, 1 and more pick templates 1, 2 and 3,
            // and only the third takes the count.
            if (selectionHeadCount == 1 && dependencyCount <= 0) {
                if (childCount == 0) {
                    sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete1, displayType, name));
                } else if (childCount == 1) {
                    sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete2, displayType, name));
                } else {
                    sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete3, displayType, name,
                            childCount));
                }
            }

            // One head plus dependencies: a single dependency names its source and target items,
            // looked up by resource ID, in templates 4 to 6; for example, two dependencies with
            // childCount 0 give template 7 with only the display type and name.
            if (selectionHeadCount == 1 && dependencyCount > 0) {
                if (dependencyCount == 1) {
                    Dependency dep = selectedDependencies.get(0);
                    IApplicationItem from = applicationModel.getItem(dep.getFromResourceID());
                    IApplicationItem to = applicationModel.getItem(dep.getToResourceID());

                    if (childCount == 0) {
                        sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete4, displayType,
                                name, from.getName(), to.getName()));
                    } else if (childCount == 1) {
                        sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete5, displayType,
                                name, from.getName(), to.getName()));
                    } else {
                        sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete6, displayType,
                                name, from.getName(), to.getName(), childCount));
                    }
                } else if (dependencyCount > 1) {
                    if (childCount == 0) {
                        sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete7, displayType, name));
                    } else if (childCount == 1) {
                        sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete8, displayType, name));
                    } else {
                        sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete9, displayType, name,
                                childCount));
                    }
                }
            }
        }

        // Zero or several heads with dependencies: the node name is left out; for example, three
        // dependencies with childCount 4 append template 15 filled with 4.
        if (selectionHeadCount != 1 && dependencyCount > 0) {
            if (dependencyCount == 1) {
                Dependency dep = selectedDependencies.get(0);
                IApplicationItem from = applicationModel.getItem(dep.getFromResourceID());
                IApplicationItem to = applicationModel.getItem(dep.getToResourceID());
                if (childCount == 0) {
                    sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete10, from.getName(),
                            to.getName()));
                } else if (childCount == 1) {
                    sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete11, from.getName(),
                            to.getName()));
                } else {
                    sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete12, from.getName(),
                            to.getName(), childCount));
                }
            } else if (dependencyCount > 1) {
                if (childCount == 0) {
                    sb.append(GHMessages.LogicalDeleteAction_wantToDelete13);
                } else if (childCount == 1) {
                    sb.append(GHMessages.LogicalDeleteAction_wantToDelete14);
                } else {
                    sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete15, childCount));
                }
            }
        }

        // These conditions never overlap for a given head count and dependency count, so exactly
        // one of the blocks above or this one appends text; here there are no dependencies and not
        // exactly one head, so generic templates 16 to 18 apply.
        if (selectionHeadCount != 1 && dependencyCount <= 0) {
            if (childCount == 0) {
                sb.append(GHMessages.LogicalDeleteAction_wantToDelete16);
            } else if (childCount == 1) {
                sb.append(GHMessages.LogicalDeleteAction_wantToDelete17);
            } else {
                sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete18, childCount));
            }
        } else if (dependencyCount == 1 && sb.length() == 0) {
            Dependency dep = selectedDependencies.get(0);
            IApplicationItem from = applicationModel.getItem(dep.getFromResourceID());
            IApplicationItem to = applicationModel.getItem(dep.getToResourceID());
            if (childCount == 0) {
                sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete19, from.getName(),
                        to.getName()));
            } else if (childCount == 1) {
                sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete20, from.getName(),
                        to.getName()));
            } else {
                sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete21, from.getName(),
                        to.getName(), childCount));
            }
        } else if (dependencyCount > 1 && sb.length() == 0) {
            if (childCount == 0) {
                sb.append(GHMessages.LogicalDeleteAction_wantToDelete22);
            } else if (childCount == 1) {
                sb.append(GHMessages.LogicalDeleteAction_wantToDelete23);
            } else {
                sb.append(MessageFormat.format(GHMessages.LogicalDeleteAction_wantToDelete24, childCount));
            }
        }

        return sb.toString();
    }

    /**
     * The base class deletes the tree roots first; the dependencies from the last getSelection
     * snapshot are then removed in the same call.
     */
    @Override
    protected void doDelete(Collection<IApplicationItem> roots) {
        super.doDelete(roots);

        // Remove dependencies
        X_removeDependencies();
    }

    /**
     * Enabled if the base class enables the action or the snapshot holds at least one dependency,
     * so a selection made only of dependencies can still be deleted.
     */
    @Override
    protected boolean computeEnableState() {
        boolean enable = super.computeEnableState();
        if (selectedDependencies != null && selectedDependencies.size() > 0) {
            enable = true;
        }
        return enable;
    }

    /**
     * Same override as the enable state: a non-empty dependency snapshot makes the selection valid
     * even when the base class rejects the tree part.
     */
    @Override
    protected boolean isValidSelectionForDeletion(Map<IApplicationItem, Collection<IApplicationItem>> selection) {
        boolean ret = super.isValidSelectionForDeletion(selection);
        if (selectedDependencies != null && selectedDependencies.size() > 0) {
            ret = true;
        }
        return ret;
    }

    /*
     * Removes each selected dependency from the operation it starts from, and
     * clears the dependency's transport from that operation's test and stub
     * endpoints.
     */
    private void X_removeDependencies() {
        // With no snapshot there is nothing to remove.
        if (selectedDependencies == null) {
            return;
        }
        IApplicationModel applicationModel = getProject().getApplicationModel();

        // Removal of transports
        for (Dependency dependency : selectedDependencies) {
            // Each dependency has its own try block: a failure shows one error dialog and the loop
            // goes on with the next dependency, while dependencies already saved stay removed.
            try {
                IApplicationItem fromResource = applicationModel.getItem(dependency.getFromResourceID());
                // A dependency whose source item is no longer in the model is skipped without any
                // message.
                if (fromResource != null) {
                    // The editable source is cast to AbstractTestableDefinition; any exception
                    // thrown here, including a failed cast, reaches the catch below and is
                    // reported.
                    AbstractTestableDefinition operationDefinition = (AbstractTestableDefinition) applicationModel
                            .getEditableResource(dependency.getFromResourceID());

                    String toID = dependency.getToResourceID();
                    MEPProperties.EndpointGetter eg;

                    EditableMEPProperties props = operationDefinition.getProperties();

                    // Endpoints are examined only when the target ID appears among the transports
                    // the properties reference, and strict mode is set before any endpoint is
                    // cleared.
                    if (MEPPropertiesUtils.getReferencedTransportIds(props).contains(toID)) {
                        props.setStrict(true);

                        // Test endpoints 0 and 1 and stub endpoints 0 and 1 are checked one by
                        // one, and only those whose transport ID equals toID are cleared; calling
                        // equals on toID makes a null endpoint transport count as no match.
                        eg = props.getTestEndpointGetter(0);
                        if (toID.equals(eg.getTransportID())) {
                            clearTransportFromEndpoint(props.getTestEndpointSetter(0));
                        }

                        eg = props.getTestEndpointGetter(1);
                        if (toID.equals(eg.getTransportID())) {
                            clearTransportFromEndpoint(props.getTestEndpointSetter(1));
                        }

                        eg = props.getStubEndpointGetter(0);
                        if (toID.equals(eg.getTransportID())) {
                            clearTransportFromEndpoint(props.getStubEndpointSetter(0));
                        }

                        eg = props.getStubEndpointGetter(1);
                        if (toID.equals(eg.getTransportID())) {
                            clearTransportFromEndpoint(props.getStubEndpointSetter(1));
                        }
                    }

                    // The target is removed from the dependencies, and the definition is saved
                    // under the source item's ID whether or not any endpoint was changed.
                    operationDefinition.getDependencies().mutable().remove(dependency.getToResourceID());
                    applicationModel.saveEditableResource(fromResource.getID(), operationDefinition);
                }
            } catch (Exception ex) {
                GeneralGUIUtils.showError(
                        MessageFormat.format(GHMessages.LogicalDeleteAction_unableDeleteDependency, ex.getMessage()),
                        getParentComponent());
            }
        }
    }

    /**
     * Clears an endpoint by nulling its transport and resetting its header: the cast selects the
     * MessageFieldNode overload of setHeader, and an empty SimpleXMLConfig is then set as the
     * header.
     */
    private void clearTransportFromEndpoint(MEPProperties.EndpointSetter es) {
        es.setTransportID(null);
        es.setHeader((MessageFieldNode) null);
        es.setHeader(new SimpleXMLConfig());
    }
}
