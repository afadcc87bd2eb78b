/*
 * Spawns one or two short-lived effect sprites for an actor's current move and runs them frame by
 * frame. A constructor records the source actor, its move and an origin, then initEffects picks
 * effect kinds from the move number and move stats and builds each Session through createByType;
 * every creator passes through setupEffect for sprite, animation, lifetime and hit settings.
 * update() moves each live Session by its kind in updateEffect, applies drag and braking, counts
 * its lifetime down, tests it against actors in Game.actors and calls finishEffect when the count
 * reaches 1. render() draws the effects of one layer, and both update() and render() stop once
 * finished is set after every effect has expired.
 */
import javax.microedition.lcdui.Graphics;

/*  EffectSpawner – Spawns and animates visual / gameplay effects from a source actor */
public final class EffectSpawner {

    /* cos / sin in 15 degree steps, scaled by 1000 */
    static final short[] cosTable = {
        1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256, 0, 256, 500, 707, 866, 966};

    /**
     * Index i of this table and of cosTable stands for i*15 degrees, so 24 entries make a full
     * turn and index 6 is a quarter turn. Callers either take the index modulo 24 or keep it
     * inside 0..23, and divide the product by 1000 for whole radius units or by 2000 for half of
     * them.
     */
    static final short[] sinTable = {
        0, 256, 500, 707, 866, 966, 1000, 966, 866, 707, 500, 256, 0, -256, -500, -707, -866, -966, -1000, -966, -866, -707, -500, -256};

    /**
     * Zero makes update() strike actors of kind 1 with a fixed damage range; any other value makes
     * it strike actors on faction 0 or of kind 3, using status effects and Game.calcDamage.
     */
    byte mode;
    /**
     * Its position places most effects, its savedDir steers them, and its attackLevel, currentMove
     * and specialMove are passed on to struck targets.
     */
    ActorSprite source;         // source actor
    /**
     * Copied from the source's currentMove at construction; it chooses the layout in initEffects
     * and is the row that Game.skillValue reads in setupEffect and in the mode-0 hit reaction.
     */
    byte move;                  // move id
    /**
     * Set by update() once every effect has run out; update() and render() then return at once.
     */
    boolean finished;
    /**
     * Shared by all effects of this spawner and rewritten by setupEffect for each one built from
     * move stat 20, so with two effects the last one built decides. When true, a hit zeroes that
     * effect's count.
     */
    boolean endOnHit;
    /**
     * Taken from move stat 21 in setupEffect; in mode 0 it becomes the target's invulnTimer when
     * that timer has run out.
     */
    byte damage;

    /**
     * Built in initEffects with one slot, or two for move 2 inside the hero's move list; update()
     * nulls the last slot once every slot has expired.
     */
    Session[] effects;

    /**
     * The source's state captured at the end of initEffects and handed to mode-0 targets as
     * attackerState.
     */
    byte sourceState;
    /**
     * Holds source.savedDir at spawn time, 1 up, 2 down, 3 left, 4 right by the switches below; it
     * steers createDirectional and becomes a struck target's knockDir.
     */
    byte direction;             // movement direction (enum)
    /**
     * Centre for the orbit, spiral and converging kinds and the base of createAt positions; the
     * first constructor takes it from the source's position, the second from its x and y.
     */
    int originX;
    int originY;
    /**
     * Set only by the second constructor; createTrail places the effect at slice idx of cnt equal
     * slices of the screen width.
     */
    int idx;                  // index for multi-effect spawn
    /**
     * Used as a divisor in createTrail, so it must be nonzero before a kind-16 effect is built or
     * the integer division throws ArithmeticException.
     */
    int cnt;                  // total count
    /**
     * setupEffect applies it only when positive, and creators that set count after calling
     * setupEffect, such as createFloater, replace it again.
     */
    int delay;                // overrides the effect lifetime when set

    /* -------- Constructors -------- */
    public EffectSpawner(byte mode, ActorSprite src, int x, int y) {
        // Captures the source and its move and builds the effects at once, so the spawner is ready
        // for update() and render() as soon as construction returns.
        this.mode = mode;
        source = src;
        finished = false;
        move = src.currentMove;
        originX = src.posX;
        originY = src.posY;
        initEffects();
    }

    public EffectSpawner(byte mode,
            ActorSprite src,
            int x,
            int y,
            int wave,
            int waveOffset,
            int idx,
            int cnt) {
        // Like the first constructor, but the origin comes from the arguments, and idx and cnt are
        // stored before initEffects because createTrail reads them there.
        this.mode = mode;
        source = src;
        finished = false;
        move = src.currentMove;
        originX = x;
        originY = y;
        this.idx = idx;
        this.cnt = cnt;
        initEffects();
    }

