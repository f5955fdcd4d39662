/*
 * Keeps one shared, in-memory copy of the service and site lists parsed from JSON, the settings
 * map and a list of selected ids, reached through getInstance. The service and site lists stay
 * null until loadServices or loadSites runs, which hasServices and hasSites report, and the find
 * methods scan them in order for a matching id value. localizeDay turns lowercase English day
 * names into Italian three-letter abbreviations, and getIcon builds the map pin descriptor once
 * and reuses it.
 */
package app.sites;

import android.text.TextUtils;

import com.lorvinia.android.mcdonalds.R;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;
import java.util.HashMap;

import app.content.ContentParser;
import app.content.model.JsonWrapper;

public class SiteStore {
	
	private ArrayList<Integer> selectedIds = new ArrayList<Integer>();
	private ArrayList<JsonWrapper> services = null;
	private ArrayList<JsonWrapper> sites;
	public Boolean ready = false;
	private BitmapDescriptor icon = null;
	private HashMap<String, String> settings;

	public static SiteStore getInstance() {
		if(instance == null)
			instance = new SiteStore();
		return instance;
	}

	private static SiteStore instance = null;
	
	public void loadServices(JsonWrapper json) {
		services = ContentParser.parseItemsAt(json.getJson(), "services");
	}
	
	public void addSelectedId(Integer id) {
		selectedIds.add(id);
	}
	
	public void setSettings(HashMap<String, String> strSettings) {
		settings = strSettings;
	}
	
	public JsonWrapper findServiceById(Integer id) {
		try {
			// The try covers the whole loop, so the first exception, including services not yet
			// loaded, ends the search and returns null.
			for(JsonWrapper obj : services)
				if(obj.getValue("id").equals(id))
					return obj;
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public String joinSelectedIds(String separator) {
		return TextUtils.join(separator, selectedIds.toArray());
	}
	
	public ArrayList<JsonWrapper> getServices() {
		return services;
	}
	
	public void loadSites(JsonWrapper json) {
		sites = ContentParser.parseItemsAt(json.getJson(), "sites");
	}
	
	public JsonWrapper findSiteById(Integer id) {
		for(JsonWrapper site : sites) {
			// Here the try sits inside the loop, so a site that throws is skipped and the scan
			// goes on to the next one.
			try {
				if(site.getValue("id").equals(id))
					return site;
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
		
		return null;
	}
	
	public String localizeDay(String weekDay) {
		if(weekDay.equals("monday"))
			return "Lun";
		else if(weekDay.equals("tuesday"))
			return "Mar";
		else if(weekDay.equals("wednesday"))
			return "Mer";
		else if(weekDay.equals("thursday"))
			return "Gio";
		else if(weekDay.equals("friday"))
			return "Ven";
		else if(weekDay.equals("saturday"))
			return "Sab";
		else if(weekDay.equals("sunday"))
			return "Dom";
		// Matching is case-sensitive, so "Monday" or an already localized value comes back
		// unchanged.
		return weekDay;
	}
	
	public ArrayList<JsonWrapper> getSites() {
		return sites;
	}
	
	public HashMap<String, String> getSettings() {
		return settings;
	}
	
	public void removeSelectedId(Integer id) {
		// The Integer argument selects List.remove(Object), so the first equal value is removed
		// rather than the element at that index; removeSelectedId(3) on [5, 3, 3] leaves [5, 3].
		selectedIds.remove(id);
	}
	
	public BitmapDescriptor getIcon() {
		if(icon == null)
			icon = BitmapDescriptorFactory.fromResource(R.drawable.icon_pin_big);
		return icon;
	}
	
	public Boolean hasServices() {
		return (services != null);
	}
	
	public Boolean hasSites() {
		return (sites != null);
	}

	public void clearSelectedIds() {
		selectedIds = new ArrayList<Integer>();
	}
	
	
}
