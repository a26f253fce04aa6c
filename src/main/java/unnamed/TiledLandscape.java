/*
 * Builds and draws a pseudo-3D road view each frame from a looping track path and the car's
 * position. setup must run before render, because render reads the path, car, spawn rows and road
 * entries that setup assigns. setup turns the level's placed-object list into sorted one-off
 * roadside entries and sorted track intervals for repeating scenery. render refreshes the ring of
 * cross sections, moves them into camera space with one shared Transform, spawns and culls Sprite
 * objects, fills the road bands from far to near, and then draws the sprites and the car on top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws the road as 15 cross-section segments held in a ring buffer, and spawns scenery sprites
 * along a looping track. Track positions are 16.16 fixed point, wrapped at path.totalLength.
 */
public final class TiledLandscape {
    /**
     * Scratch list used while setup sorts placed objects; setup sets it to null at the end.
     */
    public static Vector roadEntries = new Vector();
    public static int nextModelSlot = 100;
    /**
     * Reused every frame to hold the camera's back-off vector, so no vector is allocated per
     * frame.
     */
    private static Vec3 cameraOffset = new Vec3();
    /**
     * Model slots shared by every instance, looked up by the model index in spawnTable rows and
     * road entries; each constructor call replaces the array with 128 empty slots.
     */
    public static MeshModel models[];
    public CarPhysics car;
    public Transform transform;
    public TrackPath path;
    /**
     * Flips for each band to choose between roadColor1 and roadColor2, giving stripes.
     */
    private int parity;
    /**
     * Ring slot holding the cross section nearest the camera; -1 until the first render fills the
     * ring.
     */
    private int currentIndex;
    /**
     * Track position 400.0 units behind car.distance, where the ring starts.
     */
    private long startZ;
    /**
     * Track position 1200.0 past startZ, the limit up to which sprites are spawned.
     */
    private long cameraZ;
    private long scaleX;
    private long scaleY;
    /**
     * Track position at which the next ring slot is recycled; it moves forward by 100.0 on each
     * recycle.
     */
    private long nextSpawn;
    /**
     * Centre-line point at cameraZ, moved into camera space each frame.
     */
    private Vec3 objectBase;
    /**
     * Camera-space copies of midSegments and farSegments, made each frame; the band loop reads
     * only these.
     */
    private Vec3 groundSegments[];
    private Vec3 midSegments[];
    private Vec3 farSegments[];
    private Vec3 skySegments[];
    private Vec3 cameraPos;
    /**
     * Screen edges of the band drawn last, with -999 meaning none yet; they are reused as the far
     * edge of the next nearer band.
     */
    private int prevLeft = -999;
    private int prevRight = -999;
    private int prevTop = -999;
    private Vector objects;
    private long lastFrameTime;
    private boolean needsBackground;
    private int backgroundColor;
    private int roadColor1;
    private int roadColor2;
    private int groundColor;
    private int skyHeight = 60;
    private Image skyImage;
    private int roadIndex;
    /**
     * One-off entries {track position, lateral offset, model index} in whole units, sorted by
     * position in setup.
     */
    private int roads[][];
    /**
     * Rows of {model index, spacing, lateral offset, placement code}; setup replaces these initial
     * rows and the two arrays below.
     */
    private int spawnTable[][] = {{46, 400, 150, 2}, {48, 200, 0, 1}};
    /**
     * Next 16.16 track position for each spawnTable row.
     */
    private long spawnPositions[] = {98304000};
    /**
     * For each row, sorted 16.16 track positions read as consecutive start and end pairs that
     * bound where the row may spawn.
     */
    private long allowedRanges[][] = {
            {111411200, 262144000, 327680000, 393216000},
            {131072000, 196608000, 262144000, 458752000, 655360000, 983040000},
    };

    public TiledLandscape() {
        // A negative index makes the first render fill the whole ring.
        this.currentIndex = -1;
        this.nearSegments = new Vec3[15];
        this.midSegments = new Vec3[15];
        this.farSegments = new Vec3[15];
        this.groundSegments = new Vec3[15];
        this.skySegments = new Vec3[15];
        this.cameraPos = new Vec3();
        this.transform = new Transform();
        objectBase = new Vec3();
        this.roads = null;
        TiledLandscape.models = new MeshModel[128];
    }

