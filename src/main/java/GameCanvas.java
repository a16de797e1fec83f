/*
 * Runs a 130x130 game screen as a state machine keyed by negative integer codes. run() gives each
 * frame at least 100 ms. Each frame it calls the exit hook of the current state when a change is
 * pending, passes the queued key events to that state's handlers, runs the init of the target
 * state and adopts it, then calls the update, whose result other than -1 becomes the next target,
 * and requests a repaint. paint() draws whichever state is current. targetState, currentState,
 * timer and the fade-panel fields are shared by many states, so the init methods reset the fields
 * their states rely on. Key callbacks only queue events; the loop drains them under the same lock.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas implements Runnable
{
	/**
	 * Used here only to call destroyApp when the exit countdown ends.
	 */
	private Main		midlet;
	Display display;
	public static Random		random; 	
	/**
	 * running ends the loop in run(); paused skips all frame work and is set by hideNotify and
	 * cleared by showNotify and startRunning.
	 */
	public boolean			running, paused;	

	/**
	 * Reset to 0 on every state change; counts frames up to 2520 and then wraps to 0.
	 */
	public static int			frameCounter;
	/**
	 * Per-state counter shared by the logo, title, exit, transition and intro states; each of
	 * their init methods sets the start value it expects, such as 20 for the exit countdown or -50
	 * for the ending text.
	 */
	public static int			timer;
	public Image				titleImage;

	public Image				backgroundImage;
	public Image				overlayImage;
	public Image				softKeyImage;

	public int						scrollOffset;
	/**
	 * Title sequence step: 0 waits for a key, 1 slides the background in, 2 hands over to the
	 * intro screen.
	 */
	public byte						stage;

	/**
	 * Written by key handlers, update results and some update methods; processStateChange is the
	 * only place currentState follows it.
	 */
	public static int				targetState;
	public static int				currentState;
	/**
	 * State that was pending when the canvas was hidden; the resume prompt returns to it.
	 */
	public int						returnState;

	public static RspImageLoader resources;
	public static GameScene		level;
	public static IntroScreen		game;
	public static SoundPlayer		sound;
	public static RecordStorage	saveStore, gameSaveStore;

	public int				loadTotal;
	public int				loadStep;
	/**
	 * Width in pixels of the filled part of the loading bar, loadStep * 102 / loadTotal.
	 */
	public int				loadBarWidth;
	
	
	private int				keyIndex;
	/**
	 * Number of queued key events, at most 5; dispatchKeys resets it to 0.
	 */
	private int				keyCount;
	// each entry: event type (1 pressed, 2 released) and mapped key
	private int				keyEvents[][];

	public boolean exitChoice, musicOn;
	/**
	 * 1 after music starts playing, 2 after it is paused, 0 after it is stopped or the volume is
	 * set to 0; states that want music start it whenever this is not 1.
	 */
	public static byte				musicState;
	/**
	 * Volume from 0 to 5, stored as the single byte of settings record 1; pendingVolume is the
	 * value being edited on the options screen.
	 */
	public byte		volume;
	public byte		pendingVolume;
	
	
	/**
	 * True from startLevel until a chapter change or the exit prompt discards the scene; it keeps
	 * the scene alive while the pause menu and its sub-screens are open.
	 */
	public static boolean				levelActive;

	private static long		frameStartTime, 
					lastTick;

	/**
	 * Current y of each credit line on the about screen.
	 */
	public int				creditLineY[] = new int [Strings.CREDITS.length];
	
	public int				menuIndex, savedMenuIndex;
	/**
	 * Chapter to play; values above 6 select the ending in initChapter.
	 */
	public int				currentChapter;
	public int				levelSelect;

	public int				spareSlots[] = new int [6];	

	public Image				chapterImage;
	public int				slideX, slideY;

	public TextWrapper			textBox;
	/**
	 * Fade panel state: fadeIn stays true while the panel is in use, and selected asks
	 * drawFadePanel to close it.
	 */
	public boolean				fadeIn, selected;
	/**
	 * Panel half-width grows to 65 and half-height grows to 30; screens take input only once
	 * fadeHeight reaches 30.
	 */
	public int				fadeAmount, fadeHeight;
	/**
	 * Copies of the panel state taken by initPauseMenu and restored when the level resumes.
	 */
	public boolean				savedFadeIn, savedSelected;
	public int				savedFadeAmount, savedFadeHeight;
	public Image				tileImage;
	public int				tilesX, tilesY;
	public int				pauseMenuIndex;

	public boolean				soundYesSelected;
	public boolean				restartLevel; 
	public boolean				finished, gameWon;
	/**
	 * Highest chapter the level select allows, kept equal to the saved progress.
	 */
	public int				unlockedLevel;
	/**
	 * Options row under the cursor: 0 for volume, 1 for the music switch.
	 */
	public byte				cursorPos;
	public boolean				musicOnOption;

	public Image				endImage;

	public int				lastKey;
	public boolean				showPrologue;

	public BitmapFont			font;
	private Image 		fontImage;		
	
	/**
	 * Set by code 10 on the exit screen; starts the countdown to shutdown.
	 */
	private boolean		exitConfirmed;	

	
	/**
	 * currentState starts at -1, which matches no case, and targetState at -2, so the first frame
	 * enters the logo state through resetTimer. The bitmap font is built from the "word2" image,
	 * and the field reference is then dropped. startRunning only sets the loop flags.
	 */
	public GameCanvas (Main midlet, Display display)
	{
		this.display = display;
		this.midlet= midlet;
		currentChapter = 0;
		currentState = -1;
		targetState = -2;
		keyCount = 0;
		// Holds at most five key events between frames; later events are dropped until
		// dispatchKeys empties it.
		keyEvents = new int [5][2];
		resources = new RspImageLoader();
		textBox = new TextWrapper();
		textBox.setSize(120, 55);
		sound = new SoundPlayer(1,1);	
		levelActive = false;
		this.setFullScreenMode(true);	
		musicState = 0;
		fontImage = resources.loadImage("word2");
		font = new BitmapFont();		
		font.loadGlyphs(fontImage, 7, 10);				
		fontImage = null;	
		font.setCharMap(0, 26, 36, GameConstants.PUNCTUATION);				
		startRunning();
}

	/**
	 * Frees the scene only when no level is marked active; the exit countdown calls it before the
	 * MIDlet is destroyed.
	 */
	public void releaseLevel ()
	{		

		if (!levelActive && level != null) {
			level.release();
			level = null; 
		}
		
}
	
	public void startRunning ()
	{
		running = true;
		paused = false;
		
}

	public void stopRunning ()
	{
		running = false;
	}	
	/**
	 * Pauses the loop and replaces the sound player with a new one set to the current volume. When
	 * music is enabled it is marked paused (2), so the next state that wants music plays it again.
	 * The scene's input flags are cleared so the level resumes with none set.
	 */
	protected void hideNotify ()
	{
		paused = true;
		if (sound != null) {
			sound.pause();
			sound.releaseAll();
			sound = null;
			sound = new SoundPlayer(1,1);
			sound.setVolume(volume);
		}

		if (musicOn) musicState = 2;

		if (levelActive) {
			if (level != null) {
				level.inputFlags = 0;
			}
		}
		
}


	/**
	 * On return, redirects the game to the resume prompt (-16) and remembers the pending state in
	 * returnState. The -16 test keeps the first remembered state if the canvas is shown twice
	 * before the prompt is answered. While the startup target -2 is pending nothing is redirected,
	 * so the logo still plays when the screen first appears.
	 */
	protected	void showNotify ()
	{
		if (targetState != -16) {
			returnState = targetState;
		}

		if (targetState != -2) {
			targetState = -16;

		}	
		paused = false;
		
}
	
	/**
	 * Each frame runs in a fixed order: leave the old state, pass keys to the state still current,
	 * enter the new target, then update and repaint.
	 */
	public 	void run ()
	{
		while (running) {
			if (!paused) {
				frameStartTime = System.currentTimeMillis();
				
				exitState();
				

				// Keys still go to the state being left, because currentState changes only in the
				// next call.
				dispatchKeys();
			
				processStateChange();
				updateFrame();
				
				// Yields until 100 ms have passed since the frame began, so the loop runs at most
				// about ten frames per second.
				while (System.currentTimeMillis() - frameStartTime < 100) {
					Thread.yield();
				}
			}
		}
	}
	
	/**
	 * While the target is the level state and a scene exists, level.changeState() runs on every
	 * frame, not only on entry. On a real change it zeroes frameCounter and calls the target's
	 * init (for -4, the intro screen's initResources). Only after that does it set currentState,
	 * so each init runs once per entry.
	 */
	public void processStateChange ()
	{
		if (targetState  == -5 && level != null) {
			level.changeState();
		}

		if (targetState == currentState) {
			return;
		}

		frameCounter = 0;
		
		switch (targetState) {
				case (
					-17 )
							:
					initIntro();
					break;

								case(
									-16) :
										initResumeWait();
							break;

																case(
																			-15) :
																				initLevelSelect();
												break;
															case(
																-14) :
																				initSoundPrompt();
																					break;
																			case(
																					-13) :
																					initPauseMenu();
																			break;
																					case(
																						-12) :
																									initChapter();
																									break;
																								case(
																									-11) :
																									initHelp();
																									break;
																									case(
																										-10) :
																										initOptions();
																												break;
																													case(
																														-9) :
																										initTitle();
																															break;
																												case(
																													-8) :
																												initAbout();
																																	break;
																										case(
																											-7) :
																										setEndTimer();
																										break;
																								case(
																									-6) :
																								initExitConfirm();
																								break;
																							case(
																								-5) :
																							startLevel();
																							break;
																					case(
																						-4) :
																					game.initResources();
																					break;
																			case(
																				-3) :
																			initLoading();
																			break;
																		case(
																			-2) :
																		resetTimer();
															break;

		}
		
			currentState = targetState;

}


	/**
	 * Calls the update of the current state; a result other than -1 becomes the target, and
	 * exitState and processStateChange act on it next frame. Some updates set targetState directly
	 * and return -1, which leaves that assignment in place.
	 */
	public void updateFrame ()
	{
		int s;

		s = -1;
	 
		if (frameCounter < 2520) {
			frameCounter++;
		} else {
			frameCounter = 0;
		}
	 
		switch (currentState)
		{
								case(
									-17) :
									s = updateIntro();
								break;
							case(
								-16) :
				s = updateResumeWait();
											break;
												case(
													-15) :
												s = updateLevelSelect();
																	break;

																						case(
																												-14) :
																							s = updateSoundPrompt();
																	break;
																				case(
																					-13) :
																		s = updatePauseMenu();
																		break;
																		case(
																			-12) :
																			s = updateTransition();
																																	break;
																		case(
																				-11) :
																		s = updateHelp();
																			break;
																										case(
																											-10) :
																			s = updateOptions();
																								break;
																			case(
																				-9) :
																				s = updateTitle();
																				break;
																			case(
																				-8) :
																			s = updateAbout();
																			break;
																case(
																	-7) :
				
																	s = updateExit();
																										break;
																								case(
																									-6) :

																									s = updateExitConfirm();
																									break;

																									case(
																										-5
																										) :
																	
																			s = updateLevel();
																										break;
																					case(
																						-4) :
												


																			s = game.update();
																			break;
																								case(
																									-3) :

																								s = startLoad();
																																							break;
																							case(
																								-2) :

																					s = updateLogo();
																					break;

																			}

																			// -1 means "stay"; any other value replaces whatever
																			// target was set earlier in the frame.
																			if (s != -1) {
																				targetState = s;
																			}
																			repaint();


		}

	/**
	 * Clips to the 130x130 play area and draws the current state. Several draw methods also
	 * advance animations, so those run at the platform's repaint rate.
	 */
	protected void paint(Graphics g)
	{
		 
			g.setClip(0, 0, 130, 130);
		
			switch (currentState) 
			{
																				case(
																					-17) :
															drawIntro(g);
														break;
							
																											case(
																												-16) :
																		drawResumePrompt(g);
																									break;
																								
																				case(
																									-15) :
																										drawLevelSelect(g);
																																break;

																												case(
																													-14) :
												drawSoundPrompt(g);
																												break;

																										case(
																										-13) :
																										drawPauseMenu(g);

																									break;
																	case(
																		-12) :
																		drawTransition(g);

																		break;

																								case(
																								-11) :
																		drawHelp(g);
																									break;
																					case(
																						-10) :
																										drawOptions(g);
																														break;

																							case(
																								-9) :

																						drawTitle(g);
																						break;
																						case(
																							-8) :
																					drawAbout(g);
																										break


																								;
																														case(
																															-7) 
																			:
																				drawSplash(g);

																								break;
																			case(
																				-6) :
																				drawExitConfirm(g);


																					break;
																										case(
																												-5) :


																									drawLevel(g);

																																									break;
																							case(
																								-4) :

																								game.paint(g);
																											break;

																											case(
																												-3) :
																												drawLoading(g);

																							break;
																							case(
																								-2) :

																								drawLogo(g);
																									break;

								}				
										
		
		
}


	/**
	 * Runs the leave hook of the current state, and only when a change is pending. The chapter
	 * state frees intro-screen sprites, the level state may free its scene, and the intro screen
	 * gets onLeave; states without a case need no cleanup.
	 */
	public void exitState ()
	{
		if (targetState == currentState) {
			return;
		}


		switch (currentState)
		{
							case(-12) :
												releaseGameResources();
  
												break;

						case(-7) :

				clearEndTimer();
																break;

					case(-6) :

				leaveExitConfirm();
			 									break;

								case(-5) :
			stopLevel();
		
			break;
						case(-4) :
			game.onLeave();
			break;

											case(-3) :
			finishLoad();
			break;
									case(-2) :
			finishLogo();

										break;
		}
		
		
}		
		
		


	/**
	 * Stores the raw code in lastKey and queues a press of the mapped code; if five events are
	 * already waiting, the event is dropped. Synchronized with dispatchKeys so the queue cannot
	 * change while it is drained.
	 */
	public synchronized void keyPressed (int keyCode)
	{			
		  lastKey = keyCode;
		  if (keyCount < 5) {
		      keyEvents[keyCount][0] = 1;
		      keyEvents[keyCount++][1] = GameConstants.mapKeyCode(keyCode);
		  }		
	}		

	public synchronized void keyReleased (int keyCode) 
	{
		if (keyCount < 5) {
			  keyEvents[keyCount][0] = 2;
			  keyEvents[keyCount++][1] = GameConstants.mapKeyCode(keyCode);
		  }
		
    }

    /**
     * Delivers queued events in arrival order to the press or release handler of the current
     * state, then empties the queue. States with no case, such as loading (-3), have no handlers,
     * so their queued keys are discarded.
     */
    public synchronized void dispatchKeys()
    {
      keyIndex = 0;

      switch (currentState)
					{
												case(-17) :
						while (keyIndex < keyCount) {
													if (keyEvents[keyIndex][0] == 1) {
						 onIntroKey(keyEvents[keyIndex++][1]);
				} else {
					 onIntroKeyReleased(keyEvents[keyIndex++][1]);
				}
			}
							break;

							case(-16) :
		while (keyIndex < keyCount) {
		if (keyEvents[keyIndex][0] == 1) {
		onResumeKey(keyEvents[keyIndex++][1]);
		} else {
		onResumeKeyReleased(keyEvents[keyIndex++][1]);
	}
}
												break;

																				case(-15) :

											while (keyIndex < keyCount) {
																		 if (keyEvents[keyIndex][0] == 1) {
															onLevelSelectKey(keyEvents[keyIndex++][1]);
												} else {
												onLevelSelectKeyReleased
										(keyEvents[keyIndex++][1]);
																															}
																											}

																								break;

																				case(-14) :
																	while (keyIndex < keyCount) {
																			if (keyEvents[keyIndex][0] == 1) {
																				onSoundPromptKey(keyEvents[keyIndex++][1]);
																				} else {
																				onSoundPromptKeyReleased(keyEvents[keyIndex++][1]);
													}
												}

															break;
							case(-13) :
							while (keyIndex < keyCount) {

								if (keyEvents[keyIndex][0] == 1) {
									onPauseMenuKey(keyEvents[keyIndex++][1]);
									} else {
									onPauseMenuKeyReleased(keyEvents[keyIndex++][1]);
											}

											}

											break;
					case(-12) :

							while (keyIndex < keyCount) {
									if (keyEvents[keyIndex][0] == 1) {
									onTransitionKey(keyEvents[keyIndex++][1]);
									} else {
									onTransitionKeyReleased(keyEvents[keyIndex++][1]);
																}
				}
											break;
            case(-11) :
                    while (keyIndex < keyCount) {
					if (keyEvents[keyIndex][0] == 1) {
					 onHelpKey(keyEvents[keyIndex++][1]);
					} else {
					 onHelpKeyReleased(keyEvents[keyIndex++][1]);
									}
								}
							 break;

          case(-10 ):
                    while (keyIndex < keyCount) {
            if (keyEvents[keyIndex][0] == 1) {
             onOptionsKey(keyEvents[keyIndex++][1]);
            } else {
             onOptionsKeyReleased(keyEvents[keyIndex++][1]);
                        }
                    }

            break;

					case(-9) :

							while (keyIndex < keyCount) {

								if (keyEvents[keyIndex][0] == 1) {

									onTitleKey(keyEvents[keyIndex++][1]);
								} else {
									onTitleKeyReleased(keyEvents[keyIndex++][1]);
																																								}

			}

				break;
   case(-8) :
    while (keyIndex < keyCount) {
    if (keyEvents[keyIndex][0] == 1) {
    onAboutKey(keyEvents[keyIndex++][1]);
    } else {
    onAboutKeyReleased(keyEvents[keyIndex++][1]);
						}
		}
     break;

    case(-7) :

				while (keyIndex < keyCount) {
																	if (keyEvents[keyIndex][0] == 1) {
															onSplashKey(keyEvents[keyIndex++][1]);

																																														} else {
																onSplashKeyReleased(keyEvents[keyIndex++][1]);
			}

													}
							break;

 case(-6) :
 while (keyIndex < keyCount) {
				if (keyEvents[keyIndex][0] == 1) {
				 onExitKey(keyEvents[keyIndex++][1]);
				} else {
				 onExitKeyReleased(keyEvents[keyIndex++][1]);
			}
			}
									break;
         case(-5) :

     while (keyIndex < keyCount) {
					if (keyEvents[keyIndex][0] == 1) {
					levelKey(keyEvents[keyIndex++][1]);
					} else {
					levelKeyReleased(keyEvents[keyIndex++][1]);
						}
		}
							break;
			case(-4) :
						while (keyIndex < keyCount) {
		if (keyEvents[keyIndex][0] == 1) {
		game.handleKey(keyEvents[keyIndex++][1]);
		} else {
		game.onKeyReleased(keyEvents[keyIndex++][1]);
	}
}

	break;

		case(-2) :
		while (keyIndex < keyCount) {
		if (keyEvents[keyIndex][0] == 1) {
		onLogoKey(keyEvents[keyIndex++][1]);
		} else {
		onLogoKeyReleased(keyEvents[keyIndex++][1]);
	}
}

break;

				}
      
	keyCount = 0;
    }
    
    

	/**
	 * Entry for the logo state (-2); updateLogo times the logo frames with timer.
	 */
	private void resetTimer ()
	{
		timer = 0;
}	

	/**
	 * Loads a new logo image at timer 0, 10 and 20 and counts on while timer is at most 30, so the
	 * logo shows for 31 frames before this returns -3 (loading). If an image fails to load,
	 * titleImage is null and loading starts at once.
	 */
	private int updateLogo ()
	{
		if (timer == 0) {
			titleImage = resources.loadImage("Logo1");

		} else if (timer == 10) {
			titleImage = resources.loadImage("Logo2");
	
		} else if (timer == 20) {
			titleImage = resources.loadImage("Logo3");
		}


		if (titleImage != null) {
			if (timer <= 30) {
				timer++;
				return -1;
			}
	}
			return -3;

		
		
}

	
	private void drawLogo (Graphics g)
	{
		if (titleImage == null) {
			return;
		}
		g.setColor(0xffffff);
		g.fillRect(0, 0, 130, 130);

		// (130 - w) >> 1 splits the spare width in half; for example an 80-pixel-wide image lands
		// at x 25.
		g.drawImage
		(
			titleImage, 
			(130 - titleImage.getWidth()) >> 1,
			(130 - titleImage.getHeight()) >> 1,
			Graphics.TOP|Graphics.LEFT
		);
}

	private void finishLogo ()
	{

	
	}

	private void onLogoKey (int code)
	{

}

	private void onLogoKeyReleased (int code)
	{
}

	private void initLoading ()
	{
		// Four load steps: one before the intro screen and stores are created, one after progress
		// is read, and two after the settings record.
		loadTotal = 1 + 3; 
		loadStep = 0;
		loadBarWidth = 0;
} 
	/**
	 * Loads everything synchronously on the first loading frame and goes straight to the sound
	 * prompt (-14).
	 */
	private  int startLoad()
	{
						loadGame();
						return -14;
	}

	private void drawLoading (Graphics g)
	{
		g.setColor (0);
		g.fillRect(0, 0, 130, 130);
		
		
		
		// 64, 2 and 8 are the MIDP constants FACE_PROPORTIONAL, STYLE_ITALIC and SIZE_SMALL.
		g.setFont (Font.getFont(64,2,0x8));
		g.setColor (0xbbbbbb);
		font.drawText(g, "Loading", 65, 63, Graphics.BOTTOM|Graphics.HCENTER);
		
		
		g.setColor (0xffffff);
		g.drawRect(12, 67, 106, 12);
		
		for (int i = 0; i < loadBarWidth; i++) {
							// Brightness follows a triangle wave with a 64-column period: column 0
							// gives 64 + 32*4 = 192, column 32 gives 64, and column 63 gives 64 +
							// 31*4 = 188.
							int y = 64 + ((Math.abs(32 - (i&0x3f)) << 2));					
							g.setColor(y, y, y);
							g.fillRect(14 + i, 69, 1, 9);
}		

	}
	private void finishLoad ()


		{
	}
	

	
	/**
	 * Adds one step and rescales the bar to a maximum of 102 pixels; with four steps, integer
	 * division gives widths 25, 51, 76 and 102.
	 */
	public  void advanceLoad ()
		{
		loadStep++;
		loadBarWidth = loadStep * 102 / loadTotal;
		repaint();
		
}

	/**
	 * Creates the intro screen and both record stores, reads saved progress so the highest
	 * unlocked chapter matches the saved chapter, then reads the one-byte settings record 1.
	 */
	public void loadGame ()
	{
		
		advanceLoad();

			game = new IntroScreen(this);

			saveStore = new RecordStorage("Game");
			gameSaveStore = new RecordStorage("SaveGame");


			softKeyImage = resources.loadImage("aj");
		
			
			loadProgress();


			unlockedLevel = currentChapter;
		advanceLoad();

			byte[] data = saveStore.loadRecord(1);
			// No settings yet: defaults to music on at volume 2 and writes that byte so the record
			// exists next time.
			if (data == null)
			{
				data      = new byte[1];
				musicOn     = true;
				volume  = 2;
				data[0]     = volume;
				saveStore.saveRecord(1, data);
			}
			else
			{
				// Only the volume is stored, so music counts as on whenever the saved volume is
				// above zero.
				volume= data[0];
				if (volume > 0)
				{
					musicOn = true;

					sound.setVolume(volume);
				}
				else
				{
					musicOn = false;
				}
		}


		for (int i = 0; i < 2; i++)
		{
					advanceLoad();
			
		}
}
	/**
	 * Returns at once while a level is active, so going back to -5 from the pause menu keeps the
	 * running scene. Otherwise it creates a new Random, releases any old scene before building a
	 * new GameScene, and marks the level active.
	 */
	private void startLevel ()
	{
			if (levelActive) {
				return; 
			}
		
			random = new Random();

			if (level != null) {
				level.release();
				level = null;
			}
			level = new GameScene(this);

			level.changeState();
			levelActive = true;


		 
}

	/**
	 * The scene's stepState result becomes the canvas's next state, with -1 meaning stay.
	 */
	private int updateLevel ()
	{
	return level.stepState();

	
}
	
	private void drawLevel (Graphics g)
	{
		level.renderState(g);
}

	/**
	 * Frees the scene only when the level is no longer marked active, so leaving -5 for the pause
	 * menu or its sub-screens keeps the scene alive.
	 */
	private void stopLevel ()
	{
		if (levelActive) {
			return; 

		}
		level.release(); 
		level = null;
}
	
  private void levelKey (int code)
  {
     level.onKeyPressed(code);
  }
	
  private void levelKeyReleased (int code)
  {
     level.onKeyReleased(code);
  }

  
 /**
  * Preselects No and, if music is enabled, stops and rewinds it and sets musicState to 0.
  */
 public void initExitConfirm() 
{
	exitChoice = false;
	if (musicOn) {
			sound.stopAndRewind();
			musicState = 0;

	}
}

