/*
 * Overrides only getPageUrl, so BrowserActivity's setup loads the configured customer-service
 * address instead of reading the intent.
 */
package com.lorvinia.mcd.activities.webview;

import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

/**
 * The customer-service page in the in-app browser; it takes no extras.
 */
public class CustomerServiceActivity extends BrowserActivity {

    @Override
    protected String getPageUrl() {
        return AppConfig.CUSTOMER_SERVICE_URL.getValue();
    }
}
