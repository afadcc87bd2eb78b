/*  Rect – a rectangle: a source region of an image, or a box relative to an actor's anchor */
public final class Rect {
    /**
     * Fields are short, so coordinates and sizes stay within -32768..32767.
     */
    short x;
    short y;
    short width;
    short height;
}
