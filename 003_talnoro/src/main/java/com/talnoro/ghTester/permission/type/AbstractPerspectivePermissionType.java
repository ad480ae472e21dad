package com.talnoro.ghTester.permission.type;

import com.talnoro.eclipse.permission.PerspectiveTranslator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 * Abstract implementation for perspective permission type, provide basically information
 * like name and category of permission, etc, and delegate detail info for different perspective page
 * to subclass
 */
abstract class AbstractPerspectivePermissionType implements PermissionType, PerspectiveTranslator {

	private static final String PERSPECTIVE_GROUPING = GHMessages.AbstractPerspectivePermissionType_perspective;
	private static final Set<PermissionCategory> CATEGORIES = EnumSet.of(PermissionCategory.VIEW);

	/**
	 * Always holds two entries in this order: the perspective grouping label, then the display
	 * name.
	 */
	private final List<String> m_displayElements = new ArrayList<>();

	public AbstractPerspectivePermissionType(String displayName) {
		m_displayElements.add(PERSPECTIVE_GROUPING);
		m_displayElements.add(displayName);
	}

	@Override
	public final List<String> getDisplayElements() {
		// Returns the same list instance on every call.
		return m_displayElements;
	}

	@Override
	public final Set<PermissionCategory> getCategories() {
		// Every perspective permission falls only under VIEW, and all instances share this set.
		return CATEGORIES;
	}

	@Override
	public final String getPermissionTypeId() {
		// The permission type id is whatever the subclass returns from getId.
		return getId();
	}

}
