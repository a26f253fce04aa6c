/*
 * Keeps the track centre line as a polyline in the XZ plane with cumulative lengths, and answers
 * track queries: which segment holds a position, the interpolated point and heading there, a point
 * shifted sideways, and for a world x, z the nearest segment, signed sideways distance and
 * distance along the track. Positions wrap modulo totalLength. Most queries take a segment hint
 * and walk from it, so passing the previous segment keeps them short. Returned vectors are shared
 * scratch objects, static or per instance, overwritten by the next call. The constructor also
 * fills objectIndices and the road widths.
 */
package unnamed;

import java.util.Vector;

public final class TrackPath extends Roads {
	private Vec3 tmpVec2;
	private int currentSegment;
	
	/**
	 * points packs x, y, z per vertex; segmentLengths[i] is the summed length from vertex 0 to
	 * vertex i, with entry 0 left at 0.
	 */
	private long[] points;
	private long[] segmentLengths;
	
	private static Vec3 tmpVec;
	public long totalLength;
	private static Vec3 resultPoint;
	
	public long halfLength;
	
	public long roadWidth;
	public long sideWidth;
	
	private static FixedVector diffVec;
	private static FixedVector tmpPos;
	private static FixedVector tmpDir;
	private static FixedVector tmpPlanar;
	private FixedVector offsetVec;
	
	static {
		TrackPath.tmpVec = new Vec3();
		TrackPath.resultPoint = new Vec3();
		TrackPath.diffVec = new FixedVector();
		TrackPath.tmpPos  = new FixedVector();
		TrackPath.tmpDir = new FixedVector();
		TrackPath.tmpPlanar = new FixedVector();
	}
	
	public TrackPath(final ConfigReader configReader, final ConfigReader configReader2, final boolean b) {
		tmpVec2 = new Vec3();
		currentSegment = 0;
		offsetVec = new FixedVector();
		final short[] shortArray = configReader.getShortArray("start");
		this.origin.set((long) shortArray[0] << 16, (long) shortArray[1] << 16, (long) shortArray[2] << 16);
		final Vector objects = new Vector();
		final short[] positions = configReader.getShortArray("objpos");
		final short[] ids = configReader.getShortArray("objid");
		final String[] names = configReader.getStringArray("objcet");
		// objpos gives three coordinates per object and objid one name index per object; each kept
		// entry is {x, y, z, slot}. Names that parse to 999 are skipped, and only slots under 300
		// get a model loaded here.
		for (int i = 0; i < positions.length; i += 3) {
			System.out.println(new StringBuffer().append("objcetStrings[objcetIds[i/3]]").append(names[ids[i / 3]]).toString());
			final int index;
			if ((index = parseIndex(names[ids[i / 3]])) != 999) {
				final int[] entry = new int[4];
				entry[0] = positions[i];
				entry[1] = positions[i + 1];
				entry[2] = positions[i + 2];
				entry[3] = index;
				objects.addElement(entry);
				if (index < 300) {
					registerName(names[ids[i / 3]]);
				}
			}
		}
		objectIndices = new int[objects.size()][];
		int j = 0;
		while (j < objects.size()) {
			objectIndices[j] = (int[])objects.elementAt(j);
			++j;
		}
		// Both config values are divided by 20 and the road width is doubled: 400 gives roadWidth
		// 40 and sideWidth 20.
		roadWidth = configReader2.getLong("roadwidth") / 20L << 1;
		sideWidth = configReader2.getLong("sidewidth") / 20L;
		loadPath(configReader, false);
	}
	
	/**
	 * Returns the static tmpVec, so a second call overwrites the first result; loadPath copies
	 * each result into a new Vec3 for that reason.
	 */
	private Vec3 pointAt(final int n) {
		TrackPath.tmpVec.set(this.points[n * 3], this.points[n * 3 + 1], this.points[n * 3 + 2]);
		return TrackPath.tmpVec;
	}
	
	private long xAt(final int n) {
		return this.points[n * 3];
	}
	
