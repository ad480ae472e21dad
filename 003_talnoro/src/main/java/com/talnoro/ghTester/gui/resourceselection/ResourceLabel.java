/*
 * Shows one project resource, identified by an ID string, as a label with text, icon and tooltip.
 * A pluggable RenderingStrategy turns the ID into display text, path, icon path and error strings,
 * and X_buildState caches these and refreshes the label. Setting the ID, strategy or empty-flag
 * rebuilds this state, and ID changes fire a "resourceSelected" property change only when the ID
 * really differs. start registers a model listener that rebuilds on matching item events, and
 * dispose removes it, so the two calls are meant to be paired.
 */
package com.talnoro.ghTester.gui.resourceselection;

import com.talnoro.ghTester.applicationmodel.ApplicationModelEvent;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListener;
import com.talnoro.ghTester.applicationmodel.IApplicationModelListeners;
import com.talnoro.ghTester.gui.ResourceReference;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.JLabel;
import javax.swing.UIManager;
import javax.swing.border.Border;

import org.apache.commons.lang.StringUtils;

public final class ResourceLabel extends JLabel {
	public static final String RESOURCE_SELECTED_CHANGE_PROPERTY = "resourceSelected";


    public static final RenderingStrategy LOGICAL_RENDERING_STRATEGY = LogicalRenderingStrategy.INSTANCE;
    public static final RenderingStrategy INFRASTRUCTURE_LOGICAL_RENDERING_STRATEGY = InfrastructureLogicalRenderingStrategy.INSTANCE;
    /**
     * Read once, when the class loads, from the look-and-feel defaults for text fields, so every
     * label is drawn with the same border as a text field.
     */
    private static final Border s_emptyBorder = (Border)UIManager.getDefaults().get("TextField.border");
    private boolean m_flagErrorWhenEmpty ;


	private String m_resourceID;
    private String m_currentIconPath;
    private String m_currentPath;
    private String m_currentName;
    protected final Project m_project;
    /**
     * When true and no path is known, the tooltip shows an error string; setErroring only stores
     * the flag, so the tooltip changes at the next rebuild or overrideTooltip(null).
     */
    private boolean m_erroring = true;

	private RenderingStrategy m_renderingStrategy;

	private final IApplicationModelListener m_updateListener;

	public ResourceLabel(Project project) {
		if (project == null) {
			throw new NullPointerException(GHMessages.ResourceLabel_projectNotBeNull);
		}
		m_project = project;

		// The same wrapped instance is kept in a field so that dispose can remove exactly the
		// listener that start added.
		m_updateListener = IApplicationModelListeners.inEventDispatchThread(new ResourceLabel.UpdateListener());

		setBorder(s_emptyBorder);
		setFocusable(false);
		// Must run before setFlagErrorWhenEmpty, because each setter calls X_buildState, which
		// reads m_renderingStrategy and would fail while it is still null.
		setRenderingMode(LOGICAL_RENDERING_STRATEGY);
		setFlagErrorWhenEmpty(false);
	}

	public void dispose() {
		m_project.getApplicationModel().removeListener(m_updateListener);
	}

	public void start() {
		// Nothing is registered by the constructor, so model changes are not tracked until start
		// is called.
		m_project.getApplicationModel().addListener(m_updateListener, IApplicationModel.EVENTS_WITH_ITEM,
				IApplicationModel.ALL_ITEMS);
	}

	public void setRenderingMode(RenderingStrategy renderingStrategy) {
		m_renderingStrategy = renderingStrategy;
		X_buildState(m_resourceID);
	}

	public RenderingStrategy getRenderingMode() {
		return m_renderingStrategy;
	}

	public void setFlagErrorWhenEmpty(boolean flagErrorWhenEmpty) {
		this.m_flagErrorWhenEmpty = flagErrorWhenEmpty;
		X_buildState(m_resourceID);
	}

	public void setErroring(boolean erroring) {
		m_erroring = erroring;
	}

	/**
	 * A non-null tooltip replaces the derived one only until the next rebuild, which calls
	 * X_setTooltip again; null restores the derived tooltip at once.
	 */
	public void overrideTooltip(String tooltip) {
		if (tooltip != null) {
			setToolTipText(tooltip);
		} else {
			X_setTooltip(m_resourceID);
		}
	}

	public String getResourceID() {
		return m_resourceID;
	}

