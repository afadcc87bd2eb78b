/**
 * Holds per-entry state for one owning sprite.
 */
public final class Session{
   int left;
   int top;
   int count;
   int startCount;
   int angle;
   int radius;
   int centerOffsetX;
   int centerOffsetY;
   byte layer = 2;
   AnimatedSprite sprite;
   byte stepX;
   byte stepY;
   byte brake;
   byte brakePeriod;
   byte drag;
   byte dragPeriod;
   byte swayTick;
   byte swayPeriod;
   byte kind;
   byte animId;

   /**
    * Releases the sprite and drops the reference, so this must not be called twice; a second call
    * would hit a null sprite.
    */
   public final void release() {
   this.count = 0;
   this.sprite.release();
   this.sprite = null;
   }
}
