// Stand-in for the client framework's page parameters, which can't be had: reads the
// applet's parameters and asks the applet context to show the quit and credit pages.
package com.aapeli.client;

import java.applet.Applet;
import java.net.MalformedURLException;
import java.net.URL;

public class Parameters {
    private final Applet applet;
    private boolean sessionRemoved;
    private boolean guestAutoLogin = true;

    public Parameters(Applet applet) {
        this.applet = applet;
    }

    public String getParameter(String name) {
        return applet.getParameter(name);
    }

    public String getSession() {
        return sessionRemoved ? null : getParameter("session");
    }

    public void removeSession() {
        sessionRemoved = true;
    }

    public void noGuestAutoLogin() {
        guestAutoLogin = false;
    }

    public boolean isGuestAutoLogin() {
        return guestAutoLogin;
    }

    public void showQuitPage() {
        showPage("quit.html");
    }

    public void showCreditPurchasePage(boolean newWindow) {
        showPage("credits.html");
    }

    private void showPage(String page) {
        try {
            applet.getAppletContext().showDocument(new URL(applet.getDocumentBase(), page));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }
}
