/*
 * Reads option definitions from the extension point com.talnoro.ghTester.commandLine.option. It
 * finds an option by id or short attribute, reads its flag, overview and flavour attributes, and
 * stores a value in a map under the option's id. When the option names a class, set first passes
 * the value through that class as an IAdaptableFactory, so later getAdapter calls go to the
 * factory's result and throw instead of returning null.
 */
package com.talnoro.ghTester.commandline.util;

import com.talnoro.ghTester.commandline.api.IAdaptableFactory;
import com.talnoro.ghTester.commandline.util.IConfigurationElements.Predicate;
import com.talnoro.licence.Product;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class Options {

    /**
     * Calls id.equals(getId(entry)), so an element without an id attribute just fails to match,
     * while a null id throws NullPointerException.
     */
    public static IConfigurationElement getIConfigurationElementById( IConfigurationElement[] configs, final String  id) {
        Predicate predicate = new Predicate() {
            @Override
            public boolean matches(IConfigurationElement entry) {
                return id.equals( getId( entry));
            }
        };
        return IConfigurationElements.find( predicate, configs);
    }

    public static IConfigurationElement getIConfigurationElementById( String  id) {
        return getIConfigurationElementById( getIConfigurationElements(), id);
    }

    /**
     * For references that must resolve: unlike the ById lookup it never returns null, throwing
     * IllegalStateException when no option has this id.
     */
    public static IConfigurationElement getIConfigurationElementByRef( IConfigurationElement[] configs, final String  id) {
        IConfigurationElement option = getIConfigurationElementById( configs, id);
        if( option == null) {
            throw new IllegalStateException( "there is a missing internal option configuration for: " + id);
        }
        return option;
    }

    public static IConfigurationElement getIConfigurationElementByRef( String  id) {
        return getIConfigurationElementByRef( getIConfigurationElements(), id);
    }

    /**
     * Matches on the short attribute instead of id; returns null when no option has that value.
     */
    public static IConfigurationElement getIConfigurationElementByShort( IConfigurationElement[] configs, final String  id) {
        Predicate predicate = new Predicate() {
            @Override
            public boolean matches( IConfigurationElement entry) {
                return id.equals( getShort( entry));
            }
        };
        return IConfigurationElements.find( predicate, configs);
    }

    public static IConfigurationElement getIConfigurationElementByShort( String  id) {
        return getIConfigurationElementByShort( getIConfigurationElements(), id);
    }

    public static IConfigurationElement[] getIConfigurationElements() {
        return Platform.getExtensionRegistry().
                        getConfigurationElementsFor( "com.talnoro.ghTester.commandLine.option");
    }

    public static String getId(IConfigurationElement e) {
        return e.getAttribute( "id");
    }

    private static String getFlag( IConfigurationElement e) {
        return e.getAttribute( "flag");
    }

    /**
     * Same product-specific overview with plain fallback as Commands.getOverview.
     */
    public static String getOverview( IConfigurationElement e) {
        String detail = null;
        if( Product.getProduct().isHCL()){
            detail = e.getAttribute( "overview_hcl");
        }
        else{
            detail = e.getAttribute( "overview_ibm");
        }
        return StringUtils.isBlank( detail) ? e.getAttribute( "overview") : detail;
    }
    public static String getShort( IConfigurationElement e) {
        return e.getAttribute( "short");
    }
    /**
     * Case-insensitive, so a flag attribute of true or TRUE makes the option a flag; a missing
     * attribute or any other value does not.
     */
    public static boolean isFlag( IConfigurationElement e) {
        return "true".equalsIgnoreCase( getFlag( e));
    }

    /**
     * An option with a missing or blank flavour attribute passes; otherwise this is a
     * case-sensitive substring test, so a flavour value listing both markers passes this check and
     * its sibling.
     */
    public static boolean isIBMSupported(IConfigurationElement e ){
      String attribute = e.getAttribute( "flavour");
      return StringUtils.isBlank( attribute) ? true : attribute.contains( "ibm");
    }

    public static boolean isHCLSupported(IConfigurationElement e ){
      String attribute = e.getAttribute( "flavour");
      return StringUtils.isBlank( attribute) ? true : attribute.contains( "hcl");
    }

    /**
     * Stores under the option's id attribute, so a second set for the same option replaces the
     * first value.
     */
    public static void set( Map<String, ? super IAdaptable> map, final IConfigurationElement e, IAdaptable o){
        map.put( getId(e), wrap( e, o));
    }
    /**
     * Without a class attribute o is returned unchanged. With one, the factory's result is wrapped
     * so that a null adapter becomes a RuntimeException naming the option and the factory class.
     * If creating the factory throws CoreException, it is logged at SEVERE and o is returned
     * unwrapped; a class that is not an IAdaptableFactory throws ClassCastException out of this
     * method.
     */
    private static IAdaptable wrap( final IConfigurationElement e, IAdaptable o) {
        if( e.getAttribute( "class") != null)
        {
            try {

                final IAdaptable impl = (( IAdaptableFactory) e.createExecutableExtension( "class")).newInstance( o);
                return new IAdaptable() {

                    @Override
                    public Object getAdapter( Class adapter) {
                        Object op = impl.getAdapter( adapter);
                        if( op == null) {
                            throw new RuntimeException( "The option " + Options.getId( e) + " does not support conversion to " + adapter.getName() + ". If required, it should be implemented in " + impl.getClass().getName());
                        }
                        return op;
                    }
                };
            } catch (CoreException cause) {
                Logger.getLogger( Options.class.getName()).log( Level.SEVERE, null, cause);
            }
        }
        return o;
    }

}