public int updateExitConfirm ()
{
	return -1;
	
}

public void leaveExitConfirm() 
{
}



public void drawExitConfirm(Graphics g)
{
	
	g.setColor (0x000000);
	g.fillRect(0, 0, 130, 130);

	g.setFont (Font.getFont(64,0,0x8));
	g.setColor(0xf2ecc3);
	
	// The chosen answer is drawn with a green outline by drawOutlinedText and the other in the
	// bitmap font; anchor 17 is TOP|HCENTER.
	if (exitChoice) {
		font.drawText(g, "No", 86, 78, 17);
		drawOutlinedText(g,"Yes", 43, 76, 0x00ff00, 0x7854, 17);
	} else {
		font.drawText(g, "Yes", 43, 78, Graphics.TOP|Graphics.HCENTER);		
		drawOutlinedText(g, "No", 86, 76, 0x00ff00, 0x7854, 17);
	}
	
	g.setColor(0xf2ecc3);
	font.drawText(g, "Exit game?", 65, 35, 17);

	GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
	GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[1], 2);
}

/**
 * Code 3 returns to the pause menu, 4 and 6 toggle the choice, and 10 acts on it. Yes discards the
 * scene and clears levelActive before going to the intro screen (-4); No returns to the pause
 * menu.
 */
public void onExitKey (int code)
{
	switch (code)
	{	
		case 3:		
		targetState = -13;
		break;

		case 4:
			case 6:
			exitChoice = !exitChoice;
			break; 
			case 10:
				if (exitChoice) {
					level.release();
					level = null;
					levelActive = false;
					targetState = -4;
				} else {
					targetState = -13;
				}
			break;
		}	
}
public void onExitKeyReleased (int code)
{
}

