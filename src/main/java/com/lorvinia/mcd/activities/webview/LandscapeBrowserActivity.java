package com.lorvinia.mcd.activities.webview;

/**
 * The in-app browser held in landscape (set in the manifest); the page comes from the "url" extra.
 */
public class LandscapeBrowserActivity extends BrowserActivity {
}
