import com.aapeli.client.IPanel;
import com.aapeli.client.TextManager;
import com.aapeli.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

class ScorePanel extends IPanel {
    /**
     * Label keys and fragments built at class load through toXorChars and xorDecode.
     */
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private SingleGameApplet _soclient;
    private TextManager _txm;
    /**
     * Current level; it indexes GameScreen.scoreKeys when drawn, so it must stay within that
     * array.
     */
    private ObfuscatedInt _level;
    private ObfuscatedInt _stage;
    private ObfuscatedInt _score;
    private ObfuscatedInt _shots;
    private ObfuscatedInt _shotsLeft;
    private ScrambledFlag _extraShotsTaken;
    private ObfuscatedInt _extraShots;
    private int[] _personalBest;
    private boolean _running;
    /**
     * Offscreen buffer and its Graphics, created lazily on first update and reused afterwards.
     */
    private Image _img;
    private Graphics _gr;
    private static final Color blackColor = new Color(0, 0, 0);
    private static final Color greenColor = new Color(0, 128, 0);
    private static final Color yellowColor = new Color(96, 96, 0);
    private static final Color redColor = new Color(160, 0, 0);

    protected ScorePanel(SingleGameApplet soclient, TextManager txm) {
        _soclient = soclient;
        _txm = txm;
        setSize(150, 300);
        _level = new ObfuscatedInt();
        _stage = new ObfuscatedInt();
        _score = new ObfuscatedInt();
        _shots = new ObfuscatedInt();
        _shotsLeft = new ObfuscatedInt();
        _extraShotsTaken = new ScrambledFlag();
        _extraShots = new ObfuscatedInt();
    }