    /* -------- Animation/AI setup helpers -------- */
    private void setupEffect(Session e) {
        // A positive delay becomes the lifetime; zero or a negative value leaves the count the
        // creator set.
        if (delay > 0) {
            e.count = delay;
        }

        e.sprite = new AnimatedSprite("/ex1.png", "/ex1.crd", true);
        int moveAnim = Game.skillValue(move, 13);   // base anim id

        // Moves inside the move table take their animation from move stat 13. Stat 11 equal to 4
        // adds a per-direction offset of savedDir - 1, so 1..4 selects one of four consecutive
        // animations. Other moves use the move number itself as the animation.
        if (move < Game.moveTable.length) {
            if (Game.skillValue(move, 11) == 4) {
                e.sprite.animIndex = (byte) (source.savedDir - 1 + moveAnim);
            } else {
                e.sprite.animIndex = (byte) moveAnim;
            }
        } else {
            e.sprite.animIndex = move;
        }

        // animId keeps the chosen animation; update() later uses it as the move row when it reads
        // status stat 4.
        e.animId = e.sprite.animIndex;
        endOnHit = (Game.skillValue(move, 20) == 0);
        damage = (byte) Game.skillValue(move, 21);

        // Stat 10 sets the sprite style; initEffects overwrites it afterwards for some moves
        // beyond the hero's list.
        e.sprite.style = (byte) Game.skillValue(move, 10);
        byte layer = (byte) Game.skillValue(move, 19);
        // layer is the render layer that render() compares against. Stat 19 equal to 1
        // moves the effect onto layer 1.
        if (layer == 1) {
            e.layer = layer;
        }
    }

    /* -------- Effect “constructors” -------- */
    private Session createBurst() {
        Session es = new Session();
        // Position is in screen space: the world offset is removed and a random horizontal shift
        // from Game.random(-screenWidth/2, screenWidth) is added.
        es.left = source.posX - source.worldOffsetX + Game.random(-(GameConfig.screenWidth / 2),
                GameConfig.screenWidth);
        es.top = source.posY - source.worldOffsetY;
        es.stepY = (byte) Game.random(10, 20);       // y step
        es.stepX = (byte) Game.random(1, 12);       // x step
        // The lifetime is capped so stepY*count stays near the screen height: with height 320 and
        // stepY 16 the count is drawn from Game.random(1, 20), a fall of up to about 320 pixels
        // before finishEffect fires.
        es.count = (byte) Game.random(1, GameConfig.screenHeight / es.stepY);
        setupEffect(es);
        return es;
    }

    private Session createFloater(int typeId) {
        Session es = new Session();
        // setupEffect runs first here, so the fixed count of 20 below replaces any delay it
        // applied.
        setupEffect(es);
        es.left = source.posX + Game.random(-10, 10);
        es.top = source.posY;
        es.stepX = 0;
        // typeId becomes an upward speed; createByType passes 2, so a kind-5 floater rises 2
        // pixels per frame, while kind 6 has no case in updateEffect and stays where it started.
        es.stepY = (byte) -typeId;
        es.brake = 0;
        es.count = 20;
        return es;
    }

    private Session createTrail() {
        Session es = new Session();
        // Example: screen width 240, cnt 4 and idx 2 give 2*60-30 = 90 pixels right of the
        // source's screen x, and the top sits 20 pixels higher than for idx 0 before the random
        // shift from Game.random(-15, 15).
        es.left = source.posX - source.worldOffsetX + idx * (GameConfig.screenWidth / cnt) - 30;
        es.top = source.posY - source.worldOffsetY - idx * 10 + Game.random(
                -15,
                15);
        // A steep downward step of 15 to 17 with a small sideways step of 2 to 4; updateEffect
        // adds both every frame on top of the sway.
        es.stepY = (byte) Game.random(15, 17);
        es.stepX = (byte) Game.random(2, 4);
        es.count = (byte) Game.random(20, 30);
        es.swayTick = 0;   // sway counter
        es.swayPeriod = 10;  // sway period
        setupEffect(es);
        return es;
    }

    private Session createDrop() {
        Session es = new Session();
        // Starts 20 pixels above the bottom edge of the screen at a random x and rises with stepY
        // -1.
        es.left = source.posX - source.worldOffsetX + Game.random(0, GameConfig.screenWidth);
        es.top = source.posY - source.worldOffsetY + GameConfig.screenHeight - 20;
        es.stepY = -1;
        es.stepX = 0;
        es.count = (byte) Game.random(20, 35);
        // Drag of -2 makes the upward step grow by 2 at shrinking intervals, as traced in
        // updateEffect; stepX stays 0 because drag only touches nonzero steps.
        es.drag = -2;
        es.dragPeriod = 5;
        setupEffect(es);
        return es;
    }

    private Session createAt(int dx, int dy) {
        Session es = new Session();
        // dx and dy are absolute positions, not offsets; the effect stays there for up to 70
        // frames, and kind 7 ends earlier at the last animation frame.
        es.left = dx;
        es.top = dy;
        es.count = 70;
        setupEffect(es);
        return es;
    }

    private static void drawRing(Graphics g, int cx, int cy, int rBase, int color) {
        // The diameter cycles with the frame counter: frameCount%20 + 1 runs from 1 to 20, so with
        // rBase 30 the ring grows from 30 to 600 pixels and then starts again.
        int d = (Game.frameCount % 20 + 1);
        rBase = d * rBase;
        g.setColor(color);
        if (!GameConfig.platform.equals("08")) {
            // Shifting right by one halves the diameter so the ring's bounding box is centred on
            // cx, cy; when the platform test fails only the colour is set.
            g.drawArc(cx - (rBase >> 1), cy - (rBase >> 1), rBase, rBase, 0, 360);
        }
    }