private void setEndTimer ()
{
	// Once the player confirms, the exit state (-7) counts down 20 frames, about two seconds at
	// the 100 ms frame pace.
	timer = 20;

}

/**
 * Does nothing until exitConfirmed is set. When the countdown reaches 0 it frees any inactive
 * scene, stops the loop and asks the MIDlet to destroy itself.
 */
private int updateExit ()
{
		if (exitConfirmed) {
						if (timer > 0) {
										timer--;
										
										if (timer == 0) {
									
											releaseLevel();
                      stopRunning();
							
											midlet.destroyApp(true);
												}
            }
}
	return -1;
}
	 
/**
 * Before confirmation it shows the exit question with No at the left and Yes at the right; after
 * confirmation it shows the closing title during the countdown.
 */
private void drawSplash (Graphics g)
{
	if (!exitConfirmed) {
	g.setColor(0x000000);
	g.fillRect(0, 0, 130, 130);
	font.drawText(g, "Exit game?", 
	65, 49, 
	Graphics.BOTTOM|Graphics.HCENTER);
	
	font.drawText(g, "No", 
	3, 110, 
	Graphics.TOP|Graphics.LEFT);
	
	font.drawText(g, "Yes", 
	127, 110, 
	Graphics.TOP|Graphics.RIGHT);
			
	} else {
	g.setColor(0x000000);
	g.fillRect(0, 0, 130, 130);			

	g.setFont(Font.getFont(64, 0, 8));
	g.setColor(0xf2ecc3);
	font.drawText(g, "BLUE HARBOR", 
	65, 57, 
	Graphics.BOTTOM|Graphics.HCENTER);

	font.drawText(g, "", 
	65, 73, 
	Graphics.TOP|Graphics.HCENTER);
}

}

