/*  Actor – frame data shared by ActorSprite and AnimatedSprite */
public class Actor {
    Level level;
    Part part;          // current frame
    Pose pose;          // playing pose
    /**
     * Piece rectangles as [group][index], picked by a part's rectRows and rectCols.
     */
    Rect[][] rects;
    Part[] parts;
    Pose[] poses;
    byte startFrame;    // the frame a pose restarts at
}
