package com.talnoro.ghTester.jdbc;

import com.talnoro.ghTester.project.core.Project;

import java.awt.Component;

/**
 * A data source managed by an application server, as seen by the stubbing support: its names, its
 * Status, and the steps to switch stubbing on and off.
 */
public interface DataSource {

	/**
	 * The status of a data source determines the capabilities of that data source.
	 */
	public enum Status {
		
		/**
		 * A {@link #GHDataSource} data source is one that is configured to use the GH JDBC driver but we are unable to tell
		 * if it is a real or stub connection.
		 */
		GHDataSource("GH Data Source", "A data source that is configured with the GH JDBC Driver"),
		
		/**
		 * A {@link #RealDataSource} data source is one that is configured to use the GH JDBC driver and we have determined
		 * that it is a real connection. Such data sources <b>make it possible</b> to configure database stubbing.
		 */
		RealDataSource("GH Live Database", "A connection to the live database, for use with the GH JDBC Driver"),
		
		/**
		 * A {@link #StubDataSource} data source is one that is configured to use the GH JDBC driver and we have determined
		 * that it is a stub connection. Such data sources provide the ability to remove the stub connection and rebind to 
		 * the real connection.
		 */
		StubDataSource("GH Simulation Database", "A connection to the simulation database, for use with the GH JDBC Driver"),
		
		/**
		 * A {@link #UserDataSource} data source is one that is not configured to use the GH JDBC Driver.
		 */
		UserDataSource("", "A data source that is not configured to use the GH JDBC Driver");
		
		
		/**
		 * The description is the display text returned by toString(). UserDataSource has an empty
		 * description, so it shows as blank wherever statuses are listed through toString().
		 */
		private final String description;
		private final String toolTip;
		
		private Status(String description, String toolTip) {
			this.description = description;
			this.toolTip = toolTip;
		}
		
		@Override
		public String toString() {
			return description;
		}
		
		public String getToolTip () {
			return toolTip;
		}
	}
	/**
	 * Property keys naming the simulation and live database URLs and their JNDI names.
	 */
	public static final String SIMULATION_DATABASE_URL = "simulationDatabaseURL";
	public static final String LIVE_DATABASE_URL = "liveDatabaseURL";
	
	public static final String SIMULATION_JNDI_NAME = "simulationJNDIName";
	public static final String LIVE_JNDI_NAME = "liveJNDIName";
	
	/**
	 * Holds the configuration gathered from the user. Calling enableDatabaseStubbing applies it to
	 * the data source.
	 */
	public interface Enabler {
		/**
		 * Enables the database stubbing capability in the JDBC driver.
		 * @throws Exception
		 */
		public void enableDatabaseStubbing() throws Exception;
	}
	
	/**
	 * Returns the user-visible name of this data source. This is separate from the JNDI name, and
	 * is typically used by data source configuration dialogs as an alternative means of identifying
	 * a particular data source.
	 * @return
	 *		The data source name.
	 */
	public abstract String getName ();
	
	/**
	 * Returns the JNDI name used to bind to this data source. The JNDI name is not necessarily unique
	 * and the user visible name is more user-friendly.
	 * @return
	 *		The JNDI name.
	 */
	public abstract String getJNDIName ();
	
	/**
	 * Returns the current {@link Status status} of this data source.
	 * @see Status
	 *		{@link Status}
	 */
	public abstract Status getStatus ();
	
	/**
	 * Determines if the current data source is capable of being properly configured to support database
	 * stubbing.
	 * @return
	 *		<code>true</code> if this data source <b>can</b> be configured for database stubbing,
	 *		<code>false</code> if it cannot.
	 */
	public abstract boolean canEnableStubbing ();
	
	/**
	 * Causes the user to be prompted for all of the required data to set up database stubbing.
	 * @param parent
	 *			The GUI parent of any dialogs displayed. If this refers to a legitimate GUI 
	 *			component, then the dialog created will be locked to this parent component. If
	 *			<code>null</code> is passed in, the data source is free to use any of its defaults
	 *			or find its own means of locating a GUI parent.
	 * @param project
	 *			The project to be configured.
	 * @param helper
	 * 			The helper configured to provide access to the underlying user data source component
	 * 			provider.
	 * @return
	 *			An instance of a {@link Enabler} that can be used to configure database stubbing 
	 *			on the target data source, or <code>null</code> if the user cancelled the process.
	 */
	public abstract DataSource.Enabler gatherDatabaseStubConfiguration (Component parent, Project project, Object helper);
	
	/**
	 * Determines if the database stubbing component can propertly restore the data source to a pre-
	 * stubbing state.
	 * @return
	 *		<code>true</code> if this data source can be returned to a pre-stubbing state, 
	 * 		<code>false</code> if it cannot 
	 */
	public abstract boolean canDisableStubbing ();
	
	/**
	 * Restores the data source to its pre-stubbing state. This operation should only be invoked
	 * if a prior call to {@link #canDisableStubbing()} returns <code>true</code>.
	 * @param helper
	 * 			The helper configured to provide access to the underlying user data source component
	 * 			provider.
	 * @throws Exception
	 */
	public abstract void disableDatabaseStubbing (Object helper) throws Exception;
}
