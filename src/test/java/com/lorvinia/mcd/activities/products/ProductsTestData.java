/*
 * Fetches the products reply straight from the server named by the mcd.server system property and
 * gives it to the ProductManager singleton, so product screens can be tested without going through
 * the menu.
 */
package com.lorvinia.mcd.activities.products;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import app.content.model.JsonWrapper;
import app.product.ProductManager;

/** The stand-in server's products, as the products menu hands them to ProductManager. */
public final class ProductsTestData {

    private ProductsTestData() {
    }

    public static JSONObject served() throws Exception {
        // Opens a plain connection with the v=android query and decodes the whole body as UTF-8
        // JSON. Try-with-resources closes the stream.
        try (InputStream in = new URL(System.getProperty("mcd.server") + "products?v=android").openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Puts the served products into ProductManager (once per JVM, like the menu's first reply). */
    public static void load() throws Exception {
        // A null product list means nothing has been loaded in this JVM yet. Otherwise the
        // existing list, including anything a test added, stays as it is.
        if (ProductManager.getInstance().getProducts() == null) {
            ProductManager.getInstance().updateProducts(new JsonWrapper(served()));
        }
    }
}