    public final void loadConfig(ConfigReader config) {
        // Colours and the sky offset take -911 when their key is missing; the RColor and FColor2
        // reads discard their values.
        config.getShort("RColor");
        Sprite.fogColor = config.getInt("Fog");
        this.backgroundColor = config.getInt("BColor");
        this.roadColor1 = config.getInt("RColor1");
        this.roadColor2 = config.getInt("RColor2");
        this.groundColor = config.getInt("FColor1");
        config.getInt("FColor2");
        this.skyHeight = config.getInt("SH");
        System.gc();
    }

    public final void setup(TrackPath path, ConfigReader config, CarPhysics car) {
        long scaleFactor;
        this.prevLeft = -999;
        this.prevRight = -999;
        this.prevTop = -999;
        this.car = car;
        objects = new Vector();

        roadEntries = new Vector();
        System.gc();
        // Row count for spawnTable; each row comes from the int array stored under obj0, obj1 and
        // so on.
        int objCount = config.getInt("amont");
        this.spawnTable = new int[objCount][];
        for (int i = 0; i < objCount; i++) {
            this.spawnTable[i] = config.getIntArray(new StringBuffer().append("obj").append(i).toString());
        }
        this.spawnPositions = new long[objCount];
        for (int i = 0; i < this.spawnPositions.length; i++) {
            // Every repeating row starts from the car's start line.
            this.spawnPositions[i] = car.startLine;
        }
        Vector vectors[] = new Vector[objCount];
        for (int i = 0; i < objCount; i++)
            vectors[i] = new Vector();
        this.path = path;
        this.roadIndex = 0;
        for (int i = 0; i < 15; i++) {
            this.nearSegments[i] = new Vec3();
            this.midSegments[i] = new Vec3();
            this.farSegments[i] = new Vec3();
            this.groundSegments[i] = new Vec3();
            this.skySegments[i] = new Vec3();
        }
        // The projection scales use 88 and 104, half of the 176 by 208 screen.
        scaleFactor = 0x100000000L / FixedMath.reciprocal(25735L);
        this.scaleY = 104L * scaleFactor;
        this.scaleX = 88L * scaleFactor;
        objects = new Vector();
        System.out.println(new StringBuffer().append("TiledLandscape.roadinfo").append(Roads.objectIndices.length).toString());
        this.roads = new int[Roads.objectIndices.length][3];
        int startIndex = 0;
        for (int i = 0; i < Roads.objectIndices.length; i++) {
            try {
                // Each placed object is mapped to its progress along the path and its distance
                // from the road, and startIndex is carried into the next search.
                long segmentZ = path.progressAt((long) Roads.objectIndices[i][0] << 16, (long) Roads.objectIndices[i][2] << 16, startIndex);
                startIndex = path.segmentIndex(segmentZ, startIndex);
                long segmentX = path.distanceToRoad((long) Roads.objectIndices[i][0] << 16, (long) Roads.objectIndices[i][2] << 16, startIndex);
                int entry[] = new int[3];
                entry[0] = (int) (segmentZ >> 16);
                entry[1] = (int) (segmentX >> 16);
                entry[2] = Roads.objectIndices[i][3];
                // Ids above 300 name an object group that goes to Roads.loadObjects with the
                // remainder, so 305 loads group 5 at this position.
                if (entry[2] > 300) {
                    try {
                        Roads.loadObjects(entry[2] % 300, entry[0], entry[1]);
                    } catch (Exception e) {
                        System.out.println("ParseModelParseModel");
                        e.printStackTrace();
                    }
                } else {
                    try {
                        byte objType = 99;
                        // 99 marks no matching row; an id equal to a row's model index makes this
                        // object a boundary of that row's allowed intervals instead of a drawable
                        // entry.
                        for (byte objTypeIdx = 0; objTypeIdx < objCount; objTypeIdx = (byte) (objTypeIdx + 1)) {
                            if (this.spawnTable[objTypeIdx][0] == entry[2]) {
                                objType = objTypeIdx;
                                break;
                            }
                        }
                        if (objType == 99) {
                            // Unmatched objects become one-off roadside entries only when they are
                            // at most 550 units from the road.
                            if (entry[1] <= 550) {
                                roadEntries.addElement(entry);
                            }
                        } else {
                            vectors[objType].addElement(entry);
                        }
                    } catch (Exception e2) {
                        System.out.println("errro");
                        e2.printStackTrace();
                    }
                }
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("errro").append(i).toString());
                e.printStackTrace();
            }
        }
        this.roads = new int[roadEntries.size()][];
        for (int i = 0; i < roadEntries.size(); i++) {
            this.roads[i] = (int[]) roadEntries.elementAt(i);
        }

