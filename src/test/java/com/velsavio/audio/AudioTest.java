package com.velsavio.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.velsavio.diep.io.App;
import com.velsavio.filesystem.FileManager;
import com.velsavio.framework.VelsavioAndroidActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioTest {
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private VelsavioAndroidActivity activity;
	/** The shipped asset beep.wav (250 ms), also copied to the game's files folder. */
	private File file;

	/** Robolectric decodes no audio: its media layer gets each file's length from the file's WAV header, and its players
	 * follow MediaPlayer's state rules (a call in a wrong state puts the player in the Error state). */
	@Before
	public void startWithSounds() throws IOException {
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
			try {
				new FileInputStream(fd).getChannel().read(header, offset);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			int duration = (int) (header.getInt(40) * 1000L / header.getInt(28));
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("wav" + duration), new ShadowMediaPlayer.MediaInfo(duration, 0));
			return "wav" + duration;
		});
		ShadowMediaPlayer.setCreateListener((player, shadow) -> {
			players.add(player);
			shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		});
		activity = App.start();
		file = new File(activity.getFilesDir(), "Contents/Resources/beep.wav");
		file.getParentFile().mkdirs();
		try (InputStream in = activity.getAssets().open("beep.wav")) {
			Files.copy(in, file.toPath());
		}
	}

	@Test
	public void mediaPlayerWrapperLoadsReportsAndPlaysWithTheActivity() {
		MediaPlayerWrapper.load(FileManager.STORAGE_ASSETS, "missing.wav");
		MediaPlayerWrapper.load(FileManager.STORAGE_FILES, "beep.wav");
		List<String> engine = App.engine();
		assertEquals("nativeOnSoundLoaded(0, missing.wav, -1, false)", engine.get(engine.size() - 2));
		String loaded = engine.get(engine.size() - 1);
		int id = Integer.parseInt(loaded.replaceAll("nativeOnSoundLoaded\\(1, beep.wav, (\\d+), true\\)", "$1"));
		MediaPlayer player = players.get(players.size() - 1);

		MediaPlayerWrapper.start(id);
		assertTrue(player.isPlaying());
		App.controller.pause();
		assertFalse(player.isPlaying());
		App.controller.resume();
		assertTrue(player.isPlaying());
		MediaPlayerWrapper.setLooping(id, true);
		MediaPlayerWrapper.setVolume(id, 0.25f, 0.5f);
		MediaPlayerWrapper.seek(id, 100, true);
		App.idle();
		assertTrue(player.isLooping());
		assertEquals(0.5f, shadowOf(player).getRightVolume(), 0f);
		assertEquals(100, player.getCurrentPosition());
		assertFalse(player.isPlaying());
		MediaPlayerWrapper.unload(id);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void soundDurationIsTheFilesLength() {
		assertEquals(250, AudioHelper.getSoundDuration(FileManager.STORAGE_ASSETS, "beep.wav"));
		assertEquals(250, AudioHelper.getSoundDuration(FileManager.STORAGE_FILES, "beep.wav"));
		assertEquals(-1, AudioHelper.getSoundDuration(FileManager.STORAGE_FILES, "missing.wav"));
		assertEquals(-1, AudioHelper.getSoundDuration(7, "beep.wav"));
	}

	@Test
	public void effectPlaysOnceLoaded() throws InterruptedException {
		MCSound sound = MCAudio.sound;
		int id = sound.preloadEffect(file.getPath());
		sound.playEffect(id, 1f, 1f, MCSound.SOUND_PRIORITY, MCSound.SOUND_LOOP_TIME, MCSound.SOUND_RATE);
		while (sound.sampleIdToSoundInfo.isEmpty()) Thread.sleep(10);
		ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(sound, "mSoundPool"));
		pool.notifyPathLoaded(file.getPath(), true);
		assertTrue(pool.wasPathPlayed(file.getPath()));
	}

	@Test
	public void musicPlaysFromAnAssetAndAFileAfterRewindStopAndActivityPause() {
		MCMusic music = MCAudio.music;
		music.playBackgroundMusic("beep.wav", true);
		assertEquals(250, music.getDurationForSound("beep.wav"));
		App.idle();
		assertTrue(music.isBackgroundMusicPlaying());
		music.rewindBackgroundMusic();
		assertTrue(music.isBackgroundMusicPlaying());
		music.stopBackgroundMusic();
		App.idle();
		assertFalse(music.isBackgroundMusicPlaying());
		music.playBackgroundMusic("beep.wav", true);
		assertTrue(music.isBackgroundMusicPlaying());
		App.controller.pause();
		assertFalse(music.isBackgroundMusicPlaying());
		App.controller.resume();
		assertTrue(music.isBackgroundMusicPlaying());

		music.playBackgroundMusic(file.getPath(), true);
		App.idle();
		assertTrue(music.isBackgroundMusicPlaying());
	}
}
