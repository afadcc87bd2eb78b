/*
 * Checks enemy behaviour from start to finish. Most tests build a fresh stage with one enemy at a
 * set offset from the leader through Phone.stageWithEnemy, run the game loop with Phone.ticks and
 * then check state, position, hp and status fields. The path tests call PathFinder.findPath
 * directly on grids where -1 is a wall and 0 is open ground. A path is a list of {column, row}
 * cells that begins beside the target and ends on the start cell, and the chase test relies on
 * that order.
 */
import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;

/** The enemies' jobs: chase, attack, status effects, death and the stage's end. */
public class EnemyTest {

    /**
     * Each string is a map row and each character a column, so "..#" gives {0, 0, -1}. The width
     * comes from the first row: a shorter row leaves trailing zeros, and a longer one throws
     * ArrayIndexOutOfBoundsException.
     */
    private static int[][] grid(String[] rows) {
        int[][] g = new int[rows.length][rows[0].length()];
        for (int r = 0; r < rows.length; r++) {
            for (int c = 0; c < rows[r].length(); c++) {
                g[r][c] = rows[r].charAt(c) == '#' ? -1 : 0;
            }
        }
        return g;
    }

    @Test
    public void pathFinderFindsAWayRoundAWall() {
        int[][] g = grid(new String[] {
            "........",
            "...#....",
            "...#....",
            "...#....",
            "........",
            "........"});
        Vector path = PathFinder.findPath(g, 1, 2, 5, 2);
        int[] last = (int[]) path.lastElement();
        assertEquals(1, last[0]);
        assertEquals(2, last[1]);
        // each cell is free and next to the one before; the first is next to the target
        int[] previous = {5, 2};
        for (int i = 0; i < path.size(); i++) {
            int[] cell = (int[]) path.elementAt(i);
            assertEquals(0, g[cell[1]][cell[0]]);
            assertEquals(1, Math.abs(cell[0] - previous[0]) + Math.abs(cell[1] - previous[1]));
            previous = cell;
        }
        // The shortest way goes round the wall's lower end: two steps across and two down to
        // (3,4), then two across and two up to (5,2), which is eight moves. The list holds the
        // start but not the target, so it has eight cells.
        assertEquals(8, path.size());
        // from the grid's last column and last row
        assertEquals(3, PathFinder.findPath(g, 7, 5, 4, 5).size());
    }

    @Test
    public void pathFinderGivesNoPathForABlockedOrWalledInTargetAFarOneOrTheSameCell() {
        int[][] g = new int[40][40];
        g[5][9] = -1;
        assertEquals(0, PathFinder.findPath(g, 2, 5, 9, 5).size());
        // A target 28 columns away on a clear row still gives an empty list, so findPath gives up
        // on targets that far off.
        assertEquals(0, PathFinder.findPath(g, 2, 5, 30, 5).size());
        assertEquals(0, PathFinder.findPath(g, 2, 5, 2, 5).size());
        // Target (2,2) sits in a pocket of columns 0 to 2, closed by the # rows above and below,
        // by columns 3 and 4 and by the map edge.
        int[][] h = grid(new String[] {
            "............",
            "#####..###..",
            "...##..#.#..",
            "#####..###..",
            "............"});
        // walled in on the start's row: with open cells beside it, and with open ground beyond its walls
        assertEquals(0, PathFinder.findPath(h, 11, 2, 2, 2).size());
        // Target (8,2) is a single cell boxed in by columns 7 and 9. The open columns beyond it
        // never connect to it, so the list is empty.
        assertEquals(0, PathFinder.findPath(h, 11, 2, 8, 2).size());
    }