private void clearEndTimer ()
{
}

/**
 * Code 10 confirms and starts the countdown; code 3 goes back to the intro screen.
 */
private void onSplashKey (int code)
{
	switch (code)
	{
	case 10:
	exitConfirmed = true;
	
	break;
	
	case 3:
	targetState = -4;
	break;
	}
	
}
private void onSplashKeyReleased (int code)
{
}


private void initAbout ()
{


	selected = false;
	fadeIn = true;
	fadeAmount = 0;
	fadeHeight = 0;
	int sp = 142;
	for (int i = 0; i < creditLineY.length - 1; i++, sp += 20) {
		creditLineY[i] = sp - 25;
	} 

}

/**
 * Starts menu music if it is not playing and no level is running, keeps the intro screen
 * animating, and moves each credit line up one pixel per frame.
 */
private int updateAbout ()
{
		if (musicOn && (musicState != 1)) {

				if (!levelActive) {
													sound.play(100);
													musicState = 1;
													}

		}
		game.update(); 

		for (int i = 0; i < creditLineY.length - 1; i++) {
				if (creditLineY[i] > -16) {
						creditLineY[i]--;
							} else {
								creditLineY[i] = 375;
						}
		}


	return (-1);
}
private void drawAbout (Graphics g)
{
	g.setClip(0, 0, 130, 130);
	g.setColor(0);
	g.fillRect(0, 0, 130, 130);
	g.setFont(Font.getFont(64, 0, 8));
	game.paint(g);

	drawFadePanel(g, fadeIn, 0);	

	
	g.setColor(0x728b98);
	// Clips to the band from y 45 to 97, the inside of the open panel, so lines outside it are
	// hidden.
	g.setClip(0, 45, 130, 52);	
	if (!selected) {	
		if (fadeAmount > 0) {
			for (int i = 0; i < creditLineY.length - 1; i++) {
				font.drawText(g, Strings.CREDITS[i], 
				65, creditLineY[i], 
				Graphics.TOP|Graphics.HCENTER);
			}
		}
	}

		GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
		GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[1], 2);
		
}

/**
 * Codes 3 and 10 close the panel, but only once it is fully open; drawFadePanel finishes the close
 * and picks the next state.
 */
private void onAboutKey (int code)
{

	switch (code) {
				case 3:
									case 10:
				if (fadeHeight >= 30) {
						selected = true;
					}
					break;
		}
 } 

private void onAboutKeyReleased (int code)
{

 }

/**
 * Resets the title sequence and loads the title, background and overlay images that drawTitle
 * uses.
 */
private void initTitle ()
{
	timer = 0;
	scrollOffset = 0;
	stage = 0;
	titleImage = null;
	titleImage	= resources.loadImage("title");
	backgroundImage= resources.loadImage(GameConstants.MENU_IMAGES[0]);
	overlayImage = resources.loadImage(GameConstants.MENU_IMAGES[1]);

	textBox.setSize(120, 55);
}
 
/**
 * In stage 0, timer cycles from 0 to 10 and drives the blinking prompt. Once drawTitle has moved
 * stage to 2, the title hands over to the intro screen (-4).
 */
private int updateTitle ()
{
	if (musicOn && (musicState != 1)) {
							sound.play(100);
							musicState = 1;
						}

		if (stage == 2) {
					return -4;
				}


			if (stage == 0) {
					if (timer < 10) {
							timer++;
							} else {
								timer = 0; 
																		}
								}

	return -1;	
}

