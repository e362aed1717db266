/*
 * Tests three BasicUtils helpers under Robolectric: choosing an update entry from a market list,
 * the seconds count of GetUtc_Time, and compressImage on a bitmap that compresses badly. The
 * update cases build MarketBean objects through Gson and pass them to getGoogleMaxData with the
 * Robolectric application, which the Javadoc below gives as version 1.8.4.
 */
package com.velsania.wikibit.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.gson.Gson;
import com.velsania.wikibit.entity.AppUpdataEntity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicUtilsTest {

    static AppUpdataEntity.MarketBean market(String channel, String version, String build, String minversion) {
        // The four values are spliced into the JSON unescaped, so they must hold no quotes.
        return new Gson().fromJson("{\"channel\":\"" + channel + "\",\"version\":\"" + version + "\",\"build\":\""
                + build + "\",\"minversion\":\"" + minversion + "\"}", AppUpdataEntity.MarketBean.class);
    }

    static AppUpdataEntity.MarketBean max(AppUpdataEntity.MarketBean... beans) {
        List<AppUpdataEntity.MarketBean> list = Arrays.asList(beans);
        return BasicUtils.getGoogleMaxData(list, RuntimeEnvironment.getApplication(), "ignored");
    }

    /** This app is 1.8.4 (184); its channel is "890". */
    @Test
    public void googleMaxDataTakesTheFirstEntryOfThisChannelThatFitsThisVersion() {
        // It fits because its version 1.8.5 is above 1.8.4, its build is not below 1.8.4 and its
        // minversion is empty.
        AppUpdataEntity.MarketBean fits = market("890", "1.8.5", "1.8.4", "");
        AppUpdataEntity.MarketBean alsoFits = market("890", "1.9.0", "1.9.0", "1.0.0");

        // An entry of another channel is skipped. Of the two fitting entries the first is
        // returned, not the one with the higher version.
        assertSame(fits, max(market("100", "1.9.0", "1.9.0", ""), fits, alsoFits));
        assertNull(max(market("100", "1.9.0", "1.9.0", "")));
        // A version equal to the app's own, 1.8.4, does not count as an update.
        assertNull(max(market("890", "1.8.4", "1.8.4", "")));
        // Build 1.8.3 is below the app's 1.8.4, so the entry is rejected even though its version
        // is newer.
        assertNull(max(market("890", "1.9.0", "1.8.3", "")));
        // A minversion of 1.8.5 is above the app's 1.8.4, so the entry is rejected.
        assertNull(max(market("890", "1.9.0", "1.9.0", "1.8.5")));
        assertSame(alsoFits, max(market("890", "1.9.0", "1.9.0", "1.8.5"), alsoFits));
        // An unreadable version part makes the whole call give null, even with a fitting entry
        // after it.
        assertNull(max(market("890", "1.9.x", "1.9.0", ""), alsoFits));

        // Versions compare part by part, whatever their digit counts.
        assertNull(max(market("890", "1.7.10", "1.7.10", "")));
        // 2.0 beats 1.8.4 on its first part despite having fewer parts, and minversion 1.7.10 is
        // below 1.8.4 because 7 < 8 in the second part.
        AppUpdataEntity.MarketBean major = market("890", "2.0", "2.0", "1.7.10");
        assertSame(major, max(major));
    }

    @Test
    public void utcTimeCountsSecondsSinceItsEpoch() throws Exception {
        long epoch = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("1985-05-23 16:23:45").getTime();
        // The expected value is the whole seconds since the parsed time, read in the default time
        // zone, less 480.
        long seconds = (System.currentTimeMillis() - epoch) / 1000 - 480;

        // One second of slack covers the clock moving between the two readings and the truncating
        // division.
        assertTrue(Math.abs(BasicUtils.GetUtc_Time() - seconds) <= 1);
    }

    @Test
    public void compressionStopsAtTheLowestQuality() {
        Random random = new Random(7);
        Bitmap noise = Bitmap.createBitmap(1600, 1600, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 1600; y++) {
            for (int x = 0; x < 1600; x++) {
                // OR with 0xff000000 makes every pixel fully opaque, and the fixed seed 7 gives
                // the same noise on each run.
                noise.setPixel(x, y, random.nextInt() | 0xff000000);
            }
        }

        // The width is expected to come back unchanged at 1600, so compressImage must not scale
        // this image down.
        assertEquals(1600, BasicUtils.compressImage(noise).getWidth());
    }
}
