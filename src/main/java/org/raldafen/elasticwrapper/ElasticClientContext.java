/*
 * Supplies the connection settings, target index and type, and the bulk builder that an indexer
 * uses.
 */
package org.raldafen.elasticwrapper;

public interface ElasticClientContext {
	String getHost();
	String getIndex();
	String getDocumentType();
	int getPort();
	BulkBuilder getBuilder();
}
