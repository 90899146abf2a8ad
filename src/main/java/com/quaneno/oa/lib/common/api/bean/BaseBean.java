/*
 * Empty Serializable base that makes every bean subclass serializable.
 */
package com.quaneno.oa.lib.common.api.bean;

import java.io.Serializable;

public class BaseBean implements Serializable {
}
