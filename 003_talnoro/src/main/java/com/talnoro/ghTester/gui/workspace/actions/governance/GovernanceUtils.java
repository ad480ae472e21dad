/*
 * Static helpers that link workspace resources to a governance registry: finding a registry
 * manager, toggling asset attributes, publishing stubs, letting the user pick a registry entry and
 * syncing certification-suite settings. Most registry calls follow the same pattern of connect,
 * act, then disconnect in a finally block, with failures reported through dialogs or the logger.
 * The certification-suite helpers route each change through a project-wide registry, with a
 * listener attached only for that change.
 */
package com.talnoro.ghTester.gui.workspace.actions.governance;

import com.talnoro.ghTester.applicationmodel.ApplicationModelPathUtils;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.component.model.AbstractTestableDefinition;
import com.talnoro.ghTester.component.model.Recordable;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.ResourceZipper;
import com.talnoro.ghTester.gui.StubDefinition;
import com.talnoro.ghTester.gui.registry.RegistryBrowserDialog;
import com.talnoro.ghTester.gui.resultpublisher.centrasite.CentraSiteResultPublisherReportSettingsPanel;
import com.talnoro.ghTester.gui.resultpublisher.centrasite.CertificationSuiteRegistry;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherFactory;
import com.talnoro.ghTester.project.resultpublisher.ResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherReportSettings;
import com.talnoro.ghTester.project.resultpublisher.centrasite.CentraSiteResultPublisherSettings;
import com.talnoro.ghTester.resources.registry.GovernanceAsset;
import com.talnoro.ghTester.resources.registry.GovernanceResource;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResource;
import com.talnoro.ghTester.resources.registry.IGovernanceRegistryResourceManager;
import com.talnoro.ghTester.resources.registry.IRegistryResource;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Window;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.beans.VetoableChangeListener;
import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class GovernanceUtils {

	public static final String WSDL_SERVICE_COMPONENT = "wsdl_service_component";

	/**
	 * @return The resource manager associated with the specified project for the specified resource or NULL if not possible
	 */
	public static IGovernanceRegistryResourceManager getRegistryResourceManager(Project project, String regResourceKey) {
		// A null key, a missing resource, or a resource that is not a forwarding wrapper around a
		// governance resource all give null, so callers must check the result before use.
		if (regResourceKey != null) {
			IRegistryResource resource = project.getRegistryResourceManager().getRegistryResource(regResourceKey);
			if (resource != null && resource instanceof IRegistryResource.ForwardingRegistryResource) {
				IRegistryResource.ForwardingRegistryResource fwResource = (IRegistryResource.ForwardingRegistryResource) resource;
				// Only the delegate is checked, so a forwarding resource that wraps some other
				// kind of registry also yields null.
				if (fwResource.delegate() instanceof IGovernanceRegistryResource) {
					return ((IGovernanceRegistryResource) fwResource.delegate()).createManager();
				}
			}
		}
		return null;
	}

	/**
	 * @return The resource manager associated with the specified project for the specified resource or NULL if not possible
	 */
	public static IGovernanceRegistryResourceManager getRegistryResourceManager(Project project, EditableResource resource) {
		// Non-governance resources give null, so callers can pass any workspace resource.
		if (resource != null && resource instanceof GovernanceResource) {
			return getRegistryResourceManager(project, ((GovernanceResource) resource).getRegistryResourceKey());
		}
		return null;
	}

	/**
	 * @return The registry resource key associated with the specified resource or NULL if not possible
	 */
	public static String getRegKeyFromResource(EditableResource resource) {
		if (resource != null && resource instanceof GovernanceResource) {
			return ((GovernanceResource)resource).getRegistryResourceKey();
		}
		return null;
	}

	/**
	 * @return The registry asset key associated with the specified resource or NULL if not possible
	 */
	public static String getAssetKeyFromResource(EditableResource resource) {
		if (resource != null && resource instanceof GovernanceResource) {
			return ((GovernanceResource)resource).getAssetKey();
		}
		return null;
	}

	/**
	 * @return True, if an action which is only enabled if the resource is connected to a governance registry, can be enabled for the
	 *         specified resource
	 */
	public static boolean arbitraryEnabled(EditableResource resource, String requiredType) {
		// Either condition is enough: a matching type enables the action with no registry link,
		// and a governance resource needs both keys set; with requiredType null and an asset key
		// still null, the result is false.
		if (resource != null) {
			if(requiredType != null && resource.getType().equals(requiredType)) {
				return true;
			}
			if (resource instanceof GovernanceResource) {
				GovernanceResource gov = (GovernanceResource) resource;
				if (gov.getRegistryResourceKey() != null && gov.getAssetKey() != null) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates the governance attributes of the resource's asset, or removes them if they already exist
	 */
	public static void createRemoveAttributes(Window parent, Project project, EditableResource resource) {
		// Resolves the manager from the resource's own registry key, then hands off to the
		// overload that does the registry work.
		if (resource instanceof GovernanceResource) {
			GovernanceResource gov = (GovernanceResource) resource;
			IGovernanceRegistryResourceManager mgr = getRegistryResourceManager(project, gov.getRegistryResourceKey());
			if (mgr == null) {
				GeneralGUIUtils.showError(GHMessages.GovernanceUtils_unableToRetrieve + gov.getRegistryResourceKey(), parent);
				return;
			}
			createRemoveAttributes(parent, project, mgr, gov.getAssetKey(), resource);
		} else {
			GeneralGUIUtils.showError(GHMessages.GovernanceUtils_internalErr, parent);
		}

	}

	public static void createRemoveAttributes(Window parent, Project project, IGovernanceRegistryResourceManager mgr, String assetKey, EditableResource editableResource) {
		// A null asset key does nothing and shows no message.
		if (assetKey != null) {
			try {
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				mgr.connect();
				// Works as a toggle: existing attributes are removed only after the user confirms,
				// while missing ones are created without asking.
				if (mgr.attributesExist(assetKey)) {
					if (JOptionPane.showConfirmDialog(parent, GHMessages.GovernanceUtils_removingAttribute, GHMessages.GovernanceUtils_removeAtt, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
						mgr.removeAttributes(assetKey);
						JOptionPane.showMessageDialog(parent, GHMessages.GovernanceUtils_theAttWereRemove);
					}
				} else {
					mgr.createAttributes(assetKey);
					JOptionPane.showMessageDialog(parent, GHMessages.GovernanceUtils_attributeWereCreated);
				}
			} catch (Exception e) {
				e.printStackTrace();
				GeneralGUIUtils.showError(GHMessages.GovernanceUtils_failedToChangeReg + e.getMessage(), parent);
			} finally {
				// Disconnecting and restoring the cursor sit in finally, so they run after
				// success, after a declined removal and after an error.
				mgr.disconnect();
				parent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			}
		}
	}

	public static void publishStub(Window parent, IGovernanceRegistryResourceManager mgr, Project project, AbstractTestableDefinition operation, String resourceId, String regKey) {
		try {
			parent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

			mgr.connect();
			IApplicationModel appMod = project.getApplicationModel();
			// The stub's display name and its definition both come from the application model by
			// the same resource id; the cast assumes that id refers to a stub.
			String stubName = ApplicationModelPathUtils.getNameForID(resourceId, appMod);
			StubDefinition stubDefinition = (StubDefinition) appMod.getEditableResource(resourceId);

			// The stub is zipped together with its operation into a file, which is then published
			// under the chosen registry key.
			File exportFile = ResourceZipper.zipResource(stubName, operation, stubDefinition);
			
			mgr.publishStub(regKey, exportFile);
			GeneralGUIUtils.showInfoWithTitle(GHMessages.GovernanceUtils_stubSuccessfullyPub, GHMessages.GovernanceUtils_stubPublishing, parent);
		} catch (Exception e) {
			e.printStackTrace();
			GeneralGUIUtils.showError(GHMessages.GovernanceUtils_failedToPublish + e.getMessage(), parent);
		} finally {
			parent.setCursor(Cursor.getDefaultCursor());
			mgr.disconnect();
		}
	}

	/**
	 * Publish the stub on an arbitrary registry. The user is asked for the registry and for the key in the registry.
	 */
	public static void publishStub(Window parent, Project project, IComponentNode selectedNode, EditableResource resource) {
		// Non-governance resources and a cancelled registry selection both return quietly, with no
		// message.
		if (resource instanceof GovernanceResource) {
			PairValue<IRegistryResource, GovernanceAsset> selection = selectRegistryInformation(parent, project, selectedNode);
			if (selection != null) {
				// The registry the user picked is cast to a governance registry so that a manager
				// can be created for it.
				IGovernanceRegistryResourceManager mgr = ((IGovernanceRegistryResource) selection.getFirst()).createManager();
				if (mgr == null) {
					GeneralGUIUtils.showError(GHMessages.GovernanceUtils_unableToRetrieveTheRegistry +  selection.getFirst().getID(), parent);
					return;
				}
				AbstractTestableDefinition operation = getOperation(project, selectedNode);
				// The resource's own id is used as the stub id, and the key of the selected asset
				// becomes the publish target.
				publishStub(parent, mgr, project, operation, resource.getID(), selection.getSecond().getKey());
			}
		}
	}

	public static AbstractTestableDefinition getOperation(Project project, IComponentNode selectedNode) {
		if (selectedNode == null)
			return null;
		// The starting node itself is never tested; the search begins at its parent.
		IComponentNode parent = selectedNode.getParent();
		if (parent == null)
			return null;
		// Walks up by recursion until a parent of type "operation_resource" is found; for node →
		// folder → operation it returns the operation's resource, and reaching the root gives
		// null.
		if (parent.getType().equals("operation_resource"))
			return (AbstractTestableDefinition) project.getApplicationModel().getEditableResource(parent.getID());
		return getOperation(project, parent);
	}

	/**
	 * Returns the first Operation container when looking from selectedNode towards the root
	 */
	public static Recordable getOperation(Project project, IApplicationItem selectedNode) {
		if (selectedNode == null)
			return null;
		// Same upward search as the component-node version, over application items, returning the
		// operation as a Recordable.
		IApplicationItem parent = selectedNode.getParent();
		if (parent == null)
			return null;
		if (parent.getType().equals("operation_resource"))
			return (Recordable) project.getApplicationModel().getEditableResource(parent.getID());
		return getOperation(project, parent);
	}

	/**
	 * Asks the user to select a registry and the registry entry.
	 */
	public static PairValue<IRegistryResource, GovernanceAsset> selectRegistryInformation(Component parent, Project project, IComponentNode selectedNode) {
		if (selectedNode != null) {
			EditableResource editableResource = project.getApplicationModel().getEditableResource(selectedNode.getID());
			Window window;
			// The browser dialog needs a Window, so a plain component is mapped to the window that
			// contains it.
			if(parent instanceof Window) {
				window = (Window) parent;
			}
			else {
				window = SwingUtilities.windowForComponent(parent);
			}
			if (editableResource instanceof GovernanceResource) {
				GovernanceResource govResource = (GovernanceResource) editableResource;
				// The dialog opens with the resource's current registry key and asset key, so an
				// existing link can be shown as the starting point.
				RegistryBrowserDialog dlg = new RegistryBrowserDialog(window, project, govResource.getRegistryResourceKey(), govResource.getAssetKey());
				dlg.setVisible(true);
				// The selection is read once setVisible returns; a cancel, a missing node or a
				// non-governance resource gives null.
				if (!dlg.wasCancelled()) {
					GovernanceAsset asset = dlg.getSelectedAsset();
					IRegistryResource resource = dlg.getSelectedRegistryResource();
					return PairValue.of(resource, asset);
				}
			}
		}
		return null;
	}

	public static String getResourceNameFromId(Project project, String resourceId) {
		// The id is looked up as a registry resource id, and its self-describing text serves as
		// the name.
		IRegistryResource resource = project.getRegistryResourceManager().getRegistryResource(resourceId);
		if (resource != null) {
			return resource.getSelfDescribingDescription();
		}
		return null;
	}

	public static GovernanceAsset getGovernanceAsset(Project project, String registryResourceId, String assetKey) {
		IGovernanceRegistryResourceManager mgr = getRegistryResourceManager(project, registryResourceId);
		if (mgr != null) {
			try {
				// Any failure is logged and turns into a null result; the manager is always
				// disconnected.
				mgr.connect();
				return mgr.getGovernanceAsset(assetKey);
			} catch (Exception e) {
				Logger.getLogger(GovernanceUtils.class.getName()).log(Level.SEVERE, GHMessages.GovernanceUtils_failedToRetrieve, e);
			} finally {
				mgr.disconnect();
			}
		}
		return null;
	}

	public static void savePublisherReportSettings(final Component parent, final Project project, EditableResource resource, ResultPublisherReportSettings reportSettings) {
		// Only one publisher type carries certification-suite settings; all other settings are
		// ignored here.
		if (reportSettings.getResultPublisherDefinition().getSettings().getType()!= ResultPublisherFactory.ResultPublisherType.CentraSite) {
			return;
		}
		CentraSiteResultPublisherReportSettings settings = (CentraSiteResultPublisherReportSettings) reportSettings;
		final CentraSiteResultPublisherSettings pubSettings = (CentraSiteResultPublisherSettings) settings.getResultPublisherDefinition().getSettings();
		String value;
		// The change flag has three states: null means nothing to change, true links this resource
		// as the suite, and false clears the link.
		if (settings.changeToCertificationSuite() == null) {
			return;
		} else if (settings.changeToCertificationSuite()) {
			value = resource.getID();
		} else {
			value = null;
		}
		X_setCertificationSuite(parent, project, resource, settings, pubSettings, value);
	}

	public static void processRemovedReportSettings(Component parent, Project project, EditableResource suite, List<ResultPublisherReportSettings> removedSettings) {
		// Each removed setting has its suite cleared in the project registry and then, directly
		// through a manager, on its asset in the governance registry.
		if (removedSettings != null && removedSettings.size() != 0) {
			for (ResultPublisherReportSettings removedSetting : removedSettings) {
				// The casts assume that every removed setting belongs to the publisher type
				// handled above.
				CentraSiteResultPublisherSettings pubSettings = (CentraSiteResultPublisherSettings) removedSetting.getResultPublisherDefinition().getSettings();
				X_setCertificationSuite(parent, project, suite, (CentraSiteResultPublisherReportSettings) removedSetting, pubSettings, null);
				IGovernanceRegistryResourceManager mgr = getRegistryResourceManager(project, pubSettings.getRegistryResourceId());
				if (mgr != null) {
					try {
						mgr.connect();
						mgr.setCertifcationTestSuite(pubSettings.getAssetKey(), null);
					} catch (Throwable t) {
						Logger.getLogger(CentraSiteResultPublisherReportSettingsPanel.class.getName()).log(Level.SEVERE,GHMessages.GovernanceUtils_failedToSetCert, t);
						JOptionPane.showMessageDialog(parent, GHMessages.GovernanceUtils_failedSettingSuite, GHMessages.GovernanceUtils_centeraSiteErr, JOptionPane.ERROR_MESSAGE);
					} finally {
						mgr.disconnect();
					}
				}
			}
		}
	}

	/**
	 * Changes the suite id for one publisher name in the project's certification-suite registry
	 * and pushes the same value to the governance registry.
	 */
	private static void X_setCertificationSuite(final Component parent, final Project project, EditableResource suite, CentraSiteResultPublisherReportSettings settings, final CentraSiteResultPublisherSettings pubSettings, String value) {
		CertificationSuiteRegistry registry = CertificationSuiteRegistry.getInstance(project);
		// Inside the listener, a failed registry push becomes a PropertyVetoException, so the
		// failure reaches the setCertificationSuiteId call below.
		VetoableChangeListener listener = new VetoableChangeListener() {
			public void vetoableChange(PropertyChangeEvent evt) throws PropertyVetoException {
				IGovernanceRegistryResourceManager mgr = getRegistryResourceManager(project, pubSettings.getRegistryResourceId());
				// When no manager can be resolved, the listener returns normally and does not
				// veto.
				if (mgr != null) {
					try {
						mgr.connect();
						mgr.setCertifcationTestSuite(pubSettings.getAssetKey(), (String) evt.getNewValue());
					} catch (Throwable t) {
						throw new PropertyVetoException(t.toString(), evt);
					} finally {
						mgr.disconnect();
					}
				}
			}
		};
		// The listener is attached only around this one set call and removed in finally, so it
		// never sees changes made elsewhere.
		registry.addVetoableChangeListener(pubSettings.getName(), listener);
		try {
			registry.setCertificationSuiteId(pubSettings.getName(), value);
		} catch (PropertyVetoException e) {
			// A veto is logged and shown to the user as an error dialog rather than passed on to
			// the caller.
			Logger.getLogger(CentraSiteResultPublisherReportSettingsPanel.class.getName()).log(Level.SEVERE, GHMessages.GovernanceUtils_failedToSetCertTest +e.getMessage());
			JOptionPane.showMessageDialog(parent, GHMessages.GovernanceUtils_failedSetting, GHMessages.GovernanceUtils_centraSite, JOptionPane.ERROR_MESSAGE);
		} finally {
			registry.removeVetoableChangeListener(pubSettings.getName(), listener);
		}
	}
}
