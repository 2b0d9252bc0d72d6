package com.gartavik.android.todoqueue;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

public class HelpAboutActivity extends Activity
{
  /** Called when the activity is first created. */
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    WebView wv = new WebView(this);
    setContentView(wv);
    String text = "<html><body>";
    text += "<style>body {background-color:lightgrey}</style>";
    text += getString(R.string.helpabout_text);
    text += "</body></html>";
    // Help content comes from the bundled help.html asset, shown in a WebView that fills the
    // screen.
    wv.loadUrl("file:///android_asset/help.html");
  }

}
