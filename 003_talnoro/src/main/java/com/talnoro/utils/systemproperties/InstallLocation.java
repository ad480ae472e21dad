package com.talnoro.utils.systemproperties;

import java.io.File;
import java.net.URISyntaxException;
import java.net.URL;

/**
 * The folders of the installed product. The launcher folder is the Equinox install area
 * ("osgi.install.area"), or the working folder when the product does not run in Equinox; the
 * others lie below it.
 */
public final class InstallLocation {

	/** The folder of the detailed report stylesheets, under the config folder. */
	public static final String DETAILED_REPORTS = "reports";
	/** The folder of the pluggable action stylesheets, under the config folder. */
	public static final String ACTIONS = "actions";

	private InstallLocation() {
	}

	/** The folder the product was started from. */
	public static File getLauncherDirectory() {
		final String area = System.getProperty("osgi.install.area");
		if (area != null) {
			try {
				return new File(new URL(area.replace(" ", "%20")).toURI());
			} catch (final URISyntaxException | java.net.MalformedURLException | IllegalArgumentException e) {
				return new File(area.startsWith("file:") ? area.substring(5) : area);
			}
		}
		return new File(System.getProperty("user.dir"));
	}

	/** The product's configuration files: home screen content, reports, chart styles, templates. */
	public static File getConfigDirectory() {
		return new File(getLauncherDirectory(), "config");
	}

	/**
	 * The folder that the report templates are chosen from (ReportUtils skips its Utils and actions folders): the
	 * config folder, with the product's reports in reports/ and more in reportTemplates/.
	 */
	public static File getReportTemplatesDirectory() {
		return getConfigDirectory();
	}

	public static File getChartTemplatesDirectory() {
		return new File(getConfigDirectory(), "chartTemplates");
	}

	public static File getDockerTempatesDirectory() {
		return new File(getConfigDirectory(), "dockerTemplates");
	}

	/** Where schemas fetched from outside the project are cached. */
	public static File getExternalSchemaCache() {
		return new File(getConfigDirectory(), "externalSchemaCache");
	}

	public static File getToolsDirectory() {
		return new File(getLauncherDirectory(), "tools");
	}

	/** The command-line launcher that runs tests ("RunTests", "RunTests.exe" on Windows). */
	public static File getRunTestsLauncherExecutable() {
		final boolean windows = System.getProperty("os.name", "").toLowerCase().startsWith("windows");
		return new File(getLauncherDirectory(), windows ? "RunTests.exe" : "RunTests");
	}
}
