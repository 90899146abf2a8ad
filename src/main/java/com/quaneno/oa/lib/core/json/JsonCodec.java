/*
 * Contract for turning any object into a JSON string and parsing JSON back into a given class.
 */
package com.quaneno.oa.lib.core.json;

public interface JsonCodec {

    String toJson(Object roi);

    <T> T fromJson(String json, Class<T> clz);

}
