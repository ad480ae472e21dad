package com.talnoro.ghTester.testfactory.ui.componentview.publish;

import com.talnoro.ghTester.applicationmodel.IApplicationModel;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Traverses the application model editing hierarchy pulling out everything that
 * is recognised to be a stub.
 */
public class StubFinder {

    private final Set<IComponentNode> roots;
    private final Set<String> stubs;
    private final Project project;

    /**
     * stubs is a set, so a stub reached twice is recorded once. It accumulates across findAll
     * calls.
     */
    private StubFinder(Set<IComponentNode> roots, Project project) {
        this.roots = roots;
        this.project = project;
        this.stubs = new HashSet<>();
    }

    /**
     * Creates a StubFinder
     * 
     * @param selection
     *            A structured selection of component nodes.
     * @param project
     *            application model provider
     * @return the finder
     */
    static StubFinder create(IStructuredSelection selection, Project project) {
        Set<IComponentNode> roots = new HashSet<IComponentNode>();

        @SuppressWarnings("unchecked")
        final Iterator<IComponentNode> it = selection.iterator();
        while (it.hasNext()) {
            roots.add(it.next());
        }

        // discard any root which is a descendant of another root
        // by looking up its hierarchy for another root
        for (Iterator<IComponentNode> rootIt = roots.iterator(); rootIt.hasNext();) {
            final IComponentNode n = rootIt.next();
            for (IComponentNode p = n.getParent(); p != null; p = p.getParent()) {
                if (roots.contains(p)) {
                    rootIt.remove();
                    break;
                }
            }
        }

        return new StubFinder(roots, project);
    }

    /**
     * Perform the search of the model
     * 
     * @return a set of stub ids
     */
    public Set<String> findAll() {
        // Adds into the same set each time and returns that set, not a copy.
        for (IComponentNode n : roots) {
            processNode(n);
        }
        
        return stubs;
    }

    /**
     * Process a single node. Check if it is a stub and if so process it,
     * otherwise recurse into its children
     * 
     * @param node
     *            The node to be processed
     */
    private void processNode(IComponentNode node) {
        // For stub folders and logical databases the direct stub children are collected, and
        // recursion still continues into every child that is not a stub.
        final boolean collected = isStubFolder(node) || isLogicalDatabase(node);
        if (collected) {
            processStubs(node);
        } else if (isStub(node)) {
            stubs.add(node.getID());
            return;
        }

        for (IComponentNode child : node.getChildren()) {
            if (!(collected && isStub(child))) {
                processNode(child);
            }
        }
    }

    private void processStubs(IComponentNode stubFolder) {
        for (IComponentNode stub : stubFolder.getChildren()) {
            if (isStub(stub) && !stub.getName().startsWith(".")) { //$NON-NLS-1$
                stubs.add(stub.getID());
            }
        }
    }

    private boolean isStubFolder(IComponentNode n) {
        return n.getType().equals("stub");
    }

    
    private boolean isStub(IComponentNode n) {
        if (!n.getType().equals("stub_resource") && !n.getType().equals("datbase_stub_resource")) {
            return false;
        }
        return true;
    }

    private boolean isLogicalDatabase(IComponentNode n) {
        if (n.getType().equals("infrastructure_component_resource")) {
            IApplicationModel model = project.getApplicationModel();
            // The cast requires every infrastructure component resource to resolve to an
            // InfrastructureComponentDefinition.
            InfrastructureComponentDefinition def = (InfrastructureComponentDefinition) model.getEditableResource(n.getID());
            if ("database_connection_resource".equals(def.getPhysicalInfrastructureType())) {
                return true;
            }
        }
        return false;
    }

    public Collection<IComponentNode> getSelectionRoots() {
        return this.roots;
    }
    
    /**
     * Runs a full search on every call.
     */
    public boolean hasStubs(){
    	if(findAll().size() == 0){
    		return false;
    	}
    	return true;
    }
}