    private Session createCenter() {
        // As kind 1 this effect's position is recomputed each frame by the orbit case in
        // updateEffect, so the spot set here only holds until the first update; it lasts 50
        // frames.
        Session es = new Session();
        es.left = source.posX;
        es.top = source.posY;
        es.stepX = 0;
        es.stepY = 0;
        es.count = 50;
        setupEffect(es);
        return es;
    }

    private Session createByType(int dir,
            int xOffset,
            int yOffset,
            int typeId) {
        Session e = new Session();
        int shiftX = 0;
        int shiftY = 0;
        // The forward shift is added to the offsets only for type ids 0, 8, 9 and 10.
        int forwardStep = 20;

        // Its sign is opposite to the facing because createDirectional subtracts the offsets:
        // facing up adds 20 to yOffset, so top = posY - 20 and the effect starts 20 pixels ahead;
        // facing right gives posX + 20.
        switch (source.savedDir) {
            case 1: // up
                shiftY = forwardStep;
                break;
            case 2: // down
                shiftY = -forwardStep;
                break;
            case 3: // left
                shiftX = forwardStep;
                break;
            case 4: // right
                shiftX = -forwardStep;
                break;
        }

        // The switch selects on typeId, while the outer dir argument is only the direction handed
        // to createDirectional. Unlisted ids such as 11 get a slow directional effect with drag.
        switch (typeId) {
            case 0:
            case 8:
            case 9:
            case 10:
                // Move 1 gets a fast straight shot at speed 6 with no speed change, e.g. facing
                // right a stepX of 12; other moves start at speed 1 and speed up through drag.
                if (move == 1) {
                    e = createDirectional(dir, xOffset + shiftX, yOffset + shiftY, 6, 0);
                } else {
                    e = createDirectional(dir, xOffset + shiftX, yOffset + shiftY, 1, 1);
                }
                break;

            case 1:        // orbit
                e = createCenter();
                break;

            case 2:
                e = createBurst();
                break;

            case 3:
            case 7:
                e = createAt(originX + xOffset + source.offsetX,
                        originY + yOffset + source.offsetY);
                break;

            case 4:
                e = createDrop();
                break;

            case 5:
                e = createFloater(2);
                break;
            case 6:
                e = createFloater(2);
                break;

            case 16:
                e = createTrail();
                break;

            case 18:
                // Speed 10 with braking: facing up the step starts at -20 and is worn down to 0,
                // as traced in updateEffect.
                e = createDirectional(dir, xOffset, yOffset, 10, 2);
                break;
            case 19:
                e = createSpark();
                break;

            case 20:
                e = createSpray();
                break;

            default:
                e = createDirectional(dir, xOffset, yOffset, 1, 1);
                break;
        }

        // kind is what updateEffect, update() and finishEffect switch on, so the type id chosen
        // here decides movement, hit rules and the end action.
        e.kind = (byte) typeId;
        return e;
    }

    private Session createSpark() {
        Session es = new Session();
        // Starts 20 pixels left of the source in screen space; with screen height 320 the vertical
        // shift is Game.random(0, 256) - 106, from above to below the source.
        es.left = source.posX - source.worldOffsetX - 20;
        es.top = source.posY - source.worldOffsetY + Game.random(
                0,
                GameConfig.screenHeight - GameConfig.screenHeight / 5)
                - GameConfig.screenHeight / 3;
        es.stepY = (byte) Game.random(10, 30);
        // Kind 19 adds this step every frame, so the spark crosses 30 pixels to the right per
        // frame.
        es.stepX = 30;
        es.count = (byte) Game.random(20, 35);
        setupEffect(es);
        return es;
    }

    private Session createSpray() {
        Session e = new Session();
        e.left = source.posX;
        e.top = source.posY - 20;
        e.stepX = (byte) Game.random(-15, 15);
        e.stepY = (byte) Game.random(-15, 15);
        // Steps near zero are pushed out to a magnitude of 4 so every droplet visibly moves: -2
        // becomes -4, and 0 or 3 become 4.
        if (e.stepX < 0 && e.stepX > -4) {
            e.stepX = -4;
        } else if (e.stepX >= 0 && e.stepX < 4) {
            e.stepX = 4;
        }

        if (e.stepY < 0 && e.stepY > -4) {
            e.stepY = -4;
        } else if (e.stepY >= 0 && e.stepY < 4) {
            e.stepY = 4;
        }
        // initEffects copies this lifetime into startCount, which render() uses to keep the
        // kind-20 sprite hidden for its first frames.
        e.count = Game.random(10, 30);
        setupEffect(e);
        return e;
    }

