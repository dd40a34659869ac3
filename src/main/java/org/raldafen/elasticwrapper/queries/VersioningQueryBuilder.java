/*
 * Builds a JSON bool query whose must array always starts with a term requiring __isCurrent to be
 * true, followed by each query added later. The constructor keeps a reference to the must array
 * inside the parsed template, so addQuery changes _mainQuery in place and getQuery serialises
 * everything added so far.
 */
package org.raldafen.elasticwrapper.queries;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class VersioningQueryBuilder {

    public static final String BOOL_QUERY_PATTERN =
            "{ \"query\": {\n" +
            "      \"bool\": {\n" +
            "        \"must\": [\n" +
            "          \n" +
            "        ]\n" +
            "      }\n" +
            "   }\n" +
            "}";

    private JsonParser _parser = new JsonParser();

    protected JsonObject _mainQuery;
    private JsonArray _mainQueriesArray;

    public VersioningQueryBuilder () {
        _mainQuery = _parser.parse(BOOL_QUERY_PATTERN).getAsJsonObject();
        JsonObject query = _mainQuery.get("query").getAsJsonObject();
        JsonObject bool = query.get("bool").getAsJsonObject();
        _mainQueriesArray = bool.get("must").getAsJsonArray();

        // only match documents flagged as the current version
        JsonObject term = new JsonObject();
        JsonObject isCurrent = new JsonObject();
        isCurrent.addProperty("__isCurrent", true);
        term.add("term", isCurrent);

        _mainQueriesArray.add(term);
    }

    public void addQuery (String queryJson) {
        // Input must be a JSON object holding a "query" object, and only that inner object is
        // appended; if the key is missing, get returns null and the next call throws
        // NullPointerException.
        JsonObject mainObject = _parser.parse(queryJson).getAsJsonObject();
        JsonObject mainQuery = mainObject.get("query").getAsJsonObject();
        _mainQueriesArray.add(mainQuery);
    }

    public String getQuery () {
        return _mainQuery.toString();
    }

}
