package app.pool;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.function.Consumer;

import neat.PooledBytes;
import neat.PooledList;
import neat.ResourceRef;
import neat.ShadowRef;
import neat.TextList;
import neat.system.graphics.renderer.RenderContext;
import org.junit.Test;

public class RecordsTest {

    // Each record: how it is obtained and given back, and one field with its default.
    private static final Object[][] RECORDS = {
        {Style.class, "obtain", "release", "opacity", 100},
        {Effect3.class, "obtain", "release", "priority", -1},
        {Decoration.class, "obtain", "release", null, null},
        {Transition.class, "obtain", "release", null, null},
        {PooledOption.class, "obtain", "release", null, null},
        {PooledScene.class, "obtain", "returnToPool", "countA", 0},
        {Screen.class, "obtain", "returnToPool", "limit", 10},
        {AssetBundle.class, "getInstance", "returnToPool", null, null},
        {PooledWidget.class, "obtain", "returnToPool", "i", 0},
        {GameSave.class, "getInstance", "register", null, null},
        {PlayerState.class, "getInstance", "register", "hitPoints", 9},
        {Settings.class, "obtain", "recycle", null, null},
        {Enemy.class, "obtain", "recycle", "visionRange", 1000},
        {Projectile.class, "obtain", "recycle", null, null},
        {Particle.class, "obtain", "recycle", "alpha", 1.0F},
        {Spawner.class, "obtain", "recycle", "interval", -1},
        {Countdown.class, "obtain", "recycle", "lifetime", 1000},
        {Pickup.class, "obtain", "recycle", "count", 1},
        {Turret.class, "obtain", "recycle", "range", 75},
    };

    // A live reference of the field's type.
    private static Object reference(Class type) {
        if (type == PooledBytes.class) return PooledBytes.of("r");
        if (type == ResourceRef.class) return ResourceRef.obtain(PooledBytes.of("r"), null);
        if (type == TextList.class) return TextList.obtain();
        if (type == ShadowRef.class) return new ShadowRef();
        if (type == neat.PooledItem.class) return new neat.Element();
        if (type == PooledList.class) return PooledList.obtain();
        if (type == neat.PooledHashtable.class) return neat.PooledHashtable.obtain();
        if (type == PooledOption.class) return PooledOption.obtain();
        if (type == Listener.class) return HintPanel.obtain();
        if (type == RenderNode.class) return new RenderNode();
        if (type == BoundsNode.class) return new BoundsNode();
        // An unknown field type fails here, so a new reference field cannot pass unchecked.
        throw new AssertionError(type);
    }

    // Obtains the record, fills its fields, gives it back the given way and
    // checks that it let go of every reference and comes out again with its
    // default.
    private static void cycle(Object[] record, Consumer<Object> giveBack) throws Exception {
        Class type = (Class) record[0];
        Object instance = type.getMethod((String) record[1]).invoke(null);
        // The factory must hand out this exact class, not a subclass.
        assertSame(type, instance.getClass());
        if (record[3] != null) {
            assertEquals(type.getName(), record[4], type.getField((String) record[3]).get(instance));
            // The field gets a value other than its default (0.5 for a float, 8203 otherwise), so
            // the second obtain proves that giving back restores it.
            type.getField((String) record[3]).set(instance, record[4] instanceof Float ? (Object) 0.5F : (Object) 8203);
        }
        for (Field field : type.getFields()) {
            // Only instance fields that hold references are filled, since primitives cannot be
            // null and static fields belong to the class.
            if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                field.set(instance, reference(field.getType()));
            }
        }
        giveBack.accept(instance);
        for (Field field : type.getFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
                // Giving back must null every reference field.
                assertNull(type.getName() + "." + field.getName(), field.get(instance));
            }
        }
        Object again = type.getMethod((String) record[1]).invoke(null);
        // The pool hands the same instance out again, so the defaults checked below are restored
        // ones, not those of a fresh object.
        assertSame(type.getName(), instance, again);
        if (record[3] != null) {
            assertEquals(type.getName(), record[4], type.getField((String) record[3]).get(again));
        }
    }

    @Test
    public void eachRecordLoadsWithItsDefaultsAndGoesBackCleanToItsPool() throws Exception {
        for (Object[] record : RECORDS) {
            cycle(record, instance -> {
                try {
                    instance.getClass().getMethod((String) record[2]).invoke(instance);
                } catch (ReflectiveOperationException e) {
                    // A Consumer cannot throw checked exceptions, so reflective failures are
                    // turned into assertion errors.
                    throw new AssertionError(e);
                }
            });
        }
    }

    @Test
    public void aComponentDetachedFromTheControllerGoesBackCleanToItsPool() throws Exception {
        RenderBatch host = WidgetTest.boundHost(PoolScene.obtain(), new RenderContext(10, 10));
        for (Object[] record : RECORDS) {
            // Only Component2 records can be attached. Detaching one must leave it just as clean
            // as its own give-back call does.
            if (Component2.class.isAssignableFrom((Class) record[0])) {
                cycle(record, instance -> host.detach(host.attach((Component2) instance)));
            }
        }
    }
}
