/*
 * Base for the app's screens. onCreate points the static appContext at the new activity, inflates
 * the shared main_view frame (header, footer, bottom buttons, content row), and prepares the
 * keychain, analytics, fonts and text size. It also registers the accelerometer and connectivity
 * listeners. Subclasses put their own layout into the content row with setMainContent or
 * addMainContent, and bind the bottom buttons with bindBottomButtons. Helper classes in the same
 * package hold the activity and read or write its package-visible fields, such as the shake values
 * and globalData. onResume makes the activity current again and re-registers its listeners, while
 * onStop removes the sensor listener and pauses analytics.
 */
package com.lorvinia.mcd.activities.base;

import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;

import com.lorvinia.android.mcdonalds.R;
import com.lorvinia.mcd.activities.MainActivity;
import com.lorvinia.mcd.components.McdButton;
import com.lorvinia.mcd.core.application.GlobalData;
import com.lorvinia.mcd.core.application.AppConstants.AppConfig;
import com.lorvinia.mcd.core.system.AppLifecycleTracker;
import com.lorvinia.mcd.core.system.LooperThread;
import com.lorvinia.mcd.gui.adapter.BindingItem;
import com.lorvinia.mcd.gui.adapter.ItemCallback;
import com.lorvinia.mcd.gui.marker.ViewMarker;

import app.api.request.MyMcAccount;
import app.api.request.ProfilingRequest;
import app.api.session.ProfileManager;
import app.network2.NetworkStatus;
import app.events.AnalyticsTracker;
import app.events.FontCache;
import app.events.ListenerRegistry;
import app.events.StringListener;
import app.keychain.Keychain;
import app.network.Callback;

import java.io.File;

public abstract class BaseActivity extends FragmentActivity implements ViewMarker, ItemCallback {

    protected ImageButton headerButton;
    protected McdButton restaurantButton;
    protected McdButton profileButton;
    protected McdButton extraButton;
    /**
     * Takes progress strings of the form "label*percent" and, unless globalData.optInFlag is set,
     * posts a ProgressRunnable to the UI thread that updates this activity's progress bar.
     */
    public Callback<CharSequence> progressCallback = new ProgressUpdateCallback(this);
    public AnalyticsTracker session ;
    DrawerLayout drawerLayout;
    private View footerView;
    private ViewGroup headerView;

    public Typeface typefaceMuseo700;
    public Typeface typefaceMuseo900;
    public Typeface typefaceMuseo300;
    public Typeface typefaceMuseoR500;
    public Typeface typefaceMuseoR300;
    public Typeface typefaceFlama;
    public Typeface typefaceFlamaLight;

    private int textSizeOffset;
    public DisplayMetrics displayMetrics;

    protected MediaPlayer mediaPlayer;
    /**
     * Updates shakeIntensity, acceleration and previousAcceleration on every accelerometer
     * reading; it is registered in onCreate and onResume and removed in onStop.
     */
    protected final SensorEventListener sensorListener = new ShakeSensorListener(this);
    /**
     * Held in a final field so the same instance registered in onCreate and onResume is the one
     * onDestroy unregisters.
     */
    private final StringListener connectivityCallback = new ConnectivityCallback(this);
    protected SensorManager sensorManager;

    /**
     * Decaying sum of acceleration changes; ShakeSensorListener dispatches a shake event while it
     * is above 3.
     */
    protected float shakeIntensity;
    /**
     * Magnitudes of the latest and previous readings; onCreate seeds both with standard gravity,
     * so the first reading of a phone at rest gives a change near zero.
     */
    protected float acceleration;
    protected float previousAcceleration;
    protected View contentView;

    public RelativeLayout contentContainer;

    /**
     * Static, so it points to the BaseActivity created or resumed most recently; listeners,
     * dialogs and class checks such as goBackHome use it as the screen in front.
     */
    public static Context appContext;
    public float pendingOffset;

    public GlobalData globalData;

