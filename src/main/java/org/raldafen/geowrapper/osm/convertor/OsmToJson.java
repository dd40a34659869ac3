package org.raldafen.geowrapper.osm.convertor;

/**
 * Converter from OSM data to JSON; nothing is converted yet.
 */
public class OsmToJson {

}
