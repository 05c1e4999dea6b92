/*
 * Plain menu item: swiping sideways more than one button width away from it makes PocketMenu
 * report a button press to its listeners.
 */
package org.dormenix.hcimodules.pocketmenu;

import android.content.Context;

public class PocketMenuButton extends PocketMenuItem {

   public PocketMenuButton(Context context, String name, int drawableId) {
      super(context, name, drawableId);
   }

   @Override
   public String toString() {
      return getName() + " Button";
   }

   @Override
   public String getDetailedDescription() {
      // PocketMenu speaks this on a long press of the selected button.
      return getName() + " button. Swipe towards the center to execute " + getName();
   }
}
