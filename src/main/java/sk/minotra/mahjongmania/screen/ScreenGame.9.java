/*
 * Runs the end-of-level result tally, stores and reads per-level progress, moves tiles during
 * dealing and plays the game's music and sound effects. calculateTotal is called repeatedly and
 * moves each shown figure (matches, undos, time, cups) toward its real value, one result step at a
 * time. When a figure is reached, it calls initNextResultStep and clears isTotalCounting. The
 * save, unlock and load methods all map gameMode 0, 1 and 2 to record store slot 5, 6 or 7 and to
 * the easy, medium or hard score table. Each one opens the slot, creates it if absent, reads or
 * writes it and frees it again. dda and ddaAutofocus step positions toward targets using the cheap
 * distance from hyp.
 */
package sk.minotra.mahjongmania.screen;
import sk.minotra.mahjongmania.MainCanvas;
import sk.minotra.mahjongmania.RMSObjects;
import sk.minotra.mahjongmania.Sounds;
import sk.minotra.mahjongmania.fx.SoundManager;
import sk.minotra.mahjongmania.util.Rectangle;

public class ScreenGame implements IScreen
{
    /**
     * Cleared whenever a counting step in calculateTotal reaches its target.
     */
    boolean isTotalCounting;
    
    private Rectangle rectTilesNew;
    private Rectangle rectGameArea;
    /**
     * The showed* fields are the values on screen, which climb toward medal, playedTime, usedUndo
     * and matches.
     */
    private int showedCup;
    private int showedTime;
    private int showedUsedUndo;
    private int showedMatches;
    private int bestScore;
    private int score;
    private int matches;
    private int bestMedal;
    private int medal;
    private int playedTime;
    private int usedUndo;
    private int level;
    private int gameMode;
    private int screen;
    /**
     * calculateTotal only acts on steps 1, 3, 5 and 6; any other value makes a call do nothing.
     */
    private int resultStep;
    /**
     * Number of calculateTotal calls left before the next cup appears; it is reset to 15 between
     * cups.
     */
    private int resultCupCounter;
    /**
     * Raised at the start of unlockNextLevel and loadBestScore and lowered at their end, so it is
     * nonzero only while one of them runs.
     */
    private int loadingCounter;
    
    /**
     * pomPos* hold current positions and showedPos* hold their targets, both indexed by the i
     * given to dda.
     */
    private int pomPosX[];
    private int pomPosY[];
    private int showedPosX[];
    private int showedPosY[];
    /**
     * Used as a bit shift, so each increase doubles the step length in dda; ddaAutofocus also
     * derives its clamp bounds from it.
     */
    private int dealingSpeed;
    MainCanvas mainCanvas;

    
    /**
     * Each call advances only the current resultStep by one increment, so the caller must keep
     * calling until isTotalCounting is cleared.
     */
    public void calculateTotal()
    {
        int count;
        switch(resultStep)
        {
            case 1:
            {
                // The sound plays on every call in this step, including the one that finishes it.
                playSoundResultCounting1();
                if(showedMatches < matches)
                {
                    // The step is a tenth of the target, at least 1, so counting takes about ten
                    // calls. For matches = 35 the step is 3, and after 12 calls the value would be
                    // 36, so it is clamped to 35.
                    count = matches/10;
                    if(count < 1)
                        count = 1;
                    showedMatches+=count;
                }
                // This is checked after the increment, so a target of 0 finishes on the first
                // call.
                if(showedMatches >= matches)
                {
                    showedMatches = matches;
                    initNextResultStep();
                    isTotalCounting = false;
                }
            }
            break;
            
            case 3:
            {
                playSoundResultCounting2();
                if(showedUsedUndo < usedUndo)
                {
                    count = usedUndo/10;
                    if(count < 1)
                        count = 1;
                    showedUsedUndo+=count;
                }
                if(showedUsedUndo >= usedUndo)
                {
                    showedUsedUndo = usedUndo;
                    initNextResultStep();
                    isTotalCounting = false;
                }
            }
            break;
            
            case 5:
            {
                playSoundResultCounting3();
                if(showedTime < playedTime)
                {
                    // Time uses a minimum step of 1000 instead of 1. For playedTime = 125000 the
                    // step is 12500; for playedTime = 4500 it is 1000, which takes 5 calls.
                    count = playedTime/10;
                    if(count < 1000)
                        count = 1000;
                    showedTime +=count;
                }
                if(showedTime >= playedTime)
                {
                    showedTime = playedTime;
                    initNextResultStep();
                    isTotalCounting = false;
                }
            }
            break;
            
            case 6:
            {
                // reveal the earned cups one by one
                if(showedCup < medal)
                {
                    // A cup is revealed only when this counter drops from positive to zero, so the
                    // step relies on it being set above zero on entry.
                    if(resultCupCounter > 0)
                    {
                        resultCupCounter--;
                        if(resultCupCounter <= 0)
                        {
                            showedCup++;
                            // Only cups 1 to 3 have a sound; a higher count shows the cup
                            // silently.
                            switch (showedCup)
                            {
                                case 1:
                                    playSoundResultCup1();
                                    break;
                                case 2:
                                    playSoundResultCup2();
                                    break;
                                case 3:
                                    playSoundResultCup3();
                                    break;
                            }
                            initParticlesCup();
                            // More cups remain, so the next one waits 15 calls.
                            if(showedCup < medal)
                                resultCupCounter = 15;
                            else
                            {
                                showedCup = medal;
                                initNextResultStep();
                                isTotalCounting = false;
                            }
                        }
                    }
                }
                else
                {
                    // Reached when medal is 0 or every cup is already shown, which ends the step
                    // at once.
                    showedCup = medal;
                    initNextResultStep();
                    isTotalCounting = false;
                }
            }
            break;
            
        }
    }
    