    @Test
    public void enemyChasesTheLeaderAlongItsOutlinedPath() throws Exception {
        // the wall between them stands in column 11, rows 6-7
        ActorSprite enemy = Phone.stageWithEnemy(3, 80, 0);
        ActorSprite hero = Game.heroes[0];
        int distance = enemy.posX - hero.posX;
        Phone.ticks(1);
        assertEquals(1, enemy.state);
        assertTrue(enemy.path.size() > 1);
        for (int i = 0; i < enemy.path.size(); i++) {
            int[] cell = (int[]) enemy.path.elementAt(i);
            assertEquals(0, Game.map[cell[1]][cell[0]]);
        }
        // the cell it walks into next is on its path
        int[] next = (int[]) enemy.path.elementAt(enemy.path.size() - 2);
        for (int i = 0; i < 12; i++) {
            Phone.ticks(1);
        }
        // Map cells are 16 px. For a next cell of (10,7), this needs posX + 6 within 8 of 168, or
        // posY within 8 of 124; passing on one axis is enough.
        assertTrue(Math.abs(enemy.posX + 6 - (next[0] * 16 + 8)) <= 8 || Math.abs(enemy.posY - (next[1] * 16 + 12)) <= 8);
        for (int i = 0; i < 40 && enemy.state != 2; i++) {
            Phone.ticks(1);
        }
        assertEquals(2, enemy.state);
        assertTrue(enemy.posX - hero.posX < distance);
        // held back by its cooldown it closes in on the spot beside the leader, not on it, and waits facing it
        enemy.cooldown = 100;
        Phone.ticks(60);
        assertEquals(hero.posX + 16, enemy.posX);
        assertEquals(hero.posY, enemy.posY);
        assertEquals(3, enemy.direction);
        // where a wall stands on its side, it goes round to the other
        hero.posX += 64;
        hero.worldOffsetX += 64;
        enemy.cooldown = 120;
        Phone.ticks(100);
        assertEquals(hero.posX + 16, enemy.posX);
        assertEquals(hero.posY, enemy.posY);
        assertEquals(3, enemy.direction);
        // its strike from there takes hp
        enemy.cooldown = 0;
        Phone.ticks(5);
        assertTrue(hero.hp < 300);
        // out of chaseRange it stands still
        enemy.state = 0;
        enemy.posX = hero.posX + 200;
        Phone.ticks(3);
        assertEquals(hero.posX + 200, enemy.posX);
        assertEquals(0, enemy.path.size());
    }

    @Test
    public void meleeEnemyStrikesTheLeaderThenCoolsDown() throws Exception {
        ActorSprite enemy = Phone.stageWithEnemy(3, 16, 0);
        ActorSprite hero = Game.heroes[0];
        Phone.ticks(2);
        assertEquals(2, enemy.state);
        assertEquals(3, enemy.direction);
        assertEquals(4, enemy.cooldown);
        for (int i = 0; i < 4 && hero.hp == 300; i++) {
            Phone.ticks(1);
        }
        assertTrue(hero.hp <= 300 - 11 && hero.hp >= 300 - 15);
        assertEquals(1, hero.comboLevel);
        // the hp of a hero never goes below 0, and a leader at 0 dies
        hero.hp = 5;
        hero.state = 0;
        hero.idleCooldown = 0;
        enemy.state = 0;
        enemy.cooldown = 0;
        for (int i = 0; i < 10 && hero.hp > 0; i++) {
            Phone.ticks(1);
        }
        assertEquals(0, hero.hp);
        assertEquals(30, hero.state);
    }

    @Test
    public void casterCastsItsMoveWhoseEffectHurtsAndPoisonsTheLeader() throws Exception {
        // out of its strike's reach, in reach of canHit's margin
        ActorSprite enemy = Phone.stageWithEnemy(4, 64, 0);
        ActorSprite hero = Game.heroes[0];
        Phone.ticks(2);
        assertEquals(7, enemy.state);
        assertEquals(1, enemy.currentMove);
        for (int i = 0; i < 12 && hero.hp == 300; i++) {
            Phone.ticks(1);
        }
        assertEquals(300 - Game.calcDamage(enemy, hero), hero.hp);
        assertEquals(6, hero.status);
        assertEquals("Poison", hero.speech);
        // it casts again only once its move's cooldown has run
        while (ActorSprite.moveCooldowns[1] > 0) {
            assertTrue(enemy.state != 7);
            Phone.ticks(1);
        }
        for (int i = 0; i < 10 && enemy.state != 7; i++) {
            Phone.ticks(1);
        }
        assertEquals(7, enemy.state);
    }

