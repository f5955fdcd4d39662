/*
 * ProductManager picks product images by size label and keeps a product list and allergen names.
 * It loads them from an encrypted file and refreshes them from server replies. loadLocalData
 * returns the stored meta hash, or null when there is no file. updateProducts replaces the
 * products only when the hash differs, while allergen names refresh on every reply.
 */
package app.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorvinia.mcd.core.system.FileStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.model.JsonWrapper;

@RunWith(RobolectricTestRunner.class)
public class ProductManagerTest {

    /**
     * Lets test JSON be written with single quotes, which are swapped for double quotes before
     * parsing.
     */
    private static JsonWrapper json(String text) throws Exception {
        return new JsonWrapper(text.replace('\'', '"'));
    }

    @Test
    public void imageBySizePicksSmallestOrLargest() throws Exception {
        // The sizes mix strings and a number. "small" picks the smallest (120 gives "s") and "big"
        // the largest (480 gives "b"). Any other label gives null, and a product with no images
        // gives an empty string.
        JsonWrapper product = json("{'images':[{'size':'480','uri':'b'},{'size':'120','uri':'s'},{'size':240,'uri':'m'}]}");
        assertEquals("s", ProductManager.getProductImageBySize(product, "small"));
        assertEquals("b", ProductManager.getProductImageBySize(product, "big"));
        assertNull(ProductManager.getProductImageBySize(product, "medium"));
        assertEquals("", ProductManager.getProductImageBySize(json("{}"), "small"));
    }

    @Test
    public void hashDecidesWhetherProductsAreReplaced() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ProductManager store = new ProductManager();
        assertNull(store.loadLocalData(context));
        // Nothing stored yet (first run): a look-up finds nothing.
        assertNull(store.getProductById(1));

        // Writes the encrypted file that loadLocalData reads. The allergen id is a string here yet
        // is looked up as the integer 1 below.
        FileStorage.saveEncrypted("mcd_product.json",
                "{'meta':{'hash':'h1'},'allergenes':[{'id':'1','name':'Glutine'}],'products':[{'id':1},{'id':2}]}"
                        .replace('\'', '"'), context);
        assertEquals("h1", store.loadLocalData(context));
        assertEquals(2, store.getProducts().size());
        assertEquals("Glutine", store.getAllergens().get(1));

        // Same hash: the short reply keeps the products, allergen names still refresh.
        assertFalse(store.updateProducts(json("{'meta':{'hash':'h1'},'allergenes':[{'id':1,'name':'Glutine (grano)'}]}")));
        assertEquals(2, store.getProducts().size());
        assertEquals("Glutine (grano)", store.getAllergens().get(1));

        // A new hash replaces the whole list: only product 3 is left, and product 1 is gone.
        assertTrue(store.updateProducts(json("{'meta':{'hash':'h2'},'products':[{'id':3}]}")));
        assertEquals(1, store.getProducts().size());
        assertEquals(3, store.getProductById(3).getValueOrNull("id"));
        assertNull(store.getProductById(1));
    }
}
