/*
 * Hides or keeps transport-bound children of a component tree according to whether their transport
 * template supports a set of transport features. The constructor collects the template IDs of the
 * "Transports" group and maps each to its logical binding type; only children of one of those
 * logical types are tested at all. For such a child, supportsFeature resolves its physical type,
 * creates a fresh resource through that type's factory and asks the resulting transport template
 * about each feature. The include flag then decides whether supporting or non-supporting children
 * survive. When no feature set is available, the decision is handed to the wrapped model if it is
 * itself a FilterModel.
 */
package com.talnoro.ghTester.component.model.filters;

import com.talnoro.a3.a3core.TransportTemplate;
import com.talnoro.a3.a3core.TransportTemplate.Feature;
import com.talnoro.ghTester.architectureschool.model.InfrastructureComponentDefinition;
import com.talnoro.ghTester.component.model.ComponentTreeModel;
import com.talnoro.ghTester.component.ui.IComponentNode;
import com.talnoro.ghTester.domainmodel.model.DomainModelManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceFactory;
import com.talnoro.ghTester.editableresources.model.EditableResourceManager;
import com.talnoro.ghTester.editableresources.model.EditableResourceManagerUtils;
import com.talnoro.ghTester.gui.EditableResource;
import com.talnoro.ghTester.gui.TransportDefinition;
import com.talnoro.ghTester.project.core.Project;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class TransportFilterModel extends FilterModel {
    private final SupportedTransportFeatures m_features;
    private final boolean m_include;
    private final Project m_project;
    private final Collection<String> m_templateIDsOfGroup;
    private final Set<String> m_LogicalBoundTypes;

    /**
     * Wraps the given set in a FixedTransportFeatureList, so the answer from getFeatures never
     * changes over the filter's life.
     */
    public TransportFilterModel(Project project, boolean include, Set<Feature> fixedFeatures){
        this(null, project, include, new FixedTransportFeatureList(fixedFeatures));
    }

    public TransportFilterModel(Project project, boolean include, SupportedTransportFeatures featureList) {
        this(null, project, include, featureList);
    }

    /**
     * Both public constructors pass a null tree model, so the wrapped model starts out empty.
     */
    private TransportFilterModel(ComponentTreeModel treeModel, Project project, boolean include, SupportedTransportFeatures featureList) {
        super(treeModel);
        m_project = project;
        m_include = include;
        m_features = featureList;
        m_templateIDsOfGroup = EditableResourceManagerUtils.getTemplateIDsOfGroup("Transports");
        m_LogicalBoundTypes = new HashSet<String>();
        // A physical type with no logical binding type adds nothing, so children of that kind are
        // never tested.
        for (String physicalType : m_templateIDsOfGroup) {
            String logicalBindingType = DomainModelManager.getInstance().getLogicalBindingType(physicalType);
            if (logicalBindingType != null){
                m_LogicalBoundTypes.add(logicalBindingType);
            }
        }
    }

    @Override
    public boolean validFilteredChild(IComponentNode parent, IComponentNode child) {
        // getFeatures is read again on every call, so a SupportedTransportFeatures implementation
        // can change the outcome between calls.
        if (m_features != null && m_features.getFeatures() != null){
            if (!m_LogicalBoundTypes.contains(child.getType())){
                //not to be excluded.
                return true;
            }
            // With include true, only supporting children are kept; with include false, only
            // non-supporting ones. For example, a child that supports a feature is kept when
            // include is true and hidden when it is false.
            boolean featureFound = supportsFeature(child.getID());
            if (m_include && featureFound){
                return true;
            }
            if (!m_include && !featureFound ){
                    // not to be excluded
                    return true;
            }
            //skip the feature.
            return false;
        }
        if (getModel() instanceof FilterModel){ // if necessary
            return ((FilterModel) getModel()).validFilteredChild(parent, child);
        }
        return true;
    }

    private boolean supportsFeature(String infrastructureItemID) {
        boolean featureFound = false;
        EditableResource editableResource = m_project.getApplicationModel().getEditableResource(infrastructureItemID);
        String physicalInfrastructureType = null;
        if(editableResource instanceof InfrastructureComponentDefinition){
            InfrastructureComponentDefinition infrastructureDefinition = (InfrastructureComponentDefinition)editableResource;
            physicalInfrastructureType = infrastructureDefinition.getPhysicalInfrastructureType();
        }else{
            // The child's own type is matched against each physical type's logical binding type,
            // and the first physical type in iteration order that matches wins.
            Iterable<String> physicalTypes = DomainModelManager.getInstance().getPhysicalTypes();

            for(String phsyicalType : physicalTypes){
                String logicalBindingType = DomainModelManager.getInstance().getLogicalBindingType(phsyicalType);
                if (editableResource.getType().equals(logicalBindingType)){
                    physicalInfrastructureType = phsyicalType;
                    break;
                }
            }
        }
        if (physicalInfrastructureType == null ){
            return featureFound;
        }
        // A physical type outside the "Transports" group, a missing factory, or a created resource
        // that is not a TransportDefinition all leave featureFound false.
        if (m_templateIDsOfGroup.contains(physicalInfrastructureType)){
            EditableResourceFactory factory = EditableResourceManager.getInstance().getFactory(physicalInfrastructureType);
            if (factory != null){
                // A new resource is created for every check only to read its template, so this
                // work runs once per tested child.
                EditableResource create = factory.create(m_project);
                if ( create != null && create instanceof TransportDefinition){
                    TransportDefinition transport = (TransportDefinition)create;
                    TransportTemplate template = transport.getTransportTemplate();
                    if (template != null) {
                        // An empty feature set counts any transport that has a template as
                        // supporting. A non-empty set needs at least one of its features to be
                        // supported, not all of them.
                        if (!m_features.getFeatures().isEmpty()){
                            //need to see if it has any of the features
                            for (Feature f : m_features.getFeatures()){
                                if (template.isSupported(f)){
                                    featureFound = true;
                                    break;
                                }
                            }
                        }else{
                            featureFound = true;  //no interesting features
                        }
                    }
                }
            }
        }

        return featureFound;
    }

    /**
     * Lets callers supply the feature set dynamically instead of fixing it when the filter is
     * built.
     */
    static public interface SupportedTransportFeatures{
        public Set<Feature> getFeatures();
    }

    public static class FixedTransportFeatureList implements SupportedTransportFeatures{
        private final Set<Feature> m_fixedFeatures;
        public FixedTransportFeatureList(Set<Feature> fixedFeatures){
            m_fixedFeatures = fixedFeatures;
        }
        @Override
        public Set<Feature> getFeatures() {
            return m_fixedFeatures;
        }
    }

}
