package org.raldafen.elasticwrapper;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.InvalidParameterException;

/**
 * Helper class for Json manipulation
 */
public class JsonHelper {
	
	/**
	 * Get JSON value as a string by XPath.
	 * @param object object to search in
	 * @param xPath path delimited by slashes
	 * @return JSON value described by path.
	 * @throws InvalidParameterException if the path descends into a primitive, an array or a missing element
	 */
	public static String getJsonValueByPath(JsonObject object, String xPath)
			throws InvalidParameterException {
		// A leading slash gives an empty first segment, which is then looked up as a key named "".
		String[] path = xPath.split("/");
		JsonElement current = null;
		for (int i = 0; i < path.length; i++) {
			// Only objects can be descended into, so a primitive, an array or a missing (null)
			// element at any later segment throws.
			if (i > 0 && current != null && !current.isJsonPrimitive() && !current.isJsonArray()) {
				current = current.getAsJsonObject().get(path[i]);
			} else {
				if (i > 0) {
					throw new InvalidParameterException("wrong path");
				} else {
					current = object.get(path[i]);
				}
			}
		}
		// If the last segment is missing, current is null here and this throws
		// NullPointerException, not InvalidParameterException.
		if (current.isJsonPrimitive()) {
			return current.getAsString();
		} else {
			return current.toString();
		}
	}
}
