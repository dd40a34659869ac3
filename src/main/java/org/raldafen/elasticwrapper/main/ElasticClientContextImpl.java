/*
 * Holds the settings an indexer needs as plain values fixed at construction, and only the builder
 * can be replaced later.
 */
package org.raldafen.elasticwrapper.main;

import org.raldafen.elasticwrapper.BulkBuilder;
import org.raldafen.elasticwrapper.ElasticClientContext;

public class ElasticClientContextImpl implements ElasticClientContext {
	private String _host;
	private String _index; 
	private String _doc_type;
	private int _port;
	private BulkBuilder _builder;
	
	/**
	 * Leaves the builder null until setBuilder is called.
	 */
	public ElasticClientContextImpl(String host, int port, String index, String doc_type) {
		_host = host;
		_port = port;
		_index = index;
		_doc_type = doc_type;
	}
	
	public ElasticClientContextImpl(String host, int port, String index, String doc_type, BulkBuilder builder) {
		_host = host;
		_port = port;
		_index = index;
		_doc_type = doc_type;
		_builder = builder;
	}
	
	/**
	 * Replaces the builder returned by getBuilder(); an indexer built earlier keeps the one it
	 * already read.
	 */
	public void setBuilder(BulkBuilder builder) {
		_builder = builder;
	}
	
	@Override
	public String getHost() {
		return _host;
	}

	@Override
	public String getIndex() {
		return _index;
	}

	@Override
	public String getDocumentType() {
		return _doc_type;
	}

	@Override
	public int getPort() {
		return _port;
	}

	@Override
	public BulkBuilder getBuilder() {
		return _builder;
	}

}
