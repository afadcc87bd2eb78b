import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*  AnimatedSprite – a frame-file animation (effects): plays one pose of its Level */
public final class AnimatedSprite extends Actor {
    Image image;
    boolean loop;
    byte animIndex;     // pose that plays
    byte style;
    int frame;
    int frameCount;     // frames of the playing pose

    /** Image and frames are loaded once per file and shared by all sprites of that file. */
    public AnimatedSprite(String png, String crd, boolean loop) {
        this.loop = loop;
        image = Game.loadImage(Game.primaryPack, png);
        try {
            // If the load fails, poses and part stay null, so animate and draw do nothing.
            level = Game.loadLevel(Game.primaryPack, crd);
            rects = level.rects;
            parts = level.parts;
            poses = level.poses;
            pose = poses[0];
            frameCount = pose.frameCount;
            part = parts[pose.frames[0]];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Moves to the next frame of pose animIndex; past the end it loops, or holds the last frame. */
    public final void animate() {
        if (poses == null) {
            return;
        }
        // This is read every tick, so a change of animIndex shows at once. frame is kept, so a
        // shorter pose is clamped or wrapped right away.
        pose = poses[animIndex];
        frameCount = pose.frameCount;
        frame++;
        if (frame >= frameCount) {
            // A looping pose restarts at startFrame, which need not be 0.
            frame = loop ? startFrame : frameCount - 1;
        }
        part = parts[pose.frames[frame]];
    }

    /** Draws the pieces of the current frame, anchored at x, y. */
    public final void draw(Graphics g, int x, int y) {
        if (part == null || image == null) {
            return;
        }
        for (int j = 0; j < part.count; j++) {
            Rect r = rects[part.rectRows[j]][part.rectCols[j]];
            Game.drawRegion(g, image, r.x, r.y, r.width, r.height, part.transforms[j], x + part.offsetsX[j], y + part.offsetsY[j]);
        }
    }

    public final void release() {
        // Only this sprite's references go; the image and level stay cached in Game for other
        // sprites.
        image = null;
        level = null;
        part = null;
        pose = null;
        rects = null;
        parts = null;
        poses = null;
    }
}
