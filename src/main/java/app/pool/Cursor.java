package app.pool;

import neat.system.Loadable;

public abstract class Cursor implements Loadable {
   protected SpriteHost source = null;
   private int index;
   private int offset;
   private int rangeStart;
   private int rangeEnd;
   private int rangeStep;

   public void setIndex(int index) {
      this.index = index;
      this.offset = 0;
      this.refresh();
   }

   public int getIndex() {
      return this.index;
   }

   public TrackLayout currentPage() {
      return this.source.getTrackLayout(this.index);
   }

   public void setOffset(int offset) {
      if(offset < 0) {
         offset = 0;
      }

      int length;
      if(offset >= (length = this.currentPage().getLength())) {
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
      this.rangeStart = layout.getX(this.offset);
      this.rangeEnd = layout.getY(this.offset);
      this.rangeStep = layout.getLevel(this.offset);
   }

   public int getRangeStart() {
      return this.rangeStart;
   }

   public int getRangeEnd() {
      return this.rangeEnd;
   }

   public int getRangeStep() {
      return this.rangeStep;
   }

   public void reset() {
      this.index = -1;
      this.offset = -1;
      this.rangeStart = -1;
      this.rangeEnd = -1;
      this.rangeStep = -1;
   }

   public abstract void recycle();

   public void release() {
      this.source = null;
   }

   public static int globalCounter;
}