    public void saveScore()
    {
        // Any gameMode other than 0, 1 or 2 writes nothing, but the message below is still
        // printed.
        switch(gameMode)
        {
            case 0:
            {
                RMSObjects.createRMSConnect(5);
                // The slot is created before use, so writing to a store that does not exist yet
                // still succeeds.
                if(!RMSObjects.rmsConnects[5].isExist())
                    RMSObjects.rmsConnects[5].create();
                // The score goes into the in-memory table first; the save call after it is what
                // stores it, so the two calls must stay in this order.
                RMSObjects.scoresEasy.setScore(level, score);
                RMSObjects.rmsConnects[5].save();
                // The slot is freed after every save, so each call opens a fresh connection.
                RMSObjects.freeRMSConnect(5);
            }
            break;
            
            case 1:
            {
                RMSObjects.createRMSConnect(6);
                if(!RMSObjects.rmsConnects[6].isExist())
                    RMSObjects.rmsConnects[6].create();
                RMSObjects.scoresMedium.setScore(level, score);
                RMSObjects.rmsConnects[6].save();
                RMSObjects.freeRMSConnect(6);
            }
            break;
            
            case 2:
            {
                RMSObjects.createRMSConnect(7);
                if(!RMSObjects.rmsConnects[7].isExist())
                    RMSObjects.rmsConnects[7].create();
                RMSObjects.scoresHard.setScore(level, score);
                RMSObjects.rmsConnects[7].save();
                RMSObjects.freeRMSConnect(7);
            }
            break;
        }
        System.out.println("SAVED NEW BEST SCORE");
    }
    
    public void saveMedal()
    {
        switch(gameMode)
        {
            case 0:
            {
                RMSObjects.createRMSConnect(5);
                if(!RMSObjects.rmsConnects[5].isExist())
                    RMSObjects.rmsConnects[5].create();
                // Writes the medal for this level into the table, which the following save stores.
                // It uses the same slot mapping and order as saveScore.
                RMSObjects.scoresEasy.setMedal(level, medal);
                RMSObjects.rmsConnects[5].save();
                RMSObjects.freeRMSConnect(5);
            }
            break;
            
            case 1:
            {
                RMSObjects.createRMSConnect(6);
                if(!RMSObjects.rmsConnects[6].isExist())
                    RMSObjects.rmsConnects[6].create();
                RMSObjects.scoresMedium.setMedal(level, medal);
                RMSObjects.rmsConnects[6].save();
                RMSObjects.freeRMSConnect(6);
            }
            break;
            
            case 2:
            {
                RMSObjects.createRMSConnect(7);
                if(!RMSObjects.rmsConnects[7].isExist())
                    RMSObjects.rmsConnects[7].create();
                RMSObjects.scoresHard.setMedal(level, medal);
                RMSObjects.rmsConnects[7].save();
                RMSObjects.freeRMSConnect(7);
            }
            break;
        }
        System.out.println("SAVED NEW BEST SCORE");
    }
    
