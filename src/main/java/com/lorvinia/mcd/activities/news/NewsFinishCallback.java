/*
 * Callback that closes the given NewsHomeActivity whenever its onResult is invoked, ignoring the
 * Void result.
 */
package com.lorvinia.mcd.activities.news;

import app.network.Callback;

class NewsFinishCallback implements Callback<Void> {

    private final NewsHomeActivity newsActivity;
    
    NewsFinishCallback(NewsHomeActivity argNewsActivity) {
        this.newsActivity = argNewsActivity;
    }
    
	@Override
	public <T extends Void> void onResult(T result) {
        newsActivity.finish();
	}
}
