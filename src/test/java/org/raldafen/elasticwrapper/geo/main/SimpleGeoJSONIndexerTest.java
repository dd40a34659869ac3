/*
 * Tests SimpleGeoJSONIndexer against the in-JVM server, which is started once for the class. The
 * first test creates a geo_shape index, indexes the sample file, and finds the features with an
 * envelope query that also checks the mapped title field. The second test builds 150 point
 * features in memory and checks how they are split into bulk requests. Both tests take their
 * property mapping from builder().
 */
package org.raldafen.elasticwrapper.geo.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.raldafen.elasticwrapper.ElasticClient;
import org.raldafen.elasticwrapper.ElasticTestServer;
import org.raldafen.elasticwrapper.ModuleBuilder;
import org.raldafen.elasticwrapper.main.ElasticClientContextImpl;
import org.raldafen.elasticwrapper.queries.IndexDefinition;
import org.raldafen.elasticwrapper.queries.SearchQueryData;
import org.raldafen.elasticwrapper.queries.main.IndexDefinitionImpl;

public class SimpleGeoJSONIndexerTest {
	private static int _port;

	@BeforeClass
	public static void startServer() throws Exception {
		_port = ElasticTestServer.start();
	}

	private static SimpleGeoBulkBuilder builder() {
		SimpleGeoBulkBuilder builder = new SimpleGeoBulkBuilder();
		// The first test reads the stored field "title" and compares it with a feature name, so
		// the map key is the field written to the document and the value is the GeoJSON property
		// read.
		builder.setFieldsMapping(Collections.singletonMap("title", "name"));
		return builder;
	}

	@Test
	public void indexFileStoresMappedPropertiesAndGeoShapeLocation() throws Exception {
		Injector injector = Guice.createInjector(new ModuleBuilder());
		ElasticClient client = injector.getInstance(ElasticClient.class);
		client.setUrl(ElasticTestServer.HOST, _port);
		IndexDefinitionImpl definition = (IndexDefinitionImpl) injector.getInstance(IndexDefinition.class);
		definition.addIndex("geo");
		definition.setDefinition("{\"mappings\": {\"place\": {\"properties\": {\"location\": {\"type\": \"geo_shape\"}}}}}");
		assertTrue(client.createIndex(definition));

		SimpleGeoJSONIndexer indexer = new SimpleGeoJSONIndexer(
				new ElasticClientContextImpl(ElasticTestServer.HOST, _port, "geo", "place", builder()));
		// "results" holds one entry per bulk request sent. The sample file fits in a single
		// request, so there is one entry and it must report no errors.
		JsonArray results = indexer.indexFile("src/test/resources/sample.geojson").getAsJsonArray("results");
		assertEquals(1, results.size());
		assertFalse(results.get(0).getAsJsonObject().get("errors").getAsBoolean());

		SearchQueryData query = new SearchQueryData();
		query.addIndex("geo");
		// The envelope's corners are [lon, lat] pairs, upper-left then lower-right, so the box
		// spans longitudes 14 to 15 and latitudes 50 to 51.
		query.setQuery("{\"query\": {\"geo_shape\": {\"location\": {\"shape\": {\"type\": \"envelope\", "
				+ "\"coordinates\": [[14, 51], [15, 50]]}}}}}");
		// New documents are searchable only after a refresh, so the search is repeated until it
		// returns all three features.
		JsonObject hits = ElasticTestServer.awaitHits(() -> client.executeQuery(query), 3).getAsJsonObject("hits");
		assertEquals(3, hits.get("total").getAsInt());
		for (JsonElement hit : hits.getAsJsonArray("hits")) {
			JsonObject source = hit.getAsJsonObject().getAsJsonObject("_source");
			// The loop stops at the feature titled "Well" and checks that it kept its Point
			// geometry. If no hit matches, control reaches the AssertionError below.
			if (source.get("title").getAsString().equals("Well")) {
				assertEquals("Point", source.getAsJsonObject("location").get("type").getAsString());
				return;
			}
		}
		throw new AssertionError("the Point feature was not found");
	}

	@Test
	public void indexFileSendsBatchesOf101Features() throws Exception {
		StringBuilder features = new StringBuilder();
		// 150 features are used because this exceeds one batch: 101 go in the first request and
		// the remaining 49 in the second.
		for (int i = 0; i < 150; i++) {
			features.append(i > 0 ? "," : "").append("{\"type\": \"Feature\", \"properties\": {\"name\": \"f")
					.append(i).append("\"}, \"geometry\": {\"type\": \"Point\", \"coordinates\": [1, 2]}}");
		}
		SimpleGeoJSONIndexer indexer = new SimpleGeoJSONIndexer(
				new ElasticClientContextImpl(ElasticTestServer.HOST, _port, "batches", "place"));
		indexer.setBuilder(builder());
		byte[] file = ("{\"features\": [" + features + "]}").getBytes(StandardCharsets.UTF_8);
		// The reply to this first call is ignored.
		indexer.indexFile(new ByteArrayInputStream(file));
		// a second file through the same indexer sends only its own features
		JsonArray results = indexer.indexFile(new ByteArrayInputStream(file)).getAsJsonArray("results");
		assertEquals(2, results.size());
		// Each result's "items" has one entry per feature in that request: 101 + 49 = 150, the
		// whole file.
		assertEquals(101, results.get(0).getAsJsonObject().getAsJsonArray("items").size());
		assertEquals(49, results.get(1).getAsJsonObject().getAsJsonArray("items").size());
	}
}
