/*
 * Drives SpeechGuide end to end under Robolectric. Position fixes and compass readings come in
 * through the static helpers of SensorAdapterTest, and the text-to-speech engine is started by
 * hand through its shadow. The main looper is advanced in timed steps so the guide's scheduled
 * announcements can be read back as the engine's last spoken text. setUp resets the sensor
 * singletons before each test, and a listener records prepared, interval and arrival events in the
 * order they come.
 */
package org.dormenix.hcimodules.guiding;

import static de.rallenia.androidutils.sensors.SensorAdapterTest.fix;
import static de.rallenia.androidutils.sensors.SensorAdapterTest.sendCompassEast;
import static de.rallenia.androidutils.sensors.SensorAdapterTest.sendFix;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import de.rallenia.androidutils.sensors.SensorAdapterTest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dormenix.hcimodules.util.WayPoint;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

@RunWith(RobolectricTestRunner.class)
public class SpeechGuideTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final List<String> events = new ArrayList<String>();
    /**
     * Records events as strings so that a test can assert their order in one list; language
     * changes are not recorded.
     */
    private final SpeechGuideEventListener listener = new SpeechGuideEventListener() {
        public void onPrepared(boolean ready) { events.add("prepared " + ready); }
        public void onRateIntervalChanged(long millis) { events.add("interval " + millis); }
        public void onDestinationReached() { events.add("reached"); }
        public void onLanguageChanged(Locale language) {}
    };

    @Before
    public void setUp() throws Exception {
        SensorAdapterTest.resetSingletons(context);
    }

    /**
     * Fires the init callback that the guide registered on the most recently created engine,
     * reporting SUCCESS; the tests call it after creating a guide and again after switching its
     * language.
     */
    private static TextToSpeech startEngine() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * Advances the main looper's clock so that posts due within that span run, then reads what the
     * newest engine spoke last; if nothing new was spoken, the text is left over from earlier.
     */
    private static String spokenAfter(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    @Test
    public void speaksNameDistanceAndCourseEveryIntervalInTheChosenLanguage() {
        // the cafe lies 111 m south of a user who faces east
        SpeechGuide guide = new SpeechGuide(context, "Cafe", "52.499", "13.4");
        guide.registerSpeechGuideEventListener(listener);
        startEngine();
        sendFix(context, fix(52.5, 13.4));
        sendCompassEast(context);
        // 111 comes from 0.001° of latitude at about 111,195 m per degree, which is 111.2 m; a
        // target due south of a user facing east lies 90° to the right.
        assertEquals("Cafe 111, keep right", spokenAfter(5000));
        // This is the second announcement with the user not moved, and the test expects the
        // distance to be left out.
        assertEquals("Cafe, keep right", spokenAfter(5000));

        // After the switch, the next announcement is expected in German and again with the
        // distance.
        guide.setPreferredLanguage(SpeechGuide.Language.GERMAN);
        startEngine();
        assertEquals("Cafe 111, halten Sie sich rechts", spokenAfter(5000));

        guide.setRateInterval(2000);
        // Both engine starts report prepared true, and the interval change is reported with its
        // value in milliseconds.
        assertEquals(List.of("prepared true", "prepared true", "interval 2000"), events);
    }

    @Test
    public void arrivalIsToldOnceAndTheNextDestinationStartsANewLeg() {
        SpeechGuide guide = new SpeechGuide(context);
        guide.registerSpeechGuideEventListener(listener);
        // 0.00005° south is about 5.6 m, so the first fix at 52.5 is expected to count as an
        // arrival at once.
        guide.setNextDestination("Cafe", new double[] { 52.49995, 13.4 });
        startEngine();
        sendFix(context, fix(52.5, 13.4));
        // This is read without idling the looper, so the arrival text is expected to be spoken
        // straight from the fix.
        assertEquals("arrived at Cafe", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
        // A second fix still near the cafe, followed by 6 s of looper time, must give no second
        // reached event and no second broadcast.
        sendFix(context, fix(52.50001, 13.4));
        spokenAfter(6000);
        assertEquals(List.of("prepared true", "reached"), events);
        List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(1, broadcasts.size());
        assertEquals("org.dormenix.guide.action.DESTINATION_REACHED", broadcasts.get(0).getAction());

        // the guide paused itself after the arrival; the next leg resumes it
        guide.setNextDestination("Museum", "52.501", "13.4");
        startEngine();
        // From the last fix at 52.50001, the museum is 0.00099° north, about 110.1 m, hence 110;
        // with no compass heading, a target due north counts as straight.
        assertEquals("Museum 110, keep straight", spokenAfter(5000));
    }

    @Test
    public void aNextDestinationSetSoonAfterAnArrivalIsGuidedTo() {
        SpeechGuide guide = new SpeechGuide(context);
        guide.setNextDestination("Cafe", new double[] { 52.49995, 13.4 });
        startEngine();
        sendFix(context, fix(52.5, 13.4));
        // The next leg is set right after the arrival, with no looper time passed in between, and
        // it must still be guided.
        guide.setNextDestination("Museum", "52.501", "13.4");
        // From 52.5, the museum is 0.001° north, about 111.2 m.
        assertEquals("Museum 111, keep straight", spokenAfter(5000));
        assertEquals("Museum, keep straight", spokenAfter(5000));
    }

    @Test
    public void courseChangesAtTheDeviationThresholds() {
        // without a compass heading the deviation is the bearing from north
        SpeechGuide guide = new SpeechGuide(context);
        guide.setNextDestination(new WayPoint("Cafe", 52.51, 13.4));
        startEngine();
        sendFix(context, fix(52.5, 13.4));
        // Each pair of bearings lies 6° apart around one threshold between two courses (20/26,
        // 147/153, 207/213, 334/340), so the code's thresholds must fall inside those gaps.
        int[] bearings = { 20, 26, 147, 153, 207, 213, 334, 340 };
        String[] courses = { "straight", "right", "right", "turn around", "turn around", "left", "left", "straight" };
        for (int i = 0; i < bearings.length; i++) {
            double b = Math.toRadians(bearings[i]);
            // Places the target 0.01°, about 1.1 km, away on bearing b; the east offset is divided
            // by cos 52.5° so that it covers as many metres as the north offset.
            guide.setNextDestination(new WayPoint("Cafe", 52.5 + 0.01 * Math.cos(b),
                    13.4 + 0.01 * Math.sin(b) / Math.cos(Math.toRadians(52.5))));
            String spoken = spokenAfter(5000);
            // Only the end of the phrase is checked, so the distance part does not matter here.
            assertTrue(bearings[i] + ": " + spoken, spoken.endsWith(courses[i]));
        }
    }
}
