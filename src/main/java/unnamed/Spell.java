/*
 * Models a numbered obstacle type as collision geometry, either Wall segments in shapes or a
 * HitboxGroup polygon in hitShape, optionally paired with an animated sprite, and tests bullets
 * against it. configure builds the geometry for a type and centers most of it through
 * Camera.centerWalls. For sprite types it also loads or borrows frames and a clip and sets the
 * touch bounds; applyShapes instead installs walls the caller supplies. attack takes one bullet
 * and only tests geometry once touched is set, normally by updateTouch against bounds. It tries
 * polygon containment and then a ray-versus-segment pass; on a segment hit it moves and reflects
 * the bullet or, in free-aim mode, redraws the aim preview line. The static instances array is
 * shared by every Spell for resource reuse and lookup, while the static lastHitType and
 * lastHitTeam hold the outcome of the latest attack call, with 127 and -1 meaning no hit.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Spell {

	/**
	 * Registry shared by all Spells: setSlot and getCurrent index into it, and findIndicesByType,
	 * findFramesById and findClipById scan it. It stays null until setInstances receives a
	 * non-null array, and every lookup then returns null.
	 */
	public static Spell[] instances = null;

	/**
	 * Segments in local coordinates, translated by the sprite position inside attack when the
	 * spell is active. For types 7 and 8, indices 16 to 25 hold the same Wall objects as indices 4
	 * to 9 and 0 to 3.
	 */
	public Wall shapes[] = null;
	/**
	 * Polygon used for containment tests, set for types 15 to 19 by configure and for type 34 by
	 * applyShapes; those paths leave shapes null, so attack ends after the hitbox test.
	 */
	public HitboxGroup hitShape = null;
	public SpriteAnimation sprite = null;
	public Frame[] frames = null;
	/**
	 * World position of the sprite, taken from the scroll arguments of configure for sprite types;
	 * the sprite's screen position is this minus the camera scroll.
	 */
	public int baseX, baseY;
	/**
	 * Sprite box in world coordinates grown by 3 on every side; updateTouch tests the bullet
	 * centre against it.
	 */
	public Bounds bounds = new Bounds();
	/**
	 * Contact point of the latest hit in world coordinates, overwritten on every hit and used as
	 * the anchor for the bounce and the aim line.
	 */
	Point hitPoint = new Point();
	/**
	 * A type of 127 marks an unconfigured spell, and attack tests nothing for it; team is copied
	 * into lastHitTeam on a hit.
	 */
	byte type, team;
	/**
	 * Result of the most recent attack call on any instance, reset at its start; 127 and -1 mean
	 * no hit. The constructor also resets them.
	 */
	public static byte lastHitType, lastHitTeam;
	/**
	 * Gate for attack: geometry is only tested while this is true, except that type 34 forces it
	 * on.
	 */
	public boolean touched = false;
	/**
	 * Set by configure only for the types that carry a sprite (6 to 19). When true, attack moves
	 * geometry to the sprite's world position, and paint, translate and setAnimFrame act on the
	 * sprite.
	 */
	public boolean active = false;
	/**
	 * Camera scroll captured when the sprite was set up; the scroll parameters of configure shadow
	 * these fields.
	 */
	int scrollX = 0, scrollY = 0;

	/**
	 * Starts unconfigured (type 127, inactive) and also clears the shared last-hit result, so
	 * building a Spell discards the previous hit outcome.
	 */
	public Spell(byte team) {
		lastHitType = 127;
		lastHitTeam = -1;
		this.type = 127;
		this.active = false;
		this.scrollX = 0;
		this.scrollY = 0;
		this.team = team;
	}

	/**
	 * Ends the instance's use: bounds and hitPoint become null, and updateTouch and the hit paths
	 * of attack read them, so configure or attack must not follow.
	 */
	public void destroy() {
		if(shapes != null) {
			int count = shapes.length;
			for(int i = 0; i < count; i++) { shapes[i].destroy(); shapes[i] = null; }
			shapes = null;
		}
		if(hitShape != null) { hitShape.destroy(); hitShape = null; }
		bounds = null; hitPoint = null;
		sprite = null; frames = null;
		// Resetting the ids, together with the null sprite, keeps findFramesById and findClipById
		// from matching this instance.
		team = -1; animationId = -1; clipId = -1;
	}

	// Set spell type directly (no resource loading)
	public void setType(byte spellType) {
		// Only the type changes; shapes and hitShape stay those of the earlier type, while the
		// per-type switches in attack follow the new value.
		this.type = spellType;
	}

	// Select which spell instance to use
	public void setSlot(byte index) {
		// An out-of-range index or an empty slot is ignored, so slot keeps its previous value.
		if(instances == null || index < 0 || index >= instances.length || instances[index] == null) return;
		this.slot = index;
	}
	/**
	 * Defaults to 0, so getCurrent returns instances[0] until setSlot picks another.
	 */
	byte slot;

	// Returns the currently selected spell instance
	public Spell getCurrent() {
		// Returns null when the registry is unset or the selected slot holds no Spell.
		if(instances == null || slot >= instances.length || slot == -1 || instances[slot] == null) return null;
		return instances[slot];
	}

	public static void setInstances(Spell[] spellArray) {
		// A null argument keeps the current registry. The array is stored by reference, so later
		// writes to it are seen by every lookup.
		if(spellArray != null) { instances = spellArray; }
	}

	// Apply collision shapes for a spell type; type 34 uses hitShape instead of shapes
	public void applyShapes(Wall[] collisionShapes, int spellType) {
		// A null array leaves type and geometry unchanged.
		if(collisionShapes == null) return;
		// The type is narrowed to a byte, so a value such as 200 wraps to -56 and matches no case
		// in attack.
		this.type = (byte)spellType;
		switch(type) {
			case 34:
				this.shapes = null;
				// The walls are wrapped into a polygon sized to the array; clearing shapes makes
				// attack return right after the hitbox test.
				this.hitShape = new HitboxGroup(collisionShapes.length);
				this.hitShape.addWalls(collisionShapes);
				break;
			default:
				this.hitShape = null;
				// The caller's array is kept as is, so destroy later destroys those same Wall
				// objects.
				this.shapes = collisionShapes;
				break;
		}
	}

	// Resource IDs in use, so other Spell instances can reuse frames and clips
	// that are already loaded (findFramesById / findClipById)
	int animationId = -1;
	/**
	 * Both stay -1 until a sprite is set up, and destroy sets them back to -1.
	 */
	int clipId = -1;

	// Set up collision shapes and sprite for a spell type
	public void configure(int spellType, int scrollX, int scrollY) {
		// Defaults; skipRecenter is set when Camera.centerWalls already centered the shapes
		int recenterOffsetX = -50, recenterOffsetY = -50;
		// Number of entries passed to the final Camera.centerWalls call; types 7 and 8 raise it to
		// 26 to count the shared entries.
		int shapeCount = 0;
		int spriteId = -1;
		int animId = -1;
		// Set to 1 by cases that already centered their walls, or that must stay at their exact
		// offsets, so the centering after the switch is skipped.
		int skipRecenter = 0;

		// Geometry is cleared before building, so an unknown type ends with no shapes and type
		// 127.
		this.type = (byte)spellType;
		this.shapes = null;
		this.hitShape = null;

		switch(spellType) {
			// In the sprite cases, baseX and baseY take the scroll arguments. The parameters, not
			// the fields, are then zeroed, and they feed the final centering call.
			case 10: case 11: {
				// Types 10/11: closed eight-segment outline
				baseX = scrollX; baseY = scrollY; scrollX = 0; scrollY = 0;
				shapeCount = 0; Wall walls[] = new Wall[8];
				// The eight points form a closed outline: each wall starts where the previous one
				// ends, and the last wall returns to pc0.
				int pc0x = 11, pc0y = 19; int pc1x = 20, pc1y = 19;
				int pc2x = 30, pc2y = 14; int pc3x = 30, pc3y = 7;
				int pc4x = 21, pc4y = 1; int pc5x = 11, pc5y = 1;
				int pc6x = 1, pc6y = 6; int pc7x = 1, pc7y = 13;
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(pc0x, pc0y, pc1x, pc1y);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(pc2x, pc2y); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(pc3x, pc3y); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(pc4x, pc4y); shapeCount++; walls[3].recompute();
				walls[4] = new Wall(); walls[4].start.copyFrom(walls[3].end); walls[4].end.set(pc5x, pc5y); shapeCount++; walls[4].recompute();
				walls[5] = new Wall(); walls[5].start.copyFrom(walls[4].end); walls[5].end.set(pc6x, pc6y); shapeCount++; walls[5].recompute();
				walls[6] = new Wall(); walls[6].start.copyFrom(walls[5].end); walls[6].end.set(pc7x, pc7y); shapeCount++; walls[6].recompute();
				walls[7] = new Wall(); walls[7].start.copyFrom(walls[6].end); walls[7].end.set(pc0x, pc0y); shapeCount++; walls[7].recompute();
				shapes = walls;
				active = true; animId = 19466;
				// Type 10 takes sprite 19460 and type 11 takes 19461; both share animation 19466
				// with types 6, 9, 13 and 14.
				spriteId = (spellType == 10) ? 19460 : ((spellType == 11) ? 19461 : -1);
				break;
			}
			case 12: {
				// Type 12: one triangle per sprite frame
				baseX = scrollX; baseY = scrollY; scrollX = 0; scrollY = 0;
				// Fifteen walls make five triangles of three walls each, one per sprite frame, and
				// attack tests walls frame*3 to frame*3+2. The triangles run frame 0
				// (0,19)(20,19)(11,0), frame 1 (0,20)(20,10)(0,0), frame 2 (10,20)(20,0)(0,0),
				// frame 3 (0,10)(20,20)(20,0), and frame 4 repeating frame 0.
				shapeCount = 0; Wall walls[] = new Wall[15];
				int p0x=0, p0y=19, p1x=20, p1y=19, p2x=11, p2y=0;
				int p3x=0, p3y=20, p4x=20, p4y=10;
				int p5x=0, p5y=0;
				int p6x=10, p6y=20, p7x=20, p7y=0;
				int p8x=0, p8y=0;
				int p9x=0, p9y=10, p10x=20, p10y=20;
				int p11x=20, p11y=0;
				int p14x=11, p14y=0;
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(p0x, p0y, p1x, p1y);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(p2x, p2y); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(p0x, p0y); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); shapeCount++; walls[3].setPoints(p3x, p3y, p4x, p4y);
				walls[4] = new Wall(); walls[4].start.copyFrom(walls[3].end); walls[4].end.set(p5x, p5y); shapeCount++; walls[4].recompute();
				walls[5] = new Wall(); walls[5].start.copyFrom(walls[4].end); walls[5].end.set(p3x, p3y); shapeCount++; walls[5].recompute();
				walls[6] = new Wall(); shapeCount++; walls[6].setPoints(p6x, p6y, p7x, p7y);
				walls[7] = new Wall(); walls[7].start.copyFrom(walls[6].end); walls[7].end.set(p8x, p8y); shapeCount++; walls[7].recompute();
				walls[8] = new Wall(); walls[8].start.copyFrom(walls[7].end); walls[8].end.set(p6x, p6y); shapeCount++; walls[8].recompute();
				walls[9] = new Wall(); shapeCount++; walls[9].setPoints(p9x, p9y, p10x, p10y);
				walls[10] = new Wall(); walls[10].start.copyFrom(walls[9].end); walls[10].end.set(p11x, p11y); shapeCount++; walls[10].recompute();
				walls[11] = new Wall(); walls[11].start.copyFrom(walls[10].end); walls[11].end.set(p9x, p9y); shapeCount++; walls[11].recompute();
				walls[12] = new Wall(); shapeCount++; walls[12].setPoints(p0x, p0y, p1x, p1y);
				walls[13] = new Wall(); walls[13].start.copyFrom(walls[12].end); walls[13].end.set(p14x, p14y); shapeCount++; walls[13].recompute();
				walls[14] = new Wall(); walls[14].start.copyFrom(walls[13].end); walls[14].end.set(p0x, p0y); shapeCount++; walls[14].recompute();
				shapes = walls;
				active = true; animId = 19469; spriteId = 19462;
				break;
			}
			case 8: {
				// Type 8: one outline per sprite frame, centered with offset (-1,-1)
				baseX = scrollX; baseY = scrollY; scrollX = -1; scrollY = -1;
				// Twenty-six slots: frame 0 uses walls 0 to 3, frame 1 uses 4 to 9, frame 2 uses
				// 10 to 15, frame 3 uses 16 to 21 and frame 4 uses 22 to 25. These starts match
				// the subStarts table in attack.
				shapeCount = 0; Wall walls[] = new Wall[26];
				// Outline for sprite frame 0
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(7, 11, 25, 2);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(18, 0); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(0, 9); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(7, 11); shapeCount++; walls[3].recompute();
				// Each frame's walls are centered right after being built, with the same arguments
				// for every frame.
				Camera.centerWalls(walls, 0, 4, -60, -60, -1, -1);
				// Outline for sprite frame 1
				walls[4] = new Wall(); shapeCount++; walls[4].setPoints(5, 14, 25, 4);
				walls[5] = new Wall(); walls[5].start.copyFrom(walls[4].end); walls[5].end.set(25, 2); shapeCount++; walls[5].recompute();
				walls[6] = new Wall(); walls[6].start.copyFrom(walls[5].end); walls[6].end.set(18, 0); shapeCount++; walls[6].recompute();
				walls[7] = new Wall(); walls[7].start.copyFrom(walls[6].end); walls[7].end.set(0, 9); shapeCount++; walls[7].recompute();
				walls[8] = new Wall(); walls[8].start.copyFrom(walls[7].end); walls[8].end.set(0, 12); shapeCount++; walls[8].recompute();
				walls[9] = new Wall(); walls[9].start.copyFrom(walls[8].end); walls[9].end.set(5, 14); shapeCount++; walls[9].recompute();
				Camera.centerWalls(walls, 4, 10, -60, -60, -1, -1);
				// Outline for sprite frame 2
				walls[10] = new Wall(); shapeCount++; walls[10].setPoints(7, 16, 25, 7);
				walls[11] = new Wall(); walls[11].start.copyFrom(walls[10].end); walls[11].end.set(25, 2); shapeCount++; walls[11].recompute();
				walls[12] = new Wall(); walls[12].start.copyFrom(walls[11].end); walls[12].end.set(18, 0); shapeCount++; walls[12].recompute();
				walls[13] = new Wall(); walls[13].start.copyFrom(walls[12].end); walls[13].end.set(0, 9); shapeCount++; walls[13].recompute();
				walls[14] = new Wall(); walls[14].start.copyFrom(walls[13].end); walls[14].end.set(0, 14); shapeCount++; walls[14].recompute();
				walls[15] = new Wall(); walls[15].start.copyFrom(walls[14].end); walls[15].end.set(7, 16); shapeCount++; walls[15].recompute();
				Camera.centerWalls(walls, 10, 16, -60, -60, -1, -1);
				// Frames 3 and 4 reuse the outlines of frames 1 and 0
				for (int i=0;i<6;i++) { walls[16+i]=walls[4+i]; }
				for(int i=0;i<4;i++) { walls[16+6+i]=walls[0+i]; }
				// 16 built walls plus 6 and 4 shared entries give 26, the full array.
				shapeCount = 16 + 6 + 4;
				shapes = walls; skipRecenter = 1; active = true; animId = 19467; spriteId = 19458;
				break;
			}
			case 7: {
				// Type 7: one outline per sprite frame
				baseX = scrollX; baseY = scrollY; scrollX = 0; scrollY = 0;
				shapeCount = 0; Wall walls[] = new Wall[26];
				// Outline for sprite frame 0
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0, 2, 21, 12);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(26, 9); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(6, 0); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0, 2); shapeCount++; walls[3].recompute();
				// Same layout as type 8, but every frame group is centered with final arguments
				// 0,0 instead of -1,-1.
				Camera.centerWalls(walls, 0, 4, -60, -60, 0, 0);
				// Outline for sprite frame 1
				walls[4] = new Wall(); shapeCount++; walls[4].setPoints(0, 4, 21, 15);
				walls[5] = new Wall(); walls[5].start.copyFrom(walls[4].end); walls[5].end.set(26, 12); shapeCount++; walls[5].recompute();
				walls[6] = new Wall(); walls[6].start.copyFrom(walls[5].end); walls[6].end.set(26, 9); shapeCount++; walls[6].recompute();
				walls[7] = new Wall(); walls[7].start.copyFrom(walls[6].end); walls[7].end.set(6, 0); shapeCount++; walls[7].recompute();
				walls[8] = new Wall(); walls[8].start.copyFrom(walls[7].end); walls[8].end.set(0, 3); shapeCount++; walls[8].recompute();
				walls[9] = new Wall(); walls[9].start.copyFrom(walls[8].end); walls[9].end.set(0, 4); shapeCount++; walls[9].recompute();
				Camera.centerWalls(walls, 4, 10, -60, -60, 0, 0);
				// Outline for sprite frame 2
				walls[10] = new Wall(); shapeCount++; walls[10].setPoints(0, 7, 21, 17);
				walls[11] = new Wall(); walls[11].start.copyFrom(walls[10].end); walls[11].end.set(26, 14); shapeCount++; walls[11].recompute();
				walls[12] = new Wall(); walls[12].start.copyFrom(walls[11].end); walls[12].end.set(26, 9); shapeCount++; walls[12].recompute();
				walls[13] = new Wall(); walls[13].start.copyFrom(walls[12].end); walls[13].end.set(6, 0); shapeCount++; walls[13].recompute();
				walls[14] = new Wall(); walls[14].start.copyFrom(walls[13].end); walls[14].end.set(0, 3); shapeCount++; walls[14].recompute();
				walls[15] = new Wall(); walls[15].start.copyFrom(walls[14].end); walls[15].end.set(0, 7); shapeCount++; walls[15].recompute();
				Camera.centerWalls(walls, 10, 16, -60, -60, 0, 0);
				// Frames 3 and 4 reuse the outlines of frames 1 and 0
				for (int i=0;i<6;i++) { walls[16+i]=walls[4+i]; }
				for(int i=0;i<4;i++) { walls[16+6+i]=walls[0+i]; }
				shapeCount = 16 + 6 + 4;
				shapes = walls; skipRecenter = 1; active = true; animId = 19467; spriteId = 19457;
				break;
			}
			case 13: case 6: {
				// Types 6/13: closed six-segment outline
				//   (0,10)(19,19); (28,14); (28,9); (10,0); (0,4); (0,10)
				Wall walls[] = new Wall[6];
				// Six walls closing back to (0,10); they are left uncentered here, so the final
				// call after the switch centers them with -50,-50 and the zeroed scroll.
				baseX = scrollX; baseY = scrollY; scrollX = 0; scrollY = 0;
				shapeCount = 0;
				int p0x=0, p0y=10; int p1x=19, p1y=19;
				int p2x=28, p2y=14; int p3x=28, p3y=9;
				int p4x=10, p4y=0; int p5x=0, p5y=4;
				int p6x=0, p6y=10;
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(p0x, p0y, p1x, p1y);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(p2x, p2y); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(p3x, p3y); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(p4x, p4y); shapeCount++; walls[3].recompute();
				walls[4] = new Wall(); walls[4].start.copyFrom(walls[3].end); walls[4].end.set(p5x, p5y); shapeCount++; walls[4].recompute();
				walls[5] = new Wall(); walls[5].start.copyFrom(walls[4].end); walls[5].end.set(p6x, p6y); shapeCount++; walls[5].recompute();
				shapes = walls;
				active = true; animId = 19466; spriteId = (spellType == 6) ? 19456 : ((spellType == 13) ? 19463 : -1);
				break;
			}
			case 9: case 14: {
				// Types 9/14: closed six-segment outline
				baseX = scrollX; baseY = scrollY; scrollX = 0; scrollY = 0;
				//   (0,14)(9,18); (28,10); (28,5); (18,0); (0,8); (0,14)
				shapeCount = 0; Wall walls[] = new Wall[6];
				int p0x=0, p0y=14, p1x=9, p1y=18;
				int p2x=28, p2y=10, p3x=28, p3y=5;
				int p4x=18, p4y=0, p5x=0, p5y=8;
				int p6x=0, p6y=14;
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(p0x, p0y, p1x, p1y);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(p2x, p2y); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(p3x, p3y); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(p4x, p4y); shapeCount++; walls[3].recompute();
				walls[4] = new Wall(); walls[4].start.copyFrom(walls[3].end); walls[4].end.set(p5x, p5y); shapeCount++; walls[4].recompute();
				walls[5] = new Wall(); walls[5].start.copyFrom(walls[4].end); walls[5].end.set(p6x, p6y); shapeCount++; walls[5].recompute();
				shapes = walls;
				// Type 9 takes sprite 19459 and type 14 takes 19464.
				active = true; animId = 19466; spriteId = (spellType == 9) ? 19459 : ((spellType == 14) ? 19464 : -1);
				break;
			}
			case 15: case 16: {
				// Types 15/16: four-segment hitbox group
				baseX = scrollX; baseY = scrollY; scrollX = 0; scrollY = 0;
				// The walls are centered here and then placed only in the polygon; shapes stays
				// null from the reset, so attack uses just the hitbox path for these types.
				shapeCount = 0; Wall walls[] = new Wall[4];
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0, 13, 26, 0);
				// The second corner lies at x 26+8 = 34, the widest point of the outline.
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(26+8, 5); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(8, 18); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0, 13); shapeCount++; walls[3].recompute();
				Camera.centerWalls(walls, 0, 4, -50, -50, -1, -1);
				skipRecenter = 1;  // shapes already centered
				hitShape = new HitboxGroup(4); hitShape.addWalls(walls);
				// Type 15 takes sprite 25600 and type 16 takes 25601, with animation 25604.
				active = true; animId = 25604; spriteId = (spellType == 15) ? 25600 : ((spellType == 16) ? 25601 : -1);
				break;
			}
			case 17: case 18: {
				// Types 17/18: four-segment hitbox group
				baseX=scrollX; baseY=scrollY; scrollX=0; scrollY=0; shapeCount=0; Wall walls[]=new Wall[4];
				walls[0]=new Wall(); shapeCount++; walls[0].setPoints(0,9,18,0);
				walls[1]=new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(26,6); shapeCount++; walls[1].recompute();
				walls[2]=new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(10,13); shapeCount++; walls[2].recompute();
				walls[3]=new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0,9); shapeCount++; walls[3].recompute();
				Camera.centerWalls(walls,0,4,-50,-50,-1,-1); skipRecenter=1;
				hitShape=new HitboxGroup(4); hitShape.addWalls(walls);
				// Same flow as types 15/16 with a smaller outline; type 17 takes sprite 25602 and
				// type 18 takes 25603.
				active=true; animId=25604; spriteId=(spellType==17)?25602:((spellType==18)?25603:-1);
				break;
			}
			case 19: {
				// Type 19: four-segment hitbox group
				//   (0,9)→(18,0)→(27,6)→(10,14)→(0,9)
				baseX=scrollX; baseY=scrollY; scrollX=0; scrollY=0; shapeCount=0; Wall walls[]=new Wall[4];
				walls[0]=new Wall(); shapeCount++; walls[0].setPoints(0,9,18,0);
				walls[1]=new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(27,6); shapeCount++; walls[1].recompute();
				walls[2]=new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(10,14); shapeCount++; walls[2].recompute();
				walls[3]=new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0,9); shapeCount++; walls[3].recompute();
				Camera.centerWalls(walls,0,4,-50,-50,-1,-1); skipRecenter=1;
				hitShape=new HitboxGroup(4); hitShape.addWalls(walls);
				// attack hit-tests this polygon only while the sprite shows frames 3 to 5.
				active=true; animId=19470; spriteId=19465;
				break;
			}
			case 23: {
				// Type 23: closed four-segment outline at the given offset
				shapeCount = 0; Wall walls[] = new Wall[4];
				// No sprite is set up here, so active and sprite keep their earlier values. Points
				// are offset directly by the scroll arguments: with 100,40 the rectangle runs from
				// (100,40) to (109,45), and the centering call then receives 95,35.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 0+scrollY, 9+scrollX, 0+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(9+scrollX, 5+scrollY); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(0+scrollX, 5+scrollY); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0+scrollX, 0+scrollY); shapeCount++; walls[3].recompute();
				skipRecenter = 1;
				// Centered once here with -20,-20; skipRecenter prevents the second centering
				// after the switch.
				Camera.centerWalls(walls, 0, 4, -20, -20, scrollX - 5, scrollY - 5);
				shapes = walls;
				break;
			}
			case 26: {
				// Type 26: closed four-segment outline at the given offset
				shapeCount = 0; Wall walls[] = new Wall[4];
				// A 10 by 5 rectangle, one unit wider than type 23, positioned and centered the
				// same way.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 0+scrollY, 10+scrollX, 0+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(10+scrollX, 5+scrollY); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(0+scrollX, 5+scrollY); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0+scrollX, 0+scrollY); shapeCount++; walls[3].recompute();
				skipRecenter = 1;
				Camera.centerWalls(walls, 0, 4, -20, -20, scrollX - 5, scrollY - 5);
				shapes = walls;
				break;
			}
			case 25: {
				// Type 25: closed four-segment outline at the given offset
				shapeCount = 0; Wall walls[] = new Wall[4];
				// A four-sided outline 8 wide and 9 tall, positioned and centered the same way as
				// type 23.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 4+scrollY, 8+scrollX, 0+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(8+scrollX, 6+scrollY); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(0+scrollX, 9+scrollY); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0+scrollX, 4+scrollY); shapeCount++; walls[3].recompute();
				skipRecenter = 1;
				Camera.centerWalls(walls, 0, 4, -20, -20, scrollX - 5, scrollY - 5);
				shapes = walls;
				break;
			}
			case 24: {
				// Type 24: closed seven-segment outline at the given offset
				shapeCount = 0; Wall walls[] = new Wall[7];
				// A seven-wall outline 10 wide and 6 tall, centered here over all seven walls.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 0+scrollY, 5+scrollX, 0+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(10+scrollX, 3+scrollY); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(10+scrollX, 5+scrollY); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(8+scrollX, 6+scrollY); shapeCount++; walls[3].recompute();
				walls[4] = new Wall(); walls[4].start.copyFrom(walls[3].end); walls[4].end.set(5+scrollX, 6+scrollY); shapeCount++; walls[4].recompute();
				walls[5] = new Wall(); walls[5].start.copyFrom(walls[4].end); walls[5].end.set(0+scrollX, 3+scrollY); shapeCount++; walls[5].recompute();
				walls[6] = new Wall(); walls[6].start.copyFrom(walls[5].end); walls[6].end.set(0+scrollX, 0+scrollY); shapeCount++; walls[6].recompute();
				skipRecenter = 1;
				Camera.centerWalls(walls, 0, 7, -20, -20, scrollX - 5, scrollY - 5);
				shapes = walls;
				break;
			}
			case 21: {
				// Type 21: closed six-segment outline at the given offset
				shapeCount = 0; Wall walls[] = new Wall[6];
				// skipRecenter stays 0, so the points carry the scroll offset and the final
				// centering also receives scrollX and scrollY with -50,-50.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 7+scrollY, 10+scrollX, 12+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(16+scrollX, 10+scrollY); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(16+scrollX, 4+scrollY); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(5+scrollX, 0+scrollY); shapeCount++; walls[3].recompute();
				walls[4] = new Wall(); walls[4].start.copyFrom(walls[3].end); walls[4].end.set(0+scrollX, 3+scrollY); shapeCount++; walls[4].recompute();
				walls[5] = new Wall(); walls[5].start.copyFrom(walls[4].end); walls[5].end.set(0+scrollX, 7+scrollY); shapeCount++; walls[5].recompute();
				shapes = walls;
				break;
			}
			// Leaves shapes and hitShape null while type stays 22, so attack returns false at its
			// early-out.
			case 22:
				// Type 22 has no collision shapes
				break;
			case 27: {
				// Type 27: (0,8) → (17,4) → (17,0) → (7,0) → (0,5) → (0,8)
				shapeCount = 0; Wall walls[] = new Wall[5];
				// skipRecenter is set with no centering call, so these walls stay exactly at their
				// offset coordinates; attack also tests them as a polygon.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 8+scrollY, 17+scrollX, 4+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(17+scrollX, 0+scrollY); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(7+scrollX, 0+scrollY); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0+scrollX, 5+scrollY); shapeCount++; walls[3].recompute();
				walls[4] = new Wall(); walls[4].start.copyFrom(walls[3].end); walls[4].end.set(0+scrollX, 8+scrollY); shapeCount++; walls[4].recompute();
				skipRecenter = 1;
				shapes = walls;
				break;
			}
			case 28: {
				// Type 28: (0,8) → (10,8) → (17,4) → (16,0) → (0,5) → (0,8)
				shapeCount = 0; Wall walls[] = new Wall[5];
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 8+scrollY, 10+scrollX, 8+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(17+scrollX, 4+scrollY); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(16+scrollX, 0+scrollY); shapeCount++; walls[2].recompute();
				walls[3] = new Wall(); walls[3].start.copyFrom(walls[2].end); walls[3].end.set(0+scrollX, 5+scrollY); shapeCount++; walls[3].recompute();
				walls[4] = new Wall(); walls[4].start.copyFrom(walls[3].end); walls[4].end.set(0+scrollX, 8+scrollY); shapeCount++; walls[4].recompute();
				skipRecenter = 1;
				shapes = walls;
				break;
			}
			case 29: {
				// Type 29: single vertical segment
				shapeCount = 0; Wall walls[] = new Wall[1];
				// A vertical segment 13 long, left uncentered at its offset.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 0+scrollY, 0+scrollX, 13+scrollY);
				skipRecenter = 1;
				shapes = walls;
				break;
			}
			case 30: {
				// Type 30: two connected segments
				shapeCount = 0; Wall walls[] = new Wall[2];
				// An open two-segment path, not closed, so attack tests it only by ray
				// intersection; it goes through the final centering.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(37+scrollX, 10+scrollY, 1+scrollX, 0+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(1+scrollX, 29+scrollY); shapeCount++; walls[1].recompute();
				shapes = walls;
				break;
			}
			case 31: {
				// Type 31: two connected segments
				shapeCount = 0; Wall walls[] = new Wall[2];
				// An open two-segment path, also centered after the switch.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 21+scrollY, 36+scrollX, 30+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(36+scrollX, 0+scrollY); shapeCount++; walls[1].recompute();
				shapes = walls;
				break;
			}
			case 32: {
				// Type 32: single vertical segment
				shapeCount = 0; Wall walls[] = new Wall[1];
				// A vertical segment 20 long at x = 20 from the offset, centered after the switch.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(20+scrollX, 20+scrollY, 20+scrollX, 0+scrollY);
				shapes = walls;
				break;
			}
			case 33: {
				// Type 33: triangle
				shapeCount = 0; Wall walls[] = new Wall[3];
				// A closed three-wall outline, centered after the switch.
				walls[0] = new Wall(); shapeCount++; walls[0].setPoints(0+scrollX, 20+scrollY, 19+scrollX, 11+scrollY);
				walls[1] = new Wall(); walls[1].start.copyFrom(walls[0].end); walls[1].end.set(0+scrollX, 0+scrollY); shapeCount++; walls[1].recompute();
				walls[2] = new Wall(); walls[2].start.copyFrom(walls[1].end); walls[2].end.set(0+scrollX, 20+scrollY); shapeCount++; walls[2].recompute();
				shapes = walls;
				break;
			}
			default: {
				// Unknown types leave the spell unconfigured and return before the sprite setup,
				// so attack's early-out returns false.
				shapes = null;
				hitShape = null;
				this.type = 127;
				return;
			}
		}

		if(shapes != null && skipRecenter == 0) {
			// Reached for types 6, 9 to 14, 21 and 30 to 33, with the parameters that the sprite
			// cases zeroed.
			Camera.centerWalls(shapes, 0, shapeCount, recenterOffsetX, recenterOffsetY, scrollX, scrollY);
		}

		// Animation setup (only for spells with sprite data)
		if(active && animId != -1 && spriteId != -1 && sprite == null) {
			// This block runs only while sprite is null, so configuring an instance that already
			// has a sprite keeps its old sprite and bounds even if the type changed.
			this.animationId = animId;
			this.clipId = spriteId;
			this.active = true;

			// Reuse frames/clip from another Spell instance if already loaded,
			// otherwise load them via ResourceLoader
			Frame[] frames = findFramesById(this.animationId);
			Clip clip = findClipById(this.clipId);

			if(frames == null) { frames = ResourceLoader.loadFrames(this.animationId); }
			// The clip is loaded with spriteId through getClip; if it comes back null, setParts
			// throws.
			if(clip == null)   { clip = ResourceLoader.getClip(spriteId); }
			ResourceLoader.releaseAll();

			// The clip receives the frames before the sprite is built from it.
			clip.setParts(frames);
			sprite = new SpriteAnimation();
			sprite.setClip(clip);

			sprite.setOffsetX(0);
			sprite.setOffsetY(0);
			sprite.setAnimation(0);

			// The sprite sits in screen coordinates: with baseX 120 and Camera.scrollX 40 it is
			// drawn at x 80.
			this.scrollX = Camera.scrollX; this.scrollY = Camera.scrollY;
			sprite.setX(baseX - Camera.scrollX);
			sprite.setY(baseY - Camera.scrollY);

			int grace = 3;
			BoundingBox sb = sprite.getBounds();
			// The box is grown by the grace margin on every side: with base (120,60) and sprite
			// bounds (2,1,28,19), bounds become (119,58,34,25).
			bounds.set(baseX - grace + sb.x, baseY - grace + sb.y, sb.width + (grace * 2), sb.height + (grace * 2));
			sb = null;
		}
	}

	// Check if bullet is within spell bounds
	public void updateTouch(Bullet bullet) {
		// Free aim treats every spell as touched, so attack always tests its geometry.
		if(GameState.freeAim) { this.touched = true; return; }
		// Only the bullet centre is tested, against the sprite box grown by 3.
		this.touched = bounds.contains(bullet.x, bullet.y);
	}

	public void ensureTouched(Bullet bullet) {
		// Once touched is true, it stays true here until updateTouch itself clears it.
		if(!touched) { updateTouch(bullet); }
	}

	public void setAnimFrame(int frame) {
		// Inactive spells have no sprite to drive, so the call is ignored.
		if(!active) return;
		sprite.setFrame(frame);
	}

	// Hit detection and bounce physics
	public boolean attack(Bullet bullet, int tick) {
		// The shared result is cleared first, so after the call lastHitType tells a caller
		// whether, and which type, this test hit.
		boolean hit = false;
		lastHitType = 127;
		lastHitTeam = -1;

		// Early out if spell has no collision geometry
		if(shapes == null && hitShape == null) {
			lastHitType = 127;
			lastHitTeam = -1;
			return false;
		}

		// The position is captured before any bounce moves the bullet; the test rays are built
		// around this point.
		int bulletX = bullet.x, bulletY = bullet.y;

		// In strict mode an inactive spell is never touched, so only type 34 (forced on below) is
		// tested among non-sprite spells.
		if(GameState.strictTouch && !active) { touched = false; }

		// Type 34 skips the touch requirement
		switch(type) {
		case 34: touched = true; break;
		default: break;
		}

		// Untouched spells and unconfigured ones (type 127) skip all tests and return false.
		if(touched && type != 127) {
			Point testPoint = null;
			HitboxGroup testGroup = null;

			// Primary hitbox group hit-test
			if(hitShape != null) {
				boolean shouldSkip = false;
				// Type 19 is only hit-tested on sprite frames 3..5
				switch(type) {
				case 19:
					if(sprite == null || !active) break;
					// Frames 0 to 2 and frames above 5 mark the shape as skipped, so type 19 can
					// only be hit by the polygon while frames 3 to 5 show.
					if(sprite.getFrame() < 3 || sprite.getFrame() > 5) { shouldSkip = true; }
					break;
				default:
					break;
				}

				if(!shouldSkip) {
					testPoint = new Point();
					testPoint.set(bullet.x, bullet.y);

					// The test runs on a copy so that translating to world coordinates never moves
					// the stored local shape.
					testGroup = new HitboxGroup(hitShape.size());
					testGroup.copyFrom(hitShape);
					// The sprite's screen position plus the camera scroll gives its world
					// position, which equals baseX and baseY until translate moves it.
					if(active) { testGroup.translate(sprite.getX() + Camera.scrollX, sprite.getY() + Camera.scrollY); }

					if(testGroup.contains(testPoint)) {
						hit = true;
						lastHitType = type;
						lastHitTeam = team;
						hitPoint.copyFrom(testPoint);
						// In free aim the bullet is only being previewed, so its power and touch
						// state stay untouched.
						if(!GameState.freeAim) {
							switch(type) {
							case 15: case 16: case 17: case 18: case 19:
								// A fresh bullet hitting types 15 to 19 drops to minimum power and
								// loses its fresh flag, so this happens once per bullet.
								if(bullet.fresh) { bullet.power = Bullet.minPower; bullet.fresh = false; }
								break;
							default: break;
							}
							updateTouch(bullet);
						}
					} else { lastHitType = 127; lastHitTeam = -1; }
				} else { lastHitType = 127; lastHitTeam = -1; }
			}

			// A polygon hit, or a spell whose geometry lives only in hitShape, ends the test here;
			// the segment pass below needs shapes.
			if(hit || shapes == null) {
				if(testGroup != null) { testGroup.destroy(); testGroup = null; }
				return hit;
			}

			// Wall-based collision

			// Working walls for the test ray and the translated shape
			Wall bulletWall = new Wall();
			Wall traceWall = new Wall();

			// Per-type collision geometry
			int skipIndex = -1;
			int skipAlt = -1;
			int shapeStart = 0;
			// The segment window is inclusive at both ends and defaults to every wall.
			int shapeEnd = shapes.length - 1;
			boolean skipShapeTest = false;
			// skipIndex and skipAlt exclude up to two wall indices; skipShapeTest disables the
			// polygon test and every ray pass; skipSave marks a polygon hit.
			boolean skipSave = false;

			switch(type) {
				case 6: case 13:
				case 9: case 14: {
					// A six-wall polygon over the whole outline, built in local coordinates and
					// translated below when active.
					if(sprite != null && active) {
						testPoint = new Point();
						testPoint.set(bullet.x, bullet.y);

						testGroup = new HitboxGroup(shapes.length);
						testGroup.addWalls(shapes);
					}
					break;
				}
				case 7: case 8: {
					if(sprite == null || !active) break;
					// First shape of each sprite frame's outline
					int[] subStarts = new int[] { 0, 4, 10, 16, 22 };
					int subLen = 6;
					int spF = sprite.getFrame();
					if(spF == 0 || spF == 4) { subLen = 4; }
					shapeStart = subStarts[sprite.getFrame()];
					shapeEnd = shapeStart + subLen - 1;
					// Four-wall frames (0 and 4) get only the ray test; six-wall frames also get
					// the polygon test.
					if(subLen == 4) break;
					testPoint = new Point();
					testPoint.set(bullet.x, bullet.y);
					testGroup = new HitboxGroup((shapeEnd - shapeStart) + 1);
					testGroup.addWallsFrom(shapes, shapeStart);
					break;
				}
				case 10: {
					// A bullet that is not grounded skips both the polygon test and every ray pass
					// for type 10.
					if(!bullet.grounded) { skipShapeTest = true; }
					// One wall is excluded per frame, counted down from the end: with 8 frames,
					// frame 2 ignores wall 5.
					if(sprite != null && active) { skipIndex = sprite.getFrameCount() - 1 - sprite.getFrame(); }
					break;
				}
				case 11: {
					if(sprite != null && active) {
						// Two walls four apart are excluded: with 4 frames, frame 1 ignores walls
						// 6 and 2.
						skipIndex = (sprite.getFrameCount() << 1) - 1 - sprite.getFrame();
						skipAlt = skipIndex - 4;
					}
					break;
				}
				case 12: {
					// Example: frame 3 tests walls 9 to 11, the fourth triangle.
					if(sprite != null && active) { shapeStart = sprite.getFrame() * 3; shapeEnd = shapeStart + 3 - 1; }
					break;
				}
				case 27: case 28: {
					// Types 27 and 28 always build the polygon, even without a sprite; translation
					// below applies only when active.
					testPoint = new Point();
					testPoint.set(bullet.x, bullet.y);
					testGroup = new HitboxGroup(shapes.length);
					testGroup.addWalls(shapes);
					break;
				}
				default: break;
			}

			// The polygon test runs only when one was built and nothing has hit yet; a hit sets
			// skipSave to mark a polygon hit.
			if(!skipShapeTest && testGroup != null && lastHitType == 127) {
				if(active) { testGroup.translate(sprite.getX() + Camera.scrollX, sprite.getY() + Camera.scrollY); }
				if(testGroup.contains(testPoint)) {
					hit = true;
					lastHitType = type;
					lastHitTeam = team;
					hitPoint.copyFrom(testPoint);
					updateTouch(bullet);
					skipSave = true;
				} else { lastHitType = 127; lastHitTeam = -1; }
			}

			// A polygon hit adds a second pass with a longer test ray
			byte hitTypeBefore = lastHitType;
			byte hitTeamBefore = lastHitTeam;
			// hitBefore is fixed here and decides whether the loop below makes one pass or two.
			boolean hitBefore = hit;

			// One pass normally, two when the polygon test hit; hitBefore is fixed before the loop,
			// so later hits do not add passes.
			for(int retry = 0; retry < (hitBefore ? 2 : 1); retry++) {
				// Adjust state for retry pass
				if(retry == 0) {
					// The first pass clears the polygon result and uses the normal ray.
					hit = false; skipSave = false;
					lastHitType = 127; lastHitTeam = -1;
				} else if(retry == 1) {
					// If the first pass found nothing, the polygon result is restored and skipSave
					// switches the second pass to the long ray.
					if(lastHitType == 127 && !hit) { skipSave = hitBefore; lastHitType = hitTypeBefore; lastHitTeam = hitTeamBefore; }
				}

				// A pass runs when shape tests are allowed and nothing is recorded yet, or when it
				// is the long-ray pass after a polygon hit; otherwise the result is cleared and
				// the pass is skipped.
				if(!((!skipShapeTest && lastHitType == 127) || skipSave)) { lastHitType = 127; lastHitTeam = -1; continue; }

				// Copy bullet wall geometry into working wall
				if(GameState.freeAim) { bulletWall.copyFrom(GameState.aimWall); } else { bulletWall.copyFrom(bullet.wall); }

				// Fresh bullets test along their direction of travel
				if(bullet.fresh && !GameState.freeAim) {
					// The ray is centred on the bullet with half-length radius+1, and the y part
					// is negated for downward screen y. For angle 0, where cos is one and sin
					// zero, radius 3 gives a ray from (x-4,y) to (x+4,y).
					switch(type) {
						case 23: case 24: case 25: case 26:
						case 34: {
							// Types 23 to 26 and 34 keep the bullet's own wall as the ray.
							break;
						}
						default: {
							int bCos = FixedMath.cos(bullet.angle);
							int bSin = FixedMath.sin(bullet.angle);
							int bStartX = FixedMath.fromFixed((bullet.radius + 1) * bCos);
							int bStartY = -FixedMath.fromFixed((bullet.radius + 1) * bSin);
							bulletWall.setPoints(bulletX - bStartX, bulletY - bStartY, bulletX + bStartX, bulletY + bStartY);
							break;
						}
					}
				}

				// After a polygon hit, extend the ray to four times the radius
				if(skipSave) {
					int aCos = 0; int aSin = 0;
					if(GameState.freeAim) { aCos = FixedMath.cos(GameState.aimAngle); aSin = FixedMath.sin(GameState.aimAngle); }
					else { aCos = FixedMath.cos(bullet.angle); aSin = FixedMath.sin(bullet.angle); }
					// The half-length is 4*radius+1: radius 3 gives 13, so the ray spans 26 units
					// through the bullet. Free aim uses the aim angle.
					int aStartX = FixedMath.fromFixed(((bullet.radius << 2) + 1) * aCos);
					int aStartY = -FixedMath.fromFixed(((bullet.radius << 2) + 1) * aSin);
					bulletWall.setPoints(bulletX - aStartX, bulletY - aStartY, bulletX + aStartX, bulletY + aStartY);
				}

				// Test each shape segment for intersection
				for(int i = shapeStart; i <= shapeEnd && (!hit || skipSave); i++) {
					traceWall.copyFrom(shapes[i]);

					// Transform wall to world coordinates
					if(active) { traceWall.translate(sprite.getX() + Camera.scrollX, sprite.getY() + Camera.scrollY); }

					// The check on the next line treats (-1,-1) as no intersection.
					Point c = Wall.intersectionPoint(traceWall, bulletWall);
					// Excluded indices are still intersected but fall to the else branch, like
					// misses.
					if(!c.isAt(-1, -1) && i != skipIndex && i != skipAlt) {
						lastHitType = type;
						lastHitTeam = team;
						hitPoint.copyFrom(c);
						boolean skipWall = false;
						hit = true;

						// These types register the hit without bouncing
						switch(type) {
						case 23: case 24: case 25: case 26: case 34:
							skipWall = true; break;
						default: skipWall = false; break;
						}
						// Types 23 to 26 and 34 register the hit without moving the bullet, and
						// the loop condition then ends the scan unless this is the long-ray pass.
						if(skipWall) { updateTouch(bullet); continue; }

						// Bounce for wall-collision path
						bulletWall.recompute();

						int refAngle = 127;
						// reflectedAngle gives the outgoing angle in whole degrees, turned
						// into fixed point below; 127 stays only if neither branch assigns it.
						if(GameState.freeAim) { GameState.aimWall.recompute(); refAngle = Wall.reflectedAngle(traceWall, GameState.aimWall); }
						else { refAngle = Wall.reflectedAngle(traceWall, bulletWall); }

						// The incoming direction is used to step back from the contact point.
						int targetAngle = bullet.angle;
						if(GameState.freeAim) { targetAngle = GameState.aimAngle; }

						// Power decay (fresh bullet keeps full power)
						if(!GameState.freeAim && !GameState.noPower) {
							// Each bounce of a non-fresh bullet costs powerDecay while it is above
							// the minimum. A result below the minimum is clamped and clears fresh,
							// or is set to 6 in fixed point when this is the long-ray pass.
							if(!bullet.fresh && bullet.power > Bullet.minPower) { bullet.power -= Bullet.powerDecay; }
							if(bullet.power < Bullet.minPower) {
								bullet.power = Bullet.minPower;
								if(skipSave) { bullet.power = FixedMath.toFixed(6); }
								bullet.fresh = false;
							}
						}

						int reflectHitX = bullet.x, reflectHitY = bullet.y;

						switch(type) {
							case 10: case 11: {
								// Types 10 and 11 place the bullet radius+1 behind the contact
								// along the incoming direction, with no side check: hit (50,30),
								// angle 0 and radius 3 give (46,30).
								reflectHitX = hitPoint.x - FixedMath.fromFixed(FixedMath.cos(targetAngle) * (bullet.radius + 1));
								reflectHitY = hitPoint.y + FixedMath.fromFixed(FixedMath.sin(targetAngle) * (bullet.radius + 1));
								break;
							}
							default: {
								boolean freeBulletUsed = false;
								int nudge = 3;

								// Push the bullet away from the wall, first backwards, then forwards
								int nudgeStep = 0;
								// Tries distances radius+1, radius+2 and radius+3 behind the
								// contact. At the first one on side -1 of the wall, the bullet is
								// pushed further: with radius 3, success at distance 5 leaves
								// nudgeStep 2, so the final distance is 6+1+2 = 9.
								while(!freeBulletUsed && nudgeStep <= nudge - 1) {
									reflectHitX = hitPoint.x - FixedMath.fromFixed(FixedMath.cos(targetAngle) * (bullet.radius + 1 + nudgeStep));
									reflectHitY = hitPoint.y + FixedMath.fromFixed(FixedMath.sin(targetAngle) * (bullet.radius + 1 + nudgeStep));

									int side = traceWall.sideOf(reflectHitX, reflectHitY);
									nudgeStep++;
									if(side == -1) {
										freeBulletUsed = true;
										reflectHitX = hitPoint.x - FixedMath.fromFixed(FixedMath.cos(targetAngle) * ((bullet.radius << 1) + 1 + nudgeStep));
										reflectHitY = hitPoint.y + FixedMath.fromFixed(FixedMath.sin(targetAngle) * ((bullet.radius << 1) + 1 + nudgeStep));
									}
								}

								nudgeStep = 0;
								// Runs only when no backward step worked, trying the same
								// distances ahead of the contact; if none works, the last forward
								// try stays in place.
								while(!freeBulletUsed && nudgeStep <= nudge - 1) {
									reflectHitX = hitPoint.x + FixedMath.fromFixed(FixedMath.cos(targetAngle) * (bullet.radius + 1 + nudgeStep));
									reflectHitY = hitPoint.y - FixedMath.fromFixed(FixedMath.sin(targetAngle) * (bullet.radius + 1 + nudgeStep));

									int side = traceWall.sideOf(reflectHitX, reflectHitY);
									nudgeStep++;
									if(side == -1) {
										freeBulletUsed = true;
										reflectHitX = hitPoint.x + FixedMath.fromFixed(FixedMath.cos(targetAngle) * ((bullet.radius << 1) + 1 + nudgeStep));
										reflectHitY = hitPoint.y - FixedMath.fromFixed(FixedMath.sin(targetAngle) * ((bullet.radius << 1) + 1 + nudgeStep));
									}
								}
							}
						}

						if(!GameState.freeAim) {
							// Apply reflection
							bullet.x = reflectHitX; bullet.y = reflectHitY;
							bullet.wall.start.set(bullet.x, bullet.y);
							bullet.wall.end.copyFrom(bullet.wall.start);
							bullet.angle = FixedMath.toFixed(refAngle);
							bullet.wall.setPoints(bullet.x, bullet.y, bullet.x, bullet.y);

							// The origin sits radius-1 up and left of the centre.
							bullet.origin.x = bullet.x - (bullet.radius - 1);
							bullet.origin.y = bullet.y - (bullet.radius - 1);

							// Screen position is the world position minus the camera scroll.
							bullet.cameraX = bullet.x - Camera.scrollX;
							bullet.cameraY = bullet.y - Camera.scrollY;

							updateTouch(bullet);
							Stage.dirty = true;
							// One bounce per pass: the segment scan ends here.
							break;
						} else {
							// Aim preview line from the hit point along the reflected angle
							int aimOffset = 5;

							// Nothing moves the bullet in free aim; the aim wall is cut at the
							// contact, and a preview line of length radius+1+5 (9 for radius 3) is
							// drawn along the reflected angle.
							int reflectAngle = FixedMath.toFixed(refAngle);

							GameState.aimWall.end.set(hitPoint.x, hitPoint.y);
							GameState.aimLine.start.set(hitPoint.x, hitPoint.y);
							GameState.aimLine.end.set(hitPoint.x, hitPoint.y);

							GameState.aimLine.end.x = hitPoint.x + FixedMath.fromFixed(FixedMath.cos(reflectAngle) * (bullet.radius + 1 + aimOffset));
							GameState.aimLine.end.y = hitPoint.y - FixedMath.fromFixed(FixedMath.sin(reflectAngle) * (bullet.radius + 1 + aimOffset));

							Stage.dirty = true;
						}
					} else {
						// Every miss, including an excluded index, clears the shared result; the
						// returned hit flag is left as it is.
						lastHitType = 127; lastHitTeam = -1;
					}
				}
			}

			// Destroy hitbox group
			if(testGroup != null) { testGroup.destroy(); testGroup = null; }

			// Destroy wall objects
			if(bulletWall != null) { bulletWall.destroy(); bulletWall = null; }
			// The working walls are destroyed on every path that reaches the segment test.
			if(traceWall != null) { traceWall.destroy(); traceWall = null; }
		}

		// True when the hitbox, the polygon or a ray segment registered a hit during this call.
		return hit;
	}
	// Find all instance indices matching a spell type (at most 10)
	public static int[] findIndicesByType(int spellType) {
		// Returns at most ten matching indices in ascending order and drops any further matches;
		// with no match it returns null, not an empty array.
		if(instances == null) return null;
		int[] results = new int[] { -1, -1, -1, -1, -1, -1, -1, -1, -1, -1 };
		int count = 0;
		for(int i = 0; i < instances.length; i++) {
			// The type is compared as a byte, so 127 finds unconfigured instances.
			if(instances[i] != null && instances[i].type == spellType) {
				if(count < results.length) results[count++] = i;
			}
		}
		int[] output = null;
		if(count > 0) {
			output = new int[count];
			for(int i = 0; i < count; i++) output[i] = results[i];
		}
		results = null;
		return output;
	}

	// Find spell instance with matching resource and return shared frame data
	public static Frame[] findFramesById(int targetId) {
		if(instances == null) return null;
		for(int i = 0; i < instances.length; i++) {
			// Returns frames from the first instance that has a sprite with a matching id and
			// non-null frames; otherwise null, and the caller loads them itself.
			if(instances[i] != null && instances[i].sprite != null && instances[i].animationId == targetId) {
				Frame[] out = instances[i].sprite.getFrames();
				if(out != null) return out;
			}
		}
		return null;
	}

	// Find spell instance with matching clip and return shared data
	public static Clip findClipById(int targetClipId) {
		if(instances == null) return null;
		for(int i = 0; i < instances.length; i++) {
			// Same scan as findFramesById, matched on clipId and returning the clip.
			if(instances[i] != null && instances[i].sprite != null && instances[i].clipId == targetClipId) {
				Clip out = instances[i].sprite.getClip();
				if(out != null) return out;
			}
		}
		return null;
	}

	// Position and update sprite bounds
	public void placeSprite() {
		// Call this after the camera scrolls: it repeats the positioning and bounds arithmetic of
		// configure but leaves the recorded scrollX and scrollY unchanged.
		if(!active || sprite == null) return;
		sprite.setOffsetX(0);
		sprite.setOffsetY(0);

		sprite.setX(baseX - Camera.scrollX);
		sprite.setY(baseY - Camera.scrollY);

		int grace = 3;
		BoundingBox sb = sprite.getBounds();
		bounds.set(baseX - grace + sb.x, baseY - grace + sb.y, sb.width + (grace * 2), sb.height + (grace * 2));
		sb = null;
	}

	// Move the sprite by a relative offset
	public void translate(int offsetX, int offsetY) {
		// Moves only the sprite's screen position; attack follows it through sprite.getX and getY,
		// while bounds and baseX stay put until placeSprite runs.
		if(!active) return;
		sprite.setX(sprite.getX() + offsetX);
		sprite.setY(sprite.getY() + offsetY);
	}

	// Render the spell's sprite
	public void paint(Graphics g) {
		// Inactive spells draw nothing.
		if(!active) return;
		sprite.paint(g);
	}
}
