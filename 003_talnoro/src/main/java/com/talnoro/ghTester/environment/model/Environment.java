package com.talnoro.ghTester.environment.model;

import com.talnoro.config.Config;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Representation of an Environment.
 * <br>
 * <br>
 * An Environment can be:
 * <ul>
 * 	<li>
 * 		an actual Project Environment 
 * 		i.e. Combination/subset of Default Environment Properties plus Bindings to Resources
 * </li>
 * 	<li>
 * 		the default Base Environment Properties 
 * 		(i.e. represented by Project User Properties)
 * </li>
 * </ul>
 */
public interface Environment {
	/**
	 * These strings are element and attribute names in saved configs. Changing one stops existing
	 * files from loading that data.
	 */
	public static final String ENVIRONMENT_VARS 		= "variables";	
	public static final String ENVIRONMENT_VARIABLE 		= "environmentVariable";	
	
	public static final String EV_NAME 					= "key";
	public static final String EV_VALUE 				= "value";
	public static final String EV_DESCRIPTION 			= "evdescription";
	
	/**
	 * The bindings element is written only when at least one binding exists.
	 */
	public static final String ENVIRONMENT_BINDINGS 		= "evbindings";
	public static final String ENVIRONMENT_BINDING		= "evbinding";
	public static final String EV_LOGICAL_APPITEM_ID 		= "evLogicalItemId";
	public static final String EV_PHYSICAL_APPITEM_ID 	= "evPhysicalItemId";
	
	public static final String IS_OVERRIDING_SECRETS_NAMESPACE 		= "isOverridingSecretsNamespace";
	public static final String OVERRIDING_SECRETS_NAMESPACE 		= "overridingSecretsNamespace";
	

	/**
	 * Interface fields are implicitly static and final: one map is shared by every environment,
	 * and only its contents can change.
	 */
	public static HashMap<String,EnvironmentProperty> renameList = new HashMap<String, EnvironmentProperty>();

	/**
	 * Fetch the identifier for this environment (for legacy/persistence purposes)
	 * @return
	 */
	public String getId();

	/**
	 * Environment listeners can be added to be notified whenever a Variable has
	 * been added removed or modified
	 * Events are fired by the environment when the changes occur.
	 *
	 * @param listener
	 */
	public void addEnvironmentListener(final EnvironmentListener listener);

	public void removeEnvironmentListener(final EnvironmentListener listener);
	
	/**
	 * Iterable here; DefaultPropertiesEnvironment returns a List copy.
	 */
	public Iterable<EnvironmentProperty> getEnvironmentProperties();

	public void setProperty(final String name, final String value, final String description);
	
	public void removeProperty(final String varName);
	
	public boolean containsProperty(final String varName);
	
	public String getProperty(final String varName);
	
	public String getDescription(final String varName);
		
	public int size();	
	
	public Collection<String> getPropertyNames();
	
	public String getName();
	
	public void setName(final String envName);

	
	/**
	 * Passes all properties and bindings info back to the Config parameter
	 * 
	 * @param config
	 */
	public void saveState(final Config config);	
	
	/**
	 * Counterpart of saveState: reads back what saveState wrote.
	 */
	public void restoreState(final Config config);
	
	/*
	 * These Binding methods are used for Project Environments only.
	 */
	public void addBinding(final String logicalItem, final String physicalItem);
	
	public String getBinding(final String logicalItem);
	
	
	public void removeBinding(final String logicalItem);
	
	public Map<String, String> getBindings();	

	/*
	 * These Rename methods are used for Project Environments only.
	 */
	public HashMap<String,EnvironmentProperty> getRenameList();
	public void addToRenameList(String oldVarName, EnvironmentProperty newProp);
	
	/**
	 * <p>
	 * Whether the secrets namespace should be overridden by user.
	 * If set to true, the secrets under specific secrets namespace, which is override by user,
	 * 		will be retrieved when replacing #{secret:...} tags when executing the Test Suites.
	 * </p>
	 * 
	 * @return True if the secrets namespace is overridden by user.
	 */
	public boolean isOverridingSecretsNamespace();
	/**
	 * Set whether the secrets namespace should be overridden by user.
	 * 
	 * @param isOverridingSecretsNamespace True if the secrets namespace should be overridden by user.
	 */
	public void setIsOverridingSecretsNamespace(final boolean isOverridingSecretsNamespace);
	/**
	 * <p>
	 * The secrets namespace which will be overridden to replace the #{secret:...} tags
	 * 		if {@link #isOverridingSecretsNamespace} is set to true.
	 * </p>
	 * @return the secrets namespace which will be overridden to replace the #{secret:...} tags.
	 */
	public String getOverridingSecretsNamespace();
	/**
	 * Set the secrets namespace which will be overridden to replace the #{secret:...} tags
	 * 		if {@link #isOverridingSecretsNamespace} is set to true.
	 * 
	 * @param overridingSecretsNamespace the secrets namespace which will be overridden to replace the #{secret:...} tags.
	 */
	public void setOverridingSecretsNamespace(final String overridingSecretsNamespace);
	
	/**
	 * <p>
	 * Get the actual secrets namespace that is being used: either this environment's readable name or overridden secrets namespace.
	 * <p>
	 * 
	 * @return the secrets namespace actually being used: either this environment's readable name or overridden secrets namespace.
	 */
	default public String getSecretsNamespace() {
		// When the flag is set, the override is returned even if it is null or empty. Example:
		// with the flag off, an environment named "QA" uses its readable name from
		// EnvironmentUtils.
		String secretsNamespace;
		if (isOverridingSecretsNamespace()) {
			secretsNamespace = getOverridingSecretsNamespace();
			
		} else {
			
			secretsNamespace = EnvironmentUtils.getReadableName(this);
		}
		return secretsNamespace;
	}
	
}
