/*
 * Gson adapter that writes an android.net.Uri as a plain JSON string, the form UriDeserializer
 * reads back.
 */
package com.quaneno.oa.lib.core.storage;

import android.net.Uri;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class UriSerializer implements JsonSerializer<Uri> {
    @Override
    public JsonElement serialize(Uri src, Type typeOfSrc, JsonSerializationContext context) {
        // The full string form is kept, so parsing it again gives an equal Uri.
        return new JsonPrimitive(src.toString());
    }
}
