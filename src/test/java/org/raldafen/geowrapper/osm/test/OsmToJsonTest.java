/*
 * JUnit test class for OsmToJson; JUnit creates a new instance, and so a new converter, for each
 * test.
 */
package org.raldafen.geowrapper.osm.test;

import org.raldafen.geowrapper.osm.convertor.OsmToJson;
import org.junit.Test;

public class OsmToJsonTest {

    private OsmToJson _convertor = new OsmToJson();

    @Test
    public void testConvertLineString() throws Exception {
    }

}
