/*
 * Gson adapter that rebuilds an android.net.Uri from a JSON string value, the counterpart of
 * UriSerializer, registered by PrefsStore when reading stored lists.
 */
package com.quaneno.oa.lib.core.storage;

import android.net.Uri;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

public class UriDeserializer implements JsonDeserializer<Uri> {
    @Override
    public Uri deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // getAsString expects a JSON primitive; any other element type makes Gson throw instead of
        // returning a Uri.
        return Uri.parse(json.getAsString());
    }
}
