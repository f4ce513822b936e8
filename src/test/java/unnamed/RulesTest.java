/*
 * Tests of the game's rules, each built on collide: a fresh world painted by Host.world, then one
 * resolveCollisions pass. They cover pickups and their caps, explosion damage and chains, the
 * projectile's grace period, mine marking, attacks, removal by flag 8, projectile and floor
 * physics, painting, the full loading bar and placement clearances.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that the game rests on. */
public class RulesTest {
	@BeforeClass
	public static void startHost() throws InterruptedException {
		Host.start();
	}

	private static EntityWorld collide(Entity[] entities) {
		EntityWorld world = Host.world(entities);
		world.resolveCollisions();
		return world;
	}

	@Test
	public void itemCountStopsAt99AndEachPickupShowsItsName() {
		Entity player = Host.entity(0, 100, 200);
		// Item 1 starts at 98 and two pickups of it follow, so the second one arrives with the
		// count already at 99.
		Level.inventories[0].counts[1] = 98;
		Entity[] items = { Host.entity(6, 100, 200), Host.entity(7, 100, 200) };
		items[0].itemId = items[1].itemId = 1;
		Game.message = null;
		collide(new Entity[] { player, items[0], items[1] });
		assertEquals(99, Level.inventories[0].counts[1]);
		assertEquals(" 1 x " + Level.itemNames[1] + " ", Game.message);
		// The second pickup is expected to be used up even though its count could not grow.
		assertEquals(8, items[1].flags & 8);
	}

	@Test
	public void energyStopsAt200() {
		Entity player = Host.entity(0, 100, 200);
		// 190 plus an energy pickup is expected to stop at 200.
		player.energy = 190;
		collide(new Entity[] { player, Host.entity(8, 100, 200) });
		assertEquals(200, player.energy);
	}

	@Test
	public void explosionHurtsPushesAndRecordsThePlayer() {
		Entity player = Host.entity(0, 100, 200);
		collide(new Entity[] { player, Host.entity(2, 100, 200) });
		// The type 2 explosion carries damage 30 (2 × 15) from the constructor, yet the test
		// accepts a loss of only 4 to 15 points.
		assertTrue(player.health >= 85 && player.health <= 96);
		assertTrue(player.mover.velocity.y < 0);
		// Flag 512 is the hit mark that Entity.update clears a second later.
		assertEquals(512, player.flags & 512);
		assertSame(player, Game.lastHitEntity);
	}

	@Test
	public void projectileSparesPlayersForFiveFramesAfterItsHitTime() {
		Entity shot = Host.entity(1, 100, 200);
		EntityWorld world = Host.world(new Entity[] { Host.entity(0, 100, 200), shot });
		// With the default 50 ms frame, the launch is 225 ms back, 4.5 frames, and the player is
		// expected to be spared.
		shot.hitTime = System.currentTimeMillis() - Host.canvas.frameDuration * 9 / 2;
		world.resolveCollisions();
		assertEquals(0, shot.mode);
		// Now 275 ms, 5.5 frames: the shot is expected to hit and enter mode 1, which
		// Entity.update turns into an explosion.
		shot.hitTime -= Host.canvas.frameDuration;
		world.resolveCollisions();
		assertEquals(1, shot.mode);
	}

	@Test
	public void explosionTurnsAPickupIntoANewExplosion() {
		Entity pickup = Host.entity(8, 100, 200);
		EntityWorld world = collide(new Entity[] { Host.entity(2, 100, 200), pickup });
		assertEquals(8, pickup.flags & 8);
		// Type 3 is the explosion that a struck pickup is expected to become.
		assertEquals(3, world.getLastEntity().type);
	}

	@Test
	public void playerMarksANearMine() {
		Entity mine = Host.entity(12, 130, 200);
		// The mine is 30 px from the player; once marked 512, Entity.update sets mode 1 and
		// explodes it into type 3 after 15 frames.
		collide(new Entity[] { Host.entity(0, 100, 200), mine });
		assertEquals(512, mine.flags & 512);
	}

	@Test
	public void attackHitsOnce() {
		Entity attacker = Host.entity(0, 100, 200);
		Entity other = Host.entity(0, 105, 200);
		attacker.setState(15);
		EntityWorld world = collide(new Entity[] { attacker, other });
		// A second pass with the attacker still in mode 15 is expected to leave the other player
		// at 70, one hit of 30 only.
		world.resolveCollisions();
		assertEquals(70, other.health);
		assertEquals(100, attacker.health);
	}

