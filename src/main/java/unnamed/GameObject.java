/*
 * Keeps a static array of placed objects whose sprites are loaded, reset, updated, moved with the
 * camera and painted together. init loads each object's Clip once, reusing the clip of an earlier
 * object of the same type, and places the sprite in screen coordinates: home position minus camera
 * position. updateAll applies per-type behaviour, then advances visible sprites: type 0 hides when
 * the bullet comes near, and type 1 hides and reappears on a timer. shiftAll must follow camera
 * moves to keep sprites aligned. After clearAll drops everything, setObjects must be called again.
 */
package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Graphics;

public class GameObject {
	/**
	 * The static methods check the array for null but assume its entries are non-null.
	 */
	public static GameObject[] objects; 
	public static Random random;
	public static int activeCount;
                                        
	Frame[] parts;      // bitmap data
	Clip sheet;      // animation data
	SpriteAnimation sprite;   // instance data and rendering

	Bounds dirty;       // rectangular dirty area
                                        
	int homeX; // coordinate at instantiation
	int homeY; //

	byte typeId;
	/**
	 * For type 1, the reappear interval chosen in updateAll; 0 means none has been chosen yet.
	 */
	byte timer;

	boolean dirtyFlag; // whether the sprite is advanced on update
                                      
	boolean locked;

	/**
	 * Creates a new object
	 */
	public GameObject() {
		if (random == null) {
			random = new Random();
		}

		parts  = null;
		sheet  = null;
		sprite = null;

		homeX  = -1;
		homeY  = -1;
		timer  = 0;

		// The default type 35 matches neither case in updateAll.
		this.typeId  = 35;
		this.dirty = new Bounds();
		dirtyFlag  = true;
		locked     = false;
	}
	
	public GameObject(int x, int y, byte type) {
		if (random == null) {
			random = new Random();
		}
		parts  = null;
		sheet  = null;
		sprite = null;
		homeX  = x;
		homeY  = y;
		timer  = 0;
		typeId  = type;
		dirty = new Bounds();
		dirtyFlag  = true;
		locked     = false;
	}
	

	/**
	 * Sets instances
	 * @param objects the instances
	 */
	public static void setObjects(GameObject[] objects) {
		if (objects != null) {
			// A null argument leaves the current array in place.
			GameObject.objects = objects;
		}
	}
	

	public static Clip findSheet(byte type) {
		if (objects != null) {
			for (int i = 0; i < objects.length; i++) {
				// Returns the first match's sheet, which is null if that object has not been
				// initialised yet; init then loads its own.
				if (objects[i].typeId == type) {
					return objects[i].sheet;
				}
			}

			return null;
		} else {
			return null;
		}
	}

	public void init(int bitmap, int animation, byte type) {
		if (sprite == null) {
			sheet = findSheet(type);
			if (sheet == null) {
				// Frames are loaded only when no same-type sheet is found; objects that share a
				// sheet keep parts null.
				parts = ResourceLoader.loadFrames(bitmap);
				sheet = ResourceLoader.getClip(animation);
				ResourceLoader.releaseAll();
				sheet.setParts(parts);
			}
			
			sprite = new SpriteAnimation();
			sprite.setClip(sheet);
			sprite.setFlags(0);
			sprite.setAnimation(0);
			sprite.setFrame(0);
			sprite.setFlags(0);
			sprite.setX(homeX - Camera.cameraX);
			sprite.setY(homeY - Camera.cameraY);

			int overdraw = 10;
			
			BoundingBox box = sprite.getBounds();

			// The dirty area is in world coordinates, with the frame bounds grown by 10 on each
			// side: homeX 100 with box offsetX -8 and width 20 gives x 82 and width 40.
			dirty.set(
				(homeX - overdraw) + box.offsetX,
				(homeY - overdraw) + box.offsetY,
				box.width + overdraw * 2,
				box.height + overdraw * 2);
		}
	}

	public static void clearAll() {
		if (objects != null) {
			for (int i = objects.length - 1; i >= 0; i--) {
				if (objects[i].sprite != null) {
					if (objects[i].parts != null) {
						if (objects[i].parts[0] != null) {
							objects[i].parts[0] = null;
						}
						
						objects[i].parts = null;
					}

					if (objects[i].sheet != null) {
						objects[i].sheet = null;
					}
					
					objects[i].sprite = null;
				}
				
				if (objects[i].dirty != null) {
				 objects[i].dirty = null;
				}
				
				// Entries and the array itself are dropped, so setObjects must supply a new array
				// before any other method does work.
				objects[i] = null;
			}
			
			objects = null;
		}
	}

