/*
 * Finds a four-way path on an int grid whose negative cells are blocked, working inside a square
 * window around the start. It flood-fills step numbers outward from the start, then walks back
 * from the target to ever lower numbers. The result is a Vector of int[]{x, y} grid points, from
 * the cell next to the target back to the start. It is empty when either end is outside the window
 * or blocked, when start equals target, or when the walk back fails. searchRadius is shared static
 * state.
 */
import java.util.Vector;

public final class PathFinder {
   /**
    * Half-width of the search window; a value of zero or less is replaced by 10 on the next call.
    */
   static int searchRadius;

   private static boolean isOpen(int[][] grid, int x, int y) {
   // True only for an in-bounds cell still 0, meaning neither numbered nor blocked.
   if (grid != null) if (x >= 0) if (x < grid.length) if (y >= 0) if (y < grid[0].length) return grid[x][y] == 0;else return false;else return false;else return false;else return false;else return false;
   }

   private static int cellAt(int[][] grid, int x, int y) {
   // Out-of-bounds cells read as -1, the same as blocked, so the walk back skips edges.
   if (grid != null) if (x >= 0) if (x < grid.length) if (y >= 0) if (y < grid[0].length) return grid[x][y];else return -1;else return -1;else return -1;else return -1;else return -1;
   }

   static Vector findPath(int[][] grid, int startX, int startY, int targetX, int targetY) {
   Vector path = new Vector();
   if (searchRadius <= 0) searchRadius = 10;
   int radius = searchRadius;
   // Example: start (3, 15) with radius 10 gives left 0, top 5, right 13 and bottom 25, before
   // right and bottom are clamped to the grid size.
   int left = startX - radius;
   int top = startY - radius;
   int right = startX + radius;
   int bottom = startY + radius;
   if (left < 0) left = 0;
   if (top < 0) top = 0;
   if (right > grid[0].length) right = grid[0].length;

   if (bottom > grid.length) bottom = grid.length;

   // Start and target are converted to coordinates inside the window.
   int fromX = startX - left;
   int fromY = startY - top;
   int toX = targetX - left;
   int toY = targetY - top;
   int[][] area = new int[right - left][bottom - top];

   // blocked map cells are marked -1 in the local search area
   for (int col = 0; col < area.length; col++) {
   for (int row = 0; row < area[col].length; row++) {
   if (grid[row + top][col + left] < 0) area[col][row] = -1;
   }
   }

   // The step number being spread in the current pass; the start holds 1.
   int step = 1;
   // The search runs only when both ends lie inside the window and within radius of each other.
   if (fromX >= 0 && fromX < area.length && fromY >= 0 && fromY < area[0].length && toX >= 0 && toX < area.length && fromY >= 0
         && toY < area[0].length && fromX >= toX - radius && fromX < toX + radius && fromY >= toY - radius && fromY < toY + radius) {
   if (area[fromX][fromY] >= 0 && area[toX][toY] >= 0) {
   area[fromX][fromY] = 1;
   // The target gets the sentinel 9999; it is not 0, so isOpen never overwrites it.
   area[toX][toY] = 9999;
   int distX = Math.abs(fromX - toX);
   int distY = Math.abs(fromY - toY);
   if (distX == 0) distX = fromX;
   if (distY == 0) distY = fromY;
   int distance = distX + distY;
   if (fromX == toX && fromY == toY) {
   System.out.println("\u8ddd\u79bb=" + distance);
   return path;
   }

   // flood fill outward from the start, numbering each cell with its step count
   boolean searching = true;
   // At most 40 passes; each pass numbers the open neighbours of every cell holding step with step
   // + 1.
   for (int pass = 0; pass < 40; pass++) {
   if (searching) for (int col = 0; col < area.length; col++) {
   for (int row = 0; row < area[col].length; row++) if (area[col][row] == step) {
   int next = step + 1;
   if (isOpen(area, col + 1, row)) area[col + 1][row] = next;

   if (isOpen(area, col - 1, row)) area[col - 1][row] = next;

   if (isOpen(area, col, row - 1)) area[col][row - 1] = next;

   if (isOpen(area, col, row + 1)) area[col][row + 1] = next;

   int[] neighbours = new int[]{cellAt(area, col - 1, row), cellAt(area, col + 1, row), cellAt(area, col, row - 1), cellAt(area, col, row + 1)};

   for (int k = 0; k < neighbours.length; k++) {
   if (neighbours[k] == 9999) {
   System.out.println("\u627e\u5230\u76ee\u6807\u70b9!!!!!!!!!!!!!!!!!!!!");
   // Stops later passes once any expanded cell touches the target.
   searching = false;
   break;
   }
   }
   }
   }

   step++;
   }

   System.out.println("res=" + step);
   System.out.println("--------------------------");

   for (int col = 0; col < area.length; col++) {
   for (int row = 0; row < area[col].length; row++) System.out.print("\t" + area[col][row]);
   System.out.println();
   }

   System.out.println("--------------------------");

   // walk back from the target towards the lowest numbered neighbour
   for (int pass = 0; pass < 40; pass++) {
   int[] around = new int[]{cellAt(area, toX - 1, toY), cellAt(area, toX + 1, toY), cellAt(area, toX, toY - 1), cellAt(area, toX, toY + 1)};
   int lowest = 9999;
   int direction = -1;

   for (int k = 0; k < around.length; k++) {
   if (around[k] < lowest && around[k] > 0) {
   lowest = around[k];
   direction = k;
   }
   }

   switch(direction) {
   case 0:
      toX--;
      break;
   case 1:
      toX++;
      break;
   case 2:
      toY--;
      break;
   case 3:
      toY++;
      break;
   default:
      // No numbered neighbour: the fill never reached the target.
      path.removeAllElements();
      return path;
   }

   // Points are stored in grid coordinates, ordered from the target's side towards the start.
   if (direction >= 0 && direction <= 3) path.addElement(new int[]{toX + left, toY + top});

   if (toX == fromX && toY == fromY) break;
   }

   // The last point added should be the start itself.
   int[] last = (int[])path.elementAt(path.size() - 1);
   System.out.println(last[0] + "   " + last[1] + "  " + (fromX + left) + "  " + (fromY + top));
   // The path is cleared when it does not end on the start.
   if (last[0] != fromX + left || last[1] != fromY + top) path.removeAllElements();

   return path;
   }

   // Reached when the start or the target cell is blocked.
   return path;
   }

   // Reached when either end falls outside the window or the two are too far apart.
   return path;
   }
}
