/*
 * Runs the main quote screen. Quotes live in the SQLite table mensajes, one row per _ID, with
 * Spanish text (citaes), English text (citaen), an author and the flags vista, favorita and
 * enviada, and the IDIOMA preference picks which text column the views and queries use. onCreate
 * opens the database, builds a detail dialog that DialogTotal wires, and starts Consultaweb, a
 * background thread that downloads quotes as JSON into the field ja; MiTareaAsincronaDialog later
 * joins that thread and inserts the rows when the table is still empty. Swipes and arrow buttons
 * move the shared index citaactual through onSwipeRight and onSwipeLeft, which open a cursor and
 * post a task that copies it into the text views 350 ms later. Three tabs hold favourites, the
 * current quote and sent quotes, while the options menu, the dialog popup and the drawer share
 * text, save layout captures to external storage, set wallpaper and open other screens.
 */
package com.obsafen.mycoach;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;
import com.rknka.gnxpt225401.AdConfig;
import com.rknka.gnxpt225401.AdListener;
import com.rknka.gnxpt225401.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements the tab, drawer, search, action-expand and ad-library callbacks itself, so all those
 * events arrive in methods of this one activity. Most state lives in fields shared between the
 * listeners built in onCreate, the download thread and the async task. Several fields are static,
 * so their values carry over into the new instance that the activity starts when it restarts
 * itself.
 */
public class MyCoachActivity extends AppCompatActivity implements TabHost.OnTabChangeListener , NavigationView.OnNavigationItemSelectedListener, SearchView.OnQueryTextListener, MenuItemCompat.OnActionExpandListener, AdListener {

    /**
     * Database handle taken from helper in onCreate and closed in onDestroy; the listeners, the
     * download thread and the async task all query through it. Some methods take their own local
     * handle from helper instead, which shadows this field inside them.
     */
    SQLiteDatabase bd;
    /**
     * Read from the CMAXCITA preference, which Consultaweb writes with the local maximum _ID when
     * it reports new quotes.
     */
    int cmaxcita;
    TextView tVcita, tVcita2, tVtitulo, tvautorsugges, tvsugges;
    static TextView tVautor, tVautor2, tVidcita;
    String idioma;
    View view, view1, view2;
    ImageButton btback;
    /**
     * citaactual is the _ID of the quote on screen, saved as CITAACTUAL by mcitaactual after every
     * move. contadoroneplus counts launches and is saved as CONTADORONEPLUS by ContadorApp.
     */
    static int citaactual, contadoroneplus, citaactualtemp;
    static SharedPreferences settings;
    Animation anianterior, anisiguiente, anifondocita, anisiguienteinicial, anianteriorinicial;
    /**
     * Last image file chosen by screenshoot or screenshootdialog; the share intent is built from
     * whatever this holds after the write attempt.
     */
    static File yourFile;
    /**
     * selectatras is opened by onSwipeLeft and read by timertask; selectadelante is opened by
     * onSwipeRight and read by timertask2, 350 ms later. Each swipe replaces the previous cursor.
     */
    Cursor selectatras, selectadelante;
    ImageView estrella, favoritastar;
    /**
     * Switches read once in onCreate: sautor 'S' hides the author views, snumero 'S' shows the id
     * view, sonlynew 'S' limits swiping to rows not yet viewed. salir and modifica are static
     * 's'/'n' flags that onResume checks to restart the activity or run the import task.
     */
    static String sautor, snumero, sonlynew, salir = "n", modifica = "n";
    /**
     * Array of downloaded quotes, written by the Consultaweb thread and read by
     * MiTareaAsincronaDialog after it joins that thread. It keeps its previous value, null at
     * start, when a download fails before parsing.
     */
    JSONArray ja = null;
    JSONObject json;
    SimpleCursorAdapter mAdapter;
    public static SearchView mSearchView, mSearchView1;
    ProgressDialog pDialog;
    Handler handler, handler2;
    TimerTask timertask, timertask2;
    AsyncTask<Void, Integer, Boolean> tarea2;
    /**
     * Value of the VISTASTODAS preference as it was at onCreate; Consultaweb reads this copy, not
     * the preference it writes.
     */
    String vistastodas;
    TabHost tabHost;
    DynamicListView lVFavoritas, lVCompartidas;
    ArrayAdapter<String> adaptador, adaptadorcom;
    /**
     * Running number used in image file names; each save advances it past names already taken and
     * once more after a successful write.
     */
    int i = 0;
    public static Dialog dialog;
    Dialog dialoginternet;
    /**
     * Texts of all quotes in the current language, rebuilt by onCreateOptionsMenu and filtered by
     * populateAdapter for search suggestions.
     */
    List<String> SUGGESTIONS = null;
    /**
     * Set to 1 while the detail dialog shows a quote opened from the favourites list; then double
     * tap in the dialog does nothing and its popup hides its first item. Every close path of the
     * dialog resets it to 0.
     */
    int menudfavoritas = 0;
    FloatingActionButton fab;
    /**
     * Set to 'N' by the download thread when fetching or parsing fails; onCreate checks it before
     * opening OnePlusActivity.
     */
    String hayinternet = "S";
    Manejadorsql helper;
    /**
     * Last download thread started by Consultaweb; the async task joins it so that ja is complete
     * before it is imported.
     */
    Thread consulta;
    /**
     * True until onStart first sends the user to language selection, so that redirect happens at
     * most once per instance.
     */
    boolean activityisactive;
    /**
     * Becomes 1 once an ad click is reported; onDestroy then skips showing the cached smartwall
     * ad.
     */
    int clic = 0;

    /**
     * Ad object, created in onCreate only when the table already holds row 1; it stays null
     * otherwise.
     */
    private Main main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Configures the ad library before any ad object exists; the listener is this activity, so
        // the AdListener methods below receive its events.
        AdConfig.setAppId(0);
        AdConfig.setApiKey("YOUR_API_KEY");
        AdConfig.setAdListener(this);
        AdConfig.setCachingEnabled(true);

        AdConfig.setPlacementId(0);


        setContentView(R.layout.activity_main_my_coach);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The helper is opened before anything else, because every query in onCreate and in the
        // listeners it sets goes through bd.
        helper = new Manejadorsql(getApplication());
        helper.abrir();

        bd = helper.getReadableDatabase();

        // Throughout this class a row with _ID 1 is the test for quotes already imported; only
        // then is a smartwall interstitial started.
        Cursor cads = bd.rawQuery("select _ID from mensajes where _ID=1", null);

        if (cads.moveToFirst()) {

            main = new Main(this);

            main.startInterstitialAd(AdConfig.AdType.smartwall);

        }
        cads.close();

        activityisactive = true;

        // Defaults apply on the first launch: empty language, counter 0, quote 1, and 'N' for the
        // rating flag and the display switches.
        settings = getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        idioma = settings.getString("IDIOMA", "");
        contadoroneplus = settings.getInt("CONTADORONEPLUS", 0);
        citaactual = settings.getInt("CITAACTUAL", 1);
        String rate = settings.getString("RATE", "N");
        vistastodas = settings.getString("VISTASTODAS", "N");
        cmaxcita = settings.getInt("CMAXCITA", 0);

        sautor = settings.getString("AUTOR", "N");
        snumero = settings.getString("NUMERO", "N");
        sonlynew = settings.getString("SONLYNEW", "N");
        citaactualtemp = settings.getInt("CITAACTUALTEMP", 1);

        // Dialog

        dialoginternet = new Dialog(this, R.style.Dialogactualizar);

        // One dialog serves quotes opened from the favourites list, the sent list, the toolbar
        // suggestions and its own search view. Outside touches do not close it; back and its own
        // back button restore the main screen.
        dialog = new Dialog(MyCoachActivity.this, R.style.Dialogactualizar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.suggesonclick_layaut);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        // Fin Dialog

        DialogTotal();

        // Back while the dialog is up restores the main screen: action bar shown, dialog search
        // view collapsed, quote layouts, tabs and title shown, menudfavoritas cleared, and the
        // button shown only on the quote tab (index 1). Returning true for every key means the
        // dialog consumes all key events itself, so the default cancel on back does not run.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override

