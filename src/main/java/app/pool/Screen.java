/*
 * Holds, for a pooled control, a large set of public references to PooledBytes and neat.PooledItem
 * objects, and gives each back through its recycle() when the control is released. release clears
 * every non-null reference after recycling it and then calls super.release(). reset restores limit
 * to 10 and both cursors to 0 without touching the references. Instances are drawn from and
 * returned to one static ObjectPool created at the end of the static initializer. createRoot takes
 * its node from ScreenManager instead of building one.
 */
package app.pool;

import neat.PooledBytes;
import neat.system.ObjectPool;

public class Screen extends AbstractControl {
   /**
    * Shared by all Screen instances and by newShadow; it is assigned at the end of the static
    * initializer.
    */
   private static ObjectPool pool;

   /**
    * Delegates to the static ScreenManager.getRootNode(), so the node comes from ScreenManager
    * rather than from this instance.
    */
   public RootNode createRoot() {
      return ScreenManager.getRootNode();
   }

   /**
    * Puts this instance back into the shared pool that obtain() and newShadow() draw from.
    */
   public void returnToPool() {
      pool.recycle(this);
   }

   /**
    * Draws from the same pool as obtain(). The cast to neat.Shadow throws ClassCastException if
    * the pooled object is not a Shadow.
    */
   public static neat.Shadow newShadow() {
      return (neat.Shadow)pool.obtain();
   }

   /**
    * Casts the pooled object to Screen; the pool is built for Screen.class.
    */
   public static Screen obtain() {
      return (Screen)pool.obtain();
   }

   /**
    * Every reference field starts null, and release recycles it and sets it back to null.
    * PooledBytes and neat.PooledItem fields are treated alike there, each through its own
    * recycle().
    */
   public neat.PooledItem refI = null;
   public PooledBytes refJ = null;
   public PooledBytes refK = null;
   public PooledBytes refL = null;
   public PooledBytes refM = null;
   public PooledBytes refN = null;
   public neat.PooledItem refO = null;
   public PooledBytes refP = null;
   public PooledBytes refQ = null;
   public PooledBytes refR = null;
   public PooledBytes refS = null;
   public PooledBytes refT = null;
   public PooledBytes refU = null;
   public neat.PooledItem refV = null;
   public PooledBytes refW = null;
   public PooledBytes refX = null;
   public PooledBytes refY = null;
   public PooledBytes refZ = null;
   public PooledBytes refA = null;
   public PooledBytes refB = null;
   public PooledBytes refC = null;
   public PooledBytes refD = null;
   public PooledBytes refE = null;
   public PooledBytes refF = null;
   public PooledBytes refG = null;
   public PooledBytes refH = null;
   public PooledBytes refI2 = null;
   public PooledBytes refJ2 = null;
   public PooledBytes refK2 = null;
   public PooledBytes refL2 = null;
   public PooledBytes refM2 = null;
   public PooledBytes refN2 = null;
   public neat.PooledItem refO2 = null;
   public neat.PooledItem refP2 = null;
   public PooledBytes refQ2 = null;
   public PooledBytes refR2 = null;
   public PooledBytes refS2 = null;
   public PooledBytes refT2 = null;
   public PooledBytes refU2 = null;
   public PooledBytes refV2 = null;
   public PooledBytes refW2 = null;
   public neat.PooledItem refX2 = null;
   public PooledBytes refY2 = null;
   public PooledBytes refZ2 = null;
   public PooledBytes refAb = null;
   public PooledBytes refBb = null;
   public PooledBytes refCb = null;
   public PooledBytes refDb = null;
   public PooledBytes refEb = null;
   public PooledBytes refFb = null;
   public PooledBytes refGb = null;
   public neat.PooledItem refHb = null;
   public PooledBytes refIb = null;
   public PooledBytes refJb = null;
   public PooledBytes refKb = null;
   public PooledBytes refLb = null;
   public PooledBytes refMb = null;
   public neat.PooledItem refNb = null;
   public PooledBytes refOb = null;
   public PooledBytes refPb = null;
   public PooledBytes refQb = null;
   public PooledBytes refRb = null;
   public PooledBytes refSb = null;
   public PooledBytes refTb = null;
   public PooledBytes refUb = null;
   public neat.PooledItem refVb = null;
   public neat.PooledItem refWb = null;
   public PooledBytes refXb = null;
   public PooledBytes refYb = null;
   public PooledBytes refZb = null;
   public PooledBytes refAb2 = null;
   public PooledBytes refBb2 = null;
   public PooledBytes refCb2 = null;
   public PooledBytes refDb2 = null;
   /**
    * Not a reference: reset sets limit to 10 and release leaves it alone.
    */
   public int limit;
   public PooledBytes refFb2 = null;
   public PooledBytes refGb2 = null;
   public PooledBytes refHb2 = null;
   public neat.PooledItem refIb2 = null;
   public PooledBytes refJb2 = null;
   public PooledBytes refKb2 = null;
   public PooledBytes refLb2 = null;
   public PooledBytes refMb2 = null;
   public neat.PooledItem refNb2 = null;
   public PooledBytes refOb2 = null;
   public PooledBytes refPb2 = null;
   public PooledBytes refQb2 = null;
   public neat.PooledItem refRb2 = null;
   public neat.PooledItem refSb2 = null;
   public PooledBytes refTb2 = null;
   public PooledBytes refUb2 = null;
   public PooledBytes refVb2 = null;
   /**
    * Both cursors are zeroed by reset and are not touched by release.
    */
   public int cursorA;
   public int cursorB;

