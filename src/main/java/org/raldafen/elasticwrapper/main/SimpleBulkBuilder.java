/*
 * Collects bulk index entries as strings and joins them into a bulk request body; each entry is an
 * action line followed by its document. Map items are turned into JSON with Gson and passed to the
 * string overload; delete, create and update throw. clear() replaces the queue, so the builder can
 * be reused after each request.
 */
package org.raldafen.elasticwrapper.main;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.raldafen.elasticwrapper.BulkBuilder;

public class SimpleBulkBuilder implements BulkBuilder {
	
	//list of tasks for bulk request 
	protected List<String> _queue;
	
	public SimpleBulkBuilder() {
		_queue = new ArrayList<String>();
	}
	
	@Override
	public BulkBuilder index(Map<String, ?> item, String id, String index,
			String type) {
		String objectJson = new Gson().toJson(item);
		return index(objectJson, id, index, type);
	}

	@Override
	public BulkBuilder index(String json, String id, String index, String type) {
		String idDefinition = "";
		if (id != null  && !id.equals("")) {
			idDefinition = String.format(", \"_id\" : \"%s\"", id);
		}
		// Example: index("{\"a\":1}", "7", "geo", "doc") queues the action line with "_index"
		// "geo", "_type" "doc" and "_id" "7", then a newline, then {"a":1}. VersioningBulkBuilder
		// splits entries at the first newline, so the action must stay on one line.
		String bulkDefinition = String.format("{ \"index\" : { \"_index\" : \"%s\", \"_type\" : \"%s\" %s} }\n", 
				index, type, idDefinition);
		_queue.add(bulkDefinition + json);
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
	 * Adds a newline after each entry, so the body ends with the newline the bulk format needs; an
	 * empty queue gives "".
	 */
	@Override
	public String build() {
		StringBuilder sb = new StringBuilder();
		for(String item: _queue) {
			sb.append(item);
			sb.append("\n");
		}
		return sb.toString();
	}

	@Override
	public int getQueueLength() {
		return _queue != null ? _queue.size() : -1;
	}

	@Override
	public void clear() {
		// A new list is started rather than the old one emptied.
		_queue = new ArrayList<String>();
	}
}
