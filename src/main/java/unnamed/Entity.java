package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Anything in a level. Types: 0 player, 1 projectile, 2 to 4 explosions, 6 and 7 items, 8 energy,
 * 12 mine, 21 barrel. Its state is its mode: 1 set off, 5 a dead player, 15 a player's attack.
 */
public final class Entity {
	private static final Sprite PLAYER_SPRITE = new Sprite("/player.png");
	/** Box colours by group. */
	private static final int[] COLORS = { 0, 0xffffff, 0xffff00, 0x00ff00, 0x806040,
			0xff8000 };
	private GameCanvas canvas;
	private Level level;
	/** Frames (updates) since the last setState. */
	private int timer;
	public int flags;
	public int type;
	public int mode;
	public int group;
	/** A projectile's launch; a player's last moment without flag 512 (hit). */
	public long hitTime;
	public int armed;
	public int health = 100;
	public int energy = 100;
	public int damage;
	public int width;
	public int height;
	public int boxOffsetX;
	public int boxOffsetY;
	public int drawOffsetX;
	public int drawOffsetY;
	public int screenX;
	public int screenY;
	public int playerIndex;
	public byte itemId;
	public Sprite sprite;
	public Mover mover;

	public Entity(GameCanvas canvas, Level level, int type, int x, int y, int armed,
			byte itemId) {
		this.canvas = canvas;
		this.level = level;
		this.type = type;
		this.armed = armed;
		this.itemId = itemId;
		mover = new Mover(x, y);
		width = height = 8;
		switch (type) {
		case 0:
			group = 1;
			sprite = PLAYER_SPRITE;
			width = sprite.width;
			height = sprite.height;
			break;
		case 1:
			group = 2;
			width = height = 4;
			flags = 0x40040; // pulled toward the aim, without gravity
			break;
		case 2:
		case 3:
		case 4:
			group = 5;
			damage = type * 15;
			width = height = type * 8 + 8;
			break;
		case 6:
		case 7:
		case 8:
			group = 3;
			break;
		case 12:
			group = 4;
			width = 12;
			height = 6;
			break;
		case 21:
			group = 4;
			width = 14;
			height = 18;
		}
		boxOffsetX = drawOffsetX = width >> 1;
		boxOffsetY = drawOffsetY = height;
	}

	public final void setState(int state) {
		mode = state;
		timer = 0;
	}

	/**
	 * The timed rules, once a frame. An entity with flag 8 waits for the physics step to end it.
	 */
	public final void update(EntityWorld world) {
		if ((flags & 8) == 8)
			return;
		timer++;
		if (health <= 0)
			flags |= 8;
		switch (type) {
		case 0:
			if (mode == 15 && timer > 6)
				setState(0);
			// a hit marks a player 512, which attacks and projectiles pass by, for a second
			if ((flags & 512) == 0)
				hitTime = System.currentTimeMillis();
			else if (System.currentTimeMillis() - hitTime > 1000)
				flags &= ~512;
			updateStatus();
			break;
		case 1:
			if (mode == 1 || timer > 60)
				explode(world, 2);
			break;
		case 2:
		case 3:
		case 4:
			if (timer > 8)
				flags |= 8;
			break;
		case 12:
			// a marked mine goes off after a short fuse
			if ((flags & 512) == 512 && mode == 0)
				setState(1);
			else if (mode == 1 && timer > 15)
				explode(world, 3);
			break;
		case 21:
			if (mode == 1)
				explode(world, 4);
		}
	}

	private void explode(EntityWorld world, int explosion) {
		world.addEntity(new Entity(canvas, level, explosion,
				Fixed.toInt(mover.position.x), Fixed.toInt(mover.position.y), 1, (byte) 0));
		flags |= 8;
	}

	/**
	 * Draws at screenX/Y; a dead player is drawn as a plain box.
	 */
	public final void paint(Graphics g, int viewWidth, int viewHeight) {
		if (sprite != null && mode != 5) {
			g.drawImage(sprite.image, screenX, screenY, Graphics.TOP | Graphics.LEFT);
			return;
		}
		g.setColor(COLORS[group]);
		g.fillRect(screenX, screenY, width, height);
	}

	public final void spawnEffect(int x, int y, int kind) {
		level.effects.spawn((short) x, (short) y, (byte) kind, false);
	}

	/**
	 * Shows the user's own player's health and energy.
	 */
	public final void updateStatus() {
		if (playerIndex == 0)
			canvas.status = new StringBuffer("Health ").append(health)
					.append("  Energy ").append(energy).toString();
	}
}
