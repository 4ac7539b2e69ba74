import com.aapeli.client.IPanel;
import com.aapeli.client.TextManager;
import com.aapeli.tools.Tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;

class ScorePanel extends IPanel {
    private static final String[] strings = {xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars("")), xorDecode(toXorChars(""))};

    private SingleGameApplet _soclient;
    private TextManager _txm;
    private ObfuscatedInt _level;
    private ObfuscatedInt _bonus;
    private ObfuscatedInt _time;
    private ObfuscatedInt _points;
    private ObfuscatedInt _ppoints;
    private ScrambledFlag _flag;
    private ObfuscatedInt _bonuspoints;
    private int[] _extrainfo;
    private boolean _running;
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
        _bonus = new ObfuscatedInt();
        _time = new ObfuscatedInt();
        _points = new ObfuscatedInt();
        _ppoints = new ObfuscatedInt();
        _flag = new ScrambledFlag();
        _bonuspoints = new ObfuscatedInt();
    }

    public void update(Graphics gr) {
        boolean anim = GameScreen.loopFlag != 0;
        if (_img == null) {
            _img = createImage(150, 300);
            _gr = _img.getGraphics();
        }
        drawBackground(_gr);
        int level = _level.get();
        if (level >= 0) {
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
            _soclient.drawStyledString(
                    _gr,
                    _txm.get(strings[5] + GameScreen.scoreKeys[level]),
                    140,
                    ay + dy1, 1);
            _gr.setColor(blackColor);
            _gr.setFont(SingleGameApplet.plainFont);
            _soclient.drawStyledString(_gr, _txm.get(strings[0]), 10, ay + dy1 + dy2, -1);
            _gr.setFont(SingleGameApplet.headingFont);
            int xs = 0;
            if (_flag.getFlag()) {
                xs += _soclient.drawStyledString(
                        _gr,
                        strings[1] + _bonuspoints.get() + strings[7],
                        140,
                        ay + dy5 + dy2 + dy4, 1);
            }
            xs += _soclient.drawStyledString(
                    _gr,
                    strings[2] + _points.get(),
                    140 - xs,
                    ay + dy5 + dy2 + dy4, 1);
            _gr.setFont(SingleGameApplet.titleFont);
            int sc = _ppoints.get();
            if (sc == 0 && !_running) {
                _gr.setColor(redColor);
            }
            _soclient.drawStyledString(_gr, "" + sc, 140 - xs, ay + dy5 + dy2 + dy4, 1);
            _gr.setColor(blackColor);
            _gr.setFont(SingleGameApplet.plainFont);
            _soclient.drawStyledString(_gr, _txm.get(strings[6]), 10, ay + dy1 + dy2 + dy1 + dy3, -1);
            int b = _bonus.get();
            int x = 140;
            if (b == 1) {
                x -= _soclient.drawStyledString(
                        _gr,
                        " " + _txm.get(strings[4]),
                        x,
                        ay + dy1 + dy2 + dy1 + dy3 + dy1, 1);
            }
            _gr.setFont(SingleGameApplet.headingFont);
            _soclient.drawStyledString(
                    _gr,
                    "" + b,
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
                    _txm.getNumber(_time.get()),
                    140,
                    ay + dy1 + dy2 + dy1 + dy3 + dy1 + dy3 + dy1, 1);
            if (_extrainfo != null) {
                _gr.setFont(SingleGameApplet.plainFont);
                _soclient.drawStyledString(_gr, _txm.get(strings[10]), 10, ay + dy1 + dy2 + dy1 + dy3 + dy1 + dy3 + dy1 + dy3, -1);
                _gr.setFont(SingleGameApplet.headingFont);
                _soclient.drawStyledString(
                        _gr,
                        _txm.getNumber(_extrainfo[1]) + strings[3] + _extrainfo[0] + "",
                        140,
                        ay + dy1 + dy2 + dy1 + dy3 + dy1 + dy3 + dy1 + dy3 + dy1, 1);
            }
        }
        gr.drawImage(_img, 0, 0, this);
    }

    protected void startLevel(int level, int[] extrainfo) {
        _level.set(level);
        _extrainfo = extrainfo;
        _bonus.set(0);
        _time.set(0);
        _flag.setFlag(false);
        _bonuspoints.set(0);
        _running = false;
        repaint();
    }

    protected int awardBonus() {
        _bonus.add(1);
        _points.set(70 - _level.get() * 5 - _bonus.get() / 2 * 5);
        if (_points.get() < 5) {
            _points.set(5);
        }
        _ppoints.set(_points.get());
        repaint();
        return _bonus.get();
    }

    protected boolean hasPendingPoints() {
        return _ppoints.get() > 0 || _flag.getFlag() && _bonuspoints.get() > 0;
    }

    protected int getTotalScore() {
        return _ppoints.get() + (_flag.getFlag() ? _bonuspoints.get() : 0);
    }

    protected int getRemainingScore() {
        return _points.get() - _ppoints.get();
    }

    protected void countDown(Graphics gr) {
        if (_ppoints.get() > 0) {
            _ppoints.decrement();
            if (GameScreen.loopFlag != 0) {
                _bonuspoints.decrement();
            }
        } else {
            _bonuspoints.decrement();
        }
        update(gr);
    }

    protected void activateBonus() {
        if (_flag.getFlag()) {
            return;
        }
        _bonuspoints.add((_flag.getFlag() ? 0 : 5) * 2);
        _flag.setFlag(true);
        repaint();
    }

    protected boolean isBonusActive() {
        return _flag.getFlag();
    }

    protected void addTime(Graphics gr, int t) {
        _time.add(t);
        update(gr);
    }

    protected void animateScore() {
        boolean anim = GameScreen.loopFlag != 0;
        _running = true;
        int i = _ppoints.get();
        if (i >= _points.get()) {
            i = 0;
        }
        if (i > 0) {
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
            while (_ppoints.get() > 0) {
                if (gr != null) {
                    Tools.sleep(delay);
                }
                _ppoints.add(-1);
                _time.add(_bonus.get());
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
        Tools.sleep(500L);
        _running = false;
    }

    protected int[] getState() {
        return new int[]{_level.get(), _bonus.get(), _time.get()};
    }

    protected int getLevel() {
        return _level.get();
    }

    private static char[] toXorChars(String s) {
        char[] ac = s.toCharArray();
        if (ac.length == 1) {
            ac[0] = (char) (ac[0] ^ 0x67);
        }
        return ac;
    }

    // XORs each character with a five-byte repeating key
    private static String xorDecode(char[] ac) {
        char[] ac2 = ac;
        int i = 0;
        for (int i2 = ac.length; i < i2; i++) {
            char c = ac2[i];
            int j;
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

        return new String(ac2).intern();
    }
}
