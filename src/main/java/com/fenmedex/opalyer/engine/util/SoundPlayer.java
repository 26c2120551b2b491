/*
 * Plays one-shot sound effects and clicks and looping voice and background music, each on its own
 * static MediaPlayer, with all state in static fields. Each play method resets its player and
 * picks a source: without GameState.autoSave, a file path built from GameState.basePath, the path
 * and fileSuffix; with it, a descriptor from GameState.resourceLoader. It then prepares the
 * player, sets the volume (saved setting percent scaled by the requested percent) and starts. A
 * fade is armed by startBgmFade or startVoiceFade and advances one step per updateFades call.
 * saveState and restoreState copy this state to and from a MusicData.
 */
package com.fenmedex.opalyer.engine.util;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;

import app.engine.core.Game;

import com.fenmedex.opalyer.engine.cloud.model.MusicData;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * 声音播放
 */
public class SoundPlayer {
    /**
     * Per-channel fade state: the flag marks a running fade, Left counts the remaining updateFades
     * steps and Total the steps it began with, and Left/Total scales the volume.
     */
    static boolean musicFading = false;
    static boolean voiceFading = false;
    static int musicFadeLeft = 0;
    static int musicFadeTotal = 0;
    static int voiceFadeLeft = 0;
    static int voiceFadeTotal = 0;

    /**
     * 音效
     */
    static MediaPlayer effectPlayer = new MediaPlayer();
    /**
     * 音频
     */
    static MediaPlayer musicPlayer = new MediaPlayer();
    /**
     * 语音播放
     */
    static MediaPlayer voicePlayer = new MediaPlayer();
    /**
     * 点击音效
     */
    static MediaPlayer clickPlayer = new MediaPlayer();

    // SE效果
    public static int seVolume = 100;
    //BGM
    public static int bgmVolume = 100;
    //语音
    public static int voiceVolume = 100;
    //环境声音
    public static int ambientVolume = 100;

    /**
     * Set after a one-shot starts and cleared by completionListener when it finishes, so resumeAll
     * restarts only one-shots that had not yet ended.
     */
    static boolean effectPlaying = false;
    static boolean clickPlaying = false;

    /**
     * The path last given to playBgm. Together with isPlaying, it lets a repeat call only adjust
     * the volume instead of restarting the track.
     */
    static String currentBgm = "";

    /**
     * The path last given to playVoice, used the same way as currentBgm.
     */
    static String currentVoice = "";
    /**
     * Appended to every file path built from GameState.basePath, after the requested path.
     */
    static String fileSuffix = "0";

