/*
 * Talks to an Elasticsearch server over HTTP with Apache HttpClient and Gson. Each operation
 * builds a URL from the stored host and port and attaches a JSON body through CreateRequest. It
 * then hands the request to execute(), which opens a new client, reads the reply and parses it as
 * a JSON object. Failures show up in different ways: queries throw QueryException, bulk calls
 * throw IOException, and createIndex and indexItem print the error and return false or null.
 */
package org.raldafen.elasticwrapper.main;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.inject.Inject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.raldafen.elasticwrapper.BulkBuilder;
import org.raldafen.elasticwrapper.ElasticClient;
import org.raldafen.elasticwrapper.IndexResult;
import org.raldafen.elasticwrapper.queries.IndexDefinition;
import org.raldafen.elasticwrapper.queries.QueryData;
import org.raldafen.elasticwrapper.queries.QueryException;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.message.BasicHeader;

public class ElasticClientImpl implements ElasticClient {		
	/**
	 * Defaults used until setUrl is called.
	 */
	protected String _host = "localhost";
	protected int _port = 9200;
	
	/**
	 * No-argument constructor marked for Guice, which builds this class through the ModuleBuilder
	 * binding.
	 */
	@Inject
	public ElasticClientImpl() {}
	
	@Override
	public void setUrl(String host, int port) {
		_host = host;
		_port = port;
	}

	@Override
	public JsonObject executeQuery(QueryData query) throws QueryException {
		try {
			// The query's URL is appended to the host and port as is, so it must start with a
			// slash.
			HttpPost httpPost = new HttpPost("http://" + _host + ":" + _port + query.getUrl());
			ElasticClientImpl.CreateRequest(query.getQuery(), httpPost);
			return execute(httpPost);
		} catch (IOException ex) {
			// Only the message is kept; the cause is dropped.
			throw new QueryException(ex.getMessage());
		}
	}
	
	@Override
	public boolean createIndex(IndexDefinition definition) {
		// The definition must also implement QueryData, or this cast throws ClassCastException.
		QueryData data = (QueryData)definition;
		try {
			HttpPut httpPut = new HttpPut("http://" + _host + ":" + _port + data.getUrl());
			ElasticClientImpl.CreateRequest(definition.getDefinition(), httpPut);
			JsonObject response = execute(httpPut);
			// Returns the reply's "acknowledged" flag; any other reply is printed to standard
			// error and gives false.
			if (response != null) {
				JsonElement ack = response.get("acknowledged");
				if (ack != null) {
					return ack.getAsBoolean();
				}
			}
			System.err.println(response);
		} catch (IOException ex) {
			ex.printStackTrace();
		}
		return false;
	}
	
	/**
	 * Sends the body as UTF-8 JSON and asks the server to close the connection, since execute()
	 * uses a new client for each request.
	 */
	protected static void CreateRequest(String query,
			HttpEntityEnclosingRequestBase request) {
		StringEntity entity = new StringEntity(query, "UTF-8");
		BasicHeader basicHeader = new BasicHeader("Content-Type",
				"application/json");
		entity.setContentType(basicHeader);
		request.setHeader("Connection", "close");
		request.setEntity(entity);
	}
	
	@Override
	public IndexResult indexItem(Map<String, ?> item, String id, String index, String type) {
		String indexItemJson = new Gson().toJson(item);
		return indexItem(indexItemJson, id, index, type);
	}
	
	@Override
	public IndexResult indexItem(String objectJson, String id, String index, String type) {
		try {
			// Posts to /index/type, or /index/type/id when an id is given.
			HttpPost httpPost = new HttpPost("http://" + _host + ":" + _port + "/" + index + "/" + type + (id != null ? "/" + id:""));
			ElasticClientImpl.CreateRequest(objectJson, httpPost);
			final JsonObject response = execute(httpPost);
			if (response == null) {
				return null;
			}
			// The fields are read from the reply only when a getter is called; a reply without
			// "_id", "created" or "_version" fails then.
			return new IndexResult() {
				
				@Override
				public String getId() {
					return response.get("_id").getAsString();
				}
				
				@Override
				public boolean getResult() {
					return response.get("created").getAsBoolean();
				}
				
				@Override
				public int getVersion() {
					return response.get("_version").getAsInt();
				}
			};
		} catch (IOException ex) {
			// An I/O failure is printed and the method returns null.
			ex.printStackTrace();
		}
		return null;
	}

	@Override
	public JsonObject executeBulk(String query) throws IOException {
		HttpPost httpPost =  new HttpPost("http://" + _host + ":" + _port + "/_bulk");
		ElasticClientImpl.CreateRequest(query, httpPost);
		return execute(httpPost);
	}
	
	@Override
	public JsonObject executeBulk(BulkBuilder builder) throws IOException {
		return executeBulk(builder.build());
	}
	
	/**
	 * The reply lines are joined without separators, which leaves the JSON valid. A reply that is
	 * not a JSON object throws. The stream, the response and the client are closed in that order,
	 * even when the call fails.
	 */
	protected JsonObject execute(HttpUriRequest request) throws IOException {
		CloseableHttpClient client = HttpClients.createMinimal();
		InputStream stream = null;
		CloseableHttpResponse response = null;
		try {
			response = client.execute(request);
			HttpEntity entity = response.getEntity();
			stream = entity.getContent();
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					stream, StandardCharsets.UTF_8));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			return new JsonParser().parse(sb.toString()).getAsJsonObject();
		} finally {
			if (stream != null) {
				stream.close();
			}
			if (response != null) {
				response.close();
			}
			if (client != null) {
				client.close();
			}
		}
	}
}
