/*
 * Queues GeoJSON features for a bulk indexing request and writes them out as newline-delimited
 * pairs of action and document. Each index call parses its input into a JSON tree and stores it
 * next to a parsed action line. build() then flattens each feature: it copies the selected
 * properties through the field mapping and puts the geometry under "location". setFieldsMapping
 * must be called before build(), and clear() starts a new queue. Only indexing is supported;
 * delete, create and update throw.
 */
package org.raldafen.elasticwrapper.geo.main;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Map;

import org.raldafen.elasticwrapper.BulkBuilder;

public class SimpleGeoBulkBuilder implements BulkBuilder {
	/**
	 * Each entry holds an "index" member with the action and an "object" member with the raw
	 * feature.
	 */
	private ArrayList<JsonObject> _queue = new ArrayList<JsonObject>();
	private JsonParser _parser = new JsonParser();
	/**
	 * Maps output field name to GeoJSON property name; build() reads it for every queued feature.
	 */
	private Map<String,String> _fieldsMapping;
	
	@Override
	public BulkBuilder index(Map<String, ?> item, String id, String index,
			String type) {
		JsonElement indexItem = new Gson().toJsonTree(item);
		return index(indexItem, id, index, type);
	}

	@Override
	public BulkBuilder index(String json, String id, String index, String type) {
		JsonElement indexItem = _parser.parse(json);
		return index(indexItem, id, index, type);
	}
	
	/**
	 * Parses the action line back into a tree so it can be stored beside the feature and printed
	 * compactly by build().
	 */
	private JsonElement createIndexPart(String id,
			String index,
			String type) {
		String idDefinition = "";
		// A null or empty id leaves "_id" out of the action.
		if (id != null  && !id.equals("")) {
			idDefinition = String.format(", \"_id\" : \"%s\"", id);
		}
		return _parser.parse(String.format("{ \"index\" : { \"_index\" : \"%s\", \"_type\" : \"%s\" %s} }\n", 
				index, type, idDefinition));

	}

	/**
	 * Both index overloads end here once their input is a JSON tree.
	 */
	public BulkBuilder index(JsonElement indexItem, String id, String index,
			String type) {
		JsonObject indexObject = new JsonObject();
		indexObject.add("index", createIndexPart(id, index, type));
		indexObject.add("object", indexItem);
		_queue.add(indexObject);
		return this;
	}

	@Override
	public BulkBuilder delete(String id, String index, String type) {
		throw new UnsupportedOperationException("method not implemented yet");
	}

	@Override
	public BulkBuilder create(Map<String, ?> item, String id, String index,
			String type) {
		throw new UnsupportedOperationException("method not implemented yet");
	}

	@Override
	public BulkBuilder update(Map<String, ?> item, String id, String index,
			String type) {
		throw new UnsupportedOperationException("method not implemented yet");
	}

	/**
	 * Prints each action and then its flattened document, each followed by a newline, which the
	 * bulk format needs; an empty queue gives an empty string.
	 */
	@Override
	public String build() {
		StringBuilder sb = new StringBuilder();
		for (JsonObject object : _queue) {
			sb.append(object.get("index").toString());
			sb.append("\n");
			
			JsonObject indexObject = new JsonObject();
			// Each feature must be an object with a "properties" object, or this throws.
			JsonObject propsObject = object.get("object").getAsJsonObject().get("properties").getAsJsonObject();
			// Example: mapping {"name":"NAME"} with properties {"NAME":"Oslo"} adds "name":"Oslo".
			// A property missing from the feature is added as a null value.
			for(Map.Entry<String,String> mapping: _fieldsMapping.entrySet()) {
				indexObject.add(mapping.getKey(), propsObject.get(mapping.getValue()));
			}
			// The whole geometry object is copied as is under the fixed "location" field.
			indexObject.add("location", object.get("object").getAsJsonObject().get("geometry"));
			
			sb.append(indexObject.toString());
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	public int getQueueLength() {
		if (_queue != null) {
			return _queue.size();
		} else {
			return 0;
		}
	}

	@Override
	public void clear() {
		// Replacing the list leaves any list handed out earlier untouched.
		_queue = new ArrayList<JsonObject>();
	}
	
	public void setFieldsMapping(Map<String,String> mapping) {
		_fieldsMapping = mapping;
	}
}
