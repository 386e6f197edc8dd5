package sk.minotra.mahjongmania.fx;

import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;

import inlogic.android.app.InlogicMidletActivity;

import java.util.Hashtable;

/**
 * Music through a MediaPlayer and effects through a SoundPool, both read from the assets. A file
 * or player that fails is only reported, and the game goes on without that sound.
 */
public class SoundManager
{
	private static boolean soundOn = true;

	private static SoundPool soundPool;
	/**
	 * Effect file name to its SoundPool id.
	 */
	private static Hashtable<String, Integer> sfxIds = new Hashtable<String, Integer>();

	private String[] playList;
	private MediaPlayer player;

	/**
	 * The music paths are taken from the assets root; a leading "/" is dropped when opened.
	 */
	public void LoadPlayList(String[] files)
	{
		playList = files;
	}

	/**
	 * loops -1 plays the track for ever.
	 */
	public synchronized void Play(int index, int loops)
	{
		Stop();
		if (!soundOn)
		{
			return;
		}
		try
		{
			String path = playList[index];
			if (path.startsWith("/"))
			{
				path = path.substring(1);
			}
			AssetFileDescriptor afd = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().openFd(path);
			player = new MediaPlayer();
			try
			{
				player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
			}
			finally
			{
				afd.close();
			}
			player.setLooping(loops == -1);
			player.prepare();
			player.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// a player that failed before start cannot be stopped, only released
			if (player != null)
			{
				player.release();
				player = null;
			}
		}
	}

	public synchronized void Stop()
	{
		if (player != null)
		{
			player.stop();
			player.release();
			player = null;
		}
	}

	/**
	 * Switches music and effects; off also stops the music.
	 */
	public void SetSoundOn(boolean on)
	{
		soundOn = on;
		if (!on)
		{
			Stop();
		}
	}

	public static void LoadSfxList(String[] files)
	{
		soundPool = new SoundPool.Builder()
			.setMaxStreams(4)
			.setAudioAttributes(new AudioAttributes.Builder()
				.setUsage(AudioAttributes.USAGE_GAME)
				.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
				.build())
			.build();
		for (int i = 0; i < files.length; i++)
		{
			try
			{
				AssetFileDescriptor afd = InlogicMidletActivity.DEFAULT_ACTIVITY.getAssets().openFd(files[i]);
				try
				{
					sfxIds.put(files[i], Integer.valueOf(soundPool.load(afd, 1)));
				}
				finally
				{
					afd.close();
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Plays the effect once, at full volume, while sound is on.
	 */
	public static void playSfx(String name)
	{
		if (!soundOn)
		{
			return;
		}
		Integer id = sfxIds.get(name);
		if (id != null)
		{
			soundPool.play(id.intValue(), 1f, 1f, 1, 0, 1f);
		}
	}
}
