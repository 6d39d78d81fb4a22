/*
 * Connects a script engine to the running game. runOp handles one opcode at a time and reads the
 * opcode's arguments from the engine by position with getInt and getString. It then either acts at
 * once on units, camera, resources or saves, or steps a multi-frame action. Each multi-frame
 * action keeps its progress in fields, returns false while unfinished and returns true once done.
 * The on-screen panels share game.textBox: a run method opens a panel, paint draws it and ticks
 * its timers, handleInput sets the flag that lets the next run call close it. resetState clears
 * all of this progress.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

import app.core.Camera;
import app.lib.store.FileStore;
import core.sys.script.ScriptEngine;
import core.sys.script.ScriptHandler;

// 任务脚本的操作与界面
public class MissionScript implements ScriptHandler
{
	/**
	 * Created in the constructor with this object as its handler; released by release().
	 */
	public ScriptEngine engine;
	int						waitCounter		= 0;
	boolean					paused				= false;
	Game					game;
	boolean					active;
	/**
	 * Progress of runTimedSpawn. The value -1 means not started, 0 means a block may fire as soon
	 * as allies have no moves left, and a positive value is a cooldown counted down once per call.
	 */
	int						pathStep;
	int						textIndex;
	int						pathTimer;
	boolean					dialogOpen;
	boolean					dialogDone;
	int						dialogStep;
	boolean					dialogIsTutorial;
	int						idleTimer;
	/**
	 * Frames left for paintFade to black out the screen; it is decremented once per paint.
	 */
	int						blackoutFrames;
	boolean					quizOpen;
	boolean					quizAnswered;
	boolean					quizIsAlt;
	int						quizHint;
	/**
	 * Call counter for the wait opcode 18. It returns to 0 when the wait ends.
	 */
	int						opCounter;
	int						focusX;
	int						focusY;
	int						focusSpeed;
	boolean					shakeOn;
	int						shakeTarget;
	boolean					choiceOpen;
	boolean					choiceReady;
	int						choiceIndex;
	int						choiceValue;
	boolean					showBanner;
	boolean					mapMode;
	boolean					scrollActive;
	boolean					questionOpen;
	boolean					questionDone;
	/**
	 * Selected option in the question panel. handleQuestionKey keeps it in the range 0 to 2.
	 */
	int						answerIndex;
	String					questionLine1;
	String					questionLine2;
	String					questionLine3;
	boolean					taskOpen;
	boolean					taskDone;
	int						timerStage;
	boolean					timerOn;
	/**
	 * Countdown in paint frames, decremented by paintTimer while timerOn is set. checkGoal treats
	 * 0 or less as the time having run out.
	 */
	int						timerValue;
	/**
	 * Set by checkGoal. Once set, runTimedSpawn returns true on every call.
	 */
	boolean					goalReached;
	boolean					confirmOpen;
	boolean					confirmDone;
	boolean					checkOpen;
	boolean					checkDone;
	int						stepCount;
	boolean					stepActive;
	int						stepFrames;
	boolean					hintVisible;
	boolean					skipEnabled;
	/**
	 * Set by showIntro and cleared by hideIntro or opcode 40. isBusy reports it. It is separate
	 * from the lock that runOp sets on game.group.
	 */
	boolean					inputLocked;

	public MissionScript(Game game)
	{
		System.out.println("22222222222");

		// Registers this object as the engine's handler, so runOp and getStatus answer the
		// engine's calls.
		engine = new ScriptEngine(this, false, 3, 10, 10);
		this.game = game;
		engine.setRunning(true);
		active = false;
	}

	/**
	 * Disposes the engine and drops the game reference. Every method that touches game or engine
	 * depends on both, so this object must not be used after this call.
	 */
	public void release()
	{
		engine.dispose();
		active = false;
		game = null;
	}

	
	public int getStatus(int id)
	{
		return 0;
	}

	
	// 脚本操作
	public boolean runOp(int op)
	{
		// Runs for every opcode, including opcodes no branch handles, before any branch is picked.
		game.group.setInputLocked(true);

		if (op == 0)
		{
			showIntro();
		}
		else if (op == 1)
		{
			hideIntro();
		}
		else if (op == 4)
		{
			// Spawns a unit at once; placeUnit returns true even when the spawn gives no slot.
			return placeUnit(engine.getInt(0), engine.getInt(1), engine.getInt(2), engine.getInt(3),
					engine.getInt(4), engine.getInt(5), engine.getInt(6));
		}
		else if (op == 6)
		{
			return runTimedSpawn(engine.getInt(0), engine.getInt(1));
		}
		else if (op == 7)
		{
			return runDialog(engine.getInt(0), engine.getInt(1));
		}
		else if (op == 8)
		{
			return runQuiz(engine.getInt(0), engine.getInt(1), engine.getString(2), engine.getString(3));
		}
		else if (op == 10)
		{
			return moveUnit(engine.getInt(0), engine.getInt(1), engine.getInt(2), engine.getInt(3));
		}
		else if (op == 11)
		{
			return setUnitAction(engine.getInt(0), engine.getInt(1), engine.getInt(2), engine.getInt(3));
		}
		else if (op == 12)
		{
			return rotateUnit(engine.getInt(0), engine.getInt(1));
		}
		else if (op == 13)
		{
			return buildUnit(engine.getInt(0), engine.getInt(1), engine.getInt(2), engine.getInt(3),
					engine.getInt(4), engine.getInt(5));
		}
		else if (op == 14)
		{
			return moveUnitTo(engine.getInt(0), engine.getInt(1), engine.getInt(2));
		}
		else if (op == 15)
		{
			return attackUnitTo(engine.getInt(0), engine.getInt(1), engine.getInt(2));
		}
		else if (op == 16)
		{
			return scrollCameraTo(engine.getInt(0), engine.getInt(1), engine.getInt(2));
		}
		else if (op == 17)
		{
			return scrollToTile(engine.getInt(0), engine.getInt(1));
		}
		else if (op == 18)
		{
			// Waits for a number of calls. With argument 3, calls one to three return false and
			// the fourth returns true and resets the counter, so argument n waits n+1 calls.
			opCounter++;
			if (opCounter > engine.getInt(0))
			{
				opCounter = 0;
				return true;
			}
			else
			{
				return false;
			}
		}
		else if (op == 19)
		{
			// Converts the unit id in argument 1 to a slot index in the layer named by argument 0,
			// then points the renderer at that slot.
			Renderer.follow(engine.getInt(0), game.group.getLayer(engine.getInt(0)).indexOf((short) engine.getInt(1)));
		}
		else if (op == 20)
		{
			engine.runBlock(engine.getString(0));
		}
		else if (op == 21)
		{
			return setUnitState(engine.getInt(0), engine.getInt(1), engine.getInt(2), engine.getInt(3));
		}
		else if (op == 22)
		{
			return setFocus(engine.getInt(0), engine.getInt(1));
		}
		else if (op == 25)
		{
			hintVisible = true;
		}
		else if (op == 26)
		{
			hintVisible = false;
		}
		else if (op == 29)
		{
			skipEnabled = true;
		}
		else if (op == 30)
		{
			skipEnabled = false;
		}
		else if (op == 33)
		{
			return isUnitReady(engine.getInt(0), engine.getInt(1));
		}
		else if (op == 36)
		{
			return checkGoal();
		}
		else if (op == 40)
		{
			inputLocked = false;
		}
		else if (op == 41)
		{
			game.group.setScene(engine.getInt(0));
		}
		else if (op == 42)
		{
			game.heroes.castSkill((byte) engine.getInt(0));
		}
		else if (op == 43)
		{
			return setShake(engine.getInt(0));
		}
		else if (op == 44)
		{
			return runChoice(engine.getInt(0));
		}
		else if (op == 45)
		{
			return setMapMode(engine.getInt(0));
		}
		else if (op == 46)
		{
			return runCameraPan(engine.getInt(0));
		}
		else if (op == 47)
		{
			return loadMission(engine.getInt(0));
		}
		else if (op == 48)
		{
			return saveGame();
		}
		else if (op == 49)
		{
			game.group.unlock(engine.getInt(0), 1);
		}
		else if (op == 50)
		{
			// Sets the flag, then refreshes, so whatever refreshFlags derives from the flags sees
			// the new value.
			game.group.setFlag(engine.getInt(0), engine.getInt(1));
			game.group.refreshFlags();
		}
		else if (op == 51)
		{
			// Writes a value into one state cell of a unit, first converting the unit id to a slot
			// index. Argument 2 picks the cell and argument 3 is the value.
			TableLoader.setStateCell(engine.getInt(0),
					game.group.getLayer(engine.getInt(0)).indexOf((short) engine.getInt(1)),
					engine.getInt(2), engine.getInt(3));
		}
		else if (op == 52)
		{
			return addResources(engine.getInt(0), engine.getInt(1), engine.getInt(2), engine.getInt(3));
		}
		else if (op == 53)
		{
			// 进入过场后等待 32 帧再切换
			stepFrames++;
			// The first call starts the fade-out and restarts the frame count at 0. Calls after
			// that count up, and the call that reaches 32 sets the pending stage, fades in and
			// clears the timer. The whole switch therefore takes 33 calls.
			if (!stepActive)
			{
				game.group.startFadeOut();
				stepFrames = 0;
				stepActive = true;
			}
			if (stepFrames == 32)
			{
				game.group.setPendingStage(engine.getInt(0));
				game.group.startFadeIn();
				stepActive = false;
				stepFrames = 0;
				timerOn = false;
				timerValue = 0;
				return true;
			}
			return false;
		}
		else if (op == 54)
		{
			grantItem(engine.getInt(0));
		}
		else if (op == 55)
		{
			return checkTurn(engine.getInt(0), engine.getInt(1), engine.getInt(2));
		}
		else if (op == 56)
		{
			return runQuestion(engine.getString(0), engine.getString(1), engine.getString(2), engine.getString(3), engine.getInt(4), engine.getInt(5));
		}
		else if (op == 57)
		{
			return runTask();
		}
		else if (op == 58)
		{
			// Adds the argument to the ticket count. A negative argument lowers it.
			game.group.setTicketCount(game.group.getTicketCount() + engine
					.getInt(0));
		}
		else if (op == 59)
		{
			game.group.applySetting(engine.getInt(0));
		}
		else if (op == 60)
		{
			game.group.startFadeIn();
		}
		else if (op == 61)
		{
			game.group.startFadeOut();
		}
		else if (op == 62)
		{
			game.group.setUnlock(engine.getInt(0), engine.getInt(1), engine.getInt(2));
		}
		else if (op == 63)
		{
			game.group.setControlEnabled(engine.getInt(0) == 1);
		}
		else if (op == 64)
		{
			return runIntroSequence(engine.getInt(0));
		}
		else if (op == 65)
		{
			game.group.setEnvironment(engine.getInt(0));
		}
		else if (op == 66)
		{
			return runOutroSequence(engine.getInt(0));
		}
		else if (op == 67)
		{
			startTimer(engine.getInt(0));
		}
		else if (op == 68)
		{
			game.allies.setSelection(engine.getInt(0),
					game.group.getLayer(engine.getInt(0))
					.indexOf((short) engine.getInt(1)));
		}
		else if (op == 69)
		{
			// Marks store entry 0 with status 3, loads that entry's script file, then runs the
			// block named by the entry's title. A load failure is printed and the block is still
			// run.
			FileStore.setStatus(FileStore.getId(0), (byte) 3);
			try
			{
				engine.loadFile(FileStore.getScriptFile(0));
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			engine.runBlock(FileStore.getTitle(0));
		}
		else if (op == 70)
		{
			return runConfirm(engine.getString(0));
		}
		else if (op == 71)
		{
			game.group.playTutorial(engine.getInt(0));
		}
		else if (op == 72)
		{
			sayScript(engine.getString(0), engine.getString(1));
		}
		else if (op == 73)
		{
			engine.stop();
		}
		else if (op == 74)
		{
					return runCheck(engine.getString(0));
		}
				else if (op == 75)
				{
					game.group.showToast(engine.getInt(0));
				}
				else if (op == 76)
				{
					if (stepCount < engine.getInt(0))
					{
						// Adds one effect per call at a screen position offset by
						// GameUtil.moveTowards, until stepCount reaches argument 0. With argument
						// 3, three calls add effects and return false, and the fourth resets the
						// count and returns true.
						game.group.addEffect(Camera.getX()
								+ GameUtil.moveTowards(
								0, Game.width)
								,
								Camera.getY()
										+ GameUtil.moveTowards(
										0, Game.height), 12, 0, 0,
								false, 0, 0, 9
										+
										GameUtil.moveTowards(0, 3),
								0);
						stepCount++;
						return false;
					}
					stepCount = 0;
					return true;
				}
		// Immediate opcodes, and opcodes that no branch handles, report that they are finished.
		return true;
	}

  public void resetState()
  {
    active = false;
    // Sets -1, not 0, so the next runTimedSpawn call restarts its counters from scratch.
    // inputLocked is not touched here.
    this.pathStep = -1;
    this.textIndex = 0;
    this.pathTimer = 0;
    this.dialogOpen = false;
    this.dialogDone = false;
    this.dialogStep = 0;
    this.dialogIsTutorial = false;
    this.idleTimer = 0;
    this.blackoutFrames = 0;
    this.quizOpen = false;
    this.quizAnswered = false;
    this.quizIsAlt = false;
    this.quizHint = 0;
    this.hintVisible = false;
    this.skipEnabled = false;
    this.opCounter = 0;
    this.focusX = 0;
    this.focusY = 0;
    this.focusSpeed = 0;
    this.shakeOn = false;
    this.shakeTarget = 0;
    this.choiceOpen = false;
    this.choiceReady = false;
    this.choiceIndex = 0;
    this.choiceValue = 0;
    this.questionOpen = false;
    this.questionDone = false;
    this.answerIndex = 0;
    this.questionLine1 = "";
    this.questionLine2 = "";
    this.questionLine3 = "";
    this.taskOpen = false;
    this.taskDone = false;
    this.showBanner = false;
    this.mapMode = false;
    this.timerStage = 0;
    this.timerOn = false;
    this.timerValue = 0;
    this.goalReached = false;
    this.confirmOpen = false;
    this.confirmDone = false;
    this.checkOpen = false;
    this.checkDone = false;
    this.stepCount = 0;
    this.stepActive = false;
    this.stepFrames = 0;
    this.scrollActive = false;
  }

	/**
	 * Loads the script file with the given name, then runs the block that has the same name. A
	 * load failure is only printed, and the block is still run.
	 */
	public void run(String script)
	{
		try
		{
			engine.loadFile(script);
		}
		catch (IOException ex)
		{
			ex.printStackTrace();
		}
		System.out.println("addScript~~~~~~~~~~~~~~~~~~");
		engine.runBlock(script);
	}

	public boolean paint(Graphics graphics)
	{
		// Advances the script once per frame before drawing. Overlay state that a script step
		// changes is therefore drawn in the same frame.
		engine.update();

		// Every paint method is called, with no early exit. This matters because paintDialog
		// advances the auto-advance timer, paintFade counts down the blackout and paintTimer
		// counts down the timer. Overlays drawn later appear on top. The result is true if any
		// overlay drew.
		boolean result = false;
		if (paintQuiz(graphics)) result = true;
		if (paintDialog(graphics)) result = true;
		if (paintFade(graphics)) result = true;
		if (paintShake(graphics)) result = true;
		if (paintMap(graphics)) result = true;
		if (paintQuestion(graphics)) result = true;
		if (paintTask(graphics)) result = true;
		if (paintTimer(graphics)) result = true;
		if (paintConfirm(graphics)) result = true;
		if (paintCheck(graphics)) result = true;
		return result;
	}

	public boolean handleInput(int key)
	{
		// The first open overlay takes the key, in the order quiz, dialog, choice, map, question,
		// task, confirm, check. The choice and map handlers consume every key while open, so
		// handlers after them get no keys until those close.
		if (handleQuizKey(key))
		{
			return true;
		}
		if (handleDialogKey(key))
		{
			return true;
		}
		if (handleChoiceKey(key))
		{
			return true;
		}
		if (handleMapKey(key))
		{
			return true;
		}
		if (handleQuestionKey(key))
		{
			return true;
		}
		if (handleTaskKey(key))
		{
			return true;
		}
		if (handleConfirmKey(key))
		{
			return true;
		}
		if (handleCheckKey(key))
		{
			return true;
		}
		return false;
	}

	public boolean isBusy()
	{
		return inputLocked;
	}

		public boolean isTalking()
		{
				return hintVisible;
		}

		public boolean isSkipEnabled()
		{
				return skipEnabled;
		}

	// 进入剧情：停下所有单位并锁定输入
	public void showIntro()
	{
		// Checks 50 slots on each side. Each living ally or enemy whose type is 2 to 7, or whose
		// state is 1, is set to state 0.
		for (int i = 0; i < 50; i++)
		{
			if (!game.allies.isDead(i))
			{
				int type = game.allies.getType(i);
				if (type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7
						|| (type == 3 || type == 4 && game.allies.getState(i) == 0) || game.allies.getState(i) == 1)
				{
					TableLoader.setState(game.allies, 1, i, (byte) 0);
				}
			}
		}
		for (int i = 0; i < 50; i++)
		{
			if (!game.enemies.isDead(i))
			{
				int type = game.enemies.getType(i);
				if (type == 2 || type == 3 || type == 4 || type == 5 || type == 6 || type == 7
						|| (type == 3 || type == 4 && game.enemies.getState(i) == 0) || game.enemies.getState(i) == 1)
				{
					TableLoader.setState(game.enemies, 2, i, (byte) 0);
				}
			}
		}
		hintVisible = true;
		skipEnabled = true;
		inputLocked = true;
		// The overlay flags are set before the hero's action is reset. isTalking, isSkipEnabled
		// and isBusy report them as true until hideIntro runs.
		game.heroes.resetAction();
	}

	// 结束剧情，恢复游戏
	public void hideIntro()
	{
		hintVisible = false;
		skipEnabled = false;
		inputLocked = false;
		// Stops the script engine as well as clearing the flags, so this ends the running script
		// and not just the overlay.
		engine.stop();
		game.group.resume();
	}

	// 武将出场
	public boolean placeUnit(int group, int cell, int x, int y, int kind, int flags, int id)
	{
		// x and cell are scaled by 16 to give the two spawn coordinates. y is passed as the short
		// argument, kind and flags as bytes, and the name is "n".
		int index = game.group
				.getLayer(group).spawn(x * 16, cell * 16,
						(short) y, (byte) kind, (byte) 0, true, "n", (byte) flags, (byte) 0,
						(byte) 0, (short) 0);
		// A negative index means the spawn failed. In that case the unit is not initialised, but
		// the method still returns true.
		if (index >= 0)
		{
			TableLoader.initUnit(game.group.getLayer(group), group, index);
			game.allies.accumulateStats(group, index);
			// Writes the script's id into state cell 11 of the new unit.
			TableLoader.setStateCell(group, index, 11, id);
		}
		return true;
	}

	// 按间隔轮流执行脚本块
	public boolean runTimedSpawn(int count, int zones)
	{
		if (goalReached)
		{
			return true;
		}

		if (pathStep == -1)
		{
			pathStep = 0;
			textIndex = 0;
			pathTimer = 0;
		}

		// Fires a block when the allies have no moves left and no cooldown is running, or when
		// count*8 calls have passed. With count 5 a block is forced every 40 calls. After a block
		// fires, a 10-call cooldown delays the next move-count trigger. The block name is taken
		// from string arguments 2 up to 2+zones-1, used in turn.
		if (game.allies.getMoveCount() <= 0 && pathStep == 0 || pathTimer >= count * 8)
		{
			engine.runBlock(engine.getString(2 + textIndex));
			textIndex++;
			if (textIndex >= zones)
			{
				textIndex = 0;
			}
			pathTimer = 0;
			pathStep = 10;
		}
		if (pathStep != 0)
		{
			pathStep--;
		}
		pathTimer++;
		return false;
	}

	public boolean runDialog(int lines, int type)
	{
		if (!dialogOpen)
		{
			dialogStep = 0;
			dialogOpen = true;
			dialogDone = false;
			dialogIsTutorial = type == 1;
			game.textBox.clear();
			game.textBox.setText(engine.getString(dialogStep +
					2), Game.width - 10, Game.height - 60,
					false,
					0,
					0xFFFFFF);
			dialogStep++;
		}
		else
		{
			if (dialogDone)
			{
				// The back key sets dialogStep to 100, which makes this test pass on the next call
				// and ends the dialog early.
				if (dialogStep + 1 > lines)
				{
					dialogStep = 0;
					dialogOpen = false;
					dialogDone = false;
					if (dialogIsTutorial)
					{
						game.group.startFadeIn();
					}
					return true;
				}
				game.textBox.clear();
				game.textBox.setText(engine.getString(dialogStep +
						2), Game.width - 10, Game.height - 60,
						false,
						0,
						0xFFFFFF);
				dialogStep++;
				dialogDone = false;
			}
		}
		// Runs on every call, both while the dialog waits and on the call that opens it.
		if (type == 0)
		{
			game.group.addEffect(Camera.getX()
					+ GameUtil.moveTowards(
					0, Game.width)
					,
					Camera.getY()
							+ GameUtil.moveTowards(
							0, Game.height), 12, 0, 0,
					false, 0, 0, 9
							+
							GameUtil.moveTowards(0, 3), 0);
		}
		return false;
	}

	// 对话面板绘制
	public boolean paintDialog(Graphics graphics)
	{
		if (dialogOpen)
		{
			if (dialogIsTutorial)
			{
				graphics.setColor(0, 0, 0);
				graphics.fillRect(0, 0, Game.width, Game.height);
			}
			game.textBox.paint(graphics, 5, 30);
			if (dialogIsTutorial)
			{
				graphics.setColor(255, 255, 255);
				graphics.drawString(GameUtil.tipMessages[21], 15, Game.height
						- game.textBox.getLineHeight() - 4, 20);
				graphics.drawString(GameUtil.equipmentMessages[22], Game.width
						- game.textBox.getCharWidth() * 2,
						Game.height - game.textBox.getLineHeight() - 4, 24);
			}
			// Outside the tutorial style, pages advance by themselves: after 31 paints the page is
			// marked done and the idle count restarts.
			if (!dialogIsTutorial)
			{
				idleTimer++;
				if (idleTimer > 30)
				{
					dialogDone = true;
					idleTimer = 0;
				}
			}
			return true;
		}
		return false;
	}

	public boolean handleDialogKey(int key)
	{
		// Only the tutorial dialog listens to keys. Confirm turns the text box pages, and once the
		// last page is reached it ends the page with two black frames.
		if (dialogOpen && dialogIsTutorial)
		{
			if (GameUtil.isConfirm(key))
			{
				if (game.textBox.hasMore())
				{
					game.textBox.nextPage();
				}
				else
				{
					setBlackoutFrames(2);
					dialogDone = true;
				}
				return true;
			}
			if (GameUtil.isBack(key))
			{
				dialogDone = true;
				dialogStep = 100;
				setBlackoutFrames(2);
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the prompt as a prefix, a colon, then text. In mode 0 the prefix is picked by job 0,
	 * 1 or 2, and any other job leaves it empty; in other modes the prefix is line1. A non-zero
	 * hint takes tipMessages[60+hint], so hint 3 uses index 63; otherwise line2 is used.
	 */
	public boolean runQuiz(int mode, int hint, String line1, String line2)
	{
		if (!quizOpen)
		{
			quizOpen = true;
			quizAnswered = false;
			quizIsAlt = mode == 1;
			quizHint = hint;
			game.textBox.clear();
			String text = "";
			if (mode == 0)
			{
				if (game.group.getJob() == 0)
				{
					text = new StringBuffer().append(text).append(
							GameUtil.equipmentMessages[23])
							.toString();
				}
				else if (game.group.getJob() == 1)
				{
					text = new StringBuffer().append(text).append(
							GameUtil.equipmentMessages[24])
							.toString();
				}
				else if (game.group.getJob() == 2)
				{
					text = new StringBuffer().append(text).append(
							GameUtil.equipmentMessages[25])
							.toString();
				}
			}
			else
			{
				text = new StringBuffer().append(text).append(line1)
						.toString();
			}
			text = new StringBuffer().append(text).append(":")
					.toString();
			if (quizHint != 0)
			{
				text =
						new StringBuffer().append(text).append(GameUtil.tipMessages[61 + quizHint - 1])
								.toString();
			}
			else
			{
				text = new StringBuffer().append(text).append(line2)
						.toString();
			}
			game.textBox.setText(text, Game.width - 30, 50, false, 0, 0xFFFFFF);
		}
		else
		{
			// The quiz closes on the first call after handleQuizKey marks it answered.
			if (quizAnswered)
			{
				quizOpen = false;
				quizAnswered = false;
				quizIsAlt = false;
				return true;
			}
		}
		return false;
	}

	public boolean paintQuiz(Graphics graphics)
	{
		if (quizOpen)
		{
			// Centres a 240-pixel-wide panel image horizontally.
			int x = (Game.width - 240) / 2;
			game.group.spriteSheet.draw(graphics, 46, null, x, GameUtil.panelY -
					60);
			game.textBox.paint(graphics, 15, Game.height - 52);
			game.group.drawArrowMarker(graphics, 5, Game.width - 7, Game.height - 20);
			return true;
		}
		return false;
	}

	public boolean handleQuizKey(int key)
	{
		if (quizOpen)
		{
			// Back and fire both turn the text box pages; on the last page either key marks the
			// quiz answered.
			if (GameUtil.isBack(key)
					|| GameUtil.isFireKey(key))
			{
				if (game.textBox.hasMore())
				{
					game.textBox.nextPage();
				}
				else
				{
					quizAnswered = true;
				}
				return true;
			}
		}
		return false;
	}

	public boolean isQuizOpen()
	{
		return quizOpen;
	}

	/**
	 * Sets how many frames paintFade covers the screen in black.
	 */
	public boolean setBlackoutFrames(int frames)
	{
		blackoutFrames = frames;
		return true;
	}

	public boolean paintFade(Graphics graphics)
	{
		if (blackoutFrames > 0)
		{
			blackoutFrames--;
			graphics.setColor(0, 0, 0);
			graphics.fillRect(0, 0, Game.width, Game.height);
			return true;
		}
		return false;
	}

	// 单位移动
	public boolean moveUnit(int group, int cell, int x, int y)
	{
		// cell is a unit id and is turned into a slot index within the layer. Every per-unit
		// opcode below resolves its unit the same way.
		int index = game.group.getLayer(group).indexOf((short) cell);
		game.group.getLayer(group).setPosition(index, x, y);
		return true;
	}

	/**
	 * For group 3 the action is offset by the hero's action base.
	 */
	public boolean setUnitAction(int group, int cell, int action, int direction)
	{
		int index = game.group.getLayer(group).indexOf((short) cell);
		if (group == 3)
		{
			// Adds the hero's action base to the action; other groups use the script's action
			// number as given.
			TableLoader.setStateDirection(game.group.getLayer(group), group, index,
					(byte) (action + game.heroes.getActionBase()), (byte) direction);
		}
		else
		{
			TableLoader.setStateDirection(game.group.getLayer(group), group, index, (byte) action, (byte) direction);
		}
		return true;
	}

	public boolean rotateUnit(int group, int cell)
	{
		int index = game.group.getLayer(group).indexOf((short) cell);
		game.group.getLayer(group).setLinked(index, true);
		return true;
	}

	// 单位部署
	public boolean buildUnit(int group, int type, int x, int y, int w, int h)
	{
		// Group 4 creates an effect instead of a unit. type, x and y are passed as effect
		// arguments.
		if (group == 4)
		{
			game.group.addEffect(0, 0, type, x, 0, false, 0, 0, 0, y);
			return true;
		}
		int index = game.group.getLayer(group).spawn(0, 0, (short) type,
				(byte) x, (byte) 0, false,
				"null",
				(byte) w, (byte) h, (byte) 0,
				(short) y);
		// Only units spawned in groups 1 and 2 are initialised and counted. A spawn in any other
		// group is placed as is.
		if (index >= 0 && group == 1)
		{
			TableLoader.initUnit(game.allies, 1, index);
			game.allies.accumulateStats(1, index);
		}
		else if (index >= 0 && group == 2)
		{
			TableLoader.initUnit(game.enemies, 2, index);
			game.allies.accumulateStats(2, index);
		}
		return true;
	}

	public boolean moveUnitTo(int group, int cell, int target)
	{
		int index = game.group.getLayer(group).indexOf((short) cell);
		int position = game.group.getLayer(group).getX(index);
		// Finishes when the unit's X is within 16 pixels of the target. It then sets state 0 and,
		// for group 3, stops the hero's moving flag. Otherwise it sets state 3, with direction 3
		// when the unit is left of the target and 2 when it is right, and returns false so the
		// script polls again.
		if (GameUtil.abs(position - target) < 16)
		{
			if (group == 3)
			{
				game.heroes.setMoving(false);
			}
			TableLoader.setState(game.group.getLayer(group), group, index, (byte) 0);
			return true;
		}
		if (position < target)
		{
			TableLoader.setStateDirection(game.group.getLayer(group), group, index, (byte) 3, (byte) 3);
		}
		else if (position > target)
		{
			TableLoader.setStateDirection(game.group.getLayer(group), group, index, (byte) 3, (byte) 2);
		}
		if (group == 3)
		{
			game.heroes.setMoving(true);
		}
		return false;
	}

	/**
	 * Works like moveUnitTo but on the Y axis. State 3 is set with direction 1 when the unit is
	 * below the target value and 0 when it is above.
	 */
	public boolean attackUnitTo(int group, int cell, int target)
	{
		int index = game.group.getLayer(group).indexOf((short) cell);
		int position = game.group.getLayer(group).getY(index);
		if (GameUtil.abs(position - target) < 16)
		{
			if (group == 3)
			{
				game.heroes.setMoving(false);
			}
			TableLoader.setState(game.group.getLayer(group), group, index, (byte) 0);
			return true;
		}
		if (position < target)
		{
			TableLoader.setStateDirection(game.group.getLayer(group), group, index, (byte) 3, (byte) 1);
		}
		else if (position > target)
		{
			TableLoader.setStateDirection(game.group.getLayer(group), group, index, (byte) 3, (byte) 0);
		}
		if (group == 3)
		{
			game.heroes.setMoving(true);
		}
		return false;
	}

	// 镜头中心限制在地图范围内，滚动结束后返回 true
	public boolean scrollCameraTo(int x, int y, int speed)
	{
		int targetX;
		// Clamps the target so it stays at least half a screen plus one pixel from each map edge.
		// With a screen width of 240 and a map width of 1000, x 50 becomes 121 and x 950 becomes
		// 879.
		if (x <= Game.width >> 1)
		{
			targetX = (Game.width >> 1) + 1;
		}
		else if (x >= Camera.getMapWidth() - (Game.width >> 1))
		{
			targetX = Camera.getMapWidth() - (Game.width >> 1) - 1;
		}
		else
		{
			targetX = x;
		}
		int targetY;
		if (y <= Game.height >> 1)
		{
			targetY = (Game.height >> 1) + 1;
		}
		else if (y >= Camera.getMapHeight() - (Game.height >> 1))
		{
			targetY = Camera.getMapHeight() - (Game.height >> 1) - 1;
		}
		else
		{
			targetY = y;
		}
		// The scroll is started only once. Later calls just poll the renderer until it reports
		// scrollDone, then clear the flag so the next scroll can start.
		if (!this.scrollActive)
		{
			this.scrollActive = true;
			Renderer
					.scrollTo(targetX, targetY, speed, speed);
		}
		if (Renderer.getScrollState() == Renderer.scrollDone)
		{
			this.scrollActive = false;
			return true;
		}
		return false;
	}

	public boolean scrollToTile(int type, int id)
	{
		Renderer.follow(type, id);
		return true;
	}

	public boolean setUnitState(int group, int cell, int animation, int visible)
	{
		int index = game.group.getLayer(group).indexOf((short) cell);
		game.group.getLayer(group).setAnimation(index, animation, 0);
		game.group.getLayer(group).setVisible(index, visible == 1);
		return true;
	}

	public boolean setFocus(int x, int y)
	{
		focusX = x;
		focusY = y;
		// Gives the new focus a speed of 10; setDelay can change the speed afterwards.
		focusSpeed = 10;
		return true;
	}

	public void setDelay(int speed)
	{
		focusSpeed = speed;
	}

	public int getDelay()
	{
		return focusSpeed;
	}

	public int getFocusX()
	{
		return focusX;
	}

	public int getFocusY()
	{
		return focusY;
	}

	public boolean isUnitReady(int group, int cell)
	{
		int index = game.group.getLayer(group).indexOf((short) cell);
		// Returns true only when the unit is dead, so opcode 33 waits for the unit to die.
		if (game.group.getLayer(group).isDead(index))
		{
			return true;
		}
		return false;
	}

	public boolean setShake(int value)
	{
		// A value of 100 turns the marker off. Any other value is kept as the marker argument, and
		// paintShake draws it 80 pixels above the hero.
		if (value == 100)
		{
			shakeOn = false;
			return true;
		}
		shakeOn = true;
		shakeTarget = value;
		return true;
	}

	public boolean paintShake(Graphics graphics)
	{
		if (shakeOn)
		{
			game.group.drawArrowMarker(graphics, shakeTarget,
							game.heroes.getX(Hero.heroSlot) -
									Camera.getX() + 1,
							game.heroes.getY(Hero.heroSlot) -
									Camera.getY() - 80);
			return true;
		}
		return false;
	}

	/**
	 * Asks for a sequence of `count` keys. The expected values come from int arguments 1 to count,
	 * and the next value is loaded only after handleChoiceKey marks the current key as pressed.
	 * With count 1, the first matching key ends the choice on the next call.
	 */
	public boolean runChoice(int count)
	{
		if (!choiceOpen)
		{
			choiceOpen = true;
			choiceReady = false;
			choiceIndex = 0;
			choiceValue = engine.getInt(1 +
					choiceIndex);
			choiceIndex++;
		}
		if (choiceReady)
		{
			choiceReady = false;
			if (choiceIndex >= count)
			{
				choiceOpen = false;
				return true;
			}
			choiceValue = engine.getInt(1 +
					choiceIndex);
			choiceIndex++;
		}
		return false;
	}

	// 等待玩家按下提示的按键
	public boolean handleChoiceKey(int key)
	{
		if (choiceOpen)
		{
			// Digit values use the standard key codes 48, 49, 51, 55 and 57 for keys 0, 1, 3, 7
			// and 9, and 42 for the star key. Values 2, 4, 5, 6 and 8 use the GameUtil direction
			// and fire checks. A matching key is also passed to the hero.
			if (key == 48 && choiceValue == 0
					|| key == 49 && choiceValue == 1
					||
					GameUtil.isUp(key)
							&& choiceValue == 2
					|| key == 51 && choiceValue == 3
					||
					GameUtil.isLeft(key)
							&& choiceValue == 4
					||
					GameUtil.isFireKey(key)
							&& choiceValue == 5
					||
					GameUtil.isRight(key)
							&& choiceValue == 6
					|| key == 55 && choiceValue == 7
					||
					GameUtil.isDown(key)
							&& choiceValue == 8
					|| key == 57 && choiceValue == 9
					|| key == 42 && choiceValue == 10)
			{
				choiceReady = true;
				game.heroes.keyPressed(key);
			}
			else if (key == 35 && choiceValue == 11)
			{
				choiceReady = true;
				game.heroes.castSkill((byte) 4);
			}
			// Any key is consumed while a choice is open, even a key that does not match.
			return true;
		}
		return false;
	}

	public boolean setMapMode(int value)
	{
		showBanner = value == 1;
		return true;
	}

	public boolean paintMap(Graphics graphics)
	{
		if (showBanner)
		{
			game.group.drawTargetMarker(graphics, 3, Hero.heroSlot);
			return true;
		}
		return false;
	}

	// 开关地图模式并设置裁剪区
	public boolean runCameraPan(int value)
	{
		mapMode = value == 1;
		// The clip is set from the camera and screen size when the mode is turned on or off.
		// Turning the mode off then releases hero keys 1, 6, 2 and 5 and sets the clip to all
		// zeros.
		Renderer.setClip(Camera.getX(),
				Camera.getY(), Game.width,
				Game.height);
		if (!mapMode)
		{
			game.heroes.keyReleased(1);
			game.heroes.keyReleased(6);
			game.heroes.keyReleased(2);
			game.heroes.keyReleased(5);
			Renderer.setClip(0, 0, 0, 0);
		}
		return true;
	}

	// 地图模式下转发方向键
	public boolean handleMapKey(int key)
	{
		// Passes direction presses to the hero and consumes every key while map mode is on.
		// forwardMapKey sends the matching releases, so the caller must send both.
		if (mapMode)
		{
			if (GameUtil.isUp(key)
					||
					GameUtil.isLeft(key)
					||
					GameUtil.isRight(key)
					|| GameUtil.isDown(key))
			{
				game.heroes.keyPressed(key);
			}
			return true;
		}
		return false;
	}

	public void forwardMapKey(int key)
	{
		if (mapMode)
		{
			if (GameUtil.isUp(key)
					||
					GameUtil.isLeft(key)
					||
					GameUtil.isRight(key)
					|| GameUtil.isDown(key))
			{
				game.heroes.keyReleased(key);
			}
		}
	}

	public boolean loadMission(int slot)
	{
		// Loads the table, reads the mission, then starts it, all for the same slot and in that
		// order.
		FileStore.loadTable("/mission.dat", slot);
		FileStore.readMission(slot);
		FileStore.startMission(slot);
		return true;
	}

	// 保存游戏
	public boolean saveGame()
	{
		// Marks store entry 0 with status 3 before saving, the same step opcode 69 takes.
		FileStore.setStatus(FileStore.getId(0), (byte) 3);
		FileStore.save(1);
		return true;
	}

	// 加资源
	public boolean addResources(int gold, int gems, int ores, int parts)
	{
		// Adds to gold and to materials 0, 1 and 2. Negative amounts subtract.
		game.group.setGold(game.group.getGold() + gold);
		game.group.setMaterial(0, game.group.getMaterial(0) + gems);
		game.group.setMaterial(1, game.group.getMaterial(1) + ores);
		game.group.setMaterial(2, game.group.getMaterial(2) + parts);
		return true;
	}

	public void grantItem(int id)
	{
		// Maps ids 0 to 5 to item codes. Any other id grants nothing.
		if (id == 0)
		{
			game.group.addItem(1);
		}
		else if (id == 1)
		{
			game.group.addItem(6);
		}
		else if (id == 2)
		{
			game.group.addItem(2);
		}
		else if (id == 3)
		{
			game.group.addItem(5);
		}
		else if (id == 4)
		{
			game.group.addItem(8);
		}
		else if (id == 5)
		{
			game.group.addItem(-7);
		}
	}

	public boolean checkTurn(int type, int cruelty, int dialogIndex)
	{
		// True only when chapter, current stage and step all match the arguments.
		if (type == game.group.getChapter()
				&&
				cruelty == game.group.getCurrentStage() &&
				dialogIndex == game.group.getStep())
		{
			return true;
		}
		return false;
	}

	public boolean runQuestion(String line1, String line2, String line3, String line4,
			int correctAnswer,
			int reward)
	{
		// Not used here; paintQuestion works out the same layout itself.
		int left = (Game.width - 176) / 2;
		int top = (Game.height - 200) / 2;
		if (!questionOpen)
		{
			questionOpen = true;
			questionDone = false;
			answerIndex = 0;
			game.textBox.clear();
			// The first line is the prompt in the text box, and the other three become the three
			// options.
			game.textBox.setText(line1, 152, 100, false, 0, 16777215);
			questionLine1 = line2;
			questionLine2 = line3;
			questionLine3 = line4;
		}
		else if (questionDone)
		{
			// Runs "qa_right" or "qa_wrong" depending on the chosen option, then gives the reward
			// whatever the answer. A reward of 100 or more unlocks entry reward-170, so 175
			// unlocks 5. A smaller reward sets attribute 4 on the inventory slot found for
			// reward-32, so 40 looks up 8.
			if (answerIndex == correctAnswer)
			{
				engine.runBlock("qa_right");
			}
			else
			{
				engine.runBlock("qa_wrong");
			}
			if (reward >= 100)
			{
				game.group.setUnlock(reward - 100
						- 70, 1, 1);
			}
			else
			{
				game.group.inventory.setAttr(
						game.group.findSlot(reward
								- 32), 4,
						1);
			}
			questionOpen = false;
			return true;
		}
		return false;
	}

	public boolean paintQuestion(Graphics graphics)
	{
		int left = (Game.width - 176) / 2;
		int top = (Game.height - 200) / 2;
		if (questionOpen)
		{
			game.group.paintNoticePanel(graphics);
			game.textBox.paint(graphics, left + 12, top + 12);
			graphics.setColor(255, 255, 255);
			graphics.drawString(questionLine1, Game.width / 2, top + 121, 17);
			graphics.drawString(questionLine2, Game.width / 2, top + 146, 17);
			graphics.drawString(questionLine3, Game.width / 2, top + 172, 17);
			// The cursor steps 25 pixels per option from top+113 and lines up with the option rows
			// at +121, +146 and +172.
			game.group.drawCursor(graphics, left + 42, top + 113 + answerIndex * 25, 88,
					28);
			return true;
		}
		return false;
	}

	public boolean handleQuestionKey(int key)
	{
		if (questionOpen)
		{
			if (GameUtil.isUp(key))
			{
				// Up and down wrap around the three options: up from 0 goes to 2, and down from 2
				// goes to 0.
				answerIndex--;
				if (answerIndex < 0)
				{
					answerIndex = 2;
				}
			}
			else if (GameUtil.isDown(key))
			{
				answerIndex++;
				if (answerIndex > 2)
				{
					answerIndex = 0;
				}
			}
			else if (GameUtil.isConfirm(key))
			{
				questionDone = true;
			}
			return true;
		}
		return false;
	}

	public boolean runTask()
	{
		int left = (Game.width - 176) / 2;
		int top = (Game.height - 200) / 2;
		if (!taskOpen)
		{
			taskOpen = true;
			taskDone = false;
			game.textBox.clear();
			game.textBox.setText(GameUtil.equipmentMessages[93], 156, 150, false, 0, 0xFFFFFF);
		}
		else
		{
			if (taskDone)
			{
				taskOpen = false;
				return true;
			}
		}
		return false;
	}

	public boolean paintTask(Graphics g)
	{
		if (taskOpen)
		{
			int left = (Game.width - 176) / 2;
			int top = (Game.height - 200) / 2;
			game.group.paintBlankPanel(g);
			game.textBox.paint(g, left + 10, top + 10);
			return true;
		}
		return false;
	}

	public boolean handleTaskKey(int key)
	{
		if (taskOpen)
		{
			if (GameUtil.isConfirm(key))
			{
				// Confirm costs 3 tickets. It runs block "sj" and lets the next runTask call
				// return true. With fewer tickets it shows toast 1 and the panel stays open.
				if (game.group.getTicketCount() >= 3)
				{
					engine.runBlock("sj");
					game.group
							.setTicketCount(game.group.getTicketCount() - 3);
					taskDone = true;
				}
				else
				{
					game.group.showToast(1);
				}
			}
			else if (GameUtil.isBack(key))
			{
				// Back closes the panel and calls hideIntro, which stops the script engine.
				taskOpen = false;
				hideIntro();
			}
			return true;
		}
		return false;
	}

	public boolean runIntroSequence(int mode)
	{
		if (mode == 0)
		{
			timerStage = 0;
			game.effects.clear();
			return true;
		}
		else if (mode == 1)
		{
			// Each call in mode 1 adds one to the stage. At stages 0, 20, 40, 60 and 80 a row of
			// effects is placed every 24 pixels across the top edge. The call at stage 80 returns
			// true without counting up, so five rows are made over 81 calls. timerStage is shared
			// with runOutroSequence.
			if (timerStage == 0 || timerStage == 20 || timerStage == 40 ||
					timerStage == 60 || timerStage == 80)
			{
				for (int x = 0; x <= Game.width; x += 24)
				{
					game.group.addEffect(Camera
									.getX() +
									x,
							Camera.getY(), 7,
							100, 0,
							false,
							0, 8, 22, 0);
				}
				if (timerStage == 80)
				{
					return true;
				}
			}
			timerStage++;
		}
		else if (mode == 2)
		{
			// Makes both columns in a single call. Effects from the left edge move at +8 and
			// effects from the right edge move at -8, with the right column set 24 pixels lower.
			for (int y = 0; y <= Game.height; y += 24)
			{
				game.group.addEffect(Camera.getX(),
						Camera.getY() + y, 7,
						100, 0, false, 8, 0, 22,
						0);
				game.group.addEffect(Camera.getX() +
								Game.width,
						Camera
								.getY() +
								y + 24, 7, 100,
						0,
						false, -8, 0, 22, 0);
			}
			return true;
		}
		return false;
	}

	public boolean runOutroSequence(int mode)
	{
		if (mode == 0)
		{
			timerStage = 0;
			game.effects.clear();
			return true;
		}
		else if (mode == 1)
		{
			if (timerStage == 0)
			{
				// At stage 0, six effects are placed at 1/7 to 6/7 of the screen width. From stage
				// 11 on, six effects at random offsets are added on every call.
				for (int x = 0; x < 6; x++)
				{
					game.group.addEffect(Camera.getX()
									+ (x + 1)
									* (Game.width / 7),
							Camera.getY(), 4,
							0, 0, false, 0, 0, 4, 0);
				}
			}
			else if (timerStage > 10)
			{
				for (int x = 0; x < 6; x++)
				{
					game.group.addEffect(Camera.getX()
							+
							GameUtil.moveTowards(
							0, Game.width)
							,
							Camera.getY()
									+
									GameUtil.moveTowards(
									0, Game.height), 12, 0, 0,
							false, 0, 0, 10, 0);
				}
			}
			// At stage 51, the 52nd call, the effects are cleared and the sequence ends. The
			// random effects added earlier in this call are cleared too.
			if (timerStage > 50)
			{
				timerStage = 0;
				game.effects.clear();
				return true;
			}
			timerStage++;
		}
		return false;
	}

	public boolean startTimer(int value)
	{
		// Does nothing while a timer is already running, so only the first start takes effect.
		// Opcode 67 ignores the result.
		if (!timerOn)
		{
			timerOn = true;
			timerValue = value;
			return true;
		}
		return false;
	}

		public boolean paintTimer(Graphics g)
		{
				if (timerOn)
				{
						if (timerValue <= 0)
						{
								game.group.drawTime(g, 10, 30, 0, 0, 0);
						}
						else
						{
								// 每 8 帧计一秒
								int total = timerValue / 8;
								// Converts the frame count into hours, minutes and seconds at 8
								// frames per second. A timerValue of 4000 is 500 seconds, shown as
								// 0 hours, 8 minutes and 20 seconds.
								int hours = total / 3600;
								int rest = total % 3600;
								int minutes = rest / 60;
								int seconds = rest % 60;
								game.group.drawTime(g, 10, 30, hours, minutes, seconds);
								timerValue--;
						}
						return true;
				}
				return false;
		}

	public boolean checkGoal()
	{
		// A non-zero end state finishes the goal whatever the stage. Stages 12 and 14 also finish
		// when time runs out or when every listed ally unit (1001 and 1002, or 1001 to 1004) is
		// dead. Stage 13 finishes only when time runs out.
		if (game.group.getEndState() != 0)
		{
			timerOn = false;
			timerValue = 0;
			goalReached = true;
			return true;
		}
		else if (game.group.getCurrentStage() == 12 &&
				game.group.getObjective() > 0)
		{
			// timerValue is 0 unless startTimer ran, so without a started timer this check passes
			// on the first call.
			if (timerValue <= 0
					||
					game.allies.isDead(
							game.allies.indexOf(
									(short) 1001))
							&&
							game.allies.isDead(
									game.allies.indexOf(
											(short) 1002)))
			{
				timerOn = false;
				timerValue = 0;
				goalReached = true;
				return true;
			}
			else if (game.allies
					.isDead(
							game.allies.indexOf(
									(short) 1000)))
			{
				// While unit 1000 is dead and the goal is not yet met, the hero takes damage equal
				// to the objective value on every call.
				game.heroes.takeDamage(
						game.group.getObjective(), 0, 0,
						100);
			}
		}
		else if (game.group.getCurrentStage() == 13 &&
				game.group.getObjective() > 0)
		{
			if (timerValue <= 0)
			{
				timerOn = false;
				timerValue = 0;
				goalReached = true;
				return true;
			}
			else if (game.allies
					.isDead(
							game.allies.indexOf(
									(short) 1000)))
			{
				game.heroes.takeDamage(
						game.group.getObjective(), 0, 0,
						100);
			}
		}
		else if (game.group.getCurrentStage() == 14 &&
				game.group.getObjective() > 0)
		{
			if (timerValue <= 0
					||
					game.allies.isDead(
							game.allies.indexOf(
									(short) 1001))
							&&
							game.allies.isDead(
									game.allies.indexOf(
											(short) 1002))
							&&
							game.allies.isDead(
									game.allies.indexOf(
											(short) 1003))
							&&
							game.allies.isDead(
									game.allies.indexOf(
											(short) 1004)))
			{
				timerOn = false;
				timerValue = 0;
				goalReached = true;
				return true;
			}
			else if (game.allies
					.isDead(
							game.allies.indexOf(
									(short) 1000)))
			{
				game.heroes.takeDamage(
						game.group.getObjective(), 0, 0,
						100);
			}
		}
		else if (game.group.getCurrentStage() == 22 &&
				timerValue <= 0)
		{
			timerOn = false;
			timerValue = 0;
			goalReached = true;
			return true;
		}
		return false;
	}

	public boolean runConfirm(String message)
	{
		int left = (Game.width - 176) / 2;

		int top = (Game.height - 200) / 2;
		if (!confirmOpen)
		{
			confirmOpen = true;
			confirmDone = false;
			game.textBox.clear();
			game.textBox.setText(message, 156, 150, false, 0, 0xFFFFFF);
		}
		else if (confirmDone)
		{
			confirmOpen = false;
			confirmDone = false;
			return true;
		}
		return false;
	}

	public boolean paintConfirm(Graphics g)
	{
		if (confirmOpen)
		{
			int left = (Game.width - 176) / 2;
			int top = (Game.height - 200) / 2;
			game.group.paintBlankPanel(g);
			game.textBox.paint(g, left + 10, top + 10);
			return true;
		}
		return false;
	}

	public boolean handleConfirmKey(int key)
	{
		if (confirmOpen)
		{
			// Confirm runs block "task_y" and back runs "task_n". Either key marks the panel done,
			// so it closes on the next runConfirm call.
			if (GameUtil.isConfirm(key))
			{
				engine.runBlock("task_y");
				confirmDone = true;
			}
			else if (GameUtil.isBack(key))
			{
				engine.runBlock("task_n");
				confirmDone = true;
			}
			return true;
		}
		return false;
	}

	public void sayScript(String filename, String block)
	{
		// Loads and runs the block only while the end state is 0. A load failure is printed and
		// the block is still run.
		if (game.group.getEndState() == 0)
		{
			try
			{
				engine.loadFile(filename);
			}
			catch (IOException ex)
			{
				ex.printStackTrace();
			}
			engine.runBlock(block);
		}
	}

	public boolean runCheck(String message)
	{
				int left = (Game.width - 176) / 2;

				int top = (Game.height - 200) / 2;
				if (!checkOpen)
				{
						checkOpen = true;
						checkDone = false;
						game.textBox.clear();
						game.textBox.setText(message, 156, 150, false, 0, 0xFFFFFF);
				}
				else if (checkDone)
				{
						checkOpen = false;
						checkDone = false;
						return true;
				}
				return false;
		}

	public boolean paintCheck(Graphics g)
	{
		if (checkOpen)
		{
			int left = (Game.width - 176) / 2;
			int top = (Game.height - 200) / 2;
			game.group.paintBlankPanel(g);
			game.textBox.paint(g, left + 10, top + 10);
			return true;
		}
		return false;
	}

	public boolean handleCheckKey(int key)
	{
		if (checkOpen)
		{
			if (GameUtil.isConfirm(key))
			{
				// Confirm costs 500 gold. With enough gold it runs "jiayi_y" and takes the gold;
				// otherwise it runs "jiayi_buzu". Back runs "jiayi_n". Every one of these paths
				// marks the panel done.
				if (game.group.getGold() >= 500)
				{
					engine.runBlock("jiayi_y");
					game.group.setGold(
							game.group.getGold() -
									500);
				}
				else
				{
					engine.runBlock(
							"jiayi_buzu");
				}
				checkDone = true;
			}
			else if (GameUtil.isBack(key))
			{
				engine.runBlock("jiayi_n");
				checkDone = true;
			}
			return true;
		}
		return false;
	}

	public boolean isQuestionOpen()
	{
		return questionOpen;
	}

	public int getAnswerIndex()
	{
		return answerIndex;
	}

	public void setAnswerIndex(int index)
	{
		answerIndex = index;
	}
}
