/*  Pose – one animation: the part (frame) indices it plays in order */
public final class Pose {
    /**
     * Values are indices into the owning Level's parts.
     */
    short[] frames;
    int frameCount;     // frames.length
}
