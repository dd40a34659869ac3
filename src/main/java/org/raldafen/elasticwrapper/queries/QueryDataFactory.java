/*
 * Builds a new QueryData for a QueryDataType; only SEARCH is handled, and any other type throws
 * IllegalArgumentException.
 */
package org.raldafen.elasticwrapper.queries;

public class QueryDataFactory {

    public static QueryData getQueryData (QueryDataType type) {
        switch (type) {
            case SEARCH: return new SearchQueryData();
            default: throw new IllegalArgumentException("unknown QueryDataType");
        }
    }

}
