/*
 * Checks how a raw answer string is parsed: objects and arrays parse, while bad text gives null
 * and keeps the error. A site object without all its fields also gives null.
 */
package com.ixsano.lightapp.pwmdpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ixsano.lightapp.pwmdpc.util.JSON2EntityUtils;
import com.ixsano.lightapp.pwmdpc.util.UdeeCmsServices;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonAnswersTest {

    private final UdeeCmsServices services = new UdeeCmsServices();

    @Test
    public void objectAndArrayAnswersParse() throws Exception {
        // The public result field is set directly, in place of an answer fetched over the network.
        services.result = "{\"name\":\"site\"}";
        assertEquals("site", services.jsonResult().getString("name"));
        services.result = "[1, 2]";
        assertEquals(2, services.jsonArrayResult().length());
    }

    @Test
    public void badJsonGivesNullAndKeepsError() {
        services.result = "{\"name\":";
        assertNull(services.jsonResult());
        assertTrue(services.e instanceof JSONException);
        // Clearing e means the next assertion can only pass on an error that jsonArrayResult sets
        // itself, not on the one left from jsonResult.
        services.e = null;
        assertNull(services.jsonArrayResult());
        assertTrue(services.e instanceof JSONException);
    }

    @Test
    public void siteWithoutAllItsFieldsIsNotParsed() throws Exception {
        // Only name is present, so parseSite gives null rather than a partly filled Site.
        assertNull(JSON2EntityUtils.parseSite(new JSONObject("{\"site\": {\"name\": \"site\"}}")));
    }
}