    public void update(Graphics gr) {
        boolean anim = GameScreen.loopFlag != 0;
        // Drawing into a reused buffer and copying it at the end avoids flicker from partially
        // drawn frames.
        if (_img == null) {
            _img = createImage(150, 300);
            _gr = _img.getGraphics();
        }
        drawBackground(_gr);
        int level = _level.get();
        if (level >= 0) {
            // Rows are placed by summing these offsets from ay, e.g. the level value sits at 25 +
            // 19 = 44 and the shots row at 25 + 20 + 38 + 20 = 103.
            int ay = 25;
            int dy1 = 19;
            int dy2 = 38;
            int dy3 = 33;
            int dy4 = 20;
            int dy5 = 20;
            _gr.setColor(blackColor);
            _gr.setFont(SingleGameApplet.plainFont);
            _soclient.drawStyledString(_gr, _txm.get(strings[9]), 10, ay, -1);
            _gr.setFont(SingleGameApplet.headingFont);
            // Colour depends only on the level: 0 green, 1 yellow, 2 red; when anim is true the
            // later checks still run but none matches the same level, and any other level stays
            // black.
            levelColor:
            {
                if (level == 0) {
                    _gr.setColor(greenColor);
                    if (!anim) {
                        break levelColor;
                    }
                }
                if (level == 1) {
                    _gr.setColor(yellowColor);
                    if (!anim) {
                        break levelColor;
                    }
                }
                if (level == 2) {
                    _gr.setColor(redColor);
                }
            }
            // The level name key is strings[5] joined with the level's scoreKeys entry.
            _soclient.drawStyledString(
                    _gr,
                    _txm.get(strings[5] + GameScreen.scoreKeys[level]),
                    140,
                    ay + dy1, 1);
            _gr.setColor(blackColor);
            _gr.setFont(SingleGameApplet.plainFont);
            _soclient.drawStyledString(_gr, _txm.get(strings[0]), 10, ay + dy1 + dy2, -1);
            _gr.setFont(SingleGameApplet.headingFont);
            // xs sums widths returned by drawStyledString so the shots row is laid right to left
            // from x 140; e.g. an extras piece 30 wide and a total piece 25 wide put the remaining
            // count at 140 - 55 = 85.
            int xs = 0;
            if (_extraShotsTaken.getFlag()) {
                xs += _soclient.drawStyledString(
                        _gr,
                        strings[1] + _extraShots.get() + strings[7],
                        140,
                        ay + dy5 + dy2 + dy4, 1);
            }
            xs += _soclient.drawStyledString(
                    _gr,
                    strings[2] + _shots.get(),
                    140 - xs,
                    ay + dy5 + dy2 + dy4, 1);
            _gr.setFont(SingleGameApplet.titleFont);
            int shotsLeft = _shotsLeft.get();
            // A zero remaining count is drawn red, except while animateScore runs.
            if (shotsLeft == 0 && !_running) {
                _gr.setColor(redColor);
            }
            _soclient.drawStyledString(_gr, "" + shotsLeft, 140 - xs, ay + dy5 + dy2 + dy4, 1);
            _gr.setColor(blackColor);
            _gr.setFont(SingleGameApplet.plainFont);
            _soclient.drawStyledString(_gr, _txm.get(strings[6]), 10, ay + dy1 + dy2 + dy1 + dy3, -1);
            int stage = _stage.get();
            int x = 140;
            // On stage 1 an extra word is drawn right of the number and x moves left by its width.
            if (stage == 1) {
                x -= _soclient.drawStyledString(
                        _gr,
                        " " + _txm.get(strings[4]),
                        x,
                        ay + dy1 + dy2 + dy1 + dy3 + dy1, 1);
            }
            _gr.setFont(SingleGameApplet.headingFont);
            _soclient.drawStyledString(
                    _gr,
                    "" + stage,
                    x,
                    ay + dy1 + dy2 + dy1 + dy3 + dy1, 1);
            _gr.setFont(SingleGameApplet.plainFont);
            _soclient.drawStyledString(
                    _gr,
                    _txm.get(strings[8]),
                    10, ay + dy1 + dy2 + dy1 + dy3 + dy1 + dy3, -1);
            _gr.setFont(SingleGameApplet.headingFont);
            _soclient.drawStyledString(
                    _gr,
                    _txm.getNumber(_score.get()),
                    140,
                    ay + dy1 + dy2 + dy1 + dy3 + dy1 + dy3 + dy1, 1);
            // Personal best needs at least two elements: [1] is formatted as a number and [0]
            // follows strings[3].
            if (_personalBest != null) {
                _gr.setFont(SingleGameApplet.plainFont);
                _soclient.drawStyledString(_gr, _txm.get(strings[10]), 10, ay + dy1 + dy2 + dy1 + dy3 + dy1 + dy3 + dy1 + dy3, -1);
                _gr.setFont(SingleGameApplet.headingFont);
                _soclient.drawStyledString(
                        _gr,
                        _txm.getNumber(_personalBest[1]) + strings[3] + _personalBest[0] + "",
                        140,
                        ay + dy1 + dy2 + dy1 + dy3 + dy1 + dy3 + dy1 + dy3 + dy1, 1);
            }
        }
        gr.drawImage(_img, 0, 0, this);
    }

    /**
     * Keeps the personalBest array reference; shot counts are not reset here but by nextStage.
     */
    protected void startLevel(int level, int[] personalBest) {
        _level.set(level);
        _personalBest = personalBest;
        _stage.set(0);
        _score.set(0);
        _extraShotsTaken.setFlag(false);
        _extraShots.set(0);
        _running = false;
        repaint();
    }

    protected int nextStage() {
        _stage.add(1);
        // Allowance is 70, minus 5 per level, minus 5 per two stages by integer division; level 1
        // stage 3 gives 70 - 5 - 5 = 60, and level 2 stage 30 gives -15, which the floor below
        // raises to 5.
        _shots.set(70 - _level.get() * 5 - _stage.get() / 2 * 5);
        if (_shots.get() < 5) {
            _shots.set(5);
        }
        _shotsLeft.set(_shots.get());
        repaint();
        return _stage.get();
    }

    protected boolean hasShotsLeft() {
        // Extra shots count only once they have been taken.
        return _shotsLeft.get() > 0 || _extraShotsTaken.getFlag() && _extraShots.get() > 0;
    }

