/*
 * Runs the game canvas: the constructor loads the data tables and shows the title, and run repeats
 * tick, repaint and serviceRepaints at Game.frameTime pace. tick turns held arrows into leader
 * moves and runs think for every actor after index 0. It then updates all actors and spawners, and
 * only afterwards takes the actors queued in Game.removedActors out of play. Key events set Game's
 * arrow flags and start the leader's attacks and casts, and startStage resets the shared Game
 * state and builds the map. paint draws the map, actors, effects and damage numbers under a shake
 * offset, then the unshaken health bar and messages.
 */
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/*  GameHost – the game canvas: its loop, the stage, the keys, the enemies' AI and the painting */
public final class GameHost extends Canvas implements Runnable {
    /**
     * Set by the constructor; Game.onHeroHit reaches killActor through it.
     */
    static GameHost instance;

    /** Move cast by each number key 0..9, per hero; -1 where the key casts nothing. */
    static final byte[][] heroMoves = {
        {-1, 3, -1, 2, -1, -1, -1, 5, -1, 6},
        {-1, 4, -1, 9, -1, -1, -1, 5, -1, 2},
        {-1, 3, -1, 4, -1, -1, -1, 6, -1, 9}};

    boolean hitFlag;
    int hitX;
    int hitY;
    boolean running;
    /**
     * While non-null, paint draws it centred over everything but a focused ItemGrid.
     */
    String message;         // "stage clear" or "game over"
    /**
     * Counted down by tick, even once play has ended; reaching 0 returns to the title. At the
     * default 80 ms tick, endStage's 40 gives 3.2 seconds.
     */
    int messageTimer;

    /**
     * instance is set before loadData and showTitle, so code they reach can find the canvas. An
     * IOException from loadData leaves the constructor.
     */
    public GameHost() throws IOException {
        instance = this;
        setFullScreenMode(true);
        Game.loadData();
        MenuController.instance.showTitle();
    }

