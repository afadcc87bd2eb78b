/*  Part – one frame: the image pieces it draws and its collision boxes */
public final class Part {
    /**
     * Every per-piece array below holds count entries, index for index.
     */
    int count;          // pieces
    short[] rectRows;   // per piece: which Rect of the Level it draws (rects[row][col])
    short[] rectCols;
    short[] offsetsX;   // per piece: where it is drawn, from the anchor
    short[] offsetsY;
    int[] transforms;   // per piece: MIDP Sprite transform
    Rect bodyBox;       // where the frame can be hit
    Rect hitBox;        // where the frame strikes
    boolean active;     // true on striking frames
}
