/*
 * Looks up canvas components by key in the registry of a bound PooledBase model, and asks the
 * context's canvas filter whether it accepts them. Instances come from one shared ObjectPool and
 * go back to it. bindModel must run with a PooledBase model before findComponent or canHandle,
 * because both cast getModel() to reach the registry. The static initializer fills the
 * error-message prefixes first and creates the pool last.
 */
package app.pool;

import neat.PooledBytes;
import neat.system.ObjectPool;

public class ComponentBinder extends Actor {
   /**
    * Shared by all instances and assigned as the final step of the static initializer.
    */
   private static ObjectPool pool;

   /**
    * Has three outcomes: null for a key with no entry, the entry itself when it is a PooledCanvas,
    * and otherwise a RuntimeException made of messages[1] followed by the entry. A model that is
    * not a PooledBase fails the cast with ClassCastException.
    */
   protected PooledCanvas findComponent(PooledBytes key) {
      neat.PooledItem item;
      if((item = (neat.PooledItem)((PooledBase)this.getModel()).registry.get(key)) == null) {
         return null;
      } else if(!(item instanceof PooledCanvas)) {
         throw new RuntimeException(new StringBuffer(messages[1]).append(item).toString());
      } else {
         return (PooledCanvas)item;
      }
   }

   /**
    * Returns false both for an unknown key and when the context has no canvas filter. A registry
    * entry that is not a canvas makes findComponent throw, and that exception passes through.
    */
   protected boolean canHandle(PooledBytes key) {
      PooledCanvas canvas;
      if((canvas = this.findComponent(key)) == null) {
         return false;
      } else {
         CanvasFilter filter;
         return (filter = this.context.getCanvasFilter()) == null?false:filter.accepts(canvas);
      }
   }

   /**
    * Input events are dropped here, and super.onInput is not called.
    */
   protected void onInput(neat.system.EventInfo event) {
   }

   /**
    * super.bindModel runs before the type check, so a model that is not a PooledBase has already
    * reached the superclass when the RuntimeException of messages[0] plus the model is thrown.
    */
   protected void bindModel(ControlModel model) {
      super.bindModel(model);
      if(!(model instanceof PooledBase)) {
         throw new RuntimeException(new StringBuffer(messages[0]).append(model).toString());
      } else {
         PooledBase base = (PooledBase)model;
      }
   }

   public static ComponentBinder obtain() {
      return (ComponentBinder)pool.obtain();
   }

   public void recycle() {
      pool.recycle(this);
   }

   public void reset() {
      super.reset();
   }

   public void clearReferences() {
      super.clearReferences();
   }

   private static Class loadedClass;
   /**
    * Index 0 prefixes the bindModel error and index 1 the findComponent error.
    */
   private static String[] messages;

   /**
    * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError carrying the
    * same message.
    */
   static Class loadClass(String name) {
      try {
         return Class.forName(name);
      } catch (ClassNotFoundException e) {
         throw new NoClassDefFoundError(e.getMessage());
      }
   }

   // Decodes the two error message prefixes and the name of the pooled class, then creates the pool.
   static {
      String[] texts = new String[3];

      char[] buffer = "".toCharArray();
      int length = buffer.length;
      int index = 0;
      // This is a two-state loop. State 1 moves to state 0 while length > index, and otherwise
      // stores the interned string. State 0 XORs the character at index with a key chosen by index
      // % 5, advances index and returns to state 1. A length of 1 starts in state 0, so that
      // single character is flipped first.
      int state = length != 1?1:0;

      while(true) {
         if(state == 0) {
            int slot = index;

            while(true) {
               char current = buffer[slot];
               byte key;
               // Keys repeat every five positions: index 7 gives 7 % 5 = 2, so key 69 is used.
               switch(index % 5) {
               case 0:
                  key = 56;
                  break;
               case 1:
                  key = 84;
                  break;
               case 2:
                  key = 69;
                  break;
               case 3:
                  key = 5;
                  break;
               default:
                  key = 113;
               }

               buffer[slot] = (char)(current ^ key);
               ++index;
               if(length != 0) {
                  break;
               }

               slot = length;
            }

            state = 1;
         } else if(length > index) {
            state = 0;
         } else {
            texts[0] = (new String(buffer)).intern();
            break;
         }
      }

      // Second pass with the same keys and the same state logic; its result goes into texts[1].
      buffer = "".toCharArray();
      length = buffer.length;
      index = 0;
      state = length != 1?1:0;

      while(true) {
         if(state == 0) {
            int slot = index;

            while(true) {
               char current = buffer[slot];
               byte key;
               switch(index % 5) {
               case 0:
                  key = 56;
                  break;
               case 1:
                  key = 84;
                  break;
               case 2:
                  key = 69;
                  break;
               case 3:
                  key = 5;
                  break;
               default:
                  key = 113;
               }

               buffer[slot] = (char)(current ^ key);
               ++index;
               if(length != 0) {
                  break;
               }

               slot = length;
            }

            state = 1;
         } else if(length > index) {
            state = 0;
         } else {
            texts[1] = (new String(buffer)).intern();
            break;
         }
      }

      buffer = "".toCharArray();
      length = buffer.length;
      index = 0;
      state = length != 1?1:0;

      while(true) {
         if(state == 0) {
            int slot = index;

            while(true) {
               char current = buffer[slot];
               byte key;
               switch(index % 5) {
               case 0:
                  key = 56;
                  break;
               case 1:
                  key = 84;
                  break;
               case 2:
                  key = 69;
                  break;
               case 3:
                  key = 5;
                  break;
               default:
                  key = 113;
               }

               buffer[slot] = (char)(current ^ key);
               ++index;
               if(length != 0) {
                  break;
               }

               slot = length;
            }

            state = 1;
         } else if(length > index) {
            state = 0;
         } else {
            texts[2] = (new String(buffer)).intern();
            break;
         }
      }

      // The array is assigned only once all three slots are filled, and the pool is created after
      // it.
      messages = texts;
      pool = new ObjectPool(ComponentBinder.class);
   }
}
