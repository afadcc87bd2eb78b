import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/*  Game – static game state, data tables, resources and drawing helpers */
public final class Game {

    /* -------- Data -------- */
    static byte[] actorData;            // 2-byte header, then records of actorRecordSize bytes
    /**
     * Must match the record length in actors.bin, since the strings are read right after count
     * times this many bytes.
     */
    static int actorRecordSize = 24;
    static String[] actorNames;
    static String[] actorSpriteFiles;   // "base" or "image,frames"
    static String[] actorScriptFiles;
    static byte[][] moveTable;
    static String[] statusNames = {"", "Stop", "Slow", "Heavy", "Freeze", "Seal", "Poison", "Bind"};
    static String placeholderName = "";

    /* -------- Resources -------- */
    static TileSet primaryPack;
    static TileSet secondaryPack;
    static Image numberFont;            // digit strip 0..9
    static Image levelIcon;
    static Image menuBackground;
    static Image[] qualityFrames;
    static int platform;                // 101 and 104 are handset layouts in ItemGrid
    private static Hashtable loaded = new Hashtable();

    /* -------- World -------- */
    static Vector actors = new Vector();            // index 0 is the leader
    static ActorSprite[] heroes = new ActorSprite[3];
    static int leaderType;
    static Vector spawners = new Vector();
    static Vector removedActors = new Vector();     // taken out of actors after each tick
    static Vector damageNumbers = new Vector();     // int[]{amount, x, y, ticks left}
    static int[][] map;                             // [row][column]: 0 free, -1 blocked
    static int cameraX;
    static int cameraY;
    static int mapRows;
    static int mapCols;
    static int tileWidth = 16;
    static int tileHeight = 16;
    static int frameCount;
    static int frameTime = 80;                      // ms a tick
    static boolean paused;
    static int gameState;                           // 11 while a stage is played
    static boolean upPress;
    static boolean downPress;
    static boolean leftPress;
    static boolean rightPress;
    static boolean comPressed;
    static int sceneId;
    static int sceneStep;
    static int guideStep;
    static boolean fastMode;
    static int comboTimer;
    static int shakeTicks;
    static int shakeAmplitude;

    /* -------- Loading -------- */
    static void loadData() throws IOException {
        primaryPack = new TileSet("/pack1.txt");
        secondaryPack = new TileSet("/pack2.txt");
        // actors.bin: short count, count records of actorRecordSize bytes (byte -, power, kind, -,
        // moveSpeed, range, move, move, -, -, -, then shorts hp, attack, defence, wear, -, -, and
        // byte -), then per actor three UTF strings: name, sprite files, script file
        DataInputStream in = open("/actors.bin");
        int count = in.readShort();
        actorData = new byte[2 + count * actorRecordSize];
        // The count is kept as the same big-endian short, so record i starts at byte 2 + i * 24;
        // record 3 starts at byte 74.
        actorData[0] = (byte) (count >> 8);
        actorData[1] = (byte) count;
        in.readFully(actorData, 2, count * actorRecordSize);
        actorNames = new String[count];
        actorSpriteFiles = new String[count];
        actorScriptFiles = new String[count];
        for (int i = 0; i < count; i++) {
            actorNames[i] = in.readUTF();
            actorSpriteFiles[i] = in.readUTF();
            actorScriptFiles[i] = in.readUTF();
        }
        in.close();
        // moves.bin: byte rows, byte columns, then a signed byte per cell, row by row
        in = open("/moves.bin");
        // Rows are read before columns. Both are signed bytes, so neither can exceed 127.
        moveTable = new byte[in.readByte()][in.readByte()];
        for (int i = 0; i < moveTable.length; i++) {
            in.readFully(moveTable[i]);
        }
        in.close();
        numberFont = loadImage(primaryPack, "/num.png");
        levelIcon = loadImage(primaryPack, "/lvl.png");
    }

