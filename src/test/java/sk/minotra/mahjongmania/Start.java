package sk.minotra.mahjongmania;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the game at 480x800 and reads commands from standard input, one a line:
 * tap X Y, drag X1 Y1 X2 Y2, key CODE, back, pause, resume, lock, unlock, wait MS, shot FILE.png.
 * After each command it prints the screen on top. The app's data (record stores, preferences) is
 * kept in target/device from one run to the next.
 */
@RunWith(MidpRunner.class)
@Config(qualifiers = "w480dp-h800dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start
{
	public static void main(String[] args)
	{
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures())
		{
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception
	{
		// the device's storage outlives a run: the app's data comes from and goes back to target/device
		File data = RuntimeEnvironment.getApplication().getFilesDir().getParentFile();
		copy(new File("target/device"), data);
		Device device = new Device();
		device.launch();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while (!device.ended() && (line = in.readLine()) != null)
		{
			String[] w = line.trim().split("\\s+");
			switch (w[0])
			{
				case "":
					continue;
				case "tap":
					device.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
					break;
				case "drag":
					device.drag(Integer.parseInt(w[1]), Integer.parseInt(w[2]), Integer.parseInt(w[3]), Integer.parseInt(w[4]));
					break;
				case "key":
					device.key(Integer.parseInt(w[1]));
					break;
				case "back":
					device.back();
					break;
				case "pause":
					device.pause();
					break;
				case "resume":
					device.resume();
					break;
				case "lock":
					device.lock();
					break;
				case "unlock":
					device.unlock();
					break;
				case "wait":
					device.waitMs(Long.parseLong(w[1]));
					break;
				case "shot":
					device.shot(w[1]);
					break;
				default:
					System.out.println("unknown command: " + line);
					continue;
			}
			System.out.println(device.ended() ? "ended" : device.top());
			copy(data, new File("target/device"));
		}
	}

	private static void copy(File from, File to) throws IOException
	{
		if (!from.exists())
		{
			return;
		}
		Files.walk(from.toPath()).forEach(path -> {
			Path target = to.toPath().resolve(from.toPath().relativize(path));
			try
			{
				if (Files.isDirectory(path))
				{
					Files.createDirectories(target);
				}
				else
				{
					Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
				}
			}
			catch (IOException e)
			{
				throw new UncheckedIOException(e);
			}
		});
	}
}
