/*
 * Checks CallHandler's JSON-to-map conversion on a GeetestChannel built with a null argument.
 * Arrays become maps keyed by their index as a string, and scalars become strings. Cut-off JSON
 * gives null, and text that is not JSON gives an empty map.
 */
package com.velsania.wikibit.flutter_plugins.geetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallHandlerTest {

    @Test
    public void jsonToMapKeysArraysByIndexAndKeepsScalarsAsStrings() {
        CallHandler handler = new GeetestChannel(null);

        Map<String, Object> inner = new HashMap<>();
        inner.put("0", "1");
        inner.put("1", Collections.singletonMap("k", "2"));
        Map<String, Object> expected = new HashMap<>();
        expected.put("list", inner);
        expected.put("gone", "null");
        expected.put("ok", "true");
        // The spaces around the text are expected to be ignored. The number 1, null and true come
        // back as the strings "1", "null" and "true".
        assertEquals(expected, handler.jsonToMap(" {\"list\":[1,{\"k\":2}],\"gone\":null,\"ok\":true} "));

        assertEquals(Collections.singletonMap("0", Collections.singletonMap("a", "b")), handler.jsonToMap("[{\"a\":\"b\"}]"));
        assertNull(handler.jsonToMap("{\"lan\":"));
        // Plain key=value text is not treated as broken JSON: the result is an empty map, not
        // null.
        assertEquals(Collections.emptyMap(), handler.jsonToMap("lan=en"));
    }
}
