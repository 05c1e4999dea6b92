/*
 * Extends GuideEventListener with the arrival and language-change callbacks that SpeechGuide
 * invokes.
 */
package org.dormenix.hcimodules.guiding;

import java.util.Locale;

public interface SpeechGuideEventListener extends GuideEventListener {

    void onDestinationReached();
    
    void onLanguageChanged(Locale language);

}