	private long yAt(final int n) {
		return this.points[n * 3 + 1];
	}
	
	private long zAt(final int n) {
		return this.points[n * 3 + 2];
	}
	
	private void loadPath(final ConfigReader configReader, final boolean b) {
		final int[] intArray = configReader.getIntArray("lines");
		// "lines" holds x, z pairs: 8 ints give 4 vertices, 12 coordinates and 4 cumulative
		// lengths; y is always 0.
		this.points = new long[intArray.length * 3 / 2];
		this.segmentLengths = new long[intArray.length / 2];
		int i = 0;
		int index = 0;
		while (i < intArray.length) {
			this.points[index * 3] = (long) intArray[i] << 16;
			this.points[index * 3 + 1] = 0L;
			this.points[index * 3 + 2] = (long) intArray[i + 1] << 16;
			if (index >= 1) {
				final long length = new Vec3(this.pointAt(index - 1)).distanceTo(new Vec3(this.pointAt(index)));
				this.totalLength += length;
				this.segmentLengths[index] = this.totalLength;
			}
			i += 2;
			++index;
		}
		// totalLength ends as the sum of consecutive segments minus the straight distance from the
		// last vertex back to the first.
		this.totalLength -= new Vec3(this.pointAt(0)).distanceTo(new Vec3(this.pointAt(this.points.length / 3 - 1)));
		this.halfLength = this.totalLength / 2L;
		if (b) {
			return;
		}
	}
	
	public final Vec3 directionAt(final int n) {
		// The direction is not normalised, and the last vertex wraps to vertex 0.
		final int next = (n + 1) % (this.points.length / 3);
		this.tmpVec2.copyFrom(this.pointAt(next));
		this.tmpVec2.subtract(this.pointAt(n));
		return this.tmpVec2;
	}
	
	public final Vec3 directionAtPosition(final long n, final int n2) {
		return this.directionAt(this.segmentIndex(n, n2));
	}
	
	/**
	 * The road's heading at the track position, in 16.16 radians, so that Transform.rotateY of it
	 * turns the x axis onto the road.
	 */
	public final long headingAt(final long position, final int hint) {
		final Vec3 direction = this.directionAtPosition(position, hint);
		return FixedMath.atan2(direction.z, direction.x);
	}
	
	/**
	 * The hint is clamped to 1 through vertex count minus 2, then walked backward while its start
	 * exceeds the position by more than 1.0, or forward while the position is past its end. E.g.
	 * lengths 0, 10, 25, 40, position 30, hint 1: 30 passes 25, so segment 2, whose end 40 holds
	 * it.
	 */
	public final int segmentIndex(final long position, int segment) {
		final long wrapped = (position + this.totalLength) % this.totalLength;
		if (this.points.length / 3 - 1 <= segment) {
			segment = this.points.length / 3 - 2;
		}
		if (segment <= 0) {
			segment = 1;
		}
		long start;
		if ((start = this.segmentLengths[segment]) > wrapped) {
			while (start - 65536L > wrapped) {
				--segment;
				start -= this.segmentLengths[segment + 1] - this.segmentLengths[segment];
			}
			return segment;
		}
		boolean advance;
		do {
			final long length = this.segmentLengths[segment + 1] - this.segmentLengths[segment];
			advance = wrapped > start + length;
			if (advance) {
				start += length;
				++segment;
			}
		} while (advance);
		return segment;
	}
	
	public final Vec3 pointAlong(final long n) {
		return this.interpolatePoint(n, this.currentSegment);
	}
	