    public void unlockNextLevel()
    {
        loadingCounter++;
        switch(gameMode)
        {
            case 0:
            {
                RMSObjects.createRMSConnect(5);
                if(!RMSObjects.rmsConnects[5].isExist())
                    RMSObjects.rmsConnects[5].create();
                // Stops at level 49 so that level+1 never goes past 49; on the last level nothing
                // is unlocked but the store is still saved.
                if(level<49)
                    if(RMSObjects.scoresEasy.getLocked(level+1))
                    {
                        RMSObjects.scoresEasy.setUnlocked(level + 1);
                        System.out.println("UNLOCKED NEW LEVEL");
                    }
                RMSObjects.rmsConnects[5].save();
                RMSObjects.freeRMSConnect(5);
            }
            break;
            
            case 1:
            {
                RMSObjects.createRMSConnect(6);
                if(!RMSObjects.rmsConnects[6].isExist())
                    RMSObjects.rmsConnects[6].create();
                if(level<49)
                    if(RMSObjects.scoresMedium.getLocked(level+1))
                    {
                        RMSObjects.scoresMedium.setUnlocked(level + 1);
                        System.out.println("UNLOCKED NEW LEVEL");
                    }                
                RMSObjects.rmsConnects[6].save();
                RMSObjects.freeRMSConnect(6);                
            }
            break;
            
            case 2:
            {
                RMSObjects.createRMSConnect(7);
                if(!RMSObjects.rmsConnects[7].isExist())
                    RMSObjects.rmsConnects[7].create();
                if(level<49)
                    if(RMSObjects.scoresHard.getLocked(level+ 1))
                    {
                        RMSObjects.scoresHard.setUnlocked(level + 1);
                        System.out.println("UNLOCKED NEW LEVEL");
                    }                
                RMSObjects.rmsConnects[7].save();
                RMSObjects.freeRMSConnect(7);                
            }
            break;
        }
        loadingCounter--;
    }
    
    public void loadBestScore()
    {
        loadingCounter++;
        // Both values are reset first, so a failed load or an unknown gameMode leaves them at 0.
        bestScore = 0;
        bestMedal = 0;
        switch(gameMode)
        {
            case 0:
            {
                RMSObjects.createRMSConnect(5);
                if(!RMSObjects.rmsConnects[5].isExist())
                    RMSObjects.rmsConnects[5].create();
                // The table values are read only when load returns true.
                if(RMSObjects.rmsConnects[5].load())
                {
                    bestScore = RMSObjects.scoresEasy.getScore(level);
                    bestMedal = RMSObjects.scoresEasy.getMedal(level);
                }
                RMSObjects.freeRMSConnect(5);
            }
            break;
            
            case 1:
            {
                RMSObjects.createRMSConnect(6);
                if(!RMSObjects.rmsConnects[6].isExist())
                    RMSObjects.rmsConnects[6].create();
                if(RMSObjects.rmsConnects[6].load())
                {
                    bestScore = RMSObjects.scoresMedium.getScore(level);
                    bestMedal = RMSObjects.scoresMedium.getMedal(level);
                }
                RMSObjects.freeRMSConnect(6);                
            }
            break;
            
            case 2:
            {
                RMSObjects.createRMSConnect(7);
                if(!RMSObjects.rmsConnects[7].isExist())
                    RMSObjects.rmsConnects[7].create();
                if(RMSObjects.rmsConnects[7].load())
                {
                    bestScore = RMSObjects.scoresHard.getScore(level);
                    bestMedal = RMSObjects.scoresHard.getMedal(level);
                }
                RMSObjects.freeRMSConnect(7);                
            }
            break;
            
        }
        loadingCounter--;
    }
    
    /**
     * Moves rectTilesNew so its center steps toward the center of rectGameArea; each call makes
     * one step.
     */
    public void ddaAutofocus()
    {
        int xAdd = 0;
        int yAdd = 0;
        
        int sx = rectTilesNew.getCenterX();
        int sy = rectTilesNew.getCenterY();
        int ex = rectGameArea.getCenterX();
        int ey = rectGameArea.getCenterY();
        
        int dX = ex - sx;
        int dY = ey - sy;
        int fnum;
        // The step shift is the approximate distance divided by 16, clamped to between
        // dealingSpeed/2 and dealingSpeed - dealingSpeed/4. With dealingSpeed = 8 the range is 4
        // to 6.
        fnum = hyp(sx, sy, ex, ey);
        fnum = fnum >> 4;
        if (fnum > (dealingSpeed-(dealingSpeed>>2)))
            fnum = (dealingSpeed-(dealingSpeed>>2));
        else if (fnum < (dealingSpeed>>1))
            fnum = (dealingSpeed>>1);

        // Guards the division: hyp is zero only when both centers match, and then no step is
        // taken.
        if ((sx != ex)||(sy != ey))
        {
            // Step length along the path is about 2^fnum pixels. For dX = 160, dY = 0: hyp = 160,
            // fnum = 10 is clamped to 6, and xAdd = 160*64/160 = 64.
            xAdd = (dX<<fnum)/hyp(sx, sy, ex, ey);
            yAdd = (dY<<fnum)/hyp(sx, sy, ex, ey);
        }
        rectTilesNew.x += xAdd;
        rectTilesNew.y += yAdd;
        // dX and dY are the distances before the move. Once the step covers both axes, the center
        // is snapped exactly onto the target, so the tiles never overshoot or jitter. A zero axis
        // passes because 0 <= 0.
        if ( (Math.abs(dX) <= Math.abs(xAdd)) && (Math.abs(dY) <= Math.abs(yAdd)))
        {
            rectTilesNew.x = ex-(rectTilesNew.width>>1);
            rectTilesNew.y = ey-(rectTilesNew.height>>1);
        }    
    }
    
