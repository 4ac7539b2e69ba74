// Stand-in for the game server client, with its sign-in and billing, which can't be had:
// a server in memory. The page parameter "session" signs in a registered player named by
// it, "tournament" names the level of a running tournament. Purchases are paid from the
// account's credits, which start at 0, so a purchase is refused as unpaid.
package com.aapeli.singleclient;

import com.aapeli.applet.AApplet;
import com.aapeli.client.PersonalScoreUnit;
import com.aapeli.client.Tournament;
import com.aapeli.credit.Product;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SingleClient {
    private static final int PRODUCT_PRICE = 100;

    private final AApplet applet;
    private final Map<String, List<PersonalScoreUnit>> scores = new HashMap<>();
    private final Set<String> ownedProducts = new HashSet<>();
    private Tournament tournament;
    private String nick;
    private boolean registered;
    private boolean connected;
    private int credits;
    private int gamesStarted;
    private int gamesFinished;
    private int badges;

    public SingleClient(AApplet applet, SingleGame game, String clientId, int gameId, String[] servers) {
        this.applet = applet;
    }

    public int connect(boolean hasSession) {
        connected = true;
        try {
            tournament = new Tournament(Integer.parseInt(applet.param.getParameter("tournament")));
        } catch (NumberFormatException e) {
            tournament = null;
        }
        return 1;
    }

    public void enableAutoPopups() {
    }

    public int loginAsRegistered(String session) {
        nick = session;
        registered = true;
        return 1;
    }

    public int autoLoginAsGuest() {
        if (!applet.param.isGuestAutoLogin()) {
            return 0;
        }
        nick = "~guest";
        registered = false;
        return 1;
    }

    public String getNick() {
        return nick;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isVip() {
        return false;
    }

    public String getBitmapUrlSmall() {
        return null;
    }

    public int getCredits() {
        return credits;
    }

    public int refreshCredits() {
        return credits;
    }

    public Product getProduct(String name) {
        return new Product(name, PRODUCT_PRICE, ownedProducts.contains(name));
    }

    public Product getProductForAnyOne(String name) {
        return getProduct(name);
    }

    // 1 when bought, 51 when the credits don't cover the price
    public int buyProduct(Product product) {
        if (credits < product.getProductPrice()) {
            return 51;
        }
        credits -= product.getProductPrice();
        ownedProducts.add(product.getProductName());
        return 1;
    }

    public Tournament getTournament() {
        return tournament;
    }

    public void gameStarted() {
        gamesStarted++;
    }

    public void gameNormallyFinished() {
        gamesFinished++;
    }

    public void awardBadges(String badge, int amount, int type) {
        badges++;
    }

    public void sendScore(String key, long score, String[] logData, String gameLog, String clientData) {
        List<PersonalScoreUnit> list = scores.computeIfAbsent(key, k -> new ArrayList<>());
        list.add(new PersonalScoreUnit(nick, score, logData, clientData, getBitmapUrlSmall()));
        list.sort(Comparator.comparingLong(PersonalScoreUnit::getScore).reversed());
    }

    // The ten best scores sent under the key, best first
    public PersonalScoreUnit[] getScoreList(String key) {
        List<PersonalScoreUnit> list = scores.getOrDefault(key, new ArrayList<>());
        return list.subList(0, Math.min(10, list.size())).toArray(new PersonalScoreUnit[0]);
    }

    // The player's best score sent under the key, null before any
    public PersonalScoreUnit getPersonalScore(String key) {
        for (PersonalScoreUnit unit : scores.getOrDefault(key, new ArrayList<>())) {
            if (unit.getNick().equals(nick)) {
                return unit;
            }
        }
        return null;
    }

    public void quit() {
        connected = false;
    }
}