private void drawTitle (Graphics g)
{
	g.setClip(0, 0, 130, 130);

			
				if (stage == 0) {
					g.drawImage (titleImage, (130 - titleImage.getWidth())>> 1, (130 - titleImage.getHeight())>>1, Graphics.TOP|Graphics.LEFT);

		
						// The prompt shows while timer is 0 to 4, which is 5 of every 11 frames.
						if (timer < 5) {
										
											g.setColor(0x0000ff);
											g.drawString("Press Any Key", 65, 60, Graphics.TOP|Graphics.HCENTER);
																}			
			} else if (stage == 1) {
				// Stage 1 slides the background up over the title: the title is clipped to the
				// rows above 130 - scrollOffset, and the background is drawn from that row down.
				g.drawImage (overlayImage, (130 - overlayImage.getWidth()) >> 1, (130 - overlayImage.getHeight()) >> 1, Graphics.TOP|Graphics.LEFT);
				g.setClip(0, 0, 130, 130 - scrollOffset);
				g.drawImage (titleImage, 0, 0, Graphics.TOP|Graphics.LEFT);
				g.setClip(0, 130 - scrollOffset, 130, 130);
				g.drawImage (backgroundImage, (130 - backgroundImage.getWidth()) >> 1, 130 - scrollOffset, Graphics.TOP|Graphics.LEFT);

				// Adds 40 per paint, capped at 260: 40, 80 ... 240, then 260, and the next paint
				// sets stage 2, so the slide takes eight paints.
				if (scrollOffset < 260) {
					if (260 - scrollOffset >= 40) {
										scrollOffset += 40; 
									} else {
										scrollOffset = 260;
									} 
								} else {
									stage++;
								}
		}


}

private void onTitleKey (int code)
{

	// Any code except -1 starts the slide.
	if (code != -1) {
			stage = 1;
								} 
																	 }			

