/*
 * Callbacks a contact-selection view implements so it can be told to refresh or release.
 */
package com.quaneno.oa.biz.oa.biz.contact.select;

public interface ContactSelectListener {

    void refresh();

    void release();

}
