/*
 * Evaluates Rhino scripts against a LinkedHashMap exposed as m through JavaMapAdapter. Entries
 * must read as properties, for-in must count the two keys, a name that is not an entry must fall
 * back to the Map's own methods, and an unknown name must be undefined. Context.enter and
 * Context.exit bracket all script work on this thread.
 */
package com.talnoro.ghTester.runtime.actions.script;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

class JavaMapAdapterTest {

	@Test
	void aScriptReadsTheEntriesAsPropertiesAndFallsBackToTheMapsMethods() {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put("role", "tester");
		map.put("count", 3);
		Context cx = Context.enter();
		try {
			cx.setWrapFactory(new NativeWrapFactory());
			Scriptable scope = cx.initStandardObjects();
			ScriptableObject.putProperty(scope, "m", new JavaMapAdapter(scope, map, Map.class));
			// role gives tester, count 3 + 1 gives 4, the loop finds 2 keys, and
			// containsKey('role') is true, which joins to tester:4:2:true.
			assertEquals("tester:4:2:true", Context.toString(cx.evaluateString(scope,
					"var keys = 0; for (var k in m) keys++; m.role + ':' + (m['count'] + 1) + ':' + keys + ':' + m.containsKey('role')",
					"test", 1, null)));
			assertEquals("undefined", Context.toString(cx.evaluateString(scope, "typeof m.missing", "test", 1, null)));
		} finally {
			Context.exit();
		}
	}
}
