/*
 * Renders the summary of the additions as a single HTML JLabel aligned left and top. The text has
 * two sections. The first lists new entities, each followed by a table of its attributes. The
 * second lists attributes to add to entities outside the new-entity collection. A null attribute
 * type is shown as String.
 */
package com.talnoro.ghTester.datamodel.addschema.ui.wizard;

import com.talnoro.ghTester.nls.GHMessages;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class SummaryComponent {
	static JComponent create(final Collection<String> entites, final Map<String, ? extends Map<String, String>> attributes) {
		final JLabel label = new JLabel(summaryText(entites, attributes));
		label.setHorizontalAlignment(SwingConstants.LEFT);
		label.setVerticalAlignment(SwingConstants.TOP);
		return label;
	}
	
	private static String summaryText(final Collection<String> entites, final Map<String, ? extends Map<String, String>> attributes) {
		final StringBuilder sb = new StringBuilder("<html>");
		
		// The header is chosen only by whether the collection is empty. An entity that has no
		// entry in attributes still selects the create header but is skipped by the loop below.
		if (entites.isEmpty()) {
			sb.append(GHMessages.SummaryComponent_noNewEntities);
		}
		else {
			sb.append(GHMessages.SummaryComponent_createTheseentities);
		}
		
		for (String entity : entites) {
			final Map<String, String> attr = attributes.get(entity);
			
			if (attr != null) {
				sb.append(entity).append("<br/>"); //$NON-NLS-1$
				writeAttributes(sb, attr.entrySet());
				sb.append("<br/>"); //$NON-NLS-1$
			}
		}
		
		// started records whether the attributes heading has been written. The heading therefore
		// appears once, before the first entity that is not in entites; if no such entity exists,
		// the no-attributes message is written instead. For example, with entites {A} and
		// attributes {A:{x:null}, B:{y:int}}, A is listed as new with the row "x String", and B
		// appears under the heading with the row "y int".
		boolean started = false;
		for (Map.Entry<String, ? extends Map<String, String>> entry : attributes.entrySet()) {
			final String entity = entry.getKey();
			
			if (!entites.contains(entity)) {
				if (!started) {
					started = true;
					sb.append(GHMessages.SummaryComponent_createAttributes);
				}
				
				sb.append(entity).append("<br/>"); //$NON-NLS-1$
				writeAttributes(sb, attributes.get(entity).entrySet());
				sb.append("<br/>"); //$NON-NLS-1$
			}			
		}
		
		if (!started) {
			sb.append(GHMessages.SummaryComponent_noAttributes);
		}
		
		sb.append("</html>"); //$NON-NLS-1$
		return sb.toString();
	}
	
	private static void writeAttributes(final StringBuilder sb, final Set<Map.Entry<String, String>> attributes) {
		// An empty attribute set writes nothing, not even an empty table.
		if (!attributes.isEmpty()) {
			sb.append("<table>");  //$NON-NLS-1$
			for (Map.Entry<String, String> entry : attributes) {
				sb.append("<tr><td>&nbsp;").append(entry.getKey())  //$NON-NLS-1$
					.append("</td><td>").append(ifNonNull(entry.getValue() , "String")).append("</td></tr>");   //$NON-NLS-1$//$NON-NLS-2$//$NON-NLS-3$
			}
			
			sb.append("</table>");   //$NON-NLS-1$
		}
	}
	
	private static String ifNonNull(final String then, final String otherwise) {
		return then == null ? otherwise : then;
	}
}
