/*
 * Exercises the task killer end to end under Robolectric. setUp installs a user app and a system
 * app and registers three running processes in the shadowed ActivityManager, one of them under
 * this process's own pid. Each test then launches the activity, drives it with touch and key
 * events, and checks list rows, written files, killed pids, notifications and alarms.
 * appsnottokill.txt holds newline-separated package names. settings.txt holds six lines, as the
 * assertions below show: status-bar flag, kill interval in minutes, report flag, report sound,
 * report vibrate and start at boot.
 */
package com.quarito.jozsefcsiza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QuariToTaskKillerTest {
	/**
	 * The app's own package runs under this process's real pid, so kill tests can check its own
	 * process is left alive.
	 */
	static final String SELF = "com.quarito.jozsefcsiza";
	static final String NOTES = "com.example.notes";
	static final String CAMERA = "com.android.camera";

	Application app;
	ActivityManager activityManager;
	/**
	 * Every run call passes this whole list again, so processes accumulate across setUp and the
	 * tests instead of replacing each other.
	 */
	List<ActivityManager.RunningAppProcessInfo> running = new ArrayList<ActivityManager.RunningAppProcessInfo>();

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		activityManager = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		// One user app and one system app, so the list is shown holding both kinds.
		install(NOTES, "Notes", false);
		install(CAMERA, "Camera", true);
		run(SELF, android.os.Process.myPid());
		run(NOTES, 101);
		run(CAMERA, 102);
	}

	// ---- helpers ----

	void install(String name, String label, boolean system) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = name;
		// The version name surfaces in each row's second line as "package - Ver:2.1".
		pi.versionName = "2.1";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = name;
		pi.applicationInfo.processName = name;
		pi.applicationInfo.taskAffinity = name;
		// This label becomes the row title, and so the key under which rows() finds the row.
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	void run(String name, int pid) {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(name, pid, null);
		running.add(info);
		// setProcesses replaces the shadow's process list, which is why the full accumulated list
		// is passed each time.
		shadowOf(activityManager).setProcesses(running);
	}

	void write(String file, String text) throws IOException {
		FileWriter writer = new FileWriter(new File(app.getFilesDir(), file));
		writer.write(text);
		writer.close();
	}

	String read(String file) throws IOException {
		File in = new File(app.getFilesDir(), file);
		// Returns null when the file was never written, so tests can tell "nothing saved" apart
		// from an empty string.
		return in.exists() ? new String(Files.readAllBytes(in.toPath())) : null;
	}

	static void idle(long millis) {
		// Advances the main looper's clock and runs each task that falls due; this is how the
		// activity's posted list loading and click handling complete here.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	QuariToActivity launch() {
		QuariToActivity activity = Robolectric.buildActivity(QuariToActivity.class).setup().get();
		idle(100);
		return activity;
	}

	// A finger put down on the view, then lifted inside or outside it
	static void touch(View v, boolean releaseInside, long holdMillis) {
		// Both events share one downTime so the view sees a single gesture. A large holdMillis
		// lets a long-press timeout elapse between them, and the trailing idle lets posted click
		// handlers run.
		long downTime = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(event(v, downTime, MotionEvent.ACTION_DOWN, true));
		idle(holdMillis);
		v.dispatchTouchEvent(event(v, downTime, MotionEvent.ACTION_UP, releaseInside));
		idle(100);
	}

	static MotionEvent event(View v, long downTime, int action, boolean inside) {
		int[] loc = new int[2];
		v.getLocationOnScreen(loc);
		// The finger goes one pixel in from the left edge, at half height when inside, else 20
		// pixels below the bottom. For a view at screen y 200 with height 80, inside gives 240 and
		// outside gives 300.
		int rawY = inside ? loc[1] + v.getHeight() / 2 : loc[1] + v.getHeight() + 20;
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, loc[0] + 1, rawY, 0);
		// Turns screen coordinates into view-local ones, so the example becomes 40, within the
		// height of 80, or 100, beyond it.
		event.offsetLocation(-loc[0], -loc[1]);
		return event;
	}

	static void tap(View v) {
		touch(v, true, 0);
	}

	// label -> row of the task list
	static Map<String, ViewGroup> rows() {
		Map<String, ViewGroup> rows = new LinkedHashMap<String, ViewGroup>();
		// Walks the static row container the activity fills, skipping untagged children as
		// non-rows. The LinkedHashMap keeps screen order, and two rows with one label would leave
		// only the later.
		for (int i = 0; i < QuariToActivity.appsRelativeLayout.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) QuariToActivity.appsRelativeLayout.getChildAt(i);
			if (row.getTag() != null) rows.put(text(row, 1, 0), row);
		}
		return rows;
	}

	static String text(ViewGroup row, int column, int line) {
		return ((TextView) ((ViewGroup) row.getChildAt(column)).getChildAt(line)).getText().toString();
	}

	static boolean ticked(ViewGroup row) {
		// A box counts as ticked when the first view of column 2 has the tag "1". Ticked apps are
		// those a kill takes; apps listed in appsnottokill.txt show unticked.
		return "1".equals(((ViewGroup) row.getChildAt(2)).getChildAt(0).getTag());
	}

	static View inLatestDialog(int id) {
		return ShadowDialog.getLatestDialog().findViewById(id);
	}

	NotificationManager notifications() {
		return (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
	}

	ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
	}

	void memory(long megabytes) {
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		// availMem is in bytes, so 512 becomes 536870912 and the screen shows "Available Memory:
		// 512M".
		info.availMem = megabytes * 1048576L;
		shadowOf(activityManager).setMemoryInfo(info);
	}

	// ---- task list ----

	@Test
	public void launchListsRunningUserAppsAndNamedSystemAppsWithTheirBoxes() throws IOException {
		// A running system app the list is expected to leave out. The idle app below is installed
		// but not running, so neither adds a row.
		install("com.android.phone", "Phone", true);
		run("com.android.phone", 103);
		install("com.example.idle", "Idle", false);
		write("appsnottokill.txt", NOTES);
		memory(512);
		// Built without launch()'s idle, so the wait dialog is still up when checked.
		QuariToActivity activity = Robolectric.buildActivity(QuariToActivity.class).setup().get();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertEquals("Please wait...", ((TextView) wait.findViewById(R.id.pleasewaittext)).getText().toString());
		idle(100);
		assertFalse(wait.isShowing());

		Map<String, ViewGroup> rows = rows();
		// Notes, Camera and the app's own row.
		assertEquals(3, rows.size());
		assertEquals("com.example.notes - Ver:2.1", text(rows.get("Notes"), 1, 1));
		assertEquals("com.android.camera - Ver:2.1", text(rows.get("Camera"), 1, 1));
		assertFalse(ticked(rows.get("Notes")));
		assertTrue(ticked(rows.get("Camera")));
		assertTrue(ticked(rows.get("QuariTo Task Killer")));
		assertEquals("Available Memory: 512M", ((TextView) activity.findViewById(R.id.meminfotext)).getText().toString());
		// the banner area, made twice at start, stands once at the bottom
		ViewGroup main = (ViewGroup) activity.findViewById(R.id.mainRelativeLayout);
		assertEquals(2, main.getChildCount());
		assertEquals(main, QuariToActivity.advertiseView.getParent());
	}

	// ---- exclude / include ----

	@Test
	public void tapOnRowExcludesThenIncludesTheApp() throws IOException {
		launch();
		ViewGroup notes = rows().get("Notes");
		// Lifting outside the row cancels the tap: the box stays and no file is written.
		touch(notes, false, 0);
		assertTrue(ticked(notes));
		assertNull(read("appsnottokill.txt"));

		tap(notes);
		assertFalse(ticked(notes));
		assertEquals(NOTES, read("appsnottokill.txt"));

		tap(notes);
		assertTrue(ticked(notes));
		// Including the app again empties the file rather than deleting it.
		assertEquals("", read("appsnottokill.txt"));

		// a failed write is told, not passed over
		new File(app.getFilesDir(), "appsnottokill.txt").delete();
		// A directory in the file's place makes opening the writer fail.
		new File(app.getFilesDir(), "appsnottokill.txt").mkdir();
		tap(notes);
		assertEquals("The apps not to kill could not be saved", ShadowToast.getTextOfLatestToast());
	}

	// ---- kill ----

	@Test
	public void killWithNothingExcludedKillsAllButItselfAndFinishes() {
		QuariToActivity activity = launch();
		// The status-bar notification, under the id R.layout.status_bar, is up from launch and
		// cancelled when a full kill finishes the activity.
		assertNotNull(shadowOf(notifications()).getNotification(R.layout.status_bar));
		tap(activity.findViewById(R.id.killLayout));
		assertTrue(ShadowProcess.wasKilled(101));
		assertTrue(ShadowProcess.wasKilled(102));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(notifications()).getNotification(R.layout.status_bar));
	}

	@Test
	public void killSparesExcludedAppsAndAnUntickedOwnRow() throws IOException {
		// Listing its own package unticks the app's own row, so the activity stays open after the
		// kill.
		write("appsnottokill.txt", NOTES + "\n" + SELF);
		QuariToActivity activity = launch();
		tap(activity.findViewById(R.id.killLayout));
		assertFalse(ShadowProcess.wasKilled(101));
		assertTrue(ShadowProcess.wasKilled(102));
		assertFalse(activity.isFinishing());
		// The shadow records the last package passed to killBackgroundProcesses, here Camera.
		assertEquals(CAMERA, shadowOf(activityManager).getBackgroundPackage());
	}

	// ---- refresh ----

	@Test
	public void refreshRedrawsListAndMemory() {
		install("com.example.idle", "Idle", false);
		QuariToActivity activity = launch();
		assertFalse(rows().containsKey("Idle"));
		// Started only after launch, so the row appears only once refresh reloads the list; the
		// extra idle lets that reload finish.
		run("com.example.idle", 104);
		memory(256);
		tap(activity.findViewById(R.id.refreshLayout));
		idle(100);
		assertTrue(rows().containsKey("Idle"));
		assertEquals("Available Memory: 256M", ((TextView) activity.findViewById(R.id.meminfotext)).getText().toString());
	}

	// ---- app details ----

	@Test
	public void longPressOpensAppDetailsWithoutToggling() throws IOException {
		QuariToActivity activity = launch();
		ViewGroup notes = rows().get("Notes");
		// Holding 1000 ms, past the long-press timeout, opens the package's details page although
		// the finger lifts inside, and leaves box and file untouched.
		touch(notes, true, 1000);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:" + NOTES, details.getDataString());
		assertTrue(ticked(notes));
		assertNull(read("appsnottokill.txt"));
	}

	// ---- menu, rate it, back ----

	@Test
	public void menuKeyOffersSettingsAndRateIt() {
		QuariToActivity activity = launch();
		// Only the key-up event is sent, which is enough to open the menu.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertEquals("Settings", ((TextView) inLatestDialog(R.id.menumenusettings)).getText().toString());
		assertEquals("Rate it", ((TextView) inLatestDialog(R.id.menumenurateit)).getText().toString());

		tap(inLatestDialog(R.id.menumenurateitLayout));
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, rate.getAction());
		assertEquals("market://details?id=com.quarito.jozsefcsiza", rate.getDataString());

		tap(inLatestDialog(R.id.menumenusettingsLayout));
		// The settings dialog now stands as the latest dialog in place of the menu.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNotNull(inLatestDialog(R.id.autokillLayout));
	}

	@Test
	public void backKeyFinishes() {
		QuariToActivity activity = launch();
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	// ---- settings ----

	static void openSettings(QuariToActivity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		tap(inLatestDialog(R.id.menumenusettingsLayout));
	}

	@Test
	public void settingsRowsToggleTheirLinesAndTheStatusBar() throws IOException {
		openSettings(launch());
		Dialog settings = ShadowDialog.getLatestDialog();
		tap(settings.findViewById(R.id.enabletaskkilerinstatusbarLayout));
		// One tap turns the status-bar flag off. The other five lines are defaults: a 30-minute
		// interval, report off, then sound, vibrate and start at boot on.
		assertEquals("0\n30\n0\n1\n1\n1", read("settings.txt"));
		assertNull(shadowOf(notifications()).getNotification(R.layout.status_bar));
		tap(settings.findViewById(R.id.enabletaskkilerinstatusbarLayout));
		assertEquals("1\n30\n0\n1\n1\n1", read("settings.txt"));
		assertNotNull(shadowOf(notifications()).getNotification(R.layout.status_bar));

		// sound and vibrate are inert while the report is off
		tap(settings.findViewById(R.id.enablenotificationsoundLayout));
		tap(settings.findViewById(R.id.enablenotificationvibrateLayout));
		assertEquals("1\n30\n0\n1\n1\n1", read("settings.txt"));

		tap(settings.findViewById(R.id.enablenotificationLayout));
		tap(settings.findViewById(R.id.enablenotificationsoundLayout));
		tap(settings.findViewById(R.id.enablenotificationvibrateLayout));
		tap(settings.findViewById(R.id.autostartappLayout));
		// Report turned on, then sound, vibrate and start at boot off; the interval stays 30.
		assertEquals("1\n30\n1\n0\n0\n0", read("settings.txt"));

		new File(app.getFilesDir(), "settings.txt").delete();
		new File(app.getFilesDir(), "settings.txt").mkdir();
		tap(settings.findViewById(R.id.autostartappLayout));
		assertEquals("The settings could not be saved", ShadowToast.getTextOfLatestToast());
	}

	// ---- kill interval ----

	@Test
	public void killIntervalSetsOrCancelsTheAlarm() throws IOException {
		openSettings(launch());
		View autokill = inLatestDialog(R.id.autokillLayout);
		tap(autokill);
		ViewGroup choices = (ViewGroup) inLatestDialog(R.id.singlechoicelistcontentsLinearLayout);
		// Child 6 of the choice list is the 5-minute entry.
		ViewGroup fiveMinutes = (ViewGroup) choices.getChildAt(6);
		assertEquals("every 5 minutes", ((TextView) fiveMinutes.getChildAt(1)).getText().toString());
		tap(fiveMinutes);
		assertEquals("1\n5\n0\n1\n1\n1", read("settings.txt"));
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms().getScheduledAlarms();
		assertEquals(1, scheduled.size());
		// 5 minutes times 60000 ms gives 300000, and the alarm's intent targets MyAlarmReceiver.
		assertEquals(300000, scheduled.get(0).interval);
		assertEquals(MyAlarmReceiver.class.getName(), shadowOf(scheduled.get(0).operation).getSavedIntent().getComponent().getClassName());

		tap(autokill);
		// The first choice writes an interval of 0, which cancels the alarm instead of scheduling
		// one.
		tap(((ViewGroup) inLatestDialog(R.id.singlechoicelistcontentsLinearLayout)).getChildAt(0));
		assertEquals("1\n0\n0\n1\n1\n1", read("settings.txt"));
		assertTrue(alarms().getScheduledAlarms().isEmpty());
	}

	// ---- scheduled kill and its report ----

	ShowKilledApps fireAlarmAndOpenReport() throws Exception {
		// Sends the scheduled PendingIntent at once instead of waiting out the interval. idle(0)
		// then delivers the broadcast, whose kill and report the caller reads.
		alarms().peekNextScheduledAlarm().operation.send();
		idle(0);
		Notification report = shadowOf(notifications()).getNotification(R.layout.notifications);
		assertEquals("Task killer report", report.tickerText.toString());
		report.contentIntent.send();
		Intent opened = shadowOf(app).getNextStartedActivity();
		// The report activity is built from the very intent the notification started.
		return Robolectric.buildActivity(ShowKilledApps.class, opened).setup().get();
	}

	@Test
	public void alarmKillsNonExcludedAppsAndReportsThem() throws Exception {
		// Report on with sound only, so defaults is DEFAULT_SOUND alone; Notes is excluded.
		write("settings.txt", "1\n5\n1\n1\n0\n1");
		write("appsnottokill.txt", NOTES);
		launch();
		ShowKilledApps report = fireAlarmAndOpenReport();
		assertFalse(ShadowProcess.wasKilled(101));
		assertTrue(ShadowProcess.wasKilled(102));
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		Notification notification = shadowOf(notifications()).getNotification(R.layout.notifications);
		assertEquals(Notification.DEFAULT_SOUND, notification.defaults);
		assertNotNull(notification.sound);

		ViewGroup list = (ViewGroup) report.findViewById(R.id.linearLayoutkilledapps);
		// One row, for Camera: Notes is excluded and the app's own process is spared.
		assertEquals(1, list.getChildCount());
		ViewGroup row = (ViewGroup) list.getChildAt(0);
		// Each report row is an icon followed by the label.
		assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
		assertEquals("Camera", ((TextView) row.getChildAt(1)).getText().toString());
		tap(report.findViewById(R.id.mainLayoutkilledapps));
		assertTrue(report.isFinishing());
	}

	@Test
	public void reportWithNothingKilledSaysSoAndVibrates() throws Exception {
		// Sound off and vibrate on, with both other apps excluded, so the kill takes nothing.
		write("settings.txt", "1\n5\n1\n0\n1\n1");
		write("appsnottokill.txt", NOTES + "\n" + CAMERA);
		launch();
		ShowKilledApps report = fireAlarmAndOpenReport();
		assertEquals(Notification.DEFAULT_VIBRATE, shadowOf(notifications()).getNotification(R.layout.notifications).defaults);
		ViewGroup row = (ViewGroup) ((ViewGroup) report.findViewById(R.id.linearLayoutkilledapps)).getChildAt(0);
		// With nothing killed, the single row's first child holds this message.
		assertEquals("Nothing to kill", ((TextView) row.getChildAt(0)).getText().toString());
		report.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(report.isFinishing());
	}

	@Test
	public void alarmWithReportOffKillsWithoutNotification() throws Exception {
		// Report flag 0: the alarm still kills, but no report is posted.
		write("settings.txt", "1\n5\n0\n1\n1\n1");
		launch();
		alarms().peekNextScheduledAlarm().operation.send();
		idle(0);
		assertTrue(ShadowProcess.wasKilled(101));
		assertNull(shadowOf(notifications()).getNotification(R.layout.notifications));
	}

	// ---- boot and the status-bar notification ----

	@Test
	public void bootPostsTheNotificationThatOpensTheAppAndSetsTheAlarm() throws Exception {
		// Status bar on, 5-minute interval, start at boot on.
		write("settings.txt", "1\n5\n0\n1\n1\n1");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertEquals(300000, alarms().getScheduledAlarms().get(0).interval);
		shadowOf(notifications()).getNotification(R.layout.status_bar).contentIntent.send();
		// Tapping the status-bar notification opens the main activity.
		assertEquals(QuariToActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bootWithoutStartAtBootPostsNothing() throws IOException {
		// Start at boot off: no notification is posted, yet the alarm is scheduled all the same.
		write("settings.txt", "1\n5\n0\n1\n1\n0");
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		idle(0);
		assertEquals(0, shadowOf(notifications()).size());
		assertEquals(1, alarms().getScheduledAlarms().size());
	}
}