	public void reset() {
		// Clears the counter shared by all objects, not just this one.
		activeCount = 0;

		if (sprite != null) {
			sprite.setAnimation(0);
			sprite.setFrame(0);
			sprite.visible = true;
			
			dirtyFlag = true;
			sprite.setFlags(0);
			sprite.setX(homeX - Camera.cameraX);
			sprite.setY(homeY - Camera.cameraY);
		}
	}

	/**
	 * Restores every object that has a sprite as reset does, except that the sprite flags are left
	 * unchanged.
	 */
	public static void resetAll() {
		if (objects != null) {
			activeCount = 0;
			for (int i = objects.length - 1; i >= 0; i--) {
				if (objects[i].sprite != null) {
					objects[i].sprite.setAnimation(0);
					objects[i].sprite.setFrame(0);
					objects[i].sprite.visible = true;
					objects[i].dirtyFlag = true;
					objects[i].sprite.setX(
						objects[i].homeX - Camera.cameraX);
					objects[i].sprite.setY(
						objects[i].homeY - Camera.cameraY);
				}
			}
		}
	}
	
	public static byte findActiveIndex(int type) {
		if (objects != null) {
			for (int i = objects.length - 1; i >= 0; i--) {
				if (objects[i].sprite != null) {
					if (objects[i].typeId == type) {
						// Searches from the end, so the highest matching index wins; the byte cast
						// returns only indices up to 127 unchanged.
						return (byte)i;
					}
				}
			}
			
			return -1;
		} else {
			return -1;
		}
	}

	public static void updateAll(int step, Bullet bullet, GameTimer timer) {
		if (objects != null) {
			for (int i = objects.length - 1; i >= 0; i--) {
				if (objects[i].sprite != null) {
					switch (objects[i].typeId) {
					case 0:
						// hidden once the bullet comes close enough
						if (objects[i].sprite.visible) {
							int collisionRadius = 25;
							// The sprite holds screen coordinates, so adding cameraX gives its
							// world x to compare with the bullet; y is measured to the sprite's
							// bottom by subtracting its height.
							int deltaX = bullet.x 
								- objects[i].sprite.getX()
								- Camera.cameraX;

							if (Util.abs(deltaX)
								<= collisionRadius) 
							{																				
								int deltaY = bullet.y 
									- objects[i].sprite.getY()
									- Camera.cameraY
									- objects[i].sprite.getHeight(0);
								
								if (Util.abs(deltaY)
									<= collisionRadius) 
								{
									objects[i].sprite.visible = false;
								}
							}
						}
						break;
					case 1:
						// hides when its animation is back at the start,
						// then reappears after a random interval
						if (objects[i].sprite.getFrame() == 0) {
							if (!objects[i].sprite.visible) {
								int elapsed = 
									FixedMath.toInt(
										timer.getTime());
								
								if (objects[i].timer == 0) {
									// The interval is 10 plus random.nextInt(5) and is kept until
									// the sprite shows again; reset brings the sprite back when
									// the elapsed whole time is a multiple of it.
									objects[i].timer = (byte) (10 + random.nextInt(5));
								}

								if (elapsed % objects[i].timer == 0) {
									objects[i].reset();
								}
							} else {
								objects[i].sprite.visible = false;
								objects[i].timer = 0;
							}
						}
						break;
					default:
						break;
					}
					if (objects[i].sprite.visible) {
						if (objects[i].dirtyFlag) {
							objects[i].sprite.update(step);
						}
					}
				}
			}
		}
	}

	public static void shiftAll() {
		if (objects != null) {
			// A camera move of 10 to the right gives offsetX -10, moving every sprite 10 to the
			// left on screen.
			int offsetX = Camera.previousCameraX - Camera.cameraX;
			int offsetY = Camera.previousCameraY - Camera.cameraY;

			if (offsetX != 0 || offsetY != 0) {
				for (int i = objects.length - 1; i >= 0; i--) {
					if (objects[i].sprite != null) {
						objects[i].sprite.setX(
							objects[i].sprite.getX()
							+ offsetX);
						
						objects[i].sprite.setY(
							objects[i].sprite.getY()
							+ offsetY);
					}
				}
			}
		}
	}

	public static void paintOne(Graphics g, byte index) {
		if (objects != null
			&& (index >= 0 && index < objects.length)
			&& objects[index].sprite != null)
		{
			if (objects[index].sprite.visible) {
				objects[index].sprite.paint(g);
			}
		}
	}

	public static void paintAll(Graphics g) {
		if (objects != null) {
			for (int i = objects.length - 1; i >= 0; i--) {
				if (objects[i].sprite != null
					&& objects[i].sprite.visible)
				{
					objects[i].sprite.paint(g);
				}
			}
		}
	}

}
