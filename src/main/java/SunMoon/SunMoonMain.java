/*
 * Runs the application as a MIDlet that draws every screen on one shared ScrollCanvas and switches
 * between screens by a byte id. startApp builds the canvas, advances a splash progress bar while
 * it constructs the help, place, settings and output screens, and then shows either the about text
 * or the time-limit notice. setDisplay records the previous screen, swaps the command set and
 * redirects to the notice when the time limit has passed or the notice has not been acknowledged.
 * commandAction turns commands into screen changes, while paint and keyPressed forward drawing and
 * keys to whichever object matches currentScreen.
 */
package SunMoon;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.HelpScreen;
import unnamed.PlaceSelector;
import unnamed.ScrollCanvas;
import unnamed.SettingsScreen;
import unnamed.SplashScreen;
import unnamed.SunMoonView;
import unnamed.TextLabel;

public class SunMoonMain extends MIDlet implements CommandListener
{
	/**
	 * Shared canvas that every screen object receives at construction; commands are added to and
	 * removed from it as screens change.
	 */
	public static ScrollCanvas canv;
	private static SplashScreen splash;
	private static HelpScreen helpScreen;
	private static SettingsScreen settingsScreen;
	private static SunMoonView outputScreen;
	public static PlaceSelector locs;
	private static Command okCommand, acceptCommand, cancelCommand,
		quitCommand, aboutCommand, helpCommand, settingsCommand, sunCommand, moonCommand;
	/**
	 * Selects the body shown and calculated: false for the Sun, true for the Moon; set by the
	 * Sun/Moon commands and flipped by keyPressed.
	 */
	public static boolean onMoon;
	/**
	 * Passed to helpScreen.showHelp: 1 on settings, 2 on the place list, 0 elsewhere; HELP_SCREEN
	 * leaves it unchanged, so help matches the screen it was opened from.
	 */
	public static byte helpContext;
	/**
	 * previousScreen is where OK returns; it is overwritten on every setDisplay call, including
	 * the internal redirects.
	 */
	private static byte currentScreen, previousScreen;
	/**
	 * SETTINGS_SCREEN has no case of its own in setDisplay or paint; it is served by their default
	 * branches.
	 */
	public static final byte SETTINGS_SCREEN = 0;
	public static final byte LOCS_SCREEN = 1;
	public static final byte OUTPUT_SCREEN = 2;
	public static final byte SPLASH_SCREEN = 3;
	public static final byte ABOUT_SCREEN = 4;
	public static final byte HELP_SCREEN = 5;
	public static final byte DEMO_SCREEN = 6;

	//fourteen-day demo
	public static final long DEMO_TIME_LIMIT = 14L*24L*60L*60L*1000L;
	private static TextLabel demoNotice;
	/**
	 * Set only when OK dismisses the notice, and cleared whenever settings are accepted, cancelled
	 * or applied through Sun/Moon, so each trip to the output screen first passes through the
	 * notice.
	 */
	private static boolean settingsAccepted;

 public void startApp()
 {
  Displayable currentScreen;
  Image splashImage;

  // A non-null current displayable means initialisation has already run, so a later startApp call
  // does nothing.
  currentScreen = Display.getDisplay(this).getCurrent();
  if(currentScreen == null)
  {
	 // A missing splash image is tolerated by passing null to the canvas.
	 try { splashImage = Image.createImage("/res/splash.png"); }
	 catch(IOException e) { splashImage = null; }
	 canv = new ScrollCanvas(this, splashImage, Display.getDisplay(this).isColor());
	 splash = new SplashScreen(canv, "Sun & Moon Times", "1.0", "\u00a9 ExampleSoft");
	 // This also keeps setDisplay from calling hide on settingsScreen, which is still null here;
	 // removeCommands returns early because the commands do not exist yet.
	 SunMoonMain.currentScreen = ABOUT_SCREEN;  //not SETTINGS_SCREEN, so nothing is left yet
	 setDisplay(SPLASH_SCREEN);
	 Display.getDisplay(this).setCurrent(canv);
	 splash.animateTo(6, 500, 1500);
	 //now initialise the app
	 helpScreen = new HelpScreen(canv);
	 // Each step call advances the splash bar after one construction phase; finish closes it once
	 // all screens exist.
	 splash.step();
	 quitCommand = new Command("Quit", Command.EXIT, 0);
	 okCommand = new Command("OK", Command.OK, 1);
	 acceptCommand = new Command("Accept", Command.SCREEN, 1);
	 cancelCommand = new Command("Cancel", Command.SCREEN, 2);
	 settingsCommand = new Command("Settings", Command.SCREEN, 3);
	 sunCommand = new Command("Sun", Command.SCREEN, 4);
	 moonCommand = new Command("Moon", Command.SCREEN, 5);
	 helpCommand = new Command("Help", Command.SCREEN, 6);
	 aboutCommand = new Command("About", Command.SCREEN, 7);
	 splash.step();
	 locs = new PlaceSelector(canv);
	 splash.step();
	 settingsScreen = new SettingsScreen(canv, locs, DEMO_TIME_LIMIT);
	 splash.step();
	 outputScreen = new SunMoonView(canv, settingsScreen);
	 splash.step();
	 // Must follow the creation of outputScreen, whose appendDate formats the date in the notice.
	 buildDemoNotice();
	 splash.finish();
	 // currentScreen is forced to SETTINGS_SCREEN in both branches so previousScreen becomes
	 // settings and OK on the about or notice screen leads there.
	 if(settingsScreen.fetching)
	 {
		SunMoonMain.currentScreen = SunMoonMain.SETTINGS_SCREEN;
		setDisplay(SunMoonMain.ABOUT_SCREEN);
	 }
	 else
	 {
		SunMoonMain.currentScreen = SunMoonMain.SETTINGS_SCREEN;
		setDisplay(SunMoonMain.DEMO_SCREEN);
	 }
	 onMoon = false;
	 outputScreen.startCalculation(onMoon);
	 // removeCommands never removes quitCommand, so once added here it stays on the canvas through
	 // every later screen change.
	 canv.addCommand(quitCommand);
	 canv.setCommandListener(this);
  }
 }

