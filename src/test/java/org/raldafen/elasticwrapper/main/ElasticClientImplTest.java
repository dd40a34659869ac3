/*
 * Tests the default ElasticClient against the in-JVM server. It covers index creation, single-item
 * indexing with ids and versions, searching, connection failure, and both bulk forms. Every test
 * gets a fresh client from the shared injector, pointed at the test port. Each test uses its own
 * index name, so tests do not depend on each other's data.
 */
package org.raldafen.elasticwrapper.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.inject.Guice;
import com.google.inject.Injector;

import java.io.ByteArrayInputStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.raldafen.elasticwrapper.BulkBuilder;
import org.raldafen.elasticwrapper.ElasticClient;
import org.raldafen.elasticwrapper.ElasticTestServer;
import org.raldafen.elasticwrapper.IndexResult;
import org.raldafen.elasticwrapper.ModuleBuilder;
import org.raldafen.elasticwrapper.queries.IndexDefinition;
import org.raldafen.elasticwrapper.queries.QueryData;
import org.raldafen.elasticwrapper.queries.QueryDataFactory;
import org.raldafen.elasticwrapper.queries.QueryDataType;
import org.raldafen.elasticwrapper.queries.QueryException;
import org.raldafen.elasticwrapper.queries.main.IndexDefinitionImpl;

public class ElasticClientImplTest {
	private static int _port;
	private static Injector _injector;

	@BeforeClass
	public static void startServer() throws Exception {
		_port = ElasticTestServer.start();
		// The injector is built once for the class and reused by client() and by the tests that
		// ask it for definitions and builders.
		_injector = Guice.createInjector(new ModuleBuilder());
	}

	private static ElasticClient client() {
		ElasticClient client = _injector.getInstance(ElasticClient.class);
		client.setUrl(ElasticTestServer.HOST, _port);
		return client;
	}

	@Test
	public void createIndexIsAcknowledgedOnlyWhileTheIndexIsNew() throws Exception {
		IndexDefinitionImpl definition = (IndexDefinitionImpl) _injector.getInstance(IndexDefinition.class);
		definition.addIndex("created");
		// The definition can also be read from a stream; this JSON contains newlines inside and at
		// the end.
		definition.setDefinition(new ByteArrayInputStream(
				"{\"settings\": {\n\"number_of_shards\": 1}}\n".getBytes(StandardCharsets.UTF_8)));
		assertTrue(client().createIndex(definition));
		// Creating the same index a second time is not acknowledged and returns false rather than
		// throwing.
		assertFalse(client().createIndex(definition));
	}

	@Test
	public void indexItemReportsIdCreatedAndVersion() {
		// Indexing a new id reports the created flag as true and version 1.
		IndexResult first = client().indexItem(Collections.singletonMap("name", "Alpha"), "1", "items", "item");
		assertEquals("1", first.getId());
		assertTrue(first.getResult());
		assertEquals(1, first.getVersion());

		// Indexing the same id again replaces the document: the created flag becomes false and the
		// version goes up to 2.
		IndexResult second = client().indexItem("{\"name\": \"Beta\"}", "1", "items", "item");
		assertFalse(second.getResult());
		assertEquals(2, second.getVersion());

		// With a null id the server generates one, and the result still reports it.
		IndexResult generated = client().indexItem("{\"name\": \"Gamma\"}", null, "items", "item");
		assertNotNull(generated.getId());
		assertTrue(generated.getResult());
	}

	@Test
	public void executeQueryReturnsTheHits() throws Exception {
		client().indexItem("{\"name\": \"Searched\"}", "7", "searched", "item");
		client().indexItem("{\"name\": \"Other\"}", "8", "searched", "item");
		QueryData query = QueryDataFactory.getQueryData(QueryDataType.SEARCH);
		query.addIndex("searched");
		query.addType("item");
		query.setQuery("{\"query\": {\"match\": {\"name\": \"Searched\"}}}");
		// Only document "7" matches "Searched", so the search is polled until exactly one hit is
		// visible.
		JsonObject reply = ElasticTestServer.awaitHits(() -> client().executeQuery(query), 1);
		assertEquals(1, reply.getAsJsonObject("hits").get("total").getAsInt());
		JsonObject hit = reply.getAsJsonObject("hits").getAsJsonArray("hits").get(0).getAsJsonObject();
		assertEquals("7", hit.get("_id").getAsString());
	}

	@Test(expected = QueryException.class)
	public void executeQueryWithNoServerThrowsQueryException() throws Exception {
		int freePort;
		// Port 0 makes the system pick a free port, and the socket is closed when the block ends,
		// so nothing listens there and the query must fail with QueryException.
		try (ServerSocket socket = new ServerSocket(0)) {
			freePort = socket.getLocalPort();
		}
		ElasticClient client = client();
		client.setUrl(ElasticTestServer.HOST, freePort);
		QueryData query = QueryDataFactory.getQueryData(QueryDataType.SEARCH);
		query.addIndex("searched");
		query.setQuery("{\"query\": {\"match_all\": {}}}");
		client.executeQuery(query);
	}

	@Test
	public void executeBulkIndexesEveryQueuedDocument() throws Exception {
		// Two index actions are queued on a builder from the injector, the second without an id.
		BulkBuilder builder = _injector.getInstance(BulkBuilder.class);
		builder.index(Collections.singletonMap("name", "One"), "1", "bulk", "item");
		builder.index("{\"name\": \"Two\"}", null, "bulk", "item");
		JsonObject reply = client().executeBulk(builder);
		assertFalse(reply.get("errors").getAsBoolean());
		JsonArray items = reply.getAsJsonArray("items");
		assertEquals(2, items.size());
		// Bulk items come back in queue order, so the first one carries id "1".
		assertEquals("1", items.get(0).getAsJsonObject().getAsJsonObject("index").get("_id").getAsString());

		// A raw bulk body is one action line followed by one source line, each ending with a
		// newline.
		reply = client().executeBulk("{\"index\": {\"_index\": \"bulk\", \"_type\": \"item\", \"_id\": \"3\"}}\n"
				+ "{\"name\": \"Three\"}\n");
		assertFalse(reply.get("errors").getAsBoolean());
		assertEquals(1, reply.getAsJsonArray("items").size());
	}
}
