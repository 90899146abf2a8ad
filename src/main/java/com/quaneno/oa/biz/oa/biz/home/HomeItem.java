/*
 * Plain public-field holder for one home entry's name, URL, link URL and image URL.
 */
package com.quaneno.oa.biz.oa.biz.home;

public class HomeItem {
	public  String name;
	public  String url;
	public String linkUrl;
	public String imageUrl;
}
