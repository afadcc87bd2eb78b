import static org.junit.Assert.*;

import java.io.IOException;

import org.junit.Test;

/** Build, start and the data: the title menu's Start builds the stage from the data files. */
public class StageTest {

    @Test
    public void titleMenuStartBuildsTheStage() throws Exception {
        Phone.start();
        MenuController.instance.showTitle();
        assertEquals(2, ItemGrid.focused.itemCount);
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM8);   // down to Exit and back up
        assertEquals(1, ItemGrid.focused.selectedIndex);
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        assertNull(ItemGrid.focused);
        assertEquals(11, Game.gameState);
        assertSame(Game.heroes[0], Game.actors.elementAt(0));
        assertEquals(6, Game.actors.size());
        assertEquals(20, Game.mapRows);
        assertEquals(-1, Game.map[0][0]);
        ActorSprite hero = Game.heroes[0];
        assertEquals(1, hero.mode);
        assertEquals(hero.posX + Game.cameraX, hero.worldOffsetX);
        assertEquals(hero.posY + Game.cameraY, hero.worldOffsetY);
        Phone.ticks(3);
        assertEquals(11, Game.gameState);
        assertNotNull(hero.part);
    }

    @Test
    public void actorIsMadeFromItsRecord() throws Exception {
        Phone.start();
        ActorSprite enemy = new ActorSprite(4, 1, 0);
        assertEquals("Adept", enemy.displayName);
        assertEquals(500, enemy.hp);
        assertEquals(500, enemy.maxHp);
        assertEquals(40, enemy.attack);
        assertEquals(5, enemy.defence);
        assertEquals(1, enemy.currentMove);
        assertEquals(124, enemy.chaseRange);
        assertEquals("/enemy2.png", enemy.pngPath);
        assertEquals("/enemy2.crd", enemy.crdPath);
        assertSame(Game.secondaryTiles, enemy.tileMap);
        assertEquals(25, enemy.poses.length);
        assertNotNull(enemy.bodyImage);
        assertNull(enemy.faceImage);
        // the player side loads no frames itself and always walks at 6
        ActorSprite hero = new ActorSprite(1, 0, 0);
        assertNull(hero.poses);
        assertEquals(6, hero.moveSpeed);
        assertNotNull(hero.faceImage);
        assertSame(Game.primaryTiles, hero.tileMap);
    }

    @Test
    public void frameFileHoldsThePosesTheActorsUse() throws Exception {
        Phone.start();
        Level level = Game.loadLevel(Game.primaryTiles, "/hero1.crd");
        assertSame(level, Game.loadLevel(Game.primaryTiles, "/hero1.crd"));
        assertEquals(45, level.poses.length);
        // every combo pose (19..42) has a striking frame with a hit box
        for (int p = 19; p <= 42; p++) {
            boolean active = false;
            for (int f = 0; f < level.poses[p].frameCount; f++) {
                Part part = level.parts[level.poses[p].frames[f]];
                active |= part.active && part.hitBox.width > 0;
            }
            assertTrue("pose " + p, active);
        }
        assertEquals(25, Game.loadLevel(Game.secondaryTiles, "/enemy1.crd").poses.length);
        assertEquals(40, Game.loadLevel(Game.primaryTiles, "/ex1.crd").poses.length);
        try {
            Game.loadLevel(Game.primaryTiles, "/stage.crd");
            fail("a file the pack does not hold");
        } catch (IOException expected) {
        }
        assertNull(Game.loadImage(Game.primaryTiles, "/nothing.png"));
        assertEquals(-1, Game.primaryTiles.indexOf("/nothing.png"));
    }
}