   /**
    * super.reset() runs first, so these three values are the ones in place afterwards. The
    * reference fields are not cleared here; release does that.
    */
   public void reset() {
      super.reset();
      // For example, a Screen that had limit 3 and cursorA 5 comes back from reset with 10 and 0.
      this.limit = 10;
      this.cursorA = 0;
      this.cursorB = 0;
   }

   /**
    * Each block recycles a reference only when it is non-null and then nulls the field. Calling
    * release twice therefore recycles nothing the second time, and the pooled Screen holds no link
    * to objects already returned. The blocks run in the order written, not in declaration order,
    * and super.release() comes last. If a recycle() throws, that field stays set and the later
    * fields are not released.
    */
   public void release() {
      // Recycling comes first and the null assignment second; reversing them would call recycle()
      // on null.
      if(this.refI != null) {
         this.refI.recycle();
         this.refI = null;
      }

      if(this.refJ != null) {
         this.refJ.recycle();
         this.refJ = null;
      }

      if(this.refK != null) {
         this.refK.recycle();
         this.refK = null;
      }

      if(this.refL != null) {
         this.refL.recycle();
         this.refL = null;
      }

      if(this.refM != null) {
         this.refM.recycle();
         this.refM = null;
      }

      if(this.refN != null) {
         this.refN.recycle();
         this.refN = null;
      }

      // refO is a neat.PooledItem, yet it is released the same way as the PooledBytes fields
      // around it.
      if(this.refO != null) {
         this.refO.recycle();
         this.refO = null;
      }

      if(this.refQ != null) {
         this.refQ.recycle();
         this.refQ = null;
      }

      if(this.refR != null) {
         this.refR.recycle();
         this.refR = null;
      }

      if(this.refS != null) {
         this.refS.recycle();
         this.refS = null;
      }

      if(this.refT != null) {
         this.refT.recycle();
         this.refT = null;
      }

      if(this.refU != null) {
         this.refU.recycle();
         this.refU = null;
      }

      if(this.refV != null) {
         this.refV.recycle();
         this.refV = null;
      }

      if(this.refW != null) {
         this.refW.recycle();
         this.refW = null;
      }

      if(this.refX != null) {
         this.refX.recycle();
         this.refX = null;
      }

      if(this.refY != null) {
         this.refY.recycle();
         this.refY = null;
      }

      if(this.refZ != null) {
         this.refZ.recycle();
         this.refZ = null;
      }

      if(this.refA != null) {
         this.refA.recycle();
         this.refA = null;
      }

      if(this.refB != null) {
         this.refB.recycle();
         this.refB = null;
      }

      if(this.refC != null) {
         this.refC.recycle();
         this.refC = null;
      }

      if(this.refD != null) {
         this.refD.recycle();
         this.refD = null;
      }

      if(this.refE != null) {
         this.refE.recycle();
         this.refE = null;
      }

      if(this.refF != null) {
         this.refF.recycle();
         this.refF = null;
      }

      if(this.refG != null) {
         this.refG.recycle();
         this.refG = null;
      }

      if(this.refH != null) {
         this.refH.recycle();
         this.refH = null;
      }

      // refI2 is skipped here; its block follows refP near the end of the method.
      if(this.refJ2 != null) {
         this.refJ2.recycle();
         this.refJ2 = null;
      }

      if(this.refK2 != null) {
         this.refK2.recycle();
         this.refK2 = null;
      }

      if(this.refL2 != null) {
         this.refL2.recycle();
         this.refL2 = null;
      }

      if(this.refD != null) {
         this.refD.recycle();
         this.refD = null;
      }

      if(this.refM2 != null) {
         this.refM2.recycle();
         this.refM2 = null;
      }

      if(this.refN2 != null) {
         this.refN2.recycle();
         this.refN2 = null;
      }

      if(this.refO2 != null) {
         this.refO2.recycle();
         this.refO2 = null;
      }

      if(this.refP2 != null) {
         this.refP2.recycle();
         this.refP2 = null;
      }

      if(this.refQ2 != null) {
         this.refQ2.recycle();
         this.refQ2 = null;
      }

      if(this.refR2 != null) {
         this.refR2.recycle();
         this.refR2 = null;
      }

      if(this.refS2 != null) {
         this.refS2.recycle();
         this.refS2 = null;
      }

      if(this.refT2 != null) {
         this.refT2.recycle();
         this.refT2 = null;
      }

      if(this.refU2 != null) {
         this.refU2.recycle();
         this.refU2 = null;
      }

      if(this.refV2 != null) {
         this.refV2.recycle();
         this.refV2 = null;
      }

      if(this.refW2 != null) {
         this.refW2.recycle();
         this.refW2 = null;
      }

      if(this.refX2 != null) {
         this.refX2.recycle();
         this.refX2 = null;
      }

      if(this.refY2 != null) {
         this.refY2.recycle();
         this.refY2 = null;
      }

      if(this.refZ2 != null) {
         this.refZ2.recycle();
         this.refZ2 = null;
      }

      if(this.refAb != null) {
         this.refAb.recycle();
         this.refAb = null;
      }

      if(this.refBb != null) {
         this.refBb.recycle();
         this.refBb = null;
      }

      if(this.refCb != null) {
         this.refCb.recycle();
         this.refCb = null;
      }

      if(this.refDb != null) {
         this.refDb.recycle();
         this.refDb = null;
      }

      if(this.refEb != null) {
         this.refEb.recycle();
         this.refEb = null;
      }

      if(this.refFb != null) {
         this.refFb.recycle();
         this.refFb = null;
      }

      if(this.refGb != null) {
         this.refGb.recycle();
         this.refGb = null;
      }

      if(this.refHb != null) {
         this.refHb.recycle();
         this.refHb = null;
      }

      if(this.refIb != null) {
         this.refIb.recycle();
         this.refIb = null;
      }

      if(this.refJb != null) {
         this.refJb.recycle();
         this.refJb = null;
      }

      if(this.refKb != null) {
         this.refKb.recycle();
         this.refKb = null;
      }

      if(this.refLb != null) {
         this.refLb.recycle();
         this.refLb = null;
      }

      if(this.refMb != null) {
         this.refMb.recycle();
         this.refMb = null;
      }

      if(this.refNb != null) {
         this.refNb.recycle();
         this.refNb = null;
      }

      if(this.refOb != null) {
         this.refOb.recycle();
         this.refOb = null;
      }

      if(this.refPb != null) {
         this.refPb.recycle();
         this.refPb = null;
      }

      if(this.refQb != null) {
         this.refQb.recycle();
         this.refQb = null;
      }

      if(this.refRb != null) {
         this.refRb.recycle();
         this.refRb = null;
      }

      if(this.refSb != null) {
         this.refSb.recycle();
         this.refSb = null;
      }

      if(this.refTb != null) {
         this.refTb.recycle();
         this.refTb = null;
      }

      if(this.refUb != null) {
         this.refUb.recycle();
         this.refUb = null;
      }

      if(this.refVb != null) {
         this.refVb.recycle();
         this.refVb = null;
      }

      if(this.refWb != null) {
         this.refWb.recycle();
         this.refWb = null;
      }

      // refZb is handled before refXb and refYb here, unlike their declaration order.
      if(this.refZb != null) {
         this.refZb.recycle();
         this.refZb = null;
      }

      if(this.refXb != null) {
         this.refXb.recycle();
         this.refXb = null;
      }

      if(this.refYb != null) {
         this.refYb.recycle();
         this.refYb = null;
      }

      if(this.refAb2 != null) {
         this.refAb2.recycle();
         this.refAb2 = null;
      }

      if(this.refBb2 != null) {
         this.refBb2.recycle();
         this.refBb2 = null;
      }

      if(this.refCb2 != null) {
         this.refCb2.recycle();
         this.refCb2 = null;
      }

      // Between refCb2 and refFb2 the class declares only refDb2 and the int limit. refDb2 is
      // released near the end, and limit needs no recycling.
      if(this.refFb2 != null) {
         this.refFb2.recycle();
         this.refFb2 = null;
      }

      if(this.refGb2 != null) {
         this.refGb2.recycle();
         this.refGb2 = null;
      }

      if(this.refHb2 != null) {
         this.refHb2.recycle();
         this.refHb2 = null;
      }

      if(this.refIb2 != null) {
         this.refIb2.recycle();
         this.refIb2 = null;
      }

      if(this.refJb2 != null) {
         this.refJb2.recycle();
         this.refJb2 = null;
      }

      if(this.refKb2 != null) {
         this.refKb2.recycle();
         this.refKb2 = null;
      }

      if(this.refLb2 != null) {
         this.refLb2.recycle();
         this.refLb2 = null;
      }

      if(this.refMb2 != null) {
         this.refMb2.recycle();
         this.refMb2 = null;
      }

      if(this.refNb2 != null) {
         this.refNb2.recycle();
         this.refNb2 = null;
      }

      if(this.refOb2 != null) {
         this.refOb2.recycle();
         this.refOb2 = null;
      }

      if(this.refPb2 != null) {
         this.refPb2.recycle();
         this.refPb2 = null;
      }

      if(this.refQb2 != null) {
         this.refQb2.recycle();
         this.refQb2 = null;
      }

      if(this.refRb2 != null) {
         this.refRb2.recycle();
         this.refRb2 = null;
      }

      if(this.refSb2 != null) {
         this.refSb2.recycle();
         this.refSb2 = null;
      }

      if(this.refTb2 != null) {
         this.refTb2.recycle();
         this.refTb2 = null;
      }

      if(this.refUb2 != null) {
         this.refUb2.recycle();
         this.refUb2 = null;
      }

      if(this.refVb2 != null) {
         this.refVb2.recycle();
         this.refVb2 = null;
      }

      // refP, refI2 and refDb2 are released last, after every other reference and just before the
      // superclass release.
      if(this.refP != null) {
         this.refP.recycle();
         this.refP = null;
      }

      if(this.refI2 != null) {
         this.refI2.recycle();
         this.refI2 = null;
      }

      if(this.refDb2 != null) {
         this.refDb2.recycle();
         this.refDb2 = null;
      }

      // Runs only after all references have been handed back, so the superclass releases its own
      // state last.
      super.release();
   }

