package com.talnoro.utils;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;
import javax.swing.plaf.basic.BasicSplitPaneUI;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

import com.google.common.base.Predicate;
import com.talnoro.ghtester.rqm.execution.password.Password;
import com.talnoro.lang.Visitor;

/**
 * General helpers of the framework: collections, hex, passwords, resources, dialogs and the
 * user's profile folder.
 */
public final class GeneralUtils {

	private static final Logger LOG = Logger.getLogger(GeneralUtils.class.getName());

	/** Set by the command-line and engine applications: no dialogs are shown. */
	public static boolean COMMAND_LINE_FLAG = false;

	private static final String PROFILE_DIRECTORY = ".ghTester";
	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	private GeneralUtils() {
	}

	// ---- platform and resources

	/** The folder of the user's profile files, under the user's home folder. */
	/** The user's profile folder, made on first use. */
	public static File getProfilePath() {
		final File path = new File(System.getProperty("user.home"), PROFILE_DIRECTORY);
		path.mkdirs();
		return path;
	}

	public static boolean isWindowsPlatform() {
		return System.getProperty("os.name", "").toLowerCase(Locale.ENGLISH).startsWith("windows");
	}

	/** The integer value of a system property, or the default when it is unset or not a number. */
	public static int getSystemPropertyInt(final String name, final int defaultValue) {
		final String value = System.getProperty(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			return Integer.parseInt(value.trim());
		} catch (final NumberFormatException e) {
			return defaultValue;
		}
	}

	/** A resource of the product's class path, or null. */
	public static URL getResourceURL(final String path) {
		// A class loader takes resource names without the leading slash of a bundle entry path.
		return GeneralUtils.class.getClassLoader().getResource(path.startsWith("/") ? path.substring(1) : path);
	}

	/** A resource of the named plug-in when it runs in OSGi, else of the class path; or null. */
	public static URL getResourceURL(final String bundleId, final String path) {
		try {
			final Bundle bundle = Platform.getBundle(bundleId);
			if (bundle != null) {
				final URL url = bundle.getEntry(path);
				if (url != null) {
					return url;
				}
			}
		} catch (final RuntimeException | LinkageError e) {
			// not running in OSGi
		}
		return getResourceURL(path);
	}

	/** An image of the product's class path, such as "com/talnoro/ghTester/images/mail.png". */
	public static ImageIcon getIcon(final String path) {
		final URL url = getResourceURL(path);
		if (url == null) {
			LOG.log(Level.WARNING, "Icon not found: " + path);
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		}
		return new ImageIcon(url);
	}

	/** An image of the named plug-in, or of the class path outside OSGi. */
	public static ImageIcon getIcon(final String bundleId, final String path) {
		final URL url = getResourceURL(bundleId, path);
		if (url == null) {
			LOG.log(Level.WARNING, "Icon not found: " + bundleId + "/" + path);
			return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
		}
		return new ImageIcon(url);
	}

	// ---- exceptions and dialogs

	/**
	 * Returns the exception to throw: the unchecked exception or error itself, the cause of an
	 * InvocationTargetException or ExecutionException when that is unchecked, else a
	 * RuntimeException that wraps it.
	 */
	public static RuntimeException rethrow(final Throwable t) {
		Throwable e = t;
		if ((e instanceof java.lang.reflect.InvocationTargetException || e instanceof java.util.concurrent.ExecutionException) && e.getCause() != null) {
			e = e.getCause();
		}
		if (e instanceof RuntimeException) {
			return (RuntimeException) e;
		}
		if (e instanceof Error) {
			throw (Error) e;
		}
		return new RuntimeException(e);
	}

	/** Logs the failure. */
	public static void handleException(final String message, final Throwable e) {
		LOG.log(Level.SEVERE, message, e);
	}

	/** Logs the failure and, unless running from the command line, shows it to the user. */
	public static void handleException(final String message, final Throwable e, final Component parent) {
		handleException(message, e);
		if (!COMMAND_LINE_FLAG && !GraphicsEnvironment.isHeadless()) {
			final String detail = e == null || e.getMessage() == null ? message : message + "\n" + e.getMessage();
			JOptionPane.showMessageDialog(parent, detail, null, JOptionPane.ERROR_MESSAGE);
		}
	}

	public static void showError(final String message, final Component parent) {
		JOptionPane.showMessageDialog(parent, message, null, JOptionPane.ERROR_MESSAGE);
	}