    private Session createDirectional(int dir, int xOffset, int yOffset, int speed, int speedChange) {
        int dx = 0;
        int dy = 0;
        Session es = new Session();

        // Straight directions move 2*speed per frame; cases 5..8 use 7/5 per axis, about
        // 1.98*speed overall, and 9..16 use 4/5 and 9/5, about 1.97*speed, so each listed
        // direction travels at nearly the same rate. Integer division truncates toward zero: speed
        // 1 on direction 5 gives -7/5 = -1 on each axis. Unlisted directions leave both steps 0.
        switch (dir) {
            case 1: // up
                dx = 0;
                dy = speed * -2;
                break;
            case 2: // down
                dx = 0;
                dy = speed * 2;
                break;
            case 3: // left
                dx = speed * -2;
                dy = 0;
                break;
            case 4: // right
                dx = speed * 2;
                dy = 0;
                break;
            case 5: // UP-left
                dx = speed * -7 / 5;
                dy = speed * -7 / 5;
                break;
            case 6: // UP-right
                dx = speed * 7 / 5;
                dy = speed * -7 / 5;
                break;
            case 7: // DOWN-left
                dx = speed * -7 / 5;
                dy = speed * 7 / 5;
                break;
            case 8: // diagonal DOWN-right
                dx = speed * 7 / 5;
                dy = speed * 7 / 5;
                break;
            case 9:
                dx = speed * -4 / 5;
                dy = speed * 9 / 5;
                break;
            case 10:
                dx = speed * -9 / 5;
                dy = speed * -4 / 5;
                break;
            case 11:
                dx = speed * 4 / 5;
                dy = speed * -9 / 5;
                break;
            case 12:
                dx = speed * 9 / 5;
                dy = speed * 4 / 5;
                break;
            case 13:
                dx = speed * -9 / 5;
                dy = speed * 4 / 5;
                break;
            case 14:
                dx = speed * -4 / 5;
                dy = speed * -9 / 5;
                break;
            case 15:
                dx = speed * 9 / 5;
                dy = speed * -4 / 5;
                break;
            case 16:
                dx = speed * 4 / 5;
                dy = speed * 9 / 5;
                break;
        }

        // Offsets are subtracted, so a positive yOffset starts the effect higher and a positive
        // xOffset further left than the source.
        es.left = source.posX - xOffset;
        es.top = source.posY - yOffset;
        es.stepX = (byte) dx;
        es.stepY = (byte) dy;
        // Fixed lifetime of 25 frames unless setupEffect applies a positive delay.
        es.count = 25;

        // speedChange 0 gives no speed change. 1 gives acceleration through negative drag. 2 gives
        // braking, which slows the effect toward zero.
        switch (speedChange) {
            case 0:
                break;
            case 1:
                es.drag = -2;
                es.dragPeriod = 5;
                break;
            case 2:
                es.brake = 3;
                es.brakePeriod = 5;
                break;
                
        }
        setupEffect(es);
        return es;
    }

    private void initEffects() {
        // savedDir is restored at the end. The effect creators may read source.savedDir, and the
        // actor must keep its own value afterwards.
        byte savedDir = source.savedDir;
        switch (savedDir) {
            case 1:
                source.savedDir = 1; // up
                break;
            case 2:
                source.savedDir = 2; // down
                break;
            case 3:
                source.savedDir = 3; // left
                break;
            case 4:
                source.savedDir = 4; // right
                break;
        }

        // direction is fixed for the spawner's whole life, so later turns of the source do not
        // change the effect paths.
        direction = source.savedDir;
        int moveType = 0;

        // moveType reads move stat 7 only for moves inside the leader hero's move list; moves past
        // it use the fixed table below and ignore moveType.
        if (move < Game.heroes[Game.leaderType].moveList.length) {
            moveType = Game.skillValue(move, 7);
        }

        if (move >= Game.heroes[Game.leaderType].moveList.length) {
            effects = new Session[1];
            // Each move beyond the hero's list gets one effect with a fixed type id, some with
            // yOffset -15, and several have their sprite style or layer forced after setupEffect
            // has already set them.
            switch (move) {
                case 23:
                    effects[0] = createByType(direction, 0, 0, 11);
                    effects[0].sprite.style = 9;
                    break;
                case 24:
                    effects[0] = createByType(direction, 0, 0, 3);
                    effects[0].sprite.style = 4;
                    break;
                case 25:
                    effects[0] = createByType(direction, 0, -15, 3);
                    break;
                case 26:
                    effects[0] = createByType(direction, 0, 0, 1);
                    break;
                case 27:
                    effects[0] = createByType(direction, 0, 0, 11);
                    effects[0].sprite.style = 4;
                    break;
                case 28:
                    effects[0] = createByType(direction, 0, 0, 3);
                    effects[0].sprite.style = 6;
                    effects[0].layer = 1;
                    break;
                case 29:
                    effects[0] = createByType(direction, 0, -15, 7);
                    break;
                case 30:
                    effects[0] = createByType(direction, 0, 0, 7);
                    break;
                case 32:
                case 33:
                    effects[0] = createByType(direction, 0, 0, 11);
                    break;
                case 34:
                    effects[0] = createByType(direction, 0, -15, 16);
                    break;
                case 35:
                    effects[0] = createByType(direction, 0, -15, 7);
                    break;
                case 36:
                    effects[0] = createByType(direction, 0, 0, 7);
                    break;
                case 39:
                    effects[0] = createByType(direction, 0, 0, 7);
                    break;
                default:
                    effects[0] = createByType(direction, 0, -15, 7);
                    break;
            }
        } else {
            switch (move) {
                case 0:
                case 1:
                case 3:
                case 7:
                    effects = new Session[1];
                    // yOffset 20 starts directional kinds 20 pixels above the source, since
                    // createDirectional subtracts it; createAt adds it instead.
                    effects[0] = createByType(direction, 0, 20, moveType);
                    break;
                // Two effects start opposite each other: angle 0 is 0 degrees and angle 11 is 165
                // degrees, both at radius 4. The first starts at originX + 40*1000/2000 = +20. The
                // second starts at -19 horizontally and +5 vertically, because 40*-966/2000
                // truncates to -19.
                case 2: // ring
                    effects = new Session[2];
                    effects[0] = createByType(direction, 0, 20, moveType);

                    effects[1] = createByType(direction, 0, 20, moveType);
                    effects[0].angle = 0;

                    effects[1].angle = 11;
                    effects[0].radius = 4;
                    effects[1].radius = 4;
                    // These positions replace whatever left and top createByType gave the two
                    // effects.
                    effects[0].left = originX + 10 * effects[0].radius
                            * cosTable[effects[0].angle] / 2000;
                    effects[0].top = originY - 20 + 10
                            * effects[0].radius * sinTable[effects[0].angle] / 2000;
                    effects[1].left = originX + 10 * effects[1].radius
                            * cosTable[effects[1].angle] / 2000;
                    effects[1].top = originY - 20 + 10
                            * effects[1].radius * sinTable[effects[1].angle] / 2000;
                    break;
                case 4:
                    effects = new Session[1];
                    // yOffset -30 starts directional kinds 30 pixels below the source.
                    effects[0] = createByType(direction, 0, -30, moveType);
                    break;
                case 5:
                case 8:
                    effects = new Session[1];
                    effects[0] = createByType(direction, 0, 0, moveType);
                    break;
                case 6:
                    effects = new Session[1];
                    effects[0] = createByType(direction, 0, 20, moveType);
                    break;
                case 9:
                    effects = new Session[1];
                    effects[0] = createByType(direction, 0, 20, moveType);
                    break;
                case 11:
                    effects = new Session[1];
                    // Move 11 always builds a spark (type 19) and move 14 a spray (type 20),
                    // whatever move stat 7 holds.
                    effects[0] = createByType(direction, 0, 20, 19);
                    break;
                case 14:
                    effects = new Session[1];
                    effects[0] = createByType(direction, 0, 20, 20);
                    break;
                default:
                    effects = new Session[1];
                    effects[0] = createByType(direction, 0, 0, moveType);
                    break;
            }
        }
        if (effects != null) {
            // Only the first effect gets startCount, the value render() compares against for kind
            // 20.
            effects[0].startCount = effects[0].count;
        }
        source.savedDir = savedDir;
        sourceState = source.state;
    }