private void onTitleKeyReleased (int code)	{

		}

	
 /**
  * Resets the fade panel and scroll position and wraps the help text into textBox; drawFadePanel
  * draws it while the target is -11.
  */
 public void initHelp ()
 {


   
			 selected = false;
			 fadeIn = true;
			 fadeAmount = 0;
			 fadeHeight = 0;

			 menuIndex = 0;
				
			 textBox.wrap(
			 "Game Description :/n"
			 + "Romeo and Juliet, two people from disputing households "
			 + "in fair Verona, fell in love against their parents' will. "
                         + " To prevent his daughter from getting married "
			 + "with his enemy's son, Juliet's father takes her away from Romeo by using demonic power. "
			 + "Now, our fair Romeo needs to begin his quest to find and rescue his Juliet./p"
			 
			 
                         + "Game Instruction: /n"
			 + " Walk: Left/4 or Right/6. /n"
			 + " Run: double press Left/4 or Right /6 /n"
			 + " Jump or Climb: Up/2 /n"
			 + " Duck: Down/8 (Duck-Toggle: Keep press Down/8 then "
			 + "press Left/4 or Right/6) /n"
			 + " Attack (Triple once): 5 /n"
			 + " Stop Time:* (Only player can keep moving.) /n"
			 + " Hide (player be invisilbe,"
			 + "but traps still work):#" 
			 + " /n"
			 + " Right SoftKey: OK /n"
			 + " Left Softkey: Return/n"
			 );

     
     return;
 }

 /**
  * Plays menu music and animates the intro screen only outside a level; when opened from the pause
  * menu, the paused level is drawn instead.
  */
 public	int updateHelp ()
 {


	 if (musicOn && (musicState != 1)) {
     if (!levelActive) {
         sound.play(100);
         musicState = 1;
					}
 }
				if (!levelActive) {
							game.update();
							}


			return (-1);
     
 }

 public void drawHelp (Graphics g)
 {

		 if (!levelActive) {
							game.paint(g);
		 } else {
							drawPauseMenu(g);
						}
     
     g.setClip(0, 0, 130, 130);
     drawFadePanel(g, fadeIn, 0);
     GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
     GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[1], 2);

 }

 /**
  * Codes 2 and 8 move menuIndex through the wrapped lines and wrap around; with 12 lines, code 2
  * at index 0 gives (0 + 11) % 12 = 11. Codes 3 and 10 close the panel. Every action needs the
  * panel fully open.
  */
 public void onHelpKey (int code)
 {
     switch (code)
     {
     case 2:
			if (!selected) {
						if (textBox != null) {
									if (fadeHeight >= 30) {
										menuIndex = (menuIndex + (textBox.getLineCount() - 1)) % textBox.getLineCount();
								}
					}
			}
			break;

case 3:
case 10:
				if (fadeHeight >= 30) {
					selected = true;
				}

				break;

     case 8:
				if (!selected) {
						if (textBox != null) {
							if (fadeHeight >= 30) {						
								menuIndex = (menuIndex + 1) % textBox.getLineCount();
										}
								}
				}
				break;

   }

     
     
 } 

 public void onHelpKeyReleased (int code)
 {
         
 }

 /**
  * Copies the live settings into the pending values, so edits take effect only when confirmed.
  */
 public void initOptions ()
 {
			selected = false;
			fadeIn = true;
			fadeAmount = 0;
			fadeHeight = 0;
			cursorPos = 0;


			musicOnOption = musicOn;
			pendingVolume = volume;

 }

 /**
  * Pauses music while it is playing (musicState 1 to 2); the next state that wants music starts it
  * again.
  */
 public int updateOptions ()
 {
						if (musicOn && (musicState == 1)) {
										sound.pause();
										musicState = 2;
							}
						if (!levelActive) {
							game.update();
						}
     return -1;
 }

 /**
  * Row positions depend on the panel height: with fadeHeight 30, 67 - 15 places the volume row at
  * 42 and the switch row at 72, and the wedge marks cursorPos.
  */
 public void drawOptions (Graphics g)
 {
	g.setClip(0, 0, 130, 130);
			g.setColor(0x000000);
			g.fillRect(0, 0, 130, 130);
        
     if (!levelActive) {
         game.paint(g);
			} else {
         drawPauseMenu(g);
     }
     g.setClip(0, 0, 130, 130);
		
     drawFadePanel(g, fadeIn, 0);
     if (fadeHeight >= 30) {
         g.setFont(Font.getFont(64, 0, 8));
         if (cursorPos == 0) {
             GameUtils.drawWedge(g, 8, 67-(fadeHeight>>1)-10, 1);
					} else {
             
             GameUtils.drawWedge(g, 8, 67-(fadeHeight>>1)+20, 1);
					}
         g.setColor(0x7854);
         font.drawText(g, Strings.SOUND_OPTIONS[1], 23, 67-(fadeHeight>>1)-10, 0);
         font.drawText(g, Strings.SOUND_OPTIONS[2], 23, 67-(fadeHeight>>1)+20, 0);
         // The current switch setting is outlined in green: SOUND_OPTIONS[3] when music is on, [4]
         // when it is off.
         if (musicOnOption) {
             drawOutlinedText(g, Strings.SOUND_OPTIONS[3], 75, 67-(fadeHeight>>1)+20,  0x00FF00, 0x7854, 0);
						g.setColor(0x7854);
             font.drawText(g, Strings.SOUND_OPTIONS[4], 100, 67-(fadeHeight>>1)+20, 0);
         } else {
             g.setColor(0x7854);
						font.drawText(g, Strings.SOUND_OPTIONS[3], 75, 67-(fadeHeight>>1)+20, 0);
             drawOutlinedText(g, Strings.SOUND_OPTIONS[4], 100, 67-(fadeHeight>>1)+20,  0x00FF00, 0x7854, 0);
         }
         int i;
         // Five volume boxes at x 79, 89 ... 119; box i is filled while i < pendingVolume.
         for (i = 0; i < 5; i++) {
             g.setColor(0x5c1652);
             g.drawRect(30 + 10*i + 20 +  20 + 9, 67-(fadeHeight>>1)-15+5, 7, 15);
             if (i < pendingVolume) {
                 g.setColor(0xa32792);
                 g.fillRect(32 + 10*i + 20 +  20 + 9, 69-(fadeHeight>>1)-15+5, 4, 12);
             }
         }
     }
     
     GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
     GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[1], 2);


		}
 
 /**
  * Draws the text at the eight one-pixel offsets in the outline colour, then once on top in the
  * fill colour, which gives a one-pixel halo. It draws through Graphics.drawString, not the bitmap
  * font.
  */
 public void drawOutlinedText (Graphics g, String txt, int x, int y, int outline, int fill, int anchor ) {
         
     g.setColor(outline);
     g.drawString(txt, x-1, y-1, anchor);
     g.drawString(txt, x, y-1, anchor);
     g.drawString(txt, x+1, y-1, anchor);
     g.drawString(txt, x-1, y, anchor);
     g.drawString(txt, x+1, y, anchor);
     g.drawString(txt, x-1, y+1, anchor);
       g.drawString(txt, x, y+1, anchor);
       g.drawString(txt, x+1, y+1, anchor);
     g.setColor(fill);
     g.drawString(txt, x, y, anchor);
             
 }
 
  /**
   * Codes 2 and 8 pick the volume row or the switch row. On the volume row, 6 and 4 raise and
   * lower pendingVolume within 0 to 5; on the switch row, 6 picks off and 4 picks on. Code 3
   * closes without applying; code 10 applies and closes.
   */
  public void onOptionsKey (int code)
 {
         
         switch (code) {
        case 2:
             if (fadeHeight >= 30) {
                 if (cursorPos == 1) {
                     cursorPos = 0;
                 }
             }
             break;
        case 3:
             if (fadeHeight >= 30) {
                 selected = true;
             }
             break;
        case 8:
             if (fadeHeight >= 30) {
                 if (cursorPos == 0) {
                     cursorPos = 1;
                 }
             }
             
             break;
        case 6:
             if (fadeHeight >= 30) {
                 if (cursorPos == 1) {
                     if (musicOnOption) {
                         musicOnOption = false;
                     }
                     // This break leaves the switch, so the volume stays unchanged on the switch
                     // row.
                     break;
                 } 
                 if (pendingVolume < 5) {
                     pendingVolume++;
                 }
             }
             break;
             
        case 4:
             if (fadeHeight >= 30) {
                 if (cursorPos == 1) {
                     if (musicOnOption == false) {
                         musicOnOption = true;
                     }
                     break;
                 }
                 if (pendingVolume > 0) {
                     pendingVolume--;
                 }
             }
             break;
				case 10:
				if (fadeHeight >= 30) {
             // A volume of 0 turns music off whatever the switch says; only the volume byte is
             // written to record 1.
             volume = pendingVolume;
             if (volume > 0) {
										musicOn = musicOnOption;
                 sound.setVolume(volume);
             } else {
									musicOn = false;
                     musicState = 0;
             }
             byte data[] = new byte[1];
             data[0] = volume;
             saveStore.saveRecord(1, data);
             selected = true;
         }
         break;
         }       
 }
 public void onOptionsKeyReleased (int code)
 {
 }

  /**
   * Entered between levels. If a level has just ended, it frees the scene and, when the chapter is
   * past the highest unlocked one but below 7, saves it as progress. It then sets up one of three
   * screens: the chapter card for chapters 0 to 6, the ending text for chapters above 6, or, when
   * finished is set, the game-over image chosen by gameWon.
   */
  private void initChapter ()
  {
    
    if (levelActive) {
      	level.release();
      	level = null;
      	levelActive = false;
						if (unlockedLevel < currentChapter) {
							if (currentChapter < 7) {

                
									saveProgress();
								unlockedLevel = currentChapter;

							}
					}
    }
		 if ((currentChapter <= 6) && !finished) {
        if (overlayImage == null) {
					if ((currentChapter == 0) && !finished) {
                overlayImage = resources.loadImage(GameConstants.MENU_IMAGES[1]);
            }
					}
        IntroScreen.menuCount = 5;
        
       
        chapterImage = resources.loadImage("mache");
        // The card starts one image width to the left of the screen, so it slides in from
        // off-screen.
        slideX = -chapterImage.getWidth();
        slideY = 120;
			} else if ((currentChapter > 6) && !finished ) {
        endImage = resources.loadImage("jieju");
        overlayImage = resources.loadImage("gameover");
        menuIndex = 0;
        // Starting at -50 gives the ending picture and text 50 frames before the overlay phase,
        // which lasts until timer reaches 50.
        timer = -50;
        textBox.setSize(120, 80);
        textBox.wrap("Romeo and Juliet are living happily ever after.");
        
			} else if (finished) {
        timer = 0;
			if (gameWon) {
                overlayImage = resources.loadImage("gameover1");
			} else {
									overlayImage = resources.loadImage("gameover");
                
            }
    }
    return;     
 }
   
  /**
   * Writes currentChapter as a four-byte big-endian int to record 3 of the SaveGame store, the
   * format loadProgress reads back.
   */
  public void saveProgress ()
  {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
      DataOutputStream dos = new DataOutputStream(baos);
      try {
          dos.writeInt(currentChapter);
          dos.close();
      } catch (Exception e) {
          e.printStackTrace();
      }
      byte data[] = baos.toByteArray();
      gameSaveStore.saveRecord(3, data);
      
    
      
      }


  public void loadProgress()
  {
					byte data[] = gameSaveStore.loadRecord(3);
			if (data != null) {
						ByteArrayInputStream bais = new ByteArrayInputStream(data);
            DataInputStream dis = new DataInputStream(bais);
            try {

                currentChapter = dis.readInt();
							} catch (Exception e) {

																e.printStackTrace();
								}
					}	else {

							// With no saved record, progress starts at chapter 0.
							currentChapter = 0;

							}
  }
  

	/**
	 * Runs when the chapter state is left: frees the intro screen's sprite set and its two
	 * animators if they are loaded, then drops the chapter card.
	 */
	public void releaseGameResources ()
	{
			if (game.spriteSet != null) {

				game.spriteSet.release();

				for (int s = 0; s < 2; s++){
					game.animators[s].release();
				}
					
					game.spriteSet = null;

					game.animators = null;
			}
			chapterImage = null;
	} 

 /**
  * For a chapter card, moves it 20 pixels per frame until its left edge reaches 130 + width, then
  * starts the prologue (-17) or the level (-5); a 40-pixel card goes from -40 to 170 in 11 frames,
  * the last step clamped. For the ending or game over, counts timer to 50 and then returns to the
  * intro screen (-4).
  */
 private int updateTransition ()
 {
				if (musicOn && (musicState == 1)) {
								sound.pause();
								musicState = 2;
						}
     
     if (!((currentChapter  > 6) || finished)) {
         if (slideX < 130 + chapterImage.getWidth())  {
             slideX += 20;
         }
         if (slideX > 130 + chapterImage.getWidth()) {
             slideX =  130 + chapterImage.getWidth();
         }
         if (slideX == 130 + chapterImage.getWidth()) {
             
             if (showPrologue) {
										targetState = -17;
             } else {
								targetState = -5;
             }
         }
					} else {
         if ((timer < 50)) {
             timer++;
					} else {
             overlayImage = null;
             textBox.setSize(120, 55);
						targetState = -4;
         }
     }
     return -1;
     
 }
 
 
 
 private void drawTransition (Graphics g)
 {
    g.setClip(0, 0, 130, 130);        
	g.setColor(0);
	g.fillRect(0, 0, 130, 130);

     
     // A negative timer means the ending text phase; otherwise the overlay image is shown if one
     // is loaded.
     if (timer >= 0) {
         if (overlayImage != null) {
				g.drawImage (overlayImage, (130 - overlayImage.getWidth()) >> 1, (130 - overlayImage.getHeight()) >> 1, Graphics.TOP|Graphics.LEFT);
         }
					} else {
         if (endImage != null) {
					g.drawImage (endImage, (130 - endImage.getWidth()) >> 1, (130 - endImage.getHeight()) >> 1, Graphics.TOP|Graphics.LEFT);
             }
		textBox.drawCentered(g, 5, 57, 0xffffff, menuIndex);
    }
	if (!((currentChapter  > 6) || finished) && chapterImage != null) {
         g.setClip(0, 0, 130, 130);
         // Anchor 0x24 is BOTTOM|LEFT, so the card's bottom edge sits at y 120.
         g.drawImage(chapterImage, slideX, slideY, 0x24);             
     }
     
 }
 

 /**
  * During the ending or game over, a key moves timer from the text phase to 0, or from the overlay
  * phase to 50, which ends the screen on the next update.
  */
 private void onTransitionKey (int code)
 {
     if (code != -1) {
        if (currentChapter  > 6 || finished) {
							if (timer < 0) {
								timer = 0;
							} else {
								timer = 50;
							}
					}
    }
}
 
 private void onTransitionKeyReleased (int code) {
     
 }



 /**
  * Animates and draws the panel used by the about, help, options and level-select screens,
  * advancing once per paint. While open and not selected it widens fadeAmount by 20 up to 65, then
  * raises fadeHeight by 10 up to 30. After selected is set it reverses those steps; at zero it
  * clears fadeIn and selected and, for outcome 0, goes to the intro screen or, inside a level, the
  * pause menu.
  */
 public void drawFadePanel (Graphics g, boolean state, int outcome)
 {
	g.setClip(0, 0, 130, 130);
		
        if (state) {
           if (!selected) {
               if (fadeAmount < 65) {
                   fadeAmount += 20;
                   if (fadeAmount > 65) {
                       fadeAmount = 65;
                   }
							} else {
                  if (fadeHeight < 30) {
										fadeHeight += 10;
                  }
              }
          } else {
                if (fadeHeight > 0) {
                    fadeHeight -= 10;
                } else if (fadeAmount > 0) {
                    fadeAmount -= 20;
                    if (fadeAmount < 0) {
                        fadeAmount = 0;						
                    }
                } else {
                    fadeIn = false;
                    selected = false;
										if (outcome == 0) {
                        if (!levelActive) {
								targetState = -4;
                        } else {
												targetState = -13;							
		}
} else {
		// Other outcomes keep the state and reset GameState.crouchMode; every caller in this class
		// passes 0.
		GameState.crouchMode = 0;

}
}
          }

        
        // Two 2-pixel bars spread out from the centre; at full size (65, 30) they span x -4 to 134
        // at y 35 and 97.
        g.setColor(0x7854);						
        g.fillRect(61-fadeAmount, 65-fadeHeight, 5+fadeAmount, 2);
								g.fillRect(61-fadeAmount, 67+fadeHeight, 5+fadeAmount, 2);
								g.fillRect(65, 65-fadeHeight, 5+fadeAmount, 2);
						g.fillRect(65, 67+fadeHeight, 5+fadeAmount, 2);
        // From fadeAmount 30 on, the area between the bars is blacked out; at full size that is x
        // -4, width 138, y 37, height 60.
        if (fadeAmount >= 30) {
            g.setColor(0);
            g.fillRect(61-fadeAmount, 67-fadeHeight, (fadeAmount << 1) + 8, (fadeHeight << 1));
        }

        if (fadeHeight >= 30) {
            // Text and scroll wedges appear only while the target is the level or help state.
            if ((targetState == -5) || (targetState == -11))  {
                textBox.drawCentered(g, 65-fadeAmount, 68-fadeHeight + 2, 0x5D706A, menuIndex);
                if (outcome == 0) {
                    GameUtils.drawVerticalWedge(g, 120, 37, 0);
									GameUtils.drawVerticalWedge(g, 120, 87, 1);
							} 	else if (outcome == 2) {

                    GameUtils.drawVerticalWedge(g, 120, 87, 1);
                } 
            }
        }
    }
	
}

 /**
  * If a panel was open when the level paused, its state is saved, because help and options reuse
  * the same fade fields; resuming restores it. The tile image is loaded only once.
  */
 private void initPauseMenu ()
 {
     if (fadeHeight > 0) {
         savedSelected = selected;
         savedFadeIn = fadeIn;
         savedFadeAmount = fadeAmount;
         savedFadeHeight = fadeHeight;
         savedMenuIndex = menuIndex;
     }
     if (tileImage == null) {
         tileImage = resources.loadImage("caidan2");
     }
     tilesX = 130 / tileImage.getWidth();
     tilesY = 130 / tileImage.getHeight();

 }
 

 private int updatePauseMenu ()
 {
   
        
					if (musicOn && (musicState == 1)) {
							sound.pause();
							musicState = 2;
					}
     
     return -1;
     
 }

 /**
  * Draws the paused scene, covers it with four columns of tiles, and highlights the row at 25 + 20
  * * pauseMenuIndex.
  */
 public void drawPauseMenu (Graphics g)
 {
     
										if (level != null) {
										level.renderState(g);
										}
     
     g.setClip(0, 0, 130, 130);

     
     int i, j;
     for (i = 0; i < 4; i++) {
         for (j = 0; j < tilesY+1; j++) {
										g.drawImage(tileImage, 1+i*tileImage.getWidth(), j*tileImage.getHeight(), 0);    
         }
					}
     g.setColor(0xffffff);
     g.fillRect(1, 25+20*pauseMenuIndex, 128, IntroScreen.wordImage.getHeight() / 7);
     for (i = 0; i < GameConstants.PAUSE_MENU_ROWS.length; i++) {
         // The word image holds seven equal strips stacked vertically. Each row is clipped to one
         // strip and the image is shifted up by PAUSE_MENU_ROWS[i] strips; with a 140-pixel image,
         // row 1 at y 45 showing strip 3 draws the image at 45 - 60 = -15. Subtraction binds
         // before >>, so x is centred.
         g.setClip(130 - IntroScreen.wordImage.getWidth()>>1, 25+20*i, IntroScreen.wordImage.getWidth(), IntroScreen.wordImage.getHeight() / 7);
         g.drawImage(IntroScreen.wordImage, 130 - IntroScreen.wordImage.getWidth()>>1, 25+20*i - (GameConstants.PAUSE_MENU_ROWS[i]*IntroScreen.wordImage.getHeight() / 7), 0);
     }
     
     GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
     GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[1], 2);
     
 
 }
 
 /**
  * Codes 2 and 8 move among four rows. Code 10 resumes (row 0) or opens help, options or the exit
  * prompt; code 3 always resumes.
  */
 private void onPauseMenuKey (int code)
 {
     switch (code) {
        case 2:
							if (pauseMenuIndex > 0) {

         pauseMenuIndex--; 
							}
     break;
        case 8:
							if (pauseMenuIndex < 3) {

							pauseMenuIndex++;
							} 
					break;
				case 10:
				switch (pauseMenuIndex) {
            case 0: 
                                        
                GameScene.showHud = true;
                GameScene.inputFlags = 0;
                // Restores a panel saved by initPauseMenu and rewraps the level's message, then
                // zeroes savedFadeAmount so the restore happens only once.
                if (savedFadeAmount > 0) {
                    selected = savedSelected;
                    fadeIn = savedFadeIn;
                    fadeAmount = savedFadeAmount;
                    fadeHeight = savedFadeHeight;
                    menuIndex = savedMenuIndex;
                    textBox.wrap(level.messageText); 
                    savedFadeAmount = 0;
                    
                }
                targetState = -5;
                break;
            case 1:
                targetState = - 11;

                break;
            case 2:
                
                targetState = -10;
                break;
            case 3:
                targetState = -6;

            
            }
				break;
				case 3:
			
        GameScene.showHud = true;
        GameScene.inputFlags = 0;
        if (savedFadeAmount > 0) {
            selected = savedSelected;
            fadeIn = savedFadeIn;
            fadeAmount = savedFadeAmount;
            fadeHeight = savedFadeHeight;
            menuIndex = savedMenuIndex;
            textBox.wrap(level.messageText); 
            savedFadeAmount = 0;
            
        }
        targetState = -5;
				
				break;
            
        
        
     }
     
 }
 
 private void onPauseMenuKeyReleased (int code)
 {
     
 }
 
 /**
  * Defaults to Yes and wraps the question text for drawSoundPrompt.
  */
 private void initSoundPrompt ()
 {

	soundYesSelected = true;
	textBox.setSize(110, textBox.getTextHeight());
	textBox.wrap(Strings.SOUND_OPTIONS[0]);

    }

				
 private int updateSoundPrompt ()
 {
     return -1;
 }
 
 public void drawSoundPrompt (Graphics g)
 {
	g.setClip(0, 0, 130, 130);
	g.setColor(0);
	g.fillRect(0, 0, 130, 130);
	g.setFont(Font.getFont(64, 0, 8));
	textBox.drawCentered(g, 10, 45, 0xffffff, 0);


	g.setColor(0xffffff);
	font.drawText(g, "Yes", 65, 65, Graphics.TOP|Graphics.HCENTER);
	font.drawText(g, "No", 65, 85, Graphics.TOP|Graphics.HCENTER);
    
	if (!soundYesSelected) {
         GameUtils.drawWedge(g, 35, 85, 1);
					} else {

									GameUtils.drawWedge(g, 35, 65, 1);
     }
    
	GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
 }


 /**
  * Codes 2 and 8 pick Yes or No; code 10 applies the choice and moves to the title (-9). With a
  * saved volume of 0, the choice is ignored and music stays off.
  */
 private void onSoundPromptKey (int code)
 {
	switch (code) {

   case 2:
			if (!soundYesSelected) {
                 soundYesSelected = true;
             }
             break;
             
   case 8: 
				if (soundYesSelected) {
                 soundYesSelected = false;
             }
             break;
					case 10:
              if (volume > 0) {
								musicOn = soundYesSelected;
							}
                     targetState = -9;
                     break;
}
 }
 
 private void onSoundPromptKeyReleased (int code)
 {

 }
 

 private void initLevelSelect ()
 {
					selected = false;
					fadeIn = true;
					fadeAmount = 0;
					fadeHeight = 0;
					levelSelect = 0;

 }
 private int updateLevelSelect ()
 {
     if (musicOn && !levelActive) {
         if (musicState != 1) {
             sound.play(100);
             musicState = 1;
         }
     }
				if (!levelActive) {
          game.update();
     }

     return -1;
 }
