/*
 * A menu item that carries a value set by PocketMenu and describes itself by its name, that value
 * as PocketMenu.toString formats it, and how to change it.
 */
package org.dormenix.hcimodules.pocketmenu;

import android.content.Context;

public class PocketMenuSlider extends PocketMenuItem {

   /** Between 0 and 1; PocketMenu sets it from the finger's x position */
   private double value;

   public PocketMenuSlider(Context context, String name, int drawableId, boolean immediateCallback) {
      super(context, name, drawableId);
   }

   public void setValue(double value) {
      this.value = value;
   }

   public double getValue() {
      return value;
   }

   @Override
   public String getDetailedDescription() {
      // The value is read at call time, so the spoken text reflects the latest setValue.
      return getName() + " slider at " + PocketMenu.toString(value)
            + ". Swipe towards the center and move to change " + getName();
   }
}
