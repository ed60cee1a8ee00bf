/*
 * The game screen. It shows the language menu when LangList names several languages, asks for the
 * player's name unless bypassEnterName, plays the course hole by hole and ends on a scorecard.
 * The view origin is cameraX/cameraY, also read as scrollX/scrollY: world = screen + origin.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import main.PuttPuttGolfMIDlet;

public class Camera extends GameDisplay implements CommandListener {
	public static boolean bypassEnterName;
	public static int cameraX, cameraY;
	public static int scrollX, scrollY;
	public static int previousCameraX, previousCameraY;

	// States; 3 (ended) is GameDisplay's.
	static final int LANGUAGE = 0, NAME = 1, PLAYING = 2, SCORECARD = 4;

	// String ids in each language's bank.
	static final int HOLE = 0, STROKES = 1, POWER = 2, ENTER_NAME = 3, OK = 4, TOTAL = 5,
		SCORE = 6, PLAYER = 7, PLAY_AGAIN = 8, TEXT_COUNT = 9;

	/** The placed objects' frames and their clips for types 0 and 1. */
	static final int OBJECT_FRAMES = 20481;
	static final int[] OBJECT_CLIPS = { 20482, 20483 };

	static final int POWER_STEP = FixedMath.ONE;
	static final int FRICTION = FixedMath.ONE / 8;
	static final int AIM_LENGTH = 120;

	/**
	 * Per hole: width, height, tee x and y, then the water's left, top, right and bottom (all 0
	 * for none). The border runs around the hole.
	 */
	static final int[][] HOLES = {
		{ 170, 170, 85, 150, 0, 0, 0, 0 },
		{ 170, 360, 85, 340, 10, 180, 70, 210 },
		{ 360, 170, 20, 85, 0, 0, 0, 0 },
		{ 300, 300, 30, 270, 100, 60, 180, 100 },
	};

	/** Per hole: type, x and y of each piece, as Spell.configure takes them. */
	static final int[][] PIECES = {
		{ 23, 110, 50, 6, 100, 140, 9, 170, 140, 13, 90, 90, 21, 180, 95, 29, 60, 50 },
		{ 24, 110, 50, 7, 180, 340, 8, 111, 301, 10, 170, 200, 11, 100, 160, 12, 160, 120,
			27, 20, 300, 30, 190, 270 },
		{ 25, 360, 110, 14, 130, 100, 15, 171, 171, 16, 221, 101, 17, 271, 171, 18, 311, 101,
			28, 290, 120, 31, 200, 135 },
		{ 26, 285, 65, 19, 201, 201, 32, 130, 250, 33, 270, 250 },
	};

	/** Per hole: type, x and y of each placed object. */
	static final int[][] OBJECTS = {
		{ 0, 85, 80, 1, 150, 150 },
		{ 0, 85, 250, 1, 30, 60 },
		{ 0, 100, 85, 1, 300, 30 },
		{ 0, 150, 250, 1, 40, 40 },
	};

	private final MIDlet midlet;

	LanguageList menu;
	String[] labels;
	int selection;
	String[] texts;
	String name;
	TextBox nameBox;

	int hole;
	int[] strokes;
	Spell[] spells;
	Bullet bullet;
	GameTimer timer;
	boolean aiming;
	int powerLevel = 5;
	/** The ball's position in fixed point, and where it was struck from. */
	int ballX, ballY, strikeX, strikeY;
	int ticks;

	public Camera(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
	}

	/**
	 * Moves walls[start..end) so the centre of their bounding box lands on (offX + x, offY + y).
	 */
	public static void centerWalls(Wall[] walls, int start, int end, int offX, int offY, int x, int y) {
		int[] box = boundingBox(walls, start, end);
		int dx = offX + x - ((box[0] + box[2]) >> 1);
		int dy = offY + y - ((box[1] + box[3]) >> 1);

		for (int i = start; i < end; i++) {
			walls[i].translate(dx, dy);
		}
	}

	/**
	 * Returns the least x and y and the greatest x and y of walls[start..end).
	 */
	private static int[] boundingBox(Wall[] walls, int start, int end) {
		int[] box = { Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MIN_VALUE, Integer.MIN_VALUE };

		for (int i = start; i < end; i++) {
			box[0] = Math.min(box[0], Math.min(walls[i].start.x, walls[i].end.x));
			box[1] = Math.min(box[1], Math.min(walls[i].start.y, walls[i].end.y));
			box[2] = Math.max(box[2], Math.max(walls[i].start.x, walls[i].end.x));
			box[3] = Math.max(box[3], Math.max(walls[i].start.y, walls[i].end.y));
		}

		return box;
	}

	static String text(int filter) {
		try {
			return new String(ResourceLoader.getBytes(filter), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}

	protected synchronized void tick() {
		ticks++;

		if (state == LANGUAGE) {
			if (PuttPuttGolfMIDlet.language != null) {
				pickLanguage();
			} else if (menu == null) {
				menu = new LanguageList();
				PuttPuttGolfMIDlet.populateLanguageMenu(menu);
				labels = new String[menu.size()];

				for (int i = 0; i < labels.length; i++) {
					labels[i] = text(PuttPuttGolfMIDlet.getMenuOffset(menu, i) + menu.getStringId(i));
				}

				Stage.dirty = true;
			}
		} else if (state == PLAYING) {
			if (aiming) {
				preview();
			} else {
				roll();
			}

			if (state == PLAYING) {
				GameObject.updateAll(1, bullet, timer);

				for (int i = 0; i < spells.length; i++) {
					if (spells[i].active) {
						spells[i].sprite.update(1);
					}
				}
			}

			Stage.dirty = true;
		}
	}

	void pickLanguage() {
		int offset = PuttPuttGolfMIDlet.getLanguageOffset(PuttPuttGolfMIDlet.language);

		texts = new String[TEXT_COUNT];

		for (int i = 0; i < TEXT_COUNT; i++) {
			texts[i] = text(offset + i);
		}

		if (bypassEnterName) {
			name = texts[PLAYER];
			startCourse();
		} else {
			state = NAME;
			nameBox = new TextBox(texts[ENTER_NAME], "", 12, TextField.ANY);
			nameBox.addCommand(new Command(texts[OK], Command.OK, 1));
			nameBox.setCommandListener(this);
			Display.getDisplay(midlet).setCurrent(nameBox);
		}
	}

	/**
	 * Takes the name from the name box; an empty name is not taken.
	 */
	public synchronized void commandAction(Command command, Displayable displayable) {
		String entered = nameBox.getString().trim();

		if (entered.length() > 0) {
			name = entered;
			startCourse();
			Display.getDisplay(midlet).setCurrent(this);
		}
	}

	void startCourse() {
		strokes = new int[HOLES.length];
		startHole(0);
	}

	void startHole(int index) {
		int[] hole = HOLES[index];
		int[] pieces = PIECES[index];
		int[] placed = OBJECTS[index];
		boolean water = hole[6] > hole[4];
		int count = pieces.length / 3;

		this.hole = index;
		bullet = new Bullet();
		placeBall(hole[2], hole[3]);

		spells = new Spell[count + (water ? 2 : 1)];
		Spell.setInstances(spells);

		for (int i = 0; i < count; i++) {
			spells[i] = new Spell((byte)0);
			spells[i].configure(pieces[i * 3], pieces[i * 3 + 1], pieces[i * 3 + 2]);

			if (spells[i].sprite == null) {
				setTouchBox(spells[i], spells[i].shapes);
			}
		}

		addArea(count, 22, 0, 0, hole[0], hole[1]);

		if (water) {
			addArea(count + 1, 34, hole[4], hole[5], hole[6], hole[7]);
		}

		GameObject[] objects = new GameObject[placed.length / 3];

		for (int i = 0; i < objects.length; i++) {
			objects[i] = new GameObject(placed[i * 3 + 1], placed[i * 3 + 2], (byte)placed[i * 3]);
		}

		GameObject.setObjects(objects);

		for (int i = 0; i < objects.length; i++) {
			objects[i].init(OBJECT_FRAMES, OBJECT_CLIPS[placed[i * 3]], (byte)placed[i * 3]);
		}

		timer = new GameTimer();
		state = PLAYING;
		aim();
	}

	/**
	 * Adds the rectangle left, top, right, bottom as a piece of the given type, sprite-less.
	 */
	private void addArea(int index, int type, int left, int top, int right, int bottom) {
		int[] corners = { left, top, right, top, right, bottom, left, bottom };
		Wall[] walls = new Wall[4];

		for (int i = 0; i < 4; i++) {
			walls[i] = new Wall();
			walls[i].setPoints(corners[i * 2], corners[i * 2 + 1],
				corners[(i * 2 + 2) % 8], corners[(i * 2 + 3) % 8]);
		}

		spells[index] = new Spell((byte)0);
		spells[index].applyShapes(walls, type);
		setTouchBox(spells[index], walls);
	}

	/**
	 * Sets the bounds of a piece without a sprite from its walls, grown by the ball's radius.
	 */
	private void setTouchBox(Spell spell, Wall[] walls) {
		int[] box = boundingBox(walls, 0, walls.length);
		int r = bullet.radius;

		spell.bounds.set(box[0] - r, box[1] - r, box[2] - box[0] + 2 * r + 1, box[3] - box[1] + 2 * r + 1);
	}

	void endHole() {
		for (int i = 0; i < spells.length; i++) {
			spells[i].destroy();
		}

		spells = new Spell[0];
		GameObject.clearAll();
	}

	void placeBall(int x, int y) {
		bullet.x = x;
		bullet.y = y;
		ballX = FixedMath.toFixed(x);
		ballY = FixedMath.toFixed(y);
		follow();
	}

	/**
	 * Stops the ball and starts aiming from where it lies.
	 */
	void aim() {
		bullet.power = 0;
		aiming = true;
		GameState.freeAim = true;
	}

	void strike() {
		GameState.freeAim = false;
		aiming = false;
		bullet.angle = GameState.aimAngle;
		bullet.power = powerLevel * POWER_STEP;
		bullet.fresh = true;
		bullet.wall.setPoints(bullet.x, bullet.y, bullet.x, bullet.y);
		strikeX = bullet.x;
		strikeY = bullet.y;
		strokes[hole]++;
	}

	/**
	 * Casts the aim ray from the ball; each piece cuts it at its first obstacle and sets the
	 * bounce line.
	 */
	void preview() {
		int x = bullet.x + FixedMath.toInt(FixedMath.cos(GameState.aimAngle) * AIM_LENGTH);
		int y = bullet.y - FixedMath.toInt(FixedMath.sin(GameState.aimAngle) * AIM_LENGTH);

		GameState.aimWall.setPoints(bullet.x, bullet.y, x, y);
		GameState.aimLine.setPoints(x, y, x, y);

		for (int i = 0; i < spells.length; i++) {
			spells[i].updateTouch(bullet);
			spells[i].attack(bullet, ticks);
		}
	}

	/**
	 * Moves the ball along its angle in steps no longer than its radius, then takes friction off.
	 */
	void roll() {
		int steps = bullet.power / FixedMath.toFixed(bullet.radius) + 1;
		int length = bullet.power / steps;

		for (int i = 0; i < steps; i++) {
			int lastX = bullet.x, lastY = bullet.y;

			ballX += FixedMath.multiply(FixedMath.cos(bullet.angle), length);
			ballY -= FixedMath.multiply(FixedMath.sin(bullet.angle), length);
			bullet.x = FixedMath.toInt(ballX);
			bullet.y = FixedMath.toInt(ballY);
			bullet.wall.setPoints(lastX, lastY, bullet.x, bullet.y);
			follow();

			if (collide()) {
				break;
			}
		}

		if (state == PLAYING && !aiming) {
			bullet.power -= FRICTION;

			if (bullet.power <= 0) {
				aim();
			}
		}
	}

	/**
	 * Tests the ball against every piece; true when it bounced, dropped into the cup or fell in
	 * the water.
	 */
	boolean collide() {
		for (int i = 0; i < spells.length; i++) {
			int x = bullet.x, y = bullet.y, angle = bullet.angle;

			spells[i].updateTouch(bullet);
			spells[i].attack(bullet, ticks);

			if (Spell.lastHitType >= 23 && Spell.lastHitType <= 26) {
				endHole();

				if (hole + 1 < HOLES.length) {
					startHole(hole + 1);
				} else {
					state = SCORECARD;
				}

				return true;
			}

			if (Spell.lastHitType == 34) {
				strokes[hole]++;
				placeBall(strikeX, strikeY);
				aim();
				return true;
			}

			if (bullet.x != x || bullet.y != y || bullet.angle != angle) {
				bullet.fresh = false;
				placeBall(bullet.x, bullet.y);
				return true;
			}
		}

		return false;
	}

	/**
	 * Keeps the ball's drawing position and the view on it, within the hole.
	 */
	private void follow() {
		int[] hole = HOLES[this.hole];
		int x = viewOrigin(bullet.x, hole[0], getWidth());
		int y = viewOrigin(bullet.y, hole[1], getHeight());

		bullet.origin.set(bullet.x - (bullet.radius - 1), bullet.y - (bullet.radius - 1));

		if (x != cameraX || y != cameraY) {
			previousCameraX = cameraX;
			previousCameraY = cameraY;
			cameraX = scrollX = x;
			cameraY = scrollY = y;
			GameObject.shiftAll();

			for (int i = 0; spells != null && i < spells.length; i++) {
				if (spells[i] != null) {
					spells[i].placeSprite();
				}
			}

			Stage.dirty = true;
		}

		bullet.cameraX = bullet.x - cameraX;
		bullet.cameraY = bullet.y - cameraY;
	}

	private static int viewOrigin(int ball, int size, int screen) {
		if (size <= screen) {
			return (size - screen) / 2;
		}

		return Math.max(0, Math.min(size - screen, ball - screen / 2));
	}

	protected synchronized void keyPressed(int keyCode) {
		if (keyCode == (PuttPuttGolfMIDlet.motoKeysEnabled ? -22 : -7)) {
			((PuttPuttGolfMIDlet)midlet).destroyApp(true);
			midlet.notifyDestroyed();
			return;
		}

		int action = getGameAction(keyCode);

		if (state == LANGUAGE && menu != null) {
			if (action == UP || action == DOWN) {
				selection = (selection + (action == UP ? menu.size() - 1 : 1)) % menu.size();
			} else if (action == FIRE) {
				// The menu lists only the languages with an id, in their order in languages; with
				// none, the menu is empty and the first language stays.
				PuttPuttGolfMIDlet.language = (String)PuttPuttGolfMIDlet.languages.elementAt(selection);

				for (int i = 0, entry = 0; i < PuttPuttGolfMIDlet.languageIds.length; i++) {
					if (PuttPuttGolfMIDlet.languageIds[i] != 0 && entry++ == selection) {
						PuttPuttGolfMIDlet.language = (String)PuttPuttGolfMIDlet.languages.elementAt(i);
					}
				}

				pickLanguage();
			}
		} else if (state == PLAYING && aiming) {
			if (action == LEFT || action == RIGHT) {
				int angle = GameState.aimAngle + (action == LEFT ? 5 : 355) * FixedMath.ONE;

				GameState.aimAngle = angle % FixedMath.toFixed(360);
			} else if (action == UP || action == DOWN) {
				powerLevel = Math.max(1, Math.min(10, powerLevel + (action == UP ? 1 : -1)));
			} else if (action == FIRE) {
				strike();
			}
		} else if (state == SCORECARD && action == FIRE) {
			startCourse();
		}

		Stage.dirty = true;
	}

	protected void paint(Graphics g) {
		g.setColor(0x103010);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(0xFFFFFF);

		if (state == LANGUAGE && labels != null) {
			for (int i = 0; i < labels.length; i++) {
				g.setColor(i == selection ? 0xFFFF00 : 0xFFFFFF);
				g.drawString(labels[i], getWidth() / 2, 20 + i * 20, Graphics.TOP | Graphics.HCENTER);
			}
		} else if (state == PLAYING) {
			paintHole(g);
		} else if (state == SCORECARD) {
			int total = 0;

			g.drawString(texts[SCORE] + ": " + name, 4, 4, Graphics.TOP | Graphics.LEFT);

			for (int i = 0; i < strokes.length; i++) {
				total += strokes[i];
				g.drawString(texts[HOLE] + " " + (i + 1) + ": " + strokes[i], 4, 24 + i * 16, Graphics.TOP | Graphics.LEFT);
			}

			g.drawString(texts[TOTAL] + ": " + total, 4, 28 + strokes.length * 16, Graphics.TOP | Graphics.LEFT);
			g.drawString(texts[PLAY_AGAIN], 4, 52 + strokes.length * 16, Graphics.TOP | Graphics.LEFT);
		}
	}

	private void paintHole(Graphics g) {
		int[] hole = HOLES[this.hole];

		g.setColor(0x30A030);
		g.fillRect(-cameraX, -cameraY, hole[0], hole[1]);
		g.setColor(0x3060E0);
		g.fillRect(hole[4] - cameraX, hole[5] - cameraY, hole[6] - hole[4], hole[7] - hole[5]);

		for (int i = 0; i < spells.length; i++) {
			Wall[] walls = spells[i].shapes;

			for (int j = 0; spells[i].sprite == null && walls != null && j < walls.length; j++) {
				int type = spells[i].type;

				walls[j].draw(g, type == 22 ? 0xFFFFFF : (type >= 23 && type <= 26 ? 0x000000 : 0x804000),
					cameraX, cameraY);
			}

			spells[i].paint(g);
		}

		GameObject.paintAll(g);

		int d = bullet.radius * 2 - 1;

		g.setColor(0xFFFFFF);
		g.fillArc(bullet.origin.x - cameraX, bullet.origin.y - cameraY, d, d, 0, 360);

		if (aiming) {
			GameState.aimWall.draw(g, 0xFFFF00, cameraX, cameraY);
			GameState.aimLine.draw(g, 0xFF8000, cameraX, cameraY);
		}

		g.setColor(0xFFFFFF);
		g.drawString(texts[HOLE] + " " + (this.hole + 1) + "  " + texts[STROKES] + " " + strokes[this.hole],
			2, 2, Graphics.TOP | Graphics.LEFT);
		g.drawString(texts[POWER] + " " + powerLevel, 2, getHeight() - 2, Graphics.BOTTOM | Graphics.LEFT);
	}
}
