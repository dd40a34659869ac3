/*
 * Tests VersioningElasticClient and VersioningBulkBuilder, which the versioning module binds for
 * ElasticClient and BulkBuilder. Documents carry __version and __isCurrent. Indexing an item whose
 * compare field matches an existing one gives it the next version and leaves the old one stored
 * with __isCurrent false. executeQuery returns only current documents, while getAllVersionsQuery
 * also returns expired ones. Single-item indexing and non-versioning builders are refused.
 */
package org.raldafen.elasticwrapper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;
import org.raldafen.elasticwrapper.BulkBuilder;
import org.raldafen.elasticwrapper.ElasticClient;
import org.raldafen.elasticwrapper.ElasticTestServer;
import org.raldafen.elasticwrapper.VersioningModuleBuilder;
import org.raldafen.elasticwrapper.queries.QueryData;
import org.raldafen.elasticwrapper.queries.SearchQueryData;

public class VersioningElasticClientTest {
	private static int _port;
	private static Injector _injector;

	@BeforeClass
	public static void startServer() throws Exception {
		_port = ElasticTestServer.start();
		_injector = Guice.createInjector(new VersioningModuleBuilder());
	}

	private static VersioningElasticClient client() {
		VersioningElasticClient client = (VersioningElasticClient) _injector.getInstance(ElasticClient.class);
		client.setUrl(ElasticTestServer.HOST, _port);
		return client;
	}

	private static QueryData query(String query) {
		QueryData data = new SearchQueryData();
		data.addIndex("versions");
		data.setQuery(query);
		return data;
	}

	private static JsonObject firstSource(JsonObject reply) {
		return reply.getAsJsonObject("hits").getAsJsonArray("hits").get(0).getAsJsonObject().getAsJsonObject("_source");
	}

	/**
	 * The builder needs the client set and at least one compare field. Items whose "name" values
	 * are equal count as versions of the same item. One index action is queued per color, all with
	 * the same name and id.
	 */
	private static VersioningBulkBuilder builder(VersioningElasticClient client, String id, String name, String... colors) {
		VersioningBulkBuilder builder = (VersioningBulkBuilder) _injector.getInstance(BulkBuilder.class);
		builder.setClient(client);
		builder.addCompareField("name");
		for (String color : colors) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("name", name);
			item.put("color", color);
			builder.index(item, id, "versions", "item");
		}
		return builder;
	}

	/**
	 * A null id lets the server pick one, so this path is exercised separately from the same-id
	 * case.
	 */
	private static JsonObject index(VersioningElasticClient client, String name, String color) throws Exception {
		return client.executeBulk(builder(client, null, name, color));
	}

	@Test
	public void matchingItemGetsNextVersionAndOldOneStaysExpired() throws Exception {
		VersioningElasticClient client = client();
		String alpha = "{\"query\": {\"match\": {\"name\": \"Alpha\"}}}";
		// "Beta" has a different name, so it must not affect the versions of "Alpha".
		index(client, "Beta", "green");
		String firstId = index(client, "Alpha", "red").getAsJsonArray("items").get(0).getAsJsonObject()
				.getAsJsonObject("index").get("_id").getAsString();
		JsonObject first = firstSource(ElasticTestServer.awaitHits(() -> client.getAllVersionsQuery(query(alpha)), 1));
		assertEquals(1, first.get("__version").getAsInt());
		assertTrue(first.get("__isCurrent").getAsBoolean());

		// The new "Alpha" matches the earlier one by name, so it becomes version 2 and the red
		// document is expired.
		index(client, "Alpha", "blue");
		JsonObject expired = ElasticTestServer.awaitHits(() -> client.getAllVersionsQuery(query(
				"{\"query\": {\"bool\": {\"must\": [{\"match\": {\"name\": \"Alpha\"}}, {\"term\": {\"__isCurrent\": false}}]}}}")), 1)
				.getAsJsonObject("hits").getAsJsonArray("hits").get(0).getAsJsonObject();
		// The expired version keeps its original id, its color and version 1.
		assertEquals(firstId, expired.get("_id").getAsString());
		assertEquals("red", expired.getAsJsonObject("_source").get("color").getAsString());
		assertEquals(1, expired.getAsJsonObject("_source").get("__version").getAsInt());

		// executeQuery returns only the current "Alpha", so there is one hit, blue, at version 2.
		JsonObject current = ElasticTestServer.awaitHits(() -> client.executeQuery(query(alpha)), 1);
		assertEquals(1, current.getAsJsonObject("hits").get("total").getAsInt());
		JsonObject source = firstSource(current);
		assertEquals("blue", source.get("color").getAsString());
		assertEquals(2, source.get("__version").getAsInt());
		assertTrue(source.get("__isCurrent").getAsBoolean());
	}

	@Test
	public void everyVersionStaysWhenQueuedInOneBulkOrUnderTheSameId() throws Exception {
		VersioningElasticClient client = client();
		// Two versions are queued in one bulk under id "gamma", and a third is sent in a later
		// bulk with the same id.
		client.executeBulk(builder(client, "gamma", "Gamma", "red", "green"));
		client.executeBulk(builder(client, "gamma", "Gamma", "blue"));
		JsonArray hits = client.getAllVersionsQuery(query("{\"query\": {\"match\": {\"name\": \"Gamma\"}}, \"sort\": [\"__version\"]}"))
				.getAsJsonObject("hits").getAsJsonArray("hits");
		// All three survive, sorted by __version as 1, 2, 3 in queue order, and only the last is
		// current.
		assertEquals(3, hits.size());
		String[] colors = {"red", "green", "blue"};
		for (int i = 0; i < 3; i++) {
			JsonObject source = hits.get(i).getAsJsonObject().getAsJsonObject("_source");
			assertEquals(colors[i], source.get("color").getAsString());
			assertEquals(i + 1, source.get("__version").getAsInt());
			assertEquals(i == 2, source.get("__isCurrent").getAsBoolean());
		}
		// The current version keeps the requested id "gamma", so the earlier versions were stored
		// under other ids.
		assertEquals("gamma", hits.get(2).getAsJsonObject().get("_id").getAsString());
	}

	@Test(expected = UnsupportedOperationException.class)
	public void indexItemIsRefused() {
		// Single-item indexing is not supported by the versioning client.
		client().indexItem("{}", "1", "versions", "item");
	}

	@Test(expected = IllegalArgumentException.class)
	public void executeBulkRefusesOtherBuilders() throws Exception {
		// The versioning client accepts only a VersioningBulkBuilder; a SimpleBulkBuilder causes
		// an IllegalArgumentException.
		client().executeBulk(new SimpleBulkBuilder());
	}
}
