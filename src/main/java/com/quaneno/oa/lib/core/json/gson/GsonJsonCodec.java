/*
 * Implements JsonCodec by handing both directions to a single default Gson instance built when the
 * codec is constructed.
 */
package com.quaneno.oa.lib.core.json.gson;

import com.quaneno.oa.lib.core.json.JsonCodec;
import com.google.gson.Gson;

public class GsonJsonCodec implements JsonCodec {

    /**
     * Created once per codec and reused for every call; Gson instances can be shared across
     * threads.
     */
    private Gson gson;

    public GsonJsonCodec() {
        gson = new Gson();
    }

    @Override
    public String toJson(Object roi) {
        return gson.toJson(roi);
    }



    @Override
    public <T> T fromJson(String json, Class<T> clz) {
        return gson.fromJson(json, clz);
    }


}
