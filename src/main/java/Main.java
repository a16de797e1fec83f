/*
 * The constructor starts the GameCanvas run method on its own thread straight away; startApp only
 * makes that canvas current, and pauseApp does nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Main extends MIDlet {
	private Display display;
	private GameCanvas canvas;
	private Thread canvasThread;

	public Main() {
		display = Display.getDisplay(this);
		canvas = new GameCanvas(this, display);
		canvasThread = new Thread(canvas);
		canvasThread.start();
	}

	protected void startApp() {
		display.setCurrent(canvas);
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		this.notifyDestroyed();
	}
}
