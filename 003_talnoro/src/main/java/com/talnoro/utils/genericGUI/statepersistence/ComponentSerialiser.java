package com.talnoro.utils.genericGUI.statepersistence;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.talnoro.utils.GeneralUtils;

/**
 * Keeps the user's view state of screens (sizes, splits, columns, tabs) between sessions, as text
 * properties in a file of the user's profile directory. The file is read on first use and written
 * by {@link #writeToFile()}.
 */
public class ComponentSerialiser {

	private static final Logger LOGGER = Logger.getLogger(ComponentSerialiser.class.getName());
	static final String FILE_NAME = ".componentState";
	private static final String KEY_SEPARATOR = ".";

	private static ComponentSerialiser s_instance;

	private final File m_file;
	private final Properties m_properties = new Properties();

	public static synchronized ComponentSerialiser getInstance() {
		if (s_instance == null) {
			s_instance = new ComponentSerialiser(new File(GeneralUtils.getProfilePath(), FILE_NAME));
		}
		return s_instance;
	}

	ComponentSerialiser(File file) {
		m_file = file;
		if (file.isFile()) {
			try (InputStream in = new FileInputStream(file)) {
				m_properties.load(in);
			} catch (IOException e) {
				LOGGER.log(Level.WARNING, "Cannot read the view state from " + file, e);
			}
		}
	}

	/**
	 * @return the parts joined by dots, such as "ScenarioEditorPane.id".
	 */
	public static String createPropertyKey(String... parts) {
		return String.join(KEY_SEPARATOR, parts);
	}

	public synchronized String getProperty(String key) {
		return m_properties.getProperty(key);
	}

	public synchronized void setProperty(String key, String value) {
		if (value == null) {
			m_properties.remove(key);
		} else {
			m_properties.setProperty(key, value);
		}
	}

	public synchronized void removeProperty(String key) {
		m_properties.remove(key);
	}

	/**
	 * Stores the view state of the component (or, when it keeps none itself, of the components
	 * inside it) under the properties' key.
	 */
	public void serialiseContent(ComponentProperties properties) {
		Component c = properties.getComponent();
		if (c instanceof SerialisableComponentGroup) {
			setProperty(properties.getKey(), ((SerialisableComponentGroup) c).serialiseInternalState(properties.isPerInstance()));
		} else if (c instanceof SerialisableComponent) {
			setProperty(properties.getKey(), ((SerialisableComponent) c).serialiseInternalState());
		} else if (c != null) {
			setProperty(properties.getKey(), X_persistence(c, properties.isPerInstance()).getSerialisedState());
		}
	}

	/**
	 * Gives back to the component the view state stored under the properties' key; with none
	 * stored, nothing changes.
	 */
	public void restoreContent(ComponentProperties properties) {
		String state = getProperty(properties.getKey());
		Component c = properties.getComponent();
		if (state == null || c == null) {
			return;
		}
		if (c instanceof SerialisableComponentGroup) {
			((SerialisableComponentGroup) c).restoreInternalState(state, properties.isPerInstance());
		} else if (c instanceof SerialisableComponent) {
			((SerialisableComponent) c).restoreInternalState(state);
		} else {
			X_persistence(c, properties.isPerInstance()).restoreState(state);
		}
	}

	/**
	 * Writes every property to the file.
	 */
	public synchronized void writeToFile() {
		File dir = m_file.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			LOGGER.warning("Cannot create " + dir);
			return;
		}
		try (OutputStream out = new FileOutputStream(m_file)) {
			m_properties.store(out, null);
		} catch (IOException e) {
			LOGGER.log(Level.WARNING, "Cannot write the view state to " + m_file, e);
		}
	}

	/**
	 * The serialisable components inside the container, outermost first, in the order Swing holds
	 * them; the search does not go inside one it finds.
	 */
	private static ComponentStatePersistence X_persistence(Component root, final boolean perInstance) {
		List<SerialisableComponent> found = new ArrayList<SerialisableComponent>();
		X_collect(root, perInstance, found);
		return new ComponentStatePersistence(found.toArray(new SerialisableComponent[found.size()]));
	}

	private static void X_collect(Component c, final boolean perInstance, List<SerialisableComponent> found) {
		if (c instanceof SerialisableComponent) {
			found.add((SerialisableComponent) c);
		} else if (c instanceof SerialisableComponentGroup) {
			final SerialisableComponentGroup group = (SerialisableComponentGroup) c;
			found.add(new SerialisableComponent() {
				public String serialiseInternalState() {
					return group.serialiseInternalState(perInstance);
				}

				public void restoreInternalState(String state) {
					group.restoreInternalState(state, perInstance);
				}
			});
		} else if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				X_collect(child, perInstance, found);
			}
		}
	}
}
