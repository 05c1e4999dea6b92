/*
 * Announces by text-to-speech which way to walk toward a destination, turning the guide's heading
 * deviation into one of a few courses and a spoken phrase in the selected language. The overridden
 * performAction builds the phrase through createDirection and createSpeechString and hands it to
 * talk, which speaks only once the asynchronously created engine has reported success. The engine
 * is shut down on pause, stop and destroy, and recreated if absent on resume, on a new destination
 * and when the language changes. Phrase tables are kept per Locale, with four built in and more
 * added through addCustomLanguage. An optional listener hears about engine readiness, language
 * changes, rate changes and arrival.
 */
package org.dormenix.hcimodules.guiding;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.dormenix.hcimodules.util.WayPoint;

/**
 * SpeechGuide uses the text-to-speech interface to inform the user about the
 * direction of the destination.
 */
public class SpeechGuide extends Guide {

    private static final boolean DEBUG = false;

    private static final String TAG = "SpeechGuide";

    // speech guide

    public static final int DEFAULT_DIRECTION_STRING_ARRAY_SIZE = 5;


    /**
     * Default pause between announcements, 5 * 1000 = 5000 ms, returned by getRateInterval unless
     * a custom value has been set.
     */
    private static final long DEFAULT_SPEECH_RATE_INTERVAL = 5 * 1000;

    private static final Locale GERMAN = Locale.GERMAN;

    private static final Locale ENGLISH = Locale.UK;

    private static final Locale SPANISH = new Locale("es", "ES");

    private static final Locale SWEDISH = new Locale("sv", "SE");

    /**
     * Phrase table per locale, looked up by Locale equality, so en_GB (Locale.UK) and plain en are
     * different keys.
     */
    private Map<Locale, Map<Course, String>> mAvailableLanguages;

    /**
     * Locale passed to the engine in onInit and used as the key into mAvailableLanguages.
     */
    private Locale currentLanguage;

    // direction vector

    /**
     * Defines the finite directions in which the user can walk
     */
    public enum Course {
        STRAIGHT, LEFT, RIGHT, TURN_AROUND, ARRIVED;
    }

    /**
     * Defines the language
     */
    public enum Language {
        ENGLISH, GERMAN, SWEDISH, SPANISH;
    }

    /**
     * Course of the previous announcement, copied from mCurrentCourse at the start of
     * createDirection so createSpeechString can tell whether the course repeated.
     */
    private Course mPrevCourse;

    private Course mCurrentCourse;

    // tts
    private TextToSpeech tts;

    /**
     * Set only by the engine's onInit result, by stopTTS and by setCustomTextToSpeechEngine; talk
     * stays silent while it is false.
     */
    private boolean ttsInitialized;

    // deviations for course

    private static final int MAX_AHEAD_DEVIATION = 23;

    /**
     * Deviation bounds in degrees, as compared against 360 in createDirection: below this is
     * right, above MAX_LEFT_DEVIATION is left, and between the two is turn around.
     */
    private static final int MAX_RIGHT_DEVIATION = 150;

    private static final int MAX_LEFT_DEVIATION = 210;

    // speech string

    private static final int SPEAK_NAME_DISTANCE_COURSE = 32;

    private static final int SPEAK_NAME_COURSE = 48;

    private static final int SPEAK_COURSE = 64;

    /**
     * The four codes are only compared for equality in createSpeechString; VALUE_NOT_VALID marks a
     * reset cycle, after which a repeated course gets the full phrase.
     */
    private static final int VALUE_NOT_VALID = 16;

    /**
     * Detail level of the last announcement, reset to VALUE_NOT_VALID by stopTTS and on arrival.
     */
    private int prevSpeakValue;

    /**
     * Phrases of the current language; null when currentLanguage has no entry, which
     * languageIsAvailable records.
     */
    private Map<Course, String> mDirections;

    // Listener

    private SpeechGuideEventListener mSpeechGuideEventListener;

    private boolean languageIsAvailable;

    /**
     * Sets up speech without calling onStart, unlike the other two constructors.
     */
    public SpeechGuide(Context context) {
        super(context);
        initLocalValues();
    }

    public SpeechGuide(Context context, WayPoint destination) {
        super(context, destination);
        initLocalValues();
        onStart();
    }

