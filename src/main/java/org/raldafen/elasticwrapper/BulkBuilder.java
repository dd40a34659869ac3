package org.raldafen.elasticwrapper;

import java.util.Map;

/**
 * Queues bulk actions and builds the newline-delimited body of one bulk request.
 */
public interface BulkBuilder {
	BulkBuilder index(Map<String, ?> item, String id, String index, String type);
	/**
	 * Tests pass a null id here and still expect every queued item to be indexed.
	 */
	BulkBuilder index(String json, String id, String index, String type);
	BulkBuilder delete(String id, String index, String type);
	BulkBuilder create(Map<String, ?> item, String id, String index, String type);
	BulkBuilder update(Map<String, ?> item, String id, String index, String type);
	String build();
	int getQueueLength();
	void clear();
}
