/*
 * A menu entry made of a name and an icon drawable whose bounds serve as its position and touch
 * area; subclasses add the text spoken on a long press.
 */
package org.dormenix.hcimodules.pocketmenu;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public abstract class PocketMenuItem {

   private String name;
   /** Loaded from the caller's drawable id; PocketMenu draws it and reads its bounds */
   private Drawable icon;

   public PocketMenuItem(Context context, String name, int drawableId) {
      this.name = name;
      this.icon = context.getResources().getDrawable(drawableId);
   }

   public String getName() {
      return name;
   }

   public Drawable getIcon() {
      return icon;
   }

   /**
    * Until this is called the drawable keeps its default empty bounds at 0,0, so contains never
    * matches and getCenter returns 0,0.
    */
   public void setBounds(Rect bounds) {
      icon.setBounds(bounds);
   }

   public Point getCenter() {
      return new Point(icon.getBounds().centerX(), icon.getBounds().centerY());
   }

   /**
    * Hit-testing uses the icon rectangle alone, with screen coordinates in the same space as the
    * bounds passed to setBounds.
    */
   public boolean contains(int x, int y) {
      return icon.getBounds().contains(x, y);
   }

   /** Spoken on a long-press when speakItemOnLongClick is enabled. */
   public abstract String getDetailedDescription();
}