    /*
     * 出错时释放播放器
     */
    static MediaPlayer.OnErrorListener errorListener = new MediaPlayer.OnErrorListener() {
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            // Releases the player that reported the error. Returning false lets MediaPlayer go on
            // to call its completion listener.
            mp.release();
            return false;
        }
    };
    /**
     * 单次播放结束后清除播放标记
     */
    static MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            // One listener serves both one-shot players. It tells them apart by identity and
            // clears only the flag of the player that finished.
            if (SoundPlayer.effectPlayer == mp) {
                SoundPlayer.effectPlaying = false;
            } else if (SoundPlayer.clickPlayer == mp) {
                SoundPlayer.clickPlaying = false;
            }
        }
    };

    /**
     * 暂停所有声音
     */
    public static void pauseAll() {

        // Each pause has its own try, so a player that rejects pause in its current state does not
        // keep the others from pausing.
        try {
            effectPlayer.pause();
        } catch (Exception e) {
        }

        try {
            musicPlayer.pause();
        } catch (Exception e) {

        }

        try {
            clickPlayer.pause();
        } catch (Exception e) {

        }
        try {
            voicePlayer.pause();

        } catch (Exception e) {

        }
    }

    /**
     * 恢复所有声音
     */
    public static void resumeAll() {
        // Effect and click restart only while flagged as playing, but music and voice are started
        // every time. Each call has its own catch, so one failure does not keep the other channels
        // from resuming.
        try {
            if (effectPlaying)
                effectPlayer.start();
        } catch (Exception e) {
        }

        try {
            musicPlayer.start();
        } catch (Exception e) {

        }

        try {
            if (clickPlaying) {
                clickPlayer.start();
            }
        } catch (Exception e) {

        }
        try {
            voicePlayer.start();
        } catch (Exception e) {

        }
    }


    /**
     * 音效
     * 只播放一次，不循环
     *
     * @param path   path
     * @param volume volume
     */
    public static void playEffect(String path, int volume) {
        try {
            String targetPath = GameState.basePath + path + SoundPlayer.fileSuffix;
            // reset returns the player to idle so a new source can be set. Any effect still
            // sounding is cut off.
            SoundPlayer.effectPlayer.reset();
            // 播放结束 不处理
            SoundPlayer.effectPlayer.setOnCompletionListener(completionListener);

            // These two exact paths are served from the app's bundled assets, whatever the value
            // of GameState.autoSave.
            if (path.equals("Audio/SE/获得线索 (5).mp3")) {
                AssetFileDescriptor fileDescriptor = Game.context.getAssets().openFd("raw/getclues5.mp3");
                SoundPlayer.effectPlayer.setDataSource(
                        fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                // The asset descriptor is closed once setDataSource has been given its file
                // descriptor, offset and length.
                fileDescriptor.close();
                SoundPlayer.effectPlayer.prepare();
                // For example, a saved effect volume of 80 and a requested 50 give 40 from
                // scaleVolume, which setEffectVolume turns into a gain of 0.4.
                SoundPlayer.setEffectVolume(SoundPlayer.scaleVolume(GameState.saveData.effectVolume, volume));
                SoundPlayer.effectPlayer.start();
                SoundPlayer.effectPlayer.setLooping(false);

            } else if (path.equals("Audio/SE/click_1.mp3")) {
                AssetFileDescriptor fileDescriptor = Game.context.getAssets().openFd("raw/click_1.mp3");
                SoundPlayer.effectPlayer.setDataSource(
                        fileDescriptor.getFileDescriptor(),
                        fileDescriptor.getStartOffset(),
                        fileDescriptor.getLength());
                fileDescriptor.close();
                SoundPlayer.effectPlayer.prepare();
                SoundPlayer.setEffectVolume(SoundPlayer.scaleVolume(GameState.saveData.effectVolume, volume));
                SoundPlayer.effectPlayer.start();
                SoundPlayer.effectPlayer.setLooping(false);
            } else {
                // Without autoSave the file path is read directly. With it, the loader must return
                // a descriptor; a null result leaves the effect silent.
                if (!GameState.autoSave) {
                    SoundPlayer.effectPlayer.setDataSource(targetPath);
                    SoundPlayer.effectPlayer.prepare();
                    SoundPlayer.setEffectVolume(SoundPlayer.scaleVolume(GameState.saveData.effectVolume, volume));
                    SoundPlayer.effectPlayer.start();
                    SoundPlayer.effectPlayer.setLooping(false);
                } else {
                    // openAsDescriptor is called twice, once to test for null and once to supply
                    // the source.
                    if (GameState.resourceLoader.openAsDescriptor(path) != null) {
                        SoundPlayer.effectPlayer.setDataSource(GameState.resourceLoader.openAsDescriptor(path));
                        SoundPlayer.effectPlayer.prepare();
                        SoundPlayer.setEffectVolume(SoundPlayer.scaleVolume(GameState.saveData.effectVolume, volume));
                        SoundPlayer.effectPlayer.start();
                        SoundPlayer.effectPlayer.setLooping(false);
                    }
                }
            }
            // Reached whenever nothing above threw, including when no descriptor was found. An
            // exception skips it, and the flag keeps its old value.
            SoundPlayer.effectPlaying = true;
        } catch (Exception e) {

        }
    }


    /**
     * 停止音效播放，重置播放器
     */
    public static void stopEffect() {
        // Leaves the player idle, so the next playEffect can set a new source.
        SoundPlayer.effectPlayer.stop();
        SoundPlayer.effectPlayer.reset();
    }

    /**
     * 设置音效音量
     *
     * @param volume
     */
    public static void setEffectVolume(int volume) {
        // Converts a percent to MediaPlayer's per-channel gain, so 40 becomes 0.4f. The same gain
        // goes to both left and right.
        float localVolume = volume * 1.0f / 100f;
        if (SoundPlayer.effectPlayer != null) {
            SoundPlayer.effectPlayer.setVolume(localVolume, localVolume);
        }
    }

    /**
     * 播放点击音效
     *
     * @param path   path
     * @param volume volume
     */
    public static void playClick(String path, int volume) {
        // Follows the file-or-descriptor flow of playEffect on clickPlayer, using the saved click
        // volume. Only IOException is caught, so other player exceptions reach the caller.
        try {
            String targetPath = GameState.basePath + path + SoundPlayer.fileSuffix;
            SoundPlayer.clickPlayer.reset();
            SoundPlayer.clickPlayer.setOnCompletionListener(completionListener);
            if (!GameState.autoSave) {
                SoundPlayer.clickPlayer.setDataSource(targetPath);
                SoundPlayer.clickPlayer.prepare();
                SoundPlayer.setClickVolume(SoundPlayer.scaleVolume(GameState.saveData.clickVolume, volume));
                SoundPlayer.clickPlayer.start();
                SoundPlayer.clickPlayer.setLooping(false);
            } else {
                if (GameState.resourceLoader.openAsDescriptor(path) != null) {
                    SoundPlayer.clickPlayer.setDataSource(GameState.resourceLoader.openAsDescriptor(path));
                    SoundPlayer.clickPlayer.prepare();
                    SoundPlayer.setClickVolume(SoundPlayer.scaleVolume(GameState.saveData.clickVolume, volume));
                    SoundPlayer.clickPlayer.start();
                    SoundPlayer.clickPlayer.setLooping(false);
                }
            }
            // Cleared again by completionListener when the click ends, so resumeAll will not
            // replay it.
            SoundPlayer.clickPlaying = true;
        } catch (IOException e) {

        }
    }

    /**
     * 停止音效播放，重置播放器
     */
    public static void stopClick() {
        // Returns clickPlayer to idle for the next playClick.
        SoundPlayer.clickPlayer.stop();
        SoundPlayer.clickPlayer.reset();
    }

    /**
     * 设置音效音量
     *
     * @param volume
     */
    public static void setClickVolume(int volume) {
        // Percent to gain for clickPlayer, the same conversion as setEffectVolume.
        float localVolume = volume * 1.0f / 100f;
        if (SoundPlayer.clickPlayer != null) {
            SoundPlayer.clickPlayer.setVolume(localVolume, localVolume);
        }
    }

    /**
     * 播放语音，循环播放
     *
     * @param path   path
     * @param volume volume
     */
    public static void playVoice(String path, int volume) {
        try {
            // Stored before the branch, so the fade in computeVoiceVolume uses the latest
            // requested volume even when the voice is not restarted.
            SoundPlayer.voiceVolume = volume;
            // If the same path is still playing, only its volume changes and playback continues
            // where it is.
            if (SoundPlayer.currentVoice.equals(path) && SoundPlayer.voicePlayer.isPlaying()) {
                //语音正在播放
                SoundPlayer.setVoiceVolume(SoundPlayer.scaleVolume(GameState.saveData.voiceVolume, volume));
            } else {
                // Recorded before loading, so a failed load still counts as current; the next call
                // with this path reloads, because isPlaying is false.
                SoundPlayer.currentVoice = path;
//        停止当前语音播放并释放资源
                SoundPlayer.voicePlayer.reset();
                String localPath = GameState.basePath + path + SoundPlayer.fileSuffix;
                if (!GameState.autoSave) {
                    SoundPlayer.voicePlayer.setDataSource(localPath);
                    SoundPlayer.voicePlayer.prepare();
                    SoundPlayer.setVoiceVolume(SoundPlayer.scaleVolume(GameState.saveData.voiceVolume, volume));
                    SoundPlayer.voicePlayer.start();
                    // The voice loops until stopVoice, a finished fade or a call with a different
                    // path ends it.
                    SoundPlayer.voicePlayer.setLooping(true);
                } else {
                    if (GameState.resourceLoader.openAsDescriptor(path) != null) {
                        SoundPlayer.voicePlayer.setDataSource(GameState.resourceLoader.openAsDescriptor(path));
                        SoundPlayer.voicePlayer.prepare();
                        SoundPlayer.setVoiceVolume(SoundPlayer.scaleVolume(GameState.saveData.voiceVolume, volume));
                        SoundPlayer.voicePlayer.start();
                        SoundPlayer.voicePlayer.setLooping(true);
                    }
                }
            }
        } catch (IOException e) {

        }
    }

    /**
     * 停止音效播放，重置播放器
     */
    public static void stopVoice() {
        // Also cancels any fade, so updateVoiceFade stops touching this player.
        SoundPlayer.voicePlayer.stop();
        SoundPlayer.voicePlayer.reset();
        SoundPlayer.voiceFading = false;
    }

    /**
     * 语音 渐弱,在给定时间内音量逐渐减弱直到停止
     *
     * @param duration duration
     */
    public static void startVoiceFade(int duration) {
        // The step count is Game.frameRate times duration; for example, 30 and 2 give 60
        // updateFades steps.
        voiceFadeLeft = voiceFadeTotal = Game.frameRate * duration;
        SoundPlayer.voiceFading = true;
    }

    /**
     * 音量逐渐减弱，如果播放结束，重置播放器状态
     */
    private static void updateVoiceFade() {
        if (SoundPlayer.voiceFading) {
            voiceFadeLeft--;
            // Each step recomputes the volume from the full level: with 60 steps and 30 left, it
            // is half of computeVoiceVolume. At 0 the player is stopped rather than set to zero.
            // With a total of 0, the first step ends the fade without setting a volume.
            float localVolume = (float) voiceFadeLeft / (float) voiceFadeTotal * computeVoiceVolume();
            if (voiceFadeLeft <= 0) {
                voiceFadeLeft = 0;
                SoundPlayer.voiceFading = false;
                SoundPlayer.voicePlayer.stop();
            } else {
                SoundPlayer.voicePlayer.setVolume(localVolume, localVolume);
            }
        }
    }

    /**
     * 设置audio音量
     *
     * @param volume
     */
    public static void setVoiceVolume(int volume) {
        // Percent to gain for voicePlayer, the same conversion as setEffectVolume.
        float localVolume = volume * 1.0f / 100f;
        if (SoundPlayer.voicePlayer != null) {
            SoundPlayer.voicePlayer.setVolume(localVolume, localVolume);
        }
    }

    /**
     * 计算语音播放时的音量=语音默认音量*语音调整音量
     *
     * @return
     */
    private static float computeVoiceVolume() {
        // Multiplies two percents: 80 and 50 give 0.8 × 0.5 = 0.4. playVoice stores the
        // requested volume in voiceVolume.
        return (((float) GameState.saveData.voiceVolume) * 0.01f) * (float) ((float) SoundPlayer.voiceVolume * 0.01f);
    }

    //    ################ BGM #################

    /**
     * 播放背景音乐
     *
     * @param path   path
     * @param volume volume
     */
    public static void playBgm(String path, int volume) {
        try {
//        已经在播放相同的bgm
            SoundPlayer.bgmVolume = volume;
            // If the same track is still playing, only the volume is rescaled, so a repeat call
            // does not restart the music.
            if (SoundPlayer.currentBgm.equals(path) && SoundPlayer.musicPlayer.isPlaying()) {
//            app调整音乐音量
                SoundPlayer.setBgmVolume(SoundPlayer.scaleVolume(GameState.saveData.bgmVolume, volume));
            } else {
//            停止当前音乐播放
                stopBgm();
                // Set before loading, so if loading fails currentBgm still names this track but
                // isPlaying is false, and the next call tries again.
                SoundPlayer.currentBgm = path;
                String newPath = GameState.basePath + path + SoundPlayer.fileSuffix;
                SoundPlayer.musicPlayer.reset();
                if (!GameState.autoSave) {
                    SoundPlayer.musicPlayer.setDataSource(newPath);
                    SoundPlayer.musicPlayer.prepare();
                    SoundPlayer.setBgmVolume(SoundPlayer.scaleVolume(GameState.saveData.bgmVolume, volume));
                    SoundPlayer.musicPlayer.start();
                    SoundPlayer.musicPlayer.setLooping(true);
                } else {
                    // Opens the descriptor once and reuses it, unlike the other play methods.
                    FileDescriptor fs = GameState.resourceLoader.openAsDescriptor(path);
                    if (fs != null) {
                        SoundPlayer.musicPlayer.setDataSource(fs);
                        SoundPlayer.musicPlayer.prepare();
                        SoundPlayer.setBgmVolume(SoundPlayer.scaleVolume(GameState.saveData.bgmVolume, volume));
                        SoundPlayer.musicPlayer.start();
                        SoundPlayer.musicPlayer.setLooping(true);
                    }
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * 停止音乐播放，重置播放器
     */
    public static void stopBgm() {
        // Also clears musicFading, so starting a new track through playBgm cancels any fade in
        // progress.
        SoundPlayer.musicPlayer.stop();
        SoundPlayer.musicPlayer.reset();
        SoundPlayer.musicFading = false;
    }

    /**
     * 背景音乐 渐弱,在给定时间内音量逐渐减弱直到停止
     *
     * @param duration duration
     */
    public static void startBgmFade(int duration) {
        // For example, Game.frameRate 30 and duration 3 give 90 steps before musicPlayer is
        // stopped.
        musicFadeLeft = musicFadeTotal = Game.frameRate * duration;
        SoundPlayer.musicFading = true;
    }

    /**
     * 音量逐渐减弱，如果播放结束，重置播放器状态
     */
    private static void updateBgmFade() {
        if (SoundPlayer.musicFading) {
            musicFadeLeft--;
            // Linear ramp: with 90 steps and 45 left, the volume is half of computeBgmVolume. When
            // none are left, the player is stopped instead of set to zero.
            float localVolume = (float) musicFadeLeft / (float) musicFadeTotal * computeBgmVolume();
            if (musicFadeLeft <= 0) {
                musicFadeLeft = 0;
                SoundPlayer.musicFading = false;
                SoundPlayer.musicPlayer.stop();
            } else {
                SoundPlayer.musicPlayer.setVolume(localVolume, localVolume);
            }
        }
    }

    /**
     * 以百分比设置背景音乐音量
     *
     * @param volume
     */
    public static void setBgmVolume(int volume) {
        // Percent to gain for musicPlayer; for example, 75 becomes 0.75f.
        float localVolume = volume * 1.0f / 100f;
        if (SoundPlayer.musicPlayer != null) {
            SoundPlayer.musicPlayer.setVolume(localVolume, localVolume);
        }
    }

    /**
     * 计算音量
     *
     * @return
     */
    private static float computeBgmVolume() {
        // Setting percent times requested percent: 100 and 60 give 1.0 × 0.6 = 0.6. This is the
        // level the fade ramps down from.
        return (((float) GameState.saveData.bgmVolume) * 0.01f) * (float) ((float) SoundPlayer.bgmVolume * 0.01f);
    }

    /**
     * 更新背景音乐渐弱状态 & 语音渐弱状态
     */
    public static void updateFades() {
        // A fade length from Game.frameRate holds only if the caller runs this once per step.
        updateBgmFade();
        updateVoiceFade();
    }

    /**
     * 音量缩放
     *
     * @param basicVolume  基础音量
     * @param targetVolume 目标音量
     * @return
     */
    public static int scaleVolume(int basicVolume, int targetVolume) {
        // Scales the target by the base percent and truncates toward zero: 80 and 50 give 40, and
        // 33 and 50 give 16 (16.5 cut down).
        return (int) (basicVolume * 1.0f / 100.0f * targetVolume * 1.0f);
    }

    /**
     * 保存当前声音状态
     *
     * @param state
     */
    public static void saveState(MusicData state) {
        //背景音乐文件路径
        state.bgmPath = GameState.saveData.bgmPath;
        //背景音乐音量
        state.bgmSettingVolume = GameState.saveData.bgmVolume;
        //语音文件路径
        state.voicePath = GameState.saveData.voicePath;
        //语音音量
        state.voiceSettingVolume = GameState.saveData.voiceVolume;
        // The per-call requested volumes, kept apart from the setting volumes above.
        // computeBgmVolume and computeVoiceVolume need both.
        state.bgmVolume = SoundPlayer.bgmVolume;
        state.voiceVolume = SoundPlayer.voiceVolume;
        //背景音乐渐弱状态
        state.musicFading = SoundPlayer.musicFading;
        // The counters are saved mid-fade, so restoreState can continue a fade from the same step.
        state.musicFadeLeft = SoundPlayer.musicFadeLeft;
        state.musicFadeTotal = SoundPlayer.musicFadeTotal;
        //语音播放渐弱状态
        state.voiceFading = SoundPlayer.voiceFading;
        state.voiceFadeLeft = SoundPlayer.voiceFadeLeft;
        state.voiceFadeTotal = SoundPlayer.voiceFadeTotal;
        //sound effect 音量
        state.seVolume = SoundPlayer.seVolume;
        //环境音量
        state.ambientVolume = SoundPlayer.ambientVolume;
    }

    /**
     * 从保存的数据恢复声音状态
     *
     * @param state MusicData
     */
    public static void restoreState(MusicData state) {
        // Only the paths are written back to GameState.saveData; bgmSettingVolume and
        // voiceSettingVolume are not read here.
        GameState.saveData.bgmPath = state.bgmPath;
        GameState.saveData.voicePath = state.voicePath;
        SoundPlayer.bgmVolume = state.bgmVolume;
        SoundPlayer.voiceVolume = state.voiceVolume;
        SoundPlayer.musicFading = state.musicFading;
        SoundPlayer.musicFadeLeft = state.musicFadeLeft;
        SoundPlayer.musicFadeTotal = state.musicFadeTotal;
        SoundPlayer.voiceFading = state.voiceFading;
        SoundPlayer.voiceFadeLeft = state.voiceFadeLeft;
        SoundPlayer.voiceFadeTotal = state.voiceFadeTotal;
        SoundPlayer.seVolume = state.seVolume;
        SoundPlayer.ambientVolume = state.ambientVolume;
        // Playback restarts after every field is set. If the track is not already playing, playBgm
        // runs stopBgm, which clears the musicFading just restored. playVoice leaves voiceFading
        // alone, so a saved voice fade carries on.
        SoundPlayer.playBgm(state.bgmPath, state.bgmVolume);
        SoundPlayer.playVoice(state.voicePath, state.voiceVolume);
    }

}
