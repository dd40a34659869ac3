package org.raldafen.elasticwrapper.queries;

import java.util.LinkedList;
import java.util.List;

/**
 * This class is a container for all data required for
 * send query to the Elastic search node.
 *
 */
public abstract class QueryData {

    /**
     * Holds the request body; subclasses may override getQuery to supply it another way.
     */
    private String _query;

    /**
     * Index and type names are kept in insertion order and joined into the URL path by subclasses.
     */
    protected List<String> _indexes = new LinkedList<String>();
    protected List<String> _types = new LinkedList<String>();

    public String getQuery() {
        return _query;
    }

    public void setQuery (String query) {
        _query = query;
    }

    public void addIndex (String index) {
        _indexes.add(index);
    }

    public void addType (String type) {
        _types.add(type);
    }

    public abstract String getUrl ();
}