    public SpeechGuide(Context context, String destinationName, String latitude, String longitude) {
        super(context, destinationName, latitude, longitude);
        initLocalValues();
        onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTTS();
    }

    @Override
    public void onResume() {
        super.onResume();
        initTTS();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTTS();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopTTS();

    }

    /**
     * currentLanguage must be set and the tables filled before setDefaultLanguage looks the
     * phrases up; initTTS then starts the engine, which becomes usable only after its onInit
     * callback.
     */
    private void initLocalValues() {
        // text-to-speech
        currentLanguage = ENGLISH;
        mAvailableLanguages = new HashMap<Locale, Map<Course, String>>();
        initDefaultLanguages();
        this.languageIsAvailable = setDefaultLanguage();
        initTTS();

    }

    private void initTTS() {
        if (tts == null) {
            // Does nothing while tts is non-null, so an existing engine must be cleared by stopTTS
            // before a new one can be built here.
            tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
                @Override
                public void onInit(int status) {
                    if (status == TextToSpeech.SUCCESS) {
                        // onInit arrives after the constructor has returned; until then
                        // ttsInitialized stays false and talk drops its text. Pitch 0.8 and rate
                        // 1.0 apply only to engines built here.
                        tts.setLanguage(currentLanguage);
                        tts.setPitch((float) 0.8);
                        tts.setSpeechRate((float) 1.0);
                        ttsInitialized = true;
                    } else {
                        ttsInitialized = false;
                    }
                    // The listener learns the outcome in both the success and the failure branch.
                    onPrepared();
                }
            });
        }
    }

    /**
     * Used by the language setters so the new engine's onInit applies the changed currentLanguage.
     */
    private void restartTTS() {
        stopTTS();
        initTTS();
    }

    private void stopTTS() {
        // Shutting down and clearing the engine, also one still initializing or failed, lets
        // initTTS() build a new one. The detail cycle is reset so the first announcement
        // afterwards is the full phrase.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
            ttsInitialized = false;
            tts = null;
            prevSpeakValue = VALUE_NOT_VALID;
        }
    }

    /**
     * Drops the current text-to-speech engine and creates the system's
     * default one.
     */
    public void setDefaultTextToSpeechEngine() {
        // Shutting down and clearing the old engine lets initTTS() create a new one.
        stopTTS();
        this.initTTS();
    }

    /**
     * Accepts custom text-to-speech engine
     * 
     * @param tts
     *            TextToSpeech object
     * @throws {@link IllegalArgumentException} if <tt>tts =null<tt>
     */
    public void setCustomTextToSpeechEngine(TextToSpeech tts) {
        if (tts == null)
            throw new IllegalArgumentException("tts = null");
        stopTTS();
        this.tts = tts;
        // Marked ready at once, so talk uses it immediately with the language, pitch and rate the
        // caller gave it. A later onPause and onResume replace it with an engine built by initTTS.
        this.ttsInitialized = true;
    }

    // languages

    private boolean setDefaultLanguage() {
        this.mDirections = this.mAvailableLanguages.get(this.currentLanguage);
        if (this.mDirections == null)
            return false;
        return true;
    }

    private void initDefaultLanguages() {
        this.mAvailableLanguages.put(GERMAN, getGermanValues());
        this.mAvailableLanguages.put(ENGLISH, getEnglishValues());
        this.mAvailableLanguages.put(SPANISH, getSpanishValues());
        this.mAvailableLanguages.put(SWEDISH, getSwedishValues());
    }

    /**
     * Stops the speech engine
     */
    public void stopTalking() {
        // Cuts off only the current utterance; the engine stays alive for the next talk.
        if (this.tts != null && this.tts.isSpeaking()) {
            this.tts.stop();
        }
    }

    /**
     * Feeds a string to the speech engine
     * 
     * @param speak
     *            the string to be read out loud
     */
    public void talk(String speak) {
        if (this.ttsInitialized) {
            // QUEUE_FLUSH drops anything still queued or being spoken, so each new announcement
            // replaces the previous one.
            this.tts.speak(speak, TextToSpeech.QUEUE_FLUSH, null);
        }
    }

    // language

    /**
     * Changes the language of the spoken output by selecting a supported language
     * 
     * @param language
     *            the language to be set
     * @return true if language was successfully set otherwise false
     */
    public boolean setPreferredLanguage(Language language) {
        boolean ans = false;
        switch (language) {
            case ENGLISH:
                this.currentLanguage = ENGLISH;
                break;
            case GERMAN:
                this.currentLanguage = GERMAN;
                break;
            case SWEDISH:
                this.currentLanguage = SWEDISH;
                break;
            case SPANISH:
                this.currentLanguage = SPANISH;
                break;
            default:
                Log.e(TAG, "Unknown language type " + language);
                return ans;
        }
        // A built-in Locale whose table was replaced through addCustomLanguage gets the
        // replacement phrases here.
        this.mDirections = this.mAvailableLanguages.get(this.currentLanguage);
        this.restartTTS();
        ans = (this.mDirections != null);
        this.languageIsAvailable = ans;
        if (this.languageIsAvailable) {
            this.restartTTS();
            onLanguageChanged();
        }
        return ans;
    }

    /**
     * Changes language of the spoken output by specifying a language which has
     * not been supported at the initialization phase. Before a language can be
     * set it must first be added to the speech engine by using the
     * <tt>addCustomLanguage(..)</tt>
     * 
     * @param language
     *            the language to be used
     * @return true if the language was available and has been set
     */
    public boolean setPreferredCustomLanguage(Locale language) {
        // Needs an exact Locale match: after adding new Locale("fr", "FR"), a call with
        // Locale.FRENCH returns false and changes nothing.
        boolean ans = this.mAvailableLanguages.containsKey(language);
        if (ans) {
            this.currentLanguage = language;
            this.mDirections = this.mAvailableLanguages.get(language);
            this.languageIsAvailable = ans;
            this.restartTTS();
            onLanguageChanged();
        } else {
            Log.e(TAG, "language " + language.toString() + " not available");
        }
        return ans;
    }

    /**
     * Use this method if your language is not yet supported
     * 
     * @param language
     *            the specified language
     * @param values
     *            the phrase for each course
     */
    public void addCustomLanguage(Locale language, Map<Course, String> values) {
        if (language == null)
            throw new IllegalArgumentException("language is null");
        if (values == null)
            throw new IllegalArgumentException("values is null");
        if (values.isEmpty())
            throw new IllegalArgumentException("values is empty");
        // Copied into a new map so later changes to the caller's map do not alter the stored
        // phrases. An existing Locale, built-in ones included, is replaced, but mDirections keeps
        // the old table until that language is selected again.
        Map<Course, String> tmp = new HashMap<SpeechGuide.Course, String>(values);
        this.mAvailableLanguages.put(language, tmp);
    }

    /**
     * 
     * @param language
     * @param directions
     *            an array of size 5
     * @throws IllegalArgumentException
     *             if size < 5
     */

    public void addCustomLanguage(Locale language, String[] directions) {
        if (language == null)
            throw new IllegalArgumentException("language is null");
        // Only the first five elements are read, in Course order: 0 straight, 1 left, 2 right, 3
        // turn around, 4 arrived; longer arrays are accepted.
        if (directions.length < DEFAULT_DIRECTION_STRING_ARRAY_SIZE)
            throw new IllegalArgumentException("size < " + DEFAULT_DIRECTION_STRING_ARRAY_SIZE);
        Map<Course, String> tmp = new HashMap<SpeechGuide.Course, String>();
        tmp.put(Course.STRAIGHT, directions[0]);
        tmp.put(Course.LEFT, directions[1]);
        tmp.put(Course.RIGHT, directions[2]);
        tmp.put(Course.TURN_AROUND, directions[3]);
        tmp.put(Course.ARRIVED, directions[4]);
        this.mAvailableLanguages.put(language, tmp);
    }

    /**
     * Provides the currently used language
     * 
     * @return the current language
     */
    public Locale getCurrentLanguage() {
        return this.currentLanguage;
    }

    /**
     * Provides the list of supported languages
     * 
     * @return an array of the supported languages
     */
    public Locale[] getAvailableLanguages() {
        // Returns a new array whose order follows the HashMap and is not fixed.
        return this.mAvailableLanguages.keySet().toArray(new Locale[0]);
    }

    private Map<Course, String> getEnglishValues() {
        Map<Course, String> tmp = new HashMap<Course, String>();
        tmp.put(Course.STRAIGHT, "keep straight");
        tmp.put(Course.LEFT, "keep left");
        tmp.put(Course.RIGHT, "keep right");
        tmp.put(Course.TURN_AROUND, "turn around");
        tmp.put(Course.ARRIVED, "arrived at");
        return tmp;
    }

    private Map<Course, String> getSwedishValues() {
        Map<Course, String> tmp = new HashMap<Course, String>();
        tmp.put(Course.STRAIGHT, "rakt fram");
        tmp.put(Course.LEFT, "h\u00c2ll till v\u2030nster");
        tmp.put(Course.RIGHT, "h\u00c2ll till h\u02c6ger");
        tmp.put(Course.TURN_AROUND, "v\u2030nd dig om");
        tmp.put(Course.ARRIVED, "kommit fram till");
        return tmp;
    }

    private Map<Course, String> getGermanValues() {
        Map<Course, String> tmp = new HashMap<Course, String>();
        tmp.put(Course.STRAIGHT, "geradeaus");
        tmp.put(Course.LEFT, "halten Sie sich links");
        tmp.put(Course.RIGHT, "halten Sie sich rechts");
        tmp.put(Course.TURN_AROUND, "drehen Sie sich um");
        tmp.put(Course.ARRIVED, "Angekommen am");
        return tmp;
    }

    private Map<Course, String> getSpanishValues() {
        Map<Course, String> tmp = new HashMap<Course, String>();
        tmp.put(Course.STRAIGHT, "seguir recto");
        tmp.put(Course.LEFT, "mant\u00c8ngase a la izquierda");
        tmp.put(Course.RIGHT, "mant\u00c8ngase a la derecha");
        tmp.put(Course.TURN_AROUND, "girar media vuelta");
        tmp.put(Course.ARRIVED, "lleg\u00db a");
        return tmp;
    }

    // Guide's stuff

    @Override
    protected void performAction() {
        // Speaks the result even when it is empty, which happens when the current language has no
        // phrase table.
        talk(createSpeechString());
    }

    private Course createDirection() {
        Course ret;
        // Saved before the new course is computed; createSpeechString then stores the result in
        // mCurrentCourse, so the two fields always compare consecutive calls.
        mPrevCourse = mCurrentCourse;
        // mDeviation is read as degrees: 10 or 340 give straight, 100 gives right, 300 left and
        // 180 turn around. Bounds are strict, so exactly 23 falls to right, exactly 337 to left,
        // and both 150 and 210 to turn around.
        if ((mDeviation < MAX_AHEAD_DEVIATION) || (mDeviation > (360 - MAX_AHEAD_DEVIATION))) {

            ret = Course.STRAIGHT;
        } else if (mDeviation < MAX_RIGHT_DEVIATION) {
            ret = Course.RIGHT;
        } else if (mDeviation > MAX_LEFT_DEVIATION) {
            ret = Course.LEFT;
        } else {
            ret = Course.TURN_AROUND;
        }
        return ret;
    }

    private String createSpeechString() {
        String st = "";
        int what;
        mCurrentCourse = createDirection();
        // repeated courses are announced with less and less detail
        if (mCurrentCourse == mPrevCourse) {
            // A repeated course cycles full, name and course, course only, then full again, so
            // four STRAIGHT results in a row give full, name, course, full. A changed course
            // restarts the cycle at full.
            if ((prevSpeakValue == SPEAK_COURSE) || (prevSpeakValue == VALUE_NOT_VALID)) {
                what = SPEAK_NAME_DISTANCE_COURSE;
                prevSpeakValue = what;
            } else if (prevSpeakValue == SPEAK_NAME_DISTANCE_COURSE) {
                what = SPEAK_NAME_COURSE;
                prevSpeakValue = what;
            } else if (prevSpeakValue == SPEAK_NAME_COURSE) {
                what = SPEAK_COURSE;
                prevSpeakValue = what;
            } else {
                Log.e(TAG, "value not valid");
                what = VALUE_NOT_VALID;
            }
        } else {
            what = SPEAK_NAME_DISTANCE_COURSE;
            prevSpeakValue = what;
        }
        // Without a phrase table st stays empty.
        if (this.languageIsAvailable)
            switch (what) {
                case SPEAK_COURSE:
                    st = mDirections.get(mCurrentCourse);
                    break;
                case SPEAK_NAME_DISTANCE_COURSE:
                    // Distance is truncated, so 12.7 becomes 12, giving the destination name, a
                    // space, 12, a comma and the course phrase.
                    st = mDestination.getName() + " " + (int) mDistanceToDestination + ", "
                            + mDirections.get(mCurrentCourse);
                    break;
                case SPEAK_NAME_COURSE:
                    st = mDestination.getName() + ", " + mDirections.get(mCurrentCourse);
                    break;
                default:
                    Log.e(TAG, "value not valid:" + what);
            }
        return st;
    }

    private String createOnDestinationReached() {
        // With the English table this is "arrived at", a space, then the destination name.
        return mDirections.get(Course.ARRIVED) + " " + mDestination.getName();
    }

    @Override
    public long getRateInterval() {
        long ans;
        if (!mHasCustomPostDelayValue)
            ans = DEFAULT_SPEECH_RATE_INTERVAL;
        else {
            ans = mCustomPostDelayValue;
        }
        return ans;
    }

    @Override
    public void setDefaultRateInterval() {
        mHasCustomPostDelayValue = false;
        // Also resets the stored custom value to the default and tells the listener through
        // onRateIntervalChanged.
        mCustomPostDelayValue = (int) (DEFAULT_SPEECH_RATE_INTERVAL);
        onRateIntervalChanged(DEFAULT_SPEECH_RATE_INTERVAL);
    }

    @Override
    public void setNextDestination(String destinationName, double[] latlon) {
        super.setNextDestination(destinationName, latlon);
        // onResume recreates the engine if it was shut down, for example by the delayed onPause
        // after reaching the previous destination.
        onResume();
    }

    @Override
    public void setNextDestination(String destinationName, Location destination) {
        super.setNextDestination(destinationName, destination);
        onResume();
    }

    @Override
    public void setNextDestination(String destinationName, String latitude, String longitude) {
        super.setNextDestination(destinationName, latitude, longitude);
        onResume();
    }

    @Override
    public void setNextDestination(WayPoint destination) {
        super.setNextDestination(destination);
        onResume();
    }

    // Listeners

    public void registerSpeechGuideEventListener(SpeechGuideEventListener mSpeechGuideEventListener) {
        if (mSpeechGuideEventListener == null)
            throw new IllegalArgumentException("mSpeechGuideEventListener==null");
        // Only one listener is kept; registering again replaces it.
        this.mSpeechGuideEventListener = mSpeechGuideEventListener;
    }

    public void unregisterSpeechGuideEventListener() {
        this.mSpeechGuideEventListener = null;
    }

    private void onPrepared() {
        if (mSpeechGuideEventListener != null)
            mSpeechGuideEventListener.onPrepared(ttsInitialized);
    }

    @Override
    protected void onRateIntervalChanged(long millis) {
        if (mSpeechGuideEventListener != null)
            mSpeechGuideEventListener.onRateIntervalChanged(millis);
    }

    private void onLanguageChanged() {
        // Fires only when the chosen language has phrases.
        if (this.languageIsAvailable && this.mSpeechGuideEventListener != null)
            this.mSpeechGuideEventListener.onLanguageChanged(this.currentLanguage);
    }

    @Override
    protected void onDestinationReached() {
        talk(createOnDestinationReached());
        if (mSpeechGuideEventListener != null)
            mSpeechGuideEventListener.onDestinationReached();
        // Resets the detail cycle so a repeated course afterwards starts again with the full
        // phrase.
        prevSpeakValue = VALUE_NOT_VALID;
        context.sendBroadcast(new Intent("org.dormenix.guide.action.DESTINATION_REACHED"));
        // onPause shuts the engine down, and its tts.stop would cut the arrival phrase short, so
        // it waits 5000 ms. setNextDestination brings the engine back through onResume.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                onPause();
            }

        }, 5000);
    }

}
