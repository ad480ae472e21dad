/*
 * Parses one type extension element into final fields at construction, using static helpers. It
 * reads the "type" and "id" attributes and whether a single "container" child marks it as a
 * container. It also reads the "type" values of "exhibitsBehaviour" children under the "container"
 * and "parentContainer" children. The getters only return the stored values.
 */
package com.talnoro.ghTester.applicationmodel.extensions;

import org.eclipse.core.runtime.IConfigurationElement;

class ApplicationModelTypeExtension {

    private final String[] behaviour;
    private final boolean  container;
    private final String   id;
    private final String[] parentBehaviour;
    private final String   type;
    
    public ApplicationModelTypeExtension(IConfigurationElement m_element) {
        this.type = getType(m_element);
        this.container = isContainer(m_element);
        this.behaviour = getContainerBehaviour(m_element);
        this.parentBehaviour = getParentContainerBehaviour(m_element);
        this.id = getId(m_element);
    }

    /**
     * Returns the stored array itself, so a caller that writes into it changes what later callers
     * see.
     */
    public String[] getContainerBehaviour() {
        return this.behaviour;
    }
    
    public String getId() {
        return this.id;
    }
        
    public String[] getParentContainerBehaviour() {
        return this.parentBehaviour;
    }
        
    public String getType() {
        return this.type;
    }

    public boolean isContainer() {
        return this.container;
    }

    private static String getType(IConfigurationElement m_element) {
        return m_element.getAttribute("type");
    }

    private static boolean isContainer(IConfigurationElement element) {
        IConfigurationElement[] children = element.getChildren("container");
        
        // Exactly one "container" child is needed; zero or several make the type a non-container.
        // Boolean.valueOf is true only for "true" ignoring case, so a missing attribute gives
        // false.
        if(children.length==1) {
            return Boolean.valueOf(children[0].getAttribute("isContainer")).booleanValue();
        }
        return false;
    }
    
    /**
     * Example: one "container" child holding exhibitsBehaviour children of types A and B gives {A,
     * B}. No container child, or more than one, gives an empty array, never null.
     */
    private static String[] getContainerBehaviour(IConfigurationElement m_element) {
        String[] behaviour = new String[0];
        IConfigurationElement[] behavioursChildren = m_element.getChildren("container");
        
        if (behavioursChildren.length == 1) {        
            IConfigurationElement[] behaviourChildren = behavioursChildren[0].getChildren("exhibitsBehaviour");
            behaviour = new String[behaviourChildren.length];
            for ( int i = 0 ; i < behaviourChildren.length ; i++ ) {
                // An exhibitsBehaviour child without a "type" attribute leaves a null entry here.
                behaviour[i] = behaviourChildren[i].getAttribute("type");
            }
            return behaviour;
        }
        
        return behaviour;
    }
    
    /**
     * Same scheme as getContainerBehaviour, but read from the "parentContainer" child.
     */
    private static String[] getParentContainerBehaviour(IConfigurationElement m_element) {
        String[] parentBehaviour = new String[0];
        IConfigurationElement[] parentBehavioursChildren = m_element.getChildren("parentContainer");
        
        if (parentBehavioursChildren.length == 1) {        
            IConfigurationElement[] parentBehaviourChildren = parentBehavioursChildren[0].getChildren("exhibitsBehaviour");
            parentBehaviour = new String[parentBehaviourChildren.length];
            for ( int i = 0 ; i < parentBehaviourChildren.length ; i++ ) {
                parentBehaviour[i] = parentBehaviourChildren[i].getAttribute("type");
            }
            return parentBehaviour;
        }
        
        return parentBehaviour;
    }

    private static String getId(IConfigurationElement m_element) {
        return m_element.getAttribute("id");
    }
    
}
