package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The full-screen game: the loading screen while a level is made, then the level, frame by frame,
 * until the opponents or the player are finished.
 */
public final class GameCanvas extends Canvas implements Runnable {
	/** Milliseconds a frame lasts. */
	public int frameDuration = 50;
	/** The player's health and energy as the screen shows them, set by Entity.updateStatus. */
	public String status = "";
	public Level level;
	public EntityWorld world;
	public Entity player;
	/** Shown instead of the level while it is set. */
	private ProgressBarScreen loading;
	private int cameraX;
	/** -1 or 1 while left or right is held. */
	private int walk;
	private boolean jump;
	private boolean fire;
	private boolean attack;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	public final void start() {
		new Thread(this).start();
	}

	public final void run() {
		while (true) {
			makeLevel();
			long last = System.currentTimeMillis();
			while (!world.allFinished() && (player.flags & 2048) == 0) {
				long now = System.currentTimeMillis();
				frame(Fixed.toFixed((int) (now - last)) / 1000);
				last = now;
				pause();
			}
		}
	}

	/**
	 * Places the player, two opponents, barrels, mines and pickups behind the loading screen.
	 */
	final void makeLevel() {
		level = new Level();
		loading = new ProgressBarScreen(this);
		loading.setMaximum(10);
		world = new EntityWorld(this, level);
		player = place(0, 0);
		place(0, 1).flags |= 32768;
		place(0, 2).flags |= 32768;
		// in this order, the level always has room for each clearance
		int[] kinds = { 21, 21, 12, 12, 6, 7, 8 };
		for (int i = 0; i < kinds.length; i++)
			place(kinds[i], 0);
		loading = null;
	}

	private Entity place(int type, int playerIndex) {
		int x;
		do {
			x = level.randomBetween(10, Level.WIDTH - 10);
		} while (!world.isPositionFree(x, Level.FLOOR, type));
		Entity entity = new Entity(this, level, type, x, Level.FLOOR, 0,
				(byte) level.randomBetween(0, Level.itemNames.length - 1));
		entity.playerIndex = playerIndex;
		world.addEntity(entity);
		loading.advance();
		repaint();
		serviceRepaints();
		pause();
		return entity;
	}

	/**
	 * One frame of elapsed seconds (fixed point): the user's moves, physics, paint, collisions.
	 */
	final void frame(int elapsed) {
		Mover body = player.mover;
		if (walk != 0)
			body.velocity.x = Fixed.toFixed(80 * walk);
		if (jump && body.position.y >= Fixed.toFixed(Level.FLOOR))
			body.velocity.y = -Fixed.toFixed(150);
		if (fire) {
			Entity shot = new Entity(this, level, 1, Fixed.toInt(body.position.x),
					Fixed.toInt(body.position.y) - 12, 0, (byte) 0);
			shot.hitTime = System.currentTimeMillis();
			world.addEntity(shot);
		}
		if (attack)
			player.setState(15);
		jump = fire = attack = false;
		world.updateEntities(elapsed);
		repaint();
		serviceRepaints();
		world.resolveCollisions();
	}

	private void pause() {
		try {
			Thread.sleep(frameDuration);
		} catch (InterruptedException e) {
		}
	}

	protected void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (loading != null) {
			loading.paint(g);
			return;
		}
		if (player == null)
			return;
		cameraX = Math.max(0, Math.min(Fixed.toInt(player.mover.position.x)
				- (getWidth() >> 1), Level.WIDTH - getWidth()));
		g.setColor(0x6080c0);
		g.fillRect(0, 0, getWidth(), Level.FLOOR);
		world.paintEntities(g, cameraX, 0);
		level.effects.paint(g, cameraX, 0);
		g.setColor(0xffffff);
		Level.font.drawString(g, status, 2, 2);
		if (Game.message != null && System.currentTimeMillis() < Game.messageEnd)
			Level.font.drawString(g, Game.message,
					getWidth() - Level.font.stringWidth(Game.message) >> 1, 20);
	}

	/**
	 * Left and right walk, up jumps, fire shoots toward the aim, any other key attacks.
	 */
	protected void keyPressed(int keyCode) {
		switch (getGameAction(keyCode)) {
		case LEFT:
			walk = -1;
			break;
		case RIGHT:
			walk = 1;
			break;
		case UP:
			jump = true;
			break;
		case FIRE:
			fire = true;
			break;
		default:
			attack = true;
		}
	}

	protected void keyReleased(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == LEFT || action == RIGHT)
			walk = 0;
	}

	protected void pointerPressed(int x, int y) {
		Game.targetX = x + cameraX;
		Game.targetY = y;
	}
}
