package com.talnoro.utils.registry;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * A key of the Windows registry, read and written through the system's "reg" command. On other
 * systems no key exists.
 */
public class RegistryKey {

	private final RootKey m_root;
	private final String m_path;

	public RegistryKey(final RootKey root, final String path) {
		m_root = root;
		m_path = path;
	}

	private String fullName() {
		return m_root.getShortName() + "\\" + m_path;
	}

	public boolean exists() {
		return isWindows() && run("query", fullName()) != null;
	}

	public boolean hasValue(final String name) {
		return getValue(name) != null;
	}

	/** The named value ("" for the default value), or null when the key or value is missing. */
	public RegistryValue getValue(final String name) {
		if (!isWindows()) {
			return null;
		}
		final String out = name.isEmpty() ? run("query", fullName(), "/ve") : run("query", fullName(), "/v", name);
		if (out == null) {
			return null;
		}
		for (final String line : out.split("\r?\n")) {
			final String[] parts = line.trim().split("\\s{2,}|\\t", 3);
			if (parts.length >= 2 && parts[1].startsWith("REG_")) {
				final String data = parts.length == 3 ? parts[2] : "";
				if ("REG_DWORD".equals(parts[1])) {
					return new RegistryValue(name, Integer.valueOf(Long.decode(data).intValue()));
				}
				return new RegistryValue(name, data);
			}
		}
		return null;
	}

	/**
	 * Writes the value: an Integer as REG_DWORD, anything else as REG_SZ text.
	 *
	 * @throws IOException when it cannot be written
	 */
	public void setValue(final RegistryValue value) throws IOException {
		if (!isWindows()) {
			throw new IOException("No registry on this system");
		}
		final boolean dword = value.getData() instanceof Integer;
		final List<String> args = new ArrayList<String>(Arrays.asList("add", fullName()));
		if (value.getName().isEmpty()) {
			args.add("/ve");
		} else {
			args.addAll(Arrays.asList("/v", value.getName()));
		}
		args.addAll(Arrays.asList("/t", dword ? "REG_DWORD" : "REG_SZ", "/d", String.valueOf(value.getData()), "/f"));
		if (run(args.toArray(new String[0])) == null) {
			throw new IOException("Could not write " + fullName() + "\\" + value.getName());
		}
	}

	private static boolean isWindows() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("windows");
	}

	/** The command's output, or null when it fails. */
	private static String run(final String... args) {
		final List<String> cmd = new ArrayList<String>();
		cmd.add("reg");
		cmd.addAll(Arrays.asList(args));
		try {
			final Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (InputStream in = p.getInputStream()) {
				final byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			}
			return p.waitFor() == 0 ? out.toString() : null;
		} catch (final IOException e) {
			return null;
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}
}
