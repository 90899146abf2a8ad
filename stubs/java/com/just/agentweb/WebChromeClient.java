// Stand-in for AgentWeb (com.just.agentweb), which is not served here: its chrome client.
package com.just.agentweb;


public class WebChromeClient extends android.webkit.WebChromeClient {
}
