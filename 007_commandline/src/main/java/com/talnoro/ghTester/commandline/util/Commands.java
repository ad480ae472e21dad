/*
 * Reads command definitions from the extension point com.talnoro.ghTester.commandLine.command. It
 * finds a command element by its id attribute, reads its text attributes, creates its class as a
 * Command, and walks its declared options and arguments. Lookups without an explicit array query
 * the extension registry again on every call. The walk methods pass each nested element to a
 * caller-supplied Processor through IConfigurationElements.apply.
 */
package com.talnoro.ghTester.commandline.util;

import com.talnoro.ghTester.commandline.api.Command;
import com.talnoro.ghTester.commandline.util.IConfigurationElements.Digger;
import com.talnoro.ghTester.commandline.util.IConfigurationElements.Predicate;
import com.talnoro.ghTester.commandline.util.IConfigurationElements.Processor;
import com.talnoro.licence.Product;

import org.apache.commons.lang.StringUtils;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;

public class Commands {

    /**
     * Returns the first element whose id attribute equals id, or null if none does; getId(entry)
     * is the receiver of equals, so each element checked before a match needs an id attribute or a
     * NullPointerException is thrown.
     */
    public static IConfigurationElement getIConfigurationElementById( IConfigurationElement[] configs, final String  id) {
        Predicate predicate = new Predicate() {
            @Override
            public boolean matches(IConfigurationElement entry) {
                return getId( entry).equals( id);
            }
        };
        return IConfigurationElements.find( predicate, configs);
    }

    public static IConfigurationElement getIConfigurationElementById( String  id) {
        return getIConfigurationElementById( getIConfigurationElements(), id);
    }

    public static IConfigurationElement[] getIConfigurationElements() {
        return Platform.getExtensionRegistry().
                        getConfigurationElementsFor( "com.talnoro.ghTester.commandLine.command");
    }

    public static String getId(IConfigurationElement e) {
        return e.getAttribute( "id");
    }
    public static String getName(IConfigurationElement e) {
        return e.getAttribute( "name");
    }

    /**
     * Prefers the overview attribute for the product reported by Product.getProduct(); when that
     * attribute is missing or blank (null, empty or only whitespace) it falls back to the plain
     * overview attribute.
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
    public static String getDetail( IConfigurationElement e) {
        return e.getAttribute( "detail");
    }
    /**
     * Only the exact lowercase string true counts; TRUE, a missing attribute or any other value
     * gives false, unlike Options.isFlag, which ignores case.
     */
    public static boolean isOptional( IConfigurationElement e) {
        return "true".equals( e.getAttribute( "optional"));
    }

    public static String getRef( IConfigurationElement e) {
        return e.getAttribute( "ref");
    }

    /**
     * Creates a new instance of the class named by the class attribute on each call; a class that
     * is not a Command fails with ClassCastException.
     */
    public static Command getInstance( IConfigurationElement e) throws CoreException {
        return (Command) e.createExecutableExtension( "class");
    }

    /**
     * Visits elements nested as forConfig/options/option: with two options children holding two
     * option elements each, op runs four times in document order, and with no options child it
     * never runs.
     */
    public static void withReferencedOptions( IConfigurationElement forConfig, Processor op) {
        Digger getOptions = new Digger() {

            @Override
            public IConfigurationElement[] get(IConfigurationElement entry) {
                return entry.getChildren( "option");
            }

        };
        IConfigurationElements.apply( op,  forConfig.getChildren( "options"), getOptions);
    }

    /**
     * Same walk as withReferencedOptions, but over forConfig/args/arg elements.
     */
    public static void withArguments( IConfigurationElement forConfig, Processor op) {
        Digger getArgs = new Digger() {

            @Override
            public IConfigurationElement[] get(IConfigurationElement entry) {
                return entry.getChildren( "arg");
            }

        };
        IConfigurationElements.apply( op,  forConfig.getChildren( "args"), getArgs);
    }
}
