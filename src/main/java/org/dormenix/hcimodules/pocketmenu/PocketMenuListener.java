package org.dormenix.hcimodules.pocketmenu;

/**
 * Callbacks come from PocketMenu's touch handling, in the order the listeners were added.
 * onSliderChanging is called only while a slider is held and the finger has moved. A true result
 * vibrates and restarts the long-press wait. onSliderChanged is called once on touch-up, and its
 * return value is ignored. onInteractedWithItem is called only for buttons. Sliders report through
 * the slider callbacks.
 */
public interface PocketMenuListener {

   /**
    * Called whenever the user has selected an item.
    *
    * @param selectedItem which the user started interacting with
    * @see #onInteractedWithItem(PocketMenuItem)
    * @see #onSliderChanged(PocketMenuSlider, double)
    * @see #onSliderChanging(PocketMenuSlider, double)
    * @see #getSliderStateDescription(PocketMenuSlider,double)
    */
   public void onItemSelected(PocketMenuItem selectedItem);

   /**
    * Called while the user moves a slider.
    *
    * @return true if the slider has switched to a different category
    * @see #onItemSelected(PocketMenuItem)
    * @see #onInteractedWithItem(PocketMenuItem)
    * @see #getSliderStateDescription(PocketMenuSlider,double)
    * @see #onSliderChanged(PocketMenuSlider, double)
    */
   public boolean onSliderChanging(PocketMenuSlider slider, double value);

   /**
    * Called when the user releases the slider and thereby selects the given value for the slider.
    *
    * @see #onSliderChanging(PocketMenuSlider, double)
    * @see #onItemSelected(PocketMenuItem)
    * @see #onInteractedWithItem(PocketMenuItem)
    * @see #getSliderStateDescription(PocketMenuSlider,double)
    */
   public boolean onSliderChanged(PocketMenuSlider pocketSlider, double value);

   /**
    * Notifies listeners that the PocketMenuButton has been pressed, that is the user has swiped
    * away from the button towards the center.
    *
    * @param pocketButton item that the user has interacted with
    *
    * @see #onSliderChanging(PocketMenuSlider, double)
    * @see #onItemSelected(PocketMenuItem)
    * @see #getSliderStateDescription(PocketMenuSlider,double)
    * @see #onSliderChanged(PocketMenuSlider, double)
    */
   public void onInteractedWithItem(PocketMenuItem pocketButton);

   /**
    * Inquires listeners for a description of a PocketSlider rendered to its current output value.
    * The description is spoken when the user does a long-press on the slider.
    *
    * @param pocketMenuSlider whose state should be described
    * @param value the value that should be described by this method at a given point in time.
    *
    * @return the String description of the state of a slider
    * @see #onItemSelected(PocketMenuItem)
    */
   public String getSliderStateDescription(PocketMenuSlider pocketMenuSlider, double value);
}