    private void updateEffect(Session e) {
        // Moves an effect one frame by its kind, then lets drag and braking adjust its steps;
        // update() decrements count right after, so count here is the value before this frame's
        // decrement.
        switch (e.kind) {
            case 0:
            case 2:
            case 18:
            case 19:
            case 20:
                // Straight-line kinds: directional shots of type 0, bursts, braked shots, sparks
                // and sprays simply add their steps each frame.
                e.left += e.stepX;
                e.top += e.stepY;
                break;
            // The radius stays and the angle steps back 15 degrees each frame, wrapping 0 to 23.
            // score and health act as a fixed centre offset.
            case 1:    // orbit around the origin
                // Example: radius 20 and angle 6 give cos 0 and sin 1000, placing the effect at
                // originX, originY + 20 plus the centre offsets; the next frame uses angle 5.
                e.left = originX + e.centerOffsetX + e.radius
                        * cosTable[e.angle % 24] / 1000;
                e.top = originY + e.centerOffsetY + e.radius
                        * sinTable[e.angle % 24] / 1000;
                e.angle--;
                if (e.angle < 0) {
                    e.angle = 23;
                }
                break;
            // Uses the angle without % 24, so this relies on the decrement-and-wrap keeping angle in
            // 0..23. The drawn radius is 10*radius/2, so it grows 5 pixels per frame.
            case 13:   // widening spiral
                // Example: radius 4 at angle 0 gives 10*4*1000/2000 = 20 pixels right of originX
                // and 20 above originY.
                e.left = originX + 10 * e.radius
                        * cosTable[e.angle] / 2000;
                e.top = originY - 20 + 10
                        * e.radius * sinTable[e.angle] / 2000;
                e.angle--;
                if (e.angle < 0) {
                    e.angle = 23;
                }
                e.radius++;
                break;
            // angle only increases here, so % 24 is needed to stay inside the table.
            case 14:   // widening spiral, other way round
                // Unlike kind 13 there is no -20 lift, and the turn runs the opposite way through
                // the tables.
                e.left = originX + 10 * e.radius
                        * cosTable[e.angle % 24] / 2000;
                e.top = originY + 10 * e.radius
                        * sinTable[e.angle % 24] / 2000;
                e.angle++;
                e.radius++;
                break;
            // Angle and radius are not changed here, so the effect holds one point on the circle
            // until its animation finishes.
            case 17:
                e.left = originX + 10 * e.radius
                        * cosTable[e.angle % 24] / 2000;
                e.top = originY + 10 * e.radius
                        * sinTable[e.angle % 24] / 2000;

                // Setting count to 2 lets update() decrement it to 1, which runs finishEffect, and
                // the effect lives one more frame before count reaches 0.
                if (e.sprite.frame >= e.sprite.frameCount - 1) {
                    e.count = 2;
                }
                break;
            case 16:   // sway flake
                // swayPeriod must be nonzero; createTrail sets 10. swayTick advances only on even
                // frames, so a full sway takes 20 frames: phases 0..4 push right by an extra stepX
                // and lift one pixel at phases 0 and 1, phases 5..9 pull back by the same amount
                // and lift at 5 and 6, so the sideways sway cancels over each cycle.
                int sway = e.swayTick % e.swayPeriod;
                if (Game.frameCount % 2 == 0) {
                    if (sway < e.swayPeriod / 2) {
                        e.left += e.stepX;
                        if (sway < 2) {
                            e.top--;
                        }
                    } else {
                        e.left -= e.stepX;
                        if (sway < 7) {
                            e.top--;
                        }
                    }
                    e.swayTick++;
                }
                e.left += e.stepX;
                e.top += e.stepY;
                break;
            // Drops and floaters move only vertically; both creators set stepX to 0.
            case 4:
            case 5:
                e.top += e.stepY;
                break;
            case 9:    // converges toward origin
                // Each axis steps by the absolute step size, borrowing the other axis's size when
                // one is 0; with both 0 the effect never moves. An effect closer than one step is
                // moved past and straight back by the paired tests, so it halts short of the
                // origin instead of overshooting.
                int sx = Math.abs(e.stepX), sy = Math.abs(e.stepY);
                if (sx == 0) {
                    sx = sy;
                }
                if (sy == 0) {
                    sy = sx;
                }
                if (e.left < originX) {
                    e.left += sx;
                }
                if (e.left > originX) {
                    e.left -= sx;
                }
                if (e.top < originY) {
                    e.top += sy;
                }
                if (e.top > originY) {
                    e.top -= sy;
                }
                break;
            case 10:   // jitter
                // Adds a random shake from Game.random(-5, 5) on each axis on top of the steps.
                e.left += e.stepX + Game.random(-5, 5);
                e.top += e.stepY + Game.random(-5, 5);
                break;
            case 7:
                // Same end rule as kind 17, with the position left where it was created.
                if (e.sprite.frame >= e.sprite.frameCount - 1) {
                    e.count = 2;
                }
                break;
            // Once the source's hp is 0 or below the count is zeroed, and update()'s decrement
            // takes it below zero, so the effect counts as expired on the next pass without
            // calling finishEffect.
            case 11:   // stick to the source actor
                e.left = source.posX;
                e.top = source.posY + source.offsetY;
                if (source.hp <= 0) {
                    e.count = 0;
                }
                break;
            // After the normal step the effect is pulled 6 pixels per axis toward the leader
            // hero's position plus the camera offset, so it homes in and then swings by 6 around
            // that point.
            case 8:
                e.left += e.stepX;
                e.top += e.stepY;
                if (e.left < Game.heroes[Game.leaderType].posX + Game.cameraX) {
                    e.left += 6;
                } else {
                    e.left -= 6;
                }
                if (e.top < Game.heroes[Game.leaderType].posY + Game.cameraY) {
                    e.top += 6;
                } else {
                    e.top -= 6;
                }
                break;
            default:
                break;

        }

        // —— Apply acceleration / deceleration —— 
        if (e.dragPeriod > 0) {
            // Example with drag -2, dragPeriod 5, a step of 2 and count 25: 25%5 is 0 so the step
            // grows to 4 and the period drops to 4; count 24 hits period 4 giving 6; count 23
            // misses period 3; count 22 hits period 2; from then on the period stays 1 and the
            // step grows by 2 every frame. Negative drag enlarges the magnitude in either
            // direction, and zero steps are never touched.
            if (e.count % e.dragPeriod == 0) {
                if (e.stepX > 0) {
                    e.stepX -= e.drag;
                }
                if (e.stepX < 0) {
                    e.stepX += e.drag;
                }
                if (e.stepY > 0) {
                    e.stepY -= e.drag;
                }
                if (e.stepY < 0) {
                    e.stepY += e.drag;
                }
            }
            if (e.dragPeriod > 1) {
                e.dragPeriod--;
            }
        }
        // Example with brake 3, brakePeriod 5 and a step of -20 at count 25: it becomes -17, count
        // 24 with period 4 gives -14, count 23 misses period 3, count 22 gives -11, then with
        // period 1 it goes -8, -5, -2 and 0.
        if (e.brakePeriod > 0) {
            if (e.count % e.brakePeriod == 0) {
                // A step is clamped at 0 so braking cannot reverse the direction.
                if (e.stepX > 0) {
                    e.stepX -= e.brake;
                    if (e.stepX < 0) {
                        e.stepX = 0;
                    }
                }
                if (e.stepX < 0) {
                    e.stepX += e.brake;
                    if (e.stepX > 0) {
                        e.stepX = 0;
                    }
                }
                if (e.stepY > 0) {
                    e.stepY -= e.brake;
                    if (e.stepY < 0) {
                        e.stepY = 0;
                    }
                }
                if (e.stepY < 0) {
                    e.stepY += e.brake;
                    if (e.stepY > 0) {
                        e.stepY = 0;
                    }
                }
            }
            if (e.brakePeriod > 1) {
                e.brakePeriod--;
            }
        }

    }

