/*
 * For each listed message class, a dynamic test loads the matching .properties resource and then
 * the class, and compares the two. Every public static String field must hold a text that is
 * neither null nor starts with "NLS missing message", and every key in the file must match such a
 * field. Each text with numbered placeholders is checked for gaps and then formatted with marker
 * arguments to see that every marker survives. A missing properties file fails the test, while a
 * missing .class resource skips it.
 */
package com.talnoro.ghTester.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

/**
 * Every message class of the program loads its GHMessages.properties: each field gets a text, the
 * file holds no key that the class lacks, and every text that takes arguments numbers them {0},
 * {1}... without a gap and keeps them all through MessageFormat (an unpaired quote would hide them).
 */
class GHMessagesTest {

    /**
     * Fully qualified names of the message classes. Each one becomes a dynamic test of that name,
     * and its properties file is found at the same path with dots turned into slashes.
     */
    private static final String[] MESSAGE_CLASSES = {
        "com.talnoro.ghTester.nls.GHMessages",
        "com.talnoro.common.nls.GHMessages",
        "com.talnoro.common.app.nls.GHMessages",
        "com.talnoro.ghv.jdbc.common.nls.GHMessages",
        "com.talnoro.ghTester.commandline.nls.GHMessages",
        "com.talnoro.a3.sap.nls.GHMessages",
        "com.talnoro.sap.nls.GHMessages",
        "com.talnoro.iprocess.nls.GHMessages",
        "com.talnoro.cm.oslc.nls.GHMessages",
        "com.talnoro.ghTester.bpm.nls.GHMessages",
        "com.talnoro.ghtester.rqm.qmintegration.nls.GHMessages",
    };

    /**
     * Matches a MessageFormat placeholder and captures its leading digits: "{0}" gives 0 and
     * "{1,number}" gives 1. A brace that is not followed by a digit is not matched.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\d+)[^}]*\\}");

    @TestFactory
    Stream<DynamicTest> everyMessageClassHasAllItsTexts() {
        return Stream.of(MESSAGE_CLASSES).map(name -> DynamicTest.dynamicTest(name, () -> checkClass(name)));
    }

    private static void checkClass(String name) throws Exception {
        // "com.talnoro.sap.nls.GHMessages" becomes "com/talnoro/sap/nls/GHMessages", the path used
        // for both the .properties and the .class resource.
        String path = name.replace('.', '/');
        Properties texts = new Properties();
        try (InputStream in = GHMessagesTest.class.getClassLoader().getResourceAsStream(path + ".properties")) {
            assertNotNull(in, "no properties file for " + name);
            texts.load(in);
        }
        // A message class that does not compile yet stays out of the build.
        Assumptions.assumeTrue(GHMessagesTest.class.getClassLoader().getResource(path + ".class") != null,
                name + " is not built");
        // Class.forName with only a name also initializes the class, so its static fields are read
        // after the class has filled them.
        Class<?> messages = Class.forName(name);
        Set<String> fields = new TreeSet<>();
        List<String> missing = new ArrayList<>();
        for (Field field : messages.getFields()) {
            // getFields returns public fields only, inherited ones included. Instance fields and
            // non-String fields are skipped, so only public static String fields count as message
            // keys.
            if (field.getType() != String.class || !Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            fields.add(field.getName());
            String value = (String) field.get(null);
            // A null value, or one that starts with "NLS missing message", marks a field for which
            // no text was found.
            if (value == null || value.startsWith("NLS missing message")) {
                missing.add(field.getName());
            }
        }
        assertTrue(missing.isEmpty(), name + " has no text for " + missing);
        // The keys left after every field name is removed are texts that the class has no field
        // for.
        Set<String> unused = new TreeSet<>(texts.stringPropertyNames());
        unused.removeAll(fields);
        assertTrue(unused.isEmpty(), name + " has texts for keys it does not hold: " + unused);
        for (String key : texts.stringPropertyNames()) {
            checkPlaceholders(name + "#" + key, texts.getProperty(key));
        }
    }

    private static void checkPlaceholders(String key, String text) {
        // A TreeSet keeps the indices sorted and unique, so "{0} of {0}" counts index 0 only once.
        Set<Integer> indices = new TreeSet<>();
        Matcher matcher = PLACEHOLDER.matcher(text);
        while (matcher.find()) {
            indices.add(Integer.valueOf(matcher.group(1)));
        }
        if (indices.isEmpty()) {
            return;
        }
        int count = indices.size();
        // With the indices sorted and unique, the largest equals the count minus one only when
        // they run 0, 1, 2 and so on. For example, {0,1,2} passes, but {0,2} has a count of 2 and
        // a largest of 2, so it fails.
        assertEquals(count - 1, ((TreeSet<Integer>) indices).last().intValue(), key + " numbers its arguments with a gap: " + indices);
        Object[] arguments = new Object[count];
        for (int i = 0; i < count; i++) {
            // Each argument is a distinct marker such as "<arg0>", so a placeholder that is not
            // substituted shows up as a marker missing from the formatted text.
            arguments[i] = "<arg" + i + ">";
        }
        // MessageFormat treats a single quote as the start of a quoted section, so the text after
        // an unpaired quote is copied literally and its placeholders are not replaced.
        String formatted = MessageFormat.format(text, arguments);
        for (Object argument : arguments) {
            assertTrue(formatted.contains((String) argument), key + " loses " + argument + " when formatted: " + formatted);
        }
    }
}
