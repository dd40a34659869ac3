/*
 * Checks how QueryDataFactory and the query data types build their URLs, and which inputs they
 * refuse.
 */
package org.raldafen.elasticwrapper.queries;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.raldafen.elasticwrapper.queries.main.IndexDefinitionImpl;

public class QueryDataTest {

    @Test(expected = IllegalArgumentException.class)
    public void factoryRejectsTypesOtherThanSearch() {
        // The factory builds only SEARCH query data and throws for INDEX.
        QueryDataFactory.getQueryData(QueryDataType.INDEX);
    }

    @Test
    public void searchUrlJoinsIndexesAndTypes() {
        QueryData query = QueryDataFactory.getQueryData(QueryDataType.SEARCH);
        query.addIndex("a");
        query.addIndex("b");
        query.addType("t1");
        query.addType("t2");
        // Indexes and types are each joined with commas: a and b with t1 and t2 give
        // "/a,b/t1,t2/_search".
        assertEquals("/a,b/t1,t2/_search", query.getUrl());
    }

    @Test(expected = IllegalArgumentException.class)
    public void indexDefinitionUrlRejectsTwoIndexes() {
        IndexDefinitionImpl definition = new IndexDefinitionImpl();
        definition.addIndex("a");
        definition.addIndex("b");
        // The URL is built only when asked for, and with two indexes added that call throws.
        definition.getUrl();
    }
}
