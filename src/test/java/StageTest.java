/*
 * Checks that choosing Start on the title menu builds a playable stage from the data files. The
 * test moves the selection down and back up, fires, and then checks gameState, the actors, the map
 * and the leader's screen offsets. Unlike Phone.stage, Phone.start sets no random seed.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** Build, start and the data: the title menu's Start builds the stage from the data files. */
public class StageTest {

    @Test
    public void titleMenuStartBuildsTheStage() throws Exception {
        Phone.start();
        MenuController.instance.showTitle();
        assertEquals(2, ItemGrid.focused.itemCount);
        // Down moves the selection from Start to Exit, then up returns it, so fire chooses Start.
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM8);   // down to Exit and back up
        assertEquals(1, ItemGrid.focused.selectedIndex);
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM2);
        Phone.press(javax.microedition.lcdui.Canvas.KEY_NUM5);
        assertNull(ItemGrid.focused);
        assertEquals(11, Game.gameState);
        assertSame(Game.heroes[0], Game.actors.elementAt(0));
        assertEquals(6, Game.actors.size());
        assertEquals(20, Game.mapRows);
        // The map's corner is -1, the wall value used in the path tests.
        assertEquals(-1, Game.map[0][0]);
        ActorSprite hero = Game.heroes[0];
        assertEquals(1, hero.mode);
        assertEquals(hero.posX + Game.cameraX, hero.worldOffsetX);
        assertEquals(hero.posY + Game.cameraY, hero.worldOffsetY);
        Phone.ticks(3);
        // After three ticks the stage is still in gameState 11, and the leader has a frame.
        assertEquals(11, Game.gameState);
        assertNotNull(hero.part);
    }
}