    private static DataInputStream open(String path) throws IOException {
        InputStream in = Game.class.getResourceAsStream(path);
        if (in == null) {
            throw new IOException("missing " + path);
        }
        return new DataInputStream(in);
    }

    /** The lines of a text resource, blank ones left out. */
    static Vector readLines(String path) throws IOException {
        DataInputStream in = open(path);
        Vector lines = new Vector();
        StringBuffer line = new StringBuffer();
        // Each byte becomes one char, so only single-byte text reads right. A trailing '\r' is
        // dropped by trim.
        for (int c = in.read(); ; c = in.read()) {
            if (c == '\n' || c == -1) {
                if (line.toString().trim().length() > 0) {
                    lines.addElement(line.toString().trim());
                }
                line.setLength(0);
                if (c == -1) {
                    break;
                }
            } else {
                line.append((char) c);
            }
        }
        in.close();
        return lines;
    }

    /** The image, loaded once; null when the pack does not hold it or it does not load. */
    static Image loadImage(TileSet pack, String path) {
        // Cached by path alone: once an image is loaded, the pack is no longer checked.
        Image img = (Image) loaded.get(path);
        // The pack only decides whether to load; the image itself is read from the path.
        if (img == null && pack.indexOf(path) >= 0) {
            try {
                img = Image.createImage(path);
                loaded.put(path, img);
            } catch (IOException e) {
                // A failed load is not cached, so the next call tries again.
                System.out.println("no image " + path);
            }
        }
        return img;
    }

    /**
     * The frame file, loaded once. .crd, big-endian: short anchorX, anchorY; byte groups, each a
     * byte count and that many rects (short x, y, width, height); short parts, each a byte piece
     * count, per piece byte row, byte column, short offsetX, offsetY, byte transform, then the
     * body box and the hit box (rects) and byte active; short poses, each a byte frame count and
     * a byte part index per frame.
     */
    static Level loadLevel(TileSet pack, String path) throws IOException {
        Level level = (Level) loaded.get(path);
        if (level != null) {
            return level;
        }
        if (pack.indexOf(path) < 0) {
            throw new IOException(path + " is not in the pack");
        }
        DataInputStream in = open(path);
        level = new Level();
        level.anchorX = in.readShort();
        level.anchorY = in.readShort();
        // Group, piece and frame counts are signed bytes, up to 127 each. So are rect rows, rect
        // columns and the part indices in poses.
        level.rects = new Rect[in.readByte()][];
        for (int i = 0; i < level.rects.length; i++) {
            level.rects[i] = new Rect[in.readByte()];
            for (int j = 0; j < level.rects[i].length; j++) {
                level.rects[i][j] = readRect(in);
            }
        }
        level.parts = new Part[in.readShort()];
        for (int i = 0; i < level.parts.length; i++) {
            Part p = new Part();
            p.count = in.readByte();
            p.rectRows = new short[p.count];
            p.rectCols = new short[p.count];
            p.offsetsX = new short[p.count];
            p.offsetsY = new short[p.count];
            p.transforms = new int[p.count];
            for (int j = 0; j < p.count; j++) {
                p.rectRows[j] = in.readByte();
                p.rectCols[j] = in.readByte();
                p.offsetsX[j] = in.readShort();
                p.offsetsY[j] = in.readShort();
                p.transforms[j] = in.readByte();
            }
            p.bodyBox = readRect(in);
            p.hitBox = readRect(in);
            p.active = in.readByte() != 0;
            level.parts[i] = p;
        }
        level.poses = new Pose[in.readShort()];
        for (int i = 0; i < level.poses.length; i++) {
            Pose pose = new Pose();
            pose.frames = new short[in.readByte()];
            pose.frameCount = pose.frames.length;
            for (int j = 0; j < pose.frameCount; j++) {
                pose.frames[j] = in.readByte();
            }
            level.poses[i] = pose;
        }
        in.close();
        // Cached only once fully read; a file that ends early throws and leaves nothing cached.
        loaded.put(path, level);
        return level;
    }

