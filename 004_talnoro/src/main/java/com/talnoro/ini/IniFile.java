/*
 * Holds an ini file's lines in three parts: application argument lines, JVM switches and -D system
 * properties. load takes the lines before the first "-vmargs" line as application arguments and
 * passes every later line to addJvmArgument, which sorts properties from switches. Writing
 * reverses this: application lines, then "-vmargs" if any JVM argument exists, then switches
 * followed by properties, each in insertion order. The three collections are mutable state shared
 * by load, the add and remove methods and the writers.
 */
package com.talnoro.ini;

import com.talnoro.lang.Predicate;
import com.talnoro.lang.Predicates;
import com.talnoro.utils.StringUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IniFile {

    /**
     * Tests one fixed switch string against each pattern, so filtering knownSwitches yields only
     * the patterns the new switch falls under.
     */
    private static final class SwitchMatcherPredicate implements Predicate<Pattern> {

        private final String switchString;

        private SwitchMatcherPredicate(final String switchString) {
            this.switchString = switchString;
        }

        @Override
        public boolean matches(Pattern t) {
            return t.matcher(this.switchString).matches();
        }

    }
    private static final String VMARGS_HEADING = "-vmargs";
    /**
     * The key cannot contain '=', so the split happens at the first '=': "-Dfoo=bar=baz" gives key
     * "foo" and value "bar=baz".
     */
    private static final Pattern vmPropertyPattern = Pattern.compile("-D([^=]+)=(.*)");
    private final List<String> applicationArgs = new ArrayList<String>();
    private final Set<String> switches = new LinkedHashSet<String>();
    private final Map<String, String> properties = new LinkedHashMap<String, String>();
    private final File file;

    /**
     * Switches that should appear only once: a new switch matching one of these patterns replaces
     * an older stored switch matching the same pattern. Each pattern ends in one arbitrary
     * character after the digits, so "-Xmx512m" matches but "-Xmx512mb" does not.
     */
    private static final Set<Pattern> knownSwitches;

    static {
        final Set<Pattern> temp = new HashSet<Pattern>();
        temp.add(Pattern.compile("-Xmx[0-9]+."));
        temp.add(Pattern.compile("-XX:MaxPermSize=[0-9]+."));
        knownSwitches = Collections.unmodifiableSet(temp);
    }

    /**
     * Loads only if the file exists, and an IOException from loading is logged as a warning rather
     * than thrown, leaving the collections as load left them.
     */
    public IniFile(final File iniFile) {
        this.file = iniFile;
        try {
            if (iniFile.exists()) {
                load();
            }
        } catch (final IOException ex) {
            Logger.getLogger(getClass().getName()).log(Level.WARNING, null, ex);
        }
    }

    public void addApplicationArgument(String line) {
        this.applicationArgs.add(line);
    }

    /**
     * A line of the form -Dkey=value becomes a property, so a later -D line for the same key
     * overwrites the value in place; any other line is kept as a switch.
     */
    public void addJvmArgument(final String arg) {
        final Matcher m = vmPropertyPattern.matcher(arg);
        if (m.matches()) {
            setJvmProperty(m.group(1), m.group(2));
        } else {
            addSwitch(arg);
        }
    }

    private void addSwitch(final String arg) {
        // For example, with "-Xmx256m" stored, adding "-Xmx1g" removes it and appends "-Xmx1g" at
        // the end of the ordered set; the loop stops after the first removal, so at most one older
        // switch goes per call.
        final Iterable<Pattern> toMatch = Predicates.filter(knownSwitches, new SwitchMatcherPredicate(arg));
        for (final Pattern p : toMatch) {
            if (removeMatchingSwitch(p)) {
                break;
            }
        }
        this.switches.add(arg);
    }

    private boolean removeMatchingSwitch(final Pattern p) {
        final Iterator<String> switchIterator = this.switches.iterator();
        while (switchIterator.hasNext()) {
            final String next = switchIterator.next();
            final Matcher matcher = p.matcher(next);
            if (matcher.matches()) {
                switchIterator.remove();
                return true;
            }
        }
        return false;
    }

    /**
     * A property line removes its key whatever value it carries, so "-Dk=x" also removes a stored
     * "-Dk=y"; any other line must equal a stored switch exactly.
     */
    public void removeJvmArgument(final String line) {
        final Matcher m = vmPropertyPattern.matcher(line);
        if (m.matches()) {
            setJvmProperty(m.group(1), null);
        } else {
            this.switches.remove(line);
        }
    }

    public List<String> getApplicationArgs() {
        return Collections.unmodifiableList(this.applicationArgs);
    }

    public Map<String, String> getProperties() {
        return Collections.unmodifiableMap(this.properties);
    }

    public Set<String> getSwitches() {
        return Collections.unmodifiableSet(this.switches);
    }

    /**
     * Builds a new list on each call, with switches first and properties rebuilt as -Dkey=value
     * after them, so saving groups them instead of keeping the file's original interleaving.
     */
    public List<String> getJvmArguments() {
        final List<String> lines = new ArrayList<String>();
        for (final String line : this.switches) {
            lines.add(line);
        }

        for (final Map.Entry<String, String> entry : properties.entrySet()) {
            lines.add(formatProperty(entry.getKey(), entry.getValue()));
        }

        return lines;
    }

    /**
     * Clears all three collections before reading, so a second call replaces the state instead of
     * appending to it, and a missing file yields an empty state.
     */
    public final void load() throws FileNotFoundException, IOException {
        applicationArgs.clear();
        switches.clear();
        properties.clear();

        final List<String> lines = new ArrayList<String>();
        if (file.exists()) {
            lines.addAll(StringUtils.getLines(file));
        }

        split(lines);
    }

    public void save() throws IOException {
        final FileWriter fw = new FileWriter(this.file);
        final BufferedWriter bw = new BufferedWriter(fw);
        // PrintWriter does not throw on write errors, so they are read through checkError after
        // closing and turned into an IOException.
        final PrintWriter pw = new PrintWriter(bw);
        try {
            write(pw);
        } finally {
            if (pw != null) {
                pw.close();
            }
        }
        if (pw.checkError()) {
            throw new IOException("Error writing " + this.file);
        }
    }

    public void setJvmProperty(final String key, final String value) {
        if (value != null) {
            properties.put(key, value);
        } else {
            properties.remove(key);
        }
    }

    @Override
    public String toString() {
        final StringWriter stringWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(stringWriter);
        try {
            write(pw);
        } finally {
            pw.close();
        }
        return stringWriter.toString();
    }

    public void write(final PrintWriter writer) {
        writeApplicationArgs(writer);
        writeVmArgs(writer);
    }

    public void writeApplicationArgs(final PrintWriter writer) {
        for (String line : this.applicationArgs) {
            writer.println(line);
        }
    }

    public void writeVmArgs(final PrintWriter writer) {
        final List<String> jvmArguments = getJvmArguments();
        // The heading is left out when there are no switches or properties, so a file of
        // application arguments alone is written back without a "-vmargs" line.
        if (!jvmArguments.isEmpty()) {
            writer.println(VMARGS_HEADING);
        }
        for (final String arg : jvmArguments) {
            writer.println(arg);
        }
    }

    private String formatProperty(final String key, final String value) {
        return String.format("-D%s=%s", key, value);
    }

    private void split(final List<String> lines) {
        // Only the first "-vmargs" counts, and a repeated one after it goes through addJvmArgument
        // and is kept as a switch. Example: ["a", "-vmargs", "-Xmx1g"] gives application argument
        // "a" and switch "-Xmx1g".
        final int index = lines.indexOf(VMARGS_HEADING);

        /* If '-vmargs' is not found, all lines are treated as application
         * arguments.
         */
        if (index != -1) {
            if (index > 0) {
                this.applicationArgs.addAll(lines.subList(0, index));
            }

            for (final String line : lines.subList(index + 1, lines.size())) {
                addJvmArgument(line);
            }
        } else {
            this.applicationArgs.addAll(lines);
        }
    }

}