    /**
     * Returns the layout's McdButton with the listener attached. When the id is absent or the
     * view's exact class is not McdButton (a subclass also fails), it returns a new detached
     * McdButton with no listener, so callers never get null.
     */
    private McdButton bindButton(int id, View.OnClickListener listener) {
        if (findViewById(id) == null || findViewById(id).getClass() != McdButton.class) {
            return new McdButton(appContext);
        }
        McdButton button = (McdButton) findViewById(id);
        button.setOnClickListener(listener);
        return button;
    }

    protected View.OnClickListener mainClickListener = new MainClickListener(this);

    /**
     * Looks up a string resource named after the lower-cased simple class name of appContext; for
     * example, MainActivity gives "mainactivity". An unknown name gives id 0, setText then throws
     * Resources.NotFoundException, and the catch falls back to R.string.mainactivity.
     */
    private void setHeaderLogo(TextView view) {
        try {
            view.setText(appContext.getResources().getIdentifier(appContext.getClass().getSimpleName().toLowerCase(), "string", appContext.getPackageName()));
            view.setTypeface(this.typefaceMuseoR500);
        } catch (Exception ex) {
            view.setText(R.string.mainactivity);
            view.setTypeface(this.typefaceMuseoR500);
        }
    }

    private DisplayMetrics loadDisplayMetrics() {
        this.displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
        return this.displayMetrics;
    }

    /**
     * Maps the density bucket to a base text size: 120 dpi gives 12, 160 gives 14, 240 gives 16
     * and 320 gives 18, while any other density, higher or in between, gives 20.
     */
    private void computeTextSizeOffset() {
        switch (loadDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                this.textSizeOffset = 12;
                return;
            case DisplayMetrics.DENSITY_MEDIUM:
                this.textSizeOffset = 14;
                return;
            case DisplayMetrics.DENSITY_HIGH:
                this.textSizeOffset = 16;
                return;
            case DisplayMetrics.DENSITY_XHIGH:
                this.textSizeOffset = 18;
                return;
            default:
                this.textSizeOffset = 20;
        }
    }

    protected View.OnClickListener menuClickListener = new MenuClickListener(this);

    protected View.OnClickListener drawerToggleListener = new DrawerToggleListener(this);

    /**
     * Must run after onCreate has set the content view, or every button comes back as a detached
     * placeholder. All three buttons share menuClickListener.
     */
    protected void bindBottomButtons() {
        this.restaurantButton = bindButton(R.id.btnMainRistoranti, this.menuClickListener);
        this.profileButton = bindButton(R.id.btnMainProfile, this.menuClickListener);
        this.extraButton = bindButton(R.id.btnMainExtra, this.menuClickListener);
    }

    /**
     * Replaces the view added by the previous call; contentContainer is non-null whenever
     * contentView is, because both are set together. The layout is inflated with no parent, so its
     * root params give way to MATCH_PARENT TableRow params.
     */
    protected void setMainContent(int layout) {
        if (this.contentView != null) contentContainer.removeView(this.contentView);
        this.contentView = getLayoutInflater().inflate(layout, null);
        this.contentContainer = findViewById(R.id.rowMainContent);
        this.contentContainer.addView(this.contentView, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
    }

    /**
     * Unlike setMainContent, this adds without removing anything.
     */
    protected void addMainContent(View view) {
        // contentView is left unchanged, so a later setMainContent removes only its own view and
        // keeps views added here.
        this.contentContainer = findViewById(R.id.rowMainContent);
        this.contentContainer.addView(view, new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.MATCH_PARENT));
    }

    /**
     * Sets Flama on every TextView or subclass, such as Button. It recurses only into
     * LinearLayout, RelativeLayout, TableRow and ScrollView children and their subclasses, so a
     * plain FrameLayout is not entered.
     */
    protected void applyTypefaces(ViewGroup rootElement) {
        for (int i = 0; i < rootElement.getChildCount(); i++) {
            if (rootElement.getChildAt(i) instanceof TextView) {
                TextView text = (TextView) rootElement.getChildAt(i);
                text.setTypeface(typefaceFlama);
            } else if ((rootElement.getChildAt(i) instanceof LinearLayout) || (rootElement.getChildAt(i) instanceof RelativeLayout) || (rootElement.getChildAt(i) instanceof TableRow) || (rootElement.getChildAt(i) instanceof ScrollView)) {
                applyTypefaces((ViewGroup) rootElement.getChildAt(i));
            }
        }
        rootElement.requestLayout();
    }

