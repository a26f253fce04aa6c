package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The player's car: its place on the track, its speed and heading, stepped once a 100 ms tick.
 * Track positions and speeds are 16.16 fixed point; speed is in the HUD's units, where speed * 3.6
 * is shown as km/h.
 */
public final class CarPhysics {
    /**
     * Set when the countdown ends; until then the car stands on the road at its distance.
     */
    public static boolean physicsEnabled;
    /**
     * The car's place in the world, at eye height, and its heading as a unit vector. The road is
     * viewed from these.
     */
    public static Vec3 camera = new Vec3();
    public static Vec3 cameraTarget = new Vec3();
    /**
     * 200 world units in 16.16. The camera stays at this height whatever the road does.
     */
    private static final long EYE_HEIGHT = 200L << 16;

    /**
     * The lap, counted from 1.
     */
    public int lap;
    /**
     * The start line's track position.
     */
    public long startLine;
    public long distance;
    public long lastDistance;
    /**
     * The road segment the car is on, the hint for the track's lookups.
     */
    public int segment;
    public long speed;
    public boolean brakeRequested;
    /**
     * The race time in milliseconds.
     */
    public int raceTime;
    /**
     * The heading: its rotation turns the x axis onto the direction the car drives.
     */
    public Transform position;
    private TrackPath track;
    private Vec3 place = new Vec3();
    private Vec3 drawPoint = new Vec3();
    /**
     * Signed sideways distance from the road's centre line, in world units.
     */
    private long side;
    private long topSpeed;
    private long acceleration;
    private long turnRate;
    private Image picture;

    public CarPhysics() {
        // The flag is static, so creating a car holds every car at the start until the countdown
        // sets it again.
        physicsEnabled = false;
    }

    /**
     * Reads the car's figures: topspeed and accel (speed units a second) and turn (degrees a tick),
     * and pic, the image it is drawn with.
     */
    public final void init(TrackPath track, String carCfg, ConfigReader trackCfg) {
        this.track = track;
        ConfigReader cfg = new ConfigReader(carCfg);
        this.topSpeed = cfg.getLong("topspeed");
        this.acceleration = cfg.getLong("accel");
        // degrees to fixed-point radians, as FixedVector.rotate does
        this.turnRate = (cfg.getLong("turn") * FixedMath.PI >> 16) / 180;
        this.picture = ImageLoader.load(cfg.getString("pic"), ImageLoader.currentTable);
    }

    /**
     * One tick. step is the tick's time in 16.16 seconds; the car covers speed * step * 16 world
     * units a tick, which keeps it under the road's 100-unit slices at every top speed.
     */
    public final void update(int key, long step) {
        // lastDistance keeps the distance from before this tick, including ticks where physics is
        // off.
        this.lastDistance = this.distance;
        if (physicsEnabled) {
            // Past the road's edge, as TiledLandscape draws it (roadWidth / 2 times 20), the top
            // speed halves.
            long limit = Math.abs(this.side) > this.track.roadWidth * 10L ? this.topSpeed / 2L : this.topSpeed;
            // The brake goes first, so braking with a steering key still slows the car while it
            // turns.
            if (this.brakeRequested || key == -2 || key == Canvas.KEY_NUM8) {
                // Brakes four times as hard as it speeds up.
                this.speed = Math.max(0L, this.speed - (this.acceleration * step >> 14));
            } else if (this.speed < limit) {
                // step is in 16.16 seconds, so accel * step >> 16 is accel times the tick's
                // seconds. The brake's >> 14 makes it four times that.
                this.speed = Math.min(limit, this.speed + (this.acceleration * step >> 16));
            } else {
                // Above the limit, for example just after leaving the road, a quarter of the
                // excess is shed each tick: 100 over becomes 75, then 56.
                this.speed -= (this.speed - limit) >> 2;
            }
            if (key == -3 || key == Canvas.KEY_NUM4) {
                this.position.rotateY(-this.turnRate);
            } else if (key == -4 || key == Canvas.KEY_NUM6) {
                this.position.rotateY(this.turnRate);
            }
            // speed * step >> 16 is speed times seconds in 16.16, and the shift of 12 multiplies
            // that by 16. At speed 50.0 and step 0.1 s (6554), move is about 80.0 world units.
            long move = this.speed * step >> 12;
            // m00 and m20 are the heading's x and z parts. The >> 16 keeps the 16.16 scale.
            this.place.x += this.position.m00 * move >> 16;
            this.place.z += this.position.m20 * move >> 16;
            // The track position is read back from the moved point, with the current segment as
            // the starting hint.
            this.distance = this.track.progressAt(this.place.x, this.place.z, this.segment);
            // The heading is held within 45 degrees (51472 in 16.16 radians) of the road's at the
            // car's place, so the view faces along the road and the car cannot drive back along it.
            long off = (FixedMath.atan2(this.position.m20, this.position.m00) - this.track.headingAt(this.distance, this.segment) + 3L * FixedMath.PI) % (2L * FixedMath.PI) - FixedMath.PI;
            // off is the car's heading minus the road's, moved into -pi..pi by adding 3pi before
            // the modulo. A difference of 1.5pi gives 4.5pi mod 2pi = 0.5pi, and subtracting pi
            // gives -0.5pi.
            if (Math.abs(off) > 51472L) {
                // Rotating by the limit minus off leaves the heading exactly 45 degrees off the
                // road, on the same side it was.
                this.position.rotateY((off > 0L ? 51472L : -51472L) - off);
            }
        } else {
            // Before the start the car sits on the centre line at its distance, and its heading
            // does not change.
            this.place.copyFrom(this.track.pointAlong(this.distance));
        }
        // The segment is found after the move, so the sideways distance below and the next tick's
        // lookups use the car's new place.
        this.segment = this.track.segmentIndex(this.distance, this.segment);
        this.side = this.track.segmentDistance(this.place.x, this.place.z, this.segment);
        // The side's edge is sideWidth times 20 out; the car is held there. offsetPoint puts a
        // positive offset on the negative side of segmentDistance.
        long edge = this.track.sideWidth * 20L;
        if (Math.abs(this.side) > edge) {
            this.place.copyFrom(this.track.offsetPoint(this.distance, this.side > 0L ? -this.track.sideWidth : this.track.sideWidth, this.segment));
            // The side is clamped too, so the next tick's top-speed test sees the car at the edge
            // and not past it.
            this.side = this.side > 0L ? edge : -edge;
        }
        camera.set(this.place.x, EYE_HEIGHT, this.place.z);
        // The target is a direction, not a point. Its y of 0 keeps the view level.
        cameraTarget.set(this.position.m00, 0L, this.position.m20);
    }

    /**
     * Draws the car standing on the ground where the landscape's view puts it. drawClipped leaves
     * the whole screen as the clip again, for the HUD drawn after the landscape.
     */
    public final void render(Graphics g, TiledLandscape landscape) {
        this.drawPoint.set(this.place.x, 0L, this.place.z);
        landscape.transform.transformVector(this.drawPoint);
        // Points at a depth of 1.0 or less in the view's space are not drawn, so the car is
        // skipped when it is not in front of the eye.
        if (this.drawPoint.z > 65536L) {
            int width = this.picture.getWidth();
            int height = this.picture.getHeight();
            // Anchored at its bottom centre, so the car's wheels sit on the projected ground
            // point.
            TiledLandscape.drawClipped(landscape.screenX(this.drawPoint) - width / 2, landscape.screenY(this.drawPoint) - height, width, height, 0, 0, this.picture, g, 0);
        }
    }
}
