/*
 * Holds a position on one track of a SpriteHost, given as a track index plus an offset along that
 * track, and caches the x, y and level the track layout reports for that offset. setIndex, and
 * setOffset when the offset changes, recompute the cache through refresh. source must be set
 * before either call, or refresh throws NullPointerException.
 */
package app.pool;

import neat.system.Loadable;

public abstract class Cursor implements Loadable {
   protected SpriteHost source = null;
   private int index;
   private int offset;
   private int x;
   private int y;
   private int level;

   public void setIndex(int index) {
      this.index = index;
      this.offset = 0;
      this.refresh();
   }

   public int getIndex() {
      return this.index;
   }

   public TrackLayout currentTrack() {
      return this.source.getTrackLayout(this.index);
   }

   /**
    * Clamps the offset to 0..length-1, so with length 10 an offset of 15 becomes 9 and -3 becomes
    * 0. An unchanged offset skips refresh.
    */
   public void setOffset(int offset) {
      if(offset < 0) {
         offset = 0;
      }

      int length;
      if(offset >= (length = this.currentTrack().getLength())) {
         offset = length - 1;
      }

      if(this.offset != offset) {
         this.offset = offset;
         this.refresh();
      }
   }

   public int getOffset() {
      return this.offset;
   }

   protected void refresh() {
      TrackLayout layout = this.source.getTrackLayout(this.index);
      this.x = layout.getX(this.offset);
      this.y = layout.getY(this.offset);
      this.level = layout.getLevel(this.offset);
   }

   public int getX() {
      return this.x;
   }

   public int getY() {
      return this.y;
   }

   public int getLevel() {
      return this.level;
   }

   /**
    * The value -1 marks every cached value as unset; source is left for release to clear.
    */
   public void reset() {
      this.index = -1;
      this.offset = -1;
      this.x = -1;
      this.y = -1;
      this.level = -1;
   }

   public abstract void recycle();

   public void release() {
      this.source = null;
   }

   public static int globalCounter;
}
