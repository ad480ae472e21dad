package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

/** Helpers of the rule cache. */
public final class RuleCacheUtils {

	private RuleCacheUtils() {
	}

	/**
	 * @param uri the rule cache location of the project settings, which may hold tags; a path
	 *            without a scheme is taken from the project's root
	 * @return the directory of the rule cache
	 */
	public static File getBaseDirectory(final TagDataStore tagDataStore, final String uri) throws URISyntaxException {
		final String resolved = String.valueOf(TagDataStoreTagReplacer.processTaggedString(tagDataStore, uri));
		final URI location = new URI(resolved.replace('\\', '/').replace(" ", "%20"));
		if (location.getScheme() != null && location.getScheme().length() > 1) {
			return new File(location);
		}
		final File file = new File(resolved);
		final URI root = StaticSchemaProvider.getRelativeURI();
		if (file.isAbsolute() || root == null || !"file".equals(root.getScheme())) {
			return file;
		}
		return new File(new File(root), resolved);
	}

	/** @return true when the node or one of its descendants has an enabled validation rule */
	public static boolean isSelfOrDecendentHasEnabledRules(final MessageFieldNode node) {
		if (RuleCacheRegistry.getInstance().isEnabledOnPayload(node)) {
			return true;
		}
		for (final MessageFieldNode child : node.getChildrenRO()) {
			if (isSelfOrDecendentHasEnabledRules(child)) {
				return true;
			}
		}
		return false;
	}

	/** @return true when the node keeps its own actions of that category whatever the rule cache holds */
	public static boolean isFieldActionCategoryRuleCacheIgnored(final MessageFieldNode node, final FieldActionCategory category) {
		return node.getFieldActionCategoryRuleCacheIgnores() != null && node.getFieldActionCategoryRuleCacheIgnores().contains(category);
	}

	/** @return the field actions of that kind in the enabled rules of that context */
	public static <T extends FieldAction> List<T> findFieldActionsOfType(final Class<T> type, final RuleMatchingContext context) {
		final List<T> ret = new ArrayList<T>();
		for (final Rule rule : RuleCacheRegistry.getInstance().getRules(context)) {
			if (rule.isEnabled()) {
				add(ret, type, rule.getFieldActionGroup());
				add(ret, type, rule.getFilterActionGroup());
			}
		}
		return ret;
	}

	private static <T extends FieldAction> void add(final List<T> to, final Class<T> type, final FieldActionGroup group) {
		if (group != null) {
			for (final FieldAction action : group) {
				if (type.isInstance(action)) {
					to.add(type.cast(action));
				}
			}
		}
	}
}