	public final Vec3 interpolatePoint(final long position, final int segment) {
		try {
			final long wrapped = (position + this.totalLength) % this.totalLength;
			// Stored so that the next pointAlong call starts from this segment.
			this.currentSegment = this.segmentIndex(wrapped, segment);
			final long length = this.segmentLengths[this.currentSegment + 1] - this.segmentLengths[this.currentSegment];
			// The fraction is 16.16: 2.5 into a 10.0 segment gives 16384, a quarter of the way.
			final long fraction = (wrapped - this.segmentLengths[this.currentSegment] << 16) / length;
			final int index = this.currentSegment;
			final Vec3 resultPoint = TrackPath.resultPoint;
			resultPoint.x = this.xAt(index) + ((this.xAt(index + 1) - this.xAt(index)) * fraction >> 16);
			resultPoint.y = this.yAt(index) + ((this.yAt(index + 1) - this.yAt(index)) * fraction >> 16);
			resultPoint.z = this.zAt(index) + ((this.zAt(index + 1) - this.zAt(index)) * fraction >> 16);
			return resultPoint;
		}
		catch (Exception ex) {
			// A zero-length segment, whose division throws, or any other exception gives null.
			return null;
		}
	}
	
	/**
	 * The sign of the result tells which side of the nearest segment's line the point lies on.
	 */
	public final long distanceToRoad(final long x, final long z, final int segment) {
		final int nearestSegment = this.nearestSegment(x, z, segment);
		return signedSegmentDistance(x, z, this.xAt(nearestSegment), this.zAt(nearestSegment), this.xAt(nearestSegment + 1), this.zAt(nearestSegment + 1));
	}
	
	public final long segmentDistance(final long x, final long z, final int segment) {
		return signedSegmentDistance(x, z, this.xAt(segment), this.zAt(segment), this.xAt(segment + 1), this.zAt(segment + 1));
	}
	
	public final long progressAt(final long x, final long z, final int segment) {
		final int nearestSegment = this.nearestSegment(x, z, segment);
		final long dx = this.xAt(nearestSegment + 1) - this.xAt(nearestSegment);
		final long dz = this.zAt(nearestSegment + 1) - this.zAt(nearestSegment);
		TrackPath.tmpPlanar.setCoords(x - this.xAt(nearestSegment), z - this.zAt(nearestSegment));
		final long segmentLength;
		// A zero-length segment returns its cumulative length instead of dividing by zero.
		if ((segmentLength = this.segmentLengths[nearestSegment + 1] - this.segmentLengths[nearestSegment]) == 0L) {
			return this.segmentLengths[nearestSegment + 1];
		}
		// 4294967296 is 1 << 32, so this is 1 / length in 16.16; a length of 2.0 (131072) gives
		// 32768, which is 0.5.
		final long inverseSegment = 4294967296L / segmentLength;
		final long distance;
		if ((distance = TrackPath.tmpPlanar.length()) == 0L) {
			return this.segmentLengths[nearestSegment];
		}
		final long inverseDistance = 4294967296L / distance;
		// cosine between the segment and the point, scaled back to the distance along the segment
		final long cosine = ((dx * inverseSegment >> 16) * (TrackPath.tmpPlanar.x * inverseDistance >> 16) >> 16) + ((dz * inverseSegment >> 16) * (TrackPath.tmpPlanar.y * inverseDistance >> 16) >> 16);
		final long along = cosine * distance >> 16;
		// Adding totalLength before the modulo keeps a negative along, before the segment start,
		// in range.
		return (this.segmentLengths[nearestSegment] + along + this.totalLength) % this.totalLength;
	}
	
	public final Vec3 offsetPoint(final long l, final long n, final int i) {
		final int segment = this.segmentIndex(l, i);
		int next;
		// Past the last vertex the segment direction wraps to vertex 0.
		if ((next = segment + 1) >= this.points.length / 3) {
			next = 0;
		}
		this.offsetVec.setCoords(this.xAt(next) - this.xAt(segment), this.zAt(next) - this.zAt(segment));
		this.offsetVec.copyFrom(this.offsetVec.perpendicular());
		this.offsetVec.normalize();
		final Vec3 interpolatePoint = this.interpolatePoint(l, i);
		// The unit perpendicular is scaled by n * 20, then added to x and z.
		this.offsetVec.scale(n * 20L);
		interpolatePoint.x += this.offsetVec.x;
		interpolatePoint.z += this.offsetVec.y;
		return interpolatePoint;
	}
	