    /* -------- Per-frame update -------- */
    public final void update() {
        if (finished) {
            return;
        }
        // cleared restarts at zero on every call, so finished is only set when every slot is found
        // expired in the same pass; null slots and slots whose sprite part is null are skipped and
        // never counted.
        int cleared = 0;

        if (effects != null && effects.length > 0) {
            for (int i = 0; i < effects.length; i++) {
                // A sprite without a current part has no hit box, so such an effect is neither
                // moved nor counted down this frame.
                if (effects[i] == null || effects[i].sprite.part == null) {
                    continue;
                }
                if (effects[i].count > 0) {
                    updateEffect(effects[i]);
                    effects[i].count--;

                    // A nonzero mode hits actors on faction 0 or of kind 3, at most one per effect
                    // per frame, because of the break after a hit.
                    if (mode != 0) {
                        int idx = 0;
                        while (idx < Game.actors.size()) {
                            ActorSprite target = (ActorSprite) Game.actors.elementAt(idx);
                            // Actors on neither faction 0 nor kind 3 are passed over, and so is
                            // any actor without a body part to supply bodyBox.
                            if (!((target.faction == 0) || (target.kind == 3)) || target.part == null) {
                                idx++;
                                continue;
                            }

                            // Both boxes get the camera offset, so effect and target are compared
                            // in the same frame of reference; the effect's part must also be
                            // active for the hit to count.
                            if (Game.intersects(
                                    effects[i].left + Game.cameraX + effects[i].sprite.part.hitBox.x,
                                    effects[i].top + Game.cameraY + effects[i].sprite.part.hitBox.y,
                                    effects[i].sprite.part.hitBox.width,
                                    effects[i].sprite.part.hitBox.height,
                                    target.posX + Game.cameraX + target.part.bodyBox.x,
                                    target.posY + Game.cameraY + target.part.bodyBox.y,
                                    target.part.bodyBox.width,
                                    target.part.bodyBox.height) && effects[i].sprite.part.active) {
                                if (endOnHit) {
                                    effects[i].count = 0;
                                }

                                // The status comes from stat 4 of the effect's animation id, not
                                // of move; values 1..7 pick the status and its slot in
                                // resistances.
                                int status = Game.skillValue(effects[i].animId, 4);

                                if (status >= 1 && status <= 7) {
                                    byte chance = target.resistances[status - 1];
                                    // Capping at 95 always leaves a chance to inflict: with
                                    // resistance 120 the roll from Game.random(0, 100) must exceed
                                    // 95.
                                    if (chance > 95) {
                                        chance = 95;
                                    }
                                    if (Game.random(0, 100) > chance) {
                                        target.inflictStatus(status, 10);
                                    }
                                } else {
                                    // Without a status on the animation, the source's specialMove
                                    // 1..7 is inflicted with a second argument of 2 instead of 10.
                                    if (source.specialMove > 0 && source.specialMove <= 7) {
                                        target.inflictStatus(source.specialMove, 2);
                                    }
                                }

                                // The target is switched into a hit reaction: move 29, state 20
                                // with its previous state saved, and a 4-step shake starting at
                                // step 0.
                                target.startMove((byte) 29);
                                target.knockDir = direction;
                                target.recovering = true;
                                target.savedState = target.state;
                                target.state = 20;
                                target.shakeSteps = 4;
                                target.shakeStep = 0;
                                target.frameIdx = 0;
                                target.comboLevel = source.attackLevel;
                                target.knockDir = source.savedDir;

                                // Game.calcDamage decides the amount; hp is clamped at 0 so later
                                // checks see 0 rather than a negative value.
                                int dmg = Game.calcDamage(source, target);
                                target.hp -= dmg;
                                if (target.hp < 0) {
                                    target.hp = 0;
                                }
                                Game.showDamage(target, dmg);
                                Game.onHeroHit();
                                break;
                            }
                            idx++;
                        }
                    } else {
                        // Mode 0 starts at index 1, so element 0 of Game.actors is never struck
                        // here, and it does not stop after a hit, so one effect can strike several
                        // targets in a frame; nothing is struck unless Game.gameState is 11.
                        for (int idx = 1; idx < Game.actors.size(); idx++) {
                            ActorSprite target = (ActorSprite) Game.actors.elementAt(idx);
                            if (!Game.isActive(target) || target.part == null || Game.gameState != 11) {
                                continue;
                            }

                            int ex = effects[i].left + Game.cameraX + effects[i].sprite.part.hitBox.x;
                            int ey = effects[i].top + Game.cameraY + effects[i].sprite.part.hitBox.y;
                            short ew = effects[i].sprite.part.hitBox.width;
                            short eh = effects[i].sprite.part.hitBox.height;

                            int nx = target.posX + Game.cameraX + target.part.bodyBox.x;
                            int ny = target.posY + Game.cameraY + target.part.bodyBox.y;
                            short nw = target.part.bodyBox.width;
                            short nh = target.part.bodyBox.height;

                            // Kind 2 bursts never hit directly, since their damage comes from the
                            // attack spawned in finishEffect; busy targets are skipped too.
                            if (target.kind == 1
                                    && effects[i].kind != 2
                                    && effects[i].sprite.part.active
                                    && !target.isBusy()
                                    && Game.intersects(ex, ey, ew, eh, nx, ny, nw, nh)) {

                                // A stun timer of 0, 1 or 7 is reset to 2 and sparePhase advanced
                                // by 6; any other timer value is left running.
                                if (target.stunTimer == 0 || target.stunTimer == 7 || target.stunTimer == 1) {
                                    target.stunTimer = 2;
                                    target.sparePhase += 6;
                                }

                                if (target.kind == 1) {
                                    if (move == 2) {
                                        target.inflictStatus(1, 10);
                                    }

                                    // Move stat 22 picks the reaction: a negative value leaves the
                                    // target's move alone, 0 means move 39, and any other value is
                                    // the move id itself.
                                    byte react = (byte) Game.skillValue(move, 22);
                                    if (react >= 0) {
                                        if (react == 0) {
                                            target.startMove((byte) 39);
                                        } else {
                                            target.startMove(react);
                                        }
                                    }

                                    // The spawner's damage value only starts a new invulnerability
                                    // window; a running one is not extended.
                                    if (target.invulnTimer <= 0) {
                                        target.invulnTimer = damage;
                                    }
                                    target.knockDir = direction;
                                    target.recovering = true;
                                    target.savedState = target.state;
                                    target.attackerState = sourceState;
                                    target.comboStep = source.currentMove;
                                    target.state = 20;
                                    target.shakeSteps = 4;
                                    target.shakeStep = 0;
                                    target.frameIdx = 0;
                                    target.comboLevel = source.attackLevel;

                                    // The amount is drawn from Game.random(288, 305) and shown
                                    // before it is applied; hp is not clamped here, and the kill
                                    // test below treats any value at or below 0 as defeated.
                                    int dmg = Game.random(288, 305);
                                    Game.showDamage(target, dmg);
                                    if (dmg > 0) {
                                        target.hp -= dmg;
                                    }
                                    target.showHealthBar();
                                } else {
                                    GameHost.instance.hitFlag = true;
                                    GameHost.instance.hitX = target.posX;
                                    GameHost.instance.hitY = target.posY;
                                }

                                if (endOnHit) {
                                    effects[i].count = 0;
                                }

                                // A defeated target is only removed while its offsetY is 0 and its
                                // faction is not 0.
                                if (target.hp <= 0
                                        && target.offsetY == 0
                                        && target.faction != 0) {
                                    GameHost.instance.killActor(target, target.faction);
                                }
                            }
                        }
                    }

                    // A count of 1 right after the decrement marks the last frame with a positive
                    // count, so finishEffect runs once; effects zeroed by a hit or by kind 11 go
                    // from 0 to below zero and skip it.
                    if (effects[i].count == 1) {
                        finishEffect(effects[i]);
                    }
                } else {
                    cleared++;
                }

                // Reached only at the last slot when every slot has expired; that slot is released
                // and nulled, and finished stops further passes.
                if (cleared >= effects.length) {
                    finished = true;
                    effects[i].release();
                    effects[i] = null;
                }
            }
        }
    }

