/*
 * Drives FeedbackView inside a bare activity. The form has an unsent count, e-mail and text
 * fields, a screenshot thumbnail with an include checkbox, a send button and a drawing panel that
 * edits the screenshot. Every action goes through the FeedbackListener, which records an event
 * name; for sends, it posts the form's contents to a local server's feedback endpoint. The tests
 * then read the stored entries back by id. show must run before the other helpers because it
 * creates the form.
 */
package com.lanviza.activities.feedback;

import static com.lorvinia.mcd.AppTestSupport.install;
import static com.lorvinia.mcd.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import sdk.core.Config;
import sdk.net.feedback.FeedbackClient;
import sdk.net.http.RequestParams;
import sdk.net.http.ResponseHandler;
import standin.StandInServer;

/** The feedback form and its drawing panel, hosted by an activity whose listener does the caller's part. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedbackViewTest {

    /**
     * upload and stored both build their URLs from the mcd.server system property, so the server
     * is started once before any test.
     */
    @BeforeClass
    public static void startServer() {
        StandInServer.ensureStarted();
    }

    /**
     * Event names in click order, with the server's reply bodies added by the response handler.
     * Tests assert on the sequence as well as the content.
     */
    private final List<String> events = new ArrayList<>();
    private FeedbackView form;

    /** The caller's part (README, "Library parts"): Send uploads what the form holds, the screenshot opens the drawing. */
    private final FeedbackListener listener = new FeedbackListener() {
        // Uploads only when the screenshot is included. Otherwise it toggles the parent to show
        // the confirmation, and confirming uploads without the image.
        public void onSendClick(View send) {
            events.add("send");
            if (form.isScreenshotIncluded()) upload(true);
            else ((ToggleView) send.getParent()).toggle(); // asks "Send without screenshot?"
        }
        public void onConfirmClick(View yes) { events.add("confirm"); upload(false); }
        public void onScreenshotClick(View v) { events.add("edit"); form.showDrawing(); }
        // Clearing restores the unedited screenshot and reopens the drawing, so the panel stays in
        // view.
        public void onClearDrawing() { events.add("clear"); form.resetToScreenshot(); form.showDrawing(); }
        public void onUndoDrawing() { events.add("undo"); }
    };

    /**
     * Posts the e-mail and text, plus the screenshot as a PNG file part when asked. An empty
     * e-mail chooses the anonymous call. Replies and failures reach events asynchronously, which
     * is why the tests wait on its size.
     */
    private void upload(boolean withScreenshot) {
        FeedbackClient client = new FeedbackClient();
        client.baseUrl = System.getProperty("mcd.server") + "feedback";
        RequestParams params = new RequestParams();
        String email = form.getEmailField().getText().toString();
        params.put("email", email);
        params.put("text", form.getFeedbackField().getText().toString());
        if (withScreenshot) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument has no effect on the bytes.
            form.getScreenshot().compress(Bitmap.CompressFormat.PNG, 100, png);
            params.put("screenshot", png.toByteArray(), "screenshot.png", "image/png");
        }
        ResponseHandler handler = new ResponseHandler() {
            public void onSuccess(String reply) { events.add(reply); }
            public void onFailure(Throwable error, String reply) { events.add("failed " + reply); }
        };
        if (email.isEmpty()) client.sendAnonymousFeedback(params, handler);
        else client.sendFeedback(params, handler);
    }

    private Activity show(int unsent) {
        return show(unsent, "me@example.com");
    }

    /**
     * The screenshot is solid blue and 200x200, so strokes can be told from the background later.
     * Idling the main looper runs posted work before the test reads the views.
     */
    private Activity show(int unsent, String lastEmail) {
        install();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Bitmap screenshot = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        screenshot.eraseColor(Color.BLUE);
        form = new FeedbackView(activity, new Config(), lastEmail, screenshot, listener, unsent, false);
        activity.setContentView(form);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Searches the form by text or content description and requires exactly one match; a failure
     * message names the text.
     */
    private <T extends View> T only(String text, int flag) {
        ArrayList<View> found = new ArrayList<>();
        form.findViewsWithText(found, text, flag);
        assertEquals(text, 1, found.size());
        @SuppressWarnings("unchecked") T view = (T) found.get(0);
        return view;
    }

    private <T extends View> T shown(String text) {
        return only(text, View.FIND_VIEWS_WITH_TEXT);
    }

    private <T extends View> T described(String text) {
        return only(text, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
    }

    /**
     * ViewGroup searches skip children that are not VISIBLE, so a hidden view counts as absent
     * here.
     */
    private boolean absent(String text) {
        ArrayList<View> found = new ArrayList<>();
        form.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT | View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.isEmpty();
    }

    @Test
    public void formSendsTypedFeedbackWithScreenshotOrAsksToSendWithout() throws Exception {
        show(2);
        // Two unsent items give the plural line; the drawing test shows the singular for one.
        shown("There are 2 unsent feedbacks");
        shown("Powered by LanviZa");
        assertEquals("me@example.com", form.getEmailField().getText().toString());
        assertEquals(View.GONE, form.getEmailField().getVisibility()); // e-mail is off in the Config
        assertTrue(form.getFeedbackField().isFocused());
        View thumbnail = described("screenshot_thumbnail");
        // Tapping the thumbnail records "edit" and opens the drawing, and showForm returns to the
        // form before typing.
        thumbnail.performClick();
        assertTrue(form.isDrawingVisible());
        form.showForm();

        form.getFeedbackField().setText("Menu & prices ok");
        described("send feedback").performClick();
        // Three events are expected: edit, send and the reply body, which is JSON with a status
        // and an id.
        waitFor("the server's reply", () -> events.size() == 3);
        JSONObject reply = new JSONObject(events.get(2));
        assertEquals("ok", reply.getString("status"));
        // The stored entry holds the typed text, the e-mail prefilled in the hidden field, and one
        // PNG file.
        JSONObject stored = stored(reply.getInt("id"));
        assertEquals("Menu & prices ok", stored.getString("text"));
        assertEquals("me@example.com", stored.getString("email"));
        assertEquals("image/png", stored.getJSONArray("files").getJSONObject(0).getString("content_type"));

        CheckBox include = described("Attach screenshot checkbox");
        // Unchecking hides the thumbnail and its edit hint, so send now asks for confirmation
        // instead of uploading.
        include.performClick();
        assertFalse(form.isScreenshotIncluded());
        assertTrue(absent("screenshot_thumbnail") && absent("Click to edit screenshot"));
        described("send feedback").performClick();
        shown("Send without screenshot?");
        described("send without screenshot").performClick();
        assertTrue(absent("Send without screenshot?"));
        // The six events are edit, send, reply, send, confirm and reply, and the second stored
        // entry has no files.
        waitFor("the second reply", () -> events.size() == 6);
        assertEquals(List.of("edit", "send", events.get(2), "send", "confirm"), events.subList(0, 5));
        assertEquals(0, stored(new JSONObject(events.get(5)).getInt("id")).getJSONArray("files").length());
        include.performClick();
        assertTrue(form.isScreenshotIncluded());
        // Re-checking brings the edit hint back, and tapping it reaches the listener again.
        shown("Click to edit screenshot").performClick();
        assertEquals("edit", events.get(6));
    }

    @Test
    public void aNewUserWithNoEmailSendsAnonymously() throws Exception {
        // A null last e-mail leaves the field empty, so upload takes the anonymous call and the
        // server marks the entry anonymous.
        show(0, null);
        form.getFeedbackField().setText("Prima volta");
        described("send feedback").performClick();
        waitFor("the server's reply", () -> events.size() == 2);
        JSONObject reply = new JSONObject(events.get(1));
        assertEquals("ok", reply.getString("status"));
        JSONObject stored = stored(reply.getInt("id"));
        assertEquals("Prima volta", stored.getString("text"));
        assertTrue(stored.getBoolean("anonymous"));
    }

    @Test
    public void drawingPanelDrawsInPickedColourReportsUndoClearsAndCapturesBackToForm() throws Exception {
        show(1);
        shown("There is 1 unsent feedback");
        described("screenshot_thumbnail").performClick();
        ViewGroup board = described("drawing_board");
        // The board's second child is the pad, which gets the screenshot's 200x200 size only after
        // layout, hence the wait.
        DrawingView pad = (DrawingView) board.getChildAt(1);
        waitFor("the canvas to take the screenshot's size", () -> pad.getWidth() == 200 && pad.getHeight() == 200);

        // The starting colour is black; a stroke along row 150 from x=20 to x=180 passes through
        // (100, 150).
        stroke(pad, 20, 150, 180);
        assertEquals(Color.BLACK, pixel(pad, 100, 150));
        // The toolbar is the first child of the board's parent. Its colour buttons are collected
        // in layout order: black first, red third.
        ViewGroup toolbar = (ViewGroup) ((ViewGroup) board.getParent()).getChildAt(0);
        List<ColorPickerButton> colours = new ArrayList<>();
        collect(toolbar, colours);
        ColorPickerButton black = colours.get(0);
        ColorPickerButton red = colours.get(2);
        // The current colour is not selectable, and picking red swaps which of the two is.
        assertFalse(black.isSelectable()); // the current colour
        tap(red);
        assertTrue(black.isSelectable());
        assertFalse(red.isSelectable());
        stroke(pad, 20, 50, 180);
        assertEquals(Color.RED, pixel(pad, 100, 50));

        // Undo only reports to the listener. Clear resets the pad, so (100, 50) reads 0 where the
        // red line was, and the drawing stays shown.
        shown("Undo").performClick();
        shown("Clear").performClick();
        assertEquals(List.of("edit", "undo", "clear"), events);
        assertEquals(0, pixel(pad, 100, 50));
        assertTrue(form.isDrawingVisible());

        // A red stroke on row 100, then captureScreenshot, merges the drawing into the screenshot
        // and returns to the form. Row 100 is red, row 150 keeps the blue background, and the
        // thumbnail shows that same bitmap.
        stroke(pad, 20, 100, 180);
        form.captureScreenshot();
        assertFalse(form.isDrawingVisible());
        assertEquals(Color.RED, form.getScreenshot().getPixel(100, 100));
        assertEquals(Color.BLUE, form.getScreenshot().getPixel(100, 150));
        ImageView thumbnail = described("screenshot_thumbnail");
        assertSame(form.getScreenshot(), ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
    }

    /**
     * Depth-first walk that keeps the colour buttons in layout order.
     */
    private static void collect(ViewGroup group, List<ColorPickerButton> out) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ColorPickerButton) out.add((ColorPickerButton) child);
            else if (child instanceof ViewGroup) collect((ViewGroup) child, out);
        }
    }

    /**
     * Idling after each event runs anything the button posts before the next step.
     */
    private static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A finger stroke across the pad at height y. */
    private static void stroke(View pad, int x0, int y, int x1) {
        long now = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x0, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2f, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 40, MotionEvent.ACTION_MOVE, x1, y, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 60, MotionEvent.ACTION_UP, x1, y, 0));
    }

    /**
     * Renders only the pad into a fresh bitmap of its size, which is why undrawn points read 0
     * rather than the blue screenshot.
     */
    private static int pixel(View pad, int x, int y) {
        Bitmap drawn = Bitmap.createBitmap(pad.getWidth(), pad.getHeight(), Bitmap.Config.ARGB_8888);
        pad.draw(new Canvas(drawn));
        return drawn.getPixel(x, y);
    }

    /**
     * Fetches the server's whole feedback list and returns the entry with the given id, failing
     * the test when none matches.
     */
    private static JSONObject stored(int id) throws Exception {
        try (InputStream in = new URL(System.getProperty("mcd.server") + "feedback").openStream()) {
            JSONArray all = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("feedback");
            for (int i = 0; i < all.length(); i++) {
                if (all.getJSONObject(i).getInt("id") == id) return all.getJSONObject(i);
            }
        }
        throw new AssertionError("feedback " + id + " not stored");
    }
}
