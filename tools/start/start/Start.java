/*
 * Drives an Android app inside Robolectric from a script of text steps and prints each screen as
 * text. start() collects the steps from system properties, and run() sends each one, by its first
 * word, to helpers that find a view, tap it, type into it, pick list items, choose menu items or
 * answer intents that left the app. After each step, settle() advances the main looper in 20 ms
 * slices, draws a frame and calls follow(). follow() pushes started in-app activities, records
 * outside intents awaiting an answer, and pops finished activities. mStack and mForResult stay
 * parallel, index for index. print() writes the view tree and the dialogs, toasts and
 * notifications new since the last print.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.SearchServer;

/**
 * The start of both apps: runs the app's launcher activity under Robolectric, with the search
 * stand-in, and does the steps given (-Dstart.steps="step; step", or -Dstart.file=steps.txt, one a
 * line), printing the screen as text after each. See tools/start.sh and the README for the steps.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /**
     * The app's package name decides which intents count as in the app, and which package find()
     * and menu() use to look up resource ids.
     */
    private final Application mApp = RuntimeEnvironment.getApplication();
    /** The activities started, the top last; each with the intent it was started for, if any. */
    private final List<ActivityController<?>> mStack = new ArrayList<>();
    /**
     * Parallel to mStack: entry i is the intent that started activity i for a result, or null.
     * push() adds to both lists and follow() removes from both, so their sizes stay equal.
     */
    private final List<Intent> mForResult = new ArrayList<>();
    /** The last intent that left the app for a result, and the activity that waits for it. */
    public Intent mPending;
    /**
     * Set together with mPending in follow(); answer() delivers the result to this activity.
     */
    private Activity mPendingCaller;
    /**
     * How many toasts, dialogs and notifications print() has already written, so that each step
     * shows only the new ones.
     */
    private int mToasts, mDialogs, mNotifications;
    /** The frame the window is drawn into, as big as the window. */
    private android.graphics.Canvas mFrame;

    /**
     * The whole run is this one test method: a failing step is reported on the output and does not
     * fail the test.
     */
    @Test
    public void start() throws Exception {
        // the apps leave cursors open: no warnings about it on the screen text
        Class.forName("dalvik.system.CloseGuard").getMethod("setEnabled", boolean.class).invoke(null, false);
        // An unset or empty start.folder passes null to SearchServer.start.
        String folder = System.getProperty("start.folder");
        SearchServer.start(folder == null || folder.isEmpty() ? null : new File(folder));
        // Must come before the first step, so the other apps resolve and the permissions are
        // granted when the launcher activity is created.
        prepare();
        List<String> steps = new ArrayList<>();
        String file = System.getProperty("start.file");
        if (file != null && !file.isEmpty()) {
            // Lines of the file come first and then start.steps, so inline steps run after the
            // file's steps.
            steps.addAll(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
        }
        // With start.steps unset, splitting "" gives one empty string, which the next line drops.
        steps.addAll(Arrays.asList(System.getProperty("start.steps", "").split(";")));
        // Blank steps and steps whose trimmed text begins with # are dropped, so a steps file can
        // hold comments.
        steps.removeIf(s -> s.trim().isEmpty() || s.trim().startsWith("#"));
        // Guarantees that an activity exists before any other verb calls top(): "tap ok; back"
        // becomes "start; tap ok; back".
        if (steps.isEmpty() || !steps.get(0).trim().startsWith("start")) {
            steps.add(0, "start");
        }
        for (String step : steps) {
            System.out.println("\n>> " + step.trim());
            try {
                // Splits at the first run of whitespace: "type query hello world" gives verb
                // "type" and argument "query hello world". A step that throws is printed with "!!
                // " and the loop goes on.
                run(step.trim().split("\\s+", 2)[0], step.trim().contains(" ") ? step.trim().split("\\s+", 2)[1] : "");
            } catch (Exception e) {
                System.out.println("!! " + e);
            }
            try {
                // Runs even after a failed step, so the screen is printed from whatever state the
                // app reached.
                settle(400);
                print();
            } catch (Throwable e) {
                System.out.println("!! " + e);
            }
        }
    }

    /** The phone the apps run on: the other apps they call, and the permissions granted. */
    public void prepare() throws Exception {
        installOtherApps();
        // the person using the app has granted what it asks for
        String[] wanted = mApp.getPackageManager().getPackageInfo(mApp.getPackageName(),
                android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        // requestedPermissions is null when the manifest asks for none.
        if (wanted != null) {
            shadowOf(mApp).grantPermissions(wanted);
        }
    }

    /** Does one step as the start does, and lets the app run after it; for the apps' tests. */
    public void step(String step) throws Exception {
        // Parses as start() does but prints no screen, and lets exceptions reach the caller.
        run(step.trim().split("\\s+", 2)[0], step.trim().contains(" ") ? step.trim().split("\\s+", 2)[1] : "");
        settle(400);
    }

    /** The speech recognizer, image picker and document picker of a phone, answered by "answer". */
    private void installOtherApps() {
        // Each of the four actions gets a ResolveInfo in package "other.app", so resolveActivity
        // finds an activity outside the app. follow() then reports such intents as leaving the
        // app, and "answer" replies in place of that app.
        for (String action : new String[] {RecognizerIntent.ACTION_RECOGNIZE_SPEECH, Intent.ACTION_PICK,
                Intent.ACTION_CREATE_DOCUMENT, Intent.ACTION_OPEN_DOCUMENT_TREE}) {
            ResolveInfo info = new ResolveInfo();
            info.activityInfo = new ActivityInfo();
            info.activityInfo.packageName = "other.app";
            info.activityInfo.name = "other.app." + action;
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = "other.app";
            Intent intent = new Intent(action);
            if (action.equals(Intent.ACTION_PICK)) {
                // The pick entry is registered for an intent that carries the internal images URI
                // as its data.
                intent.setData(android.provider.MediaStore.Images.Media.INTERNAL_CONTENT_URI);
            }
            shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    /**
     * The activity at the end of mStack; throws while the stack is empty.
     */
    public Activity top() {
        return (Activity) mStack.get(mStack.size() - 1).get();
    }

    private void run(String verb, String arg) throws Exception {
        // Argument words for the verbs that take several; an empty argument gives an empty array,
        // so verbs that read a[0] then fail with an index error.
        String[] a = arg.isEmpty() ? new String[0] : arg.split("\\s+");
        switch (verb) {
            case "start":
                startActivity(arg);
                break;
            case "type": {
                View v = find(a[0]);
                // Everything after the first word, with inner spaces kept: "type name Ann Lee"
                // sets "Ann Lee".
                String text = arg.substring(a[0].length()).trim();
                // Views with a public setQuery(CharSequence, boolean) get the query set without
                // submitting; any other view must be a TextView.
                Method setQuery = method(v, "setQuery", CharSequence.class, boolean.class);
                if (setQuery != null) {
                    setQuery.invoke(v, text, false);
                } else {
                    ((TextView) v).setText(text);
                }
                break;
            }
            case "submit": {
                View v = find(a[0]);
                Method setQuery = method(v, "setQuery", CharSequence.class, boolean.class);
                if (setQuery != null) {
                    // Sets the current query again with submit true, which submits it.
                    setQuery.invoke(v, v.getClass().getMethod("getQuery").invoke(v), true);
                } else {
                    // Uses the action from the field's imeOptions, or IME_ACTION_DONE when none is
                    // set; for example, imeOptions actionSearch hands IME_ACTION_SEARCH to
                    // onEditorAction.
                    int action = ((EditText) v).getImeOptions() & EditorInfo.IME_MASK_ACTION;
                    ((EditText) v).onEditorAction(action == 0 ? EditorInfo.IME_ACTION_DONE : action);
                }
                break;
            }
            case "tap":
                // The whole argument names the view, so a multi-word text such as "Sign in" can be
                // tapped.
                tap(find(arg), 1);
                break;
            case "doubletap":
                tap(find(arg), 2);
                break;
            case "longtap":
                find(arg).performLongClick();
                break;
            case "item":
            case "longitem":
                // a[0] names a view and list() finds the list at or inside it; a[1] is the adapter
                // position. A missing position fails the step with an index error.
                item(list(find(a[0])), Integer.parseInt(a[1]), verb.equals("longitem"));
                break;
            case "scroll":
                scroll(list(find(a[0])));
                break;
            case "swipe": {
                View pager = find(a[0]);
                // Without a direction, or with "left", the pager goes to the next page; "right"
                // goes back one page: current 2 and "swipe pager right" sets page 1.
                int current = (Integer) pager.getClass().getMethod("getCurrentItem").invoke(pager);
                pager.getClass().getMethod("setCurrentItem", int.class).invoke(pager,
                        current + (a.length > 1 && a[1].equals("right") ? -1 : 1));
                break;
            }
            case "menu":
            case "mode":
                menu(arg, verb.equals("mode"));
                break;
            case "back":
                // the key, as the window hands it on: an action mode or a dialog takes it first
                top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
                // Down and up are both needed: a back press is acted on when the key comes up.
                top().dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
                break;
            case "answer":
                answer(a);
                break;
            case "wait":
                // Without a number, the app runs for 2000 ms.
                settle(a.length > 0 ? Integer.parseInt(a[0]) : 2000);
                break;
            case "shot":
                shot(arg.isEmpty() ? "screen.png" : arg);
                break;
            default:
                System.out.println("!! steps: start [Activity k=v..], type <id> <text>, submit <id>, tap <id|text>, "
                        + "longtap <id|text>, doubletap <id|text>, item <id> <n>, longitem <id> <n>, scroll <id>, swipe <id> [left|right], "
                        + "menu [id|title], mode [id|title], back, answer ok|cancel [data=uri] [text=words] [k=v..], wait [ms], shot [file.png]");
        }
    }

    /**
     * With no argument, starts the package's launcher intent. Otherwise a leading dot is prefixed
     * with the package name (".Main" in package a.b gives a.b.Main). Each k=v word becomes an
     * extra, an int when the value is a whole number: "n=5" is an int and "q=abc" a string. A word
     * without "=" fails the step.
     */
    private void startActivity(String arg) throws Exception {
        Intent intent;
        if (arg.isEmpty()) {
            intent = mApp.getPackageManager().getLaunchIntentForPackage(mApp.getPackageName());
        } else {
            String[] a = arg.split("\\s+");
            String name = a[0].startsWith(".") ? mApp.getPackageName() + a[0] : a[0];
            intent = new Intent().setClassName(mApp, name);
            for (int i = 1; i < a.length; i++) {
                String[] kv = a[i].split("=", 2);
                if (kv[1].matches("-?\\d+")) {
                    intent.putExtra(kv[0], Integer.parseInt(kv[1]));
                } else {
                    intent.putExtra(kv[0], kv[1]);
                }
            }
        }
        // Started by the script, not for a result, so its mForResult entry is null.
        push(intent, null);
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Intent forResult) throws Exception {
        // A destroyed top means follow() ended the app after its last activity finished; the old
        // stack is dropped so the new activity is the only one.
        if (!mStack.isEmpty() && top().isDestroyed()) {
            // the app had ended: it starts anew
            mStack.clear();
            mForResult.clear();
        }
        if (!mStack.isEmpty()) {
            // The old top is paused as Android pauses it behind a new activity; it stays in the
            // stack for follow() to resume.
            mStack.get(mStack.size() - 1).pause();
        }
        // The intent must name a component: startActivity() sets one, and follow() sets one before
        // it pushes.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup() takes the activity through creation to a resumed, visible state.
        mStack.add(Robolectric.buildActivity(type, intent).setup());
        mForResult.add(forResult);
    }

    /**
     * Searches a showing dialog before the activity's window. In each window, it first tries the
     * name as an id resource of the app and then of android, and does the same with the number of
     * a string resource of that name. Then it tries the views' text or content description, and
     * last the class name. The first view found in a window wins.
     */
    public View find(String name) {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
        }
        roots.add(top().getWindow().getDecorView());
        for (View root : roots) {
            for (String type : new String[] {"id", "string"}) {
                for (String pkg : new String[] {mApp.getPackageName(), "android"}) {
                    // getIdentifier gives 0 when no such resource exists, and that case is
                    // skipped.
                    int id = mApp.getResources().getIdentifier(name, type, pkg);
                    View v = id == 0 ? null : visible(root, id);
                    if (v != null) {
                        return v;
                    }
                }
            }
            View v = byText(root, name);
            // byClass ignores visibility, so the match is kept only if it is shown.
            v = v != null ? v : byClass(root, name);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        // Reaches the output as "!! java.lang.IllegalArgumentException: no view <name>".
        throw new IllegalArgumentException("no view " + name);
    }

    /**
     * Depth first, the first shown view with the id. isShown also checks the ancestors, so nothing
     * under a hidden parent is found.
     */
    private static View visible(View root, int id) {
        if (root.getId() == id && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = visible(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static View byText(View root, String text) {
        // Matches, ignoring case, a shown view's text (TextViews only) or the content description
        // of any view.
        if (root.isShown() && (root instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) root).getText()))
                || text.equalsIgnoreCase(String.valueOf(root.getContentDescription())))) {
            // the nearest clickable view around the text takes the tap
            View v = root;
            // Climbs to the first clickable ancestor; the climb stops at the window's root, whose
            // parent is not a View.
            while (!v.isClickable() && v.getParent() instanceof View) {
                v = (View) v.getParent();
            }
            // When no view on the way up is clickable, the matching view itself is returned.
            return v.isClickable() ? v : root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = byText(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /**
     * Matches the full name of the view's class or of any superclass, or the simple name of its
     * own class only. "TextView" finds a TextView but not a subclass, while
     * "android.widget.TextView" finds subclasses too.
     */
    private static View byClass(View v, String className) {
        if (is(v, className) || v.getClass().getSimpleName().equals(className)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = byClass(((ViewGroup) v).getChildAt(i), className);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Looks up public methods only, inherited ones included, and answers null instead of throwing.
     * Callers use that null to test whether a view supports a call.
     */
    private static Method method(Object o, String name, Class<?>... types) {
        try {
            Method m = o.getClass().getMethod(name, types);
            m.setAccessible(true);
            return m;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }

    private static Object call(Object o, String name) throws Exception {
        // A method that is absent gives null here, so the invoke throws.
        return method(o, name).invoke(o);
    }

    /**
     * Walks the superclass chain comparing fully qualified names; interfaces are not checked.
     */
    private static boolean is(Object o, String className) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /** A view that listens for clicks is clicked; any other is touched at its middle, as by a finger. */
    private void tap(View v, int times) throws Exception {
        // A single tap on a view with a click listener uses performClick. A double tap, or a view
        // without a listener, gets touch events at its middle in window coordinates, sent from the
        // root so the view tree routes them.
        if (v.hasOnClickListeners() && times == 1) {
            v.performClick();
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // A view at (100, 200) in the window, 80 by 40, is touched at (140, 220).
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        View root = v.getRootView();
        for (int i = 0; i < times; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
            // The finger comes up 50 ms after it goes down, at the same point.
            root.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
            // Advances the looper 100 ms after each tap, so the handlers posted for that touch run
            // before the next one.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static boolean isList(View v) {
        // A list is an AdapterView, a support RecyclerView, or any view with a public
        // performItemClick(View, int, long).
        return v instanceof AdapterView || is(v, "android.support.v7.widget.RecyclerView")
                || method(v, "performItemClick", View.class, int.class, long.class) != null;
    }

    /** The list in or at the view found. */
    private static View list(View v) {
        // Depth first, the first list at or below the view; null when there is none, and item()
        // and scroll() then fail.
        if (isList(v)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = list(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps or long-taps item n of a grid, list or recycler as a finger would. */
    private void item(View list, int n, boolean longTap) throws Exception {
        if (is(list, "android.support.v7.widget.RecyclerView")) {
            // The item must be laid out to have a view holder, so the recycler scrolls to it and
            // gets 200 ms to lay out.
            list.getClass().getMethod("scrollToPosition", int.class).invoke(list, n);
            settle(200);
            Object holder = list.getClass().getMethod("findViewHolderForAdapterPosition", int.class).invoke(list, n);
            View itemView = (View) holder.getClass().getField("itemView").get(holder);
            // The first view, depth first in the item's view, that listens for clicks or is
            // long-clickable takes the tap.
            View target = clickable(itemView, longTap);
            if (longTap) {
                target.performLongClick();
            } else {
                target.performClick();
            }
            return;
        }
        // Other lists hold views only for visible rows, so the child index is the position minus
        // the first visible one: n=7 with first=5 is child 2.
        int first = (Integer) list.getClass().getMethod("getFirstVisiblePosition").invoke(list);
        View child = ((ViewGroup) list).getChildAt(n - first);
        Object adapter = list.getClass().getMethod("getAdapter").invoke(list);
        // The adapter's getItemId(n) is passed along with the position, as a real tap would pass
        // it.
        long id = (Long) method(adapter, "getItemId", int.class).invoke(adapter, n);
        if (!longTap) {
            list.getClass().getMethod("performItemClick", View.class, int.class, long.class).invoke(list, child, n, id);
        } else if (list instanceof AdapterView) {
            ((AdapterView<?>) list).getOnItemLongClickListener().onItemLongClick((AdapterView<?>) list, child, n, id);
        } else {
            list.getClass().getMethod("performItemLongClick", View.class, int.class, long.class).invoke(list, child, n, id);
        }
    }

    private static View clickable(View v, boolean longTap) {
        if (longTap ? v.isLongClickable() : v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View c = clickable(((ViewGroup) v).getChildAt(i), longTap);
                if (c != null) {
                    return c;
                }
            }
        }
        return null;
    }

    /** Drags the list by a finger to its end. */
    private void scroll(View list) throws Exception {
        // The direction is chosen once: sideways if the list can scroll right at the start,
        // otherwise down. There are at most 50 drags, and they stop once the list cannot go
        // further that way.
        boolean sideways = list.canScrollHorizontally(1);
        for (int i = 0; i < 50 && (sideways ? list.canScrollHorizontally(1) : list.canScrollVertically(1)); i++) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            // Touch points are in the list's own coordinates, since the events go straight to the
            // list. For a list 1000 high, the drag runs from y=900 to y=100.
            float x0 = list.getWidth() * (sideways ? 0.9f : 0.5f), y0 = list.getHeight() * (sideways ? 0.5f : 0.9f);
            float x1 = sideways ? list.getWidth() * 0.1f : x0, y1 = sideways ? y0 : list.getHeight() * 0.1f;
            long t = android.os.SystemClock.uptimeMillis();
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y0, 0));
            for (int s = 1; s <= 10; s++) {
                // Ten moves 10 ms apart: at s=5 with that list, the finger is at y = 900 + (100 −
                // 900) × 5 / 10 = 500.
                list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + s * 10, android.view.MotionEvent.ACTION_MOVE,
                        x0 + (x1 - x0) * s / 10, y0 + (y1 - y0) * s / 10, 0));
            }
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, x1, y1, 0));
            // Gives the fling time to run in computeScroll before the next drag is tested.
            settle(100);
        }
    }

    /**
     * "menu" lists the options menu; "menu <id or title>" chooses an item of it. "mode" does the
     * same with the action mode shown.
     */
    private void menu(String name, boolean mode) throws Exception {
        Activity activity = top();
        View decor = activity.getWindow().getDecorView();
        Menu menu;
        boolean panel = false;
        if (mode) {
            // The decor view keeps the started action mode in this private field, read by
            // reflection; null means no mode is showing.
            java.lang.reflect.Field f = decor.getClass().getDeclaredField("mPrimaryActionMode");
            f.setAccessible(true);
            Object actionMode = f.get(decor);
            if (actionMode == null) {
                throw new IllegalStateException("no action mode is shown");
            }
            menu = (Menu) call(actionMode, "getMenu");
        } else {
            // A support Toolbar's menu is used when there is one. Otherwise the options menu is
            // built here through the activity's own panel callbacks.
            View toolbar = byClass(decor, "android.support.v7.widget.Toolbar");
            if (toolbar != null) {
                menu = (Menu) call(toolbar, "getMenu");
            } else {
                // the menu as the window's panel builds it
                menu = new org.robolectric.fakes.RoboMenu(activity);
                activity.onCreatePanelMenu(android.view.Window.FEATURE_OPTIONS_PANEL, menu);
                activity.onPreparePanel(android.view.Window.FEATURE_OPTIONS_PANEL, null, menu);
                // This menu is built here and held by no view, so a chosen item must go through
                // the activity's onMenuItemSelected.
                panel = true;
            }
        }
        // With no name, only the visible items are listed, and nothing is chosen.
        if (name.isEmpty()) {
            StringBuilder sb = new StringBuilder(mode ? "action mode:" : "menu:");
            listItems(menu, sb);
            System.out.println(sb);
            return;
        }
        int id = 0;
        // An id resource is tried before a string resource, and the first non-zero one is kept. A
        // found resource is looked up with findItem; with none found, the item is matched by
        // title.
        for (String type : new String[] {"id", "string"}) {
            id = id != 0 ? id : mApp.getResources().getIdentifier(name, type, mApp.getPackageName());
        }
        MenuItem item = id != 0 ? menu.findItem(id) : byTitle(menu, name);
        if (item == null) {
            throw new IllegalArgumentException("no menu item " + name);
        }
        if (panel) {
            activity.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, item);
        } else {
            // Runs the item as a tap on it would, with flags 0.
            menu.performIdentifierAction(item.getItemId(), 0);
        }
    }

    /**
     * Writes each visible item as [entry-name "Title"], with " x" or " -" for a checkable item
     * that is checked or not. A submenu follows after a colon, nested: [sort "Sort": [by_name "By
     * name" x]].
     */
    private void listItems(Menu menu, StringBuilder sb) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                sb.append(" [").append(idName(item.getItemId())).append(" \"").append(item.getTitle()).append('"')
                        .append(item.isCheckable() ? (item.isChecked() ? " x" : " -") : "");
                if (item.hasSubMenu()) {
                    sb.append(":");
                    listItems(item.getSubMenu(), sb);
                }
                sb.append("]");
            }
        }
    }

    /**
     * Depth first through submenus; a title matches ignoring case.
     */
    private static MenuItem byTitle(Menu menu, String title) {
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.equalsIgnoreCase(String.valueOf(item.getTitle()))) {
                return item;
            }
            MenuItem sub = item.hasSubMenu() ? byTitle(item.getSubMenu(), title) : null;
            if (sub != null) {
                return sub;
            }
        }
        return null;
    }

    /**
     * a[0] "ok" gives RESULT_OK and any other word RESULT_CANCELED. "data=uri" sets the data.
     * "text=hello_world" puts the one-entry list ["hello world"] under
     * RecognizerIntent.EXTRA_RESULTS. Any other k=v becomes a string extra.
     */
    private void answer(String[] a) throws Exception {
        if (mPending == null) {
            throw new IllegalStateException("no intent waits for an answer");
        }
        Intent data = new Intent();
        for (int i = 1; i < a.length; i++) {
            String[] kv = a[i].split("=", 2);
            if (kv[0].equals("data")) {
                data.setData(Uri.parse(kv[1]));
            } else if (kv[0].equals("text")) {
                data.putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                        new ArrayList<>(Arrays.asList(kv[1].replace('_', ' '))));
            } else {
                data.putExtra(kv[0], kv[1]);
            }
        }
        Activity caller = mPendingCaller;
        Intent request = mPending;
        // Cleared before the result is delivered, so a second "answer" fails instead of answering
        // the same request again.
        mPending = null;
        shadowOf(caller).receiveResult(request, a[0].equals("ok") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, data);
    }

    /** Lets the app and its background work run for about ms milliseconds, following its intents. */
    public void settle(int ms) throws Exception {
        // ms/20 rounds: ms=400 gives 20 rounds. Each round sleeps 10 ms of real time so that
        // background threads can work, and advances the main looper's clock by 20 ms.
        for (int t = 0; t < ms; t += 20) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            // a frame, as a display draws one: scrolls and slides go on in computeScroll
            View root = top().getWindow().getDecorView();
            // No frame is drawn until the window has been laid out with a size.
            if (root.getWidth() > 0 && root.getHeight() > 0) {
                // The canvas is made again only when the window's size changes.
                if (mFrame == null || mFrame.getWidth() != root.getWidth() || mFrame.getHeight() != root.getHeight()) {
                    mFrame = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(root.getWidth(),
                            root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
                }
                // each frame carries its time, as a display's does, so that the views' animations go on
                Field attachInfo = View.class.getDeclaredField("mAttachInfo");
                attachInfo.setAccessible(true);
                Object info = attachInfo.get(root);
                // mAttachInfo is null while the view is not attached to a window.
                if (info != null) {
                    Field drawingTime = info.getClass().getDeclaredField("mDrawingTime");
                    drawingTime.setAccessible(true);
                    drawingTime.setLong(info, android.os.SystemClock.uptimeMillis());
                }
                root.draw(mFrame);
            }
            // Runs in every round, so an activity started during a wait comes up and gets looper
            // time in the rounds that remain.
            follow();
        }
    }

    private void follow() throws Exception {
        ShadowActivity shadow = shadowOf(top());
        Intent intent;
        // Drains every activity start the application recorded since the last call.
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult forResult = shadow.peekNextStartedActivityForResult();
            // An intent waits for an answer only when the top activity's next for-result record is
            // that same intent object with a request code of 0 or more. Android treats a negative
            // code as no result wanted.
            boolean waits = forResult != null && forResult.intent == intent && forResult.requestCode >= 0;
            if (waits) {
                // The record is consumed, so the next intent is compared with the next record.
                shadow.getNextStartedActivityForResult();
            }
            ComponentName inApp = intent.getComponent();
            if (inApp == null) {
                // An implicit intent counts as in the app only when it resolves to an activity of
                // the app's own package.
                ResolveInfo r = mApp.getPackageManager().resolveActivity(intent, 0);
                inApp = r == null || !mApp.getPackageName().equals(r.activityInfo.packageName) ? null
                        : new ComponentName(r.activityInfo.packageName, r.activityInfo.name);
            }
            if (inApp != null && mApp.getPackageName().equals(inApp.getPackageName())) {
                System.out.println("-> " + inApp.getShortClassName());
                // A copy with the component set is pushed; the original goes into mForResult when
                // it waits, so receiveResult later matches the request.
                push(new Intent(intent).setComponent(inApp), waits ? intent : null);
                // Later intents are matched against the for-result records of the activity now on
                // top.
                shadow = shadowOf(top());
            } else {
                System.out.println("-> leaves the app" + (waits ? " (waits for an answer)" : "") + ": " + describe(intent));
                if (waits) {
                    // Only the most recent outside request is kept for "answer".
                    mPending = intent;
                    mPendingCaller = top();
                }
            }
        }
        while ((intent = shadowOf(mApp).getNextStartedService()) != null) {
            System.out.println("-> service " + describe(intent));
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> type = (Class<? extends android.app.Service>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildService(type, intent).create().startCommand(0, 1);
        }
        // the last activity finished: the app ends
        if (mStack.size() == 1 && top().isFinishing() && !top().isDestroyed()) {
            mStack.get(0).pause().stop().destroy();
        }
        // a finished activity answers the one that started it
        while (mStack.size() > 1 && top().isFinishing()) {
            Activity done = top();
            // Removed at the same index as the stack entry, keeping the two lists parallel.
            Intent request = mForResult.remove(mStack.size() - 1);
            mStack.remove(mStack.size() - 1).pause().stop().destroy();
            System.out.println("<- back from " + done.getClass().getSimpleName());
            if (request != null) {
                shadowOf(top()).receiveResult(request, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
            }
            mStack.get(mStack.size() - 1).resume();
        }
    }

    /**
     * Action, data, type, short component and extras on one line. An Intent extra is described
     * inside braces by the same method, so a chooser's wrapped intent shows in full:
     * "action=android.intent.action.SEND type=text/plain android.intent.extra.TEXT=hi".
     */
    private static String describe(Intent intent) {
        StringBuilder sb = new StringBuilder();
        sb.append("action=").append(intent.getAction());
        if (intent.getData() != null) {
            sb.append(" data=").append(intent.getData());
        }
        if (intent.getType() != null) {
            sb.append(" type=").append(intent.getType());
        }
        if (intent.getComponent() != null) {
            sb.append(" component=").append(intent.getComponent().getShortClassName());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object v = extras.get(key);
                sb.append(" ").append(key).append("=").append(v instanceof Intent ? "{" + describe((Intent) v) + "}" : v);
            }
        }
        return sb.toString();
    }

    private String idName(int id) {
        try {
            // No id gives "", and an id with no resource entry, such as a generated one, throws
            // and falls back to its number.
            return id == View.NO_ID || id == 0 ? "" : mApp.getResources().getResourceEntryName(id);
        } catch (Exception e) {
            return String.valueOf(id);
        }
    }

    private void print() throws Exception {
        Activity activity = top();
        // With only the last activity left and finishing, follow() has ended the app.
        if (activity.isFinishing() && mStack.size() == 1) {
            System.out.println("== the app has closed");
            return;
        }
        StringBuilder sb = new StringBuilder("== ").append(activity.getClass().getSimpleName());
        // A support action bar, found by reflection, gives title, subtitle and whether it shows;
        // otherwise the activity's own title is printed.
        Method bar = method(activity, "getSupportActionBar");
        Object actionBar = bar == null ? null : bar.invoke(activity);
        if (actionBar != null) {
            sb.append(" | title: ").append(call(actionBar, "getTitle"))
                    .append(" | subtitle: ").append(call(actionBar, "getSubtitle"))
                    .append(Boolean.TRUE.equals(call(actionBar, "isShowing")) ? "" : " | action bar hidden");
        } else {
            sb.append(" | title: ").append(activity.getTitle());
        }
        System.out.println(sb);
        views(activity.getWindow().getDecorView(), "  ");
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The shown-dialog list only grows, and mDialogs indexes past those already handled. Only
        // dialogs that are still showing get printed, and each dialog is printed in one step only.
        for (; mDialogs < dialogs.size(); mDialogs++) {
            Dialog d = dialogs.get(mDialogs);
            if (d.isShowing()) {
                System.out.println("dialog:");
                views(d.getWindow().getDecorView(), "  ");
            }
        }
        List<Toast> toasts = shadowOf(mApp).getShownToasts();
        for (; mToasts < toasts.size(); mToasts++) {
            // The toast's text is read from its shadow's "text" field.
            System.out.println("toast: " + org.robolectric.util.ReflectionHelpers.getField(org.robolectric.shadow.api.Shadow.extract(toasts.get(mToasts)), "text"));
        }
        NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> notes = shadowOf(nm).getAllNotifications();
        // Math.min guards against the list shrinking when notifications are cancelled: with 3
        // printed and 2 left, the sublist is empty.
        for (Notification n : notes.subList(Math.min(mNotifications, notes.size()), notes.size())) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                    + n.extras.getCharSequence(Notification.EXTRA_TEXT));
        }
        mNotifications = notes.size();
    }

    private void views(View v, String indent) throws Exception {
        // Views that are not VISIBLE are skipped along with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = idName(v.getId());
        String text = v instanceof TextView ? String.valueOf(((TextView) v).getText()) : "";
        // An empty field shows its hint in brackets, so empty fields are still named.
        if (v instanceof EditText && text.isEmpty() && ((EditText) v).getHint() != null) {
            text = "(" + ((EditText) v).getHint() + ")";
        }
        boolean list = isList(v) || is(v, "android.support.v4.view.ViewPager");
        // a row of plain views (a check box and its title) is one line
        boolean row = v instanceof ViewGroup && !list && ((ViewGroup) v).getChildCount() > 0;
        for (int i = 0; row && i < ((ViewGroup) v).getChildCount(); i++) {
            row = !(((ViewGroup) v).getChildAt(i) instanceof ViewGroup);
        }
        if (row) {
            text = texts(v).trim();
        }
        // Views without an id, text or list are not printed, but their children are still visited.
        if (!name.isEmpty() || !text.isEmpty() || list) {
            StringBuilder sb = new StringBuilder(indent);
            if (!name.isEmpty()) {
                sb.append('#').append(name).append(' ');
            }
            sb.append(v.getClass().getSimpleName());
            if (!text.isEmpty()) {
                sb.append(" \"").append(text).append('"');
            }
            if (v instanceof Checkable) {
                sb.append(((Checkable) v).isChecked() ? " [x]" : " [ ]");
            }
            if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
                sb.append(" (image)");
            }
            if (list) {
                // The count comes from getItemCount (recycler adapters) or else getCount, with 0
                // when there is no adapter; up to three non-empty child texts follow.
                Object adapter = v.getClass().getMethod("getAdapter").invoke(v);
                Method count = adapter == null ? null : method(adapter, "getItemCount");
                count = count != null ? count : adapter == null ? null : method(adapter, "getCount");
                sb.append(" items: ").append(count == null ? 0 : count.invoke(adapter));
                if (is(v, "android.support.v4.view.ViewPager")) {
                    sb.append(", current: ").append(v.getClass().getMethod("getCurrentItem").invoke(v));
                }
                List<String> texts = new ArrayList<>();
                for (int i = 0; i < ((ViewGroup) v).getChildCount() && texts.size() < 3; i++) {
                    String t = texts(((ViewGroup) v).getChildAt(i)).trim();
                    if (!t.isEmpty()) {
                        texts.add(t);
                    }
                }
                sb.append(texts.isEmpty() ? "" : " first: " + texts);
            }
            System.out.println(sb);
            // long lists are summed up; a short one (a menu's header) is shown in full
            if (row || list && !is(v, "android.support.v4.view.ViewPager") && ((ViewGroup) v).getChildCount() > 2) {
                return;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                // Indent grows only below a view with an id, so unnamed layout groups add no
                // depth.
                views(((ViewGroup) v).getChildAt(i), v.getId() != View.NO_ID ? indent + "  " : indent);
            }
        }
    }

    /**
     * A Checkable gives only its mark and a TextView its text plus a space; other views give
     * "(image) " for a drawable, then their children's texts in order.
     */
    private static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof Checkable) {
            return ((Checkable) v).isChecked() ? "[x] " : "[ ] ";
        }
        if (v instanceof TextView) {
            return String.valueOf(((TextView) v).getText()) + " ";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            sb.append("(image) ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    /**
     * Saves the window as a PNG. Robolectric draws no pixels here (the native graphics stop the JVM
     * on the apps' decoding threads), so each view is drawn as what it shows: its background colour,
     * its text, a check box's state, and a framed box for an image.
     */
    private void shot(String file) throws Exception {
        View root = top().getWindow().getDecorView();
        // The image is the window's size, at least 1 by 1, and starts white.
        java.awt.image.BufferedImage img = new java.awt.image.BufferedImage(Math.max(1, root.getWidth()),
                Math.max(1, root.getHeight()), java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setRenderingHint(java.awt.RenderingHints.KEY_TEXT_ANTIALIASING, java.awt.RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        draw(g, root);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            // A showing dialog is drawn over the activity, with each view placed at its location
            // in the dialog's own window.
            draw(g, dialog.getWindow().getDecorView());
        }
        javax.imageio.ImageIO.write(img, "png", new File(file));
        System.out.println("saved " + new File(file).getAbsolutePath());
    }

    /**
     * Parents are drawn before children, so children paint over them. Each view is placed at its
     * location in its window. A colour background is filled, an image is a grey framed box, and a
     * check box is a 16 px square, filled inside when checked.
     */
    private static void draw(java.awt.Graphics2D g, View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return;
        }
        int[] at = new int[2];
        v.getLocationInWindow(at);
        if (v.getBackground() instanceof android.graphics.drawable.ColorDrawable) {
            int c = ((android.graphics.drawable.ColorDrawable) v.getBackground()).getColor();
            // Splits Android's ARGB int into AWT parts, alpha last: 0x80FF0000 gives red 255,
            // green 0, blue 0, alpha 128.
            g.setColor(new java.awt.Color(c >> 16 & 255, c >> 8 & 255, c & 255, c >>> 24));
            g.fillRect(at[0], at[1], v.getWidth(), v.getHeight());
        }
        if (v instanceof ImageView && ((ImageView) v).getDrawable() != null) {
            g.setColor(new java.awt.Color(0xB0BEC5));
            g.fillRect(at[0] + 2, at[1] + 2, v.getWidth() - 4, v.getHeight() - 4);
            g.setColor(new java.awt.Color(0x455A64));
            g.drawRect(at[0] + 2, at[1] + 2, v.getWidth() - 5, v.getHeight() - 5);
        }
        if (v instanceof Checkable) {
            g.setColor(java.awt.Color.DARK_GRAY);
            g.drawRect(at[0] + 4, at[1] + v.getHeight() / 2 - 8, 16, 16);
            if (((Checkable) v).isChecked()) {
                g.fillRect(at[0] + 8, at[1] + v.getHeight() / 2 - 4, 9, 9);
            }
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            int c = ((TextView) v).getCurrentTextColor();
            // The text colour's alpha is left out, so text is drawn opaque.
            g.setColor(new java.awt.Color(c >> 16 & 255, c >> 8 & 255, c & 255));
            g.setFont(new java.awt.Font(java.awt.Font.SANS_SERIF, java.awt.Font.PLAIN, Math.max(8, (int) ((TextView) v).getTextSize())));
            // Text starts at the left padding, or 24 px further right beside a check box. Its
            // baseline sits at the middle plus a third of the text size: a 48 px high view with 30
            // px text gets baseline 24 + 10 = 34.
            g.drawString(String.valueOf(((TextView) v).getText()), at[0] + v.getPaddingLeft() + (v instanceof Checkable ? 24 : 0),
                    at[1] + v.getHeight() / 2 + (int) ((TextView) v).getTextSize() / 3);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            draw(g, ((ViewGroup) v).getChildAt(i));
        }
    }
}
