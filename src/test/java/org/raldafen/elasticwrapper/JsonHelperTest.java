/*
 * Checks JsonHelper.getJsonValueByPath on a fixed search-like reply: paths reaching primitives or
 * objects return strings, and a path that goes through a primitive throws.
 */
package org.raldafen.elasticwrapper;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.InvalidParameterException;

import org.junit.Test;

public class JsonHelperTest {
	private static final JsonObject REPLY = JsonParser.parseString(
			"{\"hits\": {\"total\": 3, \"first\": {\"_id\": \"a1\"}}}").getAsJsonObject();

	@Test
	public void getJsonValueByPathReadsValuesAndObjects() {
		assertEquals("3", JsonHelper.getJsonValueByPath(REPLY, "hits/total"));
		assertEquals("a1", JsonHelper.getJsonValueByPath(REPLY, "hits/first/_id"));
		// When the path ends at an object, that object comes back serialized as compact JSON.
		assertEquals("{\"_id\":\"a1\"}", JsonHelper.getJsonValueByPath(REPLY, "hits/first"));
	}

	@Test(expected = InvalidParameterException.class)
	public void getJsonValueByPathThroughAPrimitiveThrows() {
		// "total" is the primitive 3, so asking for a child of it throws
		// InvalidParameterException.
		JsonHelper.getJsonValueByPath(REPLY, "hits/total/value");
	}
}