   private static Class loadedClass;
   /**
    * Receives the interned string produced by the static initializer.
    */
   private static String lookupName;

   /**
    * Rethrows a missing class as the unchecked NoClassDefFoundError with the original message.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Decodes the name of the pooled class and creates the pool for it.
   static {
      // Only the character array and its length drive the loop below, and the buffer is modified
      // in place.
      char[] chars = "".toCharArray();
      int length = chars.length;
      byte state;
      int index;
      char[] buffer;
      // A length of 1 starts in state 0, so that single character is flipped at once. Any other
      // length starts in state 1, which first checks whether characters remain.
      if(length != 1) {
         buffer = chars;
         index = 0;
         state = 1;
      } else {
         buffer = chars;
         state = 0;
         index = 0;
      }

      while(true) {
         // State 0 XORs the character at index with a key chosen by index % 5 and advances index.
         // For any non-zero length, it returns to state 1 after that one character.
         while(state == 0) {
            char[] target = buffer;

            while(true) {
               char current = target[index];
               byte key;
               // Five keys repeat by position: index 6 gives 6 % 5 = 1, so key 3; index 10 wraps
               // to 0, so key 32.
               switch(index % 5) {
               case 0:
                  key = 32;
                  break;
               case 1:
                  key = 3;
                  break;
               case 2:
                  key = 126;
                  break;
               case 3:
                  key = 48;
                  break;
               default:
                  key = 89;
               }

               // The buffer is changed in place, so the String built after the loop sees every
               // flipped character.
               target[index] = (char)(current ^ key);
               ++index;
               if(length != 0) {
                  state = 1;
                  break;
               }

               target = buffer;
               index = length;
            }
         }

         // While characters remain, the machine goes back to state 0; once index reaches length,
         // the whole buffer has been processed.
         if(length > index) {
            state = 0;
         } else {
            // The pool is created only after lookupName is set, so both are ready when the
            // initializer finishes.
            String decoded = (new String(buffer)).intern();
            lookupName = decoded;
            pool = new ObjectPool(Screen.class);
            break;
         }
      }
   }
}
