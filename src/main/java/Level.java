/*  Level – one frame file (.crd): image regions, frames and poses, shared by all sprites of that file */
public final class Level {
    Rect[][] rects;
    Part[] parts;
    Pose[] poses;
    /**
     * Part offsets are measured from this anchor point.
     */
    int anchorX;
    int anchorY;
}
