/*
 * Builds a search URL path from the index and type lists inherited from QueryData, joining each
 * list with commas.
 */
package org.raldafen.elasticwrapper.queries;

public class SearchQueryData extends QueryData {

    @Override
    public String getUrl() {

        // Example: indexes [a, b] and types [t] give "/a,b/t/_search", and empty lists give
        // "//_search".
        StringBuilder sb = new StringBuilder();

        sb.append("/");
        for (int i=0; i<_indexes.size(); i++) {
            String index = _indexes.get(i);
            if (i!=0) {
                sb.append(",");
            }
            sb.append(index);
        }

        sb.append("/");

        for (int i=0; i<_types.size(); i++) {
            String type = _types.get(i);
            if (i!=0) {
                sb.append(",");
            }
            sb.append(type);
        }

        sb.append("/_search");

        return sb.toString();
    }
}