/**
 * Seven chapter boxes at x 15, 30 ... 105: unlocked ones are filled dark, the selected one bright,
 * and locked ones stay empty; the selected chapter's name appears below them.
 */
public void drawLevelSelect (Graphics g)
{
	
			g.setClip(0, 0, 130, 130);
			g.setColor(0);
			g.fillRect(0, 0, 130, 130);
			if (!levelActive) {
					game.paint(g);
					} else {
							drawPauseMenu(g);
						}
					g.setClip(0, 0, 130, 130);
			drawFadePanel(g, fadeIn, 0);
			
			if (fadeHeight >= 30) {
		       
		        int i;
		        for (i = 0; i < 7; i++) {
		            g.setColor(0x5c1652);
		            g.drawRect(20-5 + 15*i, 67-(fadeHeight>>1)-10+5, 8, 8);
		           if ((i <= unlockedLevel) && (i != levelSelect)) {
		            g.fillRect(20-3 + 15*i, 69-(fadeHeight>>1)-10+5, 5, 5);
		            } else {
					if (i == levelSelect) {	
		            g.setColor(0xa32792);
		            g.fillRect(20-3 + 15*i, 69-(fadeHeight>>1)-10+5, 5, 5);
		            	}
		           }
				}
		        g.setColor(0x7854);
		        font.drawText(g, Strings.ACTION_NAMES[levelSelect], 65, 70, Graphics.TOP|Graphics.HCENTER);
		    
			} 

			
					GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
		GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[1], 2);
			
}
	
	
 /**
  * Codes 4 and 6 move within 0 to unlockedLevel, so locked chapters cannot be chosen. Code 10 sets
  * currentChapter and goes to the chapter state (-12); code 3 closes the panel.
  */
 private void onLevelSelectKey (int code)
 {
     switch (code) {
   case 3:
			if (fadeHeight >= 30) {
                 selected = true;
             }
					break;
        case 4:
				if (fadeHeight >= 30) {
                if (levelSelect > 0) {
                    levelSelect--;
                } 
              }
              break;
        case 6:
				if (fadeHeight >= 30) {
                if (levelSelect < unlockedLevel) {
                    levelSelect++;
                } 
             }	
             break;
				case 10:
				if (fadeHeight >= 30) {
                if (levelSelect <= unlockedLevel) {
                    restartLevel = false;
                    currentChapter = levelSelect;		
                    targetState = -12;                    
										}
				}
							break;
}
 }
 
 private void onLevelSelectKeyReleased (int code)
 {
 }
 
