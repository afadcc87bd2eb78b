import java.io.IOException;

import javax.microedition.lcdui.Image;

/*  MenuController – what the menus' choices do */
public final class MenuController {
    static MenuController instance = new MenuController();

    ItemGrid titleMenu;
    ItemGrid leaderMenu;

    void showTitle() {
        Game.gameState = 0;
        GameHost.instance.message = null;
        titleMenu = new ItemGrid("Three Heroes", new String[] {"Start", "Exit"}, 0, 100, 2, 1);
    }

    /** An ItemGrid of the heroes' faces; the choice becomes the leader. */
    void showLeaderMenu() {
        Image[] faces = new Image[Game.heroes.length];
        for (int i = 0; i < faces.length; i++) {
            faces[i] = Game.heroes[i].faceImage;
        }
        leaderMenu = new ItemGrid(faces, 0, 120, 1, faces.length);
        // Reset before focus, so the menu opens on the first face.
        leaderMenu.reset();
        leaderMenu.focus();
    }

    /** Action 0 is a choice of the item at index. */
    public final void onGridAction(ItemGrid grid, int action, int index) {
        if (action != 0) {
            return;
        }
        // Cleared before acting, so the chosen grid stops taking keys even when the choice fails.
        ItemGrid.focused = null;
        // The title menu holds Start at index 0 and Exit at index 1.
        if (grid == titleMenu && index == 0) {
            try {
                GameHost.instance.startStage();
            } catch (IOException e) {
                // A stage that fails to load is only printed, and no grid keeps focus.
                e.printStackTrace();
            }
        } else if (grid == titleMenu) {
            GameMIDlet.instance.exit();
        } else if (grid == leaderMenu) {
            changeLeader(index);
        }
    }

    /** The hero at index takes the old leader's place in actors[0]. */
    static void changeLeader(int index) {
        // Read before actors[0] is replaced. The new leader takes the old one's place and facing,
        // and restarts its pose from the first frame.
        ActorSprite old = Game.heroes[Game.leaderType];
        ActorSprite hero = Game.heroes[index];
        hero.posX = old.posX;
        hero.posY = old.posY;
        hero.worldOffsetX = old.worldOffsetX;
        hero.worldOffsetY = old.worldOffsetY;
        hero.direction = old.direction;
        hero.state = 0;
        hero.frameIdx = 0;
        // Slot 0 of actors always holds the leader.
        Game.actors.setElementAt(hero, 0);
        Game.leaderType = index;
    }
}
