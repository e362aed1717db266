package com.velsania.wikibit.util;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.google.gson.Gson;
import com.velsania.wikibit.entity.AppUpdataEntity;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BasicUtilsTest {

    static AppUpdataEntity.MarketBean market(String channel, String version, String build, String minversion) {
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
        AppUpdataEntity.MarketBean fits = market("890", "1.8.5", "1.8.4", "");
        AppUpdataEntity.MarketBean alsoFits = market("890", "1.9.0", "1.9.0", "1.0.0");

        assertSame(fits, max(market("100", "1.9.0", "1.9.0", ""), fits, alsoFits));
        assertNull(max(market("100", "1.9.0", "1.9.0", "")));
        assertNull(max(market("890", "1.8.4", "1.8.4", "")));
        assertNull(max(market("890", "1.9.0", "1.8.3", "")));
        assertNull(max(market("890", "1.9.0", "1.9.0", "1.8.5")));
        assertSame(alsoFits, max(market("890", "1.9.0", "1.9.0", "1.8.5"), alsoFits));
        assertNull(max(market("890", "1.9.x", "1.9.0", ""), alsoFits));
    }
}
