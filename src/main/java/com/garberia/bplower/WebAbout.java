/*
 * Opens a screen whose WebView loads the bundled info.htm asset with JavaScript enabled.
 */
package com.garberia.bplower;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebAbout extends Activity {  
  
	private WebView webView;  
  
    @Override  
    protected void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
        
        setContentView(R.layout.webabout);  
  
        webView=(WebView) findViewById(R.id.wbabout);
        
         
        WebSettings webSettings = webView.getSettings();  
        // Enabled before loading, so scripts in the page run on the first load.
        webSettings.setJavaScriptEnabled(true); 
        
        localHtml();  
    }
    

    private void localHtml(){  
        try {  
        	webView.loadUrl("file:///android_asset/info.htm");  
        } catch (Exception ex) {  
            ex.printStackTrace();  
        }  
    }
}
