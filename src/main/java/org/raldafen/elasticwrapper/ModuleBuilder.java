/*
 * Guice module that wires the plain, non-versioning implementations for clients, index definitions
 * and bulk builders.
 */
package org.raldafen.elasticwrapper;

import com.google.inject.AbstractModule;

import org.raldafen.elasticwrapper.main.ElasticClientImpl;
import org.raldafen.elasticwrapper.main.SimpleBulkBuilder;
import org.raldafen.elasticwrapper.queries.IndexDefinition;
import org.raldafen.elasticwrapper.queries.main.IndexDefinitionImpl;

public class ModuleBuilder extends AbstractModule {
	@Override
	protected void configure() {
		bind(ElasticClient.class).to(ElasticClientImpl.class);
		bind(IndexDefinition.class).to(IndexDefinitionImpl.class);
		// Injected builders write index actions only, with no versioning fields.
		bind(BulkBuilder.class).to(SimpleBulkBuilder.class);
	}
}