    protected int getShotsLeft() {
        return _shotsLeft.get() + (_extraShotsTaken.getFlag() ? _extraShots.get() : 0);
    }

    /**
     * Counts only regular shots, never extras.
     */
    protected int getShotsUsed() {
        return _shots.get() - _shotsLeft.get();
    }

    /**
     * Regular shots are spent first; once none are left, each shot draws from the extra count.
     */
    protected void useShot(Graphics gr) {
        if (_shotsLeft.get() > 0) {
            _shotsLeft.decrement();
            if (GameScreen.loopFlag != 0) {
                _extraShots.decrement();
            }
        } else {
            _extraShots.decrement();
        }
        update(gr);
    }

    /**
     * One-time grant: the guard makes later calls no-ops, and the first call adds 5 * 2 = 10 extra
     * shots.
     */
    protected void addExtraShots() {
        if (_extraShotsTaken.getFlag()) {
            return;
        }
        _extraShots.add((_extraShotsTaken.getFlag() ? 0 : 5) * 2);
        _extraShotsTaken.setFlag(true);
        repaint();
    }

    protected boolean hasExtraShots() {
        return _extraShotsTaken.getFlag();
    }

    protected void addScore(Graphics gr, int points) {
        _score.add(points);
        update(gr);
    }

    /**
     * Blocks the caller while leftover shots are turned into points, each adding the current stage
     * number.
     */
    protected void animateScore() {
        boolean anim = GameScreen.loopFlag != 0;
        _running = true;
        int i = _shotsLeft.get();
        // If no shot was fired, i becomes 0 and no bonus is given.
        if (i >= _shots.get()) {
            i = 0;
        }
        if (i > 0) {
            // Spreads the count over about two seconds, clamped to 1..100 ms per step; e.g. 40
            // left gives 50 ms, while 10 left gives 200, cut to 100.
            int delay = 2000 / i;
            clampDelay:
            {
                if (delay <= 0) {
                    delay = 1;
                    if (!anim) {
                        break clampDelay;
                    }
                }
                if (delay > 100) {
                    delay = 100;
                }
            }
            Graphics gr = getGraphics();
            while (_shotsLeft.get() > 0) {
                // Without a Graphics, such as when the panel is not displayable, points are still
                // added but without sleeping or drawing.
                if (gr != null) {
                    Tools.sleep(delay);
                }
                _shotsLeft.add(-1);
                _score.add(_stage.get());
                if (gr != null) {
                    update(gr);
                    if (anim) {
                        return;
                    }
                    if (anim) {
                        break;
                    }
                }
            }
            if (gr != null) {
                gr.dispose();
            }
        }
        // The pause keeps _running true a little longer, so the zero count is not yet drawn red.
        Tools.sleep(500L);
        _running = false;
    }

    /**
     * Returns a new array of level, stage and score, in that order.
     */
    protected int[] getState() {
        return new int[]{_level.get(), _stage.get(), _score.get()};
    }

    protected int getLevel() {
        return _level.get();
    }

    /**
     * A one-character string has its char XORed with 0x67 before xorDecode; others pass unchanged.
     */
    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 0x67);
        }
        return ac;
    }

    // XORs each character with a five-byte repeating key
    private static String xorDecode(char[] ac) {
        // ac2 aliases ac, so the input array is overwritten in place.
        char[] ac2 = ac;
        int i = 0;
        for (int i2 = ac.length; i < i2; i++) {
            char c = ac2[i];
            int j;
            // Key byte depends on position mod 5, e.g. index 8 gives 8 % 5 = 3, so 41 is used.
            switch (i % 5) {
                case 0:
                    j = 18;
                    break;

                case 1:
                    j = 61;
                    break;

                case 2:
                    j = 68;
                    break;

                case 3:
                    j = 41;
                    break;

                default:
                    j = 103;
                    break;
            }
            ac2[i] = (char) (c ^ j);
        }

        // intern makes equal results share one String instance.
        return new String(ac2).intern();
    }
}
