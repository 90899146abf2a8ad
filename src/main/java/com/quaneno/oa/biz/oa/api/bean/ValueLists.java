/*
 * Holds a list of long ids and a list of names; unlike its neighbours, it does not extend
 * BaseBean.
 */
package com.quaneno.oa.biz.oa.api.bean;

import java.util.List;

public class ValueLists {

    public List<Long> ids;
    public List<String> names;

}
