/*
 * Implements a scrolling menu grid that shows either text labels or icons, draws them with paint,
 * and moves the selection with handleKey. Each constructor sets the same defaults and calls init,
 * which fixes the origin, the cell height and the total row count. The label constructor also
 * sizes cells from the text, then resets and focuses the grid. The static focused field decides
 * which grid draws its selection highlight. Selection and edge moves are passed to
 * MenuController.instance.onGridAction, and animateScroll can slide a clipped grid down one pixel
 * step at a time.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemGrid {
   /**
    * Indexed by item; paint draws the selected item's entry above its cell when showBadges is set.
    */
   String[] hints;
   /**
    * Indexed by item; paint uses only the first byte of an entry, which picks the quality frame
    * drawn behind the icon.
    */
   String[] tags;
   String[] labels;
   /**
    * Title wrapped into lines; their count adds to the caption height used in paint and
    * totalHeight.
    */
   String[] captions;
   Image[] icons;
   int originX;
   int originY;
   /**
    * Rows drawn at once, starting at scrollRow; rowCount holds the total.
    */
   int visibleRows;
   int columns;
   int cellWidth;
   int cellHeight;
   /**
    * Item index, worked out as row * columns + column; it stays -1 until reset is called.
    */
   int selectedIndex;
   int scrollRow;
   int rowCount;
   /**
    * Pixel shift subtracted from every cell's y in paint; animateScroll advances it.
    */
   int scrollOffset;
   int itemCount;
   /**
    * Only the grid stored here draws its selection rectangle.
    */
   static ItemGrid focused = null;
   /**
    * Goes up by 70 on each visible paint and returns to 0 after passing 10000; it drives the pulse
    * colour.
    */
   int animTick;
   int padding;
   /**
    * Top-left corner of the cell being drawn, set in paint's loop and reused to place the hint.
    */
   int drawX;
   int drawY;
   /**
    * Zero leaves labels white; any other value replaces that colour.
    */
   int textColor;
   /**
    * When cellXs is non-null, icons and the selection are drawn at these bounds instead of the
    * grid layout; paint indexes all four arrays by row.
    */
   int[] cellXs;
   int[] cellYs;
   /**
    * A value of 1 centres each label across the full grid width.
    */
   byte labelAlign;
   byte[] cellWidths;
   byte[] cellHeights;
   /**
    * Indexed by item; drawn over the icon, and with showCounts only values above 1 are drawn.
    */
   byte[] badgeCounts;
   boolean enabled;
   boolean showFrame;
   /**
    * Turns on clipping in paint and is required before animateScroll does anything.
    */
   boolean clipEnabled;
   boolean visible;
   /**
    * When false, moving off either end jumps to the other end; when true, left and right stop at
    * row edges.
    */
   boolean wrapHorizontal;
   /**
    * Together with wrapHorizontal, makes edge moves report -1, -10 or -20 to the listener.
    */
   boolean wrapVertical;
   boolean pulse;
   /**
    * When set, setVisible recentres the grid horizontally on every call.
    */
   boolean autoCenter;
   boolean showBackground;
   /**
    * When false, the hint is drawn at originX + 5 instead of at the cell's x.
    */
   boolean centerLabels;
   /**
    * Gates hint drawing in paint.
    */
   boolean showBadges;
   boolean showHints;
   boolean showText;
   public boolean showCounts;

   public ItemGrid(String title, String[] labels, int x, int y, int rows, int columns) {
   this.captions = null;
   this.selectedIndex = -1;
   this.padding = 2;
   this.enabled = true;
   this.showFrame = true;
   this.clipEnabled = false;
   this.wrapVertical = true;
   this.pulse = false;
   this.autoCenter = true;
   this.showBackground = true;
   this.centerLabels = true;
   this.showBadges = true;
   this.showHints = true;
   this.showText = true;
   this.showCounts = false;
   this.labels = labels;
   // init runs before the width is worked out because it sets cellWidth to 35; null labels give
   // zero items.
   this.init(this.labels == null ? 0 : this.labels.length, x, y, rows, columns);
   int widest = 0;
   if (labels != null) for (int index = 0; index < labels.length; index++) if (GameConfig.font.stringWidth(labels[index]) > widest) widest = GameConfig.font.stringWidth(labels[index]);

   // Example: widest label 60 gives cellWidth 70; a title 80 wide then raises it to 90.
   this.cellWidth = widest + 10;
   if (title != null) {
   int titleWidth = GameConfig.font.stringWidth(title);
   // Captions are wrapped to 20 pixels less than the screen width.
   this.captions = Game.wrapText(title, GameConfig.screenWidth - 20);
   if (this.cellWidth < titleWidth) this.cellWidth = titleWidth + 10;
   }

   // Caps the cell width when the text would fill the whole screen.
   if (this.cellWidth >= GameConfig.screenWidth) this.cellWidth = GameConfig.screenWidth - 20;

   // reset selects item 0; focus makes this the focused grid and shows it, centring it if
   // autoCenter is set.
   this.reset();
   this.focus();
   }

   /**
    * Icon grids need a non-null icons array, since its length is read. They are neither reset nor
    * focused here, so selectedIndex stays -1 until reset is called.
    */
   public ItemGrid(Image[] icons, int x, int y, int rows, int columns) {
   this.captions = null;
   this.selectedIndex = -1;
   this.padding = 2;
   this.enabled = true;
   this.showFrame = true;
   this.clipEnabled = false;
   this.wrapVertical = true;
   this.pulse = false;
   this.autoCenter = true;
   this.showBackground = true;
   this.centerLabels = true;
   this.showBadges = true;
   this.showHints = true;
   this.showText = true;
   this.showCounts = false;
   this.icons = icons;
   this.init(this.icons.length, x, y, rows, columns);
   }

   public ItemGrid(Image[] icons, int x, int y, int rows, int columns, boolean showCounts) {
   this.captions = null;
   this.selectedIndex = -1;
   this.padding = 2;
   this.enabled = true;
   this.showFrame = true;
   this.clipEnabled = false;
   this.wrapVertical = true;
   this.pulse = false;
   this.autoCenter = true;
   this.showBackground = true;
   this.centerLabels = true;
   this.showBadges = true;
   this.showHints = true;
   this.showText = true;
   this.showCounts = false;
   this.icons = icons;
   // The argument replaces the false default set just above.
   this.showCounts = showCounts;
   this.init(this.icons.length, x, y, rows, columns);
   }

   public ItemGrid(Image[] icons, int x, int y, int rows, int columns, boolean showBackground, boolean centerLabels, boolean showBadges) {
   this.captions = null;
   this.selectedIndex = -1;
   this.padding = 2;
   this.enabled = true;
   this.showFrame = true;
   this.clipEnabled = false;
   this.wrapVertical = true;
   this.pulse = false;
   this.autoCenter = true;
   this.showBackground = true;
   this.centerLabels = true;
   this.showBadges = true;
   this.showHints = true;
   this.showText = true;
   this.showCounts = false;
   this.icons = icons;
   // The three arguments replace the defaults set above.
   this.showBackground = showBackground;
   this.centerLabels = centerLabels;
   this.showBadges = showBadges;
   this.init(this.icons.length, x, y, rows, columns);
   }

   public final void centerHorizontally() {
   // Example: screen width 176, cellWidth 35 and 4 columns give totalWidth 148 and originX 14.
   this.originX = (GameConfig.screenWidth - this.totalWidth()) / 2;
   }

   public final void centerVertically() {
   this.originY = (GameConfig.screenHeight - this.totalHeight()) / 2;
   }

   /**
    * Switches icon drawing from the computed layout to these explicit bounds, which paint indexes
    * by row.
    */
   public final void setCellBounds(int[] xs, int[] ys, byte[] widths, byte[] heights) {
   this.cellXs = xs;
   this.cellYs = ys;
   this.cellWidths = widths;
   this.cellHeights = heights;
   }

   private int totalWidth() {
   // Adds 8 pixels of margin to the cell columns.
   return this.cellWidth * this.columns + 8;
   }

   private int totalHeight() {
   int captionHeight = 0;
   // Caption lines count 26 pixels each on platform 101 and 16 elsewhere.
   if (this.captions != null) if (Game.platform == 101) captionHeight = this.captions.length * 26;else captionHeight = this.captions.length * 16;

   // Example: 3 rows of 18, plus 2 caption lines of 16, plus 16 gives 102.
   return this.cellHeight * this.visibleRows + captionHeight + 16;
   }

   /**
    * Shared setup for all constructors. The cell width starts at 35, and the menu background image
    * is loaded once and shared through Game.
    */
   private void init(int count, int x, int y, int rows, int columns) {
   this.originX = x;
   this.originY = y;
   this.visibleRows = rows;
   this.columns = columns;
   this.cellWidth = 35;
   // The shared menu background loads only when primaryPack exists; on platform 101 the next step
   // reads its height.
   if (Game.menuBackground == null) if (Game.primaryPack != null) Game.menuBackground = Game.loadImage(Game.primaryPack, "/mbg.png");

   // On platform 101 the cell height follows the background image, with 2 extra pixels on screens
   // wider than 128; elsewhere it is the font height plus 2.
   if (Game.platform == 101) {
   if (GameConfig.screenWidth > 128) this.cellHeight = Game.menuBackground.getHeight() + 2;else this.cellHeight = Game.menuBackground.getHeight();
   } else this.cellHeight = GameConfig.fontHeight + 2;

   this.itemCount = count;
   // rowCount is the ceiling of count divided by columns. Example: 7 items in 3 columns gives 3.
   this.rowCount = count / this.columns;
   if (this.rowCount * this.columns < count) ++this.rowCount;
   }

   public final void reset() {
   // Restores white labels, scrolls back to the top and selects the first item.
   this.textColor = 0;
   this.scrollRow = 0;
   this.selectedIndex = 0;
   }

   private void notifyListener(int action, int index) {
   // Action codes used here: 0 selects an item, -1 means left on the first item, -10 means the
   // left row edge and -20 the right row edge.
   MenuController.instance.onGridAction(this, action, index);
   }

   public final void focus() {
   focused = this;
   this.setVisible(true);
   }

   public final void setVisible(boolean visible) {
   // Recentres before the visibility flag changes, whether showing or hiding.
   if (this.autoCenter) this.centerHorizontally();

   this.visible = visible;
   }

   public final boolean isFocused() {
   return focused == this;
   }

   public final void paint(Graphics graphics) {
   // An invisible grid draws nothing and does not advance animTick.
   if (this.visible) {
   this.animTick += 70;
   if (this.animTick > 10000) this.animTick = 0;

   int captionHeight;
   // paint counts 16 pixels per caption line plus 2 on every platform, unlike totalHeight.
   if (this.captions == null) captionHeight = 0;else captionHeight = this.captions.length * 16 + 2;

   if (this.showFrame) {
   int frameExtra = 8;
   if (this.visibleRows == 0 || this.columns == 0 || this.labels == null) frameExtra = 6;

   // Platforms 104 and 101 take their own branch. Elsewhere a panel is drawn one pixel up and left
   // of the origin, when showBackground is set, sized to the cells plus the caption height and
   // margins.
   if (Game.platform == 104 || Game.platform == 101) {
   int rows = this.visibleRows;

   for (int row = 0; row < rows; row++) {
   Game.menuBackground.getWidth();
   if (GameConfig.screenWidth > 128) Game.menuBackground.getHeight();else Game.menuBackground.getHeight();
   }
   } else if (this.showBackground) Game.drawPanel(graphics, this.originX - 1, this.originY - 1, this.cellWidth * this.columns + 14, this.cellHeight * this.visibleRows + frameExtra + captionHeight + 8, false);

   }

   if (this.captions != null) {
   for (int line = 0; line < this.captions.length; line++) {
   // Each caption is drawn in black one pixel down and right, then in yellow on top, giving a
   // shadow.
   graphics.setColor(0);
   graphics.drawString(this.captions[line], this.originX + 9, this.originY + line * GameConfig.fontHeight + 3, Graphics.TOP | Graphics.LEFT);
   graphics.setColor(16776960);
   graphics.drawString(this.captions[line], this.originX + 8, this.originY + line * GameConfig.fontHeight + 2, Graphics.TOP | Graphics.LEFT);
   }
   }

   // The clip is inset 3 pixels from the grid's total bounds.
   if (this.clipEnabled) graphics.setClip(this.originX + 3, this.originY + 3, this.totalWidth() - 6, this.totalHeight() - 6);

   this.drawY = 0;
   this.drawX = 0;

   // Rows may go past rowCount; icon access is guarded by index < icons.length. Example: 3
   // columns, scrollRow 2, row 2, column 1 gives index 7.
   for (int row = this.scrollRow; row < this.scrollRow + this.visibleRows; row++) {
   for (int column = 0; column < this.columns; column++) {
   this.drawX = this.originX + this.cellWidth * column + 0;
   this.drawY = this.originY + this.cellHeight * (row - this.scrollRow) + 0;
   int index = row * this.columns + column;
   // Only icon cells take this path; label-only grids go straight to label drawing.
   if (this.icons != null && index < this.icons.length) if (this.cellXs == null) {
   graphics.setColor(3473408);
   // Dark backdrop for each cell, shrunk by padding.
   graphics.fillRect(this.drawX + 0 + 5 + 2, this.drawY + captionHeight - this.scrollOffset + 5 + 3, this.cellWidth - this.padding, this.cellHeight - this.padding);
   if (this.icons[index] != null) {
   // the first byte of the tag picks the quality frame drawn behind the icon
   if (this.tags != null && this.tags[index] != null && this.tags[index].getBytes()[0] > 0) {
   byte rank = this.tags[index].getBytes()[0];
   int frame = 0;
   if (rank > 0) {
   // Ranks 1 to 2 use frame 0, 3 to 5 frame 1, 6 to 7 frame 2, and 8 or more frame 3; rank 4 gives
   // frame 1.
   if (rank <= 2) frame = 0;else if (rank <= 5) frame = 1;else if (rank < 8) frame = 2;else if (rank >= 8) frame = 3;

   if (Game.qualityFrames != null) Game.drawImage(graphics, Game.qualityFrames[frame], this.drawX + 0 + 5 + (this.cellWidth - this.icons[index].getWidth() - 1) / 2 + 2, this.drawY + captionHeight - this.scrollOffset + 5 + (this.cellHeight - this.icons[index].getHeight() - 1) / 2 + 3);
   }
   }

   // Centres the icon in the cell. Example: cellWidth 35 and icon width 16 give (35 - 16 - 1) / 2
   // = 9, so x is drawX + 16.
   Game.drawImage(graphics, this.icons[index], this.drawX + 0 + 5 + (this.cellWidth - this.icons[index].getWidth() - 1) / 2 + 2, this.drawY + captionHeight - this.scrollOffset + 5 + (this.cellHeight - this.icons[index].getHeight() - 1) / 2 + 3);
   // The count sits at the icon's top-left, without the 3-pixel vertical shift.
   if (this.badgeCounts != null) if (this.showCounts) {
   if (this.badgeCounts[index] > 1) Game.drawNumber(graphics, Game.numberFont, this.badgeCounts[index] + "", this.drawX + 0 + 5 + (this.cellWidth - this.icons[index].getWidth() - 1) / 2 + 2, this.drawY + captionHeight - this.scrollOffset + 5 + (this.cellHeight - this.icons[index].getHeight() - 1) / 2, 0);
   } else Game.drawNumber(graphics, Game.numberFont, this.badgeCounts[index] + "", this.drawX + 0 + 5 + (this.cellWidth - this.icons[index].getWidth() - 1) / 2 + 2, this.drawY + captionHeight - this.scrollOffset + 5 + (this.cellHeight - this.icons[index].getHeight() - 1) / 2, 0);

   }

   if (this.selectedIndex == index && focused == this) {
   // With pulse, red and green rise together from animTick mod 255, giving a flashing yellow.
   if (this.pulse) graphics.setColor(this.animTick % 255, this.animTick % 255, 0);else graphics.setColor(16776960 >> this.animTick);

   graphics.drawRoundRect(this.drawX + 0 + 4 + 2, this.drawY + captionHeight - this.scrollOffset + 4 + 3, this.cellWidth - 1, this.cellHeight - 1, 2, 2);
   }
   } else {
   if (this.icons[index] != null) {
   // Explicit bounds are looked up by row, so each drawn row needs an entry.
   Game.drawImage(graphics, this.icons[index], this.cellXs[row] + (this.cellWidths[row] - this.icons[index].getWidth() - 1) / 2 + 1, this.cellYs[row] + (this.cellHeights[row] - this.icons[index].getHeight()) / 2 + 1);
   graphics.setColor(-1);
   }

   if (this.selectedIndex == index && focused == this) {
   // With pulse, an outer rectangle is drawn in the pulse colour, then the inner one in the
   // current colour; without pulse the inner one is yellow.
   if (this.pulse) {
   graphics.setColor(this.animTick % 255, this.animTick % 255, 0);
   graphics.drawRoundRect(this.cellXs[row] - 1, this.cellYs[row], this.cellWidths[row] + 2, this.cellHeights[row] + 2, 2, 2);
   } else graphics.setColor(16776960);

   graphics.drawRoundRect(this.cellXs[row], this.cellYs[row] + 1, this.cellWidths[row], this.cellHeights[row], 2, 2);
   }
   }

   if (this.labels != null) {
   int offset = 0;
   graphics.setColor(16777215);
   if (this.textColor != 0) graphics.setColor(this.textColor);

   // Example: cellWidth 70, 1 column and a label 40 wide give an offset of (70 - 40) / 2 - 5 = 10.
   if (this.labelAlign == 1) offset = (this.cellWidth * this.columns - GameConfig.font.stringWidth(this.labels[index])) / 2 - 5;

   // On platform 104 labels sit 4 pixels higher than elsewhere.
   if (index < this.labels.length) if (Game.platform == 104) graphics.drawString(this.labels[index], this.drawX + 0 + 12 + offset + 1 - 2, this.drawY + captionHeight - this.scrollOffset + 6, 0);else graphics.drawString(this.labels[index], this.drawX + 0 + 12 + offset + 1 - 2, this.drawY + captionHeight - this.scrollOffset + 6 + 4, 0);

   if (this.selectedIndex == index) {
   if (this.labelAlign == 1) offset = (this.cellWidth * this.columns - GameConfig.font.stringWidth(this.labels[index])) / 2 - 5;

   if (index < this.labels.length) {
   int color;
   // The selected label switches between two yellows, using the first one whenever frameCount is
   // divisible by 3.
   if (Game.frameCount % 3 == 0) color = 16776960;else color = 16768000;

   if (Game.platform == 104) {
   // On platform 104 the background image is centred across the screen behind the selected row,
   // then the outlined label is drawn over it.
   int backgroundWidth = Game.menuBackground.getWidth();
   Game.menuBackground.getHeight();
   int backgroundX = (GameConfig.screenWidth - backgroundWidth) / 2;
   graphics.drawImage(Game.menuBackground, backgroundX, this.drawY + GameConfig.fontHeight / 5, 0);
   Game.drawOutlinedString(graphics, this.labels[index], this.drawX + 0 + 12 + offset + 1 - 2, this.drawY + captionHeight - this.scrollOffset + 5, 0, color);
   } else if (this.showText) Game.drawOutlinedString(graphics, this.labels[index], this.drawX + 0 + 12 + offset + 1 - 2, this.drawY + captionHeight - this.scrollOffset + 5 + 4, 0, color);

   }
   }
   }

   // The hint sits 16 pixels above the cell and ignores scrollOffset.
   if (this.selectedIndex == row * this.columns + column && this.hints != null && this.showBadges) {
   if (!this.centerLabels) this.drawX = this.originX + 5;

   Game.drawOutlinedString(graphics, this.hints[row * this.columns + column], this.drawX, this.drawY + captionHeight - 16, 0, 16777215);
   }
   }
   }

   // Restores the full-screen clip whether or not clipping was on.
   graphics.setClip(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
   }
   }

   public final int selectedIndex() {
   // Returns -1 for an empty grid or a selection past the last item.
   return this.itemCount > 0 && this.selectedIndex < this.itemCount ? this.selectedIndex : -1;
   }

   public final void handleKey(int key) {
   if (this.enabled) {
   // Selection is reported before any move, with the index as it stood.
   if (Game.isSelectKey(key)) if (this.selectedIndex() >= 0 && this.selectedIndex() < this.itemCount) this.notifyListener(0, this.selectedIndex());

   if (Game.platform == 104) {
   // On platform 104, left and right are turned into up and down.
   if (key == Canvas.KEY_NUM4 || key == 3) key = Canvas.KEY_NUM2;

   if (key == Canvas.KEY_NUM6 || key == 4) key = Canvas.KEY_NUM8;
   }

   switch(key) {
   case 1:
   case Canvas.KEY_NUM2:
   if (this.rowCount > 1) {
   // Scrolls up when the selection's visible row is at or above the middle. Example: 4 visible
   // rows, scrollRow 3 and item row 4 give 1 <= 2, so scrollRow becomes 2.
   if (this.scrollRow > 0 && this.selectedIndex / this.columns - this.scrollRow <= this.visibleRows / 2) --this.scrollRow;

   if (this.selectedIndex >= this.columns) this.selectedIndex -= this.columns;else if (!this.wrapHorizontal) {
   this.selectedIndex = this.itemCount - 1;
   // Jumping to the last item scrolls so that the last rows fill the view.
   if (this.visibleRows > this.rowCount) this.scrollRow = 0;else this.scrollRow = this.rowCount - this.visibleRows;
   }
   }
   break;
   case 2:
   case Canvas.KEY_NUM8:
   if (this.rowCount > 1) {
   // Scrolls down only while rows remain below the view and the selection is at or past the
   // middle.
   if (this.rowCount - this.scrollRow > this.visibleRows && this.selectedIndex / this.columns - this.scrollRow >= this.visibleRows / 2) ++this.scrollRow;

   // The move down is clamped to the last item. Example: 7 items in 3 columns, with 5 selected: 5
   // < 6, so the selection becomes min(8, 6) = 6.
   if (this.selectedIndex < (this.rowCount - 1) * this.columns) this.selectedIndex = Math.min(this.selectedIndex + this.columns, this.itemCount - 1);else if (!this.wrapHorizontal) {
   this.selectedIndex = 0;
   this.scrollRow = 0;
   }
   }
   break;
   case 3:
   case Canvas.KEY_NUM4:
   if (this.columns > 1) {
   // With both flags set, pressing left on the first item reports -1 to the listener.
   if (this.selectedIndex == 0 && this.wrapHorizontal && this.wrapVertical) this.notifyListener(-1, 0);

   if (this.selectedIndex >= 1) {
   --this.selectedIndex;
   // With wrapHorizontal, a step into the previous row is undone. Example: 3 columns, 3 goes to 2,
   // 2 % 3 == 2, so the selection returns to 3.
   if (this.wrapHorizontal && this.selectedIndex % this.columns == this.columns - 1) {
   ++this.selectedIndex;
   if (this.wrapVertical) this.notifyListener(-10, 0);
   }
   } else if (!this.wrapHorizontal) {
   this.selectedIndex = this.itemCount - 1;
   if (this.visibleRows > this.rowCount) this.scrollRow = 0;else this.scrollRow = this.rowCount - this.visibleRows;
   }
   }
   break;
   case 4:
   case Canvas.KEY_NUM6:
   if (this.columns > 1) {
   if (this.selectedIndex < this.itemCount - 1) {
   ++this.selectedIndex;
   // Mirror of the left case: moving into the next row is undone and reported as -20.
   if (this.wrapHorizontal && this.selectedIndex % this.columns == 0) {
   --this.selectedIndex;
   if (this.wrapVertical) this.notifyListener(-20, 0);
   }
   } else if (!this.wrapHorizontal) {
   this.selectedIndex = 0;
   this.scrollRow = 0;
   }
   }
   break;
   default:
   break;
   }

   }
   }

   public final void animateScroll() {
   // Each call shifts the view 3 pixels; after a full cell height the offset returns to 0 and
   // scrollRow moves down one. It stops once the last rows are in view, so a cellHeight of 18
   // takes 6 calls per row.
   if (this.clipEnabled) if (this.scrollRow < this.rowCount - this.visibleRows) {
   this.scrollOffset += 3;
   if (this.scrollOffset >= this.cellHeight) {
   this.scrollOffset = 0;
   ++this.scrollRow;
   }
   }

   }
}