    private static Rect readRect(DataInputStream in) throws IOException {
        Rect r = new Rect();
        r.x = in.readShort();
        r.y = in.readShort();
        r.width = in.readShort();
        r.height = in.readShort();
        return r;
    }

    /** Column col of the move's row in the move table; 0 for a move past the table. */
    static int skillValue(int move, int col) {
        // A move at or past the row count gives 0; col must lie inside the row.
        return move < moveTable.length ? moveTable[move][col] : 0;
    }

    /* -------- Rules -------- */
    /** A random whole number from a to b, both included. */
    static int random(int a, int b) {
        // b must not be below a: random(3, 3) is always 3, and random(-2, 2) is one of five
        // values.
        return a + GameConfig.random.nextInt(b - a + 1);
    }

    static boolean intersects(int x1, int y1, int w1, int h1, int x2, int y2, int w2, int h2) {
        // The comparisons are strict, so boxes that only share an edge do not intersect, as x 0
        // width 10 against x 10.
        return x1 < x2 + w2 && x2 < x1 + w1 && y1 < y2 + h2 && y2 < y1 + h1;
    }

    static boolean isOnScreen(ActorSprite actor) {
        return isOnScreen(actor.posX, actor.posY);
    }

    /** x, y in world pixels. */
    static boolean isOnScreen(int x, int y) {
        // The camera is at most 0, so adding it gives screen pixels. The margin is 32 pixels on
        // three sides and 48 below.
        x += cameraX;
        y += cameraY;
        return x > -32 && x < GameConfig.screenWidth + 32 && y > -32 && y < GameConfig.screenHeight + 48;
    }

    /** In play, visible and not dying. */
    static boolean isActive(ActorSprite actor) {
        // State 30 is the death pose set by killActor.
        return actors.contains(actor) && !removedActors.contains(actor) && actor.visible && actor.state != 30;
    }

    /** Attack less defence, at least 1. */
    static int calcDamage(ActorSprite attacker, ActorSprite target) {
        // Attack 10 against defence 12 still deals 1; attack 20 against 12 deals 8.
        return Math.max(1, attacker.attack - target.defence);
    }

    /** After a hero is hurt: a leader at 0 hp dies. */
    static void onHeroHit() {
        ActorSprite hero = heroes[leaderType];
        // The state check keeps a second hit from restarting the death pose.
        if (hero.hp <= 0 && hero.state != 30) {
            GameHost.instance.killActor(hero, 0);
        }
    }

    /**
     * True while the leader is off the screen centre on the side that a move in direction dir
     * (1 up 2 down 3 left 4 right) brings back, so it walks back before the view scrolls.
     */
    static boolean isScrollBlocked(int dir) {
        ActorSprite hero = heroes[leaderType];
        switch (dir) {
            case 1:
                // With a screen 320 high, up is blocked while the leader stands below y 160 on
                // screen.
                return hero.worldOffsetY > GameConfig.screenHeight / 2;
            case 2:
                return hero.worldOffsetY < GameConfig.screenHeight / 2;
            case 3:
                return hero.worldOffsetX > GameConfig.screenWidth / 2;
            case 4:
                return hero.worldOffsetX < GameConfig.screenWidth / 2;
            default:
                return false;
        }
    }

    static void shake(int ticks, int amplitude) {
        shakeTicks = ticks;
        shakeAmplitude = amplitude;
    }

    static void showDamage(ActorSprite actor, int amount) {
        // Starts 30 pixels above the actor and lives 15 ticks; paint lifts it one pixel a tick.
        damageNumbers.addElement(new int[] {amount, actor.posX, actor.posY - 30, 15});
    }

