/*
 * Reads a GeoJSON feature collection and indexes its features through bulk requests in batches.
 * The path and File overloads lead to the stream overload, which parses the whole document and
 * queues each feature in the builder under the context's index and type. It sends and clears the
 * builder whenever the queue passes 100 entries, and once more at the end. The replies of all the
 * requests are collected into one object.
 */
package org.raldafen.elasticwrapper.geo.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import org.raldafen.elasticwrapper.BulkBuilder;
import org.raldafen.elasticwrapper.ElasticClient;
import org.raldafen.elasticwrapper.ElasticClientContext;
import org.raldafen.elasticwrapper.geo.GeoJSONIndexer;
import org.raldafen.elasticwrapper.main.ElasticClientImpl;

public class SimpleGeoJSONIndexer implements GeoJSONIndexer {
	private ElasticClientContext _context;
	private ElasticClient _client;
	private BulkBuilder _builder;
	
	/**
	 * The client is created here rather than injected and is pointed at the context's host and
	 * port. The builder comes from the context and is null if the context has none, so setBuilder
	 * must be called before indexing in that case.
	 */
	public SimpleGeoJSONIndexer(ElasticClientContext context) {
		_context = context;
		_client = new ElasticClientImpl();
		_client.setUrl(_context.getHost(), _context.getPort());
		_builder = context.getBuilder();
	}
	
	@Override
	public JsonObject indexFile(String filePath) throws IOException {
		return indexFile(new File(filePath));
	}

	@Override
	public JsonObject indexFile(File file) throws IOException {
		// try-with-resources closes the file stream once indexing ends or fails.
		try (FileInputStream stream = new FileInputStream(file)) {
			return indexFile(stream);
		}
	}

	@Override
	public JsonObject indexFile(InputStream stream) throws IOException {
		// The stream is read as UTF-8 and is not closed here; the File overload closes it.
		JsonReader reader = new JsonReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
		JsonElement root = new JsonParser().parse(reader);
		// The root must be an object with a "features" array, or this throws.
		JsonArray features = root.getAsJsonObject().get("features").getAsJsonArray();
		JsonArray results = new JsonArray();
		for(int i=0;i<features.size();i++) {
			JsonElement element = features.get(i);
			// A null id lets the server assign each document's id.
			_builder.index(element.getAsJsonObject().toString(),
					null, _context.getIndex(), _context.getDocumentType());
			// Sends a request once 101 entries are queued. Example: 250 features give two batches
			// of 101 inside the loop and 48 after it.
			if (_builder.getQueueLength()>100) {
				results.add(_client.executeBulk(_builder));
				_builder.clear();
			}
		}
		// Sends the remainder; with no features nothing is sent and the results array stays empty.
		if (_builder.getQueueLength()>0) {
			results.add(_client.executeBulk(_builder));
			_builder.clear();
		}
		// Returns {"results":[reply, ...]} with one reply per bulk request, in order.
		JsonObject retObject = new JsonObject();
		retObject.add("results", results);
		return retObject;
	}

	@Override
	public void setBuilder(BulkBuilder builder) {
		_builder = builder;
	}
}
