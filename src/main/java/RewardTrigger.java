/*
 * Applies per-cell effects for map objects through AbstractBehavior, leaving the onShow, onHide,
 * onReset and onActionEnd hooks empty. processCell reads a cell's type and subtype. Type 12 with
 * subtype 100 keeps the cell on the hero for a countdown. Type 10 is a pickup that grants gold,
 * max HP or a material to game.group once the hero touches it. Every call ends with
 * updateAnimation for that cell.
 */
import app.core.AbstractBehavior;

public class RewardTrigger
extends AbstractBehavior
{
   /**
    * Supplies the hero position, collision test, message state and group totals used by
    * processCell.
    */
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
   
   public void onReset()
   {
   }
   
   public void processCell(int index)
   {
      short type = getType(index);
      byte kind = getSubType(index);
      
      String message = "";
      
      if (type == 12)
      {
         if (kind == 100)
         {
            // Moves the cell onto the hero on each call and counts its step count down. A cell
            // starting at 3 is removed on the third call, when the count reaches 0.
            setPosition(index, game.heroes.getX(Hero.heroSlot), game.heroes.getY(Hero.heroSlot));
            setStepCount(index, (short) (getStepCount(index) - 1));
            if (getStepCount(index) < 1)
            {
               setRemoved(index, true);
            }            
         }
      }
      else if (type == 10)
      {
         boolean flag = game.allies.collidesWith(3, Hero.heroSlot, 0, index);
         
         // A touched pickup is granted only once no message is showing.
         if (flag && !game.messages.isActive())
         {
            // The cell's step count doubles as the amount granted and shown in the message.
            if (kind == 0)
            {
               message += "获得黄金块：" + getStepCount(index) + "。";
               game.group.showMessage(message);
               game.group.setGold(game.group.getGold() + getStepCount(index));
               setRemoved(index, true);
            }
            else if (kind == 1)
            {
               message += "获得能量块：" + getStepCount(index) + "。";
               game.group.showMessage(message);
               game.group.setMaxHp(game.group.getMaxHp() + getStepCount(index));
               // Max HP is capped at getMaxMp. For example, max HP 90 plus an amount of 20 gives
               // 110, which is cut to 100 when getMaxMp is 100.
               if (game.group.getMaxHp() > game.group.getMaxMp())
               {
                  game.group.setMaxHp(game.group.getMaxMp());
               }
               setRemoved(index, true);
            }
            else if (kind == 2)
            {
               message += "获得超合金：" + getStepCount(index) + "。";
               game.group.showMessage(message);
               // Subtypes 2, 3 and 4 add to material slots 1, 2 and 0 respectively.
               game.group.setMaterial(1, game.group.getMaterial(1) + getStepCount(index));
               setRemoved(index, true);
            }
            else if (kind == 3)
            {
               message += "获得催化剂：" + getStepCount(index) + "。";
               game.group.showMessage(message);
               game.group.setMaterial(2, game.group.getMaterial(2) + getStepCount(index));
               setRemoved(index, true);
            }
            else if (kind == 4)
            {
               message += "获得能源核：" + getStepCount(index) + "。";
               game.group.showMessage(message);
               game.group.setMaterial(0, game.group.getMaterial(0) + getStepCount(index));
               setRemoved(index, true);
            }
         }
      }
      
      updateAnimation(index);
   }
   
   public void onActionEnd(int index)
   {
   }
}
