/*
 * Declares an interface with no members, so it carries only a type.
 */
package org.raldafen.elasticwrapper;

public interface BulkIndexResult {
	
}