	private int nearestSegment(final long x, final long z, int segment) {
		final long halfLength = (this.segmentLengths[segment + 1] - this.segmentLengths[segment]) / 2L;
		TrackPath.diffVec.setCoords((this.xAt(segment + 1) + this.xAt(segment)) / 2L - x, (this.zAt(segment + 1) + this.zAt(segment)) / 2L - z);
		final long length;
		// 131072000 is 2000.0. If the point is farther than half the hinted segment plus this from
		// its midpoint, all segments are scanned; if none accepts the point, the hinted segment is
		// kept, as the walk below keeps it when no neighbour is closer.
		if ((length = TrackPath.diffVec.length()) > halfLength + 131072000L) {
			// far from the hinted segment: search all segments
			int best = segment;
			// 13421772800 is 204800.0, the same value pointSegmentDistance returns when the point
			// does not project onto a segment, so such segments never win.
			long bestDistance = 13421772800L;
			for (int i = 0; i < this.points.length / 3 - 1; ++i) {
				final long distance;
				if ((distance = this.pointSegmentDistance(x, z, this.xAt(i), this.zAt(i), this.xAt(i + 1), this.zAt(i + 1))) < bestDistance) {
					bestDistance = distance;
					best = i;
				}
			}
			return best;
		}
		// Local walk from the hint: forward wraps to segment 0 after the last, backward wraps to
		// the last, each stopping at the first segment that is no closer; an exception ends the
		// walk with the best found so far.
		final int start = segment;
		long bestDistance = this.pointSegmentDistance(x, z, this.xAt(start), this.zAt(start), this.xAt(start + 1), this.zAt(start + 1));
		try {
			// walk forward, then backward, while the distance keeps shrinking
			int forward = start + 1;
			boolean closer;
			do {
				if (forward >= this.points.length / 3 - 1) {
					forward = 0;
				}
				final long distance;
				if (closer = (distance = this.pointSegmentDistance(x, z, this.xAt(forward), this.zAt(forward), this.xAt(forward + 1), this.zAt(forward + 1))) < bestDistance) {
					bestDistance = distance;
					segment = forward;
					++forward;
				}
			} while (closer);
			int backward = start - 1;
			do {
				if (backward < 0) {
					backward = this.points.length / 3 - 2;
				}
				final long distance;
				if (closer = (distance = this.pointSegmentDistance(x, z, this.xAt(backward), this.zAt(backward), this.xAt(backward + 1), this.zAt(backward + 1))) < bestDistance) {
					bestDistance = distance;
					segment = backward;
					--backward;
				}
			} while (closer);
		}
		catch (Exception ex) {
		}
		return segment;
	}
	
	/**
	 * Perpendicular distance to the segment, or the 204800.0 sentinel when the point's projection
	 * falls before its start or past its end.
	 */
	private long pointSegmentDistance(final long px, final long pz, final long x1, final long z1, final long x2, final long z2) {
		TrackPath.tmpDir.setCoords(x2 - x1, z2 - z1);
		TrackPath.tmpPos.setCoords(px - x1, pz - z1);
		final long length = TrackPath.tmpDir.length();
		TrackPath.tmpDir.normalize();
		final long projection;
		if ((projection = TrackPath.tmpDir.dot(TrackPath.tmpPos)) < 0L) {
			return 13421772800L;
		}
		if (projection > length) {
			return 13421772800L;
		}
		return Math.abs(signedSegmentDistance(px, pz, x1, z1, x2, z2));
	}
	
	/**
	 * Signed distance from the segment's line through the cross product with its unit direction;
	 * it resets the shared scratch vectors, so callers must not rely on them afterwards.
	 */
	private static long signedSegmentDistance(final long px, final long pz, final long x1, final long z1, final long x2, final long z2) {
		TrackPath.tmpDir.setCoords(x2 - x1, z2 - z1);
		TrackPath.tmpPos.setCoords(px - x1, pz - z1);
		TrackPath.tmpDir.normalize();
		return -TrackPath.tmpDir.cross(TrackPath.tmpPos);
	}
}