    /**
     * Matches the exact class, so a subclass of childWidget keeps its typeface. Recursion enters
     * any ViewGroup except the one with id googlemapFragment, and a failed setTypeface is logged
     * rather than thrown.
     */
    protected void applyTypefaceByClass(ViewGroup viewGroup, Typeface typeFace, Class<? extends TextView> childWidget) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getClass().equals(childWidget)) {
                try {
                    childWidget.cast(viewGroup.getChildAt(i)).setTypeface(typeFace);
                } catch (Exception ex) {
                    Log.w(AppConfig.TAG.getValue(), childWidget.toString() + " dont support setTypeface.");
                }
            } else if (viewGroup.getChildAt(i) instanceof ViewGroup && viewGroup.getChildAt(i).getId() != R.id.googlemapFragment) {
                applyTypefaceByClass((ViewGroup) viewGroup.getChildAt(i), typeFace, childWidget);
            }
        }
        viewGroup.requestLayout();
    }

    /**
     * Works like applyTypefaceByClass, but a view of the exact class changes only when its tag is
     * set and its string form equals tag.
     */
    protected void applyTypefaceByTag(ViewGroup viewGroup, Typeface typeFace, Class<? extends TextView> childWidget, String tag) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getClass().equals(childWidget)) {
                if (viewGroup.getChildAt(i).getTag() != null && viewGroup.getChildAt(i).getTag().toString().equals(tag)) {
                    try {
                        childWidget.cast(viewGroup.getChildAt(i)).setTypeface(typeFace);
                    } catch (Exception ex) {
                        Log.w(AppConfig.TAG.getValue(), childWidget.toString() + " dont support setTypeface.");
                    }
                }
            } else if (viewGroup.getChildAt(i) instanceof ViewGroup && viewGroup.getChildAt(i).getId() != R.id.googlemapFragment) {
                applyTypefaceByTag((ViewGroup) viewGroup.getChildAt(i), typeFace, childWidget, tag);
            }
        }
        viewGroup.requestLayout();
    }

    @Override
    public void onItem(BindingItem item) {
    }

    /**
     * Returns seventy percent of textSizeOffset, truncated: 16 at 240 dpi gives 11.2, returned as
     * 11. It returns 0 until computeTextSizeOffset has run in onCreate.
     */
    protected int getScaledDimension() {
        double d = this.textSizeOffset;
        return (int) (((float) (d * 0.7d)));
    }

    /**
     * footerView is null when the layout has no footerFrag, and then nothing happens.
     */
    protected void hideFooter() {
        if (!(footerView == null))
            footerView.setVisibility(View.GONE);
    }

    /**
     * Does nothing when MainActivity is already in front. Otherwise CLEAR_TOP brings an existing
     * MainActivity in the task forward and removes the activities above it, and this one finishes.
     */
    public void goBackHome(View view) {
        if (appContext.getClass() != MainActivity.class) {
            Intent main = new Intent(appContext, MainActivity.class);
            main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            globalData.launchIntent(appContext, main);

            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 0);
        }
        // Set before anything that reads appContext, including setHeaderLogo, which names its
        // string after appContext's class.
        appContext = this;
        setContentView(R.layout.main_view);
        overridePendingTransition(0, 0);


        // The cast requires the manifest's application class to be GlobalData.
        this.globalData = (GlobalData) getApplication();
        Keychain store = this.globalData.storage;
        // The keychain is initialised once; later activities find it ready and skip this.
        if (store != null && !store.isInitialized()) {
            store.init(this);
        }

        this.session = AnalyticsTracker.getInstance();
        session.init(appContext);
        loadDisplayMetrics();
        // mkdir returns false without failing when the cache directory already exists.
        new File(getFilesDir() + "/cache").mkdir();

        final FontCache fontCache = FontCache.getInstance();

        // FontCache is a shared singleton, so fonts load for the first activity only and later
        // ones reuse them.
        if (!fontCache.hasFonts()) {
            fontCache.loadFonts(appContext);
        }

        typefaceMuseo700 = fontCache.getTypeface("museos700");
        typefaceMuseo300 = fontCache.getTypeface("museos300");
        typefaceMuseo900 = fontCache.getTypeface("museos900");
        typefaceMuseoR300 = fontCache.getTypeface("museor300");
        typefaceMuseoR500 = fontCache.getTypeface("museor500");
        typefaceFlama = fontCache.getTypeface("flamacm");
        typefaceFlamaLight = fontCache.getTypeface("flamacl");
        computeTextSizeOffset();
        this.sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // onStop unregisters it.
        this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        this.shakeIntensity = 0.0f;
        this.acceleration = SensorManager.GRAVITY_EARTH;
        this.previousAcceleration = SensorManager.GRAVITY_EARTH;

        setHeaderLogo(findViewById(R.id.headerLogoText));

        footerView = findViewById(R.id.footerFrag);
        headerView = findViewById(R.id.headerFrag);


        ((TextView) findViewById(R.id.btnMainRistoranti)).setTypeface(typefaceMuseoR500);
        ((TextView) findViewById(R.id.btnMainProfile)).setTypeface(typefaceMuseoR500);

        if (findViewById(R.id.textProgress) != null) {
            ((TextView) findViewById(R.id.textProgress)).setTypeface(typefaceMuseo300);
        }

        // Each created activity registers its own connectivity callback; onResume registers it
        // again and onDestroy removes it while it is still the registered one.
        ListenerRegistry.register(NetworkStatus.statusExtra, connectivityCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ListenerRegistry.unregister(NetworkStatus.statusExtra, connectivityCallback);
        System.gc();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Logs only when the activity itself implements StringListener and its local class name
        // contains neither substring.
        if (this instanceof StringListener && !getLocalClassName().contains("salvaeuro") && !getLocalClassName().contains("mcdrive")) {
            Log.d(AppConfig.TAG.getValue(), "Removing Listener for class " + getLocalClassName());
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registers the accelerometer listener that onStop removed.
        this.sensorManager.registerListener(this.sensorListener, this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        // Makes a screen returned to from the back stack the current appContext again.
        appContext = this;
        ListenerRegistry.register(NetworkStatus.statusExtra, connectivityCallback);

        if (!NetworkStatus.isOnline()) {
            NetworkStatus.start(appContext);
        }

        if (AppLifecycleTracker.getInstance().getResumedFromBackground() || AppLifecycleTracker.getInstance().getLaunchedFresh()) {
            ProfilingRequest.getInstance().setProfiling(true);
        }

        // Starts the looper thread only when it is not alive; any exception from start is printed
        // and does not stop the resume.
        if (!LooperThread.getInstance().isAlive()) {
            try {
                LooperThread.getInstance().start();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // Runs only in activities that set profileButton, normally through bindBottomButtons; the
        // local ProfileManager shadows the analytics field named session. A missing or empty
        // "mymc_user_logged" token shows the logged-out icons.
        if (this.profileButton != null) {
            MyMcAccount.getInstance().addAppHeaders(appContext);
            ProfileManager session = MyMcAccount.getInstance().getSession();
            if (session.getTokenFor("mymc_user_logged") == null || session.getTokenFor("mymc_user_logged").isEmpty()) {
                this.profileButton.setIcons(R.drawable.icon_bottom_bar_mymc_green_off, R.drawable.icon_bottom_bar_mymc_green_on);
            } else {
                this.profileButton.setIcons(R.drawable.icon_mymc_logged, R.drawable.icon_mymc_logged_green);
            }
        }
    }
    @Override
    protected void onStart() {
        super.onStart();
        if(session != null)
            session.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops shake detection while the activity is not visible; onResume registers the listener
        // again.
        this.sensorManager.unregisterListener(this.sensorListener);
        if(session != null)
            session.onPause();
    }
}
