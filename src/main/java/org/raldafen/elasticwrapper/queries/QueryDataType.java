/*
 * Kinds of request passed to QueryDataFactory to choose a QueryData subclass.
 */
package org.raldafen.elasticwrapper.queries;

public enum QueryDataType {
    SEARCH,
    INDEX,
    DELETE,
    CREATE,
    BULK_INDEX;
}