    /* -------- Called when an effect’s timer expires -------- */
    private void finishEffect(Session e) {
        // Only bursts (kind 2) act at the end: they spawn attack 36 at the burst's position, call
        // Game.shake(2, 4) and, when Game.random(0, 100) is 60 or less, add one more effect there.
        switch (e.kind) {
            case 2:
                source.spawnAttack(
                        36,
                        e.left,
                        e.top,
                        0,
                        1,
                        1,
                        1);
                Game.shake(2, 4);

                if (Game.random(0, 100) <= 60) {
                    Game.spawnEffectAt(
                            66,
                            26,
                            e.left,
                            e.top,
                            0,
                            0,
                            70,
                            0);
                }
                break;
        }
    }

    /* -------- Render the layer -------- */
    public final void render(
            Graphics g,
            int camX,
            int camY,
            int layer) {
        if (effects == null || finished) {
            return;
        }

        // Effects are drawn in array order, and drawing stops at the first one whose layer differs
        // from the requested layer. A layer-1 effect therefore hides every later one on layer 0.
        for (int i = 0; i < effects.length; i++) {
            // Stop at the first effect that is not on the requested layer
            if (layer != effects[i].layer) {
                return;
            }

            if (effects[i] != null && effects[i].sprite != null && effects[i].count > 0) {
                // Animating here advances the sprite frame that updateEffect checks for kinds 7
                // and 17, so those effects end only as fast as render() is called for their layer.
                effects[i].sprite.animate();

                if (effects[i].kind == 20) {
                    // Holds the kind 20 sprite hidden until more than 3 frames have passed since
                    // its start lifetime in startCount. The ring around the source is drawn every
                    // frame.
                    if (effects[i].count < effects[i].startCount - 3
                            && Game.isOnScreen(effects[i].left, effects[i].top)) {
                        // left and top are screen-space, so only the camera passed in is added for
                        // drawing.
                        effects[i].sprite.draw(g, effects[i].left + camX, effects[i].top + camY);
                    }

                    // The ring is centred 6 pixels right of and 6 above the source's position plus
                    // the camera offset, and is drawn even while the spray sprite itself is
                    // hidden.
                    int baseX = source.posX + Game.cameraX + 6;
                    int baseY = source.posY + Game.cameraY - 6;
                    drawRing(g, baseX, baseY, 30, 0xfff600);
                } else if (Game.isOnScreen(effects[i].left, effects[i].top)) {
                    // Effects off screen are still animated but not drawn, so their animation
                    // keeps time and their kind-7 or kind-17 ending still arrives.
                    effects[i].sprite.draw(g, effects[i].left + camX, effects[i].top + camY);
                }
            }
        }
    }
}
//  end EffectSpawner
