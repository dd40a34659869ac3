package org.raldafen.elasticwrapper.main;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.raldafen.elasticwrapper.BulkBuilder;
import org.raldafen.elasticwrapper.queries.VersioningQueryBuilder;

/**
 * Keeps history: each index first marks the current document with matching compare fields as
 * expired and gives the new one the next version.
 */
public class VersioningBulkBuilder extends SimpleBulkBuilder {
	private List<String> _compareFields;
	private VersioningElasticClient _client;
	private JsonParser _parser = new JsonParser();
	// queue position of the current item for each index and compare values queued in this bulk
	private Map<String, Integer> _queued = new HashMap<String, Integer>();
	
	public VersioningBulkBuilder() {
		super();
		_compareFields = new ArrayList<String>();
	}
	
	/**
	 * Set by VersioningElasticClient.executeBulk, but index calls findExisting straight away, so
	 * it must be set before any item is queued or index throws NullPointerException.
	 */
	public void setClient(VersioningElasticClient client) {
		_client = client;
	}
	
	public void addCompareField(String compareField) {
		_compareFields.add(compareField);
	}
	
	/**
	 * For a match, queues a delete of its id and then a reindex of its source under the same id
	 * (or a new one when the item takes that id) with "__isCurrent" false, so the old copy stays
	 * as a past version. A match queued earlier in this bulk is expired in the queue instead.
	 */
	protected String testAndAppend(String json, String id, String index, String type) {

		JsonObject obj = _parser.parse(json).getAsJsonObject();
		Integer queued = _queued.get(compareKey(obj, index));
		if (queued != null) {
			String entry = _queue.get(queued);
			int split = entry.indexOf('\n') + 1;
			JsonObject earlier = _parser.parse(entry.substring(split)).getAsJsonObject();
			earlier.addProperty("__isCurrent", false);
			// The earlier item leaves the id to this one when both take it.
			String action = entry.substring(0, split).replace(String.format(", \"_id\" : \"%s\"", id), "");
			_queue.set(queued, action + earlier);
			obj.addProperty("__version", earlier.get("__version").getAsInt() + 1);
			obj.addProperty("__isCurrent", true);
			return obj.toString();
		}
		JsonObject searchResults = findExisting(obj, index);
		if (searchResults != null) {
			// Takes only the first hit, so with several current matches the others stay current.
			JsonArray hits = searchResults.get("hits").getAsJsonArray();
			if (hits.size() > 0) {
				JsonObject object = hits.get(0).getAsJsonObject();
				String deleteStr = String.format("{ \"delete\" : { \"_index\" : \"%s\", \"_type\" : \"%s\", \"_id\" : \"%s\" } }",
						index, type, object.get("_id").getAsString());
				_queue.add(deleteStr);
				
				//indexing expired item
				JsonObject source = object.get("_source").getAsJsonObject();
				source.addProperty("__isCurrent", false);
				String idStr = object.get("_id").getAsString().equals(id) ? ""
						: String.format(", \"_id\" : \"%s\"", object.get("_id").getAsString());
				String indexStr = String.format("{ \"index\" : { \"_index\" : \"%s\", \"_type\" : \"%s\" %s} }\n", 
						index, type, idStr);
				_queue.add(indexStr + source.toString());
				
				//calculate new version
				int version = source.get("__version").getAsInt() + 1;
				obj.addProperty("__version", version);
				obj.addProperty("__isCurrent", true);
				return obj.toString();
			} 
		}
		// With no match or an error reply (such as a missing index), the item starts at version 1.
		obj.addProperty("__version", 1);
		obj.addProperty("__isCurrent", true);
		return obj.toString();
	}
	
	/**
	 * Searches for documents marked current whose compare fields all match the item's values.
	 */
	private JsonObject findExisting(JsonObject element, String index) {
		JsonObject queryObject = _parser.parse(VersioningQueryBuilder.BOOL_QUERY_PATTERN).getAsJsonObject();
		JsonArray array = queryObject.get("query").getAsJsonObject().get("bool").
				getAsJsonObject().get("must").getAsJsonArray();
		JsonObject match = new JsonObject(); 
		JsonObject matchQuery = new JsonObject();
		matchQuery.addProperty("__isCurrent", true);
		match.add("match", matchQuery);
		array.add(match);
		
		for(int i=0;i<_compareFields.size();i++) {
			match = new JsonObject();
			String name = _compareFields.get(i);
			// Every compare field must be present in the item, or this throws.
			String value = element.get(name).getAsString();
			matchQuery = new JsonObject();
			matchQuery.addProperty(name, value);
			match.add("match", matchQuery);
			array.add(match);
		}
		try {
			JsonObject result = _client.executeCompareQuery(queryObject, index);
			// A reply with "error" is treated as no match, so the item is indexed as version 1.
			if (result.get("error") != null) {
				return null;
			}
			return result.get("hits").getAsJsonObject();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}
	
	private String compareKey(JsonObject element, String index) {
		StringBuilder key = new StringBuilder(index);
		for (String name : _compareFields) {
			key.append('\n').append(element.get(name).getAsString());
		}
		return key.toString();
	}
	
	@Override
	public BulkBuilder index(String json, String id, String index, String type) {
		String testedJson = testAndAppend(json, id, index, type);
		super.index(testedJson, id, index, type);
		_queued.put(compareKey(_parser.parse(json).getAsJsonObject(), index), _queue.size() - 1);
		return this;
	}
	
	@Override
	public void clear() {
		super.clear();
		_queued.clear();
	}
}
