/*
 * Robolectric tests drive the image preview activity end to end. A static preview object holding a
 * base64 thumbnail and a JSON array of file URLs is set, and the activity is started on one of
 * those URLs. The tests then inspect the pager's page frames: an ImageView first, and a second
 * child that the tests treat as the loading view. The helpers write real PNG files to the cache
 * dir, step the main looper until loading ends, and build pinch gestures. A third test calls the
 * activity's static watermark and save helpers directly.
 */
package com.prinenex.plus.imagepreview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prinenex.insales.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Native graphics mode gives bitmaps real pixel data, so PNG encoding, decoding, sameAs and
 * getPixel below work on actual content.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicPreviewPagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Both loaders keep process-wide singletons; releasing them after each test stops caches and
     * queued loads in one test from reaching the next.
     */
    @After
    public void tearDown() {
        ImageLoader.getInstance().destroy();
        Glide.tearDown();
    }

    /**
     * Each test image gets its own size, so a page's bitmap width tells which source it shows: 6
     * for the thumbnail, 40 for a.png and 60 for b.png.
     */
    private static Bitmap picture(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        return bitmap;
    }

    private String file(String name, Bitmap bitmap) throws Exception {
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // With no bitmap, the file gets the fixed bytes of the base64 string instead; the
            // first test stores them as c.gif and expects that page to show a GifDrawable.
            if (bitmap == null) {
                out.write(Base64.decode("R0lGODlhAQABAIAAAP///wAAACH5BAEAAAAALAAAAAABAAEAAAICRAEAOw==", Base64.DEFAULT));
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return "file://" + file.getAbsolutePath();
    }

    /**
     * The static imagePreviewObject is set before the start. Robolectric only records
     * startActivity on the application; the recorded intent, which carries current, then builds
     * the activity, and setup runs it through create, start and resume.
     */
    private ActivityController<PicPreviewPagerActivity> open(String thumbnail, String current, String... urls) {
        PicPreviewPagerActivity.imagePreviewObject = new ImagePreviewObject(thumbnail, new JSONArray(java.util.Arrays.asList(urls)));
        PicPreviewPagerActivity.startActivity(app, current);
        return Robolectric.buildActivity(PicPreviewPagerActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private static String base64(Bitmap bitmap) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private static ImageView image(ViewGroup frame) {
        return (ImageView) frame.getChildAt(0);
    }

    /**
     * Throws ClassCastException if the page shows a GifDrawable rather than a BitmapDrawable, so
     * only call it on PNG pages or on the thumbnail.
     */
    private static int shownWidth(ViewGroup frame) {
        return ((BitmapDrawable) image(frame).getDrawable()).getBitmap().getWidth();
    }

    /** Runs the main looper's tasks one by one until no page shows its loading view; the texts it showed. */
    private static Set<String> load(ViewPager pager) throws InterruptedException {
        Set<String> shown = new HashSet<>();
        // Runs at most 500 rounds; the loop ends as soon as a round finds no frame with a second
        // child.
        for (int wait = 0; wait < 500; wait++) {
            boolean loading = false;
            for (int i = 0; i < pager.getChildCount(); i++) {
                ViewGroup frame = (ViewGroup) pager.getChildAt(i);
                // The text of each loading view, such as a progress percentage, is collected every
                // round, so values that appear only briefly can still be asserted later.
                if (frame.getChildCount() > 1) {
                    loading = true;
                    shown.add(((TextView) frame.getChildAt(1)).getText().toString());
                }
            }
            if (!loading) {
                break;
            }
            // An idle looper means work is still running on loader threads, so a 10 ms sleep gives
            // them time to post. Otherwise one task runs at a time, so each progress text is seen
            // before a later task replaces it.
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        return shown;
    }

    /**
     * Builds an event with the given number of pointers at y 200, spread around x 160: pointer 0
     * at 160 - span/2 and the others at 160 + span/2. For span 200 that is x 60 and 260; one
     * pointer with span 0 sits at 160.
     */
    private static MotionEvent touch(int action, int pointers, float span) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 160 + (i == 0 ? -span : span) / 2;
            coords[i].y = 200;
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Opens on b, the second of three URLs, with a 6 by 2 thumbnail. It then checks the counter,
     * the thumbnail swap, the GIF page, pinch zoom, tap to close and cleanup on destroy.
     */
    @Test
    public void opensOnTheTappedImageShowsTheThumbnailThenLoadsEveryPage() throws Exception {
        String a = file("a.png", picture(40, 30));
        String b = file("b.png", picture(60, 20));
        String gif = file("c.gif", null);
        // Pausing the loader before opening keeps full images from replacing the thumbnail before
        // the test looks for it.
        ImageLoader.getInstance().pause();
        ActivityController<PicPreviewPagerActivity> controller = open(base64(picture(6, 2)), b, a, b, gif);
        PicPreviewPagerActivity screen = controller.get();
        ViewPager pager = screen.findViewById(R.id.viewpager);
        TextView counter = screen.findViewById(R.id.pagerNumText);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", counter.getText().toString());
        ViewGroup opened = null;
        // The opened page is found by its 6-pixel-wide bitmap, the thumbnail, and is kept to check
        // the same frame after loading and zooming.
        for (int i = 0; i < pager.getChildCount(); i++) {
            ViewGroup frame = (ViewGroup) pager.getChildAt(i);
            if (image(frame).getDrawable() instanceof BitmapDrawable && shownWidth(frame) == 6) {
                opened = frame;
            }
        }
        // All three pages are children here, so load and the GIF count below reach every page.
        assertEquals(3, pager.getChildCount());
        ImageLoader.getInstance().resume();
        assertTrue(load(pager).contains("100%"));
        // On the opened page, the thumbnail has been replaced by b at its own width of 60.
        assertEquals(60, shownWidth(opened));
        int gifs = 0;
        for (int i = 0; i < pager.getChildCount(); i++) {
            gifs += image((ViewGroup) pager.getChildAt(i)).getDrawable() instanceof GifDrawable ? 1 : 0;
        }
        assertEquals(1, gifs);

        // The counter follows page changes and is one-based, so item 0 shows 1/3; the opened frame
        // stays a child and can still be touched.
        pager.setCurrentItem(0);
        assertEquals("1/3", counter.getText().toString());
        ImageView zoomed = image(opened);
        // A pinch: one finger goes down, a second goes down 200 px apart, they spread to 250 and
        // then 300, the second finger lifts, then the first. The spread grows 300/200 = 1.5 times.
        zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1, 0));
        zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 200));
        zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 250));
        zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 2, 300));
        zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, 300));
        zoomed.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 1, 0));
        float[] values = new float[9];
        zoomed.getImageMatrix().getValues(values);
        assertEquals(ImageView.ScaleType.MATRIX, zoomed.getScaleType());
        // width/60 is the scale that fits b's 60-pixel bitmap to the view width, and the check
        // asks for more than 1.15 times that. For a 300 px wide view, the fit scale is 5 and the
        // bound is 5.75.
        assertTrue(values[Matrix.MSCALE_X] > 1.15f * zoomed.getWidth() / 60);
        assertFalse(screen.isFinishing());
        // A click on the image finishes the activity, even after zooming.
        zoomed.performClick();
        assertTrue(screen.isFinishing());
        // Running the rest of the lifecycle through destroy clears the static preview object, so
        // it is not held once the screen is gone.
        controller.pause().stop().destroy();
        assertNull(PicPreviewPagerActivity.imagePreviewObject);
    }

    /**
     * With one URL whose file does not exist, the counter must be hidden and the page's status
     * text must turn to the failure message. recreate destroys and rebuilds the activity first, so
     * the checks run on the second instance.
     */
    @Test
    public void aSingleMissingImageHidesTheCounterAndShowsTheFailure() throws Exception {
        String missing = "file://" + new File(app.getCacheDir(), "missing.png").getAbsolutePath();
        PicPreviewPagerActivity screen = open(base64(picture(6, 2)), missing, missing).recreate().get();
        assertEquals(View.GONE, screen.findViewById(R.id.pagerNumText).getVisibility());
        ViewGroup frame = (ViewGroup) ((ViewPager) screen.findViewById(R.id.viewpager)).getChildAt(0);
        // Loops up to 500 times, each time running every queued main-looper task and then sleeping
        // 10 ms so the loader thread can report the failure.
        for (int wait = 0; wait < 500 && !"加载失败".equals(((TextView) frame.getChildAt(1)).getText().toString()); wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals("加载失败", ((TextView) frame.getChildAt(1)).getText().toString());
    }

    @Test
    public void watermarkDrawsOnACopyAndSaveWritesAJpeg() throws Exception {
        Bitmap source = Bitmap.createBitmap(120, 40, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.WHITE);
        Bitmap marked = PicPreviewPagerActivity.addTextWatermark(source, "ERP专用", 30, Color.RED, 0, 30, false);
        // The result differs from the source while the source pixel stays white, so the text was
        // drawn on a copy and the input bitmap was left as it was.
        assertFalse(marked.sameAs(source));
        assertEquals(Color.WHITE, source.getPixel(5, 20));
        File jpeg = new File(app.getCacheDir(), "marked.jpg");
        assertTrue(PicPreviewPagerActivity.save(marked, jpeg, Bitmap.CompressFormat.JPEG, false));
        // No open descriptor of this process may resolve to the JPEG, which shows that save closed
        // its stream; this reads Linux's /proc/self/fd.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            assertFalse(jpeg.getCanonicalPath().equals(fd.getCanonicalPath()));
        }
        byte[] saved = java.nio.file.Files.readAllBytes(jpeg.toPath());
        // Decoding the saved bytes gives the full 120-pixel width.
        assertEquals(120, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
        // A null bitmap counts as empty, and save with it returns false instead of throwing.
        assertTrue(PicPreviewPagerActivity.isEmptyBitmap(null));
        assertFalse(PicPreviewPagerActivity.save(null, jpeg, Bitmap.CompressFormat.JPEG, false));
    }
}
