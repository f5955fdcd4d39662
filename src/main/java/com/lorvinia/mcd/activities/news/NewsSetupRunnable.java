/*
 * Runnable that sets the news scroll view's margins from the category buttons' height, scrolls it
 * to the top, attaches the list adapter once and fills the first category.
 */
package com.lorvinia.mcd.activities.news;

class NewsSetupRunnable implements Runnable {

    private final NewsHomeActivity newsActivity;
    
    NewsSetupRunnable(NewsHomeActivity argNewsActivity) {
        this.newsActivity = argNewsActivity;
    }
    
	@Override
	public void run() {
        // The height is read when this runs, so running it after layout gives a real value; before
        // layout Android reports 0.
        newsActivity.scrollView.setMargins(newsActivity.categoryButtons.getHeight(), 0);
        newsActivity.scrollView.smoothScrollTo(0, 0);

        // The adapter is set only once, so later runs keep the existing one.
        if (newsActivity.scrollView.getAdapter() == null)
            newsActivity.scrollView.setAdapter(newsActivity.newsListAdapter);

        newsActivity.populateCategory(newsActivity.firstCategoryId);

	}
}
