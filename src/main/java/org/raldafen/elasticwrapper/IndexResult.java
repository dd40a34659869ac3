/*
 * Exposes the id, success flag and version from one indexing reply.
 */
package org.raldafen.elasticwrapper;

public interface IndexResult {
	public String getId();
	public boolean getResult();
	public int getVersion();
}
