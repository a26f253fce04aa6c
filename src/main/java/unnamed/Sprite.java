/*
 * Draws one road-side object, either as a timed billboard image or as a mesh of outlined
 * triangles, filled rectangles and lines that fade into fogColor with track distance. The
 * constructor anchors it at a track position and a lateral offset whose sign picks the road side;
 * it either maps each vertex through projector.roadPoint into the static sample caches that all
 * such sprites share, or builds a rotated world transform, mirrored for positive offsets. draw
 * culls the anchor by depth and a 176 by 208 screen, reprojects vertices only when the anchor has
 * moved, then paints.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class Sprite {
	private Vec3 startPoint;
	private Vec3 endPoint;
	private long offset;
	private Vec3 currentPoint;
	private short[][] polygons;
	private short[][] triangles;
	private short[][] lines;
	private int[] palette;
	private short[] screenX;
	private short[] screenY;
	private int lastScreenX;
	private int lastScreenY;
	private static Vec3[] sampleCacheA;
	private static Vec3[] sampleCacheB;
	public long time;
	public static int fogColor;
	private MeshModel sprite;
	private Transform worldTransform;
	private Transform transform;
	private Transform tempTransform;
	private Vec3 tempPoint;
	private boolean usesSampleCache;
	private TiledLandscape projector;
	
	static {
		sampleCacheA = new Vec3[64];
		sampleCacheB = new Vec3[64];
		fogColor = 5395027;
	}
	
	public Sprite(MeshModel sprite, Transform transform, long time, long offset, TiledLandscape projector, boolean usesSampleCache) {
		worldTransform = new Transform();
		tempTransform = new Transform();
		tempPoint = new Vec3();
		lastScreenX = 99;
		lastScreenY = 99;
		this.usesSampleCache = false;
		startPoint = new Vec3();
		endPoint = new Vec3();
		currentPoint = new Vec3();
		// The lateral argument is -offset scaled by 3276/65536, about a twentieth: an offset of
		// 655360 gives -32760.
		startPoint.copyFrom(projector.path.offsetPoint(time, -offset * 3276 >> 16, projector.car.segment));
		endPoint.copyFrom(projector.roadPoint(time, offset, 0, (long) sprite.height << 16));
		// Sample-cache mode requires the model to have at most 64 vertices, the cache size.
		if (usesSampleCache) {
			// The shared caches are allocated once, by the first sprite built in this mode; each
			// later one overwrites sampleCacheA.
			if (sampleCacheB[0] == null) {
				for (int i = 0; i < sampleCacheB.length; ++i) {
					sampleCacheA[i] = new Vec3();
					sampleCacheB[i] = new Vec3();
				}
			}
			for (int i = 0; i < sprite.vertices.length; ++i) {
				// Vertex x is negated for non-positive offsets, so the two road sides get mirror
				// images.
				if (offset > 0) {
					sampleCacheA[i].copyFrom(projector.roadPoint(time, ((long) sprite.vertices[i][0] << 16) + offset, (long) sprite.vertices[i][1] << 16, (long) sprite.vertices[i][2] << 16));
				}
				else {
					sampleCacheA[i].copyFrom(projector.roadPoint(time, ((long) -sprite.vertices[i][0] << 16) + offset, (long) sprite.vertices[i][1] << 16, (long) sprite.vertices[i][2] << 16));
				}
			}
		}
		else {
			final Vec3 direction = projector.path.directionAtPosition(time, projector.car.segment);
			// 102943 is a quarter turn in 16.16 fixed point
			final long angle = FixedMath.atan2(direction.z, direction.x) - 102943;
			worldTransform.setIdentity();
			worldTransform.rotateY(angle);
			worldTransform.translate(startPoint.x, startPoint.y, startPoint.z);
			if (offset > 0) {
				// mirror the model for the other side of the road
				final Transform ncTransform = new Transform();
				ncTransform.setIdentity();
				ncTransform.m00 = -ncTransform.m00;
				ncTransform.m01 = -ncTransform.m01;
				ncTransform.m02 = -ncTransform.m02;
				ncTransform.multiply(worldTransform);
				worldTransform.copyFrom(ncTransform);
			}
		}
		screenX = new short[sprite.vertices.length];
		screenY = new short[sprite.vertices.length];
		this.offset = offset;
		this.transform = transform;
		this.projector = projector;
		// In draw, each triangles row holds three vertex indices and a palette index at [3]; each
		// lines row holds two vertex indices and a palette index at [2].
		polygons = sprite.vertices;
		triangles = sprite.quads;
		lines = sprite.triangles;
		palette = sprite.flags;
		this.sprite = sprite;
		this.time = time;
		this.usesSampleCache = usesSampleCache;
	}
	
	public final void draw(final Graphics g, final long time, final TiledLandscape projector) {
		if (sprite.images != null) {
			currentPoint.copyFrom(startPoint);
			projector.transform.transformVector(currentPoint);
			// 5242880 is 80.0 in 16.16; points with smaller depth are not drawn.
			if (currentPoint.z >= 5242880) {
				final int screenX = projector.screenX(currentPoint);
				final int screenY = projector.screenY(currentPoint);
				final int frame;
				// Frames 0 to 3 are drawn when (this.time - time) / 1150 * 4 / 65536 is 1 to 4; a
				// difference of 18841600 gives 1, so frame 0. Other values draw nothing.
				if ((frame = (int)(((this.time - time) / 1150 << 2) / 65536L) - 1) < 4 && frame >= 0) {
					// Centred, so raising the image by half its height puts its bottom on the
					// point.
					g.drawImage(sprite.images[frame], screenX, screenY - sprite.images[frame].getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
				}
				return;
			}
		}
		else {
			// The mesh path uses the transform and projector kept from construction, not the
			// projector argument.
			currentPoint.copyFrom(endPoint);
			transform.transformVector(currentPoint);
			if (currentPoint.z < 5242880L) {
				return;
			}
			final int screenX2 = this.projector.screenX(currentPoint);
			final int screenY2 = this.projector.screenY(currentPoint);
			// A left-side object (negative offset) is dropped when its right half-width edge is
			// left of x 0, a right-side one when its left edge is past 176; offset 0 skips both
			// tests.
			if (offset < 0 && screenX2 + sprite.width / 2 < 0) {
				return;
			}
			if (offset > 0 && screenX2 - sprite.width / 2 > 176) {
				return;
			}
			if (screenY2 > 208) {
				return;
			}
			boolean moved = false;
			// Vertices are reprojected only when the anchor has moved more than 4 pixels since the
			// last whole projection; otherwise the previous screen arrays are reused.
			if (Math.abs(lastScreenX - screenX2) > 4 || Math.abs(lastScreenY - screenY2) > 4) {
				moved = true;
			}
			if (moved) {
				// Only the m00, m02, m20 and m22 terms and the translation are applied, so cached
				// points turn about the vertical axis and y is only shifted.
				if (usesSampleCache) {
					for (int i = sampleCacheA.length - 1; i >= 0; --i) {
						final long x = sampleCacheA[i].x;
						final long y = sampleCacheA[i].y;
						final long z = sampleCacheA[i].z;
						sampleCacheB[i].x = (x * transform.m00 + z * transform.m02 >> 16) + transform.tx;
						sampleCacheB[i].y = y + transform.ty;
						sampleCacheB[i].z = (x * transform.m20 + z * transform.m22 >> 16) + transform.tz;
					}
					for (int j = 0; j < sampleCacheB.length; ++j) {
						screenX[j] = (short)this.projector.screenX(sampleCacheB[j]);
						screenY[j] = (short)this.projector.screenY(sampleCacheB[j]);
					}
				}
				else {
					tempTransform.copyFrom(worldTransform);
					tempTransform.multiply(transform);
					int k = 0;
					while (k < polygons.length) {
						tempPoint.set((long) polygons[k][0] << 16, (long) polygons[k][1] << 16, (long) polygons[k][2] << 16);
						tempTransform.transformVector(tempPoint);
						// Leaving here also keeps lastScreenX and lastScreenY, so the next call
						// tries a full projection again.
						if (tempPoint.z < 5242880) {
							return;
						}
						screenX[k] = (short)this.projector.screenX(tempPoint);
						screenY[k] = (short)this.projector.screenY(tempPoint);
						++k;
					}
				}
				lastScreenX = screenX2;
				lastScreenY = screenY2;
			}
			// Track distance between the sprite's position and the given time, wrapped by
			// totalLength.
			final long elapsed = (this.time - time + this.projector.path.totalLength) % this.projector.path.totalLength;
			// sprite.edges lists faces to fill, consumed from its end as l counts down, so its
			// face indices must rise with its own index.
			int edgeIndex = sprite.edges.length - 1;
			// 14745600 is 225.0. Levels up to 8 keep the face color and 16 or more are pure fog;
			// e.g. level 12 gives tmp 4 and weight 4, an even blend.
			int fadeLevel = (int)(elapsed / 14745600L);
			for (int l = triangles.length - 1; l >= 0; --l) {
				int lerpColor = palette[triangles[l][3]];
				final int tmp = fadeLevel - 8;
				if (tmp >= 8) {
					lerpColor = fogColor;
				}
				else if (tmp >= 1) {
					// blend each channel between the face color and the fog color in eighths
					final int weight = 8 - tmp;
					lerpColor = ((lerpColor & 0xFF) * weight >> 3) + ((fogColor & 0xFF) * (8 - weight) >> 3)
							+ (((lerpColor >> 8 & 0xFF) * weight >> 3) + ((fogColor >> 8 & 0xFF) * (8 - weight) >> 3) << 8)
							+ (((lerpColor >> 16 & 0xFF) * weight >> 3) + ((fogColor >> 16 & 0xFF) * (8 - weight) >> 3) << 16);
				}
				g.setColor(lerpColor);
				if (edgeIndex == -1 || sprite.edges[edgeIndex][0] != l) {
					g.drawLine(screenX[triangles[l][0]], screenY[triangles[l][0]], screenX[triangles[l][1]], screenY[triangles[l][1]]);
					g.drawLine(screenX[triangles[l][0]], screenY[triangles[l][0]], screenX[triangles[l][2]], screenY[triangles[l][2]]);
					g.drawLine(screenX[triangles[l][2]], screenY[triangles[l][2]], screenX[triangles[l][1]], screenY[triangles[l][1]]);
				}
				else {
					if (offset > 0) {
						g.fillRect(screenX[triangles[l][0]], screenY[triangles[l][0]], screenX[triangles[l][1]] - screenX[triangles[l][0]], screenY[triangles[l][2]] - screenY[triangles[l][0]]);
					}
					else {
						g.fillRect(screenX[triangles[l][1]], screenY[triangles[l][1]], screenX[triangles[l][0]] - screenX[triangles[l][1]], screenY[triangles[l][2]] - screenY[triangles[l][0]]);
					}
					--edgeIndex;
				}
			}
			// Lines are drawn after all faces, in their plain palette color with no fog.
			for (int line = 0; line < lines.length; ++line) {
				g.setColor(palette[lines[line][2]]);
				g.drawLine(screenX[lines[line][0]], screenY[lines[line][0]], screenX[lines[line][1]], screenY[lines[line][1]]);
			}
		}
	}
}
