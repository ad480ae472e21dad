/*
 * Stand-in for ILOG JViews' IlvProductUtil (commercial, not served by any registry). The real
 * library checks its own deployment licence here; this stand-in has no licence of its own to
 * check and only records what the program declares. The program's own licence check is not
 * touched by it.
 */
package ilog.views.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class IlvProductUtil {
	private static final Set<String> DECLARED = new CopyOnWriteArraySet<>();

	private IlvProductUtil() {
	}

	public static void DeploymentLicenseRequired(String product) {
		DECLARED.add("deployment:" + product);
	}

	public static void registerApplication(String application) {
		DECLARED.add("application:" + application);
	}
}
