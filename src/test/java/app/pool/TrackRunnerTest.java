package app.pool;

import static org.junit.Assert.*;

import neat.PooledBytes;
import neat.system.graphics.renderer.RenderContext;
import org.junit.Before;
import org.junit.Test;

public class TrackRunnerTest {

    private final PoolScene scene = PoolScene.obtain();
    private SpriteHost world;
    private TrackRunner runner;
    private int gap;

    @Before
    public void setUp() {
        world = SpriteHost.create(WidgetTest.boundHost(scene, new RenderContext(320, 240)), 1);
        RunnerConfig config = new RunnerConfig();
        config.stepSize = 1;
        config.maxSpeed = 0.05F;
        config.acceleration = 0.001F;
        config.timeLimit = 500;
        world.addTrack(0, 0, PooledBytes.of("4".repeat(300)), config);
        runner = world.getRunner(0);
        gap = runner.getTrack().toDistance(2 * world.getItemSize() - 1);
    }

    // Items fed at the start and pushed apart: the first one is the front.
    private ItemRef[] chain(int count) {
        ItemRef[] items = new ItemRef[count];
        for (int i = 0; i < count; i++) {
            items[i] = world.addItem(0, i + 1);
            assertTrue(runner.advanceTo(gap));
        }
        return items;
    }

    private void assertPositions(ItemRef[] items, int... positions) {
        for (int i = 0; i < positions.length; i++) {
            assertEquals(positions[i], items[i].getPosition());
        }
    }

    @Test
    public void aStraightTrackAgreesOnPositionsAndSpacing() {
        TrackLayout track = TrackLayout.obtain();
        track.setData(10, 20, PooledBytes.of("4".repeat(100)), -1, 0, 0);
        assertEquals(0, track.getStart());
        assertEquals(1000, track.getEnd());
        assertEquals(1010, track.getLength());
        assertEquals(20, track.getX(104));
        assertEquals(20, track.getY(104));
        assertTrue(track.reachesEnd(0, 3, 49, 3));
        assertFalse(track.reachesEnd(0, 3, 50, 3));
        assertEquals(50, track.getSpacing(0, 3, 0, 3, 1));
        assertEquals(30, track.getSpacing(20, 3, 0, 3, 1));
        assertEquals(0, track.getSpacing(200, 3, 0, 3, 1));
        track.setZoom(3);
        assertEquals(50, track.getSpacing(100, 3, 100, 3, 1));
    }

    @Test
    public void theRoomPastTheEndsLeavesTheTrackItsLastPoint() {
        TrackLayout track = TrackLayout.obtain();
        track.setData(10, 20, PooledBytes.of("4".repeat(10)), -1, 2, 3);
        assertEquals(20, track.getX(track.getEnd()));
    }

    @Test
    public void aChainPushedFromTheRearStaysEvenAndClosesAGap() {
        ItemRef[] items = chain(3);
        assertTrue(runner.advanceTo(gap + 100));
        assertPositions(items, 3 * gap + 100, 2 * gap + 100, gap + 100);
        items[0].setPosition(1500);
        for (int i = 0; i < 20; i++) {
            runner.move(100, false);
        }
        assertPositions(items, 3 * gap + 100, 2 * gap + 100, gap + 100);
    }

    @Test
    public void theFrontArrivesAfterTheTimeLimitAtTheEnd() {
        ItemRef[] items = chain(3);
        assertTrue(runner.advanceTo(runner.getTrack().getEnd() - 2 * gap));
        assertEquals(runner.getTrack().getEnd(), items[0].getPosition());
        for (int i = 0; i < 4; i++) {
            assertFalse(runner.checkArrival(100));
        }
        assertTrue(runner.checkArrival(100));
    }

    @Test
    public void removingItemsCountsThemAndTheChainCloses() {
        ItemRef[] items = chain(5);
        assertEquals(1, runner.destroyFromBack(1, 0, 0, 7));
        assertTrue(items[0].isRemoved());
        assertEquals(1, runner.destroyAround(items[3], 1, 0, 0, 7));
        assertTrue(items[2].isRemoved());
        assertEquals(1, runner.destroyNearest(0, 1, 0, 0, 7));
        assertTrue(items[4].isRemoved());
        world.update(0);
        for (int i = 0; i < 20; i++) {
            runner.move(100, false);
        }
        assertPositions(new ItemRef[] {items[1], items[3]}, 2 * gap, gap);
    }

    @Test
    public void aBallCalledAfterTrackItemsWentBackStartsClean() {
        for (ItemRef item : chain(3)) {
            world.destroyItem(item, 0, 0);
        }
        world.update(0);
        ItemRef ball = world.getItem(world.callNumber());
        assertEquals(0, ball.getSize());
        assertEquals(0, ball.getPosition());
    }

    @Test
    public void aCursorClampsToItsTrackAndFollowsThePoint() {
        world.addTrack(0, 0, PooledBytes.of("4".repeat(50) + "6".repeat(50)), new RunnerConfig());
        Cursor cursor = new Cursor() {
            public void recycle() {
            }

            public void dispose() {
            }
        };
        cursor.reset();
        cursor.source = world;
        cursor.setIndex(1);
        cursor.setOffset(-5);
        assertEquals(0, cursor.getOffset());
        cursor.setOffset(100000);
        assertEquals(world.getTrackLayout(1).getLength() - 1, cursor.getOffset());
        cursor.setOffset((4 * world.getItemSize() + 70) * 10);
        assertEquals(50, cursor.getX());
        assertEquals(20, cursor.getY());
        assertEquals(0, cursor.getLevel());
    }
}
