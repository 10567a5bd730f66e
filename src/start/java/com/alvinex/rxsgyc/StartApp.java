/*
 * Drives the app from launch to its game screen under Robolectric and narrates it as it goes.
 * start launches AppStarter on fixed ports and keeps calling report while it waits, first for
 * MainActivity and then for three more seconds; afterwards it lists the files the update left
 * behind. report prints only what is new since its previous call, using the screens, dialogs,
 * opened and messages fields as memory, and it presses the update and agree buttons when they
 * appear. print draws a screen's decor view into a numbered PNG and prints its text, which texts
 * gathers by walking the view tree.
 */
package com.alvinex.rxsgyc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import my.alvinex.common.settings.PatchPaths;
import my.alvinex.common.updateui.UpdateWindow;
import my.alvinex.common.util.CommonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start (not a test; run it by name, see README): the app as a player first starts it,
 * against the local servers on their own ports (update 18603, unified SDK 18601, channel log
 * store 18602). It prints
 * each screen's visible text, each dialog, each message the game receives, and writes a picture
 * of each screen under target/start/. At the privacy agreement it taps 同意, as a player would.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land")
public class StartApp {
    /**
     * Activities already reported, in order; the last one is the screen currently on top, and it
     * gets its "when it is left" picture once a newer one appears.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Dialogs already printed, so a dialog that stays showing across many report calls is printed,
     * and tapped, only once.
     */
    private final List<Dialog> dialogs = new ArrayList<>();
    /**
     * Implicit intents already printed; peekNextStartedActivityForResult does not consume the
     * intent, so without this the same intent would print on every call.
     */
    private final List<Intent> opened = new ArrayList<>();
    /**
     * How many entries of AppStarter.unityMessages() have been printed; report prints from this
     * index on, which assumes that list only grows.
     */
    private int messages;
    /**
     * Running picture number, which prefixes each PNG name so the files sort in the order they
     * were taken.
     */
    private int pictures;

    @Test
    public void start() throws IOException {
        // Fixed ports are used here, unlike the tests, so the printed requests and messages match
        // the ports named in the class comment.
        AppStarter starter = new AppStarter(18603, 18601, 18602);
        // -Dstage=<folder>: its config.json is served instead, and its files on the CDN
        String stage = System.getProperty("stage");
        // The stage folder must exist and contain config.json; every file in it is copied to the
        // CDN folder, and Files.copy without REPLACE fails if a file of that name is already
        // there.
        if (stage != null) {
            for (File file : new File(stage).listFiles()) {
                Files.copy(file.toPath(), new File(starter.cdn, file.getName()).toPath());
            }
            starter.updateServer.config = new String(Files.readAllBytes(new File(stage, "config.json").toPath()), StandardCharsets.UTF_8);
        }
        // The finally block stops the servers even when a wait or a file walk throws.
        try {
            starter.launch();
            // report runs each time the condition is checked, so screens, dialogs and messages are
            // caught while the app moves on; the wait ends once MainActivity is among the started
            // screens, or after 30 s.
            starter.runUntil(() -> {
                report(starter);
                return starter.screen(MainActivity.class) != null;
            }, 30000);
            // One more report catches anything that arrived on the step that ended the wait.
            report(starter);
            // the game screen: its loading panel runs until the game takes over
            starter.runUntil(() -> false, 3000);
            report(starter);
            // The last started activity is drawn again so its final state is kept alongside its
            // first picture.
            print(starter.screens.get(starter.screens.size() - 1), "at the end");
            // what the update wrote: its data folder (the versions recorded in Ver/) and patch folders
            for (String dir : new String[]{CommonUtils.getAppFilesPath(starter.app), PatchPaths.getDexPatchDir(starter.app),
                    PatchPaths.getOriginalResourceDir(starter.app), starter.app.getDir("assest_patch", 0).getPath()}) {
                // Files.walk throws if a folder is missing, so all four folders must exist by now.
                Path root = Paths.get(dir);
                // Only files whose parent folder is named Ver have their contents printed; for
                // example, a path ending Ver/base prints as "[written] files/Ver/base <its text>".
                Files.walk(root).filter(Files::isRegularFile).forEach(file -> System.out.println("[written] " + root.getFileName() + "/"
                        + root.relativize(file) + (file.getParent().endsWith("Ver") ? " " + read(file) : "")));
            }
        } finally {
            starter.stop();
        }
    }

    /**
     * Prints only what is new since the previous call: messages first, then a changed top screen,
     * then the update tip, another app's screen and the latest dialog.
     */
    private void report(AppStarter starter) {
        for (String message : AppStarter.unityMessages().subList(messages, AppStarter.unityMessages().size())) {
            System.out.println("[game receives] " + message);
            messages++;
        }
        // starter.screens must not be empty here, or get(-1) throws; report is only called after
        // launch.
        Activity top = starter.screens.get(starter.screens.size() - 1);
        if (!screens.contains(top)) {
            // The screen being left is drawn before the new one is recorded, so its picture shows
            // it at the moment it was replaced.
            if (!screens.isEmpty()) {
                print(screens.get(screens.size() - 1), "when it is left");
            }
            screens.add(top);
            print(top, "when it starts");
        }
        UpdateWindow window = UpdateWindow.getInstance();
        // The update button is clicked on every call while the tip is still shown, not just once.
        if (window.updateTipWnd != null && window.updateTipWnd.isShown()) {
            System.out.println("[update tip] " + texts(window.updateTipWnd) + "\n[player taps] 更新");
            window.updateButton.performClick();
        }
        ShadowActivity.IntentForResult other = shadowOf(top).peekNextStartedActivityForResult();
        // A null component marks an implicit intent, meaning a screen outside this app.
        if (other != null && other.intent.getComponent() == null && !opened.contains(other.intent)) {
            opened.add(other.intent);
            System.out.println("[opens another app's screen] " + other.intent + " for result " + other.requestCode);
        }
        // Only the most recent dialog is checked, so a dialog that shows and is replaced between
        // two calls is never printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && !dialogs.contains(dialog)) {
            dialogs.add(dialog);
            System.out.println("[dialog] " + texts(dialog.getWindow().getDecorView()));
            // The agree text sits on the negative button; a dialog whose negative button reads
            // anything else is only printed.
            if (dialog instanceof AlertDialog && "同意".contentEquals(((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).getText())) {
                System.out.println("[player taps] 同意");
                ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            }
        }
    }

    /**
     * Wraps the checked IOException so the method can be used inside the forEach lambda.
     */
    private static String read(Path file) {
        try {
            return new String(Files.readAllBytes(file), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void print(Activity activity, String when) {
        View decor = activity.getWindow().getDecorView();
        // The counter is raised before use, so the first picture is, for example,
        // 01-SplashActivity.png and the third is 03-…; %02d keeps them ordered up to 99.
        File png = new File("target/start", String.format("%02d-%s.png", ++pictures, activity.getClass().getSimpleName()));
        png.getParentFile().mkdirs();
        // Bitmap.createBitmap rejects a zero width or height, which a decor view has before its
        // first layout, so the size is held at 1 or more.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        // The PNG path is printed after the text so each line points to its picture.
        System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + when + ": " + texts(decor) + "  -> " + png);
    }

    /** The text of each visible TextView, buttons included, in layout order. */
    private static List<String> texts(View view) {
        // Visits the view before its children (pre-order), so texts come out in the order the
        // layout declares them.
        List<String> texts = new ArrayList<>();
        // isShown also checks every ancestor, so text inside a hidden or detached parent is left
        // out even though its subtree is still walked.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
