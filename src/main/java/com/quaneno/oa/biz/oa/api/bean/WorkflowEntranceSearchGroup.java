/*
 * Groups WorkflowEntrance results under an organisation name; SearchInfo pages these groups.
 */
package com.quaneno.oa.biz.oa.api.bean;

import com.quaneno.oa.lib.common.api.bean.BaseBean;

import java.util.List;

public class WorkflowEntranceSearchGroup extends BaseBean {
  /**
   * orgName : logcloud
   */

  public String orgName;
  public List<WorkflowEntrance> processDetailRespList;

}
