/*
 * Defines how a GeoJSON document is indexed from a path, a file or a stream and returns the server
 * replies; setBuilder replaces the bulk builder.
 */
package org.raldafen.elasticwrapper.geo;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import org.raldafen.elasticwrapper.BulkBuilder;

public interface GeoJSONIndexer {
	JsonObject indexFile(String filePath) throws IOException;
	JsonObject indexFile(File file) throws IOException;
	JsonObject indexFile(InputStream stream) throws IOException;
	void setBuilder(BulkBuilder builder);
}
