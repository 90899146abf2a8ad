/*
 * Request body marking one push message by id; readStatus defaults to read.
 */
package com.quaneno.oa.biz.oa.api.param;

import java.io.Serializable;

public class PushReadParam implements Serializable {
    public String id;
    public boolean readStatus = true;
}
