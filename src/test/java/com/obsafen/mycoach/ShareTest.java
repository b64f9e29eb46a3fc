/*
 * Checks the image and text actions on a quote, both from the main screen's menu and button and
 * from the quote dialog reached by search. Each test seeds three quotes in one language and
 * launches the main screen. chosen unwraps the chooser an action started, png checks the image
 * file an intent points to, and onlyFile finds the one file a save left. Native graphics mode
 * makes Robolectric draw and decode real pixels, which the colour check in png relies on.
 */
package com.obsafen.mycoach;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 7 to 13: the quote shared, saved and set as an image, search and the quote dialog. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {

	private MyCoachActivity main;

	@Before
	public void setUp() throws Exception {
		Harness.pointAtThisMachine();
		// Mounted so that the image files can be written under external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	private void open(String idioma) throws Exception {
		Harness.storeQuotes(3, idioma);
		main = Harness.launch().get();
	}

	private Intent chosen() {
		Intent chooser = Harness.nextStarted(main);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The intent that does the work sits wrapped inside the chooser.
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	/** The PNG that an intent hands on, decoded: it shows the purple quote background. */
	private static File png(Uri uri, String folder) throws Exception {
		File file = new File(uri.getPath());
		// The file must sit directly in MyCoach/ plus the folder name, under external storage.
		assertEquals(new File(Environment.getExternalStorageDirectory(), "MyCoach/" + folder), file.getParentFile());
		byte[] bytes = Files.readAllBytes(file.toPath());
		Bitmap image = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		assertNotNull(image);
		// Pixel (2, 2) lies near the top-left corner, inside the background.
		assertEquals(0xFF673AB7, image.getPixel(2, 2));
		return file;
	}

	private static File onlyFile(String folder) {
		File[] files = new File(Environment.getExternalStorageDirectory(), "MyCoach/" + folder).listFiles();
		// Exactly one file is expected, so a second save into the same folder within one test
		// would fail here.
		assertEquals(1, files.length);
		return files[0];
	}

	@Test
	public void shareAsTextSendsQuoteAndFlagsIt() throws Exception {
		open("en");
		shadowOf(main).clickMenuItem(R.id.compartirtexto);
		Intent send = chosen();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Harness.quote(1).getString("CITAEN"), send.getStringExtra(Intent.EXTRA_TEXT));
		// Sharing adds the quote to the shared list.
		assertEquals(1, ((ListView) main.findViewById(R.id.lVCompartidas)).getAdapter().getCount());
	}

	@Test
	public void shareAsImageWritesPngAndSendsIt() throws Exception {
		open("en");
		shadowOf(main).clickMenuItem(R.id.menu_share);
		Intent send = chosen();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		png((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM), "Share");
		assertEquals(1, ((ListView) main.findViewById(R.id.lVCompartidas)).getAdapter().getCount());
	}

	@Test
	public void saveAsImageWritesPngAndSaysWhere() throws Exception {
		open("en");
		shadowOf(main).clickMenuItem(R.id.guardarimgen);
		// Saving starts no intent, so the file is found by listing the Save folder.
		png(Uri.fromFile(onlyFile("Save")), "Save");
		// The toast names the folder the file went to.
		assertEquals(main.getString(R.string.Imagenguarda) + " MyCoach/Save", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void wallpaperIsSetFromQuoteImage() throws Exception {
		open("en");
		shadowOf(main).clickMenuItem(R.id.comofondo);
		// The test expects WallpaperShadow.wallpaper to be set once the menu item runs.
		assertNotNull(WallpaperShadow.wallpaper);
		assertEquals(main.getString(R.string.Imagenfondo), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void profilePictureFromMenuAndFromRoundButtonForWhatsapp() throws Exception {
		open("en");
		shadowOf(main).clickMenuItem(R.id.perfilimagen);
		Intent attach = chosen();
		assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
		png(attach.getData(), "Perfil");

		main.findViewById(R.id.fab).performClick();
		attach = chosen();
		// The round button aims the intent at one messaging app by its package name.
		assertEquals("com.whatsapp", attach.getPackage());
		// The folder still holds a single file, so the second picture reuses the file written by
		// the first.
		assertEquals(onlyFile("Perfil"), png(attach.getData(), "Perfil"));
		shadowOf(Looper.getMainLooper()).idle();
		// After idling, a view showing the cambiarperfil text must be visible somewhere in the
		// window.
		assertTrue(shows(main.getWindow().getDecorView(), main.getString(R.string.cambiarperfil)));
	}

	private static boolean shows(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			// isShown also requires every ancestor to be visible.
			return view.isShown();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				// A depth-first search: a hidden match does not end it, and the first shown match
				// returns true.
				if (shows(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/** Types into a search view and picks the first suggestion, as a tap on it does. */
	private static void searchAndPick(SearchView search, String query, int expected) {
		// Passing false types the query without submitting it.
		search.setQuery(query, false);
		assertEquals(expected, search.getSuggestionsAdapter().getCount());
		AutoCompleteTextView field = (AutoCompleteTextView) search.findViewById(android.support.v7.appcompat.R.id.search_src_text);
		// The listener is called directly at position 0 with null views, matching a tap on the
		// first suggestion.
		field.getOnItemClickListener().onItemClick(null, null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Dialog searchFromActionBar(String query, int expected) {
		MenuItem item = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_search);
		// The search view exists only once the action view is expanded.
		MenuItemCompat.expandActionView(item);
		searchAndPick((SearchView) MenuItemCompat.getActionView(item), query, expected);
		assertTrue(MyCoachActivity.dialog.isShowing());
		return MyCoachActivity.dialog;
	}

	@Test
	@Config(qualifiers = "es")
	public void searchIgnoresCaseAndAccentsAndOpensPickedQuote() throws Exception {
		open("es");
		// Upper case without the accent still finds exactly one quote, quote 3 in Spanish.
		Dialog dialog = searchFromActionBar("CANCION", 1);
		assertEquals(Harness.quote(3).getString("CITAES"), text(dialog, R.id.tVcitasugges));
		assertEquals("Anónimo", text(dialog, R.id.tVAutorsugges));
		// The tab host stays hidden while the dialog is open.
		assertEquals(View.INVISIBLE, main.findViewById(R.id.tabHost).getVisibility());
	}

	private void popupItem(Dialog dialog, int position) {
		// button2 opens a popup whose content is a list of actions.
		dialog.findViewById(R.id.button2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		items.performItemClick(null, position, 0);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void quoteDialogSearchesMarksSharesSavesAndGoesBack() throws Exception {
		open("en");
		// A query with an apostrophe still finds quote 2.
		Dialog dialog = searchFromActionBar("don't", 1);
		assertEquals("Muhammad Ali", text(dialog, R.id.tVAutorsugges));

		// The dialog's own search replaces the quote it shows.
		searchAndPick((SearchView) dialog.findViewById(R.id.searchView), "SUCCESS", 1);
		assertEquals(Harness.quote(1).getString("CITAEN"), text(dialog, R.id.tVcitasugges));
		assertEquals("Robert Collier", text(dialog, R.id.tVAutorsugges));

		// A double tap inside the dialog adds the quote to the main screen's favourites.
		Harness.doubleTap(dialog.findViewById(R.id.relativeLayout));
		assertEquals(1, ((ListView) main.findViewById(R.id.lVFavoritas)).getAdapter().getCount());

		// Popup item 1 shares as text, 2 sets the wallpaper, 3 sets a profile picture and 4 saves
		// the image.
		popupItem(dialog, 1);
		assertEquals(Harness.quote(1).getString("CITAEN"), chosen().getStringExtra(Intent.EXTRA_TEXT));
		popupItem(dialog, 2);
		assertNotNull(WallpaperShadow.wallpaper);
		popupItem(dialog, 3);
		png(chosen().getData(), "Perfil");
		popupItem(dialog, 4);
		png(Uri.fromFile(onlyFile("Save")), "Save");
		// The dialog's share button sends the quote as an image.
		dialog.findViewById(R.id.btdshare).performClick();
		png((Uri) chosen().getParcelableExtra(Intent.EXTRA_STREAM), "Share");

		// Back closes the dialog and brings back both the tabs and the round button.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tabHost).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.fab).getVisibility());
	}
}
