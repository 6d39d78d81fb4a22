import engine.behavior.AbstractBehavior;

/**
 * Per-index behaviour: type 12 kind 100 follows the hero and counts down, while type 10 hands out
 * a pickup on contact with the hero.
 */
public class RewardTrigger
extends AbstractBehavior
{
   private Game game;
   
   /**
    * 构造函数
    */
   public RewardTrigger(boolean isInvoked, Game game)
   {
      super(isInvoked);
      this.game = game;
   }
   
   public void onShow()
   {
   }
   
   public void onHide()
   {
   }
   
   public void onUpdate()
   {
   }
   
   public void onTrigger(int index)
   {
      short type = getType(index);
      byte kind = getKind(index);
      
      String message = "";
      
      if (type == 12)
      {
         if (kind == 100)
         {
            setPosition(index, game.actors.getX(Hero.slot), game.actors.getY(Hero.slot));
            // The stored value works as a frame countdown; the trigger finishes once it falls
            // below 1.
            setValue(index, (short) (getValue(index) - 1));
            if (getValue(index) < 1)
            {
               setFinished(index, true);
            }            
         }
      }
      else if (type == 10)
      {
         boolean flag = game.collision.isColliding(3, Hero.slot, 0, index);
         
         // Pickups wait while a dialog is showing, so no reward is granted on top of an open
         // message.
         if (flag && !game.dialog.isShowing())
         {
            if (kind == 0)
            {
               message += "获得黄金块：" + getValue(index) + "。";
               game.player.showMessage(message);
               game.player.setGoldTotal(game.player.getGoldTotal() + getValue(index));
               setFinished(index, true);
            }
            else if (kind == 1)
            {
               message += "获得能量块：" + getValue(index) + "。";
               game.player.showMessage(message);
               game.player.setMaxHp(game.player.getMaxHp() + getValue(index));
               // Max HP is capped at the value returned by getMaxMp.
               if (game.player.getMaxHp() > game.player.getMaxMp())
               {
                  game.player.setMaxHp(game.player.getMaxMp());
               }
               setFinished(index, true);
            }
            else if (kind == 2)
            {
               message += "获得超合金：" + getValue(index) + "。";
               game.player.showMessage(message);
               game.player.setStat(1, game.player.getStat(1) + getValue(index));
               setFinished(index, true);
            }
            else if (kind == 3)
            {
               message += "获得催化剂：" + getValue(index) + "。";
               game.player.showMessage(message);
               game.player.setStat(2, game.player.getStat(2) + getValue(index));
               setFinished(index, true);
            }
            else if (kind == 4)
            {
               message += "获得能源核：" + getValue(index) + "。";
               game.player.showMessage(message);
               game.player.setStat(0, game.player.getStat(0) + getValue(index));
               setFinished(index, true);
            }
         }
      }
      
      // This runs on every call, whether or not the trigger was finished above.
      finishTrigger(index);
   }
   
   public void onKey(int key)
   {
   }
}
