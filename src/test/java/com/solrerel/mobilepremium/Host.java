package com.solrerel.mobilepremium;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.solrerel.mobilelite.R;
import com.solrerel.mobilepremium.app.launcher.AppUtility;
import com.solrerel.mobilepremium.app.launcher.HomeActivity;
import com.solrerel.mobilepremium.dbfiles.ContactObject;
import com.solrerel.mobilepremium.dbfiles.ContactsTableOperations;
import com.solrerel.mobilepremium.dbfiles.ListObject;
import com.solrerel.mobilepremium.dbfiles.ListTableOperations;
import com.solrerel.mobilepremium.utils.AppUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import platformserver.PlatformServer;

/**
 * The host's part, as a phone does it: permissions granted as a user who taps Allow, bound services
 * started, media the players can open, the launcher entry resolved from the manifest and started, and the screen read.
 */
public class Host {

    public static Application prepare() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS | PackageManager.GET_SERVICES);
        shadowOf(app).grantPermissions(info.requestedPermissions);
        for (ServiceInfo declared : info.services) {
            Service service = Robolectric.buildService(Class.forName(declared.name).asSubclass(Service.class)).create().get();
            IBinder binder = service.onBind(new Intent());
            if (binder != null) shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, declared.name), binder);
        }
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(500, 0));
        return app;
    }

    /** Starts the activity that the manifest names for MAIN and LAUNCHER. */
    public static Activity launch() throws Exception {
        Application app = prepare();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo entry = app.getPackageManager().resolveActivity(main, 0);
        main.setClassName(app, entry.activityInfo.name);
        return start(main);
    }

    /** The first start as a user makes it: the password typed twice, then the sample import it opens. */
    public static void firstStart() throws Exception {
        Activity first = launch();
        ((EditText) first.findViewById(R.id.new_password)).setText("1234");
        ((EditText) first.findViewById(R.id.confirm_password)).setText("1234");
        first.findViewById(R.id.insert).performClick();
        start(shadowOf(first).getNextStartedActivity());
    }

    /** Taps a home button and returns the intent that the sub-app's FirstActivity starts. */
    public static Intent openSubApp(int button) throws Exception {
        Activity home = start(new Intent(RuntimeEnvironment.getApplication(), HomeActivity.class));
        click(home, button);
        Activity first = start(shadowOf(home).getNextStartedActivity());
        return shadowOf(first).getNextStartedActivity();
    }

    /** Adds a list of the type with these entries, in their order, and returns its id. */
    public static long seedList(int listType, String name, ContactObject... entries) {
        Application app = RuntimeEnvironment.getApplication();
        ListTableOperations l = new ListTableOperations(app);
        l.open();
        l.insertLists(name, listType);
        ArrayList<ListObject> all = l.getAllLists(listType);
        l.close();
        long id = all.get(all.size() - 1).getId();
        ContactsTableOperations c = new ContactsTableOperations(app);
        c.open();
        for (int i = 0; i < entries.length; i++) {
            entries[i].setLId(id);
            entries[i].setOrder(i);
            c.insertContact(entries[i]);
        }
        c.close();
        return id;
    }

    /** The first start, with only WEB_DOMAIN's scheme and host then pointed at the replacement server on this machine. */
    public static SharedPreferences firstStartWith(PlatformServer server) throws Exception {
        firstStart();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(AppUtility.WEB_DOMAIN, sp.getString(AppUtility.WEB_DOMAIN, "")
                .replace("https://www.platform-server.example/", "http://127.0.0.1:" + server.port() + "/")).commit();
        return sp;
    }

    /** Lets the network and background threads answer, running what they post to the main looper. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Waits for the download: the server's media are on the phone under the names its entries give, with their sizes. */
    public static void awaitMedia() throws InterruptedException {
        File media = new File(Environment.getExternalStorageDirectory(), AppUtils.APP_SERVER_DATA_DIR);
        await(() -> new File(media, "image/blue_square.png").length() == 167
                && new File(media, "sound/tone_c.wav").length() == 4044
                && new File(media, "recording/tone_c.wav").length() == 4044);
        assertEquals(167, new File(media, "image/blue_square.png").length());
        assertEquals(4044, new File(media, "sound/tone_c.wav").length());
        assertEquals(4044, new File(media, "recording/tone_c.wav").length());
    }

    /** The names of a list's stored entries. */
    public static ArrayList<String> contacts(long listId) {
        ContactsTableOperations ops = new ContactsTableOperations(RuntimeEnvironment.getApplication());
        ops.open();
        ArrayList<String> names = new ArrayList<String>();
        for (ContactObject c : ops.getAllContactobjects(listId)) names.add(c.getName());
        ops.close();
        return names;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts, buttons and fields of an activity's screen, one a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("== " + activity.getClass().getName() + "\n");
        read(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void read(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        String id = view.getId() > 0 && view.getId() >>> 24 == 0x7f
                ? view.getResources().getResourceEntryName(view.getId()) : "";
        if (view instanceof EditText) {
            out.append("[field ").append(id).append("] ").append(((EditText) view).getText()).append('\n');
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            String kind = view.isClickable() ? "[button " + id + "] " : "";
            out.append(kind).append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageButton) {
            out.append("[image button ").append(id).append("]\n");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) read(group.getChildAt(i), out);
        }
    }

    /** Stops the server and starts one whose content has these lines too (a later line wins), with WEB_DOMAIN following it. */
    public static PlatformServer restartWith(PlatformServer old, String... lines) throws Exception {
        int oldPort = old.port();
        settle();
        old.stop();
        File data = new File("stubs/platformserver/data").getAbsoluteFile(), dir = Files.createTempDirectory("platform").toFile();
        Files.createSymbolicLink(new File(dir, "files").toPath(), new File(data, "files").toPath());
        Files.copy(new File(data, "users.properties").toPath(), new File(dir, "users.properties").toPath());
        Files.write(new File(dir, "content.properties").toPath(), (new String(Files.readAllBytes(new File(data,
                "content.properties").toPath()), "UTF-8") + "\n" + String.join("\n", lines) + "\n").getBytes("UTF-8"));
        PlatformServer server = new PlatformServer(dir, 0);
        server.start();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences(AppUtility.APP_PREFERENCES, Context.MODE_PRIVATE);
        sp.edit().putString(AppUtility.WEB_DOMAIN, sp.getString(AppUtility.WEB_DOMAIN, "")
                .replace(":" + oldPort + "/", ":" + server.port() + "/")).commit();
        return server;
    }

    /**
     * Lets the app's background tasks (media downloads, imports) end while their server still runs,
     * and runs what they post to the main looper, so that none of them outlives its test.
     */
    public static void settle() throws InterruptedException {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
        idle();
    }

    /** Taps the editor's play button, then closes the editor: the player it made plays, then is released. */
    public static void playThenCloseReleasesThePlayer(ActivityController<? extends Activity> editor) {
        ArrayList<MediaPlayer> made = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> made.add(player));
        click(editor.get(), R.id.playNstop);
        assertTrue(made.get(0).isPlaying());
        editor.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(made.get(0)).getState());
    }

    /** A provider, such as a gallery's or the media store, whose every query answers one row: its column and the Uri's value. */
    public abstract static class OneRowProvider extends ContentProvider {
        private final String column;
        protected OneRowProvider(String column) { this.column = column; }
        protected abstract String value(Uri uri);
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor c = new MatrixCursor(new String[] {column});
            c.addRow(new Object[] {value(uri)});
            return c;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues v) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
