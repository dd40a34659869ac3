/*
 * Guice module that binds the versioning client and bulk builder; unlike ModuleBuilder, it leaves
 * IndexDefinition unbound.
 */
package org.raldafen.elasticwrapper;

import com.google.inject.AbstractModule;

import org.raldafen.elasticwrapper.main.VersioningBulkBuilder;
import org.raldafen.elasticwrapper.main.VersioningElasticClient;

public class VersioningModuleBuilder extends AbstractModule {

	@Override
	protected void configure() {
		bind(ElasticClient.class).to(VersioningElasticClient.class);
		bind(BulkBuilder.class).to(VersioningBulkBuilder.class);
	}
}
