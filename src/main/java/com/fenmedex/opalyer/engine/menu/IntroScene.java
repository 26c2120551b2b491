/*
 * Opening scene that makes sure the shared font, script processor and engine core exist, then
 * either shows a first-run splash or goes straight on. A marker file under the game's config
 * folder decides the splash: when the file is missing, init loads and stretches the splash image
 * and creates the file, so later launches skip it. While the splash shows, update waits for the
 * skip key or any input. It then hands off either to GameRunState after a script jump or to
 * TitleScene, depending on the project's system settings.
 */
package com.fenmedex.opalyer.engine.menu;

import android.util.Log;

import app.scene.Scene;

import app.engine.core.Game;
import app.engine.core.Input;
import app.engine.core.Sprite;

import com.fenmedex.opalyer.engine.message.OafScene;
import com.fenmedex.opalyer.engine.data.IntTable;
import com.fenmedex.opalyer.engine.event.LogicProcessor;
import com.fenmedex.opalyer.engine.util.GameState;
import com.fenmedex.opalyer.engine.util.ImageUtils;
import com.fenmedex.opalyer.weijing.Data.OrgConfigPath;

import java.io.File;
import java.io.IOException;

public class IntroScene extends Scene {
    Sprite splashImage;
    boolean showingSplash;

    @Override
    public void init() {
        long start = System.currentTimeMillis();
        if (Game.font == null) {
            Game.font = GameState.font.toFontTexture();
        }
        System.out.println("create font time: " + (System.currentTimeMillis() - start));


        if (GameState.scriptData == null) {
            GameState.scriptData = new LogicProcessor();
        }

        if (GameState.engineCore == null) {
            GameState.engineCore = new OafScene();
        }

        //首次运行时显示引导图，并创建标记文件
        String path = OrgConfigPath.PathBase + GameState.iconIndex + "/guide.oge";
        if (!new File(path).exists()) {
            splashImage = new Sprite(ImageUtils
                    .loadAssetBitmap(Game.activity.getResources(), "system/game_start.jpg"));
            splashImage.x = 0;
            splashImage.y = 0;

            showingSplash = true;
            float _x = Game.screenWidth * 1.0f / (splashImage.width * 1.0f);
            float _y = Game.screenHeight * 1.0f / (splashImage.height * 1.0f);
            // Stretches the splash to fill the screen, so a 640x360 image on a 1280x720 screen
            // scales by 2 on both axes.
            splashImage.setScale(_x, _y, 1);

            try {
                new File(path).createNewFile();
            } catch (IOException e) {
                Log.e("WEB", e.toString());
            }
        }

    }

    @Override
    public void update() {
        // Without a splash, the first update replaces the scene at once.
        if (showingSplash) {
            if(Input.skipKey){
                dispose();
                showingSplash = false;
            }
            checkSkip();
        } else {
            if (GameState.gameProject.system.fogEnabled) {
                if(GameState.iconIndex == 495223){
                    //对该游戏重置数值表
                    GameState.saveData.variableTable = new IntTable();
                }
                // fogDensity is passed as the scene to jump to before the run scene starts.
                GameState.scriptData.jumpToScene(GameState.gameProject.system.fogDensity);
                Game.scene = new GameRunState();
            } else {
                Game.scene = new TitleScene(true);
            }
        }
    }

    @Override
    public void dispose() {
        try {
            // splashImage is null when no splash was shown, and the catch absorbs that case.
            splashImage.dispose();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public boolean checkSkip() {
        boolean confirmed = false;
        if (Input.clicked || Input.confirmPressed||Input.rightPressed||Input.leftPressed || Input.upPressed || Input.downPressed || Input.backPressed) {
            Input.consume();
            dispose();
            showingSplash = false;
            confirmed = true;
        }
        return confirmed;
    }
}
