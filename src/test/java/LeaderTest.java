/*
 * Checks the leader's controls by feeding key codes to GameHost.keyPressed and keyReleased, or
 * through Phone.press, which does both. Between presses, Phone.ticks runs and paints the loop, and
 * the tests check the hero, Game's shared fields and the focused ItemGrid. Each test starts from a
 * fresh stage, with its random source seeded by Phone.stage.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The leader's jobs: walk, combo attack, skills, pause, leader menu. */
public class LeaderTest {

    @Test
    public void arrowsWalkScrollTheViewAndStopAtTheWall() throws Exception {
        ActorSprite hero = Phone.stage();
        // setSize(1) removes every actor except the leader, so no enemy gets in the way.
        Game.actors.setSize(1);
        int x = hero.posX;
        GameHost.instance.keyPressed(Canvas.KEY_NUM6);
        Phone.ticks(3);
        assertEquals(4, hero.direction);
        // Three ticks with the key held move the hero 18 px, which is 6 px a tick, and it faces
        // direction 4.
        assertEquals(x + 18, hero.posX);
        assertTrue(Game.rightPress);
        GameHost.instance.keyReleased(Canvas.KEY_NUM6);
        Phone.ticks(3);
        assertEquals(x + 18, hero.posX);
        GameHost.instance.keyPressed(Canvas.KEY_NUM4);
        Phone.ticks(40);
        GameHost.instance.keyReleased(Canvas.KEY_NUM4);
        // the left wall (column 0) stops it; the view stopped at the map's edge and it walked on screen
        assertTrue(hero.posX >= 16 && hero.posX < 22);
        assertTrue(Game.cameraX > -6);
        assertEquals(hero.posX + Game.cameraX, hero.worldOffsetX);
        // back right: it walks to the screen centre before the view scrolls again
        GameHost.instance.keyPressed(Canvas.KEY_NUM6);
        int camera = Game.cameraX;
        Phone.ticks(10);
        // From about 16 px on screen, ten ticks at 6 px bring the hero to about 76 px. That is
        // short of the 120 px centre of the 240 px screen, so the camera has not moved.
        assertEquals(camera, Game.cameraX);
        Phone.ticks(30);
        GameHost.instance.keyReleased(Canvas.KEY_NUM6);
        assertTrue(Game.cameraX < 0);
        // After scrolling resumes, the hero stays within one 6 px step of the screen centre.
        assertTrue(Math.abs(hero.worldOffsetX - GameConfig.screenWidth / 2) <= 6);
        assertEquals(hero.posX + Game.cameraX, hero.worldOffsetX);
    }

