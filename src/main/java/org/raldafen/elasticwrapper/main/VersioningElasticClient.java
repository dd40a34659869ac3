/*
 * Elasticsearch client for versioned documents, whose __version and __isCurrent fields are kept by
 * VersioningBulkBuilder. Single-item indexing is refused, so writes go through executeBulk. That
 * method hands the builder this client, sends the bulk and then refreshes the indices. Plain
 * queries are wrapped by VersioningQueryBuilder, while getAllVersionsQuery sends a query
 * unchanged.
 */
package org.raldafen.elasticwrapper.main;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.Map;

import org.raldafen.elasticwrapper.BulkBuilder;
import org.raldafen.elasticwrapper.IndexResult;
import org.raldafen.elasticwrapper.queries.IndexDefinition;
import org.raldafen.elasticwrapper.queries.QueryData;
import org.raldafen.elasticwrapper.queries.QueryException;
import org.raldafen.elasticwrapper.queries.VersioningQueryBuilder;
import org.apache.http.client.methods.HttpPost;

public class VersioningElasticClient extends ElasticClientImpl {

	@Override
	public boolean createIndex(IndexDefinition definition) {
		return super.createIndex(definition);
	}

	@Override
	public IndexResult indexItem(Map<String, ?> item, String id, String index, String type) {
		// Both overloads throw, because versions are kept only by the bulk path.
		throw new UnsupportedOperationException("It's illegal method for versioning use executeBulk");
	}
	
	@Override
	public IndexResult indexItem(String objectJson, String id, String index, String type) {
		throw new UnsupportedOperationException("It's illegal method for versioning use executeBulk");
	}

	@Override
	public void setUrl(String host, int port) {
		super.setUrl(host, port);
	}

	@Override
	public JsonObject executeQuery(QueryData query) throws QueryException {
		// Writes the wrapped query back into the caller's QueryData, so passing the same object
		// again wraps it a second time.
		VersioningQueryBuilder queryBuilder = new VersioningQueryBuilder();
		queryBuilder.addQuery(query.getQuery());
		query.setQuery(queryBuilder.getQuery());
		return super.executeQuery(query);
	}
	
	/**
	 * Sends the query without wrapping.
	 */
	public JsonObject getAllVersionsQuery(QueryData query)
			throws QueryException {
		return super.executeQuery(query);
	}
	
	@Override
	public JsonObject executeBulk(BulkBuilder builder) throws IOException {
		// Only a VersioningBulkBuilder is accepted, since it needs this client for its compare
		// searches.
		if (!(builder instanceof VersioningBulkBuilder)) {
			throw new IllegalArgumentException("Unsupported builder type");
		}
		((VersioningBulkBuilder)builder).setClient(this);
		JsonObject reply = super.executeBulk(builder);
		// New documents are searchable only after a refresh: refreshing now lets the compare search
		// of the next bulk see this one.
		execute(new HttpPost("http://" + _host + ":" + _port + "/_refresh"));
		return reply;
	}
	
	/**
	 * Posts to /index/_search and returns the raw reply, error objects included, for the builder
	 * to read.
	 */
	JsonObject executeCompareQuery(JsonObject query, String index) throws IOException {
		HttpPost httpPost =  new HttpPost("http://" + _host + ":" + _port + "/" + index + "/_search");
		ElasticClientImpl.CreateRequest(query.toString(), httpPost);
		return super.execute(httpPost);
	}
}
