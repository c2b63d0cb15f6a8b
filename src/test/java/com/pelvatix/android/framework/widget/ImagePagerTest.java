/*
 * Serves generated PNG images from a local HTTP server and drives the image pager adapter and
 * zoomable pager through loading, swiping and zooming. A custom inflater, reached through a
 * wrapped context, builds each page in code with known view ids, so the adapter can find its image
 * and progress views. The test idles the main looper until the three pages' loads report back. It
 * then fires scroll-state callbacks by hand to check image changes, and finally sends a double tap
 * to the centered image to check that zoom takes horizontal drags away from the pager.
 */
package com.pelvatix.android.framework.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.pelvatix.android.framework.adapter.ImagePagerAdapter;
import com.pelvatix.android.framework.widget.entity.ImageEntity;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The image pager loads each page's image from its URL, moves through the images on swipes, and
 * keeps a zoomed image from changing page until it is reset.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImagePagerTest {

    /**
     * The inflater sets these ids on each page's views, and the adapter is given the same values
     * to find them.
     */
    private static final int IMAGE_ID = 1;
    private static final int PROGRESS_ID = 2;

    /** Builds each page in code: a zoomable image over a progress bar. */
    private static class PageInflater extends LayoutInflater {
        /**
         * The context passed in is what each built page uses for its views.
         */
        PageInflater(Context context) {
            super(context);
        }

        /**
         * Clones must also be PageInflaters, or cloned inflaters would try to inflate real layout
         * resources.
         */
        @Override
        public LayoutInflater cloneInContext(Context newContext) {
            return new PageInflater(newContext);
        }

        @Override
        public View inflate(int resource, ViewGroup root, boolean attachToRoot) {
            // The resource id, root and attach flag are ignored: each call returns a new page with
            // the progress bar added first and the image added on top of it.
            FrameLayout page = new FrameLayout(getContext());
            ProgressBar progress = new ProgressBar(getContext());
            progress.setId(PROGRESS_ID);
            page.addView(progress);
            ZoomableSizingImageView image = new ZoomableSizingImageView(getContext());
            image.setId(IMAGE_ID);
            page.addView(image);
            return page;
        }
    }

    @Test
    public void loadsSwipesAndZooms() throws Exception {
        final Set<String> requested = new TreeSet<String>();
        // Port 0 lets the system pick a free port on the loopback address; the real port is read
        // back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                // The handler runs on the server's thread while the test thread reads the set, so
                // each add is synchronized; the TreeSet keeps paths sorted for the string
                // comparison.
                synchronized (requested) {
                    requested.add(exchange.getRequestURI().getPath());
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // Every response is a 40 by 20 PNG, the same size each image entity declares.
                ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", png);
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
                exchange.close();
            }
        });
        server.start();
        try {
            // The three image URLs differ only in the trailing digit appended to this base.
            String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img";
            List<ImageEntity> images = Arrays.asList(new ImageEntity(base + "0", 40, 20),
                    new ImageEntity(base + "1", 40, 20), new ImageEntity(base + "2", 40, 20));

            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            // Only the adapter gets this context, so its page inflation goes through PageInflater
            // while the pager itself uses the activity.
            Context context = new ContextWrapper(activity) {
                private final LayoutInflater mInflater = new PageInflater(this);

                @Override
                public Object getSystemService(String name) {
                    return LAYOUT_INFLATER_SERVICE.equals(name) ? mInflater : super.getSystemService(name);
                }
            };
            ZoomableImageViewPager pager = new ZoomableImageViewPager(activity);
            activity.setContentView(pager);
            // "Large" and the two ids are passed as the adapter's arguments; "Large" shows up in
            // each requested path below.
            ImagePagerAdapter adapter = new ImagePagerAdapter(context, pager, images, "Large", null, 0, IMAGE_ID,
                    null, PROGRESS_ID);
            // Filled by the load callback with page indices; sorted, so its string form is
            // predictable.
            final Set<Integer> loaded = new TreeSet<Integer>();
            // A one-element array lets the anonymous listener record the last offset reported.
            final int[] changedTo = {-1};
            adapter.setOnLoadImageListener(new ImagePagerAdapter.OnLoadImageListener() {
                @Override
                public void onLoadStarted(int imageIndex, ImageEntity imageEntity) {
                }

                @Override
                public void onLoadCompleted(int imageIndex, ImageEntity imageEntity, Bitmap bitmap) {
                    loaded.add(imageIndex);
                }
            });
            adapter.setOnImageChangeListener(new ImagePagerAdapter.OnImageChangeListener() {
                @Override
                public void onReset(SizingImageView imageView) {
                }

                @Override
                public void onImageChanged(int offset, int imageCount, ImageEntity imageEntity) {
                    changedTo[0] = offset;
                }
            });

            // All three pages load their images: the previous, the current and the next one.
            for (long end = System.currentTimeMillis() + 10000; loaded.size() < 3 && System.currentTimeMillis() < end;) {
                // Idling the main looper delivers results that loader threads posted, and the
                // sleep gives those threads time to run; the loop ends after three loads or ten
                // seconds.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            // All three page indices, 0 to 2, report a completed load.
            assertEquals("[0, 1, 2]", loaded.toString());
            // Each image URL is requested with "/Large/1X" appended; being a set, this shows which
            // paths were asked for but not how often.
            assertEquals("[/img0/Large/1X, /img1/Large/1X, /img2/Large/1X]", requested.toString());
            // Index 1 is the center page, which holds a decoded bitmap.
            assertNotNull(adapter.getCurrentBitmap(1));

            // A drag that settles back on the center page keeps the image.
            adapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            // Settling with no page selected reports an offset of 0.
            assertEquals(0, changedTo[0]);

            // A swipe to the next page moves on one image and recenters the pager.
            adapter.onPageSelected(2);
            // After page 2 is selected, settling reports an offset of +1 and moves the pager back
            // to the center item.
            adapter.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
            assertEquals(1, changedTo[0]);
            assertEquals(1, pager.getCurrentItem());
            // The center page now holds the second image entity.
            assertEquals(images.get(1), adapter.getCurrentImageEntity(1));
            // Pending main-looper work from the recenter runs before the page views are inspected.
            shadowOf(Looper.getMainLooper()).idle();

            // A double tap zooms the centered image; the pager then leaves drags to it until reset.
            ZoomableSizingImageView image = null;
            // The child whose left edge equals the pager's scroll position is the one on screen;
            // if several match, the last one wins.
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                    image = (ZoomableSizingImageView) pager.getChildAt(i).findViewById(IMAGE_ID);
                }
            }
            // Unzoomed, the page does not claim a horizontal drag, so the pager can take it.
            assertFalse(pager.canScroll(pager, false, 10, 0, 0));
            doubleTap(image);
            // Once zoomed, the image claims drags in both directions.
            assertTrue(pager.canScroll(pager, false, 10, 0, 0));
            assertTrue(pager.canScroll(pager, false, -10, 0, 0));
            image.resetTransformation();
            // Resetting the transformation hands horizontal drags back to the pager.
            assertFalse(pager.canScroll(pager, false, 10, 0, 0));
        } finally {
            // The server is stopped with no delay, even when an assertion fails.
            server.stop(0);
        }
    }

    private static void doubleTap(View view) {
        // The taps land at the center of the view.
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP};
        // Down at t, up 50 ms later, a second down 100 ms after that, and its up 50 ms later.
        long[] times = {t, t + 50, t + 150, t + 200};
        for (int i = 0; i < actions.length; i++) {
            // Each pair's down time is the time of its own ACTION_DOWN: t for the first tap and t
            // + 150 for the second.
            MotionEvent event = MotionEvent.obtain(i < 2 ? t : t + 150, times[i], actions[i], x, y, 0);
            view.dispatchTouchEvent(event);
            // The event goes back to the pool once it has been dispatched.
            event.recycle();
        }
    }
}
