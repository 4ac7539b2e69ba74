/*
 * Runs one bubble-shooter round on a hexagonal grid of coloured Sprite cells: it builds a stage,
 * lets the player aim with the mouse, and flies each shot on a worker thread. A press in aiming
 * state (gameState 1) starts run(), which snaps the shot into the nearest free cell, pops
 * same-coloured groups of three or more and drops bubbles cut off from the top row. run() then
 * rebuilds the next stage, ends the round through GameScreen, or loads another shot. After
 * endRound sets state 4, clicks replay the level, open the menu, or focus the purchase and order
 * dialogs driven by the handler callbacks.
 */
import com.aapeli.bigtext.BigText;
import com.aapeli.client.IPanel;
import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.StringDraw;
import com.aapeli.client.TextManager;
import com.aapeli.client.Tournament;
import com.aapeli.credit.Product;
import com.aapeli.credit.PurchaseFrame;
import com.aapeli.credit.PurchaseHandler;
import com.aapeli.order.OrderFrame;
import com.aapeli.order.OrderHandler;
import com.aapeli.singleclient.SingleClient;
import com.aapeli.tools.DelayTimer;
import com.aapeli.tools.Tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

class BubbleGamePanel extends IPanel
        implements Runnable, MouseMotionListener, MouseListener, PurchaseHandler, OrderHandler {

    private static final double halfSqrt3; // Math.sqrt(3) / 2
    /**
     * Vertical distance between row centres for each level, since rows of touching circles in a
     * hexagonal packing sit size·√3/2 apart; a size of 40 would give about 34.64.
     */
    private static final double[] rowHeights;

    private static final String[] LEVEL_TEXTS_A;
    /**
     * Per-level row count; the last row is the losing line checked by checkLose.
     */
    private static final String[] LEVEL_TEXTS_B;
    /**
     * Per-level width of the initially filled block in even rows; odd rows get one cell less.
     */
    private static final String[] LEVEL_TEXTS_C;
    /**
     * Per-level number of rows filled when a stage is built; also bounds the random cell picks in
     * buildBoard and the colour scan in pickNewColor.
     */
    private static final String[] LEVEL_TEXTS_D;
    /**
     * Per-level first filled column.
     */
    private static final String[] LEVEL_TEXTS_E;

    /**
     * Crosshair while a shot can be aimed, default cursor otherwise; swapped by enableAiming and
     * disableAiming.
     */
    private static final Cursor NORMAL_CURSOR, AIM_CURSOR;

    // Gradient end colour per level as {r, g, b}.
    private static final int[][] BACKGROUND_COLORS;

    /**
     * Fraction of filled bubbles that buildBoard recolours to match a neighbour, indexed by the
     * level number; more sharing means larger same-coloured groups at the start.
     */
    private static final double[] NEIGHBOUR_COLOR_SHARES;
    private SingleGameApplet owner;
    private SingleClient client;
    private TextManager texts;
    private ImageManager imageManager;
    private GameScreen gameListener;
    private ScorePanel levelState;
    private UpgradePrompt upgradePrompt;
    private ProductButton productButton;
    /**
     * levelCounter holds the stage number returned by levelState.nextStage(); the others are the
     * per-level grid dimensions set in setLevel, and colorCount the number of colours in play.
     */
    private ObfuscatedInt levelCounter, colorCount, columns, rows, startColumn, spanWidth, filledRows;
    /**
     * gameState: 0 before any board, 1 aiming with a loaded shot, 2 shot in flight on gameThread,
     * 3 stage won while run() finishes, 4 round-over screen.
     */
    private int gameState, mouseX, mouseY;
    private int bubbleSize;
    private double rowHeight;
    /**
     * Set by stop(); run() checks it after each animation phase and releases the images instead of
     * continuing.
     */
    private boolean stopped;
    /**
     * Indexed [column][row]; every cell holds a Sprite, including empty cells and the unused last
     * cell of odd rows.
     */
    private Sprite[][] grid;
    private Sprite shotBubble;
    /**
     * levelBackground is the gradient plus level art; boardImage is that background with the still
     * bubbles, redrawn before each animation; bufferImage composes moving sprites over it;
     * offscreenImage backs update().
     */
    private Image levelBackground, offscreenImage, boardImage, bufferImage;
    private Graphics offscreenGraphics, boardGraphics, bufferGraphics;
    /**
     * 1, 2 or 3 selects the result line on the round-over screen; set in endRound.
     */
    private int resultCode;
    /**
     * Built up by buildBoard (stage number) and recordResult (shots left) and returned by
     * getStatus().
     */
    private String statusText;
    private SpriteImages backgrounds;
    private BigText titleText;
    private Thread gameThread;
    /**
     * Guards the mouse handlers so a second press cannot start another shot thread while the state
     * is being switched.
     */
    private Object lock;
    private PurchaseFrame purchaseFrame;
    private OrderFrame orderFrame;
    private static final String MESSAGE_KEYS[] = {
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars("")),
        decode(toChars("")), decode(toChars("")),
        decode(toChars(""))
    };

    static {
        halfSqrt3 = Math.sqrt(0.75);
        // One entry per level, computed once from Sprite.sizes so setLevel needs only a lookup.
        rowHeights = new double[] {
            Sprite.sizes[0] * halfSqrt3,
            Sprite.sizes[1] * halfSqrt3,
            Sprite.sizes[2] * halfSqrt3,
            Sprite.sizes[3] * halfSqrt3
        };
        LEVEL_TEXTS_A = new String[] {"12", decode(toChars("")), decode(toChars("")), decode(toChars(""))};
        LEVEL_TEXTS_B = new String[] {"12", decode(toChars("")), decode(toChars("")), decode(toChars(""))};
        LEVEL_TEXTS_C = new String[] {"12", decode(toChars("")), decode(toChars("")), decode(toChars(""))};
        // Filled rows grow with the level: 5, 6 and 7 for the first three levels.
        LEVEL_TEXTS_D = new String[] {"5", "6", "7", decode(toChars(""))};
        // The filled block starts at column 0 on every level.
        LEVEL_TEXTS_E = new String[] {"0", "0", "0", "0"};
        NORMAL_CURSOR = new Cursor(Cursor.DEFAULT_CURSOR);
        AIM_CURSOR = new Cursor(Cursor.CROSSHAIR_CURSOR);
        // Rows are listed by stage number; buildBackground clamps larger stage numbers to the last
        // entry.
        BACKGROUND_COLORS = new int[][] {
            {0, 0, 96}, {0, 64, 128}, {64, 0, 128}, {0, 96, 64}, {128, 32, 64}, {96, 96, 0}
        };
        // Shares for levels 0–3; with 60 filled bubbles, level 0 recolours (int)(60·0.5+0.5) = 30
        // of them and level 2 recolours 18.
        NEIGHBOUR_COLOR_SHARES = new double[] { 0.5, 0.4, 0.3, 0.3 };
    }

    /**
     * Only stores collaborators and creates the prompts; no board exists until setLevel is called,
     * and update() draws just the background while gameState is 0.
     */
    protected BubbleGamePanel(SingleGameApplet context, Parameters params, SingleClient sc, TextManager
            textManager, ImageManager imageMgr, GameSession session, SpriteImages backAnim, GameScreen gameScreen,
                              ScorePanel levelPanel) {
        owner = context;
        client = sc;
        texts = textManager;
        imageManager = imageMgr;
        backgrounds = backAnim;
        gameListener = gameScreen;
        levelState = levelPanel;
        // Every image in this class is created at this same 480×455 size, and the blit rectangles
        // in run() assume it.
        setSize(480, 455);
        BigText.initialize(imageMgr);
        // Either prompt may come back null, so every later use checks for null first.
        upgradePrompt = UpgradePrompt.create(context, params, sc, textManager, session, this);
        productButton = ProductButton.create(params, sc, textManager, this);
        levelCounter = new ObfuscatedInt();
        colorCount = new ObfuscatedInt();
        gameState = 0;
        // gameState 0 makes update() paint only the background and ignore the uninitialised grid.
        lock = new Object();
    }

    /**
     * Skips states 2 and 3 because run() then paints straight to the screen, and a repaint here
     * would overwrite its partial redraws.
     */
    public void update(Graphics g) {
        boolean loop = GameScreen.loopFlag != 0;
        if (gameState == 2 || gameState == 3) {
            return;
        }
        // The offscreen image is made lazily because createImage needs the component to be
        // displayable; releaseImages clears it so it is remade here.
        if (offscreenImage == null) {
            offscreenImage = createImage(480, 455);
            offscreenGraphics = offscreenImage.getGraphics();
        }
        drawBackground(offscreenGraphics);
        if (levelBackground != null) {
            offscreenGraphics.drawImage(levelBackground, 0, 0, this);
        }
        if (gameState > 0) {
            drawBubbles(offscreenGraphics);
            if (gameState == 1) {
                // The aim triangle and the loaded shot appear only while aiming, so neither shows
                // during flight or on the result screen.
                drawAimLine(offscreenGraphics);
                shotBubble.draw(offscreenGraphics);
            }
        }
        if (gameState == 4) {
            // Blacks out every other scanline (y = 0, 2, 4, …) to darken the board behind the
            // result text without hiding it.
            int y = 0;
            offscreenGraphics.setColor(Color.black);
            do {
                if (y >= 455) {
                    break;
                }
                offscreenGraphics.drawLine(0, y, 479, y);
                y += 2;
                if (loop) {
                    break;
                }
            } while (!loop);
            // Created once and reused, since the title text does not change between paints.
            if (titleText == null) {
                titleText =
                        new BigText(texts.get(MESSAGE_KEYS[8]), Color.white, 160, this);
            }
            titleText.drawText(offscreenGraphics, 240, 147, 0, 1);
            String resultKey = null;
            // Any other resultCode leaves resultKey null, so the concatenated key ends in the text
            // "null".
            if (resultCode == 1) {
                resultKey = MESSAGE_KEYS[9];
            } else if (resultCode == 2) {
                resultKey = MESSAGE_KEYS[6];
            } else if (resultCode == 3) {
                resultKey = MESSAGE_KEYS[11];
            }
            offscreenGraphics.setFont(SingleGameApplet.headingFont);
            offscreenGraphics.setColor(Color.white);
            StringDraw.drawOutlinedString(offscreenGraphics, Color.black,
                    texts.get(MESSAGE_KEYS[7] + resultKey), 240, 187, 0);
            // The hint lines are hidden while a purchase or order dialog is open, since clicks
            // then only refocus that dialog.
            if (purchaseFrame == null && orderFrame == null) {
                offscreenGraphics.setColor(Color.white);
                offscreenGraphics.setFont(SingleGameApplet.plainFont);
                if (canPlayAgain()) {
                    owner.drawStyledString(offscreenGraphics, texts.get(MESSAGE_KEYS[5]), 5, 449, -1);
                }
                if (gameListener.hasNoTournament()) {
                    owner.drawStyledString(offscreenGraphics, texts.get(MESSAGE_KEYS[10]), 475, 449, 1);
                }
            }
            if (upgradePrompt != null) {
                upgradePrompt.paintPrompt(offscreenGraphics);
            }
            if (productButton != null) {
                productButton.drawPrompt(offscreenGraphics);
            }
        }
        g.drawImage(offscreenImage, 0, 0, this);
    }

    /**
     * Worker-thread body for one shot, started by mousePressed with gameState 2. It animates the
     * flight, settles the bubble, then pops matches and drops floaters, and decides the next
     * state. Each phase uses its own DelayTimer pace. It clears gameThread when it ends normally.
     */
    public void run() {
        boolean loop = GameScreen.loopFlag != 0;
        Graphics scoreGraphics = levelState.getGraphics();
        // Takes one shot from the score panel before the bubble leaves.
        levelState.useShot(scoreGraphics);
        if (boardImage == null) {
            boardImage = createImage(480, 455);
        }
        if (boardGraphics == null) {
            boardGraphics = boardImage.getGraphics();
        }
        // Snapshot of the background with the settled bubbles; the flight loop restores only small
        // rectangles from it instead of redrawing the whole grid.
        boardGraphics.drawImage(levelBackground, 0, 0, this);
        drawBubbles(boardGraphics);
        if (bufferImage == null) {
            bufferImage = createImage(480, 455);
        }
        if (bufferGraphics == null) {
            bufferGraphics = bufferImage.getGraphics();
        }
        Graphics g = getGraphics();
        bufferGraphics.drawImage(boardImage, 0, 0, this);
        // Aim vector from the launcher centre (240, 454 − size/4). mouseMoved guarantees mouseY is
        // at least half a bubble above that centre, so dy is negative and the length used below is
        // never zero.
        double dx = mouseX - 240.0, dy = mouseY - (454 - bubbleSize / 4);
        // Clearing the mouse position hides the aim triangle for the rest of the flight, and the
        // update() call draws that final frame while gameState is still 2.
        mouseY = -1;
        mouseX = -1;
        update(g);
        // Scales the aim vector to a speed of 2.5 pixels per step; an aim of (30, −40) has length
        // 50, giving a velocity of (1.5, −2.0).
        double mag = 2.5 / Math.sqrt(dx * dx + dy * dy);
        shotBubble.setVelocity(dx * mag, dy * mag);
        boolean done = false;
        double radius = bubbleSize * 0.5 + 0.5;
        DelayTimer delay = new DelayTimer(200);
        double[][] trail;
        while (true) {
            // trail[0] is the position before the step and trail[1] the position after it; the
            // flight tests and the redraw use both.
            trail = shotBubble.advance(false);
            // Reflects off a side wall when the bubble's edge reaches x = 0 or x = 480; only the
            // horizontal velocity flips.
            if (trail[1][0] - bubbleSize * 0.5 <= 0.0
                || trail[1][0] + bubbleSize * 0.5 >= 480.0) {
                shotBubble.negateVelocityX();
            }
            // Three-way compare of the bubble's top edge with y = 0; touching or passing the
            // ceiling ends the flight.
            int topCmp = trail[1][1] - bubbleSize * 0.5 < 0.0 ? -1
                                 : trail[1][1] - bubbleSize * 0.5 == 0.0 ? 0 : 1;
            if (topCmp <= 0) {
                done = true;
            }
            if (!done) {
                collisionScan:
                for (int sj = 0; sj < rows.get(); sj++) {
                    for (int si = 0; si < columns.get(); si++) {
                        // Any cell reporting a hit ends the flight after this frame; the scan does
                        // not stop early, so several hits are harmless.
                        if (grid[si][sj].isHit(trail[1][0], trail[1][1])) {
                            done = true;
                        }
                        if (loop) {
                            break collisionScan;
                        }
                    }
                    if (loop) {
                        break;
                    }
                }
            }
            // Dirty rectangle: the old position's box, widened by one pixel, is restored from
            // boardImage before the bubble is drawn at its new spot.
            int iw = (int) (trail[0][0] - radius) - 1;
            int ih = (int) (trail[0][1] - radius) - 1;
            int dragX = (int) (trail[0][0] + radius) + 1;
            int dragY = (int) (trail[0][1] + radius) + 1;
            bufferGraphics.drawImage(boardImage, iw, ih, dragX, dragY, iw, ih, dragX, dragY, this);
            shotBubble.draw(bufferGraphics);
            int ox = (int) (trail[1][0] - radius) - 1, oy = (int) (trail[1][1] - radius) - 1;
            int endX = (int) (trail[1][0] + radius) + 1, endY = (int) (trail[1][1] + radius) + 1;
            // The union of the old and new boxes is the only screen area copied, so each frame
            // blits a small region instead of the whole panel.
            int minX = iw < ox ? iw : ox;
            int minY = ih < oy ? ih : oy;
            int maxX = dragX > endX ? dragX : endX;
            int maxY = dragY > endY ? dragY : endY;
            g.drawImage(bufferImage, minX, minY, maxX, maxY, minX, minY, maxX, maxY, this);
            delay.doDelay();
            if (done) {
                break;
            }
        }
        // Snap position: the free cell nearest to where the shot stopped
        double closest = bubbleSize + 1.0;
        int closeI = -1, closeJ = -1;
        for (int sj = 0; sj < rows.get(); sj++) {
            for (int si = 0; si < columns.get(); si++) {
                if (grid[si][sj].isFree()) {
                    double dragDistance = grid[si][sj].distanceTo(trail[1][0], trail[1][1]);
                    if (dragDistance < closest) {
                        closest = dragDistance;
                        closeI = si;
                        closeJ = sj;
                    }
                }
                if (loop) {
                    break;
                }
            }
            if (loop) {
                break;
            }
        }
        int shotColor = shotBubble.getColorIndex();
        // State 0 with the shot's colour turns the chosen cell into a placed bubble of that
        // colour.
        grid[closeI][closeJ].setState(0, shotColor);
        // A stop during flight abandons the rest of the shot after placing the bubble; the game
        // state is left as it is.
        if (stopped) {
            releaseImages();
            return;
        }
        // Matches procedure
        boolean[][] scored = collectCluster(closeI, closeJ, shotColor);
        // The shot's same-coloured connected group, the shot included; fewer than three cells
        // means nothing pops, and run() skips straight to the win and lose checks.
        int totalPoints = countMarked(scored);
        client.awardBadges(MESSAGE_KEYS[12], totalPoints, 2);
        if (totalPoints >= 3) {
            DelayTimer blast = new DelayTimer(20);
            // The board snapshot is redrawn without the popping group so each blast frame can lay
            // frames 0–7 over it; the ninth pass resets those cells to empty.
            boardGraphics.drawImage(levelBackground, 0, 0, this);
            drawBubblesExcept(boardGraphics, scored);
            for (int animIndex = 0; animIndex <= 8; animIndex++) {
                bufferGraphics.drawImage(boardImage, 0, 0, this);
                for (int ti = 0; ti < rows.get(); ti++) {
                    for (int tj = 0; tj < columns.get(); tj++) {
                        if (scored[tj][ti]) {
                            if (animIndex < 8) {
                                grid[tj][ti].setFrame(animIndex);
                                grid[tj][ti].draw(bufferGraphics);
                            } else {
                                grid[tj][ti].reset();
                            }
                        }
                        if (loop) {
                            break;
                        }
                    }
                    if (loop) {
                        break;
                    }
                }
                g.drawImage(bufferImage, 0, 0, this);
                blast.doDelay();
            }
            // One point per popped bubble, e.g. a group of 4 adds 4.
            levelState.addScore(scoreGraphics, totalPoints);
            if (stopped) {
                releaseImages();
                return;
            }
            // Floaters procedure: settled bubbles no longer connected to the top row
            boolean[][] floating = collectCluster(-1, -1, -1);
            for (int fj = 0; fj < rows.get(); fj++) {
                for (int fi = 0; fi < columns.get(); fi++) {
                    floating[fi][fj] = grid[fi][fj].isSettled() && !floating[fi][fj];
                    if (loop) {
                        break;
                    }
                }
                if (loop) {
                    break;
                }
            }
            totalPoints = countMarked(floating);
            client.awardBadges(MESSAGE_KEYS[13], totalPoints, 2);
            if (totalPoints >= 1) {
                Sprite[] fallers = new Sprite[totalPoints];
                int fallerCount = 0;
                // Remove floating bubbles and create falling ones in their place.
                for (int gj = 0; gj < rows.get(); gj++) {
                    for (int gi = 0; gi < columns.get(); gi++) {
                        if (floating[gi][gj]) {
                            fallers[fallerCount] = grid[gi][gj].copy();
                            // Each faller gets a random sideways drift in (−0.5, 0.5] and a
                            // downward speed between 2.25 and 6.75, so they spread as they fall.
                            fallers[fallerCount].setVelocity(0.5 - Math.random(), 4.5 * (0.5 + Math.random()));
                            fallerCount++;
                            // The grid cell is emptied before the board snapshot is redrawn, so
                            // floaters vanish from the board and exist only as falling copies.
                            grid[gi][gj].reset();
                        }
                        if (loop) {
                            break;
                        }
                    }
                    if (loop) {
                        break;
                    }
                }
                boardGraphics.drawImage(levelBackground, 0, 0, this);
                drawBubbles(boardGraphics);
                // One flag per faller marks that it has left the screen, so it is neither moved
                // nor scored again.
                ScrambledFlag[] dropDone = new ScrambledFlag[totalPoints];
                for (int gj = 0; gj < totalPoints; gj++) {
                    dropDone[gj] = new ScrambledFlag();
                    if (loop) {
                        break;
                    }
                }
                int landed = 0;
                DelayTimer drop = new DelayTimer(140);
                do {
                    bufferGraphics.drawImage(boardImage, 0, 0, this);
                    for (int gk = 0; gk < totalPoints; gk++) {
                        if (!dropDone[gk].getFlag()) {
                            double[][] farline = fallers[gk].advance(true);
                            fallers[gk].draw(bufferGraphics);
                            // A faller counts as landed once its top edge passes the bottom of the
                            // 455-pixel panel; each landed faller adds one point.
                            if (farline[1][1] - bubbleSize * 0.5 > 455.0) {
                                dropDone[gk].setFlag(true);
                                levelState.addScore(scoreGraphics, 1);
                                landed++;
                            }
                        }
                    }
                    g.drawImage(bufferImage, 0, 0, this);
                    drop.doDelay();
                } while (landed < totalPoints);
                if (stopped) {
                    releaseImages();
                    return;
                }
            }
        }
        scoreGraphics.dispose();
        // Emptying the top row wins the stage: gameState 3 keeps update() quiet while the result
        // is recorded and buildBoard sets up the next stage, which itself loads a shot and returns
        // to state 1.
        if (checkWin()) {
            gameState = 3;
            update(g);
            g.dispose();
            recordResult(true);
            buildBoard();
            gameThread = null;
            return;
        }
        g.dispose();
        // Any settled bubble in the last row loses; GameScreen receives code 2. Otherwise loadShot
        // either ends the round when no shots remain or reloads and returns to state 1.
        if (checkLose()) {
            gameListener.finishRound(2);
            gameThread = null;
            return;
        }
        loadShot();
        if (stopped) {
            releaseImages();
            return;
        }
        gameThread = null;
    }

    public void mouseMoved(MouseEvent me) {
        mouseX = me.getX();
        mouseY = me.getY();
        // Positions at or below three quarters of a bubble above the bottom edge count as no aim,
        // which keeps every shot pointing upward.
        if (mouseY >= 454 - bubbleSize * 3 / 4) {
            mouseY = -1;
            mouseX = -1;
        }
        repaint();
    }

    public void mouseDragged(MouseEvent me) {}

    public void mouseEntered(MouseEvent me) {
        mouseMoved(me);
    }

    public void mouseExited(MouseEvent me) {
        mouseY = -1;
        mouseX = -1;
        repaint();
    }

    /**
     * Only a press in aiming state with a valid aim position fires; switching to state 2 inside
     * the lock blocks a second press from starting another thread.
     */
    public void mousePressed(MouseEvent me) {
        synchronized (lock) {
            if (gameState == 1) {
                mouseMoved(me);
                if (mouseX >= 0 && mouseY >= 0) {
                    gameState = 2;
                    gameThread = new Thread(this);
                    // A daemon thread does not keep the JVM alive if the applet shuts down
                    // mid-flight.
                    gameThread.setDaemon(true);
                    gameThread.start();
                }
            }
        }
    }

    /**
     * Acts only on the round-over screen. An open order or purchase dialog just gets focus back. A
     * left click replays the same level when canPlayAgain allows it. A right or meta click returns
     * to the menu outside tournaments.
     */
    public void mouseReleased(MouseEvent me) {
        boolean loop = GameScreen.loopFlag != 0;
        synchronized (lock) {
            if (gameState != 4) {
                return;
            }
            if (orderFrame != null) {
                orderFrame.requestFocus();
                return;
            }
            if (purchaseFrame != null) {
                purchaseFrame.requestFocus();
                return;
            }
            boolean pop = me.isMetaDown() || me.getButton() == MouseEvent.BUTTON3;
            if (!pop) {
                if (canPlayAgain()) {
                    // The listener is removed before starting a new game so stray clicks do not
                    // start a second one.
                    removeMouseListener(this);
                    gameListener.startGame(levelState.getLevel());
                    if (!loop) {
                        return;
                    }
                }
                repaint();
                if (!loop) {
                    return;
                }
            }
            if (gameListener.hasNoTournament()) {
                removeMouseListener(this);
                gameListener.showMenu();
                me.consume();
            }
        }
    }

    public void mouseClicked(MouseEvent me) {
    }

    /**
     * Configures grid size, bubble size and density for a level index 0–3, then builds the first
     * stage. Sprite.level is static, so every Sprite shares this level.
     */
    protected void setLevel(int level) {
        rowHeight = rowHeights[level];
        columns = new ObfuscatedInt(LEVEL_TEXTS_A[level]);
        rows = new ObfuscatedInt(LEVEL_TEXTS_B[level]);
        spanWidth = new ObfuscatedInt(LEVEL_TEXTS_C[level]);
        filledRows = new ObfuscatedInt(LEVEL_TEXTS_D[level]);
        startColumn = new ObfuscatedInt(LEVEL_TEXTS_E[level]);
        bubbleSize = Sprite.sizes[level];
        Sprite.level = level;
        // Status text restarts empty per game; buildBoard and recordResult append to it.
        statusText = "";
        stopped = false;
        if (upgradePrompt != null) {
            upgradePrompt.hide();
        }
        if (productButton != null) {
            productButton.hide();
        }
        buildBoard();
    }

    /**
     * Switches to the round-over screen with a result code. It records the result, pauses 500 ms,
     * and shows the prompts. It returns true only when a product button exists, the code is 1 and
     * reportable is set.
     */
    protected boolean endRound(int code, boolean reportable) {
        gameState = 4;
        recordResult(false);
        resultCode = code;
        Tools.sleep(500L);
        if (upgradePrompt != null) {
            upgradePrompt.show();
        }
        boolean record = false;
        if (productButton != null && code == 1 && reportable) {
            productButton.show();
            record = true;
        }
        repaint();
        // The panel listens for clicks again so mouseReleased can handle the result screen;
        // recordResult has just removed the listeners.
        addMouseListener(this);
        return record;
    }

    protected void closeFrames() {
        closePurchaseFrame();
        closeOrderFrame();
    }

    /**
     * Waits for a shot in progress to finish before the caller moves on. It returns false at once
     * when no stage is active (state 0 or 4). Otherwise it polls every 100 ms while the state is 2
     * or 3, and returns true unless the round ended meanwhile.
     */
    protected boolean waitForRound() {
        boolean loop = GameScreen.loopFlag != 0;
        if (gameState < 1 || gameState > 3) {
            return false;
        }
        // Aiming is disabled both before and after waiting, since the shot thread may re-enable it
        // by building a board or loading a shot.
        disableAiming();
        do {
            if (gameState != 2 && gameState != 3) {
                break;
            }
            Tools.sleep(100L);
            if (loop) {
                break;
            }
        } while (!loop);
        disableAiming();
        return gameState < 4;
    }

    /**
     * Flags the shot thread to stop, hides the prompts and closes the dialogs. It releases the
     * images right away only when no shot thread is running; a running thread releases them itself
     * at its next stop check. Exceptions raised during teardown are discarded.
     */
    protected void stop() {
        stopped = true;
        try {
            disableAiming();
            if (upgradePrompt != null) {
                upgradePrompt.hide();
            }
            if (productButton != null) {
                productButton.hide();
            }
            closePurchaseFrame();
            closeOrderFrame();
            if (gameThread == null) {
                releaseImages();
            }
        } catch (Exception e) {
        }
    }

    protected String getStatus() {
        return statusText;
    }

    /**
     * Chooses between a direct credit purchase and an order dialog. With demand set, a purchase
     * needs a registered user with enough credits; otherwise the order dialog opens.
     */
    protected void purchaseProduct(Product product, boolean demand) {
        if (upgradePrompt != null) {
            upgradePrompt.hide();
        }
        if (productButton != null) {
            productButton.hide();
        }
        if (canAfford(product, demand)) {
            showPurchaseFrame(product);
            if (GameScreen.loopFlag != 0) {
                showOrderFrame(product);
            }
        } else {
            showOrderFrame(product);
        }
        repaint();
    }

    private boolean canAfford(Product product, boolean demand) {
        if (!demand) {
            return true;
        }
        // Registration is checked first, so the credit count is not consulted for unregistered
        // users.
        return client.isRegistered() && client.getCredits() >= product.getProductPrice();
    }

    private void showPurchaseFrame(Product product) {
        // Any open purchase dialog is closed first, so at most one exists.
        closePurchaseFrame();
        purchaseFrame = new PurchaseFrame(owner, this, product, client.getCredits(),
                texts.get(MESSAGE_KEYS[4]), texts.get(MESSAGE_KEYS[3]),
                texts.get(MESSAGE_KEYS[2]));
        purchaseFrame.open(owner);
    }

    private void closePurchaseFrame() {
        if (purchaseFrame == null) {
            return;
        }
        purchaseFrame.close();
        purchaseFrame = null;
        // Focus returns to the applet so keyboard and mouse input reach the game again.
        owner.requestFocus();
    }

    public int refreshCredits() {
        int remaining = client.refreshCredits();
        // A negative refresh result falls back to the credit count the client already holds.
        return remaining < 0 ? client.getCredits() : remaining;
    }

    /**
     * Result 51 from the client maps to 0 and any other result except 1 maps to −1. Only a
     * successful purchase (1) closes the dialog and resumes play with extra shots.
     */
    public int userBuyProduct(Product product, Object obj) {
        int result = client.buyProduct(product);
        if (result == 51) {
            return 0;
        }
        if (result != 1) {
            return -1;
        }
        closePurchaseFrame();
        continueRound();
        return 1;
    }

    public void userCanceled() {
        closePurchaseFrame();
    }

    private void showOrderFrame(Product product) {
        closeOrderFrame();
        orderFrame = new OrderFrame(this, texts, imageManager, product.getProductName(), client);
        orderFrame.open(owner, texts.get(MESSAGE_KEYS[4]));
    }

    private void closeOrderFrame() {
        if (orderFrame == null) {
            return;
        }
        orderFrame.close();
        orderFrame = null;
        owner.requestFocus();
    }

    public void orderCompleted() {
        closeOrderFrame();
        continueRound();
    }

    public void orderCanceled(boolean param) {
        closeOrderFrame();
    }

    /**
     * Resumes a finished round after a purchase or completed order. It adds extra shots to the
     * score panel, re-enables aiming and loads a new shot on the current board.
     */
    protected void continueRound() {
        if (upgradePrompt != null) {
            upgradePrompt.hide();
        }
        if (productButton != null) {
            productButton.hide();
        }
        gameListener.notifyEnd();
        levelState.addExtraShots();
        statusText += "";
        enableAiming();
        loadShot();
    }

    /**
     * Builds the next stage on the current level: chooses the colour count from the stage number,
     * draws the background and fills the grid. It then recolours some bubbles to match neighbours
     * and makes sure every colour in play appears. It ends in aiming state with a loaded shot.
     */
    private void buildBoard() {
        boolean loop = GameScreen.loopFlag != 0;
        int levelVal = levelCounter.set(levelState.nextStage());
        // One more colour every two stages, starting from three: stage 1 gives 3, stage 3 gives 4,
        // stage 6 gives 5, capped at Sprite.colorCount.
        int totalColors = 3 + (levelVal - 1) / 2;
        if (totalColors > Sprite.colorCount) {
            totalColors = Sprite.colorCount;
        }
        colorCount.set(totalColors);
        statusText += levelVal;
        buildBackground(levelVal);
        grid = new Sprite[columns.get()][rows.get()];
        int filledCount = 0;
        for (int fi = 0; fi < rows.get(); fi++) {
            for (int fj = 0; fj < columns.get(); fj++) {
                int inv = 0;
                int colorIndex = -1;
                // Odd rows are shifted by half a bubble and hold one cell less
                if (fi % 2 == 0 || fj < columns.get() - 1) {
                    if (fj >= startColumn.get()
                            && (fi % 2 == 0 && fj < startColumn.get() + spanWidth.get()
                                || fi % 2 == 1 && fj < startColumn.get() + spanWidth.get() - 1)
                            && fi < filledRows.get()) {
                        colorIndex = (int) (Math.random() * totalColors);
                        filledCount++;
                    } else {
                        inv = 1;
                    }
                } else {
                    inv = 2;
                }
                // Centre position: even row cells sit at (j + 0.5)·size and odd row cells half a
                // bubble further right; rows step down by rowHeight. With size 20, cell (2, 1) is
                // at x = 60.
                double initialX = fi % 2 == 0 ? 0.0 : bubbleSize * 0.5;
                initialX = initialX + fj * bubbleSize + bubbleSize * 0.5;
                double initialY = fi * rowHeight + bubbleSize * 0.5;
                grid[fj][fi] = new Sprite(owner, this, inv, colorIndex, initialX, initialY);
                if (loop) {
                    break;
                }
            }
            if (loop) {
                break;
            }
        }
        // Give some bubbles the colour of a neighbouring bubble
        int swaps = (int) (filledCount * NEIGHBOUR_COLOR_SHARES[levelState.getLevel()] + 0.5);
        for (int si = 0; si < swaps; si++) {
            int swapI1, swapJ1;
            do {
                swapI1 = (int) (Math.random() * columns.get());
                swapJ1 = (int) (Math.random() * filledRows.get());
            } while (!grid[swapI1][swapJ1].isSettled());
            int swapColor = grid[swapI1][swapJ1].getColorIndex();
            int swapI2, swapJ2;
            do {
                swapI2 = (int) (Math.random() * columns.get());
                swapJ2 = (int) (Math.random() * filledRows.get());
            } while (!grid[swapI2][swapJ2].isSettled() || !isNeighbour(swapI1, swapJ1, swapI2, swapJ2));
            grid[swapI2][swapJ2].setColorIndex(swapColor);
            if (loop) {
                break;
            }
        }
        // Make sure every colour appears at least once
        int missingColor;
        // pickNewColor returns the lowest colour index missing from the filled rows, or −1 when
        // all are present. Painting it on a random settled bubble can remove another colour, so
        // the loop repeats until none is missing.
        while ((missingColor = pickNewColor()) >= 0) {
            int swapI1, swapJ1;
            do {
                swapI1 = (int) (Math.random() * columns.get());
                swapJ1 = (int) (Math.random() * filledRows.get());
            } while (!grid[swapI1][swapJ1].isSettled());
            grid[swapI1][swapJ1].setColorIndex(missingColor);
        }
        enableAiming();
        loadShot();
    }

    /**
     * Removing the listeners before adding them keeps them from being registered twice when this
     * runs more than once.
     */
    private void enableAiming() {
        removeMouseMotionListener(this);
        removeMouseListener(this);
        setCursor(AIM_CURSOR);
        addMouseMotionListener(this);
        addMouseListener(this);
        mouseY = -1;
        mouseX = -1;
    }

    /**
     * Fills levelBackground with a vertical gradient from black at the top to the stage colour at
     * the bottom. Level art from the sprite images is drawn over it if present.
     */
    private void buildBackground(int level) {
        boolean loop = GameScreen.loopFlag != 0;
        int i = level;
        if (i >= BACKGROUND_COLORS.length) {
            i = BACKGROUND_COLORS.length - 1;
        }
        int rs = BACKGROUND_COLORS[i][0];
        int gs = BACKGROUND_COLORS[i][1];
        int bs = BACKGROUND_COLORS[i][2];
        // Per-row colour step: for {0, 64, 128} the last row y = 454 gets green (int)(63.86 + 0.5)
        // = 64 and blue (int)(127.72 + 0.5) = 128.
        double rf = rs * 1.0 / 455;
        double gf = gs * 1.0 / 455;
        double bf = bs * 1.0 / 455;
        levelBackground = createImage(480, 455);
        Graphics g = levelBackground.getGraphics();
        int y = 0;
        do {
            if (y >= 455) {
                break;
            }
            g.setColor(new Color((int) (y * rf + 0.5), (int) (y * gf + 0.5), (int) (y * bf + 0.5)));
            g.drawLine(0, y, 479, y);
            y++;
            if (loop) {
                break;
            }
        } while (!loop);
        Image bgImage = backgrounds.getImage(level);
        if (bgImage != null) {
            g.drawImage(bgImage, 0, 0, this);
        }
        g.dispose();
    }

    /**
     * Only the filled rows are scanned, which covers the whole board while a stage is being built.
     */
    private int pickNewColor() {
        boolean loop = GameScreen.loopFlag != 0;
        int total = colorCount.get();
        boolean[] used = new boolean[total];
        int row = 0;
        row_loop:
        for (row = 0; row < filledRows.get(); row++) {
            for (int col = 0; col < columns.get(); col++) {
                boolean occupied = grid[col][row].isSettled();
                if (loop) {
                    break row_loop;
                }
                if (occupied) {
                    int idx = grid[col][row].getColorIndex();
                    used[idx] = true;
                }
            }
            if (loop) {
                break;
            }
        }
        for (int i = 0; i < total; i++) {
            boolean inUse = used[i];
            if (loop) {
                return inUse ? 1 : 0;
            }
            if (!inUse) {
                row = i;
                return row;
            }
        }
        row = -1;
        return row;
    }

    /**
     * Ends the round with code 1 when the score panel has no shots left. Otherwise it creates a
     * new shot at the launcher in a colour still on the board and enters aiming state.
     */
    private void loadShot() {
        boolean loop = GameScreen.loopFlag != 0;
        if (!levelState.hasShotsLeft()) {
            gameListener.finishRound(1);
            return;
        }
        int totalColors = colorCount.get();
        boolean[] present = new boolean[totalColors];
        int ci = 0;
        do {
            if (ci >= totalColors) {
                break;
            }
            present[ci] = false;
            ci++;
            if (loop) {
                break;
            }
        } while (!loop);
        int imageIndex;
        row_loop:
        for (int row = 0; row < rows.get(); row++) {
            for (int col = 0; col < columns.get(); col++) {
                imageIndex = grid[col][row].getColorIndex();
                if (loop) {
                    break row_loop;
                }
                if (imageIndex >= 0) {
                    present[imageIndex] = true;
                }
            }
            if (loop) {
                break;
            }
        }
        // The shot takes a colour that is still on the board
        do {
            imageIndex = (int) (Math.random() * totalColors);
        } while (!present[imageIndex]);
        shotBubble = new Sprite(owner, this, 0, imageIndex, 240.0, 454 - bubbleSize / 4);
        gameState = 1;
        repaint();
    }

    /**
     * Turns aiming off and appends the remaining shots to the status text. On a win it awards at
     * most one achievement from the level and stage pairs below, plus one based on shots used,
     * then animates the score.
     */
    private void recordResult(boolean won) {
        boolean loop = GameScreen.loopFlag != 0;
        disableAiming();
        statusText = statusText + "" + levelState.getShotsLeft();
        if (won) {
            int level = levelState.getLevel();
            guardBlock:
            {
                if (level == 0 && levelCounter.get() == 2) {
                    client.awardBadges(MESSAGE_KEYS[1], 1, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 1 && levelCounter.get() == 2) {
                    client.awardBadges(MESSAGE_KEYS[1], 2, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 0 && levelCounter.get() == 5) {
                    client.awardBadges(MESSAGE_KEYS[1], 3, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 1 && levelCounter.get() == 5) {
                    client.awardBadges(MESSAGE_KEYS[1], 4, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 1 && levelCounter.get() == 7) {
                    client.awardBadges(MESSAGE_KEYS[1], 5, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 2 && levelCounter.get() == 5) {
                    client.awardBadges(MESSAGE_KEYS[1], 6, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 3 && levelCounter.get() == 3) {
                    client.awardBadges(MESSAGE_KEYS[1], 7, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 2 && levelCounter.get() == 7) {
                    client.awardBadges(MESSAGE_KEYS[1], 8, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 3 && levelCounter.get() == 5) {
                    client.awardBadges(MESSAGE_KEYS[1], 9, 2);
                    if (!loop) {
                        break guardBlock;
                    }
                }
                if (level == 3 && levelCounter.get() == 6) {
                    client.awardBadges(MESSAGE_KEYS[1], 10, 2);
                }
            }
            client.awardBadges(MESSAGE_KEYS[0], levelState.getShotsUsed(), 1);
        }
        if (won) {
            levelState.animateScore();
        }
    }

    /**
     * Draws every grid cell, empty ones included, and leaves each Sprite to decide how it looks.
     */
    private void drawBubbles(Graphics g) {
        boolean loop = GameScreen.loopFlag != 0;
        int row = 0;
        row_loop:
        do {
            if (row >= rows.get()) {
                break;
            }
            for (int col = 0; col < columns.get(); col++) {
                grid[col][row].draw(g);
                if (loop) {
                    break row_loop;
                }
            }
            row++;
        } while (!loop);
    }

    /**
     * Same as drawBubbles but skips the cells marked in skipCluster, leaving room for the popping
     * animation.
     */
    private void drawBubblesExcept(Graphics g, boolean[][] skipCluster) {
        boolean loop = GameScreen.loopFlag != 0;
        int row = 0;
        row_loop:
        do {
            if (row >= rows.get()) {
                break;
            }
            for (int col = 0; col < columns.get(); col++) {
                boolean skip = skipCluster[col][row];
                if (loop) {
                    break row_loop;
                }
                if (!skip) {
                    grid[col][row].draw(g);
                }
            }
            row++;
        } while (!loop);
    }

    /**
     * Draws a small triangle from the launcher toward the mouse, tinted like the loaded shot. With
     * size 20 the tip is 28 pixels away and each base corner 2.8 pixels from the centre.
     */
    private void drawAimLine(Graphics g) {
        if (mouseX < 0 || mouseY < 0) {
            return;
        }
        int cx = 240, cy = 454 - bubbleSize / 4;
        double dx = mouseX - cx, dy = mouseY - cy;
        // Length to normalize to
        double lineLength = bubbleSize * 1.4;
        double len = Math.sqrt(dx * dx + dy * dy);
        double scale = lineLength / len;
        double ax = dx * scale, ay = dy * scale;
        double endX = cx + ax, endY = cy + ay;
        // Rotating the aim vector by 90° and taking a tenth of it gives the half-width of the
        // triangle's base.
        double perpX = ay * 0.1, perpY = -ax * 0.1; // Perpendicular offset
        double backX = -perpX, backY = -perpY; // Opposite side of the base
        int[] xs = new int[] { (int) (endX + 0.5), (int) (cx + perpX + 0.5), (int) (cx + backX + 0.5)
        };
        int[] ys = new int[] {(int) (endY + 0.5), (int) (cy + perpY + 0.5), (int) (cy + backY + 0.5)};
        Color[] colors = shotBubble.getTints();
        g.setColor(colors[1]);
        g.fillPolygon(xs, ys, 3);
        g.setColor(colors[0]);
        g.drawPolygon(xs, ys, 3);
    }

    /**
     * With a colour, collects the same-coloured bubbles connected to the given cell;
     * with a negative colour, collects all bubbles connected to the top row.
     */
    private boolean[][] collectCluster(int col, int row, int matchColor) {
        boolean loop = GameScreen.loopFlag != 0;
        // Seeds: with a colour, only the given cell; otherwise every settled top-row cell. The
        // sweep below grows the set until a full pass adds nothing.
        boolean[][] cluster = new boolean[columns.get()][rows.get()];
        for (int rj = 0; rj < rows.get(); rj++) {
            for (int ri = 0; ri < columns.get(); ri++) {
                if (matchColor >= 0) {
                    cluster[ri][rj] = ri == col && rj == row;
                } else {
                    cluster[ri][rj] = rj == 0 && grid[ri][rj].isSettled();
                }
                if (loop) {
                    break;
                }
            }
            if (loop) {
                break;
            }
        }
        boolean changed = true;
        while (changed) {
            changed = false;
            for (int rj = 0; rj < rows.get(); rj++) {
                for (int ri = 0; ri < columns.get(); ri++) {
                    if (isInCluster(cluster, ri, rj, matchColor)) {
                        cluster[ri][rj] = true;
                        changed = true;
                    }
                    if (loop) {
                        break;
                    }
                }
                if (loop) {
                    break;
                }
            }
        }
        return cluster;
    }

    /**
     * Says whether a cell should be added to the cluster: it must have the wanted colour (any
     * colour when matchColor is negative) and touch a cell already marked. Settled cells already
     * marked return false, so the caller's sweep can end.
     */
    private boolean isInCluster(boolean[][] cluster, int col, int row, int matchColor) {
        boolean loop = GameScreen.loopFlag != 0;
        if (grid[col][row].isSettled() && cluster[col][row]) {
            return false;
        }
        int gridColor = grid[col][row].getColorIndex();
        if (matchColor >= 0) {
            if (gridColor != matchColor) {
                return false;
            }
        } else if (gridColor < 0) {
            return false;
        }
        // Checks the 3×3 block around the cell, skipping cells outside the grid, and lets
        // isNeighbour drop the two corners that are not hex neighbours for this row's offset.
        int ri = row - 1;
        rowScan:
        do {
            if (ri > row + 1) {
                return false;
            }
            int di = col - 1;
            do {
                if (di > col + 1) {
                    break;
                }
                boolean validCol = di >= 0 && di < columns.get();
                boolean validRow = ri >= 0 && ri < rows.get();
                if (validCol && validRow) {
                    boolean inNeighborhood = cluster[di][ri];
                    if (loop) {
                        break rowScan;
                    }
                    if (inNeighborhood && isNeighbour(col, row, di, ri)) {
                        return true;
                    }
                }
                di++;
            } while (!loop);
            if (loop) {
                break;
            }
            ri++;
        } while (!loop);
        return false;
    }

    /**
     * Hex adjacency for a grid whose odd rows are shifted right by half a bubble. In the same row
     * only columns ±1 touch. Between rows the same column touches, plus column −1 from an even row
     * or +1 from an odd row. So (3, 2) touches (2, 1) and (3, 1), while (3, 1) touches (3, 2) and
     * (4, 2).
     */
    private static boolean isNeighbour(int col1, int row1, int col2, int row2) {
        int di = col2 - col1;
        int dj = row2 - row1;
        if (dj == 0 && (di == -1 || di == 1)) {
            return true;
        }
        if (dj == -1 || dj == 1) {
            if (di == 0) {
                return true;
            }
            if (row1 % 2 == 0 && di == -1) {
                return true;
            }
            if (row1 % 2 == 1 && di == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts true entries inside the current columns × rows bounds; the parameter shadows the grid
     * field.
     */
    private int countMarked(boolean[][] grid) {
        boolean loop = GameScreen.loopFlag != 0;
        int count = 0;
        int row = 0;
        row_loop:
        do {
            if (row < rows.get()) {
                for (int col = 0; col < columns.get(); col++) {
                    boolean marked = grid[col][row];
                    if (loop) {
                        break row_loop;
                    }
                    if (marked) {
                        count++;
                    }
                }
                row++;
                if (!loop) {
                    continue;
                }
            }
            break;
        } while (true);
        row = count;
        return row;
    }

    /**
     * The stage is won once no settled bubble is left in row 0; everything below depends on it, so
     * floaters have already dropped.
     */
    private boolean checkWin() {
        boolean loop = GameScreen.loopFlag != 0;
        int col = 0;
        col_loop:
        do {
            if (col < columns.get()) {
                boolean occupied = grid[col][0].isSettled();
                if (loop) {
                    break col_loop;
                }
                if (occupied) {
                    return false;
                }
                col++;
            } else {
                return true;
            }
        } while (!loop);
        return true;
    }

    /**
     * The round is lost as soon as any settled bubble reaches the last row.
     */
    private boolean checkLose() {
        boolean loop = GameScreen.loopFlag != 0;
        int col = 0;
        col_loop:
        do {
            if (col < columns.get()) {
                boolean occupied = grid[col][rows.get() - 1].isSettled();
                if (loop) {
                    break col_loop;
                }
                if (occupied) {
                    return true;
                }
                col++;
            } else {
                return false;
            }
        } while (!loop);
        return false;
    }

    private void disableAiming() {
        removeMouseListener(this);
        removeMouseMotionListener(this);
        setCursor(NORMAL_CURSOR);
    }

    /**
     * Replay is refused while the client has a tournament that is not active; otherwise GameScreen
     * decides whether the current level is unlocked.
     */
    private boolean canPlayAgain() {
        Tournament tournament = client.getTournament();
        if (tournament != null && !tournament.isActive()) {
            return false;
        }
        return gameListener.isUnlocked(levelState.getLevel());
    }

    /**
     * Flushes and drops every cached image. update() and run() recreate them on demand, but
     * levelBackground is remade only by buildBoard. Exceptions are discarded.
     */
    private void releaseImages() {
        try {
            if (levelBackground != null) {
                levelBackground.flush();
                levelBackground = null;
            }
            if (boardImage != null) {
                boardImage.flush();
                boardImage = null;
            }
            if (bufferImage != null) {
                bufferImage.flush();
                bufferImage = null;
            }
            if (offscreenImage != null) {
                offscreenImage.flush();
                offscreenImage = null;
            }
        } catch (Exception e) {
        }
    }

    private static char[] toChars(String code) {
        char[] chars = code.toCharArray();
        // Only single-character inputs are XORed with 38 here; longer arrays pass through
        // unchanged.
        if (chars.length == 1) {
            chars[0] ^= 38;
        }
        return chars;
    }

    /**
     * XORs each character, in place, with a key picked by its position modulo 5. It returns the
     * interned string, so equal results share one instance.
     */
    private static String decode(char[] data) {
        int n = data.length;
        char[] out = data;
        for (int i = 0; i < n; i++) {
            char c = out[i];
            char key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 18;
                    break;
                case 2:
                    key = 87;
                    break;
                case 3:
                    key = 73;
                    break;
                case 4:
                default:
                    key = 38;
                    break;
            }
            out[i] = (char) (c ^ key);
        }
        return new String(out).intern();
    }
}
