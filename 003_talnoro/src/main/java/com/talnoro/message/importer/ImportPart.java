package com.talnoro.message.importer;

/**
 * The parts of a message that an import takes.
 */
public enum ImportPart {
	HEADER, BODY, HEADER_AND_BODY
}
