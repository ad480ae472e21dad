package com.talnoro.ghTester.component.model.testgeneration;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.spi.xsd.internal.XSDTYPE;
import com.talnoro.schema.spi.xsd.internal.XSDUtils;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates what command are supplied depending on the type of the currently selected element
 */
public class ContentsTypeRules {

	/**
	 * Given the field node that you're trying to generate content for,
	 * return back the supported commands. The rule is this:
	 * Every typed field gets
	 * - Enum (if the type has enumerations)
	 * - Random
	 * - Constant
	 * - Regex
	 *
	 * Numeric, string, date/time and hex binary fields additionally get
	 * - Boundary
	 * - Out-Of-Bound
	 * (each only if it produces any contents)
	 *
	 * @param node Field node
	 * @return list of supported contents commands
	 */
	public static List<IContentsCommand> getSupportedTypes(MessageFieldNode node) {

		//this is the list of commands to return
		List<IContentsCommand> ret = new ArrayList<>();

		//we cant work with the data if we don't have any type definition
		AssocDef assocDef = node.getAssocDef();
		// Without a type definition no commands apply, and the result is an empty list.
		if (assocDef == null) {
			return ret;
		}

		//get the primitive type of the node
		Type primType = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked(null, assocDef.getID());
		// An AssocDef whose type cannot be reduced to a primitive is an error, not an empty
		// result.
		if (primType == null) {
			throw new RuntimeException("No primitive type found for AssocDef with ID of " + node.getAssocDef().getID());
		}

		//convert that to an XSD type (such as int => xsd:int)
		XSDTYPE xsdType = XSDUtils.getXSDTypeEnumFromType(primType);
		if (xsdType == null) {
			throw new RuntimeException("No XSD type found for AssocDef with ID of " + node.getAssocDef().getID());
		}

		//all fields must have an enum if possible and a random
		X_appendEnumCommand(node, ret);
		X_appendRandomCommand(node, ret);

		//all fields must have a constant
		X_appendConstantCommand(node, ret);

		//all fields get a regex
		X_appendRegexCommand(ret);

		//numeric, string, date/time and hex binary types get boundary and out-of-bound commands
		if (X_isNumeric(xsdType)) {
			X_appendBoundCommand(node, ret);
			X_appendOutBoundCommand(node, ret);
		}

		return ret;
	}

	/**
	 * True for float, decimal and double, and also for string, date/time, time, date and hex
	 * binary.
	 */
	private static boolean X_isNumeric(XSDTYPE xsdType) {
		if (
				   xsdType.inheritsFrom(XSDTYPE.FLOAT)
				|| xsdType.inheritsFrom(XSDTYPE.DECIMAL)
				|| xsdType.inheritsFrom(XSDTYPE.DOUBLE)
				|| xsdType.inheritsFrom(XSDTYPE.STRING)
				|| xsdType.inheritsFrom(XSDTYPE.DATE_TIME)
				|| xsdType.inheritsFrom(XSDTYPE.TIME)
				|| xsdType.inheritsFrom(XSDTYPE.DATE)
				|| xsdType.inheritsFrom(XSDTYPE.HEX_BINARY)) {
			return true;
		}

		return false;
	}

	private static void X_appendOutBoundCommand(MessageFieldNode node, List<IContentsCommand> list) {
		IContentsCommand beyondboundarycommand = new BeyondBoundaryContentsCommand(node);
		// Commands that produce no contents are left out of the list.
		if (beyondboundarycommand.getContentsCount() != 0) {
			list.add(beyondboundarycommand);
		}
	}

	private static void X_appendBoundCommand(MessageFieldNode node, List<IContentsCommand> list) {
		IContentsCommand boundarycommand = new BoundaryContentsCommand(node);
		if (boundarycommand.getContentsCount() != 0) {
			list.add(boundarycommand);
		}
	}

	private static void X_appendRegexCommand(List<IContentsCommand> list) {
		// The regex command starts with an empty pattern.
		list.add(new RegexContentsCommand(""));
	}

	private static void X_appendConstantCommand(MessageFieldNode node, List<IContentsCommand> list) {

		//default constant value as an empty string
		String defaultConstantValue = "";

		//use the reversed name of the parent node, if it has one
		String parentName = node.getParent().getName();
		// The node must have a MessageFieldNode parent. A parent named "Order" gives the default
		// constant "redrO".
		if (parentName != null && !parentName.equals("")) {
			defaultConstantValue = new StringBuilder(parentName).reverse().toString();
		}

		list.add(new ConstantContentsCommand(defaultConstantValue));
	}

	/**
	 * Add the standard random commands
	 */
	private static void X_appendRandomCommand(MessageFieldNode node, List<IContentsCommand> list) {
		list.add(new RandomContentsCommand(node));
	}

	/**
	 * Add the enum all command
	 */
	private static void X_appendEnumCommand(MessageFieldNode node, List<IContentsCommand> list) {
		IContentsCommand enumcommand = new EnumerationContentsCommand(node);
		if (enumcommand.getContentsCount() != 0) {
			list.add(enumcommand);
		}
	}
}
