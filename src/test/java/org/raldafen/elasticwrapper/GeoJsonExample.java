package org.raldafen.elasticwrapper;

import com.google.gson.JsonObject;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.Collections;

import org.raldafen.elasticwrapper.geo.main.SimpleGeoBulkBuilder;
import org.raldafen.elasticwrapper.geo.main.SimpleGeoJSONIndexer;
import org.raldafen.elasticwrapper.main.ElasticClientContextImpl;
import org.raldafen.elasticwrapper.queries.IndexDefinition;
import org.raldafen.elasticwrapper.queries.SearchQueryData;
import org.raldafen.elasticwrapper.queries.main.IndexDefinitionImpl;

/**
 * Example: indexes the GeoJSON file given as argument into the index "places" of the server on
 * 127.0.0.1:9200, then searches it.
 */
public class GeoJsonExample {
	public static void main(String[] args) throws Exception {
		Injector injector = Guice.createInjector(new ModuleBuilder());
		ElasticClient client = injector.getInstance(ElasticClient.class);
		client.setUrl(ElasticTestServer.HOST, 9200);

		// The definition is cast to IndexDefinitionImpl, the concrete class this module binds for
		// IndexDefinition, because it is filled in through that type.
		IndexDefinitionImpl definition = (IndexDefinitionImpl) injector.getInstance(IndexDefinition.class);
		definition.addIndex("places");
		definition.setDefinition("{\"mappings\": {\"place\": {\"properties\": {\"location\": {\"type\": \"geo_shape\"}}}}}");
		System.out.println("index acknowledged: " + client.createIndex(definition));

		SimpleGeoBulkBuilder builder = new SimpleGeoBulkBuilder();
		// The key and the value are both "name", so the GeoJSON property "name" is stored under
		// the same field name.
		builder.setFieldsMapping(Collections.singletonMap("name", "name"));
		SimpleGeoJSONIndexer indexer = new SimpleGeoJSONIndexer(
				new ElasticClientContextImpl(ElasticTestServer.HOST, 9200, "places", "place", builder));
		// The file path comes from the first program argument, which must be given.
		System.out.println("bulk reply: " + indexer.indexFile(args[0]));

		// new documents are searchable after the next refresh, about one second
		Thread.sleep(2000);
		SearchQueryData query = new SearchQueryData();
		query.addIndex("places");
		query.addType("place");
		query.setQuery("{\"query\": {\"match_all\": {}}}");
		JsonObject reply = client.executeQuery(query);
		System.out.println("search hits: " + reply.get("hits"));
		// A slash-separated path descends one object level per segment, so this prints the total
		// inside "hits".
		System.out.println("hits/total: " + JsonHelper.getJsonValueByPath(reply, "hits/total"));
	}
}
