// Stand-in for AgentWeb (com.just.agentweb), which is not served here: its web view client.
package com.just.agentweb;


public class WebViewClient extends android.webkit.WebViewClient {
}