    /**
     * Same stepping as ddaAutofocus, but for point i and with a fixed shift of dealingSpeed.
     */
    public void dda(int i)
    {
        int xAdd = 0;
        int yAdd = 0;
        int dX = showedPosX[i] - pomPosX[i];
        int dY = showedPosY[i] - pomPosY[i];
        int hyp;
        int shift = dealingSpeed;
        hyp = hyp(pomPosX[i], pomPosY[i], showedPosX[i], showedPosY[i]);

        if ((pomPosX[i] != showedPosX[i])||(pomPosY[i] != showedPosY[i]))
        {
            // For dX = 100, dY = 50 and dealingSpeed = 4: hyp = 125, xAdd = 1600/125 = 12 and yAdd
            // = 800/125 = 6.
            xAdd = (dX<<shift)/hyp;
            yAdd = (dY<<shift)/hyp;
        }
        pomPosX[i] += xAdd;
        pomPosY[i] += yAdd;
        // When the step reaches or passes the target on both axes, the point is snapped onto it,
        // so the loop ends exactly at showedPos.
        if ( (Math.abs(dX) <= Math.abs(xAdd)) && (Math.abs(dY) <= Math.abs(yAdd)))
        {
            pomPosX[i] = showedPosX[i];
            pomPosY[i] = showedPosY[i];
        }
    }
    
    // approximate distance: dx + dy - min(dx, dy) / 2
    public int hyp(int x1, int y1, int x2, int y2)
    {

        int d1 = x2 - x1;
        if (d1 < 0) d1 = -d1;
        int d2 = y2 - y1;
        if (d2 < 0) d2 = -d2;

        // For d1 = 30, d2 = 40 this returns 70 - 15 = 55, against a true distance of 50. It is
        // never below the true distance and is zero only when both points are equal.
        return d1 + d2 - ((d1 <= d2 ? d1 : d2) >> 1);
    }
    
    public void playMusicGame()
    {
        // Nothing changes while the canvas is interrupted, so music already playing keeps going.
        if(!mainCanvas.isInterrupted())
        {
                // The current track is stopped first. Screen 0 loops the game music and screen 1
                // loops the result music, with -1 as the loop count. Any other screen is left
                // silent.
                MainCanvas.soundManager.Stop();
                switch(screen)
                {
                    case 0:
                        MainCanvas.soundManager.Play(Sounds.MUSIC_GAME2, -1);
                    break;

                    case 1:
                        MainCanvas.soundManager.Play(Sounds.MUSIC_RESULT, -1);
                    break;

                }
        }
    }
	
    /**
     * Each helper below plays one effect, chosen by indexing GAME_SOUND_FILES with a Sounds
     * constant.
     */
    public void playSoundCombo()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_COMBO]);
    }
    public void playSoundDealing()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_DEALING]);
    }
    public void playSoundDealingEnd()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_DEALING_END]);
    }
    public void playSoundSelectStone()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_SELECT_STONE]);
    }
    public void playSoundDeselectStone()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_DESELECT_STONE]);
    }
    public void playSoundBlockedStone()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_BLOCKED_STONE]);
    }
    public void playSoundHint()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_HINT]);
    }
    public void playSoundRestart()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_RESTART]);
    }
    public void playSoundShuffle()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_SHUFFLE]);
    }
    public void playSoundUndo()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_GAME_UNDO]);
    }
    public void playSoundClick()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_CLICK]);
    }
    public void playSoundYes()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_YES]);
    }
    public void playSoundNo()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_MENU_NO]);
    }
    public void playSoundResultTotal1()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_TOTAL1]);
    }
    public void playSoundResultTotal2()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_TOTAL2]);
    }
    /**
     * The three cup sounds are chosen in calculateTotal by how many cups are shown.
     */
    public void playSoundResultCup1()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_CUP1]);
    }
    public void playSoundResultCup2()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_CUP2]);
    }
    public void playSoundResultCup3()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_CUP3]);
    }
    /**
     * The counting sounds are played on every calculateTotal call in steps 1, 3 and 5.
     */
    public void playSoundResultCounting1()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_COUNTING1]);
    }
    public void playSoundResultCounting2()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_COUNTING2]);
    }
    public void playSoundResultCounting3()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_RESULT_COUNTING3]);
    }
    public void playSoundFinish()
    {
        SoundManager.playSfx(Sounds.GAME_SOUND_FILES[Sounds.SOUND_FINISH]);
    }
}