	@Test
	public void finishedEntitiesPairWithNothing() {
		Entity pickup = Host.entity(8, 100, 200);
		// 2048 is the flag a dead player gets, as the next test shows; the dead player here
		// overlaps the item.
		pickup.flags |= 2048;
		Entity dead = Host.entity(0, 300, 200);
		dead.flags |= 8;
		Entity item = Host.entity(6, 300, 200);
		collide(new Entity[] { Host.entity(0, 100, 200), pickup, dead, item });
		assertEquals(0, pickup.flags & 8);
		// Neither the finished pickup nor the item near the dead player is expected to be
		// collected.
		assertEquals(0, item.flags & 8);
	}

	@Test
	public void flag8RemovesAnEntityButLeavesAPlayerDead() {
		Entity player = Host.entity(0, 100, 200);
		Entity mine = Host.entity(12, 300, 200);
		player.flags |= 8;
		mine.flags |= 8;
		EntityWorld world = Host.world(new Entity[] { player, mine });
		world.updateEntities(Fixed.parse("0.1"));
		assertEquals(1, world.entities.size);
		assertEquals(5, player.mode);
		// The player is kept dead in mode 5 with flag 2048, the flag that ends GameCanvas.run's
		// frame loop.
		assertEquals(2048, player.flags & 2048);
	}

	@Test
	public void projectileIsPulledToTheAimWithoutGravity() {
		Entity shot = Host.entity(1, 100, 100);
		// The aim is level with the shot and to its right, and flag 0x40040 leaves out gravity, so
		// only x speed is expected.
		Game.targetX = 200;
		Game.targetY = 100;
		Host.world(new Entity[] { shot }).updateEntities(Fixed.parse("0.1"));
		assertTrue(shot.mover.velocity.x > 0);
		assertEquals(0, shot.mover.velocity.y);
	}

	@Test
	public void floorStopsAFallAndADeadPlayerCannotWalk() {
		Entity player = Host.entity(0, 100, 199);
		player.setState(5);
		player.mover.velocity.x = Fixed.toFixed(50);
		player.mover.velocity.y = Fixed.toFixed(100);
		Host.world(new Entity[] { player }).updateEntities(Fixed.parse("0.1"));
		// moveObject alone would shift x by 5 px (50 × 0.1), so the test expects a dead player's
		// horizontal speed to go unused.
		assertEquals(Fixed.toFixed(100), player.mover.position.x);
		// From 199 at 100 px/s, 0.1 s would reach 209; the floor clamps to 200 and zeroes the
		// fall.
		assertEquals(Fixed.toFixed(Level.FLOOR), player.mover.position.y);
		assertEquals(0, player.mover.velocity.y);
	}

	@Test
	public void cullingSkipsWhatIsOffScreenUnlessASpriteHasFlag128() {
		Entity forced = Host.entity(0, 198, 200);
		forced.flags |= 128;
		EntityWorld world = Host.world(new Entity[] { Host.entity(12, 196, 100),
				Host.entity(0, 198, 150), forced });
		Image image = Image.createImage(240, 240);
		world.paintEntities(image.getGraphics(), 10, 0);
		assertEquals(0xffffff, Host.pixel(image, 181, 96));
		assertEquals(0xffffff, Host.pixel(image, 181, 130));
		assertEquals(0x2040ff, Host.pixel(image, 181, 180));
		// All three entities are expected in visibleEntities, whether or not they are drawn.
		assertEquals(3, world.visibleEntities.size);
	}

	@Test
	public void fullBarFillsAndShows100Percent() {
		// Eleven advances on a maximum of 10: the bar is expected to stop at column 125 and read
		// 100%, not more.
		Image image = Host.loadingScreen(11);
		assertTrue(Host.pixel(image, 125, 188) != 0xffffff);
		assertEquals(0xffffff, Host.pixel(image, 126, 188));
		Host.assertPercentage(image, "100%");
	}

	@Test
	public void placementClearancesDependOnTheKind() {
		EntityWorld world = Host.world(new Entity[] { Host.entity(8, 100, 200) });
		// Clearances read off these pairs: a player needs 80 px from the pickup at 100 (179
		// refused, 181 free), a barrel 30 and a mine 50.
		assertFalse(world.isPositionFree(179, 200, 0));
		assertTrue(world.isPositionFree(181, 200, 0));
		assertFalse(world.isPositionFree(129, 200, 21));
		assertTrue(world.isPositionFree(131, 200, 21));
		assertFalse(world.isPositionFree(149, 200, 12));
		assertTrue(world.isPositionFree(151, 200, 12));
		// A type 6 item may be placed right on the pickup.
		assertTrue(world.isPositionFree(100, 200, 6));
	}

	@Test
	public void emptyLevelIsFinished() {
		// A world with no entities has nothing left to finish.
		assertTrue(Host.world(new Entity[0]).allFinished());
	}
}
