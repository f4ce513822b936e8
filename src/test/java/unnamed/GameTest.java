/*
 * Tests that run against the game Host started, and against small worlds built from test-made
 * entities. They check the loading screen's pixels, the world's entity list, physics, painting,
 * the level's end and placement. The last test drives the live canvas through keys and a won
 * level.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** One test for each thing the game does. */
public class GameTest {
	/**
	 * Host.start returns at once once a canvas exists, so both test classes share one running
	 * MIDlet.
	 */
	@BeforeClass
	public static void startHost() throws InterruptedException {
		Host.start();
	}

	@Test
	public void loadingScreenPaintsSkyBarAndPercentage() {
		// Five advances of a 10-step screen: the bar is expected to end between columns 66 and 67
		// and the text to read 50%.
		Image image = Host.loadingScreen(5);
		assertEquals(0x140a64, Host.pixel(image, 0, 0));
		assertEquals(0x655ac3, Host.pixel(image, 0, 115));
		assertEquals(0xff6400, Host.pixel(image, 10, 188));
		assertTrue(Host.pixel(image, 66, 188) != 0);
		assertEquals(0, Host.pixel(image, 67, 188));
		Host.assertPercentage(image, "50%");
	}

	@Test
	public void registryHandsBackTheLastEntity() {
		// An empty world, painted once by Host.world.
		EntityWorld world = Host.world(new Entity[0]);
		Entity mine = Host.entity(12, 100, 200);
		world.addEntity(mine);
		assertSame(mine, world.getLastEntity());
	}

	@Test
	public void physicsStepLetsABodyFall() {
		Entity player = Host.entity(0, 100, 100);
		Entity other = Host.entity(0, 300, 100);
		// Both bodies start 100 px above the floor, so a quarter second of falling keeps them off
		// it.
		Host.world(new Entity[] { player, other }).updateEntities(Fixed.parse("0.25"));
		assertTrue(player.mover.velocity.y > 0);
		assertTrue(player.mover.position.y > Fixed.toFixed(100));
		// a long frame is split into steps for each entity alike
		assertEquals(player.mover.position.y, other.mover.position.y);
	}

	@Test
	public void paintingPlacesEntitiesOnScreenAndListsThemAll() {
		Entity player = Host.entity(0, 100, 200);
		EntityWorld world = Host.world(new Entity[] { player, Host.entity(8, 600, 200) });
		Image image = Image.createImage(176, 220);
		// The camera offset is 50, 20, so the player's screenX is expected at 42.
		world.paintEntities(image.getGraphics(), 50, 20);
		assertEquals(42, player.screenX);
		assertEquals(0x2040ff, Host.pixel(image, 42, 156));
		assertEquals(0xffffff, Host.pixel(image, 41, 156));
		// Both entities are expected in visibleEntities, including the pickup at x 600, far past
		// the 176-wide image.
		assertEquals(2, world.visibleEntities.size);
	}

	@Test
	public void levelEndsWhenTheOpponentsAreFinished() {
		Entity opponent = Host.entity(0, 100, 200);
		// Flag 32768 is what makeLevel sets on its two opponents.
		opponent.flags |= 32768;
		EntityWorld world = Host.world(new Entity[] { Host.entity(12, 300, 200), opponent });
		assertFalse(world.allFinished());
		opponent.health = 0;
		world.paintEntities(Image.createImage(1, 1).getGraphics(), 0, 0);
		// With health 0, Entity.update sets flag 8 on the opponent, which is then expected to
		// count as finished.
		world.updateEntities(0);
		assertTrue(world.allFinished());
	}

	@Test
	public void placementKeepsClearOfEntities() {
		EntityWorld world = Host.world(new Entity[] { Host.entity(0, 100, 200) });
		// A player 50 px from a player is refused while a barrel fits, so the clearance depends on
		// the kind placed.
		assertFalse(world.isPositionFree(150, 200, 0));
		assertTrue(world.isPositionFree(150, 200, 21));
	}

	@Test
	public void projectileSetsOffABarrelThroughItsExplosion() {
		Entity barrel = Host.entity(21, 100, 200);
		EntityWorld world = Host.world(new Entity[] { Host.entity(1, 100, 200), barrel });
		// Each round is repainted so an explosion added during the pass takes part in the next
		// one.
		for (int i = 0; i < 2; i++) {
			world.resolveCollisions();
			world.paintEntities(Image.createImage(1, 1).getGraphics(), 0, 0);
		}
		assertEquals(8, barrel.flags & 8);
		// Type 4 is the explosion that Entity.update spawns for a barrel in mode 1.
		assertEquals(4, world.getLastEntity().type);
	}

	@Test
	public void startedGamePlaysFramesAndMakesANewLevelWhenWon() throws InterruptedException {
		GameCanvas canvas = Host.canvas;
		EntityWorld first = canvas.world;
		// makeLevel places ten entities, the player, two opponents and seven kinds, each advancing
		// the bar once.
		assertEquals(10, ProgressBarScreen.progress);
		assertFalse(first.allFinished());
		int floor = canvas.player.mover.position.y;
		// UP sets jump; the next frame gives the grounded player an upward velocity of 150 px/s.
		canvas.keyPressed(canvas.getKeyCode(Canvas.UP));
		Thread.sleep(300);
		assertTrue(canvas.player.mover.position.y < floor);
		for (int i = 0; i < first.entities.size; i++)
			if ((((Entity) first.entities.elementAt(i)).flags & 32768) != 0)
				((Entity) first.entities.elementAt(i)).health = 0;
		// Waits up to 100 × 50 ms for run to finish the level and build a new world that has been
		// painted.
		for (int i = 0; i < 100 && (canvas.world == first
				|| canvas.world.visibleEntities.size == 0); i++)
			Thread.sleep(50);
		assertTrue(canvas.world != first);
	}
}