private void initResumeWait ()
{
	
}

private int updateResumeWait ()
{
	
	return -1;
}

public void drawResumePrompt (Graphics g)
{

	g.setClip(0, 0, 130, 130);
	g.setColor(0);
	g.fillRect(0, 0, 130, 130);
	font.drawText(g, "Press right softkey", 65, 50, 0x11);
	font.drawText(g, "to resume!", 65, 65, 0x11);
}	
	
	/**
	 * Only code 10, the key the prompt asks for, resumes, by targeting the state saved in
	 * returnState by showNotify.
	 */
	private void onResumeKey(int code)
	{
		switch (code) {
      
      case 10:
          targetState = returnState;
    
          
          break;
          
      default:
          break;
      }
							
}
	
	private void onResumeKeyReleased (int code)
	{
			
	}


/**
 * Blocks the calling thread, polling isLoaded in a tight loop until the loader reports it is done.
 */
public static void waitResources()
{
	while (!(resources.isLoaded())) {	
	
	}

}


/**
 * Drops the overlay and chapter images and, if the prologue is due, wraps its text. The box is
 * then sized to the full text height so every line can scroll.
 */
private void initIntro ()
{
	
	overlayImage = null;

	chapterImage = null;

	timer = 0;
	if (showPrologue) 
	{
		textBox.wrap(

		     "Now old desire doth in his death-bed lie,/n"
                     + "And young affection gapes to be his heir;/n"
                     + "That fair for which love groan'd for and would die,/n"
                     + "With tender Juliet match'd,/n"
		     + " is now not fair./n"
                     + "Now Romeo is beloved and loves again,/n"
                     + "Alike betwitched by the charm of looks,/n"
                     + "But to his foe supposed he must complain,/n"
                     + "And she steal love's sweet bait from fearful hooks:/n"
	
		     + "Being held a foe,/n"
		     + " he may not have access "
                     + "To breathe such vows as lovers use to swear;/n"
		     + "And she as much in love,/n"
		     + " her means much less"
                     + "To meet her new-beloved any where:/n"
		     + "But passion lends them power,/n"
		     + " time means,/n"
		     + " to meet"
                     + "Tempering extremities with extreme sweet./n"
                     );		
	}
	
	textBox.setSize(120, textBox.getTextHeight());
	
}

/**
 * Scrolls one pixel per frame; after textHeight + 130 frames the text has crossed the whole
 * screen. It then shrinks the box back, clears showPrologue and starts the level (-5); 200 pixels
 * of text take 330 frames, about 33 seconds.
 */
private int updateIntro ()
{
	if (showPrologue) {
		if (timer < textBox.getTextHeight() + 130) {
			timer++;
	} else {
				textBox.setSize(120, 60);
				targetState = -5;
				showPrologue = false;
				timer = 0;
	}
}	
	return -1;
}

public void drawIntro (Graphics g)
{
			g.setClip(0, 0, 130, 130);
			g.setColor(0);
			g.fillRect(0, 0, 130, 130);
			if (showPrologue) {
         if (textBox != null) {
						// Text starts at y 130 - timer, just below the screen; the black strips
						// drawn next cover the top and bottom 10 rows.
						textBox.drawLines(g, 10, 130-timer, 0x5D706A, 0);
         }
         g.setColor(0);
         g.fillRect(0, 0, 130, 10);
         g.fillRect(0, 120, 130, 10);
			}
			GameUtils.drawPortrait(g, softKeyImage, Strings.SOFTKEY_LABELS[0], 1);
}

/**
 * Code 10 skips the prologue the same way updateIntro ends it.
 */
private void onIntroKey(int code)
{
	switch (code) {
				case 10:
         if (showPrologue) {
         showPrologue = false;
				textBox.setSize(120, 60);
				targetState = -5;
         timer = 0;
				}
				break;

}
				
}

private void onIntroKeyReleased (int code)
{
	
}

}
