/*
 * Check-in request body that SignInCache fills with the matched address and its id, the server
 * cookie, the location coordinates, device details, and root and mock-location flags.
 */
package com.quaneno.oa.biz.oa.api.param;

import java.io.Serializable;

public class SignInParam implements Serializable {
    public String address;
    public String cids;
    public String cookie;
    public String coordinates;
    public String deviceIdentifier;
    public String deviceName;
    public String deviceNet;
    public boolean isCrack;
    public boolean isVirtualPosition;
}