	/**
	 * Always rebuilds, even for the same ID, but X_fireResourceChanged notifies listeners only if
	 * the ID changed.
	 */
	public void setResourceID(String resourceID) {
		String oldResourceID = m_resourceID;
		m_resourceID = resourceID;
		X_buildState(m_resourceID);

		X_fireResourceChanged(oldResourceID);
	}

	/**
	 * Swaps ID and strategy together, with one rebuild (done by setRenderingMode), then fires if
	 * the ID changed; the Silent variant below skips the event.
	 */
	void setResourceID(RenderingStrategy strategy, String resourceID) {
		X_fireResourceChanged(X_setResourceId(strategy, resourceID));
	}

	void setResourceIDSilent(RenderingStrategy strategy, String resourceID) {
		X_setResourceId(strategy, resourceID);
	}

	/**
	 * The ID is assigned before setRenderingMode so that its rebuild renders the new ID, not the
	 * old one.
	 */
	private String X_setResourceId(RenderingStrategy strategy, String resourceID) {
		String oldResourceID = m_resourceID;
		m_resourceID = resourceID;

		setRenderingMode(strategy);
		return oldResourceID;
	}

	private void X_fireResourceChanged(String oldResourceID) {
		// StringUtils.equals treats two nulls as equal, so null to null fires nothing, while null
		// to "a" fires with old null and new "a".
		if (!StringUtils.equals(oldResourceID, m_resourceID)) {
			firePropertyChange(RESOURCE_SELECTED_CHANGE_PROPERTY, oldResourceID, m_resourceID);
		}
	}

	/**
	 * Name and path come from the cache filled by the last rebuild, and the type is looked up in
	 * the application model at the time of the call.
	 */
	public ResourceReference getResourceReference() {
	    ResourceReference r = ResourceReference.create(m_resourceID);
	    r.setLastKnownResourceName(m_currentName);
	    r.setLastKnownResourcePath(m_currentPath);
	    r.setResourceType(m_project.getApplicationModel().getItemType(m_resourceID));
	    return r;
	}

	/**
	 * A null reference is ignored; only the ID is taken from r, and name and path are then
	 * recomputed by the strategy.
	 */
	public void setResourceReference(ResourceReference r) {
	    if( r != null ) {
            String oldResourceID = m_resourceID;
            this.m_resourceID = r.getResourceID();
            X_buildState(m_resourceID);
            X_fireResourceChanged(oldResourceID);
	    }
	}

	private final void X_buildState(String resourceID) {
		String name = m_renderingStrategy.getDisplayText(m_project, resourceID);
		String path = m_renderingStrategy.getPath(m_project, resourceID);
        String iconPath = m_renderingStrategy.getIconPath(m_project, resourceID);

        m_currentName = name;
        m_currentPath = path;
        m_currentIconPath = iconPath;

		setText(name);
		setIcon(GeneralGUIUtils.getIcon(m_currentIconPath));

		// by default tool tip is
		// resource path (if available)
		X_setTooltip(resourceID);
	}

	/**
	 * Precedence: a known path wins; otherwise, when erroring, a null ID with the empty-flag set
	 * gives the empty-resource message, and any other case (including null ID with the flag off)
	 * gives the invalid-resource message; with erroring off the tooltip is cleared.
	 */
	private final void X_setTooltip(String resourceID) {
		String tooltip = null;
		if (m_currentPath != null) {
			tooltip = m_currentPath;
		} else if (m_erroring) {
			if( this.m_flagErrorWhenEmpty && resourceID==null ) {
				tooltip = m_renderingStrategy.getEmptyResourceErrorString();
			}
			else {
				tooltip = m_renderingStrategy.getInvalidResourceErrorString(m_project, resourceID);
			}
		}
		setToolTipText(tooltip);
	}

	/**
	 * Supplies everything the label shows for an ID; each method gets the project so it can look
	 * the resource up.
	 */
	public interface RenderingStrategy {
		String getDisplayText(Project project, String resourceID);

		String getPath(Project project, String resourceID);

		String getIconPath(Project project, String resourceID);

		String getEmptyResourceErrorString();

		String getInvalidResourceErrorString(Project project, String resourceID);

	}

	private final class UpdateListener implements IApplicationModelListener {
		@Override
		public void applicationItemEvent(ApplicationModelEvent event) {
			IApplicationItem item = event.getItem();
			// Matching uses contains, so an event for any item whose ID has the shown ID as a
			// substring also triggers a rebuild.
			if (m_resourceID != null && item != null && item.getID().contains(m_resourceID)) {
				X_buildState(m_resourceID);
			}
		}
	}

}
