package com.talnoro.ghTester.performance.agent;

import com.talnoro.ghTester.applicationmodel.ApplicationModelRoot;
import com.talnoro.ghTester.applicationmodel.IApplicationItem;
import com.talnoro.ghTester.compilation.EditableResourceFetcher;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.model.filters.FilterModel;
import com.talnoro.ghTester.component.model.filters.FilterModelFactory;
import com.talnoro.ghTester.component.ui.ComponentTreeRenderer;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.component.ui.ResourceSelector;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.editableresources.registry.EditableResourcePropertyCache;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.ghTester.project.core.Project;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.palominolabs.http.url.UrlBuilder;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.nio.charset.CharacterCodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Static utilities for manipulating data that is to do with Agent management
 */
public class AgentUtils {

    /**
     * Checks whether the agent host/port exists in the agent list.
     *
     * @param project        the GHTester project which contains the agent resource.
     * @param excludedAgentID   the ID of an agent definition to be excluded from the check.
     * @param host         host name value to be checked.
     * @param port          port value to be checked.
     *
     * @return              <code>true</code> if the agent host/port exists in the agent list.
     */
    public static boolean agentHostAndPortExisting(Project project, String excludedAgentID, String host, String port) {
        // A blank or null host never matches.
        boolean ret = false;
		if(host == null || host.trim().equals("")){
			return ret;
		}
        final EditableResourcePropertyCache cache = project.getEditableResourcePropertyCache();
        // Matching is an exact string match on the cached "agenthost" and "agentport" values.
        // "4476" and "04476", or two spellings of one host, count as different.
        for (IApplicationItem item : project.getApplicationModel().getItemsOfType("agent_action")) {
            String id = item.getID();
            // excludedAgentID must not be null, because equals is called on it.
            if (excludedAgentID.equals(id)) {
                continue; // skip excluded agent
            }

            String existingHost = cache.getProperty(id, "agenthost");
            String existingPort = cache.getProperty(id, "agentport");
            if (Objects.equals(host, existingHost) && Objects.equals(port, existingPort)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * Retrieves the agent URL for given agent resource id. The URL is returned without
     * any tag replacements.
     *
     * @param project       the GHTester project which contains the agent resource.
     * @param agentResourceID   the Resource ID of the agent.
     *
     * @return  the agent URL. Null if the host or port of the agent is null.
     */
    public static String getAgentURL(Project project, String agentResourceID) {
        String ret = null;
        EditableResourcePropertyCache cache = project.getEditableResourcePropertyCache();
        String host = cache.getProperty(agentResourceID, "agenthost");
        String port = cache.getProperty(agentResourceID, "agentport");

        // Tags in the host or port are not replaced here. A port that is still a tag cannot be
        // parsed as a number.
        if (host != null && port != null) {
            try {
                // A non-numeric port, or a host UrlBuilder cannot encode, surfaces as
                // IllegalArgumentException.
                int portInt = Integer.valueOf(port);
                ret = UrlBuilder.forHost("http", host, portInt).toUrlString();

            } catch (NumberFormatException | CharacterCodingException e) {
                throw new IllegalArgumentException(MessageFormat.format(GHMessages.AgentUtils_invalidAgentUrl, host, port), e);
            }
        }
        return ret;

    }

    /**
     * Retrieves the agent URL for a given agent resource id. The URL returned contains
     * tag replacements.
     *
     * @param project       the GHTester project which contains the agent resource.
     * @param tagReplacer   the tag replacer instance for tag replacements.
     * @param agentResourceID   the Resource ID of the agent.
     *
     * @return  the agent URL. Null if the host or port of the agent is null.
     * @throws TagNotFoundException
     *          if any tag being used is not found.
     */
    public static String getAgentURL(Project project, TagReplacer tagReplacer, String agentResourceID)
            throws TagNotFoundException {
        // Tags are replaced in the host and port before the URL is built.
        String ret = null;
        EditableResourcePropertyCache cache = project.getEditableResourcePropertyCache();
        String host = cache.getProperty(agentResourceID, "agenthost");
        String port = cache.getProperty(agentResourceID, "agentport");
        if (host != null && port != null) {
            // String.valueOf(Object) turns a null result into the text "null".
            host = String.valueOf(tagReplacer.processTaggedString(host));
            port = String.valueOf(tagReplacer.processTaggedString(port));
            try {
                ret = UrlBuilder.forHost("http", host, Integer.valueOf(port)).toUrlString();
            } catch (NumberFormatException | CharacterCodingException e) {
                throw new IllegalArgumentException(MessageFormat.format(GHMessages.AgentUtils_invalidAgentUrl, host, port), e);
            }
        }
        return ret;
    }

    /**
     * Returns the URL for the given engine and agent. The format of this URL is
     * [agentURL] "/" [engineName]
     */
    public static String getEngineURL(Project project, String engineID) {

        // Blank or null engine IDs give null without looking anything up.
        if (StringUtils.isNotBlank(engineID)) {
            String ret = null;

            EngineIDParts engineIDParts = splitEngineID(engineID);
            if (engineIDParts.getEngineName() != null) {
                ret = getAgentURL(project, engineIDParts.getAgentDefinitionID());

                // The engine named "default" maps to the agent URL itself. Any other name is
                // appended, e.g. "a1/load" gives the URL of agent a1 plus "/load".
                if(ret != null && !engineIDParts.getEngineName().equals("default"))
                    ret += '/' + engineIDParts.getEngineName();
            }
            return ret;
        } else {
            return null;
        }
    }

    /**
     * Returns the URL for the given engine and agent. The format of this URL is
     * [agentURL] "/" [engineName]
     *
     * @param project
     *            The GHTester {@link Project} object
     * @param tagReplacer
     *            The tag replacer object
     * @param engineID
     *            The agent engine ID of the agent definition in the model
     * @return The agent engine URL
     * @throws TagNotFoundException
     *             If a tag used in the url isn't found
     */
    public static String getEngineURL(final Project project, final TagReplacer tagReplacer, final String engineID)
            throws TagNotFoundException {
        String ret = null;
        EngineIDParts engineIDParts = splitEngineID(engineID);
        if (StringUtils.isNotBlank(engineID) && engineIDParts.getEngineName() != null) {
            // Tags are replaced in the agent's host and port before its URL is built.
            ret = getAgentURL(project, tagReplacer, engineIDParts.getAgentDefinitionID());
            if (ret != null && !engineIDParts.getEngineName().equals("default")) {
                ret += '/' + String.valueOf(tagReplacer.processTaggedString(engineIDParts.getEngineName()));
            }
        }
        return ret;
    }

    /**
     * Utility to create the Engine ID from the agent definition ID and engine name.
     *
     * @return
     *      the Engine ID.
     */
    public static String createEngineID(String agentDefinitionID, String engineName) {
        // Joins with "/", e.g. ("a1", "load") gives "a1/load". It splits back cleanly only when
        // neither part contains "/". Null for either input gives null.
        String ret = null;

        if (agentDefinitionID != null && engineName != null) {
            ret = new StringBuilder(agentDefinitionID).append(EngineIDParts.ENGINE_ID_SEPARATOR_CHARACTER).append(engineName).toString();

        }
        return ret;
    }

    /**
     * Checks for the existance of the engine in its Agent Definition.
     *
     * @param fetcher   the EditableResourceFetcher instance which retrieves the agent
     *                  definition given its resource id.
     * @param engineID  the Engine ID to be checked.
     *
     * @return  <code>true</code> if the given Engine ID is contained in the list of
     * 			engine names in its Agent Definition.
     */
    public static boolean engineExists(EditableResourceFetcher fetcher, String engineID) {
        boolean ret = false;

        EngineIDParts engineIDParts = splitEngineID(engineID);
        if (engineIDParts != null) {
            AgentDefinition agentDefn = (AgentDefinition)fetcher.fetch(engineIDParts.getAgentDefinitionID());
            if (agentDefn != null) {
                // The engine counts as existing only when its name appears exactly in the agent's
                // engine list. A definition the fetcher cannot find counts as absent.
                ret = agentDefn.getProperties().getEngines().contains(engineIDParts.getEngineName());
            }
        }
        return ret;
    }

    /**
     * Retrieves the engine ID rendering string in the format of
     * <code>{Agent Definition Name} + " : " + {engine name}</code>.
     *
     * @param project   the GHTester project which contains the agent resource.
     * @param engineID  the engine ID to be rendered in the renderer.
     *
     * @return  the engine ID rendering string.
     */
    public static String getEngineRenderingString(Project project, String engineID) {
        String ret = null;

        EngineIDParts engineIDParts = splitEngineID(engineID);
        if (engineIDParts != null) {
            // The agent's "selfDescribing" property supplies the display name, e.g. "Agent X :
            // load". If that property is missing, the result is null.
            String agentName = project.getEditableResourcePropertyCache().getProperty(engineIDParts.getAgentDefinitionID(), "selfDescribing");
            if (agentName != null) {
                ret = new StringBuilder(agentName).append(" : ").append(engineIDParts.getEngineName()).toString();
            }
        }
        return ret;
    }

    /**
     * This method returns the agent definition ID from
     * the engine ID.
     *
     * @param engineID the agent engine ID
     *
     * @return agent definition ID
     */
    public static String getAgentDefinitionID(final String engineID) {

        EngineIDParts engineIDParts = splitEngineID(engineID);
        if (engineIDParts != null) {
            return engineIDParts.getAgentDefinitionID();
        }
        return null;
    }




    /**
     * Never returns null. Malformed IDs give parts whose fields are null.
     */
    static final EngineIDParts splitEngineID(String engineID) {
    	return new EngineIDParts(engineID);
    }

    static class EngineIDParts {
    	public final static String ENGINE_ID_SEPARATOR_CHARACTER = "/";

        private String agentID;
        private String engineName;

        /**
         * Only an ID that splits into exactly two pieces is accepted. "a/b" gives a and b, while
         * "a/b/c" and "a" leave both fields null. String.split drops trailing empty pieces, so
         * "a/" yields nulls, while "/b" yields an empty agent ID.
         */
        private EngineIDParts(String engineID) {
            if (engineID != null) {
                String[] engineIDParts = engineID.split(ENGINE_ID_SEPARATOR_CHARACTER);
                if (engineIDParts != null && engineIDParts.length == 2) {
                    agentID = engineIDParts[0];
                    engineName = engineIDParts[1];
                }
            }
        }

        public String getAgentDefinitionID() {
            return agentID;
        }

        public String getEngineName() {
            return engineName;
        }

    }


	/**
     * Selects an agent from the supplied model.
     *
     * @param parentWindow
     *            The parent window
     * @param project
     *            The GHTester project
     * @param unfilteredModel
     *            The unfiltered component tree model to select the agent from
     * @param excludedIDs
     *            A list of resource IDs to exclude. May be <code>null</code>.
     * @return The selected agent node.
     */
	public final static IComponentNode selectAgent(final Window parentWindow,
	        final Project project,
	        final ComponentTreeModel unfilteredModel,
	        final List<String> excludedIDs) {

	    // Null means the dialog was cancelled. Otherwise the first selected node is returned.
	    final IStructuredSelection agentList = X_selectNodes(parentWindow, project, unfilteredModel, excludedIDs, false, true);
		if (agentList != null) {
			return (IComponentNode)agentList.getFirstElement();
		}

		return null;
	}

	/**
	 * Selects a multiple list of agents from the supplied model.
	 *
	 * @param parent
	 *            The parent frame
	 * @param project
	 *            The GHTester project
	 * @param unfilteredModel
     *            The unfiltered component tree model to select the agent from
     * @param excludedIDs
     *            A list of resource IDs to exclude. May be <code>null</code>.
	 */
	public final static IStructuredSelection selectAgents(final Frame parent,
	        final Project project,
	        final ComponentTreeModel unfilteredModel,
	        final List<String> excludedIDs) {

	    // Agents only, with multiple selection allowed. Returns null on cancel.
	    return X_selectNodes(parent, project, unfilteredModel, excludedIDs, false, false);
	}

    /**
     * Selects an engine from the supplied model.
     *
	 * @param parent
     *            The parent frame
     * @param project
     *            The GHTester project
	 * @param unfilteredModel
     *            The unfiltered component tree model to select the engine from
     * @param excludedIDs
     *            A list of resource IDs to exclude. May be <code>null</code>.
     * @return The selected engine node.
     */
	public final static IComponentNode selectEngine(final Frame parent,
	        final Project project,
	        final ComponentTreeModel unfilteredModel,
	        final List<String> excludedIDs) {

	    // Engine tree with single selection. Returns null on cancel.
	    final IStructuredSelection agentList = X_selectNodes(parent, project, unfilteredModel, excludedIDs, true, true);
		if (agentList != null) {
			return (IComponentNode)agentList.getFirstElement();
		}

		return null;
	}

    /**
     * Selects a multiple list of engines from the supplied model.
     *
     * @param parentWindow
     *            The parent window
     * @param project
     *            The GHTester project
     * @param unfilteredModel
     *            The unfiltered component tree model to select the engines from
     * @param excludedIDs
     *            A list of resource IDs to exclude. May be <code>null</code>.
     * @return The selected engine nodes.
     */
	public final static IStructuredSelection selectEngines(final Window parentWindow,
	        final Project project,
	        final ComponentTreeModel unfilteredModel,
	        final List<String> excludedIDs) {

	    // Engine tree with multiple selection allowed. Returns null on cancel.
	    return X_selectNodes(parentWindow, project, unfilteredModel, excludedIDs, true, false);
	}

    private final static IStructuredSelection X_selectNodes(final Window window,
            final Project project,
            final ComponentTreeModel unfilteredModel,
            final List<String> excludedIDs,
            final boolean showEngines,
            final boolean singleSelection) {

        final ResourceSelector dialog = X_createSelectionDialog(window, project, unfilteredModel, excludedIDs, showEngines, singleSelection);
        dialog.setVisible(true);

        // Cancelling gives null rather than an empty selection, so callers test for null.
        if (!dialog.wasCancelled()) {
            return dialog.getSelection();
        }
        return null;

    }

    private final static ResourceSelector X_createSelectionDialog(final Window window,
            final Project project,
            final ComponentTreeModel unfilteredModel,
            final List<String> excludedIDs,
            final boolean showEngines,
            final boolean singleSelection) {
        final ResourceSelector.Builder builder;
        if (showEngines) {
            builder = createEngineBuilder(window, project, unfilteredModel, excludedIDs);
        } else {
            builder = createAgentBuilder(window, project, unfilteredModel, excludedIDs);
        }
        builder.selectionSingle(singleSelection);
        return builder.build();
    }

    public static ResourceSelector.Builder createAgentBuilder(Component parent,
            Project project,
            ComponentTreeModel unfilteredModel,
            List<String> excludedIDs) {
        // A fresh mutable list is needed, because X_createBuider appends to it.
        final List<FilterModel> filters = X_getCommonSelectionFilters(new ArrayList<FilterModel>(), project, excludedIDs);
        return X_createBuider(parent, project, unfilteredModel, filters, "agent_action");
    }

    public static ResourceSelector.Builder createEngineBuilder(Component parent,
            Project project,
            ComponentTreeModel unfilteredModel,
            List<String> excludedIDs) {
        final List<FilterModel> filters = X_getCommonSelectionFilters(new ArrayList<FilterModel>(), project, excludedIDs);
        // Engine selection adds the virtual engine filter on top of the common ones.
        filters.add(new VirtualEngineFilterModel(project));

        // Only "enginetype" nodes can be chosen. Other nodes stay visible only as branches leading
        // to them.
        final ResourceSelector.Builder builder = X_createBuider(parent, project, unfilteredModel, filters, "enginetype");
        builder.renderer(EngineRenderingStrategy.INSTANCE);
        builder.renderer(new EngineTreeRenderer(project));
        return builder;
    }

    /**
     * Appends a branch-removing filter to the caller's list, so the list must be mutable. That
     * filter is always added after the caller's own filters.
     */
    private static ResourceSelector.Builder X_createBuider(Component parent, Project project, ComponentTreeModel unfilteredModel, final List<FilterModel> filters, String selectableNodeType) {
        final Set<String> types = Collections.singleton(selectableNodeType);
        filters.add(FilterModelFactory.createBranchRemovingFilter(types));

        final ResourceSelector.Builder builder = new ResourceSelector.Builder(parent, project, unfilteredModel);
        builder.filters(filters);
        builder.selectableTypes(types);
        builder.icon(EditableResourceManagerUtils.getDefaultIconURL(selectableNodeType));

        return builder;
    }

    /**
     * Generic so the caller's concrete collection comes back and can be extended further.
     */
    private final static <T extends Collection<? super FilterModel>> T X_getCommonSelectionFilters(T ret, final Project pProject, final List<String> excludedIDs) {
        ret.add(FilterModelFactory.createRootFilter(ApplicationModelRoot.PHYSICAL.getRootID()));
        ret.add(FilterModelFactory.createNetworkFilter(pProject));

        final List<String> fiteredNodeIDs = new ArrayList<String>();
        // The unconnected virtual folder ID is always in this list, even when excludedIDs is null.
        fiteredNodeIDs.add("__UNCONNECTED_VIRTUAL_FOLDER__");
        if (excludedIDs != null) {
            fiteredNodeIDs.addAll(excludedIDs);
        }

        ret.add(FilterModelFactory.createIDFilter(false, fiteredNodeIDs));

        return ret;
    }

    /**
     * Gives engine nodes a fixed icon. Other node types keep the default icon.
     */
    private final static class EngineTreeRenderer extends ComponentTreeRenderer {
        private EngineTreeRenderer(final Project project) {
            super(project, true);
        }

        @Override
        protected String getIconPath(IComponentNode node) {
            if (node.getType().equals("enginetype")) {
                return "com/talnoro/ghTester/images/RIT_16.png";
            }
            return super.getIconPath(node);
        }
    }

}
