/*
 * Checks the Flurry wrapper by the messages it logs under the FlurryAgent tag, which reports()
 * reads back through Robolectric's ShadowLog. setUp launches the game, takes the singleton, and
 * turns logging on at INFO with events recorded. Each test then sets options, starts a session
 * with init, logs events, errors and page views, and stops, comparing the exact report lines. The
 * log switches are checked as filters on which lines reach that log.
 */
package com.valtalor.ase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.location.Criteria;
import android.util.Log;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ASE_FlurryTest {

    private ASE_Flurry flurry;

    @Before
    public void setUp() {
        Game.launch();
        flurry = ASE_Flurry.Instance();
        flurry.setLogEnabled(true);
        flurry.setLogLevel(Log.INFO);
        flurry.setLogEvents(true);
    }

    @Test
    public void aSessionRecordsEventsTimedEventsErrorsAndPageViews() {
        // Options set before init appear in the session-start report, listed by key in
        // alphabetical order. The criteria print as accuracy 2 (ACCURACY_COARSE) and power 0,
        // since no power requirement was set.
        flurry.setAge(30);
        flurry.setGender((byte) 1);
        flurry.setUserId("player-7");
        flurry.setVersionName("1.2");
        flurry.setReportLocation(false);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_COARSE);
        flurry.setLocationCriteria(criteria);
        flurry.setCaptureUncaughtExceptions(true);
        flurry.setContinueSessionMillis(10000);
        flurry.setUseHttps(true);
        flurry.init("api-key");

        flurry.logEvent("start");
        flurry.logEvent("level", new String[] {"number", "mode"}, new String[] {"3", "hard"});
        // Two keys with only one value: the expected report shows this event logged with no
        // parameters at all.
        flurry.logEvent("odd", new String[] {"a", "b"}, new String[] {"1"});
        flurry.logEvent("boss", new String[] {"name"}, new String[] {"golem"}, true);
        // Null keys and values give a timed event whose report has no braces.
        flurry.logEvent("puzzle", null, null, true);
        flurry.endTimedEvent("boss", new String[] {"won"}, new String[] {"yes"});
        flurry.endTimedEvent("puzzle");
        // Ending the same timed event a second time adds no second "ended" line.
        flurry.endTimedEvent("puzzle");
        // With an exception, the error report appends the exception's toString in parentheses; E2
        // in the next test has none and ends at its message.
        flurry.onError("E1", "disk full", new IllegalStateException("no space"));
        flurry.onPageView();
        flurry.stop();
        // Once stopped, events are dropped: nothing follows "session ended" in the expected list.
        flurry.logEvent("after");

        // Event parameters also print in key order, so mode comes before number whatever order
        // they were passed in.
        assertEquals(Arrays.asList(
                "session started for api-key with {age=30, captureUncaughtExceptions=true, continueSessionMillis=10000, gender=1, "
                        + "locationCriteria=accuracy 2, power 0, reportLocation=false, useHttps=true, userId=player-7, versionName=1.2}",
                "event: start",
                "event: level {mode=hard, number=3}",
                "event: odd",
                "timed event: boss {name=golem}",
                "timed event: puzzle",
                "timed event ended: boss {won=yes}",
                "timed event ended: puzzle",
                "error: E1: disk full (java.lang.IllegalStateException: no space)",
                "page view",
                "session ended for api-key"), reports());
        assertEquals(1, flurry.getAgentVersion());
    }

    @Test
    public void anEmptyKeyStartsNoSessionAndTheLogSettingsHold() {
        // An empty key gives a single report and no session, so the event logged next is lost.
        flurry.init("");
        flurry.logEvent("lost");
        assertEquals(Collections.singletonList("no session started: the API key is empty"), reports());

        flurry.init("api-key");
        // From here only the start line and E2 are expected. Events off hides the timed event and
        // its end, level ERROR hides the page view, and logging off hides E3 and the session-end
        // line.
        flurry.setLogEvents(false);
        flurry.logEvent("unrecorded", true);
        flurry.endTimedEvent("unrecorded");
        flurry.setLogLevel(Log.ERROR);
        flurry.onPageView();
        flurry.onError("E2", "shown", null);
        flurry.setLogEnabled(false);
        flurry.onError("E3", "hidden", null);
        flurry.stop();

        List<String> reports = reports();
        assertEquals(3, reports.size());
        assertTrue(reports.get(1).startsWith("session started for api-key"));
        assertEquals("error: E2: shown", reports.get(2));
    }

    /**
     * Collects the message text of each FlurryAgent log entry, in the order ShadowLog holds them.
     */
    private static List<String> reports() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FlurryAgent")) messages.add(item.msg);
        return messages;
    }
}
