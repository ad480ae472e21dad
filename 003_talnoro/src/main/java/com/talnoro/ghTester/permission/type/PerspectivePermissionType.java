/*
 * Defines one perspective's permission type per instance and also acts as a PerspectiveTranslator,
 * mapping the permission-type id to the perspective id. Every instance grants only VIEW. Its
 * display path has two levels: the shared perspective grouping label, then the supplied display
 * name.
 */
package com.talnoro.ghTester.permission.type;

import com.talnoro.eclipse.permission.PerspectiveTranslator;
import com.talnoro.ghTester.nls.GHMessages;
import com.talnoro.permission.api.PermissionCategory;
import com.talnoro.permission.api.PermissionType;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

public class PerspectivePermissionType implements PermissionType, PerspectiveTranslator {

		private static final String PERSPECTIVE_GROUPING = GHMessages.AbstractPerspectivePermissionType_perspective;
	    private static final Set<PermissionCategory> CATEGORIES = EnumSet.of(PermissionCategory.VIEW);	    
	    private final List<String> m_displayElements;
	    private final String id;
		private final String perspectiveID;
	    
	    public PerspectivePermissionType(String id, String perspectiveID, String displayName) {
	    	this.perspectiveID = perspectiveID;
			this.id = id;
	    	// Each instance builds its own list, and getDisplayElements returns it directly, so
	    	// the grouping label is always element 0 and the name is element 1.
	    	m_displayElements = new ArrayList<String>();
	    	m_displayElements.add(PERSPECTIVE_GROUPING);
	    	m_displayElements.add(displayName);
	    }

		@Override
		public final List<String> getDisplayElements() {
	        return m_displayElements;
	    }

	    @Override
	    public final Set<PermissionCategory> getCategories() {
	        return CATEGORIES;
	    } 

	    @Override
	    public final String getPermissionTypeId() {
	        // Delegates to getId, so both methods return the id given to the constructor, unless a
	        // subclass overrides getId.
	        return getId();
	    }

		@Override
		public String getId() {
			return this.id;
		}

		@Override
		public String getPerspectiveId() {
			return this.perspectiveID;
		}
}
