/*
 * Keeps the game's entities in one list and drives them each frame through movement, drawing and
 * pairwise collision. updateEntities splits the frame time into sub-steps, applies the shared
 * static forces and moves each entity according to its type. paintEntities works out screen
 * positions, draws the entities inside the screen box and rebuilds visibleEntities and
 * visibleCount. resolveCollisions reads that list, so it depends on a paint pass having run first
 * in the same frame. It tests each pair against a group table and sends overlapping pairs to
 * handlers that change health, flags, inventory, state and velocity.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class EntityWorld {
	private GameCanvas owner;
	private Level resources;
	public EntityList entities;
	public EntityList visibleEntities;
	private int visibleCount;
	/** Force (fixed-point) applied every step to movers without flag 0x40. */
	public static Vec2 gravity;
	/** Force (fixed-point) applied every step to movers without flag 0x20. */
	public static Vec2 anchor = new Vec2(Fixed.toFixed(0), Fixed.toFixed(0));
	/** Force (fixed-point) applied every step to movers with flag 0x200000. */
	public static Vec2 spawnPoint;
	/** Range (fixed-point) within which a player marks a type 12 entity. */
	public static final int NEAR_RANGE = Fixed.toFixed(40);

	public EntityWorld(GameCanvas owner, Level resources) {
		this.owner = owner;
		this.resources = resources;
		// These statics are reassigned in the constructor, so every new world resets gravity and
		// spawnPoint for all code that reads them.
		gravity = new Vec2(Fixed.toFixed(0), Fixed.parse("198.1"));
		spawnPoint = new Vec2(Fixed.toFixed(0), Fixed.toFixed(0));
		entities = new EntityList(40, 10);
		visibleEntities = new EntityList(40, 10);
	}

	public final void addEntity(Entity entity) {
		entities.add(entity);
	}

	public final Entity getLastEntity() {
		return (Entity) entities.elementAt(entities.size - 1);
	}

	public final void updateEntities(int frameTime) {
		for (int i = 0; i < entities.size; i++) {
			int k = 0;
			int steps = 0;
			Entity entity = (Entity) entities.elementAt(i);
			if (entity == null)
				continue;
			// Flag 8 marks an entity for removal. Every other entity is instead removed from the
			// list, and i is stepped back so the element that slides into slot i is not skipped. A
			// type 0 entity stays in the list and moves to state 5.
			if ((entity.flags & 0x8) == 8) {
				entity.flags |= 2048;
				if (entity.type != 0) {
					entities.removeAt(i--);
					System.gc();
				} else
					entity.setState(5);
			} else {
				// split the elapsed time into steps of at most 0.1
				int elapsed = frameTime;
				// The sub-step count is the whole number of 0.1 steps plus one. For a frameTime of
				// 0.25 this gives toInt(2.5) + 1 = 3 steps of about 0.083 each.
				steps = Fixed.toInt(Fixed.div(elapsed, Fixed.parse("0.1"))) + 1;
				// This check keeps the division below from dividing by zero.
				if (steps != 0)
					elapsed = Fixed.div(elapsed, Fixed.toFixed(steps));
				for (k = 0; k < steps; k++) {
					// Forces are cleared on every sub-step, so each force below acts exactly once
					// per step.
					entity.mover.resetForces();
					if ((entity.flags & 0x40) != 64)
						entity.mover.applyForce(gravity);
					if ((entity.flags & 0x20) != 32)
						entity.mover.applyForce(anchor);
					if ((entity.flags & 0x200000) == 2097152)
						entity.mover.applyForce(spawnPoint);
					// force derived from the game's target point
					if ((entity.flags & 0x40000) == 262144) {
						Vec2 pull = new Vec2();
						// The pull on each axis is Fixed.delta of the target point and the
						// position, shifted left by 2, which multiplies it by four.
						pull.x = Fixed.delta(
								Fixed.toFixed(Game.targetX),
								entity.mover.position.x) << 2;
						pull.y = Fixed.delta(Fixed.toFixed(Game.targetY),
								entity.mover.position.y) << 2;
						entity.mover.applyForce(pull);
					}
					switch (entity.type) {
					case 0:
						switch (entity.mode) {
						// In modes 4 and 5 the player loses its horizontal velocity and
						// acceleration before it moves.
						case 4:
						case 5:
							entity.mover.velocity.x = 0;
							entity.mover.acceleration.x = 0;
						}
						entity.mover.movePlayer(entity, elapsed);
						// Bit 20 is cleared after each player step. resolveCollisions clears it
						// again for players.
						entity.flags &= ~(1 << 20);
						break;
					case 1:
					case 6:
					case 7:
					case 8:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 17:
					case 18:
					case 19:
					case 20:
					case 21:
					case 22:
					case 23:
						// Types that are not listed here get their forces set but are never moved.
						entity.mover.moveObject(entity, elapsed);
					}
				}
			}
		}
	}

	public final void paintEntities(Graphics graphics, int xOff, int yOff) {
		try {
			visibleEntities.clear();
			visibleCount = 0;
			for (int i = 0; i < this.entities.size; i++) {
				Entity entity = (Entity) entities.elementAt(i);

				if (entity == null)
					continue;
				// Screen coordinates are the integer world position minus the entity's draw offset
				// and the camera offset.
				entity.screenX = Fixed.toInt(entity.mover.position.x)
						- entity.drawOffsetX - xOff;
				entity.screenY = Fixed.toInt(entity.mover.position.y)
						- entity.drawOffsetY - yOff;

				entity.update(this);
				boolean visible;
				if (entity.sprite != null) {
					// An entity counts as on screen when its box falls partly inside 176 by 204.
					// Flag 128 forces a sprite to be drawn even off screen, but only for entities
					// that have a sprite.
					visible = (entity.screenX >= -entity.sprite.width
							&& entity.screenX <= 176
							&& entity.screenY >= -entity.sprite.height
							&& entity.screenY <= 204)
							|| (entity.flags & 128) == 128;
				} else {
					visible = entity.screenX >= -entity.width
							&& entity.screenX <= 176
							&& entity.screenY >= -entity.height
							&& entity.screenY <= 204;
				}
				if (visible)
					entity.paint(graphics, 128, 116);
				// Every non-null entity is added here, whether or not it was drawn, so
				// visibleCount counts all entities that were processed. An exception ends the pass
				// and leaves the list partly filled.
				visibleEntities.add(entity);
				visibleCount++;
			}
		} catch (Exception e) {
			// ignore
		}
	}

	public final boolean allFinished() {
		// The result is true unless some entity with flag 32768 lacks flag 2048. An empty list
		// gives true.
		boolean finished = true;
		for (int i = 0; i < entities.size; i++) {
			Entity entity = (Entity) entities.elementAt(i);
			if ((entity.flags & 32768) == 32768) {
				if ((entity.flags & 2048) != 2048) {
					finished = false;
				}
			}
			if (!finished) {
				break;
			}
		}
		return finished;
	}

	public final boolean isPositionFree(int x, int y, int kind) {
		Vec2 point = new Vec2(Fixed.toFixed(x), Fixed.toFixed(y));

		// minimum distance to every entity, depending on the kind placed
		int clearance = 0;
		for (int i = 0; i < entities.size; i++) {
			Entity entity = (Entity) entities.elementAt(i);
			// Kinds other than 0, 21 and 12 keep a clearance of 0, so no entity can block them.
			// Kind 12 needs 10 + 40 = 50 units of space.
			switch (kind) {
			case 0:
				clearance = Fixed.toFixed(80);
				break;
			case 21:
				clearance = Fixed.toFixed(30);
				break;
			case 12:
				clearance = Fixed.toFixed(10) + NEAR_RANGE;
				break;
			}
			int distance = Vec2.distance(point, entity.mover.position);
			if (distance < clearance)
				return false;
		}
		return true;
	}

	public final void resolveCollisions() {
		// Fewer than two entries means there are no pairs to test.
		if (visibleCount < 2) {
			return;
		}
		for (int i = 0; i < visibleEntities.size - 1; i++) {
			Entity entityA = (Entity) visibleEntities.elementAt(i);
			if(entityA.type==0){
				entityA.flags &= ~(1 << 20);
			}
			// j starts at i + 1, so each unordered pair is tested once, with the earlier entry as
			// entityA.
			for (int j = i + 1; j < visibleCount; j++) {
				Entity entityB = (Entity) visibleEntities.elementAt(j);
				/** Player close to a type 12 entity. */
				if (entityA.type == 0 && entityB.type == 12) {
					int x = entityA.mover.position.x - entityB.mover.position.x;
					int y = entityA.mover.position.y - entityB.mover.position.y;
					// A cheap box test runs before the distance. A player and a type 12 entity
					// that are more than 40 units apart on either axis skip the rest of this pair,
					// including the collision test.
					if (x < -NEAR_RANGE || x > NEAR_RANGE || y < -NEAR_RANGE
							|| y > NEAR_RANGE) {
						continue;
					}
					int range = Vec2.distance(entityA.mover.position,
							entityB.mover.position);
					if (range < NEAR_RANGE) {
						entityB.flags |= 512;
					}
				}

				// which collision groups interact
				boolean collide = false;
				// Group 0 never collides. Groups 6 and 2 with 5 are not listed as entityB, so
				// those pairs collide only in the order shown.
				switch (entityA.group) {
				case 1:
					switch (entityB.group) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						collide = true;
						break;
					}
					break;
				case 2:
					switch (entityB.group) {
					case 1:
					case 3:
					case 4:
						collide = true;
						break;
					}
					break;
				case 3:
					switch (entityB.group) {
					case 1:
					case 2:
					case 4:
					case 5:
						collide = true;
						break;
					}
					break;
				case 4:
					switch (entityB.group) {
					case 1:
					case 2:
					case 3:
					case 4:
					case 5:
						collide = true;
						break;
					}
					break;
				case 5:
					switch (entityB.group) {
					case 1:
					case 3:
					case 4:
						collide = true;
						break;
					}
					break;
				case 6:
					switch (entityB.group) {
					case 1:
					case 3:
					case 4:
						collide = true;
					}
				}
				if (((entityA.flags & 8) == 8)
						|| ((entityB.flags & 8) == 8)) {
					collide = false;
				}
				if (((entityA.flags & 0x800) == 2048)
						|| ((entityB.flags & 0x800) == 2048)) {
					collide = false;
				}
				if ((((entityA.group == 2) && (entityB.group == 1) && (collide)))
						|| (((entityA.group == 1) && (entityB.group == 2) && (collide)))) {
					// A group 1 / group 2 pair is skipped while the group 2 entity's hitTime is
					// less than five frame durations old. With a frameDuration of 50 that is 250
					// ms.
					if ((entityA.group == 2 ? System.currentTimeMillis()
							- entityA.hitTime : System.currentTimeMillis()
							- entityB.hitTime) < owner.frameDuration * 5L) {
						collide = false;
					}
				}
				if (collide) {
					resolvePair(entityA, entityB);
				}
			}
		}
	}

	private void resolvePair(Entity entityA, Entity entityB) {
		int aX1 = Fixed.toInt(entityA.mover.position.x) - entityA.boxOffsetX;
		int aY1 = Fixed.toInt(entityA.mover.position.y) - entityA.boxOffsetY;
		int aX2 = Fixed.toInt(entityB.mover.position.x) - entityB.boxOffsetX;
		int aY2 = Fixed.toInt(entityB.mover.position.y) - entityB.boxOffsetY;
		// The boxes start at the position minus the box offset. A pair is dropped only when it is
		// strictly separated on an axis, so boxes whose edges touch still count as hitting.
		if (aX1 + entityA.width < aX2)
			return;
		if (aX2 + entityB.width < aX1)
			return;
		if (aY1 + entityA.height < aY2)
			return;
		if (aY2 + entityB.height >= aY1)
			switch (entityA.group) {
			case 0:
				return;
			case 1:
				switch (entityB.group) {
				case 0:
					return;
				case 1:
					meleeHit(entityA, entityB);
					return;
				case 2:
					notifyPair(entityA, entityB);
					return;
				case 3:
					collectItem(entityA, entityB);
					return;
				case 4:
					flagHit(entityB);
					return;
				case 5:
					if (entityB.armed == 1)
						applyDamage(entityA, entityB);
					return;
				default:
					return;
				}
			case 2:
				switch (entityB.group) {
				case 0:
				case 2:
					return;
				case 1:
					notifyPair(entityB, entityA);
					return;
				case 3:
					destroyBoth(entityA, entityB);
					return;
				case 4:
					triggerAction(entityA);
					return;
				default:
					return;
				}
			case 3:
				switch (entityB.group) {
				case 0:
				case 3:
				case 4:
					return;
				case 1:
					collectItem(entityB, entityA);
					return;
				case 2:
					destroyBoth(entityB, entityA);
					return;
				case 5:
					if (entityB.armed == 1)
						spawnDebris(entityA);
					return;
				default:
					return;
				}
			case 4:
				switch (entityB.group) {
				case 0:
				case 3:
				case 4:
					return;
				case 1:
					flagHit(entityA);
					return;
				case 2:
					triggerAction(entityB);
					return;
				case 5:
					if (entityB.armed == 1)
						hitTrigger(entityA, entityB);
					return;
				default:
					return;
				}
			case 5:
				// If a group 5 entity is not armed, control falls through to default and nothing
				// happens.
				if (entityA.armed == 1)
					switch (entityB.group) {
					case 0:
						return;
					case 1:
						applyDamage(entityB, entityA);
						return;
					case 2:
						return;
					case 3:
						spawnDebris(entityB);
						return;
					case 4:
						hitTrigger(entityB, entityA);
					case 5:
						return;
					}
			default:
				return;
			}
	}

	private static void triggerAction(Entity projectile) {
		switch (projectile.type) {
		case 1:
		case 13:
		case 20:
		case 23:
			projectile.setState(1);
			return;
		default:
			return;
		}
	}

	/**
	 * Does nothing while the player has flag 512. Types 1, 13, 20 and 23 go to state 1, and type
	 * 18 goes to state 2.
	 */
	private static void notifyPair(Entity player, Entity projectile) {
		if ((player.flags & 512) == 512)
			return;
		switch (projectile.type) {
		case 1:
		case 13:
		case 20:
		case 23:
			projectile.setState(1);
			return;
		case 18:
			projectile.setState(2);
			return;
		default:
			return;
		}

	}

	private static void destroyBoth(Entity projectile, Entity item) {
		// Both entities get flag 8, so updateEntities removes them on the next pass unless one is
		// a player.
		projectile.flags |= 8;
		item.flags |= 8;
		projectile.spawnEffect(Fixed.toInt(projectile.mover.position.x),
				Fixed.toInt(projectile.mover.position.y), (byte) 2);
	}

	private void meleeHit(Entity entityA, Entity entityB) {
		// A hit only counts when one of the pair is in mode 15. The other entity loses 30 health
		// once while its flag 512 is set. The push is 100 when entityA attacks and 50 when entityB
		// attacks.
		if (entityA.mode == 15) {
			// already hit
			if ((entityB.flags & 512) == 512)
				return;
			entityB.flags |= 512;
			entityB.health -= 30;
			applyPush(entityB, entityA, Fixed.parse("100"));
			return;
		} else if (entityB.mode == 15) {
			// already hit
			if ((entityA.flags & 512) == 512)
				return;
			entityA.flags |= 512;
			entityA.health -= 30;
			applyPush(entityA, entityB, Fixed.parse("50"));
			return;
		}
	}

	private void collectItem(Entity collector, Entity item) {
		// The item is always marked for removal, even when the collector is not a player and gains
		// nothing.
		item.flags |= 8;
		if (collector.type == 0) {
			switch (item.type) {
			case 6:
			case 7:
				// The count only goes up from the range 0 to 98, so it stops at 99. The pickup
				// message is still shown when the count is full.
				if (Level.inventories[collector.playerIndex].counts[item.itemId] >= 0
						&& Level.inventories[collector.playerIndex].counts[item.itemId] < 99) {
					Level.inventories[collector.playerIndex].counts[item.itemId] += 1;
				}
				Game.showMessage(
						new StringBuffer().append(" 1 x ")
								.append(Level.itemNames[item.itemId]).append(" ")
								.toString(), (byte) 3);
				return;
			case 8:
				// Energy is capped at 200. For example, 190 + 25 = 215 becomes 200.
				collector.energy += 25;
				if (collector.energy > 200) {
					collector.energy = 200;
				}
				collector.updateStatus();
			default:
			}
		}
	}

	private static void flagHit(Entity target) {
		if ((target.flags & 512) == 512)
			return;
		switch (target.type) {
		case 12:
			target.flags |= 512;
			return;
		}
	}

	/**
	 * Skipped when the explosion already has flag 512. The target is marked 512 and recorded as
	 * Game.lastHitEntity.
	 */
	private void applyDamage(Entity target, Entity explosion) {
		if ((explosion.flags & 512) == 512)
			return;
		int distance = Vec2.distance(target.mover.position, explosion.mover.position);
		int impactDistanceFactor = Fixed.mul(distance, Fixed.parse("0.7"));
		// damage falls off with distance relative to half the width
		int falloff = Fixed.toFixed(1)
				- Fixed.div(impactDistanceFactor, Fixed.toFixed(explosion.width >> 1));
		int healthChange = Fixed.toInt(Fixed.mul(Fixed.toFixed(explosion.damage), falloff));
		if (healthChange >= 0)
			healthChange = -resources.randomBetween(4, 15);
		target.health += healthChange;
		target.flags |= 512;
		// Explosion types 2, 3 and 4 push the target with strength 10, 22 and 40. Other types do
		// not push.
		switch (explosion.type) {
		case 2:
			applyPush(target, explosion, Fixed.parse("10"));
			break;
		case 3:
			applyPush(target, explosion, Fixed.parse("22"));
			break;
		case 4:
			applyPush(target, explosion, Fixed.parse("40"));
			break;
		default:
			break;
		}
		Game.lastHitEntity = target;
	}

	private void spawnDebris(Entity item) {
		// The item is removed on the next update. An effect and a new Entity are created at the
		// item's position, and the new Entity is appended to the list so it is stepped from the
		// next pass onward.
		item.flags |= 8;
		resources.effects.spawn((short) Fixed.toInt(item.mover.position.x),
				(short) Fixed.toInt(item.mover.position.y), (byte) 2, true);
		addEntity(new Entity(owner, resources, 3, Fixed.toInt(item.mover.position.x),
				Fixed.toInt(item.mover.position.y), 1, (byte) 0));
	}

	private void hitTrigger(Entity target, Entity explosion) {
		// Type 12 targets are pushed with the same strengths as in applyDamage. Type 21 targets go
		// to state 1.
		switch (target.type) {
		case 12:
			switch (explosion.type) {
			case 2:
				applyPush(target, explosion, Fixed.parse("10"));
				return;
			case 3:
				applyPush(target, explosion, Fixed.parse("22"));
				return;
			case 4:
				applyPush(target, explosion, Fixed.parse("40"));
				return;
			default:
				return;
			}
		case 21:
			target.setState(1);
			return;
		default:
		}
	}

	/** Pushes target away from source, scaled by source's width over their distance. */
	private static void applyPush(Entity target, Entity source, int force) {
		int gx = 0;
		int gy = 0;
		int distance = 0;
		int centreDistance = Vec2.distance(target.mover.position, source.mover.position);
		// The distance is clamped to at least 10 units so the scale stays bounded. Centres 2 units
		// apart are treated as 10 apart.
		distance = centreDistance >= Fixed.parse("10") ? centreDistance : Fixed
				.parse("10");
		int scale = Fixed.div(Fixed.toFixed(source.width), distance);
		gx = Fixed.mul(scale,
				Fixed.div(target.mover.position.x - source.mover.position.x, distance));
		target.mover.velocity.x += Fixed.mul(force, gx);
		// The target is treated as 10 units lower in y, which tilts the push toward smaller y. For width
		// 20, distance 10, dx 10 and force 10, velocity.x grows by 20.
		gy = Fixed.mul(scale, Fixed.div(target.mover.position.y - Fixed.toFixed(10)
				- source.mover.position.y, distance));
		target.mover.velocity.y += Fixed.mul(force, gy);
	}
}