	public static void showErrorWithTitle(final String message, final String title, final Component parent) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.ERROR_MESSAGE);
	}

	public static void showWarningWithTitle(final String message, final String title, final Component parent) {
		JOptionPane.showMessageDialog(parent, message, title, JOptionPane.WARNING_MESSAGE);
	}

	public static void showOkDialog(final Component parent, final String message) {
		JOptionPane.showMessageDialog(parent, message);
	}

	/** Asks a yes/no question; returns the JOptionPane option chosen. */
	public static int showConfirm(final String message, final String title, final Component parent) {
		return JOptionPane.showConfirmDialog(parent, message, title, JOptionPane.YES_NO_OPTION);
	}

	/**
	 * Places the divider; with {@code keepHidden} a divider at an edge stays collapsed there
	 * when the pane is resized.
	 */
	public static void setSplitPaneLocation(final JSplitPane splitPane, final boolean keepHidden, final int location) {
		splitPane.setDividerLocation(location);
		final Field field = keepHiddenField(splitPane);
		if (field != null) {
			try {
				field.setBoolean(splitPane.getUI(), keepHidden);
			} catch (final IllegalAccessException e) {
				// the look and feel's field is not reachable: the divider stays where it is put
			}
		}
	}

	/** Whether the divider is kept collapsed at an edge (the look and feel's private state). */
	public static boolean forceGetKeepHidden(final JSplitPane splitPane) {
		final Field field = keepHiddenField(splitPane);
		if (field != null) {
			try {
				return field.getBoolean(splitPane.getUI());
			} catch (final IllegalAccessException e) {
				// fall through
			}
		}
		final int location = splitPane.getDividerLocation();
		return location <= splitPane.getMinimumDividerLocation() || location >= splitPane.getMaximumDividerLocation();
	}

	private static Field keepHiddenField(final JSplitPane splitPane) {
		if (!(splitPane.getUI() instanceof BasicSplitPaneUI)) {
			return null;
		}
		try {
			final Field field = BasicSplitPaneUI.class.getDeclaredField("keepHidden");
			field.setAccessible(true);
			return field;
		} catch (final NoSuchFieldException | RuntimeException e) {
			return null;
		}
	}

	/** Closes quietly. */
	public static void close(final Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (final IOException e) {
				LOG.log(Level.FINE, "close failed", e);
			}
		}
	}

	// ---- passwords

	/** The plain text of a password, decrypting it when it is encrypted. */
	public static String getPlainTextPassword(final String password) {
		if (password == null || !Password.isEncrypted(password)) {
			return password;
		}
		return Password.safeDecrypt(password);
	}

	/** The encrypted form of a plain text password, with the default algorithm. */
	public static String getEncryptedPassword(final String password) {
		if (password == null) {
			return null;
		}
		return Password.encrypt(password);
	}

	// ---- hex

	/** Two upper-case hex digits a byte. */
	public static String toHex(final byte[] bytes) {
		final StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (final byte b : bytes) {
			sb.append(HEX[(b >> 4) & 0xF]).append(HEX[b & 0xF]);
		}
		return sb.toString();
	}

	/** The bytes of a hex string (either case); throws IllegalArgumentException on bad input. */
	public static byte[] fromHex(final String hex) {
		if (hex.length() % 2 != 0) {
			throw new IllegalArgumentException("Odd number of hex digits: " + hex);
		}
		final ByteArrayOutputStream out = new ByteArrayOutputStream(hex.length() / 2);
		for (int i = 0; i < hex.length(); i += 2) {
			final int hi = Character.digit(hex.charAt(i), 16);
			final int lo = Character.digit(hex.charAt(i + 1), 16);
			if (hi < 0 || lo < 0) {
				throw new IllegalArgumentException("Not a hex string: " + hex);
			}
			out.write((hi << 4) | lo);
		}
		return out.toByteArray();
	}

	public static String convertBytesToHexString(final byte[] bytes) {
		return toHex(bytes);
	}

	public static byte[] convertHexStringToBytes(final String hex) {
		return fromHex(hex);
	}

	// ---- strings

	/** The items of a ";"-separated list, trimmed, blanks left out; null gives none. */
	public static String[] splitOnSemiColon(final String text) {
		return splitString(text, ";").toArray(new String[0]);
	}

	/** The items of a list separated by {@code separator}, trimmed, blanks left out. */
	public static List<String> splitString(final String text, final String separator) {
		final List<String> ret = new ArrayList<String>();
		if (text != null) {
			int start = 0;
			for (int i; (i = text.indexOf(separator, start)) >= 0; start = i + separator.length()) {
				addNonBlank(ret, text.substring(start, i));
			}
			addNonBlank(ret, text.substring(start));
		}
		return ret;
	}

	private static void addNonBlank(final List<String> list, final String item) {
		if (!item.trim().isEmpty()) {
			list.add(item.trim());
		}
	}

	/** The items of a list made by {@link #concatStringCollection(Collection)}. */
	public static Collection<String> splitStringCollection(final String text) {
		return splitString(text, ",");
	}

	/** The strings separated by ","; null for null or no strings. */
	public static String concatStringCollection(final Collection<String> strings) {
		return concatStringCollection(strings, ",");
	}

	/** The strings separated by {@code separator}; null for null or no strings. */
	public static String concatStringCollection(final Collection<String> strings, final String separator) {
		if (strings == null || strings.isEmpty()) {
			return null;
		}
		return String.join(separator, strings);
	}

	/** The text before and after the last separator; with none, the whole text and null. */
	public static PairValue<String, String> splitAtLast(final String text, final String separator) {
		final int i = text.lastIndexOf(separator);
		if (i < 0) {
			return PairValue.of(text, null);
		}
		return PairValue.of(text.substring(0, i), text.substring(i + separator.length()));
	}

	/** {@code String.valueOf}, except that null stays null. */
	public static String stringOf(final Object o) {
		return o == null ? null : String.valueOf(o);
	}

	/**
	 * The seed when the predicate says it is free, else the seed followed by the first number,
	 * from 1, that makes a free name.
	 */
	public static String uniqueId(final String seed, final Predicate<String> exists) {
		if (!exists.apply(seed)) {
			return seed;
		}
		for (int i = 1;; i++) {
			final String candidate = seed + i;
			if (!exists.apply(candidate)) {
				return candidate;
			}
		}
	}

	/** A name not among {@code used}, as {@link #uniqueId(String, Predicate)}. */
	public static String uniqueId(final String seed, final Iterable<String> used) {
		final Set<String> taken = new LinkedHashSet<String>();
		for (final String s : used) {
			taken.add(s);
		}
		return uniqueId(seed, new Predicate<String>() {
			@Override
			public boolean apply(final String input) {
				return taken.contains(input);
			}
		});
	}

	/** The URI text with %-escapes decoded and back slashes turned into forward slashes. */
	public static String formatURIString(final String uri) {
		if (uri == null) {
			return null;
		}
		final String s = uri.replace('\\', '/');
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		final StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			final char c = s.charAt(i);
			if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0 && Character.digit(s.charAt(i + 2), 16) >= 0) {
				out.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				if (out.size() > 0) {
					sb.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
					out.reset();
				}
				sb.append(c);
			}
		}
		if (out.size() > 0) {
			sb.append(new String(out.toByteArray(), StandardCharsets.UTF_8));
		}
		return sb.toString();
	}

	/** A path with every character that a URI path may not hold %-escaped (UTF-8); '/' is kept. */
	public static String encodeURIString(final String path) {
		final StringBuilder sb = new StringBuilder();
		for (final byte b : path.getBytes(StandardCharsets.UTF_8)) {
			final char c = (char) (b & 0xFF);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "-._~/!$&'()*+,;=:@".indexOf(c) >= 0) {
				sb.append(c);
			} else {
				sb.append('%').append(HEX[(c >> 4) & 0xF]).append(HEX[c & 0xF]);
			}
		}
		return sb.toString();
	}

	/** Null-safe comparison: null sorts first. */
	public static <T extends Comparable<? super T>> int compareTo(final T a, final T b) {
		if (a == null) {
			return b == null ? 0 : -1;
		}
		return b == null ? 1 : a.compareTo(b);
	}

	/** The constant of that name, or the default when the name is null or names none. */
	public static <E extends Enum<E>> E getEnumForName(final Class<E> type, final String name, final E defaultValue) {
		if (name == null) {
			return defaultValue;
		}
		try {
			return Enum.valueOf(type, name);
		} catch (final IllegalArgumentException e) {
			return defaultValue;
		}
	}

	// ---- collections

	/** A read-only view; null gives an empty list. */
	public static <T> List<T> unmodifiable(final List<T> list) {
		return list == null ? Collections.<T>emptyList() : Collections.unmodifiableList(list);
	}

	/** A read-only view; null gives an empty set. */
	public static <T> Set<T> unmodifiable(final Set<T> set) {
		return set == null ? Collections.<T>emptySet() : Collections.unmodifiableSet(set);
	}

	/** A read-only view; null gives an empty collection. */
	public static <T> Collection<T> unmodifiable(final Collection<T> c) {
		return c == null ? Collections.<T>emptyList() : Collections.unmodifiableCollection(c);
	}

	/** A read-only view; null gives an empty map. */
	public static <K, V> Map<K, V> unmodifiable(final Map<K, V> map) {
		return map == null ? Collections.<K, V>emptyMap() : Collections.unmodifiableMap(map);
	}

	/** The items in a new ordered set. */
	@SafeVarargs
	public static <T> Set<T> asSet(final T... items) {
		final Set<T> ret = new LinkedHashSet<T>();
		Collections.addAll(ret, items);
		return ret;
	}

	public static <T> List<T> immutableListOf(final T item) {
		return Collections.singletonList(item);
	}

	/** The list from {@code from} to its end (a view); empty when {@code from} is past the end. */
	public static <T> List<T> subList(final List<T> list, final int from) {
		return from >= list.size() ? Collections.<T>emptyList() : list.subList(from, list.size());
	}

	/** A set that compares its elements by identity. */
	public static <T> Set<T> createIdentityHashSet() {
		return Collections.newSetFromMap(new IdentityHashMap<T, Boolean>());
	}

	public static <T> Set<T> createIdentityHashSet(final Collection<? extends T> items) {
		final Set<T> ret = createIdentityHashSet();
		ret.addAll(items);
		return ret;
	}

	/** A copy ordered by key. */
	public static <K extends Comparable<? super K>, V> LinkedHashMap<K, V> getSortedLinkedMap(final Map<K, V> map) {
		return new LinkedHashMap<K, V>(new TreeMap<K, V>(map));
	}

	/** For each value, the keys whose collections hold it. */
	public static <K, V> Map<V, Set<K>> reverseMap(final Map<K, ? extends Collection<V>> map) {
		final Map<V, Set<K>> ret = new LinkedHashMap<V, Set<K>>();
		for (final Map.Entry<K, ? extends Collection<V>> e : map.entrySet()) {
			for (final V v : e.getValue()) {
				Set<K> keys = ret.get(v);
				if (keys == null) {
					keys = new LinkedHashSet<K>();
					ret.put(v, keys);
				}
				keys.add(e.getKey());
			}
		}
		return ret;
	}

	/**
	 * The elements that every list holds, in the first list's order. The visitor, when given,
	 * visits each list first.
	 */
	public static <T> List<T> findSharedElements(final Visitor<List<T>> visitor, final List<List<T>> lists) {
		if (visitor != null) {
			for (final List<T> list : lists) {
				visitor.visit(list);
			}
		}
		final List<T> ret = new ArrayList<T>();
		if (lists.isEmpty()) {
			return ret;
		}
		outer: for (final T item : lists.get(0)) {
			for (final List<T> list : lists) {
				if (!list.contains(item)) {
					continue outer;
				}
			}
			if (!ret.contains(item)) {
				ret.add(item);
			}
		}
		return ret;
	}

	/** The lists that hold the element. */
	public static <T> List<List<T>> findListsContainingElement(final List<List<T>> lists, final T element) {
		final List<List<T>> ret = new ArrayList<List<T>>();
		for (final List<T> list : lists) {
			if (list.contains(element)) {
				ret.add(list);
			}
		}
		return ret;
	}

	/**
	 * Slices across the lists: the n-th slice holds the n-th element of each list, for as many
	 * slices as the shortest list has elements.
	 */
	public static <T> List<List<T>> sliceAll(final List<? extends List<T>> lists) {
		final List<List<T>> ret = new ArrayList<List<T>>();
		if (lists.isEmpty()) {
			return ret;
		}
		int n = Integer.MAX_VALUE;
		for (final List<T> list : lists) {
			n = Math.min(n, list.size());
		}
		for (int i = 0; i < n; i++) {
			final List<T> slice = new ArrayList<T>(lists.size());
			for (final List<T> list : lists) {
				slice.add(list.get(i));
			}
			ret.add(slice);
		}
		return ret;
	}

	/** Yields the items in order, then the last one for ever. */
	public static <T> Iterator<T> toInfinity(final T[] items) {
		return new Iterator<T>() {
			private int m_index;

			@Override
			public boolean hasNext() {
				return items.length > 0;
			}

			@Override
			public T next() {
				if (items.length == 0) {
					throw new NoSuchElementException();
				}
				return items[Math.min(m_index++, items.length - 1)];
			}
		};
	}
}