        int startIdx = 0;
        // Sorts entries by track position in place, because render tests only the entry at
        // roadIndex and then steps to the next one in order.
        for (int i = 0; i < this.roads.length - 1; i++) {
            for (int j = startIdx; j < this.roads.length - 1; j++) {
                if (this.roads[startIdx][0] > this.roads[j + 1][0]) {
                    int tmp[] = this.roads[startIdx];
                    this.roads[startIdx] = this.roads[j + 1];
                    this.roads[j + 1] = tmp;
                }
            }
            startIdx++;
        }
        roadEntries = null;
        this.allowedRanges = new long[objCount][];
        for (int i = 0; i < objCount; i++) {
            this.allowedRanges[i] = new long[vectors[i].size()];
            for (int j = 0; j < this.allowedRanges[i].length; j++) {
                // Boundaries are kept as 16.16 track positions so they compare directly with
                // spawnPositions.
                this.allowedRanges[i][j] = (long) (((int[]) vectors[i].elementAt(j))[0]) << 16;
            }
        }
        for (int i = 0; i < this.allowedRanges.length; i++) {
            startIdx = 0;
            for (int j = 0; j < this.allowedRanges[i].length - 1; j++) {
                for (int k = startIdx; k < this.allowedRanges[i].length - 1; k++) {
                    if (this.allowedRanges[i][startIdx] > this.allowedRanges[i][k + 1]) {
                        long tmp = this.allowedRanges[i][startIdx];
                        this.allowedRanges[i][startIdx] = this.allowedRanges[i][k + 1];
                        this.allowedRanges[i][k + 1] = tmp;
                    }
                }
                startIdx++;
            }
        }
        // A second setup call needs Roads.objectIndices assigned again, since its length is read
        // above.
        Roads.objectIndices = null;
        System.gc();
    }

    public final void loadSky(ConfigReader config) {
        int skyId = config.getInt("sky");
        // The image name is sky followed by the configured number, looked up in the current image
        // table.
        this.skyImage = ImageLoader.load(new StringBuffer().append("sky").append(skyId).toString(), ImageLoader.currentTable);
        this.skyImage.getWidth();
        this.skyImage.getHeight();
    }

    private void updateSegment(long worldZ, int idx, long halfWidth) {
        // Fills ring slot idx for track position worldZ with three points: the centre-line point,
        // the point offset sideways by halfWidth, and the mirrored edge.
        this.nearSegments[idx].copyFrom(this.path.interpolatePoint(worldZ, this.car.segment));
        this.midSegments[idx].copyFrom(this.path.offsetPoint(worldZ, halfWidth, this.car.segment));
        // far = 2 * near - mid: the mid point mirrored across the centre line
        this.farSegments[idx].copyFrom(this.nearSegments[idx]);
        this.farSegments[idx].add(this.nearSegments[idx]);
        this.farSegments[idx].subtract(this.midSegments[idx]);
    }

    /**
     * Centre-line points of the ring, indexed the same way as midSegments and farSegments.
     */
    private Vec3 nearSegments[];

    public final void render(Graphics g) {
        long curTime = System.currentTimeMillis();
        if (this.lastFrameTime == 0L) {
            this.lastFrameTime = curTime;
        }
        this.lastFrameTime = curTime;
        // Positions are 16.16, so 26214400 is 400.0 and 78643200 is 1200.0 track units.
        long cursorZ = this.car.distance - 26214400L;
        this.startZ = wrap(cursorZ);
        long lookAheadZ = this.startZ + 78643200L;
        this.cameraZ = wrap(lookAheadZ);
        this.objectBase.copyFrom(this.path.interpolatePoint(this.cameraZ, this.car.segment));
        cameraOffset.copyFrom(CarPhysics.cameraTarget);
        // The camera position is pulled back along cameraTarget scaled by 300.0.
        cameraOffset.scale(19660800L);
        this.cameraPos.copyFrom(CarPhysics.camera);
        this.cameraPos.subtract(cameraOffset);
        long halfWidth = (this.path.roadWidth / 2L);

        if (this.currentIndex < 0) {
            // The first frame places slots 0 to 14 at startZ plus 0, 100.0 and so on up to 1400.0.
            for (int i = 0; i < 15; i++) {
                updateSegment(wrap(this.startZ + i * 6553600L), i, halfWidth);
            }
            this.currentIndex = 0;
            this.nextSpawn = wrap(this.startZ + 6553600L);
        } else {
            // When startZ reaches nextSpawn, the nearest slot is reused 1400.0 past nextSpawn, at
            // the far end of the ring, and the index moves on. With slots at 0 to 1400, reaching
            // 100 moves slot 0 to 1500 and makes slot 1 nearest; at most one slot is recycled per
            // frame.
            if (isNear(this.startZ, this.nextSpawn)) {
                updateSegment(wrap(this.nextSpawn + 91750400L), this.currentIndex, halfWidth);
                this.currentIndex = (this.currentIndex + 1) % 15;
                this.nextSpawn = wrap(this.nextSpawn + 6553600L);
            }
            // The nearest slot is rewritten each frame to startZ, so the closest band begins at
            // the camera's track position.
            updateSegment(this.startZ, this.currentIndex, halfWidth);
        }

        // The view yaw comes from the camera target direction minus a fixed constant; the
        // transform translates by the negated camera position and then rotates by the negated yaw.
        long bgOffset = FixedMath.atan2(CarPhysics.cameraTarget.z, CarPhysics.cameraTarget.x) - 102943L;
        this.transform.setIdentity();
        this.transform.translate(-this.cameraPos.x, -this.cameraPos.y, -this.cameraPos.z);
        this.transform.rotateY(-bgOffset);
        this.transform.transformVector(this.objectBase);

        for (int i = 0; i < 15; i++) {
            this.groundSegments[i].copyFrom(this.midSegments[i]);
            this.transform.transformVector(this.groundSegments[i]);
            this.skySegments[i].copyFrom(this.farSegments[i]);
            this.transform.transformVector(this.skySegments[i]);
        }

        // Sprites at or behind 200.0 past startZ are culled below.
        long cutoff = this.startZ + 13107200L;
        long spawnWindow = this.cameraZ;
        spawning:
        {
            for (int i = 0; i < this.spawnTable.length; i++) {
                // Steps the row by its spacing, and spawns only if the new position is still short
                // of cameraZ; otherwise the step is undone and retried next frame, so a row
                // advances at most one spacing per frame.
                this.spawnPositions[i] += (long) this.spawnTable[i][1] << 16;
                if (this.spawnPositions[i] < spawnWindow) {
                    boolean spawnAllowed = false;
                    for (int j = 0; j < this.allowedRanges[i].length; j += 2) {
                        // Allowed intervals are shifted by lapOffset, which is zero on lap 1.
                        if (this.spawnPositions[i] > this.allowedRanges[i][j] + this.lapOffset() &&
                                this.spawnPositions[i] < this.allowedRanges[i][j + 1] + this.lapOffset()) {
                            spawnAllowed = true;
                            break;
                        }
                    }
                    if (spawnAllowed) {
                        // a missing model skips all spawning and culling for this frame
                        if (TiledLandscape.models[this.spawnTable[i][0]] == null) {
                            break spawning;
                        }
                        boolean mirrored = false;
                        // Of the handled codes, only 11 and 12 set mirrored, and -11 places like
                        // -1 without mirroring. Codes outside the cases still advance the position
                        // but spawn nothing.
                        if (this.spawnTable[i][3] > 10) {
                            mirrored = true;
                        }
                        switch (this.spawnTable[i][3]) {
                            case 1:
                            case 11:
                                this.objects.addElement(new Sprite(models[this.spawnTable[i][0]], this.transform, this.spawnPositions[i], (long) this.spawnTable[i][2] << 16, this, mirrored));
                                break;
                            case -1:
                            case -11:
                                this.objects.addElement(new Sprite(models[this.spawnTable[i][0]], this.transform, this.spawnPositions[i], (long) -this.spawnTable[i][2] << 16, this, mirrored));
                                break;
                            case 2:
                            case 12:
                                this.objects.addElement(new Sprite(models[this.spawnTable[i][0]], this.transform, this.spawnPositions[i], (long) this.spawnTable[i][2] << 16, this, mirrored));
                                this.objects.addElement(new Sprite(models[this.spawnTable[i][0]], this.transform, this.spawnPositions[i], (long) -this.spawnTable[i][2] << 16, this, mirrored));
                                break;
                        }
                    }
                } else {
                    this.spawnPositions[i] -= (long) this.spawnTable[i][1] << 16;
                    // Once the window has wrapped round the loop, the spawn point follows it a lap
                    // back.
                    if (this.spawnPositions[i] - spawnWindow > this.path.halfLength) {
                        this.spawnPositions[i] -= this.path.totalLength;
                    }
                }
            }
            int spawnCount = 0;

            // Adds, in sorted order, every one-off entry that cameraZ has reached, wrapping
            // roadIndex; the spawn count stops the loop after one full pass when every entry
            // qualifies.
            while (this.isNear(spawnWindow, (long) this.roads[this.roadIndex][0] << 16)) {
                int modelIdx = this.roads[this.roadIndex][2];
                Sprite newObj = new Sprite(models[modelIdx], this.transform, (long) this.roads[this.roadIndex][0] << 16, (long) this.roads[this.roadIndex][1] << 16, this, false);
                this.objects.addElement(newObj);
                this.roadIndex = ++this.roadIndex % this.roads.length;
                spawnCount++;
                if (spawnCount == this.roads.length) {
                    break;
                }
            }

            for (int i = 0; i < this.objects.size(); i++) {
                Sprite spr = (Sprite) this.objects.elementAt(i);
                // isNear is true when spr.time lies less than halfLength behind cutoff; i steps
                // back because the removal shifts later sprites down.
                if (this.isNear(cutoff, spr.time)) {
                    this.objects.removeElement(spr);
                    i--;
                }
            }
        }

        g.setClip(0, 0, 176, 208);

        // Starting parity from cameraZ divided by 100.0 keeps the stripe colours tied to track
        // position as the camera moves.
        this.parity = (int) (this.cameraZ / 6553600L) % 2;
        this.needsBackground = true;

        this.prevLeft = -999;
        this.prevRight = -999;
        this.prevTop = -999;

        // Bands are drawn far to near, from ring offset 12 down to 0, each between a slot and the
        // next farther slot, so nearer bands overwrite farther ones.
        for (int i = 12; i >= 0; i--) {
            int segIdx = (this.currentIndex + i) % 15;
            int nextIdx = (segIdx + 1) % 15;
            Vec3 segNear = this.groundSegments[segIdx];
            Vec3 segFar = this.skySegments[segIdx];
            Vec3 nextNear = this.groundSegments[nextIdx];
            Vec3 nextFar = this.skySegments[nextIdx];

            this.parity++;
            if (this.parity == 2) {
                this.parity = 0;
            }

            // A band is drawn only when both points of its near edge are more than 1.0 in front of
            // the camera.
            if (segNear.z > 65536L && segFar.z > 65536L) {
                int nextLeft;
                int nextRight;
                int nextTop;
                // The far edge equals the near edge of the band drawn just before, so that
                // projection is reused when there is one.
                if (this.prevLeft == -999) {
                    nextLeft = screenX(nextNear);
                    nextRight = screenX(nextFar);
                    nextTop = screenY(nextNear);
                } else {
                    nextLeft = this.prevLeft;
                    nextRight = this.prevRight;
                    nextTop = this.prevTop;
                }
                int left = screenX(segNear);
                int right = screenX(segFar);
                int top = screenY(segNear);
                this.prevLeft = left;
                this.prevRight = right;
                this.prevTop = top;

                // Bands whose far edge lies below the 208-pixel screen are skipped.
                if (nextTop <= 208) {
                    // edges interpolated per scanline in 20.12 fixed point
                    int rows = top - nextTop;
                    int leftX = nextLeft << 12;
                    int rightX = nextRight << 12;
                    int leftStep = nextLeft - left << 12;
                    int rightStep = nextRight - right << 12;
                    // For nextLeft 80, left 60 and rows 10, leftStep is (20 << 12) / 10 = 8192,
                    // and row 5 starts at (80*4096 - 8192*5) >> 12 = 70.
                    if (rows != 0) {
                        leftStep /= rows;
                        rightStep /= rows;
                    }
                    // The nearest band always extends down to row 186, and no band draws past it.
                    if (i == 0) {
                        rows = 186 - nextTop;
                    } else if (nextTop + rows > 186) {
                        rows = 186 - nextTop;
                    }
                    // Before the first visible band, the area above its far edge is filled with
                    // the background colour and the sky image, and the area below it, down to 186,
                    // with the ground colour.
                    if (this.needsBackground) {
                        this.needsBackground = false;
                        g.setClip(0, 0, 176, 186);
                        g.setColor(this.backgroundColor);
                        g.fillRect(0, 0, 176, nextTop);
                        g.drawImage(this.skyImage, 88, this.skyHeight, Graphics.TOP | Graphics.HCENTER);
                        g.setColor(this.groundColor);
                        g.fillRect(0, nextTop, 176, 186 - nextTop);
                        g.setClip(0, 0, 176, 186);
                    }
                    if (this.parity == 0) {
                        g.setColor(this.roadColor2);
                    } else {
                        g.setColor(this.roadColor1);
                    }

                    for (int row = 0; row <= rows; row++) {
                        int x = leftX - leftStep * row >> 12;
                        int y = nextTop + row;
                        g.drawLine(x, y, x + (rightX - leftX - (rightStep - leftStep) * row >> 12), y);
                    }
                }
            }
        }

        // Sprites draw in reverse insertion order, and then the car draws over them.
        if (this.objects.size() > 0) {
            for (int i = this.objects.size() - 1; i >= 0; i--) {
                Sprite spr = (Sprite) this.objects.elementAt(i);
                spr.draw(g, this.startZ, this);
            }
        }
        this.car.render(g, this);
    }

    /**
     * Zero on lap 1. Otherwise the offset is a multiple of the track period.
     */
    private long lapOffset() {
        return (car.lap - 1) * path.totalLength;
    }

    public final Vec3 roadPoint(long z, long lateralOffset, long height, long along) {
        // The lateral offset is scaled by 3276/65536, so 20.0 (1310720) becomes 65520, just under
        // 1.0; height is added to y afterwards.
        Vec3 result = this.path.offsetPoint(z + along, lateralOffset * 3276L >> 16, this.car.segment);
        result.y += height;
        return result;
    }

    public final int screenX(Vec3 vec) {
        // Both factors are shifted down 8 bits before multiplying to limit overflow, and dividing
        // by depth z gives pixels from centre column 88, so larger z pulls points toward the
        // centre.
        return (int) ((-vec.x >> 8) * (this.scaleX >> 8) / vec.z + 88L);
    }

    public final int screenY(Vec3 vec) {
        // Same projection vertically about row 107; positive y maps above that row.
        return (int) ((-vec.y >> 8) * (this.scaleY >> 8) / vec.z + 107L);
    }

    public static void drawClipped(int clipX, int clipY, int clipW, int clipH, int destX, int destY, Image img, Graphics g, int anchor) {
        // Draws img at (clipX - destX, clipY - destY) with only the clip rectangle visible, then
        // restores the full 176 by 208 clip.
        if (img == null || g == null) {
            return;
        }
        g.setClip(clipX, clipY, clipW, clipH);
        g.drawImage(img, clipX - destX, clipY - destY, Graphics.TOP | Graphics.LEFT);
        g.setClip(0, 0, 176, 208);
    }

    public final boolean isNear(long characterZ, long z) {
        // True when characterZ is at or less than halfLength ahead of z along the loop. With
        // totalLength 1000.0 and halfLength 500.0, characterZ 50.0 and z 950.0 give -900.0 +
        // 1000.0 = 100.0, so the result is true; only one lap is corrected.
        long distance = characterZ - z;
        if (distance < 0L) {
            distance += this.path.totalLength;
        } else {
            if (distance >= this.path.totalLength) {
                distance -= this.path.totalLength;
            }
        }
        return distance < this.path.halfLength;
    }

    private long wrap(long value) {
        // Subtracts one track length only when value exceeds it; a value equal to totalLength, or
        // a negative value, is returned unchanged.
        if (value > this.path.totalLength) {
            value -= this.path.totalLength;
        }
        return value;
    }
}
