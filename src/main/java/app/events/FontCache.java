/*
 * Caches Typefaces by name in one shared map so each font asset is loaded once and then reused.
 * loadFonts fills the map from the app's assets, getTypeface looks fonts up, and hasFonts tells
 * whether anything has been loaded yet. Names are lowercased both when stored and when looked up,
 * so matching ignores case.
 */
package app.events;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class FontCache
{
	private HashMap<String,Typeface> typefaces;
	private static FontCache instance;

	public FontCache()
	{
		typefaces = new HashMap<String,Typeface>();
	}

	public static FontCache getInstance()
	{
		if(instance==null)
		{
			instance = new FontCache();
		}
		return instance;
	}

	public Typeface getTypeface(String name)
	{
		name = name.toLowerCase();
		// Returns null for a name that was never stored, for example before loadFonts has run.
		return typefaces.get(name);
	}

	public void loadFonts(Context context)
	{
		// Keys are stored lowercased, so "arialB" becomes "arialb" and getTypeface("ARIALB") finds
		// it.
		this.putTypeface("MuseoS500", Typeface.createFromAsset(context.getAssets(), "fonts/Museo_Slab_500.otf"));
		this.putTypeface("MuseoS300", Typeface.createFromAsset(context.getAssets(), "fonts/Museo_Slab_300.otf"));
		this.putTypeface("MuseoS700", Typeface.createFromAsset(context.getAssets(), "fonts/Museo_Slab_700.otf"));
		this.putTypeface("MuseoS900", Typeface.createFromAsset(context.getAssets(), "fonts/Museo_Slab_900.otf"));
		this.putTypeface("MuseoR300", Typeface.createFromAsset(context.getAssets(), "fonts/Museo300-Regular.otf"));
		this.putTypeface("MuseoR500", Typeface.createFromAsset(context.getAssets(), "fonts/Museo500-Regular.otf"));
		this.putTypeface("FlamaCM", Typeface.createFromAsset(context.getAssets(), "fonts/FlamaCondensed-Medium.otf"));
		this.putTypeface("FlamaCL", Typeface.createFromAsset(context.getAssets(), "fonts/FlamaCondensed-Light.otf"));
		this.putTypeface("FlamaCB", Typeface.createFromAsset(context.getAssets(), "fonts/FlamaCondensed-Basic.otf"));
		this.putTypeface("FlamaCSB", Typeface.createFromAsset(context.getAssets(), "fonts/FlamaCondensed-Semibold.otf"));
		this.putTypeface("arial", Typeface.createFromAsset(context.getAssets(), "fonts/ArialMT-Regular.otf"));
		this.putTypeface("arialB", Typeface.createFromAsset(context.getAssets(), "fonts/ArialMT-Bold.otf"));
		this.putTypeface("arialI", Typeface.createFromAsset(context.getAssets(), "fonts/ArialMT-Italic.otf"));
	}

	public void putTypeface(String name, Typeface tf)
	{
		name = name.toLowerCase();
		// The first Typeface stored under a name wins: a second loadFonts call creates new
		// Typefaces but leaves the cached ones in place.
		if(typefaces.get(name)==null)
			typefaces.put(name, tf);
	}

	public boolean hasFonts()
	{
		return !typefaces.isEmpty();
	}
}
