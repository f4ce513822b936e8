package unnamed;

/**
 * An entity's body: fixed-point position (the bottom centre, in level pixels), velocity per second
 * and the acceleration that the forces of one step add up to (unit mass).
 */
public final class Mover {
	public Vec2 position;
	public Vec2 velocity = new Vec2();
	public Vec2 acceleration = new Vec2();

	public Mover(int x, int y) {
		position = new Vec2(Fixed.toFixed(x), Fixed.toFixed(y));
	}

	public final void resetForces() {
		acceleration.x = 0;
		acceleration.y = 0;
	}

	public final void applyForce(Vec2 force) {
		acceleration.x += force.x;
		acceleration.y += force.y;
	}

	public final void movePlayer(Entity player, int elapsed) {
		moveObject(player, elapsed);
	}

	/**
	 * Integrates over elapsed seconds (fixed point), keeps the body inside the level's width and
	 * stops it on the floor.
	 */
	public final void moveObject(Entity entity, int elapsed) {
		velocity.x += Fixed.mul(acceleration.x, elapsed);
		velocity.y += Fixed.mul(acceleration.y, elapsed);
		position.x += Fixed.mul(velocity.x, elapsed);
		position.y += Fixed.mul(velocity.y, elapsed);
		int half = Fixed.toFixed(entity.width >> 1);
		int inside = Math.max(half, Math.min(position.x, Fixed.toFixed(Level.WIDTH) - half));
		if (inside != position.x) {
			position.x = inside;
			velocity.x = 0;
		}
		if (position.y >= Fixed.toFixed(Level.FLOOR)) {
			position.y = Fixed.toFixed(Level.FLOOR);
			velocity.x = 0;
			velocity.y = 0;
		}
	}
}
