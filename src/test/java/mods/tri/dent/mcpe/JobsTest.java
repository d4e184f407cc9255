/*
 * Checks the splash, the hop through bribery and cinema's paywall under Robolectric. Prices reach
 * the screen through the static skuDetails on the application companion. paywall() builds cinema
 * with the "pay" extra, offer() fakes a Play product from JSON, and opened() reads the URI that
 * the screen launched.
 */
package mods.tri.dent.mcpe;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;

import java.time.Duration;

import mods.tri.dent.mcpe.ui.bribery;
import mods.tri.dent.mcpe.ui.money.cinema;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class JobsTest {
    /**
     * Expected both as the link span's visible text and as the URI its click opens.
     */
    private static final String SUPPORT =
            "https://support.google.com/googleplay/answer/7018481?co=GENIE.Platform%3DAndroid&hl=en_US";

    @After
    public void unpaid() {
        // skuDetails lives on the companion object, so without this reset an offer from one test
        // would leak into the next.
        ModificationsApplication.Companion.setSkuDetails(null);
    }

    /**
     * With the "pay" extra, cinema hides the splash layer constStart; without it, constStart is
     * visible.
     */
    private static cinema paywall() {
        return Robolectric.buildActivity(cinema.class, new Intent().putExtra("pay", "pay")).setup().get();
    }

    private static void offer(String price) throws Exception {
        // The price field feeds the offer text checked in the span test.
        ModificationsApplication.Companion.setSkuDetails(
                new SkuDetails("{\"productId\":\"mods_weekly\",\"type\":\"subs\",\"price\":\"" + price + "\"}"));
    }

    private static String opened(cinema activity) {
        // Each call removes one started intent, so consecutive calls see successive launches in
        // order.
        return shadowOf(activity).getNextStartedActivity().getDataString();
    }

    @Test
    public void appStartsBillingUnpaid() {
        // Starting the application ran onCreate, which assigns billingClient; skuDetails stays
        // null because no product query answers here.
        assertNotNull(ModificationsApplication.billingClient);
        assertNull(ModificationsApplication.Companion.getSkuDetails());
    }

    @Test
    public void splashOpensBriberyAfterThreeSeconds() throws Exception {
        cinema splash = Robolectric.buildActivity(cinema.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.constStart).getVisibility());
        // The splash delay is awaited in real time, 3.5 s against three, before the looper is
        // idled.
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(bribery.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void briberyOpensThePaywall() {
        bribery activity = Robolectric.buildActivity(bribery.class).setup().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(cinema.class.getName(), next.getComponent().getClassName());
        assertNotNull(next.getStringExtra("pay"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void offerHeadIsEnlargedAndLinkOpensSupport() throws Exception {
        // Runs once without an offer and once with "$1.99". The full text is compared only when a
        // price is set, but the span and link checks run in both passes.
        for (String price : new String[] {null, "$1.99"}) {
            if (price != null) offer(price);
            cinema activity = paywall();
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.constStart).getVisibility());
            TextView top = activity.findViewById(R.id.top);
            Spanned text = (Spanned) top.getText();
            String kir21 = activity.getString(R.string.kir21);
            if (price != null) {
                // For example: kir11, "$1.99", kir21, "$1.99", kir31, "$1.99", kir41, joined by
                // single spaces.
                assertEquals(String.join(" ", activity.getString(R.string.kir11), price, kir21, price,
                        activity.getString(R.string.kir31), price, activity.getString(R.string.kir41)), text.toString());
            }
            // The first RelativeSizeSpan starts at 0 and ends 26 characters after kir21 begins, so
            // it spans kir11, the price and the opening of kir21.
            RelativeSizeSpan head = text.getSpans(0, text.length(), RelativeSizeSpan.class)[0];
            assertEquals(0, text.getSpanStart(head));
            assertEquals(text.toString().indexOf(kir21) + 26, text.getSpanEnd(head));
            ClickableSpan link = text.getSpans(0, text.length(), ClickableSpan.class)[0];
            assertEquals(SUPPORT, text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString());
            // Clicking the span must open the same URI it shows.
            link.onClick(top);
            assertEquals(SUPPORT, opened(activity));
        }
    }

    @Test
    public void videoLoopsTheRawResource() {
        VideoView video = paywall().findViewById(R.id.videos);
        // The URI is built from the package name and the raw resource id. The entry-name check
        // ties that id to the resource named video.
        assertEquals("android.resource://mods.tri.dent.mcpe/" + R.raw.video, shadowOf(video).getVideoURIString());
        assertEquals("video", video.getResources().getResourceEntryName(R.raw.video));
        MediaPlayer player = new MediaPlayer();
        // Firing the captured prepared listener with a fresh player shows that it sets looping and
        // starts playback.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isLooping());
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }

    @Test
    public void subscribeWithoutProductDetailsShowsError() throws Exception {
        View subscribe = paywall().findViewById(R.id.textButton);
        subscribe.performClick();
        assertEquals("Error", ShadowToast.getTextOfLatestToast());
        // Cleared so that the null check below sees only toasts from the second click, made once
        // an offer exists.
        ShadowToast.reset();
        offer("$1.99");
        subscribe.performClick();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void termsAndPrivacyOpenTheirDocuments() {
        cinema activity = paywall();
        activity.findViewById(R.id.t).performClick();
        // Each click starts one intent, and opened reads them in click order.
        assertEquals("https://docs.example/d/document-one", opened(activity));
        activity.findViewById(R.id.p).performClick();
        assertEquals("https://docs.example/d/document-two", opened(activity));
    }

    @Test
    public void listShowsEveryModificationAfterTheBar() throws Exception {
        // The list's appearance is timed on the fake uptime clock in 10 ms steps. It must come
        // about 8950 ms after setup, within 50 ms, with boomer_glist INVISIBLE by then.
        ShadowChoreographer.setPaused(true);
        cinema activity = paywall();
        RecyclerView list = activity.findViewById(R.id.cooper_list);
        long start = SystemClock.uptimeMillis();
        for (int ms = 0; ms < 10000 && list.getVisibility() != View.VISIBLE; ms += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertEquals(8950, SystemClock.uptimeMillis() - start, 50);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.boomer_glist).getVisibility());
        // Three entries come from the bundled JSON, the first being "Fire Realm".
        assertEquals(3, list.getAdapter().getItemCount());
        View row = list.getChildAt(0);
        ImageView image = row.findViewById(R.id.imageView);
        // The row image arrives asynchronously, so up to 50 rounds of a 20 ms sleep plus idling,
        // about one second, wait for a drawable.
        for (int i = 0; i < 50 && image.getDrawable() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(image.getDrawable());
        assertEquals("Fire Realm", ((TextView) row.findViewById(R.id.titleTextView)).getText().toString());
        assertEquals("Lava lakes, flame mobs and a burning sky.",
                ((TextView) row.findViewById(R.id.descriptionTextView)).getText().toString());
    }

    @Test
    public void backDoesNotLeaveThePaywall() {
        cinema activity = paywall();
        // Back leaves the paywall running instead of finishing it.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
    }
}
