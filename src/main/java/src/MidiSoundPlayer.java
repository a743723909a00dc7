/*
 * Plays MIDI tracks from /sound/ through the MIDP media API, with one Player live at a time.
 * playSound stops the previous Player, maps related ids onto one track, and builds and starts a
 * new Player. It then sets the flag and notifies the lock that the background thread waits on. The
 * constructor prepares track 7, starts that thread and sets volume 60. Settings entries in
 * GameCanvas switch sound and vibration off.
 */
package src;

import java.io.InputStream;

import javax.microedition.media.Controllable;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class MidiSoundPlayer implements Runnable {
   private GameCanvas game;
   private Thread thread;
   public boolean running;
   private Object lock;
   private boolean playRequested;
   private Player player;
   private int volumeLevel;
   private InputStream midiStream;

   public MidiSoundPlayer(GameCanvas game) {
      this.game = game;

      // Any failure creating the initial player breaks out of this block and leaves construction
      // to continue. The finally still closes the stream if it was opened.
      loadDefault: {
         try {
            this.volumeLevel = 100;
            int level = this.volumeLevel;

            try {
               this.player = null;
               this.midiStream = this.getClass().getResourceAsStream("/sound/7.mid");
               this.player = Manager.createPlayer(this.midiStream, "audio/midi");
               this.midiStream.close();
               this.midiStream = null;
            } catch (Exception e) {
               break loadDefault;
            } finally {
               try {
                  if (this.midiStream != null) {
                     this.midiStream.close();
                  }
               } catch (Exception e) {
               }

            }
         } catch (Exception e) {
         }
      }

      this.lock = new Object();
      this.thread = new Thread(this);
      this.running = true;
      this.playRequested = false;
      this.thread.start();
      // Runs after the thread starts. If the initial player could not be created, setVolume
      // returns without effect.
      this.setVolume(60);
   }

   /**
    * The loop only waits on the lock, up to 100 seconds per wait, and clears playRequested after
    * being woken. running is checked only after each wake-up, so clearing it takes effect on the
    * next notify or timeout.
    */
   public final void run() {
      while(this.running) {
         try {
            synchronized(this.lock) {
               while(!this.playRequested) {
                  this.lock.wait(100000L);
               }
            }

            this.playRequested = false;
         } catch (Exception e) {
         }
      }

   }

   public final void playSound(int soundId, boolean loop) {
      // While GameCanvas.paused is set the call does nothing, and the current track keeps playing.
      if (!GameCanvas.paused) {
         this.stopSound();
         // The old track is stopped before this check, so with sound off (settings[0] == 0) the
         // call silences playback.
         if (this.game.settings[0] == 0) {
            return;
         }

         if (soundId == 4 || soundId == 6 || soundId == 7 || soundId == 8) {
            soundId = 2;
         }

         if (soundId == 48 || soundId == 49) {
            soundId = 47;
         }

         if (soundId == 53 || soundId == 54) {
            soundId = 52;
         }

         // After remapping, these ids are only played as loops. For example, playSound(7, false)
         // becomes id 2 and returns without sound.
         if ((soundId == 2 || soundId == 46 || soundId == 47 || soundId == 50 || soundId == 52 || soundId == 55) && !loop) {
            return;
         }

         try {
            String path = new StringBuffer("/sound/").append(soundId).append(".mid").toString();
            this.midiStream = this.getClass().getResourceAsStream(path);
            this.player = Manager.createPlayer(this.midiStream, "audio/midi");
            if (loop) {
               // A loop count of -1 repeats the track until it is stopped.
               this.player.setLoopCount(-1);
            } else {
               this.player.setLoopCount(1);
            }

            this.player.start();
            // Volume is applied to the new Player, because each track gets a fresh Player with its
            // own control.
            this.setVolume(60);
            this.midiStream.close();
            this.midiStream = null;
            this.playRequested = true;
            synchronized(this.lock) {
               this.lock.notify();
            }
         } catch (Exception e) {
            e.printStackTrace();
         } finally {
            try {
               if (this.midiStream != null) {
                  this.midiStream.close();
               }
            } catch (Exception e) {
            }
         }
      }

   }

   /**
    * A null player throws inside the try and is ignored, so calling this with nothing playing is
    * harmless.
    */
   public final void stopSound() {
      try {
         this.playRequested = false;
         this.player.stop();
         this.player.close();
         this.player = null;
      } catch (Exception e) {
      }

   }

   /**
    * Returns early when no Player exists. The level goes to the MMAPI VolumeControl, whose scale
    * runs from 0 to 100.
    */
   public final void setVolume(int level) {
      try {
         Object previous = null;
         if (this.player == null) {
            return;
         }

         VolumeControl control;
         (control = (VolumeControl)((Controllable)this.player).getControl("VolumeControl")).setLevel(level);
      } catch (Exception e) {
      }

   }

   public final void vibrate() {
      // Vibrates for 50 ms only when settings[1] is 0.
      if (this.game.settings[1] == 0) {
         this.game.midlet.display.vibrate(50);
      }

   }
}
