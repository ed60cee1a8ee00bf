/*
 * Models a wall as a line segment for collision and bounce calculations. setPoints and translate
 * move the endpoints and then call recompute, which derives the unit direction, a unit normal
 * (skewed when angleOffset is set), the midpoint, a marker point 30 units along the normal and
 * both angles in whole degrees. The static helpers test which side of the segment a point lies on,
 * intersect two walls, and turn an incoming direction into a bounce angle via reflectedAngle and
 * adjustAngle. Fixed-point values are scaled by FixedMath.ONE.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class Wall
{
	/**
	 * midpoint, normalEnd, direction and normal are derived from start and end, so they are stale
	 * until recompute runs after the endpoints are written directly.
	 */
	public Point start, end, midpoint, normalEnd;
	public Vector direction, normal;
	
	public int normalAngle;
	public int angle;
	
	/**
	 * When true, recompute skews the normal using the cosine and sine of 26 degrees, and
	 * reflectedAngle passes its result through adjustAngle.
	 */
	public boolean angleOffset = true;
	
	public Wall()
	{
		start = new Point();
		end = new Point();
		midpoint = new Point();
		normalEnd = new Point();
		direction = new Vector();
		normal = new Vector();

		normalAngle = 0;
		angle = 0;		
		reset();
	}

	public Wall(Wall wall)
	{
		start = new Point(wall.start);
		end = new Point(wall.end);		
		midpoint = new Point(wall.midpoint);
		normalEnd = new Point(wall.normalEnd);
		direction = new Vector(wall.direction);
		normal = new Vector(wall.normal);
		
		angle = wall.angle;
		normalAngle = wall.normalAngle;
		angleOffset = wall.angleOffset;
	}
	
	public void destroy()
	{
		start = null;
		end = null;		
		midpoint = null;
		normalEnd = null;
		normal = null;
	}	
	
	public void reset()
	{
		start.reset();
		end.reset();		
		midpoint.reset();
		normalEnd.reset();
		direction.reset();
		normal.reset();
	}	
	
	public void setPoints(int x, int y, int x2, int y2)
	{							
		start.set(x, y);
		end.set(x2, y2);
		recompute();
	}
	
	/**
	 * Copies values into this wall's existing objects, so later changes to the source wall do not
	 * show up here.
	 */
	public void copyFrom(Wall wall)
	{
		start.copyFrom(wall.start);
		end.copyFrom(wall.end);
		midpoint.copyFrom(wall.midpoint);
		normalEnd.copyFrom(wall.normalEnd);
		direction.copyFrom(wall.direction);
		normal.copyFrom(wall.normal);
		
		normalAngle = wall.normalAngle;
		angle = wall.angle;
		angleOffset = wall.angleOffset;
	}	
	
	public void translate(int x, int y)
	{
		start.x += x;
		start.y += y;
		end.x += x;
		end.y += y;

		recompute();
	}
	
	/**
	 * Solves start1 + t*d1 = start2 + u*d2 with cross products. point.x holds t along segment1 and
	 * point.y holds u along segment2, both as fixed-point fractions. The result is (-1,-1) when
	 * the walls are parallel.
	 */
	public static Point intersect(Wall segment1, Wall segment2)
	{
		int x1 = segment1.end.x - segment1.start.x;
		int y1 = segment1.end.y - segment1.start.y;
		int x2 = segment2.end.x - segment2.start.x;
		int y2 = segment2.end.y - segment2.start.y;
		int x3 = segment1.start.x - segment2.start.x;
		int y3 = segment1.start.y - segment2.start.y;		
		Point point = new Point();	
		point.set(-1, -1);
		
		// Denominator for both parameter equations.
		int b = (y2 * FixedMath.toFixed(x1)) - (x2 * FixedMath.toFixed(y1));

		// If b is zero then lines are parallel.
		if (b == 0) { return point; }

		// If b is non-zero then get both parameters.
		int xb = (x2 * FixedMath.toFixed(y3)) - (y2 * FixedMath.toFixed(x3));
		int yb = (x1 * FixedMath.toFixed(y3)) - (y1 * FixedMath.toFixed(x3));
		
		point.x = FixedMath.divide(xb, b);
		point.y = FixedMath.divide(yb, b);		

		return point;
	}

	public static Point intersectionPoint(Wall wall1, 
										  Wall wall2)
	{
		Point point = new Point();
		point.set(-1, -1);
		Point intersection = intersect(wall1, wall2);

		// Each parameter must lie in [0, ONE] to fall within its segment, and the parallel result
		// of -1 fails this check too.
		if (intersection.x < 0 || intersection.x > FixedMath.ONE ||
			intersection.y < 0 || intersection.y > FixedMath.ONE)
		{
			return point;
		}

		else
		{
			point.x = wall1.start.x + 
				FixedMath.toInt(intersection.x * 
							(wall1.end.x - wall1.start.x));
			point.y = wall1.start.y +  
				FixedMath.toInt(intersection.x * 
							(wall1.end.y - wall1.start.y));
		}

		intersection = null;
		return point;
	}
		
	/**
	 * The sign of the cross product of AB and AC gives the side. When C is collinear, the dot
	 * products decide instead: with A=(0,0) and B=(2,0), C=(1,0) gives 0 because it lies between A
	 * and B, C=(3,0) gives 1 and C=(-1,0) gives -1.
	 */
	public static int orientation(int ax, int ay,
								   int bx, int by,
								   int cx, int cy)
	{
    	int square = 0;
		int abx = bx - ax;
		int aby = by - ay;
		int acx = cx - ax;
		int acy = cy - ay;
		square = (acx * aby) - (acy * abx);

		if (square == 0)
		{
			square = (acx * abx) + (acy * aby);

			if (square > 0)
			{
				square = ((acx-abx) * abx) + ((acy-aby) * aby);

				if (square < 0)
				{
					square = 0;
				}
			}
		}
		
		if (square < 0) { return -1; }

		else if (square > 0) { return 1; }

		else { return 0;	 }
	}    
	
	public int sideOf(int x, int y)
	{
		return orientation(start.x, start.y,
						   end.x, end.y,
						   x, y);	
	}
	
	public int sideOfPoint(Point point)
	{
		return orientation(start.x, start.y,
						   end.x, end.y,
						   point.x, point.y);	
	}
	

	public void recompute()
	{
		angle = directionAngle(start, end);

		// Rotates the edge (end - start) by a quarter turn, so the normal is perpendicular to the
		// wall before the optional skew.
		normal.x = FixedMath.toFixed(start.y - end.y);
		normal.y = FixedMath.toFixed(-(start.x - end.x));	
		
		if(angleOffset)
		{
			normal.x += FixedMath.multiply(normal.x, 
					FixedMath.cos(FixedMath.toFixed(26))); 
			normal.y -= FixedMath.multiply(normal.y, 
					FixedMath.sin(FixedMath.toFixed(26)));	
		}
				
		direction.x = FixedMath.toFixed(end.x - start.x);
		direction.y = FixedMath.toFixed(end.y - start.y);
		
		direction.normalize();		
		normal.normalize();
		
		// The arithmetic shift rounds toward negative infinity, so start 0 and end -3 give a
		// midpoint of -2.
		int midpointx = start.x + ((end.x - start.x) >> 1);
		int midpointy = start.y + ((end.y - start.y) >> 1);

		normalEnd.set(FixedMath.toInt(30*normal.x), 
				FixedMath.toInt(30*normal.y));
		
		midpoint.x = midpointx;
		midpoint.y = midpointy;
		
		normalEnd.x += midpointx;
		normalEnd.y += midpointy;
		
		normalAngle = directionAngle(midpoint, normalEnd);
	}
	
	/**
	 * Reflects segment2's direction about segment1's normal and returns the outgoing angle in
	 * whole degrees.
	 */
	public static int reflectedAngle(Wall segment1, Wall segment2)
	{
		Vector tempVec = new Vector(segment2.direction.x, segment2.direction.y);
		Vector vector = Vector.reflect(tempVec, new Vector(segment1.normal.x, segment1.normal.y));
		Point targetPoint;
		Wall targetSegment;
		int tempRot;
			
		targetPoint = new Point();
		// Scales the unit reflection to about 50 units so the integer segment built from it keeps
		// enough precision for getAngle.
		targetPoint.x = FixedMath.toInt(vector.x*50);
		targetPoint.y = FixedMath.toInt(vector.y*50);
		
		targetSegment = new Wall();
		targetSegment.setPoints(0,0,targetPoint.x,targetPoint.y);		
		tempRot = targetSegment.getAngle();						
		if(segment1.angleOffset)
		{
			tempRot = adjustAngle(segment1, tempRot);
		}		

		targetSegment = null;
		vector = null;
		tempVec = null;
		targetPoint = null;				
		return tempRot;
	}
	
	/**
	 * Scales rot's offset from the wall's normal by a fixed-point factor so bounces bend toward or
	 * away from the normal. Normals within two degrees of an axis are left unscaled.
	 */
	public static int adjustAngle(Wall seg, int rot)
	{
		//The adjustAngle method scales the target rotation
		//relative to the normal rotation of the wall.
		int origRot = rot;		
		int relRot;
		boolean fixed = false;
		int fricLR;
		int fricRL;
		boolean adjusted = false;
		int rotLimit = 34;
			                
		// Each listed case falls through into default after setting fixed, which is all that is
		// needed.
		switch(seg.normalAngle)
		{
			case 0: case 1: case 2:
			case 88: case 89:
			case 90: case 91: case 92:
			case 178: case 179:
			case 180: case 181: case 182:
			case 268: case 269:
			case 270: case 271: case 272:
			case 358: case 359: case 360: fixed = true; 				
			default:;
		}
		
		if(!fixed)
		{
			int denominatorLR = 90 + rotLimit, denominatorRL = 90 - rotLimit;
			
			// Wraps the wall angle relative to its normal into [0, 360) and compares it with the
			// remaining arc to decide which side receives the 124 or 56 divisor.
			relRot = seg.angle - seg.normalAngle;
			if(relRot < 0)
			{
				relRot += 360;
			}
			else if(relRot >= 360)
			{
				relRot -= 360;
			}
			
            int arclength = 180 - relRot;
			
			if(relRot < arclength)
			{
				denominatorLR = 90 + rotLimit;
				denominatorRL = 90 - rotLimit;
			}
			else if(relRot > arclength)
			{
				denominatorRL = 90 + rotLimit;
				denominatorLR = 90 - rotLimit;
			}
			
			// For example, normalAngle 45 and angle 135 give relRot 90 and arclength 90, so the
			// defaults stay and fricLR is about 0.73 of ONE while fricRL is about 1.6.
			fricLR = FixedMath.toFixed(relRot)/denominatorLR;
			fricRL = FixedMath.toFixed(arclength)/denominatorRL;
			
			// Unwraps rot across 0/360 so that rot - normalAngle is a small signed offset. With
			// normalAngle 45 the lower cap is 281, so rot 300 becomes -60 and gives an offset of
			// -105.
			int cap = seg.normalAngle + 90 + rotLimit;
			if(cap >= 360)
			{
				cap = cap - 360;
				adjusted = true;
				if(rot <= cap)
				{
					rot += 360;
				}					
			}										
					
			if(!adjusted)
			{
				cap = seg.normalAngle - 90 - rotLimit;
				if(cap < 0)
				{
					adjusted = true;
					cap = cap + 360;
					if(rot >= cap)
					{
						rot -= 360;
					}					
				}				
			}			
			
			relRot = rot - seg.normalAngle;

			if(relRot <= 0)
			{
				rot = seg.normalAngle + FixedMath.toInt(relRot*fricRL);
			}

			if(relRot > 0)
			{
				rot = seg.normalAngle + FixedMath.toInt(relRot*fricLR);
			}
		}					

		// Only a single wrap is applied to the result.
		if(rot >= 360)
		{
			rot -= 360;
		}		
		else if(rot < 0)
		{
			rot += 360;
		}			

		return rot;						
	}
		
	public static int slope(Point point1, Point point2)
	{
		int vslope = 0;
		int yDif = point2.y - point1.y;
		int xDif = point2.x - point1.x;
		
		// Vertical pairs return 1, but directionAngle never uses this value because it chooses 90,
		// 270 or 0 from the coordinates when the x values are equal.
		if(xDif == 0)
		{
			vslope = 1;
		}
		else
		{
			vslope = FixedMath.toFixed(yDif) / xDif;
		}
		
		return vslope;
	}

	public int getAngle()
	{
		return directionAngle(start, end);
	}
	
	public static int directionAngle(Point P1, Point P2)
	{	
		int angle;		
		int vAngle;
		int vslope = slope(P1, P2);				
		vAngle = FixedMath.atan(vslope); //get angle in degrees, arc tangent of slope  
		
		//correct angle for quadrant		
		if(P2.y < P1.y)
		{
			if(P2.x > P1.x)
			{
				angle = (-vAngle);
			}
			else if(P2.x < P1.x)
			{
				angle = (180*FixedMath.ONE)-vAngle;
			}
			else
			{
				angle = (90*FixedMath.ONE);
			}			
		}
		else if(P2.y > P1.y)
		{
			if(P2.x > P1.x)
			{
				angle = (360*FixedMath.ONE)-vAngle;
			}
			else if(P2.x < P1.x)
			{
				angle = (180 * FixedMath.ONE)-vAngle;
			}	
			else
			{
				angle = (270 * FixedMath.ONE);
			}
		}
		else // (P2.y == P1.y)
		{
			if(P2.x >= P1.x)
			{
				angle = 0;
			}
			else
			{
				angle = (180 * FixedMath.ONE);
			}
		}
		
		// Corrects negative angle values, and any angle greater than max.
		if(angle < 0)
		{
			angle += 360 * FixedMath.ONE;
		}
		
		else if(angle > 360 * FixedMath.ONE)
		{
			angle -= 360 * FixedMath.ONE;
		}
		
		angle = FixedMath.toInt(angle);
		return angle;
	}
	
	
	/**
	 * Subtracts (u, v) from both endpoints, so the caller passes the view origin in the same
	 * coordinates as the wall.
	 */
	public void draw(Graphics graphics, int color, int u, int v)
	{
		graphics.setColor(color);
		graphics.drawLine(start.x-u, start.y-v, 
				end.x-u, end.y-v);
	}
}
