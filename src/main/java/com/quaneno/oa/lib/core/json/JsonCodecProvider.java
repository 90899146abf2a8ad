/*
 * Supplies the single shared JsonCodec, a GsonJsonCodec created on the first getInstance call and
 * reused afterwards.
 */
package com.quaneno.oa.lib.core.json;

import com.quaneno.oa.lib.core.json.gson.GsonJsonCodec;

public class JsonCodecProvider {

    private static JsonCodec instance;

    public static JsonCodec getInstance() {
        // The class lock makes concurrent first callers see one construction, so every caller
        // shares the same codec instance.
        synchronized (JsonCodecProvider.class ){
            if (instance == null) {
                synchronized (JsonCodecProvider.class) {
                    instance = new GsonJsonCodec();
                }
            }
        }

        return instance;
    }

}
