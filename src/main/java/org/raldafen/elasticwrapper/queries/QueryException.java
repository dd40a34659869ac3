/*
 * Checked exception that can be built with or without a detail message.
 */
package org.raldafen.elasticwrapper.queries;

public class QueryException extends Exception {
    public QueryException () {}

    public QueryException (String message) {
        super(message);
    }
}
