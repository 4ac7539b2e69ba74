// Stand-in for the browser that showed the applet: opens a window, hands the applet (Poks,
// or the class named by an argument without '=') the name=value arguments as its page
// parameters and the working folder as code and document base, and prints each page the
// applet asks it to show. Closing the window stops and destroys the applet.
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AppletHost implements AppletStub, AppletContext {
    // GameScreen's panels reach x = 643 and y = 460
    public static final Dimension SIZE = new Dimension(650, 465);

    private final Map<String, String> parameters = new HashMap<>();
    private final URL base;
    private String appletClass = "Poks";
    private Applet applet;

    public AppletHost(String... args) throws MalformedURLException {
        for (String arg : args) {
            int eq = arg.indexOf('=');
            if (eq < 0) {
                appletClass = arg;
            } else {
                parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
            }
        }
        base = new File("").getAbsoluteFile().toURI().toURL();
    }

    public static void main(String[] args) throws Exception {
        AppletHost host = new AppletHost(args);
        Frame frame = host.launch((Applet) Class.forName(host.appletClass).getDeclaredConstructor().newInstance());
        frame.addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                host.applet.stop();
                host.applet.destroy();
                frame.dispose();
                System.exit(0);
            }
        });
    }

    // Shows the applet in a window, then calls its init() and start()
    public Frame launch(Applet applet) {
        this.applet = applet;
        Frame frame = new Frame(applet.getClass().getName());
        applet.setStub(this);
        applet.setPreferredSize(SIZE);
        frame.add(applet);
        frame.setResizable(false);
        frame.pack();
        frame.setVisible(true);
        applet.init();
        applet.start();
        return frame;
    }

    public boolean isActive() {
        return applet != null;
    }

    public URL getDocumentBase() {
        return base;
    }

    public URL getCodeBase() {
        return base;
    }

    public String getParameter(String name) {
        return parameters.get(name);
    }

    public AppletContext getAppletContext() {
        return this;
    }

    public void appletResize(int width, int height) {
    }

    public AudioClip getAudioClip(URL url) {
        return Applet.newAudioClip(url);
    }

    public Image getImage(URL url) {
        return applet.getToolkit().getImage(url);
    }

    public Applet getApplet(String name) {
        return null;
    }

    public Enumeration<Applet> getApplets() {
        return Collections.enumeration(Collections.singletonList(applet));
    }

    public void showDocument(URL url) {
        System.out.println("show page: " + url);
    }

    public void showDocument(URL url, String target) {
        showDocument(url);
    }

    public void showStatus(String status) {
    }

    public void setStream(String key, InputStream stream) {
    }

    public InputStream getStream(String key) {
        return null;
    }

    public Iterator<String> getStreamKeys() {
        return Collections.emptyIterator();
    }
}
