// Stand-in for AgentWeb (com.just.agentweb), which is not served here: its chrome client, under
// the renamed name the app uses.
package com.just.agentweb;

import android.webkit.WebChromeClient;

public class s0 extends WebChromeClient {
}
