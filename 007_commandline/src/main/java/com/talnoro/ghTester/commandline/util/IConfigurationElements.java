/*
 * Generic helpers over extension-registry configuration elements: a chain of Digger steps walks
 * down nested children, a Predicate picks the first match from an array, and instances or
 * identifier-keyed maps are built from registry entries. Commands and Options supply the concrete
 * Diggers and Predicates.
 */
package com.talnoro.ghTester.commandline.util;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class IConfigurationElements {
    
    public interface Digger {
        IConfigurationElement[] get( IConfigurationElement entry);
        
    }
    public interface Predicate {
        
        boolean matches( IConfigurationElement entry);
    }
    
    public static interface Processor {
    	void apply( IConfigurationElement entry);
    }
    
    public static void apply( Processor op, IConfigurationElement e, Digger... sequence) {
        apply( op,  e, sequence, 0);
    }

    /**
     * Depth-first recursion where index counts the Digger steps already taken and op runs only
     * once all are used: with d1(A)=[B,C] and d2(B)=[x,y], op sees x, y, then C's children; with
     * no diggers op runs on start itself.
     */
    private static void apply( Processor op, IConfigurationElement start, Digger[] sequence, int index) {
        if( sequence.length == index) {
            op.apply( start);
            return;
        }
        for( IConfigurationElement entry: sequence[ index].get( start)){
            apply( op, entry, sequence, index+1);
        }
    }
   
    public static void apply( Processor op, IConfigurationElement[] configs, Digger... sequence) {
        for( IConfigurationElement next: configs) {
            apply( op, next, sequence);
        }
    }

    /**
     * Returns the first match in array order, or null when none matches or configs is empty.
     */
    public static IConfigurationElement find( Predicate p,  IConfigurationElement[] configs) {
        for( IConfigurationElement entry:  configs){
            if( p.matches( entry)) {
                return entry;
            }
        }
        return null;
    }
    
    /**
     * Wraps CoreException in a RuntimeException naming the configured class; a created object of
     * the wrong type fails in type.cast with ClassCastException.
     */
    public static <T> T getImplementation( Class<T> type,  IConfigurationElement element, String attribute) {
        T instance;
        try {
            instance = type.cast( element.createExecutableExtension( attribute));
        } catch (CoreException e) {
             throw new RuntimeException( "Plug-in configuration is incorrect, resulting in failure to load class " + element.getAttribute( attribute), e);
        }
        return instance;
    }
    
    /**
     * Keys each element by its declaring extension's simple identifier; when two elements share a
     * key, the one seen later replaces the earlier.
     */
    public static Map<String, IConfigurationElement> getIConfigurationElementSimpleIdentifierMap( String elementId) {
      
      Map<String, IConfigurationElement> commands = new HashMap<String, IConfigurationElement>();
      for( IConfigurationElement element:        
      Platform.getExtensionRegistry().getConfigurationElementsFor( elementId)) {
        commands.put( element.getDeclaringExtension().getSimpleIdentifier(), element);      
      }      
      return commands;
    }
}
