package com.fenmedex.opalyer.engine.data;

import com.fenmedex.opalyer.engine.util.GameState;

/**
 * The script's handles on the unlock record (GameSettings.unlockRecord, kept in huge.oge): the
 * window settings are the unlocked CG ids, the hero settings the unlocked music ids. apply saves
 * the record.
 */
public class SystemSettings {

    public static class HeroSettings {
        public void add(int id) {
            GameState.saveData.unlockRecord.addDoneId(id);
        }

        public void remove(int id) {
            GameState.saveData.unlockRecord.doneIds.remove(Integer.valueOf(id));
        }

        public void apply() {
            GameState.saveData.unlockRecord.saveIds();
        }
    }

    public static class WindowSettings {
        public void add(int id) {
            GameState.saveData.unlockRecord.addPendingId(id);
        }

        public void remove(int id) {
            GameState.saveData.unlockRecord.pendingIds.remove(Integer.valueOf(id));
        }

        public void apply() {
            GameState.saveData.unlockRecord.saveIds();
        }
    }
}
