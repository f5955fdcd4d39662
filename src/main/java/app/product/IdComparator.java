/*
 * Orders JSON items by their "id" text in string order rather than numeric order.
 */
package app.product;

import android.util.Log;

import app.content.model.JsonWrapper;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;

import java.util.Comparator;

public class IdComparator implements Comparator<JsonWrapper>{
    @Override
    public int compare(JsonWrapper a, JsonWrapper b)
    {
        String aId = a.getText("id");
        String bId = b.getText("id");
        if(aId != null && bId != null ) {
            return aId.compareTo(bId);
        }
        // If either item has no id, the pair is treated as equal, so such items keep no defined
        // place.
        Log.e(AppConfig.TAG.getValue(),"JsonIdComparator:: cannont find ID properties in json supplied");
        return 0;
    }
}
