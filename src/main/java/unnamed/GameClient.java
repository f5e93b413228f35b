package unnamed;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * This posts a request to the game's server on its own thread, never the UI thread, and hands
 * the reply, or the failure, to the online screen.
 */
final class GameClient implements Runnable {
    HorseRacing_N60 midlet;
    // The server's address comes from the JAD attribute Game-Server-URL.
    String address;
    String body;
    String url;

    GameClient(final HorseRacing_N60 midlet) {
        this.midlet = midlet;
        this.address = midlet.getAppProperty("Game-Server-URL");
    }

    // the address with the request type as a query parameter
    final String buildAddress(final String address) {
        return address + "?type=" + this.midlet.requestType;
    }

    // The parameters are form-encoded now, so later changes to the table do not reach this
    // request.
    final void send(final Hashtable params, final String url) {
        final StringBuffer body = new StringBuffer();
        for (Enumeration keys = params.keys(); keys.hasMoreElements(); ) {
            final String key = (String)keys.nextElement();
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(encode(key)).append('=').append(encode((String)params.get(key)));
        }
        this.body = body.toString();
        this.url = url;
        this.midlet.onlineScreen.waiting();
        new Thread(this).start();
    }

    public final void run() {
        final String body = this.body;
        HttpConnection connection = null;
        try {
            connection = (HttpConnection)Connector.open(this.url);
            connection.setRequestMethod(HttpConnection.POST);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            final OutputStream out = connection.openOutputStream();
            out.write(body.getBytes("UTF-8"));
            out.close();
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                throw new Exception("The server answered " + connection.getResponseCode());
            }
            final InputStream in = connection.openInputStream();
            final StringBuffer reply = new StringBuffer();
            for (int c = in.read(); c != -1; c = in.read()) {
                reply.append((char)c);
            }
            in.close();
            this.midlet.onlineScreen.received(reply.toString());
        }
        catch (Exception ex) {
            this.midlet.onlineScreen.failed(ex.toString());
        }
        finally {
            try {
                connection.close();
            }
            catch (Exception ex) {}
        }
    }

    // Letters and digits stay as they are; every other UTF-8 byte becomes %XX.
    private static String encode(final String s) {
        final StringBuffer out = new StringBuffer();
        try {
            final byte[] bytes = s.getBytes("UTF-8");
            for (int i = 0; i < bytes.length; ++i) {
                final int b = bytes[i] & 0xFF;
                if ((b >= '0' && b <= '9') || (b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z')) {
                    out.append((char)b);
                }
                else {
                    out.append('%').append(Integer.toHexString(0x100 | b).substring(1).toUpperCase());
                }
            }
        }
        catch (Exception ex) {
            throw new RuntimeException(ex.toString());
        }
        return out.toString();
    }
}
