package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The start: shows the one canvas, loads the records and the shop's saved state, opens the language
 * screen and starts the frame loop. Pausing or leaving stores the lives-refill countdown.
 */
public class GameMIDlet extends MIDlet {
	private boolean started;

	protected void startApp() {
		if (!started) {
			started = true;
			Device.open(this);
			BubbleShooter.initRecords();
			JewelGame.init();
			BubbleShooter.loadState();
			BaseScreen.setScreen(22);
			Device.start();
		}
		BaseScreen.active = true;
	}

	protected void pauseApp() {
		BaseScreen.active = false;
		JewelGame.storeTimer();
	}

	protected void destroyApp(boolean unconditional) {
		BaseScreen.active = false;
		Device.stop();
		JewelGame.storeTimer();
	}
}