            public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {

                if (keyCode == android.view.KeyEvent.KEYCODE_BACK) {

                    ActionBar actionBar = getSupportActionBar();
                    if (actionBar != null)
                        actionBar.show();
                    mSearchView1.clearFocus();
                    mSearchView1.setIconified(true);
                    mSearchView1.onActionViewCollapsed();
                    view1.setVisibility(View.VISIBLE);
                    view2.setVisibility(View.VISIBLE);
                    tabHost.setVisibility(View.VISIBLE);
                    tVtitulo.setVisibility(View.VISIBLE);
                    menudfavoritas = 0;
                    if (tabHost.getCurrentTab() == 1)
                        fab.show();

                    dialog.dismiss();


                }
                return true;

            }

        });

        // SearchView

        String[] from = new String[]{"cita"};

        int[] to = new int[]{android.R.id.text1};

        // Starts with no cursor; populateAdapter supplies one on each query change through
        // changeCursor. This replaces the adapter DialogTotal created just before.
        mAdapter = new SimpleCursorAdapter(MyCoachActivity.this, R.layout.listsearch, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // mSearchView1 is assigned inside DialogTotal, so that call must come first or this line
        // would find the field still null.
        mSearchView1.setOnQueryTextListener(this);
        mSearchView1.setSuggestionsAdapter(mAdapter);

        // Instancio la Tarea asíncrona
        tarea2 = new MiTareaAsincronaDialog();

        estrella = (ImageView) findViewById(R.id.imageView);
        favoritastar = (ImageView) findViewById(R.id.Ivfavoritastar);
        tVcita = (TextView) findViewById(R.id.tVcita);
        tVcita2 = (TextView) findViewById(R.id.tVcita2);
        tVautor = (TextView) findViewById(R.id.tVAutor);
        tVautor2 = (TextView) findViewById(R.id.tVAutor2);
        tVidcita = (TextView) findViewById(R.id.tVidcita);

        // se inicializa los valores de autor y idcita (frase,Autor)


        if (sautor.equals("N")) {
            tVautor.setVisibility(View.VISIBLE);
            tVautor2.setVisibility(View.VISIBLE);
        }

        // Only the exact values 'N' and 'S' change the author and id views; any other stored value
        // leaves them as the layout defines them.
        if (sautor.equals("S")) {
            tVautor.setVisibility(View.INVISIBLE);
            tVautor2.setVisibility(View.INVISIBLE);
        }

        if (snumero.equals("N")) {
            tVidcita.setVisibility(View.INVISIBLE);
        }

        if (snumero.equals("S")) {
            tVidcita.setVisibility(View.VISIBLE);
        }

        // The same font asset is loaded again in DialogTotal and in the suggestion handler for the
        // dialog's text views.
        String fontPath = "fonts/cambriai.ttf";

        Typeface tf = Typeface.createFromAsset(this.getAssets(), fontPath);

        tVcita.setTypeface(tf);
        tVcita2.setTypeface(tf);
        tVautor.setTypeface(tf);
        tVautor2.setTypeface(tf);
        tVidcita.setTypeface(tf);

        // Creo las animaciones para las citas

        anifondocita = AnimationUtils.loadAnimation(this, R.anim.anifondocita);

        // The two 'inicial' animations run on view1 and the other two on view2 each time a swipe
        // changes the quote.
        anianterior = AnimationUtils.loadAnimation(this, R.anim.izquierda
        );
        anisiguiente = AnimationUtils.loadAnimation(this, R.anim.derecha);
        anianteriorinicial = AnimationUtils.loadAnimation(this, R.anim.izquierdainicial);
        anisiguienteinicial = AnimationUtils.loadAnimation(this, R.anim.derechainicial);

        // Replaces the thread policy with one that permits every operation, so the database
        // queries and file writes this class runs on the UI thread are not reported by StrictMode.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().
                permitAll().build();
        StrictMode.setThreadPolicy(policy);

        view = findViewById(R.id.screenshotLayout);
        view1 = findViewById(R.id.anicita1Layout);
        view2 = findViewById(R.id.anicita2Layout);

        lVFavoritas = (DynamicListView) findViewById(R.id.lVFavoritas);
        lVCompartidas = (DynamicListView) findViewById(R.id.lVCompartidas);

        lVFavoritas.setBackgroundColor(ContextCompat.getColor(this, R.color.moradomaterialdesing));
        lVCompartidas.setBackgroundColor(ContextCompat.getColor(this, R.color.moradomaterialdesing));

        // Both lists get their adapters before the swipe and click listeners below are set, so
        // those listeners always find an adapter.
        Favoritas();
        Compartidas();

        // Swiping a favourite away removes it from the adapter and clears its favorita flag; the
        // row is found by its text in the column of the current language.
        lVFavoritas.enableSwipeToDismiss(new OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
                // Positions arrive highest first, so removing an item never shifts the positions
                // still waiting in the loop.
                for (int position : reverseSortedPositions) {
                    String lVFaCita = adaptador.getItem(position);
                    adaptador.remove(lVFaCita);

                    Cursor c;

                    // Doubling single quotes keeps the text a valid SQL string literal, for
                    // example It's becomes It''s; the WHERE then needs an exact text match, and
                    // every row with that text is updated.
                    String lVtFaCita = lVFaCita.replace("'", "''");

                    if (idioma.equals("es")) {
                        // rawQuery only runs its statement when the cursor is first moved, so
                        // moveToFirst is what applies this UPDATE; every UPDATE in this class
                        // follows the same pattern. Languages other than 'es' and 'en' change no
                        // row.
                        c = bd.rawQuery("UPDATE mensajes SET favorita ='' WHERE citaes='" + lVtFaCita + "'", null);
                        c.moveToFirst();
                        c.close();
                    }

                    if (idioma.equals("en")) {
                        c = bd.rawQuery("UPDATE mensajes SET favorita ='' WHERE citaen='" + lVtFaCita + "'", null);
                        c.moveToFirst();
                        c.close();
                    }

                }
            }
        });

        // Swiping a sent quote removes it only from the adapter; the enviada flag stays 'S', so
        // the next Compartidas rebuild shows it again. The author lookup writes into the dialog's
        // author view.
        lVCompartidas.enableSwipeToDismiss(new OnDismissCallback() {
            @Override
            public void onDismiss(@NonNull final ViewGroup listView, @NonNull final int[] reverseSortedPositions) {
                for (int position : reverseSortedPositions) {
                    String lVComCita = adaptadorcom.getItem(position);
                    adaptadorcom.remove(lVComCita);

                    Cursor c2;
                    String lVtComCita = lVComCita.replace("'", "''");

                    if (idioma.equals("es")) {
                        c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes where citaes='" + lVtComCita + "'", null);
                        if (c2.moveToFirst()) {
                            tvautorsugges.setText(c2.getString(3));
                        }
                        c2.close();
                    }

                    if (idioma.equals("en")) {
                        c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes WHERE citaen='" + lVtComCita + "'", null);
                        if (c2.moveToFirst()) {
                            tvautorsugges.setText(c2.getString(3));
                        }
                        c2.close();
                    }

                }
            }
        });

        lVFavoritas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                               public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

                                                   // Set before the dialog opens so that double tap and
                                                   // the popup's first item are disabled for a quote
                                                   // that is already a favourite.
                                                   menudfavoritas = 1;

                                                   dialog.show();

                                                   String lVFaCita = adaptador.getItem(position);

                                                   view1.setVisibility(View.INVISIBLE);
                                                   view2.setVisibility(View.INVISIBLE);
                                                   tabHost.setVisibility(View.INVISIBLE);
                                                   ActionBar actionBar = getSupportActionBar();

                                                   if (actionBar != null)
                                                       actionBar.hide();

                                                   fab.hide();

                                                   // The dialog shows the list text as it is; the
                                                   // author comes from the first row whose text matches
                                                   // exactly, and stays unchanged when no row matches.
                                                   tvsugges.setText(lVFaCita);
                                                   Cursor c2;
                                                   String lVtFaCita = lVFaCita.replace("'", "''");
                                                   if (idioma.equals("es")) {
                                                       c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes where citaes='" + lVtFaCita + "'", null);
                                                       if (c2.moveToFirst()) {
                                                           tvautorsugges.setText(c2.getString(3));
                                                       }
                                                       c2.close();
                                                   }
                                                   if (idioma.equals("en")) {
                                                       c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes WHERE citaen='" + lVtFaCita + "'", null);
                                                       if (c2.moveToFirst()) {
                                                           tvautorsugges.setText(c2.getString(3));
                                                       }
                                                       c2.close();
                                                   }

                                               }
                                           }
        );


        // Same steps as the favourites click, except menudfavoritas is left as it is, so
        // favouriting stays possible in the dialog.
        lVCompartidas.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                 public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {

                                                     dialog.show();
                                                     String lVComCita = adaptadorcom.getItem(position);

                                                     view1.setVisibility(View.INVISIBLE);
                                                     view2.setVisibility(View.INVISIBLE);
                                                     tabHost.setVisibility(View.INVISIBLE);
                                                     ActionBar actionBar = getSupportActionBar();

                                                     if (actionBar != null)
                                                         actionBar.hide();

                                                     fab.setVisibility(View.INVISIBLE);

                                                     tvsugges.setText(lVComCita);

                                                     Cursor c2;
                                                     String lVtComCita = lVComCita.replace("'", "''");
                                                     if (idioma.equals("es")) {
                                                         c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes where citaes='" + lVtComCita + "'", null);
                                                         if (c2.moveToFirst()) {
                                                             tvautorsugges.setText(c2.getString(3));
                                                         }
                                                         c2.close();
                                                     }

                                                     if (idioma.equals("en")) {
                                                         c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes WHERE citaen='" + lVtComCita + "'", null);
                                                         if (c2.moveToFirst()) {
                                                             tvautorsugges.setText(c2.getString(3));
                                                         }
                                                         c2.close();
                                                     }


                                                 }
                                             }

        );

        // Consultaweb only starts the download thread and returns at once; citainicial then shows
        // the stored quote without waiting for it.
        Consultaweb();

        citainicial();

        contadoroneplus++;

        // && binds tighter than ||, so this reads (11 and not rated) or (22 and not rated).
        // Example: stored 10 becomes 11; with RATE 'N', OnePlusActivity opens if row 1 exists and
        // hayinternet is 'S', and the counter drops to 2 whether it opened or not, so the next
        // prompt comes nine launches later.
        if (contadoroneplus == 11 && rate.equals("N") || contadoroneplus == 22 && rate.equals("N")) {

            Cursor coneplus = bd.rawQuery("select _ID from mensajes where _ID=1", null);

            if (coneplus.moveToFirst()) {
                if (hayinternet.equals("S")) {
                    oneplus();
                }
            }
            coneplus.close();

            contadoroneplus = 2;
        }

        // Persists the new counter value right away, together with SONIDO.
        ContadorApp();

        // The window stays fullscreen and portrait for the whole activity.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The button is looked up only here, after the listeners above that use it; those
        // listeners run later, on user actions.
        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the current layout as a profile image and sends it before the hint
                // appears.
                Perfilwhatsapp();
                Snackbar.make(view, getString(R.string.cambiarperfil), Snackbar.LENGTH_LONG).setAction("Action", null).show();
            }
        });

        // The toggle ties the drawer to the toolbar's navigation icon; syncState draws the icon in
        // its current open or closed state.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // The change listener is set before the tabs are added, so onTabChanged already runs when
        // the first tab is added and again at setCurrentTab(1).
        tabHost = (TabHost) findViewById(R.id.tabHost);
        tabHost.setOnTabChangedListener(this);
        tabHost.setup();

        // Tab indexes used elsewhere: 0 is favourites (spec1), 1 the current quote (spec2), 2 sent
        // quotes (spec3).
        TabHost.TabSpec spec = tabHost.newTabSpec("spec1");
        spec.setContent(R.id.tab1);
        spec.setIndicator(getString(R.string.favoritas));
        tabHost.addTab(spec);

        TabHost.TabSpec spec2 = tabHost.newTabSpec("spec2");
        spec2.setContent(R.id.tab2);
        spec2.setIndicator(getString(R.string.citas));
        tabHost.addTab(spec2);

        TabHost.TabSpec spec3 = tabHost.newTabSpec("spec3");
        spec3.setContent(R.id.tab3);
        spec3.setIndicator(getString(R.string.compartidas));
        tabHost.addTab(spec3);

        // The activity opens on the quote tab.
        tabHost.setCurrentTab(1);


        // ProgressDialog

        pDialog = new ProgressDialog(MyCoachActivity.this);
        // A horizontal bar from 0 to 100, matching the percentages published by
        // MiTareaAsincronaDialog; it is not cancelable, so the user cannot close it while the
        // import runs.
        pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pDialog.setMessage(getString(R.string.procesando));
        pDialog.setCancelable(false);
        pDialog.setMax(100);

        favoritastar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                favoritastar.setVisibility(View.INVISIBLE);
                Cursor c;
                // Tapping the small star clears favorita on the quote on screen and rebuilds the
                // favourites list.
                c = bd.rawQuery("UPDATE mensajes SET favorita ='' WHERE _ID=" + citaactual, null);
                c.moveToFirst();
                c.close();

                Favoritas();

            }

        });

        // Created on the UI thread, so tasks posted to it run there and may change views.
        handler = new Handler();

        // Used only as a Runnable for handler.postDelayed: it refreshes the star for citaactual
        // and copies the row in selectatras into the views.
        timertask = new TimerTask() {

            @Override
            public void run() {

                Cursor cfavostar = bd.rawQuery("select _ID,favorita from mensajes where _ID=" + citaactual + " and favorita='S'", null);

                if (cfavostar.moveToFirst()) {
                    favoritastar.setVisibility(View.VISIBLE);
                } else {
                    favoritastar.setVisibility(View.INVISIBLE);
                }

                cfavostar.close();

                // se cargan los valores siguientes

                try {

                    // The cursor columns are _ID, citaes, citaen, autor: Spanish uses column 1,
                    // while English and the single-space value use column 2.
                    switch (idioma) {

                        case "es":

                            tVidcita.setText(selectatras.getString(0));
                            tVcita.setText(selectatras.getString(1));
                            tVcita2.setText(selectatras.getString(1));
                            tVautor.setText(selectatras.getString(3));
                            tVautor2.setText(selectatras.getString(3));

                            break;

                        case "en":

                            tVidcita.setText(selectatras.getString(0));
                            tVcita.setText(selectatras.getString(2));
                            tVcita2.setText(selectatras.getString(2));
                            tVautor.setText(selectatras.getString(3));
                            tVautor2.setText(selectatras.getString(3));

                            break;

                        case " ":

                            tVidcita.setText(selectatras.getString(0));
                            tVcita.setText(selectatras.getString(2));
                            tVcita2.setText(selectatras.getString(2));
                            tVautor.setText(selectatras.getString(3));
                            tVautor2.setText(selectatras.getString(3));

                            break;
                    }

                } catch (Exception e) {
                    // Failures reading the cursor only print a trace and leave the previous text
                    // on screen.
                    e.printStackTrace();
                }

            }

        };

        handler2 = new Handler();

        // Counterpart of timertask for forward moves, reading selectadelante; it handles only 'es'
        // and 'en', so with any other language only the star is updated.
        timertask2 = new TimerTask() {

            @Override
            public void run() {

                Cursor cfavostar = bd.rawQuery("select _ID,favorita from mensajes where _ID=" + citaactual + " and favorita='S'", null);

                if (cfavostar.moveToFirst()) {
                    favoritastar.setVisibility(View.VISIBLE);
                } else {
                    favoritastar.setVisibility(View.INVISIBLE);
                }

                cfavostar.close();

                try {

                    switch (idioma) {

                        case "es":

                            tVidcita.setText(selectadelante.getString(0));
                            tVcita.setText(selectadelante.getString(1));
                            tVcita2.setText(selectadelante.getString(1));
                            tVautor.setText(selectadelante.getString(3));
                            tVautor2.setText(selectadelante.getString(3));

                            break;

                        case "en":

                            tVidcita.setText(selectadelante.getString(0));
                            tVcita.setText(selectadelante.getString(2));
                            tVcita2.setText(selectadelante.getString(2));
                            tVautor.setText(selectadelante.getString(3));
                            tVautor2.setText(selectadelante.getString(3));

                            break;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        // The arrow buttons call the same methods as flings: btatras goes to the previous quote
        // and btadelante to the next.
        Button btatras = (Button) findViewById(R.id.btatras);
        btatras.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwipeLeft();
            }
        });

        Button btadelante = (Button) findViewById(R.id.btadelante);
        btadelante.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSwipeRight();
            }
        });

        // One detector serves the four quote and author text views; double tap marks a favourite
        // and horizontal flings change the quote.
        final GestureDetector gesture = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {

                    // Returning true from onDown is what makes the detector receive the rest of
                    // the gesture, so double taps and flings are recognised.
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public boolean onDoubleTap(MotionEvent event) {

                        try {

                            Cursor c;

                            // Marks the quote on screen as favourite and rebuilds the favourites
                            // list before the animation starts.
                            c = bd.rawQuery("UPDATE mensajes SET favorita ='S' WHERE _ID=" + citaactual, null);
                            c.moveToFirst();
                            c.close();

                            Favoritas();

                            // The large star plays the animation; when it ends, the small star
                            // stays visible to show the quote is now a favourite.
                            Animation anifavorito = AnimationUtils.loadAnimation(getApplication(), R.anim.anifavorito);
                            estrella.startAnimation(anifavorito);

                            anifavorito.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {
                                    estrella.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    estrella.setVisibility(View.INVISIBLE);
                                    favoritastar.setVisibility(View.VISIBLE);
                                }
                            });

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return true;
                    }

                    @Override
                    public boolean onDoubleTapEvent(MotionEvent event) {
                        return true;
                    }

                    @Override
                    public boolean onSingleTapConfirmed(MotionEvent event) {
                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

                        try {

                            // A fling counts as horizontal when it covers more than 120 px with
                            // speed above 200 px/s. Example: from x 400 to x 250 at 900 px/s gives
                            // 150 > 120, so onSwipeLeft shows the previous quote.
                            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {

                                onSwipeLeft();
                            } else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {

                                onSwipeRight();

                            }

                            // Vertical flings use the same thresholds but call methods that do
                            // nothing; one fling can trigger both a horizontal and a vertical
                            // call.
                            if (e1.getY() - e2.getY() > 120 && Math.abs(velocityY) > 200) {

                                onSwipeTop();
                            } else if (e2.getY() - e1.getY() > 120 && Math.abs(velocityY) > 200) {

                                onSwipeBottom();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The default onFling returns false, so the detector reports the fling as
                        // not consumed.
                        return super.onFling(e1, e2, velocityX, velocityY);

                    }

                }

        );

        // ejecuta los eventos que se hagan en los tV.

        tVcita.setOnTouchListener(new View.OnTouchListener() {
            // All four text views feed the same detector, so gestures work wherever the user
            // touches the text.
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        tVcita2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        tVautor.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

        tVautor2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gesture.onTouchEvent(event);
            }
        });

    }

    /**
     * Starts a new thread that fetches quotes and leaves the parsed array in ja. With an empty
     * table it asks for the full list and inserts nothing, leaving that to MiTareaAsincronaDialog;
     * with data present it asks for rows after the local maximum _ID and inserts up to 500 of them
     * itself. Each call replaces consulta, the thread the async task joins.
     */
    private void Consultaweb() {
        consulta = new Thread(new Runnable() {
            @Override
            public void run() {
                int maxcita = 0;
                String actualizar = "N";

                // max(_ID) gives the highest stored id; on an empty table the aggregate is NULL
                // and getInt returns 0.
                Cursor cmax = bd.rawQuery("select max(_ID) from mensajes", null);

                if (cmax.moveToFirst()) {

                    maxcita = cmax.getInt(0);
                }

                cmax.close();

                // se chequea si todas las citas estan marcadas visualizadas

                Cursor callcitas = bd.rawQuery("select count(_ID) from mensajes where vista !='S'", null);

                // VISTASTODAS becomes 'S' when no row has a vista other than 'S', except on a
                // launch where the counter is 1. Rows with NULL vista are not counted, since NULL
                // != 'S' is never true in SQL.
                if (callcitas.moveToFirst()) {

                    if (callcitas.getInt(0) == 0 && contadoroneplus != 1) {

                        SharedPreferences.Editor editor = settings.edit();
                        editor.putString("VISTASTODAS", "S");
                        editor.apply();
                    }
                }
                callcitas.close();

                // Two endpoints are used: the full list when row 1 is missing, or the update call
                // with maxcita as the _ID parameter, which also sets actualizar to 'S'. Example:
                // local maximum 350 requests the update with _ID=350.
                String Miurl = "http://quotes.example/webservices/android/consultartodascitas.php";

                Cursor cdatos = bd.rawQuery("select _ID from mensajes where _ID=1", null);

                if (cdatos.moveToFirst() == false) {

                    Miurl = "http://quotes.example/webservices/android/consultartodascitas.php";

                } else if (cdatos.moveToFirst()) {

                    Miurl = "http://quotes.example/webservices/android/consultaractualizacita.php?_ID=" + maxcita;

                    actualizar = "S";
                }

                cdatos.close();

                // Only spaces are encoded, as %20; other characters stay as they are.
                Miurl = Miurl.replace(" ", "%20");

                HttpURLConnection urlConnection = null;
                BufferedReader reader = null;
                try {

                    URL url = new URL(Miurl);

                    urlConnection = (HttpURLConnection) url.openConnection();

                    urlConnection.connect();

                    InputStream inputStream = urlConnection.getInputStream();
                    reader = new BufferedReader(new InputStreamReader(inputStream));
                    StringBuilder buffer = new StringBuilder();

                    String line;

                    // The whole body is read into one string before parsing; readLine drops line
                    // ends, so each line gets a newline back.
                    while ((line = reader.readLine()) != null) {
                        buffer.append(line).append("\n");
                    }

                    // Expects a JSON array of objects with the keys _ID, CITAES, CITAEN and AUTOR;
                    // anything else throws and ends in the catch below.
                    ja = new JSONArray(buffer.toString());

                    // se inserta las nuevas citas cuándo se actualiza

                    if (ja.length() > 0) {

                        // vistastodas is the copy read at onCreate, not the preference written
                        // above, so the new-quotes notice appears only if every quote had been
                        // seen before this launch.
                        if (vistastodas.equals("S")) {

                            // Dialogs and the banner must be created on the UI thread, so they are
                            // posted there from this worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    Log.e("citasnew", "" + ja.length());

                                    AlertDialog.Builder builder = new AlertDialog.Builder(MyCoachActivity.this);

                                    builder.setMessage(ja.length() + " " + getString(R.string.cnew)).setTitle(getString(R.string.cupdate)).setCancelable(false).

                                            setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                }
                                            });

                                    AlertDialog alert = builder.create();
                                    alert.show();

                                    main.start360BannerAd(MyCoachActivity.this);

                                }
                            });

                            // Stores the maximum _ID found before this update's rows are inserted.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putInt("CMAXCITA", maxcita);
                            editor.apply();
                        }

                        // Update path: the new rows are not viewed yet, so VISTASTODAS goes back
                        // to 'N' before they are inserted after a 4 s pause.
                        if (actualizar.equals("S")) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("VISTASTODAS", "N");
                            editor.apply();

                            try

                            {
                                // Pausa de 4 segundos
                                try {
                                    Thread.sleep(4000);
                                } catch (InterruptedException e1) {
                                    e1.printStackTrace();
                                }

                                // se inserta las 500 primeras citas

                                if (ja.length() >= 500) {

                                    // At most the first 500 array entries are inserted in one run;
                                    // for example, with 730 returned, entries 500 to 729 are not
                                    // inserted now. Each insert passes 'N' for the four trailing
                                    // arguments.
                                    for (int i = 0; i < 500; i++) {

                                        json = ja.getJSONObject(i);
                                        helper.insertarReg(json.getString("_ID"), json.getString("CITAES"), json.getString("CITAEN"), json.getString("AUTOR"), "N", "N", "N", "N");

                                    }

                                } else {

                                    for (int i = 0; i < ja.length(); i++) {

                                        json = ja.getJSONObject(i);
                                        helper.insertarReg(json.getString("_ID"), json.getString("CITAES"), json.getString("CITAEN"), json.getString("AUTOR"), "N", "N", "N", "N");

                                    }

                                }

                            } catch (Exception e)

                            {
                                // A failed insert or a bad entry stops the loop; rows inserted
                                // before it stay in the table.
                                e.printStackTrace();
                            }

                        } else {

                            // Without local data the objects are only read here;
                            // MiTareaAsincronaDialog inserts them from ja after joining this
                            // thread.
                            for (int i = 0; i < ja.length(); i++) {
                                json = ja.getJSONObject(i);
                            }

                        }

                    } else {

                        // An empty array means nothing new arrived; only the banner ad is started.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                main.start360BannerAd(MyCoachActivity.this);
                            }
                        });
                    }

                } catch (Exception e) {

                    // Any failure, network or JSON, sets hayinternet to 'N'; ja keeps whatever it
                    // held before.
                    hayinternet = "N";

                    Log.e("nohay intern", "no hay internet");

                    e.printStackTrace();

                } finally

                {
                    try

                    {
                        // The connection and reader are released whether the request worked or
                        // not; errors while closing are only printed.
                        if (urlConnection != null) {
                            urlConnection.disconnect();
                        }

                        if (reader != null) {
                            reader.close();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        consulta.start();
    }

    /**
     * The ad callbacks need no action here, apart from the click callback below.
     */
    @Override
    public void onAdCached(AdConfig.AdType adType) {

    }

    @Override
    public void onIntegrationError(String s) {

    }

    @Override
    public void onAdError(String s) {

    }

    @Override
    public void noAdListener() {

    }

    @Override
    public void onAdShowing() {

    }

    @Override
    public void onAdClosed() {

    }


    @Override
    public void onAdLoadingListener() {

    }

    @Override
    public void onAdLoadedListener() {

    }

    @Override
    public void onCloseListener() {

    }

    @Override
    public void onAdExpandedListner() {

    }

    @Override
    public void onAdClickedListener() {

        // Once an ad is clicked the banner is removed and clic marks it, so onDestroy does not
        // show the cached smartwall.
        main.remove360BannerAd(this);

        clic = 1;

    }

    /**
     * Runs the import only while row 1 is missing, that is, while the table has not been filled. A
     * new task object is created because an AsyncTask instance can execute only once.
     */
    private void verificadatos() {

        Cursor selectdatos = bd.rawQuery("select _ID from mensajes where _ID=1", null);

        if (selectdatos.moveToFirst() == false) {

            // Inicio de MiAsyncTask
            tarea2 = new MiTareaAsincronaDialog();
            tarea2.execute();
        }

        selectdatos.close();
    }

    /**
     * Rebuilds the sent-quotes list from rows with enviada 'S', in table order. Unlike Favoritas,
     * every language other than 'es' takes the English column. A new adapter is set each time, so
     * items swiped away earlier return; an exception only prints and leaves the previous adapter
     * in place.
     */
    private void Compartidas() {

        String CITACOM;

        try {

            List<String> itemCOM = new ArrayList<String>();

            Cursor c;

            c = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes where enviada = 'S' ", null);

            if (c.moveToFirst()) {
                // Recorremos el cursor hasta que no haya más registros
                do {

                    if (idioma.equals("es")) {
                        CITACOM = c.getString(1);
                    } else {
                        CITACOM = c.getString(2);
                    }

                    itemCOM.add(CITACOM);

                } while (c.moveToNext());

            }
            c.close();

            adaptadorcom = new ArrayAdapter<String>(MyCoachActivity.this, android.R.layout.simple_list_item_1, itemCOM);

            lVCompartidas.setAdapter(adaptadorcom);

        } catch (Exception e) {
            e.printStackTrace();
        }



    }


    /**
     * Rebuilds the favourites list from rows with favorita 'S', taking the text column of the
     * current language, and sets a new adapter, which brings back items swiped away without
     * clearing their flag. An exception while reading a row stores 'en' as IDIOMA for later
     * launches; the idioma field keeps its value and the row is still added with whatever CITA
     * holds.
     */
    private void Favoritas() {


        Cursor c;

        String CITA = null;

        List<String> itemfavoritas = new ArrayList<String>();

        c = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes where favorita = 'S' ", null);

        if (c.moveToFirst()) {
            // Recorremos el cursor hasta que no haya más registros
            do {

                try {

                    if (idioma.equals("es")) {
                        CITA = c.getString(1);
                    }

                    if (idioma.equals("en")) {
                        CITA = c.getString(2);
                    }

                } catch (Exception e) {

                    SharedPreferences.Editor editor = settings.edit();
                    editor.putString("IDIOMA", "en");
                    editor.apply();

                }

                itemfavoritas.add(CITA);

            } while (c.moveToNext());

        }
        c.close();


        // The adapter is built on the application context rather than the activity.
        adaptador = new ArrayAdapter<String>(getApplicationContext(), android.R.layout.simple_list_item_1, itemfavoritas);

        lVFavoritas.setAdapter(adaptador);

    }

    /**
     * Shows the stored quote citaactual at start and enforces the chosen language. Row 1 is marked
     * viewed here whichever quote is shown. When the string resource citas is 'Quote' while the
     * preference is 'es', or 'Citas' while it is 'en', the default locale and the resource
     * configuration are switched and the activity restarts itself.
     */
    private void citainicial() {

        // Local handle from helper; inside this method it shadows the field bd.
        SQLiteDatabase bd = helper.getReadableDatabase();

        Cursor cvista = bd.rawQuery("UPDATE mensajes SET vista ='S' WHERE _ID=1", null);
        cvista.moveToFirst();
        cvista.close();

        // When citaactual has no row, the views keep their layout text.
        Cursor fila = bd.rawQuery(
                "select _ID,citaes,citaen,autor from mensajes where _ID=" + citaactual, null);

        if (fila.moveToFirst()) {

            try {

                switch (idioma) {

                    case "es":

                        tVidcita.setText(fila.getString(0));
                        tVcita.setText(fila.getString(1));
                        tVcita2.setText(fila.getString(1));
                        tVautor.setText(fila.getString(3));
                        tVautor2.setText(fila.getString(3));

                        if (getString(R.string.citas).equals("Quote")) {

                            Locale locale = new Locale("es");
                            Locale.setDefault(locale);
                            Configuration configSpa = new Configuration();
                            configSpa.locale = locale;
                            getBaseContext().getResources().updateConfiguration(configSpa, getBaseContext().getResources().getDisplayMetrics());

                            // finish plus a new instance of this activity; static fields such as
                            // citaactual carry over to it.
                            Intent i = new Intent(this, MyCoachActivity.class);
                            startActivity(i);
                            finish();
                        }

                        break;

                    case "en":

                        tVidcita.setText(fila.getString(0));
                        tVcita.setText(fila.getString(2));
                        tVcita2.setText(fila.getString(2));
                        tVautor.setText(fila.getString(3));
                        tVautor2.setText(fila.getString(3));

                        if (getString(R.string.citas).equals("Citas")) {

                            Locale localeEng = new Locale("en");
                            Locale.setDefault(localeEng);
                            Configuration configEng = new Configuration();
                            configEng.locale = localeEng;
                            getBaseContext().getResources().updateConfiguration(configEng, getBaseContext().getResources().getDisplayMetrics());

                            Intent i = new Intent(this, MyCoachActivity.class);
                            startActivity(i);
                            finish();
                        }

                        break;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        fila.close();

    }

    /**
     * Persists citaactual and marks that row viewed. The swipe methods call it right after
     * changing citaactual, which is how only-new mode advances: a row shown once no longer matches
     * vista != 'S'.
     */
    private void mcitaactual() {

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("CITAACTUAL", citaactual);
        editor.apply();

        SQLiteDatabase bd = helper.getReadableDatabase();

        Cursor cvista = bd.rawQuery("UPDATE mensajes SET vista ='S' WHERE _ID=" + citaactual, null);
        cvista.moveToFirst();
        cvista.close();

    }

    /**
     * Opens OnePlusActivity; reached from the launch counter in onCreate and from the drawer.
     */
    private void oneplus() {
        Intent ioneplus = new Intent(this, OnePlusActivity.class);
        startActivity(ioneplus);
    }

    /**
     * Writes SONIDO as 'NO' on every launch along with the counter, through a local preferences
     * object for the same PREFERENCES file.
     */
    private void ContadorApp() {

        SharedPreferences settings = getSharedPreferences("PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("SONIDO", "NO");
        editor.putInt("CONTADORONEPLUS", contadoroneplus);
        editor.apply();

    }

    /**
     * Refreshes the menu, then closes an open drawer instead of leaving; only with the drawer
     * closed does back reach the default handling.
     */
    @Override
    public void onBackPressed() {
        supportInvalidateOptionsMenu();
        invalidateOptionsMenu();
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);

        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Runs again after every invalidateOptionsMenu, as on tab changes, back and resume. It shows
     * the six quote actions only on tab 1, rebuilds SUGGESTIONS from every row and wires the
     * toolbar search view so a clicked suggestion opens the detail dialog. An exception after the
     * visibility part is only logged, and the menu is still shown because the method returns true.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_my_coach, menu);

        // Tab 1 shows the six actions that work on citaactual or its layout; tabs 0 and 2 hide
        // them.
        if (tabHost.getCurrentTab() == 1) {
            MenuItem item0 = menu.findItem(R.id.favoritas);
            MenuItem item1 = menu.findItem(R.id.compartirtexto);
            MenuItem item2 = menu.findItem(R.id.comofondo);
            MenuItem item3 = menu.findItem(R.id.perfilimagen);
            MenuItem item4 = menu.findItem(R.id.guardarimgen);
            MenuItem item5 = menu.findItem(R.id.menu_share);
            item0.setVisible(true);
            item1.setVisible(true);
            item2.setVisible(true);
            item3.setVisible(true);
            item4.setVisible(true);
            item5.setVisible(true);
        }

        if (tabHost.getCurrentTab() == 0) {
            MenuItem item0 = menu.findItem(R.id.favoritas);
            MenuItem item1 = menu.findItem(R.id.compartirtexto);
            MenuItem item2 = menu.findItem(R.id.comofondo);
            MenuItem item3 = menu.findItem(R.id.perfilimagen);
            MenuItem item4 = menu.findItem(R.id.guardarimgen);
            MenuItem item5 = menu.findItem(R.id.menu_share);
            item0.setVisible(false);
            item1.setVisible(false);
            item2.setVisible(false);
            item3.setVisible(false);
            item4.setVisible(false);
            item5.setVisible(false);
        }

        if (tabHost.getCurrentTab() == 2) {
            MenuItem item0 = menu.findItem(R.id.favoritas);
            MenuItem item1 = menu.findItem(R.id.compartirtexto);
            MenuItem item2 = menu.findItem(R.id.comofondo);
            MenuItem item3 = menu.findItem(R.id.perfilimagen);
            MenuItem item4 = menu.findItem(R.id.guardarimgen);
            MenuItem item5 = menu.findItem(R.id.menu_share);
            item0.setVisible(false);
            item1.setVisible(false);
            item2.setVisible(false);
            item3.setVisible(false);
            item4.setVisible(false);
            item5.setVisible(false);
        }

        String CITACOM = null;

        try {

            SUGGESTIONS = new ArrayList<String>();


            Cursor c;

            // Every row is added in table order, with the text column of the current language.
            c = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes", null);

            if (c.moveToFirst()) {
                // Recorremos el cursor hasta que no haya más registros
                do {

                    if (idioma.equals("es")) {
                        CITACOM = c.getString(1);
                    }

                    if (idioma.equals("en")) {
                        CITACOM = c.getString(2);
                    }

                    SUGGESTIONS.add(CITACOM);

                } while (c.moveToNext());

            }

            c.close();

            MenuItem searchItem = menu.findItem(R.id.menu_search);
            mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
            mSearchView.setQueryHint("Buscar");
            mSearchView.setOnQueryTextListener(this);
            MenuItemCompat.setOnActionExpandListener(searchItem, this);
            mSearchView.setSuggestionsAdapter(mAdapter);
            // onSuggestionSelect returns true so that moving through suggestions does not rewrite
            // the query text; a click opens the detail dialog for the chosen suggestion.
            mSearchView.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                @Override
                public boolean onSuggestionSelect(int i) {
                    return true;
                }

                @Override
                public boolean onSuggestionClick(int i) {

                    view1.setVisibility(View.INVISIBLE);
                    view2.setVisibility(View.INVISIBLE);
                    tabHost.setVisibility(View.INVISIBLE);
                            ActionBar actionBar = getSupportActionBar();

                    if (actionBar != null)
                        actionBar.hide();

                    fab.setVisibility(View.INVISIBLE);

                    // Keeps the window fullscreen while the dialog takes over; API levels below 16
                    // use setFlags, later ones addFlags.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    } else {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                    }

                    // Suggestion cursors come from populateAdapter: column 0 holds the index into
                    // SUGGESTIONS, column 1 the quote text.
                    Cursor cursor = (Cursor) mSearchView.getSuggestionsAdapter().getItem(i);
                    String cSearchView = cursor.getString(1);

                    mSearchView.clearFocus();
                    mSearchView.setIconified(true);
                    mSearchView.onActionViewCollapsed();

                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(mSearchView.getWindowToken(), 0);

                    dialog.show();

                    dialog.getWindow().setBackgroundDrawable(new
                            ColorDrawable(android.graphics.Color.WHITE));

                    // Cancelling the dialog restores the main screen; unlike the other close
                    // paths, this one shows the button on every tab.
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {

                            ActionBar actionBar = getSupportActionBar();
                            actionBar.show();
                            mSearchView1.clearFocus();
                            mSearchView1.setIconified(true);
                            mSearchView1.onActionViewCollapsed();
                            view1.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.VISIBLE);
                            tabHost.setVisibility(View.VISIBLE);
                            tVtitulo.setVisibility(View.VISIBLE);
                            getSupportActionBar().show();
                            fab.setVisibility(View.VISIBLE);
                            menudfavoritas = 0;

                            dialog.dismiss();
                        }

                    });

                    View rootsuggesLayout = dialog.findViewById(R.id.RootsuggesLayout);

                    String[] from = new String[]{"cita"};

                    int[] to = new int[]{android.R.id.text1};

                    // A new adapter on the dialog's context; it is given to the dialog search view
                    // below, and from then on populateAdapter fills this one.
                    mAdapter = new SimpleCursorAdapter(dialog.getContext(), R.layout.listsearch, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

                    DisplayMetrics display = MyCoachActivity.this.getResources().getDisplayMetrics();
                    int width = display.widthPixels;
                    int height = display.heightPixels;

                    // Takes the screen width, through the older getWidth call before API 13, and
                    // gives it to the dialog root so the dialog spans the screen.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {

                        Display display1 = MyCoachActivity.this.getWindowManager().getDefaultDisplay();
                        width = display1.getWidth();
                        height = display1.getHeight();

                    } else {

                        Point size = new Point();

                        getWindowManager().getDefaultDisplay().getSize(size);

                        width = size.x;
                        height = size.y;

                    }

                    ViewGroup.LayoutParams params = rootsuggesLayout.getLayoutParams();
                    params.width = width;
                    rootsuggesLayout.setLayoutParams(params);

                    String fontPath = "fonts/cambriai.ttf";

                    Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

                    // Repeats the search view wiring from DialogTotal, so each suggestion click
                    // replaces the dialog search view's listeners with fresh copies.
                    mSearchView1 = (SearchView) dialog.findViewById(R.id.searchView);

                    mSearchView1.setOnSearchClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View arg0) {

                            tVtitulo.setVisibility(View.INVISIBLE);

                            btback.setVisibility(View.INVISIBLE);

                        }
                    });


                    mSearchView1.setOnCloseListener(new SearchView.OnCloseListener() {

                        @Override
                        public boolean onClose() {

                            tVtitulo.setVisibility(View.VISIBLE);
                            btback.setVisibility(View.VISIBLE);
                            return false;

                        }
                    });


                    // Typing in the dialog search view filters suggestions through
                    // populateAdapter; submitting only collapses it and brings back the title and
                    // back button.
                    mSearchView1.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                        @Override
                        public boolean onQueryTextSubmit(String query) {

                            try {

                                mSearchView1.setIconified(true);
                                mSearchView1.onActionViewCollapsed();
                                tVtitulo.setVisibility(View.VISIBLE);
                                btback.setVisibility(View.VISIBLE);

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            return false;
                        }

                        @Override
                        public boolean onQueryTextChange(String newText) {
                            populateAdapter(newText);
                            return false;
                        }
                    });

                    tvsugges = (TextView) dialog.findViewById(R.id.tVcitasugges);
                    tvautorsugges = (TextView) dialog.findViewById(R.id.tVAutorsugges);

                    mSearchView1.setSuggestionsAdapter(mAdapter);
                    mSearchView1.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
                        @Override
                        public boolean onSuggestionSelect(int i) {
                            return true;
                        }

                        // Same flow as the listener set in DialogTotal: show the chosen text, look
                        // up its author, collapse the search view, hide the keyboard and clear the
                        // query.
                        @Override
                        public boolean onSuggestionClick(int i) {

                            Cursor cursorSearchView = (Cursor) mSearchView1.getSuggestionsAdapter().getItem(i);
                            String cSearchView = cursorSearchView.getString(1);

                            tvsugges.setText(cSearchView);

                            Cursor c2;

                            String textocita = cSearchView.replace("'", "''");

                            if (idioma.equals("es")) {
                                c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes where citaes='" + textocita + "'", null);
                                if (c2.moveToFirst()) {
                                    tvautorsugges.setText(c2.getString(3));
                                }
                                c2.close();
                            }

                            if (idioma.equals("en")) {
                                c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes WHERE citaen='" + textocita + "'", null);
                                if (c2.moveToFirst()) {
                                    tvautorsugges.setText(c2.getString(3));
                                }
                                c2.close();
                            }

                            mSearchView1.clearFocus();

                            mSearchView1.onActionViewCollapsed();

                            tVtitulo.setVisibility(View.VISIBLE);

                            btback.setVisibility(View.VISIBLE);

                            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(mSearchView1.getWindowToken(), 0);

                            mSearchView1.setQuery("", false);

                            return true;

                        }
                    });

                    tVtitulo = (TextView) dialog.findViewById(R.id.tVtitulo);

                    // Setting italic with a null typeface and then tf leaves only tf in effect,
                    // because setTypeface(Typeface) replaces the whole typeface.
                    tvautorsugges.setTypeface(null, Typeface.ITALIC);

                    tvautorsugges.setTypeface(tf);

                    tvsugges.setTypeface(null, Typeface.ITALIC);

                    tvsugges.setTypeface(tf);

                    // Fills the dialog with the clicked suggestion and the author of the row whose
                    // text matches it exactly.
                    tvsugges.setText(cSearchView);

                    Cursor c2;

                    String textocita = cSearchView.replace("'", "''");

                    if (idioma.equals("es")) {
                        c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes where citaes='" + textocita + "'", null);
                        if (c2.moveToFirst()) {
                            tvautorsugges.setText(c2.getString(3));
                        }
                        c2.close();
                    }

                    if (idioma.equals("en")) {
                        c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes WHERE citaen='" + textocita + "'", null);
                        if (c2.moveToFirst()) {
                            tvautorsugges.setText(c2.getString(3));
                        }
                        c2.close();
                    }

                    // The back button rebinds to the same view and gets a new handler that shows
                    // the action bar without a null check.
                    btback = (ImageButton) dialog.findViewById(R.id.btback);

                    btback.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {

                            ActionBar actionBar = getSupportActionBar();
                            actionBar.show();
                            mSearchView1.clearFocus();
                            mSearchView1.setIconified(true);
                            mSearchView1.onActionViewCollapsed();
                            view1.setVisibility(View.VISIBLE);
                            view2.setVisibility(View.VISIBLE);
                            tabHost.setVisibility(View.VISIBLE);
                            tVtitulo.setVisibility(View.VISIBLE);
                            btback.setVisibility(View.VISIBLE);
                            if (tabHost.getCurrentTab() == 1)
                                fab.show();
                            menudfavoritas = 0;

                            dialog.dismiss();

                        }

                    });

                    return true;

                }

            });




        } catch (Exception e3) {
            // Only a log line is written; the method still returns true, so the menu appears with
            // whatever was set up before the failure.
            Log.e("Falla", " cuando pone el titulo a la busqueda() falla");

        }

        return true;
    }


    /**
     * Binds the detail dialog's views to fields and sets its handlers: double tap to favourite,
     * image sharing, a popup menu of actions on the shown text, search with suggestions and the
     * back button. It must run after the dialog's content view is set, since every view comes from
     * dialog.findViewById. The quote is identified by the text in tvsugges, so each database
     * change here matches rows by exact text.
     */
    private void DialogTotal() {

        btback = (ImageButton) dialog.findViewById(R.id.btback);

        mSearchView1 = (SearchView) dialog.findViewById(R.id.searchView);

        tVtitulo = (TextView) dialog.findViewById(R.id.tVtitulo);
        tvsugges = (TextView) dialog.findViewById(R.id.tVcitasugges);
        tvautorsugges = (TextView) dialog.findViewById(R.id.tVAutorsugges);

        View rootsuggesLayout = dialog.findViewById(R.id.RootsuggesLayout);

        View relativeLayout = dialog.findViewById(R.id.relativeLayout);


        relativeLayout.setOnTouchListener(new View.OnTouchListener() {

            // The detector lives in the touch listener and only reacts to double taps.
            private GestureDetector gestureDetector = new GestureDetector(getApplication(), new GestureDetector.SimpleOnGestureListener() {
                @Override

                public boolean onDoubleTap(MotionEvent e) {

                    // Double tap favourites the shown quote only when the dialog was not opened
                    // from the favourites list.
                    if (menudfavoritas == 0) {
                        try {

                            final ImageView dialogestrella = (ImageView) dialog.findViewById(R.id.iVestrella);
                            // The row is found by the displayed text with single quotes doubled;
                            // every row with that exact text is marked.
                            final String citadialog = String.valueOf(tvsugges.getText());
                            final String citalogf = citadialog.replace("'", "''");

                            Cursor c;

                            if (idioma.equals("es")) {
                                c = bd.rawQuery("UPDATE mensajes SET favorita ='S' WHERE citaes='" + citalogf + "'", null);
                                c.moveToFirst();
                                c.close();
                            }

                            if (idioma.equals("en")) {
                                c = bd.rawQuery("UPDATE mensajes SET favorita ='S' WHERE citaen='" + citalogf + "'", null);
                                c.moveToFirst();
                                c.close();
                            }

                            Favoritas();

                            // Animation

                            Animation anifavorito = AnimationUtils.loadAnimation(getApplication(), R.anim.anifavorito);
                            dialogestrella.startAnimation(anifavorito);

                            anifavorito.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                    dialogestrella.setVisibility(View.VISIBLE);

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {

                                    dialogestrella.setVisibility(View.INVISIBLE);

                                }
                            });

                        } catch (Exception e2) {
                            e2.printStackTrace();
                        }


                    }

                    // The default onDoubleTap returns false; the touch listener ignores that and
                    // consumes the event anyway.
                    return super.onDoubleTap(e);

                }

            });

            // Consumes every touch so the detector sees whole gestures; the layout's own click
            // handling never runs.
            @Override
            public boolean onTouch(View v, MotionEvent event) {


                gestureDetector.onTouchEvent(event);

                return true;

            }

        });

        String[] from = new String[]{"cita"};

        int[] to = new int[]{android.R.id.text1};

        // This adapter is replaced in onCreate right after this method returns.
        mAdapter = new SimpleCursorAdapter(dialog.getContext(), R.layout.listsearch, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Share

        ImageButton btdshare = (ImageButton) dialog.findViewById(R.id.btdshare);

        // Shares a capture of the dialog layout as an image and marks citaactual as sent.
        btdshare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                screenshootdialog();
            }

        });

        final ImageButton button2 = (ImageButton) dialog.findViewById(R.id.button2);

        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                PopupMenu popup = new PopupMenu(MyCoachActivity.this, button2);
                popup.getMenuInflater().inflate(R.menu.menudialog, popup.getMenu());

                // The first popup item is hidden while menudfavoritas is set, that is, for quotes
                // opened from the favourites list.
                MenuItem menuitem = popup.getMenu().getItem(0);
                menuitem.setVisible(true);

                if (menudfavoritas != 0) {
                    menuitem.setVisible(false);
                }

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        int iditem = item.getItemId();

                        // Same steps as the dialog's double tap, but without the menudfavoritas
                        // check, since the item is hidden in that case.
                        if (iditem == R.id.dfavoritas) {

                            try {

                                final ImageView dialogestrella = (ImageView) dialog.findViewById(R.id.iVestrella);

                                final String citadialog = String.valueOf(tvsugges.getText());
                                final String citalogf = citadialog.replace("'", "''");

                                Cursor c;

                                if (idioma.equals("es")) {
                                    c = bd.rawQuery("UPDATE mensajes SET favorita ='S' WHERE citaes='" + citalogf + "'", null);
                                    c.moveToFirst();
                                    c.close();
                                }

                                if (idioma.equals("en")) {
                                    c = bd.rawQuery("UPDATE mensajes SET favorita ='S' WHERE citaen='" + citalogf + "'", null);
                                    c.moveToFirst();
                                    c.close();
                                }

                                Favoritas();

                                // Animation

                                Animation anifavorito = AnimationUtils.loadAnimation(getApplication(), R.anim.anifavorito);
                                dialogestrella.startAnimation(anifavorito);

                                anifavorito.setAnimationListener(new Animation.AnimationListener() {
                                    @Override
                                    public void onAnimationStart(Animation animation) {

                                        dialogestrella.setVisibility(View.VISIBLE);

                                    }

                                    @Override
                                    public void onAnimationRepeat(Animation animation) {
                                    }

                                    @Override
                                    public void onAnimationEnd(Animation animation) {

                                        dialogestrella.setVisibility(View.INVISIBLE);

                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else {
                            // Shares the dialog text as plain text through a chooser; no flag is
                            // changed in the table.
                            if (iditem == R.id.dcompartirtexto) {

                                final String compartircita = String.valueOf(tvsugges.getText());

                                Intent sendIntent = new Intent();
                                sendIntent.setAction(Intent.ACTION_SEND);
                                sendIntent.putExtra(Intent.EXTRA_TEXT, compartircita);
                                sendIntent.setType("text/plain");
                                startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_to)));

                            } else {

                                // Captures the dialog layout and sets it as wallpaper after
                                // rotating it 62 degrees.
                                if (iditem == R.id.dcomofondo) {

                                    View viewdialog = dialog.findViewById(R.id.relativeLayout);
                                    viewdialog.destroyDrawingCache();
                                    viewdialog.setDrawingCacheEnabled(true);
                                    Bitmap bitmapdialog = viewdialog.getDrawingCache();

                                    Matrix matrix = new Matrix();
                                    // createBitmap with this matrix returns a bitmap sized to the
                                    // rotated bounds. Example: 1080×1920 gives about 1080·cos62 +
                                    // 1920·sin62 ≈ 2202 wide and 1080·sin62 + 1920·cos62 ≈ 1855
                                    // high.
                                    matrix.postRotate(62);
                                    int ancho = bitmapdialog.getWidth();
                                    int largo = bitmapdialog.getHeight();
                                    bitmapdialog = Bitmap.createBitmap(bitmapdialog, 0, 0, ancho, largo, matrix, true);
                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplication());

                                    try {
                                        wallpaperManager.setBitmap(bitmapdialog);
                                        Toast.makeText(getApplication(), getString(R.string.Imagenfondo), Toast.LENGTH_SHORT).show();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                } else {

                                    // Captures the dialog layout, replaces the contents of
                                    // MyCoach/Perfil with it and offers the file through an
                                    // attach-data chooser.
                                    if (iditem == R.id.dperfilimagen) {

                                        View viewdialog = dialog.findViewById(R.id.relativeLayout);
                                        viewdialog.destroyDrawingCache();
                                        viewdialog.setDrawingCacheEnabled(true);
                                        Bitmap bitmapperfil = viewdialog.getDrawingCache();

                                        if ("mounted".equals(Environment.getExternalStorageState())) {

                                            FileOutputStream out;

                                            File sdCard = Environment.getExternalStorageDirectory();
                                            File directoryperfil = new File(sdCard.getAbsolutePath() + "/MyCoach/Perfil");

                                            // Every file already in MyCoach/Perfil is deleted
                                            // first, so the folder holds only the newest profile
                                            // image.
                                            if (directoryperfil.exists()) {

                                                File[] filenames = directoryperfil.listFiles();
                                                for (File tmpf : filenames) {
                                                    tmpf.delete();
                                                }
                                            }

                                            directoryperfil.mkdirs();
                                            // The name is the citas string plus i. Example: with i
                                            // = 3 and Citas3.jpg taken, the loop moves to i = 4
                                            // and uses Citas4.jpg, and a successful write leaves i
                                            // at 5.
                                            String filename = getString(R.string.citas) + i + ".jpg";
                                            File Fileperfil = new File(directoryperfil, filename);

                                            while (Fileperfil.exists()) {

                                                i++;

                                                filename = getString(R.string.citas) + i + ".jpg";
                                                Fileperfil = new File(directoryperfil, filename);
                                            }

                                            // Writes only when a free name was found and the
                                            // folder is writable; otherwise nothing happens and no
                                            // message is shown.
                                            if (!Fileperfil.exists() && directoryperfil.canWrite()) {

                                                try {
                                                    out = new FileOutputStream(Fileperfil, true);
                                                    // Bitmap.compress ignores the quality value for PNG,
                                                    // so 90 has no effect here.
                                                    bitmapperfil.compress(Bitmap.CompressFormat.PNG, 90, out);
                                                    out.flush();
                                                    out.close();
                                                    i++;

                                                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                                    intent.setDataAndType(Uri.parse("file:///" + Fileperfil), "image/jpg");
                                                    intent.putExtra("mimeType", "image/jpg");
                                                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.imagenperfil)), 200);
                                                } catch (IOException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }
                                    } else {
                                        // Saves the dialog capture into MyCoach/Save; unlike the
                                        // profile folder, earlier files stay and the counter picks
                                        // the next free name.
                                        if (iditem == R.id.dguardarimgen) {

                                            View viewdialog = dialog.findViewById(R.id.relativeLayout);
                                            viewdialog.destroyDrawingCache();
                                            viewdialog.setDrawingCacheEnabled(true);
                                            Bitmap bitmapsave = viewdialog.getDrawingCache();

                                            if ("mounted".equals(Environment.getExternalStorageState())) {

                                                FileOutputStream out;

                                                File sdCard = Environment.getExternalStorageDirectory();
                                                File directorysave = new File(sdCard.getAbsolutePath() + "/MyCoach/Save");

                                                directorysave.mkdirs();
                                                String filename = getString(R.string.citas) + i + ".jpg";
                                                File Filesave = new File(directorysave, filename);

                                                while (Filesave.exists()) {
                                                    i++;
                                                    filename = getString(R.string.citas) + i + ".jpg";
                                                    Filesave = new File(directorysave, filename);
                                                }

                                                if (!Filesave.exists() && directorysave.canWrite()) {

                                                    try {
                                                        out = new FileOutputStream(Filesave, true);
                                                        bitmapsave.compress(Bitmap.CompressFormat.PNG, 90, out);
                                                        out.flush();
                                                        out.close();
                                                        i++;
                                                        Toast.makeText(getApplication(), getString(R.string.Imagenguarda) + " MyCoach/Save", Toast.LENGTH_SHORT).show();
                                                    } catch (IOException e2) {
                                                        e2.printStackTrace();
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        return true;
                    }
                });

                popup.show();
            }

        });

        // A clicked suggestion replaces the dialog text and author, collapses the search view,
        // hides the keyboard and clears the query so the next search starts empty.
        mSearchView1.setOnSuggestionListener(new SearchView.OnSuggestionListener() {
            @Override
            public boolean onSuggestionSelect(int i) {

                return true;
            }

            @Override
            public boolean onSuggestionClick(int i) {

                Cursor cursorSearchView = (Cursor) mSearchView1.getSuggestionsAdapter().getItem(i);
                String cSearchView = cursorSearchView.getString(1);

                tvsugges.setText(cSearchView);
                Cursor c2;

                String textocita = cSearchView.replace("'", "''");

                if (idioma.equals("es")) {
                    c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes where citaes='" + textocita + "'", null);
                    if (c2.moveToFirst()) {
                        tvautorsugges.setText(c2.getString(3));
                    }
                    c2.close();
                }

                if (idioma.equals("en")) {
                    c2 = bd.rawQuery("select _ID,citaes,citaen,autor,favorita from mensajes WHERE citaen='" + textocita + "'", null);
                    if (c2.moveToFirst()) {
                        tvautorsugges.setText(c2.getString(3));
                    }
                    c2.close();
                }

                mSearchView1.clearFocus();

                mSearchView1.onActionViewCollapsed();

                tVtitulo.setVisibility(View.VISIBLE);

                btback.setVisibility(View.VISIBLE);

                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

                imm.hideSoftInputFromWindow(mSearchView1.getWindowToken(), 0);

                mSearchView1.setQuery("", false);

                return true;
            }
        });

        // Sets the dialog root to the screen width; the older getWidth call is used below API 13.
        DisplayMetrics display = this.getResources().getDisplayMetrics();
        int width = display.widthPixels;
        int height = display.heightPixels;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {

            Display display1 = this.getWindowManager().getDefaultDisplay();
            width = display1.getWidth();
            height = display1.getHeight();


        } else {

            Point size = new Point();

            getWindowManager().getDefaultDisplay().getSize(size);

            width = size.x;
            height = size.y;

        }

        ViewGroup.LayoutParams params = rootsuggesLayout.getLayoutParams();
        params.width = width;
        rootsuggesLayout.setLayoutParams(params);

        String fontPath = "fonts/cambriai.ttf";

        Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);

        tvautorsugges.setTypeface(tf);
        tvsugges.setTypeface(tf);

        // Looks up the same search view again; these listeners stay in effect until the suggestion
        // handler in onCreateOptionsMenu sets its own.
        mSearchView1 = (SearchView) dialog.findViewById(R.id.searchView);

        mSearchView1.setOnSearchClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                tVtitulo.setVisibility(View.INVISIBLE);

                btback.setVisibility(View.INVISIBLE);

            }
        });


        mSearchView1.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {

                tVtitulo.setVisibility(View.VISIBLE);
                btback.setVisibility(View.VISIBLE);
                return false;

            }
        });


        // The dialog back button restores the main screen and clears menudfavoritas; the action
        // button returns only on the quote tab.
        btback.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ActionBar actionBar = getSupportActionBar();
                if (actionBar != null)
                    actionBar.show();
                mSearchView1.clearFocus();
                mSearchView1.setIconified(true);
                mSearchView1.onActionViewCollapsed();
                view1.setVisibility(View.VISIBLE);
                view2.setVisibility(View.VISIBLE);
                tabHost.setVisibility(View.VISIBLE);
                tVtitulo.setVisibility(View.VISIBLE);
                btback.setVisibility(View.VISIBLE);
                menudfavoritas = 0;
                if (tabHost.getCurrentTab() == 1)
                    fab.show();

                dialog.dismiss();

            }

        });


    }

    /**
     * Handles the six quote actions, all on the quote at citaactual or on the screenshotLayout
     * view; other items go to the default handling. Sharing text here, or an image through
     * screenshoot, also marks the row enviada 'S' and rebuilds the sent list.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.compartirtexto) {

            // Shares the displayed text and then marks the row at citaactual as sent.
            final String compartircita = String.valueOf(tVcita.getText());


            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, compartircita);
            sendIntent.setType("text/plain");
            startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_to)));

            try {

                Cursor c;

                c = bd.rawQuery("UPDATE mensajes SET enviada ='S' WHERE _ID=" + citaactual, null);
                c.moveToFirst();
                c.close();

            } catch (Exception e) {

                e.printStackTrace();
            }

            Compartidas();


            return true;
        } else {
            if (id == R.id.favoritas) {
                try {

                    Cursor c;

                    // Marks citaactual as favourite, rebuilds the list and plays the same star
                    // animation as the double tap.
                    c = bd.rawQuery("UPDATE mensajes SET favorita ='S' WHERE _ID=" + citaactual, null);
                    c.moveToFirst();
                    c.close();

                    Favoritas();

                    // Animation

                    Animation anifavorito = AnimationUtils.loadAnimation(this, R.anim.anifavorito);
                    estrella.startAnimation(anifavorito);

                    anifavorito.setAnimationListener(new Animation.AnimationListener() {
                        @Override

                        public void onAnimationStart(Animation animation) {

                            estrella.setVisibility(View.VISIBLE);

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                            estrella.setVisibility(View.INVISIBLE);
                            favoritastar.setVisibility(View.VISIBLE);

                        }
                    });

                } catch (Exception e2) {
                    e2.printStackTrace();
                }

                return true;
            } else {

                if (id == R.id.guardarimgen) {

                    // view may point at the dialog layout after screenshootdialog, so its cache is
                    // dropped before it is pointed back at screenshotLayout and captured anew.
                    view.destroyDrawingCache();
                    view = findViewById(R.id.screenshotLayout);
                    view.setDrawingCacheEnabled(true);
                    Bitmap bitmapsave = view.getDrawingCache();

                    if ("mounted".equals(Environment.getExternalStorageState())) {

                        FileOutputStream out;

                        File sdCard = Environment.getExternalStorageDirectory();
                        File directorysave = new File(sdCard.getAbsolutePath() + "/MyCoach/Save");

                        directorysave.mkdirs();
                        // Picks the first free name from i upward in MyCoach/Save, as in the
                        // dialog's save action.
                        String filename = getString(R.string.citas) + i + ".jpg";
                        File Filesave = new File(directorysave, filename);

                        while (Filesave.exists()) {
                            i++;
                            filename = getString(R.string.citas) + i + ".jpg";
                            Filesave = new File(directorysave, filename);
                        }

                        // Writes only when a free name was found and the folder is writable;
                        // otherwise nothing is saved and no message appears.
                        if (!Filesave.exists() && directorysave.canWrite()) {

                            try {
                                out = new FileOutputStream(Filesave, true);
                                bitmapsave.compress(Bitmap.CompressFormat.PNG, 90, out);
                                out.flush();
                                out.close();
                                i++;

                                Toast.makeText(this, getString(R.string.Imagenguarda) + " MyCoach/Save", Toast.LENGTH_SHORT).show();
                            } catch (IOException e3) {
                                e3.printStackTrace();
                            }
                        }
                    }

                    return true;
                } else {
                    if (id == R.id.menu_share) {

                        screenshoot();

                        return true;
                    } else {
                        if (id == R.id.perfilimagen) {
                            Perfilimagen();
                            return true;

                        } else {
                            // Sets the main layout capture as wallpaper after the same 62-degree
                            // rotation as the dialog action.
                            if (id == R.id.comofondo) {
                                view.destroyDrawingCache();
                                view = findViewById(R.id.screenshotLayout);
                                view.setDrawingCacheEnabled(true);
                                Bitmap bitmapfondo = view.getDrawingCache();

                                Matrix matrix = new Matrix();
                                matrix.postRotate(62);
                                int ancho = bitmapfondo.getWidth();
                                int largo = bitmapfondo.getHeight();
                                bitmapfondo = Bitmap.createBitmap(bitmapfondo, 0, 0, ancho, largo, matrix, true);
                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);

                                try {
                                    wallpaperManager.setBitmap(bitmapfondo);
                                    Toast.makeText(this, getString(R.string.Imagenfondo), Toast.LENGTH_SHORT).show();
                                } catch (IOException e3) {
                                    e3.printStackTrace();
                                }

                                return true;
                            } else {
                                return super.onOptionsItemSelected(item);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Same steps as Perfilimagen, except the attach request is limited to one app package and a
     * write error shows the notwhatsapp message.
     */
    private void Perfilwhatsapp() {

        view.destroyDrawingCache();
        view = findViewById(R.id.screenshotLayout);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmapperfil = view.getDrawingCache();


        if ("mounted".equals(Environment.getExternalStorageState())) {


            FileOutputStream out;

            File sdCard = Environment.getExternalStorageDirectory();
            File directoryperfil = new File(sdCard.getAbsolutePath() + "/MyCoach/Perfil");

            if (directoryperfil.exists()) {

                File[] filenames = directoryperfil.listFiles();
                for (File tmpf : filenames) {
                    tmpf.delete();
                }
            }

            directoryperfil.mkdirs();
            String filename = getString(R.string.citas) + i + ".jpg";
            File Fileperfil = new File(directoryperfil, filename);

            while (Fileperfil.exists()) {

                i++;

                filename = getString(R.string.citas) + i + ".jpg";
                Fileperfil = new File(directoryperfil, filename);
            }

            if (!Fileperfil.exists() && directoryperfil.canWrite()) {

                try {
                    out = new FileOutputStream(Fileperfil, true);
                    bitmapperfil.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                    i++;

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    // Limits the attach request to the single package named here, so only that
                    // package's handlers are offered.
                    intent.setPackage("com.whatsapp");
                    intent.setDataAndType(Uri.parse("file:///" + Fileperfil), "image/jpg");
                    intent.putExtra("mimeType", "image/jpg");

                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.imagenperfil)), 200);

                } catch (IOException e) {
                    Toast.makeText(getApplication(), getString(R.string.notwhatsapp), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    /**
     * Captures screenshotLayout, replaces the contents of MyCoach/Perfil with it and offers the
     * file to apps that handle ACTION_ATTACH_DATA.
     */
    private void Perfilimagen() {

        view.destroyDrawingCache();
        view = findViewById(R.id.screenshotLayout);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmapperfil = view.getDrawingCache();

        if ("mounted".equals(Environment.getExternalStorageState())) {

            FileOutputStream out;

            File sdCard = Environment.getExternalStorageDirectory();
            File directoryperfil = new File(sdCard.getAbsolutePath() + "/MyCoach/Perfil");

            if (directoryperfil.exists()) {

                File[] filenames = directoryperfil.listFiles();
                for (File tmpf : filenames) {
                    tmpf.delete();
                }
            }

            directoryperfil.mkdirs();
            String filename = getString(R.string.citas) + i + ".jpg";
            File Fileperfil = new File(directoryperfil, filename);

            while (Fileperfil.exists()) {

                i++;

                filename = getString(R.string.citas) + i + ".jpg";
                Fileperfil = new File(directoryperfil, filename);
            }

            if (!Fileperfil.exists() && directoryperfil.canWrite()) {

                try {
                    out = new FileOutputStream(Fileperfil, true);
                    bitmapperfil.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();
                    i++;

                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(Uri.parse("file:///" + Fileperfil), "image/jpg");
                    intent.putExtra("mimeType", "image/jpg");
                    startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.imagenperfil)), 200);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Captures the dialog layout into MyCoach/Share, emptied first, shares it as an image stream
     * and marks citaactual as sent.
     */
    private void screenshootdialog() {

        File sdCardruta = Environment.getExternalStorageDirectory();
        File directoryshare = new File(sdCardruta.getAbsolutePath() + "/MyCoach/Share");

        if (directoryshare.exists()) {

            File[] filenames = directoryshare.listFiles();
            for (File tmpf : filenames) {
                tmpf.delete();
            }
        }

        // The previous view's cache is dropped before view is pointed at the dialog layout;
        // afterwards view keeps that dialog reference until another capture resets it.
        view.destroyDrawingCache();
        view = dialog.findViewById(R.id.relativeLayout);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();

        if ("mounted".equals(Environment.getExternalStorageState())) {

            FileOutputStream out;

            directoryshare.mkdirs();
            String filename = getString(R.string.citas) + i + ".jpg";
            yourFile = new File(directoryshare, filename);

            while (yourFile.exists()) {

                i++;

                filename = getString(R.string.citas) + i + ".jpg";
                yourFile = new File(directoryshare, filename);
            }

            if (!yourFile.exists() && directoryshare.canWrite()) {

                try {
                    out = new FileOutputStream(yourFile, true);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();

                    i++;

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        } else {
            // Without mounted storage only a message is shown, but the share intent below is still
            // sent with whatever yourFile holds.
            Toast.makeText(getApplication(), getString(R.string.notcard), Toast.LENGTH_SHORT).show();
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + yourFile));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_to)));



        try {

            Cursor c;

            // The row marked as sent is the one at citaactual, the quote on the main screen.
            c = bd.rawQuery("UPDATE mensajes SET enviada ='S' WHERE _ID=" + citaactual, null);
            c.moveToFirst();
            c.close();


            Compartidas();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    ///////// Screen Shoot

    private void screenshoot() {

        // Same steps as screenshootdialog, but captures the main screenshotLayout.
        File sdCardruta = Environment.getExternalStorageDirectory();
        File directoryshare = new File(sdCardruta.getAbsolutePath() + "/MyCoach/Share");

        if (directoryshare.exists()) {

            File[] filenames = directoryshare.listFiles();
            for (File tmpf : filenames) {
                tmpf.delete();
            }
        }

        view.destroyDrawingCache();
        view = findViewById(R.id.screenshotLayout);
        view.setDrawingCacheEnabled(true);
        Bitmap bitmap = view.getDrawingCache();

        if ("mounted".equals(Environment.getExternalStorageState())) {

            directoryshare.mkdirs();
            String filename = getString(R.string.citas) + i + ".jpg";
            yourFile = new File(directoryshare, filename);

            while (yourFile.exists()) {

                i++;

                filename = getString(R.string.citas) + i + ".jpg";
                yourFile = new File(directoryshare, filename);
            }

            if (!yourFile.exists() && directoryshare.canWrite()) {

                try {
                    FileOutputStream out = new FileOutputStream(yourFile, true);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                    out.flush();
                    out.close();

                    i++;

                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

        } else {
            Toast.makeText(getApplication(), getString(R.string.notcard), Toast.LENGTH_SHORT).show();
        }

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpg");
        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file:///" + yourFile));
        startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.send_to)));

        try {

            Cursor c;

            c = bd.rawQuery("UPDATE mensajes SET enviada ='S' WHERE _ID=" + citaactual, null);
            c.moveToFirst();
            c.close();


            Compartidas();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

/// End Screen Shoot

    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        // Each drawer item opens a screen, runs a share, mail or store action, or finishes the
        // activity; the drawer is closed in every case.
        if (id == R.id.nav_like) {


            oneplus();

        } else if (id == R.id.nav_rate) {


            calificar();

        } else if (id == R.id.nav_shareapp) {
            compartir();
        } else if (id == R.id.nav_feedback) {


            sugerencias();

        } else if (id == R.id.nav_addcita) {

            Intent iSugerirCita = new Intent(this, SugerirCita.class);
            startActivity(iSugerirCita);

        } else if (id == R.id.nav_setting) {
            Intent intentsetting = new Intent(this, SettingActivity.class);

            startActivity(intentsetting);
        } else if (id == R.id.nav_changelenguage) {
            Intent i = new Intent(this, IdiomaActivity.class);
            startActivity(i);

        } else if (id == R.id.nav_exit) {

            // finish only ends this activity; onDestroy then closes the database.
            finish();
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Shares the app's promotional text from resources through a chooser.
     */
    private void compartir() {
        final String compartir = getResources().getString(R.string.mcompartir);
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, compartir);
        sendIntent.setType("text/plain");
        startActivity(Intent.createChooser(sendIntent, getResources().getString(R.string.send_to)));

    }

    /**
     * Opens a mail view prefilled with a subject and a body listing manufacturer, model, product,
     * Android release, device and app version, each after its resource label.
     */
    private void sugerencias() {

        String manufacturer = android.os.Build.MANUFACTURER;
        String model = android.os.Build.MODEL;
        String producto = android.os.Build.PRODUCT;
        String device = android.os.Build.DEVICE;
        String os = Build.VERSION.RELEASE;
        PackageInfo pinfo = null;

        try {
            pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);


        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

        }

        // Without package info the body shows version 0 and N/A.
        int versionNumber = pinfo != null ? pinfo.versionCode : 0;
        String versionName = pinfo != null ? pinfo.versionName : "N/A";

        final String mail = getResources().getString(R.string.Mail);
        final String subject = getResources().getString(R.string.Subject);
        final String cuerpo = getResources().getString(R.string.Cuerpo);
        final String Manufacturer = getResources().getString(R.string.Manufacturer);
        final String Device = getResources().getString(R.string.Device);
        final String versionApp = getResources().getString(R.string.VersionApp);
        final String Modelo = getResources().getString(R.string.Modelo);
        final String Producto = getResources().getString(R.string.Producto);
        final String Versionandroid = getResources().getString(R.string.Versionandroid);
        final String Enter = getResources().getString(R.string.Enter);
        final String pderecho = getResources().getString(R.string.Pderecho);
        final String pizquierdo = getResources().getString(R.string.Pizquierdo);

        try {

            // The mail address comes from a resource parsed as a URI for ACTION_VIEW; when no app
            // handles it the exception is only printed.
            Intent email = new Intent(Intent.ACTION_VIEW);
            email.setData(Uri.parse(mail));
            email.putExtra(Intent.EXTRA_SUBJECT, subject);
            email.putExtra(Intent.EXTRA_TEXT, (Manufacturer + " " + manufacturer + Enter + Modelo + " " + model + Enter + Producto + " " + producto + Enter + Versionandroid + " " + os + Enter + Device + " " + device + Enter + versionApp + " " + versionNumber + " " + pderecho + versionName + pizquierdo + Enter + Enter + cuerpo + Enter + Enter));
            startActivity(email);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Tries the store app's URI first and falls back to the store's web page when no app handles
     * that.
     */
    private void calificar() {
        final String appPackageName = getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
        }

    }

    @Override
    public void onTabChanged(String tabId) {

        try {
            // Invalidating the menu makes onCreateOptionsMenu run again, so the quote actions
            // follow the new tab.
            supportInvalidateOptionsMenu();
            invalidateOptionsMenu();

        } catch (Exception e) {
            e.printStackTrace();

        }

        String TAB_1_TAG = "spec1";
        String TAB_2_TAG = "spec2";
        String TAB_3_TAG = "spec3";

        TextView tv;

        // All tab titles turn black and the selected one white; on the quote tab the button
        // returns and the small star is refreshed for citaactual.
        if (TAB_2_TAG.equals(tabId)) {
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); // Unselected Tabs
                tv.setTextColor(Color.BLACK);
            }

            tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);

            fab.show();

            Cursor cfavostar = bd.rawQuery("select _ID,favorita from mensajes where _ID=" + citaactual + " and favorita='S'", null);

            if (cfavostar.moveToFirst()) {
                favoritastar.setVisibility(View.VISIBLE);
            } else {
                favoritastar.setVisibility(View.INVISIBLE);
            }
            cfavostar.close();
        }

        if (TAB_1_TAG.equals(tabId)) {
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); // Unselected Tabs
                tv.setTextColor(Color.BLACK);
            }

            tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);
            // On the favourites and sent tabs the action button is hidden while the options menu
            // is opened and closed again.
            openOptionsMenu();
            fab.setVisibility(View.INVISIBLE);
            closeOptionsMenu();
        }

        if (TAB_3_TAG.equals(tabId)) {
            for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
                tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title); // Unselected Tabs
                tv.setTextColor(Color.BLACK);
            }

            tv = (TextView) tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(android.R.id.title);
            tv.setTextColor(Color.WHITE);
            openOptionsMenu();
            fab.setVisibility(View.INVISIBLE);
            closeOptionsMenu();

        }
    }

    /**
     * Moves to the next quote. In normal mode it steps citaactual by one and wraps from the
     * maximum _ID back to 1; in only-new mode it jumps to the first row not yet viewed. The new
     * row is shown by timertask2, posted 350 ms after the slide animations start.
     */
    public void onSwipeRight() { ///// Cita siguiente


        int max = 0;

        if (sonlynew.equals("N")) {

            SQLiteDatabase bd = helper.getReadableDatabase();

            Cursor selecttmax = bd.rawQuery("select max(_ID) from mensajes", null);

            if (selecttmax.moveToFirst()) {

                max = selecttmax.getInt(0);

            }
            selecttmax.close();

            // Example: with max 350, citaactual 120 becomes 121; at 350 it wraps to 1. If no row
            // has the new id, nothing is shown, but citaactual is already advanced and saved.
            if (citaactual > 0) {

                if (citaactual != max && max > 0) {

                    citaactual++;

                    mcitaactual();
                } else {

                    if (tVcita.getText() != "" && citaactual == max) {

                        citaactual = 1;

                        mcitaactual();

                    }
                }

                selectadelante = bd.rawQuery(
                        "select _ID,citaes,citaen,autor from mensajes where _ID="
                                + citaactual, null);

                if (selectadelante.moveToFirst()) {

                    view1.startAnimation(anisiguienteinicial);
                    view2.startAnimation(anisiguiente);

                    // The text changes 350 ms after the animations start, through timertask2 on
                    // handler2.
                    handler2.postDelayed(timertask2, 350);

                }
            }
        }

        // Picks the first unviewed row in table order; since mcitaactual marks it viewed, each
        // swipe moves on. Example: rows 3 and 8 unviewed: the first swipe shows 3, the next 8, and
        // the one after that shows the desmarcar message.
        if (sonlynew.equals("S")) {

            if (citaactual >= 1) {

                SQLiteDatabase bd = helper.getReadableDatabase();

                selectadelante = bd.rawQuery(
                        "select _ID,citaes,citaen,autor from mensajes where vista !='S'", null);

                if (selectadelante.moveToFirst()) {

                    citaactual = selectadelante.getInt(0);
                    mcitaactual();
                    view1.startAnimation(anisiguienteinicial);
                    view2.startAnimation(anisiguiente);

                    handler2.postDelayed(timertask2, 350);
                } else {
                    Toast.makeText(this, getString(R.string.desmarcar), Toast.LENGTH_SHORT).show();

                }
            }
        }
    }

    /**
     * Moves to the previous quote. In normal mode it steps citaactual down and wraps from 1 to the
     * maximum _ID; in only-new mode it jumps to the last unviewed row. timertask shows the row 350
     * ms after the animations start.
     */
    public void onSwipeLeft() { ///// Cita anterior

        if (sonlynew.equals("N")) {

            if (citaactual > 1) {

                citaactual--;
                mcitaactual();

                SQLiteDatabase bd = helper.getReadableDatabase();

                selectatras = bd.rawQuery(
                        "select _ID,citaes,citaen,autor from mensajes where _ID="
                                + citaactual, null);

                if (selectatras.moveToFirst()) {

                    view1.startAnimation(anianteriorinicial);
                    view2.startAnimation(anianterior);

                    handler.postDelayed(timertask, 350);

                }

            } else {

                // At id 1 the previous quote is the last one: citaactual becomes max(_ID).
                // Example: at 1 with max 350, the quote shown next is 350.
                int max = 1;

                if (tVcita.getText() != "") {

                    SQLiteDatabase bd = helper.getReadableDatabase();

                    Cursor selecttmax = bd.rawQuery("select max(_ID) from mensajes", null);

                    if (selecttmax.moveToFirst()) {

                        max = selecttmax.getInt(0);

                    }

                    selecttmax.close();

                    if (citaactual > 0 && max > 0) {

                        citaactual = max;

                        mcitaactual();

                        selectatras = bd.rawQuery(
                                "select _ID,citaes,citaen,autor from mensajes where _ID="
                                        + citaactual, null);
                        if (selectatras.moveToFirst()) {

                            view1.startAnimation(anianteriorinicial);
                            view2.startAnimation(anianterior);

                            handler.postDelayed(timertask, 350);

                        }
                    }
                }
            }
        }

        if (sonlynew.equals("S")) {

            if (citaactual >= 1) {

                SQLiteDatabase bd = helper.getReadableDatabase();

                selectatras = bd.rawQuery(
                        "select _ID,citaes,citaen,autor from mensajes where vista !='S'", null);

                // moveToLast picks the highest-positioned unviewed row; mcitaactual then marks it
                // viewed, so repeated swipes walk backwards through the rest.
                if (selectatras.moveToLast()) {

                    citaactual = selectatras.getInt(0);
                    mcitaactual();
                    view1.startAnimation(anianteriorinicial);
                    view2.startAnimation(anianterior);

                    handler.postDelayed(timertask, 350);
                } else {
                    Toast.makeText(this, getString(R.string.desmarcar), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Vertical flings reach these two methods, which do nothing.
     */
    public void onSwipeTop() {
    }

    public void onSwipeBottom() {
    }


    /**
     * Submitting a toolbar query only collapses the dialog search view and restores its title and
     * back button; returning false leaves the default submit handling in place.
     */
    @Override
    public boolean onQueryTextSubmit(String s) {

        try {

            mSearchView1.setIconified(true);
            mSearchView1.onActionViewCollapsed();
            tVtitulo.setVisibility(View.VISIBLE);

            btback.setVisibility(View.VISIBLE);

        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return false;
    }

    /**
     * Each change of the query text refilters the suggestions at once.
     */
    @Override
    public boolean onQueryTextChange(String s) {

        populateAdapter(s);

        return false;
    }

    /**
     * Fills mAdapter with the suggestions containing the query, ignoring case and the accents á é
     * í ó ú ü on both sides. Example: the query cancion matches Canción, because both become
     * cancion before contains. An empty query matches every entry.
     */
    private void populateAdapter(String query) {

        // CursorAdapter needs an _id column, so BaseColumns._ID must stay first. The "cita"
        // column is bound to text1 by the adapter's from/to arrays.
        final MatrixCursor c = new MatrixCursor(new String[]{BaseColumns._ID, "cita"});

        for (int i = 0; i < SUGGESTIONS.size(); i++) {

            if (SUGGESTIONS.get(i).toLowerCase().replace("á", "a").replace("é", "e").replace("í", "i").replace("ó", "o").replace("ú", "u").replace("ü", "u").contains(query.toLowerCase().replace("á", "a").replace("é", "e").replace("í", "i").replace("ó", "o").replace("ú", "u").replace("ü", "u"))) {
                // Row ids are positions in SUGGESTIONS, so they are unique within this cursor.
                c.addRow(new Object[]{i, SUGGESTIONS.get(i)});
            }
        }

        // changeCursor closes the previous cursor, so only the newest suggestion cursor stays
        // open.
        mAdapter.changeCursor(c);
    }

    /**
     * Returning false from these two listeners refuses the menu item's expand and collapse
     * requests.
     */
    @Override
    public boolean onMenuItemActionExpand(MenuItem menuItem) {
        return false;
    }

    @Override
    public boolean onMenuItemActionCollapse(MenuItem menuItem) {
        return false;
    }

    /**
     * Refreshes the menu, then acts on the static flags: salir 's' restarts the activity, modifica
     * 's' runs the import task after a 1 s pause on the UI thread. Each flag is reset to 'n'
     * first, so it acts once.
     */
    @Override
    public void onResume() {

        super.onResume();

        supportInvalidateOptionsMenu();
        invalidateOptionsMenu();

        if (salir.equals("s")) {

            salir = "n";

            finish();

            Intent intentsalir = new Intent(this, MyCoachActivity.class);

            startActivity(intentsalir);
        }

        if (modifica.equals("s")) {

            modifica = "n";

            try {

                Thread.sleep(1000);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Executes the task held in tarea2, which is replaced by each call to verificadatos
            // and by the retry button.
            tarea2.execute();

        }

    }


    @Override
    public void onStart() {

        super.onStart();


        // With no language chosen, the first onStart opens IdiomaActivity; activityisactive keeps
        // that from happening again in this instance.
        if (idioma.isEmpty() && activityisactive) {

            activityisactive = false;

            Intent i = new Intent(this, IdiomaActivity.class);
            startActivity(i);
        } else {
            // Otherwise, except on a launch where the counter is 1 or while the no-internet dialog
            // shows, an empty table starts the import.
            if (contadoroneplus != 1 && !dialoginternet.isShowing()) {
                verificadatos();
            }
        }

    }

    @Override
    public void onDestroy() {

        // The database and helper are closed before the ad call, so nothing after this point
        // queries the table.
        bd.close();
        helper.cerrar();

        try {

            // The cached smartwall shows on exit unless an ad was clicked; any exception, such as
            // a null ad object, leads only to finish.
            if (clic != 1) {
                main.showCachedAd(AdConfig.AdType.smartwall);
            }
        } catch (Exception e) {
            finish();
        }

        super.onDestroy();
    }

    /**
     * Imports the downloaded quotes into the empty table while the progress bar shows, then
     * restarts the activity so the first quote appears. On any failure it restarts the download,
     * cancels itself, and onCancelled shows a retry dialog whose button starts the download and a
     * fresh task.
     */
    private class MiTareaAsincronaDialog extends AsyncTask<Void, Integer, Boolean> {
        @Override
        protected Boolean doInBackground(Void... params) {

            try {

                try {
                    // This pause, and then the wait for the download thread that Consultaweb last
                    // started, let that thread fill ja before it is read.
                    Thread.sleep(4000);
                    consulta.join();
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                // se inserta las 1000 primeras citas

                if (ja.length() >= 1000) {

                    // At most the first 1000 entries are inserted; each insert passes 'N' for the
                    // four trailing arguments.
                    for (int i = 0; i < 1000; i++) {
                        json = ja.getJSONObject(i);
                        helper.insertarReg(json.getString("_ID"), json.getString("CITAES"), json.getString("CITAEN"), json.getString("AUTOR"), "N", "N", "N", "N");
                        // Progress is the index over the array length. Example: with 400 entries
                        // the last value is 399·100/400 = 99; with 1500 entries the loop stops at
                        // index 999, so the bar ends near 66.
                        publishProgress(i * 100 / ja.length());
                        // A cancel stops the loop after the current insert; rows already inserted
                        // stay.
                        if (isCancelled()) break;
                    }

                } else {

                    for (int i = 0; i < ja.length(); i++) {

                        json = ja.getJSONObject(i);
                        helper.insertarReg(json.getString("_ID"), json.getString("CITAES"), json.getString("CITAEN"), json.getString("AUTOR"), "N", "N", "N", "N");
                        publishProgress(i * 100 / ja.length());
                        if (isCancelled()) break;
                    }

                }

            } catch (Exception e) {

                // Any failure, including a null ja after a failed download, starts a new download
                // thread and cancels this task, so onCancelled runs instead of onPostExecute.
                Consultaweb();

                tarea2.cancel(true);
                pDialog.dismiss();
            }

            // Returns true even after a failure; a cancelled task never reaches onPostExecute, so
            // the result only matters on success.
            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            // Values arrive on the UI thread and set the bar directly.
            int progreso = values[0].intValue();

            pDialog.setProgress(progreso);
        }

        @Override
        protected void onPreExecute() {
            // Creamos y mostramos el progreso

            pDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the progress dialog would cancel the task; pDialog is built
                    // non-cancelable in onCreate.
                    cancel(true);
                }
            });

            // The bar starts from 0 on each run, since the same dialog is reused.
            pDialog.setProgress(0);
            pDialog.show();
        }

        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                try {

                    // Local cursor that shadows the field selectadelante.
                    Cursor selectadelante = bd.rawQuery(
                            "select _ID,citaes,citaen,autor from mensajes where _ID="
                                    + citaactual, null);

                    if (selectadelante.moveToFirst()) {

                        try {

                            switch (idioma) {

                                case "es":
                                    tVidcita.setText(selectadelante.getString(0));
                                    tVcita.setText(selectadelante.getString(1));
                                    tVcita2.setText(selectadelante.getString(1));
                                    tVautor.setText(selectadelante.getString(3));
                                    tVautor2.setText(selectadelante.getString(3));
                                    break;

                                case "en":
                                    tVidcita.setText(selectadelante.getString(0));
                                    tVcita.setText(selectadelante.getString(2));
                                    tVcita2.setText(selectadelante.getString(2));
                                    tVautor.setText(selectadelante.getString(3));
                                    tVautor2.setText(selectadelante.getString(3));
                                    break;

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // After the views are filled the activity restarts itself, so the new
                        // instance starts with a filled table; nothing restarts when citaactual
                        // has no row.
                        finish();

                        Intent intentsalir = new Intent(getApplicationContext(), MyCoachActivity.class);

                        startActivity(intentsalir);
                    }
                    selectadelante.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The progress dialog is closed only on a true result, after the restart was
                // requested.
                pDialog.dismiss();
            }
        }

        @Override
        protected void onCancelled() {

            // Tells the user the data could not be downloaded and offers the retry dialog.
            Toast.makeText(MyCoachActivity.this, getString(R.string.descargardatos), Toast.LENGTH_SHORT).show();

            mensajeinternet2();
        }

        /**
         * Shows a transparent, non-cancelable dialog whose only way out is its retry button.
         */
        private void mensajeinternet2() {

            dialoginternet.setContentView(R.layout.dialog_internet);
            dialoginternet.setCanceledOnTouchOutside(false);
            dialoginternet.show();
            dialoginternet.setCancelable(false);
            dialoginternet.getWindow().setBackgroundDrawable(new
                    ColorDrawable(android.graphics.Color.TRANSPARENT));
            Button btinternet = (Button) dialoginternet.findViewById(R.id.btinternet);

            btinternet.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // The retry restarts the download, waits 1 s on the UI thread, closes the
                    // dialog and runs a fresh task, which joins the new download thread through
                    // consulta.
                    Consultaweb();

                    try {

                        Thread.sleep(1000);
                        dialoginternet.dismiss();

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    tarea2 = new MiTareaAsincronaDialog();
                    tarea2.execute();

                }

            });
        }
    }

}
