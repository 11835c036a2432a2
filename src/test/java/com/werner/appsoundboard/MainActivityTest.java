/*
 * Drives MainActivity under Robolectric, with external storage redirected to a fresh temporary
 * folder for each test. Setup waits for the loading dialog to close, so every test starts with a
 * filled list. The save and choose helpers walk the save flow: click a row's save button, wait for
 * the copy, then click an entry in the save-as options dialog. Each test checks one job: listing,
 * playing, copying, a failed copy, setting ringtone, alarm and notification, a vanished file, a
 * contact ringtone, and sharing.
 */
package com.werner.appsoundboard;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miritro.javafile.RingtoneDetails;
import com.miritro.javafile.SettingDialog;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Each of the app's jobs, from the launcher activity as Robolectric starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Serves as external storage, so each test's copies land in an empty folder that can be
	 * listed.
	 */
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	private MainActivity activity;
	private ProgressDialog loading;
	private ListView list;

	@Before
	public void start() throws Exception {
		// Set before the activity starts, so every copy in the test goes here unless a test
		// repoints it.
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath());
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Right after setup, the latest dialog is the progress dialog shown while the ringtones
		// load.
		loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		// The dialog closing marks the end of loading, so the list is complete after this wait.
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !loading.isShowing();
			}
		});
		list = activity.findViewById(R.id.main_grid_view);
	}

	/** Lets the main looper run what the worker threads post until done says so. */
	private static void idleUntil(Callable<Boolean> done) throws Exception {
		// Up to 500 rounds of a 10 ms sleep followed by idling the main looper, about five seconds
		// in all. This lets results posted from background threads reach the UI; the final assert
		// fails the test if the condition never held.
		for (int i = 0; i < 500 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.call());
	}

	private View row(int position) {
		// Asks the adapter for a freshly inflated row with its listeners bound for that position,
		// independent of what the ListView has laid out.
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks a row's save button and waits for the copy; returns the progress dialog. */
	private Dialog save(int position) throws Exception {
		// The toast count is taken before the click so the wait also ends when a failed copy
		// toasts an error instead of closing the dialog normally.
		final int toasts = ShadowToast.shownToastCount();
		row(position).findViewById(R.id.btn_setting1).performClick();
		// Read right after the click, the latest dialog is that save's progress dialog.
		final Dialog progress = ShadowDialog.getLatestDialog();
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return !progress.isShowing() || ShadowToast.shownToastCount() > toasts;
			}
		});
		return progress;
	}

	private ListView saveAsOptions() {
		// The options dialog reuses the main_grid_view id for its list, so this must run after
		// save has opened it.
		return ShadowDialog.getLatestDialog().findViewById(R.id.main_grid_view);
	}

	private void choose(int option) {
		ListView options = saveAsOptions();
		// Passes a null view, with both position and id set to the option index.
		options.performItemClick(null, option, option);
	}

	@Test
	public void listsTheTwentySounds() {
		assertEquals("Loading...", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());
		assertEquals(20, list.getCount());
		for (int i = 0; i < 20; i++) {
			// Row i must hold ringtone_(i+1), since positions start at 0 and the resources at 1;
			// for example, row 0 is ringtone_1 and row 19 is ringtone_20.
			int raw = activity.getResources().getIdentifier("ringtone_" + (i + 1), "raw", activity.getPackageName());
			assertEquals(raw, ((RingtoneDetails) list.getItemAtPosition(i)).getRingtoneid());
			TextView title = row(i).findViewById(R.id.tv_title);
			// Trimmed because only the number and words are compared, not the padding.
			assertEquals("Werner Sound " + (i + 1), title.getText().toString().trim());
		}
	}

	@Test
	public void playButtonPlaysThatRowsSound() {
		// Gives every source a 1000 ms duration, so a started player completes within the two
		// seconds idled below.
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				return new ShadowMediaPlayer.MediaInfo(1000, 0);
			}
		});
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records each player's shadow in creation order, so index 0 is the first click.
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				players.add(shadow);
			}
		});
		// Zero-based rows 2 and 9 map to ringtone_3 and ringtone_10.
		row(2).findViewById(R.id.btn_play1).performClick();
		row(9).findViewById(R.id.btn_play1).performClick();
		assertEquals(2, players.size());
		assertEquals(R.raw.ringtone_3, players.get(0).getSourceResId());
		assertEquals(R.raw.ringtone_10, players.get(1).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// Running the looper past the 1000 ms duration fires completion; the END state shows
		// onCompletion released the player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
	}

	@Test
	public void saveButtonCopiesThatRowsSoundThenOffersSaveAs() throws Exception {
		// Row 4 holds ringtone_5, whose bytes the copy must match.
		Dialog progress = save(4);
		assertFalse(progress.isShowing());
		String shown = ((TextView) progress.findViewById(R.id.cur_pg_tv)).getText().toString();
		// The final progress text shows sizes in KB and a full 100%.
		assertTrue(shown, shown.matches("Downloaded \\d+KB / \\d+KB \\(100%\\)"));
		// Exactly one copy, named tone followed by digits, and its path is the one the later
		// options read from SettingDialog.filePath.
		File[] copies = storage.getRoot().listFiles();
		assertEquals(1, copies.length);
		assertTrue(copies[0].getName().matches("tone\\d+\\.mp3"));
		assertEquals(copies[0].getAbsolutePath(), SettingDialog.filePath);
		byte[] raw = activity.getResources().openRawResource(R.raw.ringtone_5).readAllBytes();
		assertArrayEquals(raw, Files.readAllBytes(copies[0].toPath()));
		// Five options: per the tests below, 0 to 2 set ringtone, alarm and notification, 3 picks
		// a contact, and 4 shares.
		assertEquals(5, saveAsOptions().getCount());
		assertEquals("Share", saveAsOptions().getItemAtPosition(4));
	}

	@Test
	public void failedCopyShowsTheErrorAndNoSaveAs() throws Exception {
		// Points storage at a subdirectory that doesn't exist, so the copy cannot create its file.
		ShadowEnvironment.setExternalStorageDirectory(storage.getRoot().toPath().resolve("missing"));
		Dialog progress = save(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : "));
		// No options dialog opens after a failure, so the progress dialog is still the latest.
		assertSame(progress, ShadowDialog.getLatestDialog());
		assertFalse(progress.isShowing());
	}

	@Test
	public void firstThreeOptionsSetRingtoneAlarmAndNotification() throws Exception {
		// Indexed by option number, so types[option] is the default that option must change.
		int[] types = {RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_ALARM, RingtoneManager.TYPE_NOTIFICATION};
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// Each round makes a fresh copy and adds one insert, so insert statement number option
		// belongs to this round.
		for (int option = 0; option < 3; option++) {
			save(option);
			choose(option);
			assertEquals("Set", ShadowToast.getTextOfLatestToast());
			ShadowContentResolver.InsertStatement insert = resolver.getInsertStatements().get(option);
			ContentValues values = insert.getContentValues();
			assertEquals(SettingDialog.filePath, values.getAsString(MediaStore.MediaColumns.DATA));
			assertTrue(values.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
			Uri set = RingtoneManager.getActualDefaultRingtoneUri(activity, types[option]);
			// The new default is a child of the insert URI, that is, the inserted row.
			assertTrue(String.valueOf(set), String.valueOf(set).startsWith(insert.getUri() + "/"));
			// Types not chosen yet stay unset, which shows each option changes only its own
			// default.
			for (int later = option + 1; later < 3; later++) {
				assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, types[later]));
			}
		}
		// A MediaStore that keeps no row leaves the ringtone as it was and says so.
		Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(activity, types[0]);
		// Replaces MediaStore with a provider whose insert returns null, so no row is kept.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
		// Opens the options directly on the existing copy, without saving again.
		new SettingDialog(activity, SettingDialog.filePath).showDialog();
		choose(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error : "));
		assertEquals(ringtone, RingtoneManager.getActualDefaultRingtoneUri(activity, types[0]));
	}

	@Test
	public void goneFileToastsError404AndSetsNothing() throws Exception {
		save(0);
		// Removing the copy between saving and choosing must give the 404 toast and leave the
		// default unset.
		new File(SettingDialog.filePath).delete();
		choose(0);
		assertEquals("Error--404", ShadowToast.getTextOfLatestToast());
		assertNull(RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
	}

	@Test
	public void contactOptionGivesThePickedContactTheCopiedFile() throws Exception {
		save(0);
		choose(3);
		// Option 3 starts a contact pick for a result under CONTACT_CHOOSER_ACTIVITY_CODE.
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(SettingDialog.CONTACT_CHOOSER_ACTIVITY_CODE, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
		// A cancelled pick must write nothing; only the RESULT_OK delivery below updates the
		// picked contact.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		assertTrue(resolver.getUpdateStatements().isEmpty());
		Uri contact = Uri.parse("content://com.android.contacts/contacts/7");
		// The contact id 7 is arbitrary; the update must target exactly this URI.
		shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(contact));
		assertEquals(contact, resolver.getUpdateStatements().get(0).getUri());
		assertEquals(Uri.fromFile(new File(SettingDialog.filePath)).toString(), resolver.getUpdateStatements()
				.get(0).getContentValues().getAsString(ContactsContract.Contacts.CUSTOM_RINGTONE));
	}

	@Test
	public void shareOptionOffersTheCopiedFile() throws Exception {
		save(0);
		choose(4);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("Share Via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("audio/*", send.getType());
		assertEquals(Uri.fromFile(new File(SettingDialog.filePath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}
}
