/*
 * Rewrites a subscribe header configuration tree in place for a newer JMS header layout. The
 * public entry point finds the first child named jmsHeaderFields and hands it to the per-header
 * pass. That pass retypes the delivery mode and destination type headers, rewrites their
 * expressions through replaceExpression, and drops two obsolete headers. Each retyping is guarded
 * by the old type, so a header already at its new type is left unchanged.
 */
package com.talnoro.ghTester.gui.actionconverter;

import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Migrates the header configuration
 */
public class ActionHeaderMigrator {

	/**
	 * Migrates the JMS header settings:
	 * <li>Delivery mode changes from a string (Persistent/Non-persistent) to an int (2/1)
	 * <li>Destination type changes from an int (0/1/-1) to a string (Queue/Topic/empty)
	 * <li>JMSUseTemporary and JMSTimeToLive nodes are removed
	 */
	public static void migrateSubscribeHeaderConfig( Config headerConfig ) {
		// A null config is a no-op.
		if (headerConfig == null) {
			return;
		}

		for (Config child: headerConfig.getChildren()) {
			if ("jmsHeaderFields".equals(child.getString("name"))) {
				migrateJMSSubscribeHeader(child);
				// Only the first matching child is migrated.
				break;
			}
		}
	}

	private static void migrateJMSSubscribeHeader(Config jmsHeaders) {
		// Headers to drop are collected here and removed only after the loop over getChildren
		// finishes.
		List<Config> toRemove = new ArrayList<Config>();
		for (Config header: jmsHeaders.getChildren()) {

			if ("JMSDeliveryMode".equals(header.getString("name"))) {
				// A missing type reads as -1.
				int type = header.getInt("type", -1);
				if (NativeTypes.STRING.getType() == type) {
					header.set("type", NativeTypes.INT.getType());
					header.set("meTy", NativeTypes.INT.getName());

					Map<String, String> replacements = new HashMap<String, String>();
					replacements.put("Persistent", "2");
					replacements.put("Non-persistent", "1");
					replaceExpression(header, replacements );
				}
			} else if ("JMSDestinationType".equals(header.getString("name"))) {
				int type = header.getInt("type", -1);
				if (NativeTypes.INT.getType() == type) {
					header.set("type", NativeTypes.STRING.getType());
					header.set("meTy", NativeTypes.STRING.getName());

					Map<String, String> replacements = new HashMap<String, String>();
					replacements.put("0", "Queue");
					replacements.put("1", "Topic");
					replacements.put("-1", "");
					replaceExpression(header, replacements );
				}

			} else if ("JMSUseTemporary".equals(header.getString("name"))) {
				toRemove.add(header);
			} else if ("JMSTimeToLive".equals(header.getString("name"))) {
				toRemove.add(header);
			}
		}
		for ( Config r: toRemove) {
			jmsHeaders.removeChild(r);
		}
	}

	/**
	 * Walks the node and all its descendants, replacing any exp that exactly matches a key; e.g.
	 * with the destination map "1" becomes "Topic", "-1" becomes empty, and "7" is kept.
	 */
	private static void replaceExpression( Config config,  Map<String, String> replacements ) {
		String exp = config.getString("exp");
		if (exp != null) {
			String replacement = replacements.get(exp);
			if (replacement != null) {
				config.set("exp", replacement);
			}
		}

		for ( Config child: config.getChildren()) {
			replaceExpression(child, replacements);
		}
	}
}
