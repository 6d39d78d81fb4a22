/*
 * Runs a MIDP game's startup splash and logo animation, and draws its exit and promotion prompts.
 * An instance moves through state 0 (title and star rating), state 1 (a still intro scene) and
 * state 2 (a sprite animation) as drawFrame is called once per frame, with tick counting those
 * calls. When skipping is enabled, handleSkipKey and playMusic move it out of state 0. The static
 * methods share screenWidth, screenHeight, swapSoftKeys, backImage and exitPage with the instance,
 * so an instance must be constructed first to set the screen size and key layout.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public class LogoScreen
{
   /**
    * Holds images loaded from resources numbered 0 to 11. Drawing code indexes it directly, so
    * every code in spriteFrames other than -1, 30 and 31 must stay below 12.
    */
   Image[] frames;
   
   Image titleImage;
   
   Image cpLogoImage;
   
   Image spLogoImage;
   
   /**
    * Static so that the static exit-prompt methods lay out with the size passed to the last
    * constructed instance.
    */
   static int screenWidth;      // 屏幕宽度
   
   static int screenHeight;     // 屏幕高度
   
   byte stars;        // 星星数
   
   byte state = 0;    // 状态：0 logo，1 开场，2 动画
   
   /**
    * Counts drawFrame calls within the current state; playMusic and drawIntro reset it to 0 on
    * entry to states 1 and 2.
    */
   int tick = 0;

   byte frameIndex = 0;

   /**
    * Counts drawAnimation calls. The sprite frame advances on every even value, so each
    * spriteFrames entry shows for two calls.
    */
   int animTick = 0;
   
   static boolean swapSoftKeys = true; // 是否切换左右功能键的值

   /**
    * Set on every splash frame once the skip prompt is drawn, and cleared by the next
    * handleSkipKey call, so a key only counts after the prompt has appeared.
    */
   boolean skipReady = false;

   /**
    * Set only by drawAnimation; nothing in this class clears it.
    */
   boolean finished = false;

   boolean skippable = false;
   
   Player player = null;
   
   /**
    * Static because the static exit and promotion screens use it. They reload it when it is null,
    * and the key handlers null it when a prompt closes.
    */
   static Image backImage;
   
   // 每帧的内容：{图片编号, x偏移, y偏移}，30 为CP标志，31 为SP标志，-1 为空帧
   int[][][] spriteFrames = new int[][][]
         {{{3, 14, 81  },{4, 66, 87 }},
         {{3, 14, 91  },{4, 66, 97 }},
         {{-1} },
         {{5, 64, 68}},
         {{-1}},
         {{5, 64, 68 },{6, 114, 73}},
         {{6, 10, 73 },{7, 114, 73}},
         {{7, 10, 73},{6, 114, 73},{5, 64, 68}},
         {{6, 10, 73 },{7, 114, 73}},
         {{3, 64,95 },{5, 115, 70}},
         {{3, 64, 81 },{5, 12, 70}},
         {{3, 64, 81 },{5, 115, 70}},
         {{3, 64, 81 },{30, 12, 90}},
         {{3, 64, 81 },{30, 12, 81},{5, 115, 70}},
         {{3, 64, 81 },{30, 12, 81},{31, 115, 90}},
         {{3, 64, 81 },{30, 12, 81},{31, 115, 81}},
};
   
   /**
    * 构造函数
    * @param stars 星星数
    * @param swap 是否切换左右功能键的值
    * @param enableSkip 是否能够被跳过
    */
   public LogoScreen(int width, int height, int stars, boolean swap, boolean enableSkip)
   {
      // The shared static fields are assigned first because every static draw and key method
      // depends on them.
      screenWidth = width;
      screenHeight = height;
      this.stars = (byte) stars;
      swapSoftKeys = swap;
      skippable = enableSkip;
      frames = new Image[12];
      
      // One try covers all image loads, so a failure leaves that image and every later one in this
      // block null.
      try
      {
         for (int i = 0; i < frames.length; i++)
         {
            frames[i] = Image.createImage("/logo/" + i + ".png");
         }
         titleImage      = Image.createImage("/logo/GameLogo.png");
         spLogoImage      = Image.createImage("/logo/SPLogo.png");
         cpLogoImage      = Image.createImage("/logo/CPLogo.png");
         backImage = Image.createImage("/logo/back.png");
      }
      catch (Exception e)
      {
         System.out.println("ShowLogo Load Image Error");
      }
      
      try
      {
          // If the player cannot be created, player stays null; playMusic and dispose check for
          // null.
          player = Manager.createPlayer("".getClass().getResourceAsStream("/logo/sound1.mid"),
            "audio/midi");
          // The player is realized before getControl because MMAPI players only expose controls
          // once realized. A null control throws on setLevel and ends in the catch, leaving the
          // player created with its default volume.
          player.realize();
          //得到音量控制器，并设置音量  
          VolumeControl vc = (VolumeControl) player.getControl("VolumeControl");  
          vc.setLevel(50);//设定音量为50  
      }
      catch (Exception e)
      {
         System.out.println("ShowLogo Load mid Error");
      }
   }
   
   /**
    * 资源释放
    */
   public void dispose()
   {
      // The null checks let dispose run more than once; a second call finds frames and player
      // already null.
      if (frames != null)
      {
         for (int i = 0; i < frames.length; i++)
         {
            frames[i] = null;
         }
         frames = null;
      }
      titleImage = null;
      cpLogoImage = null;
      spLogoImage = null;
      spriteFrames = null;
      backImage = null;
      if (player != null)
      {
         // stop can throw MediaException. Catching it here still lets close run and release the
         // player.
         try
         {
            player.stop();
         }
         catch (MediaException e)
         {
            e.printStackTrace();
         }
         player.close();
         player = null;
      }
      System.out.println("Destory");
   }
   
   /**
    * 显示动画
    */
   public void drawFrame(Graphics g)
   {
      switch (state)
      {
         case 0:
            drawSplash(g);
            break;
         case 1:
            drawIntro(g);
            break;
         case 2:
            drawAnimation(g);
            break;
      }
      // tick is incremented after drawing, so each draw method sees the number of earlier calls
      // made in its state.
      tick++;
   }
   
   /**
    * 画logo
    * @param g
    */
   private void drawSplash(Graphics g)
   {
      int x, y;
      
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      
      // For example, a title 40 high and frames[3] 30 high give height 80. On a 208-high screen, y
      // = (208 - 80 - 20) / 2 = 54.
      int height = titleImage.getHeight() + 10 + frames[3].getHeight();
      y = (screenHeight - height - titleImage.getHeight() / 2) / 2;
      
      g.drawImage(titleImage, screenWidth / 2, y, 17);
      
      // The star row is frames[3], a 3-pixel gap, then five stars of frames[1] width, each
      // followed by a 1-pixel gap. With widths 20 and 10 this gives 20 + 3 + 50 + 5 = 78, so x =
      // (176 - 78) / 2 = 49 on a 176-wide screen.
      int width = frames[3].getWidth() + 3 + frames[1].getWidth() * 5 + 5;
      x = (screenWidth - width) / 2;
      
      // A stars value of -1 hides the star row and its left-aligned icon and draws frames[3]
      // centred instead.
      if (stars != -1)
      {
         for (int i = 0; i < 5; i++)
         {
            if (i < stars)
            {
               // Star i sits at x + w3 + 3 + i * (w1 + 1). With w3 20 and w1 10, star 2 lands at x
               // + 45. Stars below the stars count use frames[2] and the rest use frames[1].
               g.drawImage(frames[2], x+ frames[3].getWidth() + 3 + i * frames[1].getWidth() + i, y + titleImage.getHeight() + 20, 0);
            }
            else
            {
               g.drawImage(frames[1], x +  frames[3].getWidth() + 3 + i * frames[1].getWidth() + i, y + titleImage.getHeight() + 20, 0);
            }
         }
         g.drawImage(frames[3], x, y + titleImage.getHeight() + 10, 0);  
      }
      else
      {
         g.drawImage(frames[3], screenWidth / 2, y + titleImage.getHeight() + 10, 17);
      }
      
      // From tick 16 on, the splash either advances by itself or shows the skip prompt and waits.
      // In the non-skippable branch tick is not reset and no music starts, so drawIntro sees tick
      // above 15 on its first call and moves straight to state 2.
      if (tick > 15)
      {
         if (!skippable)
         {
            state = 1;
         }
         else
         {
            // 显示跳过提示
            skipReady = true;
            // The prompt stacks up from the bottom edge: soft-key images (frames[10] height) at
            // the bottom, a strip of frames[9] tiles above them, then frames[8] centred above the
            // strip.
            y = screenHeight - frames[10].getHeight() - 5 - frames[9].getHeight() - frames[8].getHeight();
            g.drawImage(frames[8], screenWidth / 2, y, 17);
            // Drawing screenWidth / tileWidth + 1 tiles covers any remainder. A 176-wide screen
            // with 16-wide tiles draws 12 tiles, reaching 192.
            for (int i = 0; i < screenWidth / frames[9].getWidth() + 1; i++)
            {
               g.drawImage(frames[9], i * frames[9].getWidth(), screenHeight - frames[10].getHeight() - 4 - frames[9].getHeight(), 0);       
            }
            // The two soft-key images trade sides with swapSoftKeys, matching the left/right swap
            // in handleSkipKey.
            if (swapSoftKeys)
            {
               g.drawImage(frames[10], 2, screenHeight - frames[10].getHeight() - 2, 0);
               g.drawImage(frames[11], screenWidth - frames[11].getWidth() - 2, screenHeight - frames[11].getHeight() - 2, 0);
            }
            else
            {
               g.drawImage(frames[11], 2, screenHeight - frames[11].getHeight() - 2, 0);
               g.drawImage(frames[10], screenWidth - frames[10].getWidth() - 2, screenHeight - frames[10].getHeight() - 2, 0);
            }
         }
      }
   }
   
   private void drawIntro(Graphics g)
   {
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      
      // Sprite offsets are relative to the top-left corner of the centred backdrop frames[0], both
      // here and in drawAnimation.
      int x = (screenWidth - frames[0].getWidth()) / 2;
      int y = (screenHeight - frames[0].getHeight()) / 2;
      
      g.drawImage(frames[0], x, y, 0);
      g.drawImage(frames[3], x + 14, y + 81, 0);
      g.drawImage(frames[4], x + frames[3].getWidth() + 18, y + 87, 0);
      
      // Holds the intro for 16 frames, then starts the animation with tick reset, so the
      // animation's tick limit counts from here.
      if (tick > 15)
      {
         state = 2;
         tick = 0;
      }
   }

   private void drawAnimation(Graphics g)
   {
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      
      int x = (screenWidth - frames[0].getWidth()) / 2;
      int y = (screenHeight - frames[0].getHeight()) / 2;
      
      g.drawImage(frames[0], x, y, 0);
      int i = 0; 
      // Entries coded -1 draw nothing, 30 and 31 draw the two logo images, and any other code
      // indexes frames.
      for(i=0; i< spriteFrames[frameIndex].length; i++)
      {
         if(spriteFrames[frameIndex][i][0]==-1)
            continue;
         if(spriteFrames[frameIndex][i][0]==30)
         {
               g.drawImage(cpLogoImage, x + spriteFrames[frameIndex][i][1], y + spriteFrames[frameIndex][i][2], 0);
         }
         else if(spriteFrames[frameIndex][i][0]==31)
         {
               g.drawImage(spLogoImage, x + spriteFrames[frameIndex][i][1], y + spriteFrames[frameIndex][i][2], 0);
         }
         else
         {
               g.drawImage(frames[spriteFrames[frameIndex][i][0]], x + spriteFrames[frameIndex][i][1], y + spriteFrames[frameIndex][i][2], 0);
         }
      }
      animTick++;
      if(animTick % 2 == 0)
      {
         // frameIndex is clamped at the last entry. At index 15, the increment gives 16, which
         // exceeds 15, so it is set back to 15 and the final frame stays on screen.
         frameIndex = ++frameIndex > spriteFrames.length-1?((byte)(spriteFrames.length-1)):frameIndex;
         // animTick starts at 0 and tick is reset on entering state 2, so on the n-th call tick is
         // n - 1. The check first passes on call 62 (tick 61, animTick 62): frameIndex is then 15
         // and the last entry has 3 sprites, so 15 > 2 holds.
         if(frameIndex > spriteFrames[frameIndex].length-1 && tick > 60)
         {
            finished = true;
         }
      }
   }
   
   /**
    * 播放音频
    */
   public void playMusic(boolean play)
   {
     // Acts only from state 0, so later calls do nothing. Either value of play moves to the intro
     // with tick reset; the flag only chooses whether the MIDI starts or stops.
     if(state!=0)
     {
       return;
     }
     state = 1;
     tick = 0;
     // This if governs the whole try statement, so a null player skips both start and stop.
     if (player != null)
     try
     {
         if(play)
         {
            player.start();
         }
         else
         {
         player.stop();
         }
     }
     catch (MediaException e)
     {
         
         e.printStackTrace();
     }
     
   }
   
   /**
    * 绘制退出提示
    */
   public static void drawExitDialog(Graphics g)
   {
      // Resetting the clip keeps any clip left by earlier drawing from cutting off the full-screen
      // prompt.
      g.setClip(0, 0,screenWidth,screenHeight);
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      
      // Reloads the image after dispose or a key handler has set it to null.
      if (backImage == null)
      {
         try
         {
            backImage      = Image.createImage("/logo/back.png");
         }
         catch (Exception e)
         {
            System.out.println("DrawExit Load Image Error");
         }
      }
      
      g.setColor(0x000000);
      g.fillRect(0, 0, screenWidth, screenHeight);
      // Anchor 3 (HCENTER | VCENTER) centres the image on the screen.
      g.drawImage(backImage, screenWidth / 2, screenHeight / 2, 3);
      g.setColor(0xFFFFFF);
      g.drawString("你确定要访问", screenWidth / 2, screenHeight / 2 - 25, 17);
      g.drawString("游戏频道并退", screenWidth / 2, screenHeight / 2, 17);
      g.drawString("出游戏吗？", screenWidth / 2, screenHeight / 2  + 25, 17);
      // The confirm and back labels trade sides with swapSoftKeys, as the key handlers expect.
      if (swapSoftKeys)
      {
         g.drawString("确认",  2, screenHeight - 25, 0);
         g.drawString("返回",  screenWidth - 2 - g.getFont().stringWidth("退出"), screenHeight - 25, 0);
      }
      else
      {
         g.drawString("返回", 2, screenHeight - 25, 0);
         g.drawString("确认", screenWidth - 2 - g.getFont().stringWidth("确认"), screenHeight - 25, 0);
      }
   }
   
   /**
    * Tracks the page of the exit flow shared by drawExitScreen and handleExitKey: 0 asks for
    * confirmation, 1 shows the promotion page. Only handleExitKey assigns it, and only ever to 1.
    */
   static int exitPage = 0;
   /**
    * 绘制退出屏幕
    */
   public static void drawExitScreen(Graphics g)
   {
      if(exitPage ==0)
      {
         g.setColor(0x000000);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.setColor(0xFFFFFF);
         g.drawString("确认退出", screenWidth / 2, screenHeight / 2, 17);

         // The red label marks the confirming key, and its side follows swapSoftKeys.
         if (swapSoftKeys)
         {
            g.setColor(0xFF0000);
            g.drawString("是",  2, screenHeight - 25, 0);
            g.setColor(0xFFFFFF);
         g.drawString("否",  screenWidth - 2 - g.getFont().stringWidth("否"), screenHeight - 25, 0);
         }
         else
         {
            g.setColor(0xFFFFFF);
            g.drawString("否", 2, screenHeight - 25, 0);
            g.setColor(0xFF0000);
            g.drawString("是", screenWidth - 2 - g.getFont().stringWidth("否"), screenHeight - 25, 0);
         }
      }
      else{
         if (backImage == null)
         { 
            try
            {
               backImage = Image.createImage("/logo/back.png");
            }
            catch (Exception e)
            {
               System.out.println("DrawExit Load Image Error");
            }
         }
         
         g.setColor(0x000000);
         g.fillRect(0, 0, screenWidth, screenHeight);
         g.drawImage(backImage, screenWidth / 2, screenHeight / 2, 3);
         g.setColor(0xFFFFFF);
         g.drawString("更多精彩游戏", screenWidth / 2, screenHeight / 2 - 25, 17);
         g.drawString("尽在游戏频道", screenWidth / 2, screenHeight / 2, 17);
         g.drawString("wap.portal.example", screenWidth / 2, screenHeight / 2  + 25, 17);
         
         if (swapSoftKeys)
         {
            g.setColor(0xFF0000);
            g.drawString("确认",  2, screenHeight - 25, 0);
            g.setColor(0xFFFFFF);
            g.drawString("退出",  screenWidth - 2 - g.getFont().stringWidth("退出"), screenHeight - 25, 0);
         }
         else
         {
            g.setColor(0xFFFFFF);
            g.drawString("退出",  2, screenHeight - 25, 0);
            g.setColor(0xFF0000);
            g.drawString("确认",  screenWidth - 2 - g.getFont().stringWidth("确认"), screenHeight - 25, 0);
         }
      }
   }
   
   /**
    * 处理通用按键
    * @param key 输入的键值
    * @param left 配置的左键值
    * @param right 配置的右键值
    * @param fire 配置的fire键值
    * @param key2 第二个fire
    * @return 0 关闭提示，1 已退出，-1 其他
    */
   public static int handleExitKey(int key, int left, int right, int fire, int key2, CMidlet midlet)
   {
      // When swapSoftKeys is false the drawn labels trade sides, so the two key values are swapped
      // here. Afterwards, left is the key under the confirm label and right is the key under the
      // other label.
      int rawLeft = left;
      
      if (!swapSoftKeys)
      {
         left = right;
         right = rawLeft;
      }
      if(exitPage ==0)
      {
         // On the first page, the key under "否" closes the prompt and confirm keys ("是") move on
         // to page 2 without exiting.
         if(key == right)
         {
            // Dropping backImage frees it; the draw methods reload it on next use.
            backImage = null;
            return 0;
         }
         else if (key == fire || key == left ||key == key2)
         {
            exitPage = 1;
            return -1;
         }
      }
      else
      {
         if(key == fire || key == left ||key == key2)
         {
            // quitApp runs on both paths, so a failed platformRequest still exits, and the method
            // returns 1 either way.
            try
            {
               midlet.platformRequest("http://games.portal.example/gamecms/go/jpgd");
               Game.running = false;
               midlet.quitApp();
            }
            catch (Exception e)
            {
               Game.running = false;
               midlet.quitApp();
               e.printStackTrace();
            }
            return 1;
         }
         else if (key == right)
         {
            Game.running = false;
            midlet.quitApp();
            return 1;
         }
      }
      // Keys that match none of the configured values leave the prompt as it is.
      return -1;
   }
   
   /**
    * 处理促销按键
    * @param key 输入的键值
    * @param left 配置的左键值
    * @param right 配置的右键值
    * @param fire 配置的fire键值
    * @param key2 第二个fire
    * @return 0 关闭提示，1 已退出，-1 其他
    */
   public static int handlePromoKey(int key, int left, int right, int fire, int key2, CMidlet midlet)
   {
      // Uses the same left/right swap as handleExitKey, so the keys line up with the labels drawn
      // by drawExitDialog.
      int tleft = left;
     if (!swapSoftKeys)
     {
        left = right;
        right = tleft;
     }
  
   // Confirm sends the platform request and quits, with the same fallback to quitApp as on the
   // second exit page.
   if (key == left || key == fire || key==key2)
     {
      try
        {
           midlet.platformRequest("http://games.portal.example/gamecms/go/jpgd");
           Game.running = false;
           midlet.quitApp();
         }
         catch (Exception e)
         {
            Game.running = false;
            midlet.quitApp();
            e.printStackTrace();
         }
         return 1;
     }
      else if (key == right)
      {
         backImage = null;
         return 0;
     }
  return -1;
}
   
   /**
    * 处理跳过按键
    * @param key 输入的键值
    * @param left 配置的左键值
    * @param right 配置的右键值
    * @param fire 配置的fire键值
    * @param handled 是否已经处理过的当前按键
    * @return 是否处理过此键
    */
   public boolean handleSkipKey(int key, int left, int right, int fire, int key2, boolean handled)
   {
      int rawLeft = left;
      
      if (!swapSoftKeys)
      {
         left = right;
         right = rawLeft;
      }
      
      // Any key clears skipReady, so only the first key after a drawn prompt is examined; the next
      // splash frame sets the flag again.
      if (skipReady)
      {
         skipReady = false;
         if (key == left || key == fire || key==key2)
         {
            // Confirm starts the music and claims the key. The right key stops the player and also
            // leaves the splash, but returns the caller's handled value.
            playMusic(true);
            return true;
         }
         else if (key == right)
         {
            playMusic(false);
         }
      }
      return handled;
   }
}
