package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.ButtonName;
import org.microemu.device.j2se.J2SEButton;
import org.microemu.device.j2se.J2SEInputMethod;

import main.PuttPuttGolfMIDlet;

/**
 * Starts the game in MicroEmulator's headless mode from a descriptor with the given properties.
 */
final class Phone {
	static PuttPuttGolfMIDlet midlet;

	/**
	 * Returns the game screen once the host shows it; with manual set, its loop is halted again
	 * so the test runs the ticks.
	 */
	static Camera start(String properties, boolean manual) throws Exception {
		File jad = File.createTempFile("puttputtgolf", ".jad");
		jad.deleteOnExit();

		try (Writer writer = new FileWriter(jad)) {
			writer.write("MIDlet-1: Putt Putt Golf,,main.PuttPuttGolfMIDlet\nMIDlet-Name: Putt Putt Golf\n" + properties);
		}

		PuttPuttGolfMIDlet.languageIds = null;
		Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
			"--propertiesjad", jad.getPath(), "main.PuttPuttGolfMIDlet" });

		Camera camera = null;

		for (int i = 0; i < 200 && (camera == null || camera.loop == null); i++) {
			Thread.sleep(20);

			if (PuttPuttGolfMIDlet.languageIds != null) {
				midlet = (PuttPuttGolfMIDlet)MIDletBridge.getCurrentMIDlet();
				Field screen = PuttPuttGolfMIDlet.class.getDeclaredField("gameScreen");
				screen.setAccessible(true);
				camera = (Camera)screen.get(midlet);
			}
		}

		if (manual) {
			camera.hideNotify();
			Thread.sleep(100);
		}

		return camera;
	}

	static void press(Camera camera, int action) {
		camera.keyPressed(camera.getKeyCode(action));
	}

	/** Presses the phone's right soft key through the emulator's own key handling. */
	static void pressRightSoftKey() {
		Device device = DeviceFactory.getDevice();

		for (int i = 0; i < device.getButtons().size(); i++) {
			J2SEButton button = (J2SEButton)device.getButtons().elementAt(i);

			if (button.getFunctionalName() == ButtonName.SOFT2) {
				((J2SEInputMethod)device.getInputMethod()).buttonPressed(button, '\0');
			}
		}
	}

	/** Runs ticks until the ball lies still, at most limit of them. */
	static void roll(Camera camera, int limit) {
		camera.tick();

		for (int i = 0; i < limit && !camera.aiming; i++) {
			camera.tick();
		}
	}
}