    @Test
    public void statusEffectsApplyAndWearOff() throws Exception {
        ActorSprite enemy = Phone.stageWithEnemy(3, 200, 0);
        enemy.inflictStatus(1, 10);
        assertEquals("Stop", enemy.speech);
        Phone.ticks(1);
        assertEquals(0, enemy.moveSpeed);
        Phone.ticks(50);
        assertEquals(2, enemy.moveSpeed);
        assertEquals(0, enemy.status);
        enemy.inflictStatus(6, 10);
        Phone.ticks(40);
        // Status 6 takes 6 hp twice in 40 ticks from the enemy's 600, leaving 588, and 11 ticks
        // later it has worn off.
        assertEquals(600 - 2 * 6, enemy.hp);
        Phone.ticks(11);
        assertEquals(0, enemy.status);
        enemy.inflictStatus(4, 10);
        // At 60 px an enemy without a status moves, as the pause test shows, so an unchanged posX
        // here comes from status 4.
        enemy.posX = Game.heroes[0].posX + 60;
        Phone.ticks(1);
        int x = enemy.posX;
        Phone.ticks(10);
        assertTrue(enemy.frozen);
        assertEquals(x, enemy.posX);
    }

    /** Resistances hold off the status of a move, but never above 95 in 100. */
    @Test
    public void resistanceHoldsOffStatusesAlmostAlways() throws Exception {
        ActorSprite enemy = Phone.stageWithEnemy(4, 40, 0);
        ActorSprite hero = Game.heroes[0];
        enemy.cooldown = 120;
        Phone.ticks(1);
        int landed = 0;
        // The loop makes only two passes, level 0 and then level 100, with 100 trials each.
        // resistances[5] is the entry set against status 6.
        for (int level = 0; level <= 100; level += 100) {
            hero.resistances[5] = (byte) level;
            landed = 0;
            for (int i = 0; i < 100; i++) {
                hero.status = 0;
                hero.state = 0;
                hero.idleCooldown = 0;
                hero.invulnTimer = 0;
                enemy.savedDir = 3;
                enemy.currentMove = 1;
                // The spawner is built directly, and its first effect is forced to animation 1 and
                // placed beside the leader, so a single update decides each trial.
                EffectSpawner bolt = new EffectSpawner((byte) 1, enemy, enemy.posX, enemy.posY, 0, 0, 0, 1);
                bolt.effects[0].sprite.animIndex = 1;
                bolt.effects[0].sprite.animate();
                bolt.effects[0].left = hero.posX + 18;
                bolt.effects[0].top = hero.posY - 10;
                bolt.update();
                if (hero.status == 6) {
                    landed++;
                }
            }
            // Without resistance more than 90 of the 100 bolts land. At 100, at least one and
            // fewer than 20 land, because resistance never blocks more than 95 in 100.
            assertTrue("level " + level + ": " + landed, level == 0 ? landed > 90 : landed > 0 && landed < 20);
        }
    }

    @Test
    public void killingEveryEnemyClearsTheStageAndLosingTheLeaderEndsIt() throws Exception {
        ActorSprite enemy = Phone.stageWithEnemy(3, 200, 0);
        // The killed enemy stays in actors for at least 20 ticks and is gone by tick 80, and then
        // the stage-clear message shows.
        GameHost.instance.killActor(enemy, 1);
        Phone.ticks(20);
        assertTrue(Game.actors.contains(enemy));
        Phone.ticks(60);
        assertFalse(Game.actors.contains(enemy));
        assertEquals("stage clear", GameHost.instance.message);
        Phone.ticks(40);
        assertSame(MenuController.instance.titleMenu, ItemGrid.focused);
        assertEquals(0, Game.gameState);

        ActorSprite hero = Phone.stage();
        assertEquals(6, Game.actors.size());
        // Setting hp to 0 and calling onHeroHit puts the leader into state 30 at once. Eighty
        // ticks later the game is over, and the title menu takes focus after forty more.
        hero.hp = 0;
        Game.onHeroHit();
        assertEquals(30, hero.state);
        Phone.ticks(80);
        assertEquals("game over", GameHost.instance.message);
        Phone.ticks(40);
        assertSame(MenuController.instance.titleMenu, ItemGrid.focused);
    }
}
