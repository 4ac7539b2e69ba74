// Stand-in for the client framework's applet base, which can't be had: it keeps the page
// parameters, texts, images and the applet's size, calls the game's hooks from init, start
// and destroy, and holds the applet's content area.
package com.aapeli.applet;

import com.aapeli.client.ImageManager;
import com.aapeli.client.Parameters;
import com.aapeli.client.SoundManager;
import com.aapeli.client.TextManager;

import java.applet.Applet;
import java.awt.Component;

public abstract class AApplet extends Applet {
    public Parameters param;
    public TextManager tm;
    public ImageManager im;
    public int sx;
    public int sy;
    private Object endState;

    public void init() {
        sx = getWidth();
        sy = getHeight();
        setLayout(null);
        param = new Parameters(this);
        tm = new TextManager();
        im = new ImageManager(this);
        initApplet(param);
        defineSounds(new SoundManager());
        defineImages(im, getClass().getName());
        createImages();
        defineSecImages(im, getClass().getName());
    }

    public void start() {
        connectToServer();
        if (endState == null) {
            appletReady();
        }
    }

    public void destroy() {
        destroyApplet();
    }

    public abstract void initApplet(Parameters param);

    public abstract void defineSounds(SoundManager smanager);

    public abstract void defineImages(ImageManager imanager, String sname);

    public abstract void createImages();

    public abstract void defineSecImages(ImageManager imanager, String sname);

    public abstract void connectToServer();

    public abstract void appletReady();

    public abstract void destroyApplet();

    public boolean isDebug() {
        return false;
    }

    // How the applet ended: a state number or a text
    public void setEndState(int state) {
        setEndState((Object) state);
    }

    public void setEndState(String state) {
        setEndState((Object) state);
    }

    private void setEndState(Object state) {
        endState = state;
        if (isDebug()) {
            System.out.println("end state: " + state);
        }
    }

    public void addToContent(Component component) {
        add(component);
    }

    public void clearContent() {
        removeAll();
    }

    public void contentReady() {
        validate();
        repaint();
    }
}
