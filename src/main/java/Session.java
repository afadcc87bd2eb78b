/**
 * Holds per-entry state for one owning sprite.
 */
public final class Session{
   int left;
   int top;
   int count;
   int depth;
   int row;
   int column;
   int score;
   int health;
   byte speed = 2;
   AnimatedSprite owner;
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
    * Releases the owner and drops the reference, so this must not be called twice; a second call
    * would hit a null owner.
    */
   public final void release() {
   this.count = 0;
   this.owner.release();
   this.owner = null;
   }
}
