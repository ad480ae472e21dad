package com.talnoro.utils;

import com.talnoro.utils.registry.RegistryKey;
import com.talnoro.utils.registry.RegistryValue;
import com.talnoro.utils.registry.RootKey;

/**
 * The applications registered with Windows (HKEY_CLASSES_ROOT\Applications), by executable name
 * such as "excel.exe", with the command that opens a file in them.
 */
public final class WindowsApplicationList {

	private WindowsApplicationList() {
	}

	private static RegistryKey commandKey(final String application) {
		return new RegistryKey(RootKey.HKEY_CLASSES_ROOT, "Applications\\" + application + "\\shell\\open\\command");
	}

	public static boolean containsApplication(final String application) {
		return commandKey(application).exists();
	}

	/** The open command, with "%1" standing for the file; null when there is none. */
	public static String getCommand(final String application) {
		final RegistryValue value = commandKey(application).getValue("");
		return value == null ? null : value.getStringData();
	}
}