 public void pauseApp() { }

 public void destroyApp(boolean unconditional)
 {
	notifyDestroyed();
 }

 private void buildDemoNotice()
 {
	StringBuffer sb;
	sb = new StringBuffer(256);
	sb.append("This is a time limited application");
	if(settingsScreen.timedOut)
	{
		sb.append(".\n\nIt will no longer do calculations because the time limit was on ");
	}
	else sb.append(" and it will expire on ");
	// Expiry is fetchStart plus DEMO_TIME_LIMIT, 14 × 24 × 60 × 60 × 1000 = 1,209,600,000 ms; the
	// same date is given whether it is still ahead or already passed.
	outputScreen.appendDate(sb, settingsScreen.fetchStart + DEMO_TIME_LIMIT, true);
	sb.append("\n\nBuy ");
	sb.append("Sun & Moon Times");
	sb.append(" from\n");
	sb.append("www.examplesoft.example");
	sb.append(" today.");
	// The notice is built once; paint draws it on DEMO_SCREEN and setDisplay uses its height as
	// the scroll range.
	demoNotice = new TextLabel(canv, sb.toString(), null,
		canv.textColor, 0, 0, 0);
 }

 public void removeCommands()
 {
  //commands not created yet
  if(okCommand == null) return;
  canv.removeCommand(okCommand);
  canv.removeCommand(acceptCommand);
  canv.removeCommand(cancelCommand);
  canv.removeCommand(settingsCommand);
  canv.removeCommand(aboutCommand);
  canv.removeCommand(helpCommand);
  canv.removeCommand(sunCommand);
  canv.removeCommand(moonCommand);
 }

 public void setDisplay(byte displayID)
 {
    // previousScreen is taken before currentScreen changes, so after a redirect it holds the
    // requested screen rather than the one first left.
    previousScreen = currentScreen;
	//leaving the Settings screen
	if(previousScreen == SETTINGS_SCREEN)
	{
		settingsScreen.hide();
	}
	currentScreen = displayID;
	removeCommands();
	//check for demo expiry
	if(currentScreen != SPLASH_SCREEN && currentScreen != DEMO_SCREEN)
	{
		// With the limit passed, any request other than splash or notice becomes the notice; e.g.
		// asking for OUTPUT_SCREEN ends with currentScreen DEMO_SCREEN and previousScreen
		// OUTPUT_SCREEN, and OK there then quits.
		if(settingsScreen.timedOut)
		{
			setDisplay(SunMoonMain.DEMO_SCREEN);
			return;
		}
	}
	switch(currentScreen)
	{
		// Serves SETTINGS_SCREEN and any id not listed below.
		default: {
			canv.addCommand(acceptCommand);
			canv.addCommand(cancelCommand);
			canv.addCommand(helpCommand);
			canv.addCommand(sunCommand);
			canv.addCommand(moonCommand);
			helpContext = 1;
			settingsScreen.show();
		} break;
		case LOCS_SCREEN: {
			canv.addCommand(acceptCommand);
			canv.addCommand(cancelCommand);
			canv.addCommand(helpCommand);
			helpContext = 2;
			locs.show();
		} break;
		case OUTPUT_SCREEN: {
			helpContext = 0;
			// The output is withheld until the notice is dismissed: the notice is shown instead,
			// and its OK sets settingsAccepted and comes back here.
			if(!settingsAccepted)
			{
				//return to DEMO_SCREEN
				setDisplay(SunMoonMain.DEMO_SCREEN);
				return;
			}
			canv.addCommand(quitCommand);
			canv.addCommand(settingsCommand);
			if(onMoon) canv.addCommand(sunCommand);
			else canv.addCommand(moonCommand);
			canv.addCommand(aboutCommand);
			outputScreen.setShowMoon(onMoon);
		} break;
		case SPLASH_SCREEN: {
			helpContext = 0;
			splash.repaintBar();
		} break;
		// ABOUT falls through to the HELP case after zeroing helpContext, so both get OK and
		// helpScreen, with context 0.
		case ABOUT_SCREEN:
			helpContext = 0;
		case HELP_SCREEN: {
			canv.addCommand(okCommand);
			helpScreen.showHelp(helpContext);
		} break;
		case DEMO_SCREEN: {
			helpContext = 0;
			// On the notice, OK quits instead of returning when the limit has passed.
			if(settingsScreen.timedOut) canv.addCommand(quitCommand);
			canv.addCommand(okCommand);
			canv.setContentHeight(demoNotice.getHeight(), 0);
		} break;
	}
	// A single repaint follows the screen and command changes.
	canv.repaint();
 }

