// Stand-in for AgentWeb (com.just.agentweb), which is not served here: its web view client, under
// the renamed name the app uses.
package com.just.agentweb;

import android.webkit.WebViewClient;

public class b1 extends WebViewClient {
}
