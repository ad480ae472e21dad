/*
 * Decides from the logical view's selection whether a single operation_resource item is chosen
 * with no dependencies selected, and builds an "open transport" submenu for it. buildMenu calls
 * getSelectedOperation, then buildEnabledMenu reads the operation's "mep" property from the
 * project's EditableResourcePropertyCache and picks which role ids to read ("invoke", "reply",
 * "stub"). For each role, buildMenuItems adds a logical entry and, when that is set, a physical
 * entry resolved through the current environment's binding. The private Messages enum maps each
 * role to its label and tooltip texts.
 */
package com.talnoro.ghTester.architectureschool.ui.views.logical.menufactories;

import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.Dependency;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalRightClickMenuDecorator;
import com.talnoro.ghTester.architectureschool.ui.views.logical.LogicalViewPart;
import com.talnoro.ghTester.component.model.MEPType;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.environment.model.Environment;
import com.talnoro.ghTester.gui.workspace.GHTesterWorkspace;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;

import java.text.MessageFormat;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Contributes menu items to the logical view that only show up when a single
 * operation resource is selected. The menu items provide a shortcut to the
 * transport (Logical) resource the operation is bound to and then from that to
 * the physical transport resource that is bound to it.
 * 
 */
public class OperationResourceUIContribution implements LogicalRightClickMenuDecorator {

    /**
     * True only when getSelectedOperation finds a lone operation; buildMenu repeats the same check
     * and adds a disabled submenu, rather than nothing, when it fails.
     */
    public boolean willContributeItems(GHTesterWorkspace workspace, LogicalViewPart view) {
        if (getSelectedOperation(view) != null) {
            return true;
        }
        return false;
    }


    public void buildMenu(JPopupMenu menu, GHTesterWorkspace workspace, final LogicalViewPart logicalViewPart) {
        IApplicationItem selectedOperation = getSelectedOperation(logicalViewPart);
        if (selectedOperation == null) {
            buildDisabledMenu(menu);
        } else {
            buildEnabledMenu(menu, selectedOperation.getID(), workspace.getProject(), logicalViewPart);
        }
    }

    /**
     * Returns the selected item only when no dependency is selected, exactly one application item
     * is selected and its type is "operation_resource". For example, two selected operations, or
     * one operation plus a selected dependency, both give null.
     */
    private IApplicationItem getSelectedOperation(LogicalViewPart logicalViewPart) {
        List<IApplicationItem> selectedApplicationItems = logicalViewPart.getSelectedApplicationItems();
        
        List<Dependency> dependencies = logicalViewPart.getDependencyDecorator().getSelectedDependencies();
        // Dependencies are checked before the item count, so a selected dependency hides the menu
        // even when an operation is also selected.
        if (!dependencies.isEmpty()) {
            return null;
        }
        
        if (selectedApplicationItems.size() == 1) {
            IApplicationItem item = selectedApplicationItems.get(0);
            if ("operation_resource".equals(item.getType())) {
                return item;
            }
        }
        return null;
    }

    private void buildEnabledMenu(JPopupMenu parent, String operationId, Project project, final LogicalViewPart logicalView) {
        JMenu openTransportMenu = new JMenu();
        openTransportMenu.setText(GHMessages.OperationResourceUIContribution_openTransportLabel);
        openTransportMenu.setEnabled(true);
        // The submenu is attached before its contents are worked out, so an unusable MEP still
        // leaves a visible but disabled header.
        parent.add(openTransportMenu);

        EditableResourcePropertyCache propertyCache = project.getEditableResourcePropertyCache();
        // Properties are read by id from the project cache; the operation's "mep" value must be a
        // MEPType constant name to select a branch below.
        String tempProperty = propertyCache.getProperty(operationId, "mep");
        // A "mep" property that is missing (null) or does not match a constant name exactly leaves
        // the submenu disabled and empty.
        MEPType mepType = null;
        if (tempProperty != null) {
            try {
                mepType = MEPType.valueOf(tempProperty);
            } catch (IllegalArgumentException e) {
                mepType = null;
            }
        }
        if (mepType == null) {
            openTransportMenu.setEnabled(false);
            return;
        }
        // IN_OUT adds two role groups: the invoke transport under Generic labels and the stub
        // transport under Stub labels.
        if (MEPType.IN_OUT.equals(mepType)) {
            String transportId = propertyCache.getProperty(operationId, "invoke");
            buildMenuItems(openTransportMenu, logicalView, project, propertyCache, operationId, transportId, Messages.Generic);
            transportId = propertyCache.getProperty(operationId, "stub");
            buildMenuItems(openTransportMenu, logicalView, project, propertyCache, operationId, transportId, Messages.Stub);
        } else if (MEPType.IN_OUT_PUBLISH.equals(mepType)) {
            String transportId = propertyCache.getProperty(operationId, "invoke");
            buildMenuItems(openTransportMenu, logicalView, project, propertyCache, operationId, transportId, Messages.Publish);
            transportId = propertyCache.getProperty(operationId, "reply");
            buildMenuItems(openTransportMenu, logicalView, project, propertyCache, operationId, transportId, Messages.Subscribe);
            transportId = propertyCache.getProperty(operationId, "stub");
            buildMenuItems(openTransportMenu, logicalView, project, propertyCache, operationId, transportId, Messages.Stub);
        } else if (MEPType.IN_ONLY.equals(mepType)) {
            String transportId = propertyCache.getProperty(operationId, "invoke");
            buildMenuItems(openTransportMenu, logicalView, project, propertyCache, operationId, transportId, Messages.Publish);
            transportId = propertyCache.getProperty(operationId, "stub");
            buildMenuItems(openTransportMenu, logicalView, project, propertyCache, operationId, transportId, Messages.Stub);
        } else {
            String transportId = propertyCache.getProperty(operationId, "reply");
            buildMenuItems(openTransportMenu, logicalView, project, propertyCache, operationId, transportId, Messages.Subscribe);
        }

    }