 public void commandAction(Command c, Displayable d)
 {
	if(c == quitCommand)
	{
		destroyApp(true);
		return;
	}
	if(c == settingsCommand)
	{
		setDisplay(SunMoonMain.SETTINGS_SCREEN);
		return;
	}
	if(c == helpCommand)
	{
		setDisplay(SunMoonMain.HELP_SCREEN);
		return;
	}
	if(c == aboutCommand)
	{
		setDisplay(SunMoonMain.ABOUT_SCREEN);
		return;
	}
	if(c == acceptCommand)
	{
		if(currentScreen == SETTINGS_SCREEN)
		{
			// Applying settings clears settingsAccepted, so setDisplay(OUTPUT_SCREEN) shows the
			// notice first; the calculation is still started here with the new settings.
			settingsScreen.applyChanges();
			settingsAccepted = false;
			setDisplay(OUTPUT_SCREEN);
			outputScreen.startCalculation(onMoon);
			return;
		}
		else
		{
			// Accept is carried only by the settings screen and the place list, so this branch
			// handles the place list; no later test matches acceptCommand, so nothing more runs.
			settingsScreen.onResume();
			setDisplay(SunMoonMain.SETTINGS_SCREEN);
		}
	}
	if(c == okCommand)
	{
		if(currentScreen == DEMO_SCREEN)
		{
			if(settingsScreen.timedOut)
			{
				destroyApp(true);
				return;
			}
			// Acknowledging the notice lets the next OUTPUT_SCREEN request through.
			settingsAccepted = true;
		}
		setDisplay(previousScreen);
		return;
	}
	if(c == cancelCommand)
	{
		if(currentScreen == SETTINGS_SCREEN)
		{
			// Cancel discards edits by reloading the stored settings and goes to the output
			// without starting a new calculation.
			settingsScreen.reloadSettings();
			settingsAccepted = false;
			setDisplay(OUTPUT_SCREEN);
			return;
		}
		else
		{
			// Cancel on the place list calls onPause and goes back to settings.
			settingsScreen.onPause();
			setDisplay(SunMoonMain.SETTINGS_SCREEN);
		}
	}
	if(c == sunCommand || c == moonCommand)
	{
		if(c == moonCommand) onMoon = true;
		else onMoon = false;
		// On settings, Sun/Moon acts like Accept for the chosen body; elsewhere, re-entering
		// OUTPUT_SCREEN swaps which of the two commands is offered and calls setShowMoon.
		if(currentScreen == SETTINGS_SCREEN)
		{
			settingsScreen.applyChanges();
			settingsAccepted = false;
			setDisplay(OUTPUT_SCREEN);
			outputScreen.startCalculation(onMoon);
		}
		else setDisplay(OUTPUT_SCREEN);
	}
 }

 public void paint(Graphics g)
 {
	switch(currentScreen)
	{
		case LOCS_SCREEN:
			locs.paint(g); break;
		case OUTPUT_SCREEN:
			outputScreen.paint(g); break;
		case SPLASH_SCREEN:
			splash.paint(g); break;
		case ABOUT_SCREEN:
		case HELP_SCREEN:
			helpScreen.paint(g); break;
		case DEMO_SCREEN: {
			// demoNotice is null until late in startApp.
			if(demoNotice != null) demoNotice.paint(g);
		} break;
		default:
			settingsScreen.paint(g);
	}
 }

 public boolean keyPressed(int keyCode)
 {
	boolean repaintRequest;

	// Each screen's handleKey result is returned as is; splash and notice screens ignore keys and
	// return false.
	if(currentScreen == SETTINGS_SCREEN)
	{
		return settingsScreen.handleKey(keyCode);
	}
	else if(currentScreen == OUTPUT_SCREEN)
	{
		repaintRequest = outputScreen.handleKey(keyCode);
		//toggle Sun & Moon
		if(repaintRequest)
		{
			if(onMoon)
			{
				canv.removeCommand(sunCommand);
				canv.addCommand(moonCommand);
				onMoon = false;
			}
			else
			{
				canv.removeCommand(moonCommand);
				canv.addCommand(sunCommand);
				onMoon = true;
			}
			return true;
		}
		else return false;
	}
	else if(currentScreen == LOCS_SCREEN)
	{
		return locs.handleKey(keyCode);
	}
	else if(currentScreen == ABOUT_SCREEN || currentScreen == HELP_SCREEN)
	{
		return helpScreen.handleKey(keyCode);
	}
	else return false;
 }
}