    /** A new actor of that type in play at x, y (pixels), starting the move; it leaves when life runs out. */
    static void spawnEffectAt(int type, int move, int x, int y, int faction, int unused, int life, int unused2) {
        // Placed on tile 0, 0 first; the pixel position set next replaces that.
        ActorSprite actor = spawnObject(type, 0, 0, 0, faction, 0, 0);
        actor.posX = x;
        actor.posY = y;
        actor.deathTimer = life;
        actor.startMove((byte) move);
    }

    /** A new actor of that type in play on that tile, playing the action. */
    static ActorSprite spawnObject(int type, int action, int tileX, int tileY, int faction, int unused, int unused2) {
        ActorSprite actor = new ActorSprite(type, faction, 0);
        actor.posX = tileX * tileWidth;
        actor.posY = tileY * tileHeight;
        actor.action = (byte) action;
        actors.addElement(actor);
        return actor;
    }

    /* -------- Drawing -------- */
    static void drawRegion(Graphics g, Image img, int sx, int sy, int w, int h, int transform, int x, int y) {
        g.drawRegion(img, sx, sy, w, h, transform, x, y, Graphics.TOP | Graphics.LEFT);
        // callers clip to the piece; what is drawn next needs the whole screen again
        g.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
    }

    static void drawOutlinedString(Graphics g, String s, int x, int y, int anchor, int color) {
        // Four black copies, one pixel off in each direction, then the colour on top.
        g.setColor(0);
        g.drawString(s, x - 1, y, anchor);
        g.drawString(s, x + 1, y, anchor);
        g.drawString(s, x, y - 1, anchor);
        g.drawString(s, x, y + 1, anchor);
        g.setColor(color);
        g.drawString(s, x, y, anchor);
    }

    /** Digits drawn from a strip of ten equal glyphs, 0 to 9. */
    static void drawNumber(Graphics g, Image font, String digits, int x, int y, int anchor) {
        // Glyph width is a tenth of the strip, so in a 100-pixel strip '7' is read from x 70.
        // digits must hold only 0 to 9.
        int w = font.getWidth() / 10;
        for (int i = 0; i < digits.length(); i++) {
            drawRegion(g, font, (digits.charAt(i) - '0') * w, 0, w, font.getHeight(), 0, x + i * w, y);
        }
    }

    static void drawMarker(Graphics g, int x, int y) {
        g.setColor(0xFFFF00);
        g.fillTriangle(x, y, x + 8, y, x + 4, y + 6);
    }

    static void drawPanel(Graphics g, int x, int y, int w, int h, boolean flag) {
        g.setColor(0x102040);
        g.fillRect(x, y, w, h);
        g.setColor(0xFFFFFF);
        // drawRect covers w + 1 pixels, so w - 1 keeps the border inside the fill.
        g.drawRect(x, y, w - 1, h - 1);
    }

    static void drawImage(Graphics g, Image img, int x, int y) {
        g.drawImage(img, x, y, Graphics.TOP | Graphics.LEFT);
    }

    /** The text broken at spaces into lines no wider than width where a space allows. */
    static String[] wrapText(String s, int width) {
        Vector lines = new Vector();
        int start = 0;
        int lastSpace = -1;
        // Reaching the end counts as a space, so the last word is measured too.
        for (int i = 0; i <= s.length(); i++) {
            if (i == s.length() || s.charAt(i) == ' ') {
                // A line breaks at the space before the word that makes it too wide. A single word
                // wider than width stays whole on its line.
                if (GameConfig.font.stringWidth(s.substring(start, i)) > width && lastSpace > start) {
                    lines.addElement(s.substring(start, lastSpace));
                    start = lastSpace + 1;
                }
                lastSpace = i;
            }
        }
        // The rest always becomes the last line, so an empty string gives one empty line.
        lines.addElement(s.substring(start));
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }

    /** Fire, as GameHost passes it (it passes the 5 key as fire too). */
    static boolean isSelectKey(int key) {
        // translate has already turned fire and the 5 key into 5.
        return key == 5;
    }
}