    /**
     * Same submenu text as in buildEnabledMenu but disabled and empty; used when buildMenu finds
     * no lone operation.
     */
    private void buildDisabledMenu(JPopupMenu parent) {
        JMenu openTransportMenu = new JMenu();
        openTransportMenu.setText(GHMessages.OperationResourceUIContribution_openTransportLabel);
        openTransportMenu.setEnabled(false);
        parent.add(openTransportMenu);
    }

    /**
     * Adds one or two items for a single role. A null or empty transport id, or a transport whose
     * "selfDescribing" property is null or empty, gives one disabled item with the role's unset
     * label and tooltip, and the method returns before any physical lookup. Otherwise it adds an
     * enabled item that opens the logical transport, followed by a physical item that is either
     * enabled or disabled.
     */
    private void buildMenuItems(JMenu parent, final LogicalViewPart logicalView, Project project, EditableResourcePropertyCache propertyCache, final String operationId, final String transportId, Messages messages) {
        
        //
        // Bound logical transport
        // Or a disabled item if not bound
        //
        IApplicationModel model = project.getApplicationModel();
        // insert holds the formatted label and also serves as the flag for whether the role is
        // bound.
        String insert = null;        
        if (transportId != null && !transportId.isEmpty()) {
            String selfDescribing = propertyCache.getProperty(transportId, "selfDescribing");
            if (selfDescribing != null && selfDescribing.length() > 0) {
                insert = messages.getLogicalLabel(selfDescribing);
            }
        }
        if (insert == null) {
            JMenuItem serviceNameMenuItem = new JMenuItem();
            serviceNameMenuItem.setText(messages.getUnsetLogicalLabel());
            serviceNameMenuItem.setToolTipText(messages.getUnsetLogicalTooltip());
            serviceNameMenuItem.setEnabled(false);
            parent.add(serviceNameMenuItem);
            return;
        } else {

            JMenuItem physicalTransportMenu = new JMenuItem();
            // The action's name is the formatted label, so the item takes its text and icon from
            // it; clicking opens the logical transport and then reselects the operation in the
            // diagram.
            physicalTransportMenu.setAction(new OpenLogicalResourceAction(insert, operationId, transportId, logicalView, model));
            parent.add(physicalTransportMenu);
            
            //
            // Bound Physical Resource
            // Or a disabled item if not bound
            //
            insert = null;
            // insert was reset just above, so a missing environment, binding or physical
            // "selfDescribing" value falls through to the disabled physical item.
            String physicalTransportId = null;
            // The binding is looked up in whichever environment the registry currently returns;
            // with no environment, the physical item is always disabled.
            Environment env = project.getEnvironmentRegistry().getEnvironment();
            if (env != null) {
                physicalTransportId = env.getBinding(transportId);
                if (physicalTransportId != null && !physicalTransportId.isEmpty()) {
                    String selfDescribing = propertyCache.getProperty(physicalTransportId, "selfDescribing");
                    if (selfDescribing != null && selfDescribing.length() > 0) {
                        insert = messages.getPhysicalLabel(selfDescribing);
                    }
                }
            }
            
            if (insert != null) {
                physicalTransportMenu = new JMenuItem();
                physicalTransportMenu.setText(insert);
                // The action receives the operation id, the logical transport id and the physical
                // id that the environment binds to it.
                physicalTransportMenu.setAction(new OpenBoundResourceAction(insert, operationId, transportId, physicalTransportId, logicalView, model));
                parent.add(physicalTransportMenu);
            } else {
                physicalTransportMenu = new JMenuItem();
                physicalTransportMenu.setText(messages.getUnsetPhysicalLabel());
                physicalTransportMenu.setToolTipText(messages.getUnsetPhysicalTooltip());
                physicalTransportMenu.setEnabled(false);
                parent.add(physicalTransportMenu);
            }
        }
    }
    
