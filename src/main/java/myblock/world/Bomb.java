/*
 * Keeps a list of explosions, each drawn at its x and y with the bitmap its type selects, clipped
 * to the width and height given to the constructor. Every paint call insets each explosion's
 * bitmap by two more pixels on each side, and move drops explosions whose inset has passed half
 * their bitmap's width.
 */
package myblock.world;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.Vector;

public class Bomb {
	Vector<Point> vector = new Vector<Point>();
	Bitmap[] bitmap;
	int width;
	int height;
	
	
	public Bomb(Bitmap[] bitmap, int width, int height) {
		this.bitmap = bitmap;
		this.width = width;
		this.height = height;
	}

	public void add(int x, int y, int type) {
		vector.addElement(new Point(x, y, type));
	}

	public void move() {
		// Backwards, so that a removal does not skip the explosion moved into its slot.
		for (int i = vector.size() - 1; i >= 0; i--) {
			// With a 40-pixel-wide bitmap, the limit is 20: after ten paints the inset is 20 and
			// the explosion stays, and after eleven it is 22 and is removed.
			if (vector.get(i).translating > (bitmap[vector.get(i).type].getWidth() / 2)) {
				vector.remove(i);
			}
		}
		vector.trimToSize();
	}

	public void paint(Canvas canvas, Paint paint) {
		canvas.save();
		Rect dstRectLeft = new Rect();
		canvas.clipRect(0, 0, width, height);
		for (int i = 0; i < vector.size(); i++) {
			// shrink the bitmap from all sides as the explosion fades
			dstRectLeft.set(vector.get(i).x + vector.get(i).translating, vector
					.get(i).y + vector.get(i).translating, vector.get(i).x
					+ bitmap[vector.get(i).type].getWidth() - vector.get(i).translating,
					vector.get(i).y + bitmap[vector.get(i).type].getHeight()
							- vector.get(i).translating);
			canvas.drawBitmap(bitmap[vector.get(i).type], null, dstRectLeft, paint);
			vector.get(i).translating += 2;
		}
		canvas.restore();
	}

	class Point {
		int x;
		int y;
		/**
		 * Inset in pixels from each edge; it starts at 0 and grows only in paint.
		 */
		int translating;
		int type;
		
		Point(int x, int y, int type) {
			this.x = x;
			this.y = y;
			this.type = type;
		}
	}

}
