// Stand-in for the Umeng push SDK's message (com.umeng.umsdk:push), which is not served here:
// the fields the app reads.
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public String msg_id;
    public String title;
    public String text;
    public Map<String, String> extra;
}