    @Test
    public void fireSwingsTheComboAndHitsTheEnemy() throws Exception {
        ActorSprite enemy = Phone.stageWithEnemy(3, 20, 0);
        // A cooldown of 120 keeps the enemy from striking back during the combo.
        enemy.cooldown = 120;
        ActorSprite hero = Game.heroes[0];
        hero.direction = 4;
        GameHost.instance.keyPressed(Canvas.KEY_NUM5);
        // keyPressed sets state 2 at once, before any tick runs.
        assertEquals(2, hero.state);
        Phone.ticks(3);
        assertTrue(enemy.hp <= 600 - 98);
        assertTrue(enemy.healthBarShown);
        assertEquals(1, Game.damageNumbers.size());
        assertEquals(20, enemy.state);
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM5);
        Phone.press(Canvas.KEY_NUM5);
        // Three more fire presses with no ticks between them raise attackLevel to 2. After 30
        // ticks, both state and attackLevel are back to 0.
        assertEquals(2, hero.attackLevel);
        Phone.ticks(30);
        assertEquals(0, hero.state);
        assertEquals(0, hero.attackLevel);
    }

    /** The reaction to a hit follows the leader: leader 0 by the move's tier, leaders 1 and 2 by the combo level. */
    @Test
    public void hitReactionsFollowTheLeader() throws Exception {
        ActorSprite enemy = Phone.stageWithEnemy(3, 60, 0);
        // Leader 0 gives 21 even at combo level 2, while leader 1 goes from 21 to 22 as the combo
        // level rises.
        assertEquals(21, reaction(enemy, 0, 2));
        assertEquals(21, reaction(enemy, 1, 1));
        assertEquals(22, reaction(enemy, 1, 2));
        // a launched enemy rises, falls, bounces, lies down and stands up
        boolean bounced = false;
        // Only this enemy is updated here. After the last reaction it must pass through state 25
        // and be back at state 0 with offsetY 0 within 60 updates.
        for (int i = 0; i < 60 && enemy.state != 0; i++) {
            enemy.update();
            bounced |= enemy.state == 25;
        }
        assertTrue(bounced);
        assertEquals(0, enemy.state);
        assertEquals(0, enemy.offsetY);
    }

    /**
     * The helper forces a hit in state 20 with cleared shake counters, runs one update and returns
     * the state that results. It leaves Game.leaderType set to the value it was given.
     */
    private static int reaction(ActorSprite enemy, int leader, int comboLevel) {
        Game.leaderType = leader;
        enemy.state = 20;
        enemy.savedState = 0;
        enemy.offsetY = 0;
        enemy.attackerState = 2;
        enemy.comboLevel = (byte) comboLevel;
        enemy.shakeStep = 0;
        enemy.shakeSteps = 0;
        enemy.update();
        return enemy.state;
    }

    @Test
    public void numberKeyCastsASkillThatFliesHitsAndCoolsDown() throws Exception {
        ActorSprite enemy = Phone.stageWithEnemy(3, 50, -4);
        enemy.cooldown = 120;
        ActorSprite hero = Game.heroes[0];
        hero.direction = 4;
        GameHost.instance.keyPressed(Canvas.KEY_NUM1);   // hero 0: key 1 casts move 3
        assertEquals(7, hero.state);
        assertEquals(3, hero.currentMove);
        Phone.ticks(4);
        assertEquals(1, Game.spawners.size());
        // Four ticks after the cast, one spawner exists and move 3's cooldown is at least 14.
        assertTrue(ActorSprite.moveCooldowns[3] >= 14);
        EffectSpawner spawner = (EffectSpawner) Game.spawners.elementAt(0);
        int x = spawner.effects[0].left;
        Phone.ticks(2);
        assertTrue(spawner.effects[0].left > x);
        for (int i = 0; i < 20 && enemy.hp == 600; i++) {
            Phone.ticks(1);
        }
        assertTrue(enemy.hp <= 600 - 288);
        assertTrue(ActorSprite.moveCooldowns[3] > 0);
        // Pressing key 1 again while move 3's cooldown is above 0 does not cast. Fifteen ticks
        // later currentMove is 0 and the same key casts again.
        Phone.press(Canvas.KEY_NUM1);
        assertTrue(hero.state != 7);
        Phone.ticks(15);
        assertEquals(0, hero.currentMove);
        Phone.press(Canvas.KEY_NUM1);
        assertEquals(7, hero.state);
    }

    /** Drag speeds an effect up; a brake slows it to a stop and never turns it round. */
    @Test
    public void effectLayoutsAccelerateAndBrake() throws Exception {
        ActorSprite hero = Phone.stage();
        hero.savedDir = 4;
        hero.currentMove = 3;
        // The constructor reads currentMove and savedDir from the hero, so they are set before
        // each spawner is built.
        EffectSpawner fireball = new EffectSpawner((byte) 0, hero, 0, 0);
        hero.currentMove = 4;
        EffectSpawner lance = new EffectSpawner((byte) 0, hero, 0, 0);
        assertEquals(2, fireball.effects[0].stepX);
        assertEquals(20, lance.effects[0].stepX);
        for (int i = 0; i < 24; i++) {
            fireball.update();
            lance.update();
        }
        // After 24 updates the fireball's stepX has grown beyond 2, and the lance's has come down
        // from 20 to 0 and not below.
        assertTrue(fireball.effects[0].stepX > 2);
        assertEquals(0, lance.effects[0].stepX);
        // two ring effects start opposite each other
        hero.currentMove = 2;
        EffectSpawner ring = new EffectSpawner((byte) 0, hero, 0, 0);
        assertEquals(hero.posX + 20, ring.effects[0].left);
        assertEquals(hero.posX - 19, ring.effects[1].left);
    }

    @Test
    public void starPausesEverything() throws Exception {
        ActorSprite enemy = Phone.stageWithEnemy(3, 60, 0);
        Phone.press(Canvas.KEY_STAR);
        assertTrue(Game.paused);
        int x = enemy.posX;
        GameHost.instance.keyPressed(Canvas.KEY_NUM6);
        Phone.ticks(10);
        assertEquals(x, enemy.posX);
        // Neither actor moved while paused: the enemy is still 60 px from the leader, even though
        // the right key was held.
        assertEquals(Game.heroes[0].posX + 60, x);
        Phone.press(Canvas.KEY_STAR);
        Phone.ticks(10);
        assertTrue(enemy.posX != x);
    }

    @Test
    public void leaderMenuChangesTheLeaderInPlace() throws Exception {
        ActorSprite old = Phone.stage();
        Phone.press(Canvas.KEY_POUND);
        ItemGrid menu = ItemGrid.focused;
        assertEquals(3, menu.icons.length);
        assertSame(Game.heroes[2].faceImage, menu.icons[2]);
        Phone.press(Canvas.KEY_NUM4);       // left from the first wraps to the last
        assertEquals(2, menu.selectedIndex);
        Phone.press(Canvas.KEY_NUM6);       // and right from the last to the first
        assertEquals(0, menu.selectedIndex);
        Phone.press(Canvas.KEY_NUM6);
        // Fire passes action 0 to onGridAction, which clears the focus and calls changeLeader(1).
        // That puts hero 1 in actors[0] with the old leader's position.
        Phone.press(Canvas.KEY_NUM5);
        assertNull(ItemGrid.focused);
        assertEquals(1, Game.leaderType);
        ActorSprite hero = Game.heroes[1];
        assertSame(hero, Game.actors.elementAt(0));
        assertEquals(old.posX, hero.posX);
        assertEquals(old.worldOffsetY, hero.worldOffsetY);
        Phone.ticks(2);
        // Two ticks give the new leader a current frame.
        assertNotNull(hero.part);
        // a grid of the faces with more visible rows than rows: up and left from the first go to the last
        ItemGrid grid = new ItemGrid(menu.icons, 0, 120, 3, 2);
        grid.handleKey(Canvas.KEY_NUM2);
        assertEquals(2, grid.selectedIndex);
        grid.reset();
        grid.handleKey(Canvas.KEY_NUM4);
        assertEquals(2, grid.selectedIndex);
        assertEquals(0, grid.scrollRow);
        grid.setVisible(true);
        // Painting onto a 240 by 320 image must not throw.
        grid.paint(javax.microedition.lcdui.Image.createImage(240, 320).getGraphics());
    }
}