    /**
     * Selects message texts per transport role. Each method tests Generic, Publish and Subscribe
     * in turn and falls back to the Stub text.
     */
    private static enum Messages {
            Generic, 
            Publish, 
            Subscribe, 
            Stub;
            /**
             * Formats the role's pattern with MessageFormat, passing the logical transport's
             * "selfDescribing" value as argument 0.
             */
            public String getLogicalLabel(final String serviceComponentName) {
                final String formattable;
                if (Generic == this) {
                    formattable = GHMessages.OperationResourceUIContribution_openLogical;
                } else if (Publish == this) {
                        formattable = GHMessages.OperationResourceUIContribution_openLogicalPublish;
                } else if (Subscribe == this) {
                    formattable = GHMessages.OperationResourceUIContribution_openLogicalSubscribe;
                } else {
                    formattable = GHMessages.OperationResourceUIContribution_openLogicalStub;
                }
                return MessageFormat.format(formattable, serviceComponentName);
            }
            
            /**
             * Unset labels and tooltips are returned as plain strings without formatting, since
             * there is no bound resource to name.
             */
            public String getUnsetLogicalLabel() {
                if (Generic == this) {
                    return GHMessages.OperationResourceUIContribution_transport;
                } 
                if (Publish == this) {
                    return GHMessages.OperationResourceUIContribution_publishTransport;
                }
                if (Subscribe == this) {
                    return GHMessages.OperationResourceUIContribution_subscribeTransport;
                }
                return GHMessages.OperationResourceUIContribution_stubTransport;
            }

            public String getUnsetLogicalTooltip() {
                if (Generic == this) {
                    return GHMessages.OperationResourceUIContribution_transportNotSet;
                } 
                if (Publish == this) {
                    return GHMessages.OperationResourceUIContribution_publishTransportNotSet;
                }
                if (Subscribe == this) {
                    return GHMessages.OperationResourceUIContribution_subscribeTransportNotSet;
                }
                return GHMessages.OperationResourceUIContribution_stubTransportNotSet;
            }

            /**
             * Same pattern as getLogicalLabel, but the argument is the physical resource's
             * "selfDescribing" value.
             */
            public String getPhysicalLabel(final String physicalResourceName) {
                final String formattable;
                if (Generic == this) {
                    formattable = GHMessages.OperationResourceUIContribution_openPhysicalTransport;
                } else if (Publish == this) {
                    formattable = GHMessages.OperationResourceUIContribution_openPhysicalPublishTransport;
                } else if (Subscribe == this) {
                    formattable = GHMessages.OperationResourceUIContribution_openPhysicalSubscribeTransport;
                } else {
                    formattable = GHMessages.OperationResourceUIContribution_openPhysicalStubTransport;
                }
                return MessageFormat.format(formattable, physicalResourceName);
            }
            
            public String getUnsetPhysicalLabel() {
                if (Generic == this) {
                    return GHMessages.OperationResourceUIContribution_physicalTransport;
                }
                if (Publish == this) {
                    return GHMessages.OperationResourceUIContribution_physicalPublishTransport;
                }
                if (Subscribe == this) {
                    return GHMessages.OperationResourceUIContribution_physicalSubscribeTransport;
                }
                return GHMessages.OperationResourceUIContribution_physicalStubTransport;
            }

            public String getUnsetPhysicalTooltip() {
                if (Generic == this) {
                    return GHMessages.OperationResourceUIContribution_notBound;
                }
                if (Publish == this) {
                    return GHMessages.OperationResourceUIContribution_publishNotBound;
                }
                if (Subscribe == this) {
                    return GHMessages.OperationResourceUIContribution_subscribeNotBound;
                }
                return GHMessages.OperationResourceUIContribution_stubNotBound;            }
        }
    
}
