/*
 * Defines an Elasticsearch client over HTTP: creating an index, indexing one item, running a query
 * and sending bulk requests. The host and port come from setUrl and are used by every later call.
 */
package org.raldafen.elasticwrapper;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import org.raldafen.elasticwrapper.queries.IndexDefinition;
import org.raldafen.elasticwrapper.queries.QueryData;
import org.raldafen.elasticwrapper.queries.QueryException;

public interface ElasticClient {
	boolean createIndex(IndexDefinition definition);
	IndexResult indexItem(Map<String, ?> item, String id, String index, String type);
	IndexResult indexItem(String objectJson, String id, String index, String type);
	void setUrl(String host, int port);
	JsonObject executeQuery(QueryData query) throws QueryException;
	JsonObject executeBulk(String query) throws IOException;
	/**
	 * Sends the text produced by the builder's build() as the body of a bulk request.
	 */
	JsonObject executeBulk(BulkBuilder bulkBuilder) throws IOException;
}