    /**
     * The camera clamps in startStage and moveHero, isScrollBlocked, isOnScreen and paint all read
     * these sizes, so a resize takes effect on their next use.
     */
    protected void sizeChanged(int w, int h) {
        GameConfig.screenWidth = w;
        GameConfig.screenHeight = h;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            tick();
            repaint();
            serviceRepaints();
            // Sleeps what is left of the frame: a tick and paint of 30 ms with frameTime 80 sleep
            // 50 ms. Sleep is at least 1 ms, so a slow frame still yields.
            long rest = Game.frameTime - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(rest > 1 ? rest : 1);
            } catch (InterruptedException e) {
                // An interrupt ends the loop for good.
                return;
            }
        }
    }

    /* -------- The stage -------- */
    /**
     * Builds the stage from /stage.txt: a line a map row, '#' blocked, '.' free, 'H' where the
     * leader starts, a digit an enemy of that actor type.
     */
    void startStage() throws IOException {
        // Clears everything a previous stage left in the shared vectors, including pending
        // removals, and every move cooldown.
        Game.actors.removeAllElements();
        Game.spawners.removeAllElements();
        Game.removedActors.removeAllElements();
        Game.damageNumbers.removeAllElements();
        for (int i = 0; i < ActorSprite.moveCooldowns.length; i++) {
            ActorSprite.moveCooldowns[i] = 0;
        }
        Game.paused = Game.upPress = Game.downPress = Game.leftPress = Game.rightPress = false;
        Game.leaderType = 0;
        message = null;
        // Heroes get faction 0 and mode 1, and think skips both, so no hero is ever driven by the
        // enemy AI.
        for (int i = 0; i < Game.heroes.length; i++) {
            ActorSprite hero = new ActorSprite(i, 0, 0);
            hero.mode = 1;
            hero.moveList = heroMoves[i];
            hero.loadSprite(hero.crdPath, hero.pack);
            hero.bodyImage = Game.loadImage(hero.pack, hero.pngPath);
            Game.heroes[i] = hero;
        }
        // Only hero 0 enters actors, at index 0, where tick skips it for think and treats it as
        // the leader.
        Game.actors.addElement(Game.heroes[0]);
        Vector rows = Game.readLines("/stage.txt");
        Game.mapRows = rows.size();
        // The width comes from the first row, so every later row must be at least that long or
        // charAt throws.
        Game.mapCols = ((String) rows.elementAt(0)).length();
        Game.map = new int[Game.mapRows][Game.mapCols];
        for (int row = 0; row < Game.mapRows; row++) {
            String line = (String) rows.elementAt(row);
            for (int col = 0; col < Game.mapCols; col++) {
                char c = line.charAt(col);
                ActorSprite actor = null;
                if (c == '#') {
                    Game.map[row][col] = -1;
                } else if (c == 'H') {
                    actor = Game.heroes[0];
                } else if (c >= '0' && c <= '9') {
                    // A digit d becomes an enemy (faction 1) of actor type d.
                    actor = new ActorSprite(c - '0', 1, 0);
                    Game.actors.addElement(actor);
                }
                if (actor != null) {
                    // The +2 and +12 offsets place the actor's feet inside the tile; think uses
                    // the same offsets for path steps, so walkers line up with placed actors.
                    actor.posX = col * Game.tileWidth + 2;
                    actor.posY = row * Game.tileHeight + 12;
                }
            }
        }
        // the view centres the leader where the map has room; the leader's place on screen is pos + camera
        ActorSprite hero = Game.heroes[0];
        // Example: width 240, 30 columns of 16 (480 px), leader at x 402: 120 - 402 = -282,
        // max(-240, -282) = -240, min(0, -240) = -240, so the map's right edge meets the screen's.
        Game.cameraX = Math.min(0, Math.max(GameConfig.screenWidth - Game.mapCols * Game.tileWidth, GameConfig.screenWidth / 2 - hero.posX));
        Game.cameraY = Math.min(0, Math.max(GameConfig.screenHeight - Game.mapRows * Game.tileHeight, GameConfig.screenHeight / 2 - hero.posY));
        // worldOffset is the leader's place on screen; isScrollBlocked compares it with the screen
        // centre.
        hero.worldOffsetX = hero.posX + Game.cameraX;
        hero.worldOffsetY = hero.posY + Game.cameraY;
        // 11 lets tick update the world and keyPressed act on play keys.
        Game.gameState = 11;
    }

    void tick() {
        Game.frameCount++;
        if (messageTimer > 0 && --messageTimer == 0) {
            MenuController.instance.showTitle();
        }
        // The world stops before play starts, after endStage sets 12, while paused, and while an
        // ItemGrid has focus.
        if (Game.gameState < 11 || Game.paused || ItemGrid.focused != null) {
            return;
        }
        ActorSprite hero = Game.heroes[Game.leaderType];
        // With several arrows held, up wins, then down, left, right.
        int dir = Game.upPress ? 1 : Game.downPress ? 2 : Game.leftPress ? 3 : Game.rightPress ? 4 : 0;
        if (dir != 0 && hero.state <= 1 && canAct(hero)) {
            // Facing is set first because canMove tests the step along the actor's direction.
            hero.setFacing(dir);
            if (canMove(hero)) {
                moveHero(ActorSprite.opposite(dir));
            }
        }
        // Starts at 1 so the leader at index 0 gets no AI.
        for (int i = 1; i < Game.actors.size(); i++) {
            think((ActorSprite) Game.actors.elementAt(i));
        }
        for (int i = 0; i < Game.actors.size(); i++) {
            ActorSprite actor = (ActorSprite) Game.actors.elementAt(i);
            actor.update();
            // The contains check keeps one queue entry per actor across ticks.
            if (actor.deathTimer == 0 && !Game.removedActors.contains(actor)) {
                Game.removedActors.addElement(actor);
            }
        }
        for (int i = 0; i < Game.spawners.size(); i++) {
            EffectSpawner spawner = (EffectSpawner) Game.spawners.elementAt(i);
            spawner.update();
            if (spawner.finished) {
                // i-- keeps the index on the element that shifts into the removed slot.
                Game.spawners.removeElementAt(i--);
            }
        }
        // Removal waits until the loops end so their indexes stay valid; until then Game.isActive
        // and onActorRemoved see queued actors through removedActors.
        for (int i = 0; i < Game.removedActors.size(); i++) {
            Game.actors.removeElement(Game.removedActors.elementAt(i));
        }
        Game.removedActors.removeAllElements();
        for (int i = 0; i < Game.damageNumbers.size(); i++) {
            int[] number = (int[]) Game.damageNumbers.elementAt(i);
            // number[3] counts 15 ticks down to removal; paint also uses it to lift the number.
            if (--number[3] <= 0) {
                Game.damageNumbers.removeElementAt(i--);
            }
        }
        if (Game.shakeTicks > 0) {
            Game.shakeTicks--;
        }
    }

    /** Frozen actors do not walk or attack; slowed ones act every other tick. */
    private static boolean canAct(ActorSprite actor) {
        // A slowed actor acts only on even frameCount values, so every other tick.
        return !actor.frozen && !(actor.slowed && Game.frameCount % 2 == 1);
    }

    /* -------- Enemies -------- */
    /** An idle or walking enemy attacks the leader in reach, else chases it inside chaseRange. */
    void think(ActorSprite enemy) {
        ActorSprite hero = Game.heroes[Game.leaderType];
        // Skips heroes, actors with a non-zero mode, actors busy in a state above 1, and frozen or
        // off-tick slowed ones.
        if (enemy.faction == 0 || enemy.mode != 0 || enemy.state > 1 || !canAct(enemy)) {
            return;
        }
        // Walking drops back to idle each tick and is set to 1 again only when the enemy moves
        // below.
        enemy.state = 0;
        // With the leader dying, enemies stand idle.
        if (hero.state == 30) {
            return;
        }
        // a cast also waits for its move's cooldown, as the leader's casts do
        if (enemy.cooldown == 0 && (enemy.currentMove == 0 || ActorSprite.moveCooldowns[enemy.currentMove] == 0)
                && enemy.canHit(hero, enemy.attackRangeValue)) {
            enemy.path.removeAllElements();
            enemy.setFacing(facing(hero.posX - enemy.posX, hero.posY - enemy.posY));
            // an enemy whose record names a move casts it; the others strike
            enemy.state = (byte) (enemy.currentMove == 0 ? 2 : 7);
            enemy.frameIdx = 0;
            // The delay goes into cooldown, which the next attack waits on.
            enemy.cooldown = (byte) enemy.attackDelay;
            return;
        }
        // Manhattan distance: leader at (100, 50) and enemy at (160, 90) are 60 + 40 = 100 apart,
        // beyond a chaseRange of 96, so the enemy stops.
        if (Math.abs(hero.posX - enemy.posX) + Math.abs(hero.posY - enemy.posY) > enemy.chaseRange) {
            enemy.path.removeAllElements();
            return;
        }
        // it closes in on the free spot beside the leader, on its own side first: its strike reaches from there
        int side = enemy.posX < hero.posX ? -16 : 16;
        // If the near side is blocked the far side is used without a second check.
        if (!standsFree(hero.posX + side, hero.posY)) {
            side = -side;
        }
        int x = hero.posX + side;
        int y = hero.posY;
        // Adding 6 takes the middle of the 12-pixel feet, so tiles are chosen by the feet's
        // centre.
        enemy.path = PathFinder.findPath(Game.map, (enemy.posX + 6) / Game.tileWidth, enemy.posY / Game.tileHeight,
                (x + 6) / Game.tileWidth, y / Game.tileHeight);
        if (enemy.path.size() > 1) {
            // the path runs from the target back to the enemy's own cell; the step before that is next
            int[] next = (int[]) enemy.path.elementAt(enemy.path.size() - 2);
            // The same +2 and +12 offsets that startStage uses to place actors on a tile.
            x = next[0] * Game.tileWidth + 2;
            y = next[1] * Game.tileHeight + 12;
        }
        int dx = x - enemy.posX;
        int dy = y - enemy.posY;
        if (dx == 0 && dy == 0) {
            // there it waits for its cooldown, facing the leader
            enemy.setFacing(facing(-side, 0));
            return;
        }
        // Example: dx 20, dy -5 gives first 4 (right) and second 1 (up). It walks right at most 20
        // px; if that is blocked, it walks up at most 5.
        int first = facing(dx, dy);
        int second = first > 2 ? facing(0, dy) : facing(dx, 0);
        if (!walk(enemy, first, Math.abs(first > 2 ? dx : dy)) && (first > 2 ? dy : dx) != 0) {
            walk(enemy, second, Math.abs(first > 2 ? dy : dx));
        }
        enemy.state = 1;
    }

    /** The facing (1 up 2 down 3 left 4 right) toward the larger of the two distances. */
    static int facing(int dx, int dy) {
        // Ties go to the horizontal facing; dx and dy both 0 give 1 (up).
        if (Math.abs(dx) >= Math.abs(dy) && dx != 0) {
            return dx > 0 ? 4 : 3;
        }
        return dy > 0 ? 2 : 1;
    }

    /** A step toward dir of at most distance pixels, where canMove allows it. */
    private boolean walk(ActorSprite actor, int dir, int distance) {
        int speed = actor.moveSpeed;
        actor.setFacing(dir);
        // Capping the speed at distance stops the step from overshooting the target. The speed is
        // restored afterwards, while the facing stays on dir.
        actor.moveSpeed = Math.min(speed, distance);
        boolean free = canMove(actor);
        if (free) {
            actor.moveAxis(ActorSprite.opposite(dir));
        }
        actor.moveSpeed = speed;
        return free;
    }

    /* -------- Moves -------- */
    /** Whether a step of moveSpeed in the actor's facing (1 up 2 down 3 left 4 right) stays on free cells of the map. */
    public final boolean canMove(ActorSprite actor) {
        int x = actor.posX;
        int y = actor.posY;
        switch (actor.direction) {
            case 1:
                y -= actor.moveSpeed;
                break;
            case 2:
                y += actor.moveSpeed;
                break;
            case 3:
                x -= actor.moveSpeed;
                break;
            case 4:
                x += actor.moveSpeed;
                break;
            default:
                // Any direction outside 1..4 counts as blocked.
                return false;
        }
        return standsFree(x, y);
    }

    /** Whether an actor's feet at x, y (12 pixels wide, 5 high, ending at the anchor's row) stand on free cells. */
    private static boolean standsFree(int x, int y) {
        // The four corners of the feet box. As it is 12 by 5, smaller than a 16-pixel tile, the
        // corners cover any tile the box overlaps.
        return isFree(x, y - 4) && isFree(x + 11, y - 4) && isFree(x, y) && isFree(x + 11, y);
    }

    private static boolean isFree(int x, int y) {
        // Anything outside the map counts as blocked.
        return x >= 0 && y >= 0 && x < Game.mapCols * Game.tileWidth && y < Game.mapRows * Game.tileHeight
                && Game.map[y / Game.tileHeight][x / Game.tileWidth] >= 0;
    }

    /**
     * Moves the leader as moveAxis(d) moves an actor (d = 1 goes down), scrolling the view while
     * the map has room, else moving the leader on screen.
     */
    public final void moveHero(int d) {
        ActorSprite hero = Game.heroes[Game.leaderType];
        int step = hero.moveSpeed;
        boolean scroll = false;
        switch (d) {
            case 1:
                // Scrolls only while the camera stays above its lowest clamp, screenHeight less
                // the map height, and the leader is not off centre on the blocking side.
                scroll = Game.cameraY - step > GameConfig.screenHeight - Game.mapRows * Game.tileHeight && !Game.isScrollBlocked(2);
                if (scroll) {
                    Game.cameraY -= step;
                }
                break;
            case 2:
                // Example: cameraY -4 with step 4 gives 0 < 0, false, so the view holds at the
                // map's top and the leader walks on screen instead.
                scroll = Game.cameraY + step < 0 && !Game.isScrollBlocked(1);
                if (scroll) {
                    Game.cameraY += step;
                }
                break;
            case 3:
                scroll = Game.cameraX - step > GameConfig.screenWidth - Game.mapCols * Game.tileWidth && !Game.isScrollBlocked(4);
                if (scroll) {
                    Game.cameraX -= step;
                }
                break;
            case 4:
                scroll = Game.cameraX + step < 0 && !Game.isScrollBlocked(3);
                if (scroll) {
                    Game.cameraX += step;
                }
                break;
            default:
                return;
        }
        if (scroll) {
            // When scrolling, moveAxis moves the world position with the view; otherwise
            // moveToward is given the screen rectangle as bounds.
            hero.moveAxis(d);
        } else {
            hero.moveToward(d, 0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        }
    }

    /** State 30, the death pose; the actor's own update then takes it out of play. */
    public final void killActor(ActorSprite actor, int faction) {
        // frameIdx 0 starts the death pose at its first frame, and clearing the path stops any
        // walk. The faction argument is not read.
        actor.state = 30;
        actor.frameIdx = 0;
        actor.path.removeAllElements();
    }

    /** An actor left play: no enemy left wins the stage, the leader gone loses it. */
    public final void onActorRemoved(int faction, int x, int y) {
        // Only during play, so an ended stage cannot end again.
        if (Game.gameState != 11) {
            return;
        }
        // Checked before the enemy count, so losing the leader in the same tick as the last enemy
        // gives game over.
        if (Game.removedActors.contains(Game.heroes[Game.leaderType])) {
            endStage("game over");
            return;
        }
        for (int i = 0; i < Game.actors.size(); i++) {
            ActorSprite actor = (ActorSprite) Game.actors.elementAt(i);
            // Any actor with a non-zero faction still in play, enemy or effect, keeps the stage
            // going.
            if (actor.faction != 0 && !Game.removedActors.contains(actor)) {
                return;
            }
        }
        endStage("stage clear");
    }

    private void endStage(String text) {
        message = text;
        messageTimer = 40;
        // 12 stops tick's world updates and the play keys, but paint still draws the last scene
        // behind the message.
        Game.gameState = 12;
    }

    /* -------- Keys -------- */
    /** Arrows (and 2 4 6 8) as 1..4, fire (and 5) as 5, other keys as they come. */
    private int translate(int keyCode) {
        // Number keys are tested before getGameAction so 2 4 6 8 5 always steer and fire. Those
        // keys never reach cast, matching the -1 at indexes 2, 4, 5, 6 and 8 of heroMoves.
        switch (keyCode) {
            case KEY_NUM2:
                return 1;
            case KEY_NUM8:
                return 2;
            case KEY_NUM4:
                return 3;
            case KEY_NUM6:
                return 4;
            case KEY_NUM5:
                return 5;
            default:
                break;
        }
        switch (getGameAction(keyCode)) {
            case UP:
                return 1;
            case DOWN:
                return 2;
            case LEFT:
                return 3;
            case RIGHT:
                return 4;
            case FIRE:
                return 5;
            default:
                return keyCode;
        }
    }

    protected void keyPressed(int keyCode) {
        int key = translate(keyCode);
        // A focused ItemGrid takes every key, and play sees none of them.
        if (ItemGrid.focused != null) {
            ItemGrid.focused.handleKey(key);
            return;
        }
        if (Game.gameState != 11) {
            return;
        }
        // Handled before the paused return, so star can also unpause.
        if (key == KEY_STAR) {
            Game.paused = !Game.paused;
        }
        ActorSprite hero = Game.heroes[Game.leaderType];
        if (Game.paused) {
            return;
        }
        // The arrow is recorded even while the leader is busy, so tick moves it once it is free.
        setArrow(key, true);
        if (key >= 1 && key <= 4 && hero.state <= 1) {
            hero.setFacing(key);
        } else if (key == 5) {
            attack(hero);
        } else if (key == KEY_POUND && hero.state <= 1) {
            // Held arrows are cleared so the leader stands still once the menu opens.
            Game.upPress = Game.downPress = Game.leftPress = Game.rightPress = false;
            MenuController.instance.showLeaderMenu();
        } else if (key >= KEY_NUM0 && key <= KEY_NUM9) {
            // key - KEY_NUM0 is the key's digit, 0..9, the index into moveList.
            cast(hero, hero.moveList[key - KEY_NUM0]);
        }
    }

    protected void keyReleased(int keyCode) {
        // Releases clear the flag whatever the state or focus.
        setArrow(translate(keyCode), false);
    }

    private static void setArrow(int key, boolean held) {
        switch (key) {
            case 1:
                Game.upPress = held;
                break;
            case 2:
                Game.downPress = held;
                break;
            case 3:
                Game.leftPress = held;
                break;
            case 4:
                Game.rightPress = held;
                break;
            default:
                break;
        }
    }

    /** Fire: the combo's first swing (state 2, move 0); fire again during it raises attackLevel up to 2. */
    static void attack(ActorSprite hero) {
        if (hero.state <= 1) {
            hero.state = 2;
            hero.currentMove = 0;
            hero.savedMove = 0;
            hero.attackLevel = 0;
        } else if (hero.state == 2 && hero.attackLevel < 2) {
            hero.attackLevel++;
        } else {
            return;
        }
        hero.frameIdx = 0;
        hero.speedLevel = 6;
    }

    /** A number key: state 7 with the move, which finishMove gives back to savedMove; cooldowns hold it back. */
    static void cast(ActorSprite hero, int move) {
        // -1 from heroMoves, a busy leader, or a move still cooling down cancels the cast.
        if (move < 0 || hero.state > 1 || ActorSprite.moveCooldowns[move] > 0) {
            return;
        }
        // The move in use before the cast is kept for finishMove to restore.
        hero.savedMove = hero.currentMove;
        hero.currentMove = (byte) move;
        hero.pendingMove = (byte) move;
        hero.attackLevel = 0;
        hero.state = 7;
        hero.frameIdx = 0;
    }

    /* -------- Painting -------- */
    protected void paint(Graphics g) {
        int w = GameConfig.screenWidth;
        int h = GameConfig.screenHeight;
        g.setClip(0, 0, w, h);
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        // Also drawn in state 12, so the final scene stays behind the message.
        if (Game.gameState >= 11) {
            int shakeX = 0;
            int shakeY = 0;
            if (Game.shakeTicks > 0) {
                // A new offset from -amplitude to amplitude each frame, in x and y, while
                // shakeTicks lasts.
                shakeX = Game.random(-Game.shakeAmplitude, Game.shakeAmplitude);
                shakeY = Game.random(-Game.shakeAmplitude, Game.shakeAmplitude);
            }
            g.translate(shakeX, shakeY);
            for (int row = 0; row < Game.mapRows; row++) {
                for (int col = 0; col < Game.mapCols; col++) {
                    // Blocked cells grey, free cells green.
                    g.setColor(Game.map[row][col] < 0 ? 0x505050 : 0x306030);
                    g.fillRect(Game.cameraX + col * Game.tileWidth, Game.cameraY + row * Game.tileHeight, Game.tileWidth, Game.tileHeight);
                }
            }
            for (int i = 0; i < Game.actors.size(); i++) {
                ActorSprite actor = (ActorSprite) Game.actors.elementAt(i);
                // Drawn in actors order, so the leader at index 0 goes under the enemies.
                actor.paintAt(g, Game.cameraX, Game.cameraY);
                actor.paintSpeech(g);
            }
            for (int i = 0; i < Game.spawners.size(); i++) {
                for (int layer = 1; layer <= 2; layer++) {
                    ((EffectSpawner) Game.spawners.elementAt(i)).render(g, Game.cameraX, Game.cameraY, layer);
                }
            }
            for (int i = 0; i < Game.damageNumbers.size(); i++) {
                int[] number = (int[]) Game.damageNumbers.elementAt(i);
                // showDamage put y 30 above the actor. The -15 + ticks left term starts at 0 with
                // 15 ticks and lifts the number one pixel each tick.
                Game.drawOutlinedString(g, "" + number[0], number[1] + Game.cameraX, number[2] + Game.cameraY - 15 + number[3], 0, 0xFF6040);
            }
            // The undo comes before the HUD, so the bar and name do not shake.
            g.translate(-shakeX, -shakeY);
            g.setClip(0, 0, w, h);
            ActorSprite hero = Game.heroes[Game.leaderType];
            g.setColor(0x400000);
            g.fillRect(4, 4, 60, 5);
            g.setColor(0xE03030);
            // Example: 25 of 100 hp fills 15 of 60 px; negative hp draws an empty bar.
            g.fillRect(4, 4, Math.max(0, hero.hp) * 60 / hero.maxHp, 5);
            Game.drawOutlinedString(g, hero.displayName + (Game.paused ? "  paused" : ""), 68, 0, 0, 0xFFFFFF);
        }
        if (message != null) {
            Game.drawOutlinedString(g, message, w / 2, h / 2, Graphics.TOP | Graphics.HCENTER, 0xFFFF00);
        }
        if (ItemGrid.focused != null) {
            // Drawn last, so a focused grid covers the world and the message.
            ItemGrid.focused.paint(g);
        }
    }
}
